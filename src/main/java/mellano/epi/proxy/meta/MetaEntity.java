package mellano.epi.proxy.meta;

import java.io.Serializable;

/**
 * Base class for proxy metadata entities.
 * 
 * @see java.io.Serializable
 */
public class MetaEntity implements Serializable {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #MetaEntity()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 2138380041838924519L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** Name of the element described in the metadata. */
	private String name = null;

	/** Server deployment properties for this element. */
	private DeploymentProperty[] properties = null;

	/** Deployment flags specifying behavior of this entity at deployment. */
	private int deploymentFlags = 0;

	/**
	 * If set to <code>true</code>, indicates that this entity must be exported
	 * by proxy as the specified <code>name</code> value.
	 */
	private boolean reservedName = false;

	// Public Methods
	//-----------------------------------------------------------------------------
	/**
	 * Copies this metadata entity based on the specified metadata for the entity.
	 * 
	 * @param metaEnt Metadata to use to initialize this entity.
	 */
	public void copy(MetaEntity metaEnt) {
		// reservedName is not copied, so a copy keeps its own value, false unless set.
		this.name = metaEnt.name;
		// The properties array is shared, not cloned, so changing an element is seen by both
		// entities.
		this.properties = metaEnt.properties;
		this.deploymentFlags = metaEnt.deploymentFlags;
	}

	/**
	 * Returns the server deployment flags associated with this entity.
	 * 
	 * @return Deployment flag value.
	 * @see #setDeploymentFlags(int)
	 */
	public int getDeploymentFlags() {
		return this.deploymentFlags;
	}

	/**
	 * Returns the name of this proxy entity.
	 * 
	 * @return Name of proxy entity. Format depends on entity type.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the server deployment properties associated with this entity.
	 * 
	 * @return Array of server deployment properties associated with this entity.
	 * @see #setProperties(DeploymentProperty[])
	 */
	public DeploymentProperty[] getProperties() {
		return this.properties;
	}

	/**
	 * Returns the server deployment property for this entity with the specified
	 * name, compared ignoring case.
	 * 
	 * @param propName Name of property to return.
	 * @return Server deployment property associated with this entity with name,
	 *         or <code>null</code> if there is none.
	 */
	public DeploymentProperty getPropertyByName(String propName) {
		DeploymentProperty retval = null;
		if ((this.properties != null) && (this.properties.length > 0)) {
			for (int i = 0; i < this.properties.length; i++) {
				// The first property whose name matches, ignoring case, is returned. A null
				// propName matches nothing, and every element must be non-null.
				if (this.properties[i].nameEquals(propName)) {
					retval = properties[i];
					break;
				}
			}
		}
		return retval;
	}

	/**
	 * Indicates whether this entity must be exported by proxy with the specified
	 * name.
	 * 
	 * @return Indication whether this entity must be exported as the specified
	 *            name.
	 * @see #setReservedName(boolean)
	 */
	public boolean isReservedName() {
		return this.reservedName;
	}

	/**
	 * Sets the server deployment flags associated with this entity.
	 * 
	 * @param newValue Deployment flag value.
	 * @see #getDeploymentFlags()
	 */
	public void setDeploymentFlags(int newValue) {
		this.deploymentFlags = newValue;
	}

	/**
	 * Sets the name of this proxy entity.
	 * 
	 * @param newValue Name of proxy entity. Format depends on entity type.
	 * @see #getName()
	 */
	public void setName(String newValue) {
		this.name = newValue;
	}

	/**
	 * Sets the server deployment properties associated with this entity.
	 * 
	 * @param newValue Array of server deployment properties associated with this
	 *            entity.
	 * @see #getProperties()
	 */
	public void setProperties(DeploymentProperty[] newValue) {
		this.properties = newValue;
	}

	/**
	 * Set whether this entity must be exported by proxy as the specified <code>
	 * name</code> value.
	 * 
	 * @param newValue Indication whether this entity must be exported by proxy
	 *            with the specified name.
	 */
	public void setReservedName(boolean newValue) {
		this.reservedName = newValue;
	}

	/**
	 * Internal XML support method; appends an attr element.
	 * @param buf Buffer to append to.
	 * @param name Attribute name.
	 * @param value Attribute value.
	 */
	protected static void bufAddXmlAttr(StringBuffer buf, String name,
			String value) {
		// The value is written between the tags exactly as given. A null value appears as the text
		// "null".
		buf.append("   <attr name=\"" + name + "\">" + value + "</attr>\n");
	}

	/**
	 * Internal XML support method; appends a refer element, leaving out
	 * attributes whose value is <code>null</code>.
	 * @param buf Buffer to append to.
	 * @param name Value of the name attribute.
	 * @param clsName Value of the class attribute.
	 * @param idName Value of the id attribute.
	 */
	protected static void bufAddXmlRefer(StringBuffer buf, String name,
			String clsName, String idName) {
		buf.append("   <refer");
		// Null arguments leave their attribute out entirely. With only idName set, this gives a
		// refer element carrying just an id.
		if (name != null) {
			buf.append(" name=\"" + name + "\"");
		}
		if (clsName != null) {
			buf.append(" class=\"" + clsName + "\"");
		}
		if (idName != null) {
			buf.append(" id=\"" + idName + "\"");
		}
		buf.append("/>\n");
	}

}
