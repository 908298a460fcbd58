/*
 * Poll event keyed by asyncCorrelationValue, with an int operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerPollEvent extends EventObject{

	
	public KMIPServerPollEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String asyncCorrelationValue;
	
	public int operationStatus;
	
}
