/*
 * Callback contract with ten methods, each receiving its own event type. Implementers must define
 * all ten.
 */
package obnorix;

import java.util.EventListener;

public interface CRLManagerEventListener extends EventListener {

  public void notification(CRLManagerNotificationEvent e);
  public void TLSCertValidate(CRLManagerTLSCertValidateEvent e);
  public void error(CRLManagerErrorEvent e);
  public void supercoreIntercept(CRLManagerSupercoreInterceptEvent e);
  public void TLSEstablished(CRLManagerTLSEstablishedEvent e);
  public void TLSPSK(CRLManagerTLSPSKEvent e);
  public void TLSShutdown(CRLManagerTLSShutdownEvent e);
  public void externalSign(CRLManagerExternalSignEvent e);
  public void TLSHandshake(CRLManagerTLSHandshakeEvent e);
  public void TLSCertNeeded(CRLManagerTLSCertNeededEvent e);

}
