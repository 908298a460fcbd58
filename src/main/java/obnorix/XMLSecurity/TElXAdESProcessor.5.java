package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
    protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
    protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
    protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
    protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
    protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();
    protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
    protected TElX509Certificate FCachedSignerCertificate = null;
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected ArrayList FCachedOCSPResponses = new ArrayList();
    protected boolean FCacheLoaded = false;
    protected boolean FIgnoreChainValidationErrors = false;
    protected int FGracePeriod = 0;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLSignerRole FSignerRole = null;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TElXMLKeyInfo FKeyInfo = null;
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;
    
    /**
     * Validates the signing certificate, collects its validation data and adds it to the signature's
     * unsigned signature properties.
     * @param SigningCertificate The signing certificate; when null, it is taken from the signature. 
     * @param IncludeCertificateValues Include certificate values into signature. 
     * @param IncludeCRLValues Include CRL values into signature. 
     * @param IncludeOCSPValues Include OCSP values into signature. 
     * @param IncludeAttributeAuthoritiesCertificateValues Include Attribute Authorities certificate values into signature. 
     * @param IncludeAttributeAuthoritiesCRLValues Include Attribute Authorities CRL values into signature. 
     * @param IncludeAttributeAuthoritiesOCSPValues Include Attribute Authorities OCSP values into signature. 
     * @param ExcludeKeyInfoCertificates Exclude certificate values contained in the KeyInfo structure. 
     * @param Formatter The XML formatter. 
     * @return The validation result of the collected certificate chains. 
     */
    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate SigningCertificate, boolean IncludeCertificateValues, boolean IncludeCRLValues, boolean IncludeOCSPValues,
            boolean IncludeAttributeAuthoritiesCertificateValues, boolean IncludeAttributeAuthoritiesCRLValues, boolean IncludeAttributeAuthoritiesOCSPValues, boolean ExcludeKeyInfoCertificates,
            TElXMLCustomFormatter Formatter)
    {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        
        TSBCertificateValidity LastChainValidity = TSBCertificateValidity.cvOk;
        TSBXAdESValidity lCertOrCRLsComplete = TSBXAdESValidity.xsvIncomplete;
        // Reset on every call, so a value left over from an earlier call is never reported.
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        TElX509Certificate lSigningCertificate;
        TElMemoryCertStorage lCertStorage;
        TElMemoryCRLStorage lCRLStorage;
        ArrayList lOCSPStorage;
        if (IncludeCertificateValues || IncludeCRLValues || IncludeOCSPValues)
        {
            // A signature already in a form above 7 cannot take these lower-form properties.
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            if ((FQualifyingProperties == null) || FQualifyingProperties.getXMLElement() == null)
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
            // The cache is loaded first so getSignerCertificate and the validation below can draw
            // on it.
            loadPKICache();
            // First, find signing certificate and validate it.
            if (SigningCertificate != null)
                lSigningCertificate = SigningCertificate;
            else
            {
                // Signing certificate was not specified. Attempt to get it from the signature.
                lSigningCertificate = getSignerCertificate();
                if (lSigningCertificate == null)
                    throw new EElXMLAdESError(726284, "Signing certificate not found");
            }

            lCertStorage = new TElMemoryCertStorage(null);
            // A null storage means that revocation kind is not collected for the signer.
            if (!IncludeCRLValues)
                lCRLStorage = null;
            else
                lCRLStorage = new TElMemoryCRLStorage();
            if (!IncludeOCSPValues)
                lOCSPStorage = null;
            else
                lOCSPStorage = new ArrayList();
            try
            {
                lCertOrCRLsComplete = validateCertificateAndCollectRevocationInfo(lSigningCertificate, lCertStorage, lCRLStorage, lOCSPStorage);
                // Only ordinal 2, or FIgnoreChainValidationErrors, lets anything be written.
                // Otherwise the signature is left unchanged and the validation result is returned.
                if (lCertOrCRLsComplete.fpcOrdinal() == 2 || FIgnoreChainValidationErrors)
                {
                    // adding Certificate Values
                    if (IncludeCertificateValues)
                    {
                        if (!ExcludeKeyInfoCertificates && FKeyInfo != null)
                        {
                            // The loop walks backwards because remove(I) shifts later entries
                            // down. Counting down keeps the indices still to be visited valid.
                            for (int I = lCertStorage.getCount() - 1; I >= 0; I--)
                            {
                                if (FKeyInfo.isCertificatePresent(lCertStorage.getCertificate(I)))
                                    lCertStorage.remove(I);
                            }
                        }
                        addCertificateValues(lCertStorage, Formatter);
                    }

                    // adding Revocation Values
                    addRevocationValues(lCRLStorage, lOCSPStorage, Formatter);
                    // adding Attribute Authority Revocation Values
                    if (FXAdESVersion >= 3 && !FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0)
                    {
                        if (IncludeAttributeAuthoritiesCertificateValues || IncludeAttributeAuthoritiesCRLValues || IncludeAttributeAuthoritiesOCSPValues)
                        {
                            // The storages are reused for attribute authority data. Clearing them
                            // keeps the signer's chain out of the attribute authority values.
                            lCertStorage.clear();
                            if (lCRLStorage != null)
                                lCRLStorage.clear();
                            if (!IncludeAttributeAuthoritiesCRLValues)
                            {
                                // The one-element array acts as a by-reference argument. Reading
                                // os[0] back gives the local whatever freeAndNil left in that
                                // slot.
                                Object[] os = {lCRLStorage};
                                SBUtils.freeAndNil(os);
                                lCRLStorage = (TElMemoryCRLStorage) os[0];
                            }
                            else
                            if (lCRLStorage == null)
                                lCRLStorage = new TElMemoryCRLStorage();
                            if (lOCSPStorage !=  null)
                            {
                                // The list holds TElOCSPResponse objects that this method frees
                                // itself. Each is freed and its slot nulled before clear, so no
                                // freed response stays reachable.
                                for (int i = 0; i <= lOCSPStorage.getCount() - 1; i++)
                                {
                                    ((TElOCSPResponse)(lOCSPStorage.getItem(i))).Free();
                                    lOCSPStorage.setItem(i, null); 
                                }
                                lOCSPStorage.clear();
                            }

                            if (!IncludeAttributeAuthoritiesOCSPValues)
                            {
                                Object[] os = {lOCSPStorage};
                                SBUtils.freeAndNil(os);
                                lOCSPStorage = (ArrayList) os[0];
                            }
                            else
                            if (lOCSPStorage == null)
                                lOCSPStorage = new ArrayList();
                            for (int i = 0; i <= FSignerRole.getCertifiedRoles().getCount() - 1; i++)
                            {
                                // The next validation call may change FLastCertificateValidity and
                                // its reason. Saving them here lets a passing chain record the
                                // worse of the earlier and new validity and the union of the
                                // reason flags.
                                TSBCertificateValidity PrevCertValidity = FLastCertificateValidity;
                                int PrevCertValidityReason = FLastCertificateValidityReason;
                                TSBXAdESValidity CertValidity = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), lCertStorage,
                                        lCRLStorage, lOCSPStorage);
                                // Ordinal 0 for any attribute authority forces xsvInvalid. Ordinal
                                // 1 only downgrades an ordinal 2 result to xsvIncomplete, so a
                                // result never improves across iterations.
                                if (CertValidity.fpcOrdinal() == 1 && lCertOrCRLsComplete.fpcOrdinal() == 2)
                                    lCertOrCRLsComplete = TSBXAdESValidity.xsvIncomplete;
                                else
                                if (CertValidity.fpcOrdinal() == 0)
                                    lCertOrCRLsComplete = TSBXAdESValidity.xsvInvalid;

                                if (lCertOrCRLsComplete.fpcOrdinal() == 2 || FIgnoreChainValidationErrors)
                                {
                                    FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, PrevCertValidity);
                                    FLastCertificateValidityReason |= PrevCertValidityReason;
                                    // The certified role's own certificate is removed, so it is
                                    // not written again among the attribute authority certificate
                                    // values.
                                    int Idx = lCertStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
                                    if (Idx >= 0)
                                        lCertStorage.remove(Idx);
                                }
                                else
                                    // an attribute authority chain failed: nothing more is added
                                    return lCertOrCRLsComplete;
                            }

                            if (IncludeAttributeAuthoritiesCertificateValues)
                                addAttrAuthoritiesCertValues(lCertStorage, Formatter);
                            addAttributeRevocationValues(lCRLStorage, lOCSPStorage, Formatter);
                        }
                    }
                }
            }
            finally
            {
                if (lOCSPStorage != null)
                {
                    for (int i = 0; i <= lOCSPStorage.getCount() - 1; i++)
                    {
                        ((TElOCSPResponse)(lOCSPStorage.getItem(i))).Free();
                        lOCSPStorage.setItem(i, null);
                    }
                    lOCSPStorage.clear();
                }
                SBUtils.freeAndNil(new Object[] {lOCSPStorage});
                SBUtils.freeAndNil(new Object[] {lCRLStorage});
                SBUtils.freeAndNil(new Object[] {lCertStorage});
            } // finally.

        } // if (IncludeCertificateValues || IncludeCRLValues || IncludeOCSPValues)

        // If none of the three Include flags is set, nothing is validated or written and
        // xsvIncomplete is returned. FLastCertificateValidity is still reset to
        // cvChainUnvalidated.
        result = lCertOrCRLsComplete;
        return result;
    }
    
    /**
     * Waits for customizable grace period. 
     */
    public final void allowGracePeriod()
    {
        // FGracePeriod is in seconds and 0 disables the wait. For example, 30 sleeps 30000 ms.
        if (FGracePeriod != 0)
            SBThreading.sleep(FGracePeriod * 1000);
    }
    
    /**
     * Appends the unsigned property to the signature's UnsignedSignatureProperties element. 
     * @param UnsignedSignatureProperty The unsigned property to append. 
     * @param Formatter The XML formatter. 
     */
    public final void appendUnsignedSignatureProperty(TElXMLAdESElement UnsignedSignatureProperty, TElXMLCustomFormatter Formatter)
    {
        TElXMLCustomElement lUnsignedSignatureProperties;
        TElXMLDOMDocument lDocument;
        TElXMLDOMNode lLastNode;
        // The handler runs before the element is placed in the document, so it can still change
        // the property.
        doBeforeSaveUnsignedProperty(UnsignedSignatureProperty);
        // Creates the UnsignedSignatureProperties container when it does not exist yet, so the
        // lookup below finds it.
        ensureUnsignedSignatureProperties(Formatter);
        lUnsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        // The formatter is reset to the container it is about to write into.
        reInitFormatter(Formatter, lUnsignedSignatureProperties.getXMLElement());
        lDocument = FQualifyingProperties.getXMLElement().getOwnerDocument();
        lLastNode = lUnsignedSignatureProperties.getXMLElement().getLastChild();
        // a trailing whitespace-only text node stays last
        if (lLastNode == null || lLastNode.getNodeType() != 3 || 
               !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lLastNode.getNodeValue())))
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, lUnsignedSignatureProperties.getXMLElement(), 
                    UnsignedSignatureProperty, lDocument);
        else
            TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, lUnsignedSignatureProperties.getXMLElement(), 
                    lLastNode, UnsignedSignatureProperty, lDocument);

    }
    
    /**
     * Purges PKI cache of the instance. 
     */
    public final void clearPKICache()
    {
        if (FCachedOCSPResponses != null)
        {
            // Cached OCSP responses are owned by the cache and freed one by one before the list is
            // cleared.
            for (int i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++)
            {
                ((TElOCSPResponse)(FCachedOCSPResponses.getItem(i))).Free();
                FCachedOCSPResponses.setItem(i, null);
            }
        }
        FCachedOCSPResponses.clear();
        FCachedCRLs.clear();
        FCachedCertificates.clear();
        FCachedSignerCertificate = null;
        // The flag is reset so the cache counts as not loaded again.
        FCacheLoaded = false;
    }
    
    public final void counterSignatureCompleteAsyncSign(TElXMLProcessor Signer, TElDCAsyncState AsyncState)
    {
        TElXMLSigner lSigner;
        // Only a TElXMLSigner can finish an asynchronous signature.
        if (!(Signer instanceof TElXMLSigner))
            throw new EElXMLAdESError(726287, "Signer processor expected");
        if ((FQualifyingProperties == null) || FQualifyingProperties.getXMLElement() == null)
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        lSigner = (TElXMLSigner)(Signer);
        // Completion runs on the document that owns the QualifyingProperties element.
        lSigner.completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), AsyncState);
    }
    
    public final void doAfterCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator Validator, TSBCertificateValidity ChainValidity, int ChainValidityReason)
    {
        // Each do* method does nothing when no handler is assigned.
        if (FOnAfterCertificateValidate.method.handler != null)
            FOnAfterCertificateValidate.invoke(this, Certificate, Validator, ChainValidity, ChainValidityReason);
    }
    
    public final void doBeforeCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator Validator)
    {
        if (FOnBeforeCertificateValidate.method.handler != null)
            FOnBeforeCertificateValidate.invoke(this, Certificate, Validator);
    }
    
    public final void doBeforeSaveUnsignedProperty(TElXMLAdESElement Element)
    {
        if (FOnBeforeSaveUnsignedProperty.method.handler != null)
            FOnBeforeSaveUnsignedProperty.invoke(this, Element);
    }
    
    public final void doCertificateNeeded(TElCertificateLookup Lookup, TElX509Certificate[] Certificate)
    {
        int i;
        // Certificate[0] is null unless the cache or the handler supplies a certificate.
        Certificate[0] = null;
        loadPKICache();
        // With a null Lookup the cache is skipped and only the OnCertificateNeeded handler is
        // asked.
        if (Lookup != null)
        {
            i = FCachedCertificates.findFirst(Lookup);
            if (i >= 0)
            {
                Certificate[0] = FCachedCertificates.getCertificate(i);
                return;
            }
        }

        if (FOnCertificateNeeded.method.handler != null)
        {
            Certificate[0] = FOnCertificateNeeded.invoke(this, Lookup);
            if (Certificate[0] != null)
            {
                i = FCachedCertificates.indexOf(Certificate[0]);
                if (i < 0)
                {
                    // The index is taken before add, as the position a new entry takes at the end.
                    // The caller then receives the cached entry, the same one later lookups
                    // return.
                    i = FCachedCertificates.getCount();
                    FCachedCertificates.add(Certificate[0], true);
                }
                Certificate[0] = FCachedCertificates.getCertificate(i);
            }
        }
    }
    
    public final void doRetrieveCRL(String SignatureID, TElXMLCRLRef CRLRef, TElAbstractCRL[] CRL)
    {
        TElXAdESRetrieveCRLEventParams RetrieveParams;
        TSBBoolean ReleaseObj = new TSBBoolean();
        TElAbstractCRL OriginalCRL;
        int i, idx;
        CRL[0] = null;
        loadPKICache();

        for (i = 0; i <= FCachedCRLs.getCount() - 1; i++)
        {
            if (CRLRef.isMatch(FCachedCRLs.getCRL(i)))
            {
                CRL[0] = FCachedCRLs.getCRL(i);
                return;
            }
        }

        if (FOnRetrieveCRL.method.handler != null)
        {
            RetrieveParams = new TElXAdESRetrieveCRLEventParams();
            try
            {
                RetrieveParams.CRL = null;
                RetrieveParams.ReleaseObj = false;
                FOnRetrieveCRL.invoke(this, SignatureID, CRLRef, RetrieveParams);
                OriginalCRL = RetrieveParams.CRL;
                // ReleaseObj is copied out here because RetrieveParams is freed in the finally
                // block below.
                TSBBoolean.assign(RetrieveParams.ReleaseObj).fpcDeepCopy(ReleaseObj);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {RetrieveParams});
            }

            if (OriginalCRL != null)
            {
                // A CRL from the handler that does not match CRLRef raises an error and is never
                // cached.
                if (!CRLRef.isMatch(OriginalCRL))
                    throw new EElXMLAdESError(726289, "Retrieved CRL does not match specified CRLRef.");
                idx = -1;
                for (i = 0; i <= FCachedCRLs.getCount() - 1; i++)
                {
                    // sameCRL catches a CRL that is already cached, so duplicates are not added
                    // and the cached entry is returned.
                    if (FCachedCRLs.getCRL(i).sameCRL(OriginalCRL, true))
                    {
                        idx = i;
                        break;
                    }
                }

                if (idx < 0)
                {
                    idx = FCachedCRLs.getCount();
                    FCachedCRLs.add(OriginalCRL);
                }
                CRL[0] = FCachedCRLs.getCRL(idx);
                // When the handler set ReleaseObj, its object is freed here. The caller receives
                // the entry held in the cache.
                if (TSBBoolean.assign(ReleaseObj))
                    SBUtils.freeAndNil(new Object[] {OriginalCRL});
            }
        }
    }
    
    public final void doRetrieveCertificate(String SignatureID, TElXMLCertID CertID, TElX509Certificate[] Certificate)
    {
        TElCertificateLookup Lookup;
        TElXAdESRetrieveCertificateEventParams RetrieveParams;
        TSBBoolean ReleaseObj = new TSBBoolean();
        TElX509Certificate OriginalCertificate;
        int i;
        Certificate[0] = null;
        loadPKICache();
        Lookup = new TElCertificateLookup(null);
        try
        {
            // The cached certificate is matched on both the CertID digest and its issuer and
            // serial number.
            Lookup.setCriteria(5121);
            Lookup.setOptions((short) 7);
            Lookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            Lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            Lookup.getIssuerRDN().assign(CertID.getIssuerSerial().getIssuerRDN());
            Lookup.setSerialNumber(CertID.getIssuerSerial().getSerialNumber());
            i = FCachedCertificates.findFirst(Lookup);
            if (i < 0)
            {
                if (FOnRetrieveCertificate.method.handler != null)
                {
                    RetrieveParams = new TElXAdESRetrieveCertificateEventParams();
                    try
                    {
                        RetrieveParams.Certificate = null;
                        RetrieveParams.ReleaseObj = false;
                        FOnRetrieveCertificate.invoke(this, SignatureID, CertID, RetrieveParams);
                        OriginalCertificate = RetrieveParams.Certificate;
                        // ReleaseObj is copied out before RetrieveParams is freed in the finally
                        // block.
                        TSBBoolean.assign(RetrieveParams.ReleaseObj).fpcDeepCopy(ReleaseObj);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {RetrieveParams});
                    }

                    if (OriginalCertificate != null)
                    {
                        // A certificate that does not match CertID raises an error before it
                        // reaches the cache.
                        if (!CertID.isMatch(OriginalCertificate))
                            throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
                        i = FCachedCertificates.indexOf(OriginalCertificate);
                        if (i < 0)
                        {
                            i = FCachedCertificates.getCount();
                            FCachedCertificates.add(OriginalCertificate, true);
                        }
                        Certificate[0] = FCachedCertificates.getCertificate(i);
                        // The caller already holds the cached entry, so the handler's object can
                        // be released here when ReleaseObj asks for it.
                        if (TSBBoolean.assign(ReleaseObj))
                            SBUtils.freeAndNil(new Object[] {OriginalCertificate});
                    }
                }
                TElX509Certificate[] tempVar = new TElX509Certificate[1];
                tempVar[0] = Certificate[0];
                // doCertificateNeeded resets Certificate[0] to null before searching, so a
                // certificate supplied by OnRetrieveCertificate survives this call only if the
                // cache lookup finds it again among the cached certificates; otherwise
                // OnCertificateNeeded gets a chance to supply one.
                doCertificateNeeded(Lookup, tempVar);
                Certificate[0] = tempVar[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate(i);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {Lookup});
        }

    }
    
    public final void doRetrieveCertificateV2(String SignatureID, TElXMLCertIDV2 CertID, TElX509Certificate[] Certificate)
    {
        TElCertificateLookup Lookup;
        TElXAdESRetrieveCertificateEventParams RetrieveParams;
        TSBBoolean ReleaseObj = new TSBBoolean();
        TElX509Certificate OriginalCertificate;
        int i;
        Certificate[0] = null;
        loadPKICache();
        Lookup = new TElCertificateLookup(null);
        try
        {
            // The V2 identifier is matched on the certificate digest alone, with no issuer or
            // serial number.
            Lookup.setCriteria(4096);
            Lookup.setOptions((short) 7);
            Lookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            Lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            i = FCachedCertificates.findFirst(Lookup);
            if (i < 0)
            {
                if (FOnRetrieveCertificateV2.method.handler != null)
                {
                    RetrieveParams = new TElXAdESRetrieveCertificateEventParams();
                    try
                    {
                        RetrieveParams.Certificate = null;
                        RetrieveParams.ReleaseObj = false;
                        FOnRetrieveCertificateV2.invoke(this, SignatureID, CertID, RetrieveParams);
                        OriginalCertificate = RetrieveParams.Certificate;
                        TSBBoolean.assign(RetrieveParams.ReleaseObj).fpcDeepCopy(ReleaseObj);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {RetrieveParams});
                    }

                    if (OriginalCertificate != null)
                    {
                        if (!CertID.isMatch(OriginalCertificate))
                            throw new EElXMLAdESError(726288, "Retrieved certificate does not match specified CertID.");
                        i = FCachedCertificates.indexOf(OriginalCertificate);
                        if (i < 0)
                        {
                            i = FCachedCertificates.getCount();
                            FCachedCertificates.add(OriginalCertificate, true);
                        }
                        Certificate[0] = FCachedCertificates.getCertificate(i);
                        if (TSBBoolean.assign(ReleaseObj))
                            SBUtils.freeAndNil(new Object[] {OriginalCertificate});
                    }
                }

                TElX509Certificate[] tempVar = new TElX509Certificate[1];
                tempVar[0] = Certificate[0];
                // doCertificateNeeded resets Certificate[0] to null first, so a certificate from
                // OnRetrieveCertificateV2 survives only if the digest lookup finds it in the cache
                // again; otherwise OnCertificateNeeded may supply one.
                doCertificateNeeded(Lookup, tempVar);
                Certificate[0] = tempVar[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate(i);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {Lookup});
        }

    }
}
