/*
 * Event object carrying connection id, private and public key ids, and an integer operation
 * status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterGenerateKeyPairEvent extends EventObject
{
	public long connectionId = 0;
	public String privateKeyId = null;
	public String publicKeyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterGenerateKeyPairEvent(Object source)
	{
		super(source);
	}
	
}
