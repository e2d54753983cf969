package mellano.epi.proxy.util;

/**
 * Surrogate object for an internal event propagation problem.
 */
public class ProxyEventException extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = 1589673976716254179L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an Surrogate object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */
    public ProxyEventException(mellano.epi.proxy.Msg lmsg, String prodType, String prodName, Throwable t) {
    	// expEventNotRegisteredCN is fixed for this exception, and prodType and prodName fill the
    	// message arguments.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expEventNotRegisteredCN, prodType, prodName), t,
    	      mellano.epi.proxy.Msg.expEventNotRegisteredCN);
    	// When lmsg is null, localizedMsg keeps the default message set by the superclass.
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expEventNotRegisteredCN, prodType, prodName);
    }

    /**
     * Constructs an Surrogate object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyEventException(mellano.epi.proxy.Msg lmsg, String prodType, String prodName) {
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expEventNotRegisteredCN, prodType, prodName),
    	      mellano.epi.proxy.Msg.expEventNotRegisteredCN); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expEventNotRegisteredCN, prodType, prodName);
    }
}
