/*
 * Declares one callback per client event type, each receiving the matching event object whose
 * public fields carry the details. No method has a default body, so every implementer must supply
 * all eighteen, even ones it ignores.
 */
package obnorix;

import java.util.EventListener;

public interface RESTClientEventListener extends EventListener
{

	/**
	 * Events such as progress, redirection, TLSCertValidate, TLSHandshake and TLSEstablished carry
	 * flags initialised to false that a handler may set.
	 */
	public void cookie(RESTClientCookieEvent e);

	public void dynamicDataNeeded(RESTClientDynamicDataNeededEvent e);

	public void documentBegin(RESTClientDocumentBeginEvent e);

	public void documentEnd(RESTClientDocumentEndEvent e);

	public void error(RESTClientErrorEvent e);

	public void externalSign(RESTClientExternalSignEvent e);

	public void headersPrepared(RESTClientHeadersPreparedEvent e);

	public void headersReceived(RESTClientHeadersReceivedEvent e);

	public void notification(RESTClientNotificationEvent e);

	public void progress(RESTClientProgressEvent e);

	public void redirection(RESTClientRedirectionEvent e);

	public void TLSCertNeeded(RESTClientTLSCertNeededEvent e);

	public void TLSCertValidate(RESTClientTLSCertValidateEvent e);

	public void TLSEstablished(RESTClientTLSEstablishedEvent e);

	public void TLSHandshake(RESTClientTLSHandshakeEvent e);

	public void TLSPSK(RESTClientTLSPSKEvent e);

	public void TLSShutdown(RESTClientTLSShutdownEvent e);

	public void supercoreIntercept(RESTClientSupercoreInterceptEvent e);

}
