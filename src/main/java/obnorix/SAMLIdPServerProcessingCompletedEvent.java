/*
 * Reports finished processing for a connection and session: a tag, a numeric result, a response
 * string and a redirect flag.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerProcessingCompletedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String tag = null;
  public int processingResult = 0;
  public String response = null;
  public boolean redirect = false;

  public SAMLIdPServerProcessingCompletedEvent(Object source) {
    super(source);

  }

}
