package mellano.epi.proxy.util;

/**
 * Surrogate object for an invalid userName or password.
 */
public class ProxyAuthenticationException
	extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = 2201064701132439145L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an Surrogate object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */

    public ProxyAuthenticationException(mellano.epi.proxy.Msg lmsg, int expCode, Throwable t) {
    	// The default message takes the cause's message as its argument, so t must be non-null.
    	// When lmsg is null, localizedMsg keeps the default message set by the superclass.
    	super(mellano.epi.proxy.Msg.def.get(expCode, t.getMessage()), t, expCode);
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(expCode, t.getLocalizedMessage());
    }

    /**
     * Constructs an Surrogate object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyAuthenticationException(mellano.epi.proxy.Msg lmsg, int expCode) {
    	// An empty string fills the message argument in both the default and the localized text.
    	super(mellano.epi.proxy.Msg.def.get(expCode, ""), expCode); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(expCode, "");
    }

    /**
     * Constructs an Surrogate object for a system exception that carries only
     * the error message (the cause of the failed login).
     * This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyAuthenticationException(mellano.epi.proxy.Msg lmsg, String msgVar, int expCode) {
    	// msgVar is used only in the default message; the localized text gets an empty argument.
    	super(mellano.epi.proxy.Msg.def.get(expCode, msgVar), expCode); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(expCode, "");
    }
}
