/*
 * Event object with connection id, object id and an integer action, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeEditEvent extends EventObject
{
	public long connectionID = 0;
	public String objectId = null;
	public int action = 0;
	
	public KMIPServerBeforeEditEvent(Object source)
	{
		super(source);
	}
	
}
