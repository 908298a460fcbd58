/*
 * Carries an encryption callback's certificate identifiers to the listener; SAMLReader reads
 * skipThis back after the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderEncryptedEvent extends EventObject {

	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean needCredential = false; 
	public boolean skipThis = false; 

	public SAMLReaderEncryptedEvent(Object source) {
		super(source);
	}
}
