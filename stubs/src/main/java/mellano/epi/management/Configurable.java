// Stand-in for the ePI application server (host): management interface of a configured service.
package mellano.epi.management;

public interface Configurable {
    String getName();
}
