/*
 * Tests how AbstractPluginDependencyManager decides which dependencies to release when a plugin is
 * unregistered. It uses a map-backed subclass, and the returned dependencies keep the order in
 * which they were registered.
 */
package org.gardavan.pluginx.dev;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PluginDependencyManagerTest {
    static class MapPluginDependencyManager extends AbstractPluginDependencyManager {
        /**
         * Two indexes that addRelatedPlugin keeps in step: plugins per dependency and dependencies
         * per plugin.
         */
        Map<String, List<String>> pluginsByDependency = new HashMap<>();
        Map<String, List<String>> dependenciesByPlugin = new HashMap<>();

        @Override
        protected void addRelatedPlugin(String dependency, String pluginId) {
            pluginsByDependency.computeIfAbsent(dependency, k -> new LinkedList<>()).add(pluginId);
            dependenciesByPlugin.computeIfAbsent(pluginId, k -> new LinkedList<>()).add(dependency);
        }

        @Override
        protected void removeRelatedPlugin(String dependency, String pluginId) {
            // Only the plugins-per-dependency side is updated here; the plugin's own entry is
            // dropped by getRelatedDependencies.
            pluginsByDependency.get(dependency).remove(pluginId);
        }

        @Override
        protected List<String> getRelatedPlugins(String dependency) {
            return pluginsByDependency.get(dependency);
        }

        @Override
        protected List<String> getRelatedDependencies(String pluginId) {
            // remove both returns the plugin's dependencies and forgets them, so a second
            // unregister of the same plugin finds none.
            return dependenciesByPlugin.remove(pluginId);
        }
    }

    @Test
    public void unregisteringReturnsTheDependenciesNoOtherPluginUses() {
        PluginDependencyManager manager = new MapPluginDependencyManager();
        manager.registPlugin("p1", List.of("a.jar", "b.jar"));
        manager.registPlugin("p2", List.of("b.jar", "c.jar"));
        // b.jar is still used by p2, so only a.jar is released; once p2 is unregistered, b.jar and
        // c.jar are both released.
        assertEquals(List.of("a.jar"), manager.unregistPlugin("p1"));
        assertEquals(List.of("b.jar", "c.jar"), manager.unregistPlugin("p2"));
    }

    @Test
    public void keepsADependencyWhoseRelationCannotBeRemoved() {
        PluginDependencyManager manager = new MapPluginDependencyManager() {
            @Override
            protected void removeRelatedPlugin(String dependency, String pluginId) {
                // Failing only for b.jar shows that the manager keeps a dependency whose relation
                // can't be removed, while a.jar is still released.
                if (dependency.equals("b.jar")) {
                    throw new IllegalStateException("the records can't be written");
                }
                super.removeRelatedPlugin(dependency, pluginId);
            }
        };
        manager.registPlugin("p1", List.of("a.jar", "b.jar"));
        assertEquals(List.of("a.jar"), manager.unregistPlugin("p1"));
    }
}
