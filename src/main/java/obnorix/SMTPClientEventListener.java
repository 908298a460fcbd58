/*
 * Callback interface with one method per kind of SMTP client event, each receiving its own event
 * object whose public fields carry the details. Events such as progress, TLSCertValidate,
 * TLSEstablished, TLSHandshake and authFailed have writable fields (cancel, accept, abort,
 * tryAgain) that a listener can set on the object it receives.
 */
package obnorix;

import java.util.EventListener;

public interface SMTPClientEventListener extends EventListener {
  void error(SMTPClientErrorEvent eventObject);
  void notification(SMTPClientNotificationEvent eventObject);
  void progress(SMTPClientProgressEvent eventObject);
  void command(SMTPClientCommandEvent eventObject);
  void commandData(SMTPClientCommandDataEvent eventObject);
  void commandReply(SMTPClientCommandReplyEvent eventObject);
  void authStart(SMTPClientAuthStartEvent eventObject);
  void authFailed(SMTPClientAuthFailedEvent eventObject);
  void authSucceeded(SMTPClientAuthSucceededEvent eventObject);
  void TLSCertValidate(SMTPClientTLSCertValidateEvent eventObject);
  void TLSEstablished(SMTPClientTLSEstablishedEvent eventObject);
  void TLSHandshake(SMTPClientTLSHandshakeEvent eventObject);
  void TLSShutdown(SMTPClientTLSShutdownEvent eventObject);
  void TLSCertNeeded(SMTPClientTLSCertNeededEvent eventObject);
  void TLSPSK(SMTPClientTLSPSKEvent eventObject);
  void externalSign(SMTPClientExternalSignEvent eventObject);
  /**
   * Receives an event with only an id string, an untyped object and an integer opId.
   */
  void supercoreIntercept(SMTPClientSupercoreInterceptEvent eventObject);
}
