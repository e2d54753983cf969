// Stand-in for the ePI application server (host): a lock that could not be taken.
package mellano.epi.lock;

public class LockException extends Exception {
    static final long serialVersionUID = 1L;

    public LockException(String message) {
        super(message);
    }
}
