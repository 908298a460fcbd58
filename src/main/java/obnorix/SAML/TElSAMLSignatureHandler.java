/*
 * Signs and verifies SAML XML elements with enveloped XML-DSig signatures, as a security handler
 * with protect and unprotect. protect builds one reference to the element, adds the configured
 * certificate and storage as X.509 key info, lets a callback replace the signer, saves the
 * signature and can move it after the SAML Issuer or to the first child. unprotect finds the
 * Signature or AuthSignature element, loads it and takes the signer identity from the first X.509
 * key info. It then checks the signature, retrying with the configured certificate, then the
 * references, then optionally the certificate chain. Both calls start with reset and end with
 * doWorkCompleted in a finally. Results are left in fields read through getters, and unprotect
 * also overwrites the method codes, the ID attribute name and FCertificate.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Arrays;
import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLEnvelopedSignatureTransform;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The handler frees FCertificate in Destroy and replaces it in setCertificate, so it owns that
 * certificate; the two certificate storages are only held by reference.
 */
public class TElSAMLSignatureHandler extends TElSAMLSecurityHandler {
    /**
     * Extra certificates placed in the key info when signing; when verifying, they go into the
     * retry key data and into the chain validator's storage once the retry has succeeded.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Outcome of the last certificate chain validation; reset sets cvInvalid and reason 0, and
     * only the chain validation step in unprotect changes them.
     */
    protected TSBCertificateValidity FCertValidity;
    protected int FCertValidityReason;
    protected TElX509Certificate FCertificate;
    /**
     * Stays false unless validateReferences ran and succeeded in the last unprotect.
     */
    protected boolean FValidateReferencesResult;
    /**
     * Detailed verification outcome: ssvUnknown after reset, then set by each unprotect step, and
     * it may be replaced by the signature-validated callback's return value.
     */
    protected TSBSAMLXMLSignatureValidity FValidateSignatureDetailedResult;
    protected boolean FValidateSignatureResult;
    /**
     * Text of the certificate validator's log, filled only when that validator has a logger.
     */
    protected String FValidationLog;
    /**
     * Message of the exception caught in unprotect; empty otherwise.
     */
    protected String FVerificationResult;
    /**
     * Event holders are never swapped by the accessors: getters hand out a copy and setters copy
     * into these instances with fpcDeepCopy.
     */
    protected TSBSAMLCertValidatorPreparedEvent FOnValidatorPrepared = new TSBSAMLCertValidatorPreparedEvent();
    protected TSBSAMLCertValidatorFinishedEvent FOnValidatorFinished = new TSBSAMLCertValidatorFinishedEvent();
    protected TSBSAMLXMLSignerPreparedEvent FOnXMLSignerPrepared = new TSBSAMLXMLSignerPreparedEvent();
    protected TSBSAMLXMLVerifierPreparedEvent FOnXMLVerifierPrepared = new TSBSAMLXMLVerifierPreparedEvent();
    protected TSBSAMLXMLSignatureFoundEvent FOnSignatureFound = new TSBSAMLXMLSignatureFoundEvent();
    protected TSBSAMLXMLSignatureValidatedEvent FOnSignatureValidated = new TSBSAMLXMLSignatureValidatedEvent();

    /**
     * Off by default; chain validation still runs when the signer certificate came from the
     * KeyInfo and differs from FCertificate, or when the signature-found callback asks for it.
     */
    protected boolean FValidateCertificate = false;
    protected boolean FValidateReferences = true;
    /**
     * Method codes used by protect; unprotect overwrites all three with the values read from the
     * loaded signature, so a later protect on the same handler uses them.
     */
    protected short FCanonicalizationMethod = 3;
    /**
     * Applied in protect before FSignatureBeforeDescriptor, so with both set the signature ends up
     * as the element's first child.
     */
    protected boolean FSignatureAfterIssuer = true;
    protected boolean FSignatureBeforeDescriptor = false;
    protected short FSignatureMethod = 3;
    protected short FDigestMethod = 3;
    /**
     * Passed to the verifier before reference validation; unprotect replaces it with the
     * verifier's own value after loading.
     */
    protected String FIDAttrName = "";
    /**
     * An empty date here means the chain is validated at the current UTC time.
     */
    protected Date FValidationMoment = SBDateUtils.emptyDateTime();
    protected boolean FOfflineMode = false;
    /**
     * When true, failed checks in unprotect throw EElSAMLError and caught exceptions are rethrown;
     * when false, unprotect returns false and leaves the reason in the result fields.
     */
    protected boolean FThrowExceptionOnFailure = true;

    /**
     * Used to find a signer named only by issuer/serial or SKI, passed to validateSignature, and
     * copied into the chain validator's storage; null makes such lookups fail.
     */
    protected TElCustomCertStorage FKnownCertStorage = null;

 	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
    /**
     * Copies configuration and event handlers through the setters, so the certificate is cloned,
     * the storages are shared and the events are deep-copied; results are not copied because the
     * constructor resets them.
     */
    @Override
    public DestructibleObject clone() {
        TElSAMLSignatureHandler result = new TElSAMLSignatureHandler();
        {
            result.setValidateCertificate(this.FValidateCertificate);
            result.setValidateReferences(this.FValidateReferences);
            result.setCanonicalizationMethod(this.FCanonicalizationMethod);
            result.setSignatureAfterIssuer(this.FSignatureAfterIssuer);
            result.setSignatureBeforeDescriptor(this.FSignatureBeforeDescriptor);
            result.setSignatureMethod(this.FSignatureMethod);
            result.setDigestMethod(this.FDigestMethod);
            result.setThrowExceptionOnFailure(this.FThrowExceptionOnFailure);
            result.setValidationMoment(this.FValidationMoment);
            result.setOfflineMode(this.FOfflineMode);
            result.setIDAttrName(this.FIDAttrName);
            result.setCertStorage(this.FCertStorage);
            result.setKnownCertStorage(this.FKnownCertStorage);
            result.setCertificate(this.FCertificate);
            result.setOnValidatorPrepared(this.FOnValidatorPrepared);
            result.setOnValidatorFinished(this.FOnValidatorFinished);
            result.setOnSignerPrepared(this.FOnXMLSignerPrepared);
            result.setOnVerifierPrepared(this.FOnXMLVerifierPrepared);
            result.setOnSignatureFound(this.FOnSignatureFound);
            result.setOnSignatureValidated(this.FOnSignatureValidated);
            result.setOnWorkCompleted(this.FOnWorkCompleted);
        }

        return result;
    }

    /**
     * Result fields start at their reset values (cvInvalid, ssvUnknown, empty strings), not null.
     */
    public TElSAMLSignatureHandler() {
        reset();
    }

    @Override
    public void Destroy() {
        // freeAndNil gets the reference inside a one-element array so it can clear it; reading
        // holder[0] back stores what it left there into the field, and the same pattern is used
        // throughout.
        Object holder[] = {this.FCertificate};
        SBUtils.freeAndNil(holder);
        this.FCertificate = (TElX509Certificate) holder[0];
        super.Destroy();
    }

    public short getCanonicalizationMethod() {
        return FCanonicalizationMethod;
    }

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    public TSBCertificateValidity getCertValidity() {
        return FCertValidity;
    }

    public int getCertValidityReason() {
        return FCertValidityReason;
    }

    public TElX509Certificate getCertificate() {
        return FCertificate;
    }

    public short getDigestMethod() {
        return FDigestMethod;
    }

    public String getIDAttrName() {
        return FIDAttrName;
    }

    public TElCustomCertStorage getKnownCertStorage() {
        return FKnownCertStorage;
    }

    public boolean getOfflineMode() {
        return FOfflineMode;
    }

    /**
     * Returns a new copy, so changing it has no effect on the handler until it is passed back to
     * the setter.
     */
    public TSBSAMLXMLSignatureFoundEvent getOnSignatureFound() {
        TSBSAMLXMLSignatureFoundEvent event = new TSBSAMLXMLSignatureFoundEvent();
        FOnSignatureFound.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLXMLSignatureValidatedEvent getOnSignatureValidated() {
        TSBSAMLXMLSignatureValidatedEvent event = new TSBSAMLXMLSignatureValidatedEvent();
        FOnSignatureValidated.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLXMLSignerPreparedEvent getOnSignerPrepared() {
        TSBSAMLXMLSignerPreparedEvent event = new TSBSAMLXMLSignerPreparedEvent();
        FOnXMLSignerPrepared.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLCertValidatorFinishedEvent getOnValidatorFinished() {
        TSBSAMLCertValidatorFinishedEvent event = new TSBSAMLCertValidatorFinishedEvent();
        FOnValidatorFinished.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLCertValidatorPreparedEvent getOnValidatorPrepared() {
        TSBSAMLCertValidatorPreparedEvent event = new TSBSAMLCertValidatorPreparedEvent();
        FOnValidatorPrepared.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLXMLVerifierPreparedEvent getOnVerifierPrepared() {
        TSBSAMLXMLVerifierPreparedEvent event = new TSBSAMLXMLVerifierPreparedEvent();
        FOnXMLVerifierPrepared.fpcDeepCopy(event);
        return event;
    }

    public boolean getSignatureAfterIssuer() {
        return FSignatureAfterIssuer;
    }

    public boolean getSignatureBeforeDescriptor() {
        return FSignatureBeforeDescriptor;
    }

    public short getSignatureMethod() {
        return FSignatureMethod;
    }

    public boolean getThrowExceptionOnFailure() {
        return FThrowExceptionOnFailure;
    }

    public boolean getValidateCertificate() {
        return FValidateCertificate;
    }

    public boolean getValidateReferences() {
        return FValidateReferences;
    }

    /**
     * The result getters reflect only the most recent protect or unprotect, since both begin with
     * reset.
     */
    public boolean getValidateReferencesResult() {
        return FValidateReferencesResult;
    }

    public TSBSAMLXMLSignatureValidity getValidateSignatureDetailedResult() {
        return FValidateSignatureDetailedResult;
    }

    public boolean getValidateSignatureResult() {
        return FValidateSignatureResult;
    }

    public String getValidationLog() {
        return FValidationLog;
    }

    public Date getValidationMoment() {
        return FValidationMoment;
    }

    public String getVerificationResult() {
        return FVerificationResult;
    }

    /**
     * Signs element in place and returns the element taken from the xml holder after signer.save;
     * doWorkCompleted(true) runs even when signing throws.
     */
    @Override
    public TElXMLDOMElement protect(TElXMLDOMDocument document, TElXMLDOMElement element) {
        {
            // In/out holder for signer.save: it is loaded with element before the save and its
            // value is read back as the result.
            TSBObject xml = new TSBObject();
            TElXMLDOMElement result;
            // Clears results from an earlier verification; signing sets none of them.
            reset();
            TElXMLSigner signer = new TElXMLSigner();
            try {
                TElXMLReferenceList referenceList = null;
                // Becomes false when the prepared callback returns a different signer, so the
                // finally below does not free an object the handler did not create.
                boolean ownsSigner = true;
                try {
                    signer.setCanonicalizationMethod(FCanonicalizationMethod);
                    signer.setSignatureMethod(FSignatureMethod);
                    referenceList = new TElXMLReferenceList();
                    try {
                        TElXMLReference reference = new TElXMLReference();
                        // The enveloped transform leaves the signature itself out of the digest;
                        // canonicalization then uses the same method as the signer.
                        reference.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
                        reference.getTransformChain().addCanonicalizationTransform(FCanonicalizationMethod);
                        reference.setURINode(element);
                        reference.setDigestMethod(FDigestMethod);
                        // With no ID and a parent that is not the document, a random "id-" ID is
                        // written to the "ID" attribute; e.g. a random 12345 gives ID "id-12345"
                        // and URI "#id-12345". For the document's root element the URI stays
                        // empty.
                        String elementId = SBXMLUtils.getElementId(element);
                        String URI = "";
                        if ((elementId == null) || (elementId.length() <= 0)) {
                            if (!(element.getParentNode() instanceof TElXMLDOMDocument)) {
                                String[] idBuffer = new String[1];
                                ArrayHelper.initString(idBuffer, 0);
                                idBuffer[0] = URI;
                                ArrayHelper.concat("id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL), idBuffer);
                                URI = idBuffer[0];
                                element.setAttribStrings("ID", URI);
                                String[] uriBuffer = new String[1];
                                ArrayHelper.initString(uriBuffer, 0);
                                uriBuffer[0] = "";
                                // The URI is built from the attribute as read back, i.e. "#"
                                // followed by the ID just stored.
                                ArrayHelper.concat("#", element.getAttribStrings("ID"), uriBuffer);
                                URI = uriBuffer[0];
                            }
                        }
                        else {
                            // An existing ID is referenced as is: ID "_a1" gives URI "#_a1" and
                            // the element is not changed.
                            String[] uriBuffer = new String[1];
                            ArrayHelper.initString(uriBuffer, 0);
                            uriBuffer[0] = URI;
                            ArrayHelper.concat("#", elementId, uriBuffer);
                            URI = uriBuffer[0];
                        }
                        reference.setURI(URI);
                        String[] idBuffer = new String[1];
                        ArrayHelper.initString(idBuffer, 0);
                        idBuffer[0] = elementId;
                        // Clears the local copy of the ID; the reference already holds the URI
                        // built from it.
                        SBUtils.releaseString(idBuffer);
                        elementId = idBuffer[0];
                        referenceList.add(reference);
                        signer.setReferences(referenceList);
                        // Key info carries FCertStorage and FCertificate with include flags 8 and
                        // no key value; the finally frees it and detaches it from the signer so
                        // the signer does not keep a freed object.
                        TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false);
                        try {
                            keyData.setIncludeDataParams((short) 8);
                            keyData.setIncludeKeyValue(false);
                            keyData.setCertStorage(FCertStorage);
                            keyData.setCertificate(FCertificate);
                            signer.setKeyData(keyData);
                            // The callback may return the same signer or a replacement; after a
                            // replacement the original is freed and the replacement is used and
                            // left for its owner to free.
                            TSBSAMLXMLSignerPreparedEvent preparedEvent = FOnXMLSignerPrepared;
                            if (preparedEvent.method.method != null) {
                                TElXMLSigner preparedSigner = preparedEvent.invoke(this, signer);
                                if (signer != preparedSigner) {
                                    Object holder[] = {signer};
                                    SBUtils.freeAndNil(holder);
                                    signer = preparedSigner;
                                    ownsSigner = false;
                                }
                            }
                            TSBObject.assign((Object) element).fpcDeepCopy(xml);
                            signer.save(xml);
                            result = (TElXMLDOMElement) xml.value;
                            // The signature is cloned in right after the SAML 2.0 Issuer child
                            // (appended when Issuer is last), then the original signature node is
                            // removed from element; without an Issuer nothing moves.
                            if (FSignatureAfterIssuer) {
                                TElXMLDOMNode issuerElement = SBXMLUtils.findChildElement(element, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion", "saml");
                                if (issuerElement != null) {
                                    element.insertBefore(signer.getSignature().getXMLElement().cloneNode(true), issuerElement.getNextSibling());
                                    element.removeChild(signer.getSignature().getXMLElement());
                                }
                            }
                            // Runs after the Issuer move, so this placement wins when both flags
                            // are set.
                            if (FSignatureBeforeDescriptor) {
                                element.insertBefore(signer.getSignature().getXMLElement().cloneNode(true), element.getFirstChild());
                                element.removeChild(signer.getSignature().getXMLElement());
                            }
                        }
                        finally {
                            Object holder[] = {keyData};
                            SBUtils.freeAndNil(holder);
                            keyData = (TElXMLKeyInfoX509Data) holder[0];
                            signer.setKeyData(null);
                        }
                    }
                    finally {
                        Object holder[] = {referenceList};
                        SBUtils.freeAndNil(holder);
                        referenceList = (TElXMLReferenceList) holder[0];
                    }
                }
                finally {
                    // Frees the signer only if it is still the one created here.
                    if (ownsSigner) {
                        Object holder[] = {signer};
                        SBUtils.freeAndNil(holder);
                        signer = (TElXMLSigner) holder[0];
                    }
                }
            }
            finally {
                // true marks the completed work as signing; unprotect passes false.
                this.doWorkCompleted(true);
            }
            return result;
        }
    }

    /**
     * Clears only the result fields, never the configuration; called by the constructor and at the
     * start of protect and unprotect.
     */
    public final void reset() {
        FCertValidity = TSBCertificateValidity.cvInvalid;
        FCertValidityReason = 0;
        FValidateReferencesResult = false;
        FValidateSignatureResult = false;
        FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
        FVerificationResult = FValidationLog = SBStrUtils.EmptyString;
    }

    public void setCanonicalizationMethod(short value) {
        FCanonicalizationMethod = value;
    }

    public void setCertStorage(TElCustomCertStorage value) {
        FCertStorage = value;
    }

    /**
     * Frees the currently held clone, then stores a fresh clone of value; the caller keeps its own
     * object, and null just clears the field.
     */
    public final void setCertificate(TElX509Certificate value) {
        if (FCertificate != null) {
            Object holder[] = {FCertificate};
            SBUtils.freeAndNil(holder);
            FCertificate = (TElX509Certificate) holder[0];
        }
        if (value != null) {
            value.clone(FCertificate = new TElX509Certificate(null), true);
        }
    }

    public void setDigestMethod(short value) {
        FDigestMethod = value;
    }

    public void setIDAttrName(String value) {
        FIDAttrName = value;
    }

    public void setKnownCertStorage(TElCustomCertStorage value) {
        FKnownCertStorage = value;
    }

    public void setOfflineMode(boolean value) {
        FOfflineMode = value;
    }

    /**
     * value must not be null, since it is dereferenced to copy its handler into the existing
     * holder; the same holds for the other event setters.
     */
    public void setOnSignatureFound(TSBSAMLXMLSignatureFoundEvent value) {
        value.fpcDeepCopy(FOnSignatureFound);
    }

    public void setOnSignatureValidated(TSBSAMLXMLSignatureValidatedEvent value) {
        value.fpcDeepCopy(FOnSignatureValidated);
    }

    public void setOnSignerPrepared(TSBSAMLXMLSignerPreparedEvent value) {
        value.fpcDeepCopy(FOnXMLSignerPrepared);
    }

    public void setOnValidatorFinished(TSBSAMLCertValidatorFinishedEvent value) {
        value.fpcDeepCopy(FOnValidatorFinished);
    }

    public void setOnValidatorPrepared(TSBSAMLCertValidatorPreparedEvent value) {
        value.fpcDeepCopy(FOnValidatorPrepared);
    }

    public void setOnVerifierPrepared(TSBSAMLXMLVerifierPreparedEvent value) {
        value.fpcDeepCopy(FOnXMLVerifierPrepared);
    }

    public void setSignatureAfterIssuer(boolean value) {
        FSignatureAfterIssuer = value;
    }

    public void setSignatureBeforeDescriptor(boolean value) {
        FSignatureBeforeDescriptor = value;
    }

    public void setSignatureMethod(short value) {
        FSignatureMethod = value;
    }

    public void setThrowExceptionOnFailure(boolean value) {
        FThrowExceptionOnFailure = value;
    }

    public void setValidateCertificate(boolean value) {
        FValidateCertificate = value;
    }

    public void setValidateReferences(boolean value) {
        FValidateReferences = value;
    }

    public void setValidationMoment(Date value) {
        FValidationMoment = value;
    }

    /**
     * Matches the same reference, or equal serial bytes together with equal issuer DN strings;
     * e.g. two separate objects with serial {0x01} and issuer "CN=CA" match. Either argument null
     * gives false.
     */
    private static boolean sameCertificate(TElX509Certificate a, TElX509Certificate b) {
        if ((a == null) || (b == null))
            return false;
        if (a == b)
            return true;
        String issuerA = a.getIssuerRDN().saveToDNString();
        String issuerB = b.getIssuerRDN().saveToDNString();
        return Arrays.equals(a.getSerialNumber(), b.getSerialNumber())
                && (issuerA == null ? issuerB == null : issuerA.equals(issuerB));
    }

    /**
     * Returns true only when the signature validates, the references validate (if enabled) and the
     * chain check passes or is skipped; every other path returns false or throws. root[0] is set
     * to null.
     */
    @Override
    public boolean unprotect(TElXMLDOMDocument document, TElXMLDOMElement element, TElXMLDOMElement[] root) {
        {
            // Mutable flags handed to the signature-found callback, which may change both before
            // they are read.
            TSBBoolean signerFound = new TSBBoolean();
            TSBBoolean shouldValidateCert = new TSBBoolean();
            boolean result = false;
            root[0] = null;
            reset();
            root[0] = null;
            TElXMLVerifier verifier = new TElXMLVerifier();
            try {
                boolean ownsVerifier = true;
                TElXMLKeyInfoX509Data keyData = null;
                boolean ownsKeyData = false;
                try {
                    TSBSAMLXMLVerifierPreparedEvent preparedEvent = FOnXMLVerifierPrepared;
                    if (preparedEvent.method.method != null) {
                        TElXMLVerifier preparedVerifier = preparedEvent.invoke(this, verifier);
                        if (verifier != preparedVerifier) {
                            Object holder[] = {verifier};
                            SBUtils.freeAndNil(holder);
                            verifier = preparedVerifier;
                            ownsVerifier = false;
                        }
                    }
                    try {
                        // walk up to the enclosing Signature or AuthSignature element
                        TElXMLDOMNode node = element;
                        // Climbs from element through its parents until it reaches a Signature or
                        // AuthSignature element, a node that is not an element, or a node with no
                        // parent. For a plain Assertion with no enclosing signature, the walk
                        // reaches the document.
                        while ((node instanceof TElXMLDOMElement)
                                && (ArrayHelper.compare(((TElXMLDOMElement) node).getLocalName(), "Signature") != 0)
                                && (ArrayHelper.compare(((TElXMLDOMElement) node).getLocalName(), "AuthSignature") != 0)
                                && (node.getParentNode() != null)) {
                            node = node.getParentNode();
                        }
                        // Reaching the document means no enclosing signature exists, so the
                        // element itself is checked instead.
                        if (node instanceof TElXMLDOMDocument) {
                            node = element;
                        }
                        if (node instanceof TElXMLDOMDocument) {
                            node = ((TElXMLDOMDocument) node).getDocumentElement();
                        }
                        // Verification goes on only if node is a Signature/AuthSignature or holds
                        // an XML-DSig Signature somewhere below it; otherwise false is returned
                        // without an exception, whatever FThrowExceptionOnFailure says, and the
                        // detailed result stays ssvUnknown.
                        if (!(node instanceof TElXMLDOMElement) || ((ArrayHelper.compare(((TElXMLDOMElement) node).getLocalName(), "Signature") != 0) && (ArrayHelper.compare(((TElXMLDOMElement) node).getLocalName(), "AuthSignature") != 0) && (SBXMLUtils.findElementByName(((TElXMLDOMElement) node), "Signature", "http://www.w3.org/2000/09/xmldsig#") == null))) {
                            return result;
                        }
                        verifier.load(((TElXMLDOMElement) node));
                        TElXMLKeyInfoX509Data keyInfoX509Data = null;
                        // Scans key info items from index 0 and keeps the first X.509 data item;
                        // an empty key info leaves keyInfoX509Data null.
                        int keyInfoIndex = verifier.getSignature().getKeyInfo().getCount() - 1;
                        if (keyInfoIndex >= 0) {
                            int i = -1;
                            do {
                                i++;
                                if (verifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data) {
                                    keyInfoX509Data = ((TElXMLKeyInfoX509Data) verifier.getSignature().getKeyInfo().getItem(i));
                                    break;
                                }
                            }
                            while (!(keyInfoIndex <= i));
                        }
                        boolean signerTrusted = false;
                        boolean signerFromKeyInfo = false;
                        TElCustomCertStorage certStorage = null;
                        TElX509Certificate cert = null;
                        // Adopts the parameters of the loaded signature; the digest method is
                        // derived from the signature method, not read separately.
                        FCanonicalizationMethod = verifier.getCanonicalizationMethod();
                        FSignatureMethod = verifier.getSignatureMethod();
                        FDigestMethod = SBXMLSec.getDigestMethodFromSignatureMethod(FSignatureMethod);
                        FIDAttrName = verifier.getIDAttrName();
                        // Certificate source order: the embedded certificate; otherwise the
                        // storage's first certificate, or the certificate at chain 0's index when
                        // the storage has chains.
                        if (keyInfoX509Data != null) {
                            if (keyInfoX509Data.getCertificate() != null) {
                                cert = keyInfoX509Data.getCertificate();
                            }
                            else if ((keyInfoX509Data.getCertStorage() != null) && (keyInfoX509Data.getCertStorage().getCount() > 0)) {
                                certStorage = keyInfoX509Data.getCertStorage();
                                if (keyInfoX509Data.getCertStorage().getChainCount() <= 0) {
                                    cert = keyInfoX509Data.getCertStorage().getCertificate(0);
                                }
                                else {
                                    cert = keyInfoX509Data.getCertStorage().getCertificate(keyInfoX509Data.getCertStorage().getChain(0));
                                }
                            }
                            // A certificate whose public key algorithm is one of these codes makes
                            // the signer trusted at once; chain validation is then forced unless
                            // it matches FCertificate by issuer and serial.
                            if ((cert != null) && ((cert.getPublicKeyAlgorithm() == 0) || (cert.getPublicKeyAlgorithm() == 12) || (cert.getPublicKeyAlgorithm() == 11) || (cert.getPublicKeyAlgorithm() == 4) || (cert.getPublicKeyAlgorithm() == 23) || (cert.getPublicKeyAlgorithm() == 25) || (cert.getPublicKeyAlgorithm() == 24) || (cert.getPublicKeyAlgorithm() == 26) || (cert.getPublicKeyAlgorithm() == 21))) {
                                signerTrusted = true;
                                // a certificate carried in the KeyInfo has to be chain-validated unless it is the configured one
                                signerFromKeyInfo = !sameCertificate(cert, FCertificate);
                            }
                            else {
                                // With no usable certificate, the signer is trusted only if
                                // FKnownCertStorage holds a match: by the first issuer/serial pair
                                // when present, otherwise by the first SKI; with neither, it stays
                                // untrusted.
                                TElCertificateLookup lookup = new TElCertificateLookup();
                                try {
                                    if (keyInfoX509Data.getIssuerSerialCount() <= 0) {
                                        if (keyInfoX509Data.getSKICount() > 0) {
                                            lookup.setCriteria(128);
                                            lookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(keyInfoX509Data.getSKI(0)));
                                            lookup.setOptions((short) 3);
                                            signerTrusted = (FKnownCertStorage != null) && (FKnownCertStorage.findFirst(lookup) >= 0);
                                        }
                                    } else {
                                        lookup.setCriteria(1025);
                                        lookup.getIssuerRDN().assign(keyInfoX509Data.getIssuerRDN(0));
                                        lookup.setSerialNumber(SBBufferUtils.cloneArray(keyInfoX509Data.getSerialNumber(0)));
                                        lookup.setOptions((short) 3);
                                        signerTrusted = (FKnownCertStorage != null) && (FKnownCertStorage.findFirst(lookup) >= 0);
                                    }
                                }
                                finally {
                                    Object holder[] = {lookup};
                                    SBUtils.freeAndNil(holder);
                                    lookup = (TElCertificateLookup) holder[0];
                                }
                            }
                        } else {
                            cert = null;
                        }
                        // Builds the identity passed to both callbacks: issuer DN and serial, else
                        // SKI only, else the certificate's issuer, serial and key identifier;
                        // serial and ski are never left null.
                        String identityString = "";
                        byte ski[] = null;
                        byte serial[] = null;
                        if (keyInfoX509Data != null) {
                            if (keyInfoX509Data.getIssuerSerialCount() > 0) {
                                identityString = keyInfoX509Data.getIssuerRDN(0).saveToDNString();
                                serial = keyInfoX509Data.getSerialNumber(0);
                                ski = SBUtils.emptyArray();
                            } else if (keyInfoX509Data.getSKICount() > 0) {
                                identityString = "";
                                serial = SBUtils.emptyArray();
                                ski = keyInfoX509Data.getSKI(0);
                            } else if (cert != null) {
                                identityString = cert.getIssuerRDN().saveToDNString();
                                serial = cert.getSerialNumber();
                                // The key identifier is read only when the extension flags have
                                // the 2 bit set; otherwise an empty array is used.
                                if ((cert.getExtensions().getIncluded() & 2) == 2) {
                                    ski = cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier();
                                } else {
                                    ski = SBUtils.emptyArray();
                                }
                            } else {
                                serial = SBUtils.emptyArray();
                                ski = SBUtils.emptyArray();
                            }
                        } else {
                            serial = SBUtils.emptyArray();
                            ski = SBUtils.emptyArray();
                        }
                        // Defaults: signer found, and chain validation when configured or forced;
                        // the callback may change both flags but not signerTrusted, which it
                        // receives by value.
                        TSBBoolean.assign(true).fpcDeepCopy(signerFound);
                        TSBBoolean.assign(FValidateCertificate || signerFromKeyInfo).fpcDeepCopy(shouldValidateCert);
                        TSBSAMLXMLSignatureFoundEvent foundEvent = FOnSignatureFound;
                        if (foundEvent.method.method != null)
                            foundEvent.invoke(this, identityString, serial, ski, signerTrusted, signerFound, shouldValidateCert);
                        try {
                            // A callback that clears signerFound ends verification with ssvUnknown
                            // and false, without an exception.
                            if (TSBBoolean.not(signerFound)) {
                                FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
                                return result;
                            }
                            // An untrusted signer yields ssvSignerNotFound and false, also without
                            // an exception; the validated callback in the finally still runs for
                            // these early returns.
                            if (!signerTrusted) {
                                FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvSignerNotFound;
                                return result;
                            }
                            // First attempt uses the key data loaded from the signature, plus
                            // FKnownCertStorage.
                            FValidateSignatureResult = verifier.validateSignature(FKnownCertStorage);
                            if (!FValidateSignatureResult) {
                                FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
                                // retry with the configured certificate
                                if (!FValidateSignatureResult && (FCertificate != null)) {
                                    keyData = new TElXMLKeyInfoX509Data(false);
                                    ownsKeyData = true;
                                    keyData.setCertificate(FCertificate);
                                    keyData.setCertStorage(FCertStorage);
                                    verifier.setKeyData(keyData);
                                    ownsVerifier = true;
                                    TSBSAMLXMLVerifierPreparedEvent retryEvent = FOnXMLVerifierPrepared;
                                    if (retryEvent.method.method != null) {
                                        TElXMLVerifier preparedVerifier = retryEvent.invoke(this, verifier);
                                        if (verifier != preparedVerifier) {
                                            Object holder[] = {verifier};
                                            SBUtils.freeAndNil(holder);
                                            verifier = preparedVerifier;
                                            ownsVerifier = false;
                                        }
                                    }
                                    FValidateSignatureResult = verifier.validateSignature(FKnownCertStorage);
                                }
                                if (!FValidateSignatureResult) {
                                    FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
                                    // This exception is caught by the handler below, so the caller
                                    // sees it rethrown with the detailed result already changed to
                                    // ssvFailure.
                                    if (FThrowExceptionOnFailure)
                                        throw new EElSAMLError("Element signature is invalid");
                                    return result;
                                }
                                FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;
                                // After a successful retry, the chain check uses the configured
                                // certificate and storage instead of those from the KeyInfo.
                                cert = FCertificate;
                                certStorage = FCertStorage;
                            }
                            else {
                                FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;
                                // Stores a clone of the verifier's signer certificate, so later
                                // calls compare against and retry with it; the chain check still
                                // uses the certificate found in the KeyInfo.
                                setCertificate(verifier.getSignerCertificate());
                            }
                            // References are checked with the ID attribute name read from the
                            // signature; a failure gives ssvReferenceCorrupted, then an exception
                            // or false.
                            if (FValidateReferences) {
                                verifier.setIDAttrName(FIDAttrName);
                                FValidateReferencesResult = verifier.validateReferences();
                                if (!FValidateReferencesResult) {
                                    FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted;
                                    if (FThrowExceptionOnFailure)
                                        throw new EElSAMLError("Element signature references validation failed");
                                    return result;
                                }
                            }
                        }
                        finally {
                            // Runs on every exit from the block above, including early returns and
                            // exceptions; its return value replaces the detailed result but cannot
                            // change the method's return value.
                            TSBSAMLXMLSignatureValidatedEvent validatedEvent = FOnSignatureValidated;
                            if (validatedEvent.method.method != null)
                                FValidateSignatureDetailedResult = validatedEvent.invoke(this, identityString, serial, ski, FValidateSignatureDetailedResult);
                        }
                        // If chain validation is skipped, certValid stays true while FCertValidity
                        // keeps the cvInvalid set by reset.
                        boolean certValid = true;
                        if (TSBBoolean.and(shouldValidateCert, cert != null)) {
                            TElX509CertificateValidator certificateValidator = new TElX509CertificateValidator(null);
                            boolean ownsValidator = true;
                            try {
                                // Temporary storage gathering certificates from the KeyInfo
                                // storage (or FCertStorage after a retry) and from
                                // FKnownCertStorage; freed once validation is done.
                                TElMemoryCertStorage validatorCertStorage = new TElMemoryCertStorage();
                                try {
                                    if (certStorage != null)
                                        certStorage.exportTo(validatorCertStorage);
                                    if (FKnownCertStorage != null)
                                        FKnownCertStorage.exportTo(validatorCertStorage);
                                    certificateValidator.setOfflineMode(FOfflineMode);
                                    // The callback may replace the validator and sees the
                                    // certificate to be checked; a replacement is used but not
                                    // freed here.
                                    TSBSAMLCertValidatorPreparedEvent validatorPreparedEvent = FOnValidatorPrepared;
                                    if (validatorPreparedEvent.method.method != null) {
                                        TElX509CertificateValidator preparedValidator = validatorPreparedEvent.invoke(this, certificateValidator, cert);
                                        if (certificateValidator != preparedValidator) {
                                            Object holder[] = {certificateValidator};
                                            SBUtils.freeAndNil(holder);
                                            certificateValidator = preparedValidator;
                                            ownsValidator = false;
                                        }
                                    }
                                    // An empty FValidationMoment falls back to the current UTC
                                    // time.
                                    Date validationTime = FValidationMoment;
                                    if (SBDateUtils.isEmptyDateTime(validationTime))
                                        validationTime = SBDateUtils.dateTimeUtcNow();
                                    TElX509CertificateValidateResult validateResult = new TElX509CertificateValidateResult();
                                    try {
                                        // The validity and reason are copied out before the result
                                        // object is freed.
                                        certificateValidator.validate(cert, validatorCertStorage, false, validationTime, validateResult);
                                        FCertValidity = validateResult.Validity;
                                        FCertValidityReason = validateResult.Reason;
                                    }
                                    finally {
                                        Object holder[] = {validateResult};
                                        SBUtils.freeAndNil(holder);
                                        validateResult = (TElX509CertificateValidateResult) holder[0];
                                    }
                                    // The finished callback only observes the outcome; validity
                                    // and reason are passed by value.
                                    TSBSAMLCertValidatorFinishedEvent validatorFinishedEvent = FOnValidatorFinished;
                                    if (validatorFinishedEvent.method.method != null) {
                                        validatorFinishedEvent.invoke(this, certificateValidator, cert, FCertValidity, FCertValidityReason);
                                    }
                                    if (certificateValidator.getLogger() != null)
                                        FValidationLog = certificateValidator.getLogger().getLog().getText();
                                    // Only the TSBCertificateValidity value with ordinal 0 counts
                                    // as a valid chain.
                                    certValid = FCertValidity.fpcOrdinal() == 0;
                                    if (!certValid && FThrowExceptionOnFailure)
                                        throw new EElSAMLError("Element signature certificate validation failed");
                                }
                                finally {
                                    Object holder[] = {validatorCertStorage};
                                    SBUtils.freeAndNil(holder);
                                    validatorCertStorage = (TElMemoryCertStorage) holder[0];
                                }
                            }
                            finally {
                                if (ownsValidator) {
                                    Object holder[] = {certificateValidator};
                                    SBUtils.freeAndNil(holder);
                                    certificateValidator = (TElX509CertificateValidator) holder[0];
                                }
                            }
                        }
                        result = certValid;
                    }
                    catch (Exception logException) {
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSignatureHandler", "Unprotect", logException);
                        FVerificationResult = logException.getMessage();
                        FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvFailure;
                        if (FThrowExceptionOnFailure)
                            throw logException;
                    }
                }
                finally {
                    // Frees the retry key data and detaches it, so the verifier never keeps a
                    // freed object; the verifier is freed only if this method still owns it.
                    if (ownsKeyData) {
                        Object holder[] = {keyData};
                        SBUtils.freeAndNil(holder);
                        keyData = (TElXMLKeyInfoX509Data) holder[0];
                        verifier.setKeyData(null);
                    }
                    if (ownsVerifier) {
                        Object holder[] = {verifier};
                        SBUtils.freeAndNil(holder);
                        verifier = (TElXMLVerifier) holder[0];
                    }
                }
            }
            finally {
                // Runs on every exit, including early returns and rethrown exceptions; false marks
                // the completed work as verification.
                this.doWorkCompleted(false);
            }
            return result;
        }
    }
}
