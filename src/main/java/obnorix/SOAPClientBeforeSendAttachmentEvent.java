package obnorix;

import java.util.EventObject;

/**
 * lastAttachment starts false until the sender sets it.
 */
public class SOAPClientBeforeSendAttachmentEvent extends EventObject {
  /**
   * Informs the calling application if this is the last attachment about to be sent.
   */
  public boolean lastAttachment = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientBeforeSendAttachmentEvent(Object source) {
    super(source);
  }
}
