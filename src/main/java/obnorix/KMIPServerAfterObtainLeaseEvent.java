/*
 * Event object with connection id, object id, lease time, last-change date string and an integer
 * operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterObtainLeaseEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public int leaseTime = 0;
	public String lastChangeDate = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterObtainLeaseEvent(Object source)
	{
		super(source);
	}
	
}
