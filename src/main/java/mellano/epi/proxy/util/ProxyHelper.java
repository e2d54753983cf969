/*
 * Declares three operations on a server object named by an ObjectHandle within a session: build a
 * client copy, run a method by index, and write a client object back.
 */
package mellano.epi.proxy.util;

import mellano.epi.proxy.session.bean.ProxySessionContext;

public interface ProxyHelper {
    public ExportedObject createClientObject(ProxySessionContext sessionContext
										   , ObjectHandle hdl
                                           , int[] attrIndexes)
        throws ProxyException;

    /**
     * The result carries the return value and the in/out parameter holders.
     */
    public MethodResult methodExecute(ProxySessionContext sessionContext,
        ObjectHandle hdl, int methodIndex, Object[] args, int[] inOutParms)
        throws ProxyException;

    public void updateServerObject(ProxySessionContext sessionContext,
        ObjectHandle hdl, ExportedObject obj)
        throws ProxyException;

}
