/*
 * Event object exposing a response's raw bytes in one public field.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientResponseEvent extends EventObject
{
	public byte[] responseData = null;
	
	public KMIPClientResponseEvent(Object source)
	{
		super(source);
	}
	
}
