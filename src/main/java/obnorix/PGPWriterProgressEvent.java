/*
 * Reports current and total progress; PGPWriter copies cancel back into its caller's flag after
 * the handler runs.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterProgressEvent extends EventObject {
	
	  public long current = 0;
	  public long total = 0;
	  public boolean cancel = false;

	  public PGPWriterProgressEvent(Object source) {
	    super(source);
	  }
	  
}
