package mellano.epi.proxy.util;

import mellano.epi.error.ApplicationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base class of all API package exceptions.
 *
 */
public class ProxyException
    extends ApplicationException {

    // =====================================================================
    // Static variables.
    //=====================================================================

    // Constants.
    static final long serialVersionUID = -2360977451596751653L;

    // =====================================================================
    // Instance state.
    //=====================================================================
    private int code = mellano.epi.proxy.Msg.expNullCN;
    protected String localizedMsg = null;		// getLocalizeMessage returns localizedMsg+"\n"+cause.getLocalizedMessage()


    //=====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.
     */
    public ProxyException(String m , int c) {
        // Storing m as localizedMsg gives getLocalizedMessage a value even when no localized
        // bundle is supplied.
        super(m);
        this.code = c;
        this.localizedMsg = m;
    }

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and the message of the cause.
     */
    public ProxyException(Throwable t, int c) {
        // t must be non-null. localizedMsg stays null here, so getLocalizedMessage returns only
        // the cause's localized message.
        super(t.getMessage(), t);
        this.code = c;
    }

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message.
     */
    public ProxyException(String m , Throwable t, int c) {
        super(m, t);
        this.code = c;
        this.localizedMsg = m;
    }




    //=====================================================================
    // Methods
    //=====================================================================

    /**
     * Returns the error code (a general code that is readable through the code item in
     * resource).
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the localized message, followed by the cause's localized message if there is a cause.
     */
    public String getLocalizedMessage() {
    	// Both the localized message and the cause present gives "localizedMsg\ncause". Only one
    	// present returns that one. Neither present falls back to getMessage().
    	Throwable t = getCause();
        if (localizedMsg!=null) {
        	if (t!=null)
        		return localizedMsg+"\n"+t.getLocalizedMessage();
        	else
        		return localizedMsg;
        } else {
            if (t != null)
                return t.getLocalizedMessage();
            else
            	return getMessage();
        }
    }

    /**
     * Sets the error code.
     */
    public void setCode(int c) {
        code = c;
    }


    //=====================================================================
    // Serialization customization.
    //=====================================================================


    /**
     * Writes the code and the localized message explicitly.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        // This writes the code and the own localized message, without the cause's, which
        // Throwable keeps itself. readObject must read them in the same order.
        out.writeInt(code);
        out.writeObject(localizedMsg);
    }


    /**
     * Reads the code and the localized message explicitly.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        code = in.readInt();
        // The order must match writeObject: the int code first, then the message string.
        localizedMsg = (String)in.readObject();
    }
}
