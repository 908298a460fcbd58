/*
 * Event object carrying an integer error code and a text description as public fields.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientErrorEvent extends EventObject
{
	public int errorCode = 0;
	public String description = null;
	
	public KMIPClientErrorEvent(Object source)
	{
		super(source);
	}
	
}
