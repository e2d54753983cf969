package mellano.epi.proxy.util;

/**
 * Wraps an application exception so that it can be sent over the proxy.
 */
public class ProxyApplicationException extends ProxyException {

	static final long serialVersionUID = 692932694422750574L;

	/**
	 * Creates a new application exception.
	 * @param exc The exception to wrap.
	 */
	public ProxyApplicationException(Throwable exc) {
		// Wrapped application exceptions always carry expApplicationCN and take the wrapped
		// exception's message.
		super(exc, mellano.epi.proxy.Msg.expApplicationCN);
	}
}
