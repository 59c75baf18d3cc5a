// Stand-in for the maker's org.gardavan.brackets HdfsUFLBroker (not published). HDFS is a server that can't
// run here: this broker keeps each file on the local disk, under baseDir at the locator's path.
package org.gardavan.brackets.ufl.hdfs;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.footstone.auth.AuthSettingsService;

public class HdfsUFLBroker {
    protected String baseDir;

    /**
     * url and propParams would reach the HDFS server; the stand-in has none.
     */
    public HdfsUFLBroker(String url, String baseDir, Properties propParams) {
        this.baseDir = baseDir;
    }

    public void initialize(AuthSettingsService authSettingsService) throws IOException {
        File dir = new File(baseDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(String.format("Can't create base dir '%s'!", baseDir));
        }
    }

    protected File toFile(UFL ufl) {
        return new File(baseDir, ufl.getPath());
    }

    public boolean exist(UFL ufl) {
        return toFile(ufl).exists();
    }

    public UniformFile openFile(UFL ufl) throws IOException {
        return new UniformFile(toFile(ufl));
    }

    public UniformFile createFile(UFL ufl) throws IOException {
        File file = toFile(ufl);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return new UniformFile(file);
    }

    public boolean deleteFile(UFL ufl) throws IOException {
        return toFile(ufl).delete();
    }
}
