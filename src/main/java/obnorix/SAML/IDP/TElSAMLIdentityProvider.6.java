package obnorix.SAML.IDP;

import support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TSBSAMLDataType;
import obnorix.SAML.TSBSAMLSessionEvent;

/**
* The class is responsible for creating a SAML Identity Provider.
**/
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {
    protected TElSAMLIDPCustomAuthSource FAuthSource;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLIDPSession FCurrentSession;
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
    protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
    protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
    protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
    protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
    /**
     * This buffers the raw request body. detectRequestBindingType reads it when no request data is
     * passed in.
     */
    protected TElMemoryStream FData = new TElMemoryStream();
    /**
     * The response body accumulates here; createLoginForm appends the encoded form to it.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected String FSSO;
    protected String FAuthFormTemplate;
    protected ArrayList FSPList;
    /**
    * Creates a new login form and writes it to the response.
    * @param ASuppressForm A value of <b>true</b> produces an empty form; a value
    * of <b>false</b> builds the form from the authentication form template.
    **/
    public final void createLoginForm(boolean ASuppressForm){
        TSBString LResult = new TSBString();
        TSBBoolean LRedirectTo = new TSBBoolean();
        {
            // The dumper is checked first so the log strings are only built when logging is
            // enabled.
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("FAuthFormTemplate: ", FAuthFormTemplate, _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLoginForm", _objs_[0]);
            }
        }
        TSBBoolean.assign(false).fpcDeepCopy(LRedirectTo);
        if (!ASuppressForm)
        {
            String[] _objs_ = new String[1];
            ArrayHelper.initStrings(_objs_, 0);
            _objs_[0] = "";
            // The form posts back to the SSO path plus "/login". For example, an FSSO of "/sso"
            // gives "/sso/login" in place of %URL%.
            ArrayHelper.concat(FSSO, "/login", _objs_);
            TSBString.assign(SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", _objs_[0])).fpcDeepCopy(LResult);
        }
        else
            TSBString.assign("").fpcDeepCopy(LResult);
        if (FOnLoginFormPrepared.method.handler != null)
            FOnLoginFormPrepared.invoke(this, LResult, LRedirectTo);
        byte[] LUTF8 = SBStrUtils.strToUTF8(TSBString.assign(LResult));
        // A null UTF-8 result is written as zero bytes rather than failing on length.
        FResponse.write(LUTF8, 0, (LUTF8 != null) ? LUTF8.length : 0);
        {
            byte[][] _bytes = new byte[1][];
            ArrayHelper.initByteArrays(_bytes, 0);
            _bytes[0] = LUTF8;
            SBUtils.releaseArray(_bytes);
        }
        if (TSBBoolean.assign(LRedirectTo))
            FCurrentResponse.setLocation(TSBString.assign(LResult));
        // A handler that sets the redirect flag turns the response into a 302, with the result
        // string as Location. That same string is still written as the body above. Without a
        // handler the flag stays false and the form goes out with 200.
        setResponseStatus((TSBBoolean.assign(LRedirectTo) == false) ? 200 : 302);
        SBUtils.releaseString(LResult);
        // The attempt counter grows on every call, including those with a suppressed, empty form.
        FCurrentSession.setLoginAttempts((int)(FCurrentSession.getLoginAttempts() + 1));
        changeSessionStage(TSBSAMLIDPStage.idpsChallengePrepared);
        if (FOnSessionChanged.method.handler != null)
            FOnSessionChanged.invoke(this, FCurrentSession);
    }
    /**
    * Prepares a LogoutRequest message for the specific session.
    * @param ASessionIndex The Logout Request's SessionIndex value.
    * @param AAction The Logout Request's destination.
    * @return The LogoutRequest message to be processed and sent accordingly, or null on failure.
    **/
    public final TElSAMLLogoutRequestElement createLogoutRequest(String ASessionIndex, String AAction){
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("SessionIndex: ", ASessionIndex, _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_[0]);
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_1 = new String[1];
                ArrayHelper.initStrings(_objs_1, 0);
                _objs_1[0] = "";
                ArrayHelper.concat("Location: ", AAction, _objs_1);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_1[0]);
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_2 = new String[1];
                ArrayHelper.initStrings(_objs_2, 0);
                _objs_2[0] = "";
                ArrayHelper.concat("FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue(), _objs_2);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_2[0]);
            }
        }
        TElSAMLLogoutRequestElement LLogoutRequest = new TElSAMLLogoutRequestElement();
        try
        {
            LLogoutRequest.setVersion("2.0");
            LLogoutRequest.setID(SBXMLSAMLCore.generateID());
            LLogoutRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());
            LLogoutRequest.setDestination(AAction);
            LLogoutRequest.setIssuer(new TElSAMLIssuerElement());
            LLogoutRequest.getIssuer().setValue(getServerURL());
            // Exactly one SessionIndex is added, taken as given; an empty value is not filtered
            // out.
            LLogoutRequest.getSessionIndexes().add(ASessionIndex);
            // An instanceof test is false for null, so a session without a NameID element yields a
            // request with no NameID.
            if (!(FCurrentSession.getNameID() instanceof TElSAMLNameIDElement))
                { } //No action;
            else
            {
                LLogoutRequest.setNameID(new TElSAMLNameIDElement());
                // The NameID is assigned into a new element so the request does not share the
                // session's object.
                LLogoutRequest.getNameID().assign(FCurrentSession.getNameID());
            }
        }
        catch (Exception LE)
        {
            String[] _msg = new String[1];
            ArrayHelper.initStrings(_msg, 0);
            _msg[0] = "";
            ArrayHelper.concat("Failed to prepare a Logout Request: ", LE.getMessage(), _msg);
            // On any failure the partly built request is freed and null is returned. Callers must
            // check for null.
            reportError(749588, _msg[0], true, false);
            {
                Object[] _refs = new Object[1];
                _refs[0] = LLogoutRequest;
                SBUtils.freeAndNil(_refs);
                LLogoutRequest = (TElSAMLLogoutRequestElement)_refs[0];
            }
        }
        return LLogoutRequest;
    }
    @ Override
    public void dataAvailable(){
        // Incoming data is handed straight to the embedded HTTPS server, which does the parsing.
        FHTTPSServer.dataAvailable();
    }
    /**
    * Detects the SAML binding type for a request.
    * @param ARequestData The request data; when empty, the current request's URL and buffered data are used.
    * @return The detected SAML binding type.
    **/
    public final short detectRequestBindingType(String ARequestData){
        int result;
        TSBString LRequestData = new TSBString();
        TSBSAMLDataType LBindingDataType;
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("FCurrentRequest.URL: ", FCurrentRequest.getURL(), _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", _objs_[0]);
            }
        }
        String LRequestURL;
        // Non-empty ARequestData takes precedence over the current request. With neither
        // available, an empty URL is passed to detection.
        if (ARequestData != null && ARequestData.length() > 0)
            LRequestURL = ARequestData;
        else
            LRequestURL = ((FCurrentRequest == null) ? "" : FCurrentRequest.getURL());
        LBindingDataType = TElSAMLRedirectBinding.detect(LRequestURL, LRequestData);
        // Detection tries the bindings in a fixed order: redirect on the URL, then POST on the
        // body bytes, then SOAP on the body text. The first match wins. Redirect ordinal 1 gives 8
        // and ordinal 3 gives 32.
        switch ((int)(LBindingDataType.fpcOrdinal()))
        {
            case 1:
                // recognized by the redirect binding
                result = 8;
                break;
            case 3:
                result = 32;
                break;
            default:
            {
                byte[] LRequestBytes;
                if (ARequestData != null && ARequestData.length() > 0)
                    LRequestBytes = SBStrUtils.strToUTF8(ARequestData);
                else
                    LRequestBytes = SBXMLSAMLCore.streamToArray(FData);
                try
                {
                    // FData was read by streamToArray, so it is rewound for later readers. This
                    // happens even when ARequestData supplied the bytes.
                    FData.setPosition(0L);
                    LBindingDataType = TElSAMLPOSTBinding.detect(LRequestBytes, LRequestData);
                    switch ((int)(LBindingDataType.fpcOrdinal()))
                    {
                        case 1:
                            // recognized by the POST binding
                            result = 16;
                            break;
                        default:
                        {
                            String LRequestText = SBUtils.stringOfBytes(LRequestBytes);
                            LBindingDataType = TElSAMLSOAPBinding.detect(LRequestText, LRequestData);
                            switch ((int)(LBindingDataType.fpcOrdinal()))
                            {
                                case 1:
                                    // recognized by the SOAP binding
                                    result = 2;
                                    break;
                                // When no binding recognizes the request, the result is 1.
                                default:
                                    result = 1;
                            }
                            String[] _text = new String[1];
                            ArrayHelper.initStrings(_text, 0);
                            _text[0] = LRequestText;
                            SBUtils.releaseString(_text);
                        }
                    }
                }
                finally
                {
                    // The body copy is released even if a detector throws.
                    byte[][] _bytes = new byte[1][];
                    ArrayHelper.initByteArrays(_bytes, 0);
                    _bytes[0] = LRequestBytes;
                    SBUtils.releaseArray(_bytes);
                }
            }
        }
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_1 = new String[1];
                ArrayHelper.initStrings(_objs_1, 0);
                _objs_1[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), _objs_1);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", _objs_1[0]);
            }
        }
        return (short) result;
    }
    /**
    * Fires the OnAuthnContextAttemptFailed event.
    * @param AMethod The name of authentication method that has failed.
    * @param AUserFriendly The method is user-friendly (username/password, for example).
    * @param ATryNext The initial value indicating whether the next available authentication
    * method should be tried out.
    * @return The value of the try-next flag after the event handler has run.
    **/
    public final boolean doAuthnContextAttemptFailed(String AMethod, boolean AUserFriendly, boolean ATryNext){
        // The flag is wrapped so the handler can change it by reference. Without a handler the
        // caller's ATryNext is returned unchanged.
        TSBBoolean LTryNext = new TSBBoolean();
        TSBBoolean.assign(ATryNext).fpcDeepCopy(LTryNext);
        if (FOnAuthnContextAttemptFailed.method.handler != null)
            FOnAuthnContextAttemptFailed.invoke(this, AMethod, AUserFriendly, LTryNext);
        return TSBBoolean.assign(LTryNext);
    }
    /**
    * Fires the OnAuthnContextAttemptSucceeded event.
    * @param AMethod The name of authentication method that has succeeded.
    * @param AUser The current user identifier.
    **/
    public final void doAuthnContextAttemptSucceeded(String AMethod, String AUser){
        TSBString LNewNameIDPolicyFormat = new TSBString();
        TSBString LOldNameIDPolicyFormat = new TSBString();
        TSBString LNewNameIDPolicyIdentifier = new TSBString();
        // The && binds tighter than ||, so this reads as "the session holds an AuthnRequest, or
        // the session is IdP-initiated". LRequest is null in the IdP-initiated case.
        if (FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement || FCurrentSession.getIdPSSO())
        {
            String LNewIdentifier;
            TElSAMLAuthnRequestElement LRequest = !FCurrentSession.getIdPSSO() ? (TElSAMLAuthnRequestElement)FCurrentSession.getRequest() : null;
            if (FCurrentSession.getNameIDPolicyFormat() == null || FCurrentSession.getNameIDPolicyFormat().length() == 0)
            {
                // With no requested format the session falls back to transient, and a fresh
                // 20-character identifier is stored for the user.
                FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                LNewIdentifier = SBXMLSAMLCore.randomString(20);
                FAuthSource.setIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", LNewIdentifier, true);
            }
            else 
                if (!SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient") && (!SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") || FCurrentSession.getIdPSSO() || LRequest.getNameIDPolicy() == null || !LRequest.getNameIDPolicy().getAllowCreate()))
                    LNewIdentifier = "";
                else 
                {
                    // Reached for the transient format, or for the unspecified format when the
                    // AuthnRequest allows creation. The stored transient identifier is reused, and
                    // a new one is made only if none is stored.
                    LNewIdentifier = FAuthSource.getIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                    if (LNewIdentifier == null || LNewIdentifier.length() == 0)
                    {
                        LNewIdentifier = SBXMLSAMLCore.randomString(20);
                        FAuthSource.setIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", LNewIdentifier, true);
                    }
                }
            // This runs before the fallback lookup below, so a format changed by the handler
            // decides which identifier is looked up. It has no effect on an identifier already
            // generated above.
            if (this.getOnChooseNameIDPolicyFormat().method.handler != null)
            {
                TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(LNewNameIDPolicyFormat);
                FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, LNewNameIDPolicyFormat);
                FCurrentSession.setNameIDPolicyFormat(TSBString.assign(LNewNameIDPolicyFormat));
            }
            if ((LNewIdentifier == null || LNewIdentifier.length() == 0))
                LNewIdentifier = FAuthSource.getIdentifier(AUser, FCurrentSession.getNameIDPolicyFormat());
            FCurrentSession.setNameIDPolicyIdentifier(LNewIdentifier);
        }
        if (FOnAuthnContextAttemptSucceeded.method.handler != null)
        {
            TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(LOldNameIDPolicyFormat);
            TSBString.assign(FCurrentSession.getNameIDPolicyIdentifier()).fpcDeepCopy(LNewNameIDPolicyIdentifier);
            // The handler receives the format and identifier by reference. Whatever it leaves in
            // them is written back to the session.
            FOnAuthnContextAttemptSucceeded.invoke(this, AMethod, AUser, LNewNameIDPolicyIdentifier, LOldNameIDPolicyFormat);
            FCurrentSession.setNameIDPolicyFormat(TSBString.assign(LOldNameIDPolicyFormat));
            FCurrentSession.setNameIDPolicyIdentifier(TSBString.assign(LNewNameIDPolicyIdentifier));
        }
    }
    /**
    * Searches for a Service Provider by Source ID (used with artifact binding).
    * @param ASourceID The Source ID.
    * @return The matching Service Provider, or <b>null</b> if none is found.
    **/
    public final TElSAMLServiceProviderInfo findSPBySourceID(byte[] ASourceID){
        int LIndex;
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", "ID:");
                _dumper = (TElDumper)(SBDumper.Dumper);
                // A null SourceID is dumped as zero bytes.
                _dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", ASourceID, 0, (ASourceID != null) ? ASourceID.length : 0);
            }
        }
        // This is a linear scan over the registered providers that compares content. The first
        // provider whose SourceID matches is returned.
        for (LIndex = 0; LIndex <= FSPList.getCount() - 1; LIndex++)
            if (SBBufferUtils.compareContent(((TElSAMLServiceProviderInfo)FSPList.getItem(LIndex)).getSourceID(), ASourceID))
                return (TElSAMLServiceProviderInfo)FSPList.getItem(LIndex);
        return null;
    }
}
