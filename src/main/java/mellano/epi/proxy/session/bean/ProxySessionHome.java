package mellano.epi.proxy.session.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface that provides for the creation of the session bean that
 * provides the remote behavior for the Proxy Session Bean.
 */
public interface ProxySessionHome extends EJBHome
{

    /**
     * Create an instance of ProxySession.
     * 
     * @return ProxySession.
     * @throws RemoteException
     *             when the there is a problem at the container.
     * @throws CreateException
     *             when the session bean cannot be created.
     */
    public ProxySession create() throws RemoteException, CreateException;
}
