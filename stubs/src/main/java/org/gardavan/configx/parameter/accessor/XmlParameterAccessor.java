// Stand-in for the maker's org.gardavan.configx XmlParameterAccessor (not published):
// reads and writes the <parameter name="" value=""/> children of a <parameters> element.
package org.gardavan.configx.parameter.accessor;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;
import org.gardavan.configx.parameter.Parameterization;

public class XmlParameterAccessor {
    public static final String PARAMETER_ELEMENT = "parameter";

    public List<Parameterization> readParameters(Element element) {
        List<Parameterization> parameters = new LinkedList<>();
        for (Element el : element.elements(PARAMETER_ELEMENT)) {
            parameters.add(new Parameterization(el.attributeValue("name"), el.attributeValue("value")));
        }
        return parameters;
    }

    public void writeParameters(List<Parameterization> parameters, Element element) {
        for (Parameterization parameter : parameters) {
            element.addElement(PARAMETER_ELEMENT).addAttribute("name", parameter.getName())
                    .addAttribute("value", parameter.getValue());
        }
    }
}
