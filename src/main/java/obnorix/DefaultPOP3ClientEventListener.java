/*
 * A POP3ClientEventListener with seventeen empty handlers for TLS, authentication, command and
 * progress events. Each returns at once, so a subclass overrides only what it cares about.
 */
package obnorix;

public class DefaultPOP3ClientEventListener implements POP3ClientEventListener {
  public void TLSCertNeeded(POP3ClientTLSCertNeededEvent e) {}
  public void TLSCertValidate(POP3ClientTLSCertValidateEvent e) {}
  public void TLSEstablished(POP3ClientTLSEstablishedEvent e) {}
  public void TLSHandshake(POP3ClientTLSHandshakeEvent e) {}
  /**
   * Leaves the event as it arrived, so anything the caller reads back comes only from an override.
   */
  public void TLSPSK(POP3ClientTLSPSKEvent e) {}
  public void TLSShutdown(POP3ClientTLSShutdownEvent e) {}
  /**
   * Failed authentication is ignored here; override this to react to it.
   */
  public void authFailed(POP3ClientAuthFailedEvent e) {}
  public void authStart(POP3ClientAuthStartEvent e) {}
  public void authSucceeded(POP3ClientAuthSucceededEvent e) {}
  public void command(POP3ClientCommandEvent e) {}
  public void commandReply(POP3ClientCommandReplyEvent e) {}
  /**
   * Reply data reaching this handler is dropped unless a subclass overrides it.
   */
  public void commandReplyData(POP3ClientCommandReplyDataEvent e) {}
  public void error(POP3ClientErrorEvent e) {}
  public void externalSign(POP3ClientExternalSignEvent e) {}
  public void notification(POP3ClientNotificationEvent e) {}
  public void progress(POP3ClientProgressEvent e) {}
  public void supercoreIntercept(POP3ClientSupercoreInterceptEvent e) {}
}
