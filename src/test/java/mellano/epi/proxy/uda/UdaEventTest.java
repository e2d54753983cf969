/*
 * Drives the UDA protocol with raw UdaFrames requests against a listener of its own. The requests
 * cover object creation (10) and deletion (11), class open (5), and event subscription (3) and
 * cancellation (4). Each Req carries a session tag and a request number. Events that one
 * connection's actions cause are delivered to another connection and read with nextEvent.
 */
package mellano.epi.proxy.uda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mellano.epi.proxy.UdaFrames;
import mellano.epi.proxy.UdaFrames.Client;
import mellano.epi.proxy.UdaFrames.Reply;
import mellano.epi.proxy.UdaFrames.Req;

import org.junit.BeforeClass;
import org.junit.Test;

public class UdaEventTest {
    /**
     * Uses the same Account class name as UdaObjectTest.
     */
    static final String ACCOUNT = UdaObjectTest.ACCOUNT;
    private static UdaListenerManager server;

    @BeforeClass
    public static void start() throws Exception {
        // A separate listener keeps the sessions and subscriptions of these tests apart from the
        // other UDA test classes.
        server = UdaFrames.startServer("EventListener");
    }

    @Test
    public void objCreateAndObjDelete() throws Exception {
        try (Client c = new Client(server)) {
            c.login("O", 0);
            // Creating with the key "K-100" returns a handle that starts with the class name and a
            // colon and ends with ":K-100". Rank 4 deposits 5 into the new account, so it returns
            // 5.
            String h = c.ok(new Req("O", 10).cs(ACCOUNT).s("K-100")).cs();
            assertTrue(h, h.startsWith(ACCOUNT + ":") && h.endsWith(":K-100"));
            assertEquals(5, UdaObjectTest.intResult(
                UdaObjectTest.execute(c, "O", 4, h, new Object[][] { { 4, 5 } }), 4));
            // With a null key the server generates one, and the handle then ends in ":A" followed
            // by digits.
            String generated = c.ok(new Req("O", 10).cs(ACCOUNT).s(null)).cs();
            assertTrue(generated, generated.matches(".*:\\d+:A\\d+"));

            // After the delete, reading a field through that handle fails as an invalid handle.
            // Creating an object of an unknown class fails as well.
            c.ok(new Req("O", 11).s(h));
            Reply r = c.error(new Req("O", 8).cs(ACCOUNT).i(1).s(h).ints(1));
            assertEquals("Invalid object handle: " + h, r.text);
            assertEquals("Invalid class name: no.Such", c.error(new Req("O", 10).cs("no.Such").s(null)).text);
        }
    }

    @Test
    public void classOpenNeedsAnExportedClass() throws Exception {
        try (Client c = new Client(server)) {
            c.login("P", 0);
            // The class is opened after the session has created one of its objects. An unknown
            // class fails with code 2.
            c.ok(new Req("P", 10).cs(ACCOUNT).s(null));
            c.ok(new Req("P", 5).cs(ACCOUNT).i(0));
            Reply r = c.error(new Req("P", 5).cs("no.Such").i(0));
            assertEquals(2, r.errorCode);
            assertEquals("Invalid class name: no.Such", r.text);
        }
    }

    @Test
    public void subscribedEventsReachTheClient() throws Exception {
        try (Client a = new Client(server); Client b = new Client(server)) {
            a.login("A", 0);
            b.login("B", 0);
            // A subscribes with 2 for the class. B then creates "K-ev", and A receives an event
            // with 2 and A's own handle to the new object, which also ends with the key.
            a.ok(new Req("A", 3).i(2).cs(ACCOUNT));
            String hb = b.ok(new Req("B", 10).cs(ACCOUNT).s("K-ev")).cs();

            Reply e = a.nextEvent();
            assertEquals(2, e.i());
            String ha = e.cs();
            assertTrue(ha, ha.endsWith(":K-ev"));
            // With that handle, A then subscribes with 4 and with 3.
            a.ok(new Req("A", 3).i(4).cs(ha));
            a.ok(new Req("A", 3).i(3).cs(ha));

            // B writes rank 2 as the string "Eve". A's event repeats 4 and A's handle, followed by
            // the values checked below, ending with the type 10 and "Eve".
            b.ok(new Req("B", 9).s(hb).ints(2).obj(10, "Eve"));
            e = a.nextEvent();
            assertEquals(4, e.i());
            assertEquals(ha, e.cs());
            assertEquals(1, e.i());
            assertEquals(4, e.i());
            assertEquals(2, e.i());
            assertEquals(ha, e.s());
            assertEquals(10, e.i());
            assertEquals("Eve", e.s());

            // Deleting the object on B sends A an event with 3 and the handle.
            b.ok(new Req("B", 11).s(hb));
            e = a.nextEvent();
            assertEquals(3, e.i());
            assertEquals(ha, e.cs());

            // After cancelling 2 for the class, B's next create sends A nothing. The sleep and the
            // round trip give a stray event time to arrive before the queue is checked. Cancelling
            // the subscription a second time fails with code 23.
            a.ok(new Req("A", 4).i(2).cs(ACCOUNT));
            b.ok(new Req("B", 10).cs(ACCOUNT).s("K-quiet"));
            Thread.sleep(300);
            a.ok(new Req("A", 2).cs("sample-1.0"));
            assertTrue(a.events.isEmpty());
            Reply r = a.error(new Req("A", 4).i(2).cs(ACCOUNT));
            assertEquals(23, r.errorCode);
        }
    }
}
