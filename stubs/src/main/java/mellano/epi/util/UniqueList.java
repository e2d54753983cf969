// Stand-in for the ePI application server (host): a list that keeps the first of equal elements.
package mellano.epi.util;

import java.util.ArrayList;

public class UniqueList extends ArrayList implements ListSet {
    static final long serialVersionUID = 1L;

    public boolean add(Object o) {
        return !contains(o) && super.add(o);
    }

    public void add(int index, Object o) {
        if (!contains(o)) {
            super.add(index, o);
        }
    }
}
