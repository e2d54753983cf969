package mellano.epi.proxy.meta;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.util.ProxyHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Class encapsulating the metadata definition for a proxy class.
 * 
 */
public class MetaClass extends MetaEntity implements Serializable {

	/**
	 * Serialization ID Tag. Used to determine if the class has changed enough
	 * since the object was serialized to prevent it from being de-serialized.
	 * @see #MetaClass()
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 571959381708805845L;

	// Private Variables
	//-----------------------------------------------------------------------------
	/** Proxy implementation class for the class described by this metadata. */
	private Class clientCls = null;

	/** Name of the Java class implementing this proxy class. */
	private String clientClsName = null;

	/**
	 * Name of the Java helper class used for mapping between proxy and UDA
	 * values.
	 */
	private String helperClsName = null;

	/** Java utility class for this server class. */
	private transient ProxyHelper clsHelper = null;

	/** Fields owned by this class. */
	private MetaField[] fields = null;

	/** Indicates whether this is a business entity class. */
	private boolean businessObject = false;

	/** Indicates whether this is a Java interface implementing a proxy class. */
	private boolean bInterface = false;

	/** Interface classes that this class implements (or interface extends). */
	private MetaClass[] interfaces = null;

	/** Methods owned by this class. */
	private MetaMethod[] methods = null;

	/** Overloaded methods owned by this class. */
	private MetaMethod[] overloadedMethods = null;

	/** Set to <code>true</code> after initialization was done for this entity. */
	private boolean isInitialized = false;

	/** Superclass of this class. */
	private MetaClass superClass = null;

	/** Proxy owning this metadata. */
	private MetaProxy proxy = null;

	/** Proxy name owning this metadata. */
	private String proxyName = null;

	
	// Public Methods
	//-----------------------------------------------------------------------------
	/**
	 * Method to convert array of field ranks for specified base class to array
	 * with ranks applying to this class.
	 * 
	 * @param baseCls Metadata for class base class field ranks are based on.
	 * @param baseRanks Array of field ranks based on <code>baseCls</code>.
	 * @return Array of field ranks for this class corresponding to same fields
	 *            as <code>baseRanks</code>
	 */
	public int[] convertFieldRanks(MetaClass baseCls, int[] baseRanks) {
		int[] myRanks = null;
		// MetaClass and MetaEntity do not override equals, so this is an identity test. Only the
		// very same instance reuses the input ranks unchanged.
		if (equals(baseCls)) {
			// The caller's array is returned as is, not copied, so later changes to it are seen by
			// both sides.
			myRanks = baseRanks; // Ranks already apply to this class
		} else {
			// Convert to ranks for this class
			myRanks = new int[baseRanks.length];
			for (int i = 0; i < baseRanks.length; i++) {
				// Ranks are matched through field names. Base rank 2 naming field "x" becomes the
				// rank "x" has here, such as 5. Each name must exist in both classes.
				MetaField baseFld = baseCls.getField(baseRanks[i]);
				MetaField myFld = this.getField(baseFld.getName());
				myRanks[i] = myFld.getRank();
			}
		}
		return myRanks;
	}

	/**
	 * Returns the helper class implementation for this proxy class.
	 * 
	 * @return Helper class for this proxy class.
	 * @see #getHelperClsName()
	 */
	public ProxyHelper getClsHelper() {
		return this.clsHelper;
	}

	/**
	 * Returns the class implementation for this proxy class.
	 * 
	 * @return Proxy class implementation matching this proxy class.
	 * @see #getClientClsName()
	 */
	public Class getClientCls() {
		return this.clientCls;
	}

	/**
	 * Returns the name of the class implementation for this proxy class.
	 * 
	 * @return Name of the proxy class implementation matching this proxy class.
	 * @see #getClientCls()
	 */
	public String getClientClsName() {
		return this.clientClsName;
	}

	/**
	 * Accessor to locate field metadata based on its rank.
	 * 
	 * @param rank Rank of field whose metadata is to be returned.
	 * @return Metadata for field whose rank is <code>rank</code>.
	 * @see #getField(String)
	 * @see #getFields()
	 */
	public MetaField getField(int rank) {
		// Ranks are one-based: rank 1 is fields[0]. A rank of 0 or above the field count throws
		// ArrayIndexOutOfBoundsException.
		return this.fields[rank - 1];
	}

	/**
	 * Accessor to locate field metadata based on its name.
	 * 
	 * @param fieldName Name of field whose metadata is to be returned.
	 * @return Metadata for field whose name is <code>fieldName</code>.
	 * @see #getField(int)
	 * @see #getFields()
	 */
	public MetaField getField(String fieldName) {
		// The lookup goes through the owning proxy, so init must have set proxy before this is
		// called.
		return this.proxy.getMetaField(this.getName(), fieldName);
	}

	/**
	 * Accessor for array of metadata for fields owned by this class.
	 * 
	 * @return Metadata for fields owned by this class.
	 * @see #getField(String)
	 */
	public MetaField[] getFields() {
		return this.fields;
	}

	/**
	 * Returns the server helper class name for this proxy class.
	 * 
	 * @return Helper class name for this proxy class.
	 * @see #getClsHelper()
	 */
	public String getHelperClsName() {
		return this.helperClsName;
	}

	/**
	 * Accessor for array of metadata for interfaces the class implements.
	 * 
	 * @return Metadata for interfaces implemented by this class.
	 */
	public MetaClass[] getInterfaces() {
		return this.interfaces;
	}

	/**
	 * Accessor to locate method metadata based on its rank.
	 * 
	 * @param rank Rank of method whose metadata is to be returned.
	 * @return Metadata for method whose rank is <code>rank</code>, or
	 *         <code>null</code> when the class has no method of that rank.
	 * @see #getMethod(String)
	 * @see #getMethods()
	 */
	public MetaMethod getMethod(int rank) {
		if (this.methods == null || rank < 1 || rank > this.methods.length) {
			return null;
		}
		return this.methods[rank - 1];
	}

	/**
	 * Accessor to locate method metadata based on its name.
	 * 
	 * @param methodName Name of method whose metadata is to be returned.
	 * @return Metadata for method whose name is <code>methodName</code>.
	 * @see #getMethod(int)
	 * @see #getMethods()
	 */
	public MetaMethod getMethod(String methodName) {
		return this.proxy.getMetaMethod(this.getName(), methodName);
	}

	/**
	 * Accessor for array of metadata for methods owned by this class.
	 * 
	 * @return Metadata for methods owned by this class.
	 * @see #getMethod(String)
	 */
	public MetaMethod[] getMethods() {
		return this.methods;
	}

	/**
	 * Accessor for metadata for named proxy class.
	 * 
	 * @param className Name of class whose metadata is to be returned.
	 * @return Metadata for <code>className</code>.
	 */
	public MetaClass getNamedClass(String className) {
		return this.proxy.getMetaClass(className);
	}

	/**
	 * Returns the description of this proxy entity.
	 * 
	 * @return Description of proxy entity, naming the proxy and the class.
	 */
	public String getObjectDescription() {
		return "Proxy: " + this.proxy.getName() + " Class: " + this.getName();
	}

	/**
	 * Returns metadata for proxy domain containing this class.
	 * 
	 * @return Metadata for proxy containing this class.
	 */
	public MetaProxy getProxy() {
		return this.proxy;
	}

	/**
	 * Returns the name of the proxy domain containing this class.
	 * 
	 * @return Name of the proxy domain containing this class.
	 */
	public String getProxyName() {
		return this.proxyName;
	}

	/**
	 * Accessor to locate the superclass metadata for this class.
	 * 
	 * @return Metadata for superclass of this class.
	 */
	public MetaClass getSuperClass() {
		return this.superClass;
	}

	/**
	 * Initializes this class using the specified metadata definition.
	 * 
	 * @param pxy Proxy domain metadata containing this class.
	 * @exception MetaDataException Exception indicating failure in method to
	 *                initialize because of deployment failure.
	 */
	public void init(MetaProxy pxy) throws MetaDataException {
		// The guard keeps inherited fields and methods from being copied and appended again on a
		// repeated call. It also ends recursion when several classes share a superclass or
		// interface.
		if (!this.isInitialized) {
			proxy = pxy;

			// Set proper name of proxy in server class-related values
			if (!this.proxyName.equals(this.proxy.getName())) {
				// The trailing dot matches only a whole leading package segment. With proxy "pxy",
				// "pxy2.Foo" is left unchanged.
				this.clientClsName = this.replaceProxyName(this.clientClsName,
						this.proxyName + ".", this.proxy.getName() + ".");
				this.helperClsName = this.replaceProxyName(this.helperClsName,
						this.proxyName + ".", this.proxy.getName() + ".");
				this.proxyName = this.proxy.getName();
			}

			// The superclass and interfaces must be initialized first, because initFields and
			// initMethods copy their already merged arrays.
			if (this.superClass != null) {
				this.superClass.init(proxy);
			}

			if (this.interfaces != null) {
				for (int i = 0; i < this.interfaces.length; i++) {
					this.interfaces[i].init(proxy);
				}
			}

			// Fields and methods are merged before isInitialized is set and before any class is
			// loaded.
			this.initFields();
			this.initMethods();
			this.isInitialized = true;

			// Set class information when not performing code generation
			if (!MetaProxy.isCodeGenInit()) {
				try {
					if (this.clientClsName != null) {
						this.clientCls = Class.forName(this.clientClsName);
					}
				} catch (ClassNotFoundException e) {
					throw new MetaDataException(null, Msg.expClassNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.clientClsName, e);
				}

				try {
					// Interfaces never get a helper, and clsHelper stays null for them.
					if (!this.isInterface() && (this.helperClsName != null)) {
						Class helperCls = Class.forName(this.helperClsName);
						// The helper must declare a static field named "the" holding its
						// ProxyHelper instance. get(null) reads it without an instance.
						Field singletonField = helperCls.getDeclaredField("the");
						this.clsHelper = (ProxyHelper) singletonField.get(null);
					}
				} catch (ClassNotFoundException e) {
					// A missing class uses expClassNotFoundCN, as for the client class. Every
					// failure while reading "the" uses expFieldNotFoundCN with the field path as
					// its source.
					throw new MetaDataException(null, Msg.expClassNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.helperClsName, e);
				} catch (NoSuchFieldException e) {
					throw new MetaDataException(null, Msg.expFieldNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.helperClsName + ".the", e);
				} catch (SecurityException e) {
					throw new MetaDataException(null, Msg.expFieldNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.helperClsName + ".the", e);
				} catch (IllegalAccessException e) {
					throw new MetaDataException(null, Msg.expFieldNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.helperClsName + ".the", e);
				} catch (IllegalArgumentException e) {
					throw new MetaDataException(null, Msg.expFieldNotFoundCN,
							this.proxy.getName(), this.getName(), this.getName(), this.helperClsName + ".the", e);
				}
			}
		}
	}

	/**
	 * Indicates whether this is a business entity class.
	 * 
	 * @return <code>true</code> if this is a business entity class.
	 * @see #setBusinessObject(boolean)
	 */
	public boolean isBusinessObject() {
		return this.businessObject;
	}

	/**
	 * Indicates whether this is a Java interface implementing a class.
	 * 
	 * @return <code>true</code> if this class is a Java interface class.
	 * @see #setInterface(boolean)
	 */
	public boolean isInterface() {
		return this.bInterface;
	}

	/**
	 * Sets whether this is a business entity class.
	 * 
	 * @param newValue Value indicating whether this is a business entity class.
	 * @see #isBusinessObject()
	 */
	public void setBusinessObject(boolean newValue) {
		this.businessObject = newValue;
	}

	/**
	 * Sets the class implementation for this proxy class.
	 * 
	 * @param newValue Class to use to implement this proxy class.
	 * @see #getClientCls()
	 */
	public void setClientCls(Class newValue) {
		this.clientCls = newValue;
	}

	/**
	 * Sets the name of the class implementation for this proxy class.
	 * 
	 * @param newValue Name of the class to use to implement this proxy class.
	 * @see #setClientCls(Class)
	 */
	public void setClientClsName(String newValue) {
		this.clientClsName = newValue;
	}

	/**
	 * Sets the metadata for this class's fields.
	 * 
	 * @param newValue Metadata for this class's fields.
	 */
	public void setFields(MetaField[] newValue) {
		this.fields = newValue;
	}

	/**
	 * Sets the helper class name for this proxy class.
	 * 
	 * @param newValue Name of the helper class to use for this proxy class.
	 * @see #getClsHelper()
	 */
	public void setHelperClsName(String newValue) {
		this.helperClsName = newValue;
	}

	/**
	 * Sets whether this class is defined as a Java interface implementing a
	 * proxy class. If so, the metadata entities it contributes to implementing
	 * classes are treated as being inherited.
	 * 
	 * @param newValue <code>true</code> if this is a Java interface class.
	 * @see #isInterface()
	 */
	public void setInterface(boolean newValue) {
		this.bInterface = newValue;
	}

	/**
	 * Sets the array of metadata for interfaces the class implements.
	 * 
	 * @param newValue Metadata for interfaces implemented by this proxy class.
	 */
	public void setInterfaces(MetaClass[] newValue) {
		this.interfaces = newValue;
	}

	/**
	 * Sets the array of metadata for methods owned by this class.
	 * 
	 * @param newValue Metadata for methods owned by this class.
	 */
	public void setMethods(MetaMethod[] newValue) {
		this.methods = newValue;
		// The overloaded list depends on the method array, so it is rebuilt on every replacement.
		this.setOverloadedMethods();
	}

	/**
	 * Sets the metadata for a specified field owned by this class.
	 * 
	 * @param index Zero-based index of field whose metadata is to be modified,
	 *            which is rank field minus one.
	 * @param newValue Metadata for field specified by <code>index</code>.
	 */
	public void setNthField(int index, MetaField newValue) {
		this.fields[index] = newValue;
	}

	/**
	 * Sets the metadata for a specified method owned by this class.
	 * 
	 * @param index Zero-based index of method whose metadata is to be modified,
	 *            which is rank method minus one.
	 * @param newValue Metadata for method specified by <code>index</code>.
	 */
	public void setNthMethod(int index, MetaMethod newValue) {
		this.methods[index] = newValue;
		// Replacing one method can add or remove a duplicate name, so the overloaded list is
		// rebuilt here too.
		this.setOverloadedMethods();
	}

	/**
	 * Sets the name of the proxy domain containing this class.
	 * 
	 * @param newValue Name of the proxy domain containing this class.
	 */
	public void setProxyName(String newValue) {
		this.proxyName = newValue;
	}

	/**
	 * Sets metadata for the superclass of this class.
	 * 
	 * @param newValue Metadata for superclass of this class.
	 */
	public void setSuperClass(MetaClass newValue) {
		this.superClass = newValue;
	}

	/**
	 * Prints out a representation of the class
	 */
	@Override
	public String toString() {

		MetaField[] fArray = this.getFields();
		MetaMethod[] mArray = this.getMethods();
		StringBuffer buf = new StringBuffer();

		buf.append("\n<object class=\"mellano.epi.proxy.meta.MetaClass\" id=\"" + this.getName() + "\">\n");
		bufAddXmlAttr(buf, "name", this.getName());
		bufAddXmlAttr(buf, "clientClsName", this.getClientClsName());
		bufAddXmlAttr(buf, "mapClsName", this.getHelperClsName());
		// getProxy() must be non-null, so this only works after init has run.
		bufAddXmlRefer(buf, null, null, this.getProxy().getName());

		if (fArray != null) {
			buf.append("<list name=\"fields\">\n");
			for (int i = 0; i < fArray.length; i++) {
				bufAddXmlRefer(buf, null, "mellano.epi.proxy.meta.MetaField", this.getName() + "." + fArray[i].getName());
			}
			buf.append("</list>\n");
		}

		if (mArray != null) {
			buf.append("<list name=\"methods\">\n");
			for (int i = 0; i < mArray.length; i++) {
				bufAddXmlRefer(buf, null, "mellano.epi.proxy.meta.MetaMethod", this.getName() + "." + mArray[i].getName());
			}
			buf.append("</list>\n");
		}

		buf.append("</object>\n");

		if (fArray != null) {
			for (int i = 0; i < fArray.length; i++) {
				buf.append(fArray[i].toString());
			}
		}

		if (mArray != null) {
			for (int i = 0; i < mArray.length; i++) {
				buf.append(mArray[i].toString());
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the overloaded index for the specified method, that is, its
	 * position among the overloaded methods of this class sharing its name.
	 * 
	 * @param m A metamethod to evaluate
	 * @return Index of this overloaded method within others of same name, or
	 *         -1 if <code>m</code> is <code>null</code>.
	 */
	protected int getOverloadedIndex(MetaMethod m) {
		// The index counts entries that share m's name and come before m in overloadedMethods. If
		// m is not in that array, the result is the number of such entries.
		if (m == null) {
			return -1;
		}
		int index = 0;

		if (overloadedMethods != null) {
			String methodName = m.getName();

			for (int i = 0; i < overloadedMethods.length; i++) {
				String overloadedName = overloadedMethods[i].getName();

				if (methodName.equals(overloadedName)) {
					if (m == overloadedMethods[i]) {
						return index;
					} else {
						index++;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Initializes the list of fields for this class. Filters out duplicate names.
	 * Inherits fields from superclass and interfaces, followed by explicit fields
	 * for this class.
	 */
	protected void initFields() {
		// Inherit fields from superclass
		ArrayList tmpFields = new ArrayList();
		// Inherited entries come first, then interface entries, then explicit ones. This order
		// fixes the array positions.
		if (this.superClass != null) {
			MetaField[] inheritedFields = this.superClass.getFields();
			if (inheritedFields != null) {
				for (int i = 0; i < inheritedFields.length; i++) {
					MetaField inheritedField = inheritedFields[i];
					// Copy field for each superclass into this class!!
					MetaField field = new MetaField(inheritedField);
					field.setMetaClass(this);
					field.setInherited(true);
					tmpFields.add(field);
				}
			}
		}

		// Inherit fields from interfaces
		if (this.interfaces != null) {
			ArrayList interfaceFields = new ArrayList();
			int i;
			for (i = 0; i < this.interfaces.length; i++) {
				MetaField[] iFields = this.interfaces[i].getFields();

				if (iFields != null) {
					for (int j = 0; j < iFields.length; j++) {
						// MetaField.equals compares only names, so an interface field is kept once
						// even when several interfaces declare it.
						if (!interfaceFields.contains(iFields[j])) {
							interfaceFields.add(iFields[j]);
						}
					}
				}
			}
			int numFields = interfaceFields.size();
			for (i = 0; i < numFields; i++) {
				MetaField interfaceField = (MetaField) (interfaceFields.get(i));

				// The first entry with a name wins. A superclass field hides a same-named field
				// from an interface.
				if (!tmpFields.contains(interfaceField)) {
					MetaField field = new MetaField(interfaceField);
					field.setMetaClass(this);
					// Interface fields count as inherited only when this class is itself an
					// interface. A class implementing the interface owns them.
					if (this.bInterface) {
						field.setInherited(true);
					}
					tmpFields.add(field);
				}
			}
		}

		// Add fields explicitly specified for this class
		if (this.fields != null) {
			for (int i = 0; i < this.fields.length; i++) {
				// Explicit fields are added as the same instances, not copies. One whose name is
				// already present is dropped in favor of the inherited copy.
				if (!tmpFields.contains(this.fields[i])) {
					tmpFields.add(this.fields[i]);
				}
			}
		}

		int numFields = tmpFields.size();
		// When nothing is left, fields becomes null rather than an empty array, and callers must
		// check for null.
		if (numFields > 0) {
			this.fields = new MetaField[numFields];
			System.arraycopy(tmpFields.toArray(), 0, this.fields, 0, numFields);
		} else {
			this.fields = null;
		}
	}

	/**
	 * Initializes the list of methods for this class. Filters out duplicate
	 * methods. Inherits methods from superclass and interfaces, followed by
	 * explicit methods for this class.
	 */
	protected void initMethods() {

		// Inherit methods from superclass
		ArrayList tmpMethods = new ArrayList();
		if (this.superClass != null) {
			MetaMethod[] inheritedMethods = this.superClass.getMethods();
			if (inheritedMethods != null) {
				for (int i = 0; i < inheritedMethods.length; i++) {
					MetaMethod inheritedMethod = inheritedMethods[i];
					// Copy method for each superclass into this class!!
					MetaMethod method = new MetaMethod(inheritedMethod);
					method.setMetaClass(this);
					method.setInherited(true);
					tmpMethods.add(method);
				}
			}
		}

		// Inherit methods from interfaces
		if (this.interfaces != null) {
			ArrayList interfaceMethods = new ArrayList();
			int i;
			for (i = 0; i < this.interfaces.length; i++) {
				MetaMethod[] iMethods = this.interfaces[i].getMethods();

				if (iMethods != null) {
					for (int j = 0; j < iMethods.length; j++) {
						if (!interfaceMethods.contains(iMethods[j])) {
							interfaceMethods.add(iMethods[j]);
						}
					}
				}
			}
			int numMethods = interfaceMethods.size();
			for (i = 0; i < numMethods; i++) {
				MetaMethod interfaceMethod = (MetaMethod) (interfaceMethods
						.get(i));

				if (!tmpMethods.contains(interfaceMethod)) {
					MetaMethod method = new MetaMethod(interfaceMethod);
					method.setMetaClass(this);
					if (this.bInterface) {
						method.setInherited(true);
					}
					tmpMethods.add(method);
				}
			}
		}

		// Add methods explicitly specified for this class
		if (this.methods != null) {
			for (int i = 0; i < this.methods.length; i++) {
				if (!tmpMethods.contains(this.methods[i])) {
					tmpMethods.add(this.methods[i]);
				}
			}
		}

		// As with fields, an empty result leaves methods null.
		int numMethods = tmpMethods.size();
		if (numMethods > 0) {
			this.methods = new MetaMethod[numMethods];
			System.arraycopy(tmpMethods.toArray(), 0, this.methods, 0,
					numMethods);
		} else {
			this.methods = null;
		}
		// The merged array changes the set of duplicate names, so the overloaded list is rebuilt
		// after the merge.
		this.setOverloadedMethods();
	}

	/**
	 * Sets up an array of overloaded methods for this class.
	 * 
	 * @return Array of all methods that are overloaded for metaClass.
	 */
	private MetaMethod[] setOverloadedMethods() {

		if (this.methods == null) {
			this.overloadedMethods = null;
		} else {

			// Collect every method whose name was already seen
			int numMethods = this.methods.length;
			List uniqueList = new ArrayList(numMethods);
			List overloadedList = new ArrayList(0);
			for (int i = 0; i < numMethods; i++) {
				String methodName = this.methods[i].getName();
				// Only the second and later entries with a name are collected. For names [a, b, a,
				// a], the list holds the last two "a" methods, not the first.
				if (uniqueList.contains(methodName)) {
					overloadedList.add(this.methods[i]);
				} else {
					uniqueList.add(methodName);
				}
			}
			int numOverloaded = overloadedList.size();

			// Set up array with only overloaded methods
			if (numMethods > 0) {
				this.overloadedMethods = new MetaMethod[numOverloaded];
				System.arraycopy(overloadedList.toArray(), 0,
						this.overloadedMethods, 0, numOverloaded);
			} else {
				this.overloadedMethods = null;
			}
		}
		return this.overloadedMethods;
	}

	/**
	 * Replaces old proxy name with new proxy name for string value based on class
	 * name inheritance.
	 * 
	 * @param strVal Class or package name whose old proxy name needs to be replaced
	 *            by <code>newProxyName</code>.
	 * @param oldProxyName Old Proxy name to be renamed.
	 * @param newProxyName New Proxy name.
	 * @return <code>strVal</code> with it starting with <code>oldProxyName</code>
	 *         being replaced by <code>newProxyName</code>.
	 */
	protected String replaceProxyName(String strVal, String oldProxyName,
			String newProxyName) {
		// The replacement is made only when oldProxyName is a prefix. With "old." and "new.",
		// "old.pkg.C" becomes "new.pkg.C", but "x.old.C" stays as it is. A null name, as for a
		// class without helper, stays null.
		int pos = (strVal == null) ? -1 : strVal.indexOf(oldProxyName);
		if (pos == 0) {
			StringBuffer buf = new StringBuffer(strVal);
			buf.replace(pos, pos + oldProxyName.length(), newProxyName);
			return buf.toString();
		} else {
			return strVal;
		}
	}

}
