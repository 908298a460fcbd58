/*
 * Mutable event object carrying a chain element's kind, raw body bytes and URI as public fields.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerChainElementStoreEvent extends EventObject {

	public int kind = 0;
	public byte[] body = null;
	public String URI = null;

	public ASiCSignerChainElementStoreEvent(Object source) {
		super(source);

	}

}
