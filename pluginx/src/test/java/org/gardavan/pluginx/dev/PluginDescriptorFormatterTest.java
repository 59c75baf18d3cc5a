/*
 * Round-trips a fully filled descriptor through XML text with the PluginSamples formatter and
 * checks that each field came back. It then checks that a document with another root element is
 * refused.
 */
package org.gardavan.pluginx.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginSamples;
import org.gardavan.pluginx.PluginSamples.PluginFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.junit.Test;

public class PluginDescriptorFormatterTest {
    @Test
    public void writesAndReadsBackEveryField() throws Exception {
        PluginDescriptor written = PluginSamples.plugin("demo");
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        // One DefaultDocumentFormater serves both directions, with its formatter swapped between
        // export and import.
        documentFormater.setFormater(new PluginFormatter(written));
        String xml = documentFormater.exportObjectToString();

        PluginFormatter reader = new PluginFormatter(null);
        documentFormater.setFormater(reader);
        documentFormater.importObjectFromString(xml);
        // The imported descriptor is a new object held by the reading formatter, not the one that
        // was written.
        PluginDescriptor read = reader.getPluginDescriptor();

        PluginSamples.assertSameResource(written, read);
        assertEquals(written.getProvider(), read.getProvider());
        assertEquals(written.getVersion(), read.getVersion());
        assertEquals(written.getPluginInterface(), read.getPluginInterface());
        assertEquals(written.getPluginJar(), read.getPluginJar());
        assertEquals(written.getEnvInitCommand(), read.getEnvInitCommand());
        assertEquals(written.getDependencies(), read.getDependencies());
    }

    @Test
    public void refusesAnotherRootElement() {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(new PluginFormatter(null));
        // A resourcedescriptor root is not among the formatter's supported names, so import raises
        // XmlAccessException.
        assertThrows(XmlAccessException.class,
                () -> documentFormater.importObjectFromString("<resourcedescriptor><name>x</name></resourcedescriptor>"));
    }
}
