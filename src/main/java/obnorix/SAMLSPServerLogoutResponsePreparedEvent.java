package obnorix;

import java.util.EventObject;

/**
 * Describes a logout response being prepared. Every field is public and every string starts null,
 * so a handler reads and replaces them directly.
 */
public class SAMLSPServerLogoutResponsePreparedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * ID of the SAML logout response being prepared.
   */
  public String requestID = null;

  /**
   * Indicates the SP from which the logout request is being sent.
   */
  public String destination = null;

  /**
   * Indicates the SSO Status Code of a logout response.
   */
  public String body = null;

  /**
   * Indicates the ID of the user being logged out (can be empty for browser-based logouts).
   */
  public String nameID = null;

  /**
   * Indicates the format of NameID value.
   */
  public String nameIDFormat = null;

  /**
   * Indicates the ID of the session being terminated.
   */
  public String sessionIndex = null;

  public SAMLSPServerLogoutResponsePreparedEvent(Object source) {
    super(source);
  }
}
