/*
 * Serves one client socket on its own thread: run reads one request message at a time,
 * processMessage checks its session id and routes it by message type to a handler, and each
 * handler reads its arguments from inStream, calls the matching SessionInfo operation and appends
 * the answer to outStream. Every reply starts with a return code, and run writes it to the socket
 * after the handler returns or fails. A handler's exception makes run discard the partial payload
 * and send an error code and message instead. Meta data is loaded once per connection by getProxy
 * and cached in proxy, udaDeployment and thisFieldName, which the meta data encoders and the
 * method-execution path depend on. A client must create a session before sending any message other
 * than disconnect and compression settings.
 */
package mellano.epi.proxy.uda;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.domains.EncodedStringType;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.proxy.meta.BoolProperty;
import mellano.epi.proxy.meta.DeploymentProperty;
import mellano.epi.proxy.meta.MetaClass;
import mellano.epi.proxy.meta.MetaEnum;
import mellano.epi.proxy.meta.MetaField;
import mellano.epi.proxy.meta.MetaMethod;
import mellano.epi.proxy.meta.MetaParam;
import mellano.epi.proxy.meta.MetaParamKind;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.meta.ProxyDeployment;
import mellano.epi.proxy.meta.StringProperty;
import mellano.epi.proxy.session.client.SessionInfo;
import mellano.epi.proxy.session.client.SessionInfoCls;
import mellano.epi.proxy.uda.driver.UdaErrorMsg;
import mellano.epi.proxy.util.CSMInputStreamCls;
import mellano.epi.proxy.util.CSMOutputStream;
import mellano.epi.proxy.util.CSMOutputStreamCls;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ExportedType;
import mellano.epi.proxy.util.GenericObjectHolder;
import mellano.epi.proxy.util.ListType;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectArrayHolder;
import mellano.epi.proxy.util.ObjectGenericCollectionHolder;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ObjectHolder;
import mellano.epi.proxy.util.ProxyAuthenticationException;
import mellano.epi.proxy.util.ProxyEventException;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyIllegalArgumentException;
import mellano.epi.proxy.util.ProxyProtocolMismatchException;
import mellano.epi.proxy.util.ReturnCode;
import mellano.epi.reflect.BusinessObject;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.InvalidSessionIdException;
import mellano.epi.util.EpiCollections;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.ListSet;
import mellano.epi.util.UniqueList;
import mellano.epi.util.params.DoubleHolder;
import mellano.epi.util.params.IntegerHolder;
import mellano.epi.util.params.ParamHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * <code>UdaConnectionCls</code> implements the
 * driver interface for the UDA protocol of ePI.
 */
public class UdaConnectionCls implements UdaConnection, Runnable
{
  /**
   * Keys read from the constructor's settings map; the two buffer sizes must be stored as Integer
   * and the mode flag as Boolean, or the casts in the constructor throw ClassCastException.
   */
  private static final String msgBufInitSizeCN = "msgBufferInitialSize";
  private static final String msgBufAllocSizeCN = "msgBufferAllocSize";
  private static final String epiClassicModeCN = "epiClassicMode";
  /**
   * Name of the deployment that getProxy requires in the loaded meta data; classes, fields and
   * methods are sent to the client only when their deployment flags pass this deployment's
   * isValidFlag check.
   */
  private static final String udaDeploymentName = "UDA";
  /**
   * Property of that deployment whose string value, when present, becomes thisFieldName and is
   * listed as an extra object-typed column of every class.
   */
  private static final String thisFieldPropName = "UDA.thisColName";
  /**
   * sessionCreate compares the client's version string to this one with equals, so any difference
   * in spelling, spacing or case rejects the session.
   */
  private static final String protocolVersion = "UDA Protocol 2.0";
  private static final boolean testPerformance = false;
  /**
   * static log
   */
  private static final Log log = LogManagerCls.findLog(UdaConnectionCls.class);
  /**
   * When performance logging is on, each handler appends a short description of its request to
   * requestBuf, and processMessage logs it with the elapsed time if the log accepts that duration.
   */
  private static final Log perfLog = LogManagerFactory.get().findPerformance(UdaConnectionCls.class);
  /**
   * Map country code to Locale country.
   */
  private static ResourceBundle cCountryMap = ResourceBundle.getBundle("mellano.epi.proxy.uda.CountryCodesMap");
  /**
   * Map language code to Locale language.
   */
  private static ResourceBundle cLanguageMap = ResourceBundle.getBundle("mellano.epi.proxy.uda.LanguageCodesMap");
  /**
   * Listener that created this connection.
   */
  private UdaListener listener = null;
  /**
   * Socket to the client application.
   */
  private Socket socket = null;
  /**
   * Client host (from which socket was instantiated).
   */
  private InetAddress clientHost = null;
  /**
   * The stream from which incoming messages are read.
   */
  private CSMInputStreamCls inStream = null;
  /**
   * The stream into which outgoing messages are written.
   */
  private CSMOutputStreamCls outStream = null;
  /**
   * The socket output stream (for flushing outgoing messages).
   */
  private OutputStream socketOut = null;
  /**
   * Local buffer containing meta-data sent to the client.
   */
  private byte[] metaData = null;
  /**
   * Handler class for ePI proxy events.
   */
  private ProxyEventHandler evtHandler = null;
  /**
   * Flag to indicate if the driver current DISCONNECTED.
   */
  private boolean disconnected = false;
  /**
   * Local references to the proxy meta data.
   */
  private MetaProxy proxy = null;
  /**
   * Set together with proxy by the first successful getProxy call; thisFieldName stays null unless
   * the deployment defines the this-column property.
   */
  private ProxyDeployment udaDeployment = null;
  private String thisFieldName = null;
  /**
   * Client properties.
   */
  private int msgBufInitSize = 2048;
  /**
   * Growth step passed with the initial size to every CSMOutputStreamCls this class creates,
   * including the scratch buffers used to encode meta data tables.
   */
  private int msgBufAllocSize = 512;
  /**
   * When true, the input stream is opened in classic mode, and integer or double in-out parameters
   * holding the null marker or NaN are returned to the client as null.
   */
  private boolean inEpiClassicMode = false;
  /**
   * Debug StringBuffer used for performance monitoring.
   */
  private StringBuffer requestBuf = null;
  
  /**
   * Constructor
   * @param listenerObj  The listener that created this connection.
   * @param s  The socket used by the client.
   */
  public UdaConnectionCls(UdaListener listenerObj, Socket s, Map initSettings)
  {
    listener = listenerObj;
    socket = s;
    // The client host is the key of the listener's connection count: it is added at the end of
    // this constructor and removed in the finally block of run.
    clientHost = s.getInetAddress();

    // Settings left out of the map keep the field defaults: 2048 initial bytes, 512 growth bytes,
    // classic mode off.
    Boolean classicMode = (Boolean) initSettings.get(epiClassicModeCN);
    if (classicMode != null) {
      inEpiClassicMode = classicMode.booleanValue();
    }
    
    Integer setting = (Integer)initSettings.get(msgBufInitSizeCN);
    if (setting != null) {
      msgBufInitSize = setting.intValue();
    }
    
    setting = (Integer)initSettings.get(msgBufAllocSizeCN);
    if (setting != null) {
      msgBufAllocSize = setting.intValue();
    }

    // The request buffer exists only if performance logging was enabled when this connection was
    // built.
    if (perfLog.canLogPerformance()) {
      requestBuf = new StringBuffer();
    }

    // increment the number of current connections for the client.
    listenerObj.addConnection(clientHost);
  }
  
  /**
   * Send the contents of the given output stream to the client.
   * @param csmOut  the UDA output stream to send.
   * @throws IOException 
   */
  public void sendMessage(CSMOutputStream csmOut) throws IOException
  {
    // rewind and send the buffer
    synchronized(socketOut) {
      // The lock on socketOut keeps two flushes made on different threads from interleaving their
      // bytes; socketOut is assigned at the start of run, so this must not be called earlier.
      csmOut.flush(socketOut);
    }
  }
  
  /* (non-Javadoc)
   * @see mellano.epi.proxy.uda.UdaConnection#getOutputStream()
   */
  public CSMOutputStream getOutputStream()
  {
    // The shared reply buffer; it is null until run has created it, and run resets it at the start
    // of every request.
    return outStream;
  }
  
  /**
   * Process messages received on this connection.
   */
  public void run()
  {
    // The thread's session context is saved here because handlers may switch it, and the inner
    // finally puts it back when the thread leaves run.
    EpiSessionContext origSession = null;
    if (EpiSessionContext.isSessionSet()) {
      origSession = EpiSessionContext.getCurrentSession();
    }
    try {
      if (log.canLogInfo()) {
        log.info("UdaConnectionCls.run - " + toString() + " thread started " + new Date());
      }

      // socketOut must be set before the loop because sendMessage locks on it; the streams are
      // created on the thread that then uses them for every request.
      socketOut = socket.getOutputStream();
      
      // create the UDA streams
      inStream = new CSMInputStreamCls(socket.getInputStream(), inEpiClassicMode);
      outStream = new CSMOutputStreamCls(msgBufInitSize, msgBufAllocSize);

      // suppress the stuck thread detection for the current thread.
      AppServerInfoFactory.get().suppressStuckThreadDetectionForCurrentJob();

      // Each pass handles one request: the buffer is reset and an ok code written first, the
      // handler appends its payload, and on an exception the buffer is reset again and filled with
      // an error code, the mapped error number and the exception's message, so a partial payload
      // never reaches the client.
      while (!disconnected) {
        // block while waiting for message
        if (inStream.receiveMessage()) {
          // Reset before the ok code so nothing from the previous reply, including cached meta
          // data bytes, leaks into this one.
          outStream.reset();
          outStream.writeInt(ReturnCode.okCN.value);
          try {
            processMessage();
          } catch(ProxyException e) {
            if (log.canLogInfo()) {
              e.printStackTrace();
            }
            outStream.reset();
            outStream.writeInt(ReturnCode.errorCN.value);
            // The proxy's message code is mapped to the number the client knows; codes with no
            // mapping become the internal-error number.
            outStream.writeInt(getUdaErrorCode(e.getCode()));
            outStream.writeCString(e.getLocalizedMessage());
          } catch(IOException e) {
            if (log.canLogInfo()) {
              e.printStackTrace();
            }
            // I/O and runtime failures have no proxy message code of their own, so both are
            // reported to the client as an internal proxy error.
            writeProxyInternalException(e);
          } catch(RuntimeException e) {
            e.printStackTrace();
            writeProxyInternalException(e);
          }
        } else {
          // request timed out 
          UdaListener.getUdaAlarmCallback().alarm(this, outStream);
        }
        
        // These two steps also run after a disconnect message, so the client still receives the ok
        // reply before the loop ends on the disconnected flag.
        inStream.cleanSocket();
        sendMessage(outStream);
      }
      
      if (log.canLogInfo()) {
        if (disconnected) {
          log.info("UdaConnectionCls.run - Received disconnect request from the client.");
        }
        log.info("UdaConnectionCls.run - " + toString() + " thread ending... " + new Date());
        if (socket.isConnected()){
          log.info("UdaConnectionCls.run - Socket to the following remote host will be closed: " +
            "[" + socket.getInetAddress() + "] port: [" + socket.getPort() + "] address: [" + socket.getRemoteSocketAddress() + "]");
        }
      }
    } catch (Throwable e) {
      // A failure after the client asked to disconnect is expected as the socket goes away and is
      // not logged; any other failure is logged and the connection is shut down in finally.
      if (!disconnected) {
        if (log.canLogError()) {
          log.error(e.getLocalizedMessage(), e);
        }
        e.printStackTrace();
      }
    } finally {
      try {
        // disconnect is called only when the client did not ask for it, so the flag is true once
        // the connection has closed.
        socket.close();
        inStream.close();
        if (!disconnected) {
          disconnect();
        }
      } catch(Throwable ex) {
        if (log.canLogError()) {
          log.error(ex.getLocalizedMessage(), ex);
        }
      } finally {
        // Runs even if closing the socket or stream failed, so the listener's count of connections
        // for this client host is always decremented.
        listener.removeConnection(clientHost);
        // The saved context is restored only if it is still a valid session; an invalid-session
        // failure here is ignored.
        if ((origSession != null) && (origSession.isValidSession())) {
          try {
            origSession.setCurrentSession();
          } catch (InvalidSessionIdException e) {}
        }
      }
    }
  }
  
  public String toString()
  {
    // The text names the thread that calls it, so called from another thread it does not identify
    // this connection.
    return "DefaultUdaConnection:" + Thread.currentThread().getName();
  }
  
  /******************************************************************************
   * Message processing
   *****************************************************************************/
  
  /**
   * Process an incoming message.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void processMessage() throws IOException, ProxyException
  {
    // read the header information of the message.
    String sessionId = inStream.readCString();
    // Every message begins with a session id string and an int type; disconnect and
    // compression-threshold messages are handled before the id is checked, so they are accepted
    // even with a null id.
    int msgType = inStream.readInt();

    if (msgType == MsgType.disconnectCN.value) {
      disconnect();
      return;
    }
    
    if (msgType == MsgType.setCompressionThresholdCN.value) {
      setCompressionThreshold();
      return;
    }

    // verify the ePI session
    if (sessionId == null) {
      // Past this point a session id is required; session creation is the only remaining type that
      // may carry an id the listener does not know yet.
      throw new ProxyAuthenticationException(null, "Null Session ID", mellano.epi.proxy.Msg.expBadSessionIdCN);
    }

    // now create the session?
    if (msgType == MsgType.sessionCreateCN.value) {
      sessionCreate(sessionId);
      return;
    }

    // OK, now go to the session object
    SessionInfo sessionInfo = listener.findSession(sessionId);
    if (sessionInfo == null) {
      throw new ProxyAuthenticationException(null, sessionId, mellano.epi.proxy.Msg.expBadSessionIdCN);
    }

    // notify other threads that the sessionInfo is busy
    try {
      // The busy flag covers the whole handling of this request and is cleared in the outer
      // finally, whether the handler returns or throws.
      sessionInfo.setBusy(true);

      long startTime = 0;
      if (perfLog.canLogPerformance()) {
        startTime = System.currentTimeMillis();
        // Cleared so each performance entry describes only this request and not the text appended
        // by earlier ones.
        requestBuf.delete(0, requestBuf.length());
      }
      
      EpiSessionContext origSession = null;
      try {
        // remember the current session context
        if (EpiSessionContext.isSessionSet()) {
          origSession = EpiSessionContext.getCurrentSession();
        }
        // process any request by the client application.
        executeMessage(msgType, sessionInfo);
      } catch (Throwable e) {
        // Any throwable from the handler, errors included, leaves as a ProxyException: one that
        // already is passes through, and anything else is wrapped with the internal-error code,
        // which run then sends to the client.
        if (e instanceof ProxyException) {
          throw ((ProxyException)e);
        } else {
            throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
        }
      } finally {
        // Handlers may switch the thread's session context; the one seen before dispatch is
        // restored if it is still valid, and a failure to restore is only printed.
        if ((origSession != null) && (origSession.isValidSession())) {
          try {
            origSession.setCurrentSession();
          } catch (InvalidSessionIdException e) {
            e.printStackTrace();
          }
        }
      }
      
      if (perfLog.canLogPerformance()) {
        long elapsedTime = System.currentTimeMillis() - startTime;
        // The first check says whether performance logging is on at all, the second whether this
        // elapsed time is worth recording, so a request is logged only when both hold.
        if (perfLog.canLogPerformance(elapsedTime)) {
          perfLog.performance(elapsedTime, requestBuf.toString());
        }
      }
    } finally {
      // notify other threads that the sessionInfo is free
      sessionInfo.setBusy(false);
    }
  }
  
  /**
   * Dispatch the message to its handler by message type.
   * @param msgType
   * @param sessionInfo
   * @throws IOException 
   * @throws ProxyException 
   */
  private void executeMessage(int msgType, SessionInfo sessionInfo) throws IOException, ProxyException
  {
    // Message types with no case fall to default and do nothing, so their reply holds only the ok
    // code written by run.
    switch (msgType) {
      case MsgType.classOpenEnumValCN:            classOpen(sessionInfo);       break;
      case MsgType.iteratorCloseEnumValCN:        iteratorClose(sessionInfo);   break;
      case MsgType.iteratorFetchEnumValCN:        iteratorFetch(sessionInfo);   break;
      case MsgType.methodExecuteEnumValCN:        methodExecute(sessionInfo);   break;
      case MsgType.objCreateEnumValCN:            objCreate(sessionInfo);       break;
      case MsgType.objDeleteEnumValCN:            objDelete(sessionInfo);       break;
      case MsgType.objSetFieldsEnumValCN:         objSetFields(sessionInfo);    break;
      case MsgType.objLockEnumValCN:              objLock(sessionInfo);         break;
      case MsgType.objTryLockEnumValCN:           objTryLock(sessionInfo);      break;
      case MsgType.objUnlockEnumValCN:            objUnlock(sessionInfo);       break;
      case MsgType.unlockAllEnumValCN:            unlockAll(sessionInfo);       break;
      case MsgType.objSeqGetFieldsEnumValCN:      objSeqGetFields(sessionInfo);  break;
      case MsgType.objSeqReleaseEnumValCN:        objSeqRelease(sessionInfo);    break;
      case MsgType.objSeqAddRefEnumValCN:         objSeqAddRef(sessionInfo);     break;
      case MsgType.metaDataEnumValCN:             getMetaData(sessionInfo);     break;
      case MsgType.tranStartEnumValCN:            tranStart(sessionInfo);       break;  
      case MsgType.tranCommitEnumValCN:           tranCommit(sessionInfo);      break;
      case MsgType.tranRollbackEnumValCN:         tranRollback(sessionInfo);    break;
      case MsgType.eventAddEnumValCN:             eventAdd(sessionInfo);        break;
      case MsgType.eventRemoveEnumValCN:          eventRemove(sessionInfo);     break;
      case MsgType.stmtExecuteEnumValCN:          stmtExecute(sessionInfo);     break;
      case MsgType.setLocaleEnumValCN:            setLocale(sessionInfo);       break;
      // The session to destroy is named in the message body, which is read by sessionDestroy, not
      // taken from the header's session.
      case MsgType.sessionDestroyEnumValCN:
        sessionDestroy();
        sessionInfo = null;
        break;
      default:                       break;
    }
  }
  
  /**
   * Open the given class in the session.
   * 
   * @param sessInfo  Session information context for this message.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void classOpen( SessionInfo sessInfo )
               throws IOException, ProxyException
  {
    // Both values are read so the message is fully consumed and can be logged, but only the class
    // name is passed to the session.
    String clsName = inStream.readCString();
    String[] fieldNames = inStream.readCStrings();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::classOpen()\n");
            
      buf.append("clsName: " + clsName + "\n");
      
      buf.append("fieldNames: " + strCast( fieldNames ) + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("classOpen():\t");
      requestBuf.append("clsName: " + clsName + "\t");
      requestBuf.append("fieldNames: " + strCast( fieldNames ));
    }
    
    // Any failure opening the class surfaces as a ProxyException and becomes an error reply in
    // run.
    sessInfo.classOpen(clsName);
  }

  /**
   * Disconnect from the client application.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void disconnect()
              throws IOException, ProxyException
  {
    try {
      if ( log.canLogInfo() ) {
        log.info("UdaConnectionCls::disconnect() - Socket:" +
                ( (socket!=null) ? socket.toString() : "null" ) + "\n");
      }
    } finally {
      // Set in finally so a failure while logging cannot keep the read loop in run going after a
      // disconnect request.
      disconnected = true;
    }
  }

  /**
   * Subscribe for the given event.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void eventAdd( SessionInfo sessInfo )
                    throws IOException, ProxyException
  {
    // The event kind arrives as an int and is converted with EventType.valueOf before the name
    // string is read.
    EventType evtType = EventType.valueOf(inStream.readInt());
    String name = inStream.readCString();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::eventAdd()\n");
            
      buf.append("cciEvent: " + evtType.toString() + "\n");
      
      buf.append("name: " + name + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("eventAdd():\t");
      requestBuf.append("cciEvent: " + strCast( evtType ) + "\t");
      requestBuf.append("name: " + name);
    }
    
    // The first subscription made on this connection creates the handler, bound to this
    // connection, and passes it to the session; every later subscription passes null as the
    // handler.
    if ( evtHandler == null )
    {
      evtHandler = new UdaEventHandlerCls( this );
      sessInfo.eventAdd( evtHandler, evtType, name );
    }
    else
    {
      sessInfo.eventAdd( null, evtType, name );
    }
  }

  /**
   * Unsubscribe from the given event.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void eventRemove( SessionInfo sessInfo )
                       throws IOException, ProxyException
  {
    EventType evtType = EventType.valueOf(inStream.readInt());
    String name = inStream.readCString();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::eventRemove()\n");
            
      buf.append("cciEvent: " + evtType.toString() + "\n");
      
      buf.append("name: " + name + "\n");

      log.debug(buf.toString());
    }
    
    if (perfLog.canLogPerformance()) {
      requestBuf.append("eventRemove():\t");
      requestBuf.append("cciEvent: " + strCast( evtType ) + "\t");
      requestBuf.append("name: " + name);
    }

    // Removal is forwarded only if some eventAdd on this connection has created the handler;
    // otherwise the request fails with an event error naming the event.
    if ( evtHandler != null )
    {
      sessInfo.eventRemove( evtType, name );
    }
    else
    {
      throw new ProxyEventException( sessInfo.getLocalizedMsg(), "class/object", name);
    }
  }

  /**
   * Return the class definitions (information) that matches the request.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void getMetaData( SessionInfo sessInfo )
                     throws IOException, ProxyException
  {
    // The key the client sends identifies the meta data it already holds; an empty key asks for
    // the full encoding.
    String driverProxyKey = inStream.readCString();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::getMetaData()\n");
            
      buf.append("key: " + driverProxyKey + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("getMetaData():\t");
      requestBuf.append("key: " + driverProxyKey);
    }

    // get the meta data
    getProxy(sessInfo);
    String proxyKey = proxy.getKey();
    if ( driverProxyKey.length() == 0 )
    {	
      // The first full request encodes the meta data straight into outStream after the ok code,
      // then copies the encoded span out by position; later full requests on this connection
      // resend those cached bytes unchanged.
      if ( metaData == null )
      {
        // first encoding of the meta data, calculate it
        int beginPos = outStream.size();
        if ( proxyKey != null ) {
          outStream.writeCString( proxy.getKey() );
        } else {
          // no build version key available
          outStream.writeCString("No_Build_Version_Key");
        }
        if (thisFieldName != null) {
          // if a 'this' pointer column is configured, use it
          outStream.writeCString( thisFieldName );
        } else {
          outStream.writeCString( "this" );
        }
	
        // Add the class definitions to the output stream
        MetaClass[] metaClasses = proxy.getClasses();
        bufAddMetaClasses( metaClasses );

        for (int i = 0; i < metaClasses.length; i++) {
          bufAddParentClasses( metaClasses[i] );
          bufAddMetaFields( metaClasses[i].getFields() );
          bufAddMetaMethods( metaClasses[i].getMethods() );
        }
	
        int endPos = outStream.size();
        metaData = outStream.toByteArray( beginPos, endPos-beginPos );
      }
      else
      {
        // just resend it
        outStream.writeBytes( metaData );
      }
    }
    else if ( ( proxyKey != null ) && ( proxyKey.equals( driverProxyKey ) ) )
    {
      // no need to send back meta data since driver has up to 
      // date build version.
      outStream.writeBoolean( true );
    }
    else
    {
      outStream.writeBoolean( false );
    }
  }

  /**
   * Close the given iterator.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void iteratorClose( SessionInfo sessInfo )
                       throws IOException, ProxyException
  {
    int iteratorId = inStream.readInt();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::iteratorClose()\n");
            
      buf.append("iteratorId: " + iteratorId + "\n");

      log.debug(buf.toString());
    }
  }

  /**
   * Fetch the given iterator.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void iteratorFetch( SessionInfo sessInfo )
                       throws IOException, ProxyException
  {
    int iteratorId = inStream.readInt();
    int fIndex = inStream.readInt();
    int nFetch = inStream.readInt();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::iteratorFetch()\n");
            
      buf.append("iteratorId: " + iteratorId + "\n");
      
      buf.append("fIndex: " + fIndex + "\n");
      
      buf.append("nFetch: " + nFetch + "\n");

      log.debug(buf.toString());
    }
  }
  
  /**
   * Execute the given method in the server application.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void methodExecute(SessionInfo sessInfo)
                        throws IOException, ProxyException
  {
    ObjectHandle objHndl = null;
    MetaMethod method = null;
	
    // The proxy must be loaded before class and method lookups by rank and name.
    getProxy(sessInfo);
    
    // The message body is: class name, method rank, parameter value count, the parameter values,
    // then the ranks of the result fields to return.
    String clsName = inStream.readCString();
    int rank = inStream.readInt();
    int nParamVals = inStream.readInt();
    MetaClass cls = proxy.getMetaClass( clsName );
    if ( cls != null )
    {
      // For an instance method with parameter values, the first value is the target's object
      // handle; the method is then looked up again by name on the handle's class, so the one used
      // is the method defined for that class.
      method = cls.getMethod( rank );
      if ( ( method != null )
              && ( ! method.isStatic() )
              && ( nParamVals > 0 ) )
      {
        // read the Bus-Hndl parameter and identify actual meta-method!
        objHndl = (ObjectHandle)inStream.readObject();
        method = proxy.getMetaMethod( objHndl.getClassName(), method.getName() );
      }
    }
	
    // The method is null when the class is unknown, the rank is unknown, or the handle's class has
    // no method of that name.
    if ( method == null )
    {
      mellano.epi.proxy.Msg lmsg = sessInfo.getLocalizedMsg();
      throw new ProxyIllegalArgumentException( lmsg.get( mellano.epi.proxy.Msg.expInvalidMethodNameCN,
      clsName + "." + rank ),
      mellano.epi.proxy.Msg.expInvalidMethodNameCN );
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append(clsName + "::" + method.getName() + "(");
    }
    // For an instance method the handle has already been read above, so getMethodArgs reads values
    // from the second declared parameter on.
    Object[] args = getMethodArgs( sessInfo, method, nParamVals );
    if (perfLog.canLogPerformance()) {
      requestBuf.append(")");
    }
	
    // The result field ranks follow the parameters in the message, so they can only be read after
    // every argument has been consumed.
    int[] resFieldRanks = inStream.readInts();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::methodExecute()\n");
            
      buf.append("clsName: " + clsName + "\n");

      buf.append("methodName: " + method.getName() + "\n");
            
      buf.append("paramVals: " + strCast( args ) + "\n");

      log.debug(buf.toString());
    }

    // invoke the method on the server.
    MethodResult mResult = null;
    // Static calls are addressed by class name and instance calls by handle; both use the rank of
    // the method resolved above.
    if ( objHndl == null ) {
      mResult = sessInfo.methodExecute( clsName, method.getRank(), args, resFieldRanks );
    } else {
      mResult = sessInfo.methodExecute( objHndl, method.getRank(), args, resFieldRanks );
    }
	
    // prepare to send the RTN_HEADER and the returned objects
    Object retObj = null;
    if (mResult != null) {
      retObj = mResult.getReturnValue();
    }

    ExportedType retType = method.getClientType();
    // Object and object-list results are written as exported objects limited to the requested
    // fields, and everything else as one value; both paths begin with the header written by
    // writeMethodReturnInfo.
    if  ( retType == ExportedType.anyObjCN || retType == ExportedType.anyObjListCN ||
        retType == ExportedType.objCN || retType == ExportedType.objListCN )
    {
      bufAddMethodObjects( method, retObj, resFieldRanks );
    }
    else
    {
      bufAddMethodValue(method, retObj);
    }
	
    // get output parameters...
    if ( method.getNumOutParams() > 0 )
    {
      bufAddMethodOutParams( method, mResult );
    }
  }

  /**
   * Create a new object and return its handle to the application.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objCreate( SessionInfo sessInfo )
                 throws IOException, ProxyException
  {
    String clsName = inStream.readCString();
    String objName = inStream.readString();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objCreate()\n");
            
      buf.append("clsName: " + clsName + "\n");

      buf.append("objName: " + objName + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objCreate():\t");
      requestBuf.append("clsName: " + clsName + "\t");
      requestBuf.append("objName: " + objName);
    }

    // The new object's handle is sent back in its string form.
    ObjectHandle objHndl = sessInfo.objCreate( clsName, objName );
    outStream.writeCString( objHndl.toString() );
  }

  /**
   * Delete an object identified by the given handle.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objDelete( SessionInfo sessInfo )
                 throws IOException, ProxyException
  {
    ObjectHandle objHndl = inStream.readObjectHandle();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objDelete()\n");
            
      buf.append("object: " + objHndl.toString() + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objDelete():\t");
      requestBuf.append("object: " + strCast( objHndl ));
    }
    
    // The handle is read from the message with readObjectHandle and passed on unchanged.
    sessInfo.objDelete( objHndl );
  }

  /**
   * Lock the object identified by the given handle.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objLock( SessionInfo sessInfo )
               throws IOException, ProxyException
  {
    ObjectHandle objHndl = inStream.readObjectHandle();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objLock()\n");
            
      buf.append("object: " + objHndl.toString() + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objLock():\t");
      requestBuf.append("object: " + strCast( objHndl ));
    }

    sessInfo.objLock( objHndl );
  }

  /**
   * Increment the reference count on the given objects.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objSeqAddRef( SessionInfo sessInfo )
                     throws IOException, ProxyException
  {
    int[] objIndex = inStream.readInts();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objSeqAddRef()\n");
            
      buf.append("objects: ");
      printArray( buf, objIndex );
      buf.append('\n');

      log.debug(buf.toString());
    }
  }

  /**
   * Retrieve the given fields of the given objects and send them
   * to the client.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objSeqGetFields( SessionInfo sessInfo )
                     throws IOException, ProxyException
  {
    String clsName = inStream.readCString();
    ObjectHandle[] objHndls = inStream.readObjectHandles();
    int[] fieldRanks = inStream.readInts();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objSeqGetFields()\n");
            
      buf.append("clsName: " + clsName + "\n");
      
      buf.append("objects: " + strCast( objHndls ) + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objSeqGetFields():\t");
      requestBuf.append("clsName: " + clsName + "\t");
      requestBuf.append("objects: " + strCast( objHndls ) + "\t");
      requestBuf.append("fieldRanks: ");
      printArray(requestBuf, fieldRanks);
    }

    // The field ranks are passed to the session and again to the encoder, which writes only those
    // fields of each object.
    ExportedObject[] expObjs = sessInfo.objSeqGetFields(objHndls, fieldRanks);
    bufAddExportedObjects(expObjs, fieldRanks);
  }

  /**
   * Decrement the reference count on the given objects.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objSeqRelease( SessionInfo sessInfo )
                  throws IOException, ProxyException
  {
    int[] objIndex = inStream.readInts();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objSeqRelease()\n");
            
      buf.append("objects: ");
      printArray( buf, objIndex );
      buf.append('\n');

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objSeqRelease():\t");
      requestBuf.append("objects: ");
      printArray( requestBuf, objIndex );
    }

    // The object indices are passed to the session as read, with no check here.
    sessInfo.objSeqRelease(objIndex);
  }

  /**
   * Update field values for the object identified by the given handle.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objSetFields( SessionInfo sessInfo )
                    throws IOException, ProxyException
  {
    ObjectHandle objHndl = inStream.readObjectHandle();

    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objSetFields()\n");
            
      buf.append("object: " + objHndl + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objSetFields():\t");
      requestBuf.append("object: " + strCast( objHndl ));
    }

    // readExportedObject builds an instance of the class's client type, which reads its own field
    // values from the rest of the message.
    ExportedObject expObj = readExportedObject( sessInfo, objHndl );
    sessInfo.objSetFields(expObj);
  }

  /**
   * Lock the object identified by the given handle.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objTryLock( SessionInfo sessInfo )
                throws IOException, ProxyException
  {
    ObjectHandle objHndl = inStream.readObjectHandle();

    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objTryLock()\n");
            
      buf.append("object: " + objHndl + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objTryLock():\t");
      requestBuf.append("object: " + strCast( objHndl ));
    }

    sessInfo.objTryLock( objHndl );
  }

  /**
   * Release the lock on the object identified by the given handle.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void objUnlock( SessionInfo sessInfo )
                 throws IOException, ProxyException
  {
    ObjectHandle objHndl = inStream.readObjectHandle();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::objUnlock()\n");
            
      buf.append("object: " + objHndl + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("objUnlock():\t");
      requestBuf.append("object: " + strCast( objHndl ));
    }

    sessInfo.objUnlock(objHndl);
  }

  /**
   * Create a new session.
   * @param sessionId tag used to identify the session.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void sessionCreate(String sessionId)
                    throws IOException, ProxyException
  {
    // The version must match exactly; on a mismatch the request fails before the credentials are
    // read from the stream.
    String version = inStream.readCString();

    if (!version.equals(protocolVersion)) {
      throw new ProxyProtocolMismatchException(null, version, protocolVersion);
    }

    String username = inStream.readString();
    String password = inStream.readString();
    // The timeout arrives in seconds: a positive value is multiplied by 1000, for example 30
    // becomes 30000 ms, and zero or negative values pass through unchanged; values above 2147483
    // exceed int range once multiplied.
    int timeout = inStream.readInt();

    // convert the timeout value to msec
    timeout = (timeout > 0) ? (timeout * 1000) : timeout;

    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::sessionCreate()\n");
            
      buf.append("version: " + version + "\n");
      
      buf.append("username: " + username + "\n");
      
      // The password is masked in the debug output, while the user name is logged.
      buf.append("password: ********\n");

      buf.append("timeout: " + timeout + " msec\n");

      log.debug(buf.toString());
    }

    // The session is built with this listener's connection and proxy names, remembers the socket's
    // client host, and is registered under the id the client chose; the reply holds only the ok
    // code.
    SessionInfo sessionInfo = new SessionInfoCls(username, password, listener.getConnectionName(),
                                                 listener.getProxyName(), timeout);
    sessionInfo.setClientHost(socket.getInetAddress());
    listener.addSession(sessionId, sessionInfo);
  }

  /**
   * Destroy the session with the given identifier.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void sessionDestroy() throws IOException, ProxyException
  {
    String destroySessId = inStream.readCString();
	
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::sessionDestroy()\n");
            
      buf.append("destroySess: " + destroySessId + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("sessionDestroy():\t");
      requestBuf.append("session: " + destroySessId);
    }
    
    // The session is removed from the listener before it is destroyed; an unknown id fails with
    // the invalid-session code, its message taken from the default message set rather than the
    // session's locale.
    SessionInfo sessInfo = listener.removeSession(destroySessId);
    if (sessInfo != null) {
      sessInfo.destroy();
    } else {
      throw new ProxyIllegalArgumentException(
          mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expInvalidSessionCN, destroySessId),
          mellano.epi.proxy.Msg.expInvalidSessionCN);
    }
  }

  /**
   * Handled in processMessage before the session id is checked, so it runs without a session; the
   * threshold read from the message is applied to both the incoming and the outgoing stream.
   */
  protected void setCompressionThreshold() throws IOException
  {
    int threshold = inStream.readInt();

    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::setCompressionThreshold()\n");
            
      buf.append("threshold: " + threshold + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("setCompressionThreshold():\t");
      requestBuf.append("threshold: " + threshold);
    }

    inStream.setCompressionThreshold(threshold);
    outStream.setCompressionThreshold(threshold );
  }
  
  /**
   * See setLocale in SessionInfo.java.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void setLocale(SessionInfo sessInfo)
                throws IOException, ProxyException
  {
    String language = inStream.readString();
    String country = inStream.readString();
    String variant = null;  // only set when the mapped language carries a variant
    boolean bGetErrorMsgs = inStream.readBoolean();
    
    if ( log.canLogDebug() ) {
      StringBuffer buf = new StringBuffer();

      buf.append("UdaConnectionCls::setLocale()\n");
            
      buf.append("language: " + language + "\n");
      
      buf.append("country: " + country + "\n");

      log.debug(buf.toString());
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("setLocale():\t");
      requestBuf.append("language: " + language + "\t");
      requestBuf.append("country: " + country);
    }
    
    Locale locale = null;
    try {
      // convert the language code to a locale language
      language = language.replace(' ', '_');  // java locale resource key doesn't allow spaces
      // A mapped language longer than two characters holds a two-letter language, a separator,
      // then a variant: six characters such as ab_XYZ give language ab and variant XYZ, taken from
      // index 3.
      language = cLanguageMap.getString(language);
      if (language.length() > 2) {
        variant = language.substring(3);
        language = language.substring(0, 2);
      }
      
      // convert the country code to a locale country
      country = country.replace(' ', '_');  // java locale resource key doesn't allow spaces
      // A code missing from either bundle throws MissingResourceException, which is turned into an
      // internal-error ProxyException before the session's locale is changed.
      country = cCountryMap.getString(country);
      
      // set the locale
      if (variant != null) {
        locale = new Locale(language, country, variant);
      } else {
        locale = new Locale(language, country);
      }
    } catch(MissingResourceException e) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    }
    sessInfo.setLocale(locale);
    
    // When asked, the reply lists one localized message for each error code, in the order
    // getErrorCodes returns them, so the client can pair codes and messages by position.
    if (bGetErrorMsgs) {
      // get the error codes based on the locale
      mellano.epi.proxy.uda.driver.Msg lmsg = new mellano.epi.proxy.uda.driver.Msg(locale);
      int[] errCodes = UdaErrorMsg.getErrorCodes();
      String[] errMsgs = new String[errCodes.length];
      for (int i = 0; i < errMsgs.length; i++) {
        errMsgs[i] = lmsg.get(errCodes[i]);
      }
      outStream.writeCStrings(errMsgs);
    }
  }

  /**
   * Execute the given statement.
   * @throws ProxyException 
   * @throws IOException 
   */
  protected void stmtExecute( SessionInfo sessInfo )
                 throws IOException, ProxyException
  {
    if ( log.canLogDebug() ) {
      log.debug("UdaConnectionCls::stmtExecute()" + "\n");
    }

    // Not supported
  }

  /**
   * Commit a transaction.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void tranCommit( SessionInfo sessInfo )
                throws IOException, ProxyException
  {
    if ( log.canLogDebug() ) {
      log.debug("UdaConnectionCls::tranCommit()" + "\n");
    }
    
    if (perfLog.canLogPerformance()) {
      requestBuf.append("tranCommit()");
    }

    // Commit, rollback and start are forwarded to the session without reading anything more from
    // the message.
    sessInfo.transactionCommit();
  }

  /**
   * Rollback a transaction.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void tranRollback( SessionInfo sessInfo )
                   throws IOException, ProxyException
  {
    if ( log.canLogDebug() ) {
      log.debug("UdaConnectionCls::tranRollback()" + "\n");
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("tranRollback()");
    }
    
    sessInfo.transactionRollback();
  }

  /**
   * Start a transaction.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void tranStart( SessionInfo sessInfo )
                throws IOException, ProxyException
  {
    if ( log.canLogDebug() ) {
      log.debug("UdaConnectionCls::tranStart()" + "\n");
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("tranStart()");
    }
    
    sessInfo.transactionStart();
  }

  /**
   * Release all object locks held by the  client application server.
   * 
   * @param sessInfo  Session information context for this message.
   * @throws IOException 
   * @throws ProxyException 
   */
  protected void unlockAll( SessionInfo sessInfo )
                 throws IOException, ProxyException
  {
    if ( log.canLogDebug() ) {
      log.debug( "UdaConnectionCls::unlockAll()" + "\n" );
    }

    if (perfLog.canLogPerformance()) {
      requestBuf.append("unlockAll()");
    }

    // Reads nothing from the message; the session releases its object locks.
    sessInfo.unlockAll();
  }
  
  /**
   * A null array gives the shared empty list from Collections, which cannot be modified; otherwise
   * a new ArrayList holds the elements in array order.
   */
  private Collection arrayToCollection( Object[] arrayObj )
  {
    Collection retval = Collections.EMPTY_LIST;
    if ( arrayObj != null ) {
      retval = new ArrayList();
      for ( int i = 0; i < arrayObj.length; i++ ) {
        retval.add( arrayObj[i] );
      }
    }
    return retval;
  }

  private List arrayToList( Object[] arrayObj )
  {
    List retval = Collections.EMPTY_LIST;
    if ( arrayObj != null ) {
      retval = new ArrayList();
      for ( int i = 0; i < arrayObj.length; i++ ) {
        retval.add( arrayObj[i] );
      }
    }
    return retval;
  }

  /**
   * A null array gives the shared empty set; otherwise a HashSet, in which duplicate elements
   * collapse to one and array order is not kept.
   */
  private Set arrayToSet( Object[] arrayObj )
  {
    Set retval = Collections.EMPTY_SET;
    if ( arrayObj != null ) {
      retval = new HashSet();
      for ( int i = 0; i < arrayObj.length; i++ ) {
        retval.add( arrayObj[i] );
      }
    }
    return retval;
  }
  
  /**
   * A null array gives EpiCollections.EMPTY_LISTSET; otherwise the elements are added in array
   * order to a new UniqueList.
   */
  private ListSet arrayToListSet( Object[] arrayObj )
  {
    ListSet retval = EpiCollections.EMPTY_LISTSET;
    if ( arrayObj != null ) {
      retval = new UniqueList();
      for ( int i = 0; i < arrayObj.length; i++ ) {
        retval.add( arrayObj[i] );
      }
    }
    return retval;
  }
  
  /**
   * Writes the same four-field header as writeMethodReturnInfo, but with fixed values: status 1,
   * the row count, cache flag false and no output parameters; a null array gives zero rows. Each
   * element is cast to UdaExportedObject and writes only the fields named by fieldRanks.
   */
  private void bufAddExportedObjects( ExportedObject[] expObjs, int[] fieldRanks )
       throws ProxyException
  {
    // Add the returned information header
    int nRows = 0;
    if ( expObjs != null ) {
      nRows = expObjs.length;
    }
    outStream.writeInt( 1 );      // status
    outStream.writeInt( nRows );  // number of rows returned
    outStream.writeBoolean(false); // cache flag
    outStream.writeInt( 0 );      // number of output parameters
	
    if ( nRows > 0 ) {
      for ( int i = 0; i < expObjs.length; i++ ) {
        ((UdaExportedObject)expObjs[i]).writeExportedObject( outStream, fieldRanks );
      }
    }
  }

  /**
   * Rows are written to a scratch stream first because the count that precedes them is known only
   * after filtering by deployment flags; for example 5 classes of which 3 pass give a count of 3
   * followed by 3 name pairs. Each class that passes must carry a string property named
   * UDA.ClassName.
   */
  private void bufAddMetaClasses( MetaClass[] metaClasses )
  {
    if ( metaClasses == null )
    {
      outStream.writeInt( 0 );
    }
    else
    {
      MetaClass metaCls = null;
      int nClasses = 0;
      CSMOutputStream streamBuf = new CSMOutputStreamCls( msgBufInitSize, msgBufAllocSize );
      streamBuf.reset();
      for ( int i = 0; i < metaClasses.length; i++ )
      {
        metaCls = metaClasses[i];
        if ( udaDeployment.isValidFlag(metaCls.getDeploymentFlags()) ) {
          streamBuf.writeCString( metaCls.getName() );
          // get the UDA class name property for the meta class
          DeploymentProperty udaNameProp = metaCls.getPropertyByName("UDA.ClassName");
          String udaName = ((StringProperty)udaNameProp).getValue();
          streamBuf.writeCString( udaName );
          ++nClasses;
        }
      }
      outStream.writeInt( nClasses );
      outStream.writeBytes( streamBuf.toByteArray( 0, streamBuf.size() ) );
    }
  }

  /**
   * The configured this-column, if any, is listed first as an object-typed field with rank 0, then
   * each field passing the deployment check with its name, driver type and rank; for example, with
   * a this-column and 2 of 3 fields passing, the count is 3.
   */
  private void bufAddMetaFields( MetaField[] fields )
  {
    if ( fields == null )
    {
      // With no fields the table holds just the this-column when one is configured, otherwise a
      // count of 0.
      if (thisFieldName != null) {
        // if a 'this' pointer column is configured, use it
        outStream.writeInt( 1 );
        outStream.writeCString( thisFieldName );
        outStream.writeInt( getUdaDriverType(ExportedType.objCN.value) );
        outStream.writeInt( 0 );
      } else {
        outStream.writeInt( 0 );
      }
    }
    else
    {
      MetaField metaField = null;
      int nFields = 0;
      CSMOutputStream streamBuf = new CSMOutputStreamCls( msgBufInitSize, msgBufAllocSize );
      streamBuf.reset();
	  
      if (thisFieldName != null) {
        // if a 'this' pointer column is configured, use it
        streamBuf.writeCString( thisFieldName );
        streamBuf.writeInt( getUdaDriverType(ExportedType.objCN.value) );
        streamBuf.writeInt( 0 );
        ++nFields;
      }

      for ( int i = 0; i < fields.length; i++ )
      {
        metaField = fields[i];
        if ( udaDeployment.isValidFlag(metaField.getDeploymentFlags()) ) {
          streamBuf.writeCString( metaField.getName() );
          streamBuf.writeInt( getUdaDriverType( metaField.getClientType().value ) );
          streamBuf.writeInt( metaField.getRank() );
          ++nFields;
        }
      }
      outStream.writeInt( nFields );
      outStream.writeBytes( streamBuf.toByteArray( 0, streamBuf.size() ) );
    }
  }

  /**
   * Each method passing the deployment check is written as name, driver type, rank, an extra class
   * name for object or object-list returns, and its parameter table; the count is written ahead of
   * the scratch bytes once filtering is done.
   */
  private void bufAddMetaMethods( MetaMethod[] methods )
  {
    if ( methods == null )
    {
      outStream.writeInt( 0 );
    }
    else
    {
      MetaMethod metaMethod = null;
      int nMethods = 0;
      CSMOutputStream streamBuf = new CSMOutputStreamCls( msgBufInitSize, msgBufAllocSize );
      streamBuf.reset();
      for ( int i = 0; i < methods.length; i++ )
      {
        metaMethod = methods[i];
        if ( udaDeployment.isValidFlag(metaMethod.getDeploymentFlags()) ) {
          streamBuf.writeCString( metaMethod.getName() );
          ExportedType retType = metaMethod.getClientType();
          // A void return is sent as the null type, since the client receives a driver type for
          // every method.
          if (retType == ExportedType.voidCN) {
            streamBuf.writeInt(getUdaDriverType(ExportedType.nullCN.value));
          } else {
            streamBuf.writeInt( getUdaDriverType(retType.value) );
          }
          streamBuf.writeInt( metaMethod.getRank() );
          // add the class name for object types.
          if (retType == ExportedType.objCN) {
            streamBuf.writeCString(metaMethod.getExportedClassName());
          } else if (retType == ExportedType.objListCN) {
            streamBuf.writeCString(metaMethod.getExportedCompTypeName());
          }
          bufAddMetaParams( streamBuf, methods[i] );
          ++nMethods;
        }
      }
      outStream.writeInt( nMethods );
      outStream.writeBytes( streamBuf.toByteArray( 0, streamBuf.size() ) );
    }
  }

  /**
   * Every declared parameter is listed, with no deployment filtering: the count, then name, driver
   * type and kind value for each; a null array gives a count of 0.
   */
  private void bufAddMetaParams( CSMOutputStream streamBuf, MetaMethod method )
  {
    int numParams = 0;
    MetaParam[] params = method.getParams();
    if ( params != null ) {
      numParams = params.length;
    }
    streamBuf.writeInt( numParams );
    for ( int i = 0; i < numParams; i++ )
    {
      streamBuf.writeCString( params[i].getName() );
      streamBuf.writeInt( getUdaDriverType( params[i].getClientType().value ));
      streamBuf.writeInt( params[i].getKind().value );
    }
  }

  /**
   * Rows follow the header only when the count is positive; null list elements are skipped,
   * matching writeMethodReturnInfo, which leaves them out of the count. A list result that is not
   * an AbstractCollection is cast to an Object array, and each element must be a
   * UdaExportedObject.
   */
  private void bufAddMethodObjects( MetaMethod method, Object retObj,
                                    int[] fieldRanks ) throws ProxyException
  {
    int nRows = writeMethodReturnInfo(method, retObj);
    if ( nRows > 0 ) {
      UdaExportedObject expObj = null;
      ExportedType retType = method.getClientType();
      if ( retType == ExportedType.anyObjListCN || retType == ExportedType.objListCN ) {
        Object[] objs = null;
        if ( retObj instanceof AbstractCollection ) {
          objs = ((AbstractCollection)retObj).toArray();
        } else {
          objs = (Object[])retObj;
        }
        int nObjects = objs.length;
        for ( int i = 0; i < nObjects; i++ ) {
          expObj = (UdaExportedObject)objs[i];
          if (expObj != null) {
            expObj.writeExportedObject( outStream, fieldRanks );
          }
        }
      } else if ( retType == ExportedType.anyObjCN || retType == ExportedType.objCN ) {
        expObj = (UdaExportedObject)retObj;
        expObj.writeExportedObject( outStream, fieldRanks );
      }
    }
  }
  
  /**
   * Walks the declared parameters, skipping the first for an instance method because it is the
   * target handle; i counts parameters from there and indexes mResult. Example: an instance method
   * with parameters (handle, a input, b in-out) starts at index 1, reaches b with i equal to 1,
   * and writes index 2 followed by result parameter 1.
   */
  private void bufAddMethodOutParams( MetaMethod method, MethodResult mResult )
                        throws ProxyException
  {
    MetaParam[] metaParams = method.getParams();
    if ( metaParams != null ) {
      MetaParam metaParam = null;
      int iParam = 0;
      if ( ! method.isStatic() ) {
        iParam = 1;
      }
      int i = 0;
      for ( ; iParam < metaParams.length; iParam++ ) {
        metaParam = metaParams[iParam];
        if ( metaParam.getKind() == MetaParamKind.inputOutputCN ) {
          outStream.writeInt( iParam );
          Object outVal = null;
          ExportedType paramType = metaParam.getClientType();
          if ( mResult != null ) {
            ParamHolder holderObj = mResult.getParameter( i );
            if ( holderObj != null ) {
              // Object holders hand back handles; in classic mode an integer holding the null
              // marker or a NaN double is sent as null; any other value is sent as held, except
              // enums, which are turned into their integer constants.
              if( holderObj instanceof GenericObjectHolder ) {
                if( ((GenericObjectHolder)holderObj).isArray() ) {
                  outVal = ((ObjectArrayHolder)holderObj).getObjectHandles();
                } else {
                  outVal = ((ObjectHolder)holderObj).getObjectHandle();
                }
              } else if( holderObj instanceof IntegerHolder ) {
                outVal = holderObj.getValue();
                // check if classicMode is in effect and send null if value is the null integer marker
                if (inEpiClassicMode && (((IntegerHolder)holderObj).value == -2147483647)) {
                  outVal = null;
                }
              } else if( holderObj instanceof DoubleHolder ) {
                outVal = holderObj.getValue();
                // check if classicMode is in effect and send null if value is NaN
                if (inEpiClassicMode && (Double.isNaN(((DoubleHolder)holderObj).value))) {
                  outVal = null;
                }
              } else {
                outVal = holderObj.getValue();
                // check for enum values...
                if ( (outVal != null) && ( paramType == ExportedType.enumCN ||
                     paramType == ExportedType.enumListCN ) )
                {
                  // translate to the UDA protocol integer constants
                  String enumClsName = metaParam.getServerCompTypeName();
                  MetaEnum metaEnum = proxy.getMetaEnum( enumClsName );
                  outVal = getEnumValue( paramType, metaEnum, outVal );
                }
              }
            }
          }
          // Each in-out parameter writes a value even when there is no result or holder, in which
          // case the value is null, so the client reads one entry per in-out parameter.
          outStream.writeObject( paramType, outVal );
        }
        // i advances for every parameter after the skipped handle, in-out or not, so it keeps the
        // position of each argument in the method result.
        ++i;
      }
    }
  }

  /**
   * After the header, a non-null result is written as one column: collection-typed results become
   * arrays, enums become their integer values, and primitive arrays with no exported component
   * type are written through writePrimitiveListObject.
   */
  private void bufAddMethodValue( MetaMethod method, Object retObj ) 
    throws ProxyException
  {
    int nRows = writeMethodReturnInfo(method, retObj);
    if ( nRows > 0 ) {
      // Add the returned method values
      outStream.writeInt( 1 );  // number of method result columns
      
      // convert the return object to arrays for Collection types
      ListType listType = method.getListType();
      if ( ( listType == ListType.collectionCN ) || ( listType == ListType.listCN )
        || ( listType == ListType.setCN ) || ( listType == ListType.listsetCN ) ) {
        retObj = ((Collection)retObj).toArray();
      }
      // Convert method objects from Java to UDA
      ExportedType retType = method.getClientType();
      if ( ( retType == ExportedType.enumCN ) || ( retType == ExportedType.enumListCN ) ) {
        String enumClsName = null;
        // A scalar enum result names its enum class through the server class name, while a list
        // result names it through the component type name.
        if ( method.getListType() == null ) {
          enumClsName = method.getServerClassName();
        } else {
          enumClsName = method.getServerCompTypeName();
        }
        MetaEnum metaEnum = proxy.getMetaEnum( enumClsName );
        retObj = getEnumValue( retType, metaEnum, retObj );
      }

      // add the method value for each row of the returned result.
      if ((listType == ListType.arrayCN) && (method.getExportedCompTypeName() == null)) {
        outStream.writePrimitiveListObject( retType, retObj );
      } else {
        outStream.writeObject( retType, retObj );
      }
    }
  }
  
  private void bufAddParentClasses( MetaClass metaCls )
  {
    ArrayList metaClasses = new ArrayList();
    
    // get the super classes and interfaces for the given meta-class
    getSuperClasses( metaCls, metaClasses );
    getInterfaces( metaCls, metaClasses );
    
    // now return the parent classes
    MetaClass[] parentClses = null;
    int n = metaClasses.size();
    if ( n > 0 ) {
      parentClses = new MetaClass[ n ];
      System.arraycopy(metaClasses.toArray(), 0, parentClses, 0, n);
    }
    bufAddMetaClasses( parentClses );
  }
  
  /**
   * A char becomes the first character of the string, or '\0' when the string is null or empty; a
   * char list becomes a char array or a Character array holding the same per-element rule. A null
   * or empty list, or any other type, returns null.
   */
  private Object getCharObject(ExportedType type, Object val, boolean isPrimitive)
  {
    Object retval = null;
    String strVal = null;
    if (type == ExportedType.charCN) {
      // create the character object
      strVal = (String)val;
      if ((strVal != null) && (strVal.length() > 0)) {
        retval = JdkCompatibilityHelperFactory.get().makeCharacter(strVal.charAt(0));
      } else {
        retval = JdkCompatibilityHelperFactory.get().makeCharacter('\0');
      }
    } else if (type == ExportedType.charListCN) {
      // create the character array object
      String[] strVals = (String[])val;
      if ((strVals != null) && (strVals.length > 0)) {
        if (isPrimitive) {
          retval = Array.newInstance(Character.TYPE, strVals.length);
        } else {
          retval = Array.newInstance(Character.class, strVals.length);
        }
        for (int i=0; i < strVals.length; i++) {
          strVal = strVals[i];
          if ((strVal != null) && (strVal.length() > 0)) {
            if (isPrimitive) {
              Array.setChar(retval, i, strVal.charAt(0) );
            } else {
              Array.set(retval, i, JdkCompatibilityHelperFactory.get().makeCharacter(strVal.charAt(0)));
            }
          } else {
            if (isPrimitive) {
              Array.setChar(retval, i, '\0');
            } else {
              Array.set(retval, i, JdkCompatibilityHelperFactory.get().makeCharacter('\0'));
            }
          }
        }
      }
    }
    return retval;
  }

  /**
   * Turns protocol integers into enum objects by calling the enum's value-of method statically:
   * once for a single value, or once per element of an Integer array for a list, filling an array
   * of the enum class. Reflection failures become internal-error ProxyExceptions.
   */
  private Object getEnumObject(ExportedType type, String enumClsName, Object enumVal)
                   throws ProxyException
  {
    Object retval = null;
	
    try {
      // get the enum object
      MetaEnum metaEnum = proxy.getMetaEnum( enumClsName );
      Method valueOfMethod = metaEnum.getValueOfMethod();
      if ( type == ExportedType.enumCN ) {
        retval = valueOfMethod.invoke( null, enumVal );
      } else if ( type == ExportedType.enumListCN ) {
        Class enumCls = metaEnum.getEnumClass();
        Object enumObj = null;
        Integer[] intVals = (Integer[])enumVal;
        retval = Array.newInstance( enumCls, intVals.length );
        for ( int i = 0; i < intVals.length; i++ ) {
          enumObj = valueOfMethod.invoke( null, intVals[i] );
          Array.set( retval, i, enumObj );
        }
      }
    } catch( IllegalAccessException e ) {
      throw new ProxyException( e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch( IllegalArgumentException e ) {
      throw new ProxyException( e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch( InvocationTargetException e ) {
      throw new ProxyException( e, mellano.epi.proxy.Msg.expProxyInternalCN);
    }
    return retval;
  }

  /**
   * The inverse of getEnumObject: reads each enum object's value field, from a single object,
   * every element of a Collection, or every element of an array, and returns the value or an
   * Integer array in the same order.
   */
  private Object getEnumValue( ExportedType type, MetaEnum metaEnum, Object enumObj )
                  throws ProxyException
  {
    Object retval = null;
    
    try {
      if (type == ExportedType.enumCN) {
        // get the enum object public value field
        Field valueField = metaEnum.getValueField();
        retval = valueField.get( enumObj );
      } else if (type == ExportedType.enumListCN) {
        // get the values for the enum objects
        Field valueField = metaEnum.getValueField();
        if (enumObj instanceof Collection) {
          Collection coll = (Collection)enumObj;
          int numVals = coll.size();
          Integer[] intVals = new Integer[numVals];
          Iterator iter = coll.iterator();
          for (int i=0; iter.hasNext(); ) {
            intVals[i++] = (Integer)valueField.get(iter.next());
          }
          retval = intVals;
        } else {
          int numVals = Array.getLength(enumObj);
          Integer[] intVals = new Integer[numVals];
          for (int i=0; i<numVals; i++) {
            intVals[i] = (Integer)valueField.get(Array.get(enumObj, i));
          }
          retval = intVals;
        }
      }
    } catch( IllegalArgumentException e ) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch( IllegalAccessException e ) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch( ArrayIndexOutOfBoundsException e ) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    }
    return retval;
  }
  
  /**
   * Depth-first: an interface's own parents are added before it, and the contains check keeps an
   * interface inherited along several paths from being listed twice; I2 extends I1 gives [I1, I2].
   */
  private void getInterfaces( MetaClass metaCls, ArrayList metaClasses )
  {
    // get the interfaces and add them to the tail of the array.
    MetaClass[] interfaceClasses = metaCls.getInterfaces();
    if ( interfaceClasses != null ) {
      for ( int i = 0; i < interfaceClasses.length; i++ ) {
        // get the parent interfaces of this interface
        getInterfaces( interfaceClasses[i], metaClasses );
        if (!metaClasses.contains(interfaceClasses[i])) {
          metaClasses.add( interfaceClasses[i] );
        }
      }
    }
  }
  
  /**
   * The value count must equal the number of declared parameters, which for an instance method
   * includes the target handle; that handle has already been read, so arguments are read from the
   * second parameter on. Example: an instance method with 3 declared parameters and 3 values
   * yields 2 arguments. With no arguments null is returned.
   */
  private Object[] getMethodArgs( SessionInfo sessInfo, MetaMethod method, int nParamVals )
                   throws ProxyException, IOException
  {
    Object[] args = null;
    int nParams = 0;
    MetaParam[] metaParams = method.getParams();
    if ( metaParams != null ) {
      nParams = metaParams.length;
    }
    if ( nParamVals != nParams )
    {
      mellano.epi.proxy.Msg lmsg = sessInfo.getLocalizedMsg();
      throw new ProxyIllegalArgumentException( lmsg.get( mellano.epi.proxy.Msg.expMethodParamNumMismatchCN,
                                                         method.getName() ),
                                               mellano.epi.proxy.Msg.expMethodParamNumMismatchCN );
    }
    MetaParam param = null;
    int iParam = 0;
    int nArgs = 0;
    if ( method.isStatic() ) {
      nArgs = nParamVals;
    } else {
      iParam = 1;
      nArgs = nParamVals -1;
    }
    if ( nArgs > 0 ) {
      args = new Object[nArgs];
      for ( int i = 0; i < nArgs; i++, iParam++ )
      {
        param = metaParams[iParam];
        if ( param.getKind() == MetaParamKind.inputOutputCN ) {
          // In-out parameters are wrapped in holders so the session can fill in output values; all
          // others are read and converted directly.
          args[i] = getParamHolder( param, inStream.readObject() );
        } else {
          args[i] = getParamValue( param );
        }
        if (perfLog.canLogPerformance() && (i < nArgs - 1)) {
          requestBuf.append(", ");
        }
      }
    }
    return args;
  }
  
  /**
   * The holder class is the parameter's declared holder unless the type is an object list in
   * collection form, which uses ObjectGenericCollectionHolder; because && binds tighter than ||,
   * any array-form parameter keeps its declared holder. The holder class needs an accessible
   * no-argument constructor, and a null value leaves the holder empty.
   */
  private Object getParamHolder( MetaParam param, Object paramVal )
               throws ProxyException
  {
    Object holderObj = null;
    ExportedType expType = param.getClientType();
    ListType listType = param.getListType();
    
    try {
      if (perfLog.canLogPerformance()) {
        requestBuf.append(strCast(expType) + " [" + strCast(paramVal) + "]");
      }
      // instantiate the appropriate holder object
      Class holderCls = null;
      if ( ( expType != ExportedType.anyObjListCN ) && ( expType != ExportedType.objListCN ) || 
           ( listType == ListType.arrayCN ) ) {
        holderCls = param.getClientHolderClass();
      } else {
        holderCls = ObjectGenericCollectionHolder.class;
      }

      if( holderCls != null )
      {
        holderObj = holderCls.newInstance();
        if( paramVal != null )
        {
          // Object holders take handles as read from the stream; other values are converted first:
          // enum integers to enum objects, strings to chars, then arrays to the collection kind
          // the parameter declares.
          if( holderObj instanceof GenericObjectHolder ) {
            if( ((GenericObjectHolder)holderObj).isArray() ) {
              ((ObjectArrayHolder)holderObj).setObjectHandles((ObjectHandle[])paramVal);
            } else {
              ((ObjectHolder)holderObj).setObjectHandle((ObjectHandle)paramVal);
            }
          } else {
            if ( ( expType == ExportedType.enumCN ) || ( expType == ExportedType.enumListCN ) ) {
              // translate the UDA protocol integer constants to Java enum values
              String enumClsName = param.getExportedCompTypeName();
              paramVal = getEnumObject( expType, enumClsName, paramVal );
            } else if ((expType == ExportedType.charCN) || (expType == ExportedType.charListCN)) {
              paramVal = getCharObject(expType, paramVal, false);
            }
            
            if ( listType == ListType.collectionCN ) {
              paramVal = arrayToCollection( (Object[])paramVal );
            } else if ( listType == ListType.listCN ) {
              paramVal = arrayToList( (Object[])paramVal );
            } else if ( listType == ListType.setCN ) {
              paramVal = arrayToSet( (Object[])paramVal );
            } else if ( listType == ListType.listsetCN ) {
              paramVal = arrayToListSet( (Object[])paramVal );
            }
            // set the value in the parameter holder
            ((ParamHolder)holderObj).setValue( paramVal );
          }
        }
      }
    } catch (InstantiationException e) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch (IllegalAccessException e) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch (EpiIllegalArgumentException e) {
      throw new ProxyException(e, mellano.epi.proxy.Msg.expProxyInternalCN);
    }
    return holderObj;
  }

  /**
   * Primitive arrays, meaning array-form parameters with no exported component type, are read with
   * readPrimitiveListObject, except char lists, which arrive as strings and become a char array.
   * Other values are read as objects, then enums and chars are converted and arrays are wrapped in
   * the declared collection kind.
   */
  private Object getParamValue( MetaParam param )
                throws ProxyException, IOException
  {
    Object retval = null;
    ExportedType expType = param.getClientType();
    ListType listType = param.getListType();
    if((listType == ListType.arrayCN) && (param.getExportedCompTypeName() == null)) {
      if (expType == ExportedType.charListCN) {
        retval = getCharObject(expType, inStream.readObject(), true);
      } else {
        retval = inStream.readPrimitiveListObject();
      }
    } else {
      Object paramVal = inStream.readObject();
      if ( expType == ExportedType.enumCN ) {
        retval = getEnumObject( expType, param.getExportedClassName(), paramVal );
      } else if (expType == ExportedType.charCN) {
        retval = getCharObject(expType, paramVal, false);
      } else if ( listType != null ) {
        if ( expType == ExportedType.enumListCN ) {
          // translate the UDA protocol integer constants to Java enum values
          paramVal = getEnumObject( expType, param.getExportedCompTypeName(), paramVal );
        } else if (expType == ExportedType.charListCN) {
          paramVal = getCharObject(expType, paramVal, false);
        } 
        if ( listType == ListType.collectionCN ) {
          retval = arrayToCollection( (Object[])paramVal );
        } else if ( listType == ListType.listCN ) {
          retval = arrayToList( (Object[])paramVal );
        } else if ( listType == ListType.setCN ) {
          retval = arrayToSet( (Object[])paramVal );
        } else if ( listType == ListType.listsetCN ) {
          retval = arrayToListSet( (Object[])paramVal );
        } else if ( listType == ListType.arrayCN ) {
          // return value as an array.
          retval = paramVal;
        }
      } else {
        retval = paramVal;
      }
    }
    if (perfLog.canLogPerformance()) {
      requestBuf.append(strCast(expType) + " [" + strCast(retval) + "]");
    }
    return retval;
  }

  /**
   * Loads the meta data once per connection; if it lacks the required deployment, proxy is reset
   * to null so the next call tries again. The this-column name is read from the deployment at the
   * same time.
   */
  private void getProxy( SessionInfo sessInfo )
       throws ProxyException, RemoteException
  {
    mellano.epi.proxy.Msg lmsg = sessInfo.getLocalizedMsg();
    if( proxy == null ) {
      proxy = sessInfo.getMetaData( listener.getProxyName() );
      if (proxy != null) {
        udaDeployment = proxy.getDeploymentByName(udaDeploymentName);
        if (udaDeployment == null) {
          proxy = null;
          throw new ProxyException(lmsg.get(mellano.epi.proxy.Msg.expNoUDAProxyDeploymentCN),
                                   mellano.epi.proxy.Msg.expNoUDAProxyDeploymentCN);
        }
        
        // get the this field name (if any) and add it
        DeploymentProperty thisFieldProp = udaDeployment.getProperty(thisFieldPropName);
        if (thisFieldProp != null) {
          thisFieldName = ((StringProperty)thisFieldProp).getValue();
        }
      }
    }
    // Reached with a null proxy when the session returns no meta data, and then reported with the
    // listener's proxy name.
    if( proxy == null )
    {
      throw new ProxyException( lmsg.get( mellano.epi.proxy.Msg.expNullProxyCN, listener.getProxyName() ),
                                mellano.epi.proxy.Msg.expNullProxyCN );
    }
  }

  /**
   * Recurses to the root before adding, so the list runs from the root class down to the direct
   * superclass; already-listed classes are not added again.
   */
  private void getSuperClasses( MetaClass metaCls, ArrayList metaClasses )
  {
    // get the super classes and add them to the tail of the array
    MetaClass superClass = metaCls.getSuperClass();
    if ( superClass != null ) {
      // get the super classes for the super class
      getSuperClasses( superClass, metaClasses );
      if (!metaClasses.contains(superClass)) {
        metaClasses.add( superClass );
      }
    }
  }
  
  /**
   * Char and char-list types are reported to the client as string and string-list types, and
   * getCharObject turns the incoming strings back into chars; all other types pass through
   * unchanged.
   */
  private int getUdaDriverType(int adapterType)
  {
    int retval = adapterType;
    switch (adapterType) {
      /* map adapter types to the UDA driver types */
      case ExportedType.charEnumValCN:     retval = ExportedType.strCN.value;     break;
      case ExportedType.charListEnumValCN: retval = ExportedType.strListCN.value; break;
    }
    return retval;
  }
  
  /**
   * Maps the proxy's message code to the driver's error number; any code not listed is reported as
   * the internal-error number.
   */
  private int getUdaErrorCode(int msgCode)
  {
    int retval = 0;
    switch (msgCode) {
      case mellano.epi.proxy.Msg.expApplicationCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expApplicationCN); break;
      case mellano.epi.proxy.Msg.expEventNotRegisteredCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expEventNotRegisteredCN); break;
      case mellano.epi.proxy.Msg.expMethodParamNumMismatchCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expMethodParamNumMismatchCN); break;
      case mellano.epi.proxy.Msg.expNullCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expNullCN); break;
      case mellano.epi.proxy.Msg.expProxyInternalCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expProxyInternalCN); break;
      case mellano.epi.proxy.Msg.expStmtNotSupportedCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expStmtNotSupportedCN); break;
      case mellano.epi.proxy.Msg.expXActionAlreadyActiveCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expXActionAlreadyActiveCN); break;
      case mellano.epi.proxy.Msg.expXActionCannotCreateCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expXActionCannotCreateCN); break;
      case mellano.epi.proxy.Msg.expXActionDmgWriteFailedCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expXActionDmgWriteFailedCN); break;
      case mellano.epi.proxy.Msg.expInvalidSessionCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expInvalidSessionCN); break;
      case mellano.epi.proxy.Msg.expXActionNotActiveCN:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expXActionNotActiveCN); break;
      default:
        retval = UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expProxyInternalCN); break;
    }
    return retval;
  }

  /**
   * Boxes the ints and formats them like object arrays: {1, 2, 3} becomes [1, 2, 3], and an empty
   * array gives [].
   */
  private static void printArray( StringBuffer buf, int[] ints )
  {
    Integer[] objs = new Integer[ints.length];
    for ( int i = 0; i < ints.length; i++ ) {
      objs[i] = JdkCompatibilityHelperFactory.get().makeInteger(ints[i]);
    }
    printArray( buf, objs );
  }
  
  private static void printArray( StringBuffer buf, Object[] objs )
  {
    buf.append('[');
    for ( int i = 0; i < objs.length; i++ ) {
      buf.append(strCast(objs[i]));
      if (i < objs.length - 1) {
        buf.append(", ");
      }
    }
    buf.append(']');
  }
  
  /**
   * The object's class comes from its handle; the class must be known to the proxy and have a
   * client class, which is instantiated through its no-argument constructor and must be a
   * UdaExportedObject. The new object reads its field values straight from inStream.
   */
  private ExportedObject readExportedObject( SessionInfo sessInfo, ObjectHandle objHndl ) 
                         throws ProxyException, RemoteException
  {
    UdaExportedObject expObj = null;
    getProxy( sessInfo );
    MetaClass metaCls = proxy.getMetaClass( objHndl.getClassName() );
    mellano.epi.proxy.Msg lmsg = sessInfo.getLocalizedMsg();
    if ( metaCls == null ) {
      throw new ProxyIllegalArgumentException( lmsg.get( mellano.epi.proxy.Msg.expInvalidClassNameCN,
                                               objHndl.getClassName() ),
                                               mellano.epi.proxy.Msg.expInvalidClassNameCN );
    }
    try {
      Class cltCls = metaCls.getClientCls();
      if ( cltCls == null ) {
        throw new ProxyIllegalArgumentException( lmsg.get( mellano.epi.proxy.Msg.expInvalidClassNameCN,
                                                 metaCls.getClientClsName() ),
                                                 mellano.epi.proxy.Msg.expInvalidClassNameCN );
      }
      expObj = (UdaExportedObject)cltCls.newInstance();
      expObj.readExportedObject( inStream, objHndl );
    } catch( InstantiationException e ) {
      throw new ProxyException( e, mellano.epi.proxy.Msg.expProxyInternalCN);
    } catch( IllegalAccessException e ) {
      throw new ProxyException( e, mellano.epi.proxy.Msg.expProxyInternalCN);
    }
    return expObj;
  }
  
  /**
   * The strCast overloads give a printable form for logging, using "unknown" for null and for the
   * int and double null markers.
   */
  public static String strCast(String value)
  {
    if (value == null) {
      return "unknown";
    }
    return value;
  }
  
  /**
   * The int marker compared here is the same one that classic mode treats as a null integer.
   */
  public static String strCast(int value)
  {
    if (value == -2147483647) {
      return "unknown";
    }
    return String.valueOf(value);
  }
  public static String strCast(double value)
  {
    if (Double.isNaN(value)) {
      return "unknown";
    }
    return String.valueOf(value);
  }
  public static String strCast(EncodedStringType.EncodedString value)
  {
    if (value == null) {
      return "unknown";
    }
    return value.getCode();
  }
  
  /**
   * A business object prints as its primary key when that key is a String, otherwise through
   * toString.
   */
  public static String strCast(BusinessObject value)
  {
    if (value == null) {
      return "unknown";
    }
    Object pk = value.getPrimaryKey();
    if (pk instanceof String) {
      return (String)pk;
    } else {
      return value.toString();
    }
  }
  
  /**
   * Overloads are chosen by static type, so values typed as Object land here and are sent to the
   * matching overload by runtime type; arrays of references print element by element, while
   * primitive arrays fall through to toString.
   */
  public static String strCast(Object value)
  {
    if (value == null) {
      return "unknown";
    }
    if (value instanceof BusinessObject) {
      return strCast((BusinessObject)value);
    }
    if (value instanceof EncodedStringType.EncodedString) {
      return strCast((EncodedStringType.EncodedString)value);
    }
    if ((value.getClass().isArray()) && (!value.getClass().getComponentType().isPrimitive())) {
      StringBuffer valBuf = new StringBuffer();
      printArray(valBuf, (Object[])value);
      return valBuf.toString();
    }
    return value.toString();
  }
  
  /**
   * Row count: 0 for a null result, the number of non-null elements for a list result, otherwise
   * 1; for example [a, null, b] gives 2. The cache flag comes from the method's Core.Cache
   * property and is false when it is absent.
   */
  private int writeMethodReturnInfo(MetaMethod method, Object retObj)
  {
    int nRows = 0;
    ExportedType retType = method.getClientType();
    if ( retObj != null ) {
      if ( ( retType == ExportedType.anyObjListCN ) || ( retType == ExportedType.objListCN ) ) {
        if ( retObj instanceof AbstractCollection ) {
          nRows = ((AbstractCollection)retObj).size();
          // remember to remove null elements from the count...
          Iterator it = ((AbstractCollection)retObj).iterator();
          while (it.hasNext()) {
            if (it.next() == null) {
              --nRows;
            }
          }
        } else {
          nRows = ((Object[])retObj).length;
          // remember to remove null elements from the count...
          for (int i=0; i<((Object[])retObj).length; i++) {
            if (((Object[])retObj)[i] == null) {
              --nRows;
            }
          }
        }
      } else {
        nRows = 1;
      }
    }

    // check if the method is cached and add the boolean cache in UDA response
    boolean bCached = false;
    DeploymentProperty cacheProp = method.getPropertyByName("Core.Cache");
    if (cacheProp != null) {
      bCached = ((BoolProperty)cacheProp).getValue();
    }

    // Add the returned information header
    outStream.writeInt( 1 );      // status
    outStream.writeInt( nRows );  // number of rows returned
    outStream.writeBoolean(bCached);  // returned cache flag
    outStream.writeInt( method.getNumOutParams() );  // number of output parameters
    
    return nRows;
  }
  
  /**
   * Replaces whatever the reply held with an error reply under the internal-error number and the
   * exception's message, and also prints the message to standard output.
   */
  private void writeProxyInternalException(Exception e)
  {
    outStream.reset();
    outStream.writeInt(ReturnCode.errorCN.value);
    outStream.writeInt(getUdaErrorCode(mellano.epi.proxy.Msg.expProxyInternalCN));
    outStream.writeCString(e.getLocalizedMessage());
    // print the exception message
    System.out.println("Custom Exception: " + e.getMessage());
  }
}
