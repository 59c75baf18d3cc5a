// Stand-in for the maker's org.gardavan.util XmlSerializable (not published).
package org.gardavan.util.xml;

import org.dom4j.Element;

public interface XmlSerializable {
    void importObjectFromElement(Element element) throws XmlAccessException;

    /**
     * Exports under the given element, or as the root of a new document when it is null.
     */
    Element exportObjectToElement(Element element) throws XmlAccessException;
}
