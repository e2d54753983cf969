/*
 * Runs ClientSession against a UDA server that is started once for the class. The tests cover
 * failed logins, method calls by rank, field reads and writes, locks, transactions, localized
 * error texts, the client-side cache of exported objects, handle strings inside proxy session
 * calls, and interrupting a blocked lock wait from a separate session bean. Each test opens its
 * own sessions through login() and destroys them at the end. All tests share the server and the
 * Account objects created on it, so each test uses its own owner names and lookups by owner find
 * only that test's accounts.
 */
package mellano.epi.proxy.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mellano.epi.appserver.ClientConnectionManagerFactory;
import mellano.epi.example.Account;
import mellano.epi.example.AccountClient;
import mellano.epi.example.AccountStatus;
import mellano.epi.proxy.UdaFrames;
import mellano.epi.proxy.session.bean.ProxySession;
import mellano.epi.proxy.session.bean.ProxySessionContext;
import mellano.epi.proxy.session.bean.ProxySessionHome;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.MethodResult;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyAuthenticationException;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyLockException;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.SessionCallback;
import mellano.epi.util.ListSet;
import mellano.epi.util.UniqueList;
import mellano.epi.util.params.IntegerHolder;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientSessionTest {
    /**
     * ACCOUNT is the class name used for static method calls and classOpen. CONNECTION names the
     * connection used both by ClientSession and by the connection manager lookup in
     * interruptSessionEndsALockWait.
     */
    static final String ACCOUNT = "mellano.epi.example.Account";
    static final String CONNECTION = "SampleConnection";

    @BeforeClass
    public static void start() throws Exception {
        // One listener serves every test in the class, so objects and sessions from one test can
        // still exist while the next one runs.
        UdaFrames.startServer("JavaListener");
    }

    static ClientSession login() throws Exception {
        // Each call opens a new, independent session on proxy "sample". Tests that need several
        // sessions call it more than once.
        return new ClientSession(UdaFrames.USER, UdaFrames.PASSWORD, CONNECTION, "sample", 0);
    }

    static AccountClient open(ClientSession s, String owner) throws Exception {
        // Static method rank 1 of Account takes the owner and returns the new account. Later calls
        // use the handle of the returned AccountClient.
        return (AccountClient) s.methodExecute(ACCOUNT, 1, new Object[] { owner }, null).getReturnValue();
    }

    @Test
    public void loginAndDestroy() throws Exception {
        try {
            // A wrong password fails with a ProxyAuthenticationException that carries code 1.
            new ClientSession(UdaFrames.USER, "wrong", CONNECTION, "sample", 0);
            fail();
        } catch (ProxyAuthenticationException expected) {
            assertEquals(1, expected.getCode());
        }
        // Records every session id the context adds and drops the id again on remove. This lets
        // the test check that a login to an unknown proxy leaves no session behind.
        final Set<EpiSessionId> open = new HashSet<>();
        SessionCallback sessions = new SessionCallback() {
            public void add(EpiSessionContext ctx) {
                open.add(ctx.getSessionId());
            }

            public void remove(EpiSessionContext ctx) {
                open.remove(ctx.getSessionId());
            }

            public void reset(EpiSessionContext ctx) {
            }
        };
        // The handler is registered only around the failing login and removed in finally, so it
        // does not see sessions from the logins that follow.
        EpiSessionContext.addCallbackHandler(sessions);
        try {
            new ClientSession(UdaFrames.USER, UdaFrames.PASSWORD, CONNECTION, "nope", 0);
            fail();
        } catch (ProxyException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Invalid proxy name: nope"));
        } finally {
            EpiSessionContext.removeCallbackHandler(sessions);
        }
        // The set is empty only if each session added during the failed login was also removed.
        assertEquals("the session of a failed login is removed", Collections.emptySet(), open);
        ClientSession s = login();
        assertEquals("sample", s.getMetaData("sample").getName());
        s.destroy();
        // The second destroy on an already destroyed session must not throw.
        s.destroy();
    }

    @Test
    public void callsGoThroughTheSession() throws Exception {
        ClientSession s = login();
        AccountClient a = open(s, "Java");
        assertEquals("Java", a.getOwner());
        assertEquals(Integer.valueOf(0), a.getBalance());
        // Rank 4 deposits 50 into the new account, whose balance starts at 0, and returns the new
        // balance, 50.
        assertEquals(Integer.valueOf(50), s.methodExecute(a.getHandle(), 4, new Object[] { 50 }, null).getReturnValue());
        // Rank 5 sets the status and returns the previous one. The account starts as openCN and is
        // frozenCN from here on, as the read-back below confirms.
        assertSame(AccountStatus.openCN, s.methodExecute(a.getHandle(), 5, new Object[] { AccountStatus.frozenCN }, null).getReturnValue());
        IntegerHolder newBalance = new IntegerHolder();
        // Rank 6 withdraws 20 and fills the IntegerHolder at parameter index 1 with the new
        // balance, 50 - 20 = 30. The test reads the holder from the result, not from the local
        // newBalance.
        MethodResult r = s.methodExecute(a.getHandle(), 6, new Object[] { 20, newBalance }, null);
        assertEquals(Boolean.TRUE, r.getReturnValue());
        assertEquals(30, ((IntegerHolder) r.getParameter(1)).value);

        // Only the BALANCE rank is requested. The returned object is a separate AccountClient from
        // a, and its balance is 30.
        AccountClient copy = (AccountClient) s.objGetFields(a.getHandle(), new int[] { AccountClient.BALANCE });
        assertEquals(Integer.valueOf(30), copy.getBalance());
        copy.setOwner("Jane");
        // Writing the copy back changes the owner on the server, so reading the fields again shows
        // "Jane" and keeps the frozen status set earlier.
        s.objSetFields(copy);
        // Reads two handles in one call; a null rank list reads every field. The second account is
        // opened inline, so this session now holds two accounts.
        ExportedObject[] both = s.objSeqGetFields(new ObjectHandle[] { a.getHandle(), open(s, "Kim").getHandle() }, null);
        assertEquals("Jane", ((AccountClient) both[0]).getOwner());
        assertSame(AccountStatus.frozenCN, ((AccountClient) both[0]).getStatus());
        // classOpen returns the Account objects this session holds, in the order they were opened,
        // so "Kim" comes second.
        ExportedObject[] held = s.classOpen(ACCOUNT);
        assertEquals(2, held.length);
        assertEquals("Kim", ((AccountClient) held[1]).getOwner());

        // The calls run as lock, then tryLock on the already held lock without an error, then
        // unlock, then lock again, which unlockAll releases.
        s.objLock(a.getHandle());
        s.objTryLock(a.getHandle());
        s.objUnlock(a.getHandle());
        s.objLock(a.getHandle());
        s.unlockAll();
        s.transactionStart();
        s.transactionCommit();
        s.transactionStart();
        s.transactionRollback();

        // Index 999 is not exported in this session, so locking the handle fails. The error text
        // follows the session locale: French gives the French text, while German yields the
        // English one.
        ObjectHandle unknown = new ObjectHandle(ACCOUNT, 999, "x");
        s.setLocale(Locale.FRENCH);
        assertEquals("Poign\u00e9e d\u2019objet invalide : " + unknown, lockError(s, unknown));
        s.setLocale(Locale.GERMAN);
        assertEquals("Invalid object handle: " + unknown, lockError(s, unknown));
        s.destroy();
    }

    private static String lockError(ClientSession s, ObjectHandle h) throws Exception {
        // Returns the message of the ProxyException raised by locking h. If the lock succeeds, an
        // AssertionError naming the handle fails the test instead.
        try {
            s.objLock(h);
            throw new AssertionError("locked " + h);
        } catch (ProxyException e) {
            return e.getMessage();
        }
    }

    @Test
    public void exportedObjectCache() throws Exception {
        ClientSession s = login();
        ClientSession other = login();
        AccountClient[] opened = new AccountClient[5];
        ObjectHandle[] handles = new ObjectHandle[5];
        // The accounts are opened in the other session. s finds each one with static rank 2 by its
        // owner, passing an empty rank array, and keeps the handle of the first match. That handle
        // is s's own, not the one held by other.
        for (int i = 0; i < 5; i++) {
            opened[i] = open(other, "Cache" + i);
            List found = (List) s.methodExecute(ACCOUNT, 2, new Object[] { "Cache" + i }, new int[0]).getReturnValue();
            handles[i] = ((ExportedObject) found.get(0)).getHandle();
        }

        // The first lookup builds and caches the object for handles[0].
        AccountClient first = (AccountClient) s.getExportedObject(handles[0]);
        assertEquals("Cache0", first.getOwner());
        other.methodExecute(opened[0].getHandle(), 4, new Object[] { 7 }, null);
        // Even after other deposits 7, the cache returns the same instance with its stale balance
        // of 0. refresh() reloads the balance as 7, and update() writes the owner change to the
        // server, where other can read it.
        assertSame(first, s.getExportedObject(handles[0]));
        assertEquals(Integer.valueOf(0), first.getBalance());
        first.refresh();
        assertEquals(Integer.valueOf(7), first.getBalance());
        first.setOwner("Cache0b");
        first.update();
        assertEquals("Cache0b", ((AccountClient) other.objGetFields(opened[0].getHandle(), null)).getOwner());

        // The assertions expect the cached Cache0 at index 0 and the newly built Cache1 at index
        // 1, which is not the order of the handles passed in.
        ExportedObject[] arr = s.getExportedObject(new ObjectHandle[] { handles[1], handles[0] });
        assertSame(first, arr[0]);
        assertEquals("Cache1", ((AccountClient) arr[1]).getOwner());
        // Cache1 is cached by the array call, so the list call returns that same instance and
        // builds only Cache2.
        List list = s.getExportedObject(new ArrayList(Arrays.asList(handles[1], handles[2])));
        assertSame(arr[1], list.get(0));
        assertEquals("Cache2", ((AccountClient) list.get(1)).getOwner());
        // The Set call caches Cache3, so the ListSet call returns that same object at index 0 and
        // builds Cache4.
        Set set = s.getExportedObject(new HashSet(Arrays.asList(handles[3])));
        ListSet listSet = new UniqueList();
        listSet.add(handles[3]);
        listSet.add(handles[4]);
        ListSet ls = s.getExportedObject(listSet);
        assertSame(set.iterator().next(), ls.get(0));
        assertEquals("Cache4", ((AccountClient) ls.get(1)).getOwner());

        ClientSession fresh = login();
        // Registering puts the object from other's session into fresh's cache under its own
        // handle, so the lookup returns that exact instance. Any object that is not an
        // ExportedObject is rejected with a message naming its class.
        fresh.registerExportedObjects(new Object[] { opened[1] });
        assertSame(opened[1], fresh.getExportedObject(opened[1].getHandle()));
        try {
            fresh.registerExportedObject((Object) "text");
            fail();
        } catch (ProxyException e) {
            assertEquals("Expected an object of type ExportedObject, got java.lang.String.", e.getMessage());
        }

        // Handles come back in the order of the array and the list. For the HashSet only the size
        // is checked, because a set's iteration order is not fixed.
        assertArrayEquals(new ObjectHandle[] { handles[0], handles[1] }, ClientSession.getObjectHandles(arr));
        assertEquals(Arrays.asList(handles[0], handles[1]), ClientSession.getObjectHandles(Arrays.asList(arr)));
        assertEquals(2, ClientSession.getObjectHandles((Collection) new HashSet(Arrays.asList(arr))).size());

        AccountClient c = new AccountClient();
        // copy takes the field values from first, including the owner written by update().
        c.copy(first);
        assertEquals("Cache0b", c.getOwner());
        s.destroy();
        other.destroy();
        fresh.destroy();
    }

    @Test
    public void handleStringsInsideAProxySessionCall() throws Exception {
        ClientSession s = login();
        AccountClient a = open(s, "Handles");
        // Rank 7 looks up the account by its id and returns its handle as a string, equal to
        // getHandle().toString(). Rank 8 takes that string and returns the owner.
        String handle = (String) s.methodExecute(ACCOUNT, 7, new Object[] { a.getId() }, null).getReturnValue();
        assertEquals(a.getHandle().toString(), handle);
        assertEquals("Handles", s.methodExecute(ACCOUNT, 8, new Object[] { handle }, null).getReturnValue());
        // Outside a proxy session call, both ProxySessionContext lookups return null.
        assertNull(ProxySessionContext.getClientObjectHandle(new Account()));
        assertNull(ProxySessionContext.getServerObject(handle));
        s.destroy();
    }

    @Test
    public void interruptSessionEndsALockWait() throws Exception {
        ClientSession holder = login();
        ClientSession waiter = login();
        AccountClient a = open(holder, "Interrupt");
        // waiter finds the same account by owner and so holds its own handle to the object that
        // holder locks next.
        ObjectHandle h = ((ExportedObject) ((List) waiter.methodExecute(ACCOUNT, 2, new Object[] { "Interrupt" }, null)
            .getReturnValue()).get(0)).getHandle();
        holder.objLock(a.getHandle());
        Exception[] failure = new Exception[1];
        // The lock attempt runs on another thread because it blocks while holder keeps the lock.
        // Any exception is stored in failure[0] for the main thread to check.
        Thread t = new Thread(() -> {
            try {
                waiter.objLock(h);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        t.start();
        // Waits at most 200 × 10 ms = 2 s for the thread to block, then goes on either way.
        for (int i = 0; i < 200 && t.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        // Creates a ProxySession bean through the connection manager for the same connection and
        // user, then interrupts waiter's session by its id.
        ProxySession bean = ((ProxySessionHome) ClientConnectionManagerFactory.get()
            .get(CONNECTION, UdaFrames.USER, UdaFrames.PASSWORD).lookup()).create();
        bean.interruptSession(waiter.getEpiSessionId());
        // If the thread is still blocked after 5 s, failure[0] stays null and the assertion
        // message shows "null".
        t.join(5000);
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof ProxyLockException);
        // The interrupted lock wait ends with ProxyLockException code 23.
        assertEquals(23, ((ProxyLockException) failure[0]).getCode());
        holder.destroy();
        waiter.destroy();
    }
}
