/*
 * Keeps a two-way link between plugins and the dependencies they use, leaving storage to
 * subclasses through four hooks. Registering links each dependency to the plugin, and
 * unregistering unlinks them and reports dependencies no longer needed.
 */
package org.gardavan.pluginx.dev;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public abstract class AbstractPluginDependencyManager implements PluginDependencyManager {
    @Override
    public void registPlugin(String pluginId, List<String> dependencies) {
        Validate.notEmpty(pluginId, "pluginId is empty!");
        // A null list throws NullPointerException here, and an empty one registers nothing.
        for (String dependency : dependencies) {
            addRelatedPlugin(dependency, pluginId);
        }
    }

    protected abstract void addRelatedPlugin(String dependency, String pluginId);

    protected abstract void removeRelatedPlugin(String dependency, String pluginId);

    protected abstract List<String> getRelatedPlugins(String dependency);

    protected abstract List<String> getRelatedDependencies(String pluginId);

    @Override
    public List<String> unregistPlugin(String pluginId) {
        List<String> removableDependencies = new LinkedList<>();
        List<String> dependencies = getRelatedDependencies(pluginId);
        for (String dependency : dependencies) {
            List<String> plugins = getRelatedPlugins(dependency);
            // A dependency counts as removable when exactly one plugin is linked to it before
            // unlinking. If unlinking throws, it is taken back off the list, so only cleanly
            // unlinked dependencies are returned.
            if (plugins.size() == 1) {
                removableDependencies.add(dependency);
            }
            try {
                removeRelatedPlugin(dependency, pluginId);
            } catch (Throwable t) {
                t.printStackTrace();
                removableDependencies.remove(dependency);
            }
        }
        return removableDependencies;
    }
}
