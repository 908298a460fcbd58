/*
 * Hands signing input to a listener; after the handler runs, PGPWriter copies signedData back for
 * its caller.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterExternalSignEvent extends EventObject {
	
	  public String operationId = null;
	  public String hashAlgorithm = null;
	  public String pars = null;
	  public String data = null;
	  public String signedData = null;

	  public PGPWriterExternalSignEvent(Object source) {
	    super(source);
	  }
	  
}
