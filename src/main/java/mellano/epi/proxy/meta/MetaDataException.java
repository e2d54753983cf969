package mellano.epi.proxy.meta;

import mellano.epi.error.ApplicationException;
import mellano.epi.proxy.Msg;

/**
 * Class encapsulating an exception resulting from a failure in <code>
 * MetaProxy</code> and contained Metadata classes.
 */
public class MetaDataException extends ApplicationException {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #MetaDataException(Msg, int, String, String, String, String, Throwable)
	 * @see #MetaDataException(Msg, int, String, String, String, String)
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 5313921923343313190L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** If set, localized message reflecting exception condition. */
	private String localizedMsg = null;

	// Public Methods
	//-----------------------------------------------------------------------------
	/**
	 * Initialize this exception with localized exception message text, message
	 * number, proxy name, class name, Metadata entity name, error source, and
	 * cause.
	 * 
	 * @param lmsg Localized message used to interpret exception.
	 * @param expCode Exception message number corresponding to exception to be
	 *            thrown.
	 * @param proxyName Name of proxy class containing Metadata whose error
	 *            occurred.
	 * @param clsName Name of class containing Metadata whose error occurred. If
	 *            not containing class, this value will be <code>null</code>.
	 * @param entName Name of Metadata entity whose error occurred. If an error is
	 *            for class itself, this will be equal to <code>clsName</code>.
	 * @param errSrc Description of source of exception. Format depends on entity
	 *            type.
	 * @param t Exception occurring to result in this exception.
	 */
	public MetaDataException(Msg lmsg, int expCode, String proxyName,
			String clsName, String entName, String errSrc, Throwable t) {
		// The message from Msg.def always becomes the exception message, whether or not a
		// localized Msg is given.
		super(Msg.def.get(expCode, proxyName, clsName, entName, errSrc), t);
		// The localized text is built only when a Msg is given. Otherwise localizedMsg stays null.
		if (lmsg != null) {
			this.localizedMsg = lmsg.get(expCode, proxyName, clsName, entName,
					errSrc);
		}
	}

	/**
	 * Initialize this exception with localized exception message text, message
	 * number, proxy name, class name, Metadata entity name, and error source.
	 * 
	 * @param lmsg Localized message used to interpret exception.
	 * @param expCode Exception message number corresponding to exception to be
	 *            thrown.
	 * @param proxyName Name of proxy class containing Metadata whose error
	 *            occurred.
	 * @param clsName Name of class containing Metadata whose error occurred. If
	 *            not containing class, this value will be <code>null</code>.
	 * @param entName Name of Metadata entity whose error occurred. If an error is
	 *            for class itself, this will be equal to <code>clsName</code>.
	 * @param errSrc Description of source of exception. Format depends on entity
	 *            type.
	 */
	public MetaDataException(Msg lmsg, int expCode, String proxyName,
			String clsName, String entName, String errSrc) {
		// This matches the constructor above but has no cause, so getCause() returns null.
		super(Msg.def.get(expCode, proxyName, clsName, entName, errSrc));
		if (lmsg != null) {
			this.localizedMsg = lmsg.get(expCode, proxyName, clsName, entName,
					errSrc);
		}
	}

	/**
	 * Returns a localized version of the message that describes this exception.
	 * 
	 * @return A localized version of the message that describes this exception.
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// This returns null when no localized Msg was given. It does not fall back to getMessage()
		// the way Throwable's default does.
		return this.localizedMsg;
	}

}
