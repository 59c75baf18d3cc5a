package org.gardavan.pluginx;

import java.util.Map;

public class PluginDescriptorDto {
    protected String name;

    protected String alias;

    protected String type;

    protected String lang;

    protected String portrait;

    protected String provider;

    protected String version;

    protected String pluginInterface;

    protected String pluginJar;

    protected String envInitCommand;

    protected Map<String, String> props;

    protected String parametersXml;

    protected String compoxDescriptorsXml;

    protected String pluginResourceDescriptorsXml;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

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

    public Map<String, String> getProps() {
        return props;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public String getParametersXml() {
        return parametersXml;
    }

    public void setParametersXml(String parametersXml) {
        this.parametersXml = parametersXml;
    }

    public String getCompoxDescriptorsXml() {
        return compoxDescriptorsXml;
    }

    public void setCompoxDescriptorsXml(String compoxDescriptorsXml) {
        this.compoxDescriptorsXml = compoxDescriptorsXml;
    }

    public String getPluginResourceDescriptorsXml() {
        return pluginResourceDescriptorsXml;
    }

    public void setPluginResourceDescriptorsXml(String pluginResourceDescriptorsXml) {
        this.pluginResourceDescriptorsXml = pluginResourceDescriptorsXml;
    }
}
