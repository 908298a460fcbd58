/*
 * Event object with connection id, certificate id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterGenerateEvent extends EventObject
{
	public long connectionId = 0;
	public String certId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterGenerateEvent(Object source)
	{
		super(source);
	}
	
}
