package obnorix;

import java.util.EventObject;

/**
 * Describes a received logout response. It carries the same fields as the logout request event
 * plus relayState, and action starts at 0 until changed.
 */
public class SAMLSPServerLogoutResponseReceivedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * SAML response ID.
   */
  public String requestID = null;

  /**
   * Indicates the sender of the logout response.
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
   * Identifies the user who has been logged out.
   */
  public String nameID = null;

  /**
   * Indicates the format of NameID value.
   */
  public String nameIDFormat = null;

  /**
   * Indicates the index of logged out session.
   */
  public String sessionIndex = null;

  /**
   * Relay State.
   */
  public String relayState = null;

  /**
   * Assertion&apos;s processing status.
   */
  public int action = 0;

  public SAMLSPServerLogoutResponseReceivedEvent(Object source) {
    super(source);
  }
}
