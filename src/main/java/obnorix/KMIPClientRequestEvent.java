/*
 * Event object exposing a request's raw bytes in one public field.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientRequestEvent extends EventObject
{
	public byte[] requestData = null;
	
	public KMIPClientRequestEvent(Object source)
	{
		super(source);
	}
	
}
