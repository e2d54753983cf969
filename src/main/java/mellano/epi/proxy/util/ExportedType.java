/*
 * Defines the wire type codes as singleton instances, each pairing a name with an int code, and
 * also gives matching int constants for use in switch statements. A static table built at class
 * load lists every instance. The three valueOf lookups scan that table by name, by localized name
 * or by code, and readResolve uses the code lookup to keep instances unique after deserialization.
 * For example, strListCN is str's 10 plus 4096, which is 4106.
 */
package mellano.epi.proxy.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * ExportedType Enumeration Class
 *
 * Defines the types of the values exchanged with clients. A list type has the code of its element
 * type plus 4096.
 */

public final class ExportedType implements Serializable, LocalizedEnum{

	/**
	 * The fixed serialVersionUID must stay unchanged for serialized instances to be read back.
	 */
	static final long serialVersionUID = 4407139170519582312L;

	// Constants.
	public static final ExportedType nullCN = new ExportedType("null", 0);
	public static final ExportedType byteCN = new ExportedType("byte", 1);
	public static final ExportedType charCN = new ExportedType("char", 2);
	public static final ExportedType shortCN = new ExportedType("short", 3);
	public static final ExportedType intCN = new ExportedType("int", 4);
	public static final ExportedType longCN = new ExportedType("long", 5);
	public static final ExportedType floatCN = new ExportedType("float", 6);
	public static final ExportedType doubleCN = new ExportedType("double", 7);
	public static final ExportedType boolCN = new ExportedType("bool", 8);
	public static final ExportedType enumCN = new ExportedType("enum", 9);
	public static final ExportedType strCN = new ExportedType("str", 10);
	public static final ExportedType dateCN = new ExportedType("date", 11);
	public static final ExportedType objCN = new ExportedType("obj", 12);
	public static final ExportedType anyObjCN = new ExportedType("anyObj", 13);
	public static final ExportedType fixedCN = new ExportedType("fixed", 14);
	public static final ExportedType cstrCN = new ExportedType("cstr", 15);
	public static final ExportedType encodedCN = new ExportedType("encoded", 16);
	public static final ExportedType voidCN = new ExportedType("void", 17);
	/**
	 * List codes run from 4097 to 4112 and mirror codes 1 to 16; null (0) and void (17) have no
	 * list form.
	 */
	public static final ExportedType byteListCN = new ExportedType("byteList", 4097);
	public static final ExportedType charListCN = new ExportedType("charList", 4098);
	public static final ExportedType shortListCN = new ExportedType("shortList", 4099);
	public static final ExportedType intListCN = new ExportedType("intList", 4100);
	public static final ExportedType longListCN = new ExportedType("longList", 4101);
	public static final ExportedType floatListCN = new ExportedType("floatList", 4102);
	public static final ExportedType doubleListCN = new ExportedType("doubleList", 4103);
	public static final ExportedType boolListCN = new ExportedType("boolList", 4104);
	public static final ExportedType enumListCN = new ExportedType("enumList", 4105);
	public static final ExportedType strListCN = new ExportedType("strList", 4106);
	public static final ExportedType dateListCN = new ExportedType("dateList", 4107);
	public static final ExportedType objListCN = new ExportedType("objList", 4108);
	public static final ExportedType anyObjListCN = new ExportedType("anyObjList", 4109);
	public static final ExportedType fixedListCN = new ExportedType("fixedList", 4110);
	public static final ExportedType cstrListCN = new ExportedType("cstrList", 4111);
	public static final ExportedType encodedListCN = new ExportedType("encodedList", 4112);

	// Type codes, equal to the values of the constants above, for switch statements.
	public static final int nullEnumValCN = 0;
	/**
	 * Each int must equal the value of its matching instance. Nothing checks this, so changing one
	 * side alone breaks switch code that compares against getValue.
	 */
	public static final int byteEnumValCN = 1;
	public static final int charEnumValCN = 2;
	public static final int shortEnumValCN = 3;
	public static final int intEnumValCN = 4;
	public static final int longEnumValCN = 5;
	public static final int floatEnumValCN = 6;
	public static final int doubleEnumValCN = 7;
	public static final int boolEnumValCN = 8;
	public static final int enumEnumValCN = 9;
	public static final int strEnumValCN = 10;
	public static final int dateEnumValCN = 11;
	public static final int objEnumValCN = 12;
	public static final int anyObjEnumValCN = 13;
	public static final int fixedEnumValCN = 14;
	public static final int cstrEnumValCN = 15;
	public static final int encodedEnumValCN = 16;
	public static final int voidEnumValCN = 17;
	public static final int byteListEnumValCN = 4097;
	public static final int charListEnumValCN = 4098;
	public static final int shortListEnumValCN = 4099;
	public static final int intListEnumValCN = 4100;
	public static final int longListEnumValCN = 4101;
	public static final int floatListEnumValCN = 4102;
	public static final int doubleListEnumValCN = 4103;
	public static final int boolListEnumValCN = 4104;
	public static final int enumListEnumValCN = 4105;
	public static final int strListEnumValCN = 4106;
	public static final int dateListEnumValCN = 4107;
	public static final int objListEnumValCN = 4108;
	public static final int anyObjListEnumValCN = 4109;
	public static final int fixedListEnumValCN = 4110;
	public static final int cstrListEnumValCN = 4111;
	public static final int encodedListEnumValCN = 4112;

	// Instance variables.
	public final int value;
	/**
	 * This is the unlocalized name that toString and valueOf(String) use.
	 */
	private final String name;

	// Static Inits.
	private static final ExportedType objects[] = new ExportedType[34];
	static { init(); }

	/**
	 * Fills the table in declaration order. It can run because the constants are declared above
	 * the static block, so they are already set. The table size of 34 is 18 scalar codes plus 16
	 * list codes. A new constant needs both a bigger array and a line here, or class
	 * initialization fails with ArrayIndexOutOfBoundsException.
	 */
	private static void init() {
		int i = -1;
		objects[++i] = nullCN;
		objects[++i] = byteCN;
		objects[++i] = charCN;
		objects[++i] = shortCN;
		objects[++i] = intCN;
		objects[++i] = longCN;
		objects[++i] = floatCN;
		objects[++i] = doubleCN;
		objects[++i] = boolCN;
		objects[++i] = enumCN;
		objects[++i] = strCN;
		objects[++i] = dateCN;
		objects[++i] = objCN;
		objects[++i] = anyObjCN;
		objects[++i] = fixedCN;
		objects[++i] = cstrCN;
		objects[++i] = encodedCN;
		objects[++i] = voidCN;
		objects[++i] = byteListCN;
		objects[++i] = charListCN;
		objects[++i] = shortListCN;
		objects[++i] = intListCN;
		objects[++i] = longListCN;
		objects[++i] = floatListCN;
		objects[++i] = doubleListCN;
		objects[++i] = boolListCN;
		objects[++i] = enumListCN;
		objects[++i] = strListCN;
		objects[++i] = dateListCN;
		objects[++i] = objListCN;
		objects[++i] = anyObjListCN;
		objects[++i] = fixedListCN;
		objects[++i] = cstrListCN;
		objects[++i] = encodedListCN;
	}

	/**
	 * The private constructor means only the declared constants ever exist.
	 */
	private ExportedType(String n, int ord) {
		this.value = ord;
		this.name = n;
	}

	public String toString() {
		return name;
	} // toString

	/**
	 * Allows the String value of this object to be localized.
	 * @param l The locale for the message.
	 * @return The localized name, or the plain name when there is no translation.
	 */
	public String toString(Locale l) {
		// The key is "ExportedType_" plus the name, for example ExportedType_int, looked up in
		// this package's strings. A null or empty result falls back to the plain name, which
		// MsgTest checks with strList in German.
		String packageName = "mellano.epi.proxy.util";
		String key = "ExportedType_"+name;
		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		if (retval==null || retval.equals("")) {
			// The diagnostic is printed only when the mellano.epi.DEVEL system property is set.
			if (System.getProperty("mellano.epi.DEVEL") != null)
				System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
			retval = toString();
		} // if
		return retval;
	} // localize

	/**
	 * Return the enum with the given string name.  For example
	 * ExportedType.valueOf("int") returns ExportedType.intCN
	 */
	public static ExportedType valueOf(String s) {
		// A case-sensitive linear scan over the 34 entries; an unknown name throws
		// NoSuchElementException.
		int num = objects.length;
		for (int i = 0; i< num; i++)
			if (objects[i].name.equals(s))
				return objects[i];
		throw new NoSuchElementException("ExportedType.valueOf "+s);
	} // valueOf

	/**
	 * Return the enum with the given locale string name.
	 */
	public static ExportedType valueOf(String s, Locale l) {
		// Localizes every entry in turn until one matches, so each call may do up to 34 lookups. A
		// type without a translation matches by its plain name.
		int num = objects.length;
		for (int i = 0; i< num; i++)
			if (objects[i].toString(l).equals(s))
				return objects[i];
		throw new NoSuchElementException("ExportedType.valueOf "+s);
	} // valueOf

	/**
	 * Return the enum with the given type code.
	 */
	public static ExportedType valueOf(int val) {
		// For example, 4106 gives strListCN, while 18 or 4096 throws because no instance has that
		// code.
		int num = objects.length;
		for (int i = 0; i< num; i++)
			if (objects[i].value == val)
				return objects[i];
		throw new NoSuchElementException("ExportedType.valueOf "+val);
	} // valueOf

	public int getValue(){
		return value;
	} // getValue

	/**
	 * Serialization support so that the single object rule is fullfilled.
	 */
	private Object readResolve() throws ObjectStreamException {
		// An unknown code in the stream makes deserialization fail with NoSuchElementException.
		return valueOf(value);
	} // readResolve

} // ExportedType
