package obnorix;

import java.util.EventObject;

/**
 * total and current start at zero. cancel starts false, so a listener must set it to stop.
 */
public class SOAPClientProgressEvent extends EventObject {
  /**
   * Total size of the operation, in bytes (if available).
   */
  public long total = 0L;

  /**
   * The amount of data processed so far.
   */
  public long current = 0L;

  /**
   * Set to True to terminate the operation.
   */
  public boolean cancel = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientProgressEvent(Object source) {
    super(source);
  }
}
