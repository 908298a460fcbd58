/*
 * Callback contract for MessageSigner: one method per event type, each taking its event object.
 * error also receives failures thrown by the other handlers.
 */
package obnorix;

import java.util.EventListener;

public interface MessageSignerEventListener extends EventListener {

  void timestampRequest(MessageSignerTimestampRequestEvent e);

  void error(MessageSignerErrorEvent e);

  void notification(MessageSignerNotificationEvent e);

  void TLSCertNeeded(MessageSignerTLSCertNeededEvent e);

  void TLSCertValidate(MessageSignerTLSCertValidateEvent e);

  void TLSEstablished(MessageSignerTLSEstablishedEvent e);

  void TLSHandshake(MessageSignerTLSHandshakeEvent e);

  void TLSShutdown(MessageSignerTLSShutdownEvent e);

  void externalSign(MessageSignerExternalSignEvent e);

  void supercoreIntercept(MessageSignerSupercoreInterceptEvent e);

}
