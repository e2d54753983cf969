/*
 * Builds an array of handles from the subclass's array of exported objects the first time it is
 * asked, and keeps it in a cache. Later calls return that cache until setObjectHandles replaces
 * it.
 */
package mellano.epi.proxy.util;

/**
 * Holder for arrays of exported objects. Caches the handles of the held objects.
 */
public abstract class ObjectArrayHolder extends GenericObjectHolder {

    static final long serialVersionUID = 8173017152422326189L;

    // =====================================================================
    // Instance state.
    //=====================================================================
    private  ObjectHandle[] handles = null;

    //=====================================================================
    // Implementation of abstract methods from parent.
    //=====================================================================
   public boolean isArray() {return true;}

    /**
     * A null value returns null and leaves the cache empty, so the next call checks the value
     * again. An array of three objects gives three handles in the same order.
     */
    public ObjectHandle[] getObjectHandles() {
        if(handles != null)
            return handles;

        // getValue must return an ExportedObject array here, or the cast throws
        // ClassCastException.
        ExportedObject[] val = (ExportedObject[]) getValue();
        if(val == null)
            return null;
        handles = new ObjectHandle[val.length];
        for(int i=0; i < val.length; i++)
            handles[i] = val[i].getHandle();
        return handles;
    }

    /**
     * Passing null clears the cache, so the next getObjectHandles rebuilds it from the value.
     */
    public void setObjectHandles(ObjectHandle[] hdls) {
        handles = hdls;
    }

    /**
     * Lets subclasses read the cache without building it.
     */
    protected ObjectHandle[] getHandles() {
        return handles;
    }
}
