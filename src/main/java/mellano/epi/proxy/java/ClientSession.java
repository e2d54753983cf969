package mellano.epi.proxy.java;

import mellano.epi.proxy.session.client.SessionInfoCls;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.SparseArray;
import mellano.epi.proxy.util.SparseArrayCls;
import mellano.epi.util.ListSet;
import mellano.epi.util.TypedListSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class extends the regular {@link mellano.epi.proxy.session.client.SessionInfoCls} object
 * with services that are specific to the Java proxy.
 * It also provides a place where we can record all the exported objects related to the session.
 */
public class ClientSession extends SessionInfoCls {
	
		/**
	     * <p>List of all {@link JavaExportedObject} objects used/retrieved during this session,
	     * indexed by the object index of their handle.</p>
	     * <p>This list is never cleaned.</p>
	     */
	   private SparseArray exportedObjects = new SparseArrayCls();

		/**
	     * @param userName
	     * @param passWord
	     * @param connectionName
	     * @param proxyName
	     * @param timeout
	     * @throws RemoteException
	     * @throws ProxyException
	     */
	    public ClientSession(String userName, String passWord, String connectionName, String proxyName, int timeout) throws RemoteException, ProxyException {
	        super(userName, passWord, connectionName, proxyName, timeout);
	    }
	    
	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the {@link ExportedObject} objects in the given array.
	     * @param objs
	     * @return
	     */
	    public static ObjectHandle[] getObjectHandles(ExportedObject[] objs) {
	        // A null array gives null, not an empty array.
	        if (objs == null) {
	            return null;
	        }
	        ObjectHandle[] list = new ObjectHandle[objs.length];
	        for (int i = 0; i < objs.length; i++) {
	            // A null element is not skipped here: calling getHandle() on it throws
	            // NullPointerException.
	            list[i] = objs[i].getHandle();
	        }
	        return list;
	    }

	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the {@link ExportedObject} objects in the given array.
	     * @param objs
	     * @return
	     */
	    public static ObjectHandle[] getObjectHandles(Object[] objs) {
	        if (objs == null) {
	            return null;
	        }
	        ObjectHandle[] list = new ObjectHandle[objs.length];
	        for (int i = 0; i < objs.length; i++) {
	            // An element that is not an ExportedObject throws ClassCastException. A null
	            // element passes the cast but fails on getHandle().
	            ExportedObject o =(ExportedObject)objs[i];
	            list[i] = o.getHandle();
	        }
	        return list;
	    }

	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the non-null {@link ExportedObject} objects in the given list set.
	     * @param objs
	     * @return
	     */
	    public static ListSet getObjectHandles(ListSet objs) {
	        if (objs == null) {
	            return null;
	        }
	        // Null elements are skipped, so the result can be smaller than the input.
	        ListSet retVal = new TypedListSet(ObjectHandle.class);
	        for (Iterator loop = objs.iterator(); loop.hasNext();) {
	            ExportedObject o = (ExportedObject) loop.next();
	            if (o != null) {
	                retVal.add(o.getHandle());
	            }
	        }
	        return retVal;
	    }
	    
	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the non-null {@link ExportedObject} objects in the given list.
	     * @param objs
	     * @return
	     */
	    public static List getObjectHandles(List objs) {
	        if (objs == null) {
	            return null;
	        }
	        // This keeps the order of the non-null elements.
	        List retVal = new ArrayList();
	        for (Iterator loop = objs.iterator(); loop.hasNext();) {
	            ExportedObject o = (ExportedObject) loop.next();
	            if (o != null) {
	                retVal.add(o.getHandle());
	            }
	        }
	        return retVal;
	    }

	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the non-null {@link ExportedObject} objects in the given collection.
	     * @param objs
	     * @return
	     */
	    public static Collection getObjectHandles(Collection objs) {
	        if (objs == null) {
	            return null;
	        }
	        Collection retVal = new TypedListSet(Object.class);
	        for (Iterator loop = objs.iterator(); loop.hasNext();) {
	            ExportedObject o = (ExportedObject) loop.next();
	            if (o != null) {
	                retVal.add(o.getHandle());
	            }
	        }
	        return retVal;
	    }

	    /**
	     * This method is used to return a series of {@link ObjectHandle} objects
	     * corresponding to the non-null {@link ExportedObject} objects in the given set.
	     * @param objs
	     * @return
	     */
	    public static Set getObjectHandles(Set objs) {
	        if (objs == null) {
	            return null;
	        }
	        // Handles equal under equals() collapse into one entry.
	        Set retVal = new HashSet();
	        for (Iterator loop = objs.iterator(); loop.hasNext();) {
	            ExportedObject o = (ExportedObject) loop.next();
	            if (o != null) {
	                retVal.add(o.getHandle());
	            }
	        }
	        return retVal;
	    }
	    
	    
	    /**
	     * This method is used to get the {@link ExportedObject} object for the
	     * given {@link ObjectHandle}, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching it from the proxy and recording it.
	     * @param hdl
	     * @return The “real” exported object
	     * @throws ProxyException 
	     */
	    public ExportedObject getExportedObject(ObjectHandle hdl) throws ProxyException {
	        // A null handle returns null without any call to the proxy.
	        if (hdl == null) {
	            return null;
	        }
	        // A recorded object is reused, so repeated lookups of one object index return the same
	        // instance and make no remote call.
	        ExportedObject retVal = retrieveExportedObject(hdl);
	        if (retVal != null) {
	            return retVal;
	        }
	        try {
	            retVal = objGetFields(hdl, null);
	        } catch (Exception e) {
	            // Any failure, runtime ones included, is wrapped with the internal-error code and
	            // the original cause.
	            throw new ProxyException(Msg.def.get(Msg.expGetExportedObjectCN), e, mellano.epi.proxy.Msg.expProxyInternalCN);
	        }
	        // Only a non-null result is recorded.
	        if (retVal != null) {
	            recordObject(retVal);
	        }
	        return retVal;
	    }
	    
	    /**
	     * This method is used to get the {@link ExportedObject} objects for the
	     * given {@link ObjectHandle} objects, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching them from the proxy and recording them.
	     * @param hdl, a list of {@link ObjectHandle} objects
	     * @return The “real” exported objects
	     * @throws ProxyException 
	     */
	    public ExportedObject[] getExportedObject(ObjectHandle[] hdl) throws ProxyException {
	    	// Null and empty arrays both return null rather than an empty array.
	    	if((hdl==null) || (hdl.length==0)) {
	    		return null;
	    	}
	    	
	    	ArrayList existList = new ArrayList();
	    	ArrayList nonExistList = new ArrayList();
	    	
	    	for (int i = 0; i < hdl.length; i++) {
	    		// A null handle finds nothing and so goes into the fetch list.
	    		ExportedObject foundObj = retrieveExportedObject(hdl[i]);
	    		if(foundObj != null) {
	    			existList.add(foundObj);
	    		}
	    		else {
	    			nonExistList.add(hdl[i]);
	    		}
	        }
	    	
	    	// When every handle is already recorded, no remote call is made.
	    	if(nonExistList.isEmpty()) {
	    		return (ExportedObject[])existList.toArray(new ExportedObject[existList.size()]);
	    	}
	    	
	    	ExportedObject[] retList;
	    	try {
	    		// All misses are fetched in one batched call.
	    		retList=objSeqGetFields((ObjectHandle[])nonExistList.toArray(new ObjectHandle[nonExistList.size()]),null);
	    	} catch (Exception e) {
	    		throw new ProxyException(Msg.def.get(Msg.expGetExportedObjectCN), e, mellano.epi.proxy.Msg.expProxyInternalCN);
	    	}
	    	
	    	// The result lists recorded objects first, then fetched ones in the order the proxy
	    	// returns them. Its order therefore need not follow hdl.
	    	if(retList!=null) {
	    		for (int i = 0; i < retList.length; i++) {
	    			// recordObject ignores a null entry, but existList still receives it.
	    			recordObject(retList[i]);
	    			existList.add(retList[i]);
	    		}
	    	}	    	
	    	return (ExportedObject[])existList.toArray(new ExportedObject[existList.size()]);
	    }

	    /**
	     * This method is used to get the {@link ExportedObject} objects for the
	     * given {@link ObjectHandle} objects, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching them from the proxy and recording them.
	     * @param hdl a collection of {@link ObjectHandle} objects
	     * @return The “real” exported objects
	     * @throws ProxyException 
	     */
	    public Collection getExportedObject(Collection hdl) throws ProxyException {
	        Collection retVal = new TypedListSet(Object.class);
	        // The helper's return value is ignored, so null or empty input yields this empty
	        // collection, not null.
	        getExportedObject(hdl, retVal);
	        return retVal;
	    }
	    
	    /**
	     * This method is used to get the {@link ExportedObject} objects for the
	     * given {@link ObjectHandle} objects, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching them from the proxy and recording them.
	     * @param hdl a list set of {@link ObjectHandle} objects
	     * @return The “real” exported objects
	     * @throws ProxyException 
	     */
	    public ListSet getExportedObject(ListSet hdl) throws ProxyException {
	        ListSet retVal = new TypedListSet(ExportedObject.class);
	        getExportedObject(hdl, retVal);
	        return retVal;
	    }
	    
	    /**
	     * This method is used to get the {@link ExportedObject} objects for the
	     * given {@link ObjectHandle} objects, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching them from the proxy and recording them.
	     * @param hdl a list of {@link ObjectHandle} objects
	     * @return The “real” exported objects
	     * @throws ProxyException 
	     */
	    public List getExportedObject(List hdl) throws ProxyException {
	    	List retVal = new  ArrayList();
	    	getExportedObject(hdl, retVal);
	        return retVal;
	    }
	    
	    
	    /**
	     * This method is used to get the {@link ExportedObject} objects for the
	     * given {@link ObjectHandle} objects, either from the objects recorded in this session
	     * or, when not recorded yet, by fetching them from the proxy and recording them.
	     * @param hdl a set of {@link ObjectHandle} objects
	     * @return The “real” exported objects
	     * @throws ProxyException 
	     */
	    public Set getExportedObject(Set hdl) throws ProxyException {
	    	Set retVal = new  HashSet();
	    	getExportedObject(hdl, retVal);
	        return retVal;
	    }
	    
	    /**
	     * This fills existList in place and returns it. Null or empty hdl returns null and leaves
	     * existList untouched.
	     */
	    private Collection getExportedObject(Collection hdl, Collection existList) throws ProxyException {
	    	if((hdl==null) || (hdl.isEmpty())) {
	    		return null;
	    	}
	    	
	    	Collection nonExistList = new TypedListSet(Object.class);
	    	
	    	try {
	    		for (Iterator loop = hdl.iterator(); loop.hasNext();) {
	    			ObjectHandle foundHdl = (ObjectHandle) loop.next();
	    			// Null handles are skipped here, unlike in the array overload.
	    			if (foundHdl != null) {
	    				ExportedObject foundObj = retrieveExportedObject(foundHdl);
	    				if(foundObj != null) {
	    					existList.add(foundObj);
	    				}
	    				else {
	    					nonExistList.add(foundHdl);
	    				}
	    			}
	    		}
	    	} catch (Exception e) {
	    		// This also wraps the ClassCastException raised by an element that is not an
	    		// ObjectHandle.
	    		throw new ProxyException(Msg.def.get(Msg.expGetExportedObjectCN), e, mellano.epi.proxy.Msg.expProxyInternalCN);
	    	}
	    	
	    	if(nonExistList.isEmpty()) {
	    		return existList;
	    	}
	    	
	    	ExportedObject[] retList;
	    	try {
	    		retList=objSeqGetFields((ObjectHandle[])nonExistList.toArray(new ObjectHandle[0]),null);
	    	} catch (Exception e) {
	    		throw new ProxyException(Msg.def.get(Msg.expGetExportedObjectCN), e, mellano.epi.proxy.Msg.expProxyInternalCN);
	    	}
	    	
	    	if(retList!=null) {
	    		for (int i = 0; i < retList.length; i++) {
	    			recordObject(retList[i]);
	    			existList.add(retList[i]);
	    		}
	    	}	    	
	    	return existList;
	    }
	    
	    /**
	     * This method is used to record the given exported object in the session.
	     * @param obj
	     * @throws ProxyException when the object is not an {@link ExportedObject}.
	     */
	    public void registerExportedObject(Object obj) throws ProxyException {
	    	// Null is ignored without error.
	    	if (obj == null) {
	            return;
	        }
	    	if(obj instanceof ExportedObject){
	    		registerExportedObject((ExportedObject)obj);
	            return;
	    	}
	    	// The message carries the expected type name and the actual class name.
	    	throw new ProxyException(Msg.def.get(Msg.expBadClassTypeCN, "ExportedObject",obj.getClass().getName()), mellano.epi.proxy.Msg.expProxyInternalCN);
	    }
	    
	    /**
	     * This method is used to record the given exported object in the session,
	     * unless an object with the same object index is already recorded.
	     * @param obj
	     * @throws ProxyException
	     */
	    public void registerExportedObject(ExportedObject obj) throws ProxyException {
	        if (obj == null) {
	            return;
	        }
	        // The first object recorded for an object index wins. A later object with the same
	        // index is neither stored nor copied into it.
	        ExportedObject foundObj = retrieveExportedObject(obj.getHandle());
	        if (foundObj == null) {
	            recordObject(obj);
	        }
	    }
	    
	    /**
	     * This method is used to record the given exported objects in the session.
	     * @param obj
	     * @throws ProxyException when one of the objects is not an {@link ExportedObject}.
	     */
	    public void registerExportedObjects(Object[] obj) throws ProxyException {
	        if (obj == null) {
	            return;
	        }
	        // This stops at the first element that is not an ExportedObject; elements before it
	        // stay recorded.
	        for (int i = 0; i < obj.length; i++) {
	            registerExportedObject(obj[i]);
	        }
	    }

	    /**
	     * This method is used to record the given exported objects in the session.
	     * @param obj
	     * @throws ProxyException when one of the objects is not an {@link ExportedObject}.
	     */
	    public void registerExportedObjects(Collection obj) throws ProxyException {
	        if (obj == null) {
	            return;
	        }
	        for (Iterator loop = obj.iterator(); loop.hasNext();) {
	            registerExportedObject(loop.next());
	        }
	    }
	    
	    private void recordObject(ExportedObject o) {
	    	if(o==null) return;
	    	// Recording and lookup lock the same array, so the size check and get in
	    	// retrieveExportedObject see one state.
	    	synchronized (exportedObjects) {
				// The later cast requires a JavaExportedObject. Any other ExportedObject throws
				// ClassCastException after it has already been stored.
				ObjectHandle h=o.getHandle();
				exportedObjects.add(h.getObjectIndex(),o);
				((JavaExportedObject)o).setClientSession(this);
	    	}
	    }

	    private ExportedObject retrieveExportedObject(ObjectHandle hdl){
	    	if(hdl==null) 
	    		return null;
	        int objIndex = hdl.getObjectIndex();
			synchronized (exportedObjects) {
		        int listSize=exportedObjects.size();
				// An index past the last slot returns null instead of reaching get. For example,
				// size 5 covers indexes 0 to 4, so index 5 gives null.
				if ((listSize<=0)||(objIndex>(listSize-1))) {
					return null;
				}
				return (ExportedObject)exportedObjects.get(hdl.getObjectIndex());
			}
	    }
}
