/*
 * Reads typed values from framed messages. receiveMessage starts each message and reports whether
 * its header is valid, and the read methods then decode its contents in the order they were
 * written.
 */
package mellano.epi.proxy.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public interface CSMInputStream {
    void close() throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    byte[] readBytes(int size) throws IOException;

    Calendar readCalendar() throws IOException;

    char readChar() throws IOException;

    String readCString() throws IOException;

    String[] readCStrings() throws IOException;

    Date readDate() throws IOException;

    double readDouble() throws IOException;

    Integer readEnum() throws IOException;

    BigDecimal readFixed() throws IOException;

    float readFloat() throws IOException;

    int readInt() throws IOException;

    int[] readInts() throws IOException;

    long readLong() throws IOException;

    Object readObject() throws IOException;

    Object[] readObjects() throws IOException;

    Object readPrimitiveListObject() throws IOException;

    ObjectHandle readObjectHandle() throws IOException;

    ObjectHandle[] readObjectHandles() throws IOException;

    short readShort() throws IOException;

    String readString() throws IOException;

    String[] readStrings() throws IOException;

    ExportedValue readValue() throws IOException;

    ExportedValue[] readValues() throws IOException;

    /**
     * Must be called before the reads of each message. CSMInputStreamCls returns false for a
     * non-positive length or wrong magic text, and rethrows I/O errors.
     */
    boolean receiveMessage() throws IOException;

    /**
     * In CSMInputStreamCls a value of 0 disables inflation; otherwise bodies at least this long
     * are inflated.
     */
    void setCompressionThreshold(int newVal);
}
