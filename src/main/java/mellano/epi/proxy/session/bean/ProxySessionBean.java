package mellano.epi.proxy.session.bean;

import mellano.epi.appserver.AppServerInfo;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.datamanager.TransactionException;
import mellano.epi.event.EventService;
import mellano.epi.error.SingletonNotSetException;
import mellano.epi.lock.LockContractException;
import mellano.epi.lock.LockException;
import mellano.epi.lock.LockManager;
import mellano.epi.lock.LockManagerFactory;
import mellano.epi.lock.LockType;
import mellano.epi.lock.Lockable;
import mellano.epi.proxy.Msg;
import mellano.epi.proxy.meta.MetaClass;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyAuthenticationException;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyEventException;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyHelper;
import mellano.epi.proxy.util.ProxyIllegalArgumentException;
import mellano.epi.proxy.util.ProxyLockException;
import mellano.epi.proxy.util.ProxyTransactionException;
import mellano.epi.reflect.BusinessObject;
import mellano.epi.reflect.BusinessObjectCreatedEvent;
import mellano.epi.reflect.BusinessObjectRemovedEvent;
import mellano.epi.reflect.BusinessObjectUpdatedEvent;
import mellano.epi.session.EpiSession;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionException;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.EpiStatelessSessionBean;
import mellano.epi.session.InternalSessionContext;
import mellano.epi.session.InvalidSessionIdException;
import mellano.epi.session.SessionManager;
import mellano.epi.session.SessionManagerFactory;

import java.util.Locale;

import javax.ejb.CreateException;

public class ProxySessionBean
extends EpiStatelessSessionBean
implements InternalSession {

  static final long serialVersionUID = -3997662386012835311L;
  /**
   * Stateless bean instances are pooled and shared between sessions, so this field only holds the
   * context for the call in progress. setSessionContext fills it and unsetSessionContext clears
   * it, and nothing in it may be relied on between calls.
   */
  private transient ProxySessionContext sessContext = null;
  private static final Class proxySessionCtxClass =
    ProxySessionContext.thisClass;

/***************************************
   * 
   * EJB implementation
   *
   ***************************************/  
  public ProxySessionBean() {
    super();
  }
  public void ejbCreate() throws CreateException {}

/***************************************
   * 
   * Business Methods
   *
   ***************************************/  
  /********************************************************
   * createSession method is not supported by ProxySession.
   */
  public  EpiSessionId createSession()
    throws EpiSessionException, EpiSessionNotActiveException {
      // Plain sessions carry no ProxySessionContext, which every other method requires.
      throw new EpiSessionException("createSession() is not supported. " +
                                    "Use createSession( proxyName) instead.");
  }

  /********************************************************
   * Create a session within ProxySession Context.
   * Session id specific information is maintained in ProxySessionContext,
   * which is stored within the internal session.
   */
  public EpiSessionId createProxySession(String proxyName)
    throws ProxyException
  {
    // use this session to store proxy session context-specific information
    EpiSessionId sessionId;
    try {
      //check for user authentication before creating a session
      AppServerInfo aso = AppServerInfoFactory.get();
      String usrPrincipal = getSessionContext().getCallerPrincipal().getName();
      if( !aso.isValidUser( usrPrincipal)) {
        // Checked before any session exists, so a rejected caller leaves nothing behind.
        throw new ProxyAuthenticationException( null, usrPrincipal, Msg.expAuthenticationFailedCN);
      }
      // invoke parent's method of createSession();
      sessionId = super.createSession();
      setEpiSessionContext( sessionId);
      InternalSessionContext iContext = getInternalSession();
      // The proxy session is kept from expiring on its own; it ends through sessionDestroy.
      iContext.getEpiSessionContext().setExpires(false);
      // The context is keyed by its class object, which setSessionContext uses to find it on later
      // calls. It is read back from the internal session so that sessContext is the stored
      // instance.
      iContext.put( proxySessionCtxClass, new ProxySessionContext(iContext));
      sessContext =
        (ProxySessionContext) iContext.get( proxySessionCtxClass);
      
      //check if the proxy exists or not
      MetaProxy mpx = MetaProxy.getNamedProxy( proxyName);
      // The session and its context are already stored when this check fails, so the session is
      // removed before the error is thrown.
      if( mpx == null) {
        Msg lmsg = sessContext.getLocalizedMsg();
        remove( sessionId);
        throw new ProxyIllegalArgumentException(
          lmsg.get(Msg.expInvalidProxyNameCN, proxyName),
          Msg.expInvalidProxyNameCN
        );
      }
      sessContext.setProxy( mpx);
    }
    catch( InvalidSessionIdException ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    catch( EpiSessionException ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      try {
        unsetEpiSessionContext();
      } catch( InvalidSessionIdException ex) {
        // An exception thrown from a finally block replaces the one already in flight. If unbinding
        // fails, the caller sees this expProxyInternalCN exception instead of the original failure.
        throw new ProxyException( ex, Msg.expProxyInternalCN);
      }
    }
    return sessionId;
  } 

/*************************************************************
   * open a class
   */
  public ExportedObject[]
    classOpen( EpiSessionId sessionId, String clsName)
      throws ProxyException
  {
    ExportedObject expObjs[] = null;
    setSessionContext( sessionId);
    try {
      // Every call for one session locks the same ProxySessionContext, which runs calls on that
      // session one at a time, across bean instances.
      synchronized( sessContext) {
        getExportedClass( clsName);
        // null field ranks ask the class helper for all fields
        expObjs = sessContext.getExportedObjects( sessContext.getObjectHandles( clsName), null);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return expObjs;
  }

  /*************************************************************
   * register an Event
   */
  public void
    eventAdd( EpiSessionId sessionId, EventType eventType, String queryString)
      throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        EventService.get().subscribe( getEventConsumer(),
          getEventClass( eventType), getEventSource( eventType, queryString));
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
   catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /*************************************************************
   * unregister an Event notification
   */
  public void
    eventRemove( EpiSessionId sessionId, EventType eventType, String queryString)
      throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        if( !EventService.get().unsubscribe( getEventConsumer(),
              getEventClass( eventType), getEventSource( eventType, queryString))) {
          throw new ProxyEventException( sessContext.getLocalizedMsg(),
            eventType.toString(), queryString);
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
   catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /*******************************************************************
   * get the metadata
   */
  public MetaProxy getMetaData( EpiSessionId sessionId, String proxyName)
    throws ProxyException
  {
    MetaProxy mtpx = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // A proxy already stored in the session wins. proxyName is looked up only when none is set
        // yet, and the result is then kept for later calls.
        mtpx = sessContext.getProxy();
        if( mtpx == null) {
          mtpx = MetaProxy.getNamedProxy( proxyName);
          if( mtpx==null) {
            Msg lmsg = sessContext.getLocalizedMsg();
            throw new ProxyIllegalArgumentException(
              lmsg.get(Msg.expInvalidProxyNameCN, proxyName),
              Msg.expInvalidProxyNameCN
            );
          }
          sessContext.setProxy( mtpx);
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return mtpx;
  }

  /********************************************************
   * interrupt a ProxySession from executing.
   */
  public void interruptSession( EpiSessionId sessionId)
    throws ProxyException
  {
    try {
      SessionManager smgr = SessionManagerFactory.get();
      // This neither binds the session context nor takes its lock, so it can run while another
      // call on the same session holds the lock.
      smgr.interruptSession( sessionId);
    }
    catch( SingletonNotSetException ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    catch( EpiSessionException ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
  }
  /********************************************************
   * Execute a method. The name of the class is specified as parameter by name
   * @param sessionId session id returned by createProxySession
   * @param clsName the class name of the object
   * @param methodRank method Rank
   * @param args array of Object required to invoke the method
   * @param returnFieldsRank ranks of the fields to return
   * @return MethodResult
   */
  public MethodResult methodExecute( EpiSessionId sessionId,
                                 String clsName,
                                 int methodRank,
                                 Object args[],
                                 int[] returnFieldsRank)
    throws ProxyException
    {
        MethodResult mResult = null;
        setSessionContext( sessionId);
        try {
          synchronized( sessContext) {
            ProxyHelper clsHelper = getClassHelper(clsName);
            // A null handle passes the call to the class helper without a target object. The
            // handle overload below passes its handle instead.
            mResult = clsHelper.methodExecute( sessContext, null, methodRank, args, returnFieldsRank);
          }
        }
      catch( ProxyException ex) {
        throw ex;
      }
      catch( Exception ex) {
        throw new ProxyException( ex, Msg.expProxyInternalCN);
      }
      finally {
        unsetSessionContext();
      }
        return mResult;
  }
  
  /********************************************************
   * Execute a method on an Object Handle
   * @param sessionId session id returned by createProxySession
   * @param objHndl Object handle of the object
   * @param methodRank method Rank
   * @param args array of Object required to invoke the method
   * @param returnFieldsRank ranks of the fields to return
   * @return MethodResult
   */
  public MethodResult methodExecute( EpiSessionId sessionId,
                                     ObjectHandle objHndl,
                                     int methodRank,
                                     Object args[],
                                     int[] returnFieldsRank)
    throws ProxyException
  {
    MethodResult mResult = null;
    // objHndl must be non-null. It is read before the session is bound, so a null handle throws
    // NullPointerException without being wrapped.
    String clsName = objHndl.getClassName();
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        ProxyHelper clsHelper = getClassHelper(clsName);
        mResult = clsHelper.methodExecute( sessContext, objHndl, methodRank, args, returnFieldsRank);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return mResult;
  }

  /********************************************************
   * create instance
   */
  public ObjectHandle objCreate( EpiSessionId sessionId, String clsName, String keys)
    throws ProxyException
  {
    ObjectHandle obj = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // the public constructor taking the keys, or the no-argument one without keys
        Class cls = getExportedClass( clsName);
        Object srvObj = ( keys == null || keys.length() == 0)
          ? cls.getConstructor().newInstance()
          : cls.getConstructor( String.class).newInstance( keys);
        obj = sessContext.getObjectHandle( srvObj);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return obj;
  }
  /******************************************************
   * delete an instance
   */
  public void objDelete( EpiSessionId sessionId, ObjectHandle obj)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        Object ctxObj = sessContext.lookupObject( obj);
        if( ctxObj == null) {
          throw new ProxyIllegalArgumentException(
            sessContext.getLocalizedMsg().get(Msg.expInvalidObjHandleCN, obj.toString()),
            Msg.expInvalidObjHandleCN
          );
        }
        ((BusinessObject) ctxObj).remove();
        sessContext.removeObject( obj);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
/*****************************************************
   * get fields of an object specified by object handle
   * This method returns an Exported Object based on an object handle and
   * a set of requested fields list
   */
  public ExportedObject objGetFields( EpiSessionId sessionId,
                                     ObjectHandle objHndl,
                                     int[] fieldRanks)
    throws ProxyException
  {
    ExportedObject expObj = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // An unknown handle or field rank is reported by the context; a ProxyException from it
        // passes through unchanged.
        expObj = sessContext.getExportedObject( objHndl, fieldRanks);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return expObj;
  }
  /***************************************************
   * Lock an object specified by object handle for exclusive update.
   */
  public void objLock( EpiSessionId sessionId, ObjectHandle obj)
    throws ProxyException
  {
    Object ctxObj = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        ctxObj = sessContext.lookupObject( obj);
        Msg lmsg = sessContext.getLocalizedMsg();
        if( ctxObj == null) {
          throw new ProxyIllegalArgumentException(
            lmsg.get(Msg.expInvalidObjHandleCN, obj.toString()),
            Msg.expInvalidObjHandleCN
          );
        }
        // Objects that exist but do not implement Lockable are reported as a lock failure with
        // expObjCannotLockCN, not as a bad argument.
        if( !(ctxObj instanceof Lockable)) {
          throw new ProxyLockException( lmsg, Msg.expObjCannotLockCN, obj.toString());
        }
        try {
          EpiSession epiSession = EpiSessionContext.getCurrentSession();
          Lockable lockableObj = (Lockable) ctxObj;
          LockManager lmgr = LockManagerFactory.get();
          // objTryLock differs only in the last argument passed to lock: -1 here, 100 there.
          lmgr.lock( epiSession, lockableObj, LockType.writeCN, -1);
        }
        catch( LockException ex) {
          throw new ProxyLockException( lmsg, Msg.expObjCannotLockCN, obj.toString(), ex);
        }
      }
    }
   catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }

  /***************************************************
   * Add a sequence of object references. Currently does nothing.
   */
  public void objSeqAddRef( EpiSessionId sessionId, int[] objIndex)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
      }
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }

  /***************************************************
   * Get the fields of a sequence of objects specified by object handles.
   */
  public ExportedObject[]
    objSeqGetFields( EpiSessionId sessionId,
                     ObjectHandle[] objRefs,
                     int[] fieldRanks)
      throws ProxyException
  {
    ExportedObject[] expObjs = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // Handles and field ranks are passed as given; the same field ranks apply to every handle.
        expObjs = sessContext.getExportedObjects( objRefs, fieldRanks);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
    return expObjs;
  }
  /***************************************************
   * Release a sequence of object references.
   */
  public void objSeqRelease( EpiSessionId sessionId, int[] objIndex)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // A null array throws NullPointerException, which is wrapped with expProxyInternalCN.
        // Indexes that are already released or unknown do not stop the loop.
        for( int i=0; i<objIndex.length; i++) {
          try {
            sessContext.removeObject( objIndex[ i]);
          }
          catch( IndexOutOfBoundsException ex) {
            // unknown indexes are ignored
          }
        }
      }
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
/********************************************************
   * Update the fields of the server object from an exported object.
   */
  public void objSetFields( EpiSessionId sessionId, ExportedObject dataObj)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // The target object and its class both come from the handle carried inside the exported
        // object.
        ObjectHandle objHndl = dataObj.getHandle();
        ProxyHelper clsHelper = getClassHelper( objHndl.getClassName() );
        clsHelper.updateServerObject( sessContext, objHndl, dataObj);
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /***************************************************
   * try to lock an object specified by object handle for exclusive update.
   */
  public void objTryLock( EpiSessionId sessionId, ObjectHandle obj)
    throws ProxyException
  {
    Object ctxObj = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        ctxObj = sessContext.lookupObject( obj);
        Msg lmsg = sessContext.getLocalizedMsg();
        if( ctxObj == null) {
          throw new ProxyIllegalArgumentException(
            lmsg.get(Msg.expInvalidObjHandleCN, obj.toString()),
            Msg.expInvalidObjHandleCN
          );
        }
        if( !(ctxObj instanceof Lockable)) {
          throw new ProxyLockException( lmsg, Msg.expObjCannotLockCN, obj.toString());
        }
        try {
          EpiSession epiSession = EpiSessionContext.getCurrentSession();
          Lockable lockableObj = (Lockable) ctxObj;
          LockManager lmgr = LockManagerFactory.get();
          lmgr.lock( epiSession, lockableObj, LockType.writeCN, 100);
        }
        catch( LockException ex) {
          throw new ProxyLockException( lmsg, Msg.expObjCannotLockCN, obj.toString(), ex);
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
/*******************************************
   * unlock an object identified by ObjectHandle
   */
  public void objUnlock( EpiSessionId sessionId, ObjectHandle obj)
    throws ProxyException
  {
    Object ctxObj = null;
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        ctxObj = sessContext.lookupObject( obj);
        Msg lmsg = sessContext.getLocalizedMsg();
        if( ctxObj == null) {
          throw new ProxyIllegalArgumentException(
            lmsg.get(Msg.expInvalidObjHandleCN, obj.toString()),
            Msg.expInvalidObjHandleCN
          );
        }
        if( !(ctxObj instanceof Lockable)) {
          throw new ProxyLockException( lmsg, Msg.expObjCannotUnlockCN, obj.toString());
        }
        EpiSession epiSession = EpiSessionContext.getCurrentSession();
        Lockable lockableObj = (Lockable) ctxObj;
        LockManager lmgr = LockManagerFactory.get();
        // If no write lock is held, unlocking is reported as expObjCannotUnlockCN rather than
        // ignored.
        if( lmgr.isLocked( lockableObj, LockType.writeCN)) {
          try {
            lmgr.unlock( epiSession, lockableObj, LockType.writeCN);
          }
          catch( LockContractException ex) {
            throw new ProxyLockException( lmsg, Msg.expObjCannotUnlockCN, obj.toString(), ex);
          }
        }
        else
          throw new ProxyLockException( lmsg, Msg.expObjCannotUnlockCN, obj.toString());
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /*********************************************************
   * destroy a proxySession
   */
  public void sessionDestroy( EpiSessionId sessionId)
    throws ProxyException
  {
    // This does not bind the session or lock its context, unlike the other methods.
    ProxySessionContext.remove( sessionId);
  }

/***********************************************************
   * set the Event handler.
   */
  public void setEventHandler( EpiSessionId sessionId, ProxyEventHandler evtHndlr)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        getEventConsumer().setEventHandler( evtHndlr);
      }
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }

/*********************************************************
   * set the locale for this session.
   */
  public void setLocale( EpiSessionId sessionId, Locale locale)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // The locale selects the messages that getLocalizedMsg returns for later errors on this
        // session.
        sessContext.setLocale( locale);
      }
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /****************************************************
   * transaction Commit within a ProxySession
   */
  public void transactionCommit( EpiSessionId sessionId)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        try {
          // Only TransactionException is translated into expXActionDmgWriteFailedCN. Other failures
          // fall through to expProxyInternalCN.
          EpiSessionContext.getCurrentSession().getTransaction().commit();
        }
        catch( TransactionException ex) {
          throw new ProxyTransactionException(
            sessContext.getLocalizedMsg(), Msg.expXActionDmgWriteFailedCN, ex
          );
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /****************************************************
   * transaction rollback within a ProxySession
   */
  public void transactionRollback( EpiSessionId sessionId)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        try {
          EpiSessionContext.getCurrentSession().getTransaction().rollback();
        }
        catch( Exception ex) {
          throw new ProxyTransactionException(
            sessContext.getLocalizedMsg(), Msg.expXActionNotActiveCN, ex
          );
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /****************************************************
   * transaction start within a ProxySession.
   */
  public void transactionStart( EpiSessionId sessionId)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        // No translation here, so every start failure is reported with expProxyInternalCN.
        EpiSessionContext.getCurrentSession().getTransaction().start();
      }
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }
  /*******************************************************************
   * unlock all the locks held by the current session
   */
  public void unlockAll( EpiSessionId sessionId)
    throws ProxyException
  {
    setSessionContext( sessionId);
    try {
      synchronized( sessContext) {
        try {
          EpiSession epiSession = EpiSessionContext.getCurrentSession();
          LockManager lmgr = LockManagerFactory.get();
          // This releases every lock held by the current session, not only those taken through
          // objLock.
          lmgr.unlockAll( epiSession);
        }
        catch( LockContractException ex) {
          throw new ProxyLockException(
            sessContext.getLocalizedMsg(),
            Msg.expObjCannotUnlockCN, "*", ex);
        }
      }
    }
    catch( ProxyException ex) {
      throw ex;
    }
    catch( Exception ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
    finally {
      unsetSessionContext();
    }
  }

  /**
   * This assumes a proxy is set on the session and names a class it knows. Otherwise a
   * NullPointerException results, and callers wrap it with expProxyInternalCN.
   */
  protected ProxyHelper getClassHelper( String clsName) {
    MetaProxy mtpx = sessContext.getProxy();
    MetaClass mcls = mtpx.getMetaClass( clsName);
    return mcls.getClsHelper();
  }

  /**
   * Returns the server class of an exported class; a class the proxy does not export fails with
   * expInvalidClassNameCN.
   */
  protected Class getExportedClass( String clsName)
    throws ProxyException, ClassNotFoundException
  {
    if( sessContext.getProxy().getMetaClass( clsName) == null) {
      throw new ProxyIllegalArgumentException(
        sessContext.getLocalizedMsg().get(Msg.expInvalidClassNameCN, clsName),
        Msg.expInvalidClassNameCN
      );
    }
    return Class.forName( clsName);
  }

  /**
   * Returns the session's event consumer, made on first use.
   */
  protected ProxyEventConsumer getEventConsumer()
  {
    ProxyEventConsumer consumer = (ProxyEventConsumer) sessContext.getEventConsumer();
    if( consumer == null) {
      consumer = new ProxyEventConsumer( sessContext);
      sessContext.setEventConsumer( consumer);
    }
    return consumer;
  }

  /**
   * Returns the host event class of an event type, or null for the types the host publishes no
   * event for.
   */
  protected static Class getEventClass( EventType eventType)
  {
    if( eventType == EventType.classNewObjCN)
      return BusinessObjectCreatedEvent.class;
    if( eventType == EventType.objDeleteCN)
      return BusinessObjectRemovedEvent.class;
    if( eventType == EventType.objFieldChangeCN)
      return BusinessObjectUpdatedEvent.class;
    return null;
  }

  /**
   * Returns what an event of the type is about: the exported class named for new objects, the
   * object of the handle for deletions and field changes, else the name itself.
   */
  protected Object getEventSource( EventType eventType, String name)
    throws ProxyException, ClassNotFoundException
  {
    if( eventType == EventType.classNewObjCN)
      return getExportedClass( name);
    if( getEventClass( eventType) == null)
      return name;
    Object srvObj = sessContext.lookupObject( new ObjectHandle( name));
    if( srvObj == null) {
      throw new ProxyIllegalArgumentException(
        sessContext.getLocalizedMsg().get(Msg.expInvalidObjHandleCN, name),
        Msg.expInvalidObjHandleCN
      );
    }
    return srvObj;
  }

  protected void setSessionContext( EpiSessionId sessionId)
    throws ProxyException
  {
    try {
      setEpiSessionContext( sessionId);
      InternalSessionContext iContext = getInternalSession();
      // The context is read back from the internal session on every call, so state that must
      // outlive a call belongs in ProxySessionContext, not in this bean. A session that was not
      // made by createProxySession yields null here, and the next synchronized statement then
      // throws NullPointerException, which callers wrap with expProxyInternalCN.
      sessContext = (ProxySessionContext) iContext.get( proxySessionCtxClass);
    }
    catch( InvalidSessionIdException ex) {
      // Cleared on failure so the bean never keeps a context from an earlier call. Callers invoke
      // this before their try block, so their finally, and with it unsetSessionContext, runs only
      // when this returns normally.
      sessContext = null;
      throw new ProxyIllegalArgumentException(
        Msg.def.get( Msg.expInvalidSessionCN, sessionId.toString()),
        Msg.expInvalidSessionCN, ex
      );
    }
    catch( EpiSessionException ex) {
      sessContext = null;
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
  }
  protected void unsetSessionContext()
    throws ProxyException
  {
    sessContext = null;
    try {
      // The field is cleared before unbinding, so it is null even when unbinding throws.
      unsetEpiSessionContext();
    }
    catch( InvalidSessionIdException ex) {
      throw new ProxyException( ex, Msg.expProxyInternalCN);
    }
  }
}
