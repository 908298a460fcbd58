/*
 * ObtainLease event with object id, an int leaseTime, lastChangeDate kept as a String, and
 * operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerObtainLeaseEvent extends EventObject{

	
	public KMIPServerObtainLeaseEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int leaseTime;
	
	public String lastChangeDate;
	
	public int operationStatus;
	
}
