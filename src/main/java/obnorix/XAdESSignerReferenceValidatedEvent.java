package obnorix;

import java.util.EventObject;

/**
 * digestValid starts false, so an unfilled event reads as an invalid digest. ID and URI may stay
 * null when absent.
 */
public class XAdESSignerReferenceValidatedEvent extends EventObject {
  public XAdESSignerReferenceValidatedEvent(Object source) {
    super(source);
  }
  /**
   * Reference number.
   */
  public int referenceIndex = 0;
  /**
   * Reference ID if present.
   */
  public String ID = null;
  /**
   * Reference URI if present.
   */
  public String URI = null;
  /**
   * The type of the reference.
   */
  public String refType = null;
  /**
   * Is the reference&apos;s digest valid.
   */
  public boolean digestValid = false;
}
