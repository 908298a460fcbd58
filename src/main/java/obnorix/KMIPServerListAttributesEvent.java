/*
 * ListAttributes event; attributeNames is one String, not a collection, beside operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerListAttributesEvent extends EventObject{

	
	public KMIPServerListAttributesEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String attributeNames;
	
	public int operationStatus;
	
}
