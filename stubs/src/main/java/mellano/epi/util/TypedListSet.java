// Stand-in for the ePI application server (host): a UniqueList whose elements are of one class.
package mellano.epi.util;

public class TypedListSet extends UniqueList {
    static final long serialVersionUID = 1L;

    private final Class elementClass;

    public TypedListSet(Class elementClass) {
        this.elementClass = elementClass;
    }

    public boolean add(Object o) {
        return super.add(elementClass.cast(o));
    }

    public void add(int index, Object o) {
        super.add(index, elementClass.cast(o));
    }
}
