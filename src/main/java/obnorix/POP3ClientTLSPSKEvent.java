/*
 * Carries the host and hint for a TLS pre-shared-key callback, both null until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSPSKEvent extends EventObject {
	public POP3ClientTLSPSKEvent(Object source) {
		super(source);
	}
	public String host = null;
	public String hint = null;
}
