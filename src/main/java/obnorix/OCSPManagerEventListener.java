/*
 * Callback interface for an OCSP manager, with one method per event kind. Each method takes an
 * event object whose public fields carry the data, and handlers answer by writing fields such as
 * accept, abort or signedData.
 */
package obnorix;

import java.util.EventListener;

public interface OCSPManagerEventListener extends EventListener
{
  void TLSCertNeeded( OCSPManagerTLSCertNeededEvent event );
  void TLSCertValidate( OCSPManagerTLSCertValidateEvent event );
  void TLSEstablished( OCSPManagerTLSEstablishedEvent event );
  void TLSHandshake( OCSPManagerTLSHandshakeEvent event );
  void TLSPSK( OCSPManagerTLSPSKEvent event );
  void TLSShutdown( OCSPManagerTLSShutdownEvent event );
  void error( OCSPManagerErrorEvent event );
  void externalSign( OCSPManagerExternalSignEvent event );
  void notification( OCSPManagerNotificationEvent event );
  void supercoreIntercept( OCSPManagerSupercoreInterceptEvent event );
}
