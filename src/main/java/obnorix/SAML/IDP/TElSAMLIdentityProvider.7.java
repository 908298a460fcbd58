package obnorix.SAML.IDP;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAttributeType;
import obnorix.SAML.TElSAMLAudienceRestrictionElement;
import obnorix.SAML.TElSAMLAuthnContextElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLConditionsElement;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLOneTimeUseElement;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSubjectConfirmationDataElement;
import obnorix.SAML.TElSAMLSubjectConfirmationElement;
import obnorix.SAML.TElSAMLSubjectElement;
import obnorix.SAML.TSBSAMLAuthnContextChoice;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.XML.Security.TElXMLKeyInfo;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;

/**
 * SAML Identity Provider.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {
    protected boolean FAllowWriting;
    protected ArrayList FAttrList;
    protected TElSAMLIDPCustomAuthSource FAuthSource;
    protected Date FAuthenticationTime;
    protected boolean FBlockedClientIP;
    protected TElCustomCertStorage FCertStorage;
    protected TElX509Certificate FConfirmationCertificate;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLServiceProviderInfo FCurrentSP;
    protected TElSAMLIDPSession FCurrentSession;
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
    protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
    protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
    protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
    protected TSBSAMLIdPAssertionPreparedEvent FOnAssertionPrepared = new TSBSAMLIdPAssertionPreparedEvent();
    protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
    protected TElStringList FNameIDFormats = new TElStringList();
    protected TElHTTPSServer FHTTPSServer;
    protected String FAQS;
    protected String FIDPSSOPage;
    protected String FAuthFormTemplate;
    protected int FLoginAttemptsLimit;
    protected int FAssertionsTTL;
    protected boolean FSignAssertions;
    protected boolean FEncryptAssertions;
    protected int FNotBeforeTimeout;
    protected boolean FAssertionsOneTimeUse;
    protected ArrayList FIdPSSOLinks;
    protected String FDefaultPassiveAuthnContextClassRef;
    protected String FSubjectConfirmationMethod;
    protected String FDefaultNameIDPolicyFormat;
    protected boolean FAllowIDPSSO;
    protected int FCompatibilityOptions;
    
    /**
     * Generates assertions.
     * @param response Response.
     */
    public final void generateAssertions(TElSAMLResponseElement response) {
        TElSAMLAssertionElement assertion;
        String identifier;
        Date fromDate;
        Date toDate;
        TElSAMLAudienceRestrictionElement audienceRestriction;
        TElSAMLAttributeElement attribute;
        TElSAMLAuthnStatementElement authnStatement;
        TElSAMLAttributeStatementElement attributeStatement;
        TElSAMLAttributeElement emailAttributeElement;
        int subjectConfirmationIndex;
        TElSAMLSubjectConfirmationElement subjectConfirmation;
        TElXMLKeyInfoX509Data x509Data;
        TElXMLKeyInfo keyInfo;
        TElSAMLEncryptionHandler encHandler;
        TElSAMLEncryptedAssertionElement encryptedAssertion;
        TElSAMLSignatureHandler sigHandler;
        String sx;
        int i;
        TSBString emptyString;
        TElDumper dumper;

        // this should be used in the OnChooseNameIDPolicyFormat event only
        emptyString = new TSBString();

        // Debug output is written only when a dumper exists and its level ordinal is not 0.
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), "SAMLIDP", 
                    "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", 
                    "GenerateAssertions", "Generating Assertions");

        // The validity window starts FNotBeforeTimeout ms after now and lasts FAssertionsTTL ms.
        // For example, 1000 and 60000 give NotBefore = now + 1 s and NotOnOrAfter = now + 61 s.
        // The same pair is used for the bearer SubjectConfirmationData and for Conditions, so both
        // windows always match.
        fromDate = SBDateUtils.dateTimeAddMillis(SBXMLSAMLCore.currentDateTime(), FNotBeforeTimeout);
        toDate = SBDateUtils.dateTimeAddMillis(fromDate, FAssertionsTTL);
        
        // Encryption needs both the flag and an encryption certificate on the session's last SP.
        // If either is missing, a plain assertion is produced without any error. When
        // FEncryptAssertions is true, FCurrentSession and its last SP must be non-null.
        if (FEncryptAssertions && (FCurrentSession.getLastSP().getEncryptionCertificate() != null)) {
            encHandler = new TElSAMLEncryptionHandler();
            encHandler.setCertificate(FCurrentSession.getLastSP().getEncryptionCertificate());
            encryptedAssertion = new TElSAMLEncryptedAssertionElement();
            encryptedAssertion.setHandler(encHandler);
            // The encrypted element is used as an ordinary assertion from here on, so every later
            // step fills it exactly as it fills a plain one.
            assertion = encryptedAssertion;            
        }
        else assertion = new TElSAMLAssertionElement();
        assertion.setVersion("2.0");
        // Each assertion gets a newly generated ID and the current time as IssueInstant.
        assertion.setID(SBXMLSAMLCore.generateID());
        assertion.setIssueInstant(SBXMLSAMLCore.currentDateTime());
        // The issuer is the server URL with an empty Format.
        assertion.setIssuer(new TElSAMLIssuerElement());
        assertion.getIssuer().setValue(getServerURL());
        assertion.getIssuer().setFormat(SBStrUtils.EmptyString);
        assertion.setSubject(new TElSAMLSubjectElement());
        assertion.getSubject().setID(new TElSAMLNameIDElement());

        // This branch covers SP-initiated SSO (an AuthnRequest) and IdP-initiated SSO. An
        // attribute query takes the else branch. Any other request leaves the NameID element
        // created above empty.
        if ((FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) ||
                FCurrentSession.getIdPSSO()) {
                
            // An empty or null format means none was negotiated. In that case the transient format
            // is used with a fresh 20-character random identifier, which is also stored in the
            // auth source under the session login. A non-empty format instead looks the identifier
            // up by login and that format.
            sx = FCurrentSession.getNameIDPolicyFormat();
            if ((sx == null) || (sx.length() == 0)) {
                FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                identifier = SBXMLSAMLCore.randomString(20);
                FAuthSource.setIdentifier(FCurrentSession.getLogin(), 
                        "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", 
                        identifier, true);                    
            }
            else identifier = FAuthSource.getIdentifier(FCurrentSession.getLogin(), 
                    FCurrentSession.getNameIDPolicyFormat());
            // The identifier has already been chosen from the earlier format, so a format changed
            // by the handler only alters the NameID Format written below. The Value still comes
            // from the format that was in effect before the event.
            if (getOnChooseNameIDPolicyFormat().method.b != null) {
                // The session's current format is copied into emptyString so the handler starts
                // from it. Whatever the handler leaves there becomes the session's format.
                TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(emptyString);
                FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, emptyString);
                FCurrentSession.setNameIDPolicyFormat(TSBString.assign(emptyString));
            }
            ((TElSAMLNameIDElement) (assertion.getSubject().getID())).setFormat(FCurrentSession.getNameIDPolicyFormat());
            ((TElSAMLNameIDElement) (assertion.getSubject().getID())).setValue(identifier);
        }
        else {
            // For an attribute query, the NameID is taken from the query's own subject, so the
            // response names the same subject the requester asked about.
            if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
                ((TElSAMLNameIDElement) (assertion.getSubject().getID())).
                        assign(((TElSAMLAttributeQueryElement) FCurrentSession.getRequest()).getSubject().getID());
        }
        
        // The session gets its own NameID element filled from the assertion's, not a reference to
        // the assertion's element.
        FCurrentSession.setNameID(new TElSAMLNameIDElement());
        FCurrentSession.getNameID().assign(assertion.getSubject().getID());
        subjectConfirmationIndex = assertion.getSubject().addSubjectConfirmation();
        subjectConfirmation = assertion.getSubject().getSubjectConfirmation(subjectConfirmationIndex);
        subjectConfirmation.set_Method(FSubjectConfirmationMethod);
        // Only the bearer method gets Recipient, time bounds and InResponseTo. Holder-of-key gets
        // only a KeyInfo, and sender-vouches gets no confirmation data.
        if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
            subjectConfirmation.setSubjectConfirmationData(new TElSAMLSubjectConfirmationDataElement());
            // Recipient is the session's response location, and NotBefore/NotOnOrAfter reuse the
            // window computed above.
            subjectConfirmation.getSubjectConfirmationData().setRecipient(FCurrentSession.getResponseLocation());
            subjectConfirmation.getSubjectConfirmationData().setNotBefore(fromDate);
            subjectConfirmation.getSubjectConfirmationData().setNotOnOrAfter(toDate);
            // InResponseTo is set only for SP-initiated flows, because IdP-initiated SSO has no
            // request to answer. In that case getRequest() must be non-null.
            if (!FCurrentSession.getIdPSSO()) 
                subjectConfirmation.getSubjectConfirmationData().setInResponseTo(
                        FCurrentSession.getRequest().getID()); 
        } else if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key")) {
            // For holder-of-key, the KeyInfo carries X.509 data for FConfirmationCertificate but
            // no key value.
            x509Data = new TElXMLKeyInfoX509Data(false);
            x509Data.setCertificate(FConfirmationCertificate);
            x509Data.setIncludeKeyValue(false);
            x509Data.setIncludeDataParams((short) 8);
            keyInfo = new TElXMLKeyInfo();
            keyInfo.setKeyData(x509Data);
            subjectConfirmation.getSubjectConfirmationData().addArbitraryElement(keyInfo);                 
        } else if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches")) {
            // no subject confirmation data for sender-vouches
        }    
          
        assertion.setConditions(new TElSAMLConditionsElement());
        assertion.getConditions().setNotBefore(fromDate);
        assertion.getConditions().setNotOnOrAfter(toDate);

        // An audience restriction is added only in the SSO cases and only when the last SP has a
        // non-empty entity ID. Attribute-query responses never get one.
        if ((FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) ||
            FCurrentSession.getIdPSSO()) {
            sx = FCurrentSession.getLastSP().getEntityID();

            if ((sx != null) && (sx.length() > 0)) {
                audienceRestriction = new TElSAMLAudienceRestrictionElement();
                audienceRestriction.getAudience(audienceRestriction.addAudience())
                        .setValue(FCurrentSession.getLastSP().getEntityID());
                assertion.getConditions().addCondition(audienceRestriction);
            }
        }

        // OneTimeUse is added to Conditions next to any audience restriction.
        if (FAssertionsOneTimeUse)
            assertion.getConditions().addCondition(new TElSAMLOneTimeUseElement());

        authnStatement = new TElSAMLAuthnStatementElement();
        // AuthnInstant is the stored authentication time, not the generation time, so it may be
        // earlier than IssueInstant.
        authnStatement.setAuthnInstant(FAuthenticationTime);
        // Session expiry counts from now plus FSAMLSessionTTL ms, not from fromDate, so
        // FNotBeforeTimeout does not shift it. For example, a TTL of 3600000 ends the session one
        // hour after generation.
        authnStatement.setSessionNotOnOrAfter(SBDateUtils.dateTimeAddMillis(
                SBXMLSAMLCore.currentDateTime(), FSAMLSessionTTL));
        authnStatement.setSessionIndex(FCurrentSession.getSessionIndex());
        authnStatement.setAuthnContext(new TElSAMLAuthnContextElement());
        authnStatement.getAuthnContext().setAuthnContextClassRef(FCurrentSession.getAuthnContextClassRef());
        authnStatement.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
        assertion.addStatement(authnStatement);

        // In MS-compatible mode, an IDPEmail attribute is looked up first. Failing that, it is
        // built from the login's email-format identifier. If neither yields anything, no attribute
        // statement is added.
        if (isMSCompatible()) {
            emailAttributeElement = new TElSAMLAttributeElement();
            // emailAttributeElement serves only as the request template for getAttribute. It is
            // released in finally even if the lookup throws.
            try {
                emailAttributeElement.setName("IDPEmail");
                attribute = FAuthSource.getAttribute(FCurrentSession.getLogin(),
                        "urn:oasis:names:tc:SAML:2.0:nameid-format:email", emailAttributeElement);
            } finally {
                // freeAndNil takes an array so it can clear the reference. Reading holder[0] back
                // copies that result into the local variable.
                Object[] holder = {emailAttributeElement};
                SBUtils.freeAndNil(holder);
                emailAttributeElement = (TElSAMLAttributeElement) holder[0];
            }

            if (attribute == null) {
                // The fallback builds an attribute with exactly one value. An empty or null
                // identifier adds nothing.
                identifier = FAuthSource.getIdentifier(FCurrentSession.getLogin(),
                      "urn:oasis:names:tc:SAML:2.0:nameid-format:email");
                if (identifier != null && identifier.length() > 0) {
                    attribute = new TElSAMLAttributeElement();
                    attribute.setName("IDPEmail");
                    attribute.getValue(attribute.addValue()).setValue(identifier);
                }
            }
          
            if (attribute != null) {
                attributeStatement = new TElSAMLAttributeStatementElement();
                attributeStatement.addAttribute(attribute);
                assertion.addStatement(attributeStatement);
            }
        }

        // An attribute query always gets an attribute statement, even when FAttrList is empty.
        if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement) {
            attributeStatement = new TElSAMLAttributeStatementElement();
            assertion.addStatement(attributeStatement);      

            // Every FAttrList item is cast to TElSAMLAttributeType, so the list must hold only
            // that type or the cast fails.
            for (i = 0; i < FAttrList.getCount(); i++)
                attributeStatement.addAttribute(
                        (TElSAMLAttributeType) (FAttrList.getItem(i)));
        }
        
        // MS-compatible mode forces signing even when FSignAssertions is false. Without a signing
        // certificate, the assertion stays unsigned and no error is raised.
        if ((FSignAssertions || isMSCompatible()) && (FSigningCertificate != null)) {
            sigHandler = new TElSAMLSignatureHandler();
            assertion.setSigned(true);
            assertion.setHandler(sigHandler);
            ((TElSAMLSignatureHandler) (assertion.getHandler())).setCertificate(FSigningCertificate);
            doSignatureHandlerPrepared(((TElSAMLSignatureHandler) (assertion.getHandler())), false);
        }
                        
        // The prepared event fires after signing is set up and before the assertion is added to
        // the response. The handler therefore sees the final structure.
        if (FOnAssertionPrepared.method.b != null) 
          FOnAssertionPrepared.invoke(this, assertion);
        response.addAssertion(assertion);        
        
        // The session-changed event fires last, after the NameID has been stored in the session
        // and the assertion added to the response.
        if (FOnSessionChanged.method.b != null) 
          FOnSessionChanged.invoke(this, FCurrentSession);
    }
    
    /**
     * Checks "Active" property of the Identity Provider.
     * @return Returns true if the provider is active (listens connections)
     * and false if the provider is not active.
     */
    @Override
    public boolean getActive() {
        // Active reflects only the HTTPS server's state, so FHTTPSServer must be non-null.
        return FHTTPSServer.getActive();
    }

    /**
     * Determines if the IdP allows IdP-initiated SSO sessions.
     * @return Determines if the IdP allows IdP-initiated SSO sessions.
     */
    public boolean getAllowIDPSSO() {
    	return FAllowIDPSSO;
    }
    
    /**
     * Determines whether writing is allowed.
     * @return Can modify data or not.
     */
    public boolean getAllowWriting() {
        return FAllowWriting;
    }

    /**
     * Determines whether generated assertions are one-time-use.
     * @return Determines whether generated assertions are one-time-use.
     */
    public boolean getAssertionsOneTimeUse() {
        return FAssertionsOneTimeUse;
    }

    /**
     * Specifies the time-to-live of the assertions (in milliseconds).
     * @return Time-to-live of the assertions in milliseconds.
     */
    public int getAssertionsTTL() {
        return FAssertionsTTL;
    }

    /**
     * Returns URL of the Attribute Query Service.
     * @return URL of the AttributeQueryService.
     */
    public String getAttributeQueryService() {
        return FAQS;
    }

    /**
     * Specifies an (X)HTML template for authentication form.
     * @return Authentication form template. 
     */
    public String getAuthFormTemplate() {
        return FAuthFormTemplate;
    }

    /**
     * Provides access to the authentication data source
     * component.
     * @return authentication data source.
     */
    public TElSAMLIDPCustomAuthSource getAuthSource() {
        return FAuthSource;
    }

    /**
     * Determines whether the current client IP is blocked.
     * @return Is blocked or not.
     */
    public boolean getBlockedClientIP() {
        return FBlockedClientIP;
    }

    /**
     * This property specifies the certificate storage object of the IdP.
     * @return Certificate storage object.
     */
    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    /**
     * Compatibility options.
     * @return Compatibility Options.
     */
    public int getCompatibilityOptions() {
        return FCompatibilityOptions;
    }

    /**
     * Specifies the certificate to include into the SubjectConfirmation
     * element.
     * @return Confirmation Certificate.
     */
    public TElX509Certificate getConfirmationCertificate() {
        return FConfirmationCertificate;
    }

    /**
     * Specifies the used HTTP(S) server.
     * @return Used HTTP(S) server.
     */
    public TElHTTPSServer getControl() {
        return FHTTPSServer;
    }

    /**
     * Specifies current request parameters of a request being processed.
     * @return Request parameters.
     */
    public TElHTTPServerRequestParams getCurrentRequest() {
        return FCurrentRequest;
    }

    /**
     * Specifies current response parameters of a response being
     * formed.
     * @return Response parameters.
     */
    public TElHTTPServerResponseParams getCurrentResponse() {
        return FCurrentResponse;
    }

    /**
     * Specifies the Service Provider involved.
     * @return The Service Provider involved.
     */
    public TElSAMLServiceProviderInfo getCurrentSP() {
        return FCurrentSP;
    }

    /**
     * Specifies currently used IdP session. Signalled via the
     * OnSessionChanged event.
     * @return Current IdP session.
     */
    public TElSAMLIDPSession getCurrentSession() {
        return FCurrentSession;
    }

    /**
     * Specifies default NameID policy format.
     * @return Default Name ID format.
     */
    public String getDefaultNameIDPolicyFormat() {
        return FDefaultNameIDPolicyFormat;
    }

    /** 
     * Specifies authentication context class reference assumed by default
     * in passive authentication mode.
     * @return Default authentication context class reference.
     */
    public String getDefaultPassiveAuthnContextClassRef() {
        return FDefaultPassiveAuthnContextClassRef;
    }

    /**
     * Returns whether the IdP must encrypt SAML2 assertions in responses.
     * @return Whether the IdP must encrypt SAML2 assertions in responses.
     */
    public boolean getEncryptAssertions() {
        return FEncryptAssertions;
    }

    /**
     * Returns the IdP-initiated SSO page.
     * @return IDPSSO page.
     */
    public String getIDPSSOPage() {
        return FIDPSSOPage;
    }

    /**
     * Provides access to the IdP SSO Links.
     * @param index The zero-based index of an Identity Provider SSO link in
     * the list.
     * @return An Identity Provider SSO link, or null if the index is out of range.
     */
    public final TElSAMLIdPSSOLink getIdPSSOLink(int index) {
        // A negative index or one at or past the count returns null instead of throwing.
        return ((index < 0) || (FIdPSSOLinks.getCount() <= index)) ? null :
            (TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(index);
    }

    /**
     * Specifies the number of Identity Provider SSO links recorded.
     * @return Number of Identity Provider SSO links.
     */
    public final int getIdPSSOLinkCount() {
        return FIdPSSOLinks.getCount();
    }

    /**
     * Provides access to the IdP SSO Links.
     * @param index index.
     * @return An Identity Provider SSO link.
     */
    public final TElSAMLIdPSSOLink getIdPSSOLinks(int index) {
        // Same lookup as getIdPSSOLink, including null for an out-of-range index.
        return getIdPSSOLink(index);
    }

    /**
     * Returns the maximum number of unsuccessful login attempts.
     * @return Maximum number of unsuccessful login attempts.
     */
    public int getLoginAttemptsLimit() {
        return FLoginAttemptsLimit;
    }

    /**
     * Specifies Name ID formats.
     * @return Name ID formats.
     */
    public TElStringList getNameIDFormats() {
        return FNameIDFormats;
    }

    /**
     * @return Determines how much time should have passed from the response 
     * generation moment before the assertions included into it become valid.
     */
    public int getNotBeforeTimeout() {
        return FNotBeforeTimeout;
    }

    /**
     * Assertion prepared event.
     * @return Assertion prepared event.
     */
    public TSBSAMLIdPAssertionPreparedEvent getOnAssertionPrepared() {
    	TSBSAMLIdPAssertionPreparedEvent value;

        // This returns a new event object filled by fpcDeepCopy from the stored field, never the
        // field itself. The other event getters below follow the same pattern.
        value = new TSBSAMLIdPAssertionPreparedEvent();
        FOnAssertionPrepared.fpcDeepCopy(value);
        return value;
    }

    /**
     * Authentication context attempt failed event.
     * @return Authentication context attempt failed event.
     */
    public TSBSAMLAuthnContextAttemptFailedEvent getOnAuthnContextAttemptFailed() {
    	TSBSAMLAuthnContextAttemptFailedEvent value;

        value = new TSBSAMLAuthnContextAttemptFailedEvent();
        FOnAuthnContextAttemptFailed.fpcDeepCopy(value);
        return value;
    }


    /**
     * Authentication context attempt succeeded event.
     * @return Authentication context attempt succeeded event. 
     */
    public TSBSAMLAuthnContextAttemptSucceededEvent getOnAuthnContextAttemptSucceeded() {
    	TSBSAMLAuthnContextAttemptSucceededEvent value;

        value = new TSBSAMLAuthnContextAttemptSucceededEvent();
        FOnAuthnContextAttemptSucceeded.fpcDeepCopy(value);
        return value;
    }

    /**
     * Issues when an authentication request has been received by the
     * Identity Provider.
     * @return AuthN request received.
     */
    public TSBSAMLIdPAuthnRequestReceivedEvent getOnAuthnRequestReceived() {
    	TSBSAMLIdPAuthnRequestReceivedEvent value;

        value = new TSBSAMLIdPAuthnRequestReceivedEvent();
        FOnAuthnRequestReceived.fpcDeepCopy(value);
        return value;
    }

    /**
     * Before binding use event.
     * @return Before binding use event.
     */
	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse() {
		TSBSAMLBeforeBindingUseEvent value;

		value = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(value);
		return value;
	}

    /**
     * Before HTTPS client use event.
     * @return Before HTTPS Client use event.
     */
    public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() {
    	TSBSAMLBeforeHTTPSClientUseEvent value;

        value = new TSBSAMLBeforeHTTPSClientUseEvent();
        FOnBeforeHTTPSClientUse.fpcDeepCopy(value);
        return value;
    }

    /**
     * Before HTTPS server use event.
     * @return Before HTTPS Server use event.
     */
    public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse() {
    	TSBSAMLBeforeHTTPSServerUseEvent value;

        value = new TSBSAMLBeforeHTTPSServerUseEvent();
        FOnBeforeHTTPSServerUse.fpcDeepCopy(value);
        return value;
    }

    /**
     * Binding XML prepared event.
     * @return Binding XML prepared event.
     */
    public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared() {
    	TSBSAMLBindingXMLPreparedEvent value;

        value = new TSBSAMLBindingXMLPreparedEvent();
        FOnBindingXMLPrepared.fpcDeepCopy(value);
        return value;
    }

    /**
     * Binding XML received event.
     * @return Binding XML received event.
     */
    public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived() {
    	TSBSAMLBindingXMLReceivedEvent value;

        value = new TSBSAMLBindingXMLReceivedEvent();
        FOnBindingXMLReceived.fpcDeepCopy(value);
        return value;
    }

    /**
     * Certificate validation event.
     * @return Certificate validation event.
     */
    public TSBCertificateValidateEvent getOnCertificateValidate() {
    	TSBCertificateValidateEvent value;

        value = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(value);
        return value;
    }
    
    /**
     * Specifies handler for current session stage change event.
     * @return Change SSO session stage event.
     */
    public TSBSAMLChangeIDPSessionStageEvent getOnChangeSessionStage() {
    	TSBSAMLChangeIDPSessionStageEvent value;

        value = new TSBSAMLChangeIDPSessionStageEvent();
        FOnChangeSessionStage.fpcDeepCopy(value);
        return value;
    }

    /**
     * Choose authentication context event.
     * @return Choose authentication context event.
     */
    public TSBSAMLChooseAuthnContextEvent getOnChooseAuthnContext() {
    	TSBSAMLChooseAuthnContextEvent value;

        value = new TSBSAMLChooseAuthnContextEvent();
        FOnChooseAuthnContext.fpcDeepCopy(value);
        return value;
    }

    
}
