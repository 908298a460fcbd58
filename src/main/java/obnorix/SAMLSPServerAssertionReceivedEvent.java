package obnorix;

import java.util.EventObject;

/**
 * Holds one received assertion as plain strings. Body, NameID, attributes and the UTC validFrom
 * and validTo are kept as text, with no parsing here.
 */
public class SAMLSPServerAssertionReceivedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Response ID which is always equal to request ID.
   */
  public String requestID = null;

  /**
   * Indicates the response sender ID.
   */
  public String issuer = null;

  /**
   * The SAML Assertion&apos;s body.
   */
  public String body = null;

  /**
   * Indicates the SAML Assertion&apos;s encryption status.
   */
  public boolean isEncrypted = false;

  /**
   * Indicates the SAML Assertion&apos;s signature status.
   */
  public boolean isSigned = false;

  /**
   * Assertion&apos;s AuthnContext element.
   */
  public String auth = null;

  /**
   * Assertion&apos;s NameID element.
   */
  public String nameID = null;

  /**
   * Assertion&apos;s NameID&apos;s Format attribute.
   */
  public String nameIDFormat = null;

  /**
   * Assertion&apos;s Session Index.
   */
  public String sessionIndex = null;

  /**
   * Assertion&apos;s Attribute element (can be empty).
   */
  public String attributes = null;

  /**
   * Assertion&apos;s effective issue date/time (in UTC).
   */
  public String validFrom = null;

  /**
   * Assertion&apos;s effective retirement date/time (in UTC).
   */
  public String validTo = null;

  /**
   * RelayState associated with the SAML Assertion&apos;s response request.
   */
  public String relayState = null;

  /**
   * Action associated with the SAML Assertion.
   */
  public int action = 0;

  /**
   * The EventObject constructor throws IllegalArgumentException when source is null, so every
   * event needs a non-null raiser.
   */
  public SAMLSPServerAssertionReceivedEvent(Object source) {
    super(source);
  }
}
