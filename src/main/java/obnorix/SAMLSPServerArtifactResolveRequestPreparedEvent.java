package obnorix;

import java.util.EventObject;

/**
 * Describes an artifact resolve request about to go out. destination and artifact stay null until
 * the raiser fills them.
 */
public class SAMLSPServerArtifactResolveRequestPreparedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Request ID.
   */
  public String requestID = null;

  /**
   * Specifies the SAML artifact resolution point intended for processing the request.
   */
  public String destination = null;

  /**
   * Base64-encoded SAML artifact identifying the artifact in question.
   */
  public String artifact = null;

  public SAMLSPServerArtifactResolveRequestPreparedEvent(Object source) {
    super(source);
  }
}
