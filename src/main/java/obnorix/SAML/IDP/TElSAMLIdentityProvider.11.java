package obnorix.SAML.IDP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLSessionEvent;

/*
 * This file shows part 11 of 17 of the TElSAMLIdentityProvider class. This part handles
 * processing of an incoming SAML AuthnRequest: it checks the request, selects the
 * authentication context, and decides the response to send. It uses these members,
 * declared in other parts:
 *
 *   public final TSBSAMLRequestProcessingResult createResponse(String s)
 *   public final TSBSAMLRequestProcessingResult createResponse(String s, String s1)
 *   public final TSBSAMLRequestProcessingResult createResponse(String s, String s1, boolean z)
 *   public final void changeSessionStage(TSBSAMLIDPStage stage)
 *   public final void createLoginForm(boolean z)
 *   public final boolean doAuthnContextAttemptFailed(String s, boolean z, boolean z1)
 *   public final void doAuthnContextAttemptSucceeded(String s, String s1)
 *   public final boolean isAuthnContextClassRefPassive(String s)
 *   public final void saveSessionState(TElSAMLIDPSession session)
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

    protected TElX509Certificate FClientCertificate;
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();

    protected String FCurrentRequestBody;
    protected TElStringList FSupportedAuthnContextClasses;
    protected String FDefaultPassiveAuthnContextClassRef;
    protected String FDefaultNameIDPolicyFormat;

    protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
    protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
    protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
    protected TElSAMLIDPSession FCurrentSession;
    protected TElSAMLIDPCustomAuthSource FAuthSource;
    protected boolean FBlockedClientIP;

    /**
     * Handles one AuthnRequest and returns what to send back. The order of the checks matters: the
     * AuthSource, the two user handlers, the session update, the logged-in shortcut, the
     * NameIDPolicy check, then choosing the context class and acting on it. Each early return
     * skips the OnSessionChanged call at the end.
     */
    public final TSBSAMLRequestProcessingResult processAuthnRequest(TElHTTPSServer server, TElSAMLAuthnRequestElement requestElement) {
        TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
        TSBString AuthnContextClassRef = new TSBString();
        TSBInteger action = new TSBInteger();
        TSBBoolean LoggedIn = new TSBBoolean();
        TSBBoolean ForceAuthn = new TSBBoolean();
        TSBBoolean IsPassive = new TSBBoolean();
        String[] AuthnContext = new String[0];
        ArrayHelper.initArray(AuthnContext, 0);

        // an authentication source has to be assigned
        if (FAuthSource == null) {
            // Fails before the session is touched, so no request ID or stage is recorded for this
            // request.
            reportError(749584, "Configuration incomplete: the AuthSource component is not assigned", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }

        // Debug output is written only when a dumper exists and its level is not zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("Request ForceAuthn: ", SBUtils.sbBoolToStr(requestElement.getForceAuthn()), line);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);

            final String[] line1 = new String[1];
            ArrayHelper.initArray(line1, 0);
            line1[0] = "";
            ArrayHelper.concat("Request IsPassive: ", SBUtils.sbBoolToStr(requestElement.getIsPassive()), line1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line1[0]);
        }

        // The request ID is stored before either handler runs, so it is already set when a handler
        // rejects the request.
        FCurrentSession.setAuthnRequestID(requestElement.getID());

        // The action starts at 1 and the handler may change it. 3 reports an error and denies the
        // request, and 2 denies it without reporting an error. Any other value goes on.
        TSBInteger.assign(1).fpcDeepCopy(action);
        {
            final TSBSAMLMessageReceivedEvent method = FOnSAMLMessageReceived;
            if (method.method.handler != null)
                method.invoke(this, requestElement, null, FCurrentRequestBody, action);
        }
        if (TSBInteger.equal(action, 3)) {
            reportError(749582, "SAML message rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        if (TSBInteger.equal(action, 2)) {
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);return result;
        }


        // These are copied into holders because the next handler can change ForceAuthn and
        // IsPassive before they are used below.
        TSBBoolean.assign(FCurrentSession.getLoggedIn()).fpcDeepCopy(LoggedIn);
        TSBBoolean.assign(requestElement.getForceAuthn()).fpcDeepCopy(ForceAuthn);
        TSBBoolean.assign(requestElement.getIsPassive()).fpcDeepCopy(IsPassive);

        // The action is reset because the first handler may have left it at 2 or 3.
        TSBInteger.assign(1).fpcDeepCopy(action);
        {
            final TSBSAMLIdPAuthnRequestReceivedEvent method = FOnAuthnRequestReceived;
            if (method.method.handler != null)
                method.invoke(this, requestElement, ForceAuthn, IsPassive, LoggedIn, action);
        }
        if (TSBInteger.equal(action, 3)) {
            reportError(749582, "AuthnRequest rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }

        // Action 2 does not deny the request here. It marks the session for a custom flow, which
        // is later passed to createLoginForm.
        FCurrentSession.setCustomAuthFlow(TSBInteger.equal(action, 2));

        changeSessionStage(TSBSAMLIDPStage.idpsAuthnRequestRecv);

        // Clearing the login before the save means a forced request is stored as not logged in.
        if (TSBBoolean.assign(ForceAuthn))
            FCurrentSession.discardLoggedInStatus();

        saveSessionState(FCurrentSession);

        // An existing login with no forced re-authentication answers Success at once. It skips the
        // NameIDPolicy check and the choice of authentication context.
        if (FCurrentSession.getLoggedIn() && TSBBoolean.not(ForceAuthn)) {
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");return result;
        }

        // A missing policy or an empty Format skips the check and leaves the session's
        // NameIDPolicyFormat unchanged.
        if (requestElement.getNameIDPolicy() != null) {
            if (requestElement.getNameIDPolicy().getFormat() != null && requestElement.getNameIDPolicy().getFormat().length() > 0) {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    final String[] line = new String[1];
                    ArrayHelper.initArray(line, 0);
                    line[0] = "";
                    ArrayHelper.concat("Request NameIDPolicy.Format: ", requestElement.getNameIDPolicy().getFormat(), line);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);
                }

                String NameIDPolicyFormat = "";
                // The "unspecified" format is replaced by FDefaultNameIDPolicyFormat, and that
                // value must then be one the AuthSource supports.
                if (!SBStrUtils.stringEquals(requestElement.getNameIDPolicy().getFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"))
                    NameIDPolicyFormat = requestElement.getNameIDPolicy().getFormat();
                else
                    NameIDPolicyFormat = FDefaultNameIDPolicyFormat;
                String[] SupportedNameIDPolicyFormats = FAuthSource.getSupportedIdentifierTypes();
                boolean supported = false;
                {
                    // A null or empty list from the AuthSource finds no match, so every explicit
                    // format is rejected with InvalidNameIDPolicy.
                    int tempVar = (SupportedNameIDPolicyFormats == null ? 0 : SupportedNameIDPolicyFormats.length) - 1;
                    int i = -1;
                    if (tempVar >= 0)
                        do {
                            i++;
                            if (SBStrUtils.stringEquals(SupportedNameIDPolicyFormats[i], NameIDPolicyFormat)) {
                                // The session keeps the AuthSource's own entry for the matching
                                // format.
                                FCurrentSession.setNameIDPolicyFormat(SupportedNameIDPolicyFormats[i]);
                                supported = true;
                                break;
                            }

                        } while (!(tempVar <= i));
                }
                if (!supported) {
                    final String[] line = new String[1];
                    ArrayHelper.initArray(line, 0);
                    line[0] = "";
                    ArrayHelper.concat("Unsupported name ID policy format: ", NameIDPolicyFormat, line);
                    this.reportError(749585, line[0], true, false);
                    result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester",
                            "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy");
                    return result;
                }

            }
        }


        // This list is handed to OnChooseAuthnContext and is freed in the finally block.
        TElStringList RequestedAuthnContext = new TElStringList();
        try {
            // if the Requester does not provide any requested AuthnContext in AuthnRequest
            if (requestElement.getRequestedAuthnContext() == null) {
                // if IsPassive, use the default passive context; otherwise a password context, protected when TLS is on
                if (!TSBBoolean.not(IsPassive)) {
                    // If the default passive class is empty, the request later fails with
                    // NoAuthnContext.
                    FCurrentSession.setAuthnContextClassRef(FDefaultPassiveAuthnContextClassRef);
                } else if (server != null && server.getSSLMode()) {
                    FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
                } else {
                    FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
                }

                // The chosen default also becomes the one-entry list that OnChooseAuthnContext
                // sees.
                RequestedAuthnContext.add(FCurrentSession.getAuthnContextClassRef());
            } else {
                // use AuthnContext from AuthnRequest
                TElSAMLRequestedAuthnContextElement RequestedAuthnContextElement = requestElement.getRequestedAuthnContext();
                RequestedAuthnContext.assign(RequestedAuthnContextElement.getList());

                // Unless RefType and Comparison are both 1, the first requested class is taken
                // without checking it against FSupportedAuthnContextClasses. An empty list leaves
                // the session's class unchanged.
                if (!((RequestedAuthnContextElement.getRefType() == 1) && (RequestedAuthnContextElement.getComparison() == 1))) {
                    if (RequestedAuthnContext.getCount() > 0)
                        FCurrentSession.setAuthnContextClassRef(RequestedAuthnContext.getString(0)); // use the first requested AuthnContext
                } else {
                    // The first requested class, in request order, that appears in
                    // FSupportedAuthnContextClasses wins. The break only leaves the inner loop,
                    // and the supported flag stops the outer one. If nothing matches, the
                    // session's class stays as it was.
                    boolean supported = false;
                    {
                        int tempVar13 = RequestedAuthnContextElement.getList().getCount() - 1;
                        int k = -1;
                        if (tempVar13 >= 0)
                            do {
                                k++;
                                {
                                    int tempVar14 = FSupportedAuthnContextClasses.getCount() - 1;
                                    int m = -1;
                                    if (tempVar14 >= 0)
                                        do {
                                            m++;
                                            if (SBStrUtils.stringEquals(RequestedAuthnContextElement.getList().getString(k), FSupportedAuthnContextClasses.getString(m))) {
                                                FCurrentSession.setAuthnContextClassRef(RequestedAuthnContextElement.getList().getString(k));
                                                supported = true;
                                                break;
                                            }
                                        } while (!(tempVar14 <= m));
                                }
                            } while (!supported && tempVar13 > k);
                    }
                }
            }

            // The handler sees the requested list and the current choice and may replace the
            // choice. Its value is written back even when it did not change it.
            if (FOnChooseAuthnContext.method.handler != null) {
                TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(AuthnContextClassRef);


                FOnChooseAuthnContext.invoke(this, requestElement, RequestedAuthnContext, AuthnContextClassRef);

                FCurrentSession.setAuthnContextClassRef(TSBString.assign(AuthnContextClassRef));
            }
        } finally {
            // freeAndNil takes an array so that it can clear the reference. The list is freed even
            // if the handler throws.
            Object[] temp = new Object[]{RequestedAuthnContext};
            SBUtils.freeAndNil(temp);
            RequestedAuthnContext = (TElStringList) (temp[0]);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef(), line);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);
        }

        // use AuthnContext Class from session
        String currentClassRef = FCurrentSession.getAuthnContextClassRef();


        // no authentication context was chosen
        if (currentClassRef == null || currentClassRef.length() == 0) {
            reportError(749586, "No authentication context", true, false);
            doAuthnContextAttemptFailed("", false, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");return result;
        }

        // A passive request cannot use a class that needs user interaction, so it fails with
        // NoAuthnContext instead of showing a form.
        if (TSBBoolean.and(IsPassive, !isAuthnContextClassRefPassive(FCurrentSession.getAuthnContextClassRef()))) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("Authentication context is not passive: ", FCurrentSession.getAuthnContextClassRef(), line);
            reportError(749586, line[0], true, false);
            doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext"); return result;
        }

        // Only the classes below are acted on. Any other class keeps the result srprUnknown, but
        // OnSessionChanged is still called.
        if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol")) {
            // check for bruteforcing
            if (FBlockedClientIP && server.getActive()) {
                reportError(749586, "Client IP address is on the blocked list", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                // This class succeeds without a login form and with an empty login.
                doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), "");
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:Password")) {
            createLoginForm(FCurrentSession.getCustomAuthFlow());
            result = TSBSAMLRequestProcessingResult.srprLoginForm;
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport")) {
            // TLS is required only while the server is active. An inactive server gets the login
            // form even without TLS.
            if (!server.getSSLMode() && server.getActive()) {
                reportError(749586, "TLS connection required", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
            } else {
                createLoginForm(FCurrentSession.getCustomAuthFlow());
                result = TSBSAMLRequestProcessingResult.srprLoginForm;
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword")) {
            // check for bruteforcing
            if (FBlockedClientIP && server.getActive()) {
                reportError(749586, "Client IP address is on the blocked list", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                createLoginForm(FCurrentSession.getCustomAuthFlow());
                result = TSBSAMLRequestProcessingResult.srprLoginForm;
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")) {
            // With no client certificate stored, this class is always denied.
            if (FClientCertificate == null) {
                reportError(749586, "The client did not provide a TLS certificate", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                // The certificate subject DN is used as the login.
                doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), FClientCertificate.getSubjectRDN().saveToDNString());
                FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
                FCurrentSession.setCertificate(FClientCertificate);
                // The certificate now belongs to the session. Clearing the field stops a later
                // request from reusing it.
                FClientCertificate = null;
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
        }

        {
            // This runs for every outcome of the class selection above. It does not run for the
            // early returns.
            final TSBSAMLSessionEvent method = FOnSessionChanged;
            if (method.method.handler != null)
                method.invoke(this, FCurrentSession);
        }
        return result;
    }

}
