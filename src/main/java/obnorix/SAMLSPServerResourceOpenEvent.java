package obnorix;

import java.util.EventObject;

/**
 * operationStatus starts at 0, the success value, so leaving it untouched reports success. handle
 * should be set on success so later resource events can refer back to it.
 */
public class SAMLSPServerResourceOpenEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Requested URL (this can be for example a file path, or a web resource address, depending on the resource scheme).
   */
  public String URL = null;

  /**
   * HTTP method (&soq;GET&soq; or &soq;POST&soq;).
   */
  public String httpMethod = null;

  /**
   * Your application should set this parameter to zero in case of successful operation, or to an application-specific error code otherwise.
   */
  public int operationStatus = 0;

  /**
   * If the resource is successfully opened, then you should assign this parameter user resource identifier allowing to refer the opened resource later in the other events (like &quot;resourceClose&quot;, &quot;resourceRead&quot;, etc.)
   */
  public String handle = null;

  public SAMLSPServerResourceOpenEvent(Object source) {
    super(source);
  }
}
