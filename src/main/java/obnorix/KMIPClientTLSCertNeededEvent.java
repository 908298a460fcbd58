/*
 * Event object carrying a host name and CA names as public strings.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSCertNeededEvent extends EventObject
{
	public String host = null;
	public String CANames = null;
	
	public KMIPClientTLSCertNeededEvent(Object source)
	{
		super(source);
	}
	
}
