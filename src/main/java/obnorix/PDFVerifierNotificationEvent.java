/*
 * Carries an event ID string and an event parameter string, both public and null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierNotificationEvent extends EventObject {

  // Public fields
  public String eventID = null;
  public String eventParam = null;

  // EventObject features
  public PDFVerifierNotificationEvent(Object source) {super(source);}

}
