/*
 * Event object with the server's host and IP, plus a mutable accept flag, default false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSCertValidateEvent extends EventObject
{
	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;
	
	public KMIPClientTLSCertValidateEvent(Object source)
	{
		super(source);
	}
	
}
