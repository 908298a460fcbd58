/*
 * Declares one callback per server event, each taking a matching event object whose public fields
 * carry data in and, for several events, the listener's answer back out. Those answer fields start
 * as false or null, so a handler that does nothing leaves allow, accept, cancel and success false
 * and reply strings such as password or signedData null.
 */
package obnorix;

/**
  *  DCAuthWebServer component's event interface.
  *
 **/
public interface DCAuthWebServerEventListener extends java.util.EventListener {
  /**
   * Answer by filling keySecret for the given keyId; it stays null otherwise.
   */
  void keySecretNeeded(DCAuthWebServerKeySecretNeededEvent e);
  void selectCert(DCAuthWebServerSelectCertEvent e);
  void signRequest(DCAuthWebServerSignRequestEvent e);
  void signRequestCompleted(DCAuthWebServerSignRequestCompletedEvent e);
  void accept(DCAuthWebServerAcceptEvent e);
  void connect(DCAuthWebServerConnectEvent e);
  void disconnect(DCAuthWebServerDisconnectEvent e);
  void authAttempt(DCAuthWebServerAuthAttemptEvent e);
  void timestampRequest(DCAuthWebServerTimestampRequestEvent e);
  void error(DCAuthWebServerErrorEvent e);
  void externalSign(DCAuthWebServerExternalSignEvent e);
  void customParametersReceived(DCAuthWebServerCustomParametersReceivedEvent e);
  void log(DCAuthWebServerLogEvent e);
  void notification(DCAuthWebServerNotificationEvent e);
  void parameterReceived(DCAuthWebServerParameterReceivedEvent e);
  /**
   * A supplied value counts only when success is also set to true.
   */
  void readOption(DCAuthWebServerReadOptionEvent e);
  void writeOption(DCAuthWebServerWriteOptionEvent e);
  void supercoreIntercept(DCAuthWebServerSupercoreInterceptEvent e);
  void TLSCertValidate(DCAuthWebServerTLSCertValidateEvent e);
  void TLSEstablished(DCAuthWebServerTLSEstablishedEvent e);
  void TLSHandshake(DCAuthWebServerTLSHandshakeEvent e);
  void TLSPSK(DCAuthWebServerTLSPSKEvent e);
  void TLSShutdown(DCAuthWebServerTLSShutdownEvent e);
  void passwordNeeded(DCAuthWebServerPasswordNeededEvent e);
}
