/*
 * Plain event record for a received authentication request: its public fields start at zero, false
 * or null, and any holder of the object may overwrite them.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerAuthnRequestReceivedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public boolean isEncrypted = false;
  public boolean isSigned = false;
  public String nameIDFormat = null;
  public boolean forceAuthn = false;
  public boolean nonInteractive = false;
  public boolean authenticated = false;
  public int action = 0;

  /**
   * EventObject throws IllegalArgumentException when source is null.
   */
  public SAMLIdPServerAuthnRequestReceivedEvent(Object source) {
    super(source);

  }

}
