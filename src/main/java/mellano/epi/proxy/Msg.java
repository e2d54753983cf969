/*
 * Maps each message code (an int constant ending in CN) to a message key by its position in
 * values. The constructor hands Msg.class and a locale to LocalizedStringMap, and getContents
 * gives that map the key array. The shared def lookup is built from the package name, and callers
 * pass a code to it, as ClientSession does with Msg.def.get. Every code equals the index of its
 * key, so codes and keys must be added in the same order.
 */
package mellano.epi.proxy;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Used to localize all the log messages.
 */
public class Msg extends LocalizedStringMap {
    /**
     * Shared lookup built from the same package string as pkgName, so messages can be fetched
     * without creating a Msg for a locale.
     */
    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.proxy");

    public static final String pkgName = "mellano.epi.proxy";

    /**
     * Codes run from 0 upward with no gaps, because each one is used as an index into values.
     */
    public static final int expApplicationCN = 0;

    public static final int expAuthenticationFailedCN = 1;

    public static final int expBadSessionIdCN = 2;

    public static final int expClassNotExportedCN = 3;

    public static final int expClassNotFoundCN = 4;

    public static final int expEventNotRegisteredCN = 5;

    public static final int expFieldNotFoundCN = 6;

    public static final int expInvalidClassNameCN = 7;

    public static final int expInvalidFieldTypeCN = 8;

    public static final int expInvalidIteratorCN = 9;

    public static final int expInvalidMethodNameCN = 10;

    public static final int expInvalidObjHandleCN = 11;

    public static final int expInvalidPortCN = 12;

    public static final int expInvalidProxyNameCN = 13;

    public static final int expInvalidSessionCN = 14;

    public static final int expMethodExecuteErrorCN = 15;

    public static final int expMethodNotFoundCN = 16;

    public static final int expMethodParamNumMismatchCN = 17;

    public static final int expMissingFieldCN = 18;

    public static final int expMissingParamCN = 19;

    public static final int expNoUDAProxyDeploymentCN = 20;

    public static final int expNullCN = 21;

    public static final int expNullProxyCN = 22;

    public static final int expObjCannotLockCN = 23;

    public static final int expObjCannotSetValuesCN = 24;

    public static final int expObjCannotUnlockCN = 25;

    /**
     * For example, expProtocolVersionCN is 26 and values[26] is "expProtocolVersion"; reordering
     * either list would pair codes with the wrong keys.
     */
    public static final int expProtocolVersionCN = 26;

    public static final int expProxyInternalCN = 27;

    public static final int expStmtNotSupportedCN = 28;

    public static final int expXActionAlreadyActiveCN = 29;

    public static final int expXActionCannotCreateCN = 30;

    public static final int expXActionDmgWriteFailedCN = 31;

    public static final int expXActionNotActiveCN = 32;

    /**
     * The last code is 33, so values must hold exactly 34 keys.
     */
    public static final int wrnTcpNoDelayCN = 33;

    
    /**
     * The keys are in the same order as the codes above, and each key is the constant name without
     * its CN suffix.
     */
    public static final String[] values = {
        "expApplication",
        "expAuthenticationFailed",
        "expBadSessionId",
        "expClassNotExported",
        "expClassNotFound",
        "expEventNotRegistered",
        "expFieldNotFound",
        "expInvalidClassName",
        "expInvalidFieldType",
        "expInvalidIterator",
        "expInvalidMethodName",
        "expInvalidObjHandle",
        "expInvalidPort",
        "expInvalidProxyName",
        "expInvalidSession",
        "expMethodExecuteError",
        "expMethodNotFound",
        "expMethodParamNumMismatch",
        "expMissingField",
        "expMissingParam",
        "expNoUDAProxyDeployment",
        "expNull",
        "expNullProxy",
        "expObjCannotLock",
        "expObjCannotSetValues",
        "expObjCannotUnlock",
        "expProtocolVersion",
        "expProxyInternal",
        "expStmtNotSupported",
        "expXActionAlreadyActive",
        "expXActionCannotCreate",
        "expXActionDmgWriteFailed",
        "expXActionNotActive",
        "wrnTcpNoDelay"
    };

    /**
     * Passes this class and the locale to LocalizedStringMap, which resolves the keys from
     * getContents for that locale.
     */
    public Msg(Locale locale) {
        super(Msg.class, locale);
    }

    /* (non-Javadoc)
     * @see mellano.epi.util.LocalizedStringMap#getContents()
     */
    public String[] getContents() {
        // Returns the static array itself, so every instance shares the same keys.
        return values;
    }
}
