/*
 * Checks that a PluginResourceDescriptor survives writing and reading back: through
 * PluginResourceHelper as a string and as a byte stream, and as a list through
 * PluginResourceDescriptorsFormatter. assertSameResource compares each result with what was
 * written.
 */
package org.gardavan.pluginx.util;

import static org.gardavan.pluginx.PluginSamples.assertSameResource;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.PluginSamples;
import org.gardavan.pluginx.dev.PluginResourceDescriptorsFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.junit.Test;

public class PluginResourceHelperTest {
    @Test
    public void writesAndReadsBackThroughAString() throws Exception {
        PluginResourceDescriptor written = PluginSamples.resource("orders", "portraits/orders.png");
        String xml = PluginResourceHelper.write2String(written);
        assertSameResource(written, PluginResourceHelper.readPluginResourceDescriptor(xml));
    }

    @Test
    public void writesAndReadsBackThroughAStream() throws Exception {
        PluginResourceDescriptor written = PluginSamples.resource("orders", "portraits/orders.png");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The bytes written to memory are fed back as an input stream, so both directions of the
        // stream API run without files.
        PluginResourceHelper.write2Stream(written, outputStream);
        assertSameResource(written, PluginResourceHelper.readPluginResourceDescriptor(
                new ByteArrayInputStream(outputStream.toByteArray())));
    }

    @Test
    public void writesAndReadsBackAList() throws Exception {
        List<PluginResourceDescriptor> written = List.of(PluginSamples.resource("orders", null),
                PluginSamples.resource("users", null));
        PluginResourceDescriptorsFormatter formatter = new PluginResourceDescriptorsFormatter();
        formatter.setPluginResourceDescriptors(written);
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(formatter);
        String xml = documentFormater.exportObjectToString();

        // A new formatter takes the import, so the descriptors checked below can only come from
        // the parsed XML, not from the list set before.
        formatter = new PluginResourceDescriptorsFormatter();
        documentFormater.setFormater(formatter);
        documentFormater.importObjectFromString(xml);
        assertEquals(2, formatter.getPluginResourceDescriptors().size());
        // Order must survive the round trip: orders first, then users.
        assertSameResource(written.get(0), formatter.getPluginResourceDescriptors().get(0));
        assertSameResource(written.get(1), formatter.getPluginResourceDescriptors().get(1));
    }
}
