/*
 * Event object with connection id, public key id and an integer action, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeGenerateEvent extends EventObject
{
	public long connectionId = 0;
	public String publicKeyId = null;
	public int action = 0;
	
	public KMIPServerBeforeGenerateEvent(Object source)
	{
		super(source);
	}
	
}
