// Stand-in for the maker's org.gardavan.base TaggerUnit (not published): a unit that keeps name/value tags.
package org.gardavan.base.lang;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaggerUnit {
    protected Map<String, String> tags = new LinkedHashMap<>();

    public void addTag(String name, String value) {
        tags.put(name, value);
    }

    public Map<String, String> getAllTags() {
        return tags;
    }
}
