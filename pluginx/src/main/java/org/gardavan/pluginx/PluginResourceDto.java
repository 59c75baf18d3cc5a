/*
 * Flat form of PluginResourceDescriptor in which the parameter group and the component descriptors
 * are each carried as XML text; it has no field for tags.
 */
package org.gardavan.pluginx;

import java.util.Map;

public class PluginResourceDto {
    protected String name;

    protected String alias;

    protected String type;

    protected String lang;

    protected String portrait;

    /**
     * Unlike the descriptor's props, this map has no initial value and stays null until it is set.
     */
    protected Map<String, String> props;

    /**
     * XML text for the parameter group, in place of the GroupParameter object.
     */
    protected String parametersXml;

    protected String compoxDescriptorsXml;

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
}
