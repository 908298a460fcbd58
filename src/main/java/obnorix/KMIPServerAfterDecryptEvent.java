/*
 * Event object with connection id, object id, decrypted bytes, a correlation value string and an
 * integer operation status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterDecryptEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public byte[] decryptedData = null;
	public String correlationValue = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterDecryptEvent(Object source)
	{
		super(source);
	}
	
}
