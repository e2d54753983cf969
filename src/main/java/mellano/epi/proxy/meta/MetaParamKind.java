/*
 * A fixed enumeration of two parameter directions, written as a class: input with value 0 and
 * inputOutput with value 1. Instances can be looked up by plain name, by localized text or by
 * integer value, and an unknown key throws NoSuchElementException rather than returning null.
 * readResolve maps a deserialized copy back to the matching static instance, so identity checks
 * such as those in MetaParam keep working after serialization.
 */
package mellano.epi.proxy.meta;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class MetaParamKind implements Serializable, LocalizedEnum {

    static final long serialVersionUID = -7773870687150110765L;

    private MetaParamKind(String n, int v) { name = n;  value=v; }
    @Override
    public String toString() { return name; }

    /**
     * The resource key is "MetaParamKind_" plus the plain name, e.g. "MetaParamKind_inputOutput",
     * looked up in this package's localized strings.
     */
    public String toString(Locale l)
    {
        String packageName = "mellano.epi.proxy.meta";
        String key = "MetaParamKind_" +  name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // A missing or empty localization falls back to the plain name. The diagnostic is printed
        // only when the mellano.epi.DEVEL system property is set.
        if (retval  == null || retval.equals(""))
            {
                if (System.getProperty("mellano.epi.DEVEL") != null)
                    System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
                retval = this.toString();
            }

        return retval;
    }

    public static final MetaParamKind inputCN =
        new MetaParamKind("input", 0);
    public static final MetaParamKind inputOutputCN =
        new MetaParamKind("inputOutput", 1);

    public static final int inputEnumValCN = 0;
    public static final int inputOutputEnumValCN = 1;

    /**
     * Matching is exact and case-sensitive against the unlocalized name, e.g. "inputOutput" but
     * not "InputOutput".
     */
    public static MetaParamKind valueOf(String s) {
        int cnt = objects.length;
        for (int i = 0; i < cnt; i++ ) {
            if (objects[i].name.equals(s))
                return objects[i];
        }
        throw new NoSuchElementException("MetaParamKind.valueOf " + s);
    }

    /**
     * Each candidate's localized text is compared; for a locale without a translation, that text
     * falls back to the plain name.
     */
    public static MetaParamKind valueOf(String s, Locale l) {
        int cnt = objects.length;
        for (int i = 0; i < cnt; i++ ) {
            if (objects[i].toString(l).equals(s))
                return objects[i];
        }
        throw new NoSuchElementException("MetaParamKind.valueOf " + s);
    }

    public static MetaParamKind valueOf(int val) {
        switch (val) {
        case inputEnumValCN: return inputCN;
        case inputOutputEnumValCN: return inputOutputCN;
        default: throw new NoSuchElementException("MetaParamKind.valueOf " + val);
        }
    }

    /**
     * Returns a fresh copy, so callers cannot change the lookup table.
     */
    public static final MetaParamKind[] getObjects() {
        MetaParamKind[] retVal = new MetaParamKind[objects.length];
        for (int i=0; i < objects.length; ++i)
            retVal[i] = objects[i];
        return(retVal);
    }

    public int getValue() {
        return(value);
    }

    /**
     * Swaps the deserialized object for the canonical constant with the same value; a value other
     * than 0 or 1 throws NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }

    private static final MetaParamKind objects[] = new MetaParamKind[2];

    private static void init() {
        int i = -1;
        objects[++i] = inputCN;
        objects[++i] = inputOutputCN;
    }
    
    private final String name;
    public final int value;

    static {
        // Static initializers run in textual order, so both constants and the array already exist
        // here; moving this block above them would fill the table with nulls.
        init();
    }


}  // class MetaParamKind
