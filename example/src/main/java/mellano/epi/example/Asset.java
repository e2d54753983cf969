// Sample deployment (stands for what a deploying application brings): base of the sample business
// objects, keyed by a string, lockable, and publishing its host events.
package mellano.epi.example;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import mellano.epi.event.EventService;
import mellano.epi.lock.Lockable;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.BusinessObject;
import mellano.epi.reflect.BusinessObjectCreatedEvent;
import mellano.epi.reflect.BusinessObjectRemovedEvent;
import mellano.epi.reflect.BusinessObjectUpdatedEvent;

public abstract class Asset implements BusinessObject, Lockable {
    private static final AtomicInteger lastKey = new AtomicInteger();

    private final String id;

    /** A null or empty key gets a generated one. */
    protected Asset(String key) {
        id = (key == null || key.isEmpty()) ? "A" + lastKey.incrementAndGet() : key;
        EventService.get().publish(new BusinessObjectCreatedEvent(this), this);
    }

    public String getId() {
        return id;
    }

    public Serializable getPrimaryKey() {
        return id;
    }

    public void remove() {
        EventService.get().publish(new BusinessObjectRemovedEvent(this), this);
    }

    protected void changed(String attribute) {
        EventService.get().publish(new BusinessObjectUpdatedEvent(this, new Attribute[] { new Attribute(attribute) }), this);
    }

    public String toString() {
        return getClass().getSimpleName() + " " + id;
    }
}
