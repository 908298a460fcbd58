/*
 * A java.util.EventObject that carries one signature-validation result as public mutable fields,
 * all starting at Java defaults: 0, null or false.
 */
package obnorix;

public class XMLVerifierSignatureValidatedEvent extends java.util.EventObject {
	public XMLVerifierSignatureValidatedEvent(Object source) {
		super(source);
	}

	public int index;
	public String entityLabel;
	public String issuerRDN;
	public byte[] serialNumber;
	public byte[] subjectKeyID;
	public int validationResult;
	public boolean cancel;
};
