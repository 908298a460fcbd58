/*
 * Passes an external signing request to the listener; the handler writes its result into
 * signedData, which MailWriter copies back after the callback.
 */
package obnorix;

import java.util.EventObject;

public class MailWriterExternalSignEvent extends EventObject {
	public String operationId;
	public String hashAlgorithm;
	public String pars;
	public String data;
	public String signedData;
	
	public MailWriterExternalSignEvent(Object source) {
		super(source);
		this.operationId = null;
		this.hashAlgorithm = null;
		this.pars = null;
		this.data = null;
		this.signedData = null;
	}
}
