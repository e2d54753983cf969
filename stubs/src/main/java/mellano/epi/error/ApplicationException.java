// Stand-in for the ePI application server (host): base of the application's checked exceptions.
package mellano.epi.error;

public class ApplicationException extends Exception {
    static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
