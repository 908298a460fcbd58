package obnorix;

import java.util.EventObject;

/**
 * Carries no data, so a listener learns only its source.
 */
public class SOAPClientDocumentBeginEvent extends EventObject {
  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientDocumentBeginEvent(Object source) {
    super(source);
  }
}
