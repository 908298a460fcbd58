package obnorix;

import java.util.EventObject;

/**
 * Describes an attribute query being prepared. All strings, including nameIDFormat and attributes,
 * start null until the raiser sets them.
 */
public class SAMLSPServerAttributeQueryPreparedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * ID of the request being prepared.
   */
  public String requestID = null;

  /**
   * Specifies the ID of the Identity Provider for which the request is intended.
   */
  public String destination = null;

  /**
   * Specifies the ID of the subject in question.
   */
  public String nameID = null;

  public String nameIDFormat = null;

  public String attributes = null;

  public SAMLSPServerAttributeQueryPreparedEvent(Object source) {
    super(source);
  }
}
