package obnorix;

import java.util.EventObject;

/**
 * Describes an AuthnRequest being prepared. forceAuthn and nonInteractive start false, so by
 * default neither re-authentication nor a passive request is asked for.
 */
public class SAMLSPServerAuthnRequestPreparedEvent extends EventObject {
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
   * Specifies the ID of the Identity Provider for which the request is intended.
   */
  public String destination = null;

  /**
   * Specifies the desired NameID format which is to be reflected in the corresponding NameIDPolicy element.
   */
  public String nameIDFormat = null;

  /**
   * Indicates whether or not user re-authentication is requested.
   */
  public boolean forceAuthn = false;

  /**
   * Indicates whether or not a passive authentication request should be sent to the IDP.
   */
  public boolean nonInteractive = false;

  /**
   * Relay state.
   */
  public String relayState = null;

  public SAMLSPServerAuthnRequestPreparedEvent(Object source) {
    super(source);
  }
}
