/*
 * Cancel event keyed by asyncCorrelationValue, with int cancellationResult and operationStatus
 * fields.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerCancelEvent extends EventObject{

	
	public KMIPServerCancelEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String asyncCorrelationValue;
	
	public int cancellationResult;
	
	public int operationStatus;
	
}
