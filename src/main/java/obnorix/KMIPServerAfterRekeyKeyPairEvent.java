/*
 * Event object carrying connection id, new private and public key ids, and an integer operation
 * status.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterRekeyKeyPairEvent extends EventObject
{
	public long connectionId = 0;
	public String newPrivateKeyId = null;
	public String newPublicKeyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterRekeyKeyPairEvent(Object source)
	{
		super(source);
	}
	
}
