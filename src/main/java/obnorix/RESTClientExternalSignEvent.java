/*
 * Event object for a client external signing step: operation id, hash algorithm, parameters and
 * data strings, plus signedData, a public field starting null.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientExternalSignEvent extends EventObject
{

	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	public RESTClientExternalSignEvent(Object source)
	{
		super(source);
	}

}
