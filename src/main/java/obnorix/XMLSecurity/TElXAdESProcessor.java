package obnorix.XMLSecurity;

import java.util.Date;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject {

    /**
     * Collects every CRL that the CRL references point to. Each one is fetched through
     * doRetrieveCRL and added to Self.CRLs unless an equal CRL is already there. Returns at once
     * if the reference set is empty.
     */
    public static final void extractAllCRLsAddRevocationRefs(final CRLsContext Self, TElXMLCompleteRevocationRefs RevocationRefs) {
        int i = 0;
        int lastIndex = 0;
        TElAbstractCRL CRL = null;
        if (RevocationRefs.isEmpty()) {
            return;
        }
        lastIndex = RevocationRefs.getCRLRefs().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                // The previously retrieved CRL is passed in as the initial value
                TElAbstractCRL[] crlHolder = new TElAbstractCRL[]{CRL};
                TElXMLCRLRef crlRef = RevocationRefs.getCRLRefs().getCRLRef(i);
                Self.self.doRetrieveCRL(crlRef.getCRLIdentifier().getURI(), crlRef, crlHolder);
                CRL = crlHolder[0];
                // A null result means the reference could not be resolved; it is skipped and no
                // error is raised.
                if (CRL != null) {
                    if (!extractAllCRLsContainCRL(Self, CRL)) {
                        Self.CRLs.add(CRL);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Adds the CRLs embedded in the revocation values, skipping any already present. The CRL
     * objects themselves are stored, not copies.
     */
    public static final void extractAllCRLsAddRevocationValues(final CRLsContext Self, TElXMLRevocationValues RevocationValues) {
        int i = 0;
        int lastIndex = 0;
        TElAbstractCRL CRL = null;
        if (RevocationValues.isEmpty()) {
            return;
        }
        lastIndex = RevocationValues.getCRLValues().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                CRL = RevocationValues.getCRLValues().getCRL(i);
                if (!extractAllCRLsContainCRL(Self, CRL)) {
                    Self.CRLs.add(CRL);
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Linear search with sameCRL. An empty list always yields false.
     */
    public static final boolean extractAllCRLsContainCRL(final CRLsContext Self, TElAbstractCRL CRL) {
        boolean Result = false;
        int i = 0;
        int lastIndex = 0;
        Result = false;
        lastIndex = Self.CRLs.getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                if (Self.CRLs.getCRL(i).sameCRL(CRL, true)) {
                    Result = true;
                    break;
                }
                if (lastIndex <= i) {
                    break;
                }
            } while(true);
        }
        return Result;
    }

    /**
     * Collects the certificates behind CertRefs through doRetrieveCertificate. Duplicates are
     * detected with indexOf before adding.
     */
    public static final void extractAllCertificatesAddCertificateRefs(final CertificatesContext Self, TElXMLCompleteCertificateRefs CertificateRefs) {
        int i = 0;
        int lastIndex = 0;
        TElX509Certificate Certificate = null;
        if (CertificateRefs.isEmpty()) {
            return;
        }
        lastIndex = CertificateRefs.getCertRefs().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                // The previously retrieved certificate is passed in as the initial value
                TElX509Certificate[] certHolder = new TElX509Certificate[]{Certificate};
                TElXMLCertID certID = CertificateRefs.getCertRefs().getCertID(i);
                Self.self.doRetrieveCertificate(certID.getURI(), certID, certHolder);
                Certificate = certHolder[0];
                if (Certificate != null) {
                    if (Self.Certs.indexOf(Certificate) < 0) {
                        Self.Certs.add(Certificate, true);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Same as the version above, but for the V2 certificate ID list, and it goes through
     * doRetrieveCertificateV2.
     */
    public static final void extractAllCertificatesAddCertificateRefsV2(final CertificatesContext Self, TElXMLCertIDListV2 CertificateRefsV2) {
        int i = 0;
        int lastIndex = 0;
        TElX509Certificate Certificate = null;
        if (CertificateRefsV2.isEmpty()) {
            return;
        }
        lastIndex = CertificateRefsV2.getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                TElX509Certificate[] certHolder = new TElX509Certificate[]{Certificate};
                TElXMLCertIDV2 certID = CertificateRefsV2.getCertID(i);
                Self.self.doRetrieveCertificateV2(certID.getURI(), certID, certHolder);
                Certificate = certHolder[0];
                if (Certificate != null) {
                    if (Self.Certs.indexOf(Certificate) < 0) {
                        Self.Certs.add(Certificate, true);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Adds the encapsulated certificates, skipping any that indexOf already finds in Self.Certs.
     */
    public static final void extractAllCertificatesAddCertificateValues(final CertificatesContext Self, TElXMLCertificateValues CertificateValues) {
        int i = 0;
        int lastIndex = 0;
        TElX509Certificate Certificate = null;
        if (CertificateValues.isEmpty()) {
            return;
        }
        lastIndex = CertificateValues.getEncapsulatedX509Certificates().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                Certificate = CertificateValues.getEncapsulatedX509Certificates().getCertificate(i);
                if (Self.Certs.indexOf(Certificate) < 0) {
                    Self.Certs.add(Certificate, true);
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * For OCSPResponsesContext, each retrieved response is stored as a new copy. Duplicates are
     * detected by content with equalsTo, not by object.
     */
    public static final void extractAllOCSPResponsesAddRevocationRefs(final OCSPResponsesContext Self, TElXMLCompleteRevocationRefs RevocationRefs) {
        int i = 0;
        int lastIndex = 0;
        TElOCSPResponse OCSPResponse = null;
        if (RevocationRefs.isEmpty()) {
            return;
        }
        lastIndex = RevocationRefs.getOCSPRefs().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                // The previously retrieved response is passed in as the initial value
                TElOCSPResponse[] responseHolder = new TElOCSPResponse[]{OCSPResponse};
                TElXMLOCSPRef ocspRef = RevocationRefs.getOCSPRefs().getOCSPRef(i);
                Self.self.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responseHolder);
                OCSPResponse = responseHolder[0];
                if (OCSPResponse != null) {
                    if (!extractAllOCSPResponsesContainOCSPResponse(Self, OCSPResponse)) {
                        TElOCSPResponse OCSPRespCopy = new TElOCSPResponse();
                        // The empty copy is put in the list first and then filled by assign.
                        Self.OCSPResponses.add_2(OCSPRespCopy);
                        // Take a copy of the object
                        OCSPRespCopy.assign(OCSPResponse);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * The V2 context stores the retrieved response object itself, without copying it. Duplicates
     * are checked with indexOf instead of equalsTo.
     */
    public static final void extractAllOCSPResponsesAddRevocationRefs(final OCSPResponsesContextV2 Self, TElXMLCompleteRevocationRefs RevocationRefs) {
        int i = 0;
        int lastIndex = 0;
        TElOCSPResponse OCSPResponse = null;
        if (RevocationRefs.isEmpty()) {
            return;
        }
        lastIndex = RevocationRefs.getOCSPRefs().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                TElOCSPResponse[] responseHolder = new TElOCSPResponse[]{OCSPResponse};
                TElXMLOCSPRef ocspRef = RevocationRefs.getOCSPRefs().getOCSPRef(i);
                Self.self.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, responseHolder);
                OCSPResponse = responseHolder[0];
                if (OCSPResponse != null) {
                    if (Self.OCSPResponses.indexOf(OCSPResponse) < 0) {
                        Self.OCSPResponses.add(OCSPResponse);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Copies each embedded OCSP response into Self.OCSPResponses unless an equal response is
     * already there.
     */
    public static final void extractAllOCSPResponsesAddRevocationValues(final OCSPResponsesContext Self, TElXMLRevocationValues RevocationValues) {
        int i = 0;
        int lastIndex = 0;
        TElOCSPResponse OCSPResponse = null;
        if (RevocationValues.isEmpty()) {
            return;
        }
        lastIndex = RevocationValues.getOCSPValues().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                if (!extractAllOCSPResponsesContainOCSPResponse(Self, RevocationValues.getOCSPValues().getOCSPResponse(i))) {
                    OCSPResponse = new TElOCSPResponse();
                    Self.OCSPResponses.add_2(OCSPResponse);
                    // Take a copy of the object
                    OCSPResponse.assign(RevocationValues.getOCSPValues().getOCSPResponse(i));
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * V2 variant: the embedded response objects are added directly, not copied.
     */
    public static final void extractAllOCSPResponsesAddRevocationValues(final OCSPResponsesContextV2 Self, TElXMLRevocationValues RevocationValues) {
        int i = 0;
        int lastIndex = 0;
        TElOCSPResponse OCSPResponse = null;
        if (RevocationValues.isEmpty()) {
            return;
        }
        lastIndex = RevocationValues.getOCSPValues().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                OCSPResponse = RevocationValues.getOCSPValues().getOCSPResponse(i);
                if (Self.OCSPResponses.indexOf(OCSPResponse) < 0) {
                    Self.OCSPResponses.add(OCSPResponse);
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Compares content with equalsTo against every stored response. Returns false when the list is
     * empty.
     */
    public static final boolean extractAllOCSPResponsesContainOCSPResponse(final OCSPResponsesContext Self, TElOCSPResponse OCSPResponse) {
        boolean Result = false;
        int i = 0;
        int lastIndex = 0;
        Result = false;
        lastIndex = Self.OCSPResponses.getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                i++;
                if (OCSPResponse.equalsTo((TElOCSPResponse)Self.OCSPResponses.getItem(i))) {
                    Result = true;
                    break;
                }
                if (lastIndex <= i) {
                    break;
                }
            } while(true);
        }
        return Result;
    }

    /**
     * Rebuilds the formatter's element stack for Node. Ancestors are pushed first, so the order
     * runs from outermost to innermost. The climb stops at the parent of FSignedInfoElement, which
     * is still pushed, or at a node that has no parent. FSignedInfoElement must be set whenever
     * Node has a parent.
     */
    public static final void reInitFormatterBackwardPush(final FormatterContext Self, TElXMLDOMNode Node) {
        if (Node.getParentNode() != null) {
            if (Self.self.FSignedInfoElement.getParentNode() != Node) {
                reInitFormatterBackwardPush(Self, Node.getParentNode());
            }
        }
        // node type 1 is an element node
        if (Node.getNodeType() == 1) {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Self.Formatter, (TElXMLDOMElement)(Node));
        }
    }

    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();

    protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();

    protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();

    protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();

    protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();

    protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();

    protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();

    protected TSBXAdESRetrieveCertificateEvent FOnRetrieveCertificate = new TSBXAdESRetrieveCertificateEvent();

    protected TSBXAdESRetrieveCertificateV2Event FOnRetrieveCertificateV2 = new TSBXAdESRetrieveCertificateV2Event();

    protected TSBXAdESRetrieveCRLEvent FOnRetrieveCRL = new TSBXAdESRetrieveCRLEvent();

    protected TSBXAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse = new TSBXAdESRetrieveOCSPResponseEvent();

    protected TElCustomCertStorage FTrustedCertificates = null;

    protected TElX509Certificate FCachedSignerCertificate = null;

    /**
     * The cached certificates, CRLs and OCSP responses are always owned here and are freed in
     * Destroy.
     */
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);

    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();

    protected ArrayList FCachedOCSPResponses = new ArrayList();

    protected boolean FCacheLoaded = false;

    /**
     * An empty date here means no validation moment has been set.
     */
    protected Date FValidationMoment = SBUtils.emptyDateTime();

    protected boolean FForceCompleteChainValidation = true;

    protected boolean FIgnoreChainValidationErrors = false;

    protected boolean FOfflineMode = false;

    protected int FGracePeriod = 0;

    protected short FTimestampCanonicalizationMethod = 1;

    protected int FIncluded = 0;

    protected int FXAdESOptions = 0;

    protected Date FSigningTime = SBUtils.emptyDateTime();

    protected short FXAdESVersion = 1;

    protected short FXAdESForm = 1;

    protected TElX509CertificateValidator FCertificateValidator = null;

    protected TElXMLSignaturePolicyId FPolicyId = null;

    protected TElXMLSignatureProductionPlace FProductionPlace = null;

    protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;

    protected TElXMLSignerRole FSignerRole = null;

    protected TElXMLSignerRoleV2 FSignerRoleV2 = null;

    protected TElCustomCertStorage FSigningCertificates = null;

    /**
     * When true, Destroy frees FSigningCertificates; otherwise the storage is only dropped.
     */
    protected boolean FOwnSigningCertificates = false;

    protected TElXMLQualifyingProperties FQualifyingProperties = null;

    /**
     * Ownership flag for FQualifyingProperties, handled the same way as FOwnSigningCertificates.
     */
    protected boolean FOwnQualifyingProperties = false;

    protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;

    protected TElXMLDOMElement FSignedInfoElement = null;

    protected TElXMLDOMElement FSignatureValueElement = null;

    protected TElXMLKeyInfo FKeyInfo = null;

    protected TElXMLReferenceList FReferences = null;

    protected Object FObjects = null;

    /**
     * Starts as chain-unvalidated until a validation result is stored.
     */
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;

    protected int FLastCertificateValidityReason = 0;

    public TElXAdESProcessor() {
        this(null);
    }

    public TElXAdESProcessor(EventSender owner) {
    }

    static public void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The PKI cache is cleared before the containers holding it are freed.
        clearPKICache();
        // freeAndNil works through a one-element array, so the field can be written back as null
        // afterwards.
        Object[] ocspResponses = new Object[]{FCachedOCSPResponses};
        SBUtils.freeAndNil(ocspResponses);
        FCachedOCSPResponses = (ArrayList) ocspResponses[0];
        Object[] crls = new Object[]{FCachedCRLs};
        SBUtils.freeAndNil(crls);
        FCachedCRLs = (TElMemoryCRLStorage) crls[0];
        Object[] certificates = new Object[]{FCachedCertificates};
        SBUtils.freeAndNil(certificates);
        FCachedCertificates = (TElMemoryCertStorage) certificates[0];
        // Storage that is not owned belongs to the caller. It must not be freed here, only
        // released by clearing the field.
        if (!FOwnSigningCertificates) FSigningCertificates = null;
        else {
            Object[] signingCertificates = new Object[]{FSigningCertificates};
            SBUtils.freeAndNil(signingCertificates);
            FSigningCertificates = (TElCustomCertStorage) signingCertificates[0];
        }
        if (!FOwnQualifyingProperties) FQualifyingProperties = null;
        else {
            Object[] qualifyingProperties = new Object[]{FQualifyingProperties};
            SBUtils.freeAndNil(qualifyingProperties);
            FQualifyingProperties = (TElXMLQualifyingProperties) qualifyingProperties[0];
        }
        super.Destroy();
    }

    /**
     * Convenience overload that passes a null formatter.
     */
    public final int addArchiveTimestamp(TElCustomTSPClient client) {
        return addArchiveTimestamp(client, null);
    }

    public abstract int addArchiveTimestamp(TElCustomTSPClient client, TElXMLCustomFormatter formatter);

    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certStorage) {
        addAttrAuthoritiesCertValues(certStorage, null);
    }

    /**
     * Adds AttrAuthoritiesCertValues from certStorage. A null or empty storage returns silently,
     * before the form check. The signature's form must not be greater than 7 in
     * xAdESFormGreaterThan terms, and the property may be added only once. The steps run in this
     * order: ensure the container, fill the element, append it, then reload.
     */
    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certStorage, TElXMLCustomFormatter formatter) {
        if (certStorage == null) return;
        if (certStorage.getCount() == 0) return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        TElXMLCertificateValues attrAuthoritiesCertValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
        // An existing XML element means the property was already written, so adding it again is an
        // error.
        if (!(attrAuthoritiesCertValues.getXMLElement() == null)) throw new EElXMLAdESError(726292, "Unsigned signature property already exists.");
        {
            int i = 0, stop = certStorage.getCount() - 1;
            if (i <= stop)
                do {
                    attrAuthoritiesCertValues.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
                    ++i;
                } while (i != stop + 1);
        }
        appendUnsignedSignatureProperty(attrAuthoritiesCertValues, formatter);
        // Reload so the in-memory properties match the element that was just appended.
        reloadUnsignedSignatureProperties();
    }

    public final void addAttributeCertificateRefs(TElCustomCertStorage certStorage) {
        addAttributeCertificateRefs(certStorage, (short) 1, null);
    }

    /**
     * Adds attribute certificate references. The form limit here is 5, not 7. Extended forms use
     * the V2 ID list; the others use CompleteCertificateRefs. Each certificate is first passed to
     * doStoreCertificate, and the URI it returns is written into that certificate's reference.
     */
    public final void addAttributeCertificateRefs(TElCustomCertStorage certStorage, short idType, TElXMLCustomFormatter formatter) {
        TElXMLCompleteCertificateRefs attributeCertificateRefs = null;
        TElXMLCertIDListV2 attributeCertificateRefsV2 = null;
        String newUri = "";
        if (certStorage == null) return;
        if (certStorage.getCount() == 0) return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
            attributeCertificateRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs();
            if (!(attributeCertificateRefs.getXMLElement() == null)) throw new EElXMLAdESError(726292, "Unsigned signature property already exists.");
        } else {
            attributeCertificateRefsV2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2();
            if (!(attributeCertificateRefsV2.getXMLElement() == null)) throw new EElXMLAdESError(726292, "Unsigned signature property already exists.");
        }
        {
            int i = 0, stop = certStorage.getCount() - 1;
            if (i <= stop)
                do {
                    TElX509Certificate Cert = certStorage.getCertificate(i);
                    // Reset for each certificate so the handler starts with an empty URI rather
                    // than the previous certificate's URI.
                    newUri = "";
                    // doStoreCertificate returns the certificate's URI through the array
                    String[] t1 = new String[]{newUri};
                    doStoreCertificate(Cert, t1);
                    newUri = t1[0];
                    // The branch must match the one above, since only the matching list object was
                    // fetched; the other is still null.
                    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
                        int idx = attributeCertificateRefs.getCertRefs().addCertificate(certStorage.getCertificate(i), idType, (FXAdESOptions & 1) == 1, FXAdESVersion);
                        TElXMLCertID certRef = attributeCertificateRefs.getCertRefs().getCertID(idx);
                        certRef.setURI(newUri);
                    } else {
                        TElXMLCertIDV2 certRefV2 = attributeCertificateRefsV2.getCertID(attributeCertificateRefsV2.addCertificate(certStorage.getCertificate(i), idType, FXAdESVersion));
                        certRefV2.setURI(newUri);
                    }
                    ++i;
                } while (i != stop + 1);
        }
        SBUtils.releaseString(new String[]{newUri});
        // The element that is appended must be the same V1 or V2 list that was filled.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) appendUnsignedSignatureProperty(attributeCertificateRefs, formatter); else appendUnsignedSignatureProperty(attributeCertificateRefsV2, formatter);
        reloadUnsignedSignatureProperties();
    }

    /**
     * Convenience overload with idType 1, true for the flag argument, and a null formatter.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage crlStorage, ArrayList ocspList) {
        addAttributeRevocationRefs(crlStorage, ocspList, (short) 1, true, null);
    }
}
