/*
 * Check event with usage mask, lease time and operationStatus; usageLimitsCount is a long here but
 * an int in the usage-allocation event.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerCheckEvent extends EventObject{

	
	public KMIPServerCheckEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public long usageLimitsCount;
	
	public int cryptographicUsageMask;
	
	public int leaseTime;
	
	public int operationStatus;
	
}
