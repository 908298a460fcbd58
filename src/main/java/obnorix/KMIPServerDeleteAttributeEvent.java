/*
 * DeleteAttribute event naming the object, attribute name and value, with an int operationStatus;
 * all fields are public and mutable.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerDeleteAttributeEvent extends EventObject{

	
	public KMIPServerDeleteAttributeEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String attributeName;
	
	public String attributeValue;
	
	public int operationStatus;
	
}
