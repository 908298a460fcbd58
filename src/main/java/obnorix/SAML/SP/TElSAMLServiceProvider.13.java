package obnorix.SAML.SP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import support.ArrayHelper;

// Handles incoming requests: matches the request URL against the provider's endpoints and
// dispatches to the matching handling.
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
    protected boolean FAllowWriting;

    protected TElHTTPServerRequestParams FCurrentRequest;

    protected TElHTTPServerResponseParams FCurrentResponse;

    protected TElSAMLSPSession FCurrentSession;

    protected boolean FProtected;

    protected String FRelayState;

    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();

    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();

    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();

    protected String FACS;

    protected String FLogoutPage;

    protected String FRedirectOnLogoutPage;

    protected String FArtifact;


    public final void processRequest() throws Exception {
        TSBBoolean accepted = new TSBBoolean();
        new TSBInteger();
        TSBBoolean ResourceSpecial = new TSBBoolean();
        TSBBoolean Protected = new TSBBoolean();
        TSBBoolean AllowWriting = new TSBBoolean();
        TSBInteger code = new TSBInteger();
        TSBObject rqo = new TSBObject();
        TElSAMLRequestAbstractType Request = null;
        TElSAMLLogoutRequestElement LogoutRequest = null;
        TElSAMLStatusResponseType Response = null;
        TElSAMLLogoutResponseElement LogoutResponse = null;
        TElSAMLArtifactResolveElement ArtifactResolve = null;
        TElSAMLSession ss = null;
        TElSAMLArtifact artifact = null;
        String reqURL = "";
        String s = "";
        int status = 0;
        int[] c;
        boolean handled = false;
        byte[] b = null;
        String[] msg;
        String[] parts;
        String[] a = new String[0];
        ArrayHelper.initStringArray(a, 0);
        // Debug output is built only when a dumper is set and its level is not 0, so string
        // building is skipped otherwise.
        if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
        }
        // The holders let the OnResourceRequested handler rewrite the protection flags and the
        // code. The code starts at 1, and the handler setting it to 3 cancels the request.
        TSBBoolean.assign(isResourceSpecial(FCurrentRequest.getURL())).fpcDeepCopy(ResourceSpecial);
        TSBBoolean.assign(FProtected).fpcDeepCopy(Protected);
        TSBBoolean.assign(false).fpcDeepCopy(AllowWriting);
        TSBInteger.assign(1).fpcDeepCopy(code);
        if (FOnResourceRequested.method.target != null) {
            (FOnResourceRequested).invoke(this, FCurrentRequest.getURL(), FCurrentRequest.getMethod(), Protected, ResourceSpecial, AllowWriting, code);
        }
        // A cancelled request is reported and answered with 400, and no resource or endpoint
        // processing takes place.
        if (TSBInteger.equal(code, 3)) {
            // Cancelled
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            parts = new String[3];
            ArrayHelper.initStringArray(parts, 0);
            parts[0] = "Request to ";
            parts[1] = FCurrentRequest.getURL();
            parts[2] = " cancelled by the user";
            ArrayHelper.concatAllInto(msg, parts);
            reportError(749582, msg[0], true, false);
            setResponseStatus(400);
            return;
        }
        // The handler's verdict is kept in the fields. An unprotected, non-special URL is served
        // directly, before the metadata and session-stage checks.
        FProtected = TSBBoolean.assign(Protected);
        FAllowWriting = TSBBoolean.assign(AllowWriting);
        // Requesting a regular resource
        if ((!FProtected) && (TSBBoolean.not(ResourceSpecial))) {
            supplyResource();
            return;
        }
        // Requesting metadata
        if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
            supplyMetadata();
            return;
        }
        // Processing a special resource
        if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FProtected: ", SBUtils.sbBoolToStr(FProtected), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
        }
        // Only stage ordinals 0, 1, 3 and 4 are dispatched. Any other stage, including 2, reports
        // an error and ends with status 400 at the bottom of the method.
        int stage = FCurrentSession.getStage().fpcOrdinal();
        if ((stage == 0)) {
            // Each endpoint is compared both with the raw request URL and with that URL composed
            // against FURL. This lets a relative or an absolute configured endpoint match either
            // form.
            if ((SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FACS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                processResponse();
                return;
            }
            else if ((SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FARS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                // Artifact resolution needs the storage component. Without it the reply is a
                // plain-text 500 before any request is read.
                if (FArtifactStorage==null) {
                    reportError(749584, "Configuration incomplete: artifact storage component is not assigned", true, false);
                    setResponseStatus(500);
                    FCurrentResponse.setContentType("text/plain");
                    return;
                }
                parts = new String[1];
                ArrayHelper.initStringArray(parts, 0);
                // The expected endpoint passed to loadRequest is the ARS composed with FURL,
                // together with an empty buffer. The HTTP status loadRequest wants comes back
                // through c[0].
                a = (String[]) ArrayHelper.growArray(a, parts, false, true); a[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
                TSBObject.assign((Object) null).fpcDeepCopy(rqo);
                b = SBUtils.emptyArray();
                c = new int[] {0};
                loadRequest(a, b, rqo, c);
                status = c[0];
                Object value = rqo.value;
                // Anything loadRequest returns that is not a SAML request is freed, and it counts
                // as no request.
                if (value instanceof TElSAMLRequestAbstractType) {
                    Request = (TElSAMLRequestAbstractType) value;
                }
                else {
                    Object[] os = {rqo};
                    SBUtils.freeAndNil(os);
                    ((TSBObject) os[0]).fpcDeepCopy(rqo);
                    Request = null;
                }
                if (Request!=null) {
                    try
                    {
                        if ((Request instanceof TElSAMLArtifactResolveElement)) {
                            changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
                            ArtifactResolve = (TElSAMLArtifactResolveElement) Request;
                            artifact = new TElSAMLArtifact();
                            try
                            {
                                // We have received the artifact, locate it
                                if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                    msg = new String[1];
                                    ArrayHelper.initStringArray(msg, 0);
                                    msg[0] = "";
                                    ArrayHelper.concatInto("ArtifactResolve Artifact: ", ArtifactResolve.getArtifact(), msg);
                                    (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                            "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                                            msg[0]);
                                }
                                // The UTF-8 copy of the artifact is released right after parsing.
                                // Only the parsed artifact is used after this point.
                                b = SBStrUtils.strToUTF8(ArtifactResolve.getArtifact());
                                artifact.loadFromBuffer(b);
                                byte[][] released = new byte[1][];
                                ArrayHelper.initByteArrayArray(released, 0);
                                released[0] = b;
                                SBUtils.releaseArray(released);
                                // Only artifacts whose source ID equals this provider's own are
                                // looked up in storage. Any other source gets a
                                // Requester/UnknownPrincipal response, and handled stays false.
                                if (SBBufferUtils.compareContent(artifact.getSourceID(), getSourceID())) {
                                    FArtifact = FArtifactStorage.get(artifact.getMessageHandle());
                                    if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                        msg = new String[1];
                                        ArrayHelper.initStringArray(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concatInto("FArtifact: ", FArtifact, msg);
                                        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                                "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                                                msg[0]);
                                    }
                                    handled = true;
                                }
                                else {
                                    reportError(749589, "Unknown principal", true, false);
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
                                }
                            }
                            finally
                            {
                                // The parsed artifact is freed even when parsing or the storage
                                // lookup throws.
                                Object[] os = {artifact};
                                SBUtils.freeAndNil(os);
                            }
                            // We have got the stored message, process it
                            if (handled) {
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                                changeSessionStage(TSBSAMLSPStage.spsArtifactResponsePrepared);
                                // We have no access to the session here
                                saveSessionState(null);
                            }
                        }
                        else {
                            reportError(749574, "The request is not an artifact resolution request", true, false);
                            setResponseStatus(400);
                        }
                    }
                    finally
                    {
                        // The request's signature handler is freed on every path out of the try,
                        // including the 400 for a wrong request type.
                        TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) Request.getHandler();
                        if (handler != null) {
                            Object[] os = {handler};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    return;
                }
                else {
                    // Handling errors
                    reportError(749574, "Unexpected request", true, false);
                    // A positive status from loadRequest is used as is. Otherwise control falls
                    // through to the final 400.
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
            else if ((SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FSLS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                parts = new String[1];
                ArrayHelper.initStringArray(parts, 0);
                a = (String[]) ArrayHelper.growArray(a, parts, false, true); a[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
                TSBObject.assign((Object) null).fpcDeepCopy(rqo);
                b = SBUtils.emptyArray();
                c = new int[] {0};
                loadRequest(a, b, rqo, c);
                status = c[0];
                Object value = rqo.value;
                if (value instanceof TElSAMLRequestAbstractType) {
                    Request = (TElSAMLRequestAbstractType) value;
                }
                else {
                    Object[] os = {rqo};
                    SBUtils.freeAndNil(os);
                    ((TSBObject) os[0]).fpcDeepCopy(rqo);
                    Request = null;
                }
                if (Request!=null) {
                    try
                    {
                        if ((Request instanceof TElSAMLLogoutRequestElement)) {
                            changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
                            LogoutRequest = (TElSAMLLogoutRequestElement) Request;
                            // Locating the appropriate sessions
                            int removed = 0;
                            // Each listed session index is removed from the session manager and
                            // freed if it was found. The count of removals decides which status is
                            // sent.
                            for (int index = 0; index <= LogoutRequest.getSessionIndexes().getCount() - 1; index++) {
                                ss = FSessionMgr.remove(LogoutRequest.getSessionIndexes().getString(index));
                                if ((ss!=null)) {
                                    Object[] os = {ss};
                                    SBUtils.freeAndNil(os);
                                    ss = (TElSAMLSession) os[0];
                                    removed = removed + 1;
                                }
                            }
                            // Every listed index was found and removed, so the logout is a
                            // Success. A request with no session indexes also lands here, with
                            // both counts at 0. Since removed never exceeds the count, the other
                            // case is always a partial logout.
                            if (LogoutRequest.getSessionIndexes().getCount() == removed) {
                                // All session indexes resolved - logging out
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                            }
                            else {
                                if (LogoutRequest.getSessionIndexes().getCount() > removed) {
                                    // Session indices not exactly matched - partial logout
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
                                }
                            }
                            changeSessionStage(TSBSAMLSPStage.spsLogoutResponsePrepared);
                            saveSessionState((TElSAMLSPSession) ss);
                        }
                        else {
                            reportError(749574, "The request is not a logout request", true, false);
                            setResponseStatus(400);
                        }
                    }
                    finally
                    {
                        TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) Request.getHandler();
                        if (handler != null) {
                            Object[] os = {handler};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    return;
                }
                else {
                    // Handling errors
                    reportError(749574, "Unexpected request", true, false);
                    // A positive status from loadRequest is used as is. Otherwise control falls
                    // through to the final 400.
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
            else {
                // At stage 0, any special or protected URL that is not one of the endpoints starts
                // authentication.
                sendAuthnRequest(-1, "");
                return;
            }
        }
        else if ((FProtected) && (((int) FCurrentSession.getStage().fpcOrdinal()) == (1))) {
            // Start authn
            sendAuthnRequest(-1, "");
            return;
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (1))) {
            // Processing the response
            processResponse();
            return;
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (3))) {
            // Waiting for the user to navigate out
            if ((SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FLogoutPage, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                // Leaving through the logout page needs an IdP SLO endpoint. Without one the reply
                // is 500 and the session stage stays unchanged.
                if (getIDPSLO(-1, (short) 8)!=null) {
                    // Sending a logout request to the IdP
                    sendLogoutRequest(-1, "", "", "");
                    return;
                }
                else {
                    reportError(749588, "Could not find a suitable IdP SLO endpoint", true, false);
                    setResponseStatus(500);
                    return;
                }
            }
            else {
                // At this stage every URL other than the logout page is served as a normal
                // resource.
                supplyResource();
                return;
            }
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (4))) {
            // Waiting for SLO response from the IdP
            reqURL = FCurrentRequest.getURL();
            s = reqURL;
            if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                msg = new String[1];
                ArrayHelper.initStringArray(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto("URL: ", s, msg);
                (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                        msg[0]);
            }
            // Positions here are 1-based and 0 means no '?', so the query string is cut off only
            // when one is present. For "/sls?x=1" the '?' is at 5, and the first 4 characters give
            // "/sls". A '?' at position 1 leaves an empty path.
            int pos = SBStrUtils.stringIndexOf(reqURL, '?');
            if (pos >= 1) {
                // strip the query string
                s = SBStrUtils.stringSubstring(reqURL, 1 , (pos - 1));
            }
            // A reply at the wrong location is reported, and then falls through to the final 400.
            if ((!SBStrUtils.stringEquals(FSLS, s)) && (!SBStrUtils.stringEquals(FSLS, SBXMLSAMLCommon.composeEndpointURL(FURL, s)))) {
                msg = new String[1];
                ArrayHelper.initStringArray(msg, 0);
                msg[0] = "";
                parts = new String[3];
                ArrayHelper.initStringArray(parts, 0);
                parts[0] = "The request is not at an expected SLS location (";
                parts[1] = s;
                parts[2] = ")";
                ArrayHelper.concatAllInto(msg, parts);
                reportError(749574, msg[0], true, false);
            }
            else {
                changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
                // The response is loaded against the ID of the logout request this session sent,
                // and against the SLS composed with FURL.
                s = FCurrentSession.getLogoutRequestID();
                String sls = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
                b = SBUtils.emptyArray();
                TElSAMLStatusResponseType[] types = {null};
                c = new int[] {0};
                loadResponse(s, sls, b, types, c);
                Response = types[0];
                status = c[0];
                if ((Response!=null) && (Response instanceof TElSAMLLogoutResponseElement)) {
                    LogoutResponse = (TElSAMLLogoutResponseElement) Response;
                    try
                    {
                        TSBBoolean.assign(true).fpcDeepCopy(accepted);
                        if (FOnResponseReceived.method.target != null) {
                            (FOnResponseReceived).invoke(this, LogoutResponse, accepted);
                        }
                        // accepted starts true, and a handler can only veto it. A veto gives 400,
                        // and the finally block still frees the response.
                        if (!TSBBoolean.not(accepted)) {
                            handled = true;
                        }
                        else {
                            reportError(749582, "The user has rejected the response", true, false);
                            setResponseStatus(400);
                            return;
                        }
                    }
                    finally
                    {
                        // The logout response is freed here, before the handled branch. Nothing
                        // after this point may use LogoutResponse.
                        Object[] os = {LogoutResponse};
                        SBUtils.freeAndNil(os);
                    }
                    if (handled) {
                        // With no redirect page configured, the reply is a plain 200. Otherwise it
                        // is a 302 to that page.
                        status = ((FRedirectOnLogoutPage==null) || (FRedirectOnLogoutPage.length()==0))?200:302;
                        if (status != 200) {
                            FCurrentResponse.setLocation(FRedirectOnLogoutPage);
                        }
                        setResponseStatus(status);
                        // The status and Location are set before the events fire, so an OnLogout
                        // handler can still change the response. OnSessionDestroy runs while the
                        // session is still registered and not yet freed.
                        if (FOnLogout.method.target != null) {
                            (FOnLogout).invoke(this, FCurrentSession, FCurrentResponse, FRelayState);
                        }
                        if (FOnSessionDestroy.method.target != null) {
                            (FOnSessionDestroy).invoke(this, FCurrentSession);
                        }
                        // The session is looked up by its own ID. If it is missing, both events
                        // have already fired and the reply becomes 500.
                        ss = FSessionMgr.remove(FCurrentSession.getSession());
                        if (ss!=null) {
                            Object[] os = {FCurrentSession};
                            SBUtils.freeAndNil(os);
                            FCurrentSession = (TElSAMLSPSession) os[0];
                        }
                        else {
                            reportError(749573, "The session was not found in the local cache", true, false);
                            setResponseStatus(500);
                            return;
                        }
                        return;
                    }
                }
                else {
                    reportError(749574, "The response is not a logout response", true, false);
                    // A positive status from loadResponse is used as is. Otherwise control falls
                    // through to the final 400.
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
        }
        else {
            reportError(749574, "Unexpected request for this session stage", true, false);
        }
        // This is the shared fallback for every path above that did not return: 400 Bad Request.
        setResponseStatus(400);
    }


}
