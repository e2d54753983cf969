package mellano.epi.proxy.util;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.Deflater;

/**
 * This is an internal implementation class. It is not part of any public
 * interfaces.
 */
public class CSMOutputStreamCls implements CSMOutputStream {
    /**
     * Declared first because the growth-setting initializers below log through it while the class
     * is being initialized.
     */
    private static final Log s_Log = LogManagerFactory.get().find(CSMOutputStreamCls.class);
    // number of bytes reserved at the beginning of the buffer for the CSM
    // message header.
    private static final int NUM_PREFIX_BYTES = 8;
    /**
     * Must stay above MULT_GROWTH_FACTOR. Static fields initialize in textual order, and
     * getMultiplicativeGrowthFactor reads this flag, which would still be false if it were
     * declared later.
     */
    private static final boolean USE_MULTIPLICATIVE_GROWTH = isUsingMultiplicativeGrowth();
    private static final float DEFAULT_MULT_GROWTH_FACTOR = 1.7f;
    /**
     * Zero when multiplicative growth is off, and the constructor only reads it when the flag is
     * set. A property value that cannot be parsed makes class initialization fail, so no instance
     * can be created.
     */
    private static final float MULT_GROWTH_FACTOR = getMultiplicativeGrowthFactor();

    /**
     * The first time zone whose raw offset is zero. writeDate formats every date in it, so the
     * text does not depend on the JVM default zone.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]);
    /**
     * Booleans are written as a four-byte int, 1 or 0.
     */
    private static final int FALSE = 0;
    private static final int TRUE = 1;

    /**
     * Zero disables compression. A negative value compresses every message, since no length is
     * below it.
     */
    private int m_CompressionThreshold = 0;
    private MsgBuffer m_Buf;

    /**
     * Creates an <code>CSMOutputStreamCls</code> with an initial internal
     * buffer with the given size, that is extended by <code>incr</code> each
     * time it runs out of space.
     * @param initSize initial size of internal buffer
     * @param incr growth increment of internal buffer
     */
    public CSMOutputStreamCls(int initSize, int incr) {
        // When multiplicative growth is enabled, incr is ignored.
        BufferSizePolicy bufSizePolicy;
        if (USE_MULTIPLICATIVE_GROWTH) {
            bufSizePolicy = new MultiplicativeBufferSizePolicy(initSize, MULT_GROWTH_FACTOR);
        } else {
            bufSizePolicy = new AdditiveBufferSizePolicy(initSize, incr);
        }
        // The reserved prefix lets flush write the length header in place in front of the payload
        // without copying it.
        m_Buf = new MsgBuffer(bufSizePolicy, NUM_PREFIX_BYTES);
    }

    /**
     * Writes all buffered data to the passed <code>OutputStream</code>. The
     * currently buffered data is compressed according to the compression
     * settings of this <code>CSMOutputStream</code>. After the data is written
     * to the OutputStream, the internal data is reset.
     * 
     * @param out Output stream that flushed data will be written to.
     * @throws IOException If an I/O error occurs.
     */
    public void flush(OutputStream out) throws IOException {
        // The payload starts at offset NUM_PREFIX_BYTES, which leaves the first eight bytes free
        // for the header.
        byte[] buf = m_Buf.toPrefixedBytes();
        // Payload length only, excluding the prefix.
        int msgLen = m_Buf.getCount();
        // A message exactly as long as the threshold is compressed.
        if (m_CompressionThreshold == 0 || msgLen < m_CompressionThreshold) {
            int leadingZeros = 4;
            // The first word counts everything after itself: the four-byte length word plus the
            // payload. For a 100-byte payload, bytes 0-3 hold 104, bytes 4-7 hold 100, and 108
            // bytes are written.
            int prefixedLen = msgLen + leadingZeros;
            // Header words are big-endian, high byte first.
            buf[0] = (byte) (0xFF & prefixedLen >> 24);
            buf[1] = (byte) (0xFF & prefixedLen >> 16);
            buf[2] = (byte) (0xFF & prefixedLen >> 8);
            buf[3] = (byte) (0xFF & prefixedLen);
            buf[4] = (byte) (0xFF & msgLen >> 24);
            buf[5] = (byte) (0xFF & msgLen >> 16);
            buf[6] = (byte) (0xFF & msgLen >> 8);
            buf[7] = (byte) (0xFF & msgLen);
            out.write(buf, 0, msgLen + NUM_PREFIX_BYTES);
        } else {
            // Compressed frame: bytes 0-3 hold the compressed length plus 8, bytes 4-7 the
            // uncompressed length, and bytes 8-11 the compressed length. The deflate output starts
            // at byte 12.
            Deflater compressor = new Deflater();
            int leadingZeros = 12;
            // worst case compressed size is a 1% increase plus 12 bytes. For a 1000-byte payload
            // this is 1010 + 12 = 1022 bytes of room for deflate output, plus the 12 header bytes,
            // 1034 in all.
            byte[] compressedBuf = new byte[(int) (msgLen * 1.01 + 12) + leadingZeros];
            // Reads the payload past the eight-byte prefix of the uncompressed buffer.
            compressor.setInput(buf, 8, msgLen);
            compressor.finish();
            // Returns the number of compressed bytes stored from offset 12.
            int compressedMsgLen = compressor.deflate(compressedBuf, 12, compressedBuf.length - leadingZeros);
            // Releases the deflater's native resources; it is not reused.
            compressor.end();
            // From here on, compressedMsgLen includes the eight bytes of the two length words that
            // follow the first one. With 1000 bytes deflated to 300, bytes 0-3 hold 308, bytes 4-7
            // hold 1000, bytes 8-11 hold 300, and 312 bytes are written.
            compressedMsgLen = compressedMsgLen + 8;
            compressedBuf[0] = (byte) (0xFF & compressedMsgLen >> 24);
            compressedBuf[1] = (byte) (0xFF & compressedMsgLen >> 16);
            compressedBuf[2] = (byte) (0xFF & compressedMsgLen >> 8);
            compressedBuf[3] = (byte) (0xFF & compressedMsgLen);
            compressedBuf[4] = (byte) (0xFF & msgLen >> 24);
            compressedBuf[5] = (byte) (0xFF & msgLen >> 16);
            compressedBuf[6] = (byte) (0xFF & msgLen >> 8);
            compressedBuf[7] = (byte) (0xFF & msgLen);
            compressedBuf[8] = (byte) (0xFF & compressedMsgLen - 8 >> 24);
            compressedBuf[9] = (byte) (0xFF & compressedMsgLen - 8 >> 16);
            compressedBuf[10] = (byte) (0xFF & compressedMsgLen - 8 >> 8);
            compressedBuf[11] = (byte) (0xFF & compressedMsgLen - 8);
            out.write(compressedBuf, 0, compressedMsgLen - 8 + leadingZeros);
        }
        // reset runs only after the write and flush succeed. If either throws, the buffered data
        // is kept.
        out.flush();
        reset();
    }

    /**
     * Discards all buffered data.
     * 
     */
    public void reset() {
        m_Buf.reset();
    }

    /**
     * Sets the compression threshold in bytes. Specify 0 (the default) to
     * disable compression.
     * 
     * @param newVal new value for data compression threshold
     */
    public void setCompressionThreshold(int newVal) {
        m_CompressionThreshold = newVal;
    }

    /**
     * Returns the number of bytes of data currently in this
     * <code>CSMOutputStreamCls</code>.
     * 
     * @return number of bytes currently in this stream.
     */
    public int size() {
        return m_Buf.getCount();
    }

    /**
     * Creates a newly allocated array of bytes from a portion of the data
     * already buffered in this <code>CSMOutputStream</code>.
     * 
     * @param offset offset in the internal buffer where data is to be copied
     *        from
     * @param len number of elements to copy from the internal buffer
     * @return A byte array containing the selected elements.
     * @see mellano.epi.proxy.util.CSMOutputStream#size()
     */
    public byte[] toByteArray(int offset, int len) {
        return m_Buf.toBytes(offset, len);
    }

    /**
     * Writes a boolean to this <code>CSMOutputStream</code>.
     * 
     * @param boolVal value to be written to the stream
     */
    public void writeBoolean(boolean boolVal) {
        if (boolVal) {
            writeInt(TRUE);
        } else {
            writeInt(FALSE);
        }
    }

    /**
     * Writes a <code>Boolean</code> to this <code>CSMOutputStream</code>.
     * 
     * @param boolVal value to be written to the stream
     */
    public void writeBoolean(Boolean boolVal) {
        writeBoolean(boolVal.booleanValue());
    }

    /**
     * Writes an array of booleans to this <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeBoolean(boolean[] arrayVal) {
        // A null array is written as length 0, the same bytes as an empty array.
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            // Each element is preceded by its type code, as writeObject writes it.
            writeInt(ExportedType.boolCN.value);
            writeBoolean(arrayVal[i]);
        }
    }

    /**
     * Write a single byte to this <code>CSMOutputStream</code>.
     * 
     * @param b value to be written to the stream
     */
    public void writeByte(int b) {
        m_Buf.writeByte(b);
    }

    /**
     * Writes a <code>Byte</code> to this <code>CSMOutputStream</code>.
     * 
     * @param bVal value to be written to the stream
     */
    public void writeByte(Byte bVal) {
        writeByte(bVal.byteValue());
    }

    /**
     * Writes an array of bytes to this <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeByte(byte[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.byteCN.value);
            writeByte(arrayVal[i]);
        }
    }

    /**
     * Writes a raw byte array to this <code>CSMOutputStream</code>.
     * 
     * @param b value to be written to the stream
     */
    public void writeBytes(byte[] b) {
        // Only the bytes themselves are written, with no count or marker in front.
        m_Buf.writeBytes(b);
    }

    /**
     * Write a Unicode character to this <code>CSMOutputStream</code>.
     * 
     * @param cVal value to be written to the stream
     */
    public void writeChar(char cVal) {
        // A NUL char is written as 01 00 00, marker 1 followed directly by the two-byte
        // terminator, which is the same as writeString("").
        if (cVal == 0) {
            writeByte(1);
            writeInternalChar(cVal);
        } else {
            // Other characters go out as a one-character string, matching the string code
            // writeFieldType sends for chars. 'A' gives 01 41 00 00 00.
            char[] value = new char[1];
            value[0] = cVal;
            writeString(new String(value));
        }
    }

    /**
     * Writes a <code>Character</code> to this <code>CSMOutputStream</code>.
     * 
     * @param cVal value to be written to the stream
     */
    public void writeChar(Character cVal) {
        writeChar(cVal.charValue());
    }

    /**
     * Writes an array of characters to this <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeChar(char[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeFieldType(ExportedType.charCN);
            writeChar(arrayVal[i]);
        }
    }

    /**
     * Write a <code>String</code> encoded as zero-terminated UTF-8 to this
     * <code>CSMOutputStream</code>.
     * 
     * @param sVal value to be written to the stream
     */
    public void writeCString(String sVal) {
        // Null is the single byte 0. Otherwise the value is marker 1, the UTF-8 bytes and a zero
        // byte, so "ab" gives 01 61 62 00.
        if (sVal == null) {
            writeByte(0);
        } else {
            writeByte(1);
            try {
                writeBytes(sVal.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //try alternative method
                char chs[] = sVal.toCharArray();
                for (int i = 0; i < chs.length; i++) {
                    writeByte(0xFF & chs[i]);
                }
            }
            writeByte(0);
        }
    }

    /**
     * Write an array of CStrings (see <i>writeCString</i>) to this
     * CSMOutputStream .
     * 
     * @param sVals values to be written to the stream
     */
    public void writeCStrings(String[] sVals) {
        // The array itself must not be null; null elements become the single byte 0. No
        // per-element type code is written.
        writeInt(sVals.length);
        for (int i = 0; i < sVals.length; ++i) {
            writeCString(sVals[i]);
        }
    }

    /**
     * Writes a <code>Date</code> to this <code>CSMOutputStream</code>.
     * 
     * @param dVal value to be written to the stream
     */
    public void writeDate(Date dVal) {
        // The month is zero-based, so January is written as 0.
        Calendar gmtCal = Calendar.getInstance(GMT);
        StringBuffer buf = new StringBuffer();
        gmtCal.setTime(dVal);
        // Fields are unpadded and joined by underscores, and milliseconds are dropped. The third
        // month, fifth day at 14:07:09 gives "2_5_<year>_14_7_9".
        buf.append(gmtCal.get(Calendar.MONTH));
        buf.append('_');
        buf.append(gmtCal.get(Calendar.DAY_OF_MONTH));
        buf.append('_');
        buf.append(gmtCal.get(Calendar.YEAR));
        buf.append('_');
        buf.append(gmtCal.get(Calendar.HOUR_OF_DAY));
        buf.append('_');
        buf.append(gmtCal.get(Calendar.MINUTE));
        buf.append('_');
        buf.append(gmtCal.get(Calendar.SECOND));
        writeCString(buf.toString());
    }

    /**
     * Writes a primitive <code>double</code> to this
     * <code>CSMOutputStream</code>.
     * 
     * @param dVal value to be written to the stream
     */
    public void writeDouble(double dVal) {
        // Sent as decimal text, not binary. Double.toString may use exponent form, e.g. 1.0E10.
        writeCString(Double.toString(dVal));
    }

    /**
     * Writes a <code>Double</code> to this <code>CSMOutputStream</code>.
     * 
     * @param dVal value to be written to the stream
     */
    public void writeDouble(Double dVal) {
        writeDouble(dVal.doubleValue());
    }

    /**
     * Writes an array of <code>double</code>s to this
     * <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeDouble(double[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.doubleCN.value);
            writeDouble(arrayVal[i]);
        }
    }

    /**
     * Write the type code of an <code>ExportedType</code> to this
     * <code>CSMOutputStream</code>. Characters and character lists are sent
     * as strings and string lists.
     * 
     * @param expType type to be written
     */
    public void writeFieldType(ExportedType expType) {
        int typeVal = expType.value;
        switch (typeVal) {
        // char becomes str and charList becomes strList, so a char or char list is tagged as a
        // string or string list. The char writers send string form to match.
        case ExportedType.charEnumValCN:
            typeVal = ExportedType.strCN.value;
            break;
        case ExportedType.charListEnumValCN:
            typeVal = ExportedType.strListCN.value;
            break;
        }
        writeInt(typeVal);

    }

    /**
     * Writes a <code>BigDecimal</code> to this <code>CSMOutputStream</code>.
     * 
     * @param bVal value to be written to the stream
     */
    public void writeFixed(BigDecimal bVal) {
        // BigDecimal.toString may use exponent form, e.g. 1E+3.
        writeCString(bVal.toString());
    }

    /**
     * Writes an array of <code>BigDecimal</code>s to this
     * <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeFixed(BigDecimal[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.fixedCN.value);
            writeFixed(arrayVal[i]);
        }
    }

    /**
     * Writes a primitive <code>float</code> to this
     * <code>CSMOutputStream</code>.
     * 
     * @param fVal value to be written to the stream
     */
    public void writeFloat(float fVal) {
        // Sent as decimal text through writeCString, as with doubles.
        writeCString(Float.toString(fVal));
    }

    /**
     * Writes a <code>Float</code> to this <code>CSMOutputStream</code>.
     * 
     * @param fVal value to be written to the stream
     */
    public void writeFloat(Float fVal) {
        writeFloat(fVal.floatValue());
    }

    /**
     * Writes an array of <code>float</code>s to this
     * <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeFloat(float[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.floatCN.value);
            writeFloat(arrayVal[i]);
        }
    }

    /**
     * Writes an <code>int</code> to this <code>CSMOutputStream</code>.
     * 
     * @param iVal value to be written to the stream
     */
    public void writeInt(int iVal) {
        // Big-endian, so 258 is written as 00 00 01 02.
        writeByte(0xFF & (iVal >> 24));
        writeByte(0xFF & (iVal >> 16));
        writeByte(0xFF & (iVal >> 8));
        writeByte(0xFF & (iVal));
    }

    /**
     * Writes an <code>Integer</code> to this <code>CSMOutputStream</code>.
     * 
     * @param iVal value to be written to the stream
     */
    public void writeInt(Integer iVal) {
        writeInt(iVal.intValue());
    }

    /**
     * Writes an array of <code>int</code>s to this <code>CSMOutputStream</code>
     * .
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeInt(int[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.intCN.value);
            writeInt(arrayVal[i]);
        }
    }

    /**
     * Writes a <code>long</code> to this <code>CSMOutputStream</code>.
     * 
     * @param lVal value to be written to the stream
     */
    public void writeLong(long lVal) {
        // Big-endian, most significant of the eight bytes first.
        writeByte((int) (0xFF & (lVal >> 56)));
        writeByte((int) (0xFF & (lVal >> 48)));
        writeByte((int) (0xFF & (lVal >> 40)));
        writeByte((int) (0xFF & (lVal >> 32)));
        writeByte((int) (0xFF & (lVal >> 24)));
        writeByte((int) (0xFF & (lVal >> 16)));
        writeByte((int) (0xFF & (lVal >> 8)));
        writeByte((int) (0xFF & (lVal)));
    }

    /**
     * Writes a <code>Long</code> to this <code>CSMOutputStream</code>.
     * 
     * @param lVal value to be written to the stream
     */
    public void writeLong(Long lVal) {
        writeLong(lVal.longValue());
    }

    /**
     * Writes an array of <code>long</code>s to this
     * <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeLong(long[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.longCN.value);
            writeLong(arrayVal[i]);
        }
    }

    /**
     * Write an object of the given exported type to this
     * <code>CSMOutputStream</code>, preceded by its type code. A
     * <code>null</code> object is written as 0.
     * 
     * @param expType type of the value to be written.
     * @param obj Object representing the value to be written.
     * @see mellano.epi.proxy.util.CSMOutputStream#writeValue(ExportedValue)
     */
    public void writeObject(ExportedType expType, Object obj) {
        // A null is written as the int 0 with no type code, the same four bytes as a type code of
        // 0.
        if (obj == null) {
            writeInt(0);
            return;
        }
        int typeVal = expType.value;
        // The type code goes first, after writeFieldType's remapping, then the value. A code
        // outside the cases below writes only the code.
        writeFieldType(expType);
        switch (typeVal) {
        case ExportedType.boolEnumValCN:
            writeBoolean((Boolean) obj);
            break;
        case ExportedType.byteEnumValCN:
            writeByte((Byte) obj);
            break;
        case ExportedType.charEnumValCN:
            writeChar((Character) obj);
            break;
        case ExportedType.shortEnumValCN:
            writeShort((Short) obj);
            break;
        case ExportedType.intEnumValCN:
            writeInt((Integer) obj);
            break;
        case ExportedType.longEnumValCN:
            writeLong((Long) obj);
            break;
        case ExportedType.floatEnumValCN:
            writeFloat((Float) obj);
            break;
        case ExportedType.doubleEnumValCN:
            writeDouble((Double) obj);
            break;
        // Enum values are written as an int.
        case ExportedType.enumEnumValCN:
            writeInt((Integer) obj);
            break;
        case ExportedType.strEnumValCN:
            writeString((String) obj);
            break;
        case ExportedType.dateEnumValCN:
            writeDate((Date) obj);
            break;
        // Object and any-object values both send the handle's string form.
        case ExportedType.objEnumValCN:
        case ExportedType.anyObjEnumValCN:
            writeObjectHandle((ObjectHandle) obj);
            break;
        case ExportedType.fixedEnumValCN:
            writeFixed((BigDecimal) obj);
            break;
        case ExportedType.cstrEnumValCN:
            writeCString((String) obj);
            break;
        case ExportedType.byteListEnumValCN:
        case ExportedType.charListEnumValCN:
        case ExportedType.shortListEnumValCN:
        case ExportedType.intListEnumValCN:
        case ExportedType.longListEnumValCN:
        case ExportedType.floatListEnumValCN:
        case ExportedType.doubleListEnumValCN:
        case ExportedType.boolListEnumValCN:
        case ExportedType.enumListEnumValCN:
        case ExportedType.strListEnumValCN:
        case ExportedType.dateListEnumValCN:
        case ExportedType.objListEnumValCN:
        case ExportedType.anyObjListEnumValCN:
        case ExportedType.fixedListEnumValCN:
        case ExportedType.cstrListEnumValCN:
            // A Collection is converted to an array; anything else must be an object array, since
            // primitive arrays go through writePrimitiveListObject.
            if (obj instanceof Collection) {
                writeListObject(expType, ((Collection) obj).toArray());
            } else {
                writeListObject(expType, (Object[]) obj);
            }
            break;
        }
    }

    /**
     * Write an object handle to this <code>CSMOutputStream</code> as the
     * string form of the handle.
     * 
     * @param objHndl handle to be written to the stream.
     */
    public void writeObjectHandle(ObjectHandle objHndl) {
        writeString(objHndl.toString());
    }

    /**
     * Write an array of object handles to this <code>CSMOutputStream</code>.
     * 
     * @param objHndls handles to be written to the stream.
     */
    public void writeObjectHandles(ObjectHandle[] objHndls) {
        // The array must not be null. Each handle is written without a type code.
        writeInt(objHndls.length);
        for (int i = 0; i < objHndls.length; ++i) {
            writeObjectHandle(objHndls[i]);
        }
    }

    /**
     * Writes a primitive array to this <code>CSMOutputStream</code>, preceded
     * by its type code. A <code>null</code> array is written as 0.
     * 
     * @param expType list type of the primitive array to be written.
     * @param obj primitive array to be written.
     * @see mellano.epi.proxy.util.CSMOutputStream#writeValue(ExportedValue)
     */
    public void writePrimitiveListObject(ExportedType expType, Object obj) {
        // A null array is the int 0 with no type code.
        if (obj == null) {
            writeInt(0);
            return;
        }
        int typeVal = expType.value;
        writeFieldType(expType);
        switch (typeVal) {
        case ExportedType.boolListEnumValCN:
            writeBoolean((boolean[]) obj);
            break;
        case ExportedType.byteListEnumValCN:
            writeByte((byte[]) obj);
            break;
        case ExportedType.charListEnumValCN:
            writeChar((char[]) obj);
            break;
        case ExportedType.shortListEnumValCN:
            writeShort((short[]) obj);
            break;
        case ExportedType.intListEnumValCN:
            writeInt((int[]) obj);
            break;
        case ExportedType.longListEnumValCN:
            writeLong((long[]) obj);
            break;
        case ExportedType.floatListEnumValCN:
            writeFloat((float[]) obj);
            break;
        case ExportedType.doubleListEnumValCN:
            writeDouble((double[]) obj);
            break;
        // An unsupported code is followed by length 0, so the list reads as empty.
        default:
            writeInt(0);
        }
    }

    /**
     * Writes a <code>short</code> to this <code>CSMOutputStream</code>.
     * 
     * @param sVal value to be written to the stream
     */
    public void writeShort(short sVal) {
        // Two bytes, high byte first; -2 gives FF FE.
        writeByte(0xFF & (sVal >> 8));
        writeByte(0xFF & (sVal));
    }

    /**
     * Writes a <code>Short</code> to this <code>CSMOutputStream</code>.
     * 
     * @param sVal value to be written to the stream
     */
    public void writeShort(Short sVal) {
        writeShort(sVal.shortValue());
    }

    /**
     * Writes an array of shorts to this <code>CSMOutputStream</code>.
     * 
     * @param arrayVal values to be written to the stream
     */
    public void writeShort(short[] arrayVal) {
        if (arrayVal == null) {
            writeInt(0);
            return;
        }
        writeInt(arrayVal.length);
        for (int i = 0; i < arrayVal.length; ++i) {
            writeInt(ExportedType.shortCN.value);
            writeShort(arrayVal[i]);
        }
    }

    /**
     * Write a <code>String</code> represented using 2-byte Unicode characters
     * to this <code>CSMOutputStream</code>.
     * 
     * @param sVal value to be written to the stream
     */
    public void writeString(String sVal) {
        // Null is the single byte 0. Otherwise the value is marker 1, the UTF-16LE code units (low
        // byte first) and a two-byte zero terminator, so "hi" gives 01 68 00 69 00 00 00.
        if (sVal == null) {
            writeByte(0);
        } else {
            writeByte(1);
            try {
                writeBytes(sVal.getBytes("UTF-16LE"));
            } catch (UnsupportedEncodingException e) {
                //try alternative method
                char chs[] = sVal.toCharArray();
                for (int i = 0; i < chs.length; i++) {
                    writeInternalChar(chs[i]);
                }
            }
            writeInternalChar('\0');
        }

    }

    /**
     * Write an array of Strings to this CSMOutputStream .
     * 
     * @param sVals values to be written to the stream
     */
    public void writeStrings(String[] sVals) {
        // The array must not be null; null elements become the single byte 0. No per-element type
        // code is written.
        writeInt(sVals.length);
        for (int i = 0; i < sVals.length; ++i) {
            writeString(sVals[i]);
        }
    }

    /**
     * Write an exported value to this <code>CSMOutputStream</code>, preceded
     * by its type code.
     * 
     * @param expVal value to be written.
     */
    public void writeValue(ExportedValue expVal) {
        // expVal must not be null. Its type code goes first, then the value.
        ExportedType expType = expVal.getType();
        int typeVal = expType.value;
        writeFieldType(expType);
        switch (typeVal) {
        case ExportedType.boolEnumValCN:
            writeBoolean((Boolean) expVal.getValue());
            break;
        case ExportedType.byteEnumValCN:
            writeByte((Byte) expVal.getValue());
            break;
        case ExportedType.charEnumValCN:
            writeChar((Character) expVal.getValue());
            break;
        case ExportedType.shortEnumValCN:
            writeShort((Short) expVal.getValue());
            break;
        case ExportedType.intEnumValCN:
            writeInt((Integer) expVal.getValue());
            break;
        case ExportedType.longEnumValCN:
            writeLong((Long) expVal.getValue());
            break;
        case ExportedType.floatEnumValCN:
            writeFloat((Float) expVal.getValue());
            break;
        case ExportedType.doubleEnumValCN:
            writeDouble((Double) expVal.getValue());
            break;
        case ExportedType.enumEnumValCN:
            writeInt((Integer) expVal.getValue());
            break;
        case ExportedType.strEnumValCN:
            writeString((String) expVal.getValue());
            break;
        case ExportedType.dateEnumValCN:
            writeDate((Date) expVal.getValue());
            break;
        case ExportedType.objEnumValCN:
        case ExportedType.anyObjEnumValCN:
            writeObjectHandle((ObjectHandle) expVal.getValue());
            break;
        case ExportedType.fixedEnumValCN:
            writeFixed((BigDecimal) expVal.getValue());
            break;
        case ExportedType.cstrEnumValCN:
            writeCString((String) expVal.getValue());
            break;
        case ExportedType.byteListEnumValCN:
        case ExportedType.charListEnumValCN:
        case ExportedType.shortListEnumValCN:
        case ExportedType.intListEnumValCN:
        case ExportedType.longListEnumValCN:
        case ExportedType.floatListEnumValCN:
        case ExportedType.doubleListEnumValCN:
        case ExportedType.boolListEnumValCN:
        case ExportedType.enumListEnumValCN:
        case ExportedType.strListEnumValCN:
        case ExportedType.dateListEnumValCN:
        case ExportedType.objListEnumValCN:
        case ExportedType.anyObjListEnumValCN:
        case ExportedType.fixedListEnumValCN:
        case ExportedType.cstrListEnumValCN:
            // List values arrive as an ExportedValue array, and each element carries its own type
            // code.
            writeValues((ExportedValue[])expVal.getValue());
            break;
        }

    }

    /**
     * Write an array of exported values to this
     * <code>CSMOutputStream</code>, preceded by its length.
     * 
     * @param expVal values to be written.
     */
    public void writeValues(ExportedValue[] expVal) {
        // The length comes first, then each value with its own type code.
        writeInt(expVal.length);
        for (int i=0; i<expVal.length; ++i) {
            writeValue(expVal[i]);
        }

    }

    //// Utility methods, not part of the public interface

    protected void writeInternalChar(char cVal) {
        // Two bytes, high byte first, so 'A' gives 00 41.
        writeByte(0xFF & (cVal >> 8));
        writeByte(0xFF & (cVal));
    }

    // writes the length of a list followed by each element with the list's
    // component type; nothing is written for a non-list type.
    protected void writeListObject(ExportedType expType, Object objs[]) {
        ExportedType compType = null;
        switch (expType.value) {
        case ExportedType.byteListEnumValCN:
            compType = ExportedType.byteCN;
            break;
        case ExportedType.charListEnumValCN:
            compType = ExportedType.charCN;
            break;
        case ExportedType.shortListEnumValCN:
            compType = ExportedType.shortCN;
            break;
        case ExportedType.intListEnumValCN:
            compType = ExportedType.intCN;
            break;
        case ExportedType.longListEnumValCN:
            compType = ExportedType.longCN;
            break;
        case ExportedType.floatListEnumValCN:
            compType = ExportedType.floatCN;
            break;
        case ExportedType.doubleListEnumValCN:
            compType = ExportedType.doubleCN;
            break;
        case ExportedType.boolListEnumValCN:
            compType = ExportedType.boolCN;
            break;
        case ExportedType.enumListEnumValCN:
            compType = ExportedType.enumCN;
            break;
        case ExportedType.strListEnumValCN:
            compType = ExportedType.strCN;
            break;
        case ExportedType.dateListEnumValCN:
            compType = ExportedType.dateCN;
            break;
        case ExportedType.objListEnumValCN:
            compType = ExportedType.objCN;
            break;
        case ExportedType.anyObjListEnumValCN:
            compType = ExportedType.anyObjCN;
            break;
        case ExportedType.fixedListEnumValCN:
            compType = ExportedType.fixedCN;
            break;
        case ExportedType.cstrListEnumValCN:
            compType = ExportedType.cstrCN;
            break;
        }
        if (null != compType) {
            writeInt(objs.length);
            for (int i = 0; i < objs.length; ++i) {
                // Each element goes through writeObject, so it carries its own type code, or the
                // int 0 when null.
                writeObject(compType, objs[i]);
            }
        }
    }

    /**
     * See if the system property "mellano.epi.proxy.UseMultiplicativeBufferGrowth"
     * has been set.  If so, return 'true', indicating that the
     * CSMOutputStreamCls implementation class should use multiplicative
     * buffer growth strategy when increasing internal buffer size.
     * 
     * @return 'true' if the above mentioned system property has been set,
     * otherwise 'false'
     */
    private static boolean isUsingMultiplicativeGrowth() {
        String propName = "mellano.epi.proxy.UseMultiplicativeBufferGrowth";
        // Presence alone enables it; any value, even "false", turns multiplicative growth on.
        boolean retval = (System.getProperty(propName) != null);
        if (retval && s_Log.canLogInfo()) {
            s_Log.info(Msg.def.get(Msg.msgUsingMultiplicativeCN, propName));
        }
        return retval;
    }

    /**
     * Determine the buffer growth factor to use when internal buffer needs to
     * expand.  If multiplicative buffer growth strategy is not available, this
     * method returns 0.
     * 
     * If the system property "mellano.epi.proxy.BufferGrowthFactor" is set, then
     * the string value is used to parse a float value and return that value.
     * If it is not set, return the default buffer growth factor.  If the value
     * set in the system property cannot be parsed into a float value, then
     * EpiIllegalArgumentException is thrown.
     * 
     * @return the buffer growth factor
     */
    private static float getMultiplicativeGrowthFactor() {
        // Runs from a static initializer, so it reads the flag already set above.
        if (!USE_MULTIPLICATIVE_GROWTH) {
            return 0.0f;
        }
        String propName = "mellano.epi.proxy.BufferGrowthFactor";
        String factorStr = System.getProperty(propName);
        if (factorStr == null) {
            return DEFAULT_MULT_GROWTH_FACTOR;
        }
        try {
            // Any text Float.parseFloat accepts is used as is; "1.5" gives 1.5.
            float retval = Float.parseFloat(factorStr);
            if (s_Log.canLogInfo()) {
                s_Log.info(Msg.def.get(Msg.msgGrowthFactorCN, factorStr, propName));
            }
            return retval;
        } catch (Exception e) {
            String m = Msg.def.get(Msg.expBadGrowthFactorCN, factorStr, propName);
            throw new EpiIllegalArgumentException(m, e);
        }
    }
}
