/*
 * Carries one attribute for a request: the subject name identifier and format, the attribute's
 * name, name format and friendly name, plus a value left null and a skip flag left false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerReadAttributeEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String requestID = null;
  public String SP = null;
  public String nameID = null;
  public String nameIDFormat = null;
  public String attrName = null;
  public String attrNameFormat = null;
  public String attrFriendlyName = null;
  public String value = null;
  public boolean skip = false;

  public SAMLIdPServerReadAttributeEvent(Object source) {
    super(source);

  }

}
