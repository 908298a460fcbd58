/*
 * Event object holding connection id, group, certificate id and an integer operation status,
 * default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAfterAddEvent extends EventObject
{
	public long connectionId = 0;
	public String group = null;
	public String certId = null;
	public int operationStatus = 0;
	
	public KMIPServerAfterAddEvent(Object source)
	{
		super(source);
	}
	
}
