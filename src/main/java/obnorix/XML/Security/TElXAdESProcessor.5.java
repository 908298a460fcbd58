package obnorix.XML.Security;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * TElXAdESProcessor is the base class for adding and verifying XAdES signatures.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {
    /**
     * An empty date is the default validation moment passed when checking TSA chains.
     */
    protected Date FValidationMoment = SBDateUtils.emptyDateTime();
    protected boolean FIgnoreChainValidationErrors = false;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;

    /**
     * Adds references to the given CRLs and OCSP responses to the CompleteRevocationRefs
     * unsigned signature property of the XAdES signature.
     *
     * @param CRLs                    a CRL storage with the CRLs to be referenced by the signature
     * @param OCSPResponses           a list of OCSP responses to be referenced by the signature
     * @param DigestAlgorithm         the digest method to use for calculating revocation validation data
     *                                identifiers
     * @param RespIdentifiersPresent  passed on to the OCSP references being added
     * @param Formatter               an XML custom formatter to use for serialization
     */
    public final void addCompleteRevocationRefs(TElCustomCRLStorage CRLs, ArrayList OCSPResponses,
                                                short DigestAlgorithm, boolean RespIdentifiersPresent,
                                                TElXMLCustomFormatter Formatter) {
        int I;
        String Hints = "";
        // Null or empty inputs make this a no-op, with no form check and no change to the
        // signature.
        if (CRLs != null && CRLs.getCount() != 0 || OCSPResponses != null && OCSPResponses.getCount() != 0) {
            // Forms 8 and 16 can never take revocation refs afterwards.
            if (FXAdESForm == 8 || FXAdESForm == 16)
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                        "lower XAdES form to existent signature with a higher XAdES form.");

            // Above form 5, the refs are refused only if a SigAndRefs or RefsOnly time-stamp, of
            // either version, is already present. Refs added after such a time-stamp would not be
            // covered by it.
            if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) &&
                    (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getSigAndRefsTimestamps().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getSigAndRefsTimestampsV2().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getRefsOnlyTimestamps().getCount() > 0 ||
                            FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                                    getRefsOnlyTimestampsV2().getCount() > 0))
                throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                        "lower XAdES form to existent signature with a higher XAdES form.");

            // This is called before the unsigned signature properties are read, so there is
            // something to write into.
            ensureUnsignedSignatureProperties(Formatter);

            TElXMLCompleteRevocationRefs CompleteRevocationRefs = FQualifyingProperties.getUnsignedProperties().
                    getUnsignedSignatureProperties().getCompleteRevocationRefs();
            if (CRLs != null)
                if (CRLs.getCount() - 1 >= 0)
                    for (I = 0; I <= CRLs.getCount() - 1; I++) {
                        // The hint is reset to an empty string for each item, so one item's URI
                        // cannot carry over to the next. Whatever doStoreCRL leaves in it becomes
                        // that CRL reference's URI.
                        String[] HintsRef = new String[1];
                        ArrayHelper.initArray(HintsRef, 0);
                        HintsRef[0] = "";
                        doStoreCRL(CRLs.getCRL(I), HintsRef);
                        Hints = HintsRef[0];
                        // The returned index points at the reference just added, so the URI goes
                        // on that entry even if the list is not appended in order.
                        int Idx = CompleteRevocationRefs.getCRLRefs().addCRL(CRLs.getCRL(I), DigestAlgorithm, FXAdESVersion);
                        CompleteRevocationRefs.getCRLRefs().getCRLRef(Idx).getCRLIdentifier().setURI(Hints);
                    }

            if (OCSPResponses != null)
                if (OCSPResponses.getCount() - 1 >= 0)
                    for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                        String[] HintsRef = new String[1];
                        ArrayHelper.initArray(HintsRef, 0);
                        HintsRef[0] = "";
                        // The list holds plain objects, so each item is cast to TElOCSPResponse
                        // before use.
                        doStoreOCSPResponse((TElOCSPResponse) (DestructibleObject) OCSPResponses.getItem(I), HintsRef);
                        Hints = HintsRef[0];
                        int Idx = CompleteRevocationRefs.getOCSPRefs().addOCSP((TElOCSPResponse) (DestructibleObject) OCSPResponses.getItem(I),
                                RespIdentifiersPresent, DigestAlgorithm, FXAdESVersion);
                        CompleteRevocationRefs.getOCSPRefs().getOCSPRef(Idx).getOCSPIdentifier().setURI(Hints);
                    }

            // Hints holds only the value from the last item processed. It is wrapped in a
            // one-element array for releaseString.
            String[] HintsRef = new String[1];
            ArrayHelper.initArray(HintsRef, 0);
            HintsRef[0] = Hints;
            SBUtils.releaseString(HintsRef);

            // An element that already exists is rewritten in place. A new one has to be placed
            // among its siblings.
            if (CompleteRevocationRefs.getXMLElement() == null) {
                TElXMLDOMElement RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
                // find the first property that does not have to precede CompleteRevocationRefs
                TElXMLDOMNode DONode;
                if (RefElement == null)
                    DONode = null;
                else {
                    // Only the leading run of listed properties is skipped, along with any
                    // non-element nodes. The new element goes before the first element with
                    // another name, or at the end if there is none.
                    DONode = RefElement.getFirstChild();
                    while (DONode != null) {
                        if (DONode.getNodeType() == 1 /*ntElement*/) {
                            String s = DONode.getLocalName();
                            if (!s.equals("CounterSignature")) {
                                if (!s.equals("SignaturePolicyStore")) {
                                    if (!s.equals("TimeStampValidationData")) {
                                        if (!s.equals("SignatureTimeStamp")) {
                                            if (!s.equals("CompleteCertificateRefs")) {
                                                if (!s.equals("CompleteCertificateRefsV2")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        DONode = DONode.getNextSibling();
                    }
                }

                if (DONode == null)
                    appendUnsignedSignatureProperty(CompleteRevocationRefs, Formatter);
                else
                    insertBeforeUnsignedSignatureProperty(CompleteRevocationRefs, (TElXMLDOMElement) DONode, Formatter);
            } else
                replaceUnsignedSignatureProperty(CompleteRevocationRefs, Formatter);

            // The object model is reloaded from the DOM so it matches the tree that was just
            // changed.
            reloadUnsignedSignatureProperties();
        }
    }

    /**
     * This is the synchronous form, with no DC parameters and an empty message imprint.
     */
    public void addCounterSignature(TElXMLProcessor Processor, TElXMLCustomFormatter Formatter) {
        internalAddCounterSignature(Processor, Formatter, false, null, SBUtils.emptyArray());
    }

    /**
     * Initiates asynchronous counter-signature addition to the XAdES signature.
     *
     * @param AProcessor                    the processor that will be used to calculate the countersignature
     * @param Formatter                     an XML custom formatter to use for serialization
     * @param DCParams                      parameters of the asynchronous operation
     * @param ExternalDigestMessageImprint  a digest to be used as a message imprint
     * @return the asynchronous call state
     */
    public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AProcessor, TElXMLCustomFormatter Formatter,
                                                          TElDCParameters DCParams,
                                                          byte[] ExternalDigestMessageImprint) {
        TElXMLCustomElement tempVar = FQualifyingProperties;
        // A counter-signature needs a calculated signature whose QualifyingProperties already has
        // an XML element.
        if (!(tempVar != null && tempVar.getXMLElement() != null))
            throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
        return internalAddCounterSignature(AProcessor, Formatter, true, DCParams, ExternalDigestMessageImprint);
    }

    /**
     * Adds a set of revocation data to the RevocationValues unsigned signature property of the XAdES signature.
     *
     * @param CRLs          a CRL storage with the CRLs to be added
     * @param OCSPResponses a list of OCSP responses to be added
     * @param Formatter     an XML custom formatter to use for serialization
     */
    public final void addRevocationValues(TElCustomCRLStorage CRLs, ArrayList OCSPResponses,
                                          TElXMLCustomFormatter Formatter) {
        int I;

        // Nothing to add is a no-op, even for higher forms.
        if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
            return;

        // Forms above 7 cannot take RevocationValues any more.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                    "lower XAdES form to existent signature with a higher XAdES form.");

        ensureUnsignedSignatureProperties(Formatter);

        TElXMLRevocationValues RevocationValues = FQualifyingProperties.getUnsignedProperties().
                getUnsignedSignatureProperties().getRevocationValues();
        if (CRLs != null)
            if (CRLs.getCount() - 1 >= 0)
                for (I = 0; I <= CRLs.getCount() - 1; I++)
                    RevocationValues.getCRLValues().addCRL(CRLs.getCRL(I), FXAdESVersion);

        if (OCSPResponses != null)
            if (OCSPResponses.getCount() - 1 >= 0)
                for (I = 0; I <= OCSPResponses.getCount() - 1; I++)
                    RevocationValues.getOCSPValues().addOCSPResponse((TElOCSPResponse)
                            (DestructibleObject) OCSPResponses.getItem(I), FXAdESVersion);

        if (RevocationValues.getXMLElement() == null) {
            TElXMLDOMElement RefElement;
            // Before version 3 the element is always appended. From version 3 on it goes before
            // AttrAuthoritiesCertValues, or else before AttributeRevocationValues, so it stays
            // ahead of them.
            if (FXAdESVersion < 3)
                RefElement = null;
            else {
                RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                        getAttrAuthoritiesCertValues().getXMLElement();
                if (RefElement == null)
                    RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getAttributeRevocationValues().getXMLElement();
            }

            if (RefElement == null)
                appendUnsignedSignatureProperty(RevocationValues, Formatter);
            else
                insertBeforeUnsignedSignatureProperty(RevocationValues, RefElement, Formatter);
        } else
            replaceUnsignedSignatureProperty(RevocationValues, Formatter);

        reloadUnsignedSignatureProperties();
    }

    /**
     * By default, CA certificates, CRLs and OCSP responses are added, and data already in the main
     * signature is left out.
     */
    public final TSBXAdESValidity addTimestampValidationData(ArrayList ClientTSPInfos, String data,
                                                             TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        return addTimestampValidationData(ClientTSPInfos, data, true, true, true, false, false, false, Formatter);
    }

    /**
     * Adds the validation data references for the given certificate, selecting
     * the kinds of data to add from the bits of the given flags.
     *
     * @param Certificate [in]  the certificate to be registered in the signature
     * @param Flags       [in]  bit set selecting the validation data to be added
     * @param DigestAlg   [in]  the digest algorithm to be used for the references
     * @param Formatter   [in]  the custom formatter
     * @return a {@link TSBXAdESValidity} indicating the signing chain validity.
     */
    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate Certificate, short Flags,
                                                        short DigestAlg, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Bits 0x01 to 0x20 switch on the six options in order, but bit 0x40 works the other way:
        // OcspResponderIDUsed is true when the bit is clear. For example, Flags = 0x07 turns on
        // the first three options, turns off the next three, and leaves OcspResponderIDUsed true.
        // Flags = 0x47 gives the same options with it false.
        return addValidationDataRefs(Certificate, (short) (Flags & 1) > 0, (short) (Flags & 2) > 0,
                (short) (Flags & 4) > 0, (short) (Flags & 8) > 0, (short) (Flags & 0x10) > 0,
                (short) (Flags & 0x20) > 0, DigestAlg, (short) (Flags & 0x40) == 0, Formatter);
    }

    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate Certificate,
                                                          TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // This adds every kind of validation data value.
        return addValidationDataValues(Certificate, true, true, true, true, true, true, true, Formatter);
    }

    public void extractAllOCSPResponses(TElOCSPResponseStorage OCSPs) {
        int I;
        if (FQualifyingProperties != null) {
            // Revocation values are read only from form 7 up. The attribute revocation values are
            // read only from version 3 up.
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 7)) {
                SBXMLAdESIntf.extractOCSPsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().
                        getUnsignedSignatureProperties().getRevocationValues(), OCSPs);

                if (FXAdESVersion >= 3)
                    SBXMLAdESIntf.extractOCSPsFromRevocationValues(FQualifyingProperties.getUnsignedProperties().
                            getUnsignedSignatureProperties().getAttributeRevocationValues(), OCSPs);
            }

            // OCSP references are read from form 5 up. Their attribute counterpart is read for
            // every version except 1.
            if (SBXMLAdES.xAdESFormGreaterOrEqual(FXAdESForm, (short) 5)) {
                extractOCSPsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().
                        getUnsignedSignatureProperties().getCompleteRevocationRefs(), OCSPs);

                if (FXAdESVersion != 1)
                    extractOCSPsFromRevocationRefs(FQualifyingProperties.getUnsignedProperties().
                            getUnsignedSignatureProperties().getAttributeRevocationRefs(), OCSPs);
            }

            // Timestamp validation data, and the revocation values inside it, are read only from
            // version 4 up.
            if (FXAdESVersion >= 4) {
                TElXMLTimeStampValidationDataList TimeStampValidationDataList = getTimeStampValidationDataList();
                if (TimeStampValidationDataList.getCount() - 1 >= 0)
                    for (I = 0; I <= TimeStampValidationDataList.getCount() - 1; I++)
                        SBXMLAdESIntf.extractOCSPsFromRevocationValues(TimeStampValidationDataList.
                                getTimeStampValidationData(I).getRevocationValues(), OCSPs);
            }
        }
    }

    /**
     * This works the same as the ArrayList overload, but the OCSP responses are read from a
     * response storage.
     */
    public final void addRevocationValues(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses,
                                          TElXMLCustomFormatter Formatter) {
        int I;

        if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
            return;

        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7))
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a " +
                    "lower XAdES form to existent signature with a higher XAdES form.");

        ensureUnsignedSignatureProperties(Formatter);

        TElXMLRevocationValues RevocationValues = FQualifyingProperties.getUnsignedProperties().
                getUnsignedSignatureProperties().getRevocationValues();
        if (CRLs != null)
            if (CRLs.getCount() - 1 >= 0)
                for (I = 0; I <= CRLs.getCount() - 1; I++)
                    RevocationValues.getCRLValues().addCRL(CRLs.getCRL(I), FXAdESVersion);

        if (OCSPResponses != null)
            if (OCSPResponses.getCount() - 1 >= 0)
                for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                    TElOCSPResponse OCSPResp = OCSPResponses.getResponse(I);
                    RevocationValues.getOCSPValues().addOCSPResponse(OCSPResp, FXAdESVersion);
                }

        if (RevocationValues.getXMLElement() == null) {
            TElXMLDOMElement RefElement;
            if (FXAdESVersion < 3)
                RefElement = null;
            else {
                RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                        getAttrAuthoritiesCertValues().getXMLElement();
                if (RefElement == null)
                    RefElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().
                            getAttributeRevocationValues().getXMLElement();
            }

            if (RefElement == null)
                appendUnsignedSignatureProperty(RevocationValues, Formatter);
            else
                insertBeforeUnsignedSignatureProperty(RevocationValues, RefElement, Formatter);
        } else
            replaceUnsignedSignatureProperty(RevocationValues, Formatter);

        reloadUnsignedSignatureProperties();
    }

    public final TSBXAdESValidity addTimestampValidationData(ArrayList ClientTSPInfos, String data,
                                                             boolean CACertsReferenced,
                                                             boolean CACrlsReferenced, boolean CAOCSPsReferenced,
                                                             boolean certsReferenced, boolean crlsReferenced,
                                                             boolean OCSPsReferenced, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // The result fields are reset on every call. With a null ClientTSPInfos, the call returns
        // xsvInvalid and writes nothing.
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        if (ClientTSPInfos != null) {
            TElXMLCustomElement tempVar = FQualifyingProperties;
            if (!(tempVar != null && tempVar.getXMLElement() != null))
                throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");

            int I, J;
            TSBXAdESValidity Res = TSBXAdESValidity.xsvValid;
            loadPKICache();

            TElMemoryCertStorage AllCertificates = new TElMemoryCertStorage(null);
            // When CA certificates are referenced, Certificates is the same storage as
            // AllCertificates, not a copy. It is freed only once, through AllCertificates.
            TElMemoryCertStorage Certificates = CACertsReferenced ? AllCertificates : null;
            // The CRL and OCSP collections stay null when their flag is false. The exclusion steps
            // and the cleanup below check for null before using them.
            TElMemoryCRLStorage CRLs = CACrlsReferenced ? new TElMemoryCRLStorage() : null;
            ArrayList OCSPResponses = CAOCSPsReferenced ? new ArrayList() : null;
            // The label lets the validation loop leave through "break collect". The finally block
            // still frees everything, but the exclusion steps and the final write are skipped, so
            // the signature is left unchanged and Res is still returned.
            collect:
            try {
                if (ClientTSPInfos.getCount() - 1 >= 0) {
                    for (I = 0; I < ClientTSPInfos.getCount(); I++) {
                        TElClientTSPInfo info = (TElClientTSPInfo) ClientTSPInfos.getItem(I);
                        if (info.getCertificates().getCount() - 1 >= 0) {
                            for (J = 0; J < info.getCertificates().getCount(); J++) {
                                // The same certificate can come from more than one TSA, so it is
                                // added only if it is not already there.
                                if (AllCertificates.indexOf(info.getCertificates().getCertificate(J)) < 0)
                                    AllCertificates.add(info.getCertificates().getCertificate(J), true);
                            }
                        }

                        // The validity and reason from earlier TSA chains are kept here, so they
                        // can be merged with what the next call leaves behind.
                        TSBCertificateValidity SavedValidity = FLastCertificateValidity;
                        int SavedReason = FLastCertificateValidityReason;
                        TSBXAdESValidity TS = validateCertificateAndCollectRevocationInfo(info.getSignerCertificate(),
                                FValidationMoment, AllCertificates, CRLs, OCSPResponses);

                        // Res only ever goes down from xsvValid. A result of ordinal 1 turns a
                        // still-valid Res into xsvIncomplete, and a result of ordinal 0 makes it
                        // xsvInvalid for good.
                        if (TS.fpcOrdinal() == 1 && Res.fpcOrdinal() == 2)
                            Res = TSBXAdESValidity.xsvIncomplete;
                        else if (TS.fpcOrdinal() == 0)
                            Res = TSBXAdESValidity.xsvInvalid;

                        // The loop goes on only while everything is still valid, or when chain
                        // errors are ignored. Otherwise it stops without writing any data.
                        if (Res.fpcOrdinal() == 2 || FIgnoreChainValidationErrors) {
                            // The worst validity and the OR of all reason bits are kept, so after
                            // the loop these fields describe every chain checked, not only the
                            // last one.
                            FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(
                                    FLastCertificateValidity, SavedValidity);
                            FLastCertificateValidityReason = FLastCertificateValidityReason | SavedReason;
                        } else
                            break collect;

                        // The TSA signer certificate is taken out after its chain is checked.
                        // Since Certificates may be the same storage, it then never goes into the
                        // timestamp validation data.
                        int k = AllCertificates.indexOf(info.getSignerCertificate());
                        if (k >= 0)
                            AllCertificates.remove(k);
                    }
                }

                if (!certsReferenced) {   /* Need to exclude the certificates that are in the main signature */
                    if (Certificates != null) {
                        if (Certificates.getCount() > 0) {
                            TElCustomCertStorage SignatureCertsStorage = new TElMemoryCertStorage(null);
                            try {
                                extractAllCertificates(SignatureCertsStorage);
                                // The loop runs backwards so that removing an item does not shift
                                // the indexes still to be visited.
                                for (I = Certificates.getCount() - 1; I >= 0; I--) {
                                    if (SignatureCertsStorage.isPresent(Certificates.getCertificate(I)))
                                        Certificates.remove(I);
                                }
                            } finally {
                                Object[] Ref = {SignatureCertsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                if (!crlsReferenced) {  /* Need to exclude the CRLs that are in the main signature */
                    if (CRLs != null) {
                        if (CRLs.getCount() > 0) {
                            TElMemoryCRLStorage SignatureCRLsStorage = new TElMemoryCRLStorage();
                            try {
                                extractAllCRLs(SignatureCRLsStorage);
                                for (I = CRLs.getCount() - 1; I >= 0; I--) {
                                    if (SignatureCRLsStorage.indexOf(CRLs.getCRL(I)) >= 0)
                                        CRLs.remove(I);
                                }
                            } finally {
                                Object[] Ref = {SignatureCRLsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                if (!OCSPsReferenced) {  /* Need to exclude the OCSPResponses that are in the main signature */
                    if (OCSPResponses != null) {
                        if (OCSPResponses.getCount() > 0) {
                            TElOCSPResponseStorage SignatureOCSPsStorage = new TElOCSPResponseStorage();
                            try {
                                extractAllOCSPResponses(SignatureOCSPsStorage);
                                for (I = OCSPResponses.getCount() - 1; I >= 0; I--) {
                                    if (SignatureOCSPsStorage.indexOf((TElOCSPResponse)
                                            OCSPResponses.getItem(I)) >= 0) {
                                        ((TElOCSPResponse) OCSPResponses.getItem(I)).Free();
                                        OCSPResponses.setItem(I, null);
                                        OCSPResponses.removeAt(I);
                                    }
                                }
                            } finally {
                                Object[] Ref = {SignatureOCSPsStorage};
                                SBUtils.freeAndNil(Ref);
                            }
                        }
                    }
                }

                // add the collected data to the signature
                addTimestampValidationData(Certificates, CRLs, OCSPResponses, data, Formatter);
            } finally {
                // This method created these responses, so it frees every one that is left, then
                // empties and frees the list itself.
                if (OCSPResponses != null) {
                    if (OCSPResponses.getCount() - 1 >= 0)
                        for (I = 0; I <= OCSPResponses.getCount() - 1; I++) {
                            ((TElOCSPResponse) OCSPResponses.getItem(I)).Free();
                            OCSPResponses.setItem(I, null);
                        }

                    OCSPResponses.clear();
                }
                Object[] OCSPResponsesRef = {OCSPResponses};
                SBUtils.freeAndNil(OCSPResponsesRef);
                Object[] CRLsRef = {CRLs};
                SBUtils.freeAndNil(CRLsRef);
                Object[] AllCertificatesRef = {AllCertificates};
                SBUtils.freeAndNil(AllCertificatesRef);
            }
            result = Res;
        }

        return result;
    }

    public final TSBXAdESValidity addValidationDataRefs(TElX509Certificate Certificate, short DigestAlg,
                                                        boolean OcspResponderIDUsed, TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // This adds every kind of validation data reference.
        return addValidationDataRefs(Certificate, true, true, true,
                true, true, true, DigestAlg, OcspResponderIDUsed, Formatter);
    }

    public final TSBXAdESValidity addValidationDataValues(TElX509Certificate Certificate, short Flags,
                                                          TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Unlike the refs overload, bit 0x40 here works like the others and switches on the
        // seventh option. For example, Flags = 0x41 turns on the first and seventh options only.
        return addValidationDataValues(Certificate, (short) (Flags & 1) > 0, (short) (Flags & 2) > 0,
                (short) (Flags & 4) > 0, (short) (Flags & 8) > 0, (short) (Flags & 0x10) > 0,
                (short) (Flags & 0x20) > 0, (short) (Flags & 0x40) > 0, Formatter);
    }

    public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo ClientTSPInfo, String data,
                                                             TElXMLCustomFormatter Formatter) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // A single TSP info is wrapped in a temporary list, and the list is freed once the call
        // returns or throws.
        ArrayList ClientTSPInfos = new ArrayList();
        try {
            ClientTSPInfos.add_2(ClientTSPInfo);
            return addTimestampValidationData(ClientTSPInfos, data, Formatter);
        } finally {
            Object[] Ref = {ClientTSPInfos};
            SBUtils.freeAndNil(Ref);
        }
    }
}
