/*
 * Mutable event reporting a validated timestamp by index and signer identity, with its time text,
 * the timestamp result, chain result and chain detail codes, and a cancel flag.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTimestampValidatedEvent extends EventObject {

	public int index = 0;
	public String entityLabel = null;
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public String time = null;
	public int validationResult = 0;
	public int chainValidationResult = 0;
	public int chainValidationDetails = 0;
	public boolean cancel = false;

	public ASiCSignerTimestampValidatedEvent(Object source) {
		super(source);

	}

}
