/*
 * ReadObject event with object id, an int objectType and an int operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerReadObjectEvent extends EventObject{

	
	public KMIPServerReadObjectEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public int objectType;
	
	public int operationStatus;
	
}
