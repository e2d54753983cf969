// Stand-in for the ePI application server (host): access to the host's lock manager.
package mellano.epi.lock;

public class LockManagerFactory {
    private static final LockManager manager = new LockManager();

    public static LockManager get() {
        return manager;
    }
}
