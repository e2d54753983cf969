package mellano.epi.proxy.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Indicates the type of result expected.
 */
public final class ReturnType implements Serializable, LocalizedEnum
{
  /**
   * Changing this number breaks reading instances serialized under the current value.
   */
  static final long serialVersionUID = -5124554416919663007L;

  public final int value;

  private final String name;

  // --------------------------------

  public static final ReturnType returnCodeCN = new ReturnType("returnCode", 0);

  // --------------------------------

  public static final ReturnType resultSetCN = new ReturnType("resultSet", 1);


    private static void init()
    {
        int i = -1;
        objects[++i] = returnCodeCN;
        objects[++i] = resultSetCN;
    }

  /**
   * These must equal the constructor values; valueOf(int) and readResolve depend on the match.
   */
  public static final int returnCodeEnumValCN = 0;
  public static final int resultSetEnumValCN = 1;

    // singletons
    private static final ReturnType[] objects;

    static {
        // Must follow the constant declarations and match their count: two slots for the two
        // constants init() stores.
        objects = new ReturnType[2];
        init();
    }

    /**
     * don't use this constructor - use the public static final fields
     * provided.
     */
    private ReturnType(String name, int value)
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
    String key = "ReturnType_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key,
						  ArrayUtil.emptyStringArrayCN);
    // Falls back to the plain name, such as "resultSet", when the key "ReturnType_resultSet" has
    // no non-empty translation.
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
  public static ReturnType valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // Exact, case-sensitive match; a null or unknown name throws.
      if (objects[i].name.equals(s)) {
        return objects[i];
      }
    }
    throw new NoSuchElementException("ReturnType.valueOf " + s);
  }

  /**
   * return the object whose toString(Locale) returns the given string
   */
  public static ReturnType valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      if (objects[i].toString(l).equals(s)) {
        return objects[i];
      }
    }
    throw new NoSuchElementException("ReturnType.valueOf " + s);
  }

    public static ReturnType valueOf(int val)
    {
        switch (val) {
        case returnCodeEnumValCN:
            return returnCodeCN;
        case resultSetEnumValCN:
            return resultSetCN;
       }
        throw new NoSuchElementException("ReturnType.valueOf " + val);
    }

    public static final ReturnType[] getObjects()
    {
	// Returns a copy so the shared table stays unchanged.
	ReturnType [] retVal = new ReturnType[objects.length];
	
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
	// Replaces each deserialized copy with the shared constant so == keeps working.
	return valueOf(value);
    }
}
