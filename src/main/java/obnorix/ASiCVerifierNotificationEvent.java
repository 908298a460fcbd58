/*
 * Verifier-side event carrying a notification's identifier and parameter as strings.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierNotificationEvent extends EventObject {

	public String eventID = null;
	public String eventParam = null;

	public ASiCVerifierNotificationEvent(Object source) {
		super(source);

	}

}
