// Stand-in for the ePI application server (host): a lock released by a session that does not hold it.
package mellano.epi.lock;

public class LockContractException extends LockException {
    static final long serialVersionUID = 1L;

    public LockContractException(String message) {
        super(message);
    }
}
