/*
 * OperationAttempt event naming the operation and username, with a boolean reject that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerOperationAttemptEvent extends EventObject{

	
	public KMIPServerOperationAttemptEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String operation;
	
	public String username;
	
	public boolean reject;
	
}
