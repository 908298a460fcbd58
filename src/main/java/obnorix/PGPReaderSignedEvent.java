/*
 * Reports the signing key ids and signature type found by the core.
 */
package obnorix;

public class PGPReaderSignedEvent extends java.util.EventObject {
	public String keyIDs;
	public int signatureType;

	public PGPReaderSignedEvent(Object source) {
		super(source);
		keyIDs = null;
		signatureType = 0;
	}
}
