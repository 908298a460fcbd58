/*
 * Event object with connection id, new key id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterReKeyEvent extends EventObject
{
	public long connectionId = 0;
	public String newKeyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterReKeyEvent(Object source)
	{
		super(source);
	}
	
}
