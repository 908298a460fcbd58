package obnorix;

import java.util.EventObject;

/**
 * Describes an incoming artifact resolve request. isEncrypted and isSigned start false, so an
 * unset flag reads as unsigned and unencrypted.
 */
public class SAMLSPServerArtifactResolveRequestReceivedEvent extends EventObject {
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
   * Specifies who made the request.
   */
  public String issuer = null;

  /**
   * Encryption flag.
   */
  public boolean isEncrypted = false;

  /**
   * Signature flag.
   */
  public boolean isSigned = false;

  /**
   * Artifact's code.
   */
  public String artifact = null;

  /**
   * Specifies what to do with this request.
   */
  public int action = 0;

  public SAMLSPServerArtifactResolveRequestReceivedEvent(Object source) {
    super(source);
  }
}
