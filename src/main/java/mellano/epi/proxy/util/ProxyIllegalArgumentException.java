package mellano.epi.proxy.util;

/**
 * Indicates that an illegal argument was passed to one of the methods in the
 * API.  Illegal arguments is an error condition that the caller cannot
 * always reasonably detect in advance.
 *
 */
public class ProxyIllegalArgumentException
    extends ProxyException {

    // =====================================================================
    // Instance state.
    //=====================================================================
    static final long serialVersionUID = 1351198892248767338L;

    // =====================================================================
    // Constructors
    //=====================================================================

    /**
     * Constructs an API object for a system exception that carries both the
     * original stack trace, and an error message.
     */
    public ProxyIllegalArgumentException(String msg, int expCode, Throwable t) {
        // msg is used as both the default and the localized message. This class does no bundle
        // lookup, unlike the other subclasses.
        super(msg, t, expCode);
    }

    /**
     * Constructs an API object for a system exception that carries only
     * the error message.
     */
    public ProxyIllegalArgumentException(String msg, int expCode) {
        // With no cause, getLocalizedMessage returns msg unchanged.
        super(msg, expCode);
    }
}
