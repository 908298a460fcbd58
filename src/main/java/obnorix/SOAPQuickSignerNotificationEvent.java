package obnorix;

/**
* Memo information fires here, if any.
*/
public class SOAPQuickSignerNotificationEvent extends java.util.EventObject {

  /**
  * An identifier of the information message fired.
  */
  public String eventID = null;
  /**
  * Parameters of the message.
  */
  public String eventParam = null;

  /**
   * Fields are set after construction. Changes to them are not passed back to the engine.
   */
  public SOAPQuickSignerNotificationEvent(Object source) { super(source); }
}
