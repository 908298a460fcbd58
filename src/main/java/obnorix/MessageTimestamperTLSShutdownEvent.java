/*
 * Names the host reported to the listener's TLSShutdown handler.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTLSShutdownEvent extends EventObject {
	public String host = null;
	public MessageTimestamperTLSShutdownEvent(Object source) {
		super(source);
	}
}
