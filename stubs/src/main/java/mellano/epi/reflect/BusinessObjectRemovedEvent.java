// Stand-in for the ePI application server (host): event published when a business object is removed.
package mellano.epi.reflect;

import mellano.epi.event.Event;

public class BusinessObjectRemovedEvent implements Event {
    private final Object object;

    public BusinessObjectRemovedEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
