/*
 * Event object with connection id, object id, an isValid flag defaulting to false, a correlation
 * value and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterVerifyHashEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public boolean isValid = false;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterVerifyHashEvent(Object source)
	{
		super(source);
	}
	
}
