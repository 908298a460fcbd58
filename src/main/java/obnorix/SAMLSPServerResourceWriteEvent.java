package obnorix;

import java.util.EventObject;

/**
 * operationStatus starts at 0, which reports success. A handler sets an application error code
 * instead when storing the data fails.
 */
public class SAMLSPServerResourceWriteEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * A handle of the resource being written to. You can associate this handle with a particular file or memory block in your application to store the data being passed in this event correctly.
   */
  public String handle = null;

  /**
   * Your application should set this parameter to zero in case of successful operation, or to an application-specific error code otherwise.
   */
  public int operationStatus = 0;

  public SAMLSPServerResourceWriteEvent(Object source) {
    super(source);
  }
}
