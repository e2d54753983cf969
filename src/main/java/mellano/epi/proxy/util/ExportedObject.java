package mellano.epi.proxy.util;

import java.io.Serializable;

/**
 * An exported object, identified by an <code>ObjectHandle</code>.
 */
public interface ExportedObject extends Serializable {

    /**
     * Gets the handle of this object.
     * 
     * @return the handle of this object.
     * @see mellano.epi.proxy.util.ObjectHandle
     */
    ObjectHandle getHandle();
}
