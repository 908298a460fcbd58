/*
 * Describes an outgoing SAML message: its id, destination, issue instant, in-response-to id, the
 * originating request body, message type and body, and a success flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSAMLMessagePreparedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String messageID = null;
  public String destination = null;
  public String issueInstant = null;
  public String inResponseTo = null;
  public String requestBody = null;
  public String messageType = null;
  public String messageBody = null;
  public boolean success = false;

  public SAMLIdPServerSAMLMessagePreparedEvent(Object source) {
    super(source);

  }

}
