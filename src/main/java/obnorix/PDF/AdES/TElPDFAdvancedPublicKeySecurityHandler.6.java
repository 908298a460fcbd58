package obnorix.PDF.AdES;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
    protected byte[] FAsyncSignData;
    protected TSBDCAsyncSignMethod FAsyncSignMethod;
    protected TElDCParameters FAsyncSignPars;
    protected TElDCAsyncState FAsyncState;
    protected boolean FAutoCollectRevocationInfo;
    protected TElSignedCMSMessage FCMS;
    protected TElMemoryStream FCMSDataStream;
    protected boolean FCMSLoaded;
    protected TElMemoryStream FCMSStream;
    protected boolean FCollectRevInfoForTimestamps;
    protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
    protected boolean FDeepValidation;
    protected TElClientTSPInfo FDocTimestamp;
    protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
    protected boolean FForceCompleteChainValidation;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FIncludeRevocationInfoToAdbeAttribute;
    protected boolean FLegacyNonDetachedSig;
    protected boolean FOfflineMode;
    protected int FPAdESOptions;
    protected TSBPAdESSignatureType FPAdESSignatureType;
    protected int FPredefinedSignatureSize;
    protected TElRemoteSigningParams FRemoteSigningParams;
    protected boolean FReuseCollectedRevocationInfo;
    protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
    protected TElPDFPublicKeyRevocationInfo FVRIRevocationInfo;
    protected Date FVRITime;
    protected TElClientTSPInfo FVRITimestamp;
    protected TSBCMSAdvancedSignatureValidity FValidationDetails;
    protected String FValidationMessage;
    protected Date FValidationMoment;
    protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
    protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
    public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
    {
        // The stored event is copied into a fresh object, so changing the returned value does not
        // change the handler's event.
        TSBPDFCertValidatorPreparedEvent _tempVar_result = new TSBPDFCertValidatorPreparedEvent();
        FOnCertValidatorPrepared.fpcDeepCopy(_tempVar_result);
        return _tempVar_result;
    } 
    public TSBPDFRemoteSignEvent getOnRemoteSign()
    {
        TSBPDFRemoteSignEvent _tempVar_result = new TSBPDFRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(_tempVar_result);
        return _tempVar_result;
    } 
    public int getPAdESOptions() {
        return FPAdESOptions;
    } 
    public TSBPAdESSignatureType getPAdESSignatureType()
    {
        TSBPAdESSignatureType pastBasic = TSBPAdESSignatureType.pastBasic;
        return FPAdESSignatureType;
    } 
    public int getPredefinedSignatureSize() {
        return FPredefinedSignatureSize;
    } 
    public final int getRemoteSigningCertIndex() {
        return getRemoteSigningParams().getCertificateIndex();
    } 
    
    protected boolean FRemoteSigningMode;
    public boolean getRemoteSigningMode()
    {
        return FRemoteSigningMode;
    } 
    public final TElRemoteSigningParams getRemoteSigningParams()
    {
        // Created on first access, so getRemoteSigningCertIndex never sees null. initialize sets
        // the field back to null.
        if (FRemoteSigningParams ==  null)
            FRemoteSigningParams = new TElRemoteSigningParams();
        return FRemoteSigningParams;
    } 
    public boolean getReuseCollectedRevocationInfo() {
        return FReuseCollectedRevocationInfo;
    } 
    @Override
    public boolean getSignatureInfo(String[] attrName, String[] issuerName, String[] serialNumber)
    {
        // only the first two PAdES signature types carry this information
        if (!((getPAdESSignatureType()
        .fpcOrdinal() == 0 )   || (getPAdESSignatureType().fpcOrdinal() == 1)))
        {
            // For other types the output slots are cleared and the base class is never asked.
            attrName[0] = "";
            issuerName[0] = "";
            serialNumber[0] = "";
            return false;
        } 
        {
            // The base class works on one-element copies of the caller's values, and its results
            // are written back. Each caller array needs at least one element.
            String[] attrName_ = new String[1];
            ArrayHelper.fillDefaults(attrName_, 0);
            attrName_[0] = attrName[0];
            String[] issuerName_ = new String[1];
            ArrayHelper.fillDefaults(issuerName_, 0);
            issuerName_[0] = issuerName[0];
            String[] serialNumber_ = new String[1];
            ArrayHelper.fillDefaults(serialNumber_, 0);
            serialNumber_[0] = serialNumber[0];
            boolean result = super.getSignatureInfo(attrName_, issuerName_, serialNumber_);
            attrName[0] = attrName_[0];
            issuerName[0] = issuerName_[0];
            serialNumber[0] = serialNumber_[0];
            return result;
        } 
    } 
    public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
    {
        TSBPAdESSignatureSizeEstimationStrategy psesBasic = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
        return FSignatureSizeEstimationStrategy;
    } 
    @Override
    public TElX509Certificate getSignerCertificate()
    {
        TElX509Certificate result = null;
        
        // FCMS is used without a null check, so initialize must have run first. Only the first
        // signature is consulted; null comes back when there are no signatures or no certificate
        // storage.
        TElCustomCertStorage Certificates = FCMS.getCertificates();
        
        if ((FCMS.getSignatureCount() > 0) && (Certificates !=  null))
            result = getSigningCertificate(FCMS.getSignature(0), Certificates);
        return result;
    } 
    /**
     * Returns the certificate in Storage whose issuer and serial number match the signer of
     * Signature, or null when none matches.
     */
    public final TElX509Certificate getSigningCertificate(TElCMSSignature Signature, TElCustomCertStorage Storage)
    {
        TElX509Certificate result = null;
        int n = 0;
        TElCertificateLookup CertLookup = new TElCertificateLookup(null);
        try
        {
            CertLookup.setCriteria(1025);
            CertLookup.getIssuerRDN().assign(Signature.getSigner().getIssuer());
            // The serial number is cloned so the lookup does not share the signer's buffer.
            CertLookup.setSerialNumber(SBBufferUtils.cloneArray(Signature.getSigner().getSerialNumber()));
            CertLookup.setOptions((short)3);
            n = Storage.findFirst(CertLookup);
            if (n >= 0)
                result = Storage.getCertificate(n);
            else
                result = null;
        } 
        finally
        {
            // The lookup is freed in the finally block, so it is released even when the search
            // throws. The one-element array lets freeAndNil clear the reference it is given.
            Object[] refs = {CertLookup};
            SBUtils.freeAndNil(refs);
            CertLookup = (TElCertificateLookup) refs[0];
        } 
        return result;
    } 
    public TElPDFPublicKeyRevocationInfo getVRIRevocationInfo() {
        return FVRIRevocationInfo;
    } 
    public Date getVRITime() {
        return FVRITime;
    } 
    public TElClientTSPInfo getVRITimestamp() {
        return FVRITimestamp;
    } 
    public TSBCMSAdvancedSignatureValidity getValidationDetails()
    {
        TSBCMSAdvancedSignatureValidity casvValid = TSBCMSAdvancedSignatureValidity.casvValid;
        return FValidationDetails;
    } 
    public String getValidationMessage() {
        return FValidationMessage;
    } 
    public Date getValidationMoment() {
        return FValidationMoment;
    } 
    
    @Override
    public void initialize()
    {
        // The base is initialized first so the values below override its defaults, including
        // signature type, detached mode and hash algorithm.
        super.initialize();
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCMSStream = new TElMemoryStream();
        FCMSDataStream = new TElMemoryStream();
        FCMS = new TElSignedCMSMessage();
        // A new CMS with empty content and exactly one signature, so index 0 exists for
        // getSignerCertificate and the settings below.
        FCMS.createNew((byte[] )SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA ) );
        // Adds certificate-to-attributes and message-digest insertion and removes signing-time
        // insertion, keeping every other option already set.
        FCMS.getSignature(0).setSigningOptions((int)((FCMS.getSignature(0).getSigningOptions() | SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests) & ~SBCMS.csoInsertSigningTime));
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        FCollectedRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FCustomRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
        FDetached = true;
        FHashAlgorithm = 28932;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        // An empty date here means no validation moment has been set yet; FVRITime below uses the
        // same convention.
        FValidationMoment = SBDateUtils.emptyDateTime();
        FCMSLoaded = false;
        FDocTimestamp = new TElClientTSPInfo();
        FVRITime = SBDateUtils.emptyDateTime();
        FVRITimestamp = null;
        FVRIRevocationInfo = null;
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = SBStrUtils.EmptyString;
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        FRemoteSigningMode = false;
        FRemoteSigningParams = null;
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FReuseCollectedRevocationInfo = false;
        FOfflineMode = false;
        FAsyncSignPars = null;
        FAsyncSignData = SBUtils.emptyArray();
        FCollectRevInfoForTimestamps = false;
    } 
    
    
    @Override
    public byte[] initiateAsyncSign(byte[] data, int offset, int length,
    		TSBDCAsyncSignMethod method, TElDCParameters pars, byte[] aData,
    		TElDCAsyncState[] state) {
    	FAsyncSignMethod = method;
		FAsyncSignPars = pars;
		FAsyncSignData = SBBufferUtils.cloneArray(aData);
		// The method, parameters and data are stored before internalSignHash runs because they are
		// fields it can read. aData is cloned so later changes by the caller do not reach the
		// handler.
		byte[] result = internalSignHash(data, offset, length, true);
		// FAsyncState is read only after the signing call, so state receives whatever that call
		// left in it.
		state[0] = FAsyncState;
		return result;
	}
}
