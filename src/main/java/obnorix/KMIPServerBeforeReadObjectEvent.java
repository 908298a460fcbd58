/*
 * Event object for beforeReadObject with connection id, object id and an int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeReadObjectEvent extends EventObject{

	
	public KMIPServerBeforeReadObjectEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int action;
	
}
