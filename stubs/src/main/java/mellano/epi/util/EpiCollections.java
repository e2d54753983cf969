// Stand-in for the ePI application server (host): shared collection constants.
package mellano.epi.util;

public class EpiCollections {

    /** An empty ListSet that takes no elements. */
    public static final ListSet EMPTY_LISTSET = new UniqueList() {
        static final long serialVersionUID = 1L;

        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }
    };
}
