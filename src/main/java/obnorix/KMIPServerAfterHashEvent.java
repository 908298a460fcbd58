/*
 * Event object with connection id, object id, hash bytes, a correlation value string and an
 * integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterHashEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public byte[] hashData = null;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterHashEvent(Object source)
	{
		super(source);
	}
	
}
