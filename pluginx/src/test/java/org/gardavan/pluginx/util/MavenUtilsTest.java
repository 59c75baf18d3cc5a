/*
 * Checks MavenUtils: turning Maven dependency-list lines into jar file names or JarBeans, keeping
 * one highest version per jar, storing JarBean lists as JSON, and running Maven on a pom.
 */
package org.gardavan.pluginx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.PluginSamples;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three line forms: group:artifact:type:version:scope, the same with a trailing jar path, and
     * one with a classifier between type and version.
     */
    private static final List<String> LINES = List.of("g:plain:jar:1.0:compile",
            "g:path:jar:2.0:runtime:/repo/path-2.0.jar",
            "g:cls:jar:linux:3.0:compile");

    @Test
    public void simplifiesTheLinesThatDependencyListPrints() {
        // Trace: 'g:cls:jar:linux:3.0:compile' gives cls-3.0-linux.jar, and a given path is kept
        // as the name; true appends ':version'.
        assertEquals(List.of("plain-1.0.jar", "/repo/path-2.0.jar", "cls-3.0-linux.jar"),
                MavenUtils.simplify(LINES, false));
        assertEquals(List.of("plain-1.0.jar:1.0", "/repo/path-2.0.jar:2.0", "cls-3.0-linux.jar:3.0"),
                MavenUtils.simplify(LINES, true));
        assertEquals(List.of(new JarBean("plain-1.0.jar:1.0"), new JarBean("/repo/path-2.0.jar:2.0"),
                new JarBean("cls-3.0-linux.jar:3.0")), MavenUtils.simplify(LINES));
    }

    @Test
    public void keepsTheHighestVersionOfEachJar() {
        // a comes as 1.0, 1.10 and 1.5; only 1.10 remains, so the comparison is numeric, and b
        // stays as it is.
        assertEquals(List.of(new JarBean("a-1.10.jar:1.10"), new JarBean("b-1.0.jar:1.0")),
                MavenUtils.highVersionFirst(List.of(new JarBean("a-1.0.jar:1.0"), new JarBean("a-1.10.jar:1.10"),
                        new JarBean("b-1.0.jar:1.0"), new JarBean("a-1.5.jar:1.5"))));
    }

    @Test
    public void storesAndLoadsJarBeans() throws Exception {
        List<JarBean> jarBeans = List.of(new JarBean("a-2.0.jar:2.0"), new JarBean("a-1.0.jar:1.0"));
        String file = new File(tmp.getRoot(), "jars.json").getPath();
        MavenUtils.storeJarBeans(file, jarBeans);
        List<JarBean> loaded = MavenUtils.loadJarBeans(file);
        assertEquals(jarBeans, loaded);
        assertEquals("1.0", loaded.get(1).getVersion());
        assertEquals(jarBeans.subList(0, 1), MavenUtils.highVersionFirst(loaded));
        loaded = MavenUtils.loadJarBeans(file);
        // loadJarBeans must return a modifiable list; sorting puts a-1.0 before a-2.0, so JarBean
        // orders by ascending version.
        Collections.sort(loaded);
        assertEquals(List.of(jarBeans.get(1), jarBeans.get(0)), loaded);

        boolean[] closed = {false};
        // A stream that fails on every write: storeJarBeans must pass the IOException on and still
        // close the stream; the one-element array lets the anonymous class record the close.
        OutputStream fullDisk = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertThrows(IOException.class, () -> MavenUtils.storeJarBeans(fullDisk, jarBeans));
        assertTrue(closed[0]);
    }

    @Test
    public void listsThePomDependenciesThroughMaven() throws Exception {
        String pom = PluginSamples.writePom(tmp.getRoot(), "1.17.1").getPath();
        // Runs a real Maven found through the MAVEN_HOME system property, so the test needs a
        // Maven installation.
        assertEquals(List.of("commons-codec:commons-codec:jar:1.17.1:compile"),
                MavenUtils.listDependencies(System.getProperty("MAVEN_HOME"), pom, "runtime", false));
    }
}
