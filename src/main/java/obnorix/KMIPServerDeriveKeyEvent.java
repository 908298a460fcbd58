/*
 * DeriveKey event: objectIds is a single String, the IV and derivation data are byte arrays, and
 * newKeyId sits beside operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerDeriveKeyEvent extends EventObject{

	
	public KMIPServerDeriveKeyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public int objectType;
	
	public String objectIds;
	
	public String derivationMethod;
	
	public byte[] initializationVector;
	
	public byte[] derivationData;
	
	public String newKeyId;
	
	public int operationStatus;
	
}
