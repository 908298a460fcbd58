/*
 * Holds beforeHash data: connection, target object id, hash algorithm, correlation value and an
 * int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeHashEvent extends EventObject{

	
	public KMIPServerBeforeHashEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String hashAlgorithm;
	
	public String correlationValue;
	
	public int action;
	
}
