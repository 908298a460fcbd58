package obnorix.PDF.AdES;

import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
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
    protected boolean FCollectRevInfoForTimestamps;
    protected boolean FAutoCollectRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
    protected boolean FDeepValidation;
    protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
    protected boolean FForceCompleteChainValidation;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FIncludeRevocationInfoToAdbeAttribute;
    protected boolean FLegacyNonDetachedSig;
    protected boolean FOfflineMode;
    protected int FPAdESOptions;
    protected TSBPAdESSignatureType FPAdESSignatureType;
    protected boolean FReuseCollectedRevocationInfo;
    protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
    protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
    protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
    protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
    protected Date FValidationMoment;
    protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
    protected int FPredefinedSignatureSize;
    protected boolean FRemoteSigningMode;
    protected boolean FCMSLoaded;
    protected TElRemoteSigningParams FRemoteSigningParams;

    public void setOnRemoteSign(TSBPDFRemoteSignEvent value) { value.fpcDeepCopy(FOnRemoteSign); }
    protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();

    protected String FValidationMessage;
    protected TSBCMSAdvancedSignatureValidity FValidationDetails;
    protected Date FVRITime;
    protected TElPDFPublicKeyRevocationInfo FVRIRevocationInfo;
    protected TElClientTSPInfo FVRITimestamp;
    protected TElClientTSPInfo FDocTimestamp;
    protected TElMemoryStream FCMSStream;
    protected TElMemoryStream FCMSDataStream;
    protected TElSignedCMSMessage FCMS;

    public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode value) 
    { 
        FExtensionIdentifierMode = value;  
    }

    public void setOfflineMode(boolean value) { 
    	FOfflineMode = value; 
    }

    public void setPAdESOptions(int value) 
    { 
        FPAdESOptions = value; 
    }

    public void setPAdESSignatureType(TSBPAdESSignatureType value) 
    { 
    	FPAdESSignatureType = value; 
    }

    public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy value) 
    { 
    	FSignatureSizeEstimationStrategy = value; 
    }
    
    public void setPredefinedSignatureSize(int value)
    { 
        FPredefinedSignatureSize = value; 
    }
    
    public void setReuseCollectedRevocationInfo(boolean value) { FReuseCollectedRevocationInfo = value; }

    public void setValidationMoment(Date value) 
    { 
        FValidationMoment = value; 
    }

    public void setOnAfterSign(TSBPDFAfterSignEvent value) { value.fpcDeepCopy(FOnAfterSign); }

    public void setOnBeforeSign(TSBPDFBeforeSignEvent value)
    { 
        value.fpcDeepCopy(FOnBeforeSign); 
    }

    public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent value) { value.fpcDeepCopy(FOnCertValidatorFinished); }

    public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent value) { value.fpcDeepCopy(FOnCertValidatorPrepared); }

    public void setRemoteSigningMode(boolean value)
    { 
        FRemoteSigningMode = value; 
    }
    
    public final void setRemoteSigningCertIndex(int value){ getRemoteSigningParams().setCertificateIndex(value); }

    public void setAutoCollectRevocationInfo(boolean value) 
    { 
        FAutoCollectRevocationInfo = value; 
    }

    public void setCollectRevInfoForTimestamps(boolean value) { FCollectRevInfoForTimestamps = value; }

    public void setDeepValidation(boolean value) 
    { 
        FDeepValidation = value;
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

    @Override
    public void loadCustomSignatureProps(TElPDFDictionary dictionary, short s)
    {
        $SBPAdES$$_fpc_nestedvars$102 nested = new $SBPAdES$$_fpc_nestedvars$102();
        nested.$self = this;
        super.loadCustomSignatureProps(dictionary, s);
        // The SubFilter decides the signature type. adbe.pkcs7.sha1 is treated as basic but marked
        // legacy non-detached, which stops loadCMS from attaching detached content. Any SubFilter
        // not listed here is rejected.
        if (SBStrUtils.compareStr(nested.$self.FSubfilter, "adbe.pkcs7.detached") == 0)
        {
            nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            nested.$self.FLegacyNonDetachedSig = false;
        }
        else if (SBStrUtils.compareStr(nested.$self.FSubfilter, "adbe.pkcs7.sha1") == 0)
        {
            nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            nested.$self.FLegacyNonDetachedSig = true;
        }
        else
        {
            if ((SBStrUtils.compareStr(nested.$self.FSubfilter, "ETSI.CAdES.detached") == 0) || (SBStrUtils.compareStr(nested.$self.FSubfilter, "PBAD.PAdES") == 0))
            {
                nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
            }
            else if (SBStrUtils.compareStr(nested.$self.FSubfilter, "ETSI.RFC3161") == 0)
            {
                nested.$self.FPAdESSignatureType = TSBPAdESSignatureType.pastDocumentTimestamp;
                // Only document timestamps load their timestamp here. This happens before the VRI
                // info and the CMS are read.
                $loadCustomSignatureProps$526$loadTimestamp(nested);
            }
            else
            {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B012D, "Unsupported security handler subfilter (%s)", nested.$self.FSubfilter);
            }
        }
        // VRI information is extracted before the CMS is loaded. The CMS is then opened without
        // detached content.
        nested.$self.extractInfoFromVRI();
        nested.$self.loadCMS(null, 0, 0);
    }

    public final void loadCMS(byte[] contentArray, int contentOffset, int contentLength)
    {
        $SBPAdES$$_fpc_nestedvars$104 nested = new $SBPAdES$$_fpc_nestedvars$104();
        byte[] s = new byte[0];
        try
        {
            int l;
            TElASN1ConstrainedTag C = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Only the first encoded ASN.1 element of FSignature is parsed and copied. Any
                // bytes after it, such as padding in the reserved Contents area, never reach the
                // CMS parser.
                l = C.loadFromBufferSingle(FSignature);
                if (l == -1)
                    throw new EElPDFPublicKeySecurityHandlerError(0x000B0207, "Invalid CMS data");
                s = (byte[]) ArrayHelper.resizeArray(s, new byte[l], false, true);
                SBBufferUtils.sbMove(FSignature, 0, s, 0, l);
            }
            finally
            {
                Object[] tagHolder = {C};
                SBUtils.freeAndNil(tagHolder);
                C = (TElASN1ConstrainedTag) tagHolder[0];
            }
            $loadCMS$535$writeContentToStream(nested, s, 0, l, FCMSStream);
            // Detached content is attached only when bytes are supplied and the signature is
            // neither a document timestamp nor a legacy adbe.pkcs7.sha1 signature. In all other
            // cases the CMS is opened on its own, as loadCustomSignatureProps does by passing a
            // zero length.
            if ((contentLength > 0) && (FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastDocumentTimestamp.fpcOrdinal()) && ((FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastBasic.fpcOrdinal()) || (!FLegacyNonDetachedSig)))
            {
                $loadCMS$535$writeContentToStream(nested, contentArray, contentOffset, contentLength, FCMSDataStream);
                FCMS.open(FCMSStream, FCMSDataStream, 0L, 0L);
                FCMS.getContent().setContentIsHash(true);
            }
            else
            {
                FCMS.open(FCMSStream, null, 0L, 0L);
            }
            // A CMS with no signer is rejected, because getSignature(0) is used below and
            // elsewhere.
            if (FCMS.getSignatureCount() < 1)
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B0202, "Signature not found");
            // For a document timestamp, FHashAlgorithm keeps its current value and is not taken
            // from signer 0.
            if (FPAdESSignatureType.fpcOrdinal() != TSBPAdESSignatureType.pastDocumentTimestamp.fpcOrdinal())
                FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
            FCMSLoaded = true;
            // FCMSLoaded is set before the certificates are extracted. If extraction throws, the
            // flag stays true.
            FCMS.extractAllCertificates(FCertificates);
        }
        finally
        {
            // The temporary copy of the signature is released even when parsing or opening the CMS
            // throws.
            byte[][] holder = new byte[1][];
            ArrayHelper.initByteArrays(holder, 0);
            holder[0] = s;
            SBUtils.releaseArray(holder);
        }
    }

    /**
     * Builds in dest the revocation data not yet in the document's DSS. Collected items come
     * first, then custom items. dest is cleared first, so earlier contents are lost.
     */
    public final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo dest)
    {
        boolean useAll = false;
        TElPDFPublicKeyRevocationInfo DSSInfo = getDSSRevocationInfo();

        dest.clear();

        // With poIncludeAllRevInfoToDSS set, every collected item is copied even if the DSS
        // already has it. Custom items are still deduplicated against both the DSS and dest.
        useAll = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;

        for (int i = 0, end = FCollectedRevocationInfo.getCertificates().getCount() - 1; i <= end; i++)
        {
            // A collected certificate is skipped if the CMS or the DSS already holds it, unless
            // useAll is set. Custom certificates below are checked against the DSS and dest, but
            // not against the CMS.
            if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) &&
                (DSSInfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || useAll)
                dest.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }

        for (int i = 0, end = FCustomRevocationInfo.getCertificates().getCount() - 1; i <= end; i++)
        {
            if ((DSSInfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) &&
                (dest.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0))
            {
                dest.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
            }
        }

        // OCSP responses and CRLs follow the same rule as certificates, except that collected
        // items are not checked against the CMS.
        for (int i = 0, end = FCollectedRevocationInfo.getOCSPResponseCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i)) || useAll)
                dest.setOCSPResponse(dest.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }

        for (int i = 0, end = FCustomRevocationInfo.getOCSPResponseCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)) &&
                !dest.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)))
            {
                dest.setOCSPResponse(dest.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
            }
        }

        for (int i = 0, end = FCollectedRevocationInfo.getCRLCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsCRL(FCollectedRevocationInfo.getCRL(i)) || useAll)
                dest.getCRL(dest.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }

        for (int i = 0, end = FCustomRevocationInfo.getCRLCount() - 1; i <= end; i++)
        {
            if (!DSSInfo.containsCRL(FCustomRevocationInfo.getCRL(i)) &&
                !dest.containsCRL(FCustomRevocationInfo.getCRL(i)))
            {
                dest.getCRL(dest.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
            }
        }
    }

    @Override
    public void preInitializeSigning(TElPDFFile fileInstance)
    {
        super.preInitializeSigning(fileInstance);

        // ordinal 1 is the PKCS#7/CMS signature type
        if (getSignatureType().fpcOrdinal() != 1)
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(0x000B0204, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
    }

    @Override
    public void reset()
    {
        super.reset();

        // The CMS is rebuilt with exactly one signer and empty content. Certificate and
        // message-digest attributes are forced on and signing time is forced off, whatever options
        // were set before.
        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
        FCMS.getSignature(0).setSigningOptions(
          (FCMS.getSignature(0).getSigningOptions() |
            (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) &
            ~SBCMS.csoInsertSigningTime);
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        FCMSStream.setLength(0L);
        FCMSDataStream.setLength(0L);

        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCustomRevocationInfo.clear();
        FCollectedRevocationInfo.clear();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBDateUtils.emptyDateTime();
        
        FCMSLoaded = false;

        FDocTimestamp.reset();
        FVRITime = SBDateUtils.emptyDateTime();
        // The VRI timestamp is freed to nil, while the document timestamp object is kept and only
        // reset.
        Object[] timestampHolder = {FVRITimestamp};
        SBUtils.freeAndNil(timestampHolder);
        FVRITimestamp = (TElClientTSPInfo) timestampHolder[0];

        if (FVRIRevocationInfo != null)
            FVRIRevocationInfo.clear();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = "";
        FLegacyNonDetachedSig = false;
        // This replaces all option bits, leaving only DSS compression enabled.
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        FRemoteSigningMode = false;
        // The remote params are freed to nil here, not cleared. signHash treats nil params as "not
        // remote".
        Object[] paramsHolder = {FRemoteSigningParams};
        SBUtils.freeAndNil(paramsHolder);
        FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];

        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }

    @Override
    public void saveCustomSignatureProps(TElPDFDictionary sigDict)
    {
        String tmpStr = "";
        $SBPAdES$$_fpc_nestedvars$92 nested = new $SBPAdES$$_fpc_nestedvars$92();
        nested.$hiddenExts = null;
        nested.$hiddenObj = null;
        nested.$self = this;

        // An ordinal outside 0..2 writes the SubFilter "UNKNOWN".
        tmpStr = "UNKNOWN";
        switch (FPAdESSignatureType.fpcOrdinal())
        {
            case 0:
            {
                tmpStr = "adbe.pkcs7.detached";
                break;
            }
            case 1:
            {
                if ((nested.$self.FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature) == SBPAdES.poCreatePBADCompatibleSignature)
                    tmpStr = "PBAD.PAdES";
                else
                    tmpStr = "ETSI.CAdES.detached";
                break;
            }
            case 2:
            {
                // Document timestamp signatures also get Type DocTimeStamp in the signature
                // dictionary.
                SBPDFCore.addNameObjectToDictionary(sigDict, "Type", "DocTimeStamp");
                tmpStr = "ETSI.RFC3161";
                break;
            }
        }

        SBPDFCore.addNameObjectToDictionary(sigDict, "SubFilter", tmpStr);
        // The temporary SubFilter string is released only after it has been written to the
        // dictionary.
        String[] strHolder = new String[1];
        ArrayHelper.initStrings(strHolder, 0);
        strHolder[0] = tmpStr;
        SBUtils.releaseString(strHolder);

        // Ordinal 0 is peimNoExtensionIdentifier, the reset default, and leaves the catalog
        // untouched.
        if (nested.$self.FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary doc_Catalog = nested.$self.getDocumentCatalog();
            nested.Exts = SBPDFCore.getDictionaryObjectFromDictionary(doc_Catalog, "Extensions", false);
            // When missing, an Extensions dictionary is created in the catalog. If the catalog is
            // held by an indirect object, that object is added to the xref so the changed catalog
            // is written out.
            if (nested.Exts == null)
            {
                nested.Exts = new TElPDFDictionary(nested.$self.FPDFFile);
                nested.Exts.setRender(true);
                doc_Catalog.add(SBUtils.bytesOfString("Extensions"), nested.Exts);
                if (doc_Catalog.getParent() instanceof TElPDFIndirect)
                {
                    TElPDFIndirect temp_ind = (TElPDFIndirect) doc_Catalog.getParent();
                    temp_ind.xrefAdd();
                }
            }
            // Modes 1 and 2 add one developer extension each. Mode 3 adds ADBE with the last flag
            // set. Mode 4 adds both ESIC and ADBE. Any other ordinal adds nothing but still leaves
            // the Extensions dictionary in place.
            switch (nested.$self.FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1:
                {
                    $saveCustomSignatureProps$481$addExtension(nested, "ESIC", "1.7", 2, false);
                    break;
                }
                case 2:
                {
                    $saveCustomSignatureProps$481$addExtension(nested, "ADBE", "1.7", 8, false);
                    break;
                }
                case 3:
                {
                    $saveCustomSignatureProps$481$addExtension(nested, "ADBE", "1.7", 8, true);
                    break;
                }
                case 4:
                {
                    $saveCustomSignatureProps$481$addExtension(nested, "ESIC", "1.7", 2, false);
                    $saveCustomSignatureProps$481$addExtension(nested, "ADBE", "1.7", 8, true);
                    break;
                }
            }
        }
    }

    @Override
    public byte[] signHash(byte[] hashArray, int hashOffset, int hashLength)
    {
        // Two license packages are checked, 5 and then 1. The checks fail only when a license key
        // is set and lacks the package.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        byte[] result = null;

            // The remote path is used only when remote mode is on, remote params exist and their
            // signature type ordinal is 1. After reset the params are nil, so signing falls back
            // to internalSignHash.
            if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
            {
                result = SBUtils.emptyArray();
                // With no remote-sign callback assigned, an empty signature is returned instead of
                // raising an error.
                if (FOnRemoteSign.method.callback != null)
                {
                    // The callback gets a copy holding exactly hashLength bytes from hashOffset.
                    // The copy is released once the callback returns.
                    byte[] hashCopy = SBBufferUtils.cloneArray(hashArray, hashOffset, hashLength);
                    result = FOnRemoteSign.invoke(this, hashCopy);
                    byte[][] hashCopyHolder = new byte[1][];
                    ArrayHelper.initByteArrays(hashCopyHolder, 0);
                    hashCopyHolder[0] = hashCopy;
                    SBUtils.releaseArray(hashCopyHolder);
                }
            }
            else
                result = internalSignHash(hashArray, hashOffset, hashLength, false);
            return result;
        
    }
}
