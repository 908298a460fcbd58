/*
 * Callback interface for an OCSP server, with one method per event kind. Most server events carry
 * a connection identifier, and handlers reply by setting public fields such as accept, allow, or
 * certStatus and the update times.
 */
package obnorix;

import java.util.EventListener;

public interface OCSPServerEventListener extends EventListener
{
  void TLSCertValidate( OCSPServerTLSCertValidateEvent event );
  void TLSEstablished( OCSPServerTLSEstablishedEvent event );
  void TLSPSK( OCSPServerTLSPSKEvent event );
  void TLSShutdown( OCSPServerTLSShutdownEvent event );
  void accept( OCSPServerAcceptEvent event );
  void authAttempt( OCSPServerAuthAttemptEvent event );
  void connect( OCSPServerConnectEvent event );
  void disconnect( OCSPServerDisconnectEvent event );
  void error( OCSPServerErrorEvent event );
  void externalSign( OCSPServerExternalSignEvent event );
  void notification( OCSPServerNotificationEvent event );
  void statusRequest( OCSPServerStatusRequestEvent event );
  void supercoreIntercept( OCSPServerSupercoreInterceptEvent event );
}
