package obnorix;

import java.util.EventObject;

/**
 * Describes a SAML message just before it is sent. The IDs, body and relayState are plain strings
 * a handler may change. issueInstant is a UTC time kept as text, not a parsed date, and success
 * starts false.
 */
public class SAMLSPServerSAMLMessagePreparedEvent extends EventObject {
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
  public String messageID = null;

  /**
   * Specifies the SAML message destination. This value is used by the message receiver party to ensure that it intended to service this message.
   */
  public String destination = null;

  /**
   * Specifies the time instant in UTC time of message generation.
   */
  public String issueInstant = null;

  /**
   * Specifies the ID in response to which this message is sent.
   */
  public String inResponseTo = null;

  /**
   * In this property you can pass any additional information you would like to see in the Requested* fields of the Subject Confirmation within a automatically created login response message. By default it is initialized with the body of the login request message being processed. You can adjust this information to pass additional user information, for example, attributes.
   */
  public String requestBody = null;

  /**
   * Specifies the type of the SAML message being prepared.
   */
  public String messageType = null;

  /**
   * Specifies the body of the SAML message being prepared.
   */
  public String messageBody = null;

  /**
   * RelayState associated with the message being prepared.
   */
  public String relayState = null;

  /**
   * Specifies whether further processing of this message should be performed, or no.
   */
  public boolean success = false;

  public SAMLSPServerSAMLMessagePreparedEvent(Object source) {
    super(source);
  }
}
