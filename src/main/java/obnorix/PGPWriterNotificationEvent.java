/*
 * Carries a notification ID and parameter; PGPWriter reads nothing back from it.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterNotificationEvent extends EventObject {
	
	  public String eventID = null;
	  public String eventParam = null;

	  public PGPWriterNotificationEvent(Object source) {
	    super(source);
	  }
	  
}
