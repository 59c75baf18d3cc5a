/*
 * Declares lookups against a named base of jars. Each one takes the base name and a plugin's jars,
 * given as JarBeans or as a pom file, and returns a JarBean list.
 */
package org.gardavan.pluginx.dev;

import java.util.List;

import org.gardavan.pluginx.JarBean;

public interface JarBase {
    List<JarBean> excludeBaseJars(String baseName, List<JarBean> jarBeans);

    List<JarBean> excludeBaseJars(String baseName, List<JarBean> jarBeans, boolean baseHighVersionPriority);

    List<JarBean> getJarsInBase(String baseName, List<JarBean> jarBeans, boolean baseHighVersionPriority);

    List<JarBean> excludeBaseJars(String baseName, String pomFile, boolean baseHighVersionPriority);

    List<JarBean> getJarsInBase(String baseName, String pomFile, boolean baseHighVersionPriority);
}
