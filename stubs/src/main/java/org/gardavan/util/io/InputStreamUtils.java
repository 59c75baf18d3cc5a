// Stand-in for the maker's org.gardavan.util InputStreamUtils (not published).
package org.gardavan.util.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamUtils {
    /**
     * Reads at most max bytes (-1 reads all) and closes the stream.
     */
    public static byte[] readInputStream(InputStream inputStream, int max) throws IOException {
        try {
            return max < 0 ? inputStream.readAllBytes() : inputStream.readNBytes(max);
        } finally {
            inputStream.close();
        }
    }
}
