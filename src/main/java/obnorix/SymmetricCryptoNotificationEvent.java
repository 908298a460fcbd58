/*
 * Carries a notification's event id and parameter string to the listener.
 */
package obnorix;

import java.util.EventObject;

public class SymmetricCryptoNotificationEvent extends EventObject{
	public String eventID = null;
	public String eventParam = null;

	public SymmetricCryptoNotificationEvent(Object source) {
		super(source);
	}
}
