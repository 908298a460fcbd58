/*
 * Carries the error code and description PGPWriter hands to a listener's error handler.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterErrorEvent extends EventObject {
	
	  public int errorCode = 0;
	  public String description = null;

	  public PGPWriterErrorEvent(Object source) {
	    super(source);
	  }
	  
}
