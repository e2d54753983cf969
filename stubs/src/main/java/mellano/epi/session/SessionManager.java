// Stand-in for the ePI application server (host): control of running host sessions.
package mellano.epi.session;

public class SessionManager {

    /** Interrupts the thread that is working in the session, if any. */
    public void interruptSession(EpiSessionId id) throws EpiSessionException {
        EpiSessionContext.findSession(id).interruptWorker();
    }
}
