package mellano.epi.proxy.session.bean;

import mellano.epi.event.EventConsumer;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.proxy.Msg;
import mellano.epi.proxy.meta.MetaClass;
import mellano.epi.proxy.meta.MetaMethod;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ProxyHelper;
import mellano.epi.proxy.util.ProxyIllegalArgumentException;
import mellano.epi.proxy.util.SparseArray;
import mellano.epi.proxy.util.SparseArrayCls;
import mellano.epi.reflect.BusinessObject;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.InternalSessionContext;
import mellano.epi.session.SessionCallback;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.ListSet;
import mellano.epi.util.UniqueList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class serves as a repository to keep the state on any object that is
 * referenced in proxy of the application server. Server objects are registered
 * under an index and handed to the client side as object handles, which can
 * later be resolved back to the server objects.
 * <p>
 * An instance of this class is created for each session and registered under
 * the session id of that session.
 * </p>
 */
public class ProxySessionContext
{
    /**
     * Holds a registered server object together with its object handle. The
     * ObjectContext is refered to by index, the index is refered to by the
     * server object.
     */
    private static class ObjectContext
    {
        private Object srvObj = null;

        private ObjectHandle objHndl = null;

        /**
         * objHndl is set only after the context has received its index in refObjects.
         */
        private ObjectContext(Object obj)
        {
            srvObj = obj;
        }
    }

    /**
     * Maintains a map of proxy session context indexed by session ids. One
     * instance of this class would be created and provided as callback for
     * capturing events of the proxy session context.
     */
    private static class ProxyContextMap implements SessionCallback
    {
        /**
         * Created when the outer class is initialised. Its constructor registers it as a session
         * callback, so the session layer can report session changes to it.
         */
        static ProxyContextMap singletonMap = new ProxyContextMap();

        /**
         * Shared by all sessions, so it is a concurrent map created through the compatibility
         * helper.
         */
        private Map proxyContextMap = 
            JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

        private ProxyContextMap()
        {
            EpiSessionContext.addCallbackHandler(this);
        }

        /**
         * Nothing is registered here; a proxy context puts itself into the map when it is
         * constructed.
         */
        public void add(EpiSessionContext sessionCtx)
        {
        }

        public ProxySessionContext get(EpiSessionId sessionId)
        {
            return (ProxySessionContext) proxyContextMap.get(sessionId);
        }

        public void put(EpiSessionId sessionId, ProxySessionContext proxyCtx)
        {
            proxyContextMap.put(sessionId, proxyCtx);
        }

        public ProxySessionContext remove(EpiSessionId sessionId)
        {
            return (ProxySessionContext) proxyContextMap.remove(sessionId);
        }

        /**
         * Drops the context registered under the session's id. The context's own objects are not
         * cleared here.
         */
        public void remove(EpiSessionContext sessionCtx)
        {
            proxyContextMap.remove(sessionCtx.getSessionId());
        }

        /**
         * The stored context is left unchanged on reset.
         */
        public void reset(EpiSessionContext sessionCtx)
        {
        }
    }

    /**
     * Shared by all sessions and keyed by Locale.toString(), so each locale gets one Msg instance
     * that is reused across sessions.
     */
    private static Map mLocalizedMsgs = 
        JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

    private static final Log log = LogManagerCls
            .findLog(ProxySessionContext.class);

    static final Class thisClass = ProxySessionContext.class;

    /**
     * Null until setProxy is called. Most lookups dereference it, so setProxy must come first.
     */
    private MetaProxy proxy = null;

    private EventConsumer eventConsumer = null;

    private SparseArray refObjects = new SparseArrayCls();

    /**
     * refObjects maps an index to its ObjectContext, and objIndexMap maps the server object back
     * to that index. Both are changed together: every index held in objIndexMap names a slot in
     * refObjects that holds the same object.
     */
    private Map objIndexMap = new HashMap();

    /* needed to sync up the locale with an epi session */
    private EpiSessionContext epiSessContext = null;

    /* localized messages */
    private Msg localizedMsg = new Msg(Locale.getDefault());

    /**
     * Creates the proxy session context for the session of the given internal
     * session context and registers it under that session's id.
     * 
     * @param iContext
     */

    public ProxySessionContext(InternalSessionContext iContext)
    {
        // Map.put replaces any context already registered under the same session id.
        epiSessContext = iContext.getEpiSessionContext();
        /* Now register for stateful session */
        ProxyContextMap.singletonMap.put(epiSessContext.getSessionId(), this);
    }

    /**
     * Returns the event consumer associated with the proxy session context.
     * 
     * @return the event consumer associated with the proxy session context.
     */
    public EventConsumer getEventConsumer()
    {
        return eventConsumer;
    }

    /**
     * Returns an ExportedObject for the given ObjectHandle
     * 
     * @param objHndl
     *            An ObjectHandle.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return An ExportedObject
     */
    public ExportedObject getExportedObject(ObjectHandle objHndl,
            int[] fieldRanks) throws ProxyException
    {
        ExportedObject expObj = null;
        if (objHndl != null)
        {
            // Needs setProxy first. A handle whose class is not exported is rejected with
            // expInvalidObjHandleCN, the same code lookupObject uses for an index outside
            // refObjects.
            MetaClass metaCls = proxy.getMetaClass(objHndl.getClassName());
            if (metaCls == null)
            {
                // The given class is not exported
                throw new ProxyIllegalArgumentException(localizedMsg.get(Msg.expInvalidObjHandleCN,
                        objHndl.toString()), Msg.expInvalidObjHandleCN);

            }

            ProxyHelper clsHelper = metaCls.getClsHelper();
            // fieldRanks is passed on unchanged.
            expObj = clsHelper.createClientObject(this, objHndl, fieldRanks);
        }
        return expObj;
    }

    /**
     * Returns an ExportedObject for the given server object.
     * 
     * @param srvObj
     *            A server object.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return An ExportedObject
     */
    public ExportedObject getExportedObject(Object srvObj, int[] fieldRanks)
            throws ProxyException
    {
        ExportedObject expObj = null;
        if (srvObj != null)
        {
            ObjectHandle objHndl = getObjectHandle(srvObj);
            expObj = getExportedObject(objHndl, fieldRanks);
        }
        return expObj;
    }

    /**
     * Returns an array of ExportedObjects for the given array of server
     * objects.
     * 
     * @param srvObjs
     *            An array of server objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return An array of ExportedObjects
     */
    public ExportedObject[] getExportedObjects(Object[] srvObjs,
            int[] fieldRanks) throws ProxyException
    {
        ExportedObject[] expObjs = null;
        if (srvObjs != null)
        {
            // Positions match the input, and null entries stay null.
            expObjs = new ExportedObject[srvObjs.length];
            for (int i = 0; i < expObjs.length; i++)
            {
                expObjs[i] = getExportedObject(srvObjs[i], fieldRanks);
            }
        }
        return expObjs;
    }

    /**
     * Returns an array of ExportedObjects for the given array of ObjectHandles.
     * 
     * @param objHndls
     *            An array of ObjectHandles.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return An array of ExportedObjects
     */
    public ExportedObject[] getExportedObjects(ObjectHandle[] objHndls,
            int[] fieldRanks) throws ProxyException
    {
        ExportedObject[] expObjs = null;
        if (objHndls != null)
        {
            expObjs = new ExportedObject[objHndls.length];
            // Positions match the input, and null handles give null entries.
            for (int i = 0; i < expObjs.length; i++)
            {
                expObjs[i] = getExportedObject(objHndls[i], fieldRanks);
            }
        }
        return expObjs;
    }

    /**
     * Populates exported objects in the given collection for the given server
     * objects.
     * 
     * @param Collection
     *            srvObjs A collection of server objects.
     * @param Collection
     *            expObjs An empty collection to be populated with exported
     *            objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return Collection The given collection, populated with the exported
     *         objects.
     */
    public Collection getExportedObjects(Collection srvObjs, Collection expObjs,
            int[] fieldRanks) throws ProxyException
    {
        if (srvObjs != null)
        {
            Iterator loop = srvObjs.iterator();
            while (loop.hasNext())
            {
                // Null server objects are kept as null entries here. The Set and ListSet forms may
                // merge equal results.
                expObjs.add(getExportedObject(loop.next(), fieldRanks));
            }
        }
        return expObjs;
    }

    /**
     * Returns exported objects for given server objects in Collection. Each
     * server object is looked up and the results are accumulated in a
     * Collection which is then returned.
     * 
     * @param Collection
     *            srvObjs A collection of server objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return Collection The collection containing exported objects.
     */
    public Collection getExportedObjects(Collection srvObjs, int[] fieldRanks)
            throws ProxyException
    {
        // The overloads for Collection, List, Set and ListSet all fill a new target through this
        // method, so null handling and duplicates behave the same apart from the target type.
        return getExportedObjects(srvObjs, new ArrayList(), fieldRanks);
    }

    /**
     * Returns exported objects for given server objects in a List. Each server
     * object is looked up and the results are accumulated in a List which is
     * then returned.
     * 
     * @param List
     *            srvObjs A list of server objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return List The lookup results in a List.
     */
    public List getExportedObjects(List srvObjs, int[] fieldRanks)
            throws ProxyException
    {
        List retVal = new ArrayList();
        getExportedObjects(srvObjs, retVal, fieldRanks);
        return retVal;
    }

    /**
     * Returns exported objects for given server objects in a Set. Each server
     * object is looked up and the results are accumulated in a Set which is
     * then returned.
     * 
     * @param Set
     *            srvObjs A set of server objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return Set The lookup results in a Set.
     */
    public Set getExportedObjects(Set srvObjs, int[] fieldRanks)
            throws ProxyException
    {
        // Equal exported objects collapse into one entry, so the result can be smaller than the
        // input.
        HashSet retVal = new HashSet();
        getExportedObjects(srvObjs, retVal, fieldRanks);
        return retVal;
    }

    /**
     * Returns ExportedObjects for given server objects in a ListSet. Each
     * server object is looked up and the results are accumulated in a ListSet
     * which is then returned.
     * 
     * @param ListSet
     *            srvObjs A ListSet of server objects.
     * @param fieldRanks
     *            The ranking of the field to retrieve, this number must be the
     *            relative to the interface defined, without the
     *            ExportedObject/BusinessObject fields; cannot be null
     * 
     * @return ListSet The lookup results in a ListSet.
     */
    public ListSet getExportedObjects(ListSet srvObjs, int[] fieldRanks)
            throws ProxyException
    {
        UniqueList retVal = new UniqueList();
        getExportedObjects(srvObjs, retVal, fieldRanks);
        return retVal;
    }

    /**
     * Returns the locale of the epi session context associated with it
     * 
     * @return the client's locale in effect
     */
    public Locale getLocale()
    {
        // Read from the epi session rather than from localizedMsg, so it reflects setLocale and
        // also any locale set directly on the session.
        return epiSessContext.getLocale();
    }

    /**
     * returns msg repository locale specific messages
     */
    public Msg getLocalizedMsg()
    {
        return localizedMsg;
    }

    /**
     * Resolves the proxy context of the current session and returns null when there is no current
     * session or it has no proxy context. The object is registered as a side effect, and the
     * handle is returned in string form, which getServerObject parses back.
     */
    public static String getClientObjectHandle(Object srvObj)
            throws ProxyException
    {
        EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
        String retval = null;
        if (ctx != null)
        {
            EpiSessionId id = ctx.getSessionId();
            ProxySessionContext proxyCtx = ProxyContextMap.singletonMap.get(id);
            if (proxyCtx != null)
            {
                ObjectHandle handle = proxyCtx.getObjectHandle(srvObj);
                if (handle != null)
                {
                    retval = handle.toString();
                }
            }
        }
        return retval;
    }

    /**
     * Returns an ObjectHandle for a given server based object.
     * 
     * @param srvObj
     *            The server based object
     * @return ObjectHandle The handle for the given server based object
     * @exception ProxyException
     *                if an error occurs
     */
    public ObjectHandle getObjectHandle(Object srvObj)
            throws ProxyException
    // put obj in proxy context and return the handle
    {
        ObjectHandle objHndl = null;
        ObjectContext objCtx = null;
        // IllegalArgumentException and IndexOutOfBoundsException raised while registering are
        // rethrown as ProxyException with expProxyInternalCN.
        try
        {
            if (srvObj != null)
            /* If the object is already registered, dont register it again */
            {
                // The lookup uses the server object's equals and hashCode, so two distinct objects
                // that compare equal share one index and one handle.
                Integer index = (Integer) objIndexMap.get(srvObj);

                if (index == null)
                {
                    String objClsName = null;
                    String expClsName = getExportedClsName(srvObj);
                    // expClassNotExportedCN means no class in the object's superclass chain is
                    // exported. Nothing has been added to refObjects or objIndexMap yet at this
                    // point.
                    if (expClsName == null)
                    {
                        objClsName = srvObj.getClass().getName();

                        throw new ProxyException(localizedMsg.get(Msg.expClassNotExportedCN, proxy
                                .getName(), objClsName), Msg.expClassNotExportedCN);
                    }
                    objClsName = expClsName;
                    // The slot in refObjects is taken before the handle exists, because the handle
                    // carries the index that the slot receives. The handle is stored back into
                    // this context further down.
                    objCtx = new ObjectContext(srvObj);
                    // write the newly created object to sparse array
                    index = JdkCompatibilityHelperFactory.get().makeInteger(refObjects.add(objCtx));
                    
                    // retrieve metaclass from new retrieved class
                    MetaClass metaCls = proxy.getMetaClass(expClsName);
                    
                    // If class is BusinessObject, get primary key
                    String key = null;
                    // metaCls is not null here, because getExportedClsName only returns a name the
                    // proxy has a meta class for. A business object's primary key goes into the
                    // handle as text, and a null key leaves the handle with a null key.
                    if (metaCls.isBusinessObject())
                    {
                        Serializable ser = ((BusinessObject) srvObj)
                                .getPrimaryKey();
                        if (ser != null)
                        {
                            key = ser.toString();
                        }
                    }
                    
                    // create new object handle
                    objHndl = new ObjectHandle(objClsName, index.intValue(), key);

                    // Later calls for the same object find its index and return this stored handle
                    // instead of building a new one.
                    objCtx.objHndl = objHndl;

                    // add it to mapping
                    objIndexMap.put(srvObj, index);
                }
                else
                // found serverObj in map
                {
                    objCtx = (ObjectContext) refObjects.get(index);
                    objHndl = objCtx.objHndl;
                }
            }
            // A null server object yields a null handle, and nothing is registered.
            return objHndl;
        }
        catch (IllegalArgumentException e)
        {
            // catch IllegalArgument and change it to ProxyException
            throw new ProxyException(e, Msg.expProxyInternalCN);
        }
        catch (IndexOutOfBoundsException e)
        {
            // catch IndexOutOfBounds and change it to ProxyException
            throw new ProxyException(e, Msg.expProxyInternalCN);
        }
    }

    /**
     * Returns an array of ObjectHandles for the given array of server based
     * object.
     * 
     * @param srvObjs
     *            Array of server based objects.
     * @return ObjectHandle[] Array of ObjectHandles for the given array of
     *         server based object.
     * @exception ProxyException
     *                if an error occurs
     */
    public ObjectHandle[] getObjectHandles(Object[] srvObjs)
            throws ProxyException
    {
        ObjectHandle[] objHndls = null;
        if (srvObjs != null)
        {
            objHndls = new ObjectHandle[srvObjs.length];
            // Positions match the input; a null server object gives a null handle.
            for (int i = 0; i < objHndls.length; i++)
            {
                objHndls[i] = getObjectHandle(srvObjs[i]);
            }
        }
        return objHndls;
    }

    /**
     * Returns the handles of the objects of the given exported class that this
     * context holds, in index order.
     * 
     * @param clsName
     *            The name of an exported class.
     * @return ObjectHandle[] The handles of the objects of that class.
     */
    public ObjectHandle[] getObjectHandles(String clsName)
    {
        List hdls = new ArrayList();
        Iterator loop = refObjects.iterator();
        while (loop.hasNext())
        {
            ObjectHandle hdl = ((ObjectContext) loop.next()).objHndl;
            if (hdl.getClassName().equals(clsName))
                hdls.add(hdl);
        }
        return (ObjectHandle[]) hdls.toArray(new ObjectHandle[hdls.size()]);
    }

    /**
     * Returns a collection of proxies for the given collection of server based
     * object.
     * 
     * @return Collection The collection of proxies for the given collection of
     *         server based object.
     * 
     * @param Collection
     *            srvObjs A collection of server based objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public Collection getObjectHandles(Collection srvObjs)
            throws ProxyException
    {
        // A new ArrayList is filled, so the order follows the iteration order of srvObjs.
        return getObjectHandles(srvObjs, new ArrayList());
    }

    /**
     * Returns a list of proxies for the given list of server based object.
     * 
     * @return List The list of proxies for the given list of server based
     *         object.
     * 
     * @param List
     *            srvObjs A list of server based objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public List getObjectHandles(List srvObjs) throws ProxyException
    {
        ArrayList retVal = new ArrayList();
        getObjectHandles(srvObjs, retVal);
        return retVal;
    }

    /**
     * Returns a set of ObjectHandles for the given set of server based object.
     * 
     * @return Set The set of ObjectHandles for the given set of server based
     *         object.
     * 
     * @param Set
     *            srvObjs A set of server based objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public Set getObjectHandles(Set srvObjs) throws ProxyException
    {
        HashSet retVal = new HashSet();
        getObjectHandles(srvObjs, retVal);
        return retVal;
    }

    /**
     * Returns an UniqueList of proxies for the given ListSet of server based
     * object.
     * 
     * @return ListSet The UniqueList of proxies for the given ListSet of
     *         server based object.
     * 
     * @param ListSet
     *            srvObjs A set of server based objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public ListSet getObjectHandles(ListSet srvObjs) throws ProxyException
    {
        UniqueList retVal = new UniqueList();
        getObjectHandles(srvObjs, retVal);
        return retVal;
    }

    /**
     * Populates collection of object handles <code>objHndls</code> with the
     * handles from collection of proxies <code>srvObjs</code>.
     * 
     * @return Collection Collection of object handles <code>objHndls</code>.
     * @param Collection
     *            objHndls Collection to write object handles to
     * @param Collection
     *            srvObjs Collection of proxies.
     * @exception ProxyException
     *                if an error occurs
     */
    public Collection getObjectHandles(Collection srvObjs, Collection objHndls)
            throws ProxyException
    {
        if (srvObjs != null)
        {
            Iterator loop = srvObjs.iterator();

            while (loop.hasNext())
            {
                Object foundObj = loop.next();
                // Null elements are skipped, so the result can be shorter than the input. The
                // array form keeps a null at the same position instead.
                if (foundObj != null)
                    objHndls.add(getObjectHandle(foundObj));
            }
        }
        return objHndls;
    }

    /**
     * This provides access to the proxy instance associated with it
     * 
     * @return the proxy instance associated with it
     */
    public MetaProxy getProxy()
    {
        return proxy;
    }

    /**
     * Reverses getClientObjectHandle: the string is parsed with the ObjectHandle(String)
     * constructor and looked up in the current session's context. A null string, no current
     * session or no proxy context each give null.
     */
    public static Object getServerObject(String clientHandle)
            throws ProxyException
    {
        EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
        Object retval = null;
        if (clientHandle != null && ctx != null)
        {
            EpiSessionId id = ctx.getSessionId();
            ProxySessionContext proxyCtx = ProxyContextMap.singletonMap.get(id);
            if (proxyCtx != null)
            {
                ObjectHandle handle = new ObjectHandle(clientHandle);
                retval = proxyCtx.lookupObject(handle);
            }
        }
        return retval;
    }

    /**
     * returns the method associated with the given class and method name
     * 
     * @param - className the name of the class of which the method is a member
     *        of.
     * @param - methodName the method name.
     * 
     * @exception thrown
     *                if no method has been found.
     */
    public MetaMethod lookupMethod(String className, String methodName)
            throws ProxyException
    {
        // expInvalidClassNameCN means the class is unknown to the proxy; expInvalidMethodNameCN
        // means the class is exported but the method is not.
        MetaMethod method = proxy.getMetaMethod(className, methodName);
        if (method == null)
        {
            MetaClass cls = proxy.getMetaClass(className);
            if (cls == null)
            {
                throw new ProxyIllegalArgumentException(localizedMsg.get(Msg.expInvalidClassNameCN,
                        className), Msg.expInvalidClassNameCN);
            }
            else
            {
                // Method is not exported by this Proxy class
                throw new ProxyIllegalArgumentException(localizedMsg.get(Msg.expInvalidMethodNameCN,
                        className), Msg.expInvalidMethodNameCN);
            }
        }
        return method;
    }

    /**
     * Returns a server based object for the given object handle
     * 
     * @return Object The looked up server based object.
     * @param ObjectHandle
     *            objHndl The ObjectHandle to lookup the server based object.
     * @exception ProxyException
     *                if an error occurs
     */
    public Object lookupObject(ObjectHandle objHndl) throws ProxyException
    {
        // A null handle resolves to null, and so does a handle whose class name is not exported;
        // neither one fails.
        if (objHndl == null)
        {
            return null;
        }
        Object srvObj = null;
        try
        {
            // Objects of classes that are not exported resolve to null
            if (getProxy().getMetaClass(objHndl.getClassName()) != null)
            {
                // An index outside refObjects is reported below as ProxyIllegalArgumentException
                // expInvalidObjHandleCN; a released index resolves to null.
                int index = objHndl.getObjectIndex();
                /* get the exported object context for this index */
                ObjectContext objCtx = (ObjectContext) refObjects.get(index);
                if (objCtx != null)
                {
                    srvObj = objCtx.srvObj;
                }
            }
            return srvObj;
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new ProxyIllegalArgumentException(localizedMsg.get(Msg.expInvalidObjHandleCN,
                    objHndl.toString()), Msg.expInvalidObjHandleCN, e);
        }
    }

    /**
     * Returns an array of server based objects for the given array of object
     * handles.
     * 
     * @return ArrayList The list containing server based objects.
     * @param ObjectHandle[]
     *            objHndls The array of object handles to lookup server based
     *            objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public ArrayList lookupObjects(ObjectHandle[] objHndls)
            throws ProxyException
    {
        ArrayList srvObjs = new ArrayList();
        if (objHndls != null)
        {
            // Positions match the input; a null handle adds a null entry.
            for (int i = 0; i < objHndls.length; i++)
            {
                srvObjs.add(lookupObject(objHndls[i]));
            }
        }
        return srvObjs;
    }

    /**
     * Returns a Collection of server based objects for the given Collection of
     * object handles.
     * 
     * @return Collection The Collection containing server based objects.
     * @param Collection
     *            objHndls The Collection of object handles to lookup server
     *            based objects.
     * @exception ProxyException
     *                if an error occurs
     */

    public Collection lookupObjects(Collection objHndls) throws ProxyException
    {
        return lookupObjects(objHndls, new ArrayList());
    }

    /**
     * Returns a List of server based objects for the given List of object
     * handles.
     * 
     * @return List The List of server based objects.
     * @param List
     *            objHndls The List of object handles to lookup server based
     *            objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public List lookupObjects(List objHndls) throws ProxyException
    {
        ArrayList srvObjs = new ArrayList();
        lookupObjects(objHndls, srvObjs);
        return srvObjs;
    }

    /**
     * Returns a Set of server based objects for the given Set of object handles.
     * 
     * @return Set The Set of server based objects.
     * @param Set
     *            objHndls The Set of object handles to lookup server based
     *            objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public Set lookupObjects(Set objHndls) throws ProxyException
    {
        HashSet srvObjs = new HashSet();
        lookupObjects(objHndls, srvObjs);
        return srvObjs;
    }

    /**
     * Returns a ListSet of server based objects for the given ListSet of object
     * handles.
     * 
     * @return ListSet The ListSet containing server based objects.
     * @param ListSet
     *            objHndls The ListSet of object handles to lookup server based
     *            objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public ListSet lookupObjects(ListSet objHndls) throws ProxyException
    {
        UniqueList srvObjs = new UniqueList();
        lookupObjects(objHndls, srvObjs);
        return srvObjs;
    }

    /**
     * Populates collection of server objects <code>srvObjs</code> with the
     * objects from collection of object handles <code>objHndls</code>.
     * 
     * @return Collection Collection of server objects <code>srvObjs</code>.
     * @param Collection
     *            objHndls Collection of object handles.
     * @param Collection
     *            srvObjs Collection of server objects.
     * @exception ProxyException
     *                if an error occurs
     */
    public Collection lookupObjects(Collection objHndls, Collection srvObjs)
            throws ProxyException
    {
        // A null or empty input returns the target collection untouched.
        if ((objHndls == null) || (objHndls.isEmpty()))
        {
            return srvObjs;
        }
        Iterator loop = objHndls.iterator();
        while (loop.hasNext())
        {
            ObjectHandle hdl = (ObjectHandle) loop.next();
            // Null handles are skipped here, while the array form adds a null result for them.
            // Every non-null element must be an ObjectHandle, or a ClassCastException is thrown.
            if (hdl != null)
            {
                srvObjs.add(lookupObject(hdl));
            }
        }
        return srvObjs;
    }

    /**
     * Removes the entries for the proxy session context associated with the
     * given session id.
     * 
     * @param id
     *            The given session id.
     */
    public static void remove(EpiSessionId id)
    {
        // Only the registered objects are dropped. The context stays in the session map and can
        // register objects again; the map entry itself is removed only through
        // ProxyContextMap.remove.
        ProxySessionContext proxyCtx = ProxyContextMap.singletonMap.get(id);
        if (proxyCtx != null)
        {
            /* Clear the hash map and sparse array for cleaning up memory */
            proxyCtx.objIndexMap.clear();
            proxyCtx.refObjects.clear();
        }
    }

    /**
     * Removes the server object registered under the given index.
     * 
     * @param index
     */
    public void removeObject(int index)
    {
        // When refObjects.remove returns null, objIndexMap is left unchanged.
        ObjectContext objCtx = (ObjectContext) refObjects.remove(index);
        if (objCtx != null)
        {
            if (log.canLogDebug())
            {
                StringBuffer buf = new StringBuffer();
                buf.append("Releasing ").append(objCtx.srvObj.toString())
                        .append('\n');
                log.debug(buf.toString());
            }

            // Removing the reverse entry as well means a later getObjectHandle for the same object
            // registers it again, under whatever index refObjects.add then returns.
            objIndexMap.remove(objCtx.srvObj);
        }
    }

    /**
     * Removes the server object corresponding to the object handle.
     * 
     * @param objHndl
     */
    public void removeObject(ObjectHandle objHndl)
    {
        if (objHndl != null)
        {
            removeObject(objHndl.getObjectIndex());
        }
    }

    /**
     * 
     * Sets the event consumer for the proxy instance associated with this
     * context.
     * 
     * @param evtCnsmr
     *            The event consumer to be set.
     */
    public void setEventConsumer(EventConsumer evtCnsmr)
    {
        eventConsumer = evtCnsmr;
    }

    /**
     * Sets the locale of the localized messages and of the epi session context
     * associated with it
     * 
     * @param locale
     *            the locale to be set
     */
    public void setLocale(Locale locale)
    {
        // Reuses the Msg cached for this locale string and creates and caches one on first use. A
        // null locale throws NullPointerException before anything changes.
        localizedMsg = (Msg) mLocalizedMsgs.get(locale.toString());
        if (localizedMsg == null)
        {
            localizedMsg = new Msg(locale);
            mLocalizedMsgs.put(locale.toString(), localizedMsg);
        }
        // keep the epi session context in sync
        epiSessContext.setLocale(locale);
    }

    /**
     * Sets the proxy instance to be used on this context.
     * 
     * @param prx
     *            The proxy instance to be set.
     */
    public void setProxy(MetaProxy prx)
    {
        proxy = prx;
    }

    /**
     * Returns the name of the first exported class going up through super
     * classes of given Object.
     * 
     * @param obj
     *            The given object.
     * @return String The name of the first exported class going up through
     *         super classes of given Object.
     */
    protected String getExportedClsName(Object obj)
    {
        // Walks from the runtime class up the superclass chain and returns the first name the
        // proxy exports, or null when none is exported. Interfaces are not consulted. For example,
        // with C extends B extends A and only B exported, an instance of C yields the name of B.
        // The walk ends after Object, whose superclass is null.
        Class superCls = obj.getClass();
        String superClsName = superCls.getName();
        boolean isExported = false;

        while (superClsName != null && !isExported)
        {
            if (proxy.getMetaClass(superClsName) == null)
            {
                superCls = superCls.getSuperclass();
                if (superCls != null)
                {
                    superClsName = superCls.getName();
                }
                else
                {
                    superClsName = null;
                }
            }
            else
            {
                // class is exported
                isExported = true;
            }
        }

        return superClsName;
    }
    
}
