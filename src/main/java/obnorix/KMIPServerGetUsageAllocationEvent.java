/*
 * GetUsageAllocation event with object id, an int usageLimitsCount and an int operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerGetUsageAllocationEvent extends EventObject{

	
	public KMIPServerGetUsageAllocationEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int usageLimitsCount;
	
	public int operationStatus;
	
}
