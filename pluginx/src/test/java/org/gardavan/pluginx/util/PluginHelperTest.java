/*
 * Checks PluginHelper: createPluginPackage lays out a package folder with its descriptor XML,
 * packagePlugin zips that folder, and toPluginDescriptorDto flattens a descriptor into a DTO whose
 * nested parts are XML strings. Results are read back with the same formatter classes used to
 * write them.
 */
package org.gardavan.pluginx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginDescriptorDto;
import org.gardavan.pluginx.PluginResourceDto;
import org.gardavan.pluginx.PluginSamples;
import org.gardavan.pluginx.PluginSamples.PluginFormatter;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.pluginx.dev.PluginResourceDescriptorsFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsPluginPackages() throws Exception {
        File pkg = new File(tmp.getRoot(), "demo");
        PluginHelper.createPluginPackage(pkg.getPath(), new PluginFormatter(PluginSamples.plugin("demo")));
        // Each package gets these four subfolders next to plugin.xml.
        for (String dir : new String[]{"portraits", "helps", "deps", "resDescs"}) {
            assertTrue(dir, new File(pkg, dir).isDirectory());
        }
        // A formatter built with null receives the parsed descriptor when DefaultDocumentFormater
        // imports plugin.xml into it.
        PluginFormatter reader = new PluginFormatter(null);
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(reader);
        documentFormater.importObject(new FileInputStream(new File(pkg, "plugin.xml")));
        assertEquals("demo", reader.getPluginDescriptor().getName());

        File multi = new File(tmp.getRoot(), "multi");
        // The map form writes one '<key>.xml' per entry and a resDescs folder.
        Map<String, PluginDescriptorFormatter> formatters = new LinkedHashMap<>();
        formatters.put("first", new PluginFormatter(PluginSamples.plugin("first")));
        formatters.put("second", new PluginFormatter(PluginSamples.plugin("second")));
        PluginHelper.createPluginPackage(multi.getPath(), formatters);
        assertTrue(new File(multi, "first.xml").isFile());
        assertTrue(new File(multi, "second.xml").isFile());
        assertTrue(new File(multi, "resDescs").isDirectory());

        // A path that is already a plain file is refused with IllegalArgumentException.
        File file = tmp.newFile("plain");
        assertThrows(IllegalArgumentException.class, () -> PluginHelper.createPluginPackage(file.getPath(),
                new PluginFormatter(PluginSamples.plugin("demo"))));
    }

    @Test
    public void packsThePackageFolderIntoAZip() throws Exception {
        File pkg = new File(tmp.getRoot(), "packtest");
        PluginHelper.createPluginPackage(pkg.getPath(), new PluginFormatter(PluginSamples.plugin("packtest")));
        // packagePlugin writes '<folder name>.zip' into the working directory, so the finally
        // block deletes it even when an assertion fails.
        File zip = new File("packtest.zip");
        try {
            PluginHelper.packagePlugin(pkg.getPath());
            try (ZipFile zipFile = new ZipFile(zip)) {
                List<String> names = Collections.list(zipFile.entries()).stream().map(ZipEntry::getName).toList();
                // Every entry starts with 'packtest/', so the zip holds the folder itself and not
                // only its contents.
                assertTrue(names.toString(), names.contains("packtest/plugin.xml"));
                assertTrue(names.toString(), names.stream().allMatch(name -> name.startsWith("packtest/")));
            }
        } finally {
            zip.delete();
        }
    }

    @Test
    public void turnsDescriptorsIntoDtos() throws Exception {
        PluginDescriptor pluginDescriptor = PluginSamples.plugin("demo");
        // getPluginResourceDescriptors returns the descriptor's own list, so the added resource
        // reaches the DTO.
        pluginDescriptor.getPluginResourceDescriptors().add(PluginSamples.resource("orders", null));
        PluginDescriptorDto dto = PluginHelper.toPluginDescriptorDto(pluginDescriptor);
        assertEquals("demo", dto.getName());
        assertEquals("demo alias", dto.getAlias());
        assertEquals("1.2", dto.getVersion());
        assertEquals("org.example.Plugin", dto.getPluginInterface());
        assertEquals("demo-1.2.jar", dto.getPluginJar());
        assertEquals("init.sh", dto.getEnvInitCommand());
        assertEquals(Map.of("color", "red"), dto.getProps());
        // Parameters and compox descriptors arrive as XML text, checked only for names from the
        // sample data; the assertion message shows the text on failure.
        assertTrue(dto.getParametersXml(), dto.getParametersXml().contains("size"));
        assertTrue(dto.getCompoxDescriptorsXml(), dto.getCompoxDescriptorsXml().contains("panel"));

        PluginResourceDescriptorsFormatter formatter = new PluginResourceDescriptorsFormatter();
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(formatter);
        // The resource list comes as one XML string that PluginResourceDescriptorsFormatter parses
        // back.
        documentFormater.importObjectFromString(dto.getPluginResourceDescriptorsXml());
        assertEquals("orders", formatter.getPluginResourceDescriptors().get(0).getName());

        // PluginResourceHelper converts a single resource descriptor in the same way.
        PluginResourceDto resourceDto = PluginResourceHelper.toPluginResourceDto(PluginSamples.resource("orders", null));
        assertEquals("orders", resourceDto.getName());
        assertEquals("table", resourceDto.getType());
        assertTrue(resourceDto.getParametersXml(), resourceDto.getParametersXml().contains("limit"));
        assertTrue(resourceDto.getCompoxDescriptorsXml(), resourceDto.getCompoxDescriptorsXml().contains("grid"));
    }
}
