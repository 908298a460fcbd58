/*
 * Event object with connection id, object type and status, fresh-only flag, object ids as one
 * string, and operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterListEvent extends EventObject
{
	public long connectionId = 0;
	public int objectType = 0;
	public int objectStatus = 0;
	public boolean onlyFreshObjects = false;
	public String objectIds = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterListEvent(Object source)
	{
		super(source);
	}
	
}
