/*
 * Describes a sign-on page prepared for a request and SP: the request text, the page data and a
 * redirect flag that defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSignOnPagePreparedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public String request = null;
  public String pageData = null;
  public boolean redirect = false;

  public SAMLIdPServerSignOnPagePreparedEvent(Object source) {
    super(source);

  }

}
