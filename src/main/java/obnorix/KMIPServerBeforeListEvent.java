/*
 * Holds beforeList data: int object type and status filters, an onlyFreshObjects flag and an int
 * action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeListEvent extends EventObject{

	
	public KMIPServerBeforeListEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public int objectType;
	
	public int objectStatus;
	
	public boolean onlyFreshObjects;
	
	public int action;
	
}
