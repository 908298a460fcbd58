/*
 * Carries an event ID and parameter string to the notification callback. Both start as null.
 */
package obnorix;

import java.util.EventObject;

public class PublicKeyCryptoNotificationEvent extends EventObject {

  /* members */
  public String eventID;
  public String eventParam;

  public PublicKeyCryptoNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }

}
