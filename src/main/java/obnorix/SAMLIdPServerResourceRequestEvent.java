/*
 * Describes a requested resource: URL, HTTP method, flags for protected, special and writable
 * access, and a numeric action; the flags start false and the action zero.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerResourceRequestEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String URL = null;
  public String httpMethod = null;
  public boolean resProtected = false;
  public boolean resSpecial = false;
  public boolean allowWriting = false;
  public int action = 0;

  public SAMLIdPServerResourceRequestEvent(Object source) {
    super(source);

  }

}
