/*
 * Holds the metadata for one proxy: its classes, enums, deployments, name and version. Every
 * instance adds itself to a static list when constructed. initProxies walks that list and
 * initializes each proxy, which registers enums, classes, fields and methods in a name-keyed map.
 * getMetaClass, getMetaEnum, getMetaField and getMetaMethod read that map and return null until
 * initialization has run. A static flag marks code-generation mode; MetaMethod and MetaParam read
 * it during init to skip runtime-only steps, and it is reported as a transient attribute. toString
 * writes the proxy and its classes as XML object elements.
 */
package mellano.epi.proxy.meta;

import mellano.epi.xml.DatTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MetaProxy implements Serializable, DatTransient {

    static final long serialVersionUID = 8918588901148088724L;

    final static MetaProxy[] emptyMetaProxyArray = new MetaProxy[0];

    /**
     * Returns a snapshot array; proxies constructed afterwards are not in it.
     */
    public static MetaProxy[] getProxyList() {
        if (proxyList == null)
            return emptyMetaProxyArray;

        return( ( MetaProxy[] ) proxyList.toArray(
                emptyMetaProxyArray ) );
    }

    /**
     * Registration in the constructor keeps every instance reachable from the static list, and
     * nothing here removes one.
     */
    public MetaProxy() {
        proxyList.add( this );
    }

    public MetaClass[] getClasses() {
        return ( classes );
    }

    public ProxyDeployment[] getDeployments() {
        return ( deployments );
    }

    public ProxyDeployment getDeploymentByName(String name) {
        ProxyDeployment retval = null;

        // A missing or empty deployment list yields null, just as an unmatched name does.
        if (deployments == null || deployments.length < 1)
            return retval;

        for (int i = 0; i < deployments.length; ++i) {
            // Names match case-insensitively through nameEquals, and the first match wins.
            if (deployments[i].nameEquals(name)) {
                retval = deployments[i];
                break;
            }
        }

        return retval;
    }

    public String getDescription() {
        return ( description );
    }

    public MetaEnum[] getEnums() {
        return ( enums );
    }

    public String getKey() {
        return ( key );
    }

    /**
     * 
     * @param name
     * @return
     */
    public static MetaProxy getNamedProxy(String name) {
        MetaProxy retval = null;
        // A linear scan where the first proxy with an equal name wins; a null name throws
        // NullPointerException at the equals call.
        Iterator iterator = proxyList.iterator();

        while (iterator.hasNext()) {
            MetaProxy prx = ( MetaProxy ) iterator.next();

            if (name.equals( prx.getName() )) {
                retval = prx;
                break;
            }
        }

        return ( retval );
    }

    /**
     * 
     * @param eName
     * @return
     */
    public MetaEnum getMetaEnum(String eName) {
        // Enums and classes share one key space. Classes are put after enums, so a class with an
        // enum's name replaces it, and casting that entry to MetaEnum throws ClassCastException.
        return ( (MetaEnum)entities.get(eName) );
    }

    /**
     * 
     * @param cName
     * @return
     */
    public MetaClass getMetaClass(String cName) {
        return ( ( MetaClass ) entities.get( cName ) );
    }

    /**
     * 
     * @param cName
     * @param fName
     * @return
     */
    public MetaField getMetaField(String cName, String fName) {
        // The key has the form "class.field", e.g. "Order.total", the same form init uses when
        // registering fields.
        StringBuffer buf = new StringBuffer();

        buf.append( cName );
        buf.append( '.' );
        buf.append( fName );

        return ( ( MetaField ) entities.get( buf.toString() ) );
    }

    /**
     * 
     * @param cName
     * @param mName
     * @return
     */
    public MetaMethod getMetaMethod(String cName, String mName) {
        // The key is "class.method". Because init registers methods under their plain names, only
        // one of several overloads can be found this way.
        StringBuffer buf = new StringBuffer();

        buf.append( cName );
        buf.append( '.' );
        buf.append( mName );

        return ( ( MetaMethod ) entities.get( buf.toString() ) );
    }

    public String getName() {
        return ( name );
    }

    public String getVersion() {
        return ( version );
    }

    /**
     * Should run once all proxies are built and configured; each proxy registers only its own
     * enums, classes and members.
     */
    public static void initProxies() {
        Iterator iterator = proxyList.iterator();
        MetaProxy proxy = null;

        while (iterator.hasNext()) {
            proxy = ( MetaProxy ) iterator.next();
            proxy.init();
        }
    }

    /**
     * A single static flag covers all proxies, so it must be set before initProxies for MetaMethod
     * and MetaParam to see it.
     */
    public static boolean isCodeGenInit() {
        return ( codeGenInit );
    }

    /**
     * 
     * @param val
     */
    public static void setCodeGenInit(boolean val) {
        codeGenInit = val;
    }
    
    /**
     * 
     * @param newValue
     */
    public void setDeployments(ProxyDeployment[] newValue) {
        deployments = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setClasses(MetaClass[] newValue) {
        classes = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setDescription(String newValue) {
        description = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setEnums(MetaEnum[] newValue) {
        enums = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setName(String newValue) {
        name = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setKey(String newValue) {
        key = newValue;
    }

    /**
     * 
     * @param newValue
     */
    public void setVersion(String newValue) {
        version = newValue;
    }

    public String toString() {
        // A null class list is written as an empty list.
        MetaClass[] clsArray = (getClasses() == null) ? new MetaClass[0] : getClasses();

        StringBuffer buf = new StringBuffer();

        buf.append( "\n<object" );
        buf.append( " class=\"mellano.epi.proxy.meta.MetaProxyDefinition\"" );
        buf.append( " id=\"" + getName() + "\">\n" );
        buf.append( "   <attr name=\"Name\">" + getName() + "</attr>\n" );
        buf.append( "   <attr name=\"Version\">" + getVersion() + "</attr>\n" );
        buf.append( "<list name=\"classes\">\n" );

        for (int i = 0; i < clsArray.length; i ++) {
            buf.append(
                "   <refer class=\"mellano.epi.proxy.meta.MetaClass\"" + " id=\"" );
            buf.append( clsArray [i] .getName() + "\"/>\n" );
        }

        buf.append( "</list>\n" );
        buf.append( "</object>\n" );

        // Full class definitions follow the proxy element, each one produced by the class's own
        // toString.
        for (int i = 0; i < clsArray.length; i ++) {
            buf.append( clsArray [i] .toString() );
        }

        return ( buf.toString() );
    }

    //
    // Static data.
    //
    private static boolean codeGenInit = false;
    private static Collection proxyList = new ArrayList();

    //
    // Private data.
    //
    private String name = null;
    private String description = null;
    private String key = null;
    private MetaClass[] classes = null;
    private MetaEnum[] enums = null;
    // the version.
    private String version = null;
    private ProxyDeployment[] deployments = null;

    /**
     * Filled by init: enums and classes are keyed by plain name, and fields and methods by
     * "class.member".
     */
    private final HashMap entities = new HashMap() ;

    private void init() {
    	// Without classes nothing is registered, not even enums.
    	if ( classes == null )
    		return;

    	StringBuffer buf = new StringBuffer();
        MetaField[] fields = null;
        MetaMethod[] methods = null;

    	MetaClass cls = null;
        MetaEnum metaenum = null;
        // Enums come first, then every class in pass 1, then members in pass 2. As a result, each
        // class of this proxy is already in the map before any of its fields or methods is
        // initialized, whatever order the classes are listed in.
        try {
            if (enums != null) {
                for (int j = 0; j < enums.length; j ++) {
                    metaenum = enums[j];
                    metaenum.init( this );
                    entities.put( metaenum.getName(), metaenum);
                }
            }

            //
            // Pass 1 - init classes.
            //
            for(int i =0; i < classes.length; i ++) {
                cls = classes[i];
                cls.init( this );
                entities.put( cls.getName(), cls );
            }

            //
            // Pass 2 - init rest.
            //

            for(int i =0; i < classes.length; i ++) {
                cls = classes[i];
        		fields = cls.getFields();
                if (fields != null) {
                    for (int j = 0; j < fields.length; j ++) {
                        MetaField fld = fields[j];
                        fld.init( this );
                        // Ranks are 1-based positions in the class's array, e.g. the third field
                        // gets rank 3; methods are ranked the same way.
                        fld.setRank( j + 1 );
                        // The buffer is reused across members, so it is cleared before each key is
                        // built.
                        buf.delete( 0, buf.length() );
                        buf.append( cls.getName() );
                        buf.append( '.' );
                        buf.append( fld.getName() );
                        entities.put( buf.toString(), fld );
                    }
                }

                methods = cls.getMethods();
                if (methods != null) {
                    for (int j = 0; j < methods.length; j ++) {

                        MetaMethod method = methods[j];
                        // a method may already have been initialized earlier
                        if (!method.initialized)
                            method.init( this );
                        method.setRank( j + 1 );
                        buf.delete( 0, buf.length() );
                        buf.append( cls.getName() );
                        buf.append( '.' );
                        buf.append( method.getName() );
                        // Overloads share a name, so each later overload replaces the earlier one
                        // under the same key.
                        entities.put( buf.toString(), method );
                    }
                }
            }
        }
        catch (MetaDataException metaEx) {
        	metaEx.printStackTrace();
        	// Any metadata error aborts initialization with an unchecked exception; entries
        	// registered before the failure stay in the map.
        	throw new RuntimeException("session meta data initialization failed", metaEx);
        }
    }

    /**
     * The CodeGenInit attribute is not persisted.
     */
    public Collection getTransientAttributes() {
        // Builds a new list on each call, so callers may modify it.
        List rtn = new ArrayList();
        rtn.add("CodeGenInit");
        return rtn;
    }

}
