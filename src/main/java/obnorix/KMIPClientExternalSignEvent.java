/*
 * Event object for an external signing step: it holds an operation id, hash algorithm, parameters,
 * input data and a signedData field, all public strings.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientExternalSignEvent extends EventObject
{
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;
	
	public KMIPClientExternalSignEvent(Object source)
	{
		super(source);
	}
	
}
