package mellano.epi.proxy.util;

/**
 * Surrogate object for a synchronization failure exception.
 */
public class ProxyLockException
	extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = -2178732905288789868L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */
    public ProxyLockException(mellano.epi.proxy.Msg lmsg, int expCode, String objName, Throwable t) {
    	// The caller chooses the code, and objName fills the message argument in both the default
    	// and the localized text.
    	super(mellano.epi.proxy.Msg.def.get(expCode, objName), t, expCode);
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(expCode, objName);
    }

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyLockException(mellano.epi.proxy.Msg lmsg, int expCode, String objName) {
    	// When lmsg is null, localizedMsg keeps the default message set by the superclass.
    	super(mellano.epi.proxy.Msg.def.get(expCode, objName), expCode);
        if (lmsg!=null)
        	localizedMsg = lmsg.get(expCode, objName);
    }
}
