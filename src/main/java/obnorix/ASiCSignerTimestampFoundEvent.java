/*
 * Mutable event reporting a found timestamp by index, entity label, issuer RDN, serial number and
 * subject key ID, with three flags that all default to false.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTimestampFoundEvent extends EventObject {

	public int index = 0;
	public String entityLabel = null;
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false;
	public boolean validateTimestamp = false;
	public boolean validateChain = false;

	public ASiCSignerTimestampFoundEvent(Object source) {
		super(source);

	}

}
