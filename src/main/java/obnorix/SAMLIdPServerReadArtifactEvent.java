/*
 * Carries one artifact string with its connection, session, request and SP context, plus a value
 * field left null and a skip flag left false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerReadArtifactEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public String artifact = null;
  public String value = null;
  public boolean skip = false;

  public SAMLIdPServerReadArtifactEvent(Object source) {
    super(source);

  }

}
