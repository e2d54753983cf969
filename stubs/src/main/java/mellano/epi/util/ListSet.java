// Stand-in for the ePI application server (host): an ordered collection without duplicates.
package mellano.epi.util;

import java.util.List;

public interface ListSet extends List {
}
