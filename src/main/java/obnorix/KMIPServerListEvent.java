/*
 * List event with beforeList's filters plus offsetItems, maximumItems, locatedItems and one
 * objectIds String, ending with operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerListEvent extends EventObject{

	
	public KMIPServerListEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public int objectType;
	
	public int objectStatus;
	
	public boolean onlyFreshObjects;
	
	public int offsetItems;
	
	public int maximumItems;
	
	public String objectIds;
	
	public int locatedItems;
	
	public int operationStatus;
	
}
