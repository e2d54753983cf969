// Stand-in for the ePI application server (host): the session service does not take new sessions.
package mellano.epi.session;

public class EpiSessionNotActiveException extends EpiSessionException {
    static final long serialVersionUID = 1L;

    public EpiSessionNotActiveException(String message) {
        super(message);
    }
}
