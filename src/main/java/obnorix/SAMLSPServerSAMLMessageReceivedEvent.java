package obnorix;

import java.util.EventObject;

/**
 * Describes a received SAML message. A handler may overwrite messageID to set the ID used for an
 * automatically generated response. issueInstant stays as UTC text, isSigned starts false, and
 * action starts at 0 until set.
 */
public class SAMLSPServerSAMLMessageReceivedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * In this property you can assign the message ID you want to be used for preparing the message with an automatically generated login response from the SP message. This property is initialized with the Message ID of the login request being processed.
   */
  public String messageID = null;

  /**
   * Specifies the ID of the SAML message sender.
   */
  public String issuer = null;

  /**
   * Specifies the time instant in UTC time of message generation.
   */
  public String issueInstant = null;

  /**
   * Specifies the ID in response to which this message has been sent.
   */
  public String inResponseTo = null;

  /**
   * In this property you can pass any additional information you would like to see in the Requested* fields of the Subject Confirmation within a automatically created login response message. By default it is initialized with the body of the login request message being processed. You can adjust this information to pass additional user information, for example, attributes.
   */
  public String requestBody = null;

  /**
   * Specifies the type of the SAML message being received.
   */
  public String messageType = null;

  /**
   * Specifies the body of the SAML message being received.
   */
  public String messageBody = null;

  /**
   * Indicates whether the message has been signed.
   */
  public boolean isSigned = false;

  /**
   * RelayState associated with the message.
   */
  public String relayState = null;

  /**
   * Specifies whether further processing of this message should be performed, or no.
   */
  public int action = 0;

  public SAMLSPServerSAMLMessageReceivedEvent(Object source) {
    super(source);
  }
}
