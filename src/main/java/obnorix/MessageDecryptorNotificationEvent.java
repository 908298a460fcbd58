/*
 * Holds an event id and its parameter, passed unchanged from fireNotification.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecryptorNotificationEvent extends EventObject 
{

	public String eventID = null;
	public String eventParam = null;


	public MessageDecryptorNotificationEvent(Object source) { super(source); }

}
