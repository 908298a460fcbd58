/*
 * Contract for an object that keeps certificate type handlers: add and remove them, look one up by
 * certificate type, and return a TElSSLClass.
 */
package obnorix.SSL;

public interface IElSSLCertificateHandlerContainer
{
    
    public void addCertTypeHandler(TElSSLCertificateTypeHandler handler) ;
    
    public TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType) ;
    
    public TElSSLClass getControl() ;
    
    public void removeCertTypeHandler(TElSSLCertificateTypeHandler handler) ;
    
}
