/*
 * Disconnect event holding only connectionID, with a capital ID.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerDisconnectEvent extends EventObject{

	
	public KMIPServerDisconnectEvent(Object source) {
		super(source);
	}

	
	public long connectionID;
	
}
