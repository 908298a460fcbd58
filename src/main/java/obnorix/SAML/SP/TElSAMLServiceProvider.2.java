package obnorix.SAML.SP;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider {

    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLSPSession FCurrentSession;
    protected String FRelayState;

    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
    protected TSBSAMLSPLogoutResponseReceivedEvent FOnLogoutResponseReceived = new TSBSAMLSPLogoutResponseReceivedEvent();
    protected TSBSAMLSPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLSPLogoutCompletedEvent();
    protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();

    protected String FCurrentRequestBody;

    /*
     * Processes a SAML logout message received at the SP endpoint. When no request can be
     * loaded, the message is read as a logout response; a response that matches the pending
     * logout request destroys the local session.
     */
    public final TSBSAMLRequestProcessingResult processLogoutRequest(TSBString sessionID, byte[] requestBytes,
            byte[][] responseBytes, TSBBoolean handled) throws ClassNotFoundException {
        TSBSAMLRequestProcessingResult result;
        TSBObject requestObject = new TSBObject();
        TSBString sessionIDValue = new TSBString();
        TSBInteger userChoice = new TSBInteger();
        String[] requestUrls;
        TElSAMLElement el;
        DestructibleObject tag;
        requestUrls = new String[0];
        ArrayHelper.initStrings(requestUrls, 0);
        int httpcode, exitMode;
        TElSAMLSPSession session;
        String requestID, nameIDStr;
        TElSAMLStatusResponseType response;
        result = TSBSAMLRequestProcessingResult.srprUnknown;
        nameIDStr = "";
        TSBString.assign("").fpcDeepCopy(sessionIDValue);
        // A caller-supplied ID wins. An empty one is asked from OnSessionInfoNeeded and stays
        // empty when no handler is set.
        if ((sessionID.value != null) && (sessionID.value.length() > 0)) {
            sessionID.fpcDeepCopy(sessionIDValue);
        } else {
            if (FOnSessionInfoNeeded.method.handler != null) {
                FOnSessionInfoNeeded.invoke(this, sessionIDValue);
            } else {
                TSBString.assign("").fpcDeepCopy(sessionIDValue);
            }
        }
        session = (TElSAMLSPSession) (this.findSession(TSBString.assign(sessionIDValue), false));
        FCurrentSession = session;
        if (FCurrentSession == null) {
            reportError(749573, "No session context found, cannot process the logout request", true, false);
            responseBytes[0] = SBUtils.emptyArray();
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            result = TSBSAMLRequestProcessingResult.srprTransportError;
            // On failure, the ID obtained from the handler is handed back to the caller.
            sessionIDValue.fpcDeepCopy(sessionID);
            return result;
        }
        // On success, the caller receives the ID of the session actually found.
        TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionID);
        // destroySession appends expiry cookies to FCurrentResponse, so this object must exist
        // before any path that can reach destroySession. It is freed in the outer finally on every
        // exit after this point.
        FCurrentResponse = new TElHTTPServerResponseParams();
        try {
            String[] newUrls = new String[1];
            ArrayHelper.initStrings(newUrls, 0);
            // requestUrls becomes a one-element array holding the endpoint built from FURL and
            // FARS.
            requestUrls = (String[]) ArrayHelper.concatArrays(requestUrls, newUrls, false, true);
            requestUrls[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
            tag = null;
            TSBObject.assign((Object) null).fpcDeepCopy(requestObject);
            int[] status = { 0 };
            result = this.loadRequest(requestUrls, requestBytes, requestObject, status);

            // loadRequest leaves requestObject null when the bytes hold no request. The same bytes
            // are then parsed as a logout response, and loadRequest's status is passed in as the
            // starting HTTP code.
            if (requestObject.value == null) {
                // treat as a response
                requestID = FCurrentSession.getLogoutRequestID();
                TElSAMLStatusResponseType[] responses = { null };
                int[] responseStatus = { status[0] };
                this.loadResponse(requestID, FSLS, requestBytes, responses, responseStatus);
                response = responses[0];
                httpcode = responseStatus[0];

                // exitMode 0 clears the output values after the response has been released
                try {
                    if (!(response instanceof TElSAMLLogoutResponseElement)) {
                        // A non-positive code means loadResponse supplied no usable HTTP status,
                        // so 400 is sent instead.
                        if (httpcode <= 0) {
                            setResponseStatus(400);
                        } else {
                            setResponseStatus(httpcode);
                        }
                        result = TSBSAMLRequestProcessingResult.srprTransportError;
                        exitMode = 0;
                    } else {
                        TSBInteger.assign(1).fpcDeepCopy(userChoice);
                        if (FOnSAMLMessageReceived.method.handler != null) {
                            FOnSAMLMessageReceived.invoke(this, FCurrentSession.getRequest(), response,
                                    FCurrentRequestBody, userChoice);
                        }
                        // exitMode 2 leaves handled and responseBytes as createResponse set them.
                        // Only the non-logout-response path and the InResponseTo path reset it to
                        // 0. The path where OnLogoutResponseReceived rejects keeps 2.
                        exitMode = 2;
                        // userChoice starts at 1, which accepts the message. 3 rejects it with an
                        // error report. 2 returns the same RequestDenied status but with the extra
                        // createResponse flag set.
                        if (TSBInteger.equal(userChoice, 3)) { // rejected
                            reportError(749582, "SAML message rejected by user", true, false);
                            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        } else if (TSBInteger.equal(userChoice, 2)) {
                            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                        } else {
                            TSBInteger.assign(1).fpcDeepCopy(userChoice);
                            if (FOnLogoutResponseReceived.method.handler != null) {
                                FOnLogoutResponseReceived.invoke(this,
                                        (TElSAMLLogoutResponseElement) response, FRelayState, userChoice);
                            }
                            if (TSBInteger.equal(userChoice, 3)) { // rejected
                                reportError(749582, "The user has rejected the logout request", true, false);
                                result = TSBSAMLRequestProcessingResult.srprTransportError;
                                setResponseStatus(400);
                            } else {
                                // The local session is destroyed only when the response answers
                                // the logout request ID stored in the session. Any other value
                                // yields srprSAMLError and keeps the session.
                                if (!((TElSAMLLogoutResponseElement) response)
                                        .getInResponseTo().equals(FCurrentSession.getLogoutRequestID())) {
                                    reportError(749594, "The In-Response-To parameter does not match the original request ID", true, false);
                                    result = TSBSAMLRequestProcessingResult.srprSAMLError;
                                } else {
                                    if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
                                        nameIDStr = ((TElSAMLNameIDElement) FCurrentSession.getNameID()).getValue();
                                    }
                                    // OnLogoutCompleted fires before the session is destroyed, so
                                    // FCurrentSession is still valid while the handler runs.
                                    // nameIDStr stays empty when the stored NameID is not a
                                    // TElSAMLNameIDElement.
                                    if (FOnLogoutCompleted.method.handler != null) {
                                        FOnLogoutCompleted.invoke(this, nameIDStr, FRelayState);
                                    }
                                    destroySession(FCurrentSession);
                                    // destroySession frees the object removed from the session
                                    // manager, so the field is cleared to keep later code from
                                    // using it.
                                    FCurrentSession = null;
                                    result = TSBSAMLRequestProcessingResult.srprSuccess;
                                }
                                exitMode = 0;
                            }
                        }
                    }
                } finally {
                    // Runs on every path, including when the InResponseTo check fails or a handler
                    // rejects. The response and its tag are always freed here. If response is
                    // null, tag keeps the null assigned before loadRequest.
                    if (response instanceof TElSAMLLogoutResponseElement) {
                        el = (TElSAMLLogoutResponseElement) response;
                        tag = el.getTag();
                    } else if (response instanceof TElSAMLResponseElement) {
                        el = (TElSAMLResponseElement) response;
                        tag = el.getTag();
                    }
                    Object[] tagHolder = { tag };
                    SBUtils.freeAndNil(tagHolder);
                    tag = (DestructibleObject) tagHolder[0];
                    Object[] responseHolder = { response };
                    SBUtils.freeAndNil(responseHolder);
                    response = (TElSAMLStatusResponseType) responseHolder[0];
                }

                // clean up
                if (exitMode == 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(handled);
                    responseBytes[0] = SBUtils.emptyArray();
                }
            }
        } finally {
            Object[] responseParams = { FCurrentResponse };
            SBUtils.freeAndNil(responseParams);
            FCurrentResponse = (TElHTTPServerResponseParams) responseParams[0];
        }

        return result;
    }

    /**
     * Same as the three-argument form with the final flag false.
     */
    public final TSBSAMLRequestProcessingResult createResponse(String topLevelStatusCode, String secondLevelStatusCode) {
        TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
        result = createResponse(topLevelStatusCode, secondLevelStatusCode, false);
        return result;
    }

    /*
     * This method forces the Service Provider to destroy the local session.
     * 
     * session - The session to be destroyed.
     *
     */
    public final boolean destroySession(TElSAMLSession session) {
        boolean result = false;
        TElSAMLSession removed;
        TElSAMLSPSession s;

        TElDumper dumper = SBDumper.Dumper;
        // Dump output is written only when a dumper exists and its level is non-zero.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");

        // A session unknown to the manager sets no cookies, fires no event and returns false.
        removed = FSessionMgr.remove(session.getSession());
        if (removed != null) {
            // expire the session cookies
            Date expire = SBDateUtils.unixTimeToDateTime(0L);

            String[] temp0 = new String[1];
            ArrayHelper.initStrings(temp0, 0);
            temp0[0] = "";
            String[] temp1 = new String[5];
            ArrayHelper.initStrings(temp1, 0);
            temp1[0] = FSessionCookieName;
            temp1[1] = "=";
            // The plain session cookie carries the ID of the passed session. The SAML cookie below
            // takes its value from the object actually removed from the manager.
            temp1[2] = session.getSession();
            temp1[3] = "; Path=/; Expires=";
            temp1[4] = TElHTTPUtils.dateTimeToHTTPTime(expire);
            ArrayHelper.concatStrings(temp0, temp1);
            String cookie = temp0[0];

            FCurrentResponse.getCookies().add(cookie);
            String[] temp2 = new String[1];
            ArrayHelper.initStrings(temp2, 0);
            temp2[0] = "";
            String[] temp3 = new String[5];
            ArrayHelper.initStrings(temp3, 0);
            temp3[0] = FSAMLSessionCookieName;
            temp3[1] = "=";
            s = (TElSAMLSPSession) removed;
            temp3[2] = s.getSAMLSession();
            temp3[3] = "; Path=/; Expires=";
            temp3[4] = TElHTTPUtils.dateTimeToHTTPTime(expire);
            ArrayHelper.concatStrings(temp2, temp3);
            String samlCookie = temp2[0];

            FCurrentResponse.getCookies().add(samlCookie);

            String[] fld0 = new String[1];
            ArrayHelper.initStrings(fld0, 0);
            fld0[0] = cookie;
            SBUtils.releaseString(fld0);

            String[] fld1 = new String[1];
            ArrayHelper.initStrings(fld1, 0);
            fld1[0] = samlCookie;
            SBUtils.releaseString(fld1);

            // The stage moves to spsFinish before OnSessionDestroy fires. The handler receives the
            // session just before it is freed, so it must not keep the reference.
            changeSessionStage(TSBSAMLSPStage.spsFinish);

            if (FOnSessionDestroy.method.handler != null) {
                FOnSessionDestroy.invoke(this, s);
            }
            Object[] temp4 = { removed };
            SBUtils.freeAndNil(temp4);
            removed = (TElSAMLSession) temp4[0];
            result = true;
        } else {
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
        }
        return result;
    }

}
