// Stand-in for the ePI application server (host): the attributes a host session keeps for its
// server-side users.
package mellano.epi.session;

public interface InternalSessionContext {
    EpiSessionContext getEpiSessionContext();

    void put(Object key, Object value);

    Object get(Object key);
}
