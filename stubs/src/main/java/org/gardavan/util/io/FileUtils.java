// Stand-in for the maker's org.gardavan.util FileUtils (not published).
package org.gardavan.util.io;

import java.io.File;

public abstract class FileUtils {
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }
}
