/*
 * Event object with connection id, object id, encrypted bytes, a correlation value string and an
 * integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterEncryptEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public byte[] encryptedData = null;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterEncryptEvent(Object source)
	{
		super(source);
	}
	
}
