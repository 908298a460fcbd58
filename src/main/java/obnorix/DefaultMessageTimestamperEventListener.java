/*
 * Implements MessageTimestamperEventListener with empty callbacks for TLS steps, errors,
 * notifications and timestamp requests. With no fields, none of them can affect another, and
 * overriding one leaves the rest inert.
 */
package obnorix;

public class DefaultMessageTimestamperEventListener implements MessageTimestamperEventListener {
    @Override
    public void TLSCertNeeded(MessageTimestamperTLSCertNeededEvent arg) {
    }

    @Override
    public void TLSCertValidate(MessageTimestamperTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(MessageTimestamperTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(MessageTimestamperTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSShutdown(MessageTimestamperTLSShutdownEvent arg) {
    }

    @Override
    public void error(MessageTimestamperErrorEvent arg) {
    }

    @Override
    public void notification(MessageTimestamperNotificationEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageTimestamperSupercoreInterceptEvent arg) {
    }

    /**
     * Returns without reading or altering the request event, so its contents stay as they were set
     * when it was raised.
     */
    @Override
    public void timestampRequest(MessageTimestamperTimestampRequestEvent arg) {
    }

}
