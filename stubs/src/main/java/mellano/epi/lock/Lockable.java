// Stand-in for the ePI application server (host): marks objects that take host locks.
package mellano.epi.lock;

public interface Lockable {
}
