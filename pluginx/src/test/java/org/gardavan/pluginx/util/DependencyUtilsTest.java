/*
 * Checks DependencyUtils, which splits each plugin's jar set into a public set of jars with no
 * conflicting versions and per-plugin private sets, honouring per-plugin DependencyPolicy values.
 * It also merges, filters and serialises such sets. Inputs are 'file.jar:version' strings or
 * JarBeans made from them.
 */
package org.gardavan.pluginx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gardavan.pluginx.JarBean;
import org.gardavan.util.cntr.DependencyPolicy;
import org.junit.Test;

public class DependencyUtilsTest {
    private static Set<String> jars(String... jars) {
        return Set.of(jars);
    }

    private static Set<JarBean> jarBeans(String... jars) {
        return Stream.of(jars).map(JarBean::new).collect(Collectors.toSet());
    }

    private static List<JarBean> jarBeanList(String... jars) {
        return Stream.of(jars).map(JarBean::new).collect(Collectors.toList());
    }

    @Test
    public void splitsJarsIntoPublicAndPrivateAndRoundTripsJson() {
        Map<String, Set<String>> plugins = new HashMap<>();
        // a-1.0.jar has one version everywhere and becomes public; b comes as 1.0 and 2.0, so each
        // plugin keeps its own. The results drop the ':version' suffix.
        plugins.put("p1", jars("a-1.0.jar:1.0", "b-1.0.jar:1.0"));
        plugins.put("p2", jars("a-1.0.jar:1.0", "b-2.0.jar:2.0"));
        Map<String, Set<String>> result = DependencyUtils.calcDependencies(plugins);
        assertEquals(Map.of(DependencyUtils.PUBLIC_DEPENDENCIES, jars("a-1.0.jar"),
                "p1", jars("b-1.0.jar"), "p2", jars("b-2.0.jar")), result);
        assertEquals(result, DependencyUtils.fromJson(DependencyUtils.toJson(result)));
    }

    @Test
    public void customPluginKeepsItsListAndLeavesTheCount() {
        Map<String, Set<JarBean>> plugins = new HashMap<>();
        plugins.put("p1", jarBeans("b-1.0.jar:1.0"));
        plugins.put("p2", jarBeans("a-1.0.jar:1.0", "b-2.0.jar:2.0"));
        plugins.put("p3", jarBeans("a-1.0.jar:1.0"));
        // p1, under Custom, keeps its list and is left out of the count, so b-2.0.jar no longer
        // conflicts and goes public with a-1.0.jar; p2 and p3, left with nothing private, get no
        // key.
        Map<String, Set<String>> result = DependencyUtils.calcDependenciesWithJarBeans(plugins,
                Map.of("p1", DependencyPolicy.Custom));
        assertEquals(Map.of(DependencyUtils.PUBLIC_DEPENDENCIES, jars("a-1.0.jar", "b-2.0.jar"),
                "p1", jars("b-1.0.jar")), result);
    }

    @Test
    public void conflictIsolateIsolatesOnAVersionConflictOnly() {
        Map<String, Set<String>> plugins = new HashMap<>();
        plugins.put("p1", jars("a-1.0.jar:1.0"));
        plugins.put("p2", jars("a-1.0.jar:1.0"));
        Map<String, DependencyPolicy> policies = Map.of("p1", DependencyPolicy.ConflictIsolate);
        // With no version conflict, p1 under ConflictIsolate shares the public set like any other
        // plugin.
        assertEquals(Map.of(DependencyUtils.PUBLIC_DEPENDENCIES, jars("a-1.0.jar")),
                DependencyUtils.calcDependencies(plugins, policies));

        plugins.put("p1", jars("b-1.0.jar:1.0"));
        plugins.put("p2", jars("b-2.0.jar:2.0"));
        // On the b conflict p1 is isolated and keeps its entry as given, suffix included, while
        // p2's b-2.0.jar goes public; the input map's p1 set must stay the same.
        assertEquals(Map.of(DependencyUtils.PUBLIC_DEPENDENCIES, jars("b-2.0.jar"), "p1", jars("b-1.0.jar:1.0")),
                DependencyUtils.calcDependencies(plugins, policies));
        assertEquals(jars("b-1.0.jar:1.0"), plugins.get("p1"));
    }

    @Test
    public void jarBeanRefusesANameWithoutJarOrVersion() {
        // Rejected forms: a file that isn't a .jar, a version that differs from the one in the
        // file name, and a third colon-separated part.
        assertThrows(IllegalArgumentException.class, () -> new JarBean("a-1.0.zip:1.0"));
        assertThrows(IllegalArgumentException.class, () -> new JarBean("a-1.0.jar:2.0"));
        assertThrows(IllegalArgumentException.class, () -> new JarBean("a-1.0.jar:1.0:x"));
    }

    @Test
    public void mergesOneJarASeries() {
        Map<String, Set<String>> plugins = Map.of("p1", jars("a-1.9.jar:1.9", "b-1.0.jar:1.0"),
                "p2", jars("a-1.10.jar:1.10"));
        // 1.10 beats 1.9, so versions compare part by part as numbers, not as text; the order a
        // then b is expected although Map.of iterates in no set order.
        assertEquals("a-1.10.jar;b-1.0.jar", DependencyUtils.mergeDependencies(plugins, ';'));
    }

    @Test
    public void excludesOrListsTheJarsABaseHas() {
        List<JarBean> base = jarBeanList("a-2.0.jar:2.0", "b-1.0.jar:1.0");
        List<JarBean> jars = jarBeanList("a-1.0.jar:1.0", "b-1.0.jar:1.0", "c-1.0.jar:1.0");
        // Base holds a-2.0 and b-1.0. With false only exact matches count, so b-1.0 is dropped and
        // a-1.0 kept; with true a name match is enough. The two-argument form acts as true here,
        // and getJarsInBase returns the other side of each split.
        assertEquals(jarBeanList("a-1.0.jar:1.0", "c-1.0.jar:1.0"), DependencyUtils.excludeBaseJars(base, jars, false));
        assertEquals(jarBeanList("c-1.0.jar:1.0"), DependencyUtils.excludeBaseJars(base, jars, true));
        assertEquals(jarBeanList("c-1.0.jar:1.0"), DependencyUtils.excludeBaseJars(base, jars));
        assertEquals(jarBeanList("b-1.0.jar:1.0"), DependencyUtils.getJarsInBase(base, jars, false));
        assertEquals(jarBeanList("a-1.0.jar:1.0", "b-1.0.jar:1.0"), DependencyUtils.getJarsInBase(base, jars, true));
    }
}
