/*
 * RNGGenerate event holding an int dataLength and an int operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRNGGenerateEvent extends EventObject{

	
	public KMIPServerRNGGenerateEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public int dataLength;
	
	public int operationStatus;
	
}
