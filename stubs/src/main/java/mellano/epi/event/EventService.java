// Stand-in for the ePI application server (host): the event service. Consumers subscribe to an
// event class for a source (a Class: the events of objects of that class; any other object: the
// events of that object); published events reach the matching consumers in order, on the
// service's own thread. A subscription without an event class is kept but never fires. A
// subscription belongs to the host session bound to the subscribing thread and ends with it.
package mellano.epi.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mellano.epi.session.EpiSessionContext;

public class EventService {
    private static final EventService service = new EventService();

    private final List subscriptions = new CopyOnWriteArrayList();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(job -> {
        Thread t = new Thread(job, "epi-events");
        t.setDaemon(true);
        return t;
    });

    public static EventService get() {
        return service;
    }

    public void subscribe(EventConsumer consumer, Class eventClass, Object source) {
        subscriptions.add(new Object[] { consumer, eventClass, source, EpiSessionContext.getCurrentSession() });
    }

    /** Cancels the subscriptions made in session. */
    public void unsubscribeAll(EpiSessionContext session) {
        subscriptions.removeIf(s -> ((Object[]) s)[3] == session);
    }

    /** Cancels a subscription; false when there was none. */
    public boolean unsubscribe(EventConsumer consumer, Class eventClass, Object source) {
        for (Object s : subscriptions) {
            Object[] sub = (Object[]) s;
            if (sub[0] == consumer && sub[1] == eventClass && Objects.equals(sub[2], source)) {
                return subscriptions.remove(sub);
            }
        }
        return false;
    }

    /** Delivers event, whose source object is source, to the consumers subscribed to it. */
    public void publish(Event event, Object source) {
        for (Object s : subscriptions) {
            Object[] sub = (Object[]) s;
            boolean matches = (sub[2] instanceof Class) ? ((Class) sub[2]).isInstance(source) : sub[2] == source;
            if (sub[1] != null && ((Class) sub[1]).isInstance(event) && matches) {
                dispatcher.execute(() -> ((EventConsumer) sub[0]).eventAvailable(event));
            }
        }
    }
}
