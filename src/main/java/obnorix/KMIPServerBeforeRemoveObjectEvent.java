/*
 * Event object for beforeRemoveObject with connection id, object id and an int action; fields
 * start at null or zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeRemoveObjectEvent extends EventObject{

	
	public KMIPServerBeforeRemoveObjectEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int action;
	
}
