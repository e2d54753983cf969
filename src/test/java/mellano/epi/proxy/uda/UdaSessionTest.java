/*
 * Tests UDA sessions and the listener that serves them. It covers login (23) and logout (24),
 * cleanup on disconnect, the metadata reply, setLocale, compression, a request without the magic
 * value, settings checks, port retry, live statistics and JMX attributes, and session expiry
 * through the scheduled task. Most tests share one server. A session stays on it until its
 * connection closes, so @Before waits for earlier connections to go and then records the session
 * count. awaitSessions then checks counts relative to that baseline.
 */
package mellano.epi.proxy.uda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.example.HostStart;
import mellano.epi.management.ManagementException;
import mellano.epi.management.StatisticsLevel;
import mellano.epi.management.load.BalanceTarget;
import mellano.epi.proxy.UdaFrames;
import mellano.epi.proxy.UdaFrames.Client;
import mellano.epi.proxy.UdaFrames.Reply;
import mellano.epi.proxy.UdaFrames.Req;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UdaSessionTest {
    private static UdaListenerManager server;

    @BeforeClass
    public static void start() throws Exception {
        server = UdaFrames.startServer("SessionListener");
    }

    /**
     * The number of sessions on the shared server when no connection was open before the test.
     */
    private int base;

    /** Sessions of earlier tests' clients stay until their last connection has closed. */
    @Before
    public void awaitIdle() throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s for earlier tests' connections to close. It records the
        // baseline even if some are still open.
        for (int i = 0; i < 100 && server.getConnections() != 0; i++) {
            Thread.sleep(50);
        }
        base = server.getSessions();
    }

    private void awaitSessions(int n) throws InterruptedException {
        // Polls for up to 5 s and then asserts, so a timeout reports the actual count.
        for (int i = 0; i < 100 && server.getSessions() != base + n; i++) {
            Thread.sleep(50);
        }
        assertEquals(base + n, server.getSessions());
    }

    @Test
    public void sessionCreateAndDestroy() throws Exception {
        try (Client c = new Client(server)) {
            c.login("S1", 0);
            awaitSessions(1);

            // A second login on the same connection with an older protocol version fails with code
            // 2, and a wrong password fails with an authentication error. Both attempts leave the
            // session count unchanged.
            Reply r = c.error(new Req("S2", 23).cs("UDA Protocol 1.0").s("demo").s(UdaFrames.PASSWORD).i(0));
            assertEquals(2, r.errorCode);
            assertEquals("Protocol version UDA Protocol 1.0 of the client does not match version UDA Protocol 2.0 of the server.", r.text);

            r = c.error(new Req("S3", 23).cs("UDA Protocol 2.0").s("demo").s("wrong").i(0));
            assertTrue(r.text, r.text.startsWith("Authentication failed: invalid user name or password for demo"));

            // A tag that never logged in is answered with "Bad session id".
            r = c.error(new Req("nobody", 2).cs("sample-1.0"));
            assertEquals("Bad session id: nobody", r.text);

            // Logging out an unknown session fails with code 30. Logging out S1 brings the count
            // back to the baseline, and later requests on S1 fail.
            r = c.error(new Req("S1", 24).cs("S9"));
            assertEquals(30, r.errorCode);
            assertEquals("Invalid session: S9", r.text);
            c.ok(new Req("S1", 24).cs("S1"));
            awaitSessions(0);
            c.error(new Req("S1", 2).cs("sample-1.0"));
        }
    }

    @Test
    public void disconnectDestroysTheSessionsOfTheLastConnection() throws Exception {
        try (Client c = new Client(server)) {
            c.login("D1", 0);
            awaitSessions(1);
            // Request 1 with no tag makes the server close the connection, so the next read
            // returns -1 for end of stream.
            c.ok(new Req("", 1));
            assertEquals(-1, c.socket().getInputStream().read());
        }
        // Once the only connection is closed, D1's session is destroyed, and a new connection
        // cannot use it.
        awaitSessions(0);
        try (Client c = new Client(server)) {
            assertEquals("Bad session id: D1", c.error(new Req("D1", 2).cs("")).text);
        }
    }

    @Test
    public void metaDataDescribesTheProxy() throws Exception {
        try (Client c = new Client(server)) {
            c.login("M1", 0);
            // An empty name returns the whole description: the proxy name, "this", the count of
            // two classes, then each class's full and short name, followed by the details of each
            // class.
            Reply r = c.ok(new Req("M1", 2).cs(""));
            assertEquals("sample-1.0", r.cs());
            assertEquals("this", r.cs());
            assertEquals(2, r.i());
            assertEquals("mellano.epi.example.Asset", r.cs());
            assertEquals("Asset", r.cs());
            assertEquals("mellano.epi.example.Account", r.cs());
            assertEquals("Account", r.cs());
            // Asset: no parents, field id, no methods
            assertEquals(0, r.i());
            assertEquals(1, r.i());
            assertEquals("id", r.cs());
            assertEquals(10, r.i());
            assertEquals(1, r.i());
            assertEquals(0, r.i());
            // Account: parent Asset, fields id (inherited), owner, balance, status
            assertEquals(1, r.i());
            assertEquals("mellano.epi.example.Asset", r.cs());
            assertEquals("Asset", r.cs());
            assertEquals(4, r.i());
            int[][] fields = { { 10, 1 }, { 10, 2 }, { 4, 3 }, { 9, 4 } };
            String[] names = { "id", "owner", "balance", "status" };
            for (int i = 0; i < 4; i++) {
                assertEquals(names[i], r.cs());
                assertEquals(fields[i][0], r.i());
                assertEquals(fields[i][1], r.i());
            }
            // The list then continues with "open" and "findByOwner", each followed by its own
            // numbers and the Account class name.
            assertEquals(8, r.i());
            assertEquals("open", r.cs());
            assertEquals(12, r.i());
            assertEquals(1, r.i());
            assertEquals("mellano.epi.example.Account", r.cs());
            assertEquals(1, r.i());
            assertEquals("owner", r.cs());
            assertEquals(10, r.i());
            assertEquals(0, r.i());
            assertEquals("findByOwner", r.cs());
            assertEquals(4108, r.i());
            assertEquals(2, r.i());
            assertEquals("mellano.epi.example.Account", r.cs());

            // Giving a name returns only whether it matches the proxy's name "sample-1.0".
            assertTrue(c.ok(new Req("M1", 2).cs("sample-1.0")).b());
            assertFalse(c.ok(new Req("M1", 2).cs("sample-0.9")).b());
        }
    }

    @Test
    public void setLocaleMapsNamesAndReturnsTheErrorTexts() throws Exception {
        try (Client c = new Client(server)) {
            c.login("L1", 0);
            // Given a language name, a country name and 1, the reply holds 39 error texts,
            // starting with "No error.". With 0 the reply is empty. An unknown language fails with
            // code 2.
            Reply r = c.ok(new Req("L1", 25).s("Norwegian Nynorsk").s("Norway").i(1));
            assertEquals(39, r.i());
            assertEquals("No error.", r.cs());
            assertEquals("Application error.", r.cs());
            assertEquals(0, c.ok(new Req("L1", 25).s("English").s("United States").i(0)).available());
            assertEquals(2, c.error(new Req("L1", 25).s("Klingon").s("Norway").i(0)).errorCode);
        }
    }

    @Test
    public void compressedRequestsAndRepliesAboveTheThreshold() throws Exception {
        try (Client c = new Client(server)) {
            c.login("C1", 0);
            // Request 26 sets the server's compression threshold to 16. The client's own threshold
            // is set only afterwards, so the request that sets it goes out uncompressed. From then
            // on, frames above 16 bytes are compressed in both directions.
            c.ok(new Req("", 26).i(16));
            c.threshold = 16;
            Reply r = c.ok(new Req("C1", 2).cs(""));
            assertEquals("sample-1.0", r.cs());
            assertTrue(c.ok(new Req("C1", 2).cs("sample-1.0")).b());
        }
    }

    @Test
    public void wrongMagicGetsTheAlarmReply() throws Exception {
        try (Client c = new Client(server)) {
            c.login("W1", 0);
            // A frame that starts with another string in place of the magic value gets error code
            // 2. The connection stays usable, as the next request shows.
            Reply r = c.error(new Req().cs("no magic").cs("W1").i(2).cs(""));
            assertEquals(2, r.errorCode);
            assertEquals("Invalid message received by the proxy.", r.text);
            assertTrue(c.ok(new Req("W1", 2).cs("sample-1.0")).b());
        }
    }

    @Test
    public void listenerSettingsAreChecked() throws Exception {
        String[][] cases = { { "proxyName", null, "The setting proxyName is missing." },
            { "port", null, "The setting port is missing." },
            { "connectionName", null, "The setting connectionName is missing." },
            { "port", "0", "Service Bad: invalid port 0." } };
        for (String[] c : cases) {
            // Each case starts from complete sample settings and removes one required entry or
            // sets port 0. The constructor then fails with a ManagementException that names the
            // setting.
            HashMap settings = HostStart.sampleSettings("Bad", 1);
            settings.put(c[0], c[1] == null ? null : Integer.valueOf(c[1]));
            try {
                new UdaListenerManager(settings);
                fail(c[0]);
            } catch (ManagementException e) {
                assertEquals(c[2], e.getMessage());
            }
        }
    }

    @Test
    public void busyPortIsRetriedWithinTheRange() throws Exception {
        // Holding the port makes the listener's bind fail. Without retryRange, start fails, and
        // the MBean registered under the listener's name throws when its Port attribute is read.
        try (ServerSocket busy = new ServerSocket(0)) {
            int port = busy.getLocalPort();
            HashMap settings = HostStart.sampleSettings("Retry", port);
            try {
                HostStart.start(UdaFrames.USER, UdaFrames.PASSWORD, settings);
                fail();
            } catch (EpiIllegalStateException e) {
                assertEquals("UDA listener Retry cannot listen on port " + port + " and terminates.", e.getMessage());
            }
            try {
                ManagementFactory.getPlatformMBeanServer().getAttribute(
                    new ObjectName("mellano.epi:type=UdaListenerManager,name=Retry"), "Port");
                fail();
            } catch (RuntimeMBeanException e) {
                assertTrue(e.getCause() instanceof EpiIllegalStateException);
            }
            settings = HostStart.sampleSettings("Retry2", port);
            // With retryRange 20, the listener moves to a higher port, at most 20 above the one
            // that is taken.
            settings.put("retryRange", Integer.valueOf(20));
            UdaListenerManager retried = HostStart.start(UdaFrames.USER, UdaFrames.PASSWORD, settings);
            assertTrue(retried.getPort() > port && retried.getPort() <= port + 20);
            retried.stopService();
        }
    }

    @Test
    public void listenerReportsLiveFiguresAndStops() throws Exception {
        // This listener is separate from the shared one, so its counts are exactly one connection
        // and one session.
        UdaListenerManager own = UdaFrames.startServer("Figures");
        int port = own.getPort();
        try (Client c = new Client(own)) {
            c.login("F1", 0);
            assertEquals("localhost", own.getHost());
            assertEquals(1, own.getConnections());
            assertEquals(1, own.getSessions());
            assertNull(own.getThreadPool());
            BalanceTarget target = own.getTarget();
            assertEquals("localhost:" + port, target.getDestination());
            assertEquals(1, target.getWeight());
            // The statistics show the logged-in user, "demo".
            assertTrue(own.showStatistics(), own.showStatistics().contains("demo"));

            assertTrue(Arrays.stream(UdaListener.getUDAPorts()).anyMatch(p -> p == port));
            // At level none, statistics are disabled. Basic gives one tab-separated line that ends
            // with three 1s. All gives a longer report that lists connections and sessions.
            own.setStatisticsLevel(StatisticsLevel.noneCN);
            assertEquals("Statistics are disabled for this service.", own.getStatistics(false));
            own.setStatisticsLevel(StatisticsLevel.basicCN);
            String basic = own.getStatistics(false);
            assertTrue(basic, basic.startsWith("UDA listener Figures\t") && basic.endsWith("\t1\t1\t1\n"));
            own.setStatisticsLevel(StatisticsLevel.allCN);
            String all = own.getStatistics(false);
            assertTrue(all, all.startsWith("Connections") && all.contains("Session") && all.contains("demo"));

            ObjectName name = new ObjectName("mellano.epi:type=UdaListenerManager,name=Figures");
            // The same figures can be read as attributes of the listener's MBean.
            assertEquals(Integer.valueOf(1), ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Sessions"));
            assertEquals(Integer.valueOf(port), ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Port"));
        }
        // Stopping the listener removes its port from getUDAPorts. The loop tries to connect up to
        // 100 times, sleeping 20 ms after each connection that still succeeds, and passes on the
        // first refused one.
        own.stopService();
        assertFalse(Arrays.stream(UdaListener.getUDAPorts()).anyMatch(p -> p == port));
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                Thread.sleep(20);
            } catch (ConnectException expected) {
                return;
            }
        }
        fail("port still open");
    }

    @Test
    public void expiredSessionsAreDestroyedByTheScheduledTask() throws Exception {
        try (Client c = new Client(server)) {
            // The second argument of 1 gives the session a short timeout for this test.
            c.login("T1", 1);
            awaitSessions(1);
            Thread.sleep(600);
            // The call comes 600 ms after login, and the check 600 ms after the call. The session
            // survives because the call restarted the timeout.
            c.ok(new Req("T1", 2).cs(""));
            Thread.sleep(600);
            server.runScheduledTask();
            assertEquals("a call restarts the timeout", base + 1, server.getSessions());
            // After 1100 ms more with no calls, the scheduled task removes the session, and its
            // tag is rejected.
            Thread.sleep(1100);
            server.runScheduledTask();
            assertEquals(base, server.getSessions());
            assertEquals("Bad session id: T1", c.error(new Req("T1", 2).cs("")).text);
        }
    }
}
