// Stand-in for the ePI application server (host): a host singleton that is not available.
package mellano.epi.error;

public class SingletonNotSetException extends RuntimeException {
    static final long serialVersionUID = 1L;

    public SingletonNotSetException(String message) {
        super(message);
    }
}
