package org.gardavan.pluginx.dev;

import java.io.IOException;

import org.gardavan.pluginx.PluginDescriptor;

/**
 * 插件目录处理
 */
public interface PluginDirHandler<T> {
    /**
     * 处理实际逻辑
     *
     * @param pluginDir        插件目录
     * @param pluginDescriptor 插件描述符对象
     */
    T handle(String pluginDir, PluginDescriptor pluginDescriptor) throws IOException;
}
