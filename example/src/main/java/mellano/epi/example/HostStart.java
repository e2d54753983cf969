// The host start: does the ePI application server's part for the proxy module and no more. It
// registers a user, loads the proxy metadata (ProxyInitializerManager reads /xml/proxy.xml),
// deploys ProxySessionBean under a connection name, builds and starts the UDA listener service,
// registers both managers on the platform MBean server and runs the listener's scheduled task.
package mellano.epi.example;

import java.lang.management.ManagementFactory;
import java.util.HashMap;

import javax.management.ObjectName;

import mellano.epi.appserver.ClientConnectionManager;
import mellano.epi.appserver.ClientConnectionManagerFactory;
import mellano.epi.proxy.meta.ProxyInitializerManager;
import mellano.epi.proxy.session.bean.ProxySessionBean;
import mellano.epi.proxy.session.bean.ProxySessionHome;
import mellano.epi.proxy.uda.UdaListenerManager;

public class HostStart {
    private static ProxyInitializerManager initializer;

    /**
     * Registers user, loads the metadata (once per JVM), deploys the bean under the setting
     * connectionName and starts a UdaListenerManager built from settings.
     */
    public static synchronized UdaListenerManager start(String user, String password, HashMap settings)
        throws Exception {
        ClientConnectionManager connections = ClientConnectionManagerFactory.get();
        connections.addUser(user, password);
        if (initializer == null) {
            HashMap initSettings = new HashMap();
            initSettings.put("name", "ProxyInitializer");
            initializer = new ProxyInitializerManager(initSettings);
            ManagementFactory.getPlatformMBeanServer().registerMBean(initializer,
                new ObjectName("mellano.epi:type=ProxyInitializerManager"));
        }
        connections.deploy((String) settings.get("connectionName"), ProxySessionHome.class, ProxySessionBean.class);
        UdaListenerManager listener = new UdaListenerManager(settings);
        ManagementFactory.getPlatformMBeanServer().registerMBean(listener,
            new ObjectName("mellano.epi:type=UdaListenerManager,name=" + listener.getName()));
        listener.startService();
        return listener;
    }

    /** The settings of the sample listener: proxy "sample" on the given port. */
    public static HashMap sampleSettings(String name, int port) {
        HashMap settings = new HashMap();
        settings.put("name", name);
        settings.put("proxyName", "sample");
        settings.put("port", Integer.valueOf(port));
        settings.put("connectionName", "SampleConnection");
        settings.put("lbHostName", "localhost");
        settings.put("interval", Integer.valueOf(Integer.getInteger("uda.interval", 10000)));
        return settings;
    }

    /** Arguments: [port]; else the system property uda.port, default 7400. */
    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : Integer.getInteger("uda.port", 7400);
        UdaListenerManager listener = start(System.getProperty("uda.user", "demo"),
            System.getProperty("uda.password", "demo"), sampleSettings("UdaListener", port));
        System.out.println("UDA listener " + listener.getName() + " for proxy " + listener.getProxyName()
            + " listening on port " + listener.getPort());
        Thread.currentThread().join();
    }
}
