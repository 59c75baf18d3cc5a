/*
 * Describes a whole plugin. On top of the resource fields it inherits, it names the provider,
 * version, plugin interface, plugin jar and environment init command, and lists the dependency
 * jars and the descriptors of the resources the plugin ships.
 */
package org.gardavan.pluginx;

import java.util.LinkedList;
import java.util.List;

public class PluginDescriptor extends PluginResourceDescriptor {
    protected String provider;

    protected String version;

    protected String pluginInterface;

    protected String pluginJar;

    protected String envInitCommand;

    /**
     * Starts as an empty list; the setter stores the caller's list itself, so passing an immutable
     * list such as List.of makes later adds through getDependencies fail.
     */
    protected List<String> dependencies = new LinkedList<>();

    /**
     * Also starts empty, and setPluginResourceDescriptors swaps in the given list reference.
     */
    protected List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPluginInterface() {
        return pluginInterface;
    }

    public void setPluginInterface(String pluginInterface) {
        this.pluginInterface = pluginInterface;
    }

    public String getPluginJar() {
        return pluginJar;
    }

    public void setPluginJar(String pluginJar) {
        this.pluginJar = pluginJar;
    }

    public String getEnvInitCommand() {
        return envInitCommand;
    }

    public void setEnvInitCommand(String envInitCommand) {
        this.envInitCommand = envInitCommand;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public List<PluginResourceDescriptor> getPluginResourceDescriptors() {
        return pluginResourceDescriptors;
    }

    public void setPluginResourceDescriptors(List<PluginResourceDescriptor> pluginResourceDescriptors) {
        this.pluginResourceDescriptors = pluginResourceDescriptors;
    }
}
