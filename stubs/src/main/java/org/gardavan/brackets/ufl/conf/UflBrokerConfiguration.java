// Stand-in for the maker's org.gardavan.brackets UflBrokerConfiguration (not published).
package org.gardavan.brackets.ufl.conf;

import java.io.Serializable;
import java.util.Properties;

public class UflBrokerConfiguration implements Serializable {
    /**
     * 文件系统地址，如 hdfs://host:port
     */
    protected String url;
    /**
     * 根目录
     */
    protected String baseDir;
    /**
     * 属性参数
     */
    protected Properties propParams;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public Properties getPropParams() {
        return propParams;
    }

    public void setPropParams(Properties propParams) {
        this.propParams = propParams;
    }
}
