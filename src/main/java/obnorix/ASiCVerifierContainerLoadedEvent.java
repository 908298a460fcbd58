/*
 * Verifier-side event holding only a cancel flag, which is false by default.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierContainerLoadedEvent extends EventObject {

	public boolean cancel = false;

	public ASiCVerifierContainerLoadedEvent(Object source) {
		super(source);

	}

}
