/*
 * Pairs a cmd string with a data string; both start as null.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientCommandReplyDataEvent extends EventObject {
	
	  public String cmd = null;
	  public String data = null;

	  public POP3ClientCommandReplyDataEvent(Object source) {
	    super(source);
	  }
	  
}
