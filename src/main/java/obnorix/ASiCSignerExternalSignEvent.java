/*
 * Mutable event for an external signing step, in which the operation id, hash algorithm,
 * parameters, data and signed data are all strings.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerExternalSignEvent extends EventObject {

	public String operationId = null;

	public String hashAlgorithm = null;

	public String pars = null;

	public String data = null;

	public String signedData = null;

	public ASiCSignerExternalSignEvent(Object source) {
		super(source);

	}

}
