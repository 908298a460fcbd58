/*
 * Event object with connection id, key id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterGenerateKeyEvent extends EventObject
{
	public long connectionId = 0;
	public String keyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterGenerateKeyEvent(Object source)
	{
		super(source);
	}
	
}
