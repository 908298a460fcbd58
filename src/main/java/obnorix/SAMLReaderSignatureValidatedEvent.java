/*
 * Reports a validated signature; SAMLReader fills validationResult before the handler runs and
 * copies the handler's value back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderSignatureValidatedEvent extends EventObject {

	public int scope = 0; 
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public int validationResult = 0; 

	public SAMLReaderSignatureValidatedEvent(Object source) {
		super(source);
	}
}
