/*
 * Event object with connection id, group and an integer action, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeAddEvent extends EventObject
{
	public long connectionId = 0;
	public String group = null;
	public int action = 0;
	
	public KMIPServerBeforeAddEvent(Object source)
	{
		super(source);
	}
	
}
