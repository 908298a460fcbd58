/*
 * Mutable event reporting a validated signature by index and signer identity fields, with an int
 * result and a cancel flag.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerSignatureValidatedEvent extends EventObject {

	public int index = 0;
	public String entityLabel = null;
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public int validationResult = 0;
	public boolean cancel = false;

	public ASiCSignerSignatureValidatedEvent(Object source) {
		super(source);

	}

}
