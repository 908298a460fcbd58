package obnorix;

/**
 * EventListener specification for the OAuthClient class.
 * 
 */
public interface OAuthClientEventListener extends java.util.EventListener
{
  /**
   * This event is fired when a TLS connection is established.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSEstablished(OAuthClientTLSEstablishedEvent e);

  /**
   * This event is fired on a TLS handshake.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSHandshake(OAuthClientTLSHandshakeEvent e);

  /**
   * This event is fired when a TLS certificate is received for validation.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSCertValidate(OAuthClientTLSCertValidateEvent e);

  /**
   * This event is fired if the server requests PSK authentication.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSPSK(OAuthClientTLSPSKEvent e);

  /**
   * This event is fired during the TLS shutdown phase.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSShutdown(OAuthClientTLSShutdownEvent e);

  /**
   * This event is fired when a TLS client certificate is needed.
   * 
   * @param e This object contains the event parameters.
   */
  public void TLSCertNeeded(OAuthClientTLSCertNeededEvent e);

  /**
   * This event is fired for external signing needs.
   * 
   * @param e This object contains the event parameters.
   */
  public void externalSign(OAuthClientExternalSignEvent e);

  /**
   * Supplies a notification message.
   * 
   * @param e This object contains the event parameters.
   */
  public void notification(OAuthClientNotificationEvent e);

  /**
   * This event is fired when a web browser is to be launched.
   * 
   * @param e This object contains the event parameters.
   */
  public void launchBrowser(OAuthClientLaunchBrowserEvent e);

  /**
   * This event is fired while waiting.
   * 
   * @param e This object contains the event parameters.
   */
  public void wait(OAuthClientWaitEvent e);

  /**
   * This event is fired at the supercore interception point.
   * 
   * @param e This object contains the event parameters.
   */
  public void supercoreIntercept(OAuthClientSupercoreInterceptEvent e);

  /**
   * Reports an error.
  * 
  * @param e This object contains the event parameters.
  */
 public void error(OAuthClientErrorEvent e);

}
