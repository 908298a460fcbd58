package obnorix;

import java.util.EventObject;

/**
 * Carries no data, so a listener learns only its source.
 */
public class SOAPClientHeadersPreparedEvent extends EventObject {
  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientHeadersPreparedEvent(Object source) {
    super(source);
  }
}
