package mellano.epi.proxy.meta;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.util.ProxyException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class encapsulating the metadata definition for a proxy enum type.
 * 
 * @see java.io.Serializable
 */
public class MetaEnum implements Serializable {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #MetaEnum()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 3469421157825127450L;

	/**
	 * This one shared empty array is returned for every enum whose class is not set.
	 */
	static final Object[] emptyObjectArray = new Object[] {};

	// Private Variables
	//-----------------------------------------------------------------------------
	/** The proxy <code>Class</code> corresponding to the enum type. */
	private Class enumClass = null;

	/** Proxy name of the enum type. */
	private String name = null;

	/**
	 * Name of the enum type as referenced by entities referencing the enum type.
	 */
	private String udaName = null;

	/** The proxy &quot;id&quot; representing the enum type. */
	private transient String guid = null;

	/** Field for enum value. */
	private transient Field valueField = null;

	/** Static method to create enum value from int. */
	private transient Method valueOfMethod = null;

	// Public Methods
	//-----------------------------------------------------------------------------
	/**
	 * Returns the values of this enum, as returned by the static
	 * <code>getObjects</code> method of its class.
	 * 
	 * @return The values of this enum, or an empty array if the enum class is
	 *         not set.
	 * @see #getEnumClass()
	 */
	public Object[] getElements() throws ProxyException {
		// enumClass is set only by init, so before init this returns an empty array instead of
		// failing.
		if (enumClass == null) {
			return emptyObjectArray;
		}

		try {
			// The enum class must declare a public method getObjects with no parameters. A null
			// parameter-type array means no parameters.
			Method method = enumClass.getMethod("getObjects",
					(Class[]) null);
			// The target is null because getObjects is static.
			return (Object[]) method.invoke(null, (Object[]) null);
		} catch (Exception e) {
			// Any reflection failure, or a throw from getObjects itself, is wrapped with
			// expProxyInternalCN.
			throw new ProxyException(e, Msg.expProxyInternalCN);
		}
	}

	/**
	 * Returns the <code>Class</code> of the corresponding to this enum.
	 * 
	 * @return The <code>Class</code> of the corresponding to this enum.
	 * @see #getElements()
	 */
	public Class getEnumClass() {
		return this.enumClass;
	}

	/**
	 * Returns the unique GUID of the corresponding to this enum.
	 * 
	 * @return The unique GUID of the corresponding to this enum.
	 * @see #getElements()
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Returns the proxy name of the corresponding to this enum.
	 * 
	 * @return The proxy name of the corresponding to this enum.
	 * @see #getUdaName()
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the name of the enum type as referenced by entities referencing the
	 * enum.
	 * 
	 * @return The name of the enum type as referenced by entities referencing the
	 *            enum.
	 * @see #getName()
	 */
	public String getUdaName() {
		return this.udaName;
	}

	/**
	 * Returns the <code>Field</code> corresponding to the value of the Enum value.
	 * 
	 * @return The <code>Field</code> corresponding to the value of the Enum value.
	 */
	public Field getValueField() {
		// The lookup is cached. The field is transient, so after deserialization it is null again
		// and is looked up on the next call.
		if (this.valueField == null) {
			try {
				// init must have run first, because a null enumClass throws NullPointerException
				// here.
				this.valueField = this.enumClass.getDeclaredField("value");
			} catch (NoSuchFieldException e) {
				// A missing or inaccessible field gives null rather than an exception. Since null
				// is not cached, the lookup runs again on every call.
				this.valueField = null;
			} catch (SecurityException e) {
				this.valueField = null;
			}
		}
		return this.valueField;
	}

	/**
	 * Returns the <code>Method</code> for getting an Enum value from an int value.
	 * 
	 * @return The <code>Method</code> for getting an Enum value from an int value.
	 */
	public Method getValueOfMethod() {
		if (this.valueOfMethod == null) {
			try {
				// This needs a public method valueOf taking an int, found on enumClass or its
				// supertypes. init must have set enumClass.
				this.valueOfMethod = this.enumClass.getMethod("valueOf",
						int.class);
			} catch (NoSuchMethodException e) {
				this.valueOfMethod = null;
			} catch (SecurityException e) {
				this.valueOfMethod = null;
			}
		}
		return this.valueOfMethod;
	}

	/**
	 * Initializes this enum type using the specified metadata definition.
	 * 
	 * @param proxy Proxy domain metadata containing this enum type.
	 * @exception MetaDataException Exception indicating failure in method to
	 *                initialize because of deployment failure.
	 */
	public void init(MetaProxy proxy) throws MetaDataException {
		try {
			// The proxy name is used as the fully qualified class name. udaName plays no part in
			// loading.
			this.enumClass = Class.forName(this.name);
		} catch (ClassNotFoundException e) {
			throw new MetaDataException(null, Msg.expClassNotFoundCN,
					proxy.getName(), this.name, this.name, this.name, e);
		}
	}

	/**
	 * Sets the proxy name of the corresponding to this enum.
	 * 
	 * @param newValue The proxy name of the corresponding to this enum.
	 * @see #getUdaName()
	 */
	public void setName(String newValue) {
		this.name = newValue;
	}

	/**
	 * Sets the name of the enum type as referenced by entities referencing the
	 * enum.
	 * 
	 * @param newValue The name of the enum type as referenced by entities
	 *            referencing the enum.
	 * @see #getName()
	 */
	public void setUdaName(String newValue) {
		this.udaName = newValue;
	}

	/**
	 * Sets the unique GUID of the corresponding to this enum.
	 * 
	 * @param newValue The unique GUID of the corresponding to this enum.
	 * @see #getElements()
	 */
	public void setGuid(String newValue) {
		this.guid = newValue;
	}

}
