// Stand-in for the ePI application server (host): a refused client login.
package mellano.epi.appserver;

public class ClientConnectionException extends Exception {
    static final long serialVersionUID = 1L;

    public ClientConnectionException(String message) {
        super(message);
    }
}
