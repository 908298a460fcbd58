/*
 * Holds the settings, certificates, signing key and event handlers that SAML providers share. It
 * passes redirect-binding signature callbacks, signature-handler preparation and errors to
 * whichever handlers the application has assigned. Each event field is created once and kept for
 * the object's life; the get and set accessors move handler data through fpcDeepCopy instead of
 * replacing the field. The signing key and the three certificates are released by Destroy and by
 * clear, while setSigningKey and the certificate setters swap them through SBUtils or
 * SBXMLSAMLCommon helpers. Hooks such as doSignatureHandlerPrepared and reportError do nothing
 * while no handler is assigned.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBPublicKeyVerificationResult;

/**
* TElSAMLBaseProvider serves as the abstract base for SAML security
* providers, holding their common settings, certificates and events.
*/
public abstract class TElSAMLBaseProvider extends TElTransportControlBase {

    /**
     * Each event field is initialised here and never reassigned in this class; setters fill it
     * through fpcDeepCopy, and hooks fire it only when its method.method is non-null.
     */
    protected TSBSAMLSignatureHandlerPreparedEvent FOnSignatureHandlerPrepared = new TSBSAMLSignatureHandlerPreparedEvent();
    protected TSBSAMLRedirectSignatureFoundEvent FOnRedirectSignatureFound = new TSBSAMLRedirectSignatureFoundEvent();
    protected TSBSAMLRedirectSignatureValidatedEvent FOnRedirectSignatureValidated = new TSBSAMLRedirectSignatureValidatedEvent();
    protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    protected TSBSAMLResourceWriteEvent FOnResourceWrite = new TSBSAMLResourceWriteEvent();
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    protected TSBSAMLErrorEvent FOnError = new TSBSAMLErrorEvent();

    protected String FServerName = "";
    protected String FURL = SBStrUtils.EmptyString;
    /**
     * clear writes back these same defaults (600000, 7200000 and 30000), so a change here has to
     * be mirrored there.
     */
    protected int FSessionTTL = 600000;
    protected int FSAMLSessionTTL = 7200000;
    protected int FMaxIssueInstantTimeDiff = 30000;
    protected boolean FSignMetadata = false;
    protected TElCustomSessionManager FSessionMgr = null;
    /**
     * 56 equals 8 + 16 + 32, the codes bindingToStr maps to HTTP-Redirect, HTTP-POST and
     * HTTP-Artifact. The 2 below is the code strToBinding returns for the SOAP URNs. clear
     * restores both values.
     */
    protected short FSLSBindings = 56;
    protected short FARSBindings = 2;
    protected String FSLS = "";
    protected String FARS = "";
    protected String FMetadataURL = "";
    protected TSBSAMLAccessLevel FAccessLevel = TSBSAMLAccessLevel.salDomain;
    /**
     * The three certificates and the signing key below are released by Destroy and clear. The
     * session manager and artifact storage are only referenced, and clear just drops them.
     */
    protected TElX509Certificate FSigningCertificate = null;
    protected TElX509Certificate FEncryptionCertificate = null;
    protected TElX509Certificate FMetaSigningCertificate = null;
    protected TElCustomArtifactStorage FArtifactStorage = null;
    /**
     * The cookie names have no initialiser, so they stay null until set, and clear leaves them as
     * they are.
     */
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    protected TElPublicKeyMaterial FSigningKey = null;
    /**
     * clear does not reset this policy.
     */
    protected TSBSAMLSignatureValidationPolicy FSignatureValidationPolicy = TSBSAMLSignatureValidationPolicy.svpAuto;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Fires the validated event, if a handler is assigned, with the relay state, the binding cast
     * to TElSAMLRedirectBinding, the crypto object and result; sigAlg and signature are not passed
     * on. Whatever the handler does, the method returns the same result reference it was given.
     */
    public final TSBPublicKeyVerificationResult handleRedirectBinderAfterSigValidate(DestructibleObject binding, String relayState, String sigAlg, String signature, 
        TElPublicKeyCrypto crypto, TSBPublicKeyVerificationResult result) {
        TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;

        TSBSAMLRedirectSignatureValidatedEvent event = FOnRedirectSignatureValidated;
        if (event.method.method != null)
            event.invoke(
                this,
                relayState,
                (TElSAMLRedirectBinding) binding,
                crypto,
                result);
        return result;
    }

    /**
     * Returns true for any arguments and raises no event.
     */
    public final boolean handleRedirectBinderBeforeSigValidate(
        DestructibleObject binding,
        String relayState,
        String sigAlg,
        String signature,
        TElPublicKeyCrypto crypto) {
        return true;
    }

    /**
     * Keeps the verdict in a TSBBoolean that starts at true and lets the signature-found handler
     * change it, then returns the final value. With no handler assigned the answer is true. Only
     * relayState and the binding reach the handler; sigAlg, signature, signedData and valid are
     * not consulted.
     */
    public final boolean handleRedirectBinderSignatureFound(
        DestructibleObject binding,
        String relayState,
        String sigAlg,
        String signature,
        byte[] signedData,
        boolean valid) {
        TSBBoolean tsbb = new TSBBoolean();
        // Writes true into tsbb. The handler receives tsbb itself, so it can overwrite the verdict
        // before it is read back.
        TSBBoolean.assign(true).fpcDeepCopy(tsbb);

        TSBSAMLRedirectSignatureFoundEvent event = FOnRedirectSignatureFound;

        // The cast to TElSAMLRedirectBinding runs only when a handler is assigned, and it throws
        // ClassCastException for any other binding type.
        if (event.method.method != null)
            event.invoke(
                this,
                relayState,
                (TElSAMLRedirectBinding) binding,
                tsbb);
        return TSBBoolean.assign(tsbb);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLBaseProvider() {
        super();
    }

    @Override
    public void Destroy() {
        // Each owned object goes through a one-element array so SBUtils.freeAndNil can release it
        // and replace the reference; the field is then set from whatever the slot holds. The
        // parent's Destroy runs last, after these fields are handled.
        Object[] _TempObjects = new Object[1];
        _TempObjects[0] = FSigningKey;
        SBUtils.freeAndNil(_TempObjects);
        FSigningKey = (TElPublicKeyMaterial)_TempObjects[0];
        _TempObjects[0] = FSigningCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FSigningCertificate = (TElX509Certificate)_TempObjects[0];
        _TempObjects[0] = FEncryptionCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FEncryptionCertificate = (TElX509Certificate)_TempObjects[0];
        _TempObjects[0] = FMetaSigningCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FMetaSigningCertificate = (TElX509Certificate)_TempObjects[0];
        super.Destroy();
    }

    /**
     * Restores the defaults the field initialisers set and releases the signing key and
     * certificates the same way Destroy does. Cookie names, the signature validation policy and
     * the event handlers keep their values.
     */
    public void clear() {
        FServerName = "";
        FURL = SBStrUtils.EmptyString;
        FSessionTTL = 600000;
        FSAMLSessionTTL = 7200000;
        FMaxIssueInstantTimeDiff = 30000;
        FSignMetadata = false;
        FSessionMgr = null;
        FSLSBindings = 56;
        FARSBindings = 2;
        FSLS = "";
        FARS = "";
        FMetadataURL = "";
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        Object[] _TempObjects = new Object[1];
        _TempObjects[0] = FSigningKey;
        SBUtils.freeAndNil(_TempObjects);
        FSigningKey = (TElPublicKeyMaterial)_TempObjects[0];
        _TempObjects[0] = FSigningCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FSigningCertificate = (TElX509Certificate)_TempObjects[0];
        _TempObjects[0] = FEncryptionCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FEncryptionCertificate = (TElX509Certificate)_TempObjects[0];
        _TempObjects[0] = FMetaSigningCertificate;
        SBUtils.freeAndNil(_TempObjects);
        FMetaSigningCertificate = (TElX509Certificate)_TempObjects[0];
        // The artifact storage is dropped without being freed, as the session manager is above.
        FArtifactStorage = null;
    }

    /**
     * Passes the signer and the isResponse flag to the assigned handler; without a handler nothing
     * happens.
     */
    public final void doSignatureHandlerPrepared(TElSAMLSignatureHandler signer, boolean isResponse) {
        TSBSAMLSignatureHandlerPreparedEvent event = FOnSignatureHandlerPrepared;
        if ( event.method.method != null)
            event.invoke(this, signer, isResponse);
    }

    public TSBSAMLAccessLevel getAccessLevel() {
        TSBSAMLAccessLevel salDomain = TSBSAMLAccessLevel.salDomain;
        return FAccessLevel;
    }

    public String getArtifactResolutionService() {
        return FARS;
    }

    public short getArtifactResolutionServiceBindings() {
        return FARSBindings;
    }

    public TElCustomArtifactStorage getArtifactStorage() {
        return FArtifactStorage;
    }

    public TElX509Certificate getEncryptionCertificate() {
        return FEncryptionCertificate;
    }

    public int getMaxIssueInstantTimeDiff() {
        return FMaxIssueInstantTimeDiff;
    }

    public TElX509Certificate getMetaSigningCertificate() {
        return FMetaSigningCertificate;
    }

    public String getMetadataURL() {
        return FMetadataURL;
    }

    /**
     * Each event getter builds a new event object and fills it from the stored field with
     * fpcDeepCopy, so the stored field itself is never handed out. To change a handler, call the
     * matching setter.
     */
    public TSBSAMLErrorEvent getOnError() {
        TSBSAMLErrorEvent event = new TSBSAMLErrorEvent();
        FOnError.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLRedirectSignatureFoundEvent getOnRedirectSignatureFound() {
        TSBSAMLRedirectSignatureFoundEvent event = new TSBSAMLRedirectSignatureFoundEvent();
        FOnRedirectSignatureFound.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLRedirectSignatureValidatedEvent getOnRedirectSignatureValidated() {
        TSBSAMLRedirectSignatureValidatedEvent event = new TSBSAMLRedirectSignatureValidatedEvent();
        FOnRedirectSignatureValidated.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLResourceCloseEvent getOnResourceClose() {
        TSBSAMLResourceCloseEvent event = new TSBSAMLResourceCloseEvent();
        FOnResourceClose.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLResourceOpenEvent getOnResourceOpen() {
        TSBSAMLResourceOpenEvent event = new TSBSAMLResourceOpenEvent();
        FOnResourceOpen.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLResourceReadEvent getOnResourceRead() {
        TSBSAMLResourceReadEvent event = new TSBSAMLResourceReadEvent();
        FOnResourceRead.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLResourceRequestedEvent getOnResourceRequested() {
        TSBSAMLResourceRequestedEvent event = new TSBSAMLResourceRequestedEvent();
        FOnResourceRequested.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLResourceWriteEvent getOnResourceWrite() {
        TSBSAMLResourceWriteEvent event = new TSBSAMLResourceWriteEvent();
        FOnResourceWrite.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLSignatureHandlerPreparedEvent getOnSignatureHandlerPrepared() {
        TSBSAMLSignatureHandlerPreparedEvent event = new TSBSAMLSignatureHandlerPreparedEvent();
        FOnSignatureHandlerPrepared.fpcDeepCopy(event);
        return event;
    }

    public String getSAMLSessionCookieName() {
        return FSAMLSessionCookieName;
    }

    public int getSAMLSessionTTL() {
        return FSAMLSessionTTL;
    }

    public String getServerName() {
        return FServerName;
    }

    public String getSessionCookieName() {
        return FSessionCookieName;
    }

    public TElCustomSessionManager getSessionManager() {
        return FSessionMgr;
    }

    public int getSessionTTL() {
        return FSessionTTL;
    }

    public boolean getSignMetadata() {
        return FSignMetadata;
    }

    public TSBSAMLSignatureValidationPolicy getSignatureValidationPolicy() {
        TSBSAMLSignatureValidationPolicy svpAuto = TSBSAMLSignatureValidationPolicy.svpAuto;
        return FSignatureValidationPolicy;
    }

    public TElX509Certificate getSigningCertificate() {
        return FSigningCertificate;
    }

    public TElPublicKeyMaterial getSigningKey() {
        return FSigningKey;
    }

    public String getSingleLogoutService() {
        return FSLS;
    }

    public short getSingleLogoutServiceBindings() {
        return FSLSBindings;
    }

    public String getURL() {
        return FURL;
    }

    /**
     * Forwards the error code, the message and the terminate and recoverable flags to the assigned
     * error handler. Without a handler the call has no effect and nothing is thrown.
     */
    public final void reportError(int errorCode, String errorMessage, boolean terminate, boolean recoverable) {
        TSBSAMLErrorEvent event = FOnError;

        if (event.method.method != null)
            event.invoke(
                this,
                errorCode,
                errorMessage,
                terminate,
                recoverable);
    }

    public void setAccessLevel(TSBSAMLAccessLevel value) {
        FAccessLevel = value;
    }

    public void setArtifactResolutionService(String value) {
        FARS = value;
    }

    public void setArtifactStorage(TElCustomArtifactStorage value) {
        FArtifactStorage = value;
    }

    /**
     * Hands the current certificate to SBXMLSAMLCommon.setCertificate in a one-element array so
     * the helper can replace it, then stores whatever the slot holds. setMetaSigningCertificate
     * and setSigningCertificate work the same way.
     */
    public final void setEncryptionCertificate(TElX509Certificate value) {
        TElX509Certificate[] _TempArray = new TElX509Certificate[1];
        _TempArray[0] = FEncryptionCertificate;
        SBXMLSAMLCommon.setCertificate(_TempArray, value);
        FEncryptionCertificate = _TempArray[0];
    }

    public void setMaxIssueInstantTimeDiff(int value) {
        FMaxIssueInstantTimeDiff = value;
    }

    public final void setMetaSigningCertificate(TElX509Certificate value) {
        TElX509Certificate[] _TempArray = new TElX509Certificate[1];
        _TempArray[0] = FMetaSigningCertificate;
        SBXMLSAMLCommon.setCertificate(_TempArray, value);
        FMetaSigningCertificate = _TempArray[0];
    }

    public void setMetadataURL(String value) {
        FMetadataURL = value;
    }

    /**
     * Fills the existing FOnError from value through fpcDeepCopy rather than storing value, so the
     * field reference stays the same. Every other event setter follows this pattern.
     */
    public void setOnError(TSBSAMLErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnRedirectSignatureFound(TSBSAMLRedirectSignatureFoundEvent value) {
        value.fpcDeepCopy(FOnRedirectSignatureFound);
    }

    public void setOnRedirectSignatureValidated(TSBSAMLRedirectSignatureValidatedEvent value) {
        value.fpcDeepCopy(FOnRedirectSignatureValidated);
    }

    public void setOnResourceClose(TSBSAMLResourceCloseEvent value) {
        value.fpcDeepCopy(FOnResourceClose);
    }

    public void setOnResourceOpen(TSBSAMLResourceOpenEvent value) {
        value.fpcDeepCopy(FOnResourceOpen);
    }

    public void setOnResourceRead(TSBSAMLResourceReadEvent value) {
        value.fpcDeepCopy(FOnResourceRead);
    }

    public void setOnResourceRequested(TSBSAMLResourceRequestedEvent value) {
        value.fpcDeepCopy(FOnResourceRequested);
    }

    public void setOnResourceWrite(TSBSAMLResourceWriteEvent value) {
        value.fpcDeepCopy(FOnResourceWrite);
    }

    public void setOnSignatureHandlerPrepared(TSBSAMLSignatureHandlerPreparedEvent value) {
        value.fpcDeepCopy(FOnSignatureHandlerPrepared);
    }

    public void setSAMLSessionCookieName(String value) {
        FSAMLSessionCookieName = value;
    }

    public void setSAMLSessionTTL(int value) {
        FSAMLSessionTTL = value;
    }

    public void setServerName(String value) {
        FServerName = value;
    }

    public void setSessionCookieName(String value) {
        FSessionCookieName = value;
    }

    public void setSessionManager(TElCustomSessionManager value) {
        FSessionMgr = value;
    }

    public void setSessionTTL(int value) {
        FSessionTTL = value;
    }

    public void setSignMetadata(boolean value) {
        FSignMetadata = value;
    }

    public void setSignatureValidationPolicy(TSBSAMLSignatureValidationPolicy value) {
        FSignatureValidationPolicy = value;
    }

    public final void setSigningCertificate(TElX509Certificate value) {
        TElX509Certificate[] _TempArray = new TElX509Certificate[1];
        _TempArray[0] = FSigningCertificate;
        SBXMLSAMLCommon.setCertificate(_TempArray, value);
        FSigningCertificate = _TempArray[0];
    }

    /**
     * Passing the key already held does nothing. Otherwise the old key is released through
     * freeAndNil and the field takes value.clone(), not value itself. The stored object is later
     * released by Destroy, clear or the next call.
     */
    public final void setSigningKey(TElPublicKeyMaterial value) {
        if (FSigningKey != value) {
            if (FSigningKey != null) {
                Object[] _TempObjects = new Object[1];
                _TempObjects[0] = FSigningKey;
                SBUtils.freeAndNil(_TempObjects);
                FSigningKey = (TElPublicKeyMaterial)_TempObjects[0];
            }

            FSigningKey = (TElPublicKeyMaterial)value.clone();
        }
    }

    public void setSingleLogoutService(String value) {
        FSLS = value;
    }

    public void setSingleLogoutServiceBindings(short value) {
        FSLSBindings = value;
    }

    public void setURL(String value) {
        FURL = value;
    }

}
