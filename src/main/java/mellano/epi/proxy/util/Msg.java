package mellano.epi.proxy.util;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/** 
 * This class supports localized strings for the exceptions for the package mellano.epi.proxy.util.
 * 
 */
public class Msg extends LocalizedStringMap {
	// 		class has no instance variables, and can be shared by all threads.

	/** 
	 *	A single shared DynamicLocalMsg instance for this package's exception strings.
	 */
	public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.proxy.util");

	/**
	 * The key for the bundle that contains the keys needed to get translated messages from this class.
	 */
	public static final String pkgName = "mellano.epi.proxy.util";

	/** 
	 *	Index values into the values array.
	 */
	public static final int expBadGrowthFactorCN= 0;
	/**
	 * Each index must equal the position of its key in values; for example readErrorCN = 5 selects
	 * "readError". Reordering one list without the other maps codes to the wrong messages.
	 */
	public static final int invalidMagicStringCN= 1;
	public static final int invalidMessageSizeCN= 2;
	public static final int msgGrowthFactorCN= 3;
	public static final int msgUsingMultiplicativeCN= 4;
	public static final int readErrorCN= 5;

	/** 
	 * The keys for getting the translated messages from this class.
	 */
	public static final String[] values= {
			"expBadGrowthFactor", 
			"invalidMagicString", 
			"invalidMessageSize", 
			"msgGrowthFactor", 
			"msgUsingMultiplicative", 
			"readError"};

	/**
	 * Constructor to get strings only in the specified locale.
	 * @param locale - specify the locale to retrieve string in this locale.
	 */
	public Msg(Locale locale) {
		super(Msg.class, locale);
	}

	/**
	 * returns the contents of the messages for this part of code, in the translated locale.
	 * @return Array of messages
	 */ 
	public String[] getContents() {
		// This returns the shared static array, so any change made by a caller alters the keys for
		// every user of this class.
		return values;
	}
}
