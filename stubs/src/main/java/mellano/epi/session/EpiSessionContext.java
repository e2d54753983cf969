// Stand-in for the ePI application server (host): the registry of host sessions and the session
// bound to the current thread. Each session has a principal, a locale, attributes, an expires
// flag and a transaction. Removing a session releases its locks and ends its event subscriptions.
package mellano.epi.session;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import mellano.epi.concurrent.ThreadPoolFactory;
import mellano.epi.datamanager.TransactionException;
import mellano.epi.event.EventService;
import mellano.epi.lock.LockContractException;
import mellano.epi.lock.LockManagerFactory;
import mellano.epi.management.ManagementException;

public class EpiSessionContext implements EpiSession, InternalSessionContext {
    private static final Map sessions = new ConcurrentHashMap();
    private static final List callbacks = new CopyOnWriteArrayList();
    private static final ThreadLocal current = new ThreadLocal();
    private static final AtomicLong nextId = new AtomicLong(1);

    private final EpiSessionId sessionId = new EpiSessionId(nextId.getAndIncrement());
    private final String principalName;
    private final Map attributes = new ConcurrentHashMap();
    private final Transaction transaction = new Transaction();
    private volatile Locale locale = Locale.getDefault();
    private volatile boolean expires = true;
    private volatile boolean valid = true;
    private volatile Thread worker;

    private EpiSessionContext(String principalName) {
        this.principalName = principalName;
    }

    static EpiSessionContext create(String principalName) {
        EpiSessionContext ctx = new EpiSessionContext(principalName);
        sessions.put(ctx.sessionId, ctx);
        for (Iterator it = callbacks.iterator(); it.hasNext();) {
            ((SessionCallback) it.next()).add(ctx);
        }
        return ctx;
    }

    static void remove(EpiSessionId id) throws InvalidSessionIdException {
        EpiSessionContext ctx = findSession(id);
        sessions.remove(id);
        ctx.valid = false;
        try {
            LockManagerFactory.get().unlockAll(ctx);
        } catch (LockContractException e) {
            // unlockAll only releases the locks the session holds
        }
        EventService.get().unsubscribeAll(ctx);
        for (Iterator it = callbacks.iterator(); it.hasNext();) {
            ((SessionCallback) it.next()).remove(ctx);
        }
    }

    public static EpiSessionContext getCurrentSession() {
        return (EpiSessionContext) current.get();
    }

    public static boolean isSessionSet() {
        return current.get() != null;
    }

    public static EpiSessionContext findSession(EpiSessionId id) throws InvalidSessionIdException {
        EpiSessionContext ctx = (id == null) ? null : (EpiSessionContext) sessions.get(id);
        if (ctx == null) {
            throw new InvalidSessionIdException("no session " + id);
        }
        return ctx;
    }

    public static void addCallbackHandler(SessionCallback callback) {
        callbacks.add(callback);
    }

    public static void removeCallbackHandler(SessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Runs job on the named host thread pool (null: the default pool). */
    public static void run(String threadPool, Runnable job) throws ManagementException {
        ThreadPoolFactory.get().execute(threadPool, job);
    }

    /** Binds this session to the calling thread. */
    public void setCurrentSession() throws InvalidSessionIdException {
        if (!valid) {
            throw new InvalidSessionIdException("session " + sessionId + " was removed");
        }
        current.set(this);
        worker = Thread.currentThread();
    }

    static void unsetCurrentSession() {
        EpiSessionContext ctx = getCurrentSession();
        if (ctx != null && ctx.worker == Thread.currentThread()) {
            ctx.worker = null;
        }
        current.remove();
    }

    void interruptWorker() {
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
    }

    public EpiSessionContext getEpiSessionContext() {
        return this;
    }

    public void put(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object get(Object key) {
        return attributes.get(key);
    }

    public EpiSessionId getSessionId() {
        return sessionId;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setExpires(boolean expires) {
        this.expires = expires;
    }

    public boolean isValidSession() {
        return valid;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /** The session's transaction: one at a time, ended by commit or rollback. */
    public static class Transaction {
        private boolean active = false;

        public synchronized void start() throws TransactionException {
            if (active) {
                throw new TransactionException("a transaction is already active");
            }
            active = true;
        }

        public synchronized void commit() throws TransactionException {
            end("commit");
        }

        public synchronized void rollback() throws TransactionException {
            end("rollback");
        }

        private void end(String what) throws TransactionException {
            if (!active) {
                throw new TransactionException("no active transaction to " + what);
            }
            active = false;
        }
    }
}
