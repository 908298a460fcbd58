/*
 * Event object giving a server connection id and an accept flag for certificate validation,
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTLSCertValidateEvent extends EventObject
{

	public long connectionID = 0;
	public boolean accept = false;

	public RESTServerTLSCertValidateEvent(Object source)
	{
		super(source);
	}

}
