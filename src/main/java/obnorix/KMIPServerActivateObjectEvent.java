/*
 * Event object with connection id, object id and an integer operation status, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerActivateObjectEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public int operationStatus = 0;
	
	public KMIPServerActivateObjectEvent(Object source)
	{
		super(source);
	}
	
}
