/*
 * Contract for holding certificate type handlers: add or remove one, look one up by certificate
 * type, and return the related TElSSLClass control.
 */
package obnorix.SSLCommon;

public interface IElSSLCertificateHandlerContainer 
{
	void addCertTypeHandler(TElSSLCertificateTypeHandler certTypeHandler);
	void removeCertTypeHandler(TElSSLCertificateTypeHandler certTypeHandler);
	TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType type);
	TElSSLClass getControl();
}
