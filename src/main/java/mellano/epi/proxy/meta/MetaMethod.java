package mellano.epi.proxy.meta;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.util.ExportedType;

import java.io.Serializable;

/**
 * Represents type information that is needed by the client library.
 * Inherits from MetaTypedEntity class and provide information about a specific
 *  EPI business method.
 */

public class MetaMethod extends MetaTypedEntity implements Serializable {


    static final long serialVersionUID = 4083346126944121939L;

    /**
     * Default constructor
     */
    public MetaMethod() {
    }

    /**
     * Constructor that accepts another MetaMethod object to initialize this one
     * with it's values.
     *
     * @param metaMethod MetaMethod.
     */
    public MetaMethod(MetaMethod metaMethod) {
        copy(metaMethod);
    }

    /**
     * Copies the typed-entity fields through the superclass and then this class's own fields. The
     * params array is assigned by reference, so both objects share one array. Rank, the inherited
     * flag and the initialized flag are not copied.
     */
    public void copy(MetaMethod metaMethod) {
        super.copy(metaMethod);
        metaClass = metaMethod.metaClass;
        params = metaMethod.params;
        bStatic = metaMethod.bStatic;
        numOutParams = metaMethod.numOutParams;
        uniqueName = metaMethod.uniqueName;
    }

    /**
     * Checks if the passed object represents this meta method object.
     * The passed object equals the current object if it's a MetaMethod with a uniqueName
     * that is equals the uniqueName of the current object.
     *
     * @param obj objects to compare against this.
     *
     * @return true if this object represents the passed object.
     */
    public boolean equals(Object obj) {
	    // Equality and hashCode both use only uniqueName, so two methods with the same unique name
	    // count as one key in hash collections. uniqueName must be set before either method is
	    // called.
	    boolean retVal = false;

	    if ( obj instanceof MetaMethod ) {
	        MetaMethod method = (MetaMethod)obj;
	        if ( uniqueName.equals( method.uniqueName ) )
	            retVal = true;
	    }

	    return ( retVal );
    }

    /**
     * @return hash code of this method.
     */
    public int hashCode() {
    	return uniqueName.hashCode();
    }

    /**
     * Gets the name of the class where the method was defined.
     *
     * @return class name.
     *
     * @throws MetaDataException if the method in question is inherited from
     *         a super class and the super class or its method could not be found.
     */
    public String getDefinedClassName() throws MetaDataException {
        String retVal;

        // An inherited method climbs one superclass per call, recursing into the parent's method
        // of the same name until a class defines it as non-inherited. Example: if C's method is
        // inherited from B and B's from A, both C and B answer with A's class name.
        if ( !isInherited() )
            retVal = metaClass.getName();
        else {
        	MetaClass parent = metaClass.getSuperClass();
        	if (parent == null)
        	    throw new MetaDataException(null, Msg.expClassNotFoundCN,
        	            metaClass.getProxy().getName(),
        	            metaClass.getName(),
        	            getName(), "parent class");
            
                MetaMethod parentMethod = parent.getMethod( getName() );
                if (parentMethod == null)
                    throw new MetaDataException (null, Msg.expMethodNotFoundCN,
                            metaClass.getProxy().getName(),parent.getName(),
                            getName(), "parent method");
                retVal = parentMethod.getDefinedClassName();
        }

        return ( retVal );
    }

    public MetaClass getMetaClass() {
        return ( metaClass );
    }

	/**
     * @see mellano.epi.proxy.meta.MetaEntity#getMetaProxy()
     */
    public MetaProxy getMetaProxy() {
        return ( metaClass.getProxy() );
    }

    public MetaClass getNamedClass(String className) {
        return ( metaClass.getNamedClass(className) );
    }

    /**
     * Gets the number of output parameters that are sent to the server.
     * 
     * @return number of output parameters.
     */
    public int getNumOutParams() {
        return ( numOutParams );
    }

    /**
     * @return the parameters of this method.
     */
    public MetaParam[] getParams() {
        return ( params );
    }

    /**
     * @return the position of this method within its class.
     */
    public int getRank() {
        return ( rank );
    }

    /**
     * Get the class associated with the return type.
     * This may be one of several instances:
     *<br>
     * If the method is declared to return an object, it will return the class
     * declared as the "serverClassName".
     * </br>
     * <br>
     * If the method is declared to return an object list, it will return the
     * class declared as the "serverCompTypeName" (the class which the list
     * consists of).
     * </br>
     * <br>
     * If the method is declared to return anything else, it returns null.
     * </br>
     *
     * @return the MetaClass representing the return type.
     */
    public MetaClass getReturnClass() {
        ExportedType type = getServerType();
        MetaClass retCls = null;
        MetaProxy proxy = getMetaProxy();

        // Only object and object-list return types map to a class. For lists, the component type
        // name is resolved, not the list's own class. Every other type yields null.
        if ((type == ExportedType.objCN) ||
            (type ==  ExportedType.anyObjCN))
            retCls = proxy.getMetaClass(getServerClassName());
        else if ((type == ExportedType.objListCN) ||
                 (type == ExportedType.anyObjListCN))
            retCls = proxy.getMetaClass(getServerCompTypeName());

        return ( retCls );
    }

    /**
     * @see mellano.epi.proxy.meta.MetaEntity#getObjectDescription()
     */
    public String getObjectDescription() {
        return ( metaClass.getObjectDescription() +
                 " Method: " +
                 getName() );
    }

    /**
     * @see mellano.epi.proxy.meta.MetaEntity#getUniqueName()
     */
    public String getUniqueName() {
        return ( uniqueName );
    }

    /**
     * Initializes the MetaMethod internal data from xml definitions process.
     * 
     * @param proxy MetaProxy owner of this method
     * @throws MetaDataException if some fields are required to be defined.
     */
    public void init(MetaProxy proxy)
        throws MetaDataException {
        // Parameters are initialized before 'this' is prepended, so the shared thisParam never
        // goes through init here.
        super.init( proxy, metaClass );

        if (params != null)
            for(int i=0; i<params.length; ++i)
                params[i].init( proxy, metaClass, this );

        // prepend the 'this' parameter unless we are running code generation or the
        // method is static.
        //
        if ( !MetaProxy.isCodeGenInit() && !bStatic) {
            // Example: a non-static method with params [a, b] ends up with [this, a, b]; with null
            // or empty params it gets [this]. init must run only once per method, because a second
            // call would prepend another 'this'. MetaProxy checks the initialized flag before
            // calling it.
            if (params != null && params.length > 0) {
                MetaParam[] tmp = params;
                params = new MetaParam[tmp.length + 1];
                params[0] = MetaParam.thisParam;
                System.arraycopy(tmp, 0, params, 1, tmp.length);
            } else {
                params = new MetaParam[1];
                params[0] = MetaParam.thisParam;
            }
        }

        // Set only once init has finished. MetaProxy reads this flag to skip methods that were
        // initialized earlier.
        initialized = true;
    }

    /**
     * Checks whether the method is inherited (implements a method from a parent
     * class) or not.
     *
     * @return true if the method is inherited.
     */
    public boolean isInherited() {
        return ( bInherited );
    }

    /**
     * @return true if the method is static.
     */
    public boolean isStatic() {
        return ( bStatic );
    }

    /**
     * Set boolean value to mark if the method is inherited from a super class.
     * 
     * @param newValue the value to set.
     */
    public void setInherited(boolean newValue) {
        bInherited = newValue;
    }

    /**
     * Sets the metaClass field that belongs to this method.
     * 
     * @param newValue
     */
    public void setMetaClass(MetaClass newValue) {
        metaClass = newValue;
    }

    /**
     * Sets the number of output parameters requires by the method.
     * 
     * @param newValue the number of out parameters in this method.
     */
    public void setNumOutParams(int newValue) {
        numOutParams = newValue;
    }

    /**
     * Sets array of MetaParam type instances that represent paramers for this method.
     * 
     * @param newValue array of parameters.
     */
    public void setParams(MetaParam[] newValue) {
        params = newValue;
    }

    /**
     * Sets the method's position within its class.
     * 
     * @param newValue
     */
    public void setRank(int newValue) {
        rank = newValue;
    }

    /**
     * Enables setting the boolean value that indicates if the method is static.
     * 
     * @param newValue boolean value - true if the method is static, false otherwise.
     */
    public void setStatic(boolean newValue) {
        bStatic = newValue;
    }

    /**
     * Sets the name unique name for this method.
     * 
     * @param newValue method's unique name.
     */
    public void setUniqueName(String newValue) {
        uniqueName = newValue;
    }

    /**
     * Finds the place of the overloaded method in the methods array (by passing
     * them to the MetaClass that contains this method.
     *
     * @return an integer that represents the overloaded method in the array.
     */
    private int getOverloadedIndex() {
        // Stays -1 when no class is attached.
        int index = -1;
    
        if ( metaClass != null )
            index = metaClass.getOverloadedIndex( this );
        return ( index );
    }

    /**
     * Gets the overloaded methods index and adds that index to the
     * name of the method to make it unique.  Example cls.meth cls.meth1 cls.meth2.
     *
     * @return internal graph name to use.
     */
    public String getInternalUniqueName() {
        // Example: overloads of meth with indices 0, 1 and 2 give "meth", "meth1" and "meth2". An
        // index of 0 or -1 leaves the bare name.
        int overloadedIndex = getOverloadedIndex();
        String myMethodName = getName();

        StringBuffer b = new StringBuffer( myMethodName.length() + 1 );
        b.append( myMethodName );
        if ( overloadedIndex > 0 ) {
            b.append( overloadedIndex );
        }
      
        return ( b.toString() );
    }
    //
    // Private data.
    //

    private MetaClass metaClass = null;
    private MetaParam[] params = null;
    private boolean bStatic = false;
    private int numOutParams = 0;
    private String uniqueName = null;
    private int rank = -1;
    private boolean bInherited = false;
    boolean initialized = false;


    /**
     * Writes this method's XML-like object element, followed by one element per parameter.
     * metaClass and the server type must be set, because both are dereferenced here.
     */
    public String toString() {
        MetaParam[] pArray = getParams();

        StringBuffer buf = new StringBuffer();

        buf.append("\n<object class=\"mellano.epi.proxy.meta.MetaMethod\"" +
                " id=\"" + getMetaClass().getName() + "." + getName() + "\">\n");
        bufAddXmlAttr(buf, "name", getName());
        bufAddXmlAttr(buf, "type", getServerType().toString());
        if (getServerClassName() != null)
            bufAddXmlAttr(buf, "serverClassName", getServerClassName());

        bufAddXmlRefer(buf, "metaClass", null, getMetaClass().getName());
        bufAddXmlAttr(buf, "static", isStatic() ? "true" : "false");
        buf.append("</object>\n");

        if (pArray != null) {
            int pLen = pArray.length;
            for (int i = 0; i < pLen; i ++) {
                buf.append( pArray[i].toString() );
            }
        }
        return ( buf.toString() );
    }
}
