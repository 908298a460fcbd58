package obnorix;

import java.util.EventObject;

/**
 * handle is whatever string the application assigned in resourceOpen for this resource.
 */
public class SAMLSPServerResourceCloseEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * A handle of the resource being closed. You can associate this handle with a particular file or memory block in your application to close the appropriate resource here.
   */
  public String handle = null;

  public SAMLSPServerResourceCloseEvent(Object source) {
    super(source);
  }
}
