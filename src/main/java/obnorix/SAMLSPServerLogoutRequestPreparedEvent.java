package obnorix;

import java.util.EventObject;

/**
 * Describes a logout request being prepared. nameID, nameIDFormat, sessionIndex and relayState
 * start null until the raiser fills them.
 */
public class SAMLSPServerLogoutRequestPreparedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * ID of the request being prepared.
   */
  public String requestID = null;

  /**
   * Specifies the ID of the Identity Provider for which the logout request is intended.
   */
  public String destination = null;

  public String nameID = null;

  public String nameIDFormat = null;

  public String sessionIndex = null;

  public String relayState = null;

  public SAMLSPServerLogoutRequestPreparedEvent(Object source) {
    super(source);
  }
}
