package org.gardavan.pluginx.jg;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 库网关接口
 */
public interface JarGate {
    /**
     * 获取jar的URL路径
     *
     * @param jarName jar名称
     * @return jar的URL
     */
    URL getJarURL(String jarName) throws IOException;

    /**
     * 上传Jar
     *
     * @param jarName jar名称
     * @param jarStream 二进制输入流
     * @param overwrite 覆盖标志
     */
    void uploadJar(String jarName, InputStream jarStream, boolean overwrite) throws IOException;

    /**
     * 删除jar
     *
     * @param jarName jar名称
     * @return  完成标志
     */
    boolean removeJar(String jarName) throws IOException;

    /**
     * 删除本地jar
     *
     * @param jarName jar名称
     * @return  完成标志
     */
    boolean removeLocalJar(String jarName) throws IOException;
}
