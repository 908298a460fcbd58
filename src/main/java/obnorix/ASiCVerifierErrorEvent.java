/*
 * Verifier-side event carrying an error code and a text description.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public ASiCVerifierErrorEvent(Object source) {
		super(source);

	}

}
