package obnorix;

import java.util.EventListener;

/**
 * MessageVerifierEventListener is used to get notification of events for the MessageVerifier component.
 */
public interface MessageVerifierEventListener extends EventListener
{
  /**
   * Information about errors.
   * @param e A {@link MessageVerifierErrorEvent} response
   */
  public void error(MessageVerifierErrorEvent e);
  /**
   * A notification from the component.
   * @param e A {@link MessageVerifierNotificationEvent} response
   */
  public void notification(MessageVerifierNotificationEvent e);
  /**
   * Indicates that a recipient was found.
   * @param e A {@link MessageVerifierRecipientFoundEvent} response
   */
  public void recipientFound(MessageVerifierRecipientFoundEvent e);
  /**
   * Indicates that a signature is found and allows control over its further processing.
   * @param e A {@link MessageVerifierSignatureFoundEvent} response
   */
  public void signatureFound(MessageVerifierSignatureFoundEvent e);
  /**
   * This event is fired when a signature has been validated.
   * @param e A {@link MessageVerifierSignatureValidatedEvent} response
   */
  public void signatureValidated(MessageVerifierSignatureValidatedEvent e);
  /**
   * Passes an intercepted supercore operation to the listener.
   * @param e A {@link MessageVerifierSupercoreInterceptEvent} response
   */
  public void supercoreIntercept(MessageVerifierSupercoreInterceptEvent e);
  /**
   * Indicates the timestamp is found and allows control over its further processing.
   * @param e A {@link MessageVerifierTimestampFoundEvent} response
   */
  public void timestampFound(MessageVerifierTimestampFoundEvent e);
  /**
   * This event is fired when a timestamp has been validated.
   * @param e A {@link MessageVerifierTimestampValidatedEvent} response
   */
  public void timestampValidated(MessageVerifierTimestampValidatedEvent e);

}
