/*
 * Maps a configuration's gate name to a LocalJarGate or an HdfsJarGate, and throws
 * IllegalArgumentException for any other name.
 */
package org.gardavan.pluginx.jg;

import java.io.IOException;

import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.footstone.auth.AuthSettingsService;

public abstract class JarGateFactory {
    public static JarGate createJarGate(JarGateConfiguration jarGateConfiguration,
                                        UflBrokerConfiguration uflBrokerConfiguration,
                                        AuthSettingsService authSettingsService) throws IOException {
        if (jarGateConfiguration.getJarGateName().equals(LocalJarGate.JAR_GATE_NAME)) {
            // The local gate uses only the local lib path; the remote path, broker settings and
            // auth service are ignored.
            return new LocalJarGate(jarGateConfiguration.getLocalLibPath());
        } else if (jarGateConfiguration.getJarGateName().equals(HdfsJarGate.JAR_GATE_NAME)) {
            String localLibPath = jarGateConfiguration.getLocalLibPath();
            String remoteLibPath = jarGateConfiguration.getRemoteLibPath();
            HdfsJarGate jarGate = new HdfsJarGate(localLibPath, remoteLibPath, uflBrokerConfiguration,
                    authSettingsService);
            // Only a positive cycle replaces the default, and it takes effect after construction,
            // so the constructor's expiry check used the default.
            if (jarGateConfiguration.getCacheCycle() > 0)
                jarGate.setCacheCycle(jarGateConfiguration.getCacheCycle());
            return jarGate;
        } else {
            throw new IllegalArgumentException(String.format("Invalid jar gate '%s'!", jarGateConfiguration.getJarGateName()));
        }
    }
}
