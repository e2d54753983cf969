// Stand-in for the ePI application server (host): access to the host's session manager.
package mellano.epi.session;

public class SessionManagerFactory {
    private static final SessionManager manager = new SessionManager();

    public static SessionManager get() {
        return manager;
    }
}
