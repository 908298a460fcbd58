package obnorix;

import java.util.EventObject;

/**
 * Has no fields, so only the source identifies what raised it.
 */
public class SOAPClientBeforeReceiveAttachmentEvent extends EventObject {
  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientBeforeReceiveAttachmentEvent(Object source) {
    super(source);
  }
}
