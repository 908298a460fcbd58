/*
 * Callback contract for server events, in which each method receives one event object whose public
 * fields carry the inputs. Some events also carry fields for the handler to set, such as accept,
 * allow, handled or signedData.
 */
package obnorix;

/**
 * Implementers must supply all 26 methods because none has a default body, so a handler that cares
 * about only a few events still needs empty bodies for the rest.
 */
public interface HTTPServerEventListener extends java.util.EventListener {
	public void accept(HTTPServerAcceptEvent e);

	public void authAttempt(HTTPServerAuthAttemptEvent e);

	public void connect(HTTPServerConnectEvent e);

	public void customRequest(HTTPServerCustomRequestEvent e);

	public void data(HTTPServerDataEvent e);

	public void deleteRequest(HTTPServerDeleteRequestEvent e);

	public void disconnect(HTTPServerDisconnectEvent e);

	public void error(HTTPServerErrorEvent e);

	public void externalSign(HTTPServerExternalSignEvent e);

	public void fileError(HTTPServerFileErrorEvent e);

	public void getRequest(HTTPServerGetRequestEvent e);

	public void headRequest(HTTPServerHeadRequestEvent e);

	public void headersPrepared(HTTPServerHeadersPreparedEvent e);

	public void notification(HTTPServerNotificationEvent e);

	public void optionsRequest(HTTPServerOptionsRequestEvent e);

	public void patchRequest(HTTPServerPatchRequestEvent e);

	public void postRequest(HTTPServerPostRequestEvent e);

	public void putRequest(HTTPServerPutRequestEvent e);

	public void resourceAccess(HTTPServerResourceAccessEvent e);

	public void TLSCertValidate(HTTPServerTLSCertValidateEvent e);

	public void TLSEstablished(HTTPServerTLSEstablishedEvent e);

	public void TLSHandshake(HTTPServerTLSHandshakeEvent e);

	public void TLSPSK(HTTPServerTLSPSKEvent e);

	public void TLSShutdown(HTTPServerTLSShutdownEvent e);

	public void supercoreIntercept(HTTPServerSupercoreInterceptEvent e);

	public void traceRequest(HTTPServerTraceRequestEvent e);
}
