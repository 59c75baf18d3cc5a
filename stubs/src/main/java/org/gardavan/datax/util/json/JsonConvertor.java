// Stand-in for the maker's org.gardavan.datax JsonConvertor (not published), handing on to Gson.
package org.gardavan.datax.util.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public abstract class JsonConvertor {
    public static String toString(JsonElement jsonElement) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(jsonElement);
    }
}
