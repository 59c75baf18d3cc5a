/*
 * Checks that JarGateFactory builds the gate the configuration names and passes the cache cycle on
 * to HdfsJarGate. One configuration object is reused with only the name changed, and an unknown
 * name is refused.
 */
package org.gardavan.pluginx.jg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarGateFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void makesTheNamedJarGate() throws Exception {
        UflBrokerConfiguration brokerConfiguration = HdfsJarGateTest.brokerConfiguration(tmp.newFolder("hdfs"));
        JarGateConfiguration configuration = new JarGateConfiguration();
        configuration.setLocalLibPath(tmp.newFolder("local").getPath());
        configuration.setRemoteLibPath("/jars");
        configuration.setCacheCycle(1234);

        configuration.setJarGateName(LocalJarGate.JAR_GATE_NAME);
        assertTrue(JarGateFactory.createJarGate(configuration, brokerConfiguration, null) instanceof LocalJarGate);

        configuration.setJarGateName(HdfsJarGate.JAR_GATE_NAME);
        JarGate jarGate = JarGateFactory.createJarGate(configuration, brokerConfiguration, null);
        // cacheCycle is read directly, which sharing the package allows.
        assertEquals(1234, ((HdfsJarGate) jarGate).cacheCycle);

        // A name that matches neither gate's JAR_GATE_NAME gives IllegalArgumentException.
        configuration.setJarGateName("FtpJarGate");
        assertThrows(IllegalArgumentException.class,
                () -> JarGateFactory.createJarGate(configuration, brokerConfiguration, null));
    }
}
