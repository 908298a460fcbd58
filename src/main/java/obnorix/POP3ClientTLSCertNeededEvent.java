/*
 * Carries a host name and CA names for a TLS certificate request, both null until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSCertNeededEvent extends EventObject {
	public POP3ClientTLSCertNeededEvent(Object source) {
		super(source);
	}
	public String host = null;
	public String CANames = null;
}
