package obnorix;

import java.util.EventObject;

/**
 * Carries one received artifact. Every field is public and starts at null or 0 until the raiser
 * sets it.
 */
public class SAMLSPServerArtifactReceivedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Server-assigned request ID.
   */
  public String requestID = null;

  /**
   * Artifact issuer (if known).
   */
  public String issuer = null;

  /**
   * Base64-encoded SAML artifact.
   */
  public String artifact = null;

  /**
   * Override the reported artifact action if needed.
   */
  public int action = 0;

  public SAMLSPServerArtifactReceivedEvent(Object source) {
    super(source);
  }
}
