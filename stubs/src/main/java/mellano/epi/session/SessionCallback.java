// Stand-in for the ePI application server (host): told when host sessions are added or removed.
package mellano.epi.session;

public interface SessionCallback {
    void add(EpiSessionContext sessionCtx);

    void remove(EpiSessionContext sessionCtx);

    void reset(EpiSessionContext sessionCtx);
}
