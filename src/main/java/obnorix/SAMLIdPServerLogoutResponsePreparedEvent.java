/*
 * Describes a logout response being prepared: ids, SP, the response body and the name identifier,
 * format and session index it concerns; fields start unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerLogoutResponsePreparedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public String body = null;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;

  public SAMLIdPServerLogoutResponsePreparedEvent(Object source) {
    super(source);

  }

}
