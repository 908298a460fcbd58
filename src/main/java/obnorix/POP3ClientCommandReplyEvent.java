/*
 * Pairs a cmd string with its reply string; both start as null.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientCommandReplyEvent extends EventObject {
	
	  public String cmd = null;
	  public String reply = null;

	  public POP3ClientCommandReplyEvent(Object source) {
	    super(source);
	  }
	  
}
