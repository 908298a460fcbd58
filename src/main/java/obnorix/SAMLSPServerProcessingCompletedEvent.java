package obnorix;

import java.util.EventObject;

/**
 * Reports the end of processing. response and redirect describe what goes back to the foreign
 * service; redirect left false means a Web form.
 */
public class SAMLSPServerProcessingCompletedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Tag associated with the processed event.
   */
  public String tag = null;

  /**
   * Specifies the outcome of the request processing as returned by the event handler.
   */
  public int processingResult = 0;

  /**
   * Specifies the response which is to be sent to the foreign service.
   */
  public String response = null;

  /**
   * Specifies whether the response can be sent as a redirection rather than Web form.
   */
  public boolean redirect = false;

  public SAMLSPServerProcessingCompletedEvent(Object source) {
    super(source);
  }
}
