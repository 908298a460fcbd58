/*
 * Holds a single usableAuths string, null until a caller sets it.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientAuthStartEvent extends EventObject {
	
	  public String usableAuths = null;

	  public POP3ClientAuthStartEvent(Object source) {
	    super(source);
	  }
	  
}
