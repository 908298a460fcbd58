/*
 * Hash event carrying data as a mutable byte array, init and final flags, correlation value and
 * operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerHashEvent extends EventObject{

	
	public KMIPServerHashEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String hashAlgorithm;
	
	public byte[] data;
	
	public boolean initIndicator;
	
	public boolean finalIndicator;
	
	public String correlationValue;
	
	public int operationStatus;
	
}
