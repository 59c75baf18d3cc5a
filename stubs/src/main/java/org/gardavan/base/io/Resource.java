// Stand-in for the maker's org.gardavan.base Resource (not published).
package org.gardavan.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Resource {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
