/*
 * Binds a listening socket, trying successive ports when the configured one is taken, then accepts
 * client sockets in a loop and hands each to the named thread pool as a job that runs a
 * UdaConnectionCls. Client host addresses and session info objects are kept under this object's
 * monitor, so connection counts, session lookups and statistics reports work from consistent
 * snapshots. run must execute on its own thread; getPort and waitForConnection block until run
 * sets bStarted in a finally block, then rethrow any startupError. As a session callback it drops
 * session entries whose sessions are removed, and stopListener ends the accept loop by clearing
 * bRunning and connecting to its own port.
 */
package mellano.epi.proxy.uda;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.StatisticsContext;
import mellano.epi.management.StatisticsLevel;
import mellano.epi.net.SocketConfig;
import mellano.epi.proxy.session.client.SessionInfo;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.SessionCallback;
import mellano.epi.util.ServerStatistics;
import mellano.epi.util.params.IntegerHolder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An internal class used for managing the UDA connection.
 */

public class UdaListener  implements SessionCallback , Runnable 
{
	private static final Log log = LogManagerCls.findLog(UdaListener.class);		

	/** 
	* The server socket. set only in listener socket that has been successfully started.
	*/
	private ServerSocket serverSocket = null;
	
	/**
	 * Passed unchanged to every UdaConnectionCls that a client job creates.
	 */
	private Map initSettings = null;

	/** The service name */
	private String serviceName = null;

	/** The proxy name */
	private String proxyName = null;

  	/**The server socket host and port*/
  	private String host = null;
 	/**
 	 * Starting port for the bind attempts; run overwrites it with the socket's actual local port
 	 * once a bind succeeds.
 	 */
 	private int port = -1;

	/** The connection name for the abstract session context */
	private String connectionName = null;

	/** The retry range in case port is in use */
	private final int retryRange;

	/** The session info objects */
	private Map mSessionInfo = new HashMap();
	/**
	 * One entry per accepted connection, so the same address can appear several times;
	 * removeConnection removes a single occurrence per call.
	 */
	private List lClientHosts = new ArrayList();

	/**Keep the cumulative number of sessions since startup*/
	private int historicalSessionCounter = 0;

	/**A flag to indicate if we want to keep on running*/
	private volatile boolean bRunning = true;
	/** A flag for delayed initialization */
	private volatile boolean bStarted = false;

	/**
	 * Set by run when the bind retries run out or anything throws before the accept loop; getPort
	 * and waitForConnection turn it into an EpiIllegalStateException.
	 */
	private Throwable startupError = null;

	/** Thread Pool for running client jobs */
	private String threadPool;
	
	//Socket configuration
	private SocketConfig socketConf;

	/**
	* static ArrayList containing all currently active ServerSockets. these sockets
	* can be accessed for enumerating their Port numbers.
	*/
	final static ArrayList serverSockets = new ArrayList();

	/**
	 * Shared by all listeners; setUdaAlarmCallback replaces it but ignores null.
	 */
	private static UdaAlarmCallback alarmCallback = new UdaAlarmCallback();
	
	
	private StatisticsLevel statsLevel;
	
	/**
	 * Only stores the configuration; no socket is opened until run executes.
	 */
	UdaListener(String serviceName,
                String proxyName,
				String host,
                int port,
                String connectionName,
                int retryRange,
                String threadPool,
                Map initialSettings,
                SocketConfig conf,
                StatisticsLevel stats)

  {
        this.serviceName = serviceName;
        this.proxyName = proxyName;
        this.host = host;
        this.port = port;
        this.connectionName = connectionName;
        this.initSettings = initialSettings;
        this.retryRange = retryRange;
        this.threadPool = threadPool;
        this.socketConf = conf;
        this.statsLevel = stats;
  }
	
	public void setStatisticsLevel(StatisticsLevel level) {
		this.statsLevel = level;
	}
	
	public StatisticsLevel getStatisticsLevel() {
		return statsLevel;
	}
	/**Callback method, called upon session creation*/
    public void add( EpiSessionContext sessionCtx){
		
	}
	
    /** CallBack method, called upon session removal and session timeout */
	public synchronized void remove(EpiSessionContext sessionCtx){
	    // Session ids are compared by reference, so only an entry holding the same EpiSessionId
	    // instance is removed, and at most one because of the break.
	    EpiSessionId sessionId = sessionCtx.getSessionId();
		Set sessInfoES = mSessionInfo.entrySet();
		for(Iterator it = sessInfoES.iterator(); it.hasNext();){
			Map.Entry entry = (Map.Entry) it.next();
			SessionInfo sessInfo = (SessionInfo) entry.getValue();
			if(sessionId == sessInfo.getEpiSessionId()){
				it.remove();
				break;
			}
		}
	}
            /**
	 * Callback method, called upon session re-association.
	 * 
	 * @param sessionCtx
	 *            the session being reset
	 */
	public void reset(EpiSessionContext sessionCtx){
	}
	
	public synchronized void addConnection(InetAddress clientHost)
	{
		lClientHosts.add(clientHost);
	}
			
	/**
	 * An existing entry with the same id is replaced, yet the cumulative counter still increases.
	 */
	public synchronized void addSession(String sessionID, SessionInfo sessionInfo)
	{
		mSessionInfo.put(sessionID, sessionInfo);
		historicalSessionCounter++;
	}

    void checkExpiredSessions()
	{
		// Keys are copied under the lock and each session is checked and destroyed outside it;
		// findSession re-reads each id so entries removed meanwhile are skipped, and a failure on
		// one session is logged without stopping the loop.
		long now = System.currentTimeMillis();
		List sessionIDs = new ArrayList();
		synchronized(this)
		{
			sessionIDs.addAll(mSessionInfo.keySet());
		}
		int n = sessionIDs.size();
		for(int i = 0; i < n; ++i)
		{
			String sessionID = (String)sessionIDs.get(i);
			SessionInfo sessionInfo = findSession(sessionID);
			if(sessionInfo != null)
			{
				try
				{
					if(sessionInfo.hasExpired(now))
					{
                        if (log.canLogDebug()) {
                            log.debug("UDA Session " + sessionInfo.getSessionId() + " has timed-out. Removing session.");
                        }						
                        // Removed from the map before destroy, so other threads stop finding the
                        // session before it is torn down.
                        removeSession(sessionID);
						sessionInfo.destroy();
					}
				}
				catch(Throwable e)
				{
                    if (log.canLogError()) {
                        String msg = Msg.def.get(Msg.expSessionTimeoutFailedCN,sessionInfo.getSessionId());
                        log.error(msg, e);
                    }
                }
			}
		}
	}

    void closeSocket() throws IOException 
	{
		if(serverSocket != null)
		{
          // Unregistered from the static list before closing, so getUDAPorts stops reporting this
          // socket.
          synchronized (serverSockets) {
            serverSockets.remove(serverSocket);
          }
		  serverSocket.close();
		  serverSocket = null;
		}
	}
	
  	
	public synchronized SessionInfo findSession(String sessionID)
	{
		return (SessionInfo)mSessionInfo.get(sessionID);
	}

  	String getConnectionName()
  	{
		return connectionName;
	}

  	String getHost()
  	{
		return host;
	}

	synchronized int getNumConnections() {
		return lClientHosts.size();
	}

	synchronized int getNumSessions() {
		return mSessionInfo.size();
	}

	int getPort()
	{
		// Blocks until run() has finished its bind attempts, so the real bound port is returned.
		// Any startup failure is rethrown here instead, also after run() has finished.
		if( ! bStarted || startupError != null)
		{
			waitForConnection();
		}
		return port;
	}

  	public String getProxyName()
  	{
		return proxyName;
	}

  	String getServiceName()
  	{
		return serviceName;
	}
  
  /**
   * Snapshot of the local ports of every listener in the process that currently has a bound
   * socket.
   */
  public static int[] getUDAPorts() {
    synchronized (serverSockets) {
      int n = serverSockets.size();
      int[] ports = new int[n];
      for(int i = 0; i < n; i++) {
        ServerSocket s = (ServerSocket)serverSockets.get(i);
        ports[i] = s.getLocalPort();
      }
        return ports;
    }
  }

  /**
   * At basicCN only the summary line is written; other levels add per-address connection counts,
   * and allCN also lists each session's id, principal name and client host. The summary holds the
   * label, the current time, the number of connections, the number of distinct sessions and the
   * cumulative session count.
   */
  String showStatistics(String reportLabel, StatisticsContext reportCtx, StatisticsLevel stats)
	{
		StringBuffer buf = new StringBuffer(1024);
		ArrayList copiedList = new ArrayList();
		ArrayList sessions = new ArrayList();

		synchronized(this) {
			copiedList.addAll(lClientHosts);
			sessions.addAll(mSessionInfo.values());
		}

		// Keyed by EpiSessionId in a TreeMap, so lines come out in key order and sessions sharing
		// an id collapse into one entry in the count.
		Map epiSessionId2SessionInfoMap = new TreeMap();
		int n = sessions.size();
		for (int i=0; i < n; i++) {
			SessionInfo sInfo = (SessionInfo)sessions.get(i);
			epiSessionId2SessionInfoMap.put(sInfo.getEpiSessionId(), sInfo);
		}

		// Grouped by the address's string form: two connections from addresses printing the same,
		// even as separate InetAddress instances, show as one line with count 2.
		Map addrString2IntHolder = new TreeMap();

		Iterator addrIt = copiedList.iterator();
		while (addrIt.hasNext()) {
			InetAddress addr = (InetAddress)addrIt.next();
			String addrString = addr.toString();
			IntegerHolder countH = (IntegerHolder)addrString2IntHolder.get(addrString);
			if (countH == null) {
				countH = new IntegerHolder(0);
				addrString2IntHolder.put(addrString, countH);
			}
			countH.value ++;
		}

		if (stats != StatisticsLevel.basicCN) {
			buf.append( Msg.def.get(Msg.msgConnectionInfoHeaderCN) );

			Iterator addrEntryIt = addrString2IntHolder.entrySet().iterator();
			while(addrEntryIt.hasNext()) {
				Map.Entry entry = (Map.Entry)addrEntryIt.next();
				String addr = (String)entry.getKey();
				IntegerHolder count = (IntegerHolder)entry.getValue();
				String numString = String.valueOf(count.value);
				ServerStatistics.printField(buf, numString, 2);
				ServerStatistics.printField(buf, addr, -1);
			}
            buf.append("\n");

			if (stats == StatisticsLevel.allCN) {
				buf.append( Msg.def.get(Msg.msgSessionInfoHeaderCN) );

				Iterator sessionEntryIt = epiSessionId2SessionInfoMap.entrySet().iterator();
				while(sessionEntryIt.hasNext()) {
					Map.Entry entry = (Map.Entry)sessionEntryIt.next();

					EpiSessionId epiSessionId = (EpiSessionId)entry.getKey();
					SessionInfo sessionInfo = (SessionInfo)entry.getValue();

					String userName = getUserNameForSession(epiSessionId);
					String clientHost = String.valueOf(sessionInfo.getClientHost());

					ServerStatistics.printField(buf, String.valueOf(epiSessionId.getId()), 2);
					ServerStatistics.printField(buf, userName, 3);
					ServerStatistics.printField(buf, clientHost, -1);
				}
        buf.append("\n");
			}
		}

		buf.append(Msg.def.get(Msg.msgUdaReportSummaryCN, reportLabel));
		buf.append("\t" + reportCtx.getDateFormat().format(new java.util.Date()));
		buf.append( "\t" + copiedList.size());
		buf.append( "\t" + epiSessionId2SessionInfoMap.size());
		buf.append( "\t" + historicalSessionCounter);
		buf.append("\n");

		return buf.toString();
	}

	/**
	 * Any failure, such as no session being found for the id, yields the localized unknown text
	 * instead of an exception.
	 */
	private static String getUserNameForSession(EpiSessionId sessionId) {
		try {
			EpiSessionContext sess = EpiSessionContext.findSession(sessionId);
			return sess.getPrincipalName();
		}
		catch (Throwable t) {
			return Msg.def.get(Msg.msgUnknownCN);
		}
	}

	 
	/**
	 * Removes one occurrence of the host; if another equal entry remains, its sessions are kept.
	 * Otherwise the sessions whose client host is this very instance are removed and destroyed
	 * outside the lock.
	 */
	public void removeConnection(InetAddress clientHost)
	{
		List sessionIDs = new ArrayList();
		synchronized(this)
		{
			lClientHosts.remove(clientHost);
			if(!lClientHosts.contains(clientHost))
			{
			// Now check if one of the hosts remaining in the list equals to the removed host
			// but is not the same instance ( i.e. hosts with same IP but they are 2 different instances ).
			// In that case the sessions are kept and only a warning is logged.
				String removedIP = clientHost.toString();
				Iterator i = lClientHosts.iterator();
				while (i.hasNext()) 
				{
					InetAddress addr = (InetAddress)i.next();
					String addrString = addr.toString();
					if (removedIP.equals(addrString)) 
					{
                        if (log.canLogWarning()) {
                            log.warning(Msg.def.get(Msg.expInetAddressDiscrepancyCN,removedIP,
                                                    String.valueOf(clientHost.equals(addr))));
                        }
						// Leaves the method, so no session is removed while another connection
						// from an address with the same string form is still listed.
						return;
					}
				}
				sessionIDs.addAll(mSessionInfo.keySet());
			}
		}

		int n = sessionIDs.size();
		for(int i = 0; i < n; ++i)
		{
			String sessionID = (String)sessionIDs.get(i);
			SessionInfo sessionInfo = findSession(sessionID);
			try
			{
				// Reference comparison: only sessions created with this exact InetAddress instance
				// are destroyed.
				if(sessionInfo.getClientHost() == clientHost)
				{
                        if (log.canLogDebug()) {
                            log.debug("Removing inaccessible UDA Session " + sessionInfo.getSessionId() + ".");
                        }
                        removeSession(sessionID);
						sessionInfo.destroy();
				}
			}
			catch(Throwable e)
			{
				 if (log.canLogError()) {
                    log.error("Failed to clean up inaccessible sessions associated with remote host "
                            + clientHost.getHostName() + ".", e);
                }
			}
		}
	}
  	synchronized public SessionInfo removeSession(String sessionID)
  	{
		return (SessionInfo)mSessionInfo.remove(sessionID);
	}
  
  public void run() 
  {
        try 
		{	

            if (log.canLogDebug()) {
                log.debug("UdaListener.run() - " + this.toString() + " thead started " + new Date());
            }
			// The thread stays in this method for the listener's lifetime, blocked in accept.
			AppServerInfoFactory.get().suppressStuckThreadDetectionForCurrentJob();
			boolean portAvailable = false;
			int usedPort = port;
			int numAttempts = 0;
			// Example with port 5000 and retryRange 2: binds to 5000, 5001 and 5002 are tried; the
			// third failure makes numAttempts 3, which exceeds 2, and the error reports
			// "5000-5002".
			while(!portAvailable)
			{
				try{
					serverSocket = socketConf.createServerSocket(usedPort);
                    synchronized (serverSockets) {
                       serverSockets.add(serverSocket);
                    }
					if (log.canLogInfo()) 
					{
                     String msg = Msg.def.get(Msg.staUdaListeningCN,serviceName,host,Integer.toString(usedPort));
                     log.info(msg);
					}
					// Recorded after the successful bind, so getPort returns the port actually
					// bound rather than the starting one.
					port = serverSocket.getLocalPort();
					portAvailable = true;
				}
				catch(IOException e)
				{
					numAttempts += 1;
					if(numAttempts > retryRange)
					{
						String portStr = Integer.toString(port);
						if(usedPort != port)
						{
							portStr = portStr + "-" + Integer.toString(usedPort);
						}
						String msg = Msg.def.get(Msg.expUdaListenFailedTerminateCN,serviceName,portStr);
                        if (log.canLogError()) {
                          log.error(msg, e);
                        }
						startupError = new EpiIllegalStateException(msg, e);
						return;
					}
                    if (log.canLogDebug()) {
                        String msg = Msg.def.get(Msg.expUdaListenFailedCN, serviceName, Integer.toString(usedPort));
                        log.debug(msg);
                    }
					usedPort += 1;
				}
			}
        }
        catch(Throwable ex)
        {
        	startupError = ex;
        	return;
        }
        finally
        {
            // Runs on success and failure alike, so threads waiting in waitForConnection always
            // wake and can check startupError.
            synchronized(this)
            {
                bStarted = true;
                this.notifyAll();
            }
        }

        // Reached only after a successful bind; every failure path above returns first.
        try
        {
			// Registered here so remove is called when sessions end; the finally block unregisters
			// it however the loop ends.
			EpiSessionContext.addCallbackHandler(this);
			
			while(bRunning) {
			  Socket socket = serverSocket.accept();
			  // After stopListener has cleared bRunning, the connection it opens to wake accept is
			  // closed here instead of becoming a client job.
			  if(bRunning)
			  {
					try {
						socketConf.initSocket(socket);
						UdaClientJob job = new UdaClientJob(socket);
						EpiSessionContext.run(threadPool, job);
					}
                    catch(Exception e){
                        // A failure while handing off a client ends the accept loop. The client
                        // socket and the server socket are closed, and the finally block still
                        // unregisters the callback.
                        socket.close();
                        closeSocket();
                        throw new EpiIllegalStateException(Msg.def.get(Msg.expUdaClientCN,e.getLocalizedMessage()),e);
                    }  
			  } else {
					socket.close();
			  }
			}
        }
        catch(IOException e)
        {
            if (log.canLogError()) {
            	if (bRunning){
                  log.error(Msg.def.get(Msg.expUdaAcceptConnectionFailedCN,serviceName,Integer.toString(port)), e);
            	}else{
  					if(log.canLogDebug())
  						log.debug(Msg.def.get(Msg.expUdaAcceptConnectionFailedCN,serviceName,Integer.toString(port)));
            	}
            }
        } finally {
        	EpiSessionContext.removeCallbackHandler(this);
        }
	}
  
  /**
   * Waits in one-second slices until run sets bStarted; an interrupt is rethrown as
   * EpiIllegalStateException. A stored EpiIllegalStateException is rethrown as is, any other
   * startup error is wrapped.
   */
  synchronized void waitForConnection()
  {
 	 try{
	 	 while(!bStarted)
	 	 {
            this.wait(1000L);    
         }
 	 }
 	 catch(Exception ex){
 	 	throw new EpiIllegalStateException(ex.getLocalizedMessage(), ex);
     } 	
	  
 	 if(this.startupError != null)
 	 {
 	 	if(startupError instanceof EpiIllegalStateException)
 	 		throw (EpiIllegalStateException)(this.startupError);
 	 	else
 	 		throw new EpiIllegalStateException(startupError.getLocalizedMessage(),startupError);
 	 }	  
  }

  /**
   * Stop this listener server socket.
   */
  public void stopListener()
  {
      // Only a listener that has bound a socket is stopped; bRunning is cleared before the wake-up
      // connection so the accept loop discards that connection and exits.
      if(serverSocket != null)
      {
          bRunning = false;
          try {
              // A connection to the local host on the bound port unblocks the thread waiting in
              // accept; the socket is then closed in the finally block even if connecting fails.
              Socket s = socketConf.createSocket(InetAddress.getLocalHost(), serverSocket.getLocalPort());
              s.close();
          } catch(IOException ie){
              if(log.canLogDebug())
                  log.warning( ie.getLocalizedMessage(), ie);
          }
          finally {
              try {
                  closeSocket();
              } catch(IOException ie){
                  if(log.canLogDebug())
                      log.warning( ie.getLocalizedMessage(), ie);
              }
              serverSocket = null;
          }
      }
  }
   
  /**
   * A null argument leaves the current callback in place.
   */
  public static void setUdaAlarmCallback(UdaAlarmCallback callback){
		if(callback != null)
			alarmCallback = callback;
  }
  
  public static UdaAlarmCallback getUdaAlarmCallback(){
		return alarmCallback;
  }


 /**
  * Runs on a pool thread and serves one accepted client socket for as long as its connection runs.
  */
 private class UdaClientJob implements Runnable 
 {
  private Socket m_Socket;
  
  public UdaClientJob(Socket socket)
  {
  	m_Socket = socket;
  }
  
  public void run()
  {
		// The connection gets this listener, the client socket and the shared initial settings,
		// and its run executes on the same pool thread.
		UdaConnectionCls conn = new UdaConnectionCls(UdaListener.this, m_Socket, initSettings);
		if(log.canLogDebug()) {
			log.debug("UdaListener.run() - Client connected.");
			log.debug("UdaListener.run() - Starting UDA connection..");
		}
		conn.run();
  }  
 }

	
}
