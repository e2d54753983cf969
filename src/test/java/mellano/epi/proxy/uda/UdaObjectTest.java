/*
 * Tests method execution (request 6), field reads (8) and writes (9), handle release (17), locks
 * (12 to 15) and transactions (20 to 22) with raw UDA frames on a listener of its own. The helpers
 * execute, open and intResult build method calls and step through their replies value by value, so
 * each read must follow the reply layout exactly. Tests that need two sessions log both in on one
 * connection.
 */
package mellano.epi.proxy.uda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import mellano.epi.proxy.UdaFrames;
import mellano.epi.proxy.UdaFrames.Client;
import mellano.epi.proxy.UdaFrames.Reply;
import mellano.epi.proxy.UdaFrames.Req;

import org.junit.BeforeClass;
import org.junit.Test;

public class UdaObjectTest {
    /**
     * Other UDA tests refer to this constant for the Account class name.
     */
    static final String ACCOUNT = "mellano.epi.example.Account";
    private static UdaListenerManager server;

    @BeforeClass
    public static void start() throws Exception {
        server = UdaFrames.startServer("ObjectListener");
    }

    /** Calls method rank of Account with the handle (null for static methods) and args. */
    static Reply execute(Client c, String tag, int rank, String handle, Object[][] args, int... ranks)
        throws IOException {
        // The argument count includes the handle for instance calls; for example, rank 4 with one
        // int argument sends 2. The handle goes first as a type-12 value, each args entry is a
        // {type, value} pair, and ranks lists the fields to return for each object in the reply.
        Req req = new Req(tag, 6).cs(ACCOUNT).i(rank).i(args.length + (handle == null ? 0 : 1));
        if (handle != null) {
            req.obj(12, handle);
        }
        for (Object[] a : args) {
            req.obj((Integer) a[0], a[1]);
        }
        Reply r = c.ok(req.ints(ranks));
        // Every successful method reply read here starts with 1.
        assertEquals(1, r.i());
        return r;
    }

    /** Opens an account for owner and returns its handle. */
    static String open(Client c, String tag, String owner) throws IOException {
        // Calls rank 1 with the owner as type 10 and asks for field rank 2. The reply gives 1, two
        // ints the test skips, the handle, and then the owner as type 10.
        Reply r = execute(c, tag, 1, null, new Object[][] { { 10, owner } }, 2);
        assertEquals(1, r.i());
        r.i();
        r.i();
        String handle = r.s();
        assertEquals(10, r.i());
        assertEquals(owner, r.s());
        return handle;
    }

    /** The int value of a method result with one column. */
    static int intResult(Reply r, int type) throws IOException {
        // A result with one column reads as 1, two skipped ints, the column count 1, the given
        // type and finally the value.
        assertEquals(1, r.i());
        r.i();
        r.i();
        assertEquals(1, r.i());
        assertEquals(type, r.i());
        return r.i();
    }

    @Test
    public void methodExecuteRunsStaticAndInstanceMethods() throws Exception {
        try (Client c = new Client(server)) {
            c.login("E", 0);
            String h = open(c, "E", "Alice");
            assertTrue(h, h.startsWith(ACCOUNT + ":"));
            // Depositing 100 into a new account returns 100 with type 4.
            assertEquals(100, intResult(execute(c, "E", 4, h, new Object[][] { { 4, 100 } }), 4));

            // Static rank 2 finds the account by its owner and returns fields 3 and 4 after the
            // handle: balance 100 as type 4, then status 1 as type 9.
            Reply r = execute(c, "E", 2, null, new Object[][] { { 10, "Alice" } }, 3, 4);
            assertEquals(1, r.i());
            r.i();
            assertEquals(0, r.i());
            assertEquals(h, r.s());
            assertEquals(4, r.i());
            assertEquals(100, r.i());
            assertEquals(9, r.i());
            assertEquals(1, r.i());

            // Rank 5 with status 2 returns the previous status, 1, as type 9.
            assertEquals(1, intResult(execute(c, "E", 5, h, new Object[][] { { 9, 2 } }), 9));
            // A hand-built call to rank 3 with one argument of type 4106 that carries two owner
            // strings. The result is 1, read as type 4.
            Req owners = new Req("E", 6).cs(ACCOUNT).i(3).i(1).i(4106).i(2).obj(10, "Alice").obj(10, "Nobody").ints();
            Reply count = c.ok(owners);
            assertEquals(1, count.i());
            assertEquals(1, intResult(count, 4));

            // Rank 6 withdraws 30 with an int out-parameter set to 0. The row returns type 8 with
            // value 1, followed by parameter 2 as type 4 with the new balance, 100 - 30 = 70.
            r = execute(c, "E", 6, h, new Object[][] { { 4, 30 }, { 4, 0 } });
            assertEquals(1, r.i());
            r.i();
            assertEquals(1, r.i());
            assertEquals(1, r.i());
            assertEquals(8, r.i());
            assertEquals(1, r.i());
            assertEquals(2, r.i());
            assertEquals(4, r.i());
            assertEquals(70, r.i());
        }
    }

    @Test
    public void methodExecuteRejectsBadCalls() throws Exception {
        try (Client c = new Client(server)) {
            c.login("B", 0);
            String h = open(c, "B", "Bob");
            // Rank 4 takes the handle plus one argument, so sending three values fails with code
            // 22.
            Reply r = c.error(new Req("B", 6).cs(ACCOUNT).i(4).i(3).obj(12, h).obj(4, 1).obj(4, 2).ints());
            assertEquals(22, r.errorCode);
            assertEquals("Wrong number of parameters for method deposit.", r.text);
            // An unknown class fails with code 2, and an unknown rank fails too. Both messages
            // name the class and the rank.
            r = c.error(new Req("B", 6).cs("no.Such").i(1).i(0).ints());
            assertEquals(2, r.errorCode);
            assertEquals("Invalid method name: no.Such.1", r.text);
            r = c.error(new Req("B", 6).cs(ACCOUNT).i(99).i(0).ints());
            assertEquals("Invalid method name: " + ACCOUNT + ".99", r.text);
        }
    }

    @Test
    public void fieldsAreReadWrittenAndReleased() throws Exception {
        try (Client c = new Client(server)) {
            c.login("F", 0);
            String h1 = open(c, "F", "Carl");
            String h2 = open(c, "F", "Dora");
            // Writes ranks 2 and 4 of h1, so the owner becomes "Carol" and the status 3. Dora is
            // untouched and keeps status 1.
            c.ok(new Req("F", 9).s(h1).ints(2, 4).obj(10, "Carol").obj(9, 3));

            // One read of two handles returns a row per handle, in request order: the handle, then
            // type 10 with the owner, then type 9 with the status.
            Reply r = c.ok(new Req("F", 8).cs(ACCOUNT).i(2).s(h1).s(h2).ints(2, 4));
            assertEquals(1, r.i());
            assertEquals(2, r.i());
            r.i();
            r.i();
            String[][] expected = { { h1, "Carol", "3" }, { h2, "Dora", "1" } };
            for (String[] e : expected) {
                assertEquals(e[0], r.s());
                assertEquals(10, r.i());
                assertEquals(e[1], r.s());
                assertEquals(9, r.i());
                assertEquals(Integer.parseInt(e[2]), r.i());
            }

            // The index is the second colon-separated part of the handle. Releasing it with
            // request 17 makes h1 invalid for later reads.
            int index = Integer.parseInt(h1.split(":")[1]);
            c.ok(new Req("F", 17).ints(index));
            r = c.error(new Req("F", 8).cs(ACCOUNT).i(1).s(h1).ints(2));
            assertEquals("Invalid object handle: " + h1, r.text);
        }
    }

    @Test
    public void locksAreHeldPerSession() throws Exception {
        try (Client c = new Client(server)) {
            c.login("K1", 0);
            c.login("K2", 0);
            String h1 = open(c, "K1", "Lock owner");
            // K2 finds the account opened by K1 and gets its own handle, h2, to the same object.
            Reply found = execute(c, "K2", 2, null, new Object[][] { { 10, "Lock owner" } });
            assertEquals(1, found.i());
            found.i();
            found.i();
            String h2 = found.s();

            // K1 locks twice, but the single unlock below frees the object, because K2 can lock it
            // right after. Locks therefore do not nest per call.
            c.ok(new Req("K1", 13).s(h1));
            c.ok(new Req("K1", 12).s(h1));
            Reply r = c.error(new Req("K2", 12).s(h2));
            assertTrue(r.text, r.text.startsWith("Object " + h2 + " cannot be locked."));
            c.ok(new Req("K1", 14).s(h1));
            c.ok(new Req("K2", 12).s(h2));
            // K1 cannot lock while K2 holds the lock. K2 releases it with 15, after which K1 can
            // lock again.
            c.error(new Req("K1", 12).s(h1));
            c.ok(new Req("K2", 15));
            c.ok(new Req("K1", 13).s(h1));
            c.ok(new Req("K1", 14).s(h1));
            // Unlocking an object that this session no longer has locked fails with "cannot be
            // unlocked."
            r = c.error(new Req("K1", 14).s(h1));
            assertEquals("Object " + h1 + " cannot be unlocked.", r.text);
        }
    }

    @Test
    public void transactionsStartCommitAndRollBack() throws Exception {
        try (Client c = new Client(server)) {
            c.login("X", 0);
            // Request 20 starts a transaction, 21 commits it and 22 rolls it back. Starting twice
            // fails with code 2, committing with no open transaction fails with 21, and a second
            // rollback fails with 18.
            c.ok(new Req("X", 20));
            assertEquals(2, c.error(new Req("X", 20)).errorCode);
            c.ok(new Req("X", 21));
            Reply r = c.error(new Req("X", 21));
            assertEquals(21, r.errorCode);
            assertTrue(r.text, r.text.startsWith("The transaction could not write its data."));
            c.ok(new Req("X", 20));
            c.ok(new Req("X", 22));
            assertEquals(18, c.error(new Req("X", 22)).errorCode);
        }
    }
}
