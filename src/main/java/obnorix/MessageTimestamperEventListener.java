/*
 * Declares the nine callbacks MessageTimestamper raises, each with a public-field event object; if
 * a handler throws, the error is sent to error and the engine, except when error itself throws,
 * which only the engine sees.
 */
package obnorix;

import java.util.EventListener;

public interface MessageTimestamperEventListener extends EventListener {

	public void error(MessageTimestamperErrorEvent event);
	public void notification(MessageTimestamperNotificationEvent event);
	public void supercoreIntercept(MessageTimestamperSupercoreInterceptEvent event);
	public void TLSCertNeeded(MessageTimestamperTLSCertNeededEvent event);
	public void TLSCertValidate(MessageTimestamperTLSCertValidateEvent event);
	public void TLSEstablished(MessageTimestamperTLSEstablishedEvent event);
	public void TLSHandshake(MessageTimestamperTLSHandshakeEvent event);
	public void TLSShutdown(MessageTimestamperTLSShutdownEvent event);
	public void timestampRequest(MessageTimestamperTimestampRequestEvent event);

}
