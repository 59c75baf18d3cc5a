/*
 * Contract for tracking which plugins use which dependencies. Unregistering a plugin returns a
 * list of dependency names.
 */
package org.gardavan.pluginx.dev;

import java.util.List;

public interface PluginDependencyManager {
    /**
     * register plugin
     */
    void registPlugin(String pluginId, List<String> dependencies);

    /**
     * unregist plugin
     */
    List<String> unregistPlugin(String pluginId);
}
