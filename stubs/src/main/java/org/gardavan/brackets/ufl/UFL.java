// Stand-in for the maker's org.gardavan.brackets UFL (not published): a uniform file locator such as
// hdfs://host:port/path/a.jar.
package org.gardavan.brackets.ufl;

import java.net.URI;

public class UFL {
    protected URI uri;

    public UFL(String ufl) {
        this.uri = URI.create(ufl);
    }

    public String getPath() {
        return uri.getPath();
    }
}
