/*
 * Defines the localized message keys for this package as a table of int codes paired with a
 * parallel array of key strings, and exposes them through a LocalizedStringMap subclass. Each int
 * constant is the index of its key in values, so code that holds a code such as expNullCN (21)
 * finds its key at values[21], "expNull". UdaErrorMsg maps UDA error numbers onto these same
 * codes.
 */
package mellano.epi.proxy.uda.driver;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public class Msg extends LocalizedStringMap
{
   public final static DynamicLocalMsg
      def = new DynamicLocalMsg( "mellano.epi.proxy.uda.driver" );

   public final static String
      pkgName = "mellano.epi.proxy.uda.driver";

   /**
    * Codes run from 0 to 38 in alphabetical order of their keys. Adding or removing one means
    * renumbering the ones after it, and inserting the key string at the same index in values.
    */
   final public static int
      expAlreadyConnectedCN = 0,
      expApplicationCN = 1,
      expCommunicationCN = 2,
      expEventNotRegisteredCN = 3,
      expEventsAreNotEnabledCN = 4,
      expFieldValueMismatchCN = 5,
      expIncompatibleParamsCN = 6,
      expIndexOutOfRangeCN = 7,
      expInvalidAddressCN = 8,
      expInvalidClassCN = 9,
      expInvalidFunctionCN = 10,
      expInvalidHostCN = 11,
      expInvalidIteratorCN = 12,
      expInvalidObjNameCN = 13,
      expInvalidOptionOrValueCN = 14,
      expInvalidProxyKeyCN = 15,
      expInvalidSessionCN = 16,
      expInvalidValueSeqCN = 17,
      expIteratorValMismatchCN = 18,
      expMethodParamNumMismatchCN = 19,
      expNotConnectedCN = 20,
      expNullCN = 21,
      expOutParamMismatchCN = 22,
      expOutParamsNotSupportedCN = 23,
      expProxyInternalCN = 24,
      expProxyNotFoundCN = 25,
      expServerTimeoutCN = 26,
      expServerUnavailableCN = 27,
      expSessionAlreadyActiveCN = 28,
      expSessionAlreadyExistsCN = 29,
      expStmtInvalidParamSeqCN = 30,
      expStmtJoinNotSupportedCN = 31,
      expStmtNotSupportedCN = 32,
      expStmtParseErrorCN = 33,
      expStmtValueTypeMismatchCN = 34,
      expXActionAlreadyActiveCN = 35,
      expXActionCannotCreateCN = 36,
      expXActionDmgWriteFailedCN = 37,
      expXActionNotActiveCN = 38;
   
   /**
    * Must stay the same length (39) and order as the constants above, since a code is used
    * directly as an index into this array.
    */
   public final static String[]
      values = {
         "expAlreadyConnected",
         "expApplication",
         "expCommunication",
         "expEventNotRegistered",
         "expEventsAreNotEnabled",
         "expFieldValueMismatch",
         "expIncompatibleParams",
         "expIndexOutOfRange",
         "expInvalidAddress",
         "expInvalidClass",
         "expInvalidFunction",
         "expInvalidHost",
         "expInvalidIterator",
         "expInvalidObjName",
         "expInvalidOptionOrValue",
         "expInvalidProxyKey",
         "expInvalidSession",
         "expInvalidValueSeq",
         "expIteratorValMismatch",
         "expMethodParamNumMismatch",
         "expNotConnected",
         "expNull",
         "expOutParamMismatch",
         "expOutParamsNotSupported",
         "expProxyInternal",
         "expProxyNotFound",
         "expServerTimeout",
         "expServerUnavailable",
         "expSessionAlreadyActive",
         "expSessionAlreadyExists",
         "expStmtInvalidParamSeq",
         "expStmtJoinNotSupported",
         "expStmtNotSupported",
         "expStmtParseError",
         "expStmtValueTypeMismatch",
         "expXActionAlreadyActive",
         "expXActionCannotCreate",
         "expXActionDmgWriteFailed",
         "expXActionNotActive"
      };
   
   /**
    * Passes Msg.class and the requested locale to the base class, which builds the localized map
    * from these contents.
    */
   public Msg( Locale lcl ) {
      super( Msg.class, lcl );
   }
   
   /**
    * Returns the shared key array itself, not a copy.
    */
   public String[] getContents() {
      return values;
   }
}
