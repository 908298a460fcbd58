/*
 * Event object holding connection id, object id, object type and an integer operation status, all
 * zero or null initially.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterReadObjectEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public int objectType = 0;
	public int operationStatus = 0;
	
	public KMIPServerAfterReadObjectEvent(Object source)
	{
		super(source);
	}
	
}
