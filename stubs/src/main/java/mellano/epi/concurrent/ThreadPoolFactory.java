// Stand-in for the ePI application server (host): the host's named thread pools. The host
// configures one pool, "default", which a null name also selects.
package mellano.epi.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mellano.epi.management.ManagementException;

public class ThreadPoolFactory {
    public static final String DEFAULT_POOL = "default";

    private static final ThreadPoolFactory factory = new ThreadPoolFactory();

    private final ExecutorService defaultPool = Executors.newCachedThreadPool(job -> {
        Thread t = new Thread(job, "epi-pool");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPoolFactory get() {
        return factory;
    }

    public ExecutorService validateThreadPool(String name) throws ManagementException {
        if (name != null && !name.equals(DEFAULT_POOL)) {
            throw new ManagementException("unknown thread pool " + name);
        }
        return defaultPool;
    }

    public void execute(String name, Runnable job) throws ManagementException {
        validateThreadPool(name).execute(job);
    }
}
