/*
 * Holds a single cmd string, null until a caller sets it.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientCommandEvent extends EventObject {
	
	  public String cmd = null;

	  public POP3ClientCommandEvent(Object source) {
	    super(source);
	  }
	  
}
