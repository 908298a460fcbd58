/*
 * Event object with connection id, object id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterRemoveObjectEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterRemoveObjectEvent(Object source)
	{
		super(source);
	}
	
}
