/*
 * Prunes an extracted plugin's dependency list against two sets of jar names and deletes matching
 * jar files from the package's dependency folder. Base jars are deleted and dropped from the
 * descriptor. Already existing jars are deleted from disk but stay listed, and any other
 * dependency is kept.
 */
package org.gardavan.pluginx.dev;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.util.PluginHelper;

public class DefaultPluginDirHandler implements PluginDirHandler<PluginDescriptor> {
    protected Set<String> baseJars = new HashSet<>();
    protected Set<String> existedJars = new HashSet<>();
    protected String dependencyJarLibPath = PluginHelper.DEPS_DIR;

    /**
     * baseJars must hold at least one name, while existedJars may be empty. Both are copied into
     * sets, so duplicates collapse.
     */
    public DefaultPluginDirHandler(List<String> baseJars, List<String> existedJars) {
        Validate.notEmpty(baseJars, "baseJars is empty!");
        Validate.notNull(existedJars, "existedJars is null!");
        this.baseJars = new HashSet<>(baseJars);
        this.existedJars = new HashSet<>(existedJars);
    }

    @Override
    public PluginDescriptor handle(String tempDir, PluginDescriptor pluginDescriptor) throws IOException {
        List<String> deps = new LinkedList<>();
        for (String dependency : pluginDescriptor.getDependencies()) {
            if (!handleAndRemove(tempDir, dependency)) {
                deps.add(dependency);
            }
        }
        pluginDescriptor.setDependencies(deps);
        return pluginDescriptor;
    }

    protected boolean handleAndRemove(String tempDir, String dependency) {
        // Returns true only for base jars, which tells handle to drop the entry. A name found in
        // both sets is treated as a base jar.
        if (baseJars.contains(dependency)) {
            removeDependency(tempDir, dependency);
            return true;
        }
        if (existedJars.contains(dependency)) {
            removeDependency(tempDir, dependency);
        }
        return false;
    }

    protected void removeDependency(String tempDir, String dependency) {
        // The file path joins tempDir, dependencyJarLibPath and the dependency with /, so each
        // dependency string must be a file name in that folder.
        File jarFile = new File(String.format("%s/%s/%s", tempDir, dependencyJarLibPath, dependency));
        jarFile.delete();

    }

    public String getDependencyJarLibPath() {
        return dependencyJarLibPath;
    }

    public void setDependencyJarLibPath(String dependencyJarLibPath) {
        this.dependencyJarLibPath = dependencyJarLibPath;
    }

    public Set<String> getBaseJars() {
        return baseJars;
    }

    public Set<String> getExistedJars() {
        return existedJars;
    }
}
