package obnorix.HTTP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

/**
 * HTTPS server whose static do* hooks are called with an HTTPSServerVars holding the owning
 * instance. The hooks forward to user event handlers and optionally write debug dump output.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();

    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();

    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();

    protected TElWebSocketServer FWSServer;

    /**
     * The user handler runs before any dump output. That way the logged Accept value is what the
     * handler left in accept, not the value the caller passed in. Moving the dump above the invoke
     * would log the pre-handler value.
     */
    public static final void doAfterAuthorization(HTTPSServerVars v, TElHTTPServerRequestParams pars,
                                                  TSBBoolean accept) {
        TElHTTPSServer self = v.owner;
        // only fire the event when a handler is assigned
        if (self.FOnAfterAuthorization.method.code != null) {
            (self.FOnAfterAuthorization).invoke(self, pars, accept);
        }
        // Dump output needs both an installed Dumper and a level whose ordinal is nonzero.
        // Otherwise nothing below is formatted, so the getters are not called.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            // A null pars is tolerated here. The request fields are skipped, but the Accept line
            // is still written.
            if (pars != null) {
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo CustomMethod: " + pars.getCustomMethod());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(pars.getExpects100Continue()));
                // HTTP version and method are logged as enum ordinals, not names. Reordering those
                // enums changes what existing logs mean.
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(pars.getHTTPVersion().fpcOrdinal()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(pars.getKeepAlive()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Method: " + SBStrUtils.intToStr(pars.getMethod().fpcOrdinal()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo URL: " + pars.getURL());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Chunked: " + SBUtils.sbBoolToStr(pars.getChunked()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(pars.getPreferGzip()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(pars.getAcceptGZip()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(pars.getAcceptDeflate()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(pars.getAcceptChunked()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(pars.getAcceptIdentity()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AuthMethod: " + pars.getAuthMethod());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(pars.getRequireAuth()));
                // Requests without a session still log every other field. Only the session ID and
                // username need this guard.
                if (pars.getSession() != null) {
                    SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                            "RequestInfo SessionID: " + pars.getSession().getSessionID());
                    SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                            "RequestInfo Session Username: " + pars.getSession().getUsername());
                }
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(pars.getRequireOAuth2()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(pars.getSkipAuth()));
            }
            // Written last so it reflects any change the handler made to accept.
            SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                    "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
        }
    }

    /**
     * The dump here runs before the handler, unlike doAfterAuthorization. The session is passed
     * separately from pars to the handler.
     */
    public static final void doAuthorizationDenied(HTTPSServerVars v, TElHTTPServerRequestParams pars,
                                                   TElHTTPSession session) {
        TElHTTPSServer self = v.owner;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied",
                    "RequestInfo URL: " + pars.getURL());
        }
        // With no handler assigned, nothing further happens here beyond the optional dump line.
        if (self.FOnAuthorizationDenied.method.code != null) {
            (self.FOnAuthorizationDenied).invoke(self, pars, session);
        }
    }

    /**
     * The handler receives the current FWSServer. This gives it a chance to adjust that server
     * before it is used.
     */
    public static final void doBeforeWebSocketServerUsed(HTTPSServerVars v) {
        TElHTTPSServer self = v.owner;
        if (self.FOnBeforeWebSocketServerUsed.method.code != null) {
            (self.FOnBeforeWebSocketServerUsed).invoke(self, self.FWSServer);
        }
    }
}
