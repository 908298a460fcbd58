/*
 * Extends an already calculated XAdES signature with unsigned signature properties and gathers the
 * certificates, CRLs and OCSP responses needed to build them. The property writers first compare
 * FXAdESForm with xAdESFormGreaterThan. They then call ensureUnsignedSignatureProperties, which
 * creates the UnsignedProperties and UnsignedSignatureProperties elements on demand, fill a
 * property object, and insert it through appendUnsignedSignatureProperty or
 * replaceUnsignedSignatureProperty. After insertion, reloadUnsignedSignatureProperties re-parses
 * the XML and recomputes FXAdESForm and FXAdESVersion. Validation data comes from
 * validateCertificateAndCollectRevocationInfo, which runs a certificate validator seeded from a
 * PKI cache that loadPKICache fills once from the signature and clearPKICache empties. The
 * doRetrieve* methods resolve referenced certificates, CRLs and OCSP responses by searching that
 * cache before firing the retrieval events, and they cache what the events return.
 */
package obnorix.XMLSecurity;

import java.util.Collections;
import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;
import obnorix.Base.TSBObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

/**
 * Base for XAdES processors. Each add* method writes one unsigned signature property into
 * FQualifyingProperties, then calls reloadUnsignedSignatureProperties.
 *
 * The class responsible for processing XAdES signatures.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {

    /**
     * Resolves each CRLRef of the given complete revocation refs through the owning processor's
     * doRetrieveCRL, which searches the PKI cache and then fires OnRetrieveCRL. Each resolved CRL
     * is added to Self.CRLs unless extractAllCRLsContainCRL already finds an equal one. Refs that
     * resolve to nothing are skipped, and an empty refs object returns at once without touching
     * the list.
     */
    public static final void extractAllCRLsAddRevocationRefs(final CRLsContext Self, TElXMLCompleteRevocationRefs RevocationRefs) {
        int i = 0;
        int lastIndex = 0;
        TElAbstractCRL CRL = null;
        if (RevocationRefs.isEmpty()) {
            return;
        }
        // lastIndex is -1 when there are no CRL refs. The guard on the next line is what stops the
        // do-while, which otherwise runs its body at least once, from reading entry 0 of an empty
        // list.
        lastIndex = RevocationRefs.getCRLRefs().getCount() - 1;
        if (lastIndex >= 0) {
            i = -1;
            do {
                // i starts at -1 and is raised before use, so the body sees 0..lastIndex and the
                // loop ends once i reaches lastIndex. With 3 refs, lastIndex is 2 and the body
                // runs for i = 0, 1 and 2.
                i++;
                // The previously retrieved CRL is passed in as the initial value
                TElAbstractCRL[] crlHolder = new TElAbstractCRL[]{CRL};
                TElXMLCRLRef crlRef = RevocationRefs.getCRLRefs().getCRLRef(i);
                // doRetrieveCRL sets the holder to null before searching, so a ref with no match
                // yields null here rather than the CRL found for the previous ref. The URI of the
                // CRL identifier goes in as the first, SignatureID argument.
                Self.self.doRetrieveCRL(crlRef.getCRLIdentifier().getURI(), crlRef, crlHolder);
                CRL = crlHolder[0];
                if (CRL != null) {
                    // Duplicates are judged by sameCRL. A CRL reached through two refs, or through
                    // both a ref and an encapsulated value, is therefore listed once.
                    if (!extractAllCRLsContainCRL(Self, CRL)) {
                        Self.CRLs.add(CRL);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Adds the CRLs encapsulated in the revocation values directly, with no retrieval step or
     * event. CRLs that Self.CRLs already holds by sameCRL are skipped, and an empty values object
     * returns at once.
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
     * Linear search of Self.CRLs using sameCRL(CRL, true). It returns false for an empty list and
     * true at the first match. Every add path calls it once per candidate, so collecting n CRLs
     * costs on the order of n squared comparisons.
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
                // The loop condition is constant true, so this check is what ends the scan after
                // the last stored CRL when no match was found.
                if (lastIndex <= i) {
                    break;
                }
            } while(true);
        }
        return Result;
    }

    /**
     * Resolves each CertID of the complete certificate refs with doRetrieveCertificate and adds
     * the result to Self.Certs when the storage's indexOf does not already find it. Unresolved
     * refs are skipped, and an empty refs object returns at once.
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
                // doRetrieveCertificate clears the holder first and, on a cache miss, ends by
                // asking doCertificateNeeded with the same lookup. The value read back is
                // therefore the cache's instance or null, never the certificate left over from the
                // previous ref.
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
     * Same walk as the classic-ref helper but over a V2 CertID list, resolved by
     * doRetrieveCertificateV2. That method's lookup carries only the certificate digest and its
     * algorithm, with no issuer name or serial number.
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
     * Adds each encapsulated X.509 certificate of the certificate values to Self.Certs unless
     * indexOf already finds it. No retrieval or event is involved, and an empty values object
     * returns at once.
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
     * Resolves each OCSPRef through doRetrieveOCSPResponse. When the response is not already
     * present by equalsTo, a new TElOCSPResponse is stored and filled by assign, so the list holds
     * its own copy rather than the cached object the retrieval returned.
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
                        Self.OCSPResponses.add_2(OCSPRespCopy);
                        // Take a copy of the object
                        OCSPRespCopy.assign(OCSPResponse);
                    }
                }
            } while(!(lastIndex <= i));
        }
    }

    /**
     * Overload for the V2 context. The resolved response object itself is added, not a copy, and
     * duplicates are found with the list's indexOf rather than the content comparison equalsTo.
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
     * Copies each encapsulated OCSP response into a fresh TElOCSPResponse for the list. Responses
     * whose content equalsTo an entry already present are skipped.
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
                // The content check runs against the encapsulated response before any copy is
                // made, so a skipped duplicate allocates nothing.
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
     * V2 context variant: encapsulated responses are added by reference and deduplicated with
     * indexOf, so the list shares the objects held by the revocation values.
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
     * Linear content search of Self.OCSPResponses with equalsTo, called with the candidate as
     * receiver. It returns false for an empty list and true at the first equal entry.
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
     * Climbs recursively from Node toward the root and stops at the parent of FSignedInfoElement
     * or at a node with no parent. It pushes element nodes on the way back down, so the formatter
     * receives ancestors outermost first. For a chain A > B > C, where A is SignedInfo's parent,
     * calling it with C pushes A, then B, then C.
     */
    public static final void reInitFormatterBackwardPush(final FormatterContext Self, TElXMLDOMNode Node) {
        if (Node.getParentNode() != null) {
            if (Self.self.FSignedInfoElement.getParentNode() != Node) {
                reInitFormatterBackwardPush(Self, Node.getParentNode());
            }
        }
        // node type 1 is an element node
        if (Node.getNodeType() == 1) {
            // Non-element nodes met on the way, such as a document node, are climbed through but
            // not pushed.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Self.Formatter, (TElXMLDOMElement)(Node));
        }
    }

    /**
     * Crypto provider manager handed to every timestamp object built in
     * addUnsignedPropertiesTimestamp; it stays null unless setCryptoProviderManager assigns one.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Each event holder fires only when its method.method is non-null. The getOn* methods return
     * deep copies and the shown setOn* methods copy into these instances rather than replacing
     * them.
     */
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

    /**
     * Trust anchors added to the validator as trusted certificates when non-null. Destroy does not
     * free them.
     */
    protected TElCustomCertStorage FTrustedCertificates = null;

    /**
     * Signer certificate found by getSignerCertificate, kept only when it is also an entry of
     * FCachedCertificates. clearPKICache resets it to null.
     */
    protected TElX509Certificate FCachedSignerCertificate = null;

    /**
     * Certificate part of the PKI cache. loadPKICache fills it from the signature, and
     * doCertificateNeeded, the doRetrieveCertificate methods and validation extend it. Its entries
     * are the instances that the retrieval methods hand back.
     */
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);

    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();

    /**
     * Cached OCSP responses. clearPKICache frees each item before clearing the list, so every
     * object placed here is owned by the cache; the paths shown store copies made with assign.
     */
    protected ArrayList FCachedOCSPResponses = new ArrayList();

    /**
     * Set by loadPKICache before extraction starts and reset by clearPKICache. While it is true,
     * loadPKICache does nothing.
     */
    protected boolean FCacheLoaded = false;

    /**
     * Validation time. The empty date value means the current UTC time is taken at each
     * validation.
     */
    protected Date FValidationMoment = SBUtils.emptyDateTime();

    /**
     * Passed straight to the validator's validate call as its complete-chain flag.
     */
    protected boolean FForceCompleteChainValidation = true;

  // Fields
    protected boolean FIgnoreChainValidationErrors = false;

    /**
     * Given to the internally created validator only. A validator set through
     * setCertificateValidator keeps its own setting.
     */
    protected boolean FOfflineMode = false;

    /**
     * Grace period in seconds. allowGracePeriod multiplies it by 1000 for the sleep in
     * milliseconds.
     */
    protected int FGracePeriod = 0;

    /**
     * Canonicalization method set on the v1.2.2 and generic timestamp objects built by
     * addUnsignedPropertiesTimestamp. The hash-data-info timestamp used for version 1 does not
     * receive it.
     */
    protected short FTimestampCanonicalizationMethod = 1;

    protected int FIncluded = 0;

    /**
     * Option bits. Bit 0x1 is forwarded as the boolean argument of addCertificate whenever classic
     * certificate refs are built.
     */
    protected int FXAdESOptions = 0;

    protected Date FSigningTime = SBUtils.emptyDateTime();

    /**
     * XAdES version code, compared against 1 to 4 in this class. reloadUnsignedSignatureProperties
     * recomputes it, and the timestamp and timestamp-validation-data writers may raise it to 4
     * before building their element.
     */
    protected short FXAdESVersion = 1;

    /**
     * XAdES form code, recomputed from the unsigned properties on every reload. Each property
     * writer throws 726291 when this value is greater than its own threshold, which is 3, 4, 5, 6
     * or 7 depending on the property.
     */
    protected short FXAdESForm = 1;

    /**
     * Optional shared validator. When set, it is used as is, without the configuration and caller
     * storages the temporary validator receives, and it is not freed after validation.
     */
    protected TElX509CertificateValidator FCertificateValidator = null;

    protected TElXMLSignaturePolicyId FPolicyId = null;

    protected TElXMLSignatureProductionPlace FProductionPlace = null;

    /**
     * A non-empty V2 production place or V2 signer role here makes
     * reloadUnsignedSignatureProperties choose an extended form.
     */
    protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2 = null;

    /**
     * Its certified-role certificates drive the attribute authority steps of the validation-data
     * writers and are added by extractAllCertificates.
     */
    protected TElXMLSignerRole FSignerRole = null;

    protected TElXMLSignerRoleV2 FSignerRoleV2 = null;

    /**
     * Explicit signing certificates. getSignerCertificate returns the first chain's certificate
     * from here when one exists. Destroy frees this storage only when FOwnSigningCertificates is
     * set.
     */
    protected TElCustomCertStorage FSigningCertificates = null;

    protected boolean FOwnSigningCertificates = false;

    /**
     * Model of the QualifyingProperties element. ensureUnsignedSignatureProperties, which the
     * property writers call, throws 726285 when it or its XML element is missing. Destroy frees it
     * only when FOwnQualifyingProperties is set.
     */
    protected TElXMLQualifyingProperties FQualifyingProperties = null;

    protected boolean FOwnQualifyingProperties = false;

    protected TElXMLQualifyingPropertiesReferenceList FQualifyingPropertiesReferences = null;

    /**
     * SignedInfo element. It is the first node covered by timestamps whose mask holds bits 1, 2
     * and 4, and it marks where formatter re-initialisation stops climbing.
     */
    protected TElXMLDOMElement FSignedInfoElement = null;

    /**
     * SignatureValue element. It is covered by signature timestamps, and its parent is where
     * counter-signature references are searched by Id.
     */
    protected TElXMLDOMElement FSignatureValueElement = null;

    /**
     * Source of certificates for extraction and for the KeyInfo filter in addValidationDataValues.
     * Its element is covered by timestamps whose mask holds bits 1, 2 and 4 when the version is
     * not 1.
     */
    protected TElXMLKeyInfo FKeyInfo = null;

    /**
     * Signature references. Type 7 timestamps cover them, and the object filter in
     * getUnsignedObjectsForTimestamping compares objects against their nodes and URIs.
     */
    protected TElXMLReferenceList FReferences = null;

    /**
     * Typed as Object; getUnsignedObjectsForTimestamping reads it as a TElXMLObjectList.
     */
    protected Object FObjects = null;

    /**
     * Validity from the latest validation. The multi-certificate methods merge earlier values into
     * it with chooseWorstCertificateValidity.
     */
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;

    /**
     * Reason bits from the latest validation, OR-combined across certificates by the
     * multi-certificate methods. It is set to 1 when validation throws and errors are not ignored.
     */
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
        // Empties the PKI cache first, since clearPKICache frees the cached OCSP response objects,
        // then releases the three cache containers. Signing certificates and qualifying properties
        // are freed only when this instance owns them; otherwise the fields are just set to null.
        clearPKICache();
        // freeAndNil takes a one-element array so it can null the slot. Copying the slot back
        // leaves the field holding what freeAndNil wrote there.
        Object[] ocspResponses = new Object[]{FCachedOCSPResponses};
        SBUtils.freeAndNil(ocspResponses);
        FCachedOCSPResponses = (ArrayList) ocspResponses[0];
        Object[] crls = new Object[]{FCachedCRLs};
        SBUtils.freeAndNil(crls);
        FCachedCRLs = (TElMemoryCRLStorage) crls[0];
        Object[] certificates = new Object[]{FCachedCertificates};
        SBUtils.freeAndNil(certificates);
        FCachedCertificates = (TElMemoryCertStorage) certificates[0];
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

    public final int addArchiveTimestamp(TElCustomTSPClient client) {
        return addArchiveTimestamp(client, null);
    }

    public abstract int addArchiveTimestamp(TElCustomTSPClient client, TElXMLCustomFormatter formatter);

    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certStorage) {
        addAttrAuthoritiesCertValues(certStorage, null);
    }

    /**
     * Encapsulates every certificate of the storage, in storage order, in a new
     * AttrAuthoritiesCertValues property. A null or empty storage does nothing. Forms above 7 are
     * rejected with 726291 and an existing property with 726292, so this succeeds once per
     * signature.
     */
    public final void addAttrAuthoritiesCertValues(TElCustomCertStorage certStorage, TElXMLCustomFormatter formatter) {
        if (certStorage == null) return;
        if (certStorage.getCount() == 0) return;
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        ensureUnsignedSignatureProperties(formatter);
        TElXMLCertificateValues attrAuthoritiesCertValues = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
        // Unlike addCertificateValues, which merges into an existing property and rewrites its
        // element, an existing element is an error here.
        if (!(attrAuthoritiesCertValues.getXMLElement() == null)) throw new EElXMLAdESError(726292, "Unsigned signature property already exists.");
        {
            // Inclusive loop over 0..count-1. The i <= stop test keeps the do-while from running
            // on a count of 0, a case already returned above.
            int i = 0, stop = certStorage.getCount() - 1;
            if (i <= stop)
                do {
                    attrAuthoritiesCertValues.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
                    ++i;
                } while (i != stop + 1);
        }
        appendUnsignedSignatureProperty(attrAuthoritiesCertValues, formatter);
        reloadUnsignedSignatureProperties();
    }

    public final void addAttributeCertificateRefs(TElCustomCertStorage certStorage) {
        addAttributeCertificateRefs(certStorage, (short) 1, null);
    }

    /**
     * Builds AttributeCertificateRefs from the storage, picking the V2 CertID list when
     * isExtendedXAdESForm is true and the classic list otherwise. Each certificate first goes to
     * doStoreCertificate, and the URI it returns, empty without a handler, is set on the new ref.
     * idType is forwarded to addCertificate. Forms above 5 and an existing property are rejected.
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
                    newUri = "";
                    // doStoreCertificate returns the certificate's URI through the array
                    String[] t1 = new String[]{newUri};
                    // The store event fires before the ref exists, so a handler sees only the
                    // certificate; the URI it returns lands on the ref built next.
                    doStoreCertificate(Cert, t1);
                    newUri = t1[0];
                    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
                        // Only the classic list receives bit 0x1 of FXAdESOptions. The returned
                        // index addresses the ref just added, whose URI is set on the following
                        // lines.
                        int idx = attributeCertificateRefs.getCertRefs().addCertificate(certStorage.getCertificate(i), idType, (FXAdESOptions & 1) == 1, FXAdESVersion);
                        TElXMLCertID certRef = attributeCertificateRefs.getCertRefs().getCertID(idx);
                        // Unlike addCompleteCertificateRefs, the URI is set for every XAdES
                        // version, including 1.
                        certRef.setURI(newUri);
                    } else {
                        TElXMLCertIDV2 certRefV2 = attributeCertificateRefsV2.getCertID(attributeCertificateRefsV2.addCertificate(certStorage.getCertificate(i), idType, FXAdESVersion));
                        certRefV2.setURI(newUri);
                    }
                    ++i;
                } while (i != stop + 1);
        }
        SBUtils.releaseString(new String[]{newUri});
        // FXAdESForm is not assigned anywhere in this method, so this test picks the same property
        // that was filled in the loop.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) appendUnsignedSignatureProperty(attributeCertificateRefs, formatter); else appendUnsignedSignatureProperty(attributeCertificateRefsV2, formatter);
        reloadUnsignedSignatureProperties();
    }

    public final void addAttributeRevocationRefs(TElCustomCRLStorage crlStorage, ArrayList ocspList) {
        addAttributeRevocationRefs(crlStorage, ocspList, (short) 1, true, null);
    }

  /**
   * Writes AttributeRevocationRefs. Each CRL and then each OCSP response fires doStoreCRL or
   * doStoreOCSPResponse for a URI, and a ref is added with AHashAlgorithm and that URI; ACopyNonce
   * is forwarded to addOCSP. Nothing happens when both inputs are null or empty, and forms above 5
   * and an existing property are rejected.
   */
  public final void addAttributeRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList, short AHashAlgorithm,
      boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();

    if (fCompleteRevocationRefs.getXMLElement() != null) {
      throw new EElXMLAdESError(726292,
          "Unsigned signature property already exists.");
    }

    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      i = -1;
      // i and j advance together, so getCRL(i) for the store event and getCRL(j) for the ref name
      // the same CRL.
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(j), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPList != null && AOCSPList.getCount() > 0) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;

        // List items must be TElOCSPResponse objects; any other type fails these casts with
        // ClassCastException.
        TElOCSPResponse response = (TElOCSPResponse) (EventSender) AOCSPList.getItem(i);
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(response, strref1Array);
        strref1 = strref1Array[0];
        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(response, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    // The property is appended, not replaced, because an existing element was rejected above.
    appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    reloadUnsignedSignatureProperties();
  }

  public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addAttributeRevocationValues(ACRLStorage, AOCSPList, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Encapsulates the CRLs and OCSP responses in AttributeRevocationValues, with no store events
   * and no URIs. Nothing happens when both inputs are null or empty, and forms above 7 and an
   * existing property are rejected.
   */
  public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
    if (fRevocationValues.getXMLElement() != null) {
      throw new EElXMLAdESError(726292,
          "Unsigned signature property already exists.");
    }

    // Only null is tested here. An empty storage gives an upper bound of -1, so the loop body does
    // not run.
    if (ACRLStorage != null) {
      i = -1;
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    if (AOCSPList != null) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    reloadUnsignedSignatureProperties();
  }

  public final void addCertificateValues(TElCustomCertStorage ACertStorage) {
    addCertificateValues(ACertStorage, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Adds the storage's certificates to CertificateValues, which may already exist: new
   * certificates join the existing list and the element is then rewritten in place. A null or
   * empty storage does nothing, and forms above 7 are rejected.
   */
  public final void addCertificateValues(TElCustomCertStorage ACertStorage, TElXMLCustomFormatter AFormatter) {
    int i;

    if ((ACertStorage == null) || (ACertStorage.getCount() == 0)) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCertificateValues fCertificateValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();

    i = -1;
    for (int j = 0; j <= ACertStorage.getCount() - 1; j++) {
      i++;

      fCertificateValues.getEncapsulatedX509Certificates().addCertificate(ACertStorage.getCertificate(j), FXAdESVersion);
    }

    // A property without an XML element is appended. One already in the document is rewritten at
    // its current position by replaceUnsignedSignatureProperty, so sibling order is kept.
    if (fCertificateValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCertificateValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCertificateValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage) {
    addCompleteCertificateRefs(ACertStorage, (short) 1, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Writes CompleteCertificateRefs, or CompleteCertificateRefsV2 for an extended form, merging
   * into an existing property the same way addCertificateValues does. Every certificate fires
   * doStoreCertificate, but the returned URI is set on its ref only when FXAdESVersion is not 1.
   * Forms above 5 are rejected.
   */
  public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage, short AHashAlgorithm,
      TElXMLCustomFormatter AFormatter) {
    int i;

    String strref1 = "";
    if ((ACertStorage == null) || (ACertStorage.getCount() == 0)) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCertIDListV2 fCompleteCertificateRefsV2 = null;
    TElXMLCompleteCertificateRefs fCompleteCertificateRefs = null;
    boolean xadesV2 = SBXMLAdES.isExtendedXAdESForm(FXAdESForm);

    if (xadesV2) {
      fCompleteCertificateRefsV2 =
          FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();
    } else {
      fCompleteCertificateRefs =
          FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
    }

    if ((ACertStorage != null) && (ACertStorage.getCount() > 0)) {
      i = -1;
      for (int j = 0; j <= ACertStorage.getCount() - 1; j++) {
        i++;

        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCertificate(ACertStorage.getCertificate(i), strref1Array);
        strref1 = strref1Array[0];

        // No line between the selection above and this test assigns FXAdESForm, so it picks the
        // same list that was fetched into a local.
        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
          int certref = fCompleteCertificateRefs.getCertRefs().addCertificate(ACertStorage.getCertificate(i),
              AHashAlgorithm, (FXAdESOptions & 1) == 1, FXAdESVersion);
          // Version 1 refs carry no URI, so the URI from the store event is dropped here even
          // though the event has already fired.
          if (FXAdESVersion != 1) {
            fCompleteCertificateRefs.getCertRefs().getCertID(certref).setURI(strref1);
          }
        } else {
          int certref = fCompleteCertificateRefsV2.addCertificate(ACertStorage.getCertificate(i), AHashAlgorithm, FXAdESVersion);
          if (FXAdESVersion != 1) {
            fCompleteCertificateRefsV2.getCertID(certref).setURI(strref1);
          }
        }
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    // Appends when the chosen property has no XML element yet; otherwise rewrites it where it
    // stands.
    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
      if (fCompleteCertificateRefs.getXMLElement() == null) {
        appendUnsignedSignatureProperty(fCompleteCertificateRefs, AFormatter);
      } else {
        replaceUnsignedSignatureProperty(fCompleteCertificateRefs, AFormatter);
      }
    } else {
      if (fCompleteCertificateRefsV2.getXMLElement() == null) {
        appendUnsignedSignatureProperty(fCompleteCertificateRefsV2, AFormatter);
      } else {
        replaceUnsignedSignatureProperty(fCompleteCertificateRefsV2, AFormatter);
      }
    }

    reloadUnsignedSignatureProperties();
  }

  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addCompleteRevocationRefs(ACRLStorage, AOCSPList, (short) 1, true, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Writes CompleteRevocationRefs from a CRL storage and an OCSP list, merging into an existing
   * property and rewriting its element in place. Every CRL and response fires its store event, and
   * its ref gets the returned URI for any XAdES version. Nothing happens when both inputs are null
   * or empty, and forms above 5 are rejected.
   */
  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      short AHashAlgorithm, boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      i = -1;
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(j), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPList != null && AOCSPList.getCount() > 0) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;

        // List items must be TElOCSPResponse objects for these casts to succeed.
        TElOCSPResponse response = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(response, strref1Array);
        strref1 = strref1Array[0];

        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(response, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    if (fCompleteRevocationRefs.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Same as the list overload except that OCSP responses come from a TElOCSPResponseStorage
   * through getResponse.
   */
  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage,
      short AHashAlgorithm, boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPStorage == null) || (
        AOCSPStorage.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      i = -1;
      // sfor and i step together, so both getCRL calls address the same entry.
      for (int sfor = 0; sfor <= ACRLStorage.getCount() - 1; sfor++) {
        i++;
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(sfor), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPStorage != null) {
      i = -1;
      for (j = 0; j <= AOCSPStorage.getCount() - 1; j++) {
        i++;

        TElOCSPResponse ocspresp = AOCSPStorage.getResponse(i);
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(ocspresp, strref1Array);
        strref1 = strref1Array[0];
        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(ocspresp, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    if (fCompleteRevocationRefs.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  //Adds a counter signature to the signature
  public final void addCounterSignature(TElXMLProcessor AXMLProcessor) {
    addCounterSignature(AXMLProcessor, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a counter signature to the signature
  public void addCounterSignature(TElXMLProcessor AXMLProcessor, TElXMLCustomFormatter AFormatter) {
    byte[] emptyArr = SBUtils.emptyArray();
    // The synchronous path passes no DC parameters and an empty pending signature. The async state
    // that internalAddCounterSignature returns, null on this path, is discarded.
    internalAddCounterSignature(AXMLProcessor, AFormatter, false, null, emptyArr);
  }

  public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AXMLProcessor, TElDCParameters ADCParams,
      byte[] ADataToSign) {
    return addCounterSignatureAsync(AXMLProcessor, ((TElXMLCustomFormatter) (null)), ADCParams, ADataToSign);
  }

  /**
   * Starts an asynchronous counter signature. The returned state is later passed, together with
   * the same signer, to counterSignatureCompleteAsyncSign to finish the signature inside the
   * element created now.
   */
  public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AXMLProcessor, TElXMLCustomFormatter AFormatter,
      TElDCParameters ADCParams, byte[] ADataToSign) {
    if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
      throw new EElXMLAdESError(726285,
          "QualifyingProperties object not found (or signature is not calculated).");
    }

    return internalAddCounterSignature(AXMLProcessor, AFormatter, true, ADCParams, ADataToSign);
  }

  /**
   * Appends an empty CounterSignature property and returns its DOM element for the caller to fill.
   * The wrapper object is released after its element has been read, and the element stays in the
   * tree. The reload afterwards makes the parsed property lists include it. Forms above 3 are
   * rejected.
   */
  public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter AFormatter) {
    TElXMLDOMElement result;
    if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
      throw new EElXMLAdESError(726285,
          "QualifyingProperties object not found (or signature is not calculated).");
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 3)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }
    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCounterSignature ctrSignature = new TElXMLCounterSignature(FXAdESVersion);
    try {
      appendUnsignedSignatureProperty(ctrSignature, AFormatter);
      result = ctrSignature.getXMLElement();
    } finally {
      Object[] tempVar = new Object[]{ ctrSignature };
      SBUtils.freeAndNil(tempVar);
      TElXMLCounterSignature temp_ctrSignature = (TElXMLCounterSignature) tempVar[0];
    }

    // Runs after the finally block, so an exception from appending skips the reload.
    reloadUnsignedSignatureProperties();
    return result;
  }

  //Adds a refs-only TSPTimestamp to the signature
  public final int addRefsOnlyTimestamp(TElCustomTSPClient ATSPClient) {
    return addRefsOnlyTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a refs-only TSPTimestamp to the signature
  public abstract int addRefsOnlyTimestamp(TElCustomTSPClient ATSPClient, TElXMLCustomFormatter AFormatter);

  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addRevocationValues(ACRLStorage, AOCSPList, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Writes RevocationValues from a CRL storage and an OCSP list, merging with an existing property
   * and rewriting its element in place; no store events fire. Nothing happens when both inputs are
   * null or empty, and forms above 7 are rejected.
   */
  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      TElXMLCustomFormatter AFormatter) {
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();

    // i mirrors j. The CRL loop indexes by j and the OCSP loop by i; both start and step together.
    int i = -1;
    int j;
    //  *** Certificate Revocation Lists ***
    if (ACRLStorage != null) {
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;
        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    //  *** OCSP Responses  ***
    if (AOCSPList != null) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    // Appends if the element is new; otherwise rewrites it where it is, keeping sibling order.
    if (fRevocationValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fRevocationValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Storage variant of addRevocationValues, reading responses with getResponse; the same form
   * limit and merge rules apply.
   */
  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage,
      TElXMLCustomFormatter AFormatter) {
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPStorage == null) || (
        AOCSPStorage.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();

    int i = -1;
    int j;
    //  *** Certificate Revocation Lists ***
    if (ACRLStorage != null) {
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    //  *** OCSP Responses  ***
    if (AOCSPStorage != null) {
      i = -1;
      for (j = 0; j <= AOCSPStorage.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = AOCSPStorage.getResponse(i);
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    if (fRevocationValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fRevocationValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  //Adds a sigandrefs TSPTimestamp to the signature
  public final int addSigAndRefsTimestamp(TElCustomTSPClient ATSPClient) {
    return addSigAndRefsTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a sigandrefs TSPTimestamp to the signature
  public abstract int addSigAndRefsTimestamp(TElCustomTSPClient ATSPClient, TElXMLCustomFormatter AFormatter);

  //Adds a signature TSPTimestamp to the signature
  public final int addSignatureTimestamp(TElCustomTSPClient ATSPClient) {
    return addSignatureTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }

  public abstract int addSignatureTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter documentFormatter);

  /**
   * Adds timestamp validation data for all timestamps of the signature,
   * keeping certificates, CRLs and OCSP responses.
   */
  public final TSBXAdESValidity addTimestampValidationData() {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Keeps all three kinds and clears every skip flag, so data the signature already contains is
    // dropped from the new element. The formatter is null.
    result = addTimestampValidationData(true, true, true, false, false, false, null);
    return result;
  }

  /**
   * Adds timestamp validation data for the given timestamps, keeping
   * certificates, CRLs and OCSP responses.
   */
  public final TSBXAdESValidity addTimestampValidationData(ArrayList tsInfos, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Same flag choice as the no-argument form, applied to the given timestamps with the given
    // parent URI and formatter.
    result = addTimestampValidationData(tsInfos, parentTSGroupXPath, true, true, true, false, false, false, documentFormatter);
    return result;
  }

  /**
   * Adds a new timestamp validation data element into the current signature.
   * 
   * @param tsInfos list of timestamps for which the validation data should be
   * added.
   * @param parentTSGroupXPath URI to set on the new element; not set if empty.
   * @param keepExtractedCerts store the collected certificates
   * @param keepExtractedCRLs store the collected CRLs
   * @param keepExtractedOCSPs store the collected OCSP responses
   * @param skipExtractedCerts do not drop certificates already present in the signature
   * @param skipExtractedCRLs do not drop CRLs already present in the signature
   * @param skipExtractedOCSPs do not drop OCSP responses already present in the signature
   * @param documentFormatter
   * @return validity of the timestamp signers' certificates.
   */
  public final TSBXAdESValidity addTimestampValidationData(ArrayList tsInfos, String parentTSGroupXPath, boolean keepExtractedCerts, boolean keepExtractedCRLs, boolean keepExtractedOCSPs, boolean skipExtractedCerts, boolean skipExtractedCRLs, boolean skipExtractedOCSPs, TElXMLCustomFormatter documentFormatter) {
    // Validates each timestamp's signer certificate, collecting the chain, CRLs and OCSP responses
    // the validator used. It then optionally drops items already present anywhere in the signature
    // and writes the rest as one TimeStampValidationData property. A null tsInfos returns
    // xsvInvalid; a chain problem returns before anything is written unless
    // FIgnoreChainValidationErrors is set.
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Reset so the merge inside the loop starts from the unvalidated state, not from the result of
    // an earlier call.
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    int X = 0;
    int Ei = 0;
    TElMemoryCertStorage certs = null;
    TElMemoryCertStorage xmldsigcerts = null;
    TElMemoryCRLStorage xmldsigcrls = null;
    ArrayList ocspResponses = null;
    TSBXAdESValidity tempResult;
    if (tsInfos != null) {
      if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
        throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");

      // tsInfos: ArrayList(TElClientTSPInfo)

      result = TSBXAdESValidity.xsvValid;
      // Loading the cache first lets the validator see certificates and revocation data the
      // signature already holds.
      loadPKICache();
      certs = new TElMemoryCertStorage(null);

      // xmldsigcerts aliases certs, so removals from certs, including the signer removal inside
      // the loop, change what is later written. certs itself is always built because it is the
      // validator's working set.
      if (keepExtractedCerts)
        xmldsigcerts = certs;
      else
        xmldsigcerts = null;
      // The CRL and OCSP containers exist only when that kind is kept. Passing null to the
      // validation skips collecting it.
      if (keepExtractedCRLs)
        xmldsigcrls = new TElMemoryCRLStorage();
      else
        xmldsigcrls = null;
      if (keepExtractedOCSPs)
        ocspResponses = new ArrayList();
      else
        ocspResponses = null;

      try {
        // collect data in xmldsigcerts / xmldsigcrls / ocspResponses
        for (X = 0; X <= tsInfos.getCount() - 1; X++) {
          TElClientTSPInfo tsInfo = ((TElClientTSPInfo) tsInfos.getItem(X));
          if (tsInfo.getCertificates().getCount() > 0) {
            for (Ei = 0; Ei <= tsInfo.getCertificates().getCount() - 1; Ei++) {
              // add the timestamp's certificates not collected yet
              if (certs.indexOf(tsInfo.getCertificates().getCertificate(Ei)) < 0) {
                certs.add(tsInfo.getCertificates().getCertificate(Ei), true);
              }
            }
          }

          TSBCertificateValidity prevValidity = FLastCertificateValidity;
          int prevReason = FLastCertificateValidityReason;
          // Each validation overwrites FLastCertificateValidity, which is why the previous values
          // were saved just above, to be merged afterwards.
          tempResult = validateCertificateAndCollectRevocationInfo(tsInfo.getSignerCertificate(), certs, xmldsigcrls, ocspResponses);
          // compared by ordinal: 0 invalidates the result, 1 makes a valid (2) result incomplete
          if ((tempResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
            result = TSBXAdESValidity.xsvIncomplete;
          else if (tempResult.fpcOrdinal() == 0)
            result = TSBXAdESValidity.xsvInvalid;
          // Example: the first timestamp returns xsvValid and the result stays valid. If the
          // second returns the incomplete value, the result becomes xsvIncomplete and the method
          // returns here with nothing written, unless FIgnoreChainValidationErrors lets it
          // continue. An invalid result from a later timestamp would then override it.
          if ((result.fpcOrdinal() != 2) && (!FIgnoreChainValidationErrors)) {
            // stop without adding any validation data
            return result;
          }
          // Keeps the worse of this timestamp's validity and the earlier one, and ORs the reasons,
          // so the fields describe every timestamp processed so far.
          FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevValidity);
          FLastCertificateValidityReason |= prevReason;

          // remove the signer certificate not to store it among the timestamp's validation data
          Ei = certs.indexOf(tsInfo.getSignerCertificate());
          if (Ei >= 0)
            certs.remove(Ei);
        }

        // drop certificates already present in the signature
        if ((keepExtractedCerts) && (!skipExtractedCerts) && (xmldsigcerts != null) && (xmldsigcerts.getCount() > 0)) {
          // Gathers every certificate extractAllCertificates finds in the signature; collected
          // certificates present there are then removed.
          TElCustomCertStorage globalCertificates = new TElMemoryCertStorage(null);
          try {
            extractAllCertificates(globalCertificates);
            // Walks backward so that removing entry i does not shift the entries still to be
            // checked.
            for (int i = xmldsigcerts.getCount() - 1; i >= 0; i--) {
              if (globalCertificates.isPresent(xmldsigcerts.getCertificate(i)))
                xmldsigcerts.remove(i);
            }
          }
          finally {
            {
              Object[] tempVar = new Object[] { globalCertificates };
              SBUtils.freeAndNil(tempVar);
              globalCertificates = (TElCustomCertStorage) tempVar[0];
            }
          }
        }

        if ((keepExtractedCRLs) && (!skipExtractedCRLs) && (xmldsigcrls != null) && (xmldsigcrls.getCount() > 0)) {
          TElMemoryCRLStorage globalCRLs = new TElMemoryCRLStorage();
          try {
            // Gathers the CRLs the signature holds in its values, resolved refs and existing
            // timestamp validation data. Collected CRLs found there by indexOf are removed.
            extractAllCRLs(globalCRLs);
            for (int i = xmldsigcrls.getCount() - 1; i >= 0; i--) {
              if (globalCRLs.indexOf(xmldsigcrls.getCRL(i)) >= 0)
                xmldsigcrls.remove(i);
            }
          }
          finally {
            {
              Object[] tempVar2 = new Object[] { globalCRLs };
              SBUtils.freeAndNil(tempVar2);
              globalCRLs = (TElMemoryCRLStorage) tempVar2[0];
            }
          }
        }

        if ((keepExtractedOCSPs) && (!skipExtractedOCSPs) && (ocspResponses != null) && (ocspResponses.getCount() > 0)) {
          TElOCSPResponseStorage globalOCSPs = new TElOCSPResponseStorage();
          try {
            extractAllOCSPResponses(globalOCSPs);
            for (int i = ocspResponses.getCount() - 1; i >= 0; i--) {
              // The collected responses are owned copies, so each matched one is freed, its slot
              // nulled and the entry removed.
              if (globalOCSPs.indexOf(((TElOCSPResponse) ocspResponses.getItem(i))) >= 0) {
                ((TElOCSPResponse) ocspResponses.getItem(i)).Free();
                ocspResponses.setItem(i, null);
                ocspResponses.removeAt(i);
              }
            }
          }
          finally {
            {
              Object[] tempVar3 = new Object[] { globalOCSPs };
              SBUtils.freeAndNil(tempVar3);
              globalOCSPs = (TElOCSPResponseStorage) tempVar3[0];
            }
          }
        }

        // Adding certs, CRLs and ocsp responses
        addTimestampValidationData(xmldsigcerts, xmldsigcrls, ocspResponses, parentTSGroupXPath, documentFormatter);
      }
      finally {
        // Runs on every exit, including the early return inside the loop. It frees each owned OCSP
        // copy and then the containers; xmldsigcerts is not freed separately because it is either
        // certs or null.
        if (ocspResponses != null) {
          int tempVar4 = ocspResponses.getCount() - 1;
          if (tempVar4 >= 0) {
            for (int i = 0; i <= tempVar4; i++) {
              ((TElOCSPResponse) ocspResponses.getItem(i)).Free();
              ocspResponses.setItem(i, null);
            }
          }
          ocspResponses.clear();
        }
        {
          Object[] tempVar5 = new Object[] { ocspResponses };
          SBUtils.freeAndNil(tempVar5);
          ocspResponses = (ArrayList) tempVar5[0];
        }
        {
          Object[] tempVar6 = new Object[] { xmldsigcrls };
          SBUtils.freeAndNil(tempVar6);
          xmldsigcrls = (TElMemoryCRLStorage) tempVar6[0];
        }
        {
          Object[] tempVar7 = new Object[] { certs };
          SBUtils.freeAndNil(tempVar7);
          certs = (TElMemoryCertStorage) tempVar7[0];
        }
      }
    }
    else {
      result = TSBXAdESValidity.xsvInvalid;
    }
    return result;
  }

  /**
   * Adds timestamp validation data for a single timestamp.
   */
  public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo tsInfo, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Wraps the single info in a temporary list that is freed afterwards. The info object itself
    // is not freed here.
    ArrayList liTS = new ArrayList();
    try {
      liTS.add_2(tsInfo);
      result = addTimestampValidationData(liTS, parentTSGroupXPath, documentFormatter);
    }
    finally {
      {
        Object[] tempVar = new Object[] { liTS };
        SBUtils.freeAndNil(tempVar);
        liTS = (ArrayList) tempVar[0];
      }
    }
    return result;
  }

  /**
   * Adds a new timestamp validation data element into the current signature.
   * 
   * @param documentFormatter
   */
  public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    result = addTimestampValidationData(true, true, true, false, false, false, documentFormatter);
    return result;
  }

  /**
   * @param options processing flags: bits 0x01..0x20 map to the keep and skip
   * flags of the boolean overload, in its parameter order.
   * @param documentFormatter
   */
  public final TSBXAdESValidity addTimestampValidationData(short options, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Example: options 0x0007 sets the three keep flags and clears the skip flags, matching the
    // no-argument overload. 0x000F also keeps certificates the signature already contains instead
    // of dropping them.
    result = addTimestampValidationData((options & 0x0001) > 0, (options & 0x0002) > 0, (options & 0x0004) > 0, (options & 0x0008) > 0, (options & 0x0010) > 0, (options & 0x0020) > 0, documentFormatter);
    return result;
  }

  /**
   * Adds timestamp validation data for all timestamps found in the signature.
   */
  public TSBXAdESValidity addTimestampValidationData(boolean keepCertificates, boolean keepCRLs, boolean keepOCSPResponses, boolean skipCertificatesFromSignature, boolean skipCRLsFromSignature, boolean skipOCSPResponsesFromSignature, TElXMLCustomFormatter documentFormatter) {
    // Gathers the infos of every timestamp, signed data-object timestamps first and archive
    // timestamps last, and runs the list overload with no parent URI. When no keep flag is set, it
    // returns xsvIncomplete without touching the signature.
    TSBXAdESValidity result = TSBXAdESValidity.xsvIncomplete;
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    if (!(keepCertificates || keepCRLs || keepOCSPResponses))
      return result;

    ArrayList liTS = new ArrayList();
    try {
      // Fill list of timestamps we will process
      TElXMLUnsignedSignatureProperties USP = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
      loadTimestampInfos(liTS, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
      loadTimestampInfos(liTS, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
      loadTimestampInfos(liTS, USP.getSignatureTimestamps());
      loadTimestampInfos(liTS, USP.getRefsOnlyTimestamps());
      loadTimestampInfos(liTS, USP.getRefsOnlyTimestampsV2());
      loadTimestampInfos(liTS, USP.getSigAndRefsTimestamps());
      loadTimestampInfos(liTS, USP.getSigAndRefsTimestampsV2());
      loadTimestampInfos(liTS, USP.getArchiveTimestamps());
      loadTimestampInfos(liTS, USP.getArchiveTimestampsV141());
      // Add validation data
      result = addTimestampValidationData(liTS, "", keepCertificates, keepCRLs, keepOCSPResponses, skipCertificatesFromSignature, skipCRLsFromSignature, skipOCSPResponsesFromSignature, documentFormatter);
    }
    finally {
      // Frees every info object gathered by loadTimestampInfos whatever the outcome; only then is
      // the list itself released.
      for (int i = 0; i <= liTS.getCount() - 1; i++) {
        ((TElClientTSPInfo) liTS.getItem(i)).Free();
        liTS.setItem(i, null);
      }
      {
        Object[] tempVar = new Object[] { liTS };
        SBUtils.freeAndNil(tempVar);
        liTS = (ArrayList) tempVar[0];
      }
    }
    return result;
  }

  /**
   * Stores the given certificates, CRLs and OCSP responses in a new
   * timestamp validation data element.
   */
  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, ArrayList ocspResponseList, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    // ocspResponseList: ArrayList(TElOCSPResponse)
    int i = 0;
    TElXMLCertificateValues certValues = null;
    TElXMLRevocationValues revValues = null;
    TElOCSPResponse ocspObj = null;

    // Returns when all three inputs are null or empty, so no empty property is ever written.
    if (!(((certificates != null) && (certificates.getCount() != 0)) ||
      ((crlList != null) && (crlList.getCount() != 0)) ||
      ((ocspResponseList != null) && (ocspResponseList.getCount() != 0))))
      return;

    // Versions below 3 are rejected with 726273. Version 3 is raised to 4 in the processor state
    // before the element is built, and the reload at the end recomputes the version from the
    // document.
    if (FXAdESVersion < 3)
      throw new EElXMLAdESError(726273, "Invalid XAdES version");
    else if (FXAdESVersion == 3)
      FXAdESVersion = 4;

    ensureUnsignedSignatureProperties(documentFormatter);

    TElXMLTimeStampValidationData tsp = new TElXMLTimeStampValidationData(FXAdESVersion);
    // The new object joins the in-memory list before it is filled. The reload at the end re-parses
    // the list from XML anyway.
    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsp);
    // A null or empty parentTSGroupXPath leaves the URI unset.
    if ((parentTSGroupXPath != null ? parentTSGroupXPath.length() : 0) > 0)
      tsp.setURI(parentTSGroupXPath);

    // certificates
    if (certificates != null) {
      certValues = tsp.getCertificateValues();
      for (i = 0; i <= certificates.getCount() - 1; i++) {
        certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), FXAdESVersion);
      }
    }

    // revocation
    revValues = tsp.getRevocationValues();
    if (crlList != null) {
      for (i = 0; i <= crlList.getCount() - 1; i++)
        revValues.getCRLValues().addCRL(crlList.getCRL(i), FXAdESVersion);
    }

    if (ocspResponseList != null) {
      for (i = 0; i <= ocspResponseList.getCount() - 1; i++) {
        ocspObj = ((TElOCSPResponse) ocspResponseList.getItem(i));
        revValues.getOCSPValues().addOCSPResponse(ocspObj, FXAdESVersion);
      }
    }

    // Every call appends a separate TimeStampValidationData element; an existing one is never
    // reused.
    appendUnsignedSignatureProperty(tsp, documentFormatter);

    reloadUnsignedSignatureProperties();
  }

  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, ArrayList ocspResponseList, TElXMLCustomFormatter documentFormatter) {
    addTimestampValidationData(certificates, crlList, ocspResponseList, "", documentFormatter);
  }

  /**
   * Stores the given certificates, CRLs and OCSP responses in a new
   * timestamp validation data element.
   */
  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, TElOCSPResponseStorage ocspResponses, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    int i = 0;
    TElXMLCertificateValues certValues = null;
    TElXMLRevocationValues revValues = null;
    TElOCSPResponse ocspObj = null;

    // Storage variant of the preceding method; it returns when all three inputs are null or empty.
    if (!(((certificates != null) && (certificates.getCount() != 0)) ||
      ((crlList != null) && (crlList.getCount() != 0)) ||
      ((ocspResponses != null) && (ocspResponses.getCount() != 0))))
      return;

    // Same version rule: below 3 is rejected, and 3 is raised to 4.
    if (FXAdESVersion < 3)
      throw new EElXMLAdESError(726273, "Invalid XAdES version");
    else if (FXAdESVersion == 3)
      FXAdESVersion = 4;

    ensureUnsignedSignatureProperties(documentFormatter);

    TElXMLTimeStampValidationData tsp = new TElXMLTimeStampValidationData(FXAdESVersion);
    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsp);
    if ((parentTSGroupXPath != null ? parentTSGroupXPath.length() : 0) > 0)
      tsp.setURI(parentTSGroupXPath);

    // certificates
    if (certificates != null) {
      certValues = tsp.getCertificateValues();
      for (i = 0; i <= certificates.getCount() - 1; i++) {
        certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), FXAdESVersion);
      }
    }

    // revocation
    revValues = tsp.getRevocationValues();
    if (crlList != null) {
      for (i = 0; i <= crlList.getCount() - 1; i++)
        revValues.getCRLValues().addCRL(crlList.getCRL(i), FXAdESVersion);
    }

    if (ocspResponses != null) {
      for (i = 0; i <= ocspResponses.getCount() - 1; i++) {
        ocspObj = ocspResponses.getResponse(i);
        revValues.getOCSPValues().addOCSPResponse(ocspObj, FXAdESVersion);
      }
    }

    appendUnsignedSignatureProperty(tsp, documentFormatter);

    reloadUnsignedSignatureProperties();
  }

    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate aSigningCertificate,
            short aFlags, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Each bit maps in order to one boolean parameter: 0x01 certificate values, 0x02 CRLs,
        // 0x04 OCSP responses, 0x08, 0x10 and 0x20 their attribute authority counterparts, and
        // 0x40 ExcludeKeyInfoCertificates. Example: 0x07 requests signer-chain data only, with no
        // attribute authority data.
        result = addValidationDataValues(aSigningCertificate,
                (short) (aFlags & 0x01) > 0,
                (short) (aFlags & 0x02) > 0,
                (short) (aFlags & 0x04) > 0,
                (short) (aFlags & 0x08) > 0,
                (short) (aFlags & 0x10) > 0,
                (short) (aFlags & 0x20) > 0,
                (short) (aFlags & 0x40) > 0, aFormatter);
        return result;
    }

	public final TSBXAdESValidity addValidationDataValues(
			TElX509Certificate aSigningCertificate, TElXMLCustomFormatter aFormatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		// Every flag is set, including ExcludeKeyInfoCertificates.
		result = addValidationDataValues(aSigningCertificate, true, true, true,
				true, true, true, true, aFormatter);
		return result;
	}

	public final TSBXAdESValidity addValidationDataValues() {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		// A null certificate makes the main overload take the signer from the signature, and the
		// formatter is null.
		result = addValidationDataValues(null, true, true, true, true, true,
				true, true, null);
		return result;
	}

	public final TSBXAdESValidity addValidationDataValues(
			TElX509Certificate aSigningCertificate, boolean addCRLs,
			boolean addOCSPs, TElXMLCustomFormatter aFormatter) {
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		// addCRLs and addOCSPs apply to both the signer chain and the attribute authorities;
		// certificate values for both and the KeyInfo flag are forced on.
		result = addValidationDataValues(aSigningCertificate, true,
				addCRLs, addOCSPs, true, addCRLs, addOCSPs, true,
				aFormatter);
		return result;
	}

    /**
     * Builds one unsigned timestamp of the requested type over the elements chosen by
     * getUnsignedObjectsForTimestamping, with no target timestamp, so every selected element is
     * covered. The object class depends on FXAdESVersion: 2 uses include-based timestamps, 1
     * hash-data-info timestamps, and 3 and 4 generic timestamps. A zero code from the timestamp
     * call appends the property; any other code is returned without appending or reloading.
     */
    public final int addUnsignedPropertiesTimestamp(TElCustomTSPClient aTSPClient, int aTimestampType, TElXMLCustomFormatter aFormatter) {
        int result = 0;
        boolean failed = false;
        String name = "";
        // Type 1 is rejected above form 4, and types 2, 3, 64 and 65 above form 6. Other types
        // have no form check.
        if (aTimestampType == 1) {
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 4))
            	throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        if ((aTimestampType == 2) || (aTimestampType == 64) || (aTimestampType == 3) || (aTimestampType == 65)) {
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 6))
            	throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }
        ensureUnsignedSignatureProperties(aFormatter);
        // Type 7 becomes 39 for version 4 or an extended form; in an extended form, 2 becomes 64
        // and 3 becomes 65. These three types force version 4. Example: type 2 in an extended form
        // turns into 64, sets version 4, is named RefsOnlyTimeStampV2 and is handled by the
        // generic branch.
        if ((aTimestampType == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm)))
            aTimestampType = 39;
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (aTimestampType == 2))
            aTimestampType = 64;
        if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (aTimestampType == 3))
            aTimestampType = 65;
        if ((aTimestampType == 39) || (aTimestampType == 64) || (aTimestampType == 65))
            FXAdESVersion = 4;

        // The type value doubles as the selection mask. Type 1 has only bit 1, so no earlier
        // signature timestamps are picked and SignatureValue alone is put in front.
        TElXMLNodeSet unsignedObjects = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, aTimestampType);
        try {
            switch (aTimestampType) {
                case 1: {
                    name = "SignatureTimeStamp";
                    break;
                }
                case 2: {
                    name = "RefsOnlyTimeStamp";
                    break;
                }
                case 3: {
                    name = "SigAndRefsTimeStamp";
                    break;
                }
                case 7:
                case 39: {
                    name = "ArchiveTimeStamp";
                    break;
                }
                case 64: {
                    name = "RefsOnlyTimeStampV2";
                    break;
                }
                case 65: {
                    name = "SigAndRefsTimeStampV2";
                    break;
                }
                default: {
                    name = "";
                    break;
                }
            }

            // Versions other than 1 to 4 match no case: nothing is built, the result stays 0 and
            // the reload still runs.
            switch (FXAdESVersion) {
                case 2: {
                    TElXMLTimestamp_v1_2_2 timestampTemp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, name);
                    try {
                        timestampTemp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);

                        // Only type 7 adds the signature's references, each as an include whose
                        // URI is '#' plus the reference Id. Type 39 cannot reach this branch
                        // because it forces version 4.
                        if (aTimestampType == 7) {
                            int i;
                            TElXMLInclude inc;
                            for (i = 0; i <= FReferences.getCount() - 1; i++) {
                                inc = new TElXMLInclude(FXAdESVersion);
                                inc.setReferencedData(true);
                                String[] uri = new String[1];
                                ArrayHelper.clearItem(uri, 0);
                                uri[0] = "";
                                ArrayHelper.concat(uri, "#", FReferences.getReference(i).getID());
                                inc.setURI(uri[0]);
                                inc.setURIReference(FReferences.getReference(i));
                                timestampTemp.getIncludes().add(inc);
                            }
                        }
                        TElXMLInclude inc;
                        int i;
                        for (i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            inc = new TElXMLInclude(FXAdESVersion);
                            TElXMLDOMElement artificialNode = (TElXMLDOMElement) unsignedObjects.getNode(i);
                            String id = artificialNode.getAttribStrings("Id");
                            // Elements without an Id get a random one so the include can point at
                            // them by '#Id'. The mask with 0xFFFFFFFFL widens the int to a long
                            // read as unsigned, so the decimal text carries no minus sign.
                            if (id == null || id.length() == 0)
                                artificialNode.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL));

                            String[] uri = new String[1];
                            ArrayHelper.clearItem(uri, 0);
                            uri[0] = "";
                            ArrayHelper.concat(uri, "#", artificialNode.getAttribStrings("Id"));
                            inc.setURI(uri[0]);
                            inc.setURINode(artificialNode);
                            timestampTemp.getIncludes().add(inc);
                        }
                        // A zero code means the timestamp was obtained; only then is the object
                        // serialized into the unsigned properties.
                        result = timestampTemp.timestamp(aTSPClient, FCryptoProviderManager, null);
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestampTemp, aFormatter);
                        } else {
                            // failed suppresses the reload after the finally block; the non-zero
                            // code is returned to the caller.
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestampTemp};
                        SBUtils.freeAndNil(os);
                        timestampTemp = (TElXMLTimestamp_v1_2_2) os[0];
                    }
                    break;
                }
                case 1: {
                    TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, name);
                    try {

                        // For type 7, each reference becomes a hash data info holding a clone of
                        // the reference's transforms in this version's XAdES namespace, plus its
                        // URI, data and node.
                        if (aTimestampType == 7) {
                            int i;
                            TElXMLHashDataInfo hdi;
                            for (i = 0; i <= FReferences.getCount() - 1; i++) {
                                hdi = new TElXMLHashDataInfo(FXAdESVersion);
                                // The default transform chain is freed before the clone replaces
                                // it.
                                hdi.getTransformChain().Free();
                                hdi.setTransformChain(FReferences.getReference(i).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
                                hdi.setURI(FReferences.getReference(i).getURI());
                                hdi.setURIData(FReferences.getReference(i).getURIData());
                                hdi.setURINode(FReferences.getReference(i).getURINode());
                                timestamp.getHashDataInfos().add(hdi);
                            }
                        }
                        int i;
                        TElXMLHashDataInfo hdi;
                        for (i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            hdi = new TElXMLHashDataInfo(FXAdESVersion);
                            TElXMLDOMElement artificialNode = (TElXMLDOMElement) unsignedObjects.getNode(i);
                            String id = artificialNode.getAttribStrings("Id");
                            if (id == null || id.length() == 0)
                                artificialNode.setAttribStrings("Id", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL));

                            String[] uri = new String[1];
                            ArrayHelper.clearItem(uri, 0);
                            uri[0] = "";
                            ArrayHelper.concat(uri, "#", artificialNode.getAttribStrings("Id"));
                            hdi.setURI(uri[0]);
                            hdi.setURINode(artificialNode);
                            timestamp.getHashDataInfos().add(hdi);
                        }
                        result = timestamp.timestamp(aTSPClient, FCryptoProviderManager, null);
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestamp, aFormatter);
                        } else {
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestamp};
                        SBUtils.freeAndNil(os);
                        timestamp = (TElXMLTimestamp) os[0];
                    }
                    break;
                }
                case 3:
                case 4: {
                    TElXMLGenericTimestamp timestampTemp;
                    // The three-argument constructor is used for version 4 when the low three bits
                    // of the type are all set, which holds for 7 and 39 (binary 100111), or for 64
                    // and 65.
                    if ((FXAdESVersion == 4) && (((aTimestampType & 0x07) == 0x07) || (aTimestampType == 64) || (aTimestampType == 65))) {
                        timestampTemp = new TElXMLGenericTimestamp((short) 4, name, true);
                    } else {
                        timestampTemp = new TElXMLGenericTimestamp(FXAdESVersion, name);
                    }
                    try {
                        timestampTemp.setCryptoProviderManager(FCryptoProviderManager);

                        timestampTemp.getTSPClients().add(aTSPClient);
                        timestampTemp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);

                        // Types whose low three bits are all set also cover the signature's
                        // references. 65, whose low bits are 001, does not.
                        if ((aTimestampType & 0x07) == 0x07) {
                            for (int i = 0; i <= FReferences.getCount() - 1; i++) {
                                timestampTemp.addTimestampData(FReferences.getReference(i));
                            }
                        }
                        for (int i = 0; i <= unsignedObjects.getCount() - 1; i++) {
                            timestampTemp.addTimestampData(unsignedObjects.getNode(i));
                        }
                        // The generic object works from the TSP client and crypto manager set
                        // above rather than taking them as arguments.
                        result = timestampTemp.timestamp();
                        if (result == 0) {
                            appendUnsignedSignatureProperty(timestampTemp, aFormatter);
                        } else {
                            failed = true;
                        }
                    } finally {
                        Object[] os = {timestampTemp};
                        SBUtils.freeAndNil(os);
                        timestampTemp = (TElXMLGenericTimestamp)os[0];
                    }
                    break;
                }
            }
        } finally {
            // The node set is freed on every path, including a failed timestamp, and the name
            // string is released.
            Object[] os = {unsignedObjects};
            SBUtils.freeAndNil(os);
            unsignedObjects = (TElXMLNodeSet) os[0];
            String[] nameHolder = new String[1];
            ArrayHelper.clearItem(nameHolder, 0);
            nameHolder[0] = name;
            SBUtils.releaseString(nameHolder);
        }
        if (!failed) {
            reloadUnsignedSignatureProperties();
        }

        return result;
    }

    /**
     * Validates the signing certificate and writes CompleteCertificateRefs and
     * CompleteRevocationRefs for the data used. For a version other than 1 with certified roles,
     * it then does the same for each role certificate into the attribute ref properties.
     * aXAdESForm is forwarded as the hash algorithm argument of the ref writers and obsolete as
     * their copy-nonce argument. With none of the first three flags set, it returns xsvIncomplete
     * and writes nothing.
     */
    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, boolean addCertificates, boolean addCRLs, boolean addOCSPs, boolean attrCertificates, boolean attrCRLs, boolean addAttrOCSPs, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = TSBXAdESValidity.xsvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        ArrayList ocspStorage;
        int i = 0;
        int lastCertificateValidityReason;
        TSBCertificateValidity lastCertificateValidity;
        if (addCertificates || addCRLs || addOCSPs) {
            if(SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            }
            if(FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
            }
            // The cache is loaded before the signer lookup and validation so that both see what
            // the signature already holds.
            loadPKICache();
            if (aSigningCertificate == null) {
                aSigningCertificate = getSignerCertificate();
                if (aSigningCertificate == null) {
                    throw new EElXMLAdESError(726284, "Signing certificate not found");
                }
            }
            certStorage = new TElMemoryCertStorage(null);
            
            crlStorage = (addCRLs) ? new TElMemoryCRLStorage() : null;
            
            ocspStorage = (addOCSPs) ? new ArrayList() : null;
            
            try {
                result = validateCertificateAndCollectRevocationInfo(aSigningCertificate, certStorage, crlStorage, ocspStorage);
                // Ordinal 2 is the passing value here. Any other result writes nothing unless
                // chain errors are ignored.
                if ((result.fpcOrdinal() == 2) || FIgnoreChainValidationErrors) {
                    //Remove signing certificate from storage to avoid adding it second time
                    i = certStorage.indexOf(aSigningCertificate);
                    if (i >= 0) {
                        certStorage.remove(i);
                    }
                    if (addCertificates) {
                        addCompleteCertificateRefs(certStorage, aXAdESForm, aFormatter);
                    }
                    // Always called once validation passes. With null or empty CRL and OCSP
                    // inputs, it returns without writing.
                    addCompleteRevocationRefs(crlStorage, ocspStorage, aXAdESForm, obsolete, aFormatter);
                    if ((FXAdESVersion != 1) && !FSignerRole.isEmpty() && (FSignerRole.getCertifiedRoles().getCount() > 0) && (attrCertificates || attrCRLs || addAttrOCSPs)) {
                        // The storages are emptied so the attribute authority refs hold only data
                        // gathered for the certified roles. The CRL and OCSP containers are then
                        // dropped or created according to attrCRLs and addAttrOCSPs, independent
                        // of the earlier flags.
                        certStorage.clear();
                        if (crlStorage != null)
                        	crlStorage.clear();
                        if (!attrCRLs) {
                            Object[] os = {crlStorage};
                            SBUtils.freeAndNil(os);
                            crlStorage = (TElMemoryCRLStorage) os[0];
                        } else {
                            if (crlStorage == null)
                                crlStorage = new TElMemoryCRLStorage();
                        }
                        if (ocspStorage != null) {
                            // Collected OCSP objects are owned copies, so each is freed before the
                            // list is cleared.
                            for (i = 0; i <= ocspStorage.getCount() - 1; i++) {
                                ((TElOCSPResponse)ocspStorage.getItem(i)).Free();
                                ocspStorage.setItem(i, null);
                            }
                            ocspStorage.clear();
                        }
                        if (!addAttrOCSPs) {
                            Object[] os = {ocspStorage};
                            SBUtils.freeAndNil(os);
                            ocspStorage = (ArrayList) os[0];
                        } else {
                            if (ocspStorage == null)
                                ocspStorage = new ArrayList();
                        }

                        for (i = 0; i <= FSignerRole.getCertifiedRoles().getCount() - 1; i++) {
                            lastCertificateValidity = FLastCertificateValidity;
                            lastCertificateValidityReason = FLastCertificateValidityReason;
                            // Example: the signer chain is valid but the first role chain is
                            // incomplete. The result becomes xsvIncomplete and, without
                            // FIgnoreChainValidationErrors, the method returns below after the
                            // signer's refs were already written.
                            TSBXAdESValidity validationResult = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), certStorage, crlStorage, ocspStorage);
                            if ((validationResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                                result = TSBXAdESValidity.xsvIncomplete;

                            if (validationResult.fpcOrdinal() == 0)
                                result = TSBXAdESValidity.xsvInvalid;

                            if ((result.fpcOrdinal() == 2) || FIgnoreChainValidationErrors) {
                                // choose worst validation result
                                FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, lastCertificateValidity);
                                FLastCertificateValidityReason |= lastCertificateValidityReason;
                                // The role certificate itself is removed, so the attribute refs
                                // cover its chain but not the role certificate.
                                int roleIndex = certStorage.indexOf(FSignerRole.getCertifiedRoles().getCertificate(i));
                                if (roleIndex >= 0) {
                                    certStorage.remove(roleIndex);
                                }
                            } else {
                                return result;
                            }
                        }

                        if (attrCertificates) {
                            addAttributeCertificateRefs(certStorage, aXAdESForm, aFormatter);
                        }
                        addAttributeRevocationRefs(crlStorage, ocspStorage, aXAdESForm, obsolete, aFormatter);
                    }
                }
            } finally {
            	// Runs on every exit, including the early return: frees the owned OCSP copies and
            	// all three containers.
            	if (ocspStorage != null) {
                    for (i = 0; i <= ocspStorage.getCount() - 1; i++) {
                        ((TElOCSPResponse)ocspStorage.getItem(i)).Free();
                        ocspStorage.setItem(i, null);
                    }
                    ocspStorage.clear();
            	}
            	Object[] os = {ocspStorage};
            	SBUtils.freeAndNil(os);
            	ocspStorage = (ArrayList) os[0];
            	Object[] os1 = {crlStorage};
            	SBUtils.freeAndNil(os1);
            	crlStorage = (TElMemoryCRLStorage) os1[0];
            	Object[] os2 = {certStorage};
            	SBUtils.freeAndNil(os2);
            	certStorage = (TElMemoryCertStorage) os2[0];
            }
        }
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs() {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Defaults: every flag set, 1 as the form argument that reaches the ref writers as their
        // hash algorithm, obsolete true, and a null signer and formatter.
        result = addValidationDataRefs(null, true, true, true, true, true, true, (short) 1, true, null);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, short aFlags, short aXAdESForm, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Bit order as in addValidationDataValues, except that 0x40 becomes obsolete, which
        // reaches the ref writers as their copy-nonce argument. Example: 0x47 writes signer-chain
        // refs with OCSP nonces copied.
        result = addValidationDataRefs(aSigningCertificate,
                (short) (aFlags & 0x01) > 0,
                (short) (aFlags & 0x02) > 0,
                (short) (aFlags & 0x04) > 0,
                (short) (aFlags & 0x08) > 0,
                (short) (aFlags & 0x10) > 0,
                (short) (aFlags & 0x20) > 0,
                aXAdESForm,
                (short) (aFlags & 0x40) > 0, aFormatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        result = addValidationDataRefs(aSigningCertificate, true, true, true, true, true, true, aXAdESForm, obsolete, aFormatter);
        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate aSigningCertificate, boolean addCRLs, boolean addOCSPs, short aXAdESForm, boolean obsolete, TElXMLCustomFormatter aFormatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // addCRLs and addOCSPs apply to both signer and attribute authority data; certificate refs
        // for both are forced on.
        result = addValidationDataRefs(aSigningCertificate, true, addCRLs, addOCSPs, true, addCRLs, addOCSPs, aXAdESForm, obsolete, aFormatter);
        return result;
    }
    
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
        // Returned unchanged when no include flag is set: xsvIncomplete, with nothing written.
        TSBXAdESValidity lCertOrCRLsComplete = TSBXAdESValidity.xsvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        TElX509Certificate lSigningCertificate;
        TElMemoryCertStorage lCertStorage;
        TElMemoryCRLStorage lCRLStorage;
        ArrayList lOCSPStorage;
        if (IncludeCertificateValues || IncludeCRLValues || IncludeOCSPValues)
        {
            // Values may be added up to form 7, a higher limit than the ref writers' limit of 5.
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
            if ((FQualifyingProperties == null) || FQualifyingProperties.getXMLElement() == null)
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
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
                // Collects the signer chain, plus CRLs and OCSP responses only when their
                // containers were created above.
                lCertOrCRLsComplete = validateCertificateAndCollectRevocationInfo(lSigningCertificate, lCertStorage, lCRLStorage, lOCSPStorage);
                if (lCertOrCRLsComplete.fpcOrdinal() == 2 || FIgnoreChainValidationErrors)
                {
                    // adding Certificate Values
                    if (IncludeCertificateValues)
                    {
                        if (!ExcludeKeyInfoCertificates && FKeyInfo != null)
                        {
                            for (int I = lCertStorage.getCount() - 1; I >= 0; I--)
                            {
                                if (FKeyInfo.isCertificatePresent(lCertStorage.getCertificate(I)))
                                    lCertStorage.remove(I);
                            }
                        }
                        // An empty storage, for example when every chain certificate was removed
                        // above, writes nothing.
                        addCertificateValues(lCertStorage, Formatter);
                    }

                    // adding Revocation Values
                    addRevocationValues(lCRLStorage, lOCSPStorage, Formatter);
                    // adding Attribute Authority Revocation Values
                    if (FXAdESVersion >= 3 && !FSignerRole.isEmpty() && FSignerRole.getCertifiedRoles().getCount() > 0)
                    {
                        if (IncludeAttributeAuthoritiesCertificateValues || IncludeAttributeAuthoritiesCRLValues || IncludeAttributeAuthoritiesOCSPValues)
                        {
                            // The signer-chain data is already written, so the storages are
                            // emptied to collect the role chains alone.
                            lCertStorage.clear();
                            if (lCRLStorage != null)
                                lCRLStorage.clear();
                            if (!IncludeAttributeAuthoritiesCRLValues)
                            {
                                Object[] os = {lCRLStorage};
                                SBUtils.freeAndNil(os);
                                lCRLStorage = (TElMemoryCRLStorage) os[0];
                            }
                            else
                            if (lCRLStorage == null)
                                lCRLStorage = new TElMemoryCRLStorage();
                            if (lOCSPStorage !=  null)
                            {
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
                                TSBCertificateValidity PrevCertValidity = FLastCertificateValidity;
                                int PrevCertValidityReason = FLastCertificateValidityReason;
                                // Each role certificate is validated into the shared storages.
                                // Results merge as in addValidationDataRefs, and a failed chain
                                // returns before any attribute authority property is written.
                                TSBXAdESValidity CertValidity = validateCertificateAndCollectRevocationInfo(FSignerRole.getCertifiedRoles().getCertificate(i), lCertStorage,
                                        lCRLStorage, lOCSPStorage);
                                if (CertValidity.fpcOrdinal() == 1 && lCertOrCRLsComplete.fpcOrdinal() == 2)
                                    lCertOrCRLsComplete = TSBXAdESValidity.xsvIncomplete;
                                else
                                if (CertValidity.fpcOrdinal() == 0)
                                    lCertOrCRLsComplete = TSBXAdESValidity.xsvInvalid;

                                if (lCertOrCRLsComplete.fpcOrdinal() == 2 || FIgnoreChainValidationErrors)
                                {
                                    FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, PrevCertValidity);
                                    FLastCertificateValidityReason |= PrevCertValidityReason;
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
                // Frees the containers after the owned OCSP copies; the holder arrays are
                // discarded because the locals are not read again.
                SBUtils.freeAndNil(new Object[] {lOCSPStorage});
                SBUtils.freeAndNil(new Object[] {lCRLStorage});
                SBUtils.freeAndNil(new Object[] {lCertStorage});
            } // finally.

        } // if (IncludeCertificateValues || IncludeCRLValues || IncludeOCSPValues)

        result = lCertOrCRLsComplete;
        return result;
    }
    
    /**
     * Waits for customizable grace period. 
     */
    public final void allowGracePeriod()
    {
        // Example: FGracePeriod 5 sleeps 5000 ms, and 0 returns at once.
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
        // Fires OnBeforeSaveUnsignedProperty first so a handler can change the property before
        // serialization. The code then makes sure the parent elements exist and primes the
        // formatter with the namespace context of UnsignedSignatureProperties.
        doBeforeSaveUnsignedProperty(UnsignedSignatureProperty);
        ensureUnsignedSignatureProperties(Formatter);
        lUnsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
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
        // Frees each cached OCSP object before clearing, since the cache owns them; certificates
        // and CRLs are cleared without per-item freeing. With FCacheLoaded false again, the next
        // loadPKICache re-extracts from the signature.
        if (FCachedOCSPResponses != null)
        {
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
        FCacheLoaded = false;
    }
    
    /**
     * Second step of addCounterSignatureAsync: the signer completes the pending signature in the
     * document that holds the qualifying properties. Only TElXMLSigner instances are accepted,
     * with error 726287 otherwise.
     */
    public final void counterSignatureCompleteAsyncSign(TElXMLProcessor Signer, TElDCAsyncState AsyncState)
    {
        TElXMLSigner lSigner;
        if (!(Signer instanceof TElXMLSigner))
            throw new EElXMLAdESError(726287, "Signer processor expected");
        if ((FQualifyingProperties == null) || FQualifyingProperties.getXMLElement() == null)
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        lSigner = (TElXMLSigner)(Signer);
        lSigner.completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), AsyncState);
    }
    
    /**
     * Fires OnAfterCertificateValidate when a handler is set.
     * validateCertificateAndCollectRevocationInfo also calls it on its failure path, with reason
     * 1.
     */
    public final void doAfterCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator Validator, TSBCertificateValidity ChainValidity, int ChainValidityReason)
    {
        if (FOnAfterCertificateValidate.method.method != null)
            FOnAfterCertificateValidate.invoke(this, Certificate, Validator, ChainValidity, ChainValidityReason);
    }
    
    /**
     * Fires OnBeforeCertificateValidate after the validator is fully seeded, so a handler can
     * adjust it just before validation.
     */
    public final void doBeforeCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidator Validator)
    {
        if (FOnBeforeCertificateValidate.method.method != null)
            FOnBeforeCertificateValidate.invoke(this, Certificate, Validator);
    }
    
    /**
     * Fired by the append, insert and replace methods before the element is serialized.
     */
    public final void doBeforeSaveUnsignedProperty(TElXMLAdESElement Element)
    {
        if (FOnBeforeSaveUnsignedProperty.method.method != null)
            FOnBeforeSaveUnsignedProperty.invoke(this, Element);
    }
    
    /**
     * Finds a certificate for the lookup, searching the cache first and then OnCertificateNeeded.
     * A certificate from the handler is added to the cache unless indexOf finds it, and the
     * cache's instance is returned. A null lookup skips the cache search; without a handler, a
     * cache miss yields null.
     */
    public final void doCertificateNeeded(TElCertificateLookup Lookup, TElX509Certificate[] Certificate)
    {
        int i;
        Certificate[0] = null;
        loadPKICache();
        if (Lookup != null)
        {
            i = FCachedCertificates.findFirst(Lookup);
            if (i >= 0)
            {
                Certificate[0] = FCachedCertificates.getCertificate(i);
                return;
            }
        }

        if (FOnCertificateNeeded.method.method != null)
        {
            Certificate[0] = FOnCertificateNeeded.invoke(this, Lookup);
            if (Certificate[0] != null)
            {
                i = FCachedCertificates.indexOf(Certificate[0]);
                if (i < 0)
                {
                    // The count taken before add is the index of the appended certificate, so the
                    // next line reads back the cached entry.
                    i = FCachedCertificates.getCount();
                    FCachedCertificates.add(Certificate[0], true);
                }
                Certificate[0] = FCachedCertificates.getCertificate(i);
            }
        }
    }
    
    /**
     * Resolves a CRLRef: first the cached CRL that CRLRef.isMatch accepts, then OnRetrieveCRL. A
     * CRL from the handler must match the ref, or error 726289 is thrown; it is then looked up in
     * the cache by sameCRL and added if absent. The result is the cache's entry, or null when
     * nothing is found.
     */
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

        if (FOnRetrieveCRL.method.method != null)
        {
            RetrieveParams = new TElXAdESRetrieveCRLEventParams();
            try
            {
                RetrieveParams.CRL = null;
                RetrieveParams.ReleaseObj = false;
                FOnRetrieveCRL.invoke(this, SignatureID, CRLRef, RetrieveParams);
                OriginalCRL = RetrieveParams.CRL;
                // ReleaseObj is copied out before the params object is freed in the finally block.
                TSBBoolean.assign(RetrieveParams.ReleaseObj).fpcDeepCopy(ReleaseObj);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {RetrieveParams});
            }

            if (OriginalCRL != null)
            {
                if (!CRLRef.isMatch(OriginalCRL))
                    throw new EElXMLAdESError(726289, "Retrieved CRL does not match specified CRLRef.");
                idx = -1;
                for (i = 0; i <= FCachedCRLs.getCount() - 1; i++)
                {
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
                // When the handler set ReleaseObj, its object is freed after the cache entry has
                // been chosen.
                if (TSBBoolean.assign(ReleaseObj))
                    SBUtils.freeAndNil(new Object[] {OriginalCRL});
            }
        }
    }
    
    /**
     * Resolves a classic CertID using its digest, issuer RDN and serial number, searching the
     * cache first and then OnRetrieveCertificate. A retrieved certificate must pass
     * CertID.isMatch, or error 726288 is thrown, and is cached if absent. On a cache miss, the
     * final answer comes from doCertificateNeeded with the same lookup, which searches the cache
     * again, now holding any retrieved certificate.
     */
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
            Lookup.setCriteria(5121);
            Lookup.setOptions((short) 7);
            Lookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            Lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            Lookup.getIssuerRDN().assign(CertID.getIssuerSerial().getIssuerRDN());
            Lookup.setSerialNumber(CertID.getIssuerSerial().getSerialNumber());
            i = FCachedCertificates.findFirst(Lookup);
            if (i < 0)
            {
                if (FOnRetrieveCertificate.method.method != null)
                {
                    RetrieveParams = new TElXAdESRetrieveCertificateEventParams();
                    try
                    {
                        RetrieveParams.Certificate = null;
                        RetrieveParams.ReleaseObj = false;
                        FOnRetrieveCertificate.invoke(this, SignatureID, CertID, RetrieveParams);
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
                // doCertificateNeeded clears the holder before searching, so the value copied in
                // does not survive by itself; the result is whatever the cache or
                // OnCertificateNeeded supplies.
                TElX509Certificate[] tempVar = new TElX509Certificate[1];
                tempVar[0] = Certificate[0];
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
    
    /**
     * V2 variant: the lookup holds only the certificate digest and its algorithm. Otherwise it
     * goes through the same cache, event, match check and doCertificateNeeded fallback steps.
     */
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
            Lookup.setCriteria(4096);
            Lookup.setOptions((short) 7);
            Lookup.setCertificateHash(CertID.getCertDigest().getDigestValue());
            Lookup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(CertID.getCertDigest().getDigestMethod())));
            i = FCachedCertificates.findFirst(Lookup);
            if (i < 0)
            {
                if (FOnRetrieveCertificateV2.method.method != null)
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
	
	/**
	 * Resolves an OCSPRef: first the cached response that isMatch accepts, then
	 * OnRetrieveOCSPResponse. A retrieved response must match, or error 726290 is thrown. It is
	 * deduplicated against the cache with equalsTo and, when new, copied into a fresh cached
	 * object, so the cache keeps its own copy.
	 */
	public final void doRetrieveOCSPResponse(String context, TElXMLOCSPRef ocspRef,
		TElOCSPResponse[] response)
	{
		
		int i;
		int index = -1;
		TSBBoolean releaseObj = new TSBBoolean();
		response[0] = null;
		loadPKICache();
		for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++)
		{
			if (ocspRef.isMatch((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
			{
				response[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(i);
				return;
			}
		}
		if (FOnRetrieveOCSPResponse.method.method != null)
		{
            TElXAdESRetrieveOCSPResponseEventParams Params = new TElXAdESRetrieveOCSPResponseEventParams();
			TElOCSPResponse retrieved;
			try
			{
				Params.OCSPResponse = null;
				Params.ReleaseObj = false;
				FOnRetrieveOCSPResponse.invoke(this, context, ocspRef, Params);
				retrieved = Params.OCSPResponse;
				TSBBoolean.assign(Params.ReleaseObj).fpcDeepCopy(releaseObj);
			}
			finally
			{
				Object[] paramsRef = {Params};
				SBUtils.freeAndNil(paramsRef);
			}
			if (retrieved != null)
			{
				if (!ocspRef.isMatch(retrieved))
					throw new EElXMLAdESError(726290, "Retrieved OCSP response does not match specified OCSPRef.");
				for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++)
				{
					if (retrieved.equalsTo((TElOCSPResponse)FCachedOCSPResponses.getItem(i)))
					{
						index = i;
						break;
					}
				}
				if (index >= 0)
					response[0] = (TElOCSPResponse)FCachedOCSPResponses.getItem(index);
				else
				{
					response[0] = new TElOCSPResponse();
					FCachedOCSPResponses.add(response[0]);
					response[0].assign(retrieved);
				}
				// The handler's object can be freed here because only a copy, or an equal earlier
				// entry, is held by the cache.
				if (TSBBoolean.assign(releaseObj))
				{
					Object[] retrievedRef = {retrieved};
					SBUtils.freeAndNil(retrievedRef);
				}
			}
		}
	}
	
	/**
	 * The URI is the empty XML string unless OnStoreOCSPResponse is set, in which case its return
	 * value is used as is.
	 */
	public final void doStoreOCSPResponse(TElOCSPResponse response, String[] uri)
	{
		

		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreOCSPResponse.method.method != null)
		{
			uri[0] = FOnStoreOCSPResponse.invoke(this, response);
		}
	}
	
	/**
	 * The URI is the empty XML string unless OnStoreCertificate is set; the returned text lands on
	 * the certificate ref.
	 */
	public final void doStoreCertificate(TElX509Certificate certificate, String[] uri)
	{
		

		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreCertificate.method.method != null)
		{
			uri[0] = FOnStoreCertificate.invoke(this, certificate);
		}
	}
	
	/**
	 * The URI is the empty XML string unless OnStoreCRL is set; the returned text becomes the CRL
	 * identifier URI.
	 */
	public final void doStoreCRL(TElAbstractCRL crl, String[] uri)
	{
		
		
		uri[0] = SBXMLDefs.EmptyXMLString;
		if (FOnStoreCRL.method.method != null)
		{
			uri[0] = FOnStoreCRL.invoke(this, crl);
		}
	}
	
	/**
	 * Creates UnsignedProperties and then UnsignedSignatureProperties when their XML elements are
	 * missing; when both exist it changes nothing, so callers may invoke it repeatedly. Each new
	 * element goes after the last child, or before a trailing whitespace-only text node.
	 */
	public final void ensureUnsignedSignatureProperties(TElXMLCustomFormatter formatter)
	{
		
		
		if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		
		if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
		{
			TElXMLDOMDocument ownerDoc = FQualifyingProperties.getXMLElement().getOwnerDocument();
			if (FQualifyingProperties.getUnsignedProperties().getXMLElement() == null)
			{
				// The formatter is re-initialised for each parent before inserting, so namespaces
				// resolve against that parent's ancestors.
				reInitFormatter(formatter, FQualifyingProperties.getXMLElement());
				TElXMLDOMNode lastChild = FQualifyingProperties.getXMLElement().getLastChild();
				// a trailing whitespace-only text node (type 3) gets the new element inserted before it
				if ((lastChild == null) || (lastChild.getNodeType() != 3) || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue())))
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), FQualifyingProperties.getUnsignedProperties(), ownerDoc);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getXMLElement(), lastChild, FQualifyingProperties.getUnsignedProperties(), ownerDoc);
				}
			}
			
			if (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() == null)
			{
				reInitFormatter(formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement());
				TElXMLDOMNode lastChild = FQualifyingProperties.getUnsignedProperties().getXMLElement().getLastChild();
				if ((lastChild == null) || (lastChild.getNodeType() != 3) ||
						!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue())))
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(),
						FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), ownerDoc);
				}
				else
				{
					TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, FQualifyingProperties.getUnsignedProperties().getXMLElement(),
						lastChild, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), ownerDoc);
				}
			}
		}
	}

    /**
     * Collects CRLs the signature carries or references: revocation values from form 7 on (plus
     * attribute values from version 3), refs from form 5 on (plus attribute refs unless the
     * version is 1), and each timestamp validation data entry from version 4. Nothing is collected
     * without qualifying properties.
     */
    public final void extractAllCRLs(TElCustomCRLStorage crls)
	{
		

		CRLExtractState o = new CRLExtractState();
		o.owner = this;
		o.CRLs = crls;

		if (FQualifyingProperties != null)
		{
			// collect CRLs from UnsignedProperties
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
			{
				addRevocationValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (o.owner.FXAdESVersion >= 3)
					addRevocationValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}

			if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
			{
				addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (o.owner.FXAdESVersion != 1)
					addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}

			if (o.owner.FXAdESVersion >= 4)
			{
				TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
				int i;
				for ( i = 0; i <= list.getCount() - 1; i++)
					addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

    /**
     * Collects certificates from KeyInfo, the explicit signing certificates and the certified-role
     * certificates. It then applies the same form and version rules as extractAllCRLs to
     * certificate values, certificate refs (V2 lists for extended forms) and timestamp validation
     * data. Explicit and role certificates are added only when indexOf does not find them.
     */
    public void extractAllCertificates(TElCustomCertStorage certs)
    {
        CertExtractState o = new CertExtractState();
        o.Certs = certs;
        o.owner = this;

        if (FKeyInfo != null)
            FKeyInfo.extractAllCertificates(certs);

        if (o.owner.FSigningCertificates != null)
        {
            for (int i = 0; i <= o.owner.FSigningCertificates.getCount() - 1; i++)
            {
                TElX509Certificate c = o.owner.FSigningCertificates.getCertificate(i);
                if (o.Certs.indexOf(c) < 0)
                    o.Certs.add(c, true);
            }
        }

        if ((o.owner.FSignerRole != null) && (!o.owner.FSignerRole.isEmpty()))
        {
            try {
                for (int i = 0; i <= o.owner.FSignerRole.getCertifiedRoles().getCount() - 1; i++) {
                    TElX509Certificate c = o.owner.FSignerRole.getCertifiedRoles().getCertificate(i);
                    if (o.Certs.indexOf(c) < 0)
                        o.Certs.add(c, true);
                }
            } catch (java.lang.Exception e)
            {
                // Exceptions while reading role certificates go to defaultExceptionHandler. Only
                // when it returns true is the exception rethrown; otherwise extraction goes on
                // with the unsigned properties.
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
            }
        }

        // collect certs from UnsignedProperties
        if (o.owner.FQualifyingProperties != null)
        {
            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 7))
            {
                addCertificateValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues());
                if (o.owner.FXAdESVersion >= 3)
                    addCertificateValues(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues());
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
            {
                if (!SBXMLAdES.isExtendedXAdESForm(o.owner.FXAdESForm))
                    addCertificateRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs());
                else
                    addCertificateRefsV2(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2());

                if (o.owner.FXAdESVersion != 1)
                {
                    if (!SBXMLAdES.isExtendedXAdESForm(o.owner.FXAdESForm))
                        addCertificateRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs());
                    else
                        addCertificateRefsV2(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2());
                }
            }

            if (o.owner.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
                int i;
                for (i = 0; i <= list.getCount() - 1; i++)
                    addCertificateValues(o, list.getTimeStampValidationData(i).getCertificateValues());
            }
        }
    }

    /**
     * Same source rules as extractAllCRLs, filling the given list with OCSP responses.
     */
    public final void extractAllOCSPResponses(ArrayList ocspResponses)
	{
		

		OCSPExtractState o = new OCSPExtractState();
		o.owner = this;
		o.OCSPResponses = ocspResponses;
		
		if (FQualifyingProperties != null)
		{
			// collect OCSP responses from UnsignedProperties
			if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
			{
				addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
				if (FXAdESVersion >= 3)
					addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
			}
			
			if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
			{
				addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
				if (o.owner.FXAdESVersion != 1)
					addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
			}

			if (o.owner.FXAdESVersion >= 4)
			{
				TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
				int i;
				for ( i = 0; i <= list.getCount() - 1; i++)
					addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
			}
		}
	}

    /**
     * Variant that fills a TElOCSPResponseStorage, with the same source rules.
     */
    public final void extractAllOCSPResponses(TElOCSPResponseStorage storage)
    {
        OCSPStorageExtractState o = new OCSPStorageExtractState();
        o.OCSPResponses = storage;
        o.owner = this;

        if (FQualifyingProperties != null)
        {
            // collect OCSP responses from UnsignedProperties
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7))
            {
                addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues());
                if (FXAdESVersion >= 3)
                    addRevocationValues(o, FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues());
            }

            if (SBXMLAdES.xAdESFormGreaterOrEqual(o.owner.FXAdESForm, (short) 5))
            {
                addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs());
                if (o.owner.FXAdESVersion != 1)
                    addRevocationRefs(o, o.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs());
            }

            if (o.owner.FXAdESVersion >= 4)
            {
                TElXMLTimeStampValidationDataList list = o.owner.getTimeStampValidationDataList();
                int i;
                for (i = 0; i <= list.getCount() - 1; i++)
                    addRevocationValues(o, list.getTimeStampValidationData(i).getRevocationValues());
            }
        }
    }

    public TElX509CertificateValidator getCertificateValidator()
    {
        return FCertificateValidator;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public boolean getForceCompleteChainValidation()
    {
        return FForceCompleteChainValidation;
    }

    public int getGracePeriod()
    {
        return FGracePeriod;
    }

    public boolean getIgnoreChainValidationErrors()
    {
        return FIgnoreChainValidationErrors;
    }

    public TSBCertificateValidity getLastCertificateValidity()
    {
        TSBCertificateValidity result = TSBCertificateValidity.cvOk;
        result = FLastCertificateValidity;
        return result;
    }

    public int getLastCertificateValidityReason()
    {
        return FLastCertificateValidityReason;
    }

    public boolean getOfflineMode()
    {
        return FOfflineMode;
    }

    /**
     * Returns a deep copy, so changing it does not rebind the handler; rebinding goes through
     * setOnAfterCertificateValidate. The other getOn* methods work the same way.
     */
    public TSBXAdESAfterCertificateValidateEvent getOnAfterCertificateValidate()
    {
        TSBXAdESAfterCertificateValidateEvent result = new TSBXAdESAfterCertificateValidateEvent();
        FOnAfterCertificateValidate.fpcDeepCopy(result);
        return result;
    }

    public TSBXAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate()
    {
        TSBXAdESBeforeCertificateValidateEvent result = new TSBXAdESBeforeCertificateValidateEvent();
        FOnBeforeCertificateValidate.fpcDeepCopy(result);
        return result;
    }

	public TSBXAdESBeforeSaveUnsignedPropertyEvent getOnBeforeSaveUnsignedProperty()
	{
		TSBXAdESBeforeSaveUnsignedPropertyEvent localVar = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
		FOnBeforeSaveUnsignedProperty.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBXAdESCertificateNeededEvent localVar = new TSBXAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreCRLEvent getOnStoreCRL()
	{
		TSBXAdESStoreCRLEvent localVar = new TSBXAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreCertificateEvent getOnStoreCertificate()
	{
		TSBXAdESStoreCertificateEvent localVar = new TSBXAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(localVar);
		return localVar;
	}
	public TSBXAdESStoreOCSPResponseEvent getOnStoreOCSPResponse()
	{
		TSBXAdESStoreOCSPResponseEvent localVar = new TSBXAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(localVar);
		return localVar;
	}
	/**
	 * Returns the cached signer when one is set. Otherwise, when the explicit signing certificates
	 * form a chain, it returns that chain's first certificate without caching it. Failing that, it
	 * resolves the SigningCertificate and SigningCertificateV2 refs through doCertificateNeeded
	 * and takes the first chain of the certificates found. That certificate is cached only when
	 * FCachedCertificates holds one with the same SHA-1 hash, and the result may be null.
	 */
	public final TElX509Certificate getSignerCertificate()
	{
		try
		{
			TElX509Certificate Result = null;
			int i = 0;
			int j = 0;
			TElCertificateLookup lkup = null;
			TElX509Certificate cert = null;
			TElMemoryCertStorage certs = null;
			if (FCachedSignerCertificate == null)
			{
				if (FSigningCertificates == null || FSigningCertificates.getCount() <= 0 || FSigningCertificates.getChainCount() <= 0)
				{
					if (FQualifyingProperties != null)
					{
						TElXMLCertIDList cl = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
						TElXMLCertIDListV2 cl2 = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();
						certs = new TElMemoryCertStorage(null);
						try 
						{
							for (i = 0; i <= cl.getCount() - 1; i++)
							{
								try 
								{
									lkup = new TElCertificateLookup(null);
									try 
									{
										lkup.setCriteria(5121);
										lkup.setOptions((short)7);
										lkup.setCertificateHash(cl.getCertID(i).getCertDigest().getDigestValue());
										lkup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(cl.getCertID(i).getCertDigest().getDigestMethod())));
										lkup.getIssuerRDN().assign(cl.getCertID(i).getIssuerSerial().getIssuerRDN());
										lkup.setSerialNumber(cl.getCertID(i).getIssuerSerial().getSerialNumber());
										TElX509Certificate[] tempOutParam = new TElX509Certificate[] {cert};
										doCertificateNeeded(lkup, tempOutParam);
										cert = tempOutParam[0];
										if (cert == null)
										{
											// When the lookup with digest, issuer and serial finds
											// nothing, the same lookup is retried with the
											// criteria value that the V2 lookups use.
											lkup.setCriteria(4096);
											TElX509Certificate[] tempOutParam2 = new TElX509Certificate[] {cert};
											doCertificateNeeded(lkup, tempOutParam2);
											cert = tempOutParam2[0];
										}
										if (cert != null)
										{
											certs.add(cert, true);
										}
									}
									finally
									{
										Object[] tempVar = new Object[] {lkup};
										SBUtils.freeAndNil(tempVar);
										lkup = (TElCertificateLookup)tempVar[0];
									}
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							for (j = 0; j <= cl2.getCount() - 1; j++)
							{
								try 
								{
									lkup = new TElCertificateLookup(null);
									try 
									{
										lkup.setCriteria(4096);
										lkup.setOptions((short)7);
										lkup.setCertificateHash(cl2.getCertID(j).getCertDigest().getDigestValue());
										lkup.setCertificateHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(cl2.getCertID(j).getCertDigest().getDigestMethod())));
										TElX509Certificate[] tempOutParam3 = new TElX509Certificate[] {cert};
										doCertificateNeeded(lkup, tempOutParam3);
										cert = tempOutParam3[0];
										if (cert != null)
										{
											certs.add(cert, true);
										}
									}
									finally
									{
										Object[] tempVar2 = new Object[] {lkup};
										SBUtils.freeAndNil(tempVar2);
										lkup = (TElCertificateLookup)tempVar2[0];
									}
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							// Fallback used only when the signature has neither kind of
							// signing-certificate ref and nothing formed a chain. The verifier's
							// signer certificate, when not already cached, and the KeyInfo
							// certificates are tried instead.
							if (cl.getCount() == 0 && cl2.getCount() == 0 && (certs.getCount() == 0 || certs.getChainCount() == 0))
							{
								certs.clear();
								if (this instanceof TElXAdESVerifier && ((TElXAdESVerifier)this).FVerifier != null && ((TElXAdESVerifier)this).FVerifier instanceof TElXMLVerifier)
								{
									TElXMLVerifier v = (TElXMLVerifier)(((TElXAdESVerifier)this).FVerifier);
									if (v.getSignerCertificate() != null && !FCachedCertificates.contains(v.getSignerCertificate()))
									{
										certs.add(v.getSignerCertificate(), true);
									}
								}
								if (FKeyInfo != null)
								{
									FKeyInfo.extractAllCertificates(certs);
								}
							}
							if (certs.getCount() > 0 && certs.getChainCount() > 0)
							{
								// getChain(0) gives the storage index of the first chain's
								// certificate. The cache is then searched by SHA-1 hash, so the
								// stored signer is the cached instance and not this temporary
								// storage's entry.
								cert = certs.getCertificate(certs.getChain(0));
								i = FCachedCertificates.findByHashSHA1(cert.getHashSHA1());
								if (i >= 0)
								{
									FCachedSignerCertificate = FCachedCertificates.getCertificate(i);
								}
							}
						}
						finally
						{
							Object[] tempVar3 = new Object[] {certs};
							SBUtils.freeAndNil(tempVar3);
							certs = (TElMemoryCertStorage)tempVar3[0];
						}
					}
				}
				else
				{
					// The signing certificate given explicitly is returned without being cached
					return FSigningCertificates.getCertificate(FSigningCertificates.getChain(0));
				}
			}
			Result = FCachedSignerCertificate;
			return Result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
	{
		TElXMLTimeStampValidationDataList result = null;
		if (FQualifyingProperties == null)
		{
			result = null;
		}
		else 
		{
			result = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList();
		}
		return result;
	}
	
	public short getTimestampCanonicalizationMethod()
	{
		return FTimestampCanonicalizationMethod;
	}
	
	public TElCustomCertStorage getTrustedCertificates()
	{
		return FTrustedCertificates;
	}
	
	/*
	 * Forms the node set to be covered by a new timestamp. The unsigned property elements selected
	 * by the <code>what</code> flags are taken from the given {@link TElXMLUnsignedSignatureProperties}.<p><p>
	 * 
	 * The target timestamp (passed via <code>timestamp</code> parameter) is used to extract the position
	 * of the timestamp in the list of unsigned properties: only the elements that precede it are covered.
	 * If timestamp is not specified or not attached to the signature yet, all selected elements
	 * available in unsigned properties are returned.<p><p>
	 * 
	 * The unsigned property elements are sorted in numeric ascending order by <code>RelativeIndex</code>
	 * property of the respective elements. Depending on the flags, signature-related elements
	 * (SignedInfo, SignatureValue, KeyInfo, objects or signed properties) are put in front of them.
	 */
	public final TElXMLNodeSet getUnsignedObjectsForTimestamping(TElXMLUnsignedSignatureProperties unsignedProperties, TElXMLGenericTimestamp timestamp, int what)
	{
		TElXMLNodeSet result = null;
		int i = 0;
		TElXMLDOMNode el = null;
		int maxIndex = 0;
		// Without an attached target timestamp, every selected element passes the index test
		// below.
		maxIndex = Integer.MAX_VALUE;
		if (timestamp != null && timestamp.getXMLElement() != null)
		{
			maxIndex = timestamp.getXMLElement().getRelativeIndex();
		}
		ArrayList attrNodes = new ArrayList();
		// Signature timestamps are covered only for masks beyond a bare 1: mask 1 skips them,
		// while 7 or 39 includes them.
		if ((what & 1) > 0 && what > 1)
		{
			for (i = 0; i <= unsignedProperties.getSignatureTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getSignatureTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
		}
		// Bit 2 picks the classic complete refs, plus the attribute refs unless the version is 1.
		if ((what & 2) > 0)
		{
		    el = unsignedProperties.getCompleteCertificateRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getCompleteRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
			if (FXAdESVersion != (short)1)
			{
			    el = unsignedProperties.getAttributeCertificateRefs().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			    el = unsignedProperties.getAttributeRevocationRefs().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			}
		}
		// Bit 64 picks the V2 certificate refs together with the revocation refs, which have no V2
		// form, and both attribute variants regardless of version.
		if ((what & 64) > 0)
		{
		    el = unsignedProperties.getCompleteCertificateRefsV2().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getCompleteRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getAttributeCertificateRefsV2().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getAttributeRevocationRefs().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		}
		// Bit 4 picks counter signatures, SigAndRefs and RefsOnly timestamps (plus their V2 lists
		// for version 4), certificate and revocation values, attribute authority values for
		// versions 3 and 4, and archive timestamps.
		if ((what & 4) > 0)
		{
			for (i = 0; i <= unsignedProperties.getCounterSignatures().getCount() - 1; i++)
			{
				el = unsignedProperties.getCounterSignatures().getCounterSignature(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			for (i = 0; i <= unsignedProperties.getSigAndRefsTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getSigAndRefsTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			for (i = 0; i <= unsignedProperties.getRefsOnlyTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getRefsOnlyTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			if (FXAdESVersion == (short)4)
			{
				for (i = 0; i <= unsignedProperties.getSigAndRefsTimestampsV2().getCount() - 1; i++)
				{
					el = unsignedProperties.getSigAndRefsTimestampsV2().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
				for (i = 0; i <= unsignedProperties.getRefsOnlyTimestampsV2().getCount() - 1; i++)
				{
					el = unsignedProperties.getRefsOnlyTimestampsV2().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
			}
		    el = unsignedProperties.getCertificateValues().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
		    el = unsignedProperties.getRevocationValues().getXMLElement();
		    if (el != null && el.getRelativeIndex() < maxIndex)
		    {
		    	attrNodes.add_2(el);
		    }
			if (FXAdESVersion == (short)3 || FXAdESVersion == (short)4)
			{
			    el = unsignedProperties.getAttrAuthoritiesCertValues().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			    el = unsignedProperties.getAttributeRevocationValues().getXMLElement();
			    if (el != null && el.getRelativeIndex() < maxIndex)
			    {
			    	attrNodes.add_2(el);
			    }
			}
			for (i = 0; i <= unsignedProperties.getArchiveTimestamps().getCount() - 1; i++)
			{
				el = unsignedProperties.getArchiveTimestamps().getTimestamp(i).getXMLElement();
				if (el != null && el.getRelativeIndex() < maxIndex)
				{
					attrNodes.add_2(el);
				}
			}
			// TimeStampValidationData entries and getArchiveTimestampsV141 entries are added only
			// for version 4 with bit 32.
			if (FXAdESVersion == (short)4 && (what & 32) > 0)
			{
				for (i = 0; i <= unsignedProperties.getTimeStampValidationDataList().getCount() - 1; i++)
				{
					el = unsignedProperties.getTimeStampValidationDataList().getTimeStampValidationData(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
				for (i = 0; i <= unsignedProperties.getArchiveTimestampsV141().getCount() - 1; i++)
				{
					el = unsignedProperties.getArchiveTimestampsV141().getTimestamp(i).getXMLElement();
					if (el != null && el.getRelativeIndex() < maxIndex)
					{
						attrNodes.add_2(el);
					}
				}
			}
		}
		// Puts the picked elements in RelativeIndex order, independent of the order in which the
		// lists were read.
		Collections.sort(attrNodes, new TXMLElementSortByRelativeIndex());
		result = new TElXMLNodeSet(false);
		for (i = 0; i <= attrNodes.getCount() - 1; i++)
		{
			result.add((TElXMLDOMElement)attrNodes.getItem(i));
		}
		Object[] tempVar = new Object[] {attrNodes};
		SBUtils.freeAndNil(tempVar);
		attrNodes = (ArrayList)tempVar[0];
		// Masks without all of bits 1, 2 and 4 get at most SignatureValue in front. Example: mask
		// 1 yields just SignatureValue, while mask 64 yields the V2 ref elements with nothing in
		// front.
		if ((what & 7) != 7)
		{
			if ((what & 1) > 0)
			{
				result.insert(0, FSignatureValueElement);
			}
		}
		else
		{
			// For masks holding bits 1, 2 and 4, such as 7 or 39, SignedInfo goes first. Versions
			// other than 1 follow it with SignatureValue and KeyInfo, then append objects after
			// the unsigned elements.
			result.insert(0, FSignedInfoElement);
			if (FXAdESVersion != (short)1)
			{
				result.insert(1, FSignatureValueElement);
				if (FKeyInfo != null && FKeyInfo.getXMLElement() != null)
				{
					result.insert(2, FKeyInfo.getXMLElement());
				}
				// Objects are appended except the one holding the QualifyingProperties and, unless
				// the version is 4 with bit 32, any object a reference points to by node or by a
				// '#Id' URI.
				for (i = 0; i <= ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getCount() - 1; i++)
				{
					if (((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement() != FQualifyingProperties.getXMLElement().getParentNode())
					{
						boolean isOfficeObject = false;
						// Objects referenced by the signature are skipped unless XAdES 1.4.1 validation data is requested
						if (FXAdESVersion != (short)4 || (what & 32) <= 0)
						{
							for (int j = 0; j <= FReferences.getCount() - 1; j++)
							{
								if (((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement() == FReferences.getReference(j).getURINode())
								{
									isOfficeObject = true;
									break;
								}
								String id = ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getID();
								if ((id == null ? 0 : id.length()) > 0)
								{
									String uri = FReferences.getReference(j).getURI();
									String[] idRef = new String[1];
									ArrayHelper.clearElement(idRef, 0);
									idRef[0] = "";
									ArrayHelper.concatenate(idRef, "#", ((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getID());
									if (ArrayHelper.compareStrings(uri, idRef[0]) == 0)
									{
										isOfficeObject = true;
										break;
									}
								}
							}
						}
						if (!isOfficeObject)
						{
							result.add(((TElXMLObjectList)((FObjects instanceof TElXMLObjectList) ? FObjects : null)).getObject(i).getXMLElement());
						}
					}
				}
			}
			else
			{
				// Version 1 order after the three inserts at index 1 is SignedInfo,
				// SignedSignatureProperties, SignedDataObjectProperties, SignatureValue, then the
				// unsigned elements, because each later insert pushes the earlier ones right.
				result.insert(1, FSignatureValueElement);
				if (FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement() != null)
				{
					result.insert(1, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getXMLElement());
				}
				if (FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement() != null)
				{
					result.insert(1, FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getXMLElement());
				}
			}
		}
		return result;
	}

    public Date getValidationMoment() {
        return FValidationMoment;
    }

    public int getXAdESOptions() {
        return FXAdESOptions;
    }

    /**
     * Fires the CertificateNeeded event to find the issuer of the certificate specified.
     */
    public final TElX509Certificate handleCACertificateNeeded(EventSender Sender, TElX509Certificate Certificate) {
        // Builds a lookup for the issuer of Certificate, matching a subject RDN equal to its
        // issuer RDN. When the lowest bit of its included-extensions mask is set, 128 is added to
        // the criteria and the authority key identifier is used as subject key identifier. The
        // search runs through doCertificateNeeded, so the cache is tried before
        // OnCertificateNeeded.
        TElX509Certificate result  = null;
        TElCertificateLookup Crit  = new TElCertificateLookup(null);
        try {
            Crit.setCriteria(2);
            Crit.setOptions((short) 3);
            Crit.getSubjectRDN().assign(Certificate.getIssuerRDN());
            if ((Certificate.getExtensions().getIncluded() & 1) == 1) {
                Crit.setCriteria(Crit.getCriteria() + 128);
                Crit.setSubjectKeyIdentifier(Certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }
            TElX509Certificate[] Res = {result};
            doCertificateNeeded(Crit, Res);
            result = Res[0];
            return result;
        } finally {
            Object[] lookupHolder = { Crit };
            SBUtils.freeAndNil(lookupHolder);
            Crit = (TElCertificateLookup)lookupHolder[0];
        }
    }

    /**
     * Inserts Custom XAdES element into the unsigned signature properties at certain
     * position.
     *
     * @param element  XAdES Element.
     * @param beforeElement Position for the element in the existing tree.
     */
    public final void insertBeforeUnsignedSignatureProperty(TElXMLAdESElement element, TElXMLDOMNode beforeElement, TElXMLCustomFormatter formatter) {
        // Same steps as appendUnsignedSignatureProperty but inserts before the given node, with no
        // whitespace handling and no reload. reloadUnsignedSignatureProperties must run afterwards
        // for the parsed lists to include the element.
        doBeforeSaveUnsignedProperty(element);
        ensureUnsignedSignatureProperties(formatter);
        TElXMLCustomElement uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        reInitFormatter(formatter, uspElement.getXMLElement());
        Class<TElXMLCustomFormatter> formatterClass = TElXMLCustomFormatter.class;
        TElXMLDOMDocument ownerDocument = FQualifyingProperties.getXMLElement().getOwnerDocument();
        TElXMLCustomFormatter.insertBefore(formatterClass, formatter, uspElement.getXMLElement(), beforeElement, element, ownerDocument);
    }

    /**
     * Adds a counter signature, produced by the signer processor specified, as an unsigned
     * signature property. When Async is set, asynchronous signing is initiated and its
     * state object is returned.
     *
     * @param counterSigner an instance of TElXMLSigner component, containing signature object for
     * internal counter-signing process.
     */
    public final TElDCAsyncState internalAddCounterSignature(TElXMLProcessor counterSigner, TElXMLCustomFormatter formatter, boolean Async,
                                          TElDCParameters DCParameters, byte[] pendingSignature) {
        // Requires a TElXMLSigner that does not use this processor (error 724996) and rejects
        // forms above 3. It binds unresolved references that lack a digest by Id, appends an empty
        // CounterSignature element, and has the signer save its signature there or start
        // asynchronous signing there. On failure the new element is removed and the error
        // rethrown.
        TElDCAsyncState result = null;
        TSBObject Signature = new TSBObject();

        if (!(counterSigner instanceof TElXMLSigner)) {
            throw new EElXMLAdESError(726287, "Signer processor expected");
        }

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 3)) {
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        TElXMLSigner sigCounterSignature = (TElXMLSigner)(counterSigner);
        if (sigCounterSignature.getXAdESProcessor() == this) {
            throw new EElXMLAdESError(724996, "Invalid signer processor argument");
        }

        // Check that Id attributes are set properly
        String LocalId = "";
        // Each reference that is unresolved and has an empty or missing digest gets its '#Id' URI
        // resolved, its node bound and its digest recomputed. References that already resolve or
        // carry a digest are left alone.
        for (Integer I = 0, last = sigCounterSignature.getReferences().getCount() - 1; I <= last; I++) {
            TElXMLReference Reference = sigCounterSignature.getReferences().getReference((int)(I));
            if (!Reference.isURIResolved()) {
                byte[] digestValue = null;
                boolean hasDigest = Reference.getDigestValue() != null;
                if (hasDigest) {
                    digestValue = Reference.getDigestValue();
                }
                if ((hasDigest ? digestValue.length : 0) == 0) {
                    String URI = Reference.getURI();
                    String[] idHolder = new String[1];
                    ArrayHelper.initialize(idHolder, 0);
                    boolean idExtracted = SBXMLUtils.extractIdFromLocalURI(URI, idHolder);
                    LocalId = idHolder[0];
                    TElXMLDOMElement Element = null;
                    if (idExtracted) {
                        if ((LocalId != null ? LocalId.length() : 0) > 0) {
                            // The search starts at SignatureValue's parent, so only elements
                            // inside that parent can be found.
                            if ((FSignatureValueElement != null) && (FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement)) 
                                Element = SBXMLUtils.findElementById((TElXMLDOMElement)FSignatureValueElement.getParentNode(), LocalId);
                        }
                    }
                    if (Element != null) {
                        Reference.setURINode(Element);
                        Reference.updateDigestValue();
                    }
                }
            }
            String[] releaseHolder = {LocalId};
            SBUtils.releaseString(releaseHolder);
            LocalId = releaseHolder[0];
        }

        TElXMLCounterSignature CounterSignature = new TElXMLCounterSignature(FXAdESVersion);
        try {
            appendUnsignedSignatureProperty(CounterSignature, formatter);
            TElXMLDOMElement counterSignatureElement = CounterSignature.getXMLElement();
            TElXMLDOMElement NewNode = counterSignatureElement;
            try {
                sigCounterSignature.setSignatureType((short) 4);

                String canonicalizationMethod = sigCounterSignature.getSignature().getSignedInfo().getCanonicalizationMethod();
                // Generation runs only while SignedInfo has no canonicalization method; a signer
                // that already has one keeps its existing SignedInfo.
                if ((canonicalizationMethod == null ? 0 : canonicalizationMethod.length()) == 0) {
                    if (!Async)
                        sigCounterSignature.generateSignature();
                    else
                        sigCounterSignature.generateSignatureAsync();
                }

                if (!Async) {
                    // The new element is passed as the save target through a TSBObject holder.
                    TSBObject.assign((Object) NewNode).fpcDeepCopy(Signature);
                    sigCounterSignature.save(Signature);
                }
                else {
                    TSBObject.assign((Object) NewNode).fpcDeepCopy(Signature);
                    result = sigCounterSignature.initiateAsyncSign(DCParameters, Signature, pendingSignature);
                }
                TElXMLDOMNode savedNode = (TElXMLDOMNode) Signature.value;
            } catch (Throwable e) {
                // Removes the half-built element so a failed counter signature leaves nothing
                // behind, then rethrows.
                FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().removeChild(NewNode);
                throw e;
            }
        } finally {
            Object[] signatureHolder = { CounterSignature };
            SBUtils.freeAndNil(signatureHolder);
            CounterSignature = (TElXMLCounterSignature)signatureHolder[0];
        }

        // Skipped when an exception escapes above, so the parsed lists then stay as they were.
        reloadUnsignedSignatureProperties();

        return result;
    }

    /**
     * Fills the cache once. FCacheLoaded is set before extraction, so any nested call to
     * loadPKICache returns at once, and methods that call it, such as the doRetrieve* methods, can
     * run during extraction without recursing.
     */
    public void loadPKICache() {
        if (!FCacheLoaded) {
            FCacheLoaded = true;

            extractAllCertificates(FCachedCertificates);
            extractAllCRLs(FCachedCRLs);
            extractAllOCSPResponses(FCachedOCSPResponses);
        }
    }

    /**
     * Adds the client TSP info of each timestamp to tspList, skipping nulls. Generic timestamp
     * lists can hold several infos per timestamp, and every one of them is added. A null list adds
     * nothing.
     */
    public final void loadTimestampInfos(ArrayList tspList, TElXMLCustomTimestampList timestamps) {
        if (timestamps != null) {
            for (int i = 0, last = timestamps.getCount() - 1; i <= last; i++) {
                if (!(timestamps instanceof TElXMLGenericTimestampList)) {
                    TElClientTSPInfo Info = timestamps.getTimestamp((int)(i)).getTimestampInfo();
                    if (Info != null)
                        tspList.add_2(Info);
                } else {
                    TElXMLGenericTimestampList TempList = (TElXMLGenericTimestampList)(timestamps);
                    for (int j = 0, lastInfo = TempList.getTimestamp_2(i).getTimestampInfoCount() - 1; j <= lastInfo; j++) {
                        TElClientTSPInfo Info = TempList.getTimestamp_2(i).getTimestampInfo((int)(j));
                        if (Info != null) 
                            tspList.add_2(Info);
                    }
                }
            }
        }
    }

    /**
     * The procedure reinitializes formatter according to namespace map obtained from
     * ancestor for context element.
     */
    public final void reInitFormatter(TElXMLCustomFormatter formatter, TElXMLDOMElement contextElement) {
        // Clears the formatter, pushes a null root scope, then pushes the ancestors of
        // contextElement from its parent upward, outermost first. A null formatter is left
        // untouched.
        ReInitFormatterVars vars = new ReInitFormatterVars();
        vars.Formatter = formatter;
        vars.self = this;
        if (formatter != null) {
            Class<TElXMLCustomFormatter> clearClass = TElXMLCustomFormatter.class;
            TElXMLCustomFormatter.clear(clearClass, formatter);
            Class<TElXMLCustomFormatter> pushClass = TElXMLCustomFormatter.class;
            TElXMLCustomFormatter.push(pushClass, vars.Formatter, null);
            if ((contextElement != null) && ((contextElement.getParentNode() != null) || (vars.self.FSignedInfoElement != null))) 
                backwardPush(vars, contextElement.getParentNode());
        }
    }

    /**
     * This function reloads unsigned signature properties (if any) from XML.
     * It does some other ancillary tasks, like determining the signature's XAdES form and XAdES version used.
     */
    public void reloadUnsignedSignatureProperties() {
        // force unsigned properties from nodes to elements.
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().loadFromXML(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());

        TElXMLSignedSignatureProperties Sigprops = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
        TElXMLUnsignedSignatureProperties UnsignedSigProps = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

        // The form is taken from the unsigned properties, then possibly upgraded below.
        FXAdESForm = UnsignedSigProps.getXAdESForm();

        // An extended form is chosen when signed properties are present and a V2 signing
        // certificate, FProductionPlaceV2 or FSignerRoleV2 is non-empty. Form 15 is lowered to 14
        // when there are no V2 SigAndRefs or RefsOnly timestamps.
        if (!Sigprops.isEmpty()) {
            if ((!Sigprops.getSigningCertificateV2().isEmpty()) ||
                    (!FProductionPlaceV2.isEmpty()) ||
                    (!FSignerRoleV2.isEmpty())) {
                FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
                if (FXAdESForm == 15) 
                    if ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() == 0) &&
                            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() == 0))
                        FXAdESForm = 14; // no actual timestamps have been found => downgrade

            }
        }

        // Version 3 is raised to 4 when timestamp validation data, V2 timestamps,
        // getArchiveTimestampsV141 entries or V2 certificate refs exist. Example: a version 3
        // signature with one TimeStampValidationData reloads as version 4.
        FXAdESVersion = FQualifyingProperties.getXAdESVersion();
        if (FXAdESVersion == 3)
            if ((UnsignedSigProps.getTimeStampValidationDataList() != null) && (UnsignedSigProps.getTimeStampValidationDataList().getCount() > 0) ||
                    (UnsignedSigProps.getRefsOnlyTimestampsV2() != null) && (UnsignedSigProps.getRefsOnlyTimestampsV2().getCount() > 0) ||
                    (UnsignedSigProps.getSigAndRefsTimestampsV2() != null) && (UnsignedSigProps.getSigAndRefsTimestampsV2().getCount() > 0) ||
                    (UnsignedSigProps.getArchiveTimestampsV141() != null) && (UnsignedSigProps.getArchiveTimestampsV141().getCount() > 0) ||
                    (!UnsignedSigProps.getCompleteCertificateRefsV2().isEmpty()) ||
                    (!UnsignedSigProps.getAttributeCertificateRefsV2().isEmpty()))
                FXAdESVersion = 4;
    }

    /** Replaces element inside of unsigned signature properties with serialized custom element.
     *
     * @param element  Xades Element
     */
    public final void replaceUnsignedSignatureProperty(TElXMLAdESElement element, TElXMLCustomFormatter formatter) {
        // Rewrites an existing property in place. Its element is removed and the new serialization
        // is inserted before the old next sibling, or appended when the old element was last.
        // Error 725006 is thrown when either element is missing.
        TElXMLCustomElement uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

        if ((element.getXMLElement() == null) || (uspElement.getXMLElement() == null)) {
            throw new EElXMLAdESError(725006, "No XML element available.");
        }

        doBeforeSaveUnsignedProperty(element);

        reInitFormatter(formatter, uspElement.getXMLElement());

        // Owner document for the new node.
        TElXMLDOMDocument doc = FQualifyingProperties.getXMLElement().getOwnerDocument();

        // Next node after old node
        TElXMLDOMNode prevNode = element.getXMLElement().getNextSibling();
        uspElement.getXMLElement().removeChild(element.getXMLElement()); // remove old node
        if (prevNode == null) {
            Class<TElXMLCustomFormatter> formatterClass = TElXMLCustomFormatter.class;
            TElXMLCustomFormatter.appendElement(formatterClass, formatter, uspElement.getXMLElement(), element, doc);
        }
        else {
            Class<TElXMLCustomFormatter> formatterClass = TElXMLCustomFormatter.class;
            TElXMLCustomFormatter.insertBefore(formatterClass, formatter, uspElement.getXMLElement(), prevNode, element, doc);
        }
    }

    public final void setCertificateValidator(TElX509CertificateValidator Value) {
        FCertificateValidator = Value;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setForceCompleteChainValidation(boolean Value) {
        FForceCompleteChainValidation = Value;
    }

    public void setGracePeriod(int Value) {
        FGracePeriod = Value;
    }

    public void setIgnoreChainValidationErrors(boolean Value) {
        FIgnoreChainValidationErrors = Value;
    }

    public void setOfflineMode(boolean Value) {
        FOfflineMode = Value;
    }

    /**
     * Copies the handler into the existing event holder; the other setOn* methods work the same
     * way.
     */
    public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnAfterCertificateValidate);
    }

    public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnBeforeCertificateValidate);
    }

    public void setOnBeforeSaveUnsignedProperty(TSBXAdESBeforeSaveUnsignedPropertyEvent Value) {
        Value.fpcDeepCopy(FOnBeforeSaveUnsignedProperty);
    }

    public void setOnCertificateNeeded(TSBXAdESCertificateNeededEvent Value) {
        Value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnStoreCRL(TSBXAdESStoreCRLEvent Value) {
        Value.fpcDeepCopy(FOnStoreCRL);
    }

    public void setOnStoreCertificate(TSBXAdESStoreCertificateEvent Value) {
        Value.fpcDeepCopy(FOnStoreCertificate);
    }

    public void setOnStoreOCSPResponse(TSBXAdESStoreOCSPResponseEvent Value) {
        Value.fpcDeepCopy(FOnStoreOCSPResponse);
    }

    public void setTimestampCanonicalizationMethod(short Value) {
        FTimestampCanonicalizationMethod = Value;
    }

    public final void setTrustedCertificates(TElCustomCertStorage Value) {
        FTrustedCertificates = Value;
    }

    public void setValidationMoment(Date Value) {
        FValidationMoment = Value;
    }

    public void setXAdESOptions(int Value) {
        FXAdESOptions = Value;
    }

    /**
     * Validates the certificate specified, without collecting revocation information.
     *
     * @param certificate X509Certificate object to be validated for validity.
     */
    public final TSBXAdESValidity validateCertificate(TElX509Certificate certificate) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Runs validation with no caller storages, so nothing is collected for the caller, though
        // the cache still receives the data used.
        result = validateCertificateAndCollectRevocationInfo(certificate, null, null, null);
        return result;
    }

  /** 
   * Validates the certificate and collects the certificate and revocation data used in validation. This method
   * also populates the cached certificate, CRL and OCSP storages and the passed storages with the data used.
   * @param aCertificate aCertificate (Input)
   * @param aValidationStorage aValidationStorage (Input/Output)
   * @param aRevocationStorage aRevocationStorage (Input/Output)
   * @param aOCSPStorage aOCSPStorage (Input/Output)
   * @return TSBXAdESValidity
   */
  public final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate aCertificate, 
    TElCustomCertStorage aValidationStorage, TElCustomCRLStorage aRevocationStorage, ArrayList aOCSPStorage) {
    TSBXAdESValidity result;
    TSBCertificateValidity fpcValidity;
    int fpReason;
    TElX509CertificateValidator fpValidator;
    TElX509CertificateValidateResult fpValidityDetails;
    Date fpMoment;
    int i;

    // A null certificate gives xsvInvalid and resets the last-validity fields without any
    // validation.
    if (aCertificate != null) {
      result = TSBXAdESValidity.xsvIncomplete;
      fpcValidity = TSBCertificateValidity.cvChainUnvalidated;
      fpReason = 0;

// loading the PKI cache
      loadPKICache();

      // A temporary validator is built here and freed at the end. A validator set by the user is
      // used as is and survives the call.
      if (FCertificateValidator == null) {		
        fpValidator = new TElX509CertificateValidator(null);
      } else {		
        fpValidator = FCertificateValidator;
      }

      try{

// preparing the validator class with necessary parameters
        if (FCertificateValidator == null) {		
          // requesting revocation data
          fpValidator.setCheckCRL(true);
          fpValidator.setCheckOCSP(true);
          fpValidator.setOfflineMode(this.FOfflineMode);
          // Ignoring chain errors turns off the mandatory revocation checks and several trust
          // checks, on the temporary validator only.
          if (this.FIgnoreChainValidationErrors) {
            fpValidator.setMandatoryCRLCheck(false);
            fpValidator.setMandatoryOCSPCheck(false);	
            fpValidator.setMandatoryRevocationCheck(false);
            fpValidator.setCheckValidityPeriodForTrusted(false);
            fpValidator.setIgnoreCAKeyUsage(true);
            fpValidator.setValidateInvalidCertificates(true);
            fpValidator.setForceCompleteChainValidationForTrusted(false);
            fpValidator.setImplicitlyTrustSelfSignedCertificates(true);
          }
          // preparing the storages
          if ((aValidationStorage != null) && (aValidationStorage.getCount() > 0)) {
            // Caller storages seed the temporary validator only. With a user validator they are
            // still filled afterwards but are not used as input.
            fpValidator.addKnownCertificates(aValidationStorage);
          }
          if ((aRevocationStorage != null) && (aRevocationStorage.getCount() > 0)) {
            fpValidator.addKnownCRLs(aRevocationStorage);
          }
          if (aOCSPStorage != null) {
            for (i = 0; i <= aOCSPStorage.getCount() - 1; i++) {
              fpValidator.addKnownOCSPResponses((TElOCSPResponse)(aOCSPStorage.getItem(i)));
            }
          }		
          // setting event handler to read any certificates needed
          fpValidator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", // NOI18N
              new Class[] { EventSender.class, TElX509Certificate.class }));
        }
		
        // filling the storages from previously collected values
        fpValidator.addKnownCertificates(FCachedCertificates);
        fpValidator.addKnownCRLs(FCachedCRLs);
        for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++) {
          fpValidator.addKnownOCSPResponses((TElOCSPResponse)(FCachedOCSPResponses.getItem(i)));
        }

        if (FTrustedCertificates != null) {
          // filling the trusted storage
          fpValidator.addTrustedCertificates(FTrustedCertificates);
        }

        // firing the before-validation event
        doBeforeCertificateValidate(aCertificate, fpValidator);

// turning off caching of validation results
        try{
          fpValidator.setCacheValidationResults(false);

          // The empty date selects the current UTC time; any other value validates as of
          // FValidationMoment.
          if (SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime())) {
            fpMoment = SBUtils.utcNow();
          } else {
            fpMoment = FValidationMoment;
          }
          fpValidityDetails = new TElX509CertificateValidateResult();
          try{

            // actual validation performed here
            fpValidator.validate(aCertificate, null, FForceCompleteChainValidation, fpMoment, fpValidityDetails);
            fpcValidity = fpValidityDetails.Validity;
            fpReason = fpValidityDetails.Reason;
            
          }finally{
            Object[] fpDetailsRef = { fpValidityDetails };
            SBUtils.freeAndNil(fpDetailsRef);
            fpValidityDetails = (TElX509CertificateValidateResult) fpDetailsRef[0];
          }

        } catch (Exception E) {
          // When defaultExceptionHandler asks for a rethrow, or errors are not ignored, the
          // certificate is recorded as invalid with reason 1, the after-event fires and the
          // exception is rethrown. Otherwise the exception is swallowed and processing continues
          // with the validity still at its initial cvChainUnvalidated value.
          if (SBBaseClasses.defaultExceptionHandler(E) || (!this.FIgnoreChainValidationErrors)) {
            fpcValidity = TSBCertificateValidity.cvInvalid;
            this.doAfterCertificateValidate(aCertificate, fpValidator, fpcValidity, 1);
            FLastCertificateValidity = fpcValidity;
            FLastCertificateValidityReason = 1;
            throw rethrow(E);
          }
        } 
		
        this.doAfterCertificateValidate(aCertificate, fpValidator, fpcValidity, fpReason);
        FLastCertificateValidity = fpcValidity;
        FLastCertificateValidityReason = fpReason;
		  
        // preparing results
        switch (fpcValidity.fpcOrdinal()) {
        case 0: 
          result = TSBXAdESValidity.xsvValid;
          break;
        case 2: 
          result = TSBXAdESValidity.xsvInvalid;
          break;
        }
        // collecting the validation data
        for (i = 0; i <= fpValidator.getUsedCertificates().getCount() - 1; i++) {
          if ((aValidationStorage != null) && 
            (aValidationStorage.indexOf(fpValidator.getUsedCertificates().getCertificate(i)) < 0)) {
            aValidationStorage.add(fpValidator.getUsedCertificates().getCertificate(i), true);
          }
          if (FCachedCertificates.indexOf(fpValidator.getUsedCertificates().getCertificate(i)) < 0) {
            FCachedCertificates.add(fpValidator.getUsedCertificates().getCertificate(i), true);
          }
        }
        // Used CRLs are deduplicated with sameCRL, separately for the caller storage and for the
        // cache.
        for (i = 0; i <= fpValidator.getUsedCRLs().getCount() - 1; i++) {
          boolean found;
          if (aRevocationStorage != null) {
            found = false;
            for (int j = 0; j <= aRevocationStorage.getCount() - 1; j++) {
              if (aRevocationStorage.getCRL(j).sameCRL(fpValidator.getUsedCRLs().getCRL(i), true)) {
                found = true;
                break;
              }
            }
            if (!found) {
              aRevocationStorage.add(fpValidator.getUsedCRLs().getCRL(i));
            }
          }
          found = false;
          for (int j = 0; j <= FCachedCRLs.getCount() - 1; j++) {
            if (FCachedCRLs.getCRL(j).sameCRL(fpValidator.getUsedCRLs().getCRL(i), true)) {
              found = true;
              break;
            }
          }
          if (!found) {
            FCachedCRLs.add(fpValidator.getUsedCRLs().getCRL(i));
          }
        }
        // Used OCSP responses are copied into new objects for both the caller list and the cache,
        // so each holds its own entries apart from the validator's.
        for (i = 0; i <= fpValidator.getUsedOCSPResponses().getCount() - 1; i++) {
          boolean found;
          if (aOCSPStorage != null) {
            found = false;
            for (int j = 0; j <= aOCSPStorage.getCount() - 1; j++) {
              if (((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i))).equalsTo((TElOCSPResponse)(aOCSPStorage.getItem(j)))) {
                found = true;
                break;
              }
            }
            if (!found) {
              TElOCSPResponse localResponse = new TElOCSPResponse();  
              aOCSPStorage.add_2(localResponse);
              localResponse.assign((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i)));
            }
          }
          found = false;
          for (int j = 0; j <= FCachedOCSPResponses.getCount() - 1; j++) {
            if (((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i))).equalsTo((TElOCSPResponse)(FCachedOCSPResponses.getItem(j)))) {
              found = true;
              break;
            }
          }
          if (!found) {
            TElOCSPResponse localResponse = new TElOCSPResponse();
            FCachedOCSPResponses.add_2(localResponse);
            localResponse.assign((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i)));
          }
        }

      } finally {
        // Only the temporary validator is freed; a user-set one keeps its accumulated state.
        if (FCertificateValidator == null) {				
          Object[] fpValidatorRef = { fpValidator };
          SBUtils.freeAndNil(fpValidatorRef);
          fpValidator = (TElX509CertificateValidator) fpValidatorRef[0];
        }
      }
    } else {		
      result = TSBXAdESValidity.xsvInvalid;
      FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
      FLastCertificateValidityReason = 0;
    }

    return result;
  }

  // rethrows any exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets any Throwable, checked ones included, propagate from a method that
    // declares none. The return type lets callers write throw rethrow(e), which never completes
    // normally.
    throw (T) thrown;
  }
}
