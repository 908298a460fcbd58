/*
 * Event object naming the host and CA names for the client TLSCertNeeded callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSCertNeededEvent extends EventObject
{

	public String host = null;
	public String CANames = null;

	public RESTClientTLSCertNeededEvent(Object source)
	{
		super(source);
	}

}
