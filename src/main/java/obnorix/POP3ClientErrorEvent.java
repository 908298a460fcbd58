/*
 * Holds an error code, zero by default, and a description that starts null.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientErrorEvent extends EventObject {
	
	  public int errorCode = 0;
	  public String description = null;

	  public POP3ClientErrorEvent(Object source) {
	    super(source);
	  }
	  
}
