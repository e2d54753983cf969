package mellano.epi.proxy.uda;

import mellano.epi.management.Schedulable;
import mellano.epi.management.StatisticsReporterMBean;
import mellano.epi.management.load.Balanceable;
import mellano.epi.net.NetConsumer;

/**
 *
 * The <code>UdaListenerManagerMBean</code> interface
 * <ul>
 *   <li>provides the configuration parameter names and values for a UdaListenerManager
 *   <li>provides the MBean JMX management view
 * </ul>
**/

public interface UdaListenerManagerMBean extends Schedulable, Balanceable, NetConsumer, StatisticsReporterMBean {

    /**
     * returns the host name of the UdaListener
    **/

    String getHost();

    /**
     * returns the port number of the UdaListener
    **/

    int getPort();

    /**
     * returns the proxy name of the UdaListener
    **/

    String getProxyName();

    /**
     * returns the number of connections to the UdaListener
    **/

    int getConnections();

    /**
     * returns the number of sessions associated with the UdaListener
    **/

    int getSessions();

    /**
     * returns the name of the thread pool to be used
    **/

    String getThreadPool();

    /**
     * returns the UdaListener statistics as a string
    **/

    String showStatistics();
}
