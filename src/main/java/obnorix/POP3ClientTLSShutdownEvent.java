/*
 * Carries only the host of a TLS shutdown, null until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSShutdownEvent extends EventObject {
	public POP3ClientTLSShutdownEvent(Object source) {
		super(source);
	}
	public String host = null;
}
