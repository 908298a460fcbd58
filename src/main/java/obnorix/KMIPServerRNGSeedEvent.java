/*
 * RNGSeed event with data in a mutable byte array, an int bytesUsed and operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRNGSeedEvent extends EventObject{

	
	public KMIPServerRNGSeedEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public byte[] data;
	
	public int bytesUsed;
	
	public int operationStatus;
	
}
