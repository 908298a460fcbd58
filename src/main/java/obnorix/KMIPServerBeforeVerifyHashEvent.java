/*
 * Event object for beforeVerifyHash with connection id, object id, hash algorithm, correlation
 * value and an int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeVerifyHashEvent extends EventObject{

	
	public KMIPServerBeforeVerifyHashEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String hashAlgorithm;
	
	public String correlationValue;
	
	public int action;
	
}
