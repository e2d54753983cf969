/*
 * Defines a fixed set of 27 UDA message kinds in the typesafe-enum style. Each kind is a singleton
 * with a name and an int value from 0 to 26. The static block copies the instances into objects in
 * value order. The three valueOf overloads look a kind up by name, by localized name or by value.
 * readResolve maps a deserialized copy back to the canonical instance, so == comparisons keep
 * working across serialization. toString(Locale) reads a localized label from the package's
 * resources and falls back to the plain name.
 */
package mellano.epi.proxy.uda;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class MsgType implements Serializable, LocalizedEnum {

    /**
     * Fixed so that serialized forms stay readable when the class is rebuilt. Only value matters
     * after reading, through readResolve.
     */
    static final long serialVersionUID = 3035270832201982154L;

    // all the enum instances (CN = constant name)
    // the integer values map to the element number in objects
    public static final MsgType nullCN = new MsgType("null", 0);
    /**
     * Each instance's value must equal its position in objects and its matching EnumValCN
     * constant.
     */
    public static final MsgType disconnectCN = new MsgType("disconnect", 1);
    public static final MsgType metaDataCN = new MsgType("metaData", 2);
    public static final MsgType eventAddCN = new MsgType("eventAdd", 3);
    public static final MsgType eventRemoveCN = new MsgType("eventRemove", 4);
    public static final MsgType classOpenCN = new MsgType("classOpen", 5);
    public static final MsgType methodExecuteCN = new MsgType("methodExecute", 6);
    public static final MsgType stmtExecuteCN = new MsgType("stmtExecute", 7);
    public static final MsgType objSeqGetFieldsCN = new MsgType("objSeqGetFields", 8);
    public static final MsgType objSetFieldsCN = new MsgType("objSetFields", 9);
    public static final MsgType objCreateCN = new MsgType("objCreate", 10);
    public static final MsgType objDeleteCN = new MsgType("objDelete", 11);
    public static final MsgType objTryLockCN = new MsgType("objTryLock", 12);
    public static final MsgType objLockCN = new MsgType("objLock", 13);
    public static final MsgType objUnlockCN = new MsgType("objUnlock", 14);
    public static final MsgType unlockAllCN = new MsgType("unlockAll", 15);
    public static final MsgType objSeqAddRefCN = new MsgType("objSeqAddRef", 16);
    public static final MsgType objSeqReleaseCN = new MsgType("objSeqRelease", 17);
    public static final MsgType iteratorFetchCN = new MsgType("iteratorFetch", 18);
    public static final MsgType iteratorCloseCN = new MsgType("iteratorClose", 19);
    public static final MsgType tranStartCN = new MsgType("tranStart", 20);
    public static final MsgType tranCommitCN = new MsgType("tranCommit", 21);
    public static final MsgType tranRollbackCN = new MsgType("tranRollback", 22);
    public static final MsgType sessionCreateCN = new MsgType("sessionCreate", 23);
    public static final MsgType sessionDestroyCN = new MsgType("sessionDestroy", 24);
    public static final MsgType setLocaleCN = new MsgType("setLocale", 25);
    public static final MsgType setCompressionThresholdCN = new MsgType("setCompressionThreshold", 26);

    /**
     * Public and final. It is the same number that getValue returns and that readResolve uses.
     */
    public final int value;
    /**
     * The key used by valueOf(String) and the suffix of the resource key in toString(Locale).
     */
    private final String name;

    // all the value constants (XXXEnumValCN = constant value for equality testing) 
    public static final int nullEnumValCN = 0;
    /**
     * Plain int constants, so that code can switch on value; switch case labels can't be object
     * instances.
     */
    public static final int disconnectEnumValCN = 1;
    public static final int metaDataEnumValCN = 2;
    public static final int eventAddEnumValCN = 3;
    public static final int eventRemoveEnumValCN = 4;
    public static final int classOpenEnumValCN = 5;
    public static final int methodExecuteEnumValCN = 6;
    public static final int stmtExecuteEnumValCN = 7;
    public static final int objSeqGetFieldsEnumValCN = 8;
    public static final int objSetFieldsEnumValCN = 9;
    public static final int objCreateEnumValCN = 10;
    public static final int objDeleteEnumValCN = 11;
    public static final int objTryLockEnumValCN = 12;
    public static final int objLockEnumValCN = 13;
    public static final int objUnlockEnumValCN = 14;
    public static final int unlockAllEnumValCN = 15;
    public static final int objSeqAddRefEnumValCN = 16;
    public static final int objSeqReleaseEnumValCN = 17;
    public static final int iteratorFetchEnumValCN = 18;
    public static final int iteratorCloseEnumValCN = 19;
    public static final int tranStartEnumValCN = 20;
    public static final int tranCommitEnumValCN = 21;
    public static final int tranRollbackEnumValCN = 22;
    public static final int sessionCreateEnumValCN = 23;
    public static final int sessionDestroyEnumValCN = 24;
    public static final int setLocaleEnumValCN = 25;
    public static final int setCompressionThresholdEnumValCN = 26;

    // the name of the package the properties file is in
    private static final String pkgName = "mellano.epi.proxy.uda";
    
    /**
     * Sized for exactly 27 instances. Adding a kind means changing this size, init() and the
     * switch in valueOf(int) together.
     */
    private static final MsgType[] objects = new MsgType[27];
    
    static {
       // Static initializers run in textual order. Because this block comes after the instance
       // fields, init() copies built objects; placed above them, it would store nulls.
       init();
    }

    private static void init() {
       
       // Starts at -1 so that the first pre-increment stores nullCN at index 0.
       int i = -1;
       objects[++i] = nullCN;
       objects[++i] = disconnectCN;
       objects[++i] = metaDataCN;
       objects[++i] = eventAddCN;
       objects[++i] = eventRemoveCN;
       objects[++i] = classOpenCN;
       objects[++i] = methodExecuteCN;
       objects[++i] = stmtExecuteCN;
       objects[++i] = objSeqGetFieldsCN;
       objects[++i] = objSetFieldsCN;
       objects[++i] = objCreateCN;
       objects[++i] = objDeleteCN;
       objects[++i] = objTryLockCN;
       objects[++i] = objLockCN;
       objects[++i] = objUnlockCN;
       objects[++i] = unlockAllCN;
       objects[++i] = objSeqAddRefCN;
       objects[++i] = objSeqReleaseCN;
       objects[++i] = iteratorFetchCN;
       objects[++i] = iteratorCloseCN;
       objects[++i] = tranStartCN;
       objects[++i] = tranCommitCN;
       objects[++i] = tranRollbackCN;
       objects[++i] = sessionCreateCN;
       objects[++i] = sessionDestroyCN;
       objects[++i] = setLocaleCN;
       objects[++i] = setCompressionThresholdCN;
    }
    
    /**
     * Private, so the instances declared above are the only ones, apart from deserialized copies
     * that readResolve replaces.
     */
    private MsgType (String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    /**
     * Reads key "MsgType_" plus name, for example "MsgType_objLock". A missing or empty string
     * falls back to the plain name, with a notice when mellano.epi.DEVEL is set.
     */
    public String toString(Locale l) {
        
        String packageName = pkgName;
        String key = "MsgType_" + name;
        String retval = LocalizedStringMap.findString(l, 
                                                      packageName,
                                                      key, 
                                                      ArrayUtil.emptyStringArrayCN);
        // Both a null result and an empty string count as missing.
        if (retval == null || retval.equals("")) {
            
           if (System.getProperty("mellano.epi.DEVEL") != null) {
               
               System.out.println("Failed to localize " + 
                     packageName + ":" + key + " in Locale " + l);
           }
           
           // Falls back to the plain name, for example "objLock".
           retval = toString();
        }
        
        return retval;
    }

    /**
     * An exact, case-sensitive scan of names. "objLock" returns objLockCN, while "objlock" or null
     * throws NoSuchElementException.
     */
    public static MsgType valueOf(String s) {
       
       int num = objects.length;
       
       for (int i = 0; i < num; i++) {
          if (objects[i].name.equals(s)) 
             return objects[i];
       }
       
       throw new NoSuchElementException("MsgType.valueOf " + s);
    }
    
    /**
     * Does one resource lookup per instance, up to 27, for every call. Where a label is missing,
     * the plain name is what gets matched.
     */
    public static MsgType valueOf(String s, Locale l) {
       
       int num = objects.length;
       
       for (int i = 0; i < num; i++) {
          if (objects[i].toString(l).equals(s)) 
             return objects[i];
       }
       
       throw new NoSuchElementException("MsgType.valueOf " + s);
    }
    
    /**
     * Maps 0 to 26 onto the matching instance, for example 13 to objLockCN. Any other value throws
     * NoSuchElementException.
     */
    public static MsgType valueOf(int val) {
       
       switch (val) {
       
       case nullEnumValCN:
          return nullCN;

       case disconnectEnumValCN:
          return disconnectCN;

       case metaDataEnumValCN:
          return metaDataCN;

       case eventAddEnumValCN:
          return eventAddCN;

       case eventRemoveEnumValCN:
          return eventRemoveCN;

       case classOpenEnumValCN:
          return classOpenCN;

       case methodExecuteEnumValCN:
          return methodExecuteCN;

       case stmtExecuteEnumValCN:
          return stmtExecuteCN;

       case objSeqGetFieldsEnumValCN:
          return objSeqGetFieldsCN;

       case objSetFieldsEnumValCN:
          return objSetFieldsCN;

       case objCreateEnumValCN:
          return objCreateCN;

       case objDeleteEnumValCN:
          return objDeleteCN;

       case objTryLockEnumValCN:
          return objTryLockCN;

       case objLockEnumValCN:
          return objLockCN;

       case objUnlockEnumValCN:
          return objUnlockCN;

       case unlockAllEnumValCN:
          return unlockAllCN;

       case objSeqAddRefEnumValCN:
          return objSeqAddRefCN;

       case objSeqReleaseEnumValCN:
          return objSeqReleaseCN;

       case iteratorFetchEnumValCN:
          return iteratorFetchCN;

       case iteratorCloseEnumValCN:
          return iteratorCloseCN;

       case tranStartEnumValCN:
          return tranStartCN;

       case tranCommitEnumValCN:
          return tranCommitCN;

       case tranRollbackEnumValCN:
          return tranRollbackCN;

       case sessionCreateEnumValCN:
          return sessionCreateCN;

       case sessionDestroyEnumValCN:
          return sessionDestroyCN;

       case setLocaleEnumValCN:
          return setLocaleCN;

       case setCompressionThresholdEnumValCN:
          return setCompressionThresholdCN;

       default:
          throw new NoSuchElementException("MsgType.valueOf " + val);
       }
    }
    
    
    /**
     * Returns a fresh copy, so callers can't change the shared objects array.
     */
    public static final MsgType[] getObjects() {
       
       MsgType[] retVal = new MsgType[objects.length];
       for (int i = 0; i < objects.length; i++) {
          retVal[i] = objects[i];
       }
       return retVal;
    }

    public int getValue() { return value; }

    /**
     * The value read from the stream is looked up again. A value outside 0 to 26 makes
     * deserialization throw NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
}
