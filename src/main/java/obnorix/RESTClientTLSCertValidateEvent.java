/*
 * Event object giving server host and IP for client certificate validation, with an accept flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSCertValidateEvent extends EventObject
{

	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	public RESTClientTLSCertValidateEvent(Object source)
	{
		super(source);
	}

}
