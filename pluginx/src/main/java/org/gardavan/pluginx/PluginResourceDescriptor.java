/*
 * Describes one plugin resource with naming and type fields, free-form props, a parameter group
 * and a list of component descriptors; tags come from TaggerUnit. PluginDescriptor extends it, so
 * every plugin carries these fields as well.
 */
package org.gardavan.pluginx;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;

public class PluginResourceDescriptor extends TaggerUnit {
    protected String name;

    protected String alias;

    protected String type;

    protected String lang;

    protected String portrait;

    /**
     * props, parameters and compoxDescriptors start as new objects, so callers can add to them
     * through the getters, as PluginSamples does; each setter swaps in the given object, null
     * included.
     */
    protected Map<String, String> props = new HashMap<>();

    protected GroupParameter parameters = new GroupParameter();

    protected List<CompoxDescriptor> compoxDescriptors = new LinkedList<>();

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

    public GroupParameter getParameters() {
        return parameters;
    }

    public void setParameters(GroupParameter parameters) {
        this.parameters = parameters;
    }

    public List<CompoxDescriptor> getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
