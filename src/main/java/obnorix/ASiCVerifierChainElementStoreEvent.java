/*
 * Verifier-side event carrying a chain element's kind, body bytes and URI.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierChainElementStoreEvent extends EventObject {

	public int kind = 0;
	public byte[] body = null;
	public String URI = null;

	public ASiCVerifierChainElementStoreEvent(Object source) {
		super(source);

	}

}
