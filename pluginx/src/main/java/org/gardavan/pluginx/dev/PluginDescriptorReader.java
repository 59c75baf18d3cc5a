package org.gardavan.pluginx.dev;

import java.io.IOException;
import java.io.InputStream;

import org.gardavan.pluginx.PluginDescriptor;

/**
 * 插件描述符读取器
 */
public interface PluginDescriptorReader {
    /**
     * 读取插件描述符(zip包)
     *
     * @param fileName zip文件名
     */
    PluginDescriptor readZipDescriptor(String fileName) throws IOException;

    /**
     * 读取插件描述符(zip包流)
     *
     * @param inputStream zip文件流
     * @param handler     读取后的处理Handler
     */
    <R> R readZipDescriptor(InputStream inputStream, PluginDirHandler<R> handler) throws IOException;
}
