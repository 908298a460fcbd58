/*
 * Event object carrying a host and a hint string, both public and null initially.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSPSKEvent extends EventObject
{
	public String host = null;
	public String hint = null;
	
	public KMIPClientTLSPSKEvent(Object source)
	{
		super(source);
	}
	
}
