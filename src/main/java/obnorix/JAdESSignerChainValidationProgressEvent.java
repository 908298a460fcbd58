/*
 * Holds chain validation progress in public fields eventKind, certRDN, CACertRDN and action.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerChainValidationProgressEvent extends EventObject {
	public String eventKind = null;
	public String certRDN = null;
    public String CACertRDN = null;
	public int action = 0;

	public JAdESSignerChainValidationProgressEvent(Object source) {
	    super(source);
	}

}
