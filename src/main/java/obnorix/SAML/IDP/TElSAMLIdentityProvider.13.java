package obnorix.SAML.IDP;

import support.StringHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

// SAML identity provider: handles IdP-initiated single sign-on, login forms and logout requests.
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{
    protected TElSAMLIDPCustomAuthSource FAuthSource;
    /**
     * Checked only for the InternetProtocol and InternetProtocolPassword class refs.
     */
    protected boolean FBlockedClientIP;
    /**
     * Consumed by the TLSClient class ref, which hands it to the session and clears this field.
     */
    protected TElX509Certificate FClientCertificate;
    /**
     * Valid only while a request is being processed. processLoginForm creates it and frees it on
     * every exit.
     */
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLServiceProviderInfo FCurrentSP;
    protected TElSAMLIDPSession FCurrentSession;
    protected boolean FDestroySession;
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
    protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
    protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
    protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
    protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
    protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    /**
     * Target of the redirects issued after IP-based, TLS client, or already-logged-in SSO.
     */
    protected String FIDPSSOPage;
    protected String FCurrentRequestBody;
    protected short FPreferredSingleSignOnResponseBinding;
    protected ArrayList FSPList;
    protected ArrayList FIdPSSOLinks;
    /**
     * Must appear among the auth source's supported identifier types, or IdP-initiated SSO fails.
     */
    protected String FDefaultNameIDPolicyFormat;

    /**
     * Handles an IdP-initiated SSO request for FCurrentSession, which must already be set; it is
     * dereferenced before any check. The outcome goes into FCurrentResponse or is reported through
     * reportError and createResponse.
     */
    public final void processIdPSSORequest(TElHTTPSServer Server)
    {
        String[] idps;
        TSBString authCls;
        TElStringList names;

        authCls = new TSBString();
        idps = new String[0];
        StringHelper.initStrings(idps, 0);
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("FCurrentSession LoggedIn: ", SBUtils.sbBoolToStr(FCurrentSession.getLoggedIn()), msg);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessIdPSSORequest", msg[0]);
        }
        if (FAuthSource != null)
        {
            FCurrentSession.setIdPSSO(true);
            if (!FCurrentSession.getLoggedIn())
            {
                changeSessionStage(TSBSAMLIDPStage.idpsIdPSSORecv);
                boolean found = false;
                String fmt;
                String nm;
                // The default Name ID format must exactly equal one of the auth source's supported
                // identifier types. If the source returns null or no match is found, the request
                // fails with "Unsupported Name ID format".
                fmt = FDefaultNameIDPolicyFormat;
                String[] supportedTypes = FAuthSource.getSupportedIdentifierTypes();
                if (supportedTypes != null)
                {
                    for (String tempNm : supportedTypes)
                    {
                        nm = tempNm;
                        if (SBStrUtils.stringEquals(nm, fmt))
                        {
                            FCurrentSession.setNameIDPolicyFormat(nm);
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                {
                    // The default context depends on the transport: Password over plain HTTP,
                    // PasswordProtectedTransport over TLS. The handler below may override it.
                    if (!Server.getSSLMode())
                        FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
                    else
                        FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
                    // The handler gets a list holding only the default class ref and may replace
                    // authCls. The list is freed even if the handler throws.
                    if (FOnChooseAuthnContext.method.handler != null)
                    {
                        TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(authCls);
                        names = new TElStringList();
                        try
                        {
                            names.add(TSBString.assign(authCls));
                            FOnChooseAuthnContext.invoke(this, null, names, authCls);
                        }
                        finally
                        {
                            Object[] os = {names};
                            SBUtils.freeAndNil(os);
                            names = (TElStringList) os[0];
                        }
                        FCurrentSession.setAuthnContextClassRef(TSBString.assign(authCls));
                    }
                    dumper = SBDumper.Dumper;
                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    {
                        String[] msg = new String[1];
                        StringHelper.initStrings(msg, 0);
                        msg[0] = "";
                        StringHelper.concat("FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef(), msg);
                        dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                            "ProcessIdPSSORequest", msg[0]);
                    }
                    String authnContextClassRef = FCurrentSession.getAuthnContextClassRef();
                    // Catches a handler that clears the class ref. Without a context there is no
                    // branch to dispatch on, so the request stops with 500.
                    if (authnContextClassRef == null || authnContextClassRef.length() == 0)
                    {
                        reportError(749586, "No authentication context", true, false);
                        setResponseStatus(500);
                        return;
                    }
                    // Each supported class ref takes its own path. A class ref matching none of
                    // them sets no status or location here, but OnSessionChanged still fires.
                    if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
                    {
                        if (FBlockedClientIP)
                        {
                            reportError(749586, "The client IP address is on the blocked list", true, false);
                            setResponseStatus(403);
                        }
                        else
                        {
                            FCurrentResponse.setStatusCode(302);
                            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
                        }
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
                    {
                        createLoginForm(FCurrentSession.getCustomAuthFlow());
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
                    {
                        // The login form is also served when the server is not active. A TLS
                        // requirement is enforced only on a running non-TLS server.
                        if (Server.getSSLMode() || !Server.getActive())
                            createLoginForm(FCurrentSession.getCustomAuthFlow());
                        else
                        {
                            reportError(749586, "TLS connection is required", true, false);
                            setResponseStatus(500);
                        }
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword"))
                    {
                        if (FBlockedClientIP)
                        {
                            reportError(749586, "The client IP address is on the blocked list", true, false);
                            setResponseStatus(403);
                        }
                        else
                            createLoginForm(FCurrentSession.getCustomAuthFlow());
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
                    {
                        if (FClientCertificate == null)
                        {
                            reportError(749586, "The client did not provide a TLS certificate", true, false);
                            setResponseStatus(403);
                        }
                        else
                        {
                            // The login name is the certificate subject DN. The certificate moves
                            // to the session and the field is cleared, so a later request on this
                            // provider does not reuse it.
                            FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
                            FCurrentSession.setCertificate(FClientCertificate);
                            FClientCertificate = null;
                            FCurrentResponse.setStatusCode(302);
                            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
                        }
                    }
                    // Fires after every branch above, including the error branches, as long as the
                    // Name ID format matched.
                    if (FOnSessionChanged.method.handler != null)
                        FOnSessionChanged.invoke(this, FCurrentSession);
                }
                else
                {
                    idps = new String[1];
                    StringHelper.initStrings(idps, 0);
                    idps[0] = "";
                    StringHelper.concat("Unsupported Name ID format: ", fmt, idps);
                    reportError(749585, idps[0], true, false);
                    setResponseStatus(500);
                }
            }
            else
            {
                // An already logged-in session skips authentication and is redirected straight to
                // the IdP SSO page.
                FCurrentResponse.setStatusCode(302);
                FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
            }
        }
        else
        {
            // Without an auth source no user can be authenticated, so the request is answered with
            // a SAML RequestDenied response.
            reportError(749584, "Configuration incomplete: the AuthSource component is not assigned", true, false);
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
        }
    }

    /**
     * SPIndex selects an entry in FIdPSSOLinks, not in FSPList. The link carries its own index
     * into FSPList.
     */
    public final void processIdPSSOURL(int SPIndex)
    {
        TElSAMLServiceProviderInfo sp;
        TElSAMLIdPSSOLink sacLink;
        TElSAMLEndpoint defaultSAC;
        String msg;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg1 = new String[1];
            StringHelper.initStrings(msg1, 0);
            msg1[0] = "";
            StringHelper.concat("SPIndex: ", SBStrUtils.intToStr(SPIndex), msg1);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessIdPSSOURL", msg1[0]);
        }
        if (SPIndex >= 0)
        {
            sacLink = (TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(SPIndex);
            // The link's SP index must fall within FSPList. For example, with 3 registered SPs,
            // only 0 to 2 pass.
            if (sacLink != null && sacLink.getSPIndex() >= 0 && (FSPList.getCount() > sacLink.getSPIndex()))
            {
                sp = (TElSAMLServiceProviderInfo) FSPList.getItem(sacLink.getSPIndex());
                FCurrentSP = sp;
                // The chosen SP is recorded as the session's last SP before endpoint lookup, so it
                // is set even when no endpoint is found.
                FCurrentSession.setLastSP(FCurrentSP);
                defaultSAC = FCurrentSP.findDefaultAssertionConsumerServiceEP();
                if (defaultSAC == null)
                {
                    if (FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding) != null ||
                        FCurrentSP.getAssertionConsumerServiceCount() <= 0 )
                    {
                        reportError(749583, "No destination endpoint located", true, false);
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return;
                    }
                    else
                        defaultSAC = FCurrentSP.getAssertionConsumerServices(0);
                }
                FCurrentSession.setBinding(defaultSAC.getBinding());
                FCurrentSession.setResponseLocation(defaultSAC.getLocation());
                // RelayState comes from the configured link, not from the incoming request.
                FCurrentSession.setRelayState(sacLink.getRelayState());
                // Every IdP-initiated response gets a freshly generated session index.
                FCurrentSession.setSessionIndex(SBXMLSAMLCore.generateID(32));
                if (FOnSessionChanged.method.handler != null)
                    FOnSessionChanged.invoke(this, FCurrentSession);
                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                return;
            }
            else
                msg = "IdP SSO link or SP is wrong";
        }
        else
            msg = "SP index is wrong";
        reportError(749587, msg, true, false);
        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
    }

    /**
     * Continues a login-form flow. SessionIdentifier is both input and output: on success it is
     * overwritten with the matched session's identifier.
     */
    public final TSBSAMLRequestProcessingResult processLoginForm(long FormID,
        TSBString SessionIdentifier, byte[] Data, byte[][] Response,
        TSBBoolean isRedirect)
    {
        TSBSAMLRequestProcessingResult result;
        TSBString SessionIdentifierCopy;

        result = TSBSAMLRequestProcessingResult.srprUnknown;
        SessionIdentifierCopy = new TSBString();
        TSBString.assign("").fpcDeepCopy(SessionIdentifierCopy);
        // Session lookup order: the caller's identifier, then OnSessionInfoNeeded, then an empty
        // string. An empty identifier is still passed to findSession.
        if (SessionIdentifier.value != null && SessionIdentifier.value.length() > 0)
            SessionIdentifier.fpcDeepCopy(SessionIdentifierCopy);
        else
        {
            if (FOnSessionInfoNeeded.method.handler != null)
                FOnSessionInfoNeeded.invoke(this, SessionIdentifierCopy);
            else
                TSBString.assign("").fpcDeepCopy(SessionIdentifierCopy);
        }
        FCurrentSession = ((TElSAMLIDPSession) findSession(TSBString.assign(SessionIdentifierCopy), false));
        if (FCurrentSession != null)
        {
            TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(SessionIdentifier);
            // The form data replaces any earlier buffer content and is rewound, so
            // processChallenge reads it from the start. Null Data yields an empty buffer.
            FData.setLength(0);
            FData.write(Data, 0, Data != null ? Data.length : 0);
            FData.setPosition(0);
        }
        // FCurrentResponse exists only for this call. The finally block frees it and leaves the
        // field nil after return.
        FCurrentResponse = new TElHTTPServerResponseParams();
        try
        {
            if (FCurrentSession != null)
            {
                result = processChallenge(FCurrentSession.getCustomAuthFlow());
                // isRedirect is true only when the challenge produced a 302.
                TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(isRedirect);
                // FResponse is rewound before copying, so the whole response body is returned.
                // Response[0] is assigned only when a session was found.
                FResponse.setPosition(0);
                Response[0] = SBXMLSAMLCore.streamToArray(FResponse);
            }
            else
            {
                reportError(749573, "Session context not found, cannot match the request to an authentication flow", true, false);
                setResponseStatus(404);
                result = TSBSAMLRequestProcessingResult.srprTransportError;
                TSBBoolean.assign(false).fpcDeepCopy(isRedirect);
            }
        }
        finally
        {
            Object[] os = {FCurrentResponse};
            SBUtils.freeAndNil(os);
            FCurrentResponse = (TElHTTPServerResponseParams) os[0];
        }
        return result;
    }

    /**
     * Handles an incoming logout request for FCurrentSession, which must be non-null. Two handlers
     * can veto it, then the other service providers are logged out over SOAP.
     */
    public final TSBSAMLRequestProcessingResult processLogoutRequest(
        TElHTTPSServer Server, TElSAMLLogoutRequestElement Request)
    {
        String name;
        String fmt;
        int process;
        TSBInteger rejection;
        TSBSAMLRequestProcessingResult result;
        String status;
        String substatus;

        rejection = new TSBInteger();
        result = TSBSAMLRequestProcessingResult.srprUnknown;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("FCurrentSession SessionIndex: ", FCurrentSession.getSessionIndex(), msg);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg[0]);
        }
        // The request ID is stored before any handler runs, so it is set on every exit path below.
        FCurrentSession.setLogoutRequestID(Request.getID());
        // The rejection code starts at 1, and any value other than 2 or 3 lets processing
        // continue. Code 3 reports an error and denies. Code 2 denies without reporting an error
        // and passes an extra flag to createResponse.
        TSBInteger.assign(1).fpcDeepCopy(rejection);
        if (FOnSAMLMessageReceived.method.handler != null)
            FOnSAMLMessageReceived.invoke(this, Request, null, FCurrentRequestBody, rejection);

        if ((TSBInteger.equal(rejection, 3)))
        {
            reportError(749582, "SAML message rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        else
            if ((TSBInteger.equal(rejection, 2)))
            {
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                return result;
            }

        // A NameID that is not a plain TElSAMLNameIDElement, including null, gives empty name and
        // format to the logout handler and to OnLogoutCompleted.
        if (!(Request.getNameID() instanceof TElSAMLNameIDElement))
        {
            name = "";
            fmt = "";
        }
        else
        {
            name = ((TElSAMLNameIDElement) Request.getNameID()).getValue();
            fmt = ((TElSAMLNameIDElement) Request.getNameID()).getFormat();
        }

        // The code is reset so a value left by the first handler does not carry over into the
        // second check.
        TSBInteger.assign(1).fpcDeepCopy(rejection);
        if (FOnLogoutRequestReceived.method.handler != null)
            FOnLogoutRequestReceived.invoke(this, Request, name, fmt, rejection);

        if ((TSBInteger.equal(rejection, 3)))
        {
            reportError(749582, "Logout Request rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        else
            if ((TSBInteger.equal(rejection, 2)))
            {
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                return result;
            }

        changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
        process = 0;

        // The service provider that sent this request is skipped; all others are logged out via SOAP
        for (int i = 0; i <= FCurrentSession.getServiceProviders().getCount() - 1; i++)
        {
            if (!SBStrUtils.stringEquals(FCurrentSession.getSessionIndex(), FCurrentSession.getServiceProviders().getStringKeys(i)))
                if (performLogoutRequestSOAP(FCurrentSession.getServiceProviders().getStringKeys(i),
                    (TElSAMLServiceProviderInfo) FCurrentSession.getServiceProviders().getValues(i)))
                    process++;
        }
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("Succeed: ", SBStrUtils.intToStr(process), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg[0]);
            TElDumper dumper2 = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] msg2 = new String[1];
            StringHelper.initStrings(msg2, 0);
            msg2[0] = "";
            StringHelper.concat("FCurrentSession ServiceProviders Count: ",
                SBStrUtils.intToStr(FCurrentSession.getServiceProviders().getCount()), msg2);
            dumper2.writeString(TSBDumperDetailLevel.ddlDebug, objectID,
                "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg2[0]);
        }
        // Success requires every registered SP but one to be logged out over SOAP. For example,
        // with 4 SPs, 3 successes give Success and 2 give PartialLogout. With no SPs registered,
        // -1 never equals 0, so the result is PartialLogout.
        if ((FCurrentSession.getServiceProviders().getCount() - 1) != process)
        {
            result = TSBSAMLRequestProcessingResult.srprSAMLError;
            status = "urn:oasis:names:tc:SAML:2.0:status:Responder";
            substatus = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
        }
        else
        {
            status = "urn:oasis:names:tc:SAML:2.0:status:Success";
            substatus = SBStrUtils.EmptyString;
            result = TSBSAMLRequestProcessingResult.srprSAMLMessage;
        }
        // OnLogoutCompleted fires before the response is built, with the result computed above.
        // The result is then replaced by createResponse's value.
        if (FOnLogoutCompleted.method.handler != null)
            FOnLogoutCompleted.invoke(this, name, result.fpcOrdinal() == 5);
        // FDestroySession is set before createResponse so the flag is already on while the
        // response is built. It is set again before returning.
        FDestroySession = true;
        result = createResponse(status, substatus);

        // The stage advances only after the response exists. Early rejections above never reach
        // this stage.
        changeSessionStage(TSBSAMLIDPStage.idpsLogoutResponsePrepared);

        FDestroySession = true;
        return result;
    }
}
