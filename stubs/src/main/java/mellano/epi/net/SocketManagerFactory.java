// Stand-in for the ePI application server (host): the host's socket configurations. The host
// configures one, "default", which a null name also selects.
package mellano.epi.net;

import mellano.epi.management.ManagementException;

public class SocketManagerFactory {
    private static final SocketManagerFactory factory = new SocketManagerFactory();

    private final SocketConfig defaultConfig = new SocketConfig("default", true);

    public static SocketManagerFactory get() {
        return factory;
    }

    public SocketConfig getSocketConfig(String name) throws ManagementException {
        if (name != null && !name.equals(defaultConfig.getId())) {
            throw new ManagementException("unknown socket configuration " + name);
        }
        return defaultConfig;
    }
}
