/*
 * Serializable holder of the settings JarGateFactory reads to choose and build a gate: the gate
 * name, the local and remote library paths, and the cache cycle.
 */
package org.gardavan.pluginx.jg;

import java.io.Serializable;
import java.util.Properties;

/**
 * 库网关配置
 */
public class JarGateConfiguration implements Serializable {
    /**
     * 库网关名称
     */
    protected String jarGateName;
    /**
     * 本地库目录
     */
    protected String localLibPath = "./lib";
    /**
     * 远程库目录
     */
    protected String remoteLibPath;
    /**
     * 缓存周期，小于等于0则使用默认周期
     */
    protected long cacheCycle = -1;
    /**
     * 库网关的属性参数
     */
    protected Properties gateProps;

    public String getJarGateName() {
        return jarGateName;
    }

    public void setJarGateName(String jarGateName) {
        this.jarGateName = jarGateName;
    }

    /**
     * Defaults to './lib', relative to the working directory; each gate appends the trailing '/'.
     */
    public String getLocalLibPath() {
        return localLibPath;
    }

    public void setLocalLibPath(String localLibPath) {
        this.localLibPath = localLibPath;
    }

    public String getRemoteLibPath() {
        return remoteLibPath;
    }

    public void setRemoteLibPath(String remoteLibPath) {
        this.remoteLibPath = remoteLibPath;
    }

    public long getCacheCycle() {
        return cacheCycle;
    }

    /**
     * Milliseconds; the factory passes it to the HDFS gate only when above zero, so the default -1
     * keeps 180 days.
     */
    public void setCacheCycle(long cacheCycle) {
        this.cacheCycle = cacheCycle;
    }

    public Properties getGateProps() {
        return gateProps;
    }

    public void setGateProps(Properties gateProps) {
        this.gateProps = gateProps;
    }
}
