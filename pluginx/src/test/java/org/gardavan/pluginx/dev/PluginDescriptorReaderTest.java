/*
 * Checks that PluginReader turns a zipped plugin package back into a PluginDescriptor. Each test
 * builds a package folder with createPackage, adds resource descriptors with writeResource plus
 * extra files, zips the folder with pack, and reads the zip with a PluginReader. The reader is
 * given a fresh temporary folder as its working directory. Every file lives under the
 * TemporaryFolder rule, which removes it after the test.
 */
package org.gardavan.pluginx.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.PluginSamples;
import org.gardavan.pluginx.PluginSamples.PluginFormatter;
import org.gardavan.pluginx.PluginSamples.PluginReader;
import org.gardavan.pluginx.util.PluginHelper;
import org.gardavan.pluginx.util.PluginResourceHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginDescriptorReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the folder under the temporary root, named after the plugin, from the sample
     * descriptor of the same name; later steps rely on the resDescs and portraits subfolders this
     * creates.
     */
    private File createPackage(String name) throws Exception {
        File pkg = new File(tmp.getRoot(), name);
        PluginHelper.createPluginPackage(pkg.getPath(), new PluginFormatter(PluginSamples.plugin(name)));
        return pkg;
    }

    /**
     * PluginHelper.packagePlugin leaves '<folder name>.zip' in the working directory, so the zip
     * is moved into the temporary folder where the rule removes it; REPLACE_EXISTING is needed
     * because tmp.newFile() has already created the target.
     */
    private File pack(File pkg) throws Exception {
        PluginHelper.packagePlugin(pkg.getPath());
        File zip = tmp.newFile();
        Files.move(new File(pkg.getName() + ".zip").toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return zip;
    }

    /**
     * The resDescs folder must already exist, since FileOutputStream creates no folders;
     * try-with-resources closes the file before the package is zipped.
     */
    private static void writeResource(File pkg, String fileName, PluginResourceDescriptor descriptor) throws Exception {
        try (OutputStream outputStream = new FileOutputStream(new File(pkg, "resDescs/" + fileName))) {
            PluginResourceHelper.write2Stream(descriptor, outputStream);
        }
    }

    @Test
    public void readsAPluginZip() throws Exception {
        File pkg = createPackage("reading");
        // Only descriptor files whose names start with the plugin name are expected to be read:
        // 'other-items.xml' is absent from the names checked below.
        writeResource(pkg, "reading-orders.xml", PluginSamples.resource("orders", "res.png"));
        writeResource(pkg, "reading-users.xml", PluginSamples.resource("users", null));
        writeResource(pkg, "other-items.xml", PluginSamples.resource("items", null));
        // portraits/<plugin name>.png serves as the plugin portrait, returned Base64-encoded;
        // res.png is the file the orders resource names.
        Files.write(new File(pkg, "portraits/reading.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(pkg, "res.png").toPath(), new byte[]{4, 5});
        File zip = pack(pkg);

        PluginDescriptor read = new PluginReader(tmp.newFolder().getPath()).readZipDescriptor(zip.getPath());
        assertEquals("reading", read.getName());
        assertEquals("gardavan", read.getProvider());
        assertEquals(List.of("a-1.0.jar", "b-1.0.jar", "c-1.0.jar"), read.getDependencies());
        String portrait = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
        assertEquals(portrait, read.getPortrait());
        assertEquals(List.of("orders", "users"), read.getPluginResourceDescriptors().stream()
                .map(PluginResourceDescriptor::getName).sorted().collect(Collectors.toList()));
        // orders gets its own res.png bytes, while users, which names no portrait, is expected to
        // carry the plugin portrait instead.
        for (PluginResourceDescriptor resource : read.getPluginResourceDescriptors()) {
            assertEquals(resource.getName().equals("orders") ? Base64.getEncoder().encodeToString(new byte[]{4, 5})
                    : portrait, resource.getPortrait());
        }

        // The handler runs on the extracted folder: the deps/b-1.0.jar file written first must be
        // gone afterwards, yet it is a-1.0.jar that leaves the dependency list, so b and c remain.
        DefaultPluginDirHandler handler = new DefaultPluginDirHandler(List.of("a-1.0.jar"), List.of("b-1.0.jar"));
        try (InputStream inputStream = new FileInputStream(zip)) {
            PluginDescriptor handled = new PluginReader(tmp.newFolder().getPath()).readZipDescriptor(inputStream,
                    (dir, pluginDescriptor) -> {
                        Files.write(new File(dir, "deps/b-1.0.jar").toPath(), new byte[]{1});
                        PluginDescriptor result = handler.handle(dir, pluginDescriptor);
                        assertFalse(new File(dir, "deps/b-1.0.jar").exists());
                        return result;
                    });
            assertEquals(List.of("b-1.0.jar", "c-1.0.jar"), handled.getDependencies());
        }
        // The same removal of a-1.0.jar holds for a descriptor that was never zipped, with an
        // empty second list.
        PluginDescriptor fresh = PluginSamples.plugin("fresh");
        new DefaultPluginDirHandler(List.of("a-1.0.jar"), List.of()).handle(tmp.getRoot().getPath(), fresh);
        assertEquals(List.of("b-1.0.jar", "c-1.0.jar"), fresh.getDependencies());
    }

    @Test
    public void loadsResourcePortraitsWithoutAPluginPortrait() throws Exception {
        // No portraits/faceless.png is written, so there is no fallback; users names 'helps', a
        // folder rather than a file, and must end with a null portrait.
        File pkg = createPackage("faceless");
        writeResource(pkg, "faceless-orders.xml", PluginSamples.resource("orders", "res.png"));
        writeResource(pkg, "faceless-users.xml", PluginSamples.resource("users", "helps"));
        Files.write(new File(pkg, "res.png").toPath(), new byte[]{4, 5});
        PluginDescriptor read = new PluginReader(tmp.newFolder().getPath()).readZipDescriptor(pack(pkg).getPath());
        assertEquals(2, read.getPluginResourceDescriptors().size());
        for (PluginResourceDescriptor resource : read.getPluginResourceDescriptors()) {
            assertEquals(resource.getName().equals("orders") ? Base64.getEncoder().encodeToString(new byte[]{4, 5})
                    : null, resource.getPortrait());
        }
    }

    @Test
    public void readsMavenDependenciesFromAPom() throws Exception {
        File pkg = createPackage("withpom");
        PluginSamples.writePom(pkg, "1.17.1");
        // Exactly one dependency is expected, so the jars from the pom replace the sample's three
        // rather than adding to them.
        PluginDescriptor read = new PluginReader(tmp.newFolder().getPath()).readZipDescriptor(pack(pkg).getPath());
        assertEquals(1, read.getDependencies().size());
        assertTrue(read.getDependencies().get(0), read.getDependencies().get(0).endsWith("commons-codec-1.17.1.jar"));
    }

    @Test
    public void refusesAZipWithoutPluginXml() throws Exception {
        // A plain folder has no plugin.xml, so reading its zip must fail with
        // FileNotFoundException.
        File pkg = tmp.newFolder("nodescriptor");
        Files.write(new File(pkg, "readme.txt").toPath(), new byte[]{1});
        File zip = pack(pkg);
        assertThrows(FileNotFoundException.class,
                () -> new PluginReader(tmp.newFolder().getPath()).readZipDescriptor(zip.getPath()));
        // An empty file is not a zip; the read must fail and leave nothing in the reader's working
        // folder.
        File tempRoot = tmp.newFolder();
        File empty = tmp.newFile();
        assertThrows(RuntimeException.class, () -> new PluginReader(tempRoot.getPath()).readZipDescriptor(empty.getPath()));
        assertEquals(0, tempRoot.list().length);
    }
}
