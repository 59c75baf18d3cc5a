// Stand-in for the maker's org.gardavan.configx ParameterUtils (not published).
package org.gardavan.configx.parameter.util;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;

public abstract class ParameterUtils {
    public static String toXmlString(List<Parameterization> parameters) {
        Element element = DocumentHelper.createDocument().addElement("parameters");
        new XmlParameterAccessor().writeParameters(parameters, element);
        return element.asXML();
    }
}
