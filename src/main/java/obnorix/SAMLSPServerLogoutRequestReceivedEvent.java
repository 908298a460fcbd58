package obnorix;

import java.util.EventObject;

/**
 * Describes a logout request from an Identity Provider. isEncrypted and isSigned start false, and
 * action starts at 0 until the raiser or a handler changes it.
 */
public class SAMLSPServerLogoutRequestReceivedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * SAML request ID.
   */
  public String requestID = null;

  /**
   * Indicates the Identity Provider who made the request.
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
   * Specifies the ID of the user to be logged out.
   */
  public String nameID = null;

  /**
   * Indicates the format of NameID value.
   */
  public String nameIDFormat = null;

  /**
   * Specifies the index of the sessions to be terminated.
   */
  public String sessionIndex = null;

  /**
   * Specifies what to do with this request.
   */
  public int action = 0;

  public SAMLSPServerLogoutRequestReceivedEvent(Object source) {
    super(source);
  }
}
