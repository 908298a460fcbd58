/*
 * Describes a found signature for the signatureFound handler; SAMLReader copies the handler's
 * validate value back into the caller's array.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderSignatureFoundEvent extends EventObject {

	public int scope = 0; 
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false; 
	public boolean validate = false; 

	public SAMLReaderSignatureFoundEvent(Object source) {
		super(source);
	}
}
