/*
 * Tests LocalJarGate on a temporary folder: storing, overwriting, finding and removing jars,
 * folder parts in names, and the errors for duplicates, missing jars and names that climb out of
 * the library folder.
 */
package org.gardavan.pluginx.jg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.base.io.ResourceNotFoundException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalJarGateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesFindsAndRemovesJars() throws Exception {
        LocalJarGate gate = new LocalJarGate(new File(tmp.getRoot(), "lib").getPath());
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{1, 2}), false);
        // A leading slash finds the same jar as the plain name used on upload.
        URL url = gate.getJarURL("/a.jar");
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(url.getPath()).toPath()));
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{3}), true);
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(url.getPath()).toPath()));
        assertTrue(gate.removeJar("a.jar"));
        assertFalse(new File(url.getPath()).exists());
        // A name with a folder part is stored below the library folder and found again by the same
        // name.
        gate.uploadJar("sub/b.jar", new ByteArrayInputStream(new byte[]{4}), false);
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(gate.getJarURL("sub/b.jar").getPath()).toPath()));
    }

    @Test
    public void refusesDuplicatesMissingJarsAndPathsOutsideTheLib() throws Exception {
        LocalJarGate gate = new LocalJarGate(tmp.getRoot().getPath());
        gate.uploadJar("a.jar", new ByteArrayInputStream(new byte[]{1}), false);
        HdfsJarGateTest.ClosingStream duplicate = new HdfsJarGateTest.ClosingStream(new byte[]{2});
        // Without overwrite a second upload throws DuplicatedResourceException, yet the refused
        // stream is still closed.
        assertThrows(DuplicatedResourceException.class, () -> gate.uploadJar("a.jar", duplicate, false));
        assertTrue(duplicate.closed);
        assertThrows(ResourceNotFoundException.class, () -> gate.getJarURL("b.jar"));
        // ../x.jar would land outside the root, so it is refused even with overwrite on.
        assertThrows(IllegalArgumentException.class,
                () -> gate.uploadJar("../x.jar", new ByteArrayInputStream(new byte[]{1}), true));
    }
}
