/*
 * Event object for a server external signing step: connection id, operation id, hash algorithm,
 * parameters and data, plus signedData starting null.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerExternalSignEvent extends EventObject
{

	public long connectionID = 0;
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	public RESTServerExternalSignEvent(Object source)
	{
		super(source);
	}

}
