/*
 * Declares one callback per server event type, each receiving the matching event object, which
 * usually carries a connectionID that ties events from one connection together. No method has a
 * default body, so every implementer must supply all twenty-six.
 */
package obnorix;

import java.util.EventListener;

public interface RESTServerEventListener extends EventListener
{

	public void accept(RESTServerAcceptEvent e);

	public void authAttempt(RESTServerAuthAttemptEvent e);

	public void connect(RESTServerConnectEvent e);

	/**
	 * The request callbacks for custom, delete, get, head, options, patch, post, put and trace
	 * each receive an event with connectionID, URI and a handled flag that starts false.
	 */
	public void customRequest(RESTServerCustomRequestEvent e);

	public void data(RESTServerDataEvent e);

	public void deleteRequest(RESTServerDeleteRequestEvent e);

	public void disconnect(RESTServerDisconnectEvent e);

	public void error(RESTServerErrorEvent e);

	public void externalSign(RESTServerExternalSignEvent e);

	public void fileError(RESTServerFileErrorEvent e);

	public void getRequest(RESTServerGetRequestEvent e);

	public void headersPrepared(RESTServerHeadersPreparedEvent e);

	public void headRequest(RESTServerHeadRequestEvent e);

	public void notification(RESTServerNotificationEvent e);

	public void optionsRequest(RESTServerOptionsRequestEvent e);

	public void patchRequest(RESTServerPatchRequestEvent e);

	public void postRequest(RESTServerPostRequestEvent e);

	public void putRequest(RESTServerPutRequestEvent e);

	/**
	 * resourceAccess and authAttempt events carry an allow flag starting false, and accept and
	 * TLSCertValidate events carry an accept flag starting false.
	 */
	public void resourceAccess(RESTServerResourceAccessEvent e);

	public void traceRequest(RESTServerTraceRequestEvent e);

	public void TLSCertValidate(RESTServerTLSCertValidateEvent e);

	public void TLSEstablished(RESTServerTLSEstablishedEvent e);

	public void TLSHandshake(RESTServerTLSHandshakeEvent e);

	public void TLSPSK(RESTServerTLSPSKEvent e);

	public void TLSShutdown(RESTServerTLSShutdownEvent e);

	public void supercoreIntercept(RESTServerSupercoreInterceptEvent e);

}
