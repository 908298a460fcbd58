/*
 * Carries an engine notification's id and parameter; the signer reads nothing back from it.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  public XMLSignerNotificationEvent(Object source) {
    super(source);

    this.eventID = null;
    this.eventParam = null;
  }
}
