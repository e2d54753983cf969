// Stand-in for the ePI application server (host): a logged-in user's connection to the beans
// deployed under one connection name.
package mellano.epi.appserver;

import java.security.PrivilegedAction;

public class ClientConnection {
    private static final ThreadLocal caller = new ThreadLocal();

    private final Object home;
    private final String user;

    ClientConnection(Object home, String user) {
        this.home = home;
        this.user = user;
    }

    /** The user of the doAs call running on this thread, or null. */
    static String currentUser() {
        return (String) caller.get();
    }

    /** The home of the bean deployed under this connection's name. */
    public Object lookup() {
        return home;
    }

    /** Runs action as this connection's user. */
    public Object doAs(PrivilegedAction action) {
        Object previous = caller.get();
        caller.set(user);
        try {
            return action.run();
        } finally {
            caller.set(previous);
        }
    }
}
