/*
 * Error event: connectionID, an int error code, fatal and remote flags, and a description string.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerErrorEvent extends EventObject{

	
	public KMIPServerErrorEvent(Object source) {
		super(source);
	}

	
	public long connectionID;
	
	public int errorCode;
	
	public boolean fatal;
	
	public boolean remote;
	
	public String description;
	
}
