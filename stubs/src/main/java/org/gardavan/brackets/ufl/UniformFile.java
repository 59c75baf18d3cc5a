// Stand-in for the maker's org.gardavan.brackets UniformFile (not published); this one is a local file
// (see HdfsUFLBroker).
package org.gardavan.brackets.ufl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UniformFile {
    protected File file;

    public UniformFile(File file) {
        this.file = file;
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        return getOutputStream(false);
    }

    public OutputStream getOutputStream(boolean append) throws IOException {
        return new FileOutputStream(file, append);
    }
}
