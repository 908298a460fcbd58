/*
 * Mutable event reporting a chain validation by index, entity label and subject RDN, with result
 * and detail codes and a cancel flag.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerChainValidatedEvent extends EventObject {

	public int index = 0;
	public String entityLabel = null;
	public String subjectRDN = null;
	public int validationResult = 0;
	public int validationDetails = 0;
	public boolean cancel = false;

	public ASiCSignerChainValidatedEvent(Object source) {
		super(source);

	}

}
