// Stand-in for the maker's org.gardavan.footstone OsUtils (not published).
package org.gardavan.footstone.os;

public abstract class OsUtils {
    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
