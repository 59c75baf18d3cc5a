/*
 * Models a jar file name with an optional version, splitting the name into a prefix before the
 * version and a classifier between the version and ".jar". Instances sort by prefix and then by
 * version. They form a series when prefix and classifier both match, and they are equal when their
 * jar strings alone match. Prefix and classifier are transient, so isSameSeries and compareTo
 * rebuild them on first use after deserialization.
 */
package org.gardavan.pluginx;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.datax.util.bizo.VersionComparator;

public class JarBean implements Comparable<JarBean>, Serializable {
    protected String jar;

    protected String version;

    protected transient String jarPrefix;

    protected transient String jarSuffix;

    /**
     * Accepts "jar" or "jar:version". A string made only of colons splits into no segments and is
     * rejected. "a.jar:" splits into one segment because Java's split drops trailing empty
     * strings.
     */
    public JarBean(String jarString) {
        Validate.notEmpty(jarString, "jarString is empty!");
        String[] segs = jarString.split(":");
        if (segs.length < 1 || segs.length > 2) {
            throw new IllegalArgumentException(String.format("JarString '%s' is invalid!", jarString));
        }
        if (segs.length == 1) {
            initialize(segs[0], "");
        } else {
            initialize(segs[0], segs[1]);
        }
    }

    public JarBean(String jar, String version) {
        initialize(jar, version);
    }

    /**
     * A null version becomes empty, which makes the whole jar string the prefix and leaves the
     * classifier null.
     */
    public void initialize(String jar, String version) {
        Validate.notEmpty(jar, "jar is empty!");
        if (version == null) {
            version = "";
        }
        this.jar = jar;
        this.version = version;
        initJarPrefix();
    }

    protected void initJarPrefix() {
        // Example with / as separator: jar "lib/foo-1.2-sources.jar" and version "1.2" put ".jar"
        // at 19 and the version at 8, giving prefix "foo-" and classifier "-sources". The version
        // is searched backwards from ".jar", so its last occurrence before the extension wins.
        int jarInx = jar.indexOf(".jar");
        if (jarInx == -1) {
            System.out.println(jar);
            throw new IllegalArgumentException("This is not a jar!");
        }
        if (!version.isEmpty()) {
            int index = jar.lastIndexOf(version, jarInx);
            if (index == -1) {
                throw new IllegalArgumentException("There is no version in jar name!");
            }
            String beforeVersion = jar.substring(0, index);
            jarPrefix = jar.substring(beforeVersion.lastIndexOf(File.separator) + 1, index);
            jarSuffix = jar.substring(index + version.length(),
                    jarInx);
        } else {
            jarPrefix = jar;
        }
    }

    public String getJar() {
        return jar;
    }

    public String getVersion() {
        return version;
    }

    public String getClassifier() {
        return jarSuffix;
    }

    public boolean isSameSeries(JarBean jarBean) {
        if (jarPrefix == null) {
            initJarPrefix();
        }
        if (jarBean.jarPrefix == null) {
            jarBean.initJarPrefix();
        }
        if (jarPrefix.equals(jarBean.jarPrefix)) {
            // Two null classifiers count as the same, so unversioned jars whose strings match form
            // one series.
            return !ObjectUtils.notEqual(jarSuffix, jarBean.jarSuffix);
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(JarBean o) {
        if (jarPrefix == null) {
            initJarPrefix();
        }
        if (o.jarPrefix == null) {
            o.initJarPrefix();
        }
        int ret = jarPrefix.compareTo(o.jarPrefix);
        if (ret == 0) {
            return VersionComparator.compare(version, o.version);
        } else {
            return ret;
        }
    }

    /**
     * Only the jar string is hashed, so beans with the same jar but different versions are equal
     * and hash alike.
     */
    @Override
    public int hashCode() {
        return jar.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JarBean)) {
            return false;
        }
        JarBean jarBean = (JarBean) obj;
        if (!jarBean.getJar().equals(this.jar)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The versioned output has the same "jar:version" form that the one-argument constructor
        // parses.
        if (version.isEmpty()) {
            return jar;
        } else {
            return String.format("%s:%s", jar, version);
        }
    }
}
