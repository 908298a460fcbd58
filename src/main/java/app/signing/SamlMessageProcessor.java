/*
 * Turns one incoming SAML message into flat, readable state. loadFromString (or loadFromStream,
 * which decodes UTF-8 and delegates) can unwrap a Redirect, POST or SOAP binding, parses the XML
 * into a DOM and a SAML element, and copies header, query, request and status fields into the
 * holders kept in the fields below. The library's signature and decryption events come back into
 * the four callback methods, which pass them to the CryptoEventListener and return its answers to
 * the library. setAssertions stores the assertions of a Response or Evidence, and loadAssertion
 * reads them one at a time, which needs a prior successful load. reset restores every holder to
 * its defaults and runs from the constructor and from resetState.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLActionElement;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAssertionIDRefElement;
import obnorix.SAML.TElSAMLAssertionIDRequestElement;
import obnorix.SAML.TElSAMLAssertionType;
import obnorix.SAML.TElSAMLAssertionURIRefElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAuthnQueryElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLAuthzDecisionQueryElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLConditionsElement;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLEvidenceElement;
import obnorix.SAML.TElSAMLIDPEntryElement;
import obnorix.SAML.TElSAMLIDPListElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLManageNameIDRequestElement;
import obnorix.SAML.TElSAMLNameIDMappingRequestElement;
import obnorix.SAML.TElSAMLNameIDMappingResponseElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSAMLSubjectElement;
import obnorix.SAML.TElSAMLSubjectQueryElement;
import obnorix.SAML.TSBSAMLDataType;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRedirectBinderSignatureFound;
import obnorix.SAML.TSBSAMLXMLDecryptorPreparedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLDecryptor;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.TElXMLDOMDocument;
import app.crypto.support.EventSender;

/**
 * Each instance registers itself as the target of the library's redirect-signature,
 * decryptor-prepared, signature-found and signature-validated events. All event handling therefore
 * shares the fields of this object, above all listener, items and the certificate holders.
 */
public final class SamlMessageProcessor extends LabeledCollection implements TSBSAMLRedirectBinderSignatureFound.Callback, TSBSAMLXMLDecryptorPreparedEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback, TSBSAMLXMLSignatureValidatedEvent.Callback {
    /**
     * Certificates that signatures may be checked against. When validateSignatures is on,
     * loadFromString copies each entry into knownCertStorage. certificatesAlias refers to the same
     * list after construction.
     */
    public final CertificateSpecList certificates;

    /**
     * Handles the Redirect binding's signature event. The listener sees it as kind 3 with empty ID
     * and value buffers. Its answer starts at true and becomes the return value, so with no
     * listener the method returns true. Public key material from keyMaterialHolder is handed to
     * the binding only after the listener returns, so material set during the event is included.
     */
    @Override
    public final boolean tsbsamlRedirectBinderSignatureFoundCallback(EventSender paramObject, String signatureId, String signatureValue, String signatureAlgorithm, byte[] certificate, boolean validationResult) {
        boolean paramBool = true;
        if (listener != null) {
            TElPublicKeyMaterial key = null;
            // The one-element array lets the listener change the boolean; unpackBoolRef reads it
            // back. The other callbacks pass int and boolean answers the same way.
            boolean[] tmpParamBool = new boolean[]{true};
            listener.fireSignatureFound(3, signatureId, ValueUtils.resizeBytes(0, (byte[]) null), ValueUtils.resizeBytes(0, (byte[])null), validationResult, tmpParamBool);
            paramBool = ValueUtils.unpackBoolRef(tmpParamBool);

            // Only key material of type TElPublicKeyMaterial is passed on. A null holder or any
            // other key type leaves the binding's key unchanged.
            if (keyMaterialHolder != null) {
                if (keyMaterialHolder.key instanceof TElPublicKeyMaterial) {
                    key = keyMaterialHolder.key instanceof TElPublicKeyMaterial ? (TElPublicKeyMaterial) keyMaterialHolder.key : null;
                    (paramObject instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) paramObject : null).setKeyMaterial(key);
                }
            }
        }
        return paramBool;
    }

    /**
     * Runs when the library has prepared a decryptor for encrypted content. It records the
     * encryption and digest method URIs in items, then walks the KeyInfo of the encrypted key. For
     * each X509Data item it gathers issuer, serial, SKI, subject and certificate body, decides
     * whether they differ from encryptionCertHolder, publishes the certificate as hex and the
     * subject for getProperty, and reports to the listener. It may then supply the configured
     * certificate to the key-encryption key data, and it returns the same decryptor it was given.
     */
    @Override
    public final TElXMLDecryptor tsbsamlxmlDecryptorPreparedEventCallback(EventSender paramObject, TElXMLDecryptor decryptor) {
        boolean certFound = false;
        // The signature code also writes items.issuer, there with the signature digest URI, so the
        // field holds whichever of the two ran last.
        items.algorithm = decryptor.getEncryptedData().getEncryptionMethod().getAlgorithm();
        items.issuer = decryptor.getEncryptedData().getEncryptionMethod().getDigestMethod();
        byte[] certThumbprint = null;
        byte[] certBody = null;
        // The loop runs from 0 to count-1. With no KeyInfo items nothing is scanned, and the
        // not-found report below is sent.
        for (int i=0; i<=decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getCount()-1; i++)
        {
            // Items that aren't X509Data are skipped without a report.
            if (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data) {
                String certIssuer;
                byte[] certSN = ValueUtils.resizeBytes(0, (byte[])null);
                String certSubject;
                // These are cleared for each X509Data item and filled again only when a listener
                // is present, so without a listener they stay empty.
                encryptionCert = "";
                encryptionSubjectRdn = "";

                // retrieving certificate information
                if ((decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getIssuerSerialCount() > 0) {
                    // Only the first issuer/serial pair is read. Without one, certSN stays an
                    // empty array and certIssuer becomes an empty string.
                    certIssuer = (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getIssuerRDN(0).saveToDNString();
                    certSN = (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getSerialNumber(0);
                }
                else {
                    certIssuer = "";
                }
                // Only the first SKI is taken; it is the thumbprint reported to the listener.
                if ((decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getSKICount() > 0) {
                    certThumbprint = (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getSKI(0);
                }
                if ((decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getSubjectRDNCount() > 0) {
                    certSubject = (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getSubjectRDN(0).saveToDNString();
                }
                else {
                    certSubject = "";
                }
                // The embedded certificate is saved to a buffer with saveToBuffer("", 1). Its
                // bytes are compared below and published as hex.
                if ((decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getCertificate() != null) {
                    certBody = (decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getEncryptedData().getEncryptedKey().getKeyInfo().getItem(i) : null).getCertificate().saveToBuffer("", 1);
                }
                if (listener != null) {
                    // mismatch starts true. It stays true when no encryption certificate is
                    // configured, or when the item offers neither a certificate body, a complete
                    // issuer/serial pair nor a subject to compare.
                    boolean mismatch = true;
                    if (encryptionCertHolder != null) {
                        if (encryptionCertHolder.certificate != null) {
                            // Matching order: an embedded certificate is compared byte for byte.
                            // Without one, issuer DN and serial are compared, but only when both
                            // are present, and failing that the subject DN. Example: issuer
                            // "CN=CA" and serial 05 that match the holder certificate's issuer
                            // string and serial give mismatch false; the same issuer with serial
                            // 06 gives true.
                            if (certBody == null || certBody.length == 0) {
                                if (certIssuer != null && certIssuer.length() > 0 && certSN != null && certSN.length > 0) {
                                    mismatch = !ValueUtils.equalsIgnoreCaseNullable(certIssuer, encryptionCertHolder.certificate.getIssuerRDN().saveToDNString()) || !SBBufferUtils.compareMem(certSN, encryptionCertHolder.certificate.getSerialNumber());
                                }
                                else {
                                    if (certSubject != null && certSubject.length() > 0) {
                                        mismatch = !ValueUtils.equalsIgnoreCaseNullable(certSubject, encryptionCertHolder.certificate.getSubjectRDN().saveToDNString());
                                    }
                                }
                            }
                            else {
                                // The lengths are compared first. Because of the short-circuit,
                                // compareMem over getCertificateSize bytes runs only on buffers of
                                // equal size.
                                mismatch = certBody.length != encryptionCertHolder.certificate.getCertificateSize() || !SBBufferUtils.compareMem(encryptionCertHolder.certificate.getCertificateBinary(), 0, certBody, 0, encryptionCertHolder.certificate.getCertificateSize());
                            }
                        }
                    }
                    // With no certificate body, the hex string is built from length 0.
                    encryptionCert = ValueUtils.toHex(certBody, certBody != null ? certBody.length : 0);
                    encryptionSubjectRdn = certSubject;
                    boolean[] tmpProceed = new boolean[]{false};
                    // tmpProceed starts false, so a listener that leaves it unchanged stops the
                    // scan after the first X509Data item.
                    listener.fireEncrypted(certIssuer, certSN, certThumbprint, mismatch, tmpProceed);
                    certFound = true;
                    // a listener that does not ask to go on ends the scan of the key info items
                    if (!ValueUtils.unpackBoolRef(tmpProceed)) {
                        break;
                    }
                }
            }
        }

        // When no X509Data item was reported, the listener still gets one call with empty issuer,
        // serial and thumbprint and with mismatch true. Its proceed answer is not read.
        if (!certFound) {
            if (listener != null) {
                boolean[] tmpProceed = new boolean[]{false};
                listener.fireEncrypted("", ValueUtils.resizeBytes(0, (byte[])null), ValueUtils.resizeBytes(0, (byte[])null), true, tmpProceed);
            }
        }
        // Applies only when the key-encryption key is described by X509Data that has no
        // certificate. In that case the configured encryption certificate is put into it, so the
        // decryptor holds that certificate when it goes on. A certificate already present is left
        // in place.
        if ((decryptor.getKeyEncryptionKeyData() instanceof TElXMLKeyInfoX509Data) && ((decryptor.getKeyEncryptionKeyData() instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getKeyEncryptionKeyData() : null).getCertificate() == null) && (encryptionCertHolder != null)) {
            if (encryptionCertHolder.certificate != null) {
                (decryptor.getKeyEncryptionKeyData() instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) decryptor.getKeyEncryptionKeyData() : null).setCertificate(encryptionCertHolder.certificate);
            }
        }
        return decryptor;
    }

    /**
     * Handles a signature found by a TElSAMLSignatureHandler; events from any other sender return
     * at once. The handler's canonicalization, signature and digest methods are described in
     * items, then the listener may decide whether this signature is validated.
     */
    @Override
    public final void tsbsamlxmlSignatureFoundEventCallback(EventSender paramObject, String refNames, byte[] sigID, byte[] sigValue, boolean checkResult, TSBBoolean defaultValidate, TSBBoolean continueWithNext) {
        if (!(paramObject instanceof TElSAMLSignatureHandler)) {
            return;
        }

        // items.subject takes the canonicalization URI, items.label the signature method URI and
        // items.issuer the digest URI. loadAssertion and loadFromString fill the same fields the
        // same way.
        items.subject = SBXMLUtils.canonicalizationMethodToURI((short)(paramObject instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) paramObject : null).getCanonicalizationMethod());
        // keyLength is rebuilt as bit flags: 1 when the signature follows the issuer, 2 when it
        // precedes the descriptor. Example: both true gives 3, only the second gives 2.
        items.keyLength = 0;
        if ((paramObject instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) paramObject : null).getSignatureAfterIssuer()) {
            items.keyLength |= 1;
        }
        if ((paramObject instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) paramObject : null).getSignatureBeforeDescriptor()) {
            items.keyLength |= 2;
        }
        items.label = SBXMLSec.signatureMethodToURI((short)(paramObject instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) paramObject : null).getSignatureMethod());
        items.issuer = SBXMLSec.digestMethodToURI((short)(paramObject instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) paramObject : null).getDigestMethod());
        if (listener != null) {
            int ss;
            // Kind 1 marks the message-level handler created in loadFromString, and any other
            // handler is kind 2. The redirect binding reports as kind 3.
            if (paramObject != signatureHandler) {
                ss = 2;
            }
            else {
                ss = 1;
            }
            // The library's default answer goes to the listener. Whatever the listener leaves in
            // the array is written back into defaultValidate.
            boolean validate = defaultValidate.value;
            boolean[] tmpValidate = new boolean[]{validate};
            listener.fireSignatureFound(ss, refNames, sigID, sigValue, checkResult, tmpValidate);
            validate = ValueUtils.unpackBoolRef(tmpValidate);
            defaultValidate.value = validate;
        }
        // continueWithNext is set to false on every call, whether or not a listener exists.
        continueWithNext.value = false;
    }

    /**
     * Lets the listener override a signature's validity. validityToCode turns the library result
     * into an integer code, the listener may replace the code, and codeToValidity maps it back.
     * With no listener the library result is returned unchanged. Kinds 1 and 2 follow the same
     * rule as in the signature-found handler.
     */
    @Override
    public final TSBSAMLXMLSignatureValidity tsbsamlxmlSignatureValidatedEventCallback(EventSender paramObject, String refNames, byte[] sigID, byte[] sigValue, TSBSAMLXMLSignatureValidity result) {
        TSBSAMLXMLSignatureValidity paramAnonymousTSBSAMLXMLSignatureValidityResult = result;
        if (listener != null) {
            int ss;
            if (paramObject != signatureHandler) {
                ss = 2;
            }
            else {
                ss = 1;
            }
            int res = SamlHelper.validityToCode(result);
            int[] tmpRes = new int[]{res};
            listener.fireSignatureValidated(ss, refNames, sigID, sigValue, tmpRes);
            res = ValueUtils.unpackIntRef(tmpRes);
            paramAnonymousTSBSAMLXMLSignatureValidityResult = SamlHelper.codeToValidity(res);
        }
        return paramAnonymousTSBSAMLXMLSignatureValidityResult;
    }

    /**
     * Clears the base class state first, then this class's own fields, so the holders here end at
     * the defaults set by reset.
     */
    @Override
    public final void resetState() throws ClassNotFoundException {
        super.resetState();
        reset();
    }

    /**
     * Property names are matched through equalsIgnoreCaseNullable. "Body" decodes payloadBytes as
     * UTF-8; after a binding load these are the unwrapped XML or the raw artifact bytes.
     * "EncryptionCert" and "EncryptionSubjectRDN" return what the decryptor event last stored. Any
     * other name goes to the base class.
     */
    @Override
    public final String getProperty(String propertyID) {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyID, "Body")) {
            return SBStrUtils.utf8ToStr(payloadBytes);
        }

        if (ValueUtils.equalsIgnoreCaseNullable(propertyID, "EncryptionCert")) {
            return encryptionCert;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(propertyID, "EncryptionSubjectRDN")) {
            return encryptionSubjectRdn;
        }
        return super.getProperty(propertyID);
    }

    /**
     * Receives signature, decryption and binding events. The constructor sets it only when the
     * owner implements CryptoEventListener, and every callback checks it for null.
     */
    public CryptoEventListener listener;
    /**
     * Holds the loaded message's header fields: critical is the signed flag, description the
     * consent, policy the destination, location the ID, ownerName the issue instant, url the
     * InResponseTo value and primaryList the issuer. It also holds the kind code in level, the
     * validity code in count and the root element name in reference.
     */
    public final SignerSettings requestInfo;
    public final ProxySettingsData relayInfo;
    public final NetworkSettings signatureInfo;
    public final SslConfigBase keyInfo;
    public CertificateSpecList certificatesAlias;
    /**
     * Rebuilt from certificates at each load while validation is on, and given to the signature
     * handler as its known certificates.
     */
    public final TElMemoryCertStorage knownCertStorage;
    /**
     * Each Alias field is set in the constructor to the same object as its partner, so changes
     * made through either name are shared.
     */
    public final SAMLConditionStore conditions;
    public final SAMLConditionStore conditionsAlias;
    public final SAMLAssertionStatementStore assertionRefs;
    public final SAMLAssertionStatementStore assertionRefsAlias;
    public final V2Clone subjectConfirmations;
    public final V2Clone subjectConfirmationsAlias;
    /**
     * Attributes from the last assertion or attribute query that was read.
     */
    public final SamlAttributeStateList attributes;
    public final SamlAttributeStateList attributesAlias;
    public final SamlIdpEntryList idpEntries;
    public final SamlIdpEntryList idpEntriesAlias;
    /**
     * Copy of the certificate from the most recent signature result, replaced by setCertificate2;
     * null when there is none.
     */
    public CertificateSpec signingCert;
    /**
     * Certificate used for decryption. loadFromString gives it to the encryption handler, and the
     * decryptor event compares KeyInfo against it.
     */
    public CertificateSpec encryptionCertHolder;
    /**
     * Public key material handed to the Redirect binding for signature checks.
     */
    public KeyMaterialRecord keyMaterialHolder;
    /**
     * Both handlers are recreated by each loadFromString. signatureHandler stays null while
     * validateSignatures is false.
     */
    public TElSAMLEncryptionHandler encryptionHandler;
    public TElSAMLSignatureHandler signatureHandler;
    public TElXMLDOMDocument document;
    /**
     * Parsed request or response. It is null until a successful load, and null again after an
     * artifact load or a failed load, which makes loadAssertion throw.
     */
    public TElSAMLElement samlElement;
    public final NameIdRequestData nameIdManageInfo;
    public final LogoutInfo logoutInfo;
    public final SamlAuthnContextSettings authnQueryInfo;
    public final SettingsHolder nameIdMappingInfo;
    public final AuthzDecisionSettings authzDecisionInfo;
    /**
     * Filled only when a binding load finds artifact data.
     */
    public final SamlArtifactState artifactInfo;
    public final SamlStatus statusInfo;
    public final SamlAuthnRequest authnRequestInfo;
    public final SamlAssertionInfo assertionRefInfo;
    /**
     * Binding details of the last load. The Redirect path resets it at its start, before port and
     * keepAlive are read. timeoutSeconds holds the binding code.
     */
    public final SamlBindingInfo bindingInfo;
    /**
     * True after reset. When false, no signature handler is built and the second parse runs
     * without one.
     */
    public boolean validateSignatures;
    public String artifact;
    /**
     * Number of entries in assertions; loadAssertion accepts indexes 0 to assertionCount-1.
     */
    public int assertionCount;
    /**
     * Selects the binding-detection path in loadFromString; when false, the input must be bare
     * SAML XML.
     */
    public boolean isRedirectBinding;
    /**
     * CRLF-joined reference values from an AssertionIDRequest.
     */
    public String referenceText;
    public String encryptionCert;
    public String encryptionSubjectRdn;
    public String inputData;
    /**
     * Bytes that were parsed as XML, or the raw artifact for an artifact load; getProperty("Body")
     * reads them back.
     */
    public byte[] payloadBytes;
    public ArrayList assertions;

    /**
     * Every property is passed to the base class. "Body", "EncryptionCert" and
     * "EncryptionSubjectRDN" can be read through getProperty but are not set here.
     */
    @Override
    public final void setProperty(String property, String value) {
        super.setProperty(property, value);
    }

    /**
     * Reads the assertion at assertionIndex from the list stored by setAssertions into
     * assertionRefInfo, conditions, assertionRefs, attributes and subjectConfirmations, decrypting
     * it first if it is encrypted. mode records the kind: 0 ID reference, 1 URI reference, 2
     * assertion, 3 encrypted assertion. Each call replaces what the previous call filled.
     */
    public final void loadAssertion(int assertionIndex) {

        TElSAMLAssertionType assertion = null;
        // A loaded message with no assertions, an artifact load and a failed load all end here.
        if ((this.samlElement == null) || (this.assertionCount == 0)) {
            throw new SamlException(30408710, "Data is not loaded", null);
        }

        // Valid indexes run from 0 to assertionCount-1; with three assertions, index 3 is reported
        // through throwIndexError.
        if ((assertionIndex < 0) || (assertionIndex >= assertionCount)) {
            ValueUtils.throwIndexError(assertionIndex, "Assertion index is out of bounds");
        }


        // An item that isn't a TElSAMLAssertionType leaves assertion null, so only the clearing
        // below happens.
        if (assertions.getItem(assertionIndex) instanceof TElSAMLAssertionType) {
            assertion = (TElSAMLAssertionType)assertions.getItem(assertionIndex);
        }

        // Cleared before reading so nothing from a previously read assertion remains.
        // subjectConfirmations is cleared later, inside addSubject.
        assertionRefInfo.reset();
        conditions.clearItems();
        assertionRefs.clearItems();
        attributes.clearItems();
        // The encryption handler from loadFromString is attached before decrypt. Its
        // decryptor-prepared event reaches this object and can refill encryptionCert and
        // encryptionSubjectRdn, which are emptied first. issuer takes the encrypted element's text
        // before decryption.
        if (assertion instanceof TElSAMLEncryptedAssertionElement) {
            encryptionCert = "";
            encryptionSubjectRdn = "";
            assertionRefInfo.issuer = (assertion instanceof TElSAMLEncryptedAssertionElement ? (TElSAMLEncryptedAssertionElement) assertion : null).getEncryptedElement().getTextValue();
            (assertion instanceof TElSAMLEncryptedAssertionElement ? (TElSAMLEncryptedAssertionElement) assertion : null).getEncryptedElement().setHandler(encryptionHandler);
            (assertion instanceof TElSAMLEncryptedAssertionElement ? (TElSAMLEncryptedAssertionElement) assertion : null).decrypt();
        }
        if (assertion instanceof TElSAMLAssertionIDRefElement) {
            assertionRefInfo.mode = 0;
            assertionRefInfo.realm = (assertion instanceof TElSAMLAssertionIDRefElement ? (TElSAMLAssertionIDRefElement) assertion : null).getValue();
        }
        else if (assertion instanceof TElSAMLAssertionURIRefElement) {
            assertionRefInfo.mode = 1;
            assertionRefInfo.label = (assertion instanceof TElSAMLAssertionURIRefElement ? (TElSAMLAssertionURIRefElement) assertion : null).getValue();
        }
        else if (assertion instanceof TElSAMLAssertionElement) {
            // Inside the assertion branch, the item is tested again for being encrypted, to choose
            // mode 3 over 2.
            if ((assertion instanceof TElSAMLEncryptedAssertionElement ? (TElSAMLEncryptedAssertionElement) assertion : null) != null) {
                assertionRefInfo.mode = 3;
            }
            else {
                assertionRefInfo.mode = 2;
            }

            TElSAMLAssertionElement assertionContent = (assertion instanceof TElSAMLAssertionElement ? (TElSAMLAssertionElement) assertion : null);
            assertionRefInfo.enabled = assertionContent.getSigned();
            // Signature details come only from an assertion that has a handler. The
            // canonicalization, signature and digest URIs go into items with the same keyLength
            // flags as the signature event. The detailed validity code goes into timeoutSeconds,
            // and setCertificate2 copies the certificate.
            if (assertionContent.getHandler() != null) {
                items.subject = SBXMLUtils.canonicalizationMethodToURI((short)(assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getCanonicalizationMethod());
                items.keyLength = 0;
                if ((assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getSignatureAfterIssuer()) {
                    items.keyLength |= 1;
                }
                if ((assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getSignatureBeforeDescriptor()) {
                    items.keyLength |= 2;
                }
                items.label = SBXMLSec.signatureMethodToURI((short)(assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getSignatureMethod());
                items.issuer = SBXMLSec.digestMethodToURI((short)(assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getDigestMethod());
                assertionRefInfo.timeoutSeconds = SamlHelper.validityToCode((assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getValidateSignatureDetailedResult());
                setCertificate2((assertionContent.getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) assertionContent.getHandler() : null).getCertificate());
            }
            // endpoint holds the assertion ID, subject the formatted issue instant and primaryList
            // the issuer.
            assertionRefInfo.version = assertionContent.getVersion();
            assertionRefInfo.endpoint = assertionContent.getID();
            assertionRefInfo.subject = ValueUtils.formatDateTime(assertionContent.getIssueInstant());
            assertionRefInfo.primaryList.loadFromSamlId(assertionContent.getIssuer(), encryptionHandler);
            // The subject identifier goes to secondaryList, and its confirmations replace
            // subjectConfirmations.
            addSubject(assertionContent.getSubject(), assertionRefInfo.secondaryList, subjectConfirmations);
            TElSAMLConditionsElement tmpConditions = assertionContent.getConditions();
            addConditions(conditions, tmpConditions);
            //statements
            for (int i=0; i<=assertionContent.getStatementCount()-1; i++)
            {
                SamlStatementRecord temp = new SamlStatementRecord();
                temp.loadStatement(assertionContent.getStatement(i));
                assertionRefs.add(temp);
                // Only statements whose record reports statementType 1 are scanned for attributes,
                // and each of them is read as an attribute statement.
                if (temp.statementType == 1) {
                    for (int j=0; j<=(assertionContent.getStatement(i) instanceof TElSAMLAttributeStatementElement ? (TElSAMLAttributeStatementElement) assertionContent.getStatement(i) : null).getAttributeCount()-1; j++)
                    {
                        TElSAMLAttributeElement resultAttr = (assertionContent.getStatement(i) instanceof TElSAMLAttributeStatementElement ? (TElSAMLAttributeStatementElement) assertionContent.getStatement(i) : null).getAttribute(j) instanceof TElSAMLAttributeElement ? (TElSAMLAttributeElement)(assertionContent.getStatement(i) instanceof TElSAMLAttributeStatementElement ? (TElSAMLAttributeStatementElement) assertionContent.getStatement(i) : null).getAttribute(j) : null;
                        SamlAttributeState tempAttr = new SamlAttributeState();
                        // attributeIndex holds the statement index i, not the attribute index j.
                        // assertionRefs gains exactly one record per statement, so i is also that
                        // record's position. Example: both attributes of statement 2 get 2 and
                        // point at assertionRefs entry 2.
                        tempAttr.attributeIndex = i;
                        tempAttr.loadFromElement(resultAttr, encryptionHandler);
                        attributes.add(tempAttr);
                    }
                }
            }
        }
    }

    /**
     * First-pass reader that loadFromString runs before signature handling. It copies the shared
     * header fields of a request or status response into requestInfo and the issuer into
     * primaryList; responses also fill url from InResponseTo. Any other element throws "Invalid
     * input data".
     */
    public final void fillRequestInfo(TElSAMLElement request) {

        if (request instanceof TElSAMLRequestAbstractType) {
            requestInfo.critical = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getSigned();
            requestInfo.description = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getConsent();
            requestInfo.policy = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getDestination();
            requestInfo.location = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getID();
            requestInfo.ownerName = ValueUtils.formatDateTime((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getIssueInstant());
            requestInfo.version = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getVersion();
            requestInfo.primaryList.loadFromSamlId((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getIssuer(), encryptionHandler);
        }
        else if (request instanceof TElSAMLStatusResponseType) {
            requestInfo.critical = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getSigned();
            requestInfo.description = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getConsent();
            requestInfo.policy = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getDestination();
            requestInfo.location = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getID();
            requestInfo.ownerName = ValueUtils.formatDateTime((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getIssueInstant());
            requestInfo.version = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getVersion();
            requestInfo.url = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getInResponseTo();
            requestInfo.primaryList.loadFromSamlId((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getIssuer(), encryptionHandler);
        }
        else {
            throw new SamlException(30408709, "Invalid input data", null);
        }
    }

    /**
     * Second-pass reader. It refills the header fields, adds the validity code (count) and the
     * signing certificate when the element has a handler, sets level to the message kind and fills
     * the holder for that kind. Request branches are tested in order and the first match wins: 1
     * AssertionIDRequest, 2 subject query, 3 authentication query, 4 attribute query, 5
     * authorization decision query, 6 AuthnRequest, 7 ManageNameIDRequest, 8 LogoutRequest, 9
     * NameIDMappingRequest, 10 ArtifactResolve. Status responses get 11.
     */
    public final void fillProtocolInfo(TElSAMLElement request) {
        if (request instanceof TElSAMLRequestAbstractType) {
            requestInfo.critical = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getSigned();
            if ((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getHandler() != null) {
                requestInfo.count = SamlHelper.validityToCode(((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getHandler() : null).getValidateSignatureDetailedResult());
                setCertificate2(((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getHandler() : null).getCertificate());
            }
            requestInfo.description = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getConsent();
            requestInfo.policy = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getDestination();
            requestInfo.location = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getID();
            requestInfo.ownerName = ValueUtils.formatDateTime((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getIssueInstant());
            requestInfo.version = (request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getVersion();
            requestInfo.primaryList.loadFromSamlId((request instanceof TElSAMLRequestAbstractType ? (TElSAMLRequestAbstractType) request : null).getIssuer(), encryptionHandler);

            if (request instanceof TElSAMLAssertionIDRequestElement) {
                requestInfo.level = 1;
                referenceText = "";
                // Joins the reference values with CRLF and no trailing separator: "a", "b", "c"
                // give "a\r\nb\r\nc". A null value adds nothing, but its separator is still
                // written, so "a", null, "c" gives "a\r\n\r\nc".
                for (int i =0; i<=(request instanceof TElSAMLAssertionIDRequestElement ? (TElSAMLAssertionIDRequestElement) request : null).getReferenceCount()-1; i++)
                {
                    String referenceValue = (request instanceof TElSAMLAssertionIDRequestElement ? (TElSAMLAssertionIDRequestElement) request : null).getReference(i).getValue();
                    if (referenceValue != null) {
                        referenceText = referenceText.concat(referenceValue);
                    }
                    if (i<(request instanceof TElSAMLAssertionIDRequestElement ? (TElSAMLAssertionIDRequestElement) request : null).getReferenceCount()-1) {
                        referenceText = referenceText.concat("\r\n");
                    }
                }
            }
            else if (request instanceof TElSAMLSubjectQueryElement) {
                requestInfo.level = 2;
                addSubject((request instanceof TElSAMLSubjectQueryElement ? (TElSAMLSubjectQueryElement) request : null).getSubject(), requestInfo.secondaryList, subjectConfirmations);
            }
            else if (request instanceof TElSAMLAuthnQueryElement) {
                requestInfo.level = 3;
                addSubject((request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getSubject(), requestInfo.secondaryList, subjectConfirmations);
                authnQueryInfo.sessionIndex = (request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getSessionIndex();
                authnQueryInfo.classRefs = "";
                // The requested class references are joined the same way, with CRLF between
                // entries.
                for (int i =0 ; i<=(request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getRequestedAuthnContext().getList().getCount()-1; i++)
                {
                    String classRef = (request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getRequestedAuthnContext().getList().getString(i);
                    if (classRef != null) {
                        authnQueryInfo.classRefs = authnQueryInfo.classRefs.concat(classRef);
                    }
                    if (i<(request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getRequestedAuthnContext().getList().getCount()-1) {
                        authnQueryInfo.classRefs = authnQueryInfo.classRefs.concat("\r\n");
                    }
                }
                // Reference type codes 0 to 2 and comparison codes 0 to 4 are copied unchanged.
                // Any other value raises error 30408708 with the binding-type message.
                short refType = (short)(request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getRequestedAuthnContext().getRefType();
                if (refType == 0) {
                    authnQueryInfo.refType = 0;
                }
                else if (refType == 1) {
                    authnQueryInfo.refType = 1;
                }
                else if (refType == 2) {
                    authnQueryInfo.refType = 2;
                }
                else {
                    ValueUtils.throwError(30408708, "Invalid SAML binding type");
                }
                short comparison = (short)(request instanceof TElSAMLAuthnQueryElement ? (TElSAMLAuthnQueryElement) request : null).getRequestedAuthnContext().getComparison();
                if (comparison == 0) {
                    authnQueryInfo.comparison = 0;
                }
                else if (comparison == 1) {
                    authnQueryInfo.comparison = 1;
                }
                else if (comparison == 2) {
                    authnQueryInfo.comparison = 2;
                }
                else if (comparison == 3) {
                    authnQueryInfo.comparison = 3;
                }
                else if (comparison == 4) {
                    authnQueryInfo.comparison = 4;
                }
                else {
                    ValueUtils.throwError(30408708, "Invalid SAML binding type");
                }
            }
            else if (request instanceof TElSAMLAttributeQueryElement) {
                // Each requested attribute is read through the encryption handler and appended to
                // attributes.
                requestInfo.level = 4;
                addSubject((request instanceof TElSAMLAttributeQueryElement ? (TElSAMLAttributeQueryElement) request : null).getSubject(), requestInfo.secondaryList, subjectConfirmations);
                for (int i =0; i<=(request instanceof TElSAMLAttributeQueryElement ? (TElSAMLAttributeQueryElement) request : null).getAttributeCount()-1; i++)
                {
                    SamlAttributeState tempAttr = new SamlAttributeState();
                    tempAttr.loadFromElement((request instanceof TElSAMLAttributeQueryElement ? (TElSAMLAttributeQueryElement) request : null).getAttribute(i), encryptionHandler);
                    attributes.add(tempAttr);
                }
            }
            else if (request instanceof TElSAMLAuthzDecisionQueryElement) {
                requestInfo.level = 5;
                addSubject((request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getSubject(), requestInfo.secondaryList, subjectConfirmations);
                authzDecisionInfo.actions = "";
                authzDecisionInfo.resource = (request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getResource();
                for (int i =0; i<=(request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getActionCount()-1; i++)
                {
                    TElSAMLActionElement tmpAction = (request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getAction(i);
                    // Each action is written as "Namespace=<ns>;Value=<value>", with CRLF between
                    // actions; a null part leaves its slot empty. Example: namespace "urn:a" with
                    // values "Read" and "Write" gives
                    // "Namespace=urn:a;Value=Read\r\nNamespace=urn:a;Value=Write".
                    authzDecisionInfo.actions = authzDecisionInfo.actions.concat("Namespace=");
                    String actionNamespace = tmpAction.get_Namespace();
                    if (actionNamespace != null) {
                        authzDecisionInfo.actions = authzDecisionInfo.actions.concat(actionNamespace);
                    }
                    authzDecisionInfo.actions = authzDecisionInfo.actions.concat(";Value=");
                    String actionValue = tmpAction.getValue();
                    if (actionValue != null) {
                        authzDecisionInfo.actions = authzDecisionInfo.actions.concat(actionValue);
                    }
                    if (i < (request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getActionCount()-1) {
                        authzDecisionInfo.actions = authzDecisionInfo.actions.concat("\r\n");
                    }
                }
                // Evidence assertions become the list that loadAssertion reads.
                if ((request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getEvidence() != null) {
                    setAssertions((request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : null).getEvidence());
                }
            }
            else if (request instanceof TElSAMLAuthnRequestElement) {
                requestInfo.level = 6;
                addSubject((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getSubject(), requestInfo.secondaryList, subjectConfirmations);
                TElSAMLConditionsElement tmpConditions = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getConditions();
                addConditions(conditions, tmpConditions);
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping() != null) {
                    TElSAMLIDPListElement idpList = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getIDPList();
                    // The IdP list is cleared only when Scoping exists. Each entry keeps the
                    // provider ID in label, the location in kind and the name in detail.
                    idpEntries.clearItems();
                    if (idpList != null) {
                        for (int i=0; i<=idpList.getIDPEntryCount()-1; i++)
                        {
                            TElSAMLIDPEntryElement tmpIDP = idpList.getIDPEntry(i);
                            if (!(tmpIDP instanceof TElSAMLIDPEntryElement)) {
                                ValueUtils.throwInvalidCast();
                            }
                            SAMLIDPEntryData tmpState = new SAMLIDPEntryData();
                            tmpState.label = tmpIDP.getProviderID();
                            tmpState.kind = tmpIDP.getLoc();
                            tmpState.detail = tmpIDP.getName();
                            idpEntries.add(tmpState);
                        }
                    }
                }
                // flags collects which optional booleans were present: 1 AllowCreate, 2
                // ForceAuthn, 4 IsPassive. Example: a request using ForceAuthn and IsPassive but
                // no AllowCreate gives 6. The values forceAuthn and isPassive are copied either
                // way.
                authnRequestInfo.flags = 0;
                authnRequestInfo.forceAuthn = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getForceAuthn();
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getUseForceAuthn()) {
                    authnRequestInfo.flags |= 2;
                }
                authnRequestInfo.isPassive = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getIsPassive();
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getUseIsPassive()) {
                    authnRequestInfo.flags |= 4;
                }
                authnRequestInfo.protocolBinding = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getProtocolBinding();
                authnRequestInfo.assertionConsumerIndex = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getAssertionConsumerServiceIndex();
                authnRequestInfo.assertionConsumerUrl = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getAssertionConsumerServiceURL();
                authnRequestInfo.attributeConsumingIndex = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getAttributeConsumingServiceIndex();
                authnRequestInfo.providerName = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getProviderName();
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getNameIDPolicy() != null) {
                    authnRequestInfo.nameIdFormat = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getNameIDPolicy().getFormat();
                    authnRequestInfo.allowCreate = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getNameIDPolicy().getAllowCreate();
                    if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getNameIDPolicy().getUseAllowCreate()) {
                        authnRequestInfo.flags |= 1;
                    }
                    authnRequestInfo.spNameQualifier = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getNameIDPolicy().getSPNameQualifier();
                }
                else {
                    // Without a NameIDPolicy the policy fields are emptied, so no earlier value
                    // remains.
                    authnRequestInfo.nameIdFormat = "";
                    authnRequestInfo.allowCreate = false;
                    authnRequestInfo.spNameQualifier = "";
                }
                // proxyCount, idpGetComplete and requesterIds change only when Scoping is present,
                // and idpGetComplete also needs an IDPList.
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping() != null) {
                    authnRequestInfo.proxyCount = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getProxyCount();
                    if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getIDPList() != null) {
                        authnRequestInfo.idpGetComplete = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getIDPList().getGetComplete();
                    }
                    authnRequestInfo.requesterIds = "";
                    for (int i=0; i<=(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getRequesterIDs().getCount()-1; i++)
                    {
                        String requesterId = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getRequesterIDs().getString(i);
                        if (requesterId != null) {
                            authnRequestInfo.requesterIds = authnRequestInfo.requesterIds.concat(requesterId);
                        }
                        if (i<(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getScoping().getRequesterIDs().getCount()-1) {
                            authnRequestInfo.requesterIds = authnRequestInfo.requesterIds.concat("\r\n");
                        }
                    }
                }
                // contextClasses is emptied for every AuthnRequest. contextRefType and comparison
                // are updated only when a RequestedAuthnContext exists, with the same code ranges
                // as the query above.
                authnRequestInfo.contextClasses = "";
                if ((request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext() != null) {
                    for (int i=0 ; i<=(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext().getList().getCount()-1; i++)
                    {
                        String contextClass = (request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext().getList().getString(i);
                        if (contextClass != null) {
                            authnRequestInfo.contextClasses = authnRequestInfo.contextClasses.concat(contextClass);
                        }
                        if (i<(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext().getList().getCount()-1) {
                            authnRequestInfo.contextClasses = authnRequestInfo.contextClasses.concat("\r\n");
                        }
                    }
                    short s = (short)(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext().getRefType();
                    if (s == 0) {
                        authnRequestInfo.contextRefType = 0;
                    }
                    else if (s == 1) {
                        authnRequestInfo.contextRefType = 1;
                    }
                    else if (s == 2) {
                        authnRequestInfo.contextRefType = 2;
                    }
                    else {
                        ValueUtils.throwError(30408708, "Invalid SAML binding type");
                    }
                    short s2 = (short)(request instanceof TElSAMLAuthnRequestElement ? (TElSAMLAuthnRequestElement) request : null).getRequestedAuthnContext().getComparison();
                    if (s2 == 0) {
                        authnRequestInfo.comparison = 0;
                    }
                    else if (s2 == 1) {
                        authnRequestInfo.comparison = 1;
                    }
                    else if (s2 == 2) {
                        authnRequestInfo.comparison = 2;
                    }
                    else if (s2 == 3) {
                        authnRequestInfo.comparison = 3;
                    }
                    else if (s2 == 4) {
                        authnRequestInfo.comparison = 4;
                    }
                    else {
                        ValueUtils.throwError(30408708, "Invalid SAML binding type");
                    }
                }
            }
            else if (request instanceof TElSAMLManageNameIDRequestElement) {
                requestInfo.level = 7;
                TElSAMLManageNameIDRequestElement manageRequest = request instanceof TElSAMLManageNameIDRequestElement ? (TElSAMLManageNameIDRequestElement) request : null;
                nameIdManageInfo.nameId.loadFromSamlId(manageRequest.getNameID(), encryptionHandler);
                nameIdManageInfo.newId = manageRequest.getNewID();
                // newEncryptedId and terminate are set only when their elements exist. Otherwise
                // they keep their values from nameIdManageInfo.reset or from an earlier load.
                if (manageRequest.getNewEncryptedID() != null) {
                    nameIdManageInfo.newEncryptedId = manageRequest.getNewEncryptedID().getTextValue();
                }
                if (manageRequest.getTerminate() != null) {
                    nameIdManageInfo.terminate = manageRequest.getTerminate().getTextValue();
                }
            }
            else if (request instanceof TElSAMLLogoutRequestElement) {
                requestInfo.level = 8;
                TElSAMLLogoutRequestElement logoutRequest = request instanceof TElSAMLLogoutRequestElement ? (TElSAMLLogoutRequestElement) request : null;
                logoutInfo.nameId.loadFromSamlId(logoutRequest.getNameID(), encryptionHandler);
                logoutInfo.sessionIndexes = "";
                logoutInfo.reason = logoutRequest.getReason();
                logoutInfo.notOnOrAfter = ValueUtils.formatDateTime(logoutRequest.getNotOnOrAfter());
                // Session indexes are joined with CRLF, as the references above are; notOnOrAfter
                // holds the formatted date.
                for (int i=0; i<=logoutRequest.getSessionIndexes().getCount()-1; i++)
                {
                    String sessionIndex = logoutRequest.getSessionIndexes().getString(i);
                    if (sessionIndex != null) {
                        logoutInfo.sessionIndexes = logoutInfo.sessionIndexes.concat(sessionIndex);
                    }
                    if (i<logoutRequest.getSessionIndexes().getCount()-1) {
                        logoutInfo.sessionIndexes = logoutInfo.sessionIndexes.concat("\r\n");
                    }
                }
            }
            else if (request instanceof TElSAMLNameIDMappingRequestElement) {
                // The NameID policy fields, including the useAllowCreate flag, are copied into
                // nameIdMappingInfo.
                requestInfo.level = 9;
                TElSAMLNameIDMappingRequestElement mappingRequest = request instanceof TElSAMLNameIDMappingRequestElement ? (TElSAMLNameIDMappingRequestElement) request : null;
                nameIdMappingInfo.nameId.loadFromSamlId(mappingRequest.getNameID(), encryptionHandler);
                nameIdMappingInfo.nameIdFormat = mappingRequest.getNameIDPolicy().getFormat();
                nameIdMappingInfo.allowCreate = mappingRequest.getNameIDPolicy().getAllowCreate();
                nameIdMappingInfo.useAllowCreate = mappingRequest.getNameIDPolicy().getUseAllowCreate();
                nameIdMappingInfo.spNameQualifier = mappingRequest.getNameIDPolicy().getSPNameQualifier();
            }
            else if (request instanceof TElSAMLArtifactResolveElement) {
                // Only the artifact string is kept here; artifactInfo is filled only by a binding
                // load of artifact data.
                requestInfo.level = 10;
                artifact = (request instanceof TElSAMLArtifactResolveElement ? (TElSAMLArtifactResolveElement) request : null).getArtifact();
            }
            else {
                throw new SamlException(30408709, "Invalid input data", null);
            }
        }
        else if (request instanceof TElSAMLStatusResponseType) {
            // Every status response type shares this branch and level 11.
            requestInfo.level = 11;
            requestInfo.critical = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getSigned();
            if ((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getHandler() != null) {
                requestInfo.count = SamlHelper.validityToCode(((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getHandler() : null).getValidateSignatureDetailedResult());
                setCertificate2(((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getHandler() instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getHandler() : null).getCertificate());
            }
            requestInfo.description = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getConsent();
            requestInfo.policy = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getDestination();
            requestInfo.location = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getID();
            requestInfo.ownerName = ValueUtils.formatDateTime((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getIssueInstant());
            requestInfo.version = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getVersion();
            requestInfo.url = (request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getInResponseTo();
            requestInfo.primaryList.loadFromSamlId((request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null).getIssuer(), encryptionHandler);
            TElSAMLStatusResponseType response = request instanceof TElSAMLStatusResponseType ? (TElSAMLStatusResponseType) request : null;
            // Status code, message and detail are copied only when present, so absent parts keep
            // their reset or earlier values.
            if (response.getStatus().getStatusCode() != null) {
                statusInfo.statusCode = response.getStatus().getStatusCode().getValue();
                statusInfo.subStatusCode = response.getStatus().getStatusCode().getSubValue();
            }
            if (response.getStatus().getStatusMessage() != null) {
                statusInfo.statusMessage = response.getStatus().getStatusMessage().getStatusMessage();
            }
            if (response.getStatus().getStatusDetail() != null) {
                statusInfo.statusDetail = response.getStatus().getStatusDetail().getTextValue();
            }
            // responseKind is 0 for Response, 1 for ArtifactResponse (with its optional inner XML)
            // and 2 for NameIDMappingResponse (with its NameID). Any other status response leaves
            // it unchanged.
            if (response instanceof TElSAMLResponseElement) {
                statusInfo.responseKind = 0;
            }
            else if (response instanceof TElSAMLArtifactResponseElement) {
                statusInfo.responseKind = 1;
                statusInfo.optionalXml = ((TElSAMLArtifactResponseElement) response).getOptional().getInnerXML();
            }
            else if (response instanceof TElSAMLNameIDMappingResponseElement) {
                statusInfo.responseKind = 2;
                statusInfo.nameId.loadFromSamlId(((TElSAMLNameIDMappingResponseElement) response).getNameID(), encryptionHandler);
            }
            // Only a Response supplies assertions for loadAssertion.
            if (request instanceof TElSAMLResponseElement) {
                setAssertions(request);
            }
        }
        else {
            throw new SamlException(30408709, "Invalid input data", null);
        }
    }

    /**
     * Returns every holder, list and handler reference to its start state and sets
     * validateSignatures back to true; the constructor and resetState call it. The certificates
     * list and the known store are emptied too, so certificates must be added again after a reset.
     * inputData, payloadBytes and assertions are left as they are, but assertionCount becomes 0.
     */
    public final void reset() {
        requestInfo.resetFields();
        relayInfo.reset();
        signatureInfo.resetDefaults();
        keyInfo.resetDefaults();
        certificates.clearItems();
        knownCertStorage.clear();
        conditions.clearItems();
        assertionRefs.clearItems();
        subjectConfirmations.clearItems();
        attributes.clearItems();
        idpEntries.clearItems();
        nameIdManageInfo.reset();
        logoutInfo.reset();
        authnQueryInfo.classRefs = "";
        authnQueryInfo.sessionIndex = "";
        nameIdMappingInfo.resetToDefaults();
        authzDecisionInfo.actions = "";
        authzDecisionInfo.resource = "";
        artifactInfo.resetDefaults();
        statusInfo.reset();
        authnRequestInfo.resetDefaults();
        assertionRefInfo.reset();
        bindingInfo.reset();
        // Passing null drops the signing certificate copy.
        setCertificate2(null);
        encryptionCertHolder = null;
        keyMaterialHolder = null;
        encryptionHandler = null;
        signatureHandler = null;
        samlElement = null;
        document = null;
        validateSignatures = true;
        artifact = "";
        assertionCount = 0;
        isRedirectBinding = false;
        // label belongs to the base class.
        label = "";
        referenceText = "";
        encryptionCert = "";
        encryptionSubjectRdn = "";
    }

    /**
     * Loads one message. It builds a fresh encryption handler and, when validateSignatures is on,
     * a signature handler; it can unwrap a binding; it parses the XML and works out whether it is
     * a request or a response. The message is then read twice: first with no handler through
     * fillRequestInfo, then through fillProtocolInfo with the signature handler attached when
     * validating. After that, signature method details go into items. Any failure clears
     * samlElement and document and is rethrown as SamlException.
     */
    public final void loadFromString(String input) {
        inputData = input;
        // Per-load values are cleared before anything can fail, so a failure early in the load
        // leaves no kind, root name or assertion list from the previous message.
        requestInfo.level = 0;
        requestInfo.reference = "";
        TSBSAMLDataType st = TSBSAMLDataType.sdtNone;
        assertionCount = 0;
        assertions = null;
        TSBString sbStr = new TSBString();
        encryptionHandler = null;
        signatureHandler = null;
        samlElement = null;
        document = null;
        try {
            encryptionHandler = new TElSAMLEncryptionHandler();
            encryptionHandler.setOnXMLDecryptorPrepared(new TSBSAMLXMLDecryptorPreparedEvent(this));
            // The configured decryption certificate, if any, is given to the new encryption
            // handler.
            if (encryptionCertHolder != null) {
                (!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : (TElSAMLEncryptionHandler) encryptionHandler).setCertificate(encryptionCertHolder.certificate);
            }
            // Signatures are checked against knownCertStorage, with certificate validation off,
            // failures not thrown and offline mode set. Results arrive through the found and
            // validated events routed to this object.
            if (validateSignatures) {
                knownCertStorage.clear();
                for (int i=0; i<= certificates.entries.size()-1; i++)
                {
                    knownCertStorage.add(certificates.getEntry(i).certificate, true);
                }
                signatureHandler = new TElSAMLSignatureHandler();
                signatureHandler.setValidateReferences(true);
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setValidateCertificate(false);
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setThrowExceptionOnFailure(false);
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setOfflineMode(true);
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setKnownCertStorage(knownCertStorage);
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setOnSignatureFound(new TSBSAMLXMLSignatureFoundEvent(this));
                (!(signatureHandler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) signatureHandler).setOnSignatureValidated(new TSBSAMLXMLSignatureValidatedEvent(this));
            }
            if (isRedirectBinding) {
                bindingInfo.reset();
                TElSAMLBinding binding = null;
                // flags names the detected binding for SamlHelper.flagToBinding: 8 Redirect, 16
                // POST, 2 SOAP. It stays 1 when nothing matched.
                short flags = 1;
                // Detection tries Redirect on the string, then POST on its UTF-8 bytes, then SOAP.
                // The first detector that reports a data type other than sdtNone wins.
                st = TElSAMLRedirectBinding.detect(inputData, sbStr);
                TSBSAMLDataType tmpDT = TSBSAMLDataType.sdtNone;
                if (st == tmpDT) {
                    st = TElSAMLPOSTBinding.detect(SBStrUtils.strToUTF8(inputData), sbStr);
                    if (st == tmpDT) {
                        st = TElSAMLSOAPBinding.detect(inputData, sbStr);
                        if (st == tmpDT) {
                            flags = 1;
                        }
                        else {
                            binding = new TElSAMLSOAPBinding();
                            flags = 2;
                        }
                    }
                    else {
                        binding = new TElSAMLPOSTBinding();
                        // bindingInfo.port chooses the POST mode: 0 client, 1 server. Any other
                        // value raises 30408708.
                        if (bindingInfo.port == 0) {
                            (!(binding instanceof TElSAMLPOSTBinding) ? null : (TElSAMLPOSTBinding) binding).setMode(TSBSAMLPOSTBindingMode.spmClient);
                        }
                        else if (bindingInfo.port == 1) {
                            (!(binding instanceof TElSAMLPOSTBinding) ? null : (TElSAMLPOSTBinding) binding).setMode(TSBSAMLPOSTBindingMode.spmServer);
                        }
                        else {
                            ValueUtils.throwError(30408708, "Invalid SAML binding type");
                        }
                        flags = 16;
                    }
                }
                else {
                    // Signature exceptions are turned off, and the binding's signature event is
                    // routed to this object. Verification follows bindingInfo.keepAlive, and when
                    // it is on, key material from keyMaterialHolder is set ahead of time.
                    TElSAMLRedirectBinding tmpBinding = new TElSAMLRedirectBinding();
                    binding = tmpBinding;
                    tmpBinding.setFireSignatureExceptions(false);
                    tmpBinding.setOnRedirectBinderSignatureFound(new TSBSAMLRedirectBinderSignatureFound(this));
                    tmpBinding.setVerifySignatures(bindingInfo.keepAlive);
                    if (tmpBinding.getVerifySignatures()) {
                        if ((keyMaterialHolder != null) && (keyMaterialHolder.key instanceof TElPublicKeyMaterial)) {
                            TElPublicKeyMaterial keyMaterial = keyMaterialHolder.key instanceof TElPublicKeyMaterial ? (TElPublicKeyMaterial)keyMaterialHolder.key : null;
                            tmpBinding.setKeyMaterial(keyMaterial);
                        }
                    }
                    flags = 8;
                }

                // Input that no detector recognised reaches here with binding null. It fails with
                // "Invalid binding type" and is caught below like any other error.
                if (binding == null) {
                    throw new SamlException(30408706, "Invalid binding type", null);
                }

                byte[] artifactBuffer = null;
                String content = null;
                // Requests and responses come back as XML text; an artifact comes back as bytes.
                if (st == TSBSAMLDataType.sdtRequest) {
                    content = binding.loadRequest(inputData);
                } else if (st == TSBSAMLDataType.sdtResponse) {
                    content = binding.loadResponse(inputData);
                } else if (st == TSBSAMLDataType.sdtArtifact) {
                    artifactBuffer = binding.loadArtifact(this.inputData);
                }

                // After a Redirect load, its URL, encoding, relay state, signature algorithm and
                // signed flag are stored. The last validation result code goes into maxRetries and
                // is reported to the listener as kind 3.
                if (binding instanceof TElSAMLRedirectBinding) {
                    bindingInfo.query = (binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getURL();
                    bindingInfo.referer = (binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getEncoding();
                    bindingInfo.host = (binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getRelayState();
                    bindingInfo.origin = (binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getSignatureAlg();
                    bindingInfo.followRedirects = (binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getSigned();
                    bindingInfo.maxRetries = CryptoMappings.verificationResultToCode((binding instanceof TElSAMLRedirectBinding ? (TElSAMLRedirectBinding) binding : null).getLastValidationResult());
                    if (listener != null) {
                        int[] tmpResult = new int[]{bindingInfo.maxRetries};
                        listener.fireSignatureValidated(3, "", ValueUtils.resizeBytes(0, (byte[])null), ValueUtils.resizeBytes(0, (byte[])null), tmpResult);
                    }
                }
                else if (binding instanceof TElSAMLPOSTBinding) {
                    // A POST load keeps the URL, relay state and body.
                    bindingInfo.query = (binding instanceof TElSAMLPOSTBinding ? (TElSAMLPOSTBinding) binding : null).getURL();
                    bindingInfo.host = (binding instanceof TElSAMLPOSTBinding ? (TElSAMLPOSTBinding) binding : null).getRelayState();
                    bindingInfo.path = (binding instanceof TElSAMLPOSTBinding ? (TElSAMLPOSTBinding) binding : null).getBody();
                }
                // Example: a POST message leaves flags at 16, so timeoutSeconds gets
                // flagToBinding(16).
                bindingInfo.timeoutSeconds = SamlHelper.flagToBinding((short)flags);
                // Any detected data type other than request, response or artifact is refused.
                if (st != TSBSAMLDataType.sdtNone && st != TSBSAMLDataType.sdtRequest && st != TSBSAMLDataType.sdtResponse && st != TSBSAMLDataType.sdtArtifact) {
                    ValueUtils.throwError(30408708, "Invalid SAML binding type");
                }

                // An artifact ends the load here: payloadBytes holds the raw artifact and
                // artifactInfo its parsed form, while document and samlElement stay null.
                if (st == TSBSAMLDataType.sdtArtifact) {
                    payloadBytes = artifactBuffer;
                    TElSAMLArtifact artifact = new TElSAMLArtifact();
                    artifact.loadFromBuffer(artifactBuffer);
                    artifactInfo.loadArtifact(artifact);
                    return;
                } else {
                    payloadBytes = SBStrUtils.strToUTF8(content);
                }
            }
            else {
                // Without binding detection the whole input is the XML, and timeoutSeconds 0 marks
                // that no binding was used.
                bindingInfo.timeoutSeconds = 0;
                payloadBytes = SBStrUtils.strToUTF8(this.inputData);
            }
            document = new TElXMLDOMDocument();
            TElMemoryStream memoryStream = new TElMemoryStream();
            memoryStream.write(payloadBytes, 0, payloadBytes != null ? payloadBytes.length : 0);
            // The stream is rewound after writing; otherwise parsing would start at its end.
            memoryStream.setPosition(0);
            document.loadFromStream(memoryStream);
            // reference keeps the root's local name. With no binding, this name is the only source
            // of the message type.
            requestInfo.reference = document.getDocumentElement().getLocalName();
            // Example: root "ArtifactResolve" gives sdtRequest and root "LogoutResponse" gives
            // sdtResponse. Any name in neither list fails as invalid input.
            if (st == TSBSAMLDataType.sdtNone) {
                if (SBStrUtils.stringEquals(requestInfo.reference, "AssertionIDRequest") || SBStrUtils.stringEquals(requestInfo.reference, "SubjectQuery") || SBStrUtils.stringEquals(requestInfo.reference, "AuthnQuery") || SBStrUtils.stringEquals(requestInfo.reference, "AttributeQuery") || SBStrUtils.stringEquals(requestInfo.reference, "AuthzDecisionQuery") || SBStrUtils.stringEquals(requestInfo.reference, "AuthnRequest") || SBStrUtils.stringEquals(requestInfo.reference, "ManageNameIDRequest") || SBStrUtils.stringEquals(requestInfo.reference, "NameIDMappingRequest") || SBStrUtils.stringEquals(requestInfo.reference, "LogoutRequest") || SBStrUtils.stringEquals(requestInfo.reference, "ArtifactResolve")) {
                    st = TSBSAMLDataType.sdtRequest;
                }
                else if (SBStrUtils.stringEquals(requestInfo.reference, "Response") || SBStrUtils.stringEquals(requestInfo.reference, "LogoutResponse") || SBStrUtils.stringEquals(requestInfo.reference, "ArtifactResponse") || SBStrUtils.stringEquals(requestInfo.reference, "NameIDMappingResponse")) {
                    st = TSBSAMLDataType.sdtResponse;
                }
                else {
                    throw new SamlException(30408709, "Invalid input data", null);
                }
            }
            // A request is read through TElSAMLRequestAbstractType and a response through
            // TElSAMLResponseElement. A null instance means the document didn't fit the chosen
            // type.
            samlElement = st == TSBSAMLDataType.sdtRequest ? TElSAMLRequestAbstractType.getInstance(document) : TElSAMLResponseElement.getInstance(document);
            if (samlElement == null) {
                throw new SamlException(30408709, "Invalid input data", null);
            }

            // The first parse has no handler, so fillRequestInfo reads the header without
            // signature processing.
            samlElement.setHandler(null);
            samlElement.loadFromXML(document.getDocumentElement());
            fillRequestInfo(samlElement);
            if (validateSignatures) {
                samlElement.setHandler(signatureHandler);
            }
            // clear empties the element before the second parse, which runs with the signature
            // handler when validating, so fillProtocolInfo sees the handler's results.
            samlElement.clear();
            samlElement.loadFromXML(document.getDocumentElement());
            fillProtocolInfo(samlElement);
            // requestInfo.critical holds the message's signed flag; only a signed message with a
            // handler updates items.
            if (requestInfo.critical && signatureHandler != null) {
                items.subject = SBXMLUtils.canonicalizationMethodToURI((short)(signatureHandler instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) signatureHandler : null).getCanonicalizationMethod());
                items.keyLength = 0;
                if ((signatureHandler instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) signatureHandler : null).getSignatureAfterIssuer()) {
                    items.keyLength |= 1;
                }
                if ((signatureHandler instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) signatureHandler : null).getSignatureBeforeDescriptor()) {
                    items.keyLength |= 2;
                }
                items.label = SBXMLSec.signatureMethodToURI((short)(signatureHandler instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) signatureHandler : null).getSignatureMethod());
                items.issuer = SBXMLSec.digestMethodToURI((short)(signatureHandler instanceof TElSAMLSignatureHandler ? (TElSAMLSignatureHandler) signatureHandler : null).getDigestMethod());
            }
        }
        catch (Exception e) {
            // Both references are cleared so loadAssertion refuses half-loaded data; the handlers
            // stay set. Every exception is wrapped again, including a SamlException raised above.
            samlElement = null;
            document = null;
            throw new SamlException(e, SamlException.messageOf(e));
        }
    }

    /**
     * Reads the whole stream into memory, decodes it as UTF-8 and passes the text to
     * loadFromString. A decoding error is rethrown as SamlException.
     */
    public final void loadFromStream(InputStream inputStream) {
        byte[] dataBuffer = SBUtils.streamToBuffer(inputStream, 0);
        String inputData;
        try {
            inputData = new String(dataBuffer, "utf-8");
        } catch (Exception e) {
            throw new SamlException(e, SamlException.messageOf(e));
        }
        loadFromString(inputData);
    }

    /**
     * Rebuilds a condition store from a Conditions element. releaseItems and clearItems empty the
     * store, and each condition is loaded into its own SamlCondition. NotBefore and NotOnOrAfter
     * are then added as extra entries of type 3 and 4, with the formatted date in audienceText.
     * Example: one condition plus both times gives three entries, and a null element leaves the
     * store empty.
     */
    public final void addConditions(SAMLConditionStore conditions, TElSAMLConditionsElement conditionsElement) {
        conditions.releaseItems();
        conditions.clearItems();
        if (conditionsElement == null) {
            return;
        }
        for (int i=0; i<=conditionsElement.getConditionCount()-1; i++)
        {
            SamlCondition temp = new SamlCondition();
            temp.loadFrom(conditionsElement.getCondition(i));
            conditions.add(temp);
        }

        if (!ValueUtils.isNullOrEmpty(conditionsElement.getNotBefore()) || !ValueUtils.isNullOrEmpty(conditionsElement.getNotOnOrAfter())) {
            SamlCondition temp = new SamlCondition();
            if (!ValueUtils.isNullOrEmpty(conditionsElement.getNotBefore())) {
                temp.conditionType = 3;
                temp.audienceText = ValueUtils.formatDateTime(conditionsElement.getNotBefore());
                conditions.add(temp);
            }
            if (!ValueUtils.isNullOrEmpty(conditionsElement.getNotOnOrAfter())) {
                temp = new SamlCondition();
                temp.conditionType = 4;
                temp.audienceText = ValueUtils.formatDateTime(conditionsElement.getNotOnOrAfter());
                conditions.add(temp);
            }
        }
    }

    /**
     * Replaces signingCert with a new CertificateSpec into whose certificate the given one is
     * cloned. A null argument leaves signingCert null.
     */
    public final void setCertificate2(TElX509Certificate certificate) {
        signingCert = null;
        if (certificate != null) {
            signingCert = new CertificateSpec();
            certificate.clone(signingCert.certificate, false);
        }
    }

    /**
     * Takes the assertion list from a Response or an Evidence element and sets assertionCount from
     * it. Any other element throws "Invalid input data".
     */
    public final void setAssertions(TElSAMLElement requestOrResponse) {
        if (requestOrResponse instanceof TElSAMLResponseElement) {
            assertions = (requestOrResponse instanceof TElSAMLResponseElement ? (TElSAMLResponseElement) requestOrResponse : null).getAssertions();
        }
        else if (requestOrResponse instanceof TElSAMLEvidenceElement) {
            assertions = (requestOrResponse instanceof TElSAMLEvidenceElement ? (TElSAMLEvidenceElement) requestOrResponse : null).getAssertions();
        }
        else {
            throw new SamlException(30408709, "Invalid input data", null);
        }
        assertionCount = assertions.getCount();
    }

    /**
     * Empties selfInfo and confirmations before the null check, so a missing subject leaves both
     * empty. Otherwise the subject identifier and each confirmation are read through
     * encryptionHandler.
     */
    public final void addSubject(TElSAMLSubjectElement subject, SamlIdentifierData selfInfo, V2Clone confirmations) {
        selfInfo.reset();
        confirmations.clearItems();
        if (subject == null) {
            return;
        }
        selfInfo.loadFromSamlId(subject.getID(), encryptionHandler);
        for (int i=0; i<=subject.getSubjectConfirmationCount()-1; i++)
        {
            SamlSubjectConfirmation tempSC = new SamlSubjectConfirmation();
            tempSC.loadFromElement(subject.getSubjectConfirmation(i), encryptionHandler);
            confirmations.add(tempSC);
        }
    }

    /**
     * Creates every holder, points each Alias field at its partner and runs reset to set defaults,
     * then initializes the SAML core and the retriever registry. The holders must exist before
     * reset, because reset calls into each of them.
     */
    public SamlMessageProcessor(Object owner, Object newListener) {
        super(owner, newListener);
        // An owner that doesn't implement CryptoEventListener leaves listener null, and the
        // callbacks then skip their listener calls. newListener is only passed to the base class.
        if (owner instanceof CryptoEventListener) {
            listener = (CryptoEventListener)owner;
        }
        requestInfo = new SignerSettings();
        relayInfo = new ProxySettingsData();
        signatureInfo = new NetworkSettings();
        keyInfo = new SslConfigBase();
        certificates = new CertificateSpecList();
        certificatesAlias = certificates;
        knownCertStorage = new TElMemoryCertStorage(null);
        conditions = new SAMLConditionStore();
        conditionsAlias = conditions;
        assertionRefs = new SAMLAssertionStatementStore();
        assertionRefsAlias = assertionRefs;
        subjectConfirmations = new V2Clone();
        subjectConfirmationsAlias = subjectConfirmations;
        attributes = new SamlAttributeStateList();
        attributesAlias = attributes;
        idpEntries = new SamlIdpEntryList();
        idpEntriesAlias = idpEntries;
        signingCert = null;
        encryptionCertHolder = null;
        keyMaterialHolder = null;
        encryptionHandler = null;
        signatureHandler = null;
        document = null;
        samlElement = null;
        nameIdManageInfo = new NameIdRequestData();
        logoutInfo = new LogoutInfo();
        authnQueryInfo = new SamlAuthnContextSettings();
        nameIdMappingInfo = new SettingsHolder();
        authzDecisionInfo = new AuthzDecisionSettings();
        artifactInfo = new SamlArtifactState();
        statusInfo = new SamlStatus();
        authnRequestInfo = new SamlAuthnRequest();
        assertionRefInfo = new SamlAssertionInfo();
        bindingInfo = new SamlBindingInfo();
        reset();
        SBXMLSAMLCore.initialize();
        RetrieverRegistry.getInstance().ensureInitialized();
    }
}
