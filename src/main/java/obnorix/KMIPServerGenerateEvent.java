/*
 * Generate event: connection id, publicKeyId, certId and an int operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerGenerateEvent extends EventObject{

	
	public KMIPServerGenerateEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String publicKeyId;
	
	public String certId;
	
	public int operationStatus;
	
}
