/*
 * Reads a plugin package into a descriptor of type T, either from a directory or from a zip stream
 * first extracted under tempRoot. readPackageDescriptor fills the shared pluginDescriptor field in
 * a fixed order: the subclass parses the descriptor file, then Maven dependencies, resource
 * descriptors and portraits are written into that same object. Because every step writes that one
 * field, one reader instance handles one package at a time.
 */
package org.gardavan.pluginx.dev;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.base.exceptions.DydkRuntimeException;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.util.MavenUtils;
import org.gardavan.pluginx.util.PluginHelper;
import org.gardavan.pluginx.util.PluginResourceHelper;
import org.gardavan.util.io.FileUtils;
import org.gardavan.util.io.InputStreamUtils;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.XmlAccessException;

public abstract class AbstractPluginDescriptorReader<T extends PluginDescriptor> implements PluginDescriptorReader {
    public static final String PROP_MAVEN_HOME = "MAVEN_HOME";

    public static final String MF_POM_FILE = "pom.xml";

    public static final String MF_IVY_FILE = "ivy.xml";

    public static final String MF_GRADLE_FILE = "build.gradle";

    /**
     * Descriptor of the package being read. readPackageDescriptor sets it, and the steps after it
     * change it in place.
     */
    protected T pluginDescriptor;

    protected File tempRoot;

    public AbstractPluginDescriptorReader(String tempDir) {
        Validate.notEmpty(tempDir, "tempDir is empty!");
        tempRoot = new File(tempDir);
        if (!tempRoot.exists()) {
            tempRoot.mkdirs();
        }
    }

    @Override
    public PluginDescriptor readZipDescriptor(String zipFile) throws IOException {
        InputStream inputStream = new BufferedInputStream(new FileInputStream(zipFile));
        try {
            // The handler returns the descriptor unchanged, so the result is what
            // readPackageDescriptor built.
            return readZipDescriptor(inputStream, (tempDir, pluginDescriptor) -> pluginDescriptor);
        } finally {
            IOUtils.close(inputStream, null);
        }
    }

    @Override
    public <R> R readZipDescriptor(InputStream inputStream, PluginDirHandler<R> pluginDirHandler) throws IOException {
        // The folder is named by the current time in milliseconds and is cleared first, so a
        // leftover with the same name is replaced.
        File tempDir = new File(String.format("%s/%s", tempRoot.getAbsolutePath(), System.currentTimeMillis()));
        FileUtils.deleteDir(tempDir);
        tempDir.mkdir();

        try {
            ZipUtils.unzipDirectory(inputStream, tempDir.getAbsolutePath(), true);

            // The first entry listed in the extracted folder is used as the package root.
            String pkgPath = tempDir.listFiles()[0].getAbsolutePath();

            pluginDescriptor = readPackageDescriptor(pkgPath);
            // The handler runs before the finally block deletes the folder, so all work on the
            // extracted files must finish inside handle.
            return pluginDirHandler.handle(pkgPath, pluginDescriptor);
        } finally {
            // delete temp dir
            FileUtils.deleteDir(tempDir);
        }
    }

    protected void readDependencies(String packagePath) {
        // The path is joined without adding a separator, so packagePath must end with one for
        // pom.xml to be found inside the package.
        File makefile = new File(String.format("%s%s", packagePath, MF_POM_FILE));
        if (makefile.exists()) {
            readMavenDependencies(makefile);
            return;
        }
        makefile = new File(String.format("%s%s", packagePath, MF_IVY_FILE));
        if (makefile.exists()) {
        }
        makefile = new File(String.format("%s%s", packagePath, MF_GRADLE_FILE));
        if (makefile.exists()) {
        }
    }

    protected void readMavenDependencies(File pomFile) {
        // MAVEN_HOME is read as a Java system property, set for example with -DMAVEN_HOME, not
        // from the environment.
        String mavenHome = System.getProperty(PROP_MAVEN_HOME);
        if (mavenHome == null) {
            throw new IllegalStateException("There is no 'MAVEN_HOME' variable in context!");
        }
        try {
            // Runtime-scope dependencies are simplified and replace the descriptor's list. Maven
            // failures become a DydkRuntimeException.
            List<String> dependencies = MavenUtils.listDependencies(mavenHome, pomFile.getAbsolutePath(), "runtime", true);
            pluginDescriptor.setDependencies(MavenUtils.simplify(dependencies, false));
        } catch (MavenInvocationException e) {
            throw new DydkRuntimeException("Get dependencies failed!", e);
        }
    }

    protected void readPortrait(String packagePath) throws IOException {
        File portraits = new File(String.format("%s%s", packagePath, PluginHelper.PORTRAIT_DIR));
        // A missing portrait folder counts as empty. The first .svg, .png or .jpg file in listing
        // order becomes the package portrait, stored as Base64.
        for (File file : portraits.exists() ? portraits.listFiles() : new File[0]) {
            if (file.getName().endsWith(".svg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
                byte[] bytes = InputStreamUtils.readInputStream(new FileInputStream(file), -1);
                pluginDescriptor.setPortrait(Base64.encodeBase64String(bytes));
                break;
            }
        }
        if (pluginDescriptor.getPluginResourceDescriptors() != null) {
            for (PluginResourceDescriptor pluginResourceDescriptor : pluginDescriptor.getPluginResourceDescriptors()) {
                // A resource with its own portrait path gets that image, or null if loadPortrait
                // rejects it. A resource without one inherits the package portrait, which is null
                // if none was found.
                if (StringUtils.isNotEmpty(pluginResourceDescriptor.getPortrait())) {
                    pluginResourceDescriptor.setPortrait(loadPortrait(packagePath, pluginResourceDescriptor.getPortrait()));
                } else {
                    pluginResourceDescriptor.setPortrait(pluginDescriptor.getPortrait());
                }
            }
        }
    }

    protected static String loadPortrait(String packagePath, String portraitPath) {
        File portrait = new File(String.format("%s%s", packagePath, portraitPath));
        // Returns null when the file is missing, lies outside the package, or cannot be read.
        if (!portrait.exists() || !isInsidePackage(packagePath, portrait)) {
            return null;
        }
        byte[] bytes = new byte[0];
        try {
            bytes = InputStreamUtils.readInputStream(new FileInputStream(portrait), -1);
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeBase64String(bytes);
    }

    private static boolean isInsidePackage(String packagePath, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix check. Appending a
            // separator to the base keeps /pkg2/a.png from passing as inside /pkg. An error
            // resolving either path counts as outside.
            String base = new File(packagePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public T readPackageDescriptor(String packagePath) throws IOException {
        packagePath = PathUtils.translatePath2CanonicalPath(packagePath);
        File pluginDescriptorFile = new File(String.format("%s%s", packagePath, PluginHelper.PLUGIN_DESCRIPTOR_FILE));
        if (!pluginDescriptorFile.exists()) {
            throw new FileNotFoundException(String.format("The %s doesn't exist in package %s!",
                    PluginHelper.PLUGIN_DESCRIPTOR_FILE, packagePath));
        }

        // The subclass result must exist before the later steps write into it. readPluginResources
        // runs before readPortrait so the resource list is filled when portraits are assigned.
        pluginDescriptor = readPackageDescriptor(packagePath, pluginDescriptorFile.getAbsolutePath());
        readDependencies(packagePath);

        readPluginResources(packagePath);

        readPortrait(packagePath);

        return pluginDescriptor;
    }

    protected void readPluginResources(String packagePath) throws IOException {
        File resDescs = new File(String.format("%s%s", packagePath, PluginHelper.RES_DESCS_DIR));
        if (!resDescs.exists()) {
            return;
        }
        List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();
        // Only files whose names start with the plugin's name are parsed, and an XML error in any
        // of them aborts the read. An existing folder with no match sets an empty list, while a
        // missing folder leaves the list untouched.
        for (File file : resDescs.listFiles()) {
            if (!file.getName().startsWith(pluginDescriptor.getName())) {
                continue;
            }
            try {
                pluginResourceDescriptors.add(PluginResourceHelper.readPluginResourceDescriptor(new FileInputStream(file)));
            } catch (XmlAccessException e) {
                throw new DydkRuntimeException(String.format("Read resource descriptor file '%s' failed!", file.getName()), e);
            }
        }
        pluginDescriptor.setPluginResourceDescriptors(pluginResourceDescriptors);
    }

    protected abstract T readPackageDescriptor(String packagePath, String descriptorPath) throws IOException;
}
