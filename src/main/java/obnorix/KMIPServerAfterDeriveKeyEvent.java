/*
 * Event object with connection id, new key id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterDeriveKeyEvent extends EventObject
{
	public long connectionId = 0;
	public String newKeyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterDeriveKeyEvent(Object source)
	{
		super(source);
	}
	
}
