// Stand-in for the ePI application server (host): event published when attributes of a business
// object change.
package mellano.epi.reflect;

import mellano.epi.event.Event;

public class BusinessObjectUpdatedEvent implements Event {
    private final Object object;
    private final Attribute[] attributes;

    public BusinessObjectUpdatedEvent(Object object, Attribute[] attributes) {
        this.object = object;
        this.attributes = attributes;
    }

    public Object getObject() {
        return object;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }
}
