// Stand-in for the maker's org.gardavan.datax VersionComparator (not published), handing on to Maven's ComparableVersion.
package org.gardavan.datax.util.bizo;

import org.apache.maven.artifact.versioning.ComparableVersion;

public abstract class VersionComparator {
    public static int compare(String version1, String version2) {
        return new ComparableVersion(version1).compareTo(new ComparableVersion(version2));
    }
}
