package obnorix;

import java.util.EventObject;

/**
 * Carries details of a failed authentication attempt. tryAgain starts false, so a listener must
 * set it to request another attempt.
 */
public class SMTPClientAuthFailedEvent extends EventObject {
  /**
   * Authentication method.
   */
  public String auth = null;

  /**
   * Error code as returned by the authentication method.
   */
  public int errorCode = 0;

  /**
   * Error message as produced by the authentication method.
   */
  public String errorMessage = null;

  /**
   * Error message as returned by the server.
   */
  public String serverReply = null;

  /**
   * Whether to try authentication again.
   */
  public boolean tryAgain = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientAuthFailedEvent(Object source) {
    super(source);
  }
}
