/*
 * Collects typed values for an outgoing message, with a compression threshold, and flush takes the
 * target OutputStream. The write methods mirror CSMInputStream's readers, with overloads for
 * primitives, boxed values and arrays. size and toByteArray expose what has been collected, and
 * reset prepares for the next message.
 */
package mellano.epi.proxy.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

public interface CSMOutputStream {

    void flush(OutputStream out) throws IOException;

    void reset();

    void setCompressionThreshold(int newVal);

    int size();

    byte[] toByteArray(int offset, int length);

    void writeBoolean(boolean value);

    void writeBoolean(Boolean value);

    void writeBoolean(boolean[] values);

    void writeByte(int value);

    void writeByte(Byte value);

    void writeByte(byte[] values);

    void writeBytes(byte[] bytes);

    void writeChar(char value);

    void writeChar(Character value);

    void writeChar(char[] values);

    void writeCString(String value);

    void writeCStrings(String[] values);

    void writeDate(Date date);

    void writeDouble(double value);

    void writeDouble(Double value);

    void writeDouble(double[] values);

    void writeFieldType(ExportedType type);

    void writeFixed(BigDecimal value);

    void writeFixed(BigDecimal[] values);

    void writeFloat(float value);

    void writeFloat(Float value);

    void writeFloat(float[] values);

    void writeInt(int value);

    void writeInt(Integer value);

    void writeInt(int[] values);

    void writeLong(long value);

    void writeLong(Long value);

    void writeLong(long[] values);

    /**
     * The type is passed separately from the value; on the reading side readObject expects a type
     * tag before each value.
     */
    void writeObject(ExportedType type, Object value);

    void writeObjectHandle(ObjectHandle handle);

    void writeObjectHandles(ObjectHandle[] handles);

    /**
     * Paired with readPrimitiveListObject, which expects a list type tag, a count, and each
     * element preceded by an int it discards.
     */
    void writePrimitiveListObject(ExportedType type, Object value);

    void writeShort(short value);

    void writeShort(Short value);

    void writeShort(short[] values);

    void writeString(String value);

    void writeStrings(String[] values);

    void writeValue(ExportedValue value);

    void writeValues(ExportedValue[] values);

}
