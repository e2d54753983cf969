// Stand-in for the ePI application server (host): base of stateless session beans that create
// host sessions and bind them to the calling thread for the length of a call.
package mellano.epi.session;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class EpiStatelessSessionBean implements SessionBean {
    private SessionContext sessionContext;

    public void setSessionContext(SessionContext ctx) {
        sessionContext = ctx;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /** Creates a host session for the caller of this bean. */
    public EpiSessionId createSession() throws EpiSessionException, EpiSessionNotActiveException {
        return EpiSessionContext.create(sessionContext.getCallerPrincipal().getName()).getSessionId();
    }

    /** Removes the host session. */
    public void remove(EpiSessionId id) throws InvalidSessionIdException {
        EpiSessionContext.remove(id);
    }

    protected void setEpiSessionContext(EpiSessionId id) throws InvalidSessionIdException, EpiSessionException {
        EpiSessionContext.findSession(id).setCurrentSession();
    }

    protected InternalSessionContext getInternalSession() throws EpiSessionException {
        EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
        if (ctx == null) {
            throw new EpiSessionException("no session is bound to this thread");
        }
        return ctx;
    }

    protected void unsetEpiSessionContext() throws InvalidSessionIdException {
        EpiSessionContext.unsetCurrentSession();
    }
}
