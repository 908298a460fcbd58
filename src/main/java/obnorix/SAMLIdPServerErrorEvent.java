/*
 * Describes one error by connection, session, numeric code, fatal and remote flags, and a text
 * description; all fields start unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerErrorEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public int errorCode = 0;
  public boolean fatal = false;
  public boolean remote = false;
  public String description = null;

  public SAMLIdPServerErrorEvent(Object source) {
    super(source);

  }

}
