package mellano.epi.proxy.util;

/**
 * Surrogate object for an exception encountered during execution of a method.
 */
public class ProxyMethodExecuteException
	extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = 3801522889848832441L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */
    public ProxyMethodExecuteException(mellano.epi.proxy.Msg lmsg, String clsName, String methodName, Throwable t) {
    	// expMethodExecuteErrorCN is fixed for this exception. clsName and methodName fill the
    	// message arguments in both the default and the localized text.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMethodExecuteErrorCN, clsName, methodName), t,
    	      mellano.epi.proxy.Msg.expMethodExecuteErrorCN);
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expMethodExecuteErrorCN, clsName, methodName);
    }

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyMethodExecuteException(mellano.epi.proxy.Msg lmsg, String clsName, String methodName) {
    	// When lmsg is null, localizedMsg keeps the default message set by the superclass.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expMethodExecuteErrorCN, clsName, methodName),
    	      mellano.epi.proxy.Msg.expMethodExecuteErrorCN);
        if (lmsg!=null)
        	localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expMethodExecuteErrorCN, clsName, methodName);
    }
}
