package obnorix;

import java.util.EventObject;

/**
 * Describes an artifact read. value starts null and skip starts false, so the standard action runs
 * unless a handler sets skip.
 */
public class SAMLSPServerReadArtifactEvent extends EventObject {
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
   * Artifact issuer (can be empty).
   */
  public String issuer = null;

  /**
   * Base64-encoded SAML artifact.
   */
  public String artifact = null;

  /**
   * Artifact&apos;s value.
   */
  public String value = null;

  /**
   * Specify true to skip standard action associated with requested artifact.
   */
  public boolean skip = false;

  public SAMLSPServerReadArtifactEvent(Object source) {
    super(source);
  }
}
