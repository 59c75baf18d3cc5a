/*
 * Keeps jars directly in one local directory with no remote side. getJarURL resolves a name to a
 * file URL, uploadJar writes a stream to a file, and both remove methods delete that same file.
 * Every name passes the same prefix stripping and path check as in the HDFS gate before a path is
 * built.
 */
package org.gardavan.pluginx.jg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.exceptions.DydkRuntimeException;
import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.base.io.ResourceNotFoundException;

/**
 * 本地库网关实现类
 */
public class LocalJarGate implements JarGate {
    public static final String JAR_GATE_NAME = "LocalJarGate";
    /**
     * 本地库目录
     */
    protected String libPath;

    /**
     * The trailing '/' lets libPath be joined to names by concatenation.
     */
    public LocalJarGate(String libPath) {
        Validate.notEmpty(libPath, "libPath is empty!");
        if (libPath.charAt(libPath.length() - 1) != '/') {
            libPath += '/';
        }
        this.libPath = libPath;
    }

    /**
     * Rejects names that normalize to an absolute path, to empty or to one starting with '..', so
     * 'x/../../y.jar' fails while 'x/../y.jar' passes.
     */
    private static void checkJarName(String jarName) {
        Path path = Paths.get(jarName).normalize();
        Validate.isTrue(!path.isAbsolute() && !path.toString().isEmpty() && !path.startsWith(".."),
                "Invalid jarName '%s'!", jarName);
    }

    @Override
    public URL getJarURL(String jarName) {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        String fileName = String.format("%s%s", libPath, jarName);
        File file = new File(fileName);
        // Unlike the HDFS gate, a missing jar raises the unchecked ResourceNotFoundException.
        if (!file.exists()) {
            throw new ResourceNotFoundException(String.format("The jar '%s' doesn't existed!", jarName));
        }

        try {
            return new URL(String.format("file:%s", fileName));
        } catch (MalformedURLException e) {
            throw new DydkRuntimeException("Make url failed!", e);
        }
    }

    @Override
    public void uploadJar(String jarName, InputStream jarStream, boolean overwrite) throws IOException {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        String fileName = String.format("%s%s", libPath, jarName);
        File file = new File(fileName);
        // An existing jar without overwrite is an error here, whereas the HDFS gate returns
        // silently; the stream is closed before throwing.
        if (file.exists() && !overwrite) {
            jarStream.close();
            throw new DuplicatedResourceException(String.format("The jar '%s' has been existed!", jarName));
        }
        FileOutputStream fos = null;
        try {
            // Creates the parent directories that a name such as 'grp/a.jar' needs.
            if (!file.exists()) {
                File directory = file.getParentFile();
                if (!directory.exists())
                    directory.mkdirs();
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so an overwrite replaces the whole
            // content.
            fos = new FileOutputStream(file);
            IOUtils.copy(jarStream, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
            jarStream.close();
        }
    }

    @Override
    public boolean removeJar(String jarName) {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        String fileName = String.format("%s%s", libPath, jarName);
        File file = new File(fileName);
        // Returns false when the file is absent or cannot be deleted.
        return file.delete();
    }

    @Override
    public boolean removeLocalJar(String jarName) throws IOException {
        // The local directory holds the only copy, so removing the local jar equals removing the
        // jar.
        return removeJar(jarName);
    }
}
