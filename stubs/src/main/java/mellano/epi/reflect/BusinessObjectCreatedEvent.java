// Stand-in for the ePI application server (host): event published when a business object is created.
package mellano.epi.reflect;

import mellano.epi.event.Event;

public class BusinessObjectCreatedEvent implements Event {
    private final Object object;

    public BusinessObjectCreatedEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
