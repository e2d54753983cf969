package mellano.epi.proxy.session.bean;

import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.proxy.Msg;
import mellano.epi.proxy.meta.MetaClass;
import mellano.epi.proxy.meta.MetaField;
import mellano.epi.proxy.meta.MetaProxy;
import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ObjectHandle;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.BusinessObjectCreatedEvent;
import mellano.epi.reflect.BusinessObjectRemovedEvent;
import mellano.epi.reflect.BusinessObjectUpdatedEvent;

import java.io.IOException;

/**
 * Passes business object events to a ProxyEventHandler, naming objects by their handle strings
 * from the session context. Without a handler, a removal still drops the object from the session,
 * but nothing is reported.
 */
public class ProxyEventConsumer implements EventConsumer
{

    private static final Log log = LogManagerCls.findLog(ProxyEventConsumer.class);

    /**
     * The proxy session context associated with the event handler
     */
    private ProxySessionContext sessContext = null;

    /**
     * The event handler notified of business object events
     */
    private ProxyEventHandler eventHandler = null;

    public ProxyEventConsumer(ProxySessionContext sessCtx)
    {
        this.sessContext = sessCtx;
    }

    public ProxyEventConsumer(
                              ProxySessionContext sessCtx,
                              ProxyEventHandler evtHndlr)
    {
        this.sessContext = sessCtx;
        this.eventHandler = evtHndlr;
    }

    /**
     * Respond to the arrival of an event
     * 
     * @param event The incoming event
     */
    public void eventAvailable(Event event)
    {
        try {
            // Holding the session context's lock keeps the handle lookup, removal and field reads
            // for one event from interleaving with other code that locks the same context.
            synchronized(sessContext)
            {
                // Removal is tested first, then creation, then update. An event of any other type
                // is ignored.
                if (event instanceof BusinessObjectRemovedEvent)
                {
                    processObjRemovedEvent((BusinessObjectRemovedEvent) event);
                } else
                {
                    if (event instanceof BusinessObjectCreatedEvent)
                    {
                        processObjCreateEvent((BusinessObjectCreatedEvent) event);
                    } else
                    {
                        if (event instanceof BusinessObjectUpdatedEvent)
                        {
                            processObjUpdatedEvent((BusinessObjectUpdatedEvent) event);
                        }
                    }
                }
            }
        } catch (ProxyException pe)
        {
            // events that fail to be processed are logged, then ignored
            if (log.canLogWarning())
            {
                log.warning(pe.getLocalizedMessage(), pe);
            }
        }
    }

    /**
     * Get the event handler for this object
     * 
     * @return The event handler
     */
    public ProxyEventHandler getEventHandler()
    {
        return eventHandler;
    }

    /**
     * Set the event handler associated with this consumer
     * 
     * @param eventHandler A new ProxyEventHandler
     */
    public void setEventHandler(ProxyEventHandler eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    /**
     * Remove the object of the event from the session and notify the event
     * handler of its deletion.
     * 
     * @param event The object removed event
     * @throws ProxyException
     */
    protected void processObjRemovedEvent(BusinessObjectRemovedEvent event)
     throws ProxyException
    {
        try {
            Object obj = event.getObject();
            // The handle must be looked up before removeObject, because the handler is told about
            // the deletion by handle after the object has left the session.
            ObjectHandle objHndl = sessContext.getObjectHandle(obj);
            sessContext.removeObject(objHndl);
            if (eventHandler != null)
            {
                eventHandler.objectDeletedEvent(objHndl.toString());
            }
        } catch (IOException ioe)
        {
            // Every IOException is wrapped with expProxyInternalCN here and in the other two
            // processors. eventAvailable then logs and drops the resulting ProxyException.
            throw new ProxyException(ioe, Msg.expProxyInternalCN);
        }
    }

    /**
     * Notify the event handler of the creation of the event's object
     * 
     * @param event The object created event
     * @throws ProxyException
     */
    protected void processObjCreateEvent(BusinessObjectCreatedEvent event)
     throws ProxyException
    {
        try {
            // The handle lookup happens only when there is a handler to notify.
            if (this.eventHandler != null)
            {
                Object obj = event.getObject();

                ObjectHandle objHndl = sessContext.getObjectHandle(obj);

                this.eventHandler.objectNewEvent(objHndl.toString());
            }
        } catch (IOException ioe)
        {
            throw new ProxyException(ioe, Msg.expProxyInternalCN);
        }
    }

    /**
     * Notify the event handler of the changed fields of the event's object
     * 
     * @param event The object updated event
     * @throws ProxyException
     */
    protected void processObjUpdatedEvent(BusinessObjectUpdatedEvent event)
     throws ProxyException
    {

        try {
            if (eventHandler == null)
            { return; }

            Attribute[] attrs = event.getAttributes();
            // A null or empty attribute list produces no notification.
            if (attrs == null || attrs.length <= 0)
            { return; }

            Object obj = event.getObject();
            ObjectHandle handle = sessContext.getObjectHandle(obj);
            MetaProxy proxy = sessContext.getProxy();
            MetaClass metaCls = proxy.getMetaClass(handle.getClassName());

            // aryFieldRanks[i] holds the rank of attrs[i]. For example, attributes whose fields
            // have ranks 3 and 7 give {3, 7]. The same array goes to getExportedObject and the
            // handler, so both see the fields in the same order.
            int aryFieldRanks[] = new int[attrs.length];

            for (int i = 0; i < attrs.length; i++)
            {
                MetaField metaFld = metaCls.getField(attrs[i].getName());
                aryFieldRanks[i] = metaFld.getRank();
            }

            ExportedObject expObj = sessContext.getExportedObject(
                                                                  handle,
                                                                  aryFieldRanks);
            this.eventHandler.objectFieldChangedEvent(
                                                      expObj,
                                                      aryFieldRanks);
        } catch (IOException ioe)
        {
            throw new ProxyException(ioe, Msg.expProxyInternalCN);
        }

    }

}
