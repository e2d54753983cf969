/*
 * Base for metadata entries that have a server-side type. It stores the server type, server class
 * name and component type name, and derives from them the list kind and the type the client sees.
 * init must run before getListType and getClientType reflect the server type. It marks every list
 * server type as an array, lets known collection class names override that, and maps encoded types
 * to strings for the client. The exported-name getters report java.lang.String for encoded values,
 * and copy transfers the typed fields together with the base entity's fields.
 */
package mellano.epi.proxy.meta;

import mellano.epi.proxy.util.ExportedType;
import mellano.epi.proxy.util.ListType;

public class MetaTypedEntity extends MetaEntity {

    static final long serialVersionUID = 3400419263963582343L;

    public ExportedType getClientType() {
        return ( clientType );
    }

    public String getExportedClassName() {
    	// Only an encoded type with no list kind becomes java.lang.String; encoded lists fall
    	// through to the server class name.
    	if (listType == null && isEncodedType())
    		return("java.lang.String");
    	
    	return (serverClassName);
    }

    public String getExportedCompTypeName() {
    	// The component name becomes java.lang.String only for encoded types that have a component
    	// name; a null name stays null.
    	if ((serverCompTypeName != null) && isEncodedType())
    		return("java.lang.String");

    	return ( serverCompTypeName );
    }

    public ListType getListType() {
        return ( listType );
    }

    public String getServerClassName() {
        return ( serverClassName );
    }

    public String getServerCompTypeName() {
        return ( serverCompTypeName );
    }

    public ExportedType getServerType() {
        return ( serverType );
    }

    public boolean hasServerClassName()
    {
        if (serverClassName == null)
            return false;
        return true;
    }

    public boolean hasServerCompTypeName()
    {
        if (serverCompTypeName == null)
            return false;
        return true;
    }

    public boolean isEncodedType() {
        if ((serverType == ExportedType.encodedCN) ||
            (serverType == ExportedType.encodedListCN))
            return ( true );
        return ( false );
    }

    /**
     * 
     * @param proxy
     * @param metaClass
     * @throws MetaDataException
     */
    public void init(MetaProxy proxy, MetaClass metaClass)
        throws MetaDataException {
        // array-typed server types
        switch (serverType.value) {
        // Every list server type defaults to an array, e.g. intList gives ListType.arrayCN.
        // serverType must be set before init, because its value is read here.
        case ExportedType.byteListEnumValCN:
        case ExportedType.charListEnumValCN:
        case ExportedType.shortListEnumValCN:
        case ExportedType.intListEnumValCN:
        case ExportedType.longListEnumValCN:
        case ExportedType.floatListEnumValCN:
        case ExportedType.doubleListEnumValCN:
        case ExportedType.boolListEnumValCN:
        case ExportedType.enumListEnumValCN:
        case ExportedType.strListEnumValCN:
        case ExportedType.dateListEnumValCN:
        case ExportedType.objListEnumValCN:
        case ExportedType.anyObjListEnumValCN:
        case ExportedType.fixedListEnumValCN:
        case ExportedType.encodedListEnumValCN:
        	listType = ListType.arrayCN;
	    break;
        default:
        	listType = null;
	    break;
        }

        // A known collection or holder class name overrides the array default, whether or not the
        // server type is a list. For example, "java.util.List" gives listCN and
        // "mellano.epi.util.params.SetHolder" gives setCN. Any other name leaves the array-or-null
        // result.
        if (serverClassName != null) {
            if (serverClassName.equals("java.util.Collection") ||
                serverClassName.equals(
                    "mellano.epi.util.params.CollectionHolder"))
                listType = ListType.collectionCN;
            else if (serverClassName.equals("java.util.List") ||
                     serverClassName.equals(
                    "mellano.epi.util.params.ListHolder"))
                listType = ListType.listCN;
            else if (serverClassName.equals("java.util.Set") ||
                     serverClassName.equals(
                    "mellano.epi.util.params.SetHolder"))
                listType = ListType.setCN;
            else if (serverClassName.equals("mellano.epi.util.ListSet") ||
                     serverClassName.equals(
                    "mellano.epi.util.params.ListSetHolder"))
                listType = ListType.listsetCN;
        }

        // Encoded values reach the client as strings: with any list kind the client type is
        // strList, otherwise str. Non-encoded types keep the server type. Until init runs,
        // clientType stays nullCN.
        if (!isEncodedType())
            clientType = serverType;
        else
            if (listType != null)
                clientType = ExportedType.strListCN;
            else
                clientType = ExportedType.strCN;
    }

    /**
     * 
     * @param newValue
     */
    public void setServerClassName(String newValue) {
        // An empty name is stored as null, so hasServerClassName reports false for it; a null
        // argument throws NullPointerException.
        if (newValue.equals( "" ))
            serverClassName = null;
        else
            serverClassName = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setServerCompTypeName(String newValue) {
        if (newValue.equals( "" ))
            serverCompTypeName = null;
        else
            serverCompTypeName = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setServerType(ExportedType newValue) {
        serverType = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setClientType(ExportedType newValue) {
        clientType = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setListType(ListType newValue) {
        listType = newValue;
    }

    /**
     * @see mellano.epi.proxy.meta.MetaParam#getEncodedClassName()
     */
    public String getEncodedClassName()
    {
	// List-typed entries encode by component type name and all others by class name; init decides
	// which case applies.
	if (listType != null)
	    return(serverCompTypeName);
	return(serverClassName);
    }

	/**
	 * Copies field references only, so both entities then share the same type constants and name
	 * strings.
	 */
	public void copy(MetaTypedEntity metaEnt) {
		super.copy(metaEnt);

		serverType = metaEnt.serverType;
		serverClassName = metaEnt.serverClassName;
		serverCompTypeName = metaEnt.serverCompTypeName;
		listType = metaEnt.listType;
		clientType = metaEnt.clientType;
	}

    //
    // Private data.
    //
    private ExportedType serverType = null;
    private String serverClassName = null;
    private String serverCompTypeName = null;
    private ListType listType = null;
    private ExportedType clientType = ExportedType.nullCN;
}
