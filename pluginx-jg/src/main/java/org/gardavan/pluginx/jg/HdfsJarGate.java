/*
 * Serves plugin jars from an HDFS directory through a two-level local cache, and uploads or
 * deletes jars in that remote directory. The jars directory under the local lib path is the first
 * level. Once its creation time is older than the cache cycle, clearCache drops the old secache,
 * renames jars to secache and starts an empty jars directory. getJarURL looks in jars, then moves
 * a hit out of secache back into jars, and only then downloads from HDFS. A jar used in every
 * cycle therefore stays local, while one unused for two cycles is fetched again.
 */
package org.gardavan.pluginx.jg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.gardavan.footstone.auth.AuthSettingsService;

/**
 * Hdfs库网关
 */
public class HdfsJarGate implements JarGate {
    public static final String JAR_GATE_NAME = "HdfsJarGate";
    public static final String DIR_JARS = "jars";
    public static final String DIR_SECCACHE = "secache";
    /**
     * The first four factors give 15,552,000 in int, and the 1000L makes the final product a long:
     * 15,552,000,000 ms, which is 180 days.
     */
    public static final long DEFAULT_CACHE_CYCLE = 6 * 30 * 24 * 3600 * 1000L;  //default 6 months
    /**
     * 本地库目录
     */
    protected String localLibPath;
    /**
     * 存放jar的目录
     */
    protected String jarsDir;
    /**
     * 存放jar的目录的创建时间
     */
    protected long jarsDirCreateTime;
    /**
     * 二级缓存目录
     */
    protected String secacheDir;
    /**
     * 本地备份目录
     */
    protected String localBackupPath;
    /**
     * 远程库目录
     */
    protected String remoteLibPath;
    /**
     * 缓存周期
     */
    protected long cacheCycle = DEFAULT_CACHE_CYCLE;
    /**
     * Prepended, with no separator added, to remoteLibPath and the jar name to form each remote
     * UFL.
     */
    protected String hdfsUrl;
    /**
     * Created once in initializeBroker; every remote existence check, read, write and delete goes
     * through it.
     */
    protected HdfsUFLBroker hdfsUFLBroker;

    public HdfsJarGate(String localLibPath, String remoteLibPath, UflBrokerConfiguration uflBrokerConfiguration,
                       AuthSettingsService authSettingsService) throws IOException {
        Validate.notEmpty(localLibPath, "localLibPath is empty!");
        Validate.notEmpty(remoteLibPath, "remoteLibPath is empty!");
        // Both paths get a trailing '/' because later paths are built by plain concatenation, e.g.
        // 'lib' becomes 'lib/' and cached jars land in 'lib/jars/'.
        if (localLibPath.charAt(localLibPath.length() - 1) != '/') {
            localLibPath += '/';
        }
        this.localLibPath = localLibPath;
        if (remoteLibPath.charAt(remoteLibPath.length() - 1) != '/') {
            remoteLibPath += '/';
        }
        this.remoteLibPath = remoteLibPath;

        initializeLocalDir();
        initializeBroker(uflBrokerConfiguration, authSettingsService);
    }

    /**
     * Reads the jars directory's file-system creation time, so the cache age carries over across
     * restarts. An already expired directory is rotated at once, and a missing one is created and
     * dated now.
     */
    protected void initializeLocalDir() throws IOException {
        jarsDir = String.format("%s%s/", localLibPath, DIR_JARS);
        secacheDir = String.format("%s%s/", localLibPath, DIR_SECCACHE);
        File jd = new File(jarsDir);
        if (jd.exists()) {
            BasicFileAttributes fileAttributes = Files.readAttributes(jd.toPath(),
                    BasicFileAttributes.class);
            jarsDirCreateTime =  fileAttributes.creationTime().toMillis();
            if (jarsDirCreateTime + cacheCycle < System.currentTimeMillis())
                clearCache();
        } else {
            jd.mkdirs();
            jarsDirCreateTime = System.currentTimeMillis();
        }
        File scd = new File(secacheDir);
        if (!scd.exists())
            scd.mkdirs();
    }

    /**
     * Returns early when a broker already exists, so a repeat call keeps the first broker and
     * ignores the new configuration.
     */
    protected synchronized void initializeBroker(UflBrokerConfiguration uflBrokerConfiguration,
                                                 AuthSettingsService authSettingsService) throws IOException {
        if (hdfsUFLBroker != null)
            return;
        hdfsUrl = uflBrokerConfiguration.getUrl();
        hdfsUFLBroker = new HdfsUFLBroker(uflBrokerConfiguration.getUrl(),
                uflBrokerConfiguration.getBaseDir(), uflBrokerConfiguration.getPropParams());
        hdfsUFLBroker.initialize(authSettingsService);
    }

    /**
     * The old secache is deleted first so that jars can be renamed onto that name. Then an empty
     * jars directory is made and the cycle restarts from now.
     */
    protected void clearCache() {
        File scd = new File(secacheDir);
        if (scd.exists())
            forceDelete(scd);
        File jd = new File(jarsDir);
        jd.renameTo(scd);
        jd.mkdir();
        jarsDirCreateTime = System.currentTimeMillis();
    }

    /**
     * Rejects names whose normalized form is absolute, empty or starts with '..': 'a/../b.jar'
     * becomes 'b.jar' and passes, while 'a/../../x.jar' becomes '../x.jar' and fails.
     */
    private static void checkJarName(String jarName) {
        Path path = Paths.get(jarName).normalize();
        Validate.isTrue(!path.isAbsolute() && !path.toString().isEmpty() && !path.startsWith(".."),
                "Invalid jarName '%s'!", jarName);
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory; the
     * result reflects only the top file.
     */
    protected boolean forceDelete(File file) {
        if (file.isDirectory()) {
            for (File childFile : file.listFiles())
                forceDelete(childFile);
        }
        return file.delete();
    }

    @Override
    public URL getJarURL(String jarName) throws IOException {
        Validate.notEmpty(jarName, "jarName is empty");
        // Only one leading slash is dropped, so '/a/b.jar' maps to 'a/b.jar', while '//b.jar'
        // still starts with '/' and is rejected as absolute.
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        //check cache cycle
        if (jarsDirCreateTime + cacheCycle < System.currentTimeMillis())
            clearCache();

        // The expiry check just above runs on every request, so a long-lived gate also rotates.
        // Subdirectories in the name are kept, and the next line creates them.
        String fileName = String.format("%s%s", jarsDir, jarName);
        File jarFile = new File(fileName);
        jarFile.getParentFile().mkdirs();
        // A miss in jars falls back to secache, and only a miss there triggers a download. A jar
        // absent remotely surfaces as FileNotFoundException.
        if (!jarFile.exists() && !loadInSecache(jarName, jarFile.toPath())) {
            downloadFromRemote(jarName, jarFile);
        }

        // Built from the path as written, so './lib/' yields 'file:./lib/jars/a.jar'.
        return new URL(String.format("file:%s", fileName));
    }

    /**
     * Moves rather than copies, so the jar sits in jars again and survives the next rotation;
     * returns false when secache lacks the file.
     */
    protected boolean loadInSecache(String jarName, Path targetPath) throws IOException {
        String fileName = String.format("%s%s", secacheDir, jarName);
        File jarFile = new File(fileName);

        if (!jarFile.exists())
            return false;
        else {
            Files.move(jarFile.toPath(), targetPath, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }

    /**
     * The copied flag lets the finally block delete a partial file; otherwise its presence would
     * make getJarURL skip the download next time.
     */
    protected void downloadFromRemote(String jarName, File jarFile) throws IOException {
        UFL ufl = new UFL(String.format("%s%s%s", hdfsUrl, remoteLibPath, jarName));
        if (!hdfsUFLBroker.exist(ufl)) {
            throw new FileNotFoundException(String.format("There is no jar named '%s'!", jarName));
        }
        jarFile.createNewFile();
        FileOutputStream os = null;
        InputStream is = null;
        boolean copied = false;
        try {
            os = new FileOutputStream(jarFile);
            UniformFile uniformFile = hdfsUFLBroker.openFile(ufl);
            is = uniformFile.getInputStream();
            IOUtils.copy(is, os);
            copied = true;
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null)
                is.close();
            if (!copied)
                jarFile.delete();
        }
    }

    @Override
    public void uploadJar(String jarName, InputStream jarStream, boolean overwrite) throws IOException {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        UFL ufl = new UFL(String.format("%s%s%s", hdfsUrl, remoteLibPath, jarName));
        // An existing remote jar with overwrite false is left untouched: the stream is closed and
        // the call returns without error.
        if (hdfsUFLBroker.exist(ufl) && !overwrite) {
            jarStream.close();
            return;
        }

        OutputStream os = null;
        try {
            if (!hdfsUFLBroker.exist(ufl)) {
                UniformFile uniformFile = hdfsUFLBroker.createFile(ufl);
                os = uniformFile.getOutputStream();
            } else {
                UniformFile uniformFile = hdfsUFLBroker.openFile(ufl);
                os = uniformFile.getOutputStream(false);
            }

            IOUtils.copy(jarStream, os);
        } finally {
            // The caller's stream is closed on every path, including failures.
            if (os != null) {
                os.close();
            }
            jarStream.close();
        }
    }

    /**
     * Milliseconds, compared with System.currentTimeMillis; the constructor has already checked
     * expiry with the previous value.
     */
    public void setCacheCycle(long cacheCycle) {
        this.cacheCycle = cacheCycle;
    }

    @Override
    public boolean removeJar(String jarName) throws IOException {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        UFL ufl = new UFL(String.format("%s%s%s", hdfsUrl, remoteLibPath, jarName));
        return hdfsUFLBroker.deleteFile(ufl);
    }

    @Override
    public boolean removeLocalJar(String jarName) throws IOException {
        Validate.notEmpty(jarName, "jarName is empty");
        if (jarName.charAt(0) == '/')
            jarName = jarName.substring(1);
        checkJarName(jarName);
        String fileName = String.format("%s%s", jarsDir, jarName);
        File jarFile = new File(fileName);
        return jarFile.delete();
    }
}
