/*
 * Holds the auth string for a successful authentication; null until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientAuthSucceededEvent extends EventObject {
	
	  public String auth = null;

	  public POP3ClientAuthSucceededEvent(Object source) {
	    super(source);
	  }
	  
}
