/*
 * Notification event holding an event ID and a parameter, both null until Authenticator fills
 * them.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  public AuthenticatorNotificationEvent(Object source) {
  super(source);
  eventID = null;
  eventParam = null;
  }
}
