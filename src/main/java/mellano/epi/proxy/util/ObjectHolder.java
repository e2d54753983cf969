/*
 * Reads one ExportedObject from the subclass's getValue and caches its handle the first time it is
 * asked.
 */
package mellano.epi.proxy.util;

/**
 * This class implements the component model for generic ExportedObjects.
 * 
 */
public abstract class ObjectHolder extends GenericObjectHolder {
	
	// =====================================================================
	// Instance state.
	//=====================================================================
	static final long serialVersionUID = -707095737438835322L;
	
	private  ObjectHandle handle = null;
	
	//=====================================================================
	// Implementation of abstract methods from parent.
	//=====================================================================
	public boolean isArray() {	return false; }
	
	public ObjectHandle getObjectHandle() {
		if(handle != null)
            return handle;
        // A null value returns null without caching, so a later call tries again. Once set, the
        // cached handle is returned even if the value changes.
        ExportedObject val = (ExportedObject)getValue();
        if(val == null)
            return null;
        handle = val.getHandle();
        return handle;
	}
	
	/**
	 * Null clears the cache for the next getObjectHandle.
	 */
	public void setObjectHandle(ObjectHandle hdl) {
	    handle = hdl;
	}
}
