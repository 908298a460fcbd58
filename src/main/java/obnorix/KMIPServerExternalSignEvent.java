/*
 * ExternalSign event with operationId, hash algorithm, pars, data and signedData, all Strings,
 * under connectionID.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerExternalSignEvent extends EventObject{

	
	public KMIPServerExternalSignEvent(Object source) {
		super(source);
	}

	
	public long connectionID;
	
	public String operationId;
	
	public String hashAlgorithm;
	
	public String pars;
	
	public String data;
	
	public String signedData;
	
}
