/*
 * Maps a PluginDescriptor to and from a dom4j element whose children are named by the constants
 * below. Reading walks the children once and dispatches each one by name, either to a setter or to
 * a helper for tags, dependencies, props, parameters and compoxes. Writing emits the children in a
 * fixed order and skips optional text fields that are empty. Parameters go through
 * XmlParameterAccessor and compoxes through a fresh CompoxesFormater, so their inner layout is
 * defined by those classes.
 */
package org.gardavan.pluginx.dev;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public abstract class PluginDescriptorFormatter extends AbstractElementFormater implements XmlSerializable {

    /**
     * These element and attribute names make up the descriptor's XML vocabulary. Reading matches
     * them with exact, case-sensitive equals, so renaming one stops previously written files from
     * being read.
     */
    public static final String NAME_ELEMENT = "name";

    public static final String ALIAS_ELEMENT = "alias";

    public static final String LANG_ELEMENT = "lang";

    public static final String TYPE_ELEMENT = "type";

    public static final String TAGS_ELEMENT = "tags";

    public static final String TAG_ELEMENT = "tag";

    public static final String PORTRAIT_ELEMENT = "portrait";

    public static final String PROVIDER_ELEMENT = "provider";

    public static final String VERSION_ELEMENT = "version";

    public static final String PLUGIN_INTERFACE_ELEMENT = "pluginInterface";

    public static final String PLUGIN_JAR_ELEMENT = "pluginJar";

    public static final String ENV_INIT_COMMAND_ELEMENT = "envInitCommand";

    public static final String DEPENDENCIES_ELEMENT = "dependencies";

    public static final String DEPENDENCY_ELEMENT = "dependency";

    public static final String PARAMETERS_ELEMENT = "parameters";

    public static final String COMPOXES_ELEMENT = "compoxes";

    public static final String PROPS_ELEMENT = "props";

    public static final String PROP_ELEMENT = "prop";

    /**
     * NAME_ATTRIBUTE and VALUE_ATTRIBUTE are shared by tag and prop entries, which both store
     * their pair as attributes rather than as text.
     */
    public static final String NAME_ATTRIBUTE = "name";

    public static final String VALUE_ATTRIBUTE = "value";

    protected void readPluginDescriptor(Element element,
                                        PluginDescriptor pluginDescriptor)
            throws XmlAccessException {
        // Children are handled in document order, so read order does not matter, and names not
        // listed below are silently skipped. A repeated element, such as two name children, calls
        // its setter once per occurrence, with the last one in document order coming last.
        for (Element el : element.elements()) {
            if (el.getName().equals(NAME_ELEMENT)) {
                // Text is trimmed, so whitespace and line breaks from pretty-printed XML are not
                // kept; an empty element yields an empty string.
                pluginDescriptor.setName(el.getTextTrim());
            } else if (el.getName().equals(ALIAS_ELEMENT)) {
                pluginDescriptor.setAlias(el.getTextTrim());
            } else if (el.getName().equals(TYPE_ELEMENT)) {
                pluginDescriptor.setType(el.getTextTrim());
            } else if (el.getName().equals(LANG_ELEMENT)) {
                pluginDescriptor.setLang(el.getTextTrim());
            } else if (el.getName().equals(TAGS_ELEMENT)) {
                // Tags are added to the descriptor itself through its TaggerUnit side rather than
                // being built into a collection and set.
                readTags(pluginDescriptor, el);
            } else if (el.getName().equals(PORTRAIT_ELEMENT)) {
                pluginDescriptor.setPortrait(el.getTextTrim());
            } else if (el.getName().equals(PROVIDER_ELEMENT)) {
                pluginDescriptor.setProvider(el.getTextTrim());
            } else if (el.getName().equals(VERSION_ELEMENT)) {
                pluginDescriptor.setVersion(el.getTextTrim());
            } else if (el.getName().equals(PLUGIN_INTERFACE_ELEMENT)) {
                pluginDescriptor.setPluginInterface(el.getTextTrim());
            } else if (el.getName().equals(PLUGIN_JAR_ELEMENT)) {
                pluginDescriptor.setPluginJar(el.getTextTrim());
            } else if (el.getName().equals(ENV_INIT_COMMAND_ELEMENT)) {
                pluginDescriptor.setEnvInitCommand(el.getTextTrim());
            } else if (el.getName().equals(DEPENDENCIES_ELEMENT)) {
                pluginDescriptor.setDependencies(readDependencies(el));
            } else if (el.getName().equals(PROPS_ELEMENT)) {
                pluginDescriptor.setProps(readProps(el));
            } else if (el.getName().equals(PARAMETERS_ELEMENT)) {
                pluginDescriptor.setParameters(readParameters(el));
            } else if (el.getName().equals(COMPOXES_ELEMENT)) {
                pluginDescriptor.setCompoxDescriptors(readCompoxes(el));
            }
        }
    }

    /**
     * Only direct tag children are read and other children are skipped. Each name/value pair goes
     * to addTag in document order, so the TaggerUnit decides how duplicate names are settled.
     */
    protected void readTags(TaggerUnit tagableMetadata, Element elTags)
            throws XmlAccessException {
        for (Element elTag : elTags.elements(TAG_ELEMENT)) {
            String name = getAttribute(elTag, NAME_ATTRIBUTE, false);
            String value = getAttribute(elTag, VALUE_ATTRIBUTE, false);
            tagableMetadata.addTag(name, value);
        }
    }

    /**
     * Builds a HashMap from the prop children. A repeated name keeps the last value, and a missing
     * attribute becomes null from attributeValue. Because of HashMap ordering, the order
     * writeProps later emits need not match the file.
     */
    private Map<String, String> readProps(Element element) {
        Map<String, String> props = new HashMap<>();
        for (Element el : element.elements(PROP_ELEMENT)) {
            props.put(el.attributeValue(NAME_ATTRIBUTE),
                    el.attributeValue(VALUE_ATTRIBUTE));
        }
        return props;
    }

    /**
     * Unlike readTags and readProps, this walks every child and filters by name itself. The
     * LinkedList keeps dependency order, and an empty dependencies element yields an empty list
     * rather than null.
     */
    protected List<String> readDependencies(Element element) {
        List<String> dependencies = new LinkedList<String>();
        for (Element el : element.elements()) {
            if (el.getName().equals(DEPENDENCY_ELEMENT)) {
                dependencies.add(el.getTextTrim());
            }
        }
        return dependencies;
    }

    /**
     * XmlParameterAccessor parses the definitions inside the parameters element, and they are
     * copied into a new GroupParameter, so a parameters element always produces a group.
     */
    protected GroupParameter readParameters(Element el) {
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        List<Parameterization> parameterizations = xmlParameterAccessor
                .readParameters(el);
        GroupParameter groupParameter = new GroupParameter();
        groupParameter.getParameters().addAll(parameterizations);
        return groupParameter;
    }

    /**
     * A new CompoxesFormater per call imports the compoxes element and hands back its descriptor
     * list. An XmlAccessException from that import propagates out of readPluginDescriptor, leaving
     * the descriptor filled only up to that child.
     */
    protected List<CompoxDescriptor> readCompoxes(Element el)
            throws XmlAccessException {
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        compoxesFormater.importObjectFromElement(el);
        return compoxesFormater.getCompoxDescriptors();
    }

    /**
     * Children are appended to the given element, so calling this twice on one element duplicates
     * everything. name is written unconditionally, while the other text fields appear only when
     * non-empty. Dependencies, props and parameters always get a container, so a descriptor with
     * nulls there reads back with an empty list, an empty map and a group.
     */
    public void writePluginDescriptor(Element element,
                                      PluginDescriptor pluginDescriptor)
            throws XmlAccessException {
        element.addElement(NAME_ELEMENT).setText(pluginDescriptor.getName());
        if (StringUtils.isNotEmpty(pluginDescriptor.getAlias())) {
            element.addElement(ALIAS_ELEMENT).setText(
                    pluginDescriptor.getAlias());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getType())) {
            element.addElement(TYPE_ELEMENT).setText(pluginDescriptor.getType());
        }
        writeTags(pluginDescriptor.getAllTags(), element);
        if (StringUtils.isNotEmpty(pluginDescriptor.getLang())) {
            element.addElement(LANG_ELEMENT).setText(pluginDescriptor.getLang());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getPortrait())) {
            element.addElement(PORTRAIT_ELEMENT).setText(pluginDescriptor.getPortrait());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getProvider())) {
            element.addElement(PROVIDER_ELEMENT).setText(pluginDescriptor.getProvider());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getVersion())) {
            element.addElement(VERSION_ELEMENT).setText(pluginDescriptor.getVersion());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getPluginInterface())) {
            element.addElement(PLUGIN_INTERFACE_ELEMENT).setText(pluginDescriptor.getPluginInterface());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getPluginJar())) {
            element.addElement(PLUGIN_JAR_ELEMENT).setText(pluginDescriptor.getPluginJar());
        }
        if (StringUtils.isNotEmpty(pluginDescriptor.getEnvInitCommand())) {
            element.addElement(ENV_INIT_COMMAND_ELEMENT).setText(pluginDescriptor.getEnvInitCommand());
        }
        writeDependencies(element, pluginDescriptor.getDependencies());
        writeProps(element, pluginDescriptor.getProps());
        writeParameters(element, pluginDescriptor.getParameters());
        writeCompoxes(element, pluginDescriptor.getCompoxDescriptors());
    }

    /**
     * Unlike the other collections, tags produce no element at all when the map is null or empty,
     * so nothing is added on read-back.
     */
    protected void writeTags(Map<String, String> tags, Element element) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        Element elTags = element.addElement(TAGS_ELEMENT);
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            Element elTag = elTags.addElement(TAG_ELEMENT);
            elTag.addAttribute(NAME_ATTRIBUTE, entry.getKey());
            elTag.addAttribute(VALUE_ATTRIBUTE, entry.getValue());
        }
    }

    protected void writeDependencies(Element element,
                                     List<String> dependencies) {
        Element elDependencies = element.addElement(DEPENDENCIES_ELEMENT);
        if (dependencies != null) {
            for (String dependency : dependencies) {
                elDependencies.addElement(DEPENDENCY_ELEMENT).setText(
                        dependency);
            }
        }
    }

    protected void writeProps(Element element, Map<String, String> propMap) {
        Element elProps = element.addElement(PROPS_ELEMENT);
        if (propMap != null) {
            for (Map.Entry<String, String> entry : propMap.entrySet()) {
                Element elProp = elProps.addElement(PROP_ELEMENT);
                elProp.addAttribute(NAME_ATTRIBUTE, entry.getKey());
                elProp.addAttribute(VALUE_ATTRIBUTE, entry.getValue());
            }
        }
    }

    /**
     * XmlParameterAccessor writes the parameters inside the new container; the size check keeps an
     * empty group from reaching it, leaving the container empty.
     */
    protected void writeParameters(Element element,
                                   GroupParameter groupParameter) {
        Element elParams = element.addElement(PARAMETERS_ELEMENT);
        if (groupParameter != null
                && groupParameter.getParameters().size() > 0) {
            XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
            xmlParameterAccessor.writeParameters(
                    groupParameter.getParameters(), elParams);
        }
    }

    /**
     * No container is created here. The parent element itself is passed to
     * CompoxesFormater.exportObjectToElement together with the list, and a null or empty list
     * writes nothing.
     */
    protected void writeCompoxes(Element element,
                                 List<CompoxDescriptor> compoxDescriptors)
            throws XmlAccessException {
        if (compoxDescriptors != null && compoxDescriptors.size() > 0) {
            CompoxesFormater compoxesFormater = new CompoxesFormater();
            compoxesFormater.setCompoxDescriptors(compoxDescriptors);
            compoxesFormater.exportObjectToElement(element);
        }
    }
}
