// Stand-in for the maker's org.gardavan.footstone CompoxesFormater (not published):
// <compoxes><compox name="" type=""/></compoxes>
package org.gardavan.footstone.sightx.util;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;

public class CompoxesFormater extends AbstractElementFormater implements XmlSerializable {
    public static final String COMPOXES_ELEMENT = "compoxes";

    public static final String COMPOX_ELEMENT = "compox";

    {
        this.supportElementNames = new String[]{COMPOXES_ELEMENT};
    }

    protected List<CompoxDescriptor> compoxDescriptors = new LinkedList<>();

    @Override
    public void importObjectFromElement(Element element) throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(String.format("Can't import object from '%s' element!", element.getName()));
        }
        compoxDescriptors = new LinkedList<>();
        for (Element el : element.elements(COMPOX_ELEMENT)) {
            compoxDescriptors.add(new CompoxDescriptor(getAttribute(el, "name", true), getAttribute(el, "type", false)));
        }
    }

    @Override
    public Element exportObjectToElement(Element element) throws XmlAccessException {
        element = element == null ? createRootElement(null, COMPOXES_ELEMENT) : element.addElement(COMPOXES_ELEMENT);
        for (CompoxDescriptor compoxDescriptor : compoxDescriptors) {
            element.addElement(COMPOX_ELEMENT).addAttribute("name", compoxDescriptor.getName())
                    .addAttribute("type", compoxDescriptor.getType());
        }
        return element;
    }

    public List<CompoxDescriptor> getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
