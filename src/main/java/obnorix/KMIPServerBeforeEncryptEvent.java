/*
 * Event object with connection id, object id, correlation value and an integer action, default
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeEncryptEvent extends EventObject
{
	public long connectionId = 0;
	public String objectId = null;
	public String correlationValue = null;
	public int action = 0;
	
	public KMIPServerBeforeEncryptEvent(Object source)
	{
		super(source);
	}
	
}
