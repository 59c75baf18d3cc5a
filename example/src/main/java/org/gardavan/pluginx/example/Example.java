/*
 * Walks the plugin tooling end to end inside one temporary folder. It builds a plugin package from
 * a descriptor, adds a resource descriptor file and packs it to a zip. It then reads the zip back
 * through PluginReader, with a dir handler trimming dependencies against a host base, and prints
 * the result as JSON. Next it works out how the jars of two plugins relate. Last, it uploads an
 * empty jar through a local and an HDFS jar gate and prints the URL each gate returns.
 */
package org.gardavan.pluginx.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import com.google.gson.GsonBuilder;
import org.dom4j.Element;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.dev.AbstractPluginDescriptorReader;
import org.gardavan.pluginx.dev.DefaultPluginDirHandler;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.pluginx.jg.HdfsJarGate;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.pluginx.jg.JarGateConfiguration;
import org.gardavan.pluginx.jg.JarGateFactory;
import org.gardavan.pluginx.jg.LocalJarGate;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.pluginx.util.PluginHelper;
import org.gardavan.pluginx.util.PluginResourceHelper;
import org.gardavan.util.io.FileUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Packs a plugin, reads it back, splits the jars of two plugins and stores a jar in both jar gates.
 */
public class Example {
    /**
     * The caller's part: plugin.xml has a <plugin> root element holding one descriptor.
     */
    static class PluginFormatter extends PluginDescriptorFormatter {
        /**
         * Holds the descriptor to export; importObjectFromElement replaces it with the one it
         * reads, which is how PluginReader gets its result.
         */
        PluginDescriptor pluginDescriptor;

        PluginFormatter(PluginDescriptor pluginDescriptor) {
            this.pluginDescriptor = pluginDescriptor;
        }

        @Override
        public void importObjectFromElement(Element element) throws XmlAccessException {
            // A fresh descriptor is built on each import, so the one given to the constructor is
            // dropped; unlike the copy in PluginSamples, the root element's name is not checked
            // first.
            pluginDescriptor = new PluginDescriptor();
            readPluginDescriptor(element, pluginDescriptor);
        }

        @Override
        public Element exportObjectToElement(Element element) throws XmlAccessException {
            // With no parent element a new document root named plugin is made; otherwise plugin is
            // added as a child, and that new element is returned either way.
            element = element == null ? createRootElement(null, "plugin") : element.addElement("plugin");
            writePluginDescriptor(element, pluginDescriptor);
            return element;
        }
    }

    static class PluginReader extends AbstractPluginDescriptorReader<PluginDescriptor> {
        PluginReader(String tempDir) {
            super(tempDir);
        }

        /**
         * Parses the file at descriptorPath with a throwaway formatter and returns what it read;
         * XmlAccessException is wrapped so the failure fits the IOException the method declares.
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
            return pluginFormatter.pluginDescriptor;
        }
    }

    public static void main(String[] args) throws Exception {
        Path work = Files.createTempDirectory("pluginx-example");

        PluginDescriptor plugin = new PluginDescriptor();
        plugin.setName("hello");
        plugin.setVersion("1.0");
        // Dependencies are jar file names, and the dir handler below matches them by those same
        // names.
        plugin.setDependencies(List.of("gson-2.11.0.jar", "commons-io-2.18.0.jar"));
        String pkg = work.resolve("hello").toString();
        // The next write uses FileOutputStream, which creates no folders, so the package laid down
        // here must already hold resDescs.
        PluginHelper.createPluginPackage(pkg, new PluginFormatter(plugin));
        PluginResourceDescriptor resource = new PluginResourceDescriptor();
        resource.setName("greeting");
        resource.setType("text");
        try (OutputStream outputStream = new FileOutputStream(pkg + "/resDescs/hello-greeting.xml")) {
            PluginResourceHelper.write2Stream(resource, outputStream);
        }

        // packagePlugin writes hello.zip into the working folder
        PluginHelper.packagePlugin(pkg);
        // A relative path, resolved against the process's working folder.
        File zip = new File("hello.zip");
        PluginDescriptor read;
        // The reader unpacks under work/tmp, and the finally block deletes the zip even when
        // reading fails.
        try (InputStream inputStream = new FileInputStream(zip)) {
            // the host's base has gson: it is dropped; it has commons-io already: its file is deleted
            read = new PluginReader(work.resolve("tmp").toString()).readZipDescriptor(inputStream,
                    new DefaultPluginDirHandler(List.of("gson-2.11.0.jar"), List.of("commons-io-2.18.0.jar")));
        } finally {
            zip.delete();
        }
        // HTML escaping is off, so characters such as < and & in the DTO's XML string fields print
        // as they are rather than as unicode escapes.
        System.out.println(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                .toJson(PluginHelper.toPluginDescriptorDto(read)));
        // Printed on its own because the DTO has no dependency field.
        System.out.println("dependencies: " + read.getDependencies());

        Map<String, Set<String>> plugins = new HashMap<>();
        // Entries have the form jar-file:version; both plugins use a-1.0.jar:1.0, while their b
        // jars differ in version.
        plugins.put("hello", new HashSet<>(List.of("a-1.0.jar:1.0", "b-1.0.jar:1.0")));
        plugins.put("world", new HashSet<>(List.of("a-1.0.jar:1.0", "b-2.0.jar:2.0")));
        System.out.println(DependencyUtils.toJson(DependencyUtils.calcDependencies(plugins)));

        File jar = work.resolve("hello-1.0.jar").toFile();
        // An empty jar holding only a manifest, enough to have something to upload.
        new JarOutputStream(new FileOutputStream(jar), new Manifest()).close();
        // The same broker configuration goes to the factory for both gate names; its base folder
        // sits under work.
        UflBrokerConfiguration uflBrokerConfiguration = new UflBrokerConfiguration();
        uflBrokerConfiguration.setUrl("hdfs://localhost:9000");
        uflBrokerConfiguration.setBaseDir(work.resolve("hdfs").toString());
        for (String jarGateName : List.of(LocalJarGate.JAR_GATE_NAME, HdfsJarGate.JAR_GATE_NAME)) {
            JarGateConfiguration jarGateConfiguration = new JarGateConfiguration();
            jarGateConfiguration.setJarGateName(jarGateName);
            // Each gate gets its own local folder named after the gate, so their files can't mix.
            jarGateConfiguration.setLocalLibPath(work.resolve(jarGateName).toString());
            jarGateConfiguration.setRemoteLibPath("/jars");
            JarGate jarGate = JarGateFactory.createJarGate(jarGateConfiguration, uflBrokerConfiguration, null);
            // true replaces a jar of the same name if one is already stored.
            jarGate.uploadJar(jar.getName(), new FileInputStream(jar), true);
            System.out.println(jarGateName + ": " + jarGate.getJarURL(jar.getName()));
        }
        // Removes every folder the example made, the gates' folders included.
        FileUtils.deleteDir(work.toFile());
    }
}
