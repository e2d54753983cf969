package mellano.epi.proxy.uda;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Localized strings for this package, looked up by the index constants below.
 */
public class Msg extends LocalizedStringMap {

   // constructor
   public Msg (Locale locale)
   {
      super (Msg.class, locale);
   }

   /**
    * Shared instance, used where no client locale is at hand, as in UdaAlarmCallback.
    */
   final public static DynamicLocalMsg def =
      new DynamicLocalMsg ("mellano.epi.proxy.uda");
   
   // values
   public String[] getContents() { return values; }
   
   // all the index constants (CN = constant name)
   // the integer values map to the element number in values
   final public static int expInetAddressDiscrepancyCN = 0;   
   /**
    * Each constant is the position of its key in values, and each key equals the constant's name
    * without the CN suffix. A new message must be added to both, in step.
    */
   final public static int expNullCN = 1;   
   final public static int expSessionTimeoutFailedCN = 2;   
   final public static int expUdaAcceptConnectionFailedCN = 3;   
   final public static int expUdaClientCN = 4;   
   final public static int expUdaListenFailedCN = 5;   
   final public static int expUdaListenFailedTerminateCN = 6;   
   final public static int msgConnectionInfoHeaderCN = 7;   
   final public static int msgSessionInfoHeaderCN = 8;   
   final public static int msgUdaReportSummaryCN = 9;   
   final public static int msgUnknownCN = 10;   
   final public static int proxyInvMessageCN = 11;   
   final public static int staUdaListeningCN = 12;   
   // the name of the package the properties file is in
   public static final String pkgName = "mellano.epi.proxy.uda";
   // the values of the index constants (array position 0 = index number 0, pos 1 = index number 1...)
   // the values are the same as the name of the constants
   public final static String[] values = {
      "expInetAddressDiscrepancy",
      "expNull",
      "expSessionTimeoutFailed",
      "expUdaAcceptConnectionFailed",
      "expUdaClient",
      "expUdaListenFailed",
      "expUdaListenFailedTerminate",
      "msgConnectionInfoHeader",
      "msgSessionInfoHeader",
      "msgUdaReportSummary",
      "msgUnknown",
      "proxyInvMessage",
      "staUdaListening",
   };
}
