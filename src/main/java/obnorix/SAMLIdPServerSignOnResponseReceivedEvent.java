/*
 * Carries data received back from sign-on for a request, plus a numeric action that starts at
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSignOnResponseReceivedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String responseData = null;
  public int action = 0;

  public SAMLIdPServerSignOnResponseReceivedEvent(Object source) {
    super(source);

  }

}
