/*
 * Event object with connection id, object id and an integer action a handler can set.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeBrowseEvent extends EventObject
{
	public long connectionID = 0;
	public String objectId = null;
	public int action = 0;
	
	public KMIPServerBeforeBrowseEvent(Object source)
	{
		super(source);
	}
	
}
