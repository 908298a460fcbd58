/*
 * Carries an external-signing callback's five public String fields, all null until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientExternalSignEvent extends EventObject {
	public POP3ClientExternalSignEvent(Object source) {
		super(source);
	}
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;
}
