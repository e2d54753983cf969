// Stand-in for the ePI application server (host): an event of the host's event service.
package mellano.epi.event;

public interface Event {
}
