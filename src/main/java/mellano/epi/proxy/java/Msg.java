/*
 * Maps the two codes used by ClientSession to message keys by position in values:
 * expBadClassTypeCN 0 to "expBadClassType", and expGetExportedObjectCN 1 to
 * "expGetExportedObject".
 */
package mellano.epi.proxy.java;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Used to localize all the log messages.
 */
public class Msg extends LocalizedStringMap {
	public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.proxy.java");

	public static final String pkgName = "mellano.epi.proxy.java";

	public static final int expBadClassTypeCN = 0;

	public static final int expGetExportedObjectCN = 1;

	/**
	 * The order must follow the codes above.
	 */
	public static final String[] values = { "expBadClassType", "expGetExportedObject" };

	public Msg(Locale locale) {
		super(Msg.class, locale);
	}

	/* (non-Javadoc)
	 * @see mellano.epi.util.LocalizedStringMap#getContents()
	 */
	public String[] getContents() {
		return values;
	}
}
