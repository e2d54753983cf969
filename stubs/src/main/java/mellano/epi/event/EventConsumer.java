// Stand-in for the ePI application server (host): receives the events it subscribed to.
package mellano.epi.event;

public interface EventConsumer {
    void eventAvailable(Event event);
}
