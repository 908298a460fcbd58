package obnorix;

import java.util.EventObject;

/**
 * Describes one error. fatal and remote start false, errorCode starts at 0, and description starts
 * null.
 */
public class SAMLSPServerErrorEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * An error code reported by the component (if available).
   */
  public int errorCode = 0;

  /**
   * Fatal error flag: whether or not the error affects the currently processed job.
   */
  public boolean fatal = false;

  /**
   * Remote error flag: whether or not the error is originated by foreign party.
   */
  public boolean remote = false;

  /**
   * A descriptive error message provided by the component.
   */
  public String description = null;

  public SAMLSPServerErrorEvent(Object source) {
    super(source);
  }
}
