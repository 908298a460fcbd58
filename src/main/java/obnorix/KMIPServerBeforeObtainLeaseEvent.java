/*
 * Event object for beforeObtainLease with connection id, object id and an int action, all public
 * and mutable.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeObtainLeaseEvent extends EventObject{

	
	public KMIPServerBeforeObtainLeaseEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int action;
	
}
