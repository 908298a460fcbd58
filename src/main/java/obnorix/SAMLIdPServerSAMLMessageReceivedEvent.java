/*
 * Describes an incoming SAML message: id, issuer, issue instant, in-response-to id, the request
 * body, message type and body, a signed flag and a numeric action, all defaulting to unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSAMLMessageReceivedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String messageID = null;
  public String issuer = null;
  public String issueInstant = null;
  public String inResponseTo = null;
  public String requestBody = null;
  public String messageType = null;
  public String messageBody = null;
  public boolean isSigned = false;
  public int action = 0;

  public SAMLIdPServerSAMLMessageReceivedEvent(Object source) {
    super(source);

  }

}
