// Stand-in for the ePI application server (host): the kinds of lock.
package mellano.epi.lock;

public final class LockType {
    public static final LockType writeCN = new LockType("write");

    private final String name;

    private LockType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
