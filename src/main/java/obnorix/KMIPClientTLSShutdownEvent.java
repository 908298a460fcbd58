/*
 * Event object carrying only a host name, null until set.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSShutdownEvent extends EventObject
{
	public String host = null;
	
	public KMIPClientTLSShutdownEvent(Object source)
	{
		super(source);
	}
	
}
