package org.gardavan.pluginx.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.util.CompoxUtils;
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
        documentFormater.setFormater(new PluginFormatter(written));
        String xml = documentFormater.exportObjectToString();

        PluginFormatter reader = new PluginFormatter(null);
        documentFormater.setFormater(reader);
        documentFormater.importObjectFromString(xml);
        PluginDescriptor read = reader.getPluginDescriptor();

        assertEquals(written.getName(), read.getName());
        assertEquals(written.getAlias(), read.getAlias());
        assertEquals(written.getType(), read.getType());
        assertEquals(written.getLang(), read.getLang());
        assertEquals(written.getAllTags(), read.getAllTags());
        assertEquals(written.getPortrait(), read.getPortrait());
        assertEquals(written.getProvider(), read.getProvider());
        assertEquals(written.getVersion(), read.getVersion());
        assertEquals(written.getPluginInterface(), read.getPluginInterface());
        assertEquals(written.getPluginJar(), read.getPluginJar());
        assertEquals(written.getEnvInitCommand(), read.getEnvInitCommand());
        assertEquals(written.getDependencies(), read.getDependencies());
        assertEquals(written.getProps(), read.getProps());
        assertEquals(ParameterUtils.toXmlString(written.getParameters().getParameters()),
                ParameterUtils.toXmlString(read.getParameters().getParameters()));
        assertEquals(CompoxUtils.list2XmlString(written.getCompoxDescriptors()),
                CompoxUtils.list2XmlString(read.getCompoxDescriptors()));
    }

    @Test
    public void refusesAnotherRootElement() {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(new PluginFormatter(null));
        assertThrows(XmlAccessException.class,
                () -> documentFormater.importObjectFromString("<resourcedescriptor><name>x</name></resourcedescriptor>"));
    }
}
