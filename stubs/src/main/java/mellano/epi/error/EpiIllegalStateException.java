// Stand-in for the ePI application server (host): an unchecked illegal state.
package mellano.epi.error;

public class EpiIllegalStateException extends IllegalStateException {
    static final long serialVersionUID = 1L;

    public EpiIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
