/*
 * Tests LocalJarBase built from a map of base names to JSON files of jar beans. It checks that the
 * jars a base already holds are excluded, finds which of a POM's jars lie in a base, and checks
 * that an unknown base name is refused.
 */
package org.gardavan.pluginx.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.PluginSamples;
import org.gardavan.pluginx.util.MavenUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalJarBaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void usesNamedBasesLoadedFromJson() throws Exception {
        File baseFile = tmp.newFile("core.json");
        MavenUtils.storeJarBeans(baseFile.getPath(), List.of(new JarBean("a-1.0.jar:1.0"),
                new JarBean("commons-codec-1.17.1.jar:1.17.1")));
        LocalJarBase jarBase = new LocalJarBase(Map.of("core", baseFile.getPath()));

        // a-1.0.jar is in core and is removed, which leaves only b-1.0.jar.
        assertEquals(List.of(new JarBean("b-1.0.jar:1.0")), jarBase.excludeBaseJars("core",
                List.of(new JarBean("a-1.0.jar:1.0"), new JarBean("b-1.0.jar:1.0"))));
        String pom = PluginSamples.writePom(tmp.getRoot(), "1.17.1").getPath();
        // The POM's one dependency, commons-codec 1.17.1, is reported as the one jar already in
        // core.
        assertEquals(List.of(new JarBean("commons-codec-1.17.1.jar:1.17.1")), jarBase.getJarsInBase("core", pom, false));
        assertThrows(IllegalArgumentException.class, () -> jarBase.excludeBaseJars("other", List.of()));
    }
}
