/*
 * Exposes a simple HTTPS server as a transport for KMIP requests. It hands each accepted request
 * to a request-received handler and sends back the bytes that handler produces. The constructor
 * routes the server's certificate-validation and request callbacks to doCertificateValidate and
 * doRequest. Those methods forward to the handlers held in the three event fields, which are
 * deep-copied on get and set, so callers never hold the stored objects. doRequest blocks on the
 * server's callback until the handler marks the response data completed. Most remaining methods
 * pass a setting straight through to the wrapped server, and start sets the port before activating
 * it.
 */
package obnorix.KMIPServer;

import app.crypto.support.EventSender;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.HTTPServer.TSBSimpleHTTPSServerRequestEvent;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElKMIPHTTPServerTransport extends TSBBaseObject 
{

	/**
	 * Handler consulted by doCertificateValidate; it is called only when its method is assigned,
	 * otherwise the server's own verdict stands.
	 */
	protected TSBCertificateValidateEvent FOnCertificateValidate;
	/**
	 * Handler told about failures raised while serving a request; invoked through doError only
	 * when its method is assigned.
	 */
	protected TSBKMIPErrorEvent FOnError;
	/**
	 * Handler that must fill and complete the TKMIPResponseData for each request; doRequest fails
	 * the request if it is unassigned while the data is still incomplete.
	 */
	protected TSBRequestReceived FOnRequestReceived;
	/**
	 * Server owned by this transport: created in the constructor, released in Destroy, and the
	 * target of every getter and setter below.
	 */
	protected TElSimpleHTTPSServer FServer;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPHTTPServerTransport()
	{
		super();
		FOnCertificateValidate = new TSBCertificateValidateEvent();
		FOnError = new TSBKMIPErrorEvent();
		FOnRequestReceived = new TSBRequestReceived();
		FServer = new TElSimpleHTTPSServer();
		// The server's callbacks are bound by method name and parameter types. Renaming
		// doCertificateValidate or doRequest, or changing their parameter lists, breaks this
		// wiring.
		FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FServer.setOnRequest(new TSBSimpleHTTPSServerRequestEvent(this, "doRequest", new Class[]{EventSender.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class}));
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes its target in a one-element array, and the slot is written back so
		// FServer ends up holding whatever freeAndNil left there.
		Object[] tempVar = {FServer};
		SBUtils.freeAndNil(tempVar);
		FServer = (TElSimpleHTTPSServer) tempVar[0];
	}
	
	public final void configureTLS(TSBSSLPredefinedConfiguration configuration) 
	{
		FServer.configure(configuration);
	}
	
	/**
	 * Passes the server's certificate check through unchanged. When no handler is set, Validity
	 * keeps the value the server gave it.
	 */
	public final void doCertificateValidate(EventSender Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Validity) 
	{
		TSBCertificateValidateEvent LEvent;
		LEvent = FOnCertificateValidate;
		if (LEvent.method.method != null) LEvent.invoke(Sender, X509Certificate, Validity);
	}
	
	/**
	 * Called from doRequest's catch block with the exception message. With no handler set, the
	 * message is only logged by doRequest.
	 */
	public final void doError(String Msg) 
	{
		TSBKMIPErrorEvent LEvent;
		LEvent = FOnError;
		if (LEvent.method.method != null) LEvent.invoke(Msg);
	}
	
	/**
	 * Handles one HTTP request from the server. For an accepted method it sets status 200, then
	 * passes the request body stream and a fresh response holder to doRequestReceived, and polls
	 * every millisecond until the holder reports completion. It then reads the whole response
	 * stream, sends it with the holder's content type, and sets Handled true. Any exception,
	 * including a missing handler, is logged, passed to doError, and turns the reply into an empty
	 * 404. Other methods get an empty 400, and Handled is left as it was.
	 */
	public final void doRequest(EventSender Sender, long RequestID, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams, TSBBoolean Handled) 
	{
		TKMIPResponseData Data;
		// only the request methods with ordinals 1 and 6 are served
		if ((RequestParams.getMethod().fpcOrdinal() == 1) || (RequestParams.getMethod().fpcOrdinal() == 6)){
			// The holder is created per request and freed in finally, right after its stream is
			// sent. A handler must write everything before marking it completed and must not keep
			// it afterwards.
			Data = new TKMIPResponseData();
			try {
				// Status 200 is set before the handler runs; the catch block overwrites it with
				// 404 on any failure.
				ResponseParams.setStatusCode(200);
				// Logging happens only when a dumper exists and its level has an ordinal other
				// than 0.
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", 
						"Calling DoRequestReceived");
				doRequestReceived(RequestID, FServer.getRequestStream(RequestID), Data);
				// wait until the handler has completed the response
				while (!Data.getCompleted()) {
					// The check sits inside the loop, so a handler cleared while the wait is
					// running also ends it. With no handler and incomplete data, the method throws
					// instead of spinning forever.
					if (FOnRequestReceived.method.method == null)
						throw new Exception("No request handler assigned");
					Thread.sleep(1);
				}
				// The whole response stream is read into one byte array before being handed to the
				// server for this RequestID.
				FServer.setResponseBytes(RequestID, SBStreams.streamReadAll(Data.getResponseStream()), Data.getContentType());
				// Handled belongs to the caller, so true is deep-copied into it rather than
				// replacing the reference.
				TSBBoolean.assign(true).fpcDeepCopy(Handled);
			}
			catch(Exception e){
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", 
						"Error message: " + e.getMessage());
				doError(e.getMessage());
				// Failed requests get status 404 with a zero content length and no body.
				ResponseParams.setStatusCode(404);
				ResponseParams.setContentLength(0L);
			}
			finally{
				Object[] tempVar = {Data};
				SBUtils.freeAndNil(tempVar);
				Data = (TKMIPResponseData) tempVar[0];
			}
		}
		else
		{
			// Requests whose method ordinal is neither 1 nor 6 are rejected with 400 and no body,
			// without calling any handler.
			ResponseParams.setStatusCode(400);
			ResponseParams.setContentLength(0L);
		}
	}
	
	/**
	 * Passes the request ID, body stream and response holder to the handler. It does nothing when
	 * no handler is set, and doRequest's wait loop then throws.
	 */
	public final void doRequestReceived(long ReqID, TElStream ReqStream, TKMIPResponseData ResData) 
	{
		TSBRequestReceived LEvent;
		LEvent = FOnRequestReceived;
		if (LEvent.method.method != null) LEvent.invoke(ReqID, ReqStream, ResData);
	}
	
	public final boolean getActive() 
	{
		boolean result;
		result = FServer.getActive();
		return result;
	}
	
	public final boolean getAllowCustomRequests() 
	{
		boolean result;
		result = FServer.getAllowCustomRequests();
		return result;
	}
	
	public final boolean getAllowKeepAlive() 
	{
		boolean result;
		result = FServer.getAllowKeepAlive();
		return result;
	}
	
	public final boolean getAllowOptionsResponseWithoutAuth() 
	{
		boolean result;
		result = FServer.getAllowOptionsResponseWithoutAuth();
		return result;
	}
	
	public final boolean getAllowWebSockets() 
	{
		boolean result;
		result = FServer.getAllowWebSockets();
		return result;
	}
	
	public final boolean getAuthBasic() 
	{
		boolean result;
		result = FServer.getAuthBasic();
		return result;
	}
	
	public final boolean getAuthDigest() 
	{
		boolean result;
		result = FServer.getAuthDigest();
		return result;
	}
	
	public final int getAuthDigestExpire() 
	{
		int result;
		result = FServer.getAuthDigestExpire();
		return result;
	}
	
	public final String getAuthRealm() 
	{
		String result;
		result = FServer.getAuthRealm();
		return result;
	}
	
	public final TElCustomCertStorage getCertStorage() 
	{
		TElCustomCertStorage result;
		result = FServer.getCertStorage();
		return result;
	}
	
	public final TElCustomCertStorage getClientCertStorage() 
	{
		TElCustomCertStorage result;
		result = FServer.getClientCertStorage();
		return result;
	}
	
	public final boolean getCloseConnectionOnUnauthorizedData() 
	{
		boolean result;
		result = FServer.getCloseConnectionOnUnauthorizedData();
		return result;
	}
	
	public final int getCompressionLevel() 
	{
		int result;
		result = FServer.getCompressionLevel();
		return result;
	}
	
	public final boolean getDualStack() 
	{
		boolean result;
		// Dual-stack mode is kept in the server's socket settings, not on the server object
		// itself.
		result = FServer.getSocketSettings().getDualStack();
		return result;
	}
	
	public final boolean getECCurves(int Index) 
	{
		boolean result;
		result = FServer.getECCurves(Index);
		return result;
	}
	
	public final int getIncomingSpeedLimit() 
	{
		int result;
		result = FServer.getIncomingSpeedLimit();
		return result;
	}
	
	/**
	 * Returns a deep copy, so changing the returned event does not alter the handler in use; use
	 * the matching setter to replace it.
	 */
	public TSBCertificateValidateEvent getOnCertificateValidate() 
	{
		TSBCertificateValidateEvent result;
		result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBKMIPErrorEvent getOnError() 
	{
		TSBKMIPErrorEvent result;
		result = new TSBKMIPErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBRequestReceived getOnRequestReceived() 
	{
		TSBRequestReceived result;
		result = new TSBRequestReceived();
		FOnRequestReceived.fpcDeepCopy(result);
		return result;
	}
	
	public final int getOutgoingSpeedLimit() 
	{
		int result;
		result = FServer.getOutgoingSpeedLimit();
		return result;
	}
	
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() 
	{
		TSBRenegotiationAttackPreventionMode result;
		// This default is overwritten on the next line, so the server's current mode is always
		// returned.
		result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		result = FServer.getRenegotiationAttackPreventionMode();
		return result;
	}
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() 
	{
		TSBAuthenticationLevel result;
		// As above, the default is immediately replaced by the server's authentication level.
		result = TSBAuthenticationLevel.alRequestCert;
		result = FServer.getAuthenticationLevel();
		return result;
	}
	
	public final boolean getSSLCipherSuite(short Value) 
	{
		boolean result;
		result = FServer.getCipherSuite(Value);
		return result;
	}
	
	public final int getSSLCipherSuitePriority(short Index) 
	{
		int result;
		result = FServer.getCipherSuitePriority(Index);
		return result;
	}
	
	public final boolean getSSLClientAuthentication() 
	{
		boolean result;
		result = FServer.getClientAuthentication();
		return result;
	}
	
	public final boolean getSSLCompressionAlgorithm(short Value) 
	{
		boolean result;
		result = FServer.getCompressionAlgorithm(Value);
		return result;
	}
	
	public final TElServerSSLExtensions getSSLExtensions() 
	{
		TElServerSSLExtensions result;
		result = FServer.getExtensions();
		return result;
	}
	
	public final boolean getSSLForceCertificateChain() 
	{
		boolean result;
		result = FServer.getForceCertificateChain();
		return result;
	}
	
	/**
	 * SSL mode maps onto the server's UseTLS flag.
	 */
	public final boolean getSSLMode() 
	{
		boolean result;
		result = FServer.getUseTLS();
		return result;
	}
	
	public final short getSSLOptions() 
	{
		short result;
		result = FServer.getOptions();
		return result;
	}
	
	public final TElSessionPool getSSLSessionPool() 
	{
		TElSessionPool result;
		result = FServer.getSessionPool();
		return result;
	}
	
	public final short getSSLVersions() 
	{
		short result;
		result = FServer.getVersions();
		return result;
	}
	
	public final boolean getSendForbiddenAuto() 
	{
		boolean result;
		result = FServer.getSendForbiddenAuto();
		return result;
	}
	
	/**
	 * The transport timeout is the server's socket timeout.
	 */
	public final int getTimeout() 
	{
		int result;
		result = FServer.getSocketTimeout();
		return result;
	}
	
	public final boolean getUseChunkedTransfer() 
	{
		boolean result;
		result = FServer.getUseChunkedTransfer();
		return result;
	}
	
	public final boolean getUseCompression() 
	{
		boolean result;
		result = FServer.getUseCompression();
		return result;
	}
	
	public final boolean getUseIPv6() 
	{
		boolean result;
		result = FServer.getUseIPv6();
		return result;
	}
	
	public final void setAllowCustomRequests(boolean Value) 
	{
		FServer.setAllowCustomRequests(Value);
	}
	
	public final void setAllowKeepAlive(boolean Value) 
	{
		FServer.setAllowKeepAlive(Value);
	}
	
	public final void setAllowOptionsResponseWithoutAuth(boolean Value) 
	{
		FServer.setAllowOptionsResponseWithoutAuth(Value);
	}
	
	public final void setAllowWebSockets(boolean Value) 
	{
		FServer.setAllowWebSockets(Value);
	}
	
	public final void setAuthBasic(boolean Value) 
	{
		FServer.setAuthBasic(Value);
	}
	
	public final void setAuthDigest(boolean Value) 
	{
		FServer.setAuthDigest(Value);
	}
	
	public final void setAuthDigestExpire(int Value) 
	{
		FServer.setAuthDigestExpire(Value);
	}
	
	public final void setAuthRealm(String Value) 
	{
		FServer.setAuthRealm(Value);
	}
	
	public final void setCertStorage(TElCustomCertStorage Value) 
	{
		FServer.setCertStorage(Value);
	}
	
	public final void setClientCertStorage(TElCustomCertStorage Value) 
	{
		FServer.setClientCertStorage(Value);
	}
	
	public final void setCloseConnectionOnUnauthorizedData(boolean Value) 
	{
		FServer.setCloseConnectionOnUnauthorizedData(Value);
	}
	
	public final void setCompressionLevel(int Value) 
	{
		FServer.setCompressionLevel(Value);
	}
	
	public final void setDualStack(boolean Value) 
	{
		FServer.getSocketSettings().setDualStack(Value);
	}
	
	public final void setECCurves(int Index, boolean Value) 
	{
		FServer.setECCurves(Index, Value);
	}
	
	public final void setIncomingSpeedLimit(int Value) 
	{
		FServer.setIncomingSpeedLimit(Value);
	}
	
	/**
	 * Deep-copies the given event into the stored field, so later changes to value do not reach
	 * this transport. A null value throws.
	 */
	public void setOnCertificateValidate(TSBCertificateValidateEvent value) 
	{
		value.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnError(TSBKMIPErrorEvent value) 
	{
		value.fpcDeepCopy(FOnError);
	}
	
	public void setOnRequestReceived(TSBRequestReceived value) 
	{
		value.fpcDeepCopy(FOnRequestReceived);
	}
	
	public final void setOutgoingSpeedLimit(int Value) 
	{
		FServer.setOutgoingSpeedLimit(Value);
	}
	
	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode Value) 
	{
		FServer.setRenegotiationAttackPreventionMode(Value);
	}
	
	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel Value) 
	{
		FServer.setAuthenticationLevel(Value);
	}
	
	public final void setSSLCipherSuite(short Value, boolean newValue) 
	{
		FServer.setCipherSuite(Value, newValue);
	}
	
	public final void setSSLCipherSuitePriority(short Index, int Value) 
	{
		FServer.setCipherSuitePriority(Index, Value);
	}
	
	public final void setSSLClientAuthentication(boolean Value) 
	{
		FServer.setClientAuthentication(Value);
	}
	
	public final void setSSLCompressionAlgorithm(short Value, boolean newValue) 
	{
		FServer.setCompressionAlgorithm(Value, newValue);
	}
	
	public final void setSSLForceCertificateChain(boolean Value) 
	{
		FServer.setForceCertificateChain(Value);
	}
	
	public final void setSSLMode(boolean Value) 
	{
		FServer.setUseTLS(Value);
	}
	
	public final void setSSLOptions(short Value) 
	{
		FServer.setOptions(Value);
	}
	
	public final void setSSLSessionPool(TElSessionPool Value) 
	{
		FServer.setSessionPool(Value);
	}
	
	public final void setSSLVersions(short Value) 
	{
		FServer.setVersions(Value);
	}
	
	public final void setSendForbiddenAuto(boolean Value) 
	{
		FServer.setSendForbiddenAuto(Value);
	}
	
	public final void setTimeout(int Value) 
	{
		FServer.setSocketTimeout(Value);
	}
	
	public final void setUseChunkedTransfer(boolean Value) 
	{
		FServer.setUseChunkedTransfer(Value);
	}
	
	public final void setUseCompression(boolean Value) 
	{
		FServer.setUseCompression(Value);
	}
	
	public final void setUseIPv6(boolean Value) 
	{
		FServer.setUseIPv6(Value);
	}
	
	/**
	 * The port is set before activation so that the server starts on it.
	 */
	public final void start(int port) 
	{
		FServer.setPort(port);
		FServer.setActive(true);
	}
	
	/**
	 * Only deactivates the server; settings and handlers stay in place for a later start.
	 */
	public final void stop() 
	{
		FServer.setActive(false);
	}

	/**
	 * Empty initializer called from the static block.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
