/*
 * Event object holding connection id, group, key id and an integer operation status, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAddKeyEvent extends EventObject
{
	public long connectionId = 0;
	public String group = null;
	public String keyId = null;
	public int operationStatus = 0;
	
	public KMIPServerAddKeyEvent(Object source)
	{
		super(source);
	}
	
}
