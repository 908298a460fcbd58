/*
 * Carries a message identifier and an extra detail string to verifier listeners; both stay null
 * until set.
 */
package obnorix;

import java.util.EventObject;

public class XAdESVerifierNotificationEvent extends EventObject {
  public XAdESVerifierNotificationEvent(Object source) {
    super(source);
  }
  /**
   * Message identifier.
   */
  public String eventID = null;
  /**
   * Additional event details.
   */
  public String eventParam = null;
}
