package mellano.epi.proxy.session.bean;

import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.session.EpiSessionId;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * <p>The <code>InternalSession</code> interface is the remote interface
 * through which a proxy session performs requested operations on business
 * objects.
 */
public interface InternalSession extends Remote
{

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param proxyName name of the proxy that the session works with.
     * 
     * @return session id that will be used in subsequent method calls.
     */
    public EpiSessionId createProxySession(String proxyName)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * 
     */
    public void sessionDestroy(EpiSessionId sessionId)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param locale locale to be used when data should be localized.
     * 
     */
    public void setLocale(EpiSessionId sessionId, Locale locale)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param eventHandler <code>ProxyEventHandler</code> object that will be
     *        used to transfer events on client side.
     * 
     * @see mellano.epi.proxy.util.ProxyEventHandler
     */
    public void setEventHandler(
                                EpiSessionId sessionId,
                                ProxyEventHandler eventHandler)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param className business object class name.
     * @param keys string with keys.
     * 
     * @return handle to bean object that was created.
     */
    public ObjectHandle objCreate(
                                  EpiSessionId sessionId,
                                  String className,
                                  String keys)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle object reference string.
     */
    public void objDelete(EpiSessionId sessionId, ObjectHandle objHandle)
     throws ProxyException, RemoteException;

    /**
     * <p>Executes method on object.
     * 
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle object reference string.
     * @param methodRank method rank.
     * @param arguments method parameters.
     * @param returnRanks ranks of parameters passed by reference.
     * 
     * @return MethodResult object with status, return value and parameters
     *         passed by reference.
     */
    public MethodResult methodExecute(
                                      EpiSessionId sessionId,
                                      ObjectHandle objHandle,
                                      int methodRank,
                                      Object[] arguments,
                                      int[] returnRanks)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param className object's class.
     * @param methodRank method rank.
     * @param arguments method parameters.
     * @param returnRanks ranks of parameters passed by reference.
     * 
     * @return MethodResult object with status, return value and parameters
     *         passed by reference.
     */
    public MethodResult methodExecute(
                                      EpiSessionId sessionId,
                                      String className,
                                      int methodRank,
                                      Object[] arguments,
                                      int[] returnRanks)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objRefs a array of object references
     * @param fieldRanks an array of field ranks
     * 
     * @return An array of proxy {@link ExportedObject}. This array corresponds
     *         directly with the array that was provided as the objRefs
     *         argument.
     * 
     * @see ExportedObject
     */
    public ExportedObject[] objSeqGetFields(
                                            EpiSessionId sessionId,
                                            ObjectHandle[] objRefs,
                                            int[] fieldRanks)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle bean object for which field values should be returned.
     * @param fieldRanks array of field ranks for which values should be
     *        returned.
     * 
     * @return instance of exported object for requested object with values
     *         of requested fields.
     */
    public ExportedObject objGetFields(
                                       EpiSessionId sessionId,
                                       ObjectHandle objHandle,
                                       int[] fieldRanks)
     throws ProxyException, RemoteException;

    /**
     * <p>Set values of listed fileds.
     * 
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param exportedObject exported object that will be delivered to
     *        server side.
     * 
     * @see ExportedObject
     */
    public void objSetFields(
                             EpiSessionId sessionId,
                             ExportedObject exportedObject)
     throws ProxyException, RemoteException;

    /**
     * Returns the MetaProxy named proxyName within a session from createProxySession. As the
     * result of a remote call, it must be serializable or exported.
     */
    public MetaProxy getMetaData(EpiSessionId sessionId, String proxyName)
     throws ProxyException, RemoteException;

    /**
     * Returns ExportedObject entries for className within the session. Like every method here, it
     * can fail with ProxyException or RemoteException.
     */
    public ExportedObject[] classOpen(
                                      EpiSessionId sessionId,
                                      String className)
     throws ProxyException, RemoteException;

    /**
     * <p>Lock object with passed reference.
     * 
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle object reference string.
     */
    public void objLock(EpiSessionId sessionId, ObjectHandle objHandle)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle object reference string.
     */
    public void objTryLock(EpiSessionId sessionId, ObjectHandle objHandle)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param objHandle object reference string.
     */
    public void objUnlock(EpiSessionId sessionId, ObjectHandle objHandle)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     */
    public void unlockAll(EpiSessionId sessionId) throws ProxyException,
                                                 RemoteException;

    /**
     * <p>Commits the current transaction of the session.
     * 
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     */
    public void transactionCommit(EpiSessionId sessionId)
     throws ProxyException, RemoteException;

    /**
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param refIds an array containing id references of session objects.
     * @exception RemoteException Thrown if a communication error has
     *            occurred with the remote object.
     * @exception ProxyException Thrown if a local exception occurs during the
     *            the current operation.
     */
    public void objSeqAddRef(EpiSessionId sessionId, int[] refIds)
     throws ProxyException, RemoteException;

    /**
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param refIds an array containing id references of session objects.
     * @exception RemoteException Thrown if a communication error has
     *            occurred with the remote object.
     * @exception ProxyException Thrown if a local exception occurs during the
     *            the current operation.
     */
    public void objSeqRelease(EpiSessionId sessionId, int[] refIds)
     throws ProxyException, RemoteException;

    /**
     * <p>Starts a new transaction for the session.
     * 
     * @exception ProxyException on error occurred
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     */
    public void transactionStart(EpiSessionId sessionId)
     throws ProxyException, RemoteException;

    /**
     * <p>Rolls back the current transaction of the session.
     * 
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     */
    public void transactionRollback(EpiSessionId sessionId)
     throws ProxyException, RemoteException;

    /**
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param eventType the type of event to be registered.
     * @param objHandle object reference string.
     */
    public void eventAdd(
                         EpiSessionId sessionId,
                         EventType eventType,
                         String objHandle)
     throws ProxyException, RemoteException;

    /**
     * <p>Removes events of the passed type registered for the passed object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     * @param type the type of event to be removed.
     * @param objHandle object reference string.
     * @exception RemoteException Thrown if a communication error has
     *            occurred with the remote object.
     * @exception ProxyException Thrown if a local exception occurs during the
     *            the current operation.
     */
    public void eventRemove(
                            EpiSessionId sessionId,
                            EventType type,
                            String objHandle)
     throws ProxyException, RemoteException;

    /**
     * <p>Interupts execution in the session.
     * 
     * @exception ProxyException on error occured
     * @exception RemoteException thrown if a communication error has
     *         occurred with the remote object.
     * 
     * @param sessionId the session id returned by
     *        {@link #createProxySession(String) createProxySession(...)}
     */
    public void interruptSession(EpiSessionId sessionId)
     throws ProxyException, RemoteException;

}
