// Stand-in for the maker's org.gardavan.util AbstractElementFormater (not published).
package org.gardavan.util.xml;

import java.util.Arrays;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class AbstractElementFormater {
    protected String[] supportElementNames = new String[0];

    public boolean canImport(Element element) {
        return Arrays.asList(supportElementNames).contains(element.getName());
    }

    protected Element createRootElement(Element element, String name) {
        return DocumentHelper.createDocument().addElement(name);
    }

    protected String getAttribute(Element element, String name, boolean required) throws XmlAccessException {
        String value = element.attributeValue(name);
        if (value == null && required) {
            throw new XmlAccessException(String.format("There is no '%s' attribute in '%s' element!",
                    name, element.getName()));
        }
        return value;
    }
}
