/*
 * Converts a list of PluginResourceDescriptor objects to and from a resourcedescriptors element,
 * with one resourcedescriptor child per entry. Import checks the element, reads each matching
 * child through a single shared PluginResourceDescriptorFormatter, and stores the resulting list.
 * Export creates or appends the container and writes the stored list into it, so the list must
 * first be set by an import or the setter.
 */
package org.gardavan.pluginx.dev;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public class PluginResourceDescriptorsFormatter extends AbstractElementFormater implements XmlSerializable {

    {
        // Set on every construction from the static field's current value; reassigning the
        // non-final static later affects only new instances.
        this.supportElementNames = new String[]{
                RESOURCE_DESCRIPTORS_ELEMENT,
        };
    }
    public static String RESOURCE_DESCRIPTORS_ELEMENT = "resourcedescriptors";

    /**
     * Shared by all entries. Only its read and write methods that take the descriptor explicitly
     * are used, so its own held descriptor stays unset.
     */
    protected PluginResourceDescriptorFormatter pluginResourceDescriptorFormatter = new PluginResourceDescriptorFormatter();

    protected List<PluginResourceDescriptor> pluginResourceDescriptors;

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        // On refusal, the exception names the element and the held list keeps its previous value.
        if (!canImport(element)) {
            throw new XmlAccessException(String.format(
                    "Can't import object from '%s' element!", element.getName()));
        }

        pluginResourceDescriptors = readPluginResourceDescriptors(element);
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        // Returns the new container element, not the parent that was passed in.
        if (element == null) {
            element = createRootElement(element, RESOURCE_DESCRIPTORS_ELEMENT);
        } else {
            element = element
                    .addElement(RESOURCE_DESCRIPTORS_ELEMENT);
        }
        writePluginResourceDescriptors(pluginResourceDescriptors, element);
        return element;
    }


    protected List<PluginResourceDescriptor> readPluginResourceDescriptors(Element element)
            throws XmlAccessException {
        List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();
        // Only direct children named resourcedescriptor are read, in document order. Other
        // children are skipped, and a container with none of them yields an empty list.
        for (Iterator<Element> it = element
                .elementIterator(PluginResourceDescriptorFormatter.RESOURCE_DESCRIPTOR_ELEMENT); it
                     .hasNext(); ) {
            pluginResourceDescriptors.add(pluginResourceDescriptorFormatter.readPluginResourceDescriptor(it.next()));
        }
        return pluginResourceDescriptors;
    }

    protected void writePluginResourceDescriptors(List<PluginResourceDescriptor> pluginResourceDescriptors, Element element)
            throws XmlAccessException {
        for (PluginResourceDescriptor pluginResourceDescriptor : pluginResourceDescriptors) {
            // each descriptor gets its own element so the reader can find it again
            pluginResourceDescriptorFormatter.writePluginResourceDescriptor(pluginResourceDescriptor,
                    element.addElement(PluginResourceDescriptorFormatter.RESOURCE_DESCRIPTOR_ELEMENT));
        }
    }

    public List<PluginResourceDescriptor> getPluginResourceDescriptors() {
        return pluginResourceDescriptors;
    }

    public void setPluginResourceDescriptors(List<PluginResourceDescriptor> pluginResourceDescriptors) {
        this.pluginResourceDescriptors = pluginResourceDescriptors;
    }
}
