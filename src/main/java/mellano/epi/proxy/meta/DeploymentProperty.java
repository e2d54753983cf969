package mellano.epi.proxy.meta;

import java.io.Serializable;

/**
 * Class encapsulating the top-level server deployment properties, such as for
 * proxy and UDA definitions. Deployment properties allow users to specify
 * additional server deployment attributes. By using this class instead of a
 * fixed set of attributes, developers can declare additional properties, such
 * as the string-valued <code>description</code> property for the
 * <code>somePkg.ConfigVO</code> entity.
 * 
 */
public class DeploymentProperty implements Serializable {
		
	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #DeploymentProperty()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = -7861181093141745548L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** Deployment flags specifying behavior of this property at deployment. */
	private int deploymentFlags = 0;
	
	/** Name of this property. */
	private String name = null;

	/**
	 * Returns the server deployment flags associated with this property.
	 * 
	 * @return Server deployment flags associated with this property.
	 * @see #setDeploymentFlags(int)
	 */
	public int getDeploymentFlags() {
		// Flags start at 0 until setDeploymentFlags is called.
		return this.deploymentFlags;
	}

	/**
	 * Returns the name of this property.
	 * 
	 * @return Name of this property.
	 * @see #setName(String)
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Indicates if this property's name is equal to the specified value,
	 * ignoring case.
	 * 
	 * @param propName Name to compare with.
	 * @return Value indicating if this property's name is equal to the
	 *            specified value.
	 */
	public boolean nameEquals(String propName) {
		// This property's name must be set first, or the call throws NullPointerException. A null
		// propName gives false.
		return this.name.equalsIgnoreCase(propName);
	}

	/**
	 * Sets the server deployment flags associated with this property.
	 * 
	 * @param newValue Deployment flags.
	 * @see #getDeploymentFlags()
	 */
	public void setDeploymentFlags(int newValue) {
		this.deploymentFlags = newValue;
	}

	/**
	 * Sets the name of this property.
	 * 
	 * @param newValue Name of this property.
	 * @see #getName()
	 */
	public void setName(String newValue) {
		// The name is stored as given. Lookups through nameEquals ignore case, so "Description"
		// and "description" match the same property.
		this.name = newValue;
	}

}
