// Stand-in for the maker's org.gardavan.configx Parameterization (not published): a named parameter with a value.
package org.gardavan.configx.parameter;

public class Parameterization {
    protected String name;

    protected String value;

    public Parameterization(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
