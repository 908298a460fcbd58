/*
 * Describes a received logout request: connection, session and request ids, the sending SP,
 * encrypted and signed flags, the name identifier, its format, the session index and a numeric
 * action.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerLogoutRequestReceivedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public boolean isEncrypted = false;
  public boolean isSigned = false;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;
  public int action = 0;

  public SAMLIdPServerLogoutRequestReceivedEvent(Object source) {
    super(source);

  }

}
