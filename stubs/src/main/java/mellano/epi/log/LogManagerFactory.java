// Stand-in for the ePI application server (host): access to the host's log manager.
package mellano.epi.log;

public class LogManagerFactory {
    private static final LogManagerCls manager = new LogManagerCls();

    public static LogManagerCls get() {
        return manager;
    }
}
