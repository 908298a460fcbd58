/*
 * Event object with connection id, object id, an input-is-hash flag, an integer validation result,
 * a correlation value and an operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterVerifyEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public boolean inputIsHash = false;
	public int validationResult = 0;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterVerifyEvent(Object source)
	{
		super(source);
	}
	
}
