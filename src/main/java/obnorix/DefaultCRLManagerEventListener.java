/*
 * Implements all 10 CRLManagerEventListener callbacks as empty methods, so a subclass overrides
 * only what it needs and every other event returns untouched.
 */
package obnorix;

/**
 * Having no fields, one instance can serve anywhere as a do-nothing listener.
 */
public class DefaultCRLManagerEventListener implements CRLManagerEventListener {

	public void TLSCertNeeded(CRLManagerTLSCertNeededEvent e) {}
	public void TLSCertValidate(CRLManagerTLSCertValidateEvent e) {}
	public void TLSEstablished(CRLManagerTLSEstablishedEvent e) {}
	public void TLSHandshake(CRLManagerTLSHandshakeEvent e) {}
	public void TLSPSK(CRLManagerTLSPSKEvent e) {}
	public void TLSShutdown(CRLManagerTLSShutdownEvent e) {}
	public void error(CRLManagerErrorEvent e) {}
	public void externalSign(CRLManagerExternalSignEvent e) {}
	public void notification(CRLManagerNotificationEvent e) {}
	public void supercoreIntercept(CRLManagerSupercoreInterceptEvent e) {}

}
