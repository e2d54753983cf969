// Stand-in for the ePI application server (host): objects whose listed attributes are not persisted.
package mellano.epi.xml;

import java.util.Collection;

public interface DatTransient {
    Collection getTransientAttributes();
}
