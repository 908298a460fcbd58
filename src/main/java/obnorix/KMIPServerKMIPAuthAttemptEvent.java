/*
 * KMIPAuthAttempt event exposing username and password strings and a boolean accept that is false
 * until set.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerKMIPAuthAttemptEvent extends EventObject{

	
	public KMIPServerKMIPAuthAttemptEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String username;
	
	public String password;
	
	public boolean accept;
	
}
