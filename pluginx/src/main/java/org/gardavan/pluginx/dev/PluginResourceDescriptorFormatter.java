/*
 * Converts one PluginResourceDescriptor to and from a resourcedescriptor element, holding the
 * object in a field between calls. importObjectFromElement checks the element, builds a new
 * descriptor from its children and stores it. exportObjectToElement creates or appends the element
 * and writes the stored descriptor into it, so the field must first be filled by an import or the
 * setter. The protected read and write methods take and return the descriptor explicitly instead
 * of using the field, which is what lets PluginResourceDescriptorsFormatter reuse one instance for
 * many elements.
 */
package org.gardavan.pluginx.dev;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public class PluginResourceDescriptorFormatter extends AbstractElementFormater implements XmlSerializable {

    {
        // This runs on every construction and copies the static field's value at that moment.
        // Because RESOURCE_DESCRIPTOR_ELEMENT is not final, reassigning it later affects only
        // formatters created afterwards.
        this.supportElementNames = new String[]{
                RESOURCE_DESCRIPTOR_ELEMENT,
        };
    }
    /**
     * This mutable static is also the name that the plural formatter searches for and creates, so
     * a change to it applies to both classes.
     */
    public static String RESOURCE_DESCRIPTOR_ELEMENT = "resourcedescriptor";

    public static final String NAME_ELEMENT = "name";

    public static final String ALIAS_ELEMENT = "alias";

    public static final String LANG_ELEMENT = "lang";

    public static final String TYPE_ELEMENT = "type";

    public static final String TAGS_ELEMENT = "tags";

    public static final String TAG_ELEMENT = "tag";

    public static final String PORTRAIT_ELEMENT = "portrait";

    public static final String PARAMETERS_ELEMENT = "parameters";

    public static final String COMPOXES_ELEMENT = "compoxes";

    public static final String PROPS_ELEMENT = "props";

    public static final String PROP_ELEMENT = "prop";

    public static final String NAME_ATTRIBUTE = "name";

    public static final String VALUE_ATTRIBUTE = "value";

    /**
     * Set by an import or by the setter and read by export; it is null until one of those runs.
     */
    protected PluginResourceDescriptor pluginResourceDescriptor;

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        // canImport is inherited. When it refuses the element, the exception names that element
        // and the field keeps its previous value.
        if (!canImport(element)) {
            throw new XmlAccessException(String.format(
                    "Can't import object from '%s' element!", element.getName()));
        }

        pluginResourceDescriptor = readPluginResourceDescriptor(element);
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        // With no parent, createRootElement makes a standalone resourcedescriptor element;
        // otherwise a new child is appended. In both cases the returned element is the new one,
        // not the parent passed in.
        if (element == null) {
            element = createRootElement(element, RESOURCE_DESCRIPTOR_ELEMENT);
        } else {
            element = element
                    .addElement(PluginResourceDescriptorFormatter.RESOURCE_DESCRIPTOR_ELEMENT);
        }
        writePluginResourceDescriptor(pluginResourceDescriptor, element);
        return element;
    }


    /**
     * Always builds a fresh object and leaves the field untouched, since the local variable
     * shadows it. Children named dependencies, provider, version, pluginInterface, pluginJar or
     * envInitCommand are not recognised here and are skipped, like any other unknown name.
     */
    protected PluginResourceDescriptor readPluginResourceDescriptor(Element element)
            throws XmlAccessException {
        PluginResourceDescriptor pluginResourceDescriptor = new PluginResourceDescriptor();
        for (Element el : element.elements()) {
            if (el.getName().equals(NAME_ELEMENT)) {
                // Text values are trimmed, so an empty element gives an empty string.
                pluginResourceDescriptor.setName(el.getTextTrim());
            } else if (el.getName().equals(ALIAS_ELEMENT)) {
                pluginResourceDescriptor.setAlias(el.getTextTrim());
            } else if (el.getName().equals(TYPE_ELEMENT)) {
                pluginResourceDescriptor.setType(el.getTextTrim());
            } else if (el.getName().equals(LANG_ELEMENT)) {
                pluginResourceDescriptor.setLang(el.getTextTrim());
            } else if (el.getName().equals(TAGS_ELEMENT)) {
                readTags(pluginResourceDescriptor, el);
            } else if (el.getName().equals(PORTRAIT_ELEMENT)) {
                pluginResourceDescriptor.setPortrait(el.getTextTrim());
            } else if (el.getName().equals(PROPS_ELEMENT)) {
                pluginResourceDescriptor.setProps(readProps(el));
            } else if (el.getName().equals(PARAMETERS_ELEMENT)) {
                pluginResourceDescriptor.setParameters(readParameters(el));
            } else if (el.getName().equals(COMPOXES_ELEMENT)) {
                pluginResourceDescriptor.setCompoxDescriptors(readCompoxes(el));
            }
        }
        return pluginResourceDescriptor;
    }


    /**
     * Only direct tag children count. Each name/value pair is passed to addTag in document order,
     * so duplicate names are settled by the TaggerUnit.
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
     * Repeated prop names keep the last value, and a missing attribute becomes null. Because of
     * HashMap ordering, writeProps may emit the props in a different order from the file.
     */
    private Map<String, String> readProps(Element element) {
        Map<String, String> props = new HashMap<>();
        for (Element el : element.elements(PROP_ELEMENT)) {
            props.put(el.attributeValue(NAME_ATTRIBUTE), el.attributeValue(VALUE_ATTRIBUTE));
        }
        return props;
    }

    /**
     * The parsed parameters are copied into a new GroupParameter, so every parameters element
     * produces a group.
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
     * An XmlAccessException from the compoxes import propagates out of
     * readPluginResourceDescriptor, so no descriptor is returned for that element.
     */
    protected List<CompoxDescriptor> readCompoxes(Element el)
            throws XmlAccessException {
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        compoxesFormater.importObjectFromElement(el);
        return compoxesFormater.getCompoxDescriptors();
    }

    /**
     * Appends children in the fixed order name, alias, type, tags, lang, portrait, props,
     * parameters, compoxes. name is always written; the other text fields are written only when
     * non-empty. Props and parameters always get a container, so read-back yields an empty map and
     * a group where the source held null.
     */
    protected void writePluginResourceDescriptor(PluginResourceDescriptor pluginResourceDescriptor, Element element)
            throws XmlAccessException {
        element.addElement(NAME_ELEMENT).setText(pluginResourceDescriptor.getName());
        if (StringUtils.isNotEmpty(pluginResourceDescriptor.getAlias())) {
            element.addElement(ALIAS_ELEMENT).setText(
                    pluginResourceDescriptor.getAlias());
        }
        if (StringUtils.isNotEmpty(pluginResourceDescriptor.getType())) {
            element.addElement(TYPE_ELEMENT).setText(pluginResourceDescriptor.getType());
        }
        writeTags(pluginResourceDescriptor.getAllTags(), element);
        if (StringUtils.isNotEmpty(pluginResourceDescriptor.getLang())) {
            element.addElement(LANG_ELEMENT).setText(pluginResourceDescriptor.getLang());
        }
        if (StringUtils.isNotEmpty(pluginResourceDescriptor.getPortrait())) {
            element.addElement(PORTRAIT_ELEMENT).setText(pluginResourceDescriptor.getPortrait());
        }
        writeProps(element, pluginResourceDescriptor.getProps());
        writeParameters(element, pluginResourceDescriptor.getParameters());
        writeCompoxes(element, pluginResourceDescriptor.getCompoxDescriptors());
    }

    /**
     * A null or empty map writes no tags element at all, unlike props and parameters.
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

    /**
     * The container is added before the null check, and the map's iteration order decides the
     * order of the prop elements.
     */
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
     * A null or empty group still leaves an empty container; only a group that has parameters
     * reaches XmlParameterAccessor.
     */
    protected void writeParameters(Element element, GroupParameter groupParameter) {
        Element elParams = element.addElement(PARAMETERS_ELEMENT);
        if (groupParameter != null && groupParameter.getParameters().size() > 0) {
            XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
            xmlParameterAccessor.writeParameters(groupParameter.getParameters(), elParams);
        }
    }

    /**
     * No container is created here. The parent element is passed to CompoxesFormater along with
     * the list, and a null or empty list writes nothing.
     */
    protected void writeCompoxes(Element element, List<CompoxDescriptor> compoxDescriptors)
            throws XmlAccessException {
        if (compoxDescriptors != null && compoxDescriptors.size() > 0) {
            CompoxesFormater compoxesFormater = new CompoxesFormater();
            compoxesFormater.setCompoxDescriptors(compoxDescriptors);
            compoxesFormater.exportObjectToElement(element);
        }
    }

    /**
     * Returns the held object itself, so changes made through it show up in the next export.
     */
    public PluginResourceDescriptor getPluginResourceDescriptor() {
        return pluginResourceDescriptor;
    }

    /**
     * Stores the reference without copying; export writes whatever that object holds at the time
     * of the call.
     */
    public void setPluginResourceDescriptor(PluginResourceDescriptor pluginResourceDescriptor) {
        this.pluginResourceDescriptor = pluginResourceDescriptor;
    }
}
