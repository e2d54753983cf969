// Stand-in for the ePI application server (host): a session id that names no live session.
package mellano.epi.session;

public class InvalidSessionIdException extends EpiSessionException {
    static final long serialVersionUID = 1L;

    public InvalidSessionIdException(String message) {
        super(message);
    }
}
