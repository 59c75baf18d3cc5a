// Stand-in for the maker's org.gardavan.util PathUtils (not published).
package org.gardavan.util.io;

import java.io.File;
import java.io.IOException;

public abstract class PathUtils {
    /**
     * The canonical path, ending with the separator.
     */
    public static String translatePath2CanonicalPath(String path) throws IOException {
        String canonicalPath = new File(path).getCanonicalPath();
        return canonicalPath.endsWith(File.separator) ? canonicalPath : canonicalPath + File.separator;
    }
}
