// Stand-in for the ePI application server (host): the unique, ordered id of a host session.
package mellano.epi.session;

import java.io.Serializable;

public final class EpiSessionId implements Serializable, Comparable {
    static final long serialVersionUID = 1L;

    private final long id;

    EpiSessionId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int compareTo(Object o) {
        return Long.compare(id, ((EpiSessionId) o).id);
    }

    public boolean equals(Object o) {
        return (o instanceof EpiSessionId) && ((EpiSessionId) o).id == id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }

    public String toString() {
        return "EpiSession#" + id;
    }
}
