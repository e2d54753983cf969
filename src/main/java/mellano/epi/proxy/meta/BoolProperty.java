package mellano.epi.proxy.meta;

/**
 * Class encapsulating a boolean server deployment property. Deployment
 * properties allow users to specify additional server deployment attributes
 * for proxy and UDA definitions. By using this class, developers can declare
 * additional properties, such as the <code>description</code> property for
 * the <code>somePkg.ConfigVO</code> entity, as follows: <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;property&nbsp;&nbsp;name=&quot;
 * <code>description</code>&quot;&nbsp;&nbsp;type=
 * &quot;<code>string</code>&quot;&nbsp;
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; value=&quot;<i><code>getDescriptionValue()</code>
 * </i>&quot;&nbsp;/&gt;
 * 
 */
public class BoolProperty extends DeploymentProperty {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #BoolProperty()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 1896875595872204979L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** Current value of this property. */
	private boolean value;
	
	// Public Methods
	//-----------------------------------------------------------------------------
	/**
	 * Accessor for this property's value.
	 * 
	 * @return Value of this property.
	 * @see #setValue(boolean)
	 */
	public boolean getValue() {
		// Defaults to false until setValue is called. It cannot be null, because the field is a
		// primitive boolean.
		return this.value;
	}

	/**
	 * Set this property's value.
	 * 
	 * @param newValue New value of this property.
	 * @see #getValue()
	 */
	public void setValue(boolean newValue) {
		// This stores only the value. The name and deployment flags come from DeploymentProperty.
		this.value = newValue;
	}

}
