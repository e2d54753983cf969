package mellano.epi.proxy.meta;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.util.ExportedType;

import java.io.Serializable;

/**
 * Class encapsulating the metadata definition for a proxy field.
 * 
 * @see mellano.epi.proxy.meta.MetaEntity
 * @see mellano.epi.proxy.meta.MetaTypedEntity
 * @see java.io.Serializable
 */
public class MetaField extends MetaTypedEntity implements Serializable {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #MetaField()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 2193084518618682143L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** Metadata for class owning this field. */
	private MetaClass metaClass = null;

	/**
	 * If set this is an alternative name of the method used to retrieve the
	 * field's value.
	 */
	private String altGetMethodName = null;

	/**
	 * If set this is an alternative name of the method used to update the field's
	 * value.
	 */
	private String altSetMethodName = null;

	/** Set to <code>true</code> if this field is writable. */
	private boolean writable = false;

	/** Rank of this field within its class. */
	private int rank = -1;

	/** Indicates if this field is inherited from another class. */
	private boolean bInherited = false;

	public MetaField() {
	}

	/**
	 * Initializes a field to have values for those defined for specified field.
	 */
	public MetaField(MetaField metaField) {
		// The new field takes the source's values, but rank stays -1 and inherited stays false,
		// because copy does not carry them.
		this.copy(metaField);
	}

	/**
	 * Copies this metadata field based on the specified metadata for the field.
	 * 
	 * @param metaField Metadata to use to initialize this field.
	 */
	public void copy(MetaField metaField) {
		// super.copy carries the state held by the parent classes. The fields below are copied
		// directly.
		super.copy(metaField);
		// The source's owner is copied here. MetaClass replaces it with itself right after
		// copying.
		this.metaClass = metaField.metaClass;
		this.altGetMethodName = metaField.altGetMethodName;
		this.altSetMethodName = metaField.altSetMethodName;
		this.writable = metaField.writable;
	}

	/**
	 * Compares this metadata field based on the specified metadata for the field.
	 * 
	 * @param obj Metadata to use to compare this field.
	 * @return true if the names of the fields are the same, else false.
	 */
	@Override
	public boolean equals(Object obj) { // support unique elements
		boolean retVal = false;
		if (obj instanceof MetaField) {
			MetaField field = (MetaField) obj;
			// Equality uses only the name, so MetaClass merging treats same-named fields as one.
			// Both names must be non-null.
			if (this.getName().equals(field.getName())) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Hash this metadata field.
	 * 
	 * @return The proper hash code
	 */
	@Override
	public int hashCode() { // support unique elements
		// This hashes only the name, to stay consistent with equals. The name must be set, or the
		// call throws NullPointerException.
		return this.getName().hashCode();
	}

	/**
	 * Returns the method name used to obtain this field's value, if an alternative
	 * to the JavaBean getter/setter methods.
	 * 
	 * @return Alternative method name to use to retrieve this field value.
	 * @see #getAltSetMethodName()
	 */
	public String getAltGetMethodName() {
		return this.altGetMethodName;
	}

	/**
	 * Accesses the method name used to set this field's value, if an alternative
	 * to the JavaBean getter/setter methods.
	 * 
	 * @return Alternative method name to use to set this field value.
	 * @see #getAltGetMethodName()
	 */
	public String getAltSetMethodName() {
		return this.altSetMethodName;
	}

	/**
	 * Accesses metadata for class owning this field.
	 * 
	 * @return Metadata for class owning this field.
	 * @see #setMetaClass(MetaClass)
	 */
	public MetaClass getMetaClass() {
		return this.metaClass;
	}

	/**
	 * Accessor for metadata for named proxy class within proxy including the class
	 * with this field.
	 * 
	 * @param className Name of class whose metadata is to be returned.
	 * @return Metadata for <code>className</code>.
	 */
	public MetaClass getNamedClass(String className) {
		// metaClass must be set, since the lookup goes through the owning class and its proxy.
		return this.metaClass.getNamedClass(className);
	}

	/**
	 * Returns the description of this proxy entity.
	 * 
	 * @return Description of the owning class followed by this field's name.
	 */
	public String getObjectDescription() {
		return this.metaClass.getObjectDescription() + " Field: "
				+ this.getName();
	}

	/**
	 * Accesses this field's rank based on this entity's order within its
	 * <code>metaClass</code>.
	 * 
	 * @return Rank of this field within its <code>metaClass</code>.
	 * @see #setRank(int)
	 */
	public int getRank() {
		return this.rank;
	}

	/**
	 * Initializes this field using the specified metadata definition.
	 * 
	 * @param proxy Proxy domain metadata containing this field.
	 * @exception MetaDataException Exception indicating failure in method to
	 *                initialize because of deployment failure.
	 */
	public void init(MetaProxy proxy) throws MetaDataException {
		// The owning class is passed to the parent init, so metaClass should be set before this
		// call.
		super.init(proxy, this.metaClass);

		ExportedType type = this.getClientType();
		// A field must have a real client type. A missing or void type fails with
		// expInvalidFieldTypeCN, reported against "type".
		if ((type == null) || (type == ExportedType.voidCN)) {
			throw new MetaDataException(null,
					Msg.expInvalidFieldTypeCN, proxy.getName(),
					this.metaClass.getName(), this.getName(), "type");
		}
	}

	/**
	 * Indicates if this field is inherited from another class.
	 * 
	 * @return Value indicating whether this field is inherited from another class.
	 * @see #setInherited(boolean)
	 */
	public boolean isInherited() {
		return this.bInherited;
	}

	/**
	 * Indicates if this field is writable.
	 * 
	 * @return Value indicating whether this field is writable.
	 */
	public boolean isWritable() {
		return this.writable;
	}

	/**
	 * Sets the alternative method name used to retrieve this field's value.
	 * 
	 * @param newValue Alternative method name to use to retrieve this field value,
	 *            or <code>null</code> to use JavaBean getter/setter methods.
	 * @see #getAltGetMethodName()
	 */
	public void setAltGetMethodName(String newValue) {
		this.altGetMethodName = newValue;
	}

	/**
	 * Specifies the alternative method name used to update this field's value.
	 * 
	 * @param newValue Alternative method name to use to update this field value,
	 *            or <code>null</code> to use JavaBean getter/setter methods.
	 * @see #getAltSetMethodName()
	 */
	public void setAltSetMethodName(String newValue) {
		this.altSetMethodName = newValue;
	}

	/**
	 * Sets whether this field is inherited from another class.
	 * 
	 * @param newValue Value indicating whether this field is inherited from
	 *            another class.
	 * @see #isInherited()
	 */
	public void setInherited(boolean newValue) {
		this.bInherited = newValue;
	}

	/**
	 * Specifies metadata for class owning this field.
	 * 
	 * @param newValue Metadata for class owning this field.
	 * @see #getMetaClass()
	 */
	public void setMetaClass(MetaClass newValue) {
		this.metaClass = newValue;
	}

	/**
	 * Sets the rank of this entity within its containing class.
	 * 
	 * @param newValue Rank of this field within its containing class.
	 * @see #getRank()
	 */
	public void setRank(int newValue) {
		// Ranks are one-based, as MetaClass.getField(int) expects. A field not yet ranked keeps
		// -1.
		this.rank = newValue;
	}

	/**
	 * Sets the value indicating whether this field is writable.
	 * 
	 * @param newValue Value indicating whether this field is writable.
	 * @see #isWritable()
	 */
	public void setWritable(boolean newValue) {
		this.writable = newValue;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		MetaClass metaCls = this.getMetaClass();
		if (metaCls != null) {
			buf.append("\n<object class=\"mellano.epi.proxy.meta.MetaField\" id=\""
					+ metaCls.getName() + "." + this.getName() + "\">\n");
		} else {
			buf.append("\n<object class=\"mellano.epi.proxy.meta.MetaField\" id=\""
					+ this.getName() + "\">\n");
		}
		bufAddXmlAttr(buf, "name", this.getName());
		// getServerType() must be non-null here, or toString throws NullPointerException.
		bufAddXmlAttr(buf, "type", this.getServerType().toString());

		// refClassName is written only for fields that name a server class.
		if (this.getServerClassName() != null) {
			bufAddXmlAttr(buf, "refClassName", this.getServerClassName());
		}
		if (metaCls != null) {
			bufAddXmlRefer(buf, "metaClass", null, this.getMetaClass()
					.getName());
		}
		buf.append("</object>\n");
		return buf.toString();
	}

}
