package mellano.epi.proxy.util;

/**
 * Surrogate object for a failed persistence operation exception.
 */
public class ProxyObjUpdateException
	extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = 716589797030732396L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message. This constructor will retrieve
     * the proper message from the resource based on the code value passed in.
     */
    public ProxyObjUpdateException(mellano.epi.proxy.Msg lmsg, String objName, Throwable t) {
    	// expObjCannotSetValuesCN is fixed for this exception, and objName fills the message
    	// argument in both texts.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expObjCannotSetValuesCN, objName), t,
    	      mellano.epi.proxy.Msg.expObjCannotSetValuesCN);
    	if (lmsg!=null)
    		localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expObjCannotSetValuesCN, objName);
    }

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.  This constructor will retrieve the proper message from
     * the resource based on the code value passed in.
     */
    public ProxyObjUpdateException(mellano.epi.proxy.Msg lmsg, String objName) {
    	// When lmsg is null, localizedMsg keeps the default message set by the superclass.
    	super(mellano.epi.proxy.Msg.def.get(mellano.epi.proxy.Msg.expObjCannotSetValuesCN, objName),
    	      mellano.epi.proxy.Msg.expObjCannotSetValuesCN); 
        if (lmsg!=null)
        	localizedMsg = lmsg.get(mellano.epi.proxy.Msg.expObjCannotSetValuesCN, objName);
    }
}
