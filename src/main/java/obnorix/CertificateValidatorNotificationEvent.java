/*
 * Event object with public eventID and eventParam strings, each null until the sender assigns
 * them.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorNotificationEvent extends EventObject {

	public String eventID = null;
	public String eventParam = null;

	public CertificateValidatorNotificationEvent(Object src) {
		super(src);
	}
}
