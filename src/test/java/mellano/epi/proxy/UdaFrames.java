package mellano.epi.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import mellano.epi.example.HostStart;
import mellano.epi.proxy.uda.UdaListenerManager;

/**
 * Test helper that speaks UDA as a client does: builds request frames and reads reply frames.
 */
public class UdaFrames {
    public static final String MAGIC = "%~uDa:'pROt:`mAGiC}";

    /** A request payload, written as a UDA client writes it. */
    public static class Req {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        public Req() {
        }

        /** Starts a request: magic, session tag, message type. */
        public Req(String tag, int msgType) {
            cs(MAGIC).cs(tag).i(msgType);
        }

        public Req i(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Req raw(byte[] b) {
            bytes.write(b, 0, b.length);
            return this;
        }

        public Req cs(String s) {
            return str(s, StandardCharsets.UTF_8);
        }

        public Req s(String s) {
            return str(s, StandardCharsets.UTF_16LE);
        }

        private Req str(String s, java.nio.charset.Charset cs) {
            if (s == null) {
                return raw(new byte[] { 0 });
            }
            byte[] b = s.getBytes(cs);
            return raw(new byte[] { 1 }).i(b.length).raw(b);
        }

        /** An object as readObject reads it: type code, then the value. */
        public Req obj(int type, Object v) {
            i(type);
            if (v == null) {
                return this;
            }
            if (v instanceof Integer) {
                return i((Integer) v);
            }
            return (type == 15 || type == 11 || v instanceof Number) ? cs(String.valueOf(v)) : s((String) v);
        }

        public Req ints(int... vs) {
            i(vs.length);
            for (int v : vs) {
                i(v);
            }
            return this;
        }

        public byte[] payload() {
            return bytes.toByteArray();
        }

        /** The frame: any int, the payload length, the payload (deflated when compress). */
        public byte[] frame(boolean compress) throws IOException {
            byte[] p = payload();
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(f);
            d.writeInt(p.length + 4);
            d.writeInt(p.length);
            if (compress) {
                DeflaterOutputStream z = new DeflaterOutputStream(f);
                z.write(p);
                z.finish();
            } else {
                d.write(p);
            }
            return f.toByteArray();
        }
    }

    /** A reply payload, read as a UDA client reads it. */
    public static class Reply {
        final DataInputStream in;
        /** For replies read by a Client: the ReturnCode, and for errors the UDA code and text. */
        public int code;
        public int errorCode;
        public String text;

        public Reply(byte[] payload) {
            in = new DataInputStream(new ByteArrayInputStream(payload));
        }

        public int i() throws IOException {
            return in.readInt();
        }

        public boolean b() throws IOException {
            return in.readInt() != 0;
        }

        /** Marker 1, UTF-8 bytes, a 0 byte; marker 0 is null. */
        public String cs() throws IOException {
            if (in.readByte() == 0) {
                return null;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c = in.read(); c != 0; c = in.read()) {
                b.write(c);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        /** Marker 1, UTF-16LE bytes, two 0 bytes; marker 0 is null. */
        public String s() throws IOException {
            if (in.readByte() == 0) {
                return null;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int lo = in.read(), hi = in.read(); lo != 0 || hi != 0; lo = in.read(), hi = in.read()) {
                b.write(lo);
                b.write(hi);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_16LE);
        }

        public int available() throws IOException {
            return in.available();
        }
    }

    /** Reads one reply frame, inflating it when threshold is set and the payload reaches it. */
    public static byte[] readFrame(InputStream raw, int threshold) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        in.readInt();
        int len = in.readInt();
        if (threshold != 0 && len >= threshold) {
            byte[] z = new byte[in.readInt()];
            in.readFully(z);
            return new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(z))).readNBytes(len);
        }
        byte[] p = new byte[len];
        in.readFully(p);
        return p;
    }

    /** Starts the sample host in this JVM with a listener on a free port. */
    public static UdaListenerManager startServer(String name) throws Exception {
        return HostStart.start(USER, PASSWORD, HostStart.sampleSettings(name, freePort()));
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static final String USER = "demo";
    public static final String PASSWORD = "secret";

    /** A UDA client connection. Event frames that arrive while a reply is awaited are kept. */
    public static class Client implements AutoCloseable {
        final Socket socket;
        public final List<Reply> events = new ArrayList<>();
        public int threshold = 0;

        public Client(UdaListenerManager server) throws IOException {
            this(server.getPort());
        }

        public Client(int port) throws IOException {
            socket = new Socket("localhost", port);
            socket.setSoTimeout(20000);
        }

        public void send(Req req) throws IOException {
            byte[] p = req.payload();
            OutputStream out = socket.getOutputStream();
            out.write(req.frame(threshold != 0 && p.length >= threshold));
            out.flush();
        }

        public Reply call(Req req) throws IOException {
            send(req);
            return next();
        }

        public Reply next() throws IOException {
            while (true) {
                Reply r = read();
                if (r.code != 3) {
                    return r;
                }
                events.add(r);
            }
        }

        /** The next event frame, positioned after its ReturnCode. */
        public Reply nextEvent() throws IOException {
            return events.isEmpty() ? read() : events.remove(0);
        }

        private Reply read() throws IOException {
            Reply r = new Reply(readFrame(socket.getInputStream(), threshold));
            r.code = r.i();
            if (r.code == 1) {
                r.errorCode = r.i();
                r.text = r.cs();
            }
            return r;
        }

        /** Sends req and returns its reply, which must be ok. */
        public Reply ok(Req req) throws IOException {
            Reply r = call(req);
            if (r.code != 0) {
                throw new AssertionError("error reply " + r.errorCode + ": " + r.text);
            }
            return r;
        }

        /** Sends req and returns its reply, which must be an error. */
        public Reply error(Req req) throws IOException {
            Reply r = call(req);
            if (r.code != 1) {
                throw new AssertionError("expected an error reply, got code " + r.code);
            }
            return r;
        }

        /** Creates a session under tag for the sample user, with timeout seconds. */
        public Reply login(String tag, int timeout) throws IOException {
            return ok(new Req(tag, 23).cs("UDA Protocol 2.0").s(USER).s(PASSWORD).i(timeout));
        }

        public Socket socket() {
            return socket;
        }

        /** Says disconnect, as a client does, then closes the socket. */
        public void close() throws IOException {
            try {
                call(new Req("", 1));
            } catch (IOException alreadyClosed) {
                // the server has closed the connection
            }
            socket.close();
        }
    }
}
