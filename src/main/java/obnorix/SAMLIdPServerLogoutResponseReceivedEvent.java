/*
 * Describes a received logout response with the same identity, encryption, signing and
 * name-identifier fields as the received request, plus relay state and a numeric action, all
 * defaulting to unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerLogoutResponseReceivedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public boolean isEncrypted = false;
  public boolean isSigned = false;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;
  public String relayState = null;
  public int action = 0;

  public SAMLIdPServerLogoutResponseReceivedEvent(Object source) {
    super(source);

  }

}
