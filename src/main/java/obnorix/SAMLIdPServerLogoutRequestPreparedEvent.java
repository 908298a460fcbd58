/*
 * Describes a logout request being prepared for a service provider: connection, session and
 * request ids, name identifier with format, session index and relay state, all initially unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerLogoutRequestPreparedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;
  public String relayState = null;

  public SAMLIdPServerLogoutRequestPreparedEvent(Object source) {
    super(source);

  }

}
