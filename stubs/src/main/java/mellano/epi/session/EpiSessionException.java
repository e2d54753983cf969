// Stand-in for the ePI application server (host): a failure of the host's session service.
package mellano.epi.session;

public class EpiSessionException extends Exception {
    static final long serialVersionUID = 1L;

    public EpiSessionException(String message) {
        super(message);
    }
}
