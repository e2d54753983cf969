package mellano.epi.proxy.util;

import java.io.Serializable;

/**
 * A value together with its exported type. List values hold an array of ExportedValue.
 */
public class ExportedValue implements Serializable {

	static final long serialVersionUID = -3116842291655371847L;

	private final ExportedType type;
	private final Serializable value;

	public ExportedValue(ExportedType type, Serializable value) {
		this.type = type;
		this.value = value;
	}

	public ExportedType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
