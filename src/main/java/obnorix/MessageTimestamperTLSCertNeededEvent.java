/*
 * Holds the host and CA names string given to the listener's TLSCertNeeded handler.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTLSCertNeededEvent extends EventObject {
	public String host = null;
	public String CANames = null;
	public MessageTimestamperTLSCertNeededEvent(Object source) {
		super(source);
	}
}
