/*
 * Event object with connection id, object id, an input-is-hash flag, signature bytes, a
 * correlation value string and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterSignEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public boolean inputIsHash = false;
	public byte[] signatureData = null;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterSignEvent(Object source)
	{
		super(source);
	}
	
}
