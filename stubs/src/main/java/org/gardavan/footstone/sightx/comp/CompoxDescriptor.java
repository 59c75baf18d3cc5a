// Stand-in for the maker's org.gardavan.footstone CompoxDescriptor (not published): a named component with a type.
package org.gardavan.footstone.sightx.comp;

public class CompoxDescriptor {
    protected String name;

    protected String type;

    public CompoxDescriptor(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
