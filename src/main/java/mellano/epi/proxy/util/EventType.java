package mellano.epi.proxy.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * The type of an event.
 * 
 */
public final class EventType
    implements Serializable, LocalizedEnum
{

    /**
     * Changing this makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 8636858444744993658L;

    /**
     * The integer value of the current instance.
     * @serial
     */
    public final int value;

    /**
     * The name of the current instance.
     * @serial
     */
    private final String name;

    /**
     * A disconnect event.
     * 
     */
    public final static EventType disconnectCN = new EventType("disconnect", 0);

    /**
     * A class erasure event.
     * 
     */
    public final static EventType classEraseCN = new EventType("classErase", 1);

    /**
     * A new object event.
     * 
     */
    public final static EventType classNewObjCN = new EventType("classNewObj", 2);

    /**
     * A deletion of an object.
     * 
     */
    public final static EventType objDeleteCN = new EventType("objDelete", 3);

    /**
     * A change in one or more fields of an object.
     * 
     */
    public final static EventType objFieldChangeCN = new EventType(
        "objFieldChange", 4);

    /**
     * The null event.
     * 
     */
    public final static EventType nullCN = new EventType("null", 5);

    /**
     * Integer value of <i>disconnectCN</i>.
     */
    public final static int disconnectEnumValCN = 0;

    /**
     * Integer value of <i>classEraseCN</i>.
     */
    public final static int classEraseEnumValCN = 1;

    /**
     * Integer value of <i>classNewObjCN</i>.
     */
    public final static int classNewObjEnumValCN = 2;

    /**
     * Integer value of <i>objDeleteCN</i>.
     */
    public final static int objDeleteEnumValCN = 3;

    /**
     * Integer value of <i>objFieldChangeCN</i>.
     */
    public final static int objFieldChangeEnumValCN = 4;

    /**
     * Integer value of <i>nullCN</i>.
     */
    public final static int nullEnumValCN = 5;

    /**
     * Array of all instances, ordered by value. <code>getObjects()</code>
     * returns a copy of it.
     */
    private final static EventType[] objects = new EventType[6];

    /**
     * Fills the array of instances.
     */
    static {
        // Must stay after the constant and array declarations. Static initializers run in textual
        // order, and an earlier placement would store nulls.
        init();
    }

    private static void init() {
        // Starting at -1 lets each pre-increment fill from index 0. The array length must equal
        // the number of constants.
        int i = -1;

        objects[++i] = disconnectCN;
        objects[++i] = classEraseCN;
        objects[++i] = classNewObjCN;
        objects[++i] = objDeleteCN;
        objects[++i] = objFieldChangeCN;
        objects[++i] = nullCN;

    }

    /*
     * prohibit the creation of an enum instance in user code.
     */
    private EventType(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    public String toString(Locale l) {
        String packageName = "mellano.epi.proxy.util";
        String key = "EventType_"+name;
        String retval =
            LocalizedStringMap
                .findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // Falls back to the plain name when no localized text exists. The message is printed only
        // when the mellano.epi.DEVEL property is set, to any value.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize "+packageName+":"
                    +key+" in Locale "+l);
            }
            retval = toString();
        }
        return retval;
    }

    /*
     * looks up an instance by its name; the comparison is case-sensitive.
     */
    public static EventType valueOf(String s) {
        int num = objects.length;
        for (int i = 0; i < num; ++i) {
            // Case-sensitive; a null or unknown name throws NoSuchElementException.
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("EventType.valueOf "+s);
    }

    public static EventType valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i = 0; i < num; ++i) {
            // Looks up every localized name on each call. If two names localize alike, the first
            // in value order wins.
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("EventType.valueOf "+s);
    }

    public static EventType valueOf(int val) {
        // Must list the same values as the constants and the objects array.
        switch (val) {
        case disconnectEnumValCN:
            return disconnectCN;
        case classEraseEnumValCN:
            return classEraseCN;
        case classNewObjEnumValCN:
            return classNewObjCN;
        case objDeleteEnumValCN:
            return objDeleteCN;
        case objFieldChangeEnumValCN:
            return objFieldChangeCN;
        case nullEnumValCN:
            return nullCN;
        default:
            throw new NoSuchElementException("EventType.valueOf "+val);
        }
    }

    // returns a copy of the array of instances
    public static final EventType[] getObjects() {
        // A copy, so callers cannot change the shared array.
        EventType[] retVal = new EventType[objects.length];
        for (int i = 0; i < objects.length; ++i) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return value;
    }

    // This method is automatically invoked on deserialization; it will always
    // return a unique object instance.
    private Object readResolve()
        throws ObjectStreamException
    {
        // Maps back to the shared constant so == comparison still works after deserialization. An
        // unknown value throws NoSuchElementException.
        return valueOf(value);
    }

}
