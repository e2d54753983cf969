package mellano.epi.proxy.util;

import java.io.Serializable;

/**
 * Identifies an exported object by class name, object index and primary key.
 */
public class ObjectHandle implements Serializable {

    static final long serialVersionUID = 7574985859651700202L;

    private String clsName = null;
    private int index = -1;
    private String primaryKey = null;



    /**
     * Creates a new ObjectHandle from the specified parameters.
     */
    public ObjectHandle(String cls, int i, String key) {
        clsName = cls;
        index = i;
        primaryKey = key;
    }

    /**
     * Creates a new ObjectHandle by parsing the specified string.
     */
    public ObjectHandle(String objHandle)
        throws NumberFormatException {

        String rest;
        String indexStr;
        int i;

        // The expected form is "cls:index:key"; for example "Account:3:A17" gives "Account", 3 and
        // "A17". Without any colon, all fields keep their defaults of null, -1 and null.
        if((i = objHandle.indexOf(':')) != -1) {
            clsName = objHandle.substring(0,i);
            rest = objHandle.substring(i+1);
            i = rest.indexOf(':');
            indexStr = (i == -1) ? rest : rest.substring(0, i);
            index = Integer.parseInt(indexStr);
            // A trailing colon, as in "Account:3:", or none, as in "Account:3", leaves primaryKey
            // null.
            if(i != -1 && i+1 != rest.length())
                primaryKey = rest.substring(i+1);
        }
    }

    public String getClassName() {
        return clsName;
    }

    public int getObjectIndex() {
        return index;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Returns a formatted string representation of this object handle. The
     * formatting is:
     * className:objectIndex:primaryKey
     */
    public String toString() {
        // A null class name or key prints as "null". A handle with no key therefore formats as
        // "Account:3:null", which the parsing constructor reads back as the key "null".
        StringBuffer buf = new StringBuffer();
        buf.append(clsName);
        buf.append(':');
        buf.append(index);
        buf.append(':');
        buf.append(primaryKey);
        return buf.toString();
    }
}
