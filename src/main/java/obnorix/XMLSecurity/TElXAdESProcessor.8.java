package obnorix.XMLSecurity;
import java.util.Date;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
    protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
    protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
    protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
    protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
    protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
    protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();

    protected TElCustomCertStorage FTrustedCertificates;
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected ArrayList FCachedOCSPResponses = new ArrayList();
    protected boolean FCacheLoaded;
    /**
     * The empty date is the default moment until setValidationMoment is called.
     */
    protected Date FValidationMoment = SBUtils.emptyDateTime();
    protected boolean FForceCompleteChainValidation = true;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FOfflineMode;
    protected int FGracePeriod;
    protected short FTimestampCanonicalizationMethod = 1;
    protected int FXAdESOptions;
    protected short FXAdESVersion = 1;
    protected short FXAdESForm = 1;

    protected TElX509CertificateValidator FCertificateValidator;
    protected TElXMLSignatureProductionPlaceV2 FProductionPlaceV2;
    protected TElXMLSignerRoleV2 FSignerRoleV2;

    protected TElXMLQualifyingProperties FQualifyingProperties;
    protected TElXMLDOMElement FSignatureValueElement;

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
        TElX509Certificate result  = null;
        TElCertificateLookup Crit  = new TElCertificateLookup(null);
        try {
            Crit.setCriteria(2);
            Crit.setOptions((short) 3);
            Crit.getSubjectRDN().assign(Certificate.getIssuerRDN());
            // When bit 1 of the included-extensions mask is set, the lookup is also narrowed by
            // the authority key identifier of the certificate, matched against the candidate's
            // subject key identifier.
            if ((Certificate.getExtensions().getIncluded() & 1) == 1) {
                Crit.setCriteria(Crit.getCriteria() + 128);
                Crit.setSubjectKeyIdentifier(Certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }
            // Holder array used as an out parameter; the result stays null if no handler supplies
            // a certificate.
            TElX509Certificate[] Res = {result};
            doCertificateNeeded(Crit, Res);
            result = Res[0];
            return result;
        } finally {
            Object[] lookupHolder = { Crit };
            // The lookup object is freed even if the event handler throws.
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
        // The handler sees the element before it is serialized, so any change it makes is what
        // gets written.
        doBeforeSaveUnsignedProperty(element);
        ensureUnsignedSignatureProperties(formatter);
        TElXMLCustomElement uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        // The formatter is rebuilt from the namespaces in scope at the target, so prefixes
        // declared higher in the tree are not redeclared.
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
        TElDCAsyncState result = null;
        TSBObject Signature = new TSBObject();

        if (!(counterSigner instanceof TElXMLSigner)) {
            throw new EElXMLAdESError(726287, "Signer processor expected");
        }

        // Only forms up to 3 may take a counter signature; a signature already at a higher XAdES
        // form is rejected before any element is added.
        if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 3)) {
            throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
        }

        ensureUnsignedSignatureProperties(formatter);
        TElXMLSigner sigCounterSignature = (TElXMLSigner)(counterSigner);
        // A processor that counter-signs with its own XAdES processor would nest the signature
        // inside itself, so it is refused.
        if (sigCounterSignature.getXAdESProcessor() == this) {
            throw new EElXMLAdESError(724996, "Invalid signer processor argument");
        }

        // Check that Id attributes are set properly
        String LocalId = "";
        for (Integer I = 0, last = sigCounterSignature.getReferences().getCount() - 1; I <= last; I++) {
            TElXMLReference Reference = sigCounterSignature.getReferences().getReference((int)(I));
            // Only references that are unresolved and still have no digest are repaired here;
            // references that carry a digest are left untouched.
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
                            // A local "#id" URI is looked up under the parent of the
                            // SignatureValue element, so a target outside that subtree leaves the
                            // reference unresolved and undigested.
                            if ((FSignatureValueElement != null) && (FSignatureValueElement.getParentNode() instanceof TElXMLDOMElement)) 
                                Element = SBXMLUtils.findElementById((TElXMLDOMElement)FSignatureValueElement.getParentNode(), LocalId);
                        }
                    }
                    if (Element != null) {
                        Reference.setURINode(Element);
                        // The digest is recomputed once the URI node is attached, so the counter
                        // signature covers the element now found.
                        Reference.updateDigestValue();
                    }
                }
            }
            // LocalId is released on every pass, so an Id from one reference never carries over to
            // the next.
            String[] releaseHolder = {LocalId};
            SBUtils.releaseString(releaseHolder);
            LocalId = releaseHolder[0];
        }

        TElXMLCounterSignature CounterSignature = new TElXMLCounterSignature(FXAdESVersion);
        try {
            // The CounterSignature element is appended before signing, so the new signature is
            // written into a node that is already placed in the unsigned signature properties.
            appendUnsignedSignatureProperty(CounterSignature, formatter);
            TElXMLDOMElement counterSignatureElement = CounterSignature.getXMLElement();
            TElXMLDOMElement NewNode = counterSignatureElement;
            try {
                // The signature type must be set before generateSignature or initiateAsyncSign
                // runs.
                sigCounterSignature.setSignatureType((short) 4);

                String canonicalizationMethod = sigCounterSignature.getSignature().getSignedInfo().getCanonicalizationMethod();
                // A signature is generated only while its SignedInfo has no canonicalization
                // method; otherwise the existing one is saved as it is.
                if ((canonicalizationMethod == null ? 0 : canonicalizationMethod.length()) == 0) {
                    if (!Async)
                        sigCounterSignature.generateSignature();
                    else
                        sigCounterSignature.generateSignatureAsync();
                }

                if (!Async) {
                    // NewNode is copied into the Signature holder, so save writes the counter
                    // signature inside the CounterSignature element.
                    TSBObject.assign((Object) NewNode).fpcDeepCopy(Signature);
                    sigCounterSignature.save(Signature);
                }
                else {
                    TSBObject.assign((Object) NewNode).fpcDeepCopy(Signature);
                    result = sigCounterSignature.initiateAsyncSign(DCParameters, Signature, pendingSignature);
                }
                TElXMLDOMNode savedNode = (TElXMLDOMNode) Signature.value;
            } catch (Throwable e) {
                // On any failure the partly built CounterSignature node is removed before
                // rethrowing, so the document never keeps an empty counter signature.
                FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement().removeChild(NewNode);
                throw e;
            }
        } finally {
            // Only the wrapper object is freed here, on success and on failure alike.
            Object[] signatureHolder = { CounterSignature };
            SBUtils.freeAndNil(signatureHolder);
            CounterSignature = (TElXMLCounterSignature)signatureHolder[0];
        }

        // The property list is reloaded after the change, so FXAdESForm and FXAdESVersion take the
        // new counter signature into account.
        reloadUnsignedSignatureProperties();

        return result;
    }

    public void loadPKICache() {
        if (!FCacheLoaded) {
            // The flag is set before extraction, so a later call never retries, even if an
            // extraction throws part way.
            FCacheLoaded = true;

            extractAllCertificates(FCachedCertificates);
            extractAllCRLs(FCachedCRLs);
            extractAllOCSPResponses(FCachedOCSPResponses);
        }
    }

    /**
     * Infos are appended to tspList, which is never cleared; a null list adds nothing, and null
     * infos are skipped.
     */
    public final void loadTimestampInfos(ArrayList tspList, TElXMLCustomTimestampList timestamps) {
        if (timestamps != null) {
            for (int i = 0, last = timestamps.getCount() - 1; i <= last; i++) {
                if (!(timestamps instanceof TElXMLGenericTimestampList)) {
                    TElClientTSPInfo Info = timestamps.getTimestamp((int)(i)).getTimestampInfo();
                    if (Info != null)
                        tspList.add_2(Info);
                } else {
                    // A generic timestamp may hold several infos, so each one is added rather than
                    // only the first.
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
        ReInitFormatterVars vars = new ReInitFormatterVars();
        vars.Formatter = formatter;
        vars.self = this;
        if (formatter != null) {
            Class<TElXMLCustomFormatter> clearClass = TElXMLCustomFormatter.class;
            // The formatter is cleared and given a fresh base scope before ancestor namespaces are
            // pushed back onto it.
            TElXMLCustomFormatter.clear(clearClass, formatter);
            Class<TElXMLCustomFormatter> pushClass = TElXMLCustomFormatter.class;
            TElXMLCustomFormatter.push(pushClass, vars.Formatter, null);
            // With a null context element, only the empty base scope remains.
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

        // FProductionPlaceV2 and FSignerRoleV2 must be assigned before this runs; they are read
        // without a null check.
        FXAdESForm = UnsignedSigProps.getXAdESForm();

        if (!Sigprops.isEmpty()) {
            if ((!Sigprops.getSigningCertificateV2().isEmpty()) ||
                    (!FProductionPlaceV2.isEmpty()) ||
                    (!FSignerRoleV2.isEmpty())) {
                // When any V2 signed property is present, the form read from the unsigned
                // properties is moved to its extended counterpart.
                FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
                // Form 15 is kept only when at least one V2 SigAndRefs or RefsOnly timestamp
                // exists; otherwise it drops to 14.
                if (FXAdESForm == 15) 
                    if ((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() == 0) &&
                            (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() == 0))
                        FXAdESForm = 14; // no actual timestamps have been found => downgrade

            }
        }

        FXAdESVersion = FQualifyingProperties.getXAdESVersion();
        // Version 3 is raised to 4 as soon as any of the listed timestamp, validation data or V2
        // reference properties is non-empty.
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
        TElXMLCustomElement uspElement = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

        // Both the element and its container must already be in the DOM, since the old node is
        // removed and its position reused.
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
        // With no following sibling the old node was last, so appending keeps the same position.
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

    public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent Value) {
        // The handler is copied into the existing event object rather than replacing the
        // reference; Value must not be null.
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
        // Null arguments mean no revocation information is collected or returned.
        result = validateCertificateAndCollectRevocationInfo(certificate, null, null, null);
        return result;
    }

}
