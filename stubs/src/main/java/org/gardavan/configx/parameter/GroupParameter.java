// Stand-in for the maker's org.gardavan.configx GroupParameter (not published).
package org.gardavan.configx.parameter;

import java.util.LinkedList;
import java.util.List;

public class GroupParameter {
    protected List<Parameterization> parameters = new LinkedList<>();

    public List<Parameterization> getParameters() {
        return parameters;
    }
}
