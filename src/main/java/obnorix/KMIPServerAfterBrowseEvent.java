/*
 * Event object with a connection id, object id and integer operation status, all public.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterBrowseEvent extends EventObject
{
	public long connectionID = 0;
	public String objectId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterBrowseEvent(Object source)
	{
		super(source);
	}
	
}
