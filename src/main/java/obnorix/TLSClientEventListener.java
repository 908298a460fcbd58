/*
 * Lists the callbacks TLSClient dispatches, one per engine event. An exception from any of them
 * except error is reported through error and then recorded on the engine.
 */
package obnorix;

import java.util.EventListener;

public interface TLSClientEventListener extends EventListener
{
    public void error(TLSClientErrorEvent event);
    public void externalSign(TLSClientExternalSignEvent event);
    public void notification(TLSClientNotificationEvent event);
    public void supercoreIntercept(TLSClientSupercoreInterceptEvent event);
    public void TLSCertNeeded(TLSClientTLSCertNeededEvent event);
    public void TLSCertValidate(TLSClientTLSCertValidateEvent event);
    public void TLSEstablished(TLSClientTLSEstablishedEvent event);
    public void TLSHandshake(TLSClientTLSHandshakeEvent event);
    public void TLSPSK(TLSClientTLSPSKEvent event);
    public void TLSShutdown(TLSClientTLSShutdownEvent event);

}
