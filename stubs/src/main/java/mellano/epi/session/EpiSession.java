// Stand-in for the ePI application server (host): a host session, as the lock manager sees it.
package mellano.epi.session;

public interface EpiSession {
}
