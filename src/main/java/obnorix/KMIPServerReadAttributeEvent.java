/*
 * ReadAttribute event with the same fields as deleteAttribute's: object id, attribute name, value
 * and operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerReadAttributeEvent extends EventObject{

	
	public KMIPServerReadAttributeEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String attributeName;
	
	public String attributeValue;
	
	public int operationStatus;
	
}
