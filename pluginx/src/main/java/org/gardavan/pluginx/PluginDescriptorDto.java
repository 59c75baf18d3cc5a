/*
 * Flat form of PluginDescriptor with the same scalar fields, which Example prints through Gson. It
 * holds the resource descriptor list as one XML string and has no dependency field, so
 * dependencies must be taken from the PluginDescriptor itself.
 */
package org.gardavan.pluginx;

public class PluginDescriptorDto extends PluginResourceDto {
    protected String provider;

    protected String version;

    protected String pluginInterface;

    protected String pluginJar;

    protected String envInitCommand;

    /**
     * Every resource descriptor of the plugin as a single XML text, in place of a list.
     */
    protected String pluginResourceDescriptorsXml;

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

    public String getPluginResourceDescriptorsXml() {
        return pluginResourceDescriptorsXml;
    }

    public void setPluginResourceDescriptorsXml(String pluginResourceDescriptorsXml) {
        this.pluginResourceDescriptorsXml = pluginResourceDescriptorsXml;
    }
}
