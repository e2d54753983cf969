/*
 * Decodes typed values from length-framed messages on an input stream, inflating message bodies
 * when needed. receiveMessage must be called first for each message. It skips whatever the
 * previous message left unread, reads a total-size int and a body-length int, switches to a reused
 * Inflater when the length reaches the compression threshold, and checks a magic C-string. Every
 * typed reader then pulls bytes through read() or readBytes, which count down msgLen, the bytes
 * left in the body; readCount uses that figure to reject impossible element counts. Numbers are
 * big-endian, strings carry a presence byte and a length, and tagged values dispatch on an
 * ExportedType int read first.
 */
package mellano.epi.proxy.util;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
* CSMInputStreamCls reads the values of framed protocol messages
* from an underlying input stream, inflating compressed messages.
*
*/
public class CSMInputStreamCls extends FilterInputStream implements CSMInputStream {

    private static final Log log = LogManagerCls.findLog(CSMInputStreamCls.class);

    /**
     * Time zone of the first ID whose raw offset is zero; readCalendar builds every calendar in
     * it.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]);
    /**
     * Text that every valid message body must begin with; receiveMessage compares it exactly.
     */
    private static final String protocolMagicCN = "%~uDa:'pROt:`mAGiC}";
    /**
     * readBoolean treats only this int as false, so any other value, such as 2, reads as true.
     */
    private static final int falseCN = 0;
    private static final int trueCN = 1;
    /**
     * Returned by the string readers when readBytes yields null; readString also compares against
     * it.
     */
    private static final String emptyStrCN = "";
    /**
     * Compared case-insensitively in readString; when convertNullString is set, a match becomes
     * null.
     */
    private static final String unknownStrCN = "?UNKNOWN?";

    /**
     * The raw stream given to the constructor; receiveMessage points in back at it before every
     * header.
     */
    private InputStream inStream = null;
    /**
     * Bytes of the current body not yet consumed. read() and readBytes count it down, and
     * receiveMessage skips whatever is left when the next message starts.
     */
    private int msgLen = 0;
	/**
	 * Hides FilterInputStream.in, and all reads go through this field. It is null until the first
	 * receiveMessage, then holds either the raw stream or an InflaterInputStream over it.
	 */
	private InputStream in = null;
    /**
     * Body length at or above which a message is read through the inflater; 0 turns compression
     * off.
     */
    private int compressionThreshold = 0;
    /**
     * When true, readString returns null for empty or unknown-marker text.
     */
    private boolean convertNullString = false;
    /** Reused by every compressed message of this stream, and ended at close. */
    private final Inflater inflater = new Inflater();

    /**
     * msgLen starts at 0 and in stays null, so receiveMessage must run before any value is read.
     */
    public CSMInputStreamCls(InputStream in, boolean convNullStr) {
        super(in);
        inStream = in;
        msgLen = 0;
		convertNullString = convNullStr;
    }

//
// ********** Public Methods *********
//

    public void close() throws IOException {
        // Closes the raw stream first, then the current stream if one is set. Ending the inflater
        // frees its native memory, so no compressed message can be read afterwards.
        inStream.close();
		if (in != null) {
			in.close();
		}
        inflater.end();
    }

    public int read() throws IOException {
        // Counts down only while positive, so reads beyond the body length leave msgLen at 0
        // rather than making it negative.
        if (msgLen > 0)  --msgLen;
		return in.read();
    }

    public boolean readBoolean() throws IOException {
        if (readInt() == falseCN)
            return false;
        else
            return true;
    }

    public byte readByte() throws IOException {
        // The cast keeps the low eight bits, so 0xC8 becomes -56.
        return (byte)read();
    }

    public byte[] readBytes(int size) throws IOException {
        byte[] retval = null;
        int bytesRead = 0;

        // A negative size, or one larger than the bytes left (for example size 20 with msgLen 12),
        // yields null and reads nothing. Otherwise the whole size is charged to msgLen before
        // reading.
        if ( size >= 0 && ((msgLen-size) >= 0) ) {
            msgLen -= size;
            retval = new byte[size];
            // InputStream.read may return fewer bytes than asked, so the loop keeps filling the
            // remaining tail until size bytes are in.
            while ( bytesRead < size ) {
                bytesRead += in.read(retval, bytesRead, size-bytesRead);
            }
        }

        return retval;
    }


    public Calendar readCalendar() throws IOException {
        // Cleared so that fields the text omits keep their defaults rather than the current time.
        Calendar gmtCal = Calendar.getInstance(GMT);
        gmtCal.clear();

        // Fields arrive as underscore-separated numbers in the order month, day, year, hour,
        // minute, second, and trailing ones may be missing: "5_1" sets only month and day. The
        // month goes to Calendar.MONTH unchanged, which counts January as 0.
        StringTokenizer strtok = new StringTokenizer(readCString(), "_");
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.MONTH, Integer.parseInt(strtok.nextToken()));
        }
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strtok.nextToken()));
        }
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.YEAR, Integer.parseInt(strtok.nextToken()));
        }
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strtok.nextToken()));
        }
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.MINUTE, Integer.parseInt(strtok.nextToken()));
        }
        if (strtok.hasMoreTokens()) {
            gmtCal.set(Calendar.SECOND, Integer.parseInt(strtok.nextToken()));
        }

        return gmtCal;
    }

    public char readChar() throws IOException {
        // Two bytes, high byte first: 0x00 0x41 gives 'A'.
        return (char)( ((read() & 0xff) << 8) |
                   (read() & 0xff)          );
    }

    public String readCString() throws IOException {
        // A zero presence byte means null. Any other value means a length int and that many UTF-8
        // bytes follow.
        if ( (read() & 0xff) == 0 )
            return null;

        int size = readInt();
        byte[] data = readBytes(size);

        String retval = null;
        // A size of 0 gives an empty array and so an empty string; only a size rejected by
        // readBytes takes the else branch.
        if ( data != null )
            retval = new String( data, "UTF-8" );
        else
            retval = emptyStrCN;

        return retval;
    }

    public String[] readCStrings() throws IOException {
        int nStrs = readCount();
        String[] retval = new String[nStrs];

        for (int i=0; i<nStrs; i++) {
            retval[i] = readCString();
        }

        return retval;
    }

    public Date readDate() throws IOException {
        // Turns the calendar fields, read in the zero-offset zone, into an instant.
        return readCalendar().getTime();
    }

    public double readDouble() throws IOException {
        // Doubles travel as C-string text and are parsed here; readFloat and readFixed use the
        // same text form.
        return Double.parseDouble(readCString());
    }

    public Integer readEnum() throws IOException {

        // Return enum value as Integer.
        return JdkCompatibilityHelperFactory.get().makeInteger( readInt() );
    }

    public BigDecimal readFixed() throws IOException {
        return new BigDecimal(readCString());
    }

    public float readFloat() throws IOException {
        return Float.parseFloat(readCString());
    }

    public int readInt() throws IOException {
        // Four bytes, most significant first: 0x00 0x00 0x01 0x02 gives 258.
        return  ( (read() & 0xff) << 24) |
                ( (read() & 0xff) << 16) |
                ( (read() & 0xff) <<  8) |
                ( (read() & 0xff)      );
    }

    public int[] readInts() throws IOException {
        int nInts = readCount();
        int[] retval = new int[nInts];

        for (int i=0; i<nInts; i++) {
            retval[i] = readInt();
        }

        return retval;
    }

    public long readLong() throws IOException {
        // Eight bytes, most significant first. Each byte is widened to long before shifting,
        // because an int shift by 32 or more wraps its distance (an int shifted by 56 would move
        // only 24 places).
        return ( ((((long)read())   & 0xff) << 56) |
                 ((((long)read())   & 0xff) << 48) |
                 ((((long)read())   & 0xff) << 40) |
                 ((((long)read())   & 0xff) << 32) |
                 ((((long)read())   & 0xff) << 24) |
                 ((((long)read())   & 0xff) << 16) |
                 ((((long)read())   & 0xff) <<  8) |
                 ((((long)read())   & 0xff)      )  );
    }

    public Object readObject() throws IOException {
        Object retval = null;
        // Every object starts with a type tag int, and the case chosen decides which reader
        // decodes the rest.
        ExportedType expType = ExportedType.valueOf(readInt());

        switch(expType.value) {
        case ExportedType.byteEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeByte(readByte());
            break;
        case ExportedType.charEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeCharacter(readChar());
            break;
        case ExportedType.shortEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeShort(readShort());
            break;
        case ExportedType.intEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeInteger(readInt());
            break;
        case ExportedType.longEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeLong(readLong());
            break;
        case ExportedType.floatEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeFloat(readFloat());
            break;
        case ExportedType.doubleEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeDouble(readDouble());
            break;
        case ExportedType.boolEnumValCN:
            // Uses the shared Boolean constants instead of creating instances.
            retval = readBoolean() ? Boolean.TRUE : Boolean.FALSE;
            break;
        case ExportedType.enumEnumValCN:
            retval = JdkCompatibilityHelperFactory.get().makeInteger(readInt());
            break;
        case ExportedType.strEnumValCN:
            retval = readString();
            break;
        case ExportedType.dateEnumValCN:
            retval = readDate();
            break;
        case ExportedType.objEnumValCN:
        // Both object tags decode to an ObjectHandle built from a UTF-16 string.
        case ExportedType.anyObjEnumValCN:
            retval = readObjectHandle();
            break;
        case ExportedType.fixedEnumValCN:
            retval = readFixed();
            break;
        case ExportedType.cstrEnumValCN:
            retval = readCString();
            break;

        // array types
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
            // Every list tag goes to readListObject, which reads a count and then one tagged
            // object per element.
            retval = readListObject(expType);
            break;

        default:
            // Tags not listed yield null after only the tag has been read.
            retval = null;
            break;
        }

        return retval;
    }

    public Object[] readObjects() throws IOException {
        int nVals = readCount();
        Object[] retval = new Object[nVals];

        for (int i=0; i<nVals; i++) {
            retval[i] = readObject();
        }

        return retval;
    }

	/**
	* Reads a primitive list object from the input stream. Each
	* element is preceded by an int that is skipped.
	*
	* @return The resultant primitive array object, or null for an
	* unsupported type.
	*
	* @exception IOException This is raised by the read methods.
	*
	* @see mellano.epi.proxy.util.CSMOutputStream#writePrimitiveListObject
	*/
	public Object readPrimitiveListObject() throws IOException {
		Object retval = null;
		// Uses the same tag scheme as readObject, but the result is a primitive array, for example
		// int[] rather than Integer[].
		ExportedType expType = ExportedType.valueOf(readInt());

		switch(expType.value) {
		case ExportedType.byteListEnumValCN:
			// Create a list of byte values.
			int nVals = readCount();
			retval = Array.newInstance(Byte.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				// The value is discarded, so the element type always follows from the list tag.
				readInt();
				Array.setByte(retval, i, readByte());
			}
			break;

		case ExportedType.charListEnumValCN:
			// Create a list of char values.
			nVals = readCount();
			retval = Array.newInstance(Character.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setChar(retval, i, readChar());
			}
			break;

		case ExportedType.shortListEnumValCN:
			// Create a list of short values.
			nVals = readCount();
			retval = Array.newInstance(Short.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setShort(retval, i, readShort());
			}
			break;

		case ExportedType.intListEnumValCN:
			// Create a list of int values.
			nVals = readCount();
			retval = Array.newInstance(Integer.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setInt(retval, i, readInt());
			}
			break;

		case ExportedType.longListEnumValCN:
			// Create a list of long values.
			nVals = readCount();
			retval = Array.newInstance(Long.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setLong(retval, i, readLong());
			}
			break;

		case ExportedType.floatListEnumValCN:
			// Create a list of float values.
			nVals = readCount();
			retval = Array.newInstance(Float.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setFloat(retval, i, readFloat());
			}
			break;

		case ExportedType.doubleListEnumValCN:
			// Create a list of double values.
			nVals = readCount();
			retval = Array.newInstance(Double.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setDouble(retval, i, readDouble());
			}
			break;

		case ExportedType.boolListEnumValCN:
			// Create a list of boolean values.
			nVals = readCount();
			retval = Array.newInstance(Boolean.TYPE, nVals);
			for (int i = 0; i < nVals; i++) {
				readInt();
				Array.setBoolean(retval, i, readBoolean());
			}
			break;

		default:
			// Every other tag, including string, date, object and enum lists, returns null after
			// only the tag is read.
			retval = null;
			break;
		}

		return retval;
	}



    public ObjectHandle readObjectHandle() throws IOException {
        // Handles are sent as UTF-16 strings, so with convertNullString set a null string can be
        // passed to the handle constructor.
        return new ObjectHandle( readString() );
    }


    public ObjectHandle[] readObjectHandles() throws IOException {
        int nObjs = readCount();
        ObjectHandle[] retval = new ObjectHandle[nObjs];

        for (int i=0; i<nObjs; i++) {
            retval[i] = readObjectHandle();
        }

        return retval;
    }

    public short readShort() throws IOException {
        return (short)(( (read() & 0xff) << 8) |
                        (read() & 0xff));
    }

    public String readString() throws IOException {
        // Same framing as readCString, but the bytes are UTF-16LE at two per char: a size of 6
        // holds three characters.
        if ( (read() & 0xff) == 0 )
            return null;

        String retval = null;
        int size = readInt();
        byte[] data = readBytes(size);

        if (data != null)
            retval = new String(data, "UTF-16LE");
        else
            retval = emptyStrCN;

		// Applied after decoding, so a string whose size readBytes rejected first becomes empty
		// and then turns into null here.
		if (convertNullString) 
		{
			if (retval.equalsIgnoreCase(emptyStrCN) 
				|| retval.equalsIgnoreCase(unknownStrCN)) 
			{
				retval = null;
			}
		}

        return retval;
    }

    public String[] readStrings() throws IOException {
        int nStrs = readCount();
        String[] retval = new String[nStrs];

        for (int i=0; i<nStrs; i++) {
            retval[i] = readString();
        }

        return retval;
    }

    public ExportedValue readValue() throws IOException {
        // Uses the same tags as readObject but keeps the tag alongside the value in an
        // ExportedValue.
        ExportedType udaType = ExportedType.valueOf(readInt());
        Serializable valObj;

        switch(udaType.value) {
            case ExportedType.byteEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeByte(readByte());
                break;
            case ExportedType.charEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeCharacter(readChar());
                break;
            case ExportedType.shortEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeShort(readShort());
                break;
            case ExportedType.intEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeInteger(readInt());
                break;
            case ExportedType.longEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeLong(readLong());
                break;
            case ExportedType.floatEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeFloat(readFloat());
                break;
            case ExportedType.doubleEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeDouble(readDouble());
                break;
            case ExportedType.boolEnumValCN:
                valObj = readBoolean() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case ExportedType.enumEnumValCN:
                valObj = JdkCompatibilityHelperFactory.get().makeInteger(readInt());
                break;
            case ExportedType.strEnumValCN:
                valObj = readString();
                break;
            case ExportedType.dateEnumValCN:
                valObj = readDate();
                break;
            case ExportedType.objEnumValCN:
            case ExportedType.anyObjEnumValCN:
                valObj = readObjectHandle();
                break;
            case ExportedType.fixedEnumValCN:
                valObj = readFixed();
                break;
            case ExportedType.cstrEnumValCN:
                valObj = readCString();
                break;

            // array types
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
                // Unlike readObject, any list becomes an ExportedValue array, and each element is
                // read with its own tag; the list tag is not checked against the elements.
                valObj = readValues();
                break;
            default:
                // An unknown tag returns null rather than an ExportedValue.
                return null;
        }

        return new ExportedValue( udaType, valObj );
    }

    public ExportedValue[] readValues() throws IOException {
        int nVals = readCount();
        ExportedValue[] retval = new ExportedValue[nVals];

        for (int i=0; i<nVals; i++) {
            retval[i] = readValue();
        }

        return retval;
    }

    public boolean receiveMessage()throws IOException{
	    int origLen=0;
	    int allMsgSize=0;
        try {
            // The unread remainder is skipped through the stream it would have been read from, so
            // a compressed remainder is counted in inflated bytes.
            if (msgLen>0 && in!=null) {
                origLen=msgLen;
                long numBytesSkipped=in.skip(msgLen);
                if(log.canLogInfo())log.info("UDA INFO: "+numBytesSkipped+"  have been skipped because "+origLen+" have left from the previous message.");
                origLen=0;
            }
            // Headers are always read uncompressed from the raw stream.
            in=inStream;
            // The first header int is used only in log messages, and the second becomes msgLen.
            // Header reads may count down the stale msgLen, but the assignment below replaces it.
            allMsgSize=readInt();
            msgLen = readInt();
            if (msgLen>0){
                origLen=msgLen;
                // With a threshold of 1024, a length of 2000 is inflated and 500 is read raw; a
                // threshold of 0 never inflates. The shared inflater is reset so state from the
                // last compressed message does not carry over.
                if (compressionThreshold!=0 && msgLen>=compressionThreshold) {
                    inflater.reset();
                    in=new InflaterInputStream(inStream, inflater);
                }
                // The magic text is read inside the body, so its bytes count against msgLen and,
                // for a compressed body, pass through the inflater.
                String magic = readCString();
                if (magic!=null && magic.equals(protocolMagicCN  )){
                    return true;
                }
                if(log.canLogError()){
                    log.error(Msg.def.get(Msg.invalidMagicStringCN, String.valueOf(magic),
                                          String.valueOf(allMsgSize), String.valueOf(msgLen), String.valueOf(compressionThreshold)));
                }
                // On a bad magic, msgLen is reset and the input available so far is drained before
                // returning false.
                cleanSocket();

                return false;
            }
            else{
                // A zero or negative length cannot hold the magic text, so such a message is
                // rejected the same way.
                if(log.canLogError()){
                    log.error(Msg.def.get(Msg.invalidMessageSizeCN, String.valueOf(msgLen),
                                          String.valueOf(allMsgSize), String.valueOf(compressionThreshold)));
                }
                cleanSocket();
                return false;
            }
        } catch (IOException e) {
            if(log.canLogError()){
                log.error(Msg.def.get(Msg.readErrorCN, String.valueOf(allMsgSize),
                                      String.valueOf(origLen) ,String.valueOf(msgLen),
                                      String.valueOf(compressionThreshold), e.getLocalizedMessage()), e);
            }
            // Rethrown after logging; msgLen and in stay as they were when the error happened.
            throw e;
        }

    }

    /**
     * Drops the current message. msgLen becomes 0 and in goes back to the raw stream, then every
     * byte available without blocking is read and discarded.
     */
    public void cleanSocket()throws IOException{
        msgLen=0;
        int rb = 0;
        int leftBytes = 0;
        int bytesToRead = 0;
        int totalBytes = 0;
        boolean compressedData = false;
        StringBuffer garbageData = null;
        final boolean report=log.canLogDebug();

        // Unread data held inside the inflater is abandoned, and draining works on the raw bytes.
        if(in instanceof InflaterInputStream  )
        {
            in=inStream;
            compressedData=true;
        }

        leftBytes=in.available();
        if(leftBytes>0){
            if(report) garbageData=new StringBuffer() ;
            // The buffer holds at most 500 bytes: 1200 available bytes are read as 500, 500 and
            // 200, with available() checked again after each read.
            byte[] rbs = new byte[(leftBytes<500)?leftBytes:500];
            do {
                bytesToRead = (leftBytes<rbs.length) ? leftBytes : rbs.length;
                totalBytes += bytesToRead;
                rb = in.read(rbs,0,bytesToRead);
                if(report && rb>0){
                    // The discarded bytes are decoded as UTF-8 only for the debug log, whatever
                    // their real encoding.
                    garbageData.append(new String(rbs,0,rb,"UTF-8"));
                }
                leftBytes=in.available();
            } while (leftBytes > 0);
            if (report) {
                if (compressedData) {
                    log.debug("UDA INFO: cleans "+totalBytes+" bytes left from the compressed message - ["+garbageData.toString()+"]");
                }
                else {
                    log.debug("UDA INFO: cleans "+totalBytes+" bytes left from the uncompressed message - ["+garbageData.toString()+"]");
                }
            }
        }
    }

    public void setCompressionThreshold(int newVal) {
        // Takes effect at the next receiveMessage; the message being read keeps its current
        // stream.
        compressionThreshold = newVal;
    }

//
// ********** Helper Methods *********
//

    /**
    * helper method that reads an element count; every element takes
    * at least one byte, so the count cannot exceed the bytes left
    * in the current message
    */
    private int readCount() throws IOException {
        int count = readInt();
        // With 6 bytes left, a count of 7 is rejected before any array is allocated, so a corrupt
        // count cannot force a huge allocation.
        if (count < 0 || count > msgLen) {
            throw new IOException("Invalid element count " + count
                                  + " with " + msgLen + " bytes left in the message");
        }
        return count;
    }

    /**
    * helper method that reads an object array whose member type
    * follows from the ExportedType
    */
    protected Object readListObject(ExportedType expType) throws IOException {
        Object retval = null;
        Class compCls = null;

        // Maps each list tag to the boxed class of its elements: enum lists become Integer, and
        // both string kinds become String.
        switch(expType.value) {
        case ExportedType.byteListEnumValCN:
            compCls = Byte.class;
            break;
        case ExportedType.charListEnumValCN:
            compCls = Character.class;
            break;
        case ExportedType.shortListEnumValCN:
            compCls = Short.class;
            break;
        case ExportedType.intListEnumValCN:
            compCls = Integer.class;
            break;
        case ExportedType.longListEnumValCN:
            compCls = Long.class;
            break;
        case ExportedType.floatListEnumValCN:
            compCls = Float.class;
            break;
        case ExportedType.doubleListEnumValCN:
            compCls = Double.class;
            break;
        case ExportedType.boolListEnumValCN:
            compCls = Boolean.class;
            break;
        case ExportedType.enumListEnumValCN:
            compCls = Integer.class;
            break;
        case ExportedType.strListEnumValCN:
        case ExportedType.cstrListEnumValCN:
            compCls = String.class;
            break;
        case ExportedType.dateListEnumValCN:
            compCls = Date.class;
            break;
        case ExportedType.objListEnumValCN:
        case ExportedType.anyObjListEnumValCN:
            compCls = ObjectHandle.class;
            break;
        case ExportedType.fixedListEnumValCN:
            compCls = BigDecimal.class;
            break;
        default:
            break;
        }

        // A tag that is not a list leaves compCls null and returns null without reading a count.
        if ( compCls != null ) {
            int nVals = readCount();
            retval = Array.newInstance(compCls, nVals);
            for (int i=0; i<nVals; i++) {
                // Each element is a full tagged object. Array.set throws IllegalArgumentException
                // when it does not fit compCls, for example a Long inside an int list.
                Array.set(retval, i, readObject());
            }
        }

        return retval;
    }
}
