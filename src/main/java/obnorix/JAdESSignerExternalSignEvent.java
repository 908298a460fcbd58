/*
 * Carries an external signing request as public strings: operationId, hashAlgorithm, pars, data
 * and signedData.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerExternalSignEvent extends EventObject {
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	public JAdESSignerExternalSignEvent(Object source) {
	    super(source);
	}

}
