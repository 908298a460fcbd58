/*
 * Describes the start of user authentication: supported-auths and selected-auth strings plus a
 * numeric action, all initially unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerUserAuthStartEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String SP = null;
  public String supportedAuths = null;
  public String selectedAuth = null;
  public int action = 0;

  public SAMLIdPServerUserAuthStartEvent(Object source) {
    super(source);

  }

}
