/*
 * Describes one method parameter in the proxy metadata by adding a direction kind, input or
 * inputOutput, to the typed-entity type data. The constructors set the kind, and the default is
 * input. init first runs the typed-entity step, which derives the list and client types. For
 * inputOutput parameters only, it then works out a holder class name and, outside code generation,
 * loads that class. getExportedClassName and getEncodedClassName substitute holder or component
 * names for inputOutput parameters, and toString writes the parameter as an XML object element.
 */
package mellano.epi.proxy.meta;

import mellano.epi.proxy.Msg;
import mellano.epi.proxy.util.ExportedType;
import mellano.epi.proxy.util.ListType;

import java.io.Serializable;

public class MetaParam extends MetaTypedEntity implements Serializable {

    static final long serialVersionUID = 6929391237793915170L;

    /**
     * One shared input parameter named "this" of object type; MetaMethod.init places this same
     * instance at index 0 of every non-static method's parameters, so any change to it is seen by
     * all of them.
     */
    public final static MetaParam thisParam =
        new MetaParam("this", ExportedType.objCN, MetaParamKind.inputCN);

    public MetaParam() {
        kind = MetaParamKind.inputCN;
    }

    /**
     * 
     * @param name
     * @param type
     * @param kind
     */
    public MetaParam(String name, ExportedType type, MetaParamKind kind) {
        setName(name);
        setServerType(type);
        setKind(kind);
    }

    public String getClientHolderClsName() {
        return ( clientHolderClsName );
    }

    public Class getClientHolderClass() {
        return ( clientHolderClass );
    }
    /**
     * @see mellano.epi.proxy.meta.MetaTypedEntity#getExportedClassName()
     */
    public String getExportedClassName() {
        // Only an inputOutput parameter with an encoded server type gets a string holder name
        // here; every other parameter uses the inherited rule, which gives java.lang.String for
        // encoded non-list types.
        if ((kind != MetaParamKind.inputOutputCN) || !isEncodedType())
            return super.getExportedClassName();

        ListType listType = getListType();
        // An encoded inputOutput value with no list type is carried in a StringHolder.
        if (listType == null)
            return ( "mellano.epi.util.params.StringHolder" );

        // An encoded array maps to StringArrayHolder, while collection, list, set and listset
        // kinds fall through to the server class name.
        if (listType == ListType.arrayCN)
            return ( "mellano.epi.util.params.StringArrayHolder" );

        return super.getExportedClassName();
    }

    public MetaParamKind getKind() {
        return ( kind );
    }

    /**
     * 
     * @param proxy
     * @param metaClass
     * @param metaMethod
     * @throws MetaDataException
     */
    public void init(MetaProxy proxy, MetaClass metaClass, MetaMethod metaMethod)
        throws MetaDataException {
        super.init( proxy, metaClass );

        // Holder data is computed only for inputOutput parameters; input parameters keep
        // clientHolderClsName and clientHolderClass null.
        if (kind == MetaParamKind.inputOutputCN) {
            ExportedType type = getClientType();

            // getClientType is only meaningful because super.init ran just above. Object holders
            // and object arrays are qualified with the proxy name, e.g. proxy "p" and exported
            // name "X" give "p.X".
            if ((type == ExportedType.objCN) ||
                ((type == ExportedType.objListCN) &&
                 (getListType() ==
                  ListType.arrayCN)))
                clientHolderClsName = proxy.getName() + "." +
                    getExportedClassName();
            else
                clientHolderClsName = getExportedClassName();

            // In code-generation mode the class is not loaded and clientHolderClass stays null.
            if (!MetaProxy.isCodeGenInit()) {
                try {
                clientHolderClass = Class.forName(clientHolderClsName);
                }
                catch(ClassNotFoundException notFoundEx) {
                    // The error context is "class.method", e.g. "Order.update", alongside the
                    // parameter and holder names.
                    String paramCtx = metaClass.getName() + "." +
                        metaMethod.getName();
                    throw new MetaDataException ( null, Msg.expClassNotFoundCN,
                            proxy.getName(), paramCtx, getName(),
                            clientHolderClsName, notFoundEx);
                }
            }
        }
    }

    /**
     * A null kind counts as not input; the check compares the integer value rather than the
     * instance.
     */
    public boolean isInputType() {
        if (kind == null)
            return ( false );
        
        if ( kind.value == MetaParamKind.inputEnumValCN)
            return ( true );
        return ( false );
    }

    /**
     * 
     * @param newValue
     */
    public void setKind(MetaParamKind newValue) {
        kind = newValue;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("\n<object class=\"mellano.epi.proxy.meta.MetaParam\"" +
                " id=\"" + getName() + "\">\n");
        bufAddXmlAttr(buf, "name", getName());
        bufAddXmlAttr(buf, "type", getServerType().toString());
        bufAddXmlAttr(buf, "kind", getKind().toString());
        buf.append("</object>\n");

        return ( buf.toString() );
    }

    /**
     * @see mellano.epi.proxy.meta.MetaTypedEntity#getEncodedClassName()
     */
    public String getEncodedClassName() {
        // inputOutput parameters always encode by their component type name, even when they have
        // no list type.
        if (kind == MetaParamKind.inputOutputCN)
            return super.getServerCompTypeName();
        return super.getEncodedClassName();
    }


    //
    // Private data.
    //
    private MetaParamKind kind = null;
    private String clientHolderClsName = null;
    private Class clientHolderClass = null;
}
