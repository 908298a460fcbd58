/*
 * Holds a notification's event id and parameter, both null until fireNotification fills them.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierNotificationEvent extends EventObject  {

    public String eventID = null;

    public String eventParam = null;


    public XMLVerifierNotificationEvent(Object aSource) { super(aSource); }

}
