/*
 * Passes the host to the TLSHandshake handler, whose abort choice is copied back to the caller.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTLSHandshakeEvent extends EventObject {
	public String host = null;
	public boolean abort = false;
	public MessageTimestamperTLSHandshakeEvent(Object source) {
		super(source);
	}
}
