/*
 * Holds one logged-in proxy session. The constructor first gets a ClientConnection from the
 * ClientConnectionManager. Then, inside the connection's doAs, it creates a ProxySession bean and
 * a session id for the named proxy. After that each remote operation is passed to the bean
 * together with that id. Once destroy sets the bean to null, those passing methods throw
 * NullPointerException. setBusy and hasExpired share the busy count and the expiresAt deadline so
 * that a caller can drop idle sessions. setLocale picks its Msg from a map that every instance
 * shares.
 */
package mellano.epi.proxy.session.client;

import mellano.epi.appserver.ClientConnection;
import mellano.epi.appserver.ClientConnectionException;
import mellano.epi.appserver.ClientConnectionManager;
import mellano.epi.appserver.ClientConnectionManagerFactory;
import mellano.epi.proxy.Msg;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.session.bean.ProxySession;
import mellano.epi.proxy.session.bean.ProxySessionHome;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyAuthenticationException;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyIllegalArgumentException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.InvalidSessionIdException;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Map;

import javax.ejb.RemoveException;

public class SessionInfoCls implements SessionInfo {
   
   /**
    * Shared by all sessions and keyed by Locale.toString(), so each locale's Msg can be reused
    * instead of built per session.
    */
   private static Map /*String, Msg*/ mLocalizedMsgs =
      JdkCompatibilityHelperFactory.get().createConcurrentHashMap();
   
   /**
    * Assigned inside the privileged action in sessionLogin, after the bean exists.
    */
   private EpiSessionId sessionId = null;
   /**
    * Set to null by destroy. That null is how a repeated destroy knows there is nothing left to
    * tear down.
    */
   private ProxySession session = null;
   /**
    * Starts at the JVM default locale and is replaced by setLocale.
    */
   private Msg localizedMsg = new Msg(Locale.getDefault());
   private ClientConnection clientConnection;
   private String proxyName;
   private InetAddress clientHost = null;
   /**
    * Milliseconds, since it is added to System.currentTimeMillis(). A value of zero or less turns
    * expiry off, because hasExpired requires timeout > 0.
    */
   private int timeout;
   /**
    * Set at construction and at the end of each call, as that time plus timeout.
    */
   private long expiresAt;
   /**
    * Number of setBusy(true) calls not yet matched by setBusy(false).
    */
   private int busy = 0;
    
   public SessionInfoCls (
         final String userName, 
         final String passWord, 
         final String connName,
         final String proxyName,
         int sessionTimeout) 
   throws RemoteException, ProxyException {
      this.proxyName = proxyName;
      this.timeout = sessionTimeout;
      // The deadline is set before login, so login time counts toward the first idle period.
      this.expiresAt = System.currentTimeMillis() + this.timeout;
      // If this throws, the constructor fails and no instance reaches the caller.
      sessionLogin(userName, passWord, connName, proxyName);
   }
   
   private void sessionLogin(
         final String userName, 
         final String passWord, 
         final String connName,
         final String proxyName)
   throws ProxyException {
      
      try {
         
         ClientConnectionManager ccm  = 
            ClientConnectionManagerFactory.get();
         // A refused connection is reported as an authentication failure
         // (expAuthenticationFailedCN), keeping the cause.
         clientConnection = ccm.get(connName, userName, passWord);
               
      } catch (ClientConnectionException cce) {

         // unable to login into vertical
         throw new ProxyAuthenticationException(null, Msg.expAuthenticationFailedCN, cce);
      }
      
      // A null connection without an exception is reported as an illegal login argument
      // (expMissingParamCN), not as an authentication failure.
      if (clientConnection == null) {

         // The first argument names the operation that lacked a parameter.
         throw new ProxyIllegalArgumentException(
               "login",
               Msg.expMissingParamCN);
      }
      
      try {
         
         // the action returns the exception it caught, or null on success
         PrivilegedAction pa = new PrivilegedAction() {
            public Object run() {
               try {
                  ProxySessionHome home = (ProxySessionHome)
                  clientConnection.lookup();
                  // The bean is stored in the field before createProxySession runs. If that call
                  // fails, the outer catch can still find the bean and remove it.
                  ProxySession session = home.create();
                  
                  // The qualified name is needed because the local variable session hides the
                  // field.
                  SessionInfoCls.this.session = session;
                  SessionInfoCls.this.sessionId = 
                     session.createProxySession(proxyName);
                  
               } catch (Exception e) {
                  return e;
               }
               return null;
            }
         };
         
         // The value returned is whatever run() returned, so a non-null value is the exception the
         // action caught.
         Object retval = clientConnection.doAs(pa);
         
         if (retval != null) {
            // Rethrown here so that the catch below handles it the same way as a failure of doAs
            // itself.
            throw (Exception) retval;
         }
         
      } catch (Exception e) {
         // Failures from the action and from doAs itself both become authentication failures with
         // expAuthenticationFailedCN. A bean already created is removed, since no session object
         // remains to do it.
         if (session != null) {
            try {
               session.remove();
            } catch (Exception re) {
               re.printStackTrace();
            }
         }
         throw new ProxyAuthenticationException(null, Msg.expAuthenticationFailedCN, e);
      }
   }

   /**
    * Like the other remote operations below, this passes the stored session id first, returns the
    * bean's result unchanged, and lets its exceptions propagate.
    */
   public ExportedObject[] classOpen(
         String className) 
   throws ProxyException, RemoteException {

      return session.classOpen(sessionId, className);
   }
   
   /**
    * Synchronized so that two threads can't tear down the same bean at once. The three steps end
    * the proxy session, release the id, and remove the bean. Each step has its own try, so a
    * failure in one still lets the later ones run.
    */
   public synchronized void destroy() throws ProxyException {

      if (session == null) {
         return;
      }
      try {
         session.sessionDestroy(sessionId);
      } catch (ProxyException e) {
         e.printStackTrace();
      } catch (RemoteException e) {
         e.printStackTrace();
      }
      try {
         session.remove(sessionId);
      } catch (InvalidSessionIdException e) {
         e.printStackTrace();
      } catch (RemoteException e) {
         e.printStackTrace();
      }
      
      try {
         session.remove();
      } catch (RemoteException e) {
         e.printStackTrace();
      } catch (RemoveException e) {
         e.printStackTrace();
      }
     
      // From here on the forwarding methods throw NullPointerException, and a later destroy
      // returns at the null check.
      session = null;
   }
   
   public void eventAdd(
         ProxyEventHandler evtHandler, 
         EventType evtType, 
         String name) 
   throws ProxyException, RemoteException {
      
      // A null handler leaves the previously set handler in place and only adds the subscription.
      if (evtHandler != null) {
         session.setEventHandler(sessionId, evtHandler);
      }
      session.eventAdd(sessionId, evtType, name);
   }
   
   public void eventRemove(
         EventType evtType, 
         String name) 
   throws ProxyException, RemoteException {
      
      session.eventRemove(sessionId, evtType, name);
   }
   
   public ClientConnection getClientConnection() { 
      
      return clientConnection; 
   }
   
   /**
    * Synchronized together with setClientHost, so a reader sees the latest address written from
    * another thread.
    */
   public synchronized InetAddress getClientHost() { return clientHost; }
   
   public Msg getLocalizedMsg() { return localizedMsg; }
   
   public MetaProxy getMetaData(
         String proxyName) 
   throws ProxyException, RemoteException {
      
      return session.getMetaData(sessionId, proxyName);
   }
   
   public String getSessionId() { return sessionId.toString(); }
   
   public EpiSessionId getEpiSessionId() { return sessionId; }
   
   /**
    * Expired only when expiry is on, no work is in progress, and the deadline has passed. For
    * example, with timeout 60000 and the last setBusy(false) at 1000, expiresAt is 61000.
    * hasExpired(61000) returns true when busy is 0, while hasExpired(60999) returns false.
    */
   public boolean hasExpired(long now) {
      
      return timeout > 0 && busy == 0 && expiresAt <= now;
   }
   
   /**
    * Passes className, methRank, inFields and resultFieldRanks to the bean unchanged.
    */
   public MethodResult methodExecute(
         String className,
         int    methRank,
         Object[] inFields,
         int[] resultFieldRanks)
   throws ProxyException, RemoteException {
         
      return session.methodExecute(sessionId, 
                                    className,
                                    methRank, 
                                    inFields, 
                                    resultFieldRanks);
   }

   /**
    * Same as the overload above, but targets the object behind objHndl.
    */
   public MethodResult methodExecute(
         ObjectHandle objHndl, 
         int    methRank,
         Object[] inFields,
         int[]    resultFieldRanks) 
   throws ProxyException, RemoteException {
      
      return session.methodExecute(sessionId, 
                                    objHndl, 
                                    methRank, 
                                    inFields, 
                                    resultFieldRanks);
   }

   /**
    * keys is passed through as a single string. The returned handle is what the obj* operations
    * take.
    */
   public ObjectHandle objCreate(
         String className,
         String keys) 
   throws ProxyException, RemoteException {
      
      return session.objCreate(sessionId, 
                                className, 
                                keys);
   }
   
   public void objDelete(
         ObjectHandle objHndl) 
   throws ProxyException, RemoteException {
      
      session.objDelete(sessionId, 
                         objHndl);
   }

   public ExportedObject objGetFields(
         ObjectHandle objHndl,
         int[]    fieldRanks) 
   throws ProxyException, RemoteException {
      
      return session.objGetFields(sessionId, 
                                   objHndl, 
                                   fieldRanks);
   }
   
   public void objLock(
         ObjectHandle objHndl) 
   throws ProxyException, RemoteException {
      
      session.objLock(sessionId, 
                       objHndl);
   }

   /**
    * One call covers many handles, with the same field ranks applied to each one.
    */
   public ExportedObject[] objSeqGetFields(
         ObjectHandle[] objHndls,
         int[] fieldRanks) 
   throws ProxyException, RemoteException {
      
      return session.objSeqGetFields(sessionId, 
                                      objHndls, 
                                      fieldRanks);
   }
   
   /**
    * objIndex values go to the bean as given, and no handle is looked up here.
    */
   public void objSeqRelease(
         int[] objIndex) 
   throws ProxyException, RemoteException {
      
      session.objSeqRelease(sessionId, 
                             objIndex);
   }

   public void objSetFields(
         ExportedObject dataObj) 
   throws ProxyException, RemoteException {
      
      session.objSetFields(sessionId, 
                            dataObj);
   }

   public void objTryLock(
         ObjectHandle objHndl) 
   throws ProxyException, RemoteException {
      
      session.objTryLock(sessionId, 
                          objHndl);
   }
   
   public void objUnlock(
         ObjectHandle objHndl) 
   throws ProxyException, RemoteException {
      
      session.objUnlock(sessionId, 
                         objHndl);
   }
   
   /**
    * Only setBusy(false) renews the deadline. The idle period therefore counts from the end of the
    * last piece of work, not from its start.
    */
   public synchronized void setBusy(boolean isBusy) { 
      if (isBusy) {
         busy++;
      } else {
         busy--;
         expiresAt = System.currentTimeMillis() + timeout;
      }
   }
   
   public synchronized void setClientHost(InetAddress hostName) { 
      
      clientHost = hostName; 
   }
   
   public void setLocale(Locale clientLocale) 
   throws ProxyException, RemoteException {
      
      // The key is Locale.toString(), for example "fr_FR". A null clientLocale throws
      // NullPointerException here, before anything changes.
      localizedMsg = (Msg) mLocalizedMsgs.get(clientLocale.toString());
      
      // Get, then put, without a lock. Two sessions may each build a Msg for a new locale, and the
      // later put replaces the earlier entry.
      if (localizedMsg == null) {
         localizedMsg = new Msg(clientLocale);
         mLocalizedMsgs.put(clientLocale.toString(), localizedMsg);
      }
      // The local Msg is already switched at this point. If this remote call throws,
      // getLocalizedMsg still returns the new locale's Msg.
      session.setLocale(sessionId, clientLocale);
   }
   
   /**
    * Commit, rollback and start below only pass the session id. Any transaction state lives in the
    * bean.
    */
   public void transactionCommit() 
   throws ProxyException, RemoteException {
      
      session.transactionCommit(sessionId);   
   }
   
   public void transactionRollback() 
   throws ProxyException, RemoteException {
         
      session.transactionRollback(sessionId);
   }

   public void transactionStart() 
   throws ProxyException, RemoteException {
      
      session.transactionStart(sessionId);   
   }
   
   public void unlockAll() throws ProxyException, RemoteException
   {
      session.unlockAll(sessionId);      
   }
}
