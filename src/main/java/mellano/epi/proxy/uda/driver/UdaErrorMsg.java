/*
 * Translates between UDA error numbers and this package's message codes in both directions. A
 * static table indexed by UDA error number gives the message code, and getErrorCode runs the
 * reverse lookup through a switch over the message codes. The two have to be kept in step by hand:
 * for every UDA error number i from 0 to 38, getErrorCode(errorCodes[i]) returns i. For example,
 * UDA error 3 maps to expCommunicationCN (2), and getErrorCode(2) returns 3. Each of the 39
 * message codes appears exactly once in the table, so the mapping is one to one.
 */
package mellano.epi.proxy.uda.driver;

/**
 *  UdaErrorMsg.java - This class converts UDA error codes to and from message codes
 *
**/

public class UdaErrorMsg
{

  // Indexed by UDA error code, holds the corresponding message code
  private static int[] errorCodes = new int[39];

  /**
   *  Initialize the UDA error codes
  **/

  static
  {
    // The UDA error numbers 0 to 38 fill every slot of the 39-element array, and the message codes
    // come out in a different order from their alphabetical numbering. For example, slot 0 holds
    // expNullCN (21) and slot 36 holds expAlreadyConnectedCN (0).
    errorCodes[0] = Msg.expNullCN;
    errorCodes[1] = Msg.expApplicationCN;
    errorCodes[2] = Msg.expProxyInternalCN;
    errorCodes[3] = Msg.expCommunicationCN;
    errorCodes[4] = Msg.expInvalidHostCN;
    errorCodes[5] = Msg.expInvalidAddressCN;
    errorCodes[6] = Msg.expServerUnavailableCN;
    errorCodes[7] = Msg.expInvalidObjNameCN;
    errorCodes[8] = Msg.expInvalidClassCN;
    errorCodes[9] = Msg.expInvalidFunctionCN;
    errorCodes[10] = Msg.expInvalidIteratorCN;
    errorCodes[11] = Msg.expInvalidValueSeqCN;
    errorCodes[12] = Msg.expInvalidOptionOrValueCN;
    errorCodes[13] = Msg.expIncompatibleParamsCN;
    errorCodes[14] = Msg.expFieldValueMismatchCN;
    errorCodes[15] = Msg.expIndexOutOfRangeCN;
    errorCodes[16] = Msg.expOutParamMismatchCN;
    errorCodes[17] = Msg.expIteratorValMismatchCN;
    errorCodes[18] = Msg.expXActionNotActiveCN;
    errorCodes[19] = Msg.expXActionAlreadyActiveCN;
    errorCodes[20] = Msg.expXActionCannotCreateCN;
    errorCodes[21] = Msg.expXActionDmgWriteFailedCN;
    errorCodes[22] = Msg.expMethodParamNumMismatchCN;
    errorCodes[23] = Msg.expEventNotRegisteredCN;
    errorCodes[24] = Msg.expEventsAreNotEnabledCN;
    errorCodes[25] = Msg.expStmtParseErrorCN;
    errorCodes[26] = Msg.expStmtJoinNotSupportedCN;
    errorCodes[27] = Msg.expStmtInvalidParamSeqCN;
    errorCodes[28] = Msg.expStmtValueTypeMismatchCN;
    errorCodes[29] = Msg.expStmtNotSupportedCN;
    errorCodes[30] = Msg.expInvalidSessionCN;
    errorCodes[31] = Msg.expSessionAlreadyActiveCN;
    errorCodes[32] = Msg.expSessionAlreadyExistsCN;
    errorCodes[33] = Msg.expInvalidProxyKeyCN;
    errorCodes[34] = Msg.expServerTimeoutCN;
    errorCodes[35] = Msg.expNotConnectedCN;
    errorCodes[36] = Msg.expAlreadyConnectedCN;
    errorCodes[37] = Msg.expProxyNotFoundCN;
    errorCodes[38] = Msg.expOutParamsNotSupportedCN;
  }

  /**
   *  Return the array of error codes
  **/

  public static int[] getErrorCodes()
  {
    // Returns the same array the static block fills, not a copy, so the caller indexes it directly
    // by UDA error number to get a message code.
    return errorCodes;
  }

  /**
   *  Given a message code, return the corresponding UDA error code, or -1 if there is none
  **/

  public static int getErrorCode( int msgCode )
  {
    // Stays -1 when msgCode matches no case, such as a negative value or anything above 38.
    int errorCode = -1;

    // Each case is the inverse of one assignment in the static block, so changing a pairing means
    // editing both places. For example, expXActionNotActiveCN (38) returns 18, matching
    // errorCodes[18].
    switch( msgCode )
    {
     // Cases are listed alphabetically by constant, not by UDA number, so finding a given UDA
     // number means scanning every case.
     case Msg.expAlreadyConnectedCN:
          errorCode = 36;
          break;

     case Msg.expApplicationCN:
          // Message code 1 and UDA error 1 happen to coincide, which is not true in general;
          // expCommunicationCN (2), for instance, maps to 3.
          errorCode = 1;
          break;

     case Msg.expCommunicationCN:
          errorCode = 3;
          break;

     case Msg.expEventNotRegisteredCN:
          errorCode = 23;
          break;

     case Msg.expEventsAreNotEnabledCN:
          errorCode = 24;
          break;

     case Msg.expFieldValueMismatchCN:
          errorCode = 14;
          break;

     case Msg.expIncompatibleParamsCN:
          errorCode = 13;
          break;

     case Msg.expIndexOutOfRangeCN:
          errorCode = 15;
          break;

     case Msg.expInvalidAddressCN:
          errorCode = 5;
          break;

     case Msg.expInvalidClassCN:
          errorCode = 8;
          break;

     case Msg.expInvalidFunctionCN:
          errorCode = 9;
          break;

     case Msg.expInvalidHostCN:
          errorCode = 4;
          break;

     case Msg.expInvalidIteratorCN:
          errorCode = 10;
          break;

     case Msg.expInvalidObjNameCN:
          errorCode = 7;
          break;

     case Msg.expInvalidOptionOrValueCN:
          errorCode = 12;
          break;

     case Msg.expInvalidProxyKeyCN:
          errorCode = 33;
          break;

     case Msg.expInvalidSessionCN:
          errorCode = 30;
          break;

     case Msg.expInvalidValueSeqCN:
          errorCode = 11;
          break;

     case Msg.expIteratorValMismatchCN:
          errorCode = 17;
          break;

     case Msg.expMethodParamNumMismatchCN:
          errorCode = 22;
          break;

     case Msg.expNotConnectedCN:
          errorCode = 35;
          break;

     case Msg.expNullCN:
          errorCode = 0;
          break;

     case Msg.expOutParamMismatchCN:
          errorCode = 16;
          break;

     case Msg.expOutParamsNotSupportedCN:
          errorCode = 38;
          break;

     case Msg.expProxyInternalCN:
          errorCode = 2;
          break;

     case Msg.expProxyNotFoundCN:
          errorCode = 37;
          break;

     case Msg.expServerTimeoutCN:
          errorCode = 34;
          break;

     case Msg.expServerUnavailableCN:
          errorCode = 6;
          break;

     case Msg.expSessionAlreadyActiveCN:
          errorCode = 31;
          break;

     case Msg.expSessionAlreadyExistsCN:
          errorCode = 32;
          break;

     case Msg.expStmtInvalidParamSeqCN:
          errorCode = 27;
          break;

     case Msg.expStmtJoinNotSupportedCN:
          errorCode = 26;
          break;

     case Msg.expStmtNotSupportedCN:
          errorCode = 29;
          break;

     case Msg.expStmtParseErrorCN:
          errorCode = 25;
          break;

     case Msg.expStmtValueTypeMismatchCN:
          errorCode = 28;
          break;

     case Msg.expXActionAlreadyActiveCN:
          errorCode = 19;
          break;

     case Msg.expXActionCannotCreateCN:
          errorCode = 20;
          break;

     case Msg.expXActionDmgWriteFailedCN:
          errorCode = 21;
          break;

     case Msg.expXActionNotActiveCN:
          errorCode = 18;
          break;

     // Unknown codes fall through with the initial -1, the only result here that is not a valid
     // index into errorCodes.
     default:
          break;
    }
    return errorCode;
  }
}
