/*
 * Splits each plugin's dependency list into jars that all plugins can share and jars that must
 * stay private to a plugin, and returns the split as a map from plugin name to jar names.
 * calcDependencies first takes out plugins whose policy is Custom, or ConflictIsolate with a
 * clashing jar, and keeps their full lists. It then indexes each remaining jar by the plugins that
 * use it. A jar whose series clashes with another jar goes to each of its plugins; every other jar
 * goes under the shared key. The rest of the class stores these maps as JSON, joins jars into one
 * string with one jar per series, and filters jars against a base list by version.
 */
package org.gardavan.pluginx.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.gardavan.datax.util.bizo.VersionComparator;
import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.pluginx.JarBean;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * Holds only static helpers apart from getDependencyPolicy; being abstract, it cannot be
 * instantiated directly.
 */
abstract public class DependencyUtils {
    /**
     * Result-map key for jars that no clash forced into a plugin's private set.
     */
    public static final String PUBLIC_DEPENDENCIES = "public";

    /**
     * Same as the two-argument form with no policies, so no plugin is taken out early and every
     * jar goes through the series check.
     */
    public static Map<String, Set<String>> calcDependencies(Map<String, Set<String>> pluginDependenciesMap) {
        return calcDependencies(pluginDependenciesMap, new HashMap<>());
    }

    public static Map<String, Set<String>> calcDependencies(Map<String, Set<String>> pluginDependenciesMap, Map<String, DependencyPolicy> pluginDependencyPolicies) {
        Map<String, Set<String>> retMap = new HashMap<String, Set<String>>();
        // The copy lets the policy pass remove entries without touching the caller's map; the
        // value sets are still the caller's and may be placed into the result as they are.
        pluginDependenciesMap = new HashMap<>(pluginDependenciesMap);

        // Built from all plugins before any are removed, so a ConflictIsolate plugin is checked
        // against every plugin, including Custom ones.
        Map<String, Set<JarBean>> pluginJarBeansMap = calcDependencyJarBeans(pluginDependenciesMap);

        calcDependencies(pluginDependenciesMap, pluginJarBeansMap, pluginDependencyPolicies, retMap);

        // Built after the policy pass, so it indexes only plugins that were not taken out.
        Map<JarBean, Set<String>> jarRelatedPlugins = calcJarRelatedPlugins(pluginDependenciesMap);

        // Iterates a snapshot because calcDependencies removes entries from jarRelatedPlugins
        // while the loop runs.
        List<JarBean> depJars = new LinkedList<>(jarRelatedPlugins.keySet());

        for (JarBean depJar : depJars) {
            calcDependencies(depJar, jarRelatedPlugins, retMap);
        }

        return retMap;
    }

    protected static void calcDependencies(Map<String, Set<String>> pluginDependenciesMap,
                                           Map<String, Set<JarBean>> pluginJarBeansMap,
                                           Map<String, DependencyPolicy> pluginDependencyPolicies,
                                           Map<String, Set<String>> retMap) {
        Iterator<Map.Entry<String, Set<String>>> iterator = pluginDependenciesMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = iterator.next();
            // A plugin with no policy, or one other than Custom and ConflictIsolate, fits neither
            // branch and stays in the map for the shared/private split.
            DependencyPolicy dependencyPolicy = pluginDependencyPolicies.get(entry.getKey());
            if (dependencyPolicy == DependencyPolicy.Custom) {
                retMap.put(entry.getKey(), entry.getValue());
                iterator.remove();
            } else if (dependencyPolicy == DependencyPolicy.ConflictIsolate) {
                // A ConflictIsolate plugin is taken out only when one of its jars clashes with
                // another plugin's jar; otherwise it is treated like any other plugin.
                if (isConflicted(entry.getKey(), pluginJarBeansMap)) {
                    retMap.put(entry.getKey(), entry.getValue());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Compares each jar of the plugin with every other plugin's jars, returning on the first
     * different jar in the same series; a plugin with no entry has no conflicts.
     */
    protected static boolean isConflicted(String plugin, Map<String, Set<JarBean>> pluginJarBeansMap) {
        Set<JarBean> jarBeans = pluginJarBeansMap.get(plugin);
        if (jarBeans == null) {
            return false;
        }

        for (JarBean jarBean : jarBeans) {
            for (Map.Entry<String, Set<JarBean>> entry : pluginJarBeansMap.entrySet()) {
                if (entry.getKey().equals(plugin)) {
                    continue;
                }

                if (isConflicted(jarBean, entry.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    protected static boolean isConflicted(JarBean jar, Set<JarBean> jarBeans) {
        for (JarBean jarBean : jarBeans) {
            // A jar equal to this one is a shared dependency, not a clash; only a different jar in
            // the same series counts.
            if (!jar.equals(jarBean) && jar.isSameSeries(jarBean)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null map or a missing entry both fall back to PublicFirst.
     */
    protected DependencyPolicy getDependencyPolicy(String plugin, Map<String, DependencyPolicy> pluginDependencyPolicies) {
        if (pluginDependencyPolicies == null) {
            return DependencyPolicy.PublicFirst;
        }

        DependencyPolicy dependencyPolicy = pluginDependencyPolicies.get(plugin);
        if (dependencyPolicy == null) {
            return DependencyPolicy.PublicFirst;
        }

        return dependencyPolicy;
    }

    public static Map<String, Set<JarBean>> calcDependencyJarBeans(Map<String, Set<String>> dependencies) {
        Map<String, Set<JarBean>> result = new HashMap<>(dependencies.size());

        for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
            result.put(entry.getKey(), calcJarBeans(entry.getValue()));
        }

        return result;
    }

    public static Set<JarBean> calcJarBeans(Set<String> deps) {
        Set<JarBean> jarBeanSet = new HashSet<>();

        for (String dep : deps) {
            // Entries that do not contain ".jar" anywhere are dropped and never reach JarBean.
            if (dep.indexOf(".jar") == -1) {
                continue;
            }

            jarBeanSet.add(new JarBean(dep));
        }

        return jarBeanSet;
    }

    public static Map<String, Set<String>> calcDependencyJars(Map<String, Set<JarBean>> dependencies) {
        Map<String, Set<String>> result = new HashMap<>(dependencies.size());

        for (Map.Entry<String, Set<JarBean>> entry : dependencies.entrySet()) {
            result.put(entry.getKey(), calcJars(entry.getValue()));
        }

        return result;
    }

    public static Set<String> calcJars(Set<JarBean> deps) {
        Set<String> jarSet = new HashSet<>();

        for (JarBean dep : deps) {
            jarSet.add(dep.getJar());
        }

        return jarSet;
    }

    public static Map<String, Set<String>> calcDependenciesWithJarBeans(Map<String, Set<JarBean>> pluginDependenciesMap) {
        return calcDependenciesWithJarBeans(pluginDependenciesMap, new HashMap<>());
    }

    /**
     * Same process as calcDependencies, except the input is already JarBeans and the string sets
     * are rebuilt from getJar.
     */
    public static Map<String, Set<String>> calcDependenciesWithJarBeans(Map<String, Set<JarBean>> pluginJarBeansMap, Map<String, DependencyPolicy> pluginDependencyPolicies) {
        Map<String, Set<String>> retMap = new HashMap<>();

        // The rebuilt string map is the one the policy pass prunes, so the caller's map is never
        // changed.
        Map<String, Set<String>> pluginDependenciesMap = calcDependencyJars(pluginJarBeansMap);

        calcDependencies(pluginDependenciesMap, pluginJarBeansMap, pluginDependencyPolicies, retMap);

        Map<String, Set<JarBean>> remainingJarBeansMap = new HashMap<>(pluginJarBeansMap);
        // Keeps only plugins still left after the policy pass, so plugins already taken out add
        // nothing to the jar index.
        remainingJarBeansMap.keySet().retainAll(pluginDependenciesMap.keySet());
        Map<JarBean, Set<String>> jarRelatedPlugins = calcJarRelatedPluginsWithJarBeans(remainingJarBeansMap);

        List<JarBean> depJars = new LinkedList<>(jarRelatedPlugins.keySet());

        for (JarBean depJar : depJars) {
            calcDependencies(depJar, jarRelatedPlugins, retMap);
        }

        return retMap;
    }

    /**
     * Handles one jar and removes it and every same-series jar from the index, so later calls for
     * those jars find nothing. Example: index {A1:{p1}, A2:{p2}, B:{p1,p2}} where A1 and A2 report
     * the same series. For A1, p2 gets A2 and p1 gets A1. For A2, nothing is found and the call
     * returns. For B, which has no clash, B goes under the shared key.
     */
    protected static void calcDependencies(JarBean depJar, Map<JarBean, Set<String>> jarRelatedPlugins, Map<String, Set<String>> retMap) {
        boolean conflict = false;
        Set<String> depJarRelatedPlugins = null;
        Iterator<Map.Entry<JarBean, Set<String>>> it = jarRelatedPlugins.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<JarBean, Set<String>> entry = it.next();

            // The jar's own entry is saved and removed, then the scan goes on to find clashing
            // jars.
            if (entry.getKey().equals(depJar)) {
                depJarRelatedPlugins = entry.getValue();
                it.remove();
                continue;
            }

            if (entry.getKey().isSameSeries(depJar)) {
                // Each clashing jar goes into the private sets of its own plugins, not under the
                // shared key.
                calcDependencies(entry.getKey().getJar(), entry.getValue(), retMap);
                it.remove();
                conflict = true;
            }
        }

        if (conflict) {
            // Once any clash is found, this jar is private to its plugins as well, so no plugin
            // gets a jar in a series that another plugin also has.
            calcDependencies(depJar.getJar(), depJarRelatedPlugins, retMap);
        } else {
            // Null means an earlier call already removed this jar together with a same-series jar.
            if (depJarRelatedPlugins == null) {
                return;
            }

            Set<String> dependencies = retMap.get(PUBLIC_DEPENDENCIES);
            if (dependencies == null) {
                dependencies = new HashSet<String>();
                retMap.put(PUBLIC_DEPENDENCIES, dependencies);
            }
            dependencies.add(depJar.getJar());
        }
    }

    /**
     * Adds one jar to each plugin's set, creating the set on first use; a set that already holds
     * it does not change.
     */
    protected static void calcDependencies(String jar, Set<String> plugins, Map<String, Set<String>> pluginDependenciesMap) {
        for (String plugin : plugins) {
            Set<String> dependencies = pluginDependenciesMap.get(plugin);
            if (dependencies == null) {
                dependencies = new HashSet<String>();
                pluginDependenciesMap.put(plugin, dependencies);
            }
            dependencies.add(jar);
        }
    }

    /**
     * The inverse of the dependency map: each ".jar" entry maps to the plugins that list it, and
     * equal JarBeans from different plugins share one key.
     */
    public static Map<JarBean, Set<String>> calcJarRelatedPlugins(Map<String, Set<String>> dependencyMap) {
        Map<JarBean, Set<String>> relatedMap = new HashMap<JarBean, Set<String>>();
        for (Map.Entry<String, Set<String>> depEntry : dependencyMap.entrySet()) {
            for (String dep : depEntry.getValue()) {
                if (dep.indexOf(".jar") == -1) {
                    continue;
                }

                JarBean jarBean = new JarBean(dep);
                Set<String> plugins = relatedMap.get(jarBean);
                if (plugins == null) {
                    plugins = new HashSet<String>();
                    relatedMap.put(jarBean, plugins);
                }
                plugins.add(depEntry.getKey());
            }
        }

        return relatedMap;
    }

    protected static Map<JarBean, Set<String>> calcJarRelatedPluginsWithJarBeans(Map<String, Set<JarBean>> dependencyMap) {
        Map<JarBean, Set<String>> relatedMap = new HashMap<JarBean, Set<String>>();
        for (Map.Entry<String, Set<JarBean>> depEntry : dependencyMap.entrySet()) {
            for (JarBean jarBean : depEntry.getValue()) {
                Set<String> plugins = relatedMap.get(jarBean);
                if (plugins == null) {
                    plugins = new HashSet<String>();
                    relatedMap.put(jarBean, plugins);
                }
                plugins.add(depEntry.getKey());
            }
        }

        return relatedMap;
    }

    /**
     * Each plugin becomes one key whose value is a JSON array; the arrays come from HashSets, so
     * their order is not fixed.
     */
    public static String toJson(Map<String, Set<String>> pluginDependenciesMap) {

        JsonObject jo = new JsonObject();

        for (Map.Entry<String, Set<String>> entry : pluginDependenciesMap.entrySet()) {
            jo.add(entry.getKey(), toJson(entry.getValue()));
        }

        return JsonConvertor.toString(jo);
    }

    protected static JsonArray toJson(Set<String> dependencies) {
        JsonArray jsonArray = new JsonArray();

        for (String dependency : dependencies) {
            jsonArray.add(dependency);
        }

        return jsonArray;
    }

    public static Map<String, Set<String>> fromJson(String jsonDeps) {
        // The cast needs a top-level JSON object, and each value must be an array of strings; any
        // other shape throws when cast or read.
        JsonObject jo = (JsonObject) JsonParser.parseString(jsonDeps);

        Map<String, Set<String>> pluginDependenciesMap = new HashMap<String, Set<String>>();

        for (Map.Entry<String, JsonElement> je : jo.entrySet()) {
            pluginDependenciesMap.put(je.getKey(), fromJson((JsonArray) je.getValue()));
        }

        return pluginDependenciesMap;
    }

    protected static Set<String> fromJson(JsonArray jsonArray) {
        // Duplicate strings in the array collapse into one entry.
        Set<String> depSet = new HashSet<String>();

        for (int i = 0; i < jsonArray.size(); i++) {
            depSet.add(jsonArray.get(i).getAsString());
        }

        return depSet;
    }

    /**
     * Pools jars from all plugins, keeps one per series, and joins their names; it returns null
     * when no ".jar" entries exist.
     */
    public static String mergeDependencies(Map<String, Set<String>> pluginDependenciesMap, char separator) {
        Set<JarBean> jarBeans = mergeJarBeans(pluginDependenciesMap);

        List<JarBean> jarBeanList = arrangeDependencies(jarBeans);

        return toString(jarBeanList, separator);
    }

    /**
     * Equal JarBeans from several plugins collapse into one entry.
     */
    public static Set<JarBean> mergeJarBeans(Map<String, Set<String>> pluginDependenciesMap) {
        Set<JarBean> jarBeans = new HashSet<JarBean>();
        for (Map.Entry<String, Set<String>> depEntry : pluginDependenciesMap.entrySet()) {
            for (String dep : depEntry.getValue()) {
                if (dep.indexOf(".jar") == -1) {
                    continue;
                }

                jarBeans.add(new JarBean(dep));
            }
        }

        return jarBeans;
    }

    /**
     * After sorting, a jar is kept only if the next jar is in a different series, so in each run
     * of adjacent same-series jars only the last survives. Example: sorted [x1, x2, y1] with x1
     * and x2 in one series gives [x2, y1]. Only neighbours are compared, so this depends on the
     * sort order placing a series together.
     */
    protected static List<JarBean> arrangeDependencies(Set<JarBean> jarBeanSet) {
        List<JarBean> jarBeans = new LinkedList<JarBean>(jarBeanSet);
        Collections.sort(jarBeans);

        List<JarBean> retJars = new LinkedList<JarBean>();

        JarBean prev = null;

        for (JarBean jarBean : jarBeans) {
            if (prev == null) {
                prev = jarBean;
                continue;
            }

            if (!prev.isSameSeries(jarBean)) {
                retJars.add(prev);
            }

            prev = jarBean;
        }

        // The last jar never has a successor to compare with, so it is always added.
        if (prev != null) {
            retJars.add(prev);
        }

        return retJars;
    }

    protected static String toString(List<JarBean> jarBeans, char separator) {
        // An empty list gives null, not an empty string.
        if (jarBeans.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (JarBean jarBean : jarBeans) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(jarBean.getJar());

            i++;
        }

        return builder.toString();
    }

    /**
     * Same as the four-argument form with no printing.
     */
    public static List<JarBean> excludeBaseJars(List<JarBean> baseJars, List<JarBean> jarBeans, boolean baseHighVersionFirst) {
        return excludeBaseJars(baseJars, jarBeans, baseHighVersionFirst, false);
    }

    public static List<JarBean> excludeBaseJars(List<JarBean> baseJars, List<JarBean> jarBeans, boolean baseHighVersionFirst, boolean printConflict) {
        List<JarBean> jars = new LinkedList<>();

        if (printConflict) {
            System.out.println("*********************************");
        }
        for (JarBean jarBean : jarBeans) {
            // Only the first base jar in the same series is used, even if the base list holds
            // more.
            Optional<JarBean> baseJar = baseJars.stream().filter(a -> a.isSameSeries(jarBean)).findFirst();
            if (baseJar.isPresent()) {
                int cmp = VersionComparator.compare(baseJar.get().getVersion(), jarBean.getVersion());
                // With cmp as compare(base, jar): equal versions are always dropped, and a
                // positive cmp is dropped only when baseHighVersionFirst is set. Example: base
                // 2.0, jar 1.0 with a positive cmp is dropped when the flag is true; when it is
                // false it is kept and printed. Jars with no base match are always kept.
                if ((baseHighVersionFirst && cmp > 0) || cmp == 0) {
                    continue;
                }

                if (printConflict) {
                    printOut(jarBean, baseJar.get());
                }
            }

            jars.add(jarBean);
        }

        if (printConflict) {
            System.out.println("*********************************");
        }

        return jars;
    }

    /**
     * Drops every jar that has any same-series base jar, whatever the versions.
     */
    public static List<JarBean> excludeBaseJars(List<JarBean> baseJars, List<JarBean> jarBeans) {
        List<JarBean> jars = new LinkedList<>();

        for (JarBean jarBean : jarBeans) {
            Optional<JarBean> baseJar = baseJars.stream().filter(a -> a.isSameSeries(jarBean)).findFirst();
            if (baseJar.isPresent()) {
                continue;
            }

            jars.add(jarBean);
        }

        return jars;
    }

    protected static void printOut(JarBean jarBean, JarBean baseBean) {
        System.out.println(String.format("%s <--> Base: %s", jarBean.getJar(), baseBean.getJar()));
    }

    /**
     * Applies the same test as excludeBaseJars with the same flag, but returns the jars that test
     * would drop. Jars with no base match are left out of the result here.
     */
    public static List<JarBean> getJarsInBase(List<JarBean> baseJars, List<JarBean> jarBeans, boolean baseHighVersionFirst) {
        List<JarBean> jars = new LinkedList<>();

        for (JarBean jarBean : jarBeans) {
            Optional<JarBean> baseJar = baseJars.stream().filter(a -> a.isSameSeries(jarBean)).findFirst();
            if (baseJar.isPresent()) {
                int cmp = VersionComparator.compare(baseJar.get().getVersion(), jarBean.getVersion());
                if (baseHighVersionFirst && cmp > 0) {
                    jars.add(jarBean);
                    continue;
                }

                if (cmp == 0) {
                    jars.add(jarBean);
                }
            }
        }

        return jars;
    }
}
