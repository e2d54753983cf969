package mellano.epi.proxy.util;

/**
 * Surrogate object for a protocol version mismatch between client and server.
 */
public class ProxyProtocolMismatchException
	extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = -1484449703011080317L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyProtocolMismatchException(mellano.epi.proxy.Msg lmsg, String cltVersion, String svrVersion) {
    	// expProtocolVersionCN is fixed for this exception. Both version strings fill the message
    	// arguments; when lmsg is null, the default message serves as the localized one.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expProtocolVersionCN, cltVersion, svrVersion),
    	      mellano.epi.proxy.Msg.expProtocolVersionCN); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expProtocolVersionCN, cltVersion, svrVersion);
    }
}
