/*
 * Event object with connection id, new certificate id and an integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterReCertifyEvent extends EventObject
{
	public long connectionId = 0;
	public String newCertId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterReCertifyEvent(Object source)
	{
		super(source);
	}
	
}
