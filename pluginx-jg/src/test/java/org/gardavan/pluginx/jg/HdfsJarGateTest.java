/*
 * Tests HdfsJarGate against a broker whose base folder is a temporary directory, so each remote
 * jar shows up as a plain file under remoteDir and each cached copy under tmp/local. The tests
 * cover upload with and without overwrite, lookup through the local cache, removal at both levels,
 * failed downloads and the expiry path into the second-level cache.
 */
package org.gardavan.pluginx.jg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HdfsJarGateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File remoteDir;

    private HdfsJarGate gate;

    /**
     * Shared with JarGateFactoryTest; the broker keeps its files under baseDir.
     */
    static UflBrokerConfiguration brokerConfiguration(File baseDir) {
        UflBrokerConfiguration configuration = new UflBrokerConfiguration();
        configuration.setUrl("hdfs://localhost:9000");
        configuration.setBaseDir(baseDir.getPath());
        return configuration;
    }

    @Before
    public void setUp() throws Exception {
        remoteDir = tmp.newFolder("hdfs");
        // Local cache under tmp/local and remote jars under /jars, which the broker places at
        // remoteDir/jars.
        gate = new HdfsJarGate(tmp.newFolder("local").getPath(), "/jars", brokerConfiguration(remoteDir), null);
    }

    /**
     * close only sets a flag, so a test can check that the gate closes a stream it refuses or
     * fails on.
     */
    static class ClosingStream extends ByteArrayInputStream {
        boolean closed;

        ClosingStream(byte[] bytes) {
            super(bytes);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static byte[] read(URL url) throws Exception {
        // Takes the URL's path as a file path, which serves for the file URLs of the temporary
        // folders used here.
        return Files.readAllBytes(new File(url.getPath()).toPath());
    }

    @Test
    public void storesFindsAndRemovesJarsThroughTheLocalCache() throws Exception {
        File remoteJar = new File(remoteDir, "jars/a.jar");
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{1, 2, 3}), false);
        ClosingStream duplicate = new ClosingStream(new byte[]{9});
        // Without overwrite a second upload returns normally here, unlike in LocalJarGate, which
        // throws; the stream is still closed and the stored bytes stay 1, 2, 3.
        gate.uploadJar("a.jar", duplicate, false);
        assertTrue(duplicate.closed);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(remoteJar.toPath()));
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{4, 5}), true);
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(remoteJar.toPath()));

        // The URL points at a copy under local/jars, not at the remote file.
        URL url = gate.getJarURL("a.jar");
        assertTrue(url.getPath().startsWith(new File(tmp.getRoot(), "local/jars").getPath()));
        assertArrayEquals(new byte[]{4, 5}, read(url));

        // removeLocalJar drops only the cached copy; removeJar then deletes the remote one, after
        // which lookup fails with FileNotFoundException.
        assertTrue(gate.removeLocalJar("a.jar"));
        assertFalse(new File(url.getPath()).exists());
        assertTrue(gate.removeJar("a.jar"));
        assertFalse(remoteJar.exists());
        assertThrows(FileNotFoundException.class, () -> gate.getJarURL("a.jar"));
    }

    @Test
    public void keepsNoPartialJarWhenADownloadFails() throws Exception {
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{1, 2, 3}), false);
        HdfsUFLBroker broker = gate.hdfsUFLBroker;
        // Swaps the package-visible broker field for one whose openFile always fails, so every
        // read from the remote side throws.
        gate.hdfsUFLBroker = new HdfsUFLBroker(null, remoteDir.getPath(), null) {
            @Override
            public UniformFile openFile(UFL ufl) throws IOException {
                throw new IOException("connection reset");
            }
        };
        assertThrows(IOException.class, () -> gate.getJarURL("a.jar"));
        // A failed download must leave no file at the cache path that a later lookup could take
        // for a whole jar.
        assertFalse(new File(tmp.getRoot(), "local/jars/a.jar").exists());
        ClosingStream overwrite = new ClosingStream(new byte[]{9});
        // An overwriting upload fails too but still closes its stream, and the last check shows
        // that the remote bytes were left as they were.
        assertThrows(IOException.class, () -> gate.uploadJar("a.jar", overwrite, true));
        assertTrue(overwrite.closed);
        gate.hdfsUFLBroker = broker;
        assertArrayEquals(new byte[]{1, 2, 3}, read(gate.getJarURL("a.jar")));
    }

    @Test
    public void servesAnExpiredJarFromTheSecondLevelCache() throws Exception {
        // With a cycle of 1000 and a sleep of 1100 ms, the test relies on a's cache entry having
        // expired before b is looked up.
        gate.setCacheCycle(1000);
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{7}), false);
        gate.uploadJar("b.jar", new ByteArrayInputStream(new byte[]{8}), false);
        URL url = gate.getJarURL("a.jar");
        Thread.sleep(1100);
        // Looking up another jar is what moves the expired a.jar out of local/jars into
        // local/secache.
        gate.getJarURL("b.jar");
        File secached = new File(tmp.getRoot(), "local/secache/a.jar");
        assertTrue(secached.exists());
        assertFalse(new File(url.getPath()).exists());

        // With the remote copy gone, lookup is served from secache, and the copy no longer sits in
        // secache afterwards.
        gate.removeJar("a.jar");
        assertArrayEquals(new byte[]{7}, read(gate.getJarURL("a.jar")));
        assertFalse(secached.exists());
    }

    @Test
    public void servesAJarInASubfolderFromRemoteAndSecondLevelCache() throws Exception {
        gate.setCacheCycle(1000);
        // A name with a folder part must work through upload, the first cache and, after expiry
        // and remote removal, a local copy.
        gate.uploadJar("sub/a.jar", new ByteArrayInputStream(new byte[]{6}), false);
        assertArrayEquals(new byte[]{6}, read(gate.getJarURL("sub/a.jar")));
        Thread.sleep(1100);
        gate.removeJar("sub/a.jar");
        assertArrayEquals(new byte[]{6}, read(gate.getJarURL("sub/a.jar")));
    }
}
