package obnorix;

import java.util.EventObject;

/**
 Carries the data of an Rnd Notification event.
 */
public class RndNotificationEvent extends EventObject {
    
    /// <summary>
    /// Creates an instance of the class.
    /// </summary>
    public RndNotificationEvent(Object source) {
        // The source is the Rnd component raising the event; EventObject rejects a null source
        // with an exception.
        super (source);
    }

    /**
     * Contains the identifier of the event.
     */
    public String eventID = null;

    /**
     * Contains the information related to the event.
     */
    public String eventParam = null;

}
