/*
 * Carries a chain element to store: an int kind, body bytes and a URI.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerChainElementStoreEvent extends EventObject {
	public int kind = 0;
	public byte[] body = null;
	public String URI = null;

	public JAdESSignerChainElementStoreEvent(Object source) {
	    super(source);
	}

}
