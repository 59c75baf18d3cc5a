// Stand-in for the maker's org.gardavan.base DefaultResourceLoader (not published):
// "classpath:" locations are read from the class path, "file:" locations and plain paths are files.
package org.gardavan.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultResourceLoader {
    public static final String CLASSPATH_PREFIX = "classpath:";

    public static final String FILE_PREFIX = "file:";

    public Resource getResource(String location) {
        if (location.startsWith(CLASSPATH_PREFIX)) {
            String path = location.substring(CLASSPATH_PREFIX.length());
            return new Resource() {
                @Override
                public InputStream getInputStream() throws IOException {
                    InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
                    if (inputStream == null) {
                        throw new FileNotFoundException(String.format("There is no resource '%s' in class path!", path));
                    }
                    return inputStream;
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    throw new IOException(String.format("The class path resource '%s' is read-only!", path));
                }
            };
        }
        File file = new File(location.startsWith(FILE_PREFIX) ? location.substring(FILE_PREFIX.length()) : location);
        return new Resource() {
            @Override
            public InputStream getInputStream() throws IOException {
                return new FileInputStream(file);
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return new FileOutputStream(file);
            }
        };
    }
}
