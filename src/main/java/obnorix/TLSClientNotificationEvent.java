/*
 * Carries a notification as an event id and its parameter string, both set by TLSClient before
 * dispatch.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientNotificationEvent extends EventObject
{
    public String eventID;
    public String eventParam;
    public TLSClientNotificationEvent(Object source)
    {
        super(source);
        eventID = null;
        eventParam = null;
    }
}
