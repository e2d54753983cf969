package mellano.epi.proxy.util;

/**
 * Surrogate object for an invalid transaction state detected by the Proxy.
 */
public class ProxyTransactionException extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = -2906007455894561673L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */
    public ProxyTransactionException(mellano.epi.proxy.Msg lmsg, int expCode, Throwable t) {
    	// The caller chooses the code, and the message takes no arguments. When lmsg is null,
    	// localizedMsg keeps the default message.
    	super(mellano.epi.proxy.Msg.def.get(expCode), t, expCode);
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(expCode);
    }

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyTransactionException(mellano.epi.proxy.Msg lmsg, int expCode) {
    	// This is the same lookup as above but without a cause, so getLocalizedMessage returns
    	// only the message.
    	super(mellano.epi.proxy.Msg.def.get(expCode), expCode); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(expCode);
    }
}
