package obnorix;

import java.util.EventObject;

/**
 *  Info on current operation.
 */
public class HashFunctionNotificationEvent extends EventObject {

/**
 * Both fields start null; fireNotification sets them before calling the listener.
 */
public String eventID = null;
/**
 *  A string indicating the nature of the event.
 */

public String eventParam = null;
/**
 *  A list of possible event parameters.
 */


    public HashFunctionNotificationEvent(Object source) {
    super(source);
    }

}
