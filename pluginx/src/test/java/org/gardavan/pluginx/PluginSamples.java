/*
 * Shared test fixtures. plugin and resource build descriptors with every field set,
 * assertSameResource compares two resource descriptors field by field, and writePom writes a
 * minimal Maven POM. The nested PluginFormatter exports a descriptor under a plugin root and
 * imports it back. PluginReader runs that formatter on the descriptor file of an unpacked package.
 */
package org.gardavan.pluginx;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.pluginx.dev.AbstractPluginDescriptorReader;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

/**
 * The caller's parts that the tests share: a formatter for a <plugin> root element, a reader using it, and inputs.
 */
public abstract class PluginSamples {
    /**
     * Fills every field, the inherited ones included, with values built from name; for example,
     * plugin("demo") gets alias "demo alias" and jar demo-1.2.jar, so a round trip can be checked
     * field by field.
     */
    public static PluginDescriptor plugin(String name) {
        PluginDescriptor pluginDescriptor = new PluginDescriptor();
        pluginDescriptor.setName(name);
        pluginDescriptor.setAlias(name + " alias");
        pluginDescriptor.setType("tool");
        pluginDescriptor.setLang("java");
        pluginDescriptor.addTag("kind", "demo");
        pluginDescriptor.setPortrait("none");
        pluginDescriptor.setProvider("gardavan");
        pluginDescriptor.setVersion("1.2");
        pluginDescriptor.setPluginInterface("org.example.Plugin");
        pluginDescriptor.setPluginJar(name + "-1.2.jar");
        pluginDescriptor.setEnvInitCommand("init.sh");
        // Wrapped in a LinkedList so code holding the descriptor can add to or remove from the
        // dependencies.
        pluginDescriptor.setDependencies(new LinkedList<>(List.of("a-1.0.jar", "b-1.0.jar", "c-1.0.jar")));
        pluginDescriptor.getProps().put("color", "red");
        // Parameters and component descriptors are added through the getters, relying on the
        // non-null starting values in PluginResourceDescriptor.
        pluginDescriptor.getParameters().getParameters().add(new Parameterization("size", "3"));
        pluginDescriptor.getCompoxDescriptors().add(new CompoxDescriptor("panel", "view"));
        return pluginDescriptor;
    }

    /**
     * Same shape as plugin but for a bare resource; portrait is passed in so that callers can make
     * resources that differ.
     */
    public static PluginResourceDescriptor resource(String name, String portrait) {
        PluginResourceDescriptor pluginResourceDescriptor = new PluginResourceDescriptor();
        pluginResourceDescriptor.setName(name);
        pluginResourceDescriptor.setAlias(name + " alias");
        pluginResourceDescriptor.setType("table");
        pluginResourceDescriptor.setLang("sql");
        pluginResourceDescriptor.addTag("kind", "res");
        pluginResourceDescriptor.setPortrait(portrait);
        pluginResourceDescriptor.getProps().put("rows", "10");
        pluginResourceDescriptor.getParameters().getParameters().add(new Parameterization("limit", "5"));
        pluginResourceDescriptor.getCompoxDescriptors().add(new CompoxDescriptor("grid", "view"));
        return pluginResourceDescriptor;
    }

    /**
     * Tags and props are compared with equals, while parameters and component descriptors are
     * compared by their XML text, so two lists match when they serialize the same way.
     */
    public static void assertSameResource(PluginResourceDescriptor expected, PluginResourceDescriptor actual)
            throws XmlAccessException {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getAlias(), actual.getAlias());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getLang(), actual.getLang());
        assertEquals(expected.getAllTags(), actual.getAllTags());
        assertEquals(expected.getPortrait(), actual.getPortrait());
        assertEquals(expected.getProps(), actual.getProps());
        assertEquals(ParameterUtils.toXmlString(expected.getParameters().getParameters()),
                ParameterUtils.toXmlString(actual.getParameters().getParameters()));
        assertEquals(CompoxUtils.list2XmlString(expected.getCompoxDescriptors()),
                CompoxUtils.list2XmlString(actual.getCompoxDescriptors()));
    }

    /**
     * The POM declares one dependency, commons-codec at dependencyVersion; LocalJarBaseTest passes
     * 1.17.1 so that it matches a jar in its base. Any existing pom.xml in dir is overwritten.
     */
    public static File writePom(File dir, String dependencyVersion) throws IOException {
        File pom = new File(dir, "pom.xml");
        Files.writeString(pom.toPath(), "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">"
                + "<modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId><version>1</version>"
                + "<dependencies><dependency><groupId>commons-codec</groupId><artifactId>commons-codec</artifactId>"
                + "<version>" + dependencyVersion + "</version></dependency></dependencies></project>");
        return pom;
    }

    public static class PluginFormatter extends PluginDescriptorFormatter {
        {
            // The root names canImport accepts; refusesAnotherRootElement relies on anything but a
            // plugin root being rejected.
            this.supportElementNames = new String[]{"plugin"};
        }

        /**
         * Set by the constructor for export and replaced on import; getPluginDescriptor hands out
         * the result.
         */
        protected PluginDescriptor pluginDescriptor;

        public PluginFormatter(PluginDescriptor pluginDescriptor) {
            this.pluginDescriptor = pluginDescriptor;
        }

        @Override
        public void importObjectFromElement(Element element) throws XmlAccessException {
            // A wrong root name fails here before anything is built, so the previously held
            // descriptor stays in place.
            if (!canImport(element)) {
                throw new XmlAccessException(String.format("Can't import object from '%s' element!", element.getName()));
            }
            pluginDescriptor = new PluginDescriptor();
            readPluginDescriptor(element, pluginDescriptor);
        }

        @Override
        public Element exportObjectToElement(Element element) throws XmlAccessException {
            // No parent gives a new plugin document root; otherwise plugin becomes a child of the
            // given element.
            element = element == null ? createRootElement(null, "plugin") : element.addElement("plugin");
            writePluginDescriptor(element, pluginDescriptor);
            return element;
        }

        public PluginDescriptor getPluginDescriptor() {
            return pluginDescriptor;
        }
    }

    public static class PluginReader extends AbstractPluginDescriptorReader<PluginDescriptor> {
        public PluginReader(String tempDir) {
            super(tempDir);
        }

        /**
         * Parses the file at descriptorPath and returns the descriptor read from it; XML errors
         * are wrapped in IOException to fit the signature.
         */
        @Override
        protected PluginDescriptor readPackageDescriptor(String packagePath, String descriptorPath) throws IOException {
            PluginFormatter pluginFormatter = new PluginFormatter(null);
            DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
            documentFormater.setFormater(pluginFormatter);
            try {
                documentFormater.importObject(new FileInputStream(descriptorPath));
            } catch (XmlAccessException e) {
                throw new IOException(e);
            }
            return pluginFormatter.getPluginDescriptor();
        }
    }
}
