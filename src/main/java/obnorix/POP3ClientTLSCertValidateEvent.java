/*
 * Carries the server host and IP for certificate validation, plus an accept flag that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSCertValidateEvent extends EventObject {
	public POP3ClientTLSCertValidateEvent(Object source) {
		super(source);
	}
	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;
}
