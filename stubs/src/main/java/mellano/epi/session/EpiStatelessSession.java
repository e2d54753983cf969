// Stand-in for the ePI application server (host): remote interface of a stateless session bean
// that keeps host sessions.
package mellano.epi.session;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface EpiStatelessSession extends EJBObject {
    void remove(EpiSessionId id) throws InvalidSessionIdException, RemoteException;
}
