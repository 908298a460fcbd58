/*
 * Engine notification passed to the listener as an ID and parameter string.
 */
package obnorix;

import java.util.EventObject;

public class XMLEncryptorNotificationEvent extends EventObject {
public String eventID = null;
public String eventParam = null;

public XMLEncryptorNotificationEvent(Object source) {
super(source);
}

}
