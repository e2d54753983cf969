package mellano.epi.proxy.uda;

import mellano.epi.proxy.uda.driver.UdaErrorMsg;
import mellano.epi.proxy.util.CSMOutputStream;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ReturnCode;

/**
 * Writes an error reply into the output stream when an alarm fires.
 * 
 */
public class UdaAlarmCallback {

    public void alarm(UdaConnection conn,
                      CSMOutputStream outStream)
        throws ProxyException {
        
        outStream.reset(); // outputStream may have data in there

        // The reply is the error return code, then the UDA code of expProxyInternalCN, then
        // the shared Msg.def text.
        outStream.writeInt(ReturnCode.errorCN.value);
        outStream.writeInt(UdaErrorMsg.getErrorCode(mellano.epi.proxy.uda.driver.Msg.expProxyInternalCN));
        outStream.writeCString(Msg.def.get(Msg.proxyInvMessageCN));
    }
}
