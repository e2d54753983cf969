// Stand-in for the ePI application server (host): management interface of a scheduled service.
package mellano.epi.management;

public interface Schedulable extends Configurable {
}
