// Stand-in for the ePI application server (host): an unchecked illegal argument.
package mellano.epi.error;

public class EpiIllegalArgumentException extends IllegalArgumentException {
    static final long serialVersionUID = 1L;

    public EpiIllegalArgumentException(String message) {
        super(message);
    }

    public EpiIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
