// Stand-in for the ePI application server (host): a transaction in the wrong state.
package mellano.epi.datamanager;

public class TransactionException extends Exception {
    static final long serialVersionUID = 1L;

    public TransactionException(String message) {
        super(message);
    }
}
