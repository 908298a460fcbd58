/*
 * Gives server host and IP to TLSCertValidate; accept is seeded from the caller's flag and copied
 * back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTLSCertValidateEvent extends EventObject {
	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;
	public MessageTimestamperTLSCertValidateEvent(Object source) {
		super(source);
	}
}
