package obnorix;

/**
 * DCAuth holds at most one implementation of this interface. An exception from any handler other
 * than error() is wrapped and passed to error(). An exception from error() itself is reported only
 * to the core, or reaches the caller when error() was invoked from another handler's failure path.
 */
public interface DCAuthEventListener extends java.util.EventListener {




  /**
   * This event is fired when custom parameters are received.
   */
  public void customParametersReceived(DCAuthCustomParametersReceivedEvent e);

  /**
   * This event is fired in case of an error.
   */
  public void error(DCAuthErrorEvent e);

  /**
   * This event is fired when an external signature is needed.
   */
  public void externalSign(DCAuthExternalSignEvent e);

  /**
   * This event is fired when a key secret is needed.
   */
  public void keySecretNeeded(DCAuthKeySecretNeededEvent e);

  /**
   * This event is fired in case of receiving a notification.
   */
  public void notification(DCAuthNotificationEvent e);

  /**
   * This event is fired when a parameter is received.
   */
  public void parameterReceived(DCAuthParameterReceivedEvent e);

  /**
   * This event is fired for a sign request; the handler decides whether to allow it.
   */
  public void signRequest(DCAuthSignRequestEvent e);

  /**
   * This event is fired when a sign request has been completed.
   */
  public void signRequestCompleted(DCAuthSignRequestCompletedEvent e);

  /**
   * This event is fired to intercept low-level operations.
   */
  public void supercoreIntercept(DCAuthSupercoreInterceptEvent e);

  /**
   * This event is fired when a TLS client certificate is needed.
   */
  public void TLSCertNeeded(DCAuthTLSCertNeededEvent e);

  /**
   * This event is fired when a TLS Server certificate needs to be validated.
   */
  public void TLSCertValidate(DCAuthTLSCertValidateEvent e);

  /**
   * This event is fired when a TLS session is established.
   */
  public void TLSEstablished(DCAuthTLSEstablishedEvent e);

  /**
   * This event is fired during TLS handshake.
   */
  public void TLSHandshake(DCAuthTLSHandshakeEvent e);

  /**
   * This event is fired when a TLS session is terminated.
   */
  public void TLSShutdown(DCAuthTLSShutdownEvent e);

  /**
   * This event is fired when the component sends a timestamp request.
   */
  public void timestampRequest(DCAuthTimestampRequestEvent e);

}
