package obnorix;

import java.util.EventObject;

/**
 *  Progress information messages.
 */
public class IMAPClientNotificationEvent extends EventObject {

/**
 * eventParam is a single string, even though it may list several parameters.
 */
public String eventID = null;
/**
 *  A string indicating the nature of the event.
 */

public String eventParam = null;
/**
 *  A list of possible event parameters.
 */


    public IMAPClientNotificationEvent(Object source) {
    super(source);
    }

}
