/*
 * Mutable event describing a chain validation step through a text kind, certificate and CA RDNs,
 * and an action code.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerChainValidationProgressEvent extends EventObject {

	public String eventKind = null;
	public String certRDN = null;
	public String CACertRDN = null;
	public int action = 0;

	public ASiCSignerChainValidationProgressEvent(Object source) {
		super(source);

	}

}
