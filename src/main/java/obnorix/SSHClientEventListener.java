/*
 * Callback contract for an SSH client: each method receives its own event object. Those objects
 * report connection, authentication, host-key, command and data-transfer activity through public
 * fields, and some take a reply from the handler. Being an EventListener, it can be registered
 * with whatever component fires these events.
 */
package obnorix;

import java.util.EventListener;

public interface SSHClientEventListener extends EventListener
{
  public void banner(SSHClientBannerEvent event);
  public void connect(SSHClientConnectEvent event);
  public void disconnect(SSHClientDisconnectEvent event);
  public void error(SSHClientErrorEvent event);
  /**
   * The handler fills fields of this event (operationId, hashAlgorithm, signedData) rather than
   * only reading them.
   */
  public void externalSign(SSHClientExternalSignEvent event);
  public void knownKeyReceived(SSHClientKnownKeyReceivedEvent event);
  public void privateKeyNeeded(SSHClientPrivateKeyNeededEvent event);
  /**
   * Unlike knownKeyReceived, this event takes an integer action back from the handler.
   */
  public void unknownKeyReceived(SSHClientUnknownKeyReceivedEvent event);
  public void authAttempt(SSHClientAuthAttemptEvent event);
  public void authFailed(SSHClientAuthFailedEvent event);
  public void authSucceeded(SSHClientAuthSucceededEvent event);
  public void commandStart(SSHClientCommandStartEvent event);
  public void passwordChangeRequest(SSHClientPasswordChangeRequestEvent event);
  public void commandCompleted(SSHClientCommandCompletedEvent event);
  public void dataReceived(SSHClientDataReceivedEvent event);
  public void dataSent(SSHClientDataSentEvent event);
  public void supercoreIntercept(SSHClientSupercoreInterceptEvent event);
  public void notification(SSHClientNotificationEvent event);
}
