// Stand-in for the ePI application server (host): write locks on Lockable objects, held by host
// sessions and re-entrant for their holder. Another session waits for the lock up to a timeout.
package mellano.epi.lock;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import mellano.epi.session.EpiSession;

public class LockManager {
    /** Lockable -> holding session, for write locks. */
    private final Map holders = new IdentityHashMap();

    /**
     * Takes the lock for session, waiting up to timeout ms for another holder to release it
     * (negative: no limit). An interrupted wait fails like a timeout.
     */
    public synchronized void lock(EpiSession session, Lockable obj, LockType type, int timeout)
        throws LockException {
        long deadline = System.currentTimeMillis() + timeout;
        while (holders.containsKey(obj) && holders.get(obj) != session) {
            long wait = (timeout < 0) ? 0 : deadline - System.currentTimeMillis();
            if (timeout >= 0 && wait <= 0) {
                throw new LockException(type + " lock on " + obj + " is held by another session");
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                throw new LockException(type + " lock on " + obj + " interrupted");
            }
        }
        holders.put(obj, session);
    }

    public synchronized boolean isLocked(Lockable obj, LockType type) {
        return holders.containsKey(obj);
    }

    public synchronized void unlock(EpiSession session, Lockable obj, LockType type)
        throws LockContractException {
        if (holders.get(obj) != session) {
            throw new LockContractException(type + " lock on " + obj + " is not held by this session");
        }
        holders.remove(obj);
        notifyAll();
    }

    public synchronized void unlockAll(EpiSession session) throws LockContractException {
        for (Iterator it = holders.values().iterator(); it.hasNext();) {
            if (it.next() == session) {
                it.remove();
            }
        }
        notifyAll();
    }
}
