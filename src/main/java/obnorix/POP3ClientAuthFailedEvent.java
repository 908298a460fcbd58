/*
 * Holds the auth value, error code, error message and server reply for a failed authentication,
 * plus a tryAgain flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientAuthFailedEvent extends EventObject {
	
	  public String auth = null;
	  public int errorCode = 0;
	  public String errorMessage = null;
	  public String serverReply = null;
	  public boolean tryAgain = false;

	  public POP3ClientAuthFailedEvent(Object source) {
	    super(source);
	  }
	  
}
