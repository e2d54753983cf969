// Stand-in for the ePI application server (host): access to the client connection manager.
package mellano.epi.appserver;

public class ClientConnectionManagerFactory {
    private static final ClientConnectionManager manager = new ClientConnectionManager();

    public static ClientConnectionManager get() {
        return manager;
    }
}
