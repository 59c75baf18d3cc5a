// Stand-in for the maker's org.gardavan.footstone CompoxUtils (not published).
package org.gardavan.footstone.sightx.util;

import java.util.List;

import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.util.xml.XmlAccessException;

public abstract class CompoxUtils {
    public static String list2XmlString(List<CompoxDescriptor> compoxDescriptors) throws XmlAccessException {
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        compoxesFormater.setCompoxDescriptors(compoxDescriptors);
        return compoxesFormater.exportObjectToElement(null).asXML();
    }
}
