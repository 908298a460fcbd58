/*
 * HeadersPrepared event, holding only connectionID.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerHeadersPreparedEvent extends EventObject{

	
	public KMIPServerHeadersPreparedEvent(Object source) {
		super(source);
	}

	
	public long connectionID;
	
}
