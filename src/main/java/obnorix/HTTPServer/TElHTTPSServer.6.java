package obnorix.HTTPServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLServer.TElSSLServer;

/**
 * HTTPS front end that forwards server callbacks to its assignable events and writes debug traces
 * through SBDumper. Each event field is copied into a local before its target is checked, so the
 * check and the call use the same event object.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TElSSLServer FServer;
    protected TElWebSocketServer FWSServer;
    protected String FTokenType;

    /**
     * Lets the OnRequestHeadersReceived handler inspect a request's headers and veto it through
     * accept.
     */
    public final void doRequestHeadersReceived(TElHTTPServerRequestParams requestParams, TSBBoolean accept) {
        // accept is preset to true before the handler runs. A request is therefore accepted when
        // no handler is assigned, or when the handler leaves the flag alone.
        TSBBoolean.assign(true).fpcDeepCopy(accept);
        TSBHTTPRequestHeadersEvent localOnRequestHeadersReceived = this.FOnRequestHeadersReceived;
        if (localOnRequestHeadersReceived.method.target != null) {
            localOnRequestHeadersReceived.invoke(this, requestParams, accept);
        }
        // The dump runs after the handler, so it records the request parameters and accept flag as
        // the handler left them. It is skipped when no dumper is set or its level ordinal is 0.
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg;
            // With null requestParams only the Accept line is written.
            if (requestParams != null) {
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo CustomMethod: ", requestParams.getCustomMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Expects100Continue: ", SBUtils.sbBoolToStr(requestParams.getExpects100Continue()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                // HTTPVersion and Method are logged as enum ordinals, not names.
                ArrayHelper.concatInto(msg, "RequestInfo HTTPVersion: ", SBStrUtils.intToStr(requestParams.getHTTPVersion().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo KeepAlive: ", SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Method: ", SBStrUtils.intToStr(requestParams.getMethod().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo URL: ", requestParams.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Chunked: ", SBUtils.sbBoolToStr(requestParams.getChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo PreferGzip: ", SBUtils.sbBoolToStr(requestParams.getPreferGzip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptGZip: ", SBUtils.sbBoolToStr(requestParams.getAcceptGZip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptDeflate: ", SBUtils.sbBoolToStr(requestParams.getAcceptDeflate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptChunked: ", SBUtils.sbBoolToStr(requestParams.getAcceptChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptIdentity: ", SBUtils.sbBoolToStr(requestParams.getAcceptIdentity()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AuthMethod: ", requestParams.getAuthMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestParams.getRequireAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                // Session ID and username are written only when the request carries a session.
                if (requestParams.getSession() != null) {
                    msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto(msg, "RequestInfo SessionID: ", requestParams.getSession().getSessionID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                    msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto(msg, "RequestInfo Session Username: ", requestParams.getSession().getUsername());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                }
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestParams.getRequireOAuth2()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo SkipAuth: ", SBUtils.sbBoolToStr(requestParams.getSkipAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
            }
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // This reads the flag after the handler, so it shows the final decision.
            ArrayHelper.concatInto(msg, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
        }
    }
    /**
     * Logs the error code and the fatal and remote flags before OnSSLError runs. The trace is
     * therefore written even if the handler throws.
     */
    public void doSSLError(EventSender sender, int error, boolean fatal, boolean remote) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "ErrorCode: ", SBStrUtils.intToStr(error));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Fatal: ", SBUtils.sbBoolToStr(fatal));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Remote: ", SBUtils.sbBoolToStr(remote));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
        }
        TSBErrorEvent localOnSSLError = this.FOnSSLError;
        if (localOnSSLError.method.target != null) {
            localOnSSLError.invoke(this, error, fatal, remote);
        }
    }
    /**
     * Traces the bytes and then hands them to OnSend unchanged. A null buffer is traced with
     * length 0.
     */
    public final void doSend(EventSender sender, byte[] buf) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend", buf, 0, ((buf != null) ? buf.length : 0));
        }
        TSBSendEvent localOnSend = this.FOnSend;
        if (localOnSend.method.target != null) {
            localOnSend.invoke(this, buf);
        }
    }
    /**
     * Sends len bytes of buf starting at offset through FServer, after tracing exactly that range.
     */
    public final void doSendData(byte[] buf, int offset, int len) {
        byte[] bufCopy = new byte[0];
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", buf, offset, len);
        }
        // Outgoing data is copied only when it is a slice of the caller's buffer. For example,
        // with a 10-byte buffer, offset 2 and len 5, bytes 2..6 go into a new 5-byte array. With
        // offset 0 and len equal to the buffer length, the caller's array is passed to FServer as
        // is.
        if (((offset > 0) || (((buf != null) ? buf.length : 0) > len))) {
            bufCopy = (byte[]) ArrayHelper.resize(bufCopy, new byte[len], false, true);
            SBUtils.sbMove(buf, offset, bufCopy, 0, len);
            this.FServer.sendData(bufCopy);
        }
        else {
            this.FServer.sendData(buf);
        }
        // bufCopy starts empty and is replaced only on the slicing path, so this releases either
        // the temporary slice or an empty array, never the caller's buffer.
        byte[][] toRelease = new byte[1][];
        ArrayHelper.initArrays(toRelease, 0);
        toRelease[0] = bufCopy;
        SBUtils.releaseArray(toRelease);
    }
    /**
     * Logs the request URL and the cookie parameters, then passes request, session and
     * cookieParams to OnSessionCreate.
     */
    public final void doSessionCreate(TElHTTPServerRequestParams request, TElHTTPSession session, String cookieParams) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Cookie: ", cookieParams);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", msg[0]);
        }
        TSBHTTPSessionCreateEvent localOnSessionCreate = this.FOnSessionCreate;
        if (localOnSessionCreate.method.target != null) {
            localOnSessionCreate.invoke(this, request, session, cookieParams);
        }
    }
    /**
     * Logs the request URL and then notifies OnSessionDestroy with the request and session.
     */
    public final void doSessionDestroy(TElHTTPServerRequestParams request, TElHTTPSession session) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", msg[0]);
        }
        TSBHTTPSessionEvent localOnDestroy = this.FOnSessionDestroy;
        if (localOnDestroy.method.target != null) {
            localOnDestroy.invoke(this, request, session);
        }
    }
    /**
     * Writes its log entry under the DoSessionUpdate tag before notifying the handler.
     */
    public final void doSessionUpdate(TElHTTPServerRequestParams request, TElHTTPSession session) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", msg[0]);
        }
        TSBHTTPSessionEvent localOnDestroy = this.FOnSessionDestroy;
        if (localOnDestroy.method.target != null) {
            localOnDestroy.invoke(this, request, session);
        }
    }
    /**
     * This method has no default answer: with no OnVerifyUserAuthInfo handler it throws error
     * 100358 instead of accepting or rejecting. FCurrentRequestParams is passed to the handler, so
     * it must already hold the request being authorized.
     */
    public void doVerifyUserAuthInfo(TSBHTTPAuthMechanism mechanism, TSBString username, TSBString authInfo, TSBBoolean accept) {
        TSBVerifyUserAuthInfoEvent localOnVerifyUserAuthInfo = this.FOnVerifyUserAuthInfo;
        if (localOnVerifyUserAuthInfo.method.target == null) {
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");
        }
        localOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, mechanism, username, authInfo, accept);
        // Logging comes after the handler, so the Accept line shows the handler's decision. Unlike
        // doRequestHeadersReceived, accept is not preset here and keeps whatever value the caller
        // passed in.
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // credentials are logged masked, one '*' per character
            String[] parts = new String[4];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "Username: ";
            parts[1] = SBUtils.stringOfChar('*', (username.value == null) ? 0 : username.value.length());
            parts[2] = ", AuthInfo: ";
            parts[3] = SBUtils.stringOfChar('*', (authInfo.value == null) ? 0 : authInfo.value.length());
            ArrayHelper.concatAllInto(msg, parts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", msg[0]);
        }
    }
    /**
     * The handler receives FWSServer as it is at call time, so that field should be set before
     * this runs.
     */
    public final void doWebSocketConnectionEstablished() {
        TSBHTTPWebSocketConnectionEstablishedEvent localOnWebSocketConnectionEstablished = this.FOnWebSocketConnectionEstablished;
        if (localOnWebSocketConnectionEstablished.method.target != null) {
            localOnWebSocketConnectionEstablished.invoke(this, FWSServer);
        }
    }
    /**
     * Returns true and sets token[0] only when the Authorization value splits on spaces into
     * exactly two parts and the first equals FTokenType. For example, if FTokenType is "Bearer",
     * the value "Bearer abc" yields "abc". "Bearer a b" gives three parts, so the result is false.
     * On every false path token[0] stays null.
     */
    public final boolean extractAccessToken(TElHTTPServerRequestParams request, String[] token) {
        boolean result = false;
        token[0] = null;
        ArrayHelper.initStrings(new String[0], 0);
        String tmpStr = FCurrentRequestParams.getAuthorization();
        // The split uses the space character (code 32) only. Any other whitespace stays inside the
        // parts.
        String[] tokenParts = SBStrUtils.stringSplit(tmpStr, (char)32);
        if (((((tokenParts != null) ? tokenParts.length : 0) == 2) && SBStrUtils.stringEquals(tokenParts[0], FTokenType))) {
            token[0] = tokenParts[1];
            String[] toRelease = new String[1];
            ArrayHelper.initStrings(toRelease, 0);
            toRelease[0] = tmpStr;
            SBUtils.releaseString(toRelease);
            // Runs only after a successful match, so failed extractions leave no log entry.
            if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                // the token is a credential, so only its length is logged
                ArrayHelper.concatInto(msg, "Token: ", SBUtils.stringOfChar('*', (token[0] == null) ? 0 : token[0].length()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", msg[0]);
            }
            result = true;
        }
        return result;
    }

}
