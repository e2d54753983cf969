// Sample deployment (stands for what a deploying application brings, normally generated): the
// client class of Account, for UDA and Java clients. On the wire an object is its handle followed
// by the requested fields, each with its type code; a client sends the ranks of the fields it
// sets, then their values.
package mellano.epi.example;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.java.ClientSession;
import mellano.epi.proxy.java.JavaExportedObject;
import mellano.epi.proxy.uda.UdaExportedObject;
import mellano.epi.proxy.util.CSMInputStream;
import mellano.epi.proxy.util.CSMOutputStream;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ExportedType;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyException;

/**
 * Each field is stored at index rank minus one in two parallel arrays, so an object can hold only
 * some of its fields. values keeps the data and present records which ranks were set, which lets
 * an update send just the fields a client touched.
 */
public class AccountClient implements UdaExportedObject, JavaExportedObject {
    static final long serialVersionUID = 1L;

    public static final int ID = 1;
    public static final int OWNER = 2;
    public static final int BALANCE = 3;
    public static final int STATUS = 4;
    /**
     * These are all four ranks in wire order. writeExportedObject uses them when it gets null
     * ranks, and AccountHelper.createClientObject does the same.
     */
    static final int[] ALL = { ID, OWNER, BALANCE, STATUS };
    /**
     * The wire type of each field, indexed by rank minus one. Status goes out as enumCN, but
     * writeExportedObject turns it into its int value first.
     */
    private static final ExportedType[] TYPES = {
        ExportedType.strCN, ExportedType.strCN, ExportedType.intCN, ExportedType.enumCN };

    private ObjectHandle handle;
    private Object[] values = new Object[ALL.length];
    private boolean[] present = new boolean[ALL.length];
    /**
     * The session is transient, so a serialized copy arrives without one. setClientSession must be
     * called before refresh or update.
     */
    private transient ClientSession session;

    public AccountClient() {
    }

    public AccountClient(ObjectHandle handle) {
        this.handle = handle;
    }

    public ObjectHandle getHandle() {
        return handle;
    }

    /**
     * Ranks start at 1, so rank 0 or any rank above 4 throws ArrayIndexOutOfBoundsException.
     */
    public boolean hasField(int rank) {
        return present[rank - 1];
    }

    /**
     * The field is marked present even when value is null. A later update therefore sends the
     * null, and AccountHelper.updateServerObject applies it.
     */
    public void setField(int rank, Object value) {
        values[rank - 1] = value;
        present[rank - 1] = true;
    }

    /**
     * Getters return null both for a field that was never fetched and for a field holding null;
     * hasField tells the two apart.
     */
    public String getId() {
        return (String) values[ID - 1];
    }

    public String getOwner() {
        return (String) values[OWNER - 1];
    }

    public void setOwner(String owner) {
        setField(OWNER, owner);
    }

    public Integer getBalance() {
        return (Integer) values[BALANCE - 1];
    }

    public AccountStatus getStatus() {
        return (AccountStatus) values[STATUS - 1];
    }

    public void setStatus(AccountStatus status) {
        setField(STATUS, status);
    }

    /**
     * Writes the handle first, then each requested value with its type, in the order of the ranks.
     * For example, ranks {2, 4} with status frozenCN write the handle, the owner as strCN, then
     * Integer 2 as enumCN.
     */
    public void writeExportedObject(CSMOutputStream buf, int[] fieldRanks) throws ProxyException {
        buf.writeObjectHandle(handle);
        int[] ranks = (fieldRanks == null) ? ALL : fieldRanks;
        for (int i = 0; i < ranks.length; i++) {
            Object value = values[ranks[i] - 1];
            if (value instanceof AccountStatus) {
                value = Integer.valueOf(((AccountStatus) value).value);
            }
            buf.writeObject(TYPES[ranks[i] - 1], value);
        }
    }

    /**
     * The stream holds the rank list first, then one object per rank in the same order. A status
     * int arrives as an Integer and becomes its constant, so 3 gives closedCN. An unknown int
     * throws NoSuchElementException, which the catch does not wrap.
     */
    public void readExportedObject(CSMInputStream buf, ObjectHandle hdl) throws ProxyException {
        handle = hdl;
        try {
            int[] ranks = buf.readInts();
            for (int i = 0; i < ranks.length; i++) {
                Object value = buf.readObject();
                setField(ranks[i], (ranks[i] == STATUS) ? AccountStatus.valueOf(((Integer) value).intValue()) : value);
            }
        } catch (java.io.IOException e) {
            throw new ProxyException(e, Msg.expProxyInternalCN);
        }
    }

    public void setClientSession(ClientSession session) {
        this.session = session;
    }

    /**
     * The arrays are cloned so that a later setField on either object leaves the other unchanged.
     * The handle is shared, and the session stays this object's own.
     */
    public void copy(ExportedObject source) {
        AccountClient src = (AccountClient) source;
        handle = src.handle;
        values = src.values.clone();
        present = src.present.clone();
    }

    /** Fetches all fields again through the client session. */
    public void refresh() throws ProxyException {
        try {
            // The null field list asks for every field. The fetched object then replaces the
            // handle and all values, so local changes not yet sent by update are lost.
            copy(session.objGetFields(handle, null));
        } catch (java.rmi.RemoteException e) {
            throw new ProxyException(e, Msg.expProxyInternalCN);
        }
    }

    /** Sends the fields to the server object. */
    public void update() throws ProxyException {
        try {
            // The whole object is sent, but the server decides which present fields to apply;
            // AccountHelper applies only owner and status.
            session.objSetFields(this);
        } catch (java.rmi.RemoteException e) {
            throw new ProxyException(e, Msg.expProxyInternalCN);
        }
    }
}
