// Stand-in for the ePI application server (host): a business object, identified by its primary key.
package mellano.epi.reflect;

import java.io.Serializable;

public interface BusinessObject {
    Serializable getPrimaryKey();

    /** Removes the object from the host. */
    void remove();
}
