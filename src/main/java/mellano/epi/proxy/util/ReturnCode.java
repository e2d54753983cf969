package mellano.epi.proxy.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Represents error code. The objects are singletons so can be compared with
 * "==" operator.
 */
public final class ReturnCode implements Serializable, LocalizedEnum
{
  /**
   * Changing this number makes instances serialized under the current value fail to deserialize.
   */
  static final long serialVersionUID = 9154791411050918686L;

  public final int value;

    // --------------------------------

    private final String name;

  // --------------------------------

  /**
   * Operation succeeded.
   */
  public static final ReturnCode okCN = new ReturnCode("ok", 0);

  // --------------------------------

  /**
   * General error.
   */
  public static final ReturnCode errorCN = new ReturnCode("error", 1);

  // --------------------------------

  public static final ReturnCode noDataCN = new ReturnCode("noData", 2);

  // --------------------------------

  public static final ReturnCode eventCN = new ReturnCode("event", 3);


    private static void init()
    {
        int i = -1;
        objects[++i] = okCN;
        objects[++i] = errorCN;
        objects[++i] = noDataCN;
        objects[++i] = eventCN;
    }

  /**
   * These must equal the values passed to the constructors above, since valueOf(int) and
   * readResolve map values back through them.
   */
  public static final int okEnumValCN = 0;
  public static final int errorEnumValCN = 1;
  public static final int noDataEnumValCN = 2;
  public static final int eventEnumValCN = 3;

  // --------------------------------

    // singletons
    private static final ReturnCode[] objects;

    static {
        // This block must stay below the constant declarations, because statics initialize in
        // textual order and init() would otherwise store nulls. The size must match the number of
        // constants init() stores: fewer fails class loading, and more leaves null slots that
        // valueOf(String) dereferences.
        objects = new ReturnCode[4];
        init();
    }

    /**
     * don't use this constructor - use the public static final fields
     * provided.
     */
    private ReturnCode(String name, int value)
    {
	this.value = value;
	this.name = name;
    }

    public String toString()
    {
        return name;
    }

  public String toString(Locale l)
  {
    String packageName = "mellano.epi.proxy.util";
    // For example, noDataCN looks up the key "ReturnCode_noData".
    String key = "ReturnCode_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key,
						  ArrayUtil.emptyStringArrayCN);
    // A missing or empty translation falls back to the plain name; the property only adds a
    // console trace.
    if (retval == null || retval.equals("")) {
      // if there is no localization file, don't give error
      if (System.getProperty("mellano.epi.DEVEL") != null) {
	// not finding the translation is better than failing
	System.out.println("Failed to localize " + packageName + ":" + key +
			   " in Locale " + l);
      }
      retval = toString();
    }
    return retval;
  }

  /**
   * Returns the constant with the given name
   *
   * @param s - name that expected to be found
   * @return the required enum constant object
   * @throws NoSuchElementException – if there is no constant with that name
   */
  public static ReturnCode valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      if (objects[i].name.equals(s)) {
        return objects[i];
      }
    }
    throw new NoSuchElementException("ReturnCode.valueOf " + s);
  }

  /**
   * return the object whose toString(Locale) returns the given string
   */
  public static ReturnCode valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // The localized text may itself be the fallback name, and if two constants localize alike
      // the first in objects wins.
      if (objects[i].toString(l).equals(s)) {
        return objects[i];
      }
    }
    throw new NoSuchElementException("ReturnCode.valueOf " + s);
  }

    public static ReturnCode valueOf(int val)
    {
        switch (val) {
        case okEnumValCN:
            return okCN;
        case errorEnumValCN:
            return errorCN;
        case noDataEnumValCN:
            return noDataCN;
        case eventEnumValCN:
            return eventCN;
       }
        throw new NoSuchElementException("ReturnCode.valueOf " + val);
    }

    public static final ReturnCode[] getObjects()
    {
	// Returns a copy so callers cannot alter the shared table.
	ReturnCode [] retVal = new ReturnCode[objects.length];
	
	for(int i=0; i < objects.length; i++)
	    retVal[i] = objects[i];
	
	return retVal;
    }

    public int getValue() {
      return value;
    }

    /*
     * Resolves deserialized objects to the shared singletons.
     */
    private Object readResolve() throws ObjectStreamException
    {
	// Keeps == comparison valid after deserialization; an unknown value throws
	// NoSuchElementException out of the read.
	return valueOf(value);
    }


}
