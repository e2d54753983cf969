package mellano.epi.proxy.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * ListType Enumeration Class
 *
 * Defines the list of subordinate collection types used by the Execution Modules in the EPI.
 */

public final class ListType implements Serializable, LocalizedEnum{

	/**
	 * Changing this value makes previously serialized ListType instances fail to deserialize.
	 */
	static final long serialVersionUID = -5694786405711826380L;

	// Constants.
	public static final ListType arrayCN = new ListType("array", 1);
	/**
	 * Each ordinal passed here must equal the matching *EnumValCN constant, because valueOf(int)
	 * and readResolve map values back through those constants.
	 */
	public static final ListType collectionCN = new ListType("collection", 2);
	public static final ListType listCN = new ListType("list", 3);
	public static final ListType setCN = new ListType("set", 4);
	public static final ListType listsetCN = new ListType("listset", 5);

	// Ordinal values.
	public static final int arrayEnumValCN = 1;
	/**
	 * These must stay equal to the ordinals given to the constants above; a mismatch makes
	 * readResolve return a different constant.
	 */
	public static final int collectionEnumValCN = 2;
	public static final int listEnumValCN = 3;
	public static final int setEnumValCN = 4;
	public static final int listsetEnumValCN = 5;

	// Instance variables.
	public final int value;
	private final String name;

	// Static Inits.
	private static final ListType objects[] = new ListType[5];
	static { init(); }

	/**
	 * The array has exactly five slots, so a new constant needs a larger array as well. This order
	 * is the order getObjects returns and the order valueOf(String) searches.
	 */
	private static void init() {
		int i = -1;
		objects[++i] = arrayCN;
		objects[++i] = collectionCN;
		objects[++i] = listCN;
		objects[++i] = setCN;
		objects[++i] = listsetCN;
	}

	/**
	 * The private constructor keeps these five constants the only instances, apart from
	 * deserialized copies, which readResolve replaces.
	 */
	private ListType(String n, int ord) {
		this.value = ord;
		this.name = n;
	}

    /**
     * Allows the String value of this object to be returned.
	 * This value will be used in the <code>format()</code> method.
     */
	public String toString() {
		return name;
	} // toString

    /**
     * Allows the String value of this object to be localized.
     * This value will be used in the <code>format()</code> method.
	 * @param l The locale for the message.
	 * @return The localized format string.
     */
	public String toString(Locale l) {
		String packageName = "mellano.epi.proxy.util";
		String key = "ListType_"+name;
		// The lookup key is the name with a prefix; for arrayCN it is "ListType_array" in package
		// "mellano.epi.proxy.util".
		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		// A missing or empty translation falls back to the plain name, so this method never
		// returns null or an empty string.
		if (retval==null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null)
				System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
			retval = toString();
		} // if
		return retval;
	} // localize


	/**
	 * Return the enum with the given string name.  For example
	 * ListType.valueOf("array") returns ListType.arrayCN
	 * @param s The string encoding of the enum.
	 * @return The corresponding enum
	 */
	public static ListType valueOf(String s) {
		// The match is exact and case-sensitive. A null or unknown name matches nothing and throws
		// NoSuchElementException.
		int num = objects.length;
		for (int i = 0; i< num; i++)
			if (objects[i].name.equals(s))
				return objects[i];
		throw new NoSuchElementException("ListType.valueOf "+s);
	} // valueOf

	/**
	 * Return the enum with the given locale string name.
	 * @param s The string encoding of the enum.
	 * @param l The Locale for the name.
	 * @return The corresponding enum
	 */
	 public static ListType valueOf(String s, Locale l) {
		// This compares against localized text. When a name has no translation, its plain name is
		// what matches.
		int num = objects.length;
		for (int i = 0; i< num; i++)
			if (objects[i].toString(l).equals(s))
				return objects[i];
		throw new NoSuchElementException("ListType.valueOf "+s);
	} // valueOf

	/**
	 * Return the enum with the given ordinal value.
	 * @param val The ordinal value.
	 * @return The corresponding enum
	 */
	public static ListType valueOf(int val) {
		// Any value outside 1..5 throws, and this includes the 0 held by an instance that was
		// never initialized.
		switch(val) {
			case arrayEnumValCN: return arrayCN;
			case collectionEnumValCN: return collectionCN;
			case listEnumValCN: return listCN;
			case setEnumValCN: return setCN;
			case listsetEnumValCN: return listsetCN;
			default:
				throw new NoSuchElementException("ListType.valueOf "+val);
		}
	} // valueOf

	/**
	 * Return an array of all the Enum objects.
	 * @return A non-null, non-empty array of this Enums elements.
	 */
	public static final ListType[] getObjects() {
		// This returns a new array on each call, so callers cannot reorder or replace entries in
		// the internal table.
		ListType[] retVal = new ListType[objects.length];
        for (int i = 0; i < objects.length; i++) {
			retVal[i] = objects[i];
		} // for
        return retVal;
    } // getObjects

	/**
	 * Get the value for this Enum.
	 * @return The value of this Enum.
	 */
	public int getValue(){
		return value;
    } // getValue

	/**
	 * Serialization support so that the single object rule is fullfilled.
	 */
	private Object readResolve() throws ObjectStreamException {
		// This swaps the deserialized copy for the canonical constant so == comparisons keep
		// working. An unknown value throws NoSuchElementException here.
		return valueOf(value);
	} // readResolve

} // ListType
