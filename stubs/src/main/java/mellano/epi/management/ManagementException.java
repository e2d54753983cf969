// Stand-in for the ePI application server (host): a failure of a managed service.
package mellano.epi.management;

public class ManagementException extends Exception {
    static final long serialVersionUID = 1L;

    public ManagementException(String message) {
        super(message);
    }

    public ManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
