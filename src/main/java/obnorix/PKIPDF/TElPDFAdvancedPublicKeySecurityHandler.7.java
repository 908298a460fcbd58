package obnorix.PKIPDF;

import java.util.Date;
import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFFile;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
    protected boolean FAutoCollectRevocationInfo;
    protected TElSignedCMSMessage FCMS;
    protected TElMemoryStream FCMSDataStream;
    protected boolean FCMSLoaded;
    protected TElMemoryStream FCMSStream;
    protected TElClientTSPInfo FDocTimestamp;
    protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
    protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
    protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
    protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
    protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
    protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
    protected boolean FRemoteSigningMode;
    protected TSBCMSAdvancedSignatureValidity FValidationDetails;
    protected String FValidationMessage;
    protected Date FValidationMoment;
    protected int FPAdESOptions;
    protected TSBPAdESSignatureType FPAdESSignatureType;
    protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
    protected int FPredefinedSignatureSize;
    protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
    protected boolean FDeepValidation;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FForceCompleteChainValidation;
    protected boolean FLegacyNonDetachedSig;
    protected boolean FIncludeRevocationInfoToAdbeAttribute;
    protected TElRemoteSigningParams FRemoteSigningParams;
    protected boolean FOfflineMode;
    protected boolean FCollectRevInfoForTimestamps;
    protected boolean FReuseCollectedRevocationInfo;
    /**
     * Loads the signature blob in FSignature into FCMS. buf, offset and sz give the signed
     * document bytes; with sz of 0 or less, the CMS is opened without separate content.
     */
    public final void loadCMS(byte[] buf, int offset, int sz)
    {
        try
        {
            $SBPAdES$$_fpc_nestedvars$104 o = new $SBPAdES$$_fpc_nestedvars$104();
            byte[] cms = new byte[0];
            int len = 0;
            try
            {
                TElASN1ConstrainedTag tmpCMS = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // Only the first top-level ASN.1 element counts. Any bytes in FSignature after
                    // it are dropped before parsing, and -1 means no well-formed element was
                    // found.
                    len = tmpCMS.loadFromBufferSingle(FSignature);
                    if (len == -1)
                        throw new EElPDFPublicKeySecurityHandlerError(721415, "Invalid CMS data");
                    
                    cms = (byte[]) ArrayHelper.setLength(cms, new byte[len], false, true);
                    SBUtils.sbMove(FSignature, 0, cms, 0, len);
                }
                finally
                {
                    Object[] tagHolder = {tmpCMS};
                    SBUtils.freeAndNil(tagHolder);
                }
                
                
                $loadCMS$520$writeContentToStream(o, cms, 0, len, FCMSStream);
                // document timestamps (2) and legacy non-detached basic signatures (0) carry their content inside the CMS
                if ((sz > 0) && (FPAdESSignatureType.fpcOrdinal() != 2) && !((FPAdESSignatureType.fpcOrdinal() == 0) && (FLegacyNonDetachedSig)))
                {
                    $loadCMS$520$writeContentToStream(o, buf, offset, sz, FCMSDataStream);
                    FCMS.open(FCMSStream, FCMSDataStream, 0, 0);
                    // The content stream passed here is flagged with setContentIsHash on the CMS
                    // content.
                    FCMS.getContent().setContentIsHash(true);
                }
                else
                    FCMS.open(FCMSStream, null, 0, 0);
                // A CMS with zero signers is rejected, so later getSignature(0) calls always have
                // an entry.
                if (FCMS.getSignatureCount() < 1)
                    throw new EElPDFAdvancedPublicKeySecurityHandlerError(721410, "Signature not found");
                
                // Document timestamps keep the hash algorithm already set by loadTimestamp instead
                // of taking it from the CMS signer.
                if (FPAdESSignatureType.fpcOrdinal() != 2)
                    FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
                // Set only after a signer has been found. If any step above throws, the flag keeps
                // its previous value.
                FCMSLoaded = true;
                
                FCMS.extractAllCertificates(FCertificates);
            }
            finally
            {
                // The trimmed copy is released on every path, including when parsing throws.
                byte[][] cmsHolder = new byte[1][];
                ArrayHelper.initEmptyArrays(cmsHolder, 0);
                cmsHolder[0] = cms;
                SBUtils.releaseArray(cmsHolder);
            }
        }
        catch (Throwable thrown)
        {
            // Every throwable, checked ones included, leaves through rethrow$.
            throw rethrow$(thrown);
        }
    }
    
    /**
     * Maps the stored subfilter to a PAdES signature type and then loads the CMS. An unrecognised
     * subfilter throws before any CMS parsing.
     */
    @Override
    public void loadCustomSignatureProps(TElPDFDictionary dict, short filter)
    {
        super.loadCustomSignatureProps(dict, filter);
        if (SBUtils.compareStr(FSubfilter, "adbe.pkcs7.detached") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            FLegacyNonDetachedSig = false;
        }
        else
        if (SBUtils.compareStr(FSubfilter, "adbe.pkcs7.sha1") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            // adbe.pkcs7.sha1 signatures hold their content inside the CMS, so loadCMS will not
            // attach detached data for them.
            FLegacyNonDetachedSig = true;
        }
        else
        if ((SBUtils.compareStr(FSubfilter, "ETSI.CAdES.detached") == 0) || (SBUtils.compareStr(FSubfilter, "PBAD.PAdES") == 0))
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        }
        else
        if (SBUtils.compareStr(FSubfilter, "ETSI.RFC3161") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastDocumentTimestamp;
            // Runs before loadCMS so FHashAlgorithm comes from the timestamp token, which loadCMS
            // then leaves untouched.
            loadTimestamp();
        }
        else throw new EElPDFAdvancedPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);
        
        // No document bytes are passed, so the CMS is always opened here without detached content.
        this.loadCMS(null, 0, 0);
    }
    
    public final void loadTimestamp()
    {
        byte[] tst = new byte[0];
        try
        {
            int len = 0;
            TElASN1ConstrainedTag tmpCMS = TElASN1ConstrainedTag.createInstance();
            try
            {
                len = tmpCMS.loadFromBufferSingle(FSignature);
                if (len == -1)
                    throw new EElPDFAdvancedPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
                
                tst = (byte[]) ArrayHelper.setLength(tst, new byte[len], false, true);
                SBUtils.sbMove(FSignature, 0, tst, 0, len);
            }
            finally
            {
                Object[] tagHolder = {tmpCMS};
                SBUtils.freeAndNil(tagHolder);
            }
            
            
            int lrc = FDocTimestamp.parseCMS(tst);
            // A nonzero parser result is carried in the thrown error.
            if (lrc != 0)
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, lrc, "Invalid TSP data");
            
            FHashAlgorithm = FDocTimestamp.getHashAlgorithm();
        }
        finally
        {
            byte[][] tstHolder = new byte[1][];
            ArrayHelper.initEmptyArrays(tstHolder, 0);
            tstHolder[0] = tst;
            SBUtils.releaseArray(tstHolder);
        }
    }
    
    /**
     * Rebuilds revocationInfo from scratch with the collected and custom entries that the DSS
     * lacks. Collected entries are copied first, so the duplicate checks on custom entries also
     * cover what was just copied from the collected set.
     */
    public final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo revocationInfo)
    {
        int i = 0;
        TElPDFPublicKeyRevocationInfo dssRevInfo = getDSSRevocationInfo();
        revocationInfo.clear();
        
        // With poIncludeAllRevInfoToDSS set, every collected certificate, OCSP response and CRL is
        // copied, even if it is already in the CMS or the DSS.
        boolean tsrc = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;
        for(i = 0; i <= FCollectedRevocationInfo.getCertificates().getCount() - 1; i++)
        {
            // A collected certificate is skipped when it is already in the CMS certificate list or
            // in the DSS, unless tsrc forces it.
            if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) && (dssRevInfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || tsrc)
                revocationInfo.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getCertificates().getCount() - 1; i++)
        {
            if (((dssRevInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) && (revocationInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0)))
                revocationInfo.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
        }
        
        
        for(i = 0; i <= FCollectedRevocationInfo.getOCSPResponseCount() - 1; i++)
        {
            // Collected OCSP responses and CRLs are checked only against the DSS, not against the
            // CMS or each other.
            if ((!dssRevInfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i))) || tsrc)
                revocationInfo.setOCSPResponse(revocationInfo.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getOCSPResponseCount() - 1; i++)
        {
            // Custom entries are never forced by tsrc. They are added only if absent from both the
            // DSS and the result so far.
            if ((!dssRevInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))) && (!revocationInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))))
                revocationInfo.setOCSPResponse(revocationInfo.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
        }
        
        
        for(i = 0; i <= FCollectedRevocationInfo.getCRLCount() - 1; i++)
        {
            if ((!dssRevInfo.containsCRL(FCollectedRevocationInfo.getCRL(i))) || tsrc)
                revocationInfo.getCRL(revocationInfo.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }
        
        for(i = 0; i <= FCustomRevocationInfo.getCRLCount() - 1; i++)
        {
            if ((!dssRevInfo.containsCRL(FCustomRevocationInfo.getCRL(i))) && (!revocationInfo.containsCRL(FCustomRevocationInfo.getCRL(i))))
                revocationInfo.getCRL(revocationInfo.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
        }
        
    }
    
    @Override
    public void preInitializeSigning(TElPDFFile file)
    {
        super.preInitializeSigning(file);
        // Runs after the base preparation, so the base class has already acted on the file when an
        // unsupported type is rejected.
        if (getSignatureType().fpcOrdinal() != 1)
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(721412, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
        
    }
    
    public final boolean remoteSignCallback(EventSender Sender, EventSender Signature, byte[] signatureAlgorithm, byte[][] Value)
    {
        // With no handler assigned, Value[0] is left as the caller set it. The method reports true
        // either way.
        if (FOnRemoteSign.method.code != null)
            Value[0] = FOnRemoteSign.invoke(this, signatureAlgorithm);
        
        return true;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        
        // Order matters: clearing, then createNew, then addSignature leaves exactly one signer at
        // index 0 for the settings below.
        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
        // The signer includes certificate and message-digest attributes and always has the
        // signing-time attribute removed.
        FCMS.getSignature(0).setSigningOptions((FCMS.getSignature(0).getSigningOptions() | SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests) & ~SBCMS.csoInsertSigningTime);
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        
        FCMSStream.setLength(0);
        FCMSDataStream.setLength(0);
        
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        
        FCustomRevocationInfo.clear();
        FCollectedRevocationInfo.clear();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FForceCompleteChainValidation = false;
        
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBUtils.dateTimeFromOADate(0);
        
        FCMSLoaded = false;
        FDocTimestamp.reset();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = "";
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        
        FRemoteSigningMode = false;
        // The holder is read back so the field matches whatever freeAndNil left in it. signHash
        // tests this field against null.
        Object[] paramsHolder = {FRemoteSigningParams};
        SBUtils.freeAndNil(paramsHolder);
        FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }
    
    @Override
    public void saveCustomSignatureProps(TElPDFDictionary dict)
    {
        // Writes SubFilter for the current PAdES type and, when an extension identifier mode is
        // chosen, registers developer extensions in the document catalog.
        $SBPAdES$$_fpc_nestedvars$92 o = new $SBPAdES$$_fpc_nestedvars$92();
        o.$hiddenExts = null;
        o.$hiddenObj = null;
        o.$self = this;
        String Subfilter = "";
        if (FPAdESSignatureType.fpcOrdinal() == 0)
            Subfilter = "adbe.pkcs7.detached";
        else
        if (FPAdESSignatureType.fpcOrdinal() == 1)
            Subfilter = ((FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature) == SBPAdES.poCreatePBADCompatibleSignature) ? "PBAD.PAdES" : "ETSI.CAdES.detached";
        else
        if (FPAdESSignatureType.fpcOrdinal() == 2)
        {
            SBPDFCore.addNameObjectToDictionary(dict, "Type", "DocTimeStamp");
            Subfilter = "ETSI.RFC3161";
        }
        else
            Subfilter = "UNKNOWN";
        
        
        SBPDFCore.addNameObjectToDictionary(dict, "SubFilter", Subfilter);
        String[] subfilterHolder = new String[1];
        ArrayHelper.initEmptyStrings(subfilterHolder, 0);
        subfilterHolder[0] = Subfilter;
        SBUtils.releaseString(subfilterHolder);
        // Mode 0 leaves the catalog untouched.
        if (FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary Cat = getDocumentCatalog();
            o.Exts = SBPDFCore.getDictionaryObjectFromDictionary(Cat, "Extensions", false);
            // A missing Extensions dictionary is created and attached to the catalog. When the
            // catalog sits in an indirect object, xrefAdd is called on it so the changed catalog
            // is registered.
            if (o.Exts == null)
            {
                o.Exts = new TElPDFDictionary(this.FPDFFile);
                o.Exts.setRender(true);
                Cat.add(SBUtils.bytesOfString("Extensions"), o.Exts);
                if (Cat.getParent() instanceof TElPDFIndirect)
                    ((TElPDFIndirect) Cat.getParent()).xrefAdd();
            }
            
            switch (FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ESIC", "1.7", 2, false);
                    break;
                }
                case 2:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, false);
                    break;
                }
                case 3:
                {
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, true);
                    break;
                }
                case 4:
                {
                    // Mode 4 combines both entries, ESIC and then ADBE.
                    $saveCustomSignatureProps$466$addExtension(o, "ESIC", "1.7", 2, false);
                    $saveCustomSignatureProps$466$addExtension(o, "ADBE", "1.7", 8, true);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    public void setAutoCollectRevocationInfo(boolean value)
    {
        FAutoCollectRevocationInfo = value;
    }
    
    public void setCollectRevInfoForTimestamps(boolean value)
    {
        FCollectRevInfoForTimestamps = value;
    }
    
    public void setDeepValidation(boolean value)
    {
        FDeepValidation = value;
    }
    
    public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode value)
    {
        FExtensionIdentifierMode = value;
    }
    
    public void setForceCompleteChainValidation(boolean value)
    {
        FForceCompleteChainValidation = value;
    }
    
    public void setIgnoreChainValidationErrors(boolean value)
    {
        FIgnoreChainValidationErrors = value;
    }
    
    public void setIncludeRevocationInfoToAdbeAttribute(boolean value)
    {
        FIncludeRevocationInfoToAdbeAttribute = value;
    }
    
    public void setOfflineMode(boolean Mode)
    {
        FOfflineMode = Mode;
    }
    
    public void setOnAfterSign(TSBPDFAfterSignEvent value)
    {
        value.fpcDeepCopy(FOnAfterSign);
    }
    
    public void setOnBeforeSign(TSBPDFBeforeSignEvent value)
    {
        value.fpcDeepCopy(FOnBeforeSign);
    }
    
    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent value)
    {
        value.fpcDeepCopy(FOnCertValidatorFinished);
    }
    
    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent value)
    {
        value.fpcDeepCopy(FOnCertValidatorPrepared);
    }
    
    public void setOnRemoteSign(TSBPDFRemoteSignEvent value)
    {
        value.fpcDeepCopy(FOnRemoteSign);
    }
    
    public void setPAdESOptions(int value)
    {
        FPAdESOptions = value;
    }
    
    public void setPAdESSignatureType(TSBPAdESSignatureType value)
    {
        FPAdESSignatureType = value;
    }
    
    public void setPredefinedSignatureSize(int value)
    {
        FPredefinedSignatureSize = value;
    }
    
    public final void setRemoteSigningCertIndex(int value)
    {
        getRemoteSigningParams().setCertificateIndex(value);
    }
    
    public void setRemoteSigningMode(boolean value)
    {
        FRemoteSigningMode = value;
    }
    
    public void setReuseCollectedRevocationInfo(boolean value)
    {
        FReuseCollectedRevocationInfo = value;
    }
    
    public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy value)
    {
        FSignatureSizeEstimationStrategy = value;
    }
    
    public void setValidationMoment(Date value)
    {
        FValidationMoment = value;
    }
    

    /**
     * Returns the signature value for the given hash slice. Both license checks must pass before
     * any signing takes place.
     */
    @Override
    public byte[] signHash(byte[] hash, int offset, int len)
    {
        byte[] tmp = null;
        
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        // The remote path is taken only when remote mode is on, params exist and their signature
        // type ordinal is 1. Otherwise signing is local.
        if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
        {
            // Without a remote-sign handler an empty array is returned and no error is raised.
            if (FOnRemoteSign.method.code == null)
                return SBUtils.emptyArray();
            
            // Only the len bytes starting at offset are handed to the handler, and its result is
            // returned unchanged.
            tmp = SBUtils.cloneArray(hash, offset, len);
            hash = FOnRemoteSign.invoke(this, tmp);
            byte[][] tmpHolder = new byte[1][];
            ArrayHelper.initEmptyArrays(tmpHolder, 0);
            tmpHolder[0] = tmp;
            SBUtils.releaseArray(tmpHolder);
        }
        else
            hash = internalSignHash(hash, offset, len, false);
        
        
        return hash;
    }
    
}
