package obnorix;

import java.util.EventObject;

/**
 * Reports one chain validation: index, entityLabel, subjectRDN, validationResult and
 * validationDetails, plus a public cancel flag starting false.
 */
public class JAdESSignerChainValidatedEvent extends EventObject {
	public int index = 0;
	public String entityLabel = null;
	public String subjectRDN = null;
	public int validationResult = 0;
	public int validationDetails = 0;
	public boolean cancel = false;

	public JAdESSignerChainValidatedEvent(Object source) {
	    super(source);
	}

}
