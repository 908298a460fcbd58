/*
 * Describes an assertion for a request and SP: a numeric reason, authentication instant and
 * context, subject name identifier, format and session index, attributes as one string, a validity
 * window held as strings, and sign and encrypt flags that start false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerNewAssertionEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public int reason = 0;
  public String authInstant = null;
  public String authContext = null;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;
  public String attributes = null;
  public String validFrom = null;
  public String validTo = null;
  public boolean sign = false;
  public boolean encrypt = false;

  public SAMLIdPServerNewAssertionEvent(Object source) {
    super(source);

  }

}
