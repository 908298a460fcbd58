/*
 * Callback interface with fourteen methods, one per signer event class in this package, each
 * receiving that event's object. It declares no default methods, so an implementation must define
 * all fourteen, even as empty bodies, and extending EventListener marks it as a Java listener
 * type.
 */
package obnorix;

import java.util.EventListener;

public interface AuthenticodeSignerEventListener extends EventListener {
    void TLSCertNeeded(AuthenticodeSignerTLSCertNeededEvent e);
    void TLSCertValidate(AuthenticodeSignerTLSCertValidateEvent e);
    void TLSEstablished(AuthenticodeSignerTLSEstablishedEvent e);
    void TLSHandshake(AuthenticodeSignerTLSHandshakeEvent e);
    void TLSShutdown(AuthenticodeSignerTLSShutdownEvent e);
    void chainElementDownload(AuthenticodeSignerChainElementDownloadEvent e);
    void chainElementNeeded(AuthenticodeSignerChainElementNeededEvent e);
    void chainValidationProgress(AuthenticodeSignerChainValidationProgressEvent e);
    void error(AuthenticodeSignerErrorEvent e);
    void externalSign(AuthenticodeSignerExternalSignEvent e);
    void notification(AuthenticodeSignerNotificationEvent e);
    void start(AuthenticodeSignerStartEvent e);
    void supercoreIntercept(AuthenticodeSignerSupercoreInterceptEvent e);
    void timestampRequest(AuthenticodeSignerTimestampRequestEvent e);
}
