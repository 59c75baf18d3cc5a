/*
 * Holds named jar bases, each loaded through MavenUtils from a file given per name, and compares a
 * plugin's jars with a chosen base. The pom-file variants first resolve the pom's runtime
 * dependencies into JarBeans and then reuse the list-based methods. DependencyUtils does all the
 * comparison work.
 */
package org.gardavan.pluginx.dev;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.base.exceptions.DydkRuntimeException;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.pluginx.util.MavenUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalJarBase implements JarBase {
    private static Logger logger = LoggerFactory.getLogger(LocalJarBase.class);

    /**
     * When null, dependencies are resolved with the MavenUtils overload that takes no Maven home.
     */
    protected String mavenHome;

    protected Map<String, List<JarBean>> jarBaseMap = new HashMap<>();

    public LocalJarBase(Map<String, String> jarBaseFileMap) throws IOException {
        // The map must not be empty. A base whose file fails to load is logged and left out, so
        // later calls naming it throw IllegalArgumentException instead of failing here, and the
        // map can end up empty.
        Validate.notEmpty(jarBaseFileMap, "jarBaseFileMap is empty!");

        for (Map.Entry<String, String> entry : jarBaseFileMap.entrySet()) {
            try {
                List<JarBean> jarBeans = MavenUtils.loadJarBeans(entry.getValue());
                jarBaseMap.put(entry.getKey(), jarBeans);
            } catch (Throwable t) {
                logger.warn(String.format("load jar file '%s' failed!", entry.getValue()), t);
            }
        }
    }

    @Override
    public List<JarBean> excludeBaseJars(String baseName, List<JarBean> jarBeans) {
        List<JarBean> baseJars = jarBaseMap.get(baseName);
        // Each list-based method rejects an unknown base name before delegating.
        if (baseJars == null) {
            throw new IllegalArgumentException(String.format("There is no jar base named %s!", baseName));
        }
        return DependencyUtils.excludeBaseJars(baseJars, jarBeans);
    }

    @Override
    public List<JarBean> excludeBaseJars(String baseName, List<JarBean> jarBeans, boolean baseHighVersionPriority) {
        List<JarBean> baseJars = jarBaseMap.get(baseName);
        if (baseJars == null) {
            throw new IllegalArgumentException(String.format("There is no jar base named %s!", baseName));
        }
        return DependencyUtils.excludeBaseJars(baseJars, jarBeans, baseHighVersionPriority, true);
    }

    @Override
    public List<JarBean> getJarsInBase(String baseName, List<JarBean> jarBeans, boolean baseHighVersionPriority) {
        List<JarBean> baseJars = jarBaseMap.get(baseName);
        if (baseJars == null) {
            throw new IllegalArgumentException(String.format("There is no jar base named %s!", baseName));
        }
        return DependencyUtils.getJarsInBase(baseJars, jarBeans, baseHighVersionPriority);
    }

    @Override
    public List<JarBean> excludeBaseJars(String baseName, String pomFile, boolean baseHighVersionPriority) {
        try {
            List<JarBean> jarBeans = null;
            // Dependencies resolve in runtime scope, and Maven invocation errors are rethrown as
            // DydkRuntimeException. The base name is checked only after Maven has run, so an
            // unknown name still costs a full resolution.
            if (mavenHome == null) {
                jarBeans = MavenUtils.listDependenciesAsJarBeans(pomFile, "runtime", false);
            } else {
                jarBeans = MavenUtils.listDependenciesAsJarBeans(mavenHome, pomFile, "runtime", false);
            }
            return excludeBaseJars(baseName, jarBeans, baseHighVersionPriority);
        } catch (MavenInvocationException e) {
            throw new DydkRuntimeException(e);
        }
    }

    @Override
    public List<JarBean> getJarsInBase(String baseName, String pomFile, boolean baseHighVersionPriority) {
        try {
            List<JarBean> jarBeans = null;
            // Resolves the pom the same way as the pom-based excludeBaseJars, then delegates to
            // the list-based getJarsInBase.
            if (mavenHome == null) {
                jarBeans = MavenUtils.listDependenciesAsJarBeans(pomFile, "runtime", false);
            } else {
                jarBeans = MavenUtils.listDependenciesAsJarBeans(mavenHome, pomFile, "runtime", false);
            }
            return getJarsInBase(baseName, jarBeans, baseHighVersionPriority);
        } catch (MavenInvocationException e) {
            throw new DydkRuntimeException(e);
        }
    }
}
