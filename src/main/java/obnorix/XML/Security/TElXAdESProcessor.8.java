package obnorix.XML.Security;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

/**
 * Base for XAdES processing that resolves certificates, CRLs and OCSP responses referenced from
 * qualifying properties. It checks the in-memory caches first, then the retrieve events, and
 * passes objects to the store events. loadPKICache is called before every lookup.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
    protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
    protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
    protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();
    protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();
    protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();
    protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
    /**
     * Version and form both start at 1. Later code compares them numerically or through
     * xAdESFormGreaterOrEqual and isExtendedXAdESForm.
     */
    protected short FXAdESVersion =1;
    protected short FXAdESForm =1;


    protected TElXMLSignerRole FSignerRole = null;
    protected TElCustomCertStorage FSigningCertificates = null;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TElXMLKeyInfo FKeyInfo = null;

    /**
     * On return CRL[0] is null when neither the cache nor the handler yields a CRL matching
     * CRLRef. The first cached match wins.
     */
    public final void doRetrieveCRL(String Uri, TElXMLCRLRef CRLRef, TElAbstractCRL[] CRL)
    {
        boolean LReleaseObj = false;

        CRL[0] = null;
        loadPKICache();
        int lIndex = -1;
        int lIndexFound = -1;
        // With an empty cache t1 is -1, so the do-while body never runs.
        int t1 = ((FCachedCRLs.getCount()-1)|0);
        if (0 <= t1)
        {
            do
            {
                 ++lIndex;
                if (CRLRef.isMatch(FCachedCRLs.getCRL((int)lIndex)))
                {
                    CRL[0] = FCachedCRLs.getCRL((int)lIndex);
                    return;
                }
            }
            while (!(lIndex >= t1));
        }
        if (FOnRetrieveCRL.method.handler != null)
        {
            TElXAdESRetrieveCRLEventParams LParams = new TElXAdESRetrieveCRLEventParams();
            TElAbstractCRL LCRL;
            try
            {
                LParams.CRL = null;
                LParams.ReleaseObj = false;

                FOnRetrieveCRL.invoke(this, Uri, CRLRef, LParams);
                LCRL = LParams.CRL;
                LReleaseObj = LParams.ReleaseObj;
            }
            finally
            {
                // Params are freed even if the handler throws. LCRL and LReleaseObj are copied out
                // first because LParams is unusable afterwards.
                Object[] tmpObject1 = {LParams};
		SBUtils.freeAndNil(tmpObject1);
		LParams = (TElXAdESRetrieveCRLEventParams)tmpObject1[0];
            }

            if (LCRL != null)
            {
                // The match check runs before anything is cached, so a mismatched CRL from the
                // handler never enters FCachedCRLs and the call fails with error 726289.
                if (!CRLRef.isMatch(LCRL))
                    throw new EElXMLAdESError((int)726289, "Retrieved CRL does not match specified CRLRef.");
                int lIndex1 = -1;
                int t2 = ((FCachedCRLs.getCount()-1)|0);
                if (0 <= t2)
                {
                    do
                    {
                         ++lIndex1;
                        // Duplicates are found with sameCRL rather than by object identity, so an
                        // equal CRL from the handler reuses the cached entry.
                        if (FCachedCRLs.getCRL((int)lIndex1).sameCRL((TElAbstractCRL)LCRL, (boolean)true)) {
                            lIndexFound = (int)lIndex1;
                            break;
                        }
                    }
                    while (!(lIndex1 >= t2));
                }
                if (lIndexFound < 0)
                {
                    // The count is taken before add, so it is the index of the new entry only if
                    // add appends at the end.
                    lIndexFound = ((FCachedCRLs.getCount())|0);
                    FCachedCRLs.add((TElAbstractCRL)LCRL);
                }
                // The result is always read back from the cache rather than taken from the
                // handler, so duplicates resolve to the entry already cached.
                CRL[0] = FCachedCRLs.getCRL((int)lIndexFound);
                // ReleaseObj lets the handler hand over ownership; the handler's object is freed
                // only after it has been added to the cache and the result has been read back.
                if (LReleaseObj)
                {
                    Object[] tmpObject0 = {LCRL};
		    SBUtils.freeAndNil(tmpObject0);
		    LCRL = (TElAbstractCRL)tmpObject0[0];
                }
            }
        }
    }

    /**
     * Looks up the certificate in the cache by the criteria below, then tries the handler, then
     * doCertificateNeeded. A handler result that fails CertID.isMatch throws error 726288.
     */
    public final void doRetrieveCertificate(String Uri, TElXMLCertID CertID, TElX509Certificate[] Certificate)
    {
        boolean LReleaseObj = false;

        Certificate[0] = null;
        loadPKICache();
        TElCertificateLookup LLookup = new TElCertificateLookup(null);
        try
        {
            // Match cached certificates by issuer, serial number and digest
            LLookup.setCriteria( 5121);
            LLookup.setOptions((short)7);
            LLookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            LLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            LLookup.getIssuerRDN().assign(CertID.getIssuerSerial().getIssuerRDN());
            LLookup.setSerialNumber(CertID.getIssuerSerial().getSerialNumber());

            int lIndex = FCachedCertificates.findFirst((TElCertificateLookup)LLookup);
            if (lIndex < 0)
            {
                if (FOnRetrieveCertificate.method.handler != null)
                {
                    TElXAdESRetrieveCertificateEventParams LParams = new TElXAdESRetrieveCertificateEventParams();
                    TElX509Certificate LCert;
                    try
                    {
                        LParams.Certificate = null;
                        LParams.ReleaseObj = false;

                        FOnRetrieveCertificate.invoke(this, Uri, CertID, LParams);
                        LCert = LParams.Certificate;
                        LReleaseObj = LParams.ReleaseObj;
                    }
                    finally
                    {
                        Object[] tmpObject3 = {LParams};
			SBUtils.freeAndNil(tmpObject3);
			LParams = (TElXAdESRetrieveCertificateEventParams)tmpObject3[0];
                    }

                    if (LCert != null)
                    {
                        if (!CertID.isMatch(LCert))
                            throw new EElXMLAdESError((int)726288, "Retrieved certificate does not match specified CertID.");


                        // Unlike CRLs, certificates are deduplicated by indexOf on the storage.
                        int lIndex1 = FCachedCertificates.indexOf(LCert);
                        if (lIndex1 < 0)
                        {
                            lIndex1 = ((FCachedCertificates.getCount())|0);
                            FCachedCertificates.add((TElX509Certificate)LCert, (boolean)true);
                        }

                        Certificate[0] = FCachedCertificates.getCertificate((int)lIndex1);
                        if (LReleaseObj)
                        {
                            Object[] tmpObject2 = {LCert};
			    SBUtils.freeAndNil(tmpObject2);
			    LCert = (TElX509Certificate)tmpObject2[0];
                        }
                    }
                }

                // doCertificateNeeded runs on every cache miss, even when the handler above
                // already supplied a certificate. It receives that certificate as its starting
                // value and may replace it; when nothing was found it starts from null.
                TElX509Certificate[] FPCV_Certificate = new TElX509Certificate[] {Certificate[0]};
                doCertificateNeeded((TElCertificateLookup)LLookup, FPCV_Certificate);
                Certificate[0] = FPCV_Certificate[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate((int)lIndex);
        }
        finally
        {
            Object[] tmpObject4 = {LLookup};
	    SBUtils.freeAndNil(tmpObject4);
	    LLookup = (TElCertificateLookup)tmpObject4[0];
        }
    }

    /**
     * V2 identifiers carry only a digest, so the lookup cannot use issuer and serial number.
     */
    public final void doRetrieveCertificateV2(String Uri, TElXMLCertIDV2 CertIDV2, TElX509Certificate[] Certificate)
    {
        boolean LReleaseObj = false;

        Certificate[0] = null;
        loadPKICache();
        TElCertificateLookup LLookup = new TElCertificateLookup(null);
        try
        {
            // Match cached certificates by digest only
            LLookup.setCriteria( 4096);
            LLookup.setOptions((short)7);
            LLookup.setCertificateHash(CertIDV2.getCertDigest().getDigestValue());
            LLookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertIDV2.getCertDigest().getDigestMethod())));
            int lIndex = FCachedCertificates.findFirst((TElCertificateLookup)LLookup);
            if (lIndex < 0)
            {
                if (FOnRetrieveCertificateV2.method.handler != null)
                {
                    TElXAdESRetrieveCertificateEventParams LParams = new TElXAdESRetrieveCertificateEventParams();
                    TElX509Certificate LCert;
                    try
                    {
                        LParams.Certificate = null;
                        LParams.ReleaseObj = false;

                        FOnRetrieveCertificateV2.invoke(this, Uri, CertIDV2, LParams);
                        LCert = LParams.Certificate;
                        LReleaseObj = LParams.ReleaseObj;
                    }
                    finally
                    {
                        Object[] tmpObject6 = {LParams};
			SBUtils.freeAndNil(tmpObject6);
			LParams = (TElXAdESRetrieveCertificateEventParams)tmpObject6[0];
                    }

                    if (LCert != null)
                    {
                        if (!CertIDV2.isMatch(LCert))
                            throw new EElXMLAdESError((int)726288, "Retrieved certificate does not match specified CertID.");


                        int lIndex1 = FCachedCertificates.indexOf(LCert);
                        if (lIndex1 < 0)
                        {
                            lIndex1 = ((FCachedCertificates.getCount())|0);
                            FCachedCertificates.add((TElX509Certificate)LCert, (boolean)true);
                        }

                        Certificate[0] = FCachedCertificates.getCertificate((int)lIndex1);
                        if (LReleaseObj)
                        {
                            Object[] tmpObject5 = {LCert};
			    SBUtils.freeAndNil(tmpObject5);
			    LCert = (TElX509Certificate)tmpObject5[0];
                        }
                        // Unlike doRetrieveCertificate, a certificate from the V2 handler returns
                        // here, so doCertificateNeeded only runs when the handler is absent or
                        // returns null.
                        return;
                    }
                }

                TElX509Certificate[] FPCV_Certificate1 = new TElX509Certificate[] {Certificate[0]};
                doCertificateNeeded((TElCertificateLookup)LLookup, FPCV_Certificate1);
                Certificate[0] = FPCV_Certificate1[0];
            }
            else
                Certificate[0] = FCachedCertificates.getCertificate((int)lIndex);
        }
        finally
        {
            Object[] tmpObject7 = {LLookup};
	    SBUtils.freeAndNil(tmpObject7);
	    LLookup = (TElCertificateLookup)tmpObject7[0];
        }
    }

    /**
     * Same flow as doRetrieveCRL. The first cached response matching OCSPRef wins, and a
     * mismatched handler result throws error 726290.
     */
    public final void doRetrieveOCSPResponse(String Uri, TElXMLOCSPRef OCSPRef, TElOCSPResponse[] Response)
    {
        boolean LReleaseObj = false;

        Response[0] = null;
        loadPKICache();
        int lIndex = -1;
        int t8 = ((FCachedOCSPResponses.getCount()-1)|0);
        if (0 <= t8)
        {
            do
            {
                 ++lIndex;
                if (OCSPRef.isMatch(FCachedOCSPResponses.getResponse((int)lIndex)))
                {
                    Response[0] = FCachedOCSPResponses.getResponse((int)lIndex);
                    return;
                }
            }
            while (!(lIndex >= t8));
        }
        if (FOnRetrieveOCSPResponse.method.handler != null)
        {
            TElXAdESRetrieveOCSPResponseEventParams LParams = new TElXAdESRetrieveOCSPResponseEventParams();
            TElOCSPResponse LOCSPResponse;
            try
            {
                LParams.OCSPResponse = null;
                LParams.ReleaseObj = false;

                FOnRetrieveOCSPResponse.invoke(this, Uri, OCSPRef, LParams);
                LOCSPResponse = LParams.OCSPResponse;
                LReleaseObj = LParams.ReleaseObj;
            }
            finally
            {
                Object[] tmpObject10 = {LParams};
		SBUtils.freeAndNil(tmpObject10);
		LParams = (TElXAdESRetrieveOCSPResponseEventParams)tmpObject10[0];
            }

            if (LOCSPResponse != null)
            {
                if (!OCSPRef.isMatch(LOCSPResponse))
                    throw new EElXMLAdESError((int)726290, "Retrieved OCSP response does not match specified OCSPRef.");


                // Here add returns the new index directly, so no count snapshot is needed.
                int lIndex1 = FCachedOCSPResponses.indexOf(LOCSPResponse);
                if (lIndex1 < 0)
                    lIndex1 = FCachedOCSPResponses.add((TElOCSPResponse)LOCSPResponse);

                Response[0] = FCachedOCSPResponses.getResponse((int)lIndex1);
                if (LReleaseObj)
                {
                    Object[] tmpObject9 = {LOCSPResponse};
		    SBUtils.freeAndNil(tmpObject9);
		    LOCSPResponse = (TElOCSPResponse)tmpObject9[0];
                }
            }
        }
    }

    /**
     * Without a handler the reference stays EmptyXMLString; otherwise it is whatever the handler
     * returns.
     */
    public final void doStoreCRL(TElAbstractCRL CRL, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreCRL.method.handler != null)
        ref[0] = FOnStoreCRL.invoke(this, CRL);
    }

    public final void doStoreCertificate(TElX509Certificate Certificate, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreCertificate.method.handler != null)
        ref[0] = FOnStoreCertificate.invoke(this, Certificate);
    }

    public final void doStoreOCSPResponse(TElOCSPResponse Response, String[] ref)
    {
        ref[0] = SBXMLDefs.EmptyXMLString;
        if (FOnStoreOCSPResponse.method.handler != null)
        ref[0] = FOnStoreOCSPResponse.invoke(this, Response);
    }

    /**
     * Creates the unsigned property containers if missing. It throws error 726285 when there are
     * no qualifying properties or their element is null.
     */
    public final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter Formatter)
    {
        if ((FQualifyingProperties != null) && (FQualifyingProperties.getXMLElement() != null))
        {
            if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
            {
                TElXMLDOMDocument Document = FQualifyingProperties.getXMLElement().getOwnerDocument();
                // UnsignedProperties must exist before UnsignedSignatureProperties can be nested
                // under it, so this block always runs first. Each block is skipped when its
                // element already exists.
                if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
                {
                    // The formatter is reinitialised for each parent because the two insertions go
                    // under different elements.
                    reInitFormatter(Formatter, FQualifyingProperties.getXMLElement());
                    TElXMLDOMNode LastChild = FQualifyingProperties.getXMLElement().getLastChild();
                    // A trailing whitespace-only text node keeps its place after the new element
                    if ((LastChild != null) && (LastChild.getNodeType() == 3) && SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim( LastChild.getNodeValue())))
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getXMLElement(), LastChild, FQualifyingProperties.getUnsignedProperties(), Document);
                    else
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), Document);
                }
                if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
                {
                    reInitFormatter(Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
                    TElXMLDOMNode LastChild = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
                    if ((LastChild != null) && (LastChild.getNodeType() == 3) && SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim( LastChild.getNodeValue())))
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), LastChild, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), Document);
                    else
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(), FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), Document);
                }
            }
        }
        else
        throw new EElXMLAdESError((int)726285, "QualifyingProperties object not found (or signature is not calculated).");

    }

    /**
     * Results are appended to CRLStorage in this order: revocation values, then revocation refs,
     * then time-stamp validation data. Each source is gated by form or version.
     */
    public void extractAllCRLs(TElCustomCRLStorage CRLStorage)
    {

        if (FQualifyingProperties != null)
        {

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                SBXMLAdESIntf.extractCRLsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues(), CRLStorage);
                // Attribute revocation values are read only from version 3.
                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractCRLsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues(), CRLStorage);
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5))
            {
                extractCRLsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs(), CRLStorage);
                // Attribute revocation refs are skipped only for version 1.
                if (FXAdESVersion != 1)
                    extractCRLsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs(), CRLStorage);
            }

            if (FXAdESVersion >= 4)
            {
                // From version 4 each time-stamp validation entry may carry its own revocation
                // values.
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                int t11 = ((TimeStampValidationDataList.getCount()-1)|0);
                if (0 <= t11)
                {
                    int i = -1;
                    do
                    {
                        ++i;
                        SBXMLAdESIntf.extractCRLsFromRevocationValues(TimeStampValidationDataList.getTimeStampValidationData((int)i).getRevocationValues(), CRLStorage);
                    }
                    while (!(i >= t11));
                }
            }
        }
    }

    /**
     * Order: KeyInfo, signing certificates, certified roles, then qualifying properties.
     */
    public void extractAllCertificates(TElCustomCertStorage CertStorage)
    {
        int i = 0;

        if (FKeyInfo != null)
            FKeyInfo.extractAllCertificates(CertStorage);

        if (FSigningCertificates != null)
        {
            i = -1;
            int t12 = ((FSigningCertificates.getCount()-1)|0);
            if (0 <= t12)
            {
                do
                {
                     ++i;
                    TElX509Certificate C = FSigningCertificates.getCertificate((int)i);
                    // Certificates already in CertStorage are skipped.
                    if (CertStorage.indexOf(C) < 0)
                        CertStorage.add((TElX509Certificate)C, (boolean)true);
                }
                while (!(i >= t12));
            }
        }

        if ((FSignerRole != null) && (!FSignerRole.isEmpty()))
            try
            {
                i = -1;
                int t13 = ((FSignerRole.getCertifiedRoles().getCount()-1)|0);
                if (0 <= t13)
                {
                    do
                    {
                         ++i;
                        TElX509Certificate C = FSignerRole.getCertifiedRoles().getCertificate((int)i);
                        if (CertStorage.indexOf(C) < 0)
                            CertStorage.add((TElX509Certificate)C, (boolean)true);
                    }
                    while (!(i >= t13));
                }
            }
            catch (java.lang.Exception tmpException)
            {
                // Errors while reading certified roles are passed to defaultExceptionHandler and
                // rethrown only when it returns true; otherwise extraction continues with the
                // qualifying properties.
                if (SBBaseClasses.defaultExceptionHandler(tmpException, getInternalObjectID()))
                    throw tmpException;
            }

        if (FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                SBXMLAdESIntf.extractCertsFromCertificateValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues(), CertStorage);
                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractCertsFromCertificateValues(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues(), CertStorage);
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5))
            {
                // Extended forms keep refs in the V2 containers, so exactly one of the two ref
                // lists is read.
                if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                    extractCertsFromCertificateRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs(), CertStorage);
                else
                    extractCertsFromCertificateRefsV2(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2(), CertStorage);

                // The else binds to the inner isExtendedXAdESForm test, so version 1 skips
                // attribute certificate refs in both the V1 and V2 forms.
                if (FXAdESVersion != 1)
                    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm))
                        extractCertsFromCertificateRefs(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs(), CertStorage);
                    else
                        extractCertsFromCertificateRefsV2(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2(), CertStorage);
            }

            if (FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                // A null list is tolerated here and simply yields no certificates.
                if (TimeStampValidationDataList != null)
                {
                    i = -1;
                    int t14 = ((TimeStampValidationDataList.getCount()-1)|0);
                    if (0 <= t14)
                    {
                        do
                        {
                             ++i;
                            SBXMLAdESIntf.extractCertsFromCertificateValues(TimeStampValidationDataList.getTimeStampValidationData((int)i).getCertificateValues(), CertStorage);
                        }
                        while (!(i >= t14));
                    }
                }
            }
        }
    }

}
