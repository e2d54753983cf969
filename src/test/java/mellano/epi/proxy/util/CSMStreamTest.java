/*
 * Exercises the proxy's message streams in both directions. Frames built with UdaFrames.Req stand
 * for a client request, which CSMInputStreamCls must open and decode. Output from
 * CSMOutputStreamCls is checked byte by byte and then read back with UdaFrames.Reply. Reads only
 * work after receiveMessage has accepted a frame, which is why open asserts that before returning.
 * Together the tests pin the wire format: type tags, string encodings, the date text, the frame
 * header and the point where compression starts.
 */
package mellano.epi.proxy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mellano.epi.proxy.UdaFrames;
import mellano.epi.proxy.UdaFrames.Reply;
import mellano.epi.proxy.UdaFrames.Req;

import org.junit.Test;

public class CSMStreamTest {

    /**
     * receiveMessage consumes the leading magic string, so the returned stream starts at the first
     * value after it, as the readInt of 7 below shows.
     */
    private static CSMInputStreamCls open(byte[] frame) throws IOException {
        CSMInputStreamCls in = new CSMInputStreamCls(new ByteArrayInputStream(frame), false);
        assertTrue(in.receiveMessage());
        return in;
    }

    @Test
    public void receiveMessageChecksMagicAndSize() throws IOException {
        Req ok = new Req().cs(UdaFrames.MAGIC).i(7);
        assertEquals(7, open(ok.frame(false)).readInt());

        Req wrong = new Req().cs("%~uDa:'pROt:`mAGiC!").i(7);
        // A different magic string makes receiveMessage return false rather than throw.
        assertFalse(new CSMInputStreamCls(new ByteArrayInputStream(wrong.frame(false)), false).receiveMessage());

        // Bytes taken from payload() instead of frame(false) are refused the same way.
        byte[] noPayload = new Req().i(8).i(0).payload();
        assertFalse(new CSMInputStreamCls(new ByteArrayInputStream(noPayload), false).receiveMessage());
    }

    @Test
    public void readsValuesAsAClientSendsThem() throws IOException {
        // Values are appended in the order the reads below expect. Each obj call pairs a type tag
        // with a value. The tags 4100 and 4106 are the element tags 4 and 10 plus 4096, and each
        // is followed by a count and that many tagged elements.
        Req req = new Req().cs(UdaFrames.MAGIC)
            .i(-5).cs("gr\u00fcn").s("h\u00e9llo").cs(null).s("")
            .cs("2_5_2024_14_7_9")
            .obj(4, 42).obj(10, "text").obj(7, 2.5).obj(14, new BigDecimal("12.50")).obj(0, null)
            .i(4100).i(2).obj(4, 1).obj(4, 2)
            .obj(12, "Account:3:A17")
            .i(2).s("Account:1:A1").s("Account:2:A2")
            .i(4106).i(1).obj(10, "v");
        CSMInputStreamCls in = open(req.frame(false));

        assertEquals(-5, in.readInt());
        assertEquals("gr\u00fcn", in.readCString());
        assertEquals("h\u00e9llo", in.readString());
        assertNull(in.readCString());
        assertEquals("", in.readString());

        // The date text is month_day_year_hour_minute_second in GMT, with Calendar's zero-based
        // month, so the leading 2 reads back as MONTH 2, which is March.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(in.readDate());
        assertEquals(2, cal.get(Calendar.MONTH));
        assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(2024, cal.get(Calendar.YEAR));
        assertEquals(14, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, cal.get(Calendar.SECOND));

        assertEquals(Integer.valueOf(42), in.readObject());
        assertEquals("text", in.readObject());
        assertEquals(Double.valueOf(2.5), in.readObject());
        assertEquals(new BigDecimal("12.50"), in.readObject());
        assertNull(in.readObject());
        // Tag 4100 with count 2 comes back from readObject as an Integer array, not as
        // ExportedValue wrappers.
        assertArrayEquals(new Integer[] { 1, 2 }, (Integer[]) in.readObject());

        // Tag 12 text is split at the colons into class name, object index and primary key.
        ObjectHandle h = (ObjectHandle) in.readObject();
        assertEquals("Account", h.getClassName());
        assertEquals(3, h.getObjectIndex());
        assertEquals("A17", h.getPrimaryKey());

        // Unlike readObject, readObjectHandles takes an untagged count followed by plain strings,
        // and toString joins the three parts back together.
        ObjectHandle[] hs = in.readObjectHandles();
        assertEquals("Account:2:A2", hs[1].toString());

        // readValue keeps the tag as an ExportedType and wraps each list element in its own
        // ExportedValue.
        ExportedValue v = in.readValue();
        assertEquals(ExportedType.strListCN, v.getType());
        ExportedValue[] elems = (ExportedValue[]) v.getValue();
        assertEquals("v", elems[0].getValue());
    }

    @Test(expected = IOException.class)
    public void countPastTheMessageIsRejected() throws IOException {
        // A count of 1000 with no elements after it runs past the end of the message, so reading
        // it must fail with IOException.
        open(new Req().cs(UdaFrames.MAGIC).i(1000).frame(false)).readInts();
    }

    @Test
    public void writesTheBytesTheCommentsDescribe() throws IOException {
        CSMOutputStreamCls out = new CSMOutputStreamCls(4, 4);
        out.writeCString("ab");
        out.writeString("hi");
        out.writeInt(258);
        out.writeChar('A');
        out.writeObject(ExportedType.intCN, null);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(2024, 2, 5, 14, 7, 9);
        out.writeDate(cal.getTime());
        out.writeObject(ExportedType.strListCN, new String[] { "x" });
        // C strings are a 1 marker, single bytes and a 0 terminator. Wide strings and chars are a
        // 1 marker, two little-endian bytes per char and a two-byte 0 terminator. Ints are
        // big-endian, so 258 becomes 0,0,1,2. A null intCN object is written as a bare int 0.
        byte[] expected = {
            1, 'a', 'b', 0,
            1, 'h', 0, 'i', 0, 0, 0,
            0, 0, 1, 2,
            1, 'A', 0, 0, 0,
            0, 0, 0, 0 };
        // Only this fixed prefix is compared byte by byte; the date and the list after it are
        // checked through Reply below.
        byte[] got = out.toByteArray(0, out.size());
        assertArrayEquals(expected, java.util.Arrays.copyOf(got, expected.length));

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        out.flush(sink);
        // flush writes the framed message to sink and empties the buffer, which the final size of
        // 0 confirms.
        Reply r = new Reply(UdaFrames.readFrame(new ByteArrayInputStream(sink.toByteArray()), 0));
        assertEquals("ab", r.cs());
        assertEquals("hi", r.s());
        assertEquals(258, r.i());
        assertEquals("A", r.s());
        assertEquals(0, r.i());
        assertEquals("2_5_2024_14_7_9", r.cs());
        // The string list goes out as its tag 4106 and count 1, then each element with its own tag
        // 10 and string.
        assertEquals(4106, r.i());
        assertEquals(1, r.i());
        assertEquals(10, r.i());
        assertEquals("x", r.s());
        assertEquals(0, r.available());
        assertEquals(0, out.size());
    }

    @Test
    public void compressesRepliesAtTheThresholdAndInflatesRequests() throws IOException {
        CSMOutputStreamCls out = new CSMOutputStreamCls(16, 16);
        out.setCompressionThreshold(8);
        // The payload is 22 bytes (marker, 20 chars, terminator), which exceeds the threshold of
        // 8, so this message is compressed.
        out.writeCString("12345678901234567890");
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        out.flush(sink);
        byte[] frame = sink.toByteArray();
        java.io.DataInputStream d = new java.io.DataInputStream(new ByteArrayInputStream(frame));
        // The header is a length covering the two ints after it plus the compressed bytes, then
        // the uncompressed size 22, then the compressed length, so the whole frame is 12 + clen
        // bytes.
        int first = d.readInt();
        assertEquals(22, d.readInt());
        int clen = d.readInt();
        assertEquals(clen + 8, first);
        assertEquals(12 + clen, frame.length);
        Reply r = new Reply(UdaFrames.readFrame(new ByteArrayInputStream(frame), 8));
        assertEquals("12345678901234567890", r.cs());

        // A 4-byte payload stays under the threshold and goes out uncompressed: 8 header bytes
        // plus 4.
        out.writeInt(1);
        out.flush(sink = new ByteArrayOutputStream());
        assertEquals(12, sink.size());

        CSMInputStreamCls in = new CSMInputStreamCls(
            new ByteArrayInputStream(new Req().cs(UdaFrames.MAGIC).cs("tag").i(9).frame(true)), false);
        in.setCompressionThreshold(8);
        assertTrue(in.receiveMessage());
        assertEquals("tag", in.readCString());
        assertEquals(9, in.readInt());
    }
}
