package mellano.epi.proxy.uda;

import mellano.epi.concurrent.ThreadPoolFactory;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.SerialSchedulableCls;
import mellano.epi.management.StatisticsContext;
import mellano.epi.management.StatisticsLevel;
import mellano.epi.management.StatisticsReporter;
import mellano.epi.management.load.BalanceTarget;
import mellano.epi.management.load.LoadBalancerCls;
import mellano.epi.net.SocketConfig;
import mellano.epi.net.SocketManagerFactory;
import mellano.epi.session.EpiSessionContext;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  UdaListenerManager - This class handles the Schedulable entry methods and MBean management interface
 *  (configuration parameters) for a UdaListener
 *
**/

public class UdaListenerManager extends SerialSchedulableCls implements UdaListenerManagerMBean, StatisticsReporter {

    // A service attribute naming the load balancer class of this Balanceable target.
    private Class loadBalancer = LoadBalancerCls.class;

    // A service attribute giving the load balancing refresh interval.
    private int refreshInterval = 60000;  // Default: 1 minute

    /**
     * Built once in the constructor and never replaced; every MBean getter, start, stop and
     * statistics call delegates to it.
     */
    private UdaListener listener;

    private static final Log log = LogManagerCls.findLog(UdaListenerManager.class);

    private static final String threadPoolCN = "ThreadPool";

    /**
     * Stays null when no ThreadPool setting is given, and in that case no pool name is validated.
     */
    private String threadPool = null;
    private SocketConfig netConfig = null;


    // The 'retryRange' used when 'useNextPort' is set and no 'retryRange' was given.
    private static final int upperLimitNumRetriesCN = 100;

    // @throws ManagementException
    public UdaListenerManager(HashMap initialSettings) throws ManagementException {
        super(initialSettings);

        // Set the Statistics Level param setting
        StatisticsLevel statsLevel = StatisticsLevel.basicCN;
        // When no StatisticsLevel is given, the listener starts at the basic level.
        String strValue = (String) initialSettings.get("StatisticsLevel");
        if (strValue != null)
            statsLevel = StatisticsLevel.valueOf(strValue);

        // Set the Load Balancer class name param setting
        String lbClassName = (String) initialSettings.get("lbClass");
        if (lbClassName != null) {
            try {
                // A bad lbClass name stops construction with a ManagementException that keeps the
                // ClassNotFoundException as its cause.
                loadBalancer = Class.forName(lbClassName);
            } // end try block
            catch (ClassNotFoundException e) {
                throw new ManagementException(e.getMessage(), e);
            }
        } // end if

        // MBean Readable Service Attribute Parameters
        Integer tempInt = (Integer) initialSettings.get("RefreshInterval");
        if (tempInt != null)
            refreshInterval = tempInt.intValue();

        String serviceName = this.getName();


        // Get UDA Listener configuration settable parameters
        String host;
        Integer port;
        String connectionName;

        //Set the proxyName from the XML parameter
        String proxyName = (String) initialSettings.get("proxyName");
        // A missing or empty proxyName is rejected. connectionName below rejects only null, so an
        // empty connectionName is accepted.
        if ((proxyName == null) || proxyName.equals(""))
            throw new ManagementException(
                mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMissingFieldCN, "proxyName"));

        host = (String) initialSettings.get("lbHostName");
        if (host == null) {
            try {
                try
                {
                    // Any failure of this reflective lookup or call falls back to the numeric
                    // address. This includes the method being absent, so the canonical name is a
                    // best effort.
                    Method method = InetAddress.class.getMethod("getCanonicalHostName", (Class[]) null);
                    host = (String) method.invoke(InetAddress.getLocalHost(), (Object[]) null);
                } catch (Exception e) // fall back to the host address
                {
                    // getLocalHost can still throw UnknownHostException here. The outer catch
                    // reports that as a missing "host" setting.
                    host = InetAddress.getLocalHost().getHostAddress();
                }
            } // end try block
            catch (UnknownHostException e) {
                String msg = mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMissingFieldCN, "host");
                throw new ManagementException(msg, e);
            }
        } // end if

        port = (Integer) initialSettings.get("port");
        if (port == null) {
            String msg = mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMissingFieldCN, "port");
            throw new ManagementException(msg);
        }

        // Zero and negative ports are rejected with the service name and the value. There is no
        // upper bound check here.
        if (port.intValue() <= 0) {
            String msg = mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expInvalidPortCN,
                                                       serviceName, port.toString());
            throw new ManagementException(msg);
        }

        connectionName = (String) initialSettings.get("connectionName");
        if (connectionName == null) {
            String msg = mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMissingFieldCN, "connectionName");
            throw new ManagementException(msg);
        }


        // Get the UDA Listener static settable parameters
        boolean tcpNoDelay = false;
        int retryRange = 0;


        // Set the boolean tcpNoDelay option
        Boolean tempBool = (Boolean) initialSettings.get("tcpNoDelay");
        if (tempBool != null)
            tcpNoDelay = tempBool.booleanValue();

        // Set the 'retryRange' from the XML attribute
        // If a fixed 'retryRange' was specified, it overrides the 'useNextPort' boolean
        tempInt = (Integer) initialSettings.get("retryRange");
        // An explicit retryRange always wins, even 0, so useNextPort is ignored whenever
        // retryRange is present. With useNextPort=true and no retryRange the range is 100.
        if (tempInt != null) {
            retryRange = tempInt.intValue();
        } else {
            // No 'retryRange' was specified so look for 'useNextPort'
            // If set to 'true', we default to the range specified by
            // 'upperLimitNumRetriesCN'. If set to false (default),
            // the 'retryRange' of 0 is used.
            tempBool = (Boolean) initialSettings.get("useNextPort");
            if (tempBool != null && tempBool.booleanValue())
                retryRange = upperLimitNumRetriesCN;
        }

        // Set the name of the thread pool to be used for the worker threads
        threadPool = (String) initialSettings.get(threadPoolCN);

        if (threadPool != null) {
            // A pool name is checked only when one is configured, so a bad name fails construction
            // rather than start().
            ThreadPoolFactory.get().validateThreadPool(threadPool);
        }

        // Set the name of the network pool to be used for the sockets
        String netConfigName = (String) initialSettings.get("NetConfig");
        // netConfigName may be null, and the result is passed as is. getNetConfigId copes with a
        // null netConfig.
        netConfig = SocketManagerFactory.get().getSocketConfig(netConfigName);

        // Construct the UdaListener
        listener = new UdaListener(serviceName, proxyName, host, port, connectionName, retryRange, threadPool, new HashMap(initialSettings), netConfig, statsLevel);

        if (log.canLogDebug()) {
            log.debug("lbHostName: " + host);
            log.debug("ProxyName: " + listener.getProxyName());
            log.debug("Port: " + port);
            log.debug("retryRange: " + retryRange);
            log.debug("connectionName: " + connectionName);
            log.debug("threadPool: " + threadPool);
            log.debug("NetConfig: " + netConfigName);
        }
    }


    /**
     * Balanceable
     *
     * @see mellano.epi.management.load.Balanceable#getTarget
    **/

    public BalanceTarget getTarget() {
        // The target is "host:port", for example "app01:7001", weighted by the current session
        // count. The host is lbHostName or the resolved local name.
        String destination = listener.getHost() + ":" + listener.getPort();

        if (log.canLogDebug())
            log.debug("UDA Listener Service (" + this.getProxyName() +
                                ") - getTarget() returning BalanceTarget(\"" + destination + "\", " + listener.getNumSessions() + ")");
        return new BalanceTarget(destination, listener.getNumSessions());
    }


    /**
     * NetConsumer
     *
     * @see mellano.epi.net.NetConsumer#getNetConfigId
    **/

    public String getNetConfigId() {
        // Returns null when no socket config was resolved.
        return ((netConfig == null) ? null : netConfig.getId());
    }

    /**
     * Load balancing attributes
    **/

    public Class getLoadBalancer() {
        return loadBalancer;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        // Only stores the value. Zero or negative intervals are not rejected.
        this.refreshInterval = refreshInterval;
    }

    /**
     * UdaListenerManagerMBean Methods
     *
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getHost
    **/

    public String getHost() {
        return listener.getHost();
    }


    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getPort
    **/

    public int getPort() {
        return listener.getPort();
    }


    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getProxyName
    **/

    public String getProxyName() {
        return listener.getProxyName();
    }


    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getConnections
    **/

    public int getConnections() {
        return listener.getNumConnections();
    }

    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getSessions
    **/

    public int getSessions() {
        return listener.getNumSessions();
    }


    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#showStatistics
    **/

    public String showStatistics() {
        StatisticsContext statsContext = new StatisticsContext();
        // Always reports at the all level, whatever level is currently configured, unlike
        // getStatistics.
        return listener.showStatistics(this.getName(), statsContext, StatisticsLevel.allCN);
    }


    /**
     * @see mellano.epi.proxy.uda.UdaListenerManagerMBean#getThreadPool
     *
    **/

    public String getThreadPool() {
        return threadPool;
    }


    /**
     * Schedulable Methods
    **/

    protected ArrayList persist() {
        // This service has nothing to persist.
        return null;
    }


    /**
     * Runs the listener on the configured thread pool and waits for it to accept connections
    **/

    protected void start() {
        try {
            // The listener is handed to the pool first, then the call blocks until it is ready to
            // accept connections. start() therefore returns only once the listener is up.
            EpiSessionContext.run(threadPool, listener);
            listener.waitForConnection();
        } catch (Exception e) {
            // An EpiIllegalStateException is rethrown unchanged so it is not wrapped twice. Every
            // other exception becomes one, keeping the original as its cause.
            if (e instanceof EpiIllegalStateException)
                throw (EpiIllegalStateException) e;
            throw new EpiIllegalStateException(e.getLocalizedMessage(), e);
        }
    }


    /**
     * Stops the listener
    **/

    protected void stop() {
        listener.stopListener();
    }

    /**
     * @see mellano.epi.management.SerialSchedulableCls#doSerialScheduledTask()
     *
     * Serially perform the housekeeping tasks for the Manager
    **/

    protected void doSerialScheduledTask() {
        // Handle session timeouts
        listener.checkExpiredSessions();
    }


    /**
     * StatisticsReporter
     *
    **/

    public void addStatistics(PrintStream rptStream, StatisticsContext context) {
        // Get the statistics associated with the UdaListener
        if (listener.getStatisticsLevel() != StatisticsLevel.noneCN)
            rptStream.println(listener.showStatistics(this.getName(), context, listener.getStatisticsLevel()));
    }

    /**
     * @see mellano.epi.management.StatisticsReporter#setStatisticsLevel
    **/

    public void setStatisticsLevel(StatisticsLevel statsLevel) {
        // The level lives in the listener. The constructor's StatisticsLevel setting is only its
        // initial value.
        listener.setStatisticsLevel(statsLevel);
    }

    /**
     * @see mellano.epi.management.StatisticsReporter#getStatisticsLevel
    **/

    public StatisticsLevel getStatisticsLevel() {
        return listener.getStatisticsLevel();
    }

    /**
     * @see mellano.epi.management.StatisticsReporter#getStatistics
    **/

    public String getStatistics(boolean clearStatistics) {
        String statistics = null;

        // At the none level a fixed management message is returned instead of statistics.
        // Otherwise the listener's current level is used.
        if (getStatisticsLevel() == StatisticsLevel.noneCN) {
            statistics = mellano.epi.management.Msg.def.get(0);
        } else {
            StatisticsContext statsContext = new StatisticsContext();
            statistics = listener.showStatistics(this.getName(), statsContext, listener.getStatisticsLevel());
        }

        return statistics;
    }

}
