/*
 * Holds a Collection of exported objects and builds its handle array in iteration order, not with
 * the array cast the parent uses. It stores the result in the parent's cache, so both classes
 * share one cached array.
 */
package mellano.epi.proxy.util;

import mellano.epi.error.EpiIllegalArgumentException;

import java.util.Collection;
import java.util.Iterator;

/**
 * The component model for ExportedObject collections in Java.
 */
public class ObjectGenericCollectionHolder
    extends ObjectArrayHolder {

    static final long serialVersionUID = -6947152959785746652L;

    // =====================================================================
    // Instance state.
    //=====================================================================
    public  Collection value = null;

    public ObjectGenericCollectionHolder () {}
    public ObjectGenericCollectionHolder(Collection val) {
        value = val;
    } // constructor

    //=====================================================================
    // Implementation of abstract methods from parent.
    //=====================================================================
  public ObjectHandle[] getObjectHandles() {
      ExportedObject obj;

        // A cached array, from an earlier call or from setObjectHandles, is returned even if value
        // has changed since.
        ObjectHandle[] hdls = getHandles();
        if(hdls != null)
            return hdls;

        Collection val = (Collection)getValue();
        if(val == null)
            return null;
	int i = 0;
        // The array is sized before the loop, and each element is cast to ExportedObject. A
        // collection of two objects gives a two-element array filled in iterator order.
        hdls = new ObjectHandle[val.size()];
        for (Iterator loop=val.iterator(); loop.hasNext();) {
	    obj = (ExportedObject)loop.next();
            hdls[i] = obj.getHandle();
	    i++;
	} //for
	// Storing through setObjectHandles makes the next call return at the early cache check.
	setObjectHandles(hdls);
        return hdls;
    }

    public Object getValue() {return value;}
    /**
     * Null clears the value, and any object that is not a Collection throws and keeps the old
     * value. This method does not clear the handle cache.
     */
    public void setValue(Object obj) throws EpiIllegalArgumentException {
        if(obj == null)
            value = null;
        else if(!(obj instanceof Collection))
            throw new EpiIllegalArgumentException("ObjectCollectionHolder");
	else value = (Collection)obj;
    }
}
