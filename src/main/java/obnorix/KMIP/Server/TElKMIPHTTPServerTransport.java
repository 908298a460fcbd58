/*
 * Adapts an HTTPS server into a KMIP transport. The constructor creates the HTTPS server through
 * createServer, so FServer and FHTTPSServer hold the same object, and then binds the server's
 * auth-attempt, prepared-headers and request callbacks to this class's do* methods. doRequest
 * sends the request body to the FOnRequestReceived handler along with a TKMIPResponseData. It
 * polls until the handler marks that object completed, then writes the response stream back on the
 * same connection. Most of the other public members pass settings and per-connection header access
 * straight through to FHTTPSServer, so they need the constructor to have run first.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerRequestEvent;
import obnorix.SSL.Server.TElSimpleSSLServer;

/**
 * <p>KMIP server-side HTTP transport class.
 *
 * <p>Emits incoming KMIP requests via the OnRequestReceived event.
 */
public class TElKMIPHTTPServerTransport extends TElKMIPTLSServerTransport {
    
    /**
     * Set only by createServer. It is typed as the HTTPS server so that status, body and header
     * calls are available, while the inherited FServer holds the same object as a plain SSL
     * server.
     */
    protected TElSimpleHTTPSServer FHTTPSServer;
    /**
     * The user's handler, invoked from doAuthAttempt only when a target method is assigned.
     */
    protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt  = new TSBSimpleHTTPSServerAuthAttemptEvent();
    /**
     * The user's handler, invoked from doPreparedHeaders only when a target method is assigned.
     */
    protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders  = new TSBSimpleHTTPSServerPreparedHeadersEvent();
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Variables shared between doRequest and its helpers.
     */
    private static class RequestScope {
        /**
         * Gives the private helpers the transport whose inherited handler fields they invoke.
         */
        TElKMIPHTTPServerTransport self;
    }
    
    /**
     * The HTTPS server calls this through the event bound in the constructor. Allow is an in/out
     * flag that the user's handler may change; with no handler assigned, Allow keeps the value the
     * server passed in.
     */
    public final void  doAuthAttempt(DestructibleObject Sender, long ConnectionID, String Username, String Realm, String Method, String URI, String Response, TSBBoolean Allow) {
        if (FOnAuthAttempt.method.method != null) {
            FOnAuthAttempt.invoke(Sender, ConnectionID, Username, Realm, Method, URI, Response, Allow);
        }
    }
    
    /**
     * Lets the user's handler edit the Headers list for ConnectionID. It does nothing when no
     * handler is assigned.
     */
    public final void  doPreparedHeaders(DestructibleObject Sender, long ConnectionID, TElStringList Headers) {
        if (FOnPreparedHeaders.method.method != null) {
            FOnPreparedHeaders.invoke(Sender, ConnectionID, Headers);
        }
    }
    
    /**
     * Runs for each HTTP request on ConnectionID. It fills in the response status, body or reason
     * phrase through FHTTPSServer and ResponseParams, rather than returning a value.
     */
    public final void  doRequest(DestructibleObject Sender, long ConnectionID, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams, TSBBoolean ProcessData) {
        RequestScope nested = new RequestScope();
        nested.self = this;
        
        TKMIPResponseData oRespData = null;
        // Writes true into the server's ProcessData flag first, so that it holds on every path,
        // including the 400 branch.
        TSBBoolean.assign(true).fpcDeepCopy(ProcessData);
        // Only method ordinals 1 and 6 reach the KMIP handler; any other ordinal gets a 400 with
        // an empty body.
        if ((RequestParams.getMethod().fpcOrdinal() == 1) || (RequestParams.getMethod().fpcOrdinal() == 6)) {
            oRespData =  new TKMIPResponseData();
            try {
                // Status 200 is set before the handler runs; the catch block replaces it with 204
                // if anything later throws.
                nested.self.FHTTPSServer.setResponseStatus(ConnectionID, 200);
                {
                    TElDumper this_ = SBDumper.Dumper;
                    // A debug trace is written only when a global dumper exists and its level
                    // ordinal is not 0.
                    if ((this_ != null) && (this_.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug,  nested.self.getInternalObjectID(),  "KMIPServer",  "SBKMIPServerTransports",  "TKMIPHTTPServerTransportThread",  "ProcessRequest",  "Calling DoRequestReceived");
                    }
                }
                // Passes the request's content type and raw body bytes to the handler. With no
                // handler, this call does nothing, and the loop below throws on its first pass
                // unless oRespData is already completed.
                doRequestReceived( nested,  ConnectionID, RequestParams.getContentType(), nested.self.FHTTPSServer.getRequestBytes(ConnectionID), oRespData);
                // wait until the request handler has filled in the response
                while (!oRespData.getCompleted()) {
                    // Checking the handler inside the loop lets the wait end when no handler is
                    // assigned. The loop itself lets the handler mark the response completed after
                    // its call has returned.
                    if (nested.self.FOnRequestReceived.method.method == null) {
                        throw new Exception("No request handler assigned");
                    }
                    // Polls every millisecond with no time limit, so while a handler stays
                    // assigned, the request waits until it sets completion.
                    Thread.sleep(1);
                }
                // The whole response stream is read into one array and sent with the content type
                // that the handler put into oRespData.
                nested.self.FHTTPSServer.setResponseBytes(ConnectionID, SBStreams.streamReadAll(oRespData.getResponseStream()), oRespData.getContentType());
            } catch (Exception e) {
                // Any failure ends up here, including the no-handler exception and an interrupted
                // sleep.
                Throwable error = e;
                {
                    TElDumper this_ = SBDumper.Dumper;
                    if ((this_ != null) && (this_.getLevel().fpcOrdinal() != 0)) {
                        String internalObjectID = nested.self.getInternalObjectID();
                        String[] message = new String[1];
                        ArrayHelper.initStringArray(message, 0);
                        message[0] = "";
                        // The text reads "Error message: " followed by the exception's message.
                        ArrayHelper.concatInto("Error message: ", error.getMessage(), message);
                        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlError,  internalObjectID,  "KMIPServer",  "SBKMIPServerTransports",  "TKMIPHTTPServerTransportThread",  "ProcessRequest",  message[0]);
                    }
                }
                // The error goes to FOnKMIPError first; then the client gets status 204, the error
                // message as the reason phrase, and a content length of 0.
                doError( nested,  ConnectionID, error.getMessage());
                nested.self.FHTTPSServer.setResponseStatus(ConnectionID, 204);
                ResponseParams.setReasonPhrase(error.getMessage());
                ResponseParams.setContentLength(0L);
            } finally {
                // The one-element array lets freeAndNil clear the reference. This runs after both
                // success and failure, so the response object never outlives the request.
                Object[] temp = {oRespData};
                SBUtils.freeAndNil(temp);
                oRespData = (TKMIPResponseData) temp[0];
            }
        } else {
            // Unsupported methods skip the handler entirely, so neither FOnRequestReceived nor
            // FOnKMIPError hears of them.
            nested.self.FHTTPSServer.setResponseStatus(ConnectionID, 400);
            ResponseParams.setReasonPhrase("Invalid request method");
            ResponseParams.setContentLength(0L);
        }
    }
    
    /**
     * Reports a request failure to the inherited FOnKMIPError handler, if one is set, with the
     * connection ID and message.
     */
    private  void  doError(RequestScope nested, long cid, String error) {
        if (nested.self.FOnKMIPError.method.method != null) {
            nested.self.FOnKMIPError.invoke(cid, error);
        }
    }
    
    /**
     * Forwards one request to the inherited FOnRequestReceived handler, if set; that handler is
     * expected to fill respData and mark it completed.
     */
    private  void  doRequestReceived(RequestScope nested, long clientconnectionid, String ContentType, byte[] encodedMessage, TKMIPResponseData respData) {
        if (nested.self.FOnRequestReceived.method.method != null) {
            nested.self.FOnRequestReceived.invoke(clientconnectionid, ContentType, encodedMessage, respData);
        }
    }
    
    /**
     * createServer must run before the three setOn calls, because it is what assigns FHTTPSServer.
     * Each event is bound by method name and parameter types, so the do* signatures must match
     * these Class arrays.
     */
    public TElKMIPHTTPServerTransport() throws ClassNotFoundException {
        super();
        FServer  = createServer();
        FHTTPSServer.setOnAuthAttempt( new TSBSimpleHTTPSServerAuthAttemptEvent(this, "doAuthAttempt", new Class[] {DestructibleObject.class, long.class, String.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        FHTTPSServer.setOnPreparedHeaders( new TSBSimpleHTTPSServerPreparedHeadersEvent(this, "doPreparedHeaders", new Class[] {DestructibleObject.class, long.class, TElStringList.class}));
        FHTTPSServer.setOnRequest( new TSBSimpleHTTPSServerRequestEvent(this, "doRequest", new Class[] {DestructibleObject.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class}));
    }
    
    @Override
    public void  Destroy() {
        // Frees the server object, which FServer and FHTTPSServer share, and sets FServer to null.
        Object temp[] = {FServer};
        SBUtils.freeAndNil(temp);
        FServer = (TElSimpleSSLServer)temp[0];
    }
    
    /**
     * Create and returns new TElSimpleHTTPSServer object.
     */
    @Override
    public TElSimpleSSLServer createServer() {
        TElSimpleSSLServer result = null;
        // Assigning FHTTPSServer here as a side effect is what lets the constructor and all the
        // pass-through members reach the HTTPS-specific API.
        FHTTPSServer = new TElSimpleHTTPSServer();
        result = FHTTPSServer;
        return result;
    }
    
    public final boolean getAllowCustomRequests() {
        return FHTTPSServer.getAllowCustomRequests();
    }
    
    public final boolean getAllowKeepAlive() {
        return FHTTPSServer.getAllowKeepAlive();
    }
    
    public final boolean getAllowOptionsResponseWithoutAuth() {
        return FHTTPSServer.getAllowOptionsResponseWithoutAuth();
    }
    
    public final boolean getAllowWebSockets() {
        return FHTTPSServer.getAllowWebSockets();
    }
    
    /**
     * Enables basic authentication.
     */
    public final boolean getAuthBasic() {
        return FHTTPSServer.getAuthBasic();
    }
    
    /**
     * Enables digest authentication.
     */
    public final boolean getAuthDigest() {
        return FHTTPSServer.getAuthDigest();
    }
    
    /**
     * Digest authentication expiration interval.
     */
    public final int getAuthDigestExpire() {
        return FHTTPSServer.getAuthDigestExpire();
    }
    
    /**
     * Authentication realm (basic and digest).
     */
    public final String getAuthRealm() {
        return FHTTPSServer.getAuthRealm();
    }
    
    /**
     * Determines, whether to close the connection on unauthorized data.
     */
    public final boolean getCloseConnectionOnUnauthorizedData() {
        return FHTTPSServer.getCloseConnectionOnUnauthorizedData();
    }
    
    /**
     * Adjusts HTTP response compression level.
     */
    public final int getCompressionLevel() {
        return FHTTPSServer.getCompressionLevel();
    }
    
    /**
     * Returns a copy of the OnAuthAttempt event handler.
     */
    public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt() {
        // Returns a deep copy, so changing the result does not alter the stored handler.
        TSBSimpleHTTPSServerAuthAttemptEvent result;
        result = new TSBSimpleHTTPSServerAuthAttemptEvent();
        FOnAuthAttempt.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Returns a copy of the OnPreparedHeaders event handler.
     */
    public TSBSimpleHTTPSServerPreparedHeadersEvent getOnPreparedHeaders() {
        // Returns a deep copy, so changing the result does not alter the stored handler.
        TSBSimpleHTTPSServerPreparedHeadersEvent result;
        result = new TSBSimpleHTTPSServerPreparedHeadersEvent();
        FOnPreparedHeaders.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Gets request header value.
     */
    public final String getRequestHeader(long ConnectionID, String Name) {
        // Valid only for a connection that FHTTPSServer currently knows by ConnectionID.
        return FHTTPSServer.getRequestHeader(ConnectionID, Name);
    }
    
    /**
     * Gets response header value.
     */
    public final String getResponseHeader(long ConnectionID, String Name) {
        return FHTTPSServer.getResponseHeader(ConnectionID, Name);
    }
    
    /**
     * If set to true, the server sends Forbidden error instead of authentication request.
     */
    public final boolean getSendForbiddenAuto() {
        return FHTTPSServer.getSendForbiddenAuto();
    }
    
    public final boolean getUseChunkedTransfer() {
        return FHTTPSServer.getUseChunkedTransfer();
    }
    
    /**
     * Determines, whether to compress the data the server sends out.
     */
    public final boolean getUseCompression() {
        return FHTTPSServer.getUseCompression();
    }
    
    /**
     * Passes a generic request to the HTTPS server.
     */
    public final byte [] processGenericRequest(long ConnectionID, byte [] Request) {
        // Returns the server's raw response bytes for Request directly, bypassing doRequest and
        // the KMIP handler.
        return FHTTPSServer.processGenericRequest(ConnectionID, Request);
    }
    
    public final void setAllowCustomRequests(boolean _Value) {
        FHTTPSServer.setAllowCustomRequests(_Value);
    }
    
    public final void setAllowKeepAlive(boolean _Value) {
        FHTTPSServer.setAllowKeepAlive(_Value);
    }
    
    public final void setAllowOptionsResponseWithoutAuth(boolean _Value) {
        FHTTPSServer.setAllowOptionsResponseWithoutAuth(_Value);
    }
    
    public final void setAllowWebSockets(boolean _Value) {
        FHTTPSServer.setAllowWebSockets(_Value);
    }
    
    /**
     * Enables basic authentication.
     */
    public final void setAuthBasic(boolean Value) {
        FHTTPSServer.setAuthBasic(Value);
    }
    
    /**
     * Enables digest authentication.
     */
    public final void setAuthDigest(boolean Value) {
        FHTTPSServer.setAuthDigest(Value);
    }
    
    /**
     * Digest authentication expiration interval.
     */
    public final void setAuthDigestExpire(int Value) {
        FHTTPSServer.setAuthDigestExpire(Value);
    }
    
    /**
     * Authentication realm (basic and digest).
     */
    public final void setAuthRealm(String Value) {
        FHTTPSServer.setAuthRealm(Value);
    }
    
    /**
     * Determines, whether to close the connection on unauthorized data.
     */
    public final void setCloseConnectionOnUnauthorizedData(boolean Value) {
        FHTTPSServer.setCloseConnectionOnUnauthorizedData(Value);
    }
    
    /**
     * Adjusts HTTP response compression level.
     */
    public final void setCompressionLevel(int Value) {
        FHTTPSServer.setCompressionLevel(Value);
    }
    
    /**
     * Copies the given handler into the OnAuthAttempt event.
     */
    public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent _Value) {
        // Copies into the existing field object, so later changes to _Value do not affect the
        // stored handler.
        _Value.fpcDeepCopy(FOnAuthAttempt);
    }
    
    /**
     * Copies the given handler into the OnPreparedHeaders event.
     */
    public void setOnPreparedHeaders(TSBSimpleHTTPSServerPreparedHeadersEvent _Value) {
        // Copies into the existing field object, so later changes to _Value do not affect the
        // stored handler.
        _Value.fpcDeepCopy(FOnPreparedHeaders);
    }
    
    /**
     * Sets the value of response header.
     */
    public final boolean setResponseHeader(long ConnectionID, String Name, String Value) {
        // Returns the server's success result for setting Name on that connection.
        return FHTTPSServer.setResponseHeader(ConnectionID, Name, Value);
    }
    
    /**
     * If set to true, the server sends Forbidden error instead of authentication request.
     */
    public final void setSendForbiddenAuto(boolean Value) {
        FHTTPSServer.setSendForbiddenAuto(Value);
    }
    
    public final void setUseChunkedTransfer(boolean Value) {
        FHTTPSServer.setUseChunkedTransfer(Value);
    }
    
    /**
     * Determines, whether to compress the data the server sends out.
     */
    public final void setUseCompression(boolean Value) {
        FHTTPSServer.setUseCompression(Value);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
