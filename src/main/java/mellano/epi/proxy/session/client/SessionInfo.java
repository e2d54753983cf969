/*
 * Declares the client side of one proxy session: its lifecycle (destroy, busy marking, expiry),
 * connection, host and locale data, and remote operations on classes, objects, events, locks and
 * transactions. Each remote operation may fail with ProxyException or RemoteException.
 * SessionInfoCls in this document implements it by passing each operation, together with its
 * stored session id, to a ProxySession bean.
 */
package mellano.epi.proxy.session.client;

import mellano.epi.appserver.ClientConnection;
import mellano.epi.proxy.Msg;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.session.EpiSessionId;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Locale;

public interface SessionInfo {
   
   /**
    * In SessionInfoCls a second call returns at once, and a failure in any teardown step is
    * printed rather than thrown.
    */
   public void destroy() throws ProxyException;
  
   public ClientConnection getClientConnection();
   
   public InetAddress getClientHost();
   
   /**
    * Stores the address only; in SessionInfoCls nothing in this type compares it or acts on it.
    */
   public void setClientHost(final InetAddress hostName);
   
   /**
    * In SessionInfoCls this Msg follows the last setLocale call and starts at the JVM default
    * locale.
    */
   public Msg getLocalizedMsg();

   /**
    * The string form of the id that getEpiSessionId returns.
    */
   public String getSessionId();
   
   /**
    * Calls are meant to come in pairs, true before work and false after. In SessionInfoCls a
    * session with work in progress never expires, and each false call restarts the idle deadline.
    */
   public void setBusy(boolean isBusy);
   
   public EpiSessionId getEpiSessionId();
   
   public ExportedObject[] classOpen(
         String className) 
   throws  ProxyException, RemoteException;

   public void eventAdd(
         ProxyEventHandler evtHandler, 
         EventType evtType, 
         String name) 
   throws  ProxyException, RemoteException;
   
   public void eventRemove(
         EventType evtType, 
         String name) 
   throws  ProxyException, RemoteException;
   
   public MetaProxy getMetaData(
         String proxyName) 
   throws  ProxyException, RemoteException;

   /**
    * This overload names a class by string. The overload below it takes an ObjectHandle instead.
    * Both return a MethodResult built from the given ranks.
    */
   public MethodResult methodExecute(
         String className,
         int    methRank,
         Object[] inFields,
         int[] resultFieldRanks)
   throws  ProxyException, RemoteException;

   public MethodResult methodExecute(
         ObjectHandle objHndl, 
         int    methRank,
         Object[] inFields,
         int[]    resultFieldRanks) 
   throws  ProxyException, RemoteException;

   public ObjectHandle objCreate(
         String className,
         String keys) 
   throws  ProxyException, RemoteException;
   
   public void objDelete(
         ObjectHandle objHndl) 
   throws  ProxyException, RemoteException;

   public ExportedObject objGetFields(
         ObjectHandle objHndl,
         int[]    fieldRanks) 
   throws  ProxyException, RemoteException;
   
   public void objLock(
         ObjectHandle objHndl) 
   throws  ProxyException, RemoteException;

   public ExportedObject[] objSeqGetFields(
         ObjectHandle[] objHndls,
         int[] fieldRanks) 
   throws  ProxyException, RemoteException;
   
   /**
    * Takes int indexes rather than ObjectHandles, unlike the other object calls.
    */
   public void objSeqRelease(
         int[] objIndex) 
   throws  ProxyException, RemoteException;

   public void objSetFields(
         ExportedObject dataObj) 
   throws  ProxyException, RemoteException;

   public void objTryLock(
         ObjectHandle objHndl) 
   throws  ProxyException, RemoteException;
   
   public void objUnlock(
         ObjectHandle objHndl) 
   throws  ProxyException, RemoteException;

   /**
    * currentTime is compared with a deadline in milliseconds, as from System.currentTimeMillis.
    */
   public boolean hasExpired(
         long currentTime);
   
   /**
    * In SessionInfoCls this also replaces the Msg that getLocalizedMsg returns.
    */
   public void setLocale(
         Locale locale) 
   throws  ProxyException, RemoteException;
   
   public void transactionCommit()
   throws ProxyException, RemoteException;
   
   public void transactionRollback()
   throws ProxyException, RemoteException;
   
   public void transactionStart()
   throws ProxyException, RemoteException;
   
   /**
    * Takes no handle, unlike objUnlock, and acts for the whole session.
    */
   public void unlockAll()
   throws ProxyException, RemoteException;
   
}
