/*
 * Wraps one certificate or certificate request, held in a CertificateSpec whose source is 1 for
 * X.509 and 2 for a request, and exposes its extensions, generation, validation, loading, saving
 * and export through string-keyed properties and integer format codes. setProperty and getProperty
 * send names that begin with "Ext" to setExtensionProperty and getExtensionProperty. These parse
 * names such as "SubjAlternativeName[2]" and keep each extension's inclusion bit in step with its
 * content. The generation methods build signature and key algorithm identifiers from the spec's
 * algorithm and hash names, or from the CA's key algorithm, and sign with caCertificate when it is
 * set. Loads and imports fill pendingEntry and only then point certificate at it. reset, setEntry
 * and createSample install this object as the remote-sign callback, whose two methods pass a hex
 * digest to externalSigner and decode its hex reply.
 */
package app.signing;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElBasicConstraintsExtension;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElNameConstraint;
import obnorix.Base.TElPolicyConstraintsExtension;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElQualifiedStatementsExtension;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBRSAKeyFormat;
import obnorix.Base.TSBString;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import app.crypto.support.EventSender;

/**
 * This component holds the certificate specs whose extensions are read through string property
 * names. It is also the callback target for the library's remote signing of certificates and
 * certificate requests.
 *
 * A class that aggregates certificate, certificate request and certificate request generation functionality
 *
 * Holds one CertificateSpec whose source is either CT_X509 or CT_CSR. Acts as the remote-sign
 * callback for both the certificate and the request.
 *
 * Extension properties are set by name on the certificate or request held in the certificate
 * field.
 */
public final class CertificateManager extends ConfigPropertyHandler implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    public CertificateSpec certificate;
    /**
     * Issuer spec. When it is non-null, generateCertificate, importKey and updateCertificate sign
     * with its certificate instead of self-signing. updateCertificate also requires that
     * certificate to hold a private key. validate returns 3 for a certificate that is not
     * self-signed while this field is null.
     */
    public CertificateSpec caCertificate;
    /**
     * Backing store for the "TempPath" property: setProperty writes it, getProperty returns it,
     * and reset empties it.
     */
    public String pendingName;
    /**
     * Algorithm id behind the "EncAlgorithm" property, produced by
     * CryptoMappings.algorithmIdFromName. reset puts 32767 here, and getProperty returns an empty
     * string while it equals SBConstants.SB_ALGORITHM_UNKNOWN.
     */
    public int encAlgorithm;
    /**
     * Text of the "PfxAlgorithm" property. exportCertificate parses it with PbeCipherSelector for
     * format 3 exports. While it is null or empty, format 3 takes the plain saveToBuffer path.
     */
    public String pendingValue;
    /**
     * Receiver of external-sign requests and password prompts. The constructor sets it only when
     * the owner implements CertificateManagerEvents. While it is null, both remote-sign callbacks
     * return an empty array, loadFromFile retries a protected file with an empty password, and
     * loadFromStream skips the retry.
     */
    public CertificateManagerEvents externalSigner;
    /**
     * The spec that every load, import, setEntry copy and first createSample call fills. Within
     * this class certificate is only ever assigned null or this object. setEntry(null) replaces it
     * with a fresh CertificateSpec, and reset clears it in place.
     */
    public CertificateSpec pendingEntry;
    /**
     * A second spec that reset clears, gives the current line separator and wires with a
     * certificate remote-sign callback.
     */
    public CertificateSpec altCertificate;
    /**
     * Read during generation. level is compared with SO_INTERNAL (0) and SO_EXTERNAL (2) to decide
     * whether remote signing params are set, and enabled is copied into
     * setExternalHashCalculation. Because the field is final, reset clears the object through
     * resetFields instead of replacing it.
     */
    public final ExternalCryptoData externalCryptoSettings;

    // Picks the certificate algorithm for the key type; a hash algorithm of 32767 is replaced by 28932.
    public static int getCertAlgorithm(TElPublicKeyMaterial publicKey, int fallback) {
        // The hash is substituted before branching, but only the RSA branch (for formats other
        // than PSS and OAEP) and the EC branch use it. The fixed returns below ignore the hash
        // entirely.
        int defaultHash = fallback;
        if (defaultHash == 32767) {
            defaultHash = 28932;
        }
        // RSA key material is split by key format. PSS returns 11 and OAEP returns 12 whatever the
        // hash is. Any other RSA format combines 29697 with the hash. For example, a plain RSA key
        // with fallback 32767 becomes getCertAlgorithmFromNormalizedAlgorithms(29697, 28932).
        if (publicKey instanceof TElRSAKeyMaterial) {
            TElRSAKeyMaterial rsaKey = (TElRSAKeyMaterial) publicKey;
            if (rsaKey.getKeyFormat() == TSBRSAKeyFormat.rsaPSS) {
                return 11;
            }
            if (rsaKey.getKeyFormat() == TSBRSAKeyFormat.rsaOAEP) {
                return 12;
            }
            return SBConstants.getCertAlgorithmFromNormalizedAlgorithms(29697, defaultHash);
        }
        // EC keys follow the same pattern as plain RSA, pairing 29701 with the substituted hash.
        if (publicKey instanceof TElECKeyMaterial) {
            return SBConstants.getCertAlgorithmFromNormalizedAlgorithms(29701, defaultHash);
        }
        // DSA and EdDSA keys map to fixed ids 35 and 93 and ignore the fallback hash.
        if (publicKey instanceof TElDSAKeyMaterial) {
            return 35;
        }
        if (publicKey instanceof TElEdDSAKeyMaterial) {
            return 93;
        }
        // Any other key class, and a null key (instanceof is false for null), falls back to 8.
        return 8;
    }

    // Sets one extension property; the name may carry a bracketed suffix ("Value", "State" or an item index).
    // A "State" of 0 removes the extension, 1 marks it critical and 2 non-critical.
    public final void setExtensionProperty(String extensionName, String value) {
        // Reads the field once, so the extension list is chosen from the spec that is present at
        // entry even if certificate is reassigned during the call.
        CertificateSpec workingCertificate = certificate;
        if (workingCertificate == null) {
            // Reported with code 1048578. The same code and message are used just below for a spec
            // whose source is neither 1 nor 2.
            ValueUtils.throwHexError(1048578, "No certificate provided");
        }

        // source 1 holds a certificate, source 2 a certificate request
        TElCertificateExtensions extensions;
        if (workingCertificate.source == 1) {
            // Certificates and requests both expose a TElCertificateExtensions, so every branch
            // below edits the chosen list the same way, whichever source it came from.
            extensions = workingCertificate.getCertificate().getExtensions();
        } else {
            if (workingCertificate.source != 2) {
                ValueUtils.throwHexError(1048578, "No certificate provided");
            }
            extensions = workingCertificate.certificateRequest.getExtensions();
        }

        String propertyName = extensionName;
        TSBString propertySuffix = new TSBString();
        propertySuffix.value = "";
        // These string helpers count from 1, as the later offsets show (13 follows the 12-letter
        // "PrivKeyValid"). For "SubjAlternativeName[0]" the bracket is at 20, the name is
        // characters 1 to 19, and the suffix is the single character after the bracket, so the
        // length arithmetic drops the closing bracket. When stringIndexOf returns less than 1, the
        // whole text stays the name and the suffix is empty.
        int indexStart = SBStrUtils.stringIndexOf(extensionName, '[');
        if (indexStart >= 1) {
            propertyName = SBStrUtils.stringSubstring(extensionName, 1, indexStart - 1);
            propertySuffix.value = SBStrUtils.stringSubstring(extensionName, indexStart + 1, (extensionName != null ? extensionName.length() : 0) - indexStart - 1);
        } else {
            propertySuffix.value = "";
        }

        // processed decides whether the final setExtensionFlag runs, state is the inclusion flag
        // it writes, and exCode is the extension's bit in the included mask. Each branch
        // overwrites exCode except the authority key identifier branch, which keeps the initial 1.
        boolean processed = false;
        boolean state = true;
        int exCode = 1;

        // Three property names edit one authority key identifier extension. AuthKeyId sets the key
        // id bytes, AuthCertSerial sets the serial bytes, and AuthCertIssuer sets one issuer
        // general name. The "Value" and "State" suffixes act on the extension as a whole whichever
        // of the three names is used.
        if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertIssuer") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertSerial")) {
            processed = true;

            // The "Value" suffix passes the bytes from ValueUtils.hexToBytes straight to the
            // extension's setValue, bypassing the field setters. Inclusion is still recomputed
            // from the fields afterwards.
            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getAuthorityKeyIdentifier().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                // State 0 clears the inclusion bit and returns at once, skipping the content check
                // below. States 1 and 2 only set criticality and fall through, so an empty
                // extension marked critical still ends up excluded. Other numbers change nothing,
                // and a value that parseIntValue rejects is reported as an invalid extension name.
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 1, false);
                            return;
                        case 1:
                            extensions.getAuthorityKeyIdentifier().setCritical(true);
                            break;
                        case 2:
                            extensions.getAuthorityKeyIdentifier().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthKeyId")) {
                // The key identifier is reached by name alone. Any bracket suffix other than Value
                // or State is ignored, so "AuthKeyId[x]" behaves like "AuthKeyId".
                extensions.getAuthorityKeyIdentifier().setKeyIdentifier(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertIssuer")) {
                // The count is taken before any change, so a failed parse can tell whether add()
                // grew the list and undo only that growth.
                int oldCount = extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                int itemIndex;

                // Without a bracket suffix a new general name is appended. With a numeric suffix
                // an existing one is edited, so "AuthCertIssuer[0]" rewrites the first issuer
                // name. An index at or beyond the count is rejected.
                if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                    itemIndex = extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().add();
                } else {
                    try {
                        itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                        if (itemIndex >= extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount()) {
                            ValueUtils.throwHexError(1048577, "Property index out of bound");
                        }
                    } catch (Throwable e) {
                        ValueUtils.throwHexError(1048577, "Invalid extension name");
                        return;
                    }
                }

                try {
                    // CryptoMappings.setGeneralNameFromString parses the text into the selected
                    // general name. Its failure is what triggers the rollback below.
                    CryptoMappings.setGeneralNameFromString(extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(itemIndex), value);
                } catch (Throwable e) {
                    // The last entry is removed only when this call appended it. An indexed edit
                    // of an existing name is not rolled back.
                    if (extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > oldCount) {
                        extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().remove(extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertSerial")) {
                extensions.getAuthorityKeyIdentifier().setAuthorityCertSerial(ValueUtils.hexToBytes(value));
            }

            // The extension stays included while the key id, the serial or the issuer list is
            // non-empty. Once the key id and serial are null or empty and no issuer names remain,
            // state is false and the final setExtensionFlag excludes the extension.
            state = (extensions.getAuthorityKeyIdentifier().getKeyIdentifier() != null && extensions.getAuthorityKeyIdentifier().getKeyIdentifier().length > 0)
                    || extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0
                    || (extensions.getAuthorityKeyIdentifier().getAuthorityCertSerial() != null && extensions.getAuthorityKeyIdentifier().getAuthorityCertSerial().length > 0);
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "SubjKeyId")) {
            processed = true;
            // The subject key identifier uses bit 2. As with AuthKeyId, any suffix other than
            // Value or State sets the key id, so a bracket index is ignored here.
            exCode = 2;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getSubjectKeyIdentifier().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 2, false);
                            return;
                        case 1:
                            extensions.getSubjectKeyIdentifier().setCritical(true);
                            break;
                        case 2:
                            extensions.getSubjectKeyIdentifier().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getSubjectKeyIdentifier().setKeyIdentifier(ValueUtils.hexToBytes(value));
            }

            // Inclusion tracks whether a non-empty key identifier is present after the change.
            state = extensions.getSubjectKeyIdentifier().getKeyIdentifier() != null && extensions.getSubjectKeyIdentifier().getKeyIdentifier().length > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "KeyUsage")) {
            processed = true;
            // Key usage uses bit 4. The plain form takes an integer mask that is decoded flag by
            // flag below.
            exCode = 4;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getKeyUsage().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 4, false);
                            return;
                        case 1:
                            extensions.getKeyUsage().setCritical(true);
                            break;
                        case 2:
                            extensions.getKeyUsage().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                try {
                    // Bits: 1 digitalSignature, 2 nonRepudiation, 4 keyEncipherment, 8
                    // dataEncipherment, 16 keyAgreement, 32 keyCertSign, 64 cRLSign, 128
                    // encipherOnly, 256 decipherOnly. All nine flags are written on every call, so
                    // "33" turns on digitalSignature and keyCertSign and turns every other usage
                    // off. getExtensionProperty rebuilds the same mask.
                    int usageValue = ValueUtils.parseIntValue(value);
                    extensions.getKeyUsage().setDigitalSignature(ObnoRixHelper.hasAnyFlag(1, usageValue));
                    extensions.getKeyUsage().setNonRepudiation(ObnoRixHelper.hasAnyFlag(2, usageValue));
                    extensions.getKeyUsage().setKeyEncipherment(ObnoRixHelper.hasAnyFlag(4, usageValue));
                    extensions.getKeyUsage().setDataEncipherment(ObnoRixHelper.hasAnyFlag(8, usageValue));
                    extensions.getKeyUsage().setKeyAgreement(ObnoRixHelper.hasAnyFlag(16, usageValue));
                    extensions.getKeyUsage().setKeyCertSign(ObnoRixHelper.hasAnyFlag(32, usageValue));
                    extensions.getKeyUsage().setCRLSign(ObnoRixHelper.hasAnyFlag(64, usageValue));
                    extensions.getKeyUsage().setEncipherOnly(ObnoRixHelper.hasAnyFlag(128, usageValue));
                    extensions.getKeyUsage().setDecipherOnly(ObnoRixHelper.hasAnyFlag(256, usageValue));
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            // Inclusion requires at least one usage flag, so writing "0" as the mask excludes the
            // extension.
            state = extensions.getKeyUsage().getDigitalSignature() || extensions.getKeyUsage().getNonRepudiation() || extensions.getKeyUsage().getKeyEncipherment() || extensions.getKeyUsage().getDataEncipherment() || extensions.getKeyUsage().getKeyAgreement() || extensions.getKeyUsage().getKeyCertSign() || extensions.getKeyUsage().getCRLSign() || extensions.getKeyUsage().getEncipherOnly() || extensions.getKeyUsage().getDecipherOnly();
        } else if (SBStrUtils.stringStartsWith(propertyName, "PrivKeyValid", true)) {
            processed = true;
            exCode = 8;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getPrivateKeyUsagePeriod().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 8, false);
                            return;
                        case 1:
                            extensions.getPrivateKeyUsagePeriod().setCritical(true);
                            break;
                        case 2:
                            extensions.getPrivateKeyUsagePeriod().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                // Characters from position 13 follow "PrivKeyValid": "From" sets notBefore and
                // "To" sets notAfter, each parsed with ValueUtils.parseDateTime. Any other
                // remainder is reported as an invalid extension name.
                String suffixName = SBStrUtils.stringSubstring(propertyName, 13);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "From")) {
                    extensions.getPrivateKeyUsagePeriod().setNotBefore(ValueUtils.parseDateTime(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "To")) {
                    extensions.getPrivateKeyUsagePeriod().setNotAfter(ValueUtils.parseDateTime(value));
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The extension stays included while either bound holds a non-empty date.
            state = !SBDateUtils.isEmptyDateTime(extensions.getPrivateKeyUsagePeriod().getNotBefore()) || !SBDateUtils.isEmptyDateTime(extensions.getPrivateKeyUsagePeriod().getNotAfter());
        } else if (SBStrUtils.stringStartsWith(propertyName, "CertPolicy", true)) {
            processed = true;
            exCode = 16;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getCertificatePolicies().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 16, false);
                            return;
                        case 1:
                            extensions.getCertificatePolicies().setCritical(true);
                            break;
                        case 2:
                            extensions.getCertificatePolicies().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 11);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Id") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "URI") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Org") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Text") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Numbers")) {
                    int oldCount = extensions.getCertificatePolicies().getCount();
                    int itemIndex;

                    // Each call without a bracket index appends a new policy. "CertPolicyId"
                    // followed by "CertPolicyURI" therefore creates two policies; use
                    // "CertPolicyURI[0]" to attach the URI to the first one.
                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        itemIndex = extensions.getCertificatePolicies().getCount();
                        extensions.getCertificatePolicies().setCount(itemIndex + 1);
                    } else {
                        try {
                            // A bracket index must name an existing policy. Counts are only raised
                            // by unindexed calls.
                            itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                            if (itemIndex >= extensions.getCertificatePolicies().getCount()) {
                                ValueUtils.throwHexError(1048577, "Property index out of bound");
                            }
                        } catch (Throwable e) {
                            ValueUtils.throwHexError(1048577, "Invalid extension name");
                            return;
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Id")) {
                            // The identifier text is turned into OID bytes by SBStrUtils.strToOID,
                            // which getExtensionProperty reverses with oidToStr.
                            extensions.getCertificatePolicies().getPolicyInformation(itemIndex).setPolicyIdentifier(SBStrUtils.strToOID(value));
                        } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "URI")) {
                            // The first qualifier that already has a CPS URI is reused, and a new
                            // qualifier is appended only when none has one. Setting the URI twice
                            // therefore overwrites it rather than adding a second one.
                            int qualifierIndex = -1;
                            int qualifiersCount = extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getQualifierCount();
                            for (int idx = 0; idx <= qualifiersCount - 1; idx++) {
                                if (!SBStrUtils.stringIsEmpty(extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(idx).getCPSURI())) {
                                    qualifierIndex = idx;
                                    break;
                                }
                            }
                            if (qualifierIndex == -1) {
                                qualifierIndex = extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getQualifierCount();
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).setQualifierCount(qualifierIndex + 1);
                            }
                            extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).setCPSURI(value);
                        } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Org") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Text") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Numbers")) {
                            // Org, Text and Numbers go into the first qualifier whose CPS URI is
                            // empty, which is treated as the user-notice qualifier. If there is
                            // none, a qualifier is appended. getExtensionProperty picks the
                            // qualifier by the same rule, so the values read back from the same
                            // slot.
                            int qualifierIndex = -1;
                            int qualifiersCount = extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getQualifierCount();
                            for (int idx = 0; idx <= qualifiersCount - 1; idx++) {
                                if (SBStrUtils.stringIsEmpty(extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(idx).getCPSURI())) {
                                    qualifierIndex = idx;
                                    break;
                                }
                            }
                            if (qualifierIndex == -1) {
                                qualifierIndex = extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getQualifierCount();
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).setQualifierCount(qualifierIndex + 1);
                            }
                            if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Org")) {
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setOrganization(value);
                            } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Text")) {
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setExplicitText(value);
                            } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Numbers")) {
                                // The notice numbers are cleared and rebuilt from the
                                // comma-separated list. An entry that parseIntValue rejects is
                                // skipped silently, so "1,x,3" stores 1 and 3.
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setNoticeNumbersCount(0);
                                String[] numbers = SBStrUtils.stringSplit(value, ',', true);
                                int numbersLength = (numbers != null ? numbers.length : 0);
                                int idx = 0;
                                // The do-while runs idx from 0 to numbersLength - 1: after idx++
                                // the test compares the index just processed with the last index.
                                // The guard above skips the loop when the split yields nothing.
                                if (numbersLength - 1 >= 0) {
                                    do {
                                        // numbers that fail to parse are skipped
                                        try {
                                            int number = ValueUtils.parseIntValue(numbers[idx]);
                                            extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setNoticeNumbersCount(extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().getNoticeNumbersCount() + 1);
                                            extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setNoticeNumber(extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().getNoticeNumbersCount() - 1, number);
                                        } catch (Throwable e) {
                                        }
                                        idx++;
                                    } while (idx - 1 != numbersLength - 1);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Restoring the old count drops a policy appended by this call. Qualifiers
                        // added to an existing policy during an indexed edit stay in place.
                        extensions.getCertificatePolicies().setCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The extension stays included while at least one policy exists.
            state = extensions.getCertificatePolicies().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "IssuerDomainPolicy") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "SubjDomainPolicy")) {
            processed = true;
            exCode = 32;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getPolicyMappings().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 32, false);
                            return;
                        case 1:
                            extensions.getPolicyMappings().setCritical(true);
                            break;
                        case 2:
                            extensions.getPolicyMappings().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                int oldCount = extensions.getPolicyMappings().getCount();
                int itemIndex;

                // An unindexed call appends a new mapping. Setting "IssuerDomainPolicy" and then
                // "SubjDomainPolicy[0]" fills both sides of mapping 0, whereas two unindexed calls
                // create two half-filled mappings.
                if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                    itemIndex = extensions.getPolicyMappings().getCount();
                    extensions.getPolicyMappings().setCount(itemIndex + 1);
                } else {
                    try {
                        itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                        if (itemIndex >= extensions.getPolicyMappings().getCount()) {
                            ValueUtils.throwHexError(1048577, "Property index out of bound");
                        }
                    } catch (Throwable e) {
                        ValueUtils.throwHexError(1048577, "Invalid extension name");
                        return;
                    }
                }

                try {
                    if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "IssuerDomainPolicy")) {
                        extensions.getPolicyMappings().getPolicy(itemIndex).setIssuerDomainPolicy(SBStrUtils.strToOID(value));
                    } else {
                        extensions.getPolicyMappings().getPolicy(itemIndex).setSubjectDomainPolicy(SBStrUtils.strToOID(value));
                    }
                } catch (Throwable e) {
                    // A failed OID parse restores the count, removing a mapping that this call
                    // appended.
                    extensions.getPolicyMappings().setCount(oldCount);
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            // Inclusion follows the number of mappings.
            state = extensions.getPolicyMappings().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "SubjAlternativeName")) {
            // The subject alternative name uses bit 64. Its general names are managed through
            // getContent(), the same way as the authority issuer list.
            processed = true;
            exCode = 64;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getSubjectAlternativeName().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 64, false);
                            return;
                        case 1:
                            extensions.getSubjectAlternativeName().setCritical(true);
                            break;
                        case 2:
                            extensions.getSubjectAlternativeName().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                int oldCount = extensions.getSubjectAlternativeName().getContent().getCount();
                int itemIndex;

                if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                    // add() returns the index of the new empty general name, which the parse below
                    // then fills.
                    itemIndex = extensions.getSubjectAlternativeName().getContent().add();
                } else {
                    try {
                        itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                        if (itemIndex >= extensions.getSubjectAlternativeName().getContent().getCount()) {
                            ValueUtils.throwHexError(1048577, "Property index out of bound");
                        }
                    } catch (Throwable e) {
                        ValueUtils.throwHexError(1048577, "Invalid extension name");
                        return;
                    }
                }

                try {
                    CryptoMappings.setGeneralNameFromString(extensions.getSubjectAlternativeName().getContent().getName(itemIndex), value);
                } catch (Throwable e) {
                    // Only growth made by this call is undone. A failed indexed edit leaves the
                    // list length unchanged.
                    if (extensions.getSubjectAlternativeName().getContent().getCount() > oldCount) {
                        extensions.getSubjectAlternativeName().getContent().remove(extensions.getSubjectAlternativeName().getContent().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            // The extension stays included while any general name remains.
            state = extensions.getSubjectAlternativeName().getContent().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "IssuerAlternativeName")) {
            // The issuer alternative name uses bit 128 and follows the subject alternative name
            // steps exactly, on getIssuerAlternativeName().
            processed = true;
            exCode = 128;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getIssuerAlternativeName().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 128, false);
                            return;
                        case 1:
                            extensions.getIssuerAlternativeName().setCritical(true);
                            break;
                        case 2:
                            extensions.getIssuerAlternativeName().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                int oldCount = extensions.getIssuerAlternativeName().getContent().getCount();
                int itemIndex;

                if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                    // Unindexed calls append an issuer name, and indexed calls must name an
                    // existing entry.
                    itemIndex = extensions.getIssuerAlternativeName().getContent().add();
                } else {
                    try {
                        itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                        if (itemIndex >= extensions.getIssuerAlternativeName().getContent().getCount()) {
                            ValueUtils.throwHexError(1048577, "Property index out of bound");
                        }
                    } catch (Throwable e) {
                        ValueUtils.throwHexError(1048577, "Invalid extension name");
                        return;
                    }
                }

                try {
                    CryptoMappings.setGeneralNameFromString(extensions.getIssuerAlternativeName().getContent().getName(itemIndex), value);
                } catch (Throwable e) {
                    // The entry appended by this call is removed when its text cannot be parsed as
                    // a general name.
                    if (extensions.getIssuerAlternativeName().getContent().getCount() > oldCount) {
                        extensions.getIssuerAlternativeName().getContent().remove(extensions.getIssuerAlternativeName().getContent().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            state = extensions.getIssuerAlternativeName().getContent().getCount() > 0;
        } else if (SBStrUtils.stringStartsWith(propertyName, "BasicConstraint", true)) {
            // Basic constraints use bit 256 and a prefix match. The remainder from position 16,
            // after "BasicConstraint", selects CA or PathLen.
            processed = true;
            exCode = 256;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getBasicConstraints().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 256, false);
                            return;
                        case 1:
                            extensions.getBasicConstraints().setCritical(true);
                            break;
                        case 2:
                            extensions.getBasicConstraints().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 16);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "CA")) {
                    // The CA flag is read with TypeConverter.parseBoolean.
                    extensions.getBasicConstraints().setCA(TypeConverter.parseBoolean(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "PathLen")) {
                    TElBasicConstraintsExtension basicConstraints = extensions.getBasicConstraints();
                    long pathLen;
                    try {
                        // The value is parsed as a long and narrowed with an int cast, which keeps
                        // the low 32 bits, so 4294967297 becomes 1. Text that does not parse is
                        // reported as "Invalid Int32 value (...)".
                        pathLen = ValueUtils.parseLongValue(value);
                    } catch (Throwable e) {
                        ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                        return;
                    }
                    basicConstraints.setPathLenConstraint((int) pathLen);
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The extension stays included only while CA is true or the path length is above zero.
            // CA false with a path length of 0 or less excludes it.
            state = extensions.getBasicConstraints().getCA() || extensions.getBasicConstraints().getPathLenConstraint() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "PermConstraint")) {
            // Permitted and excluded subtrees share one name constraints extension and bit 512. A
            // State write through either name therefore sets the criticality and inclusion seen by
            // both.
            processed = true;
            exCode = 512;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNameConstraints().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 512, false);
                            return;
                        case 1:
                            extensions.getNameConstraints().setCritical(true);
                            break;
                        case 2:
                            extensions.getNameConstraints().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Min") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Max")) {
                    // The permitted count is saved so that a failed parse can drop a subtree
                    // appended by this call.
                    int oldCount = extensions.getNameConstraints().getPermittedCount();
                    int itemIndex;

                    // Without a bracket index a permitted subtree is appended by raising the
                    // count. With one, the subtree at that index is edited.
                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        itemIndex = extensions.getNameConstraints().getPermittedCount();
                        extensions.getNameConstraints().setPermittedCount(itemIndex + 1);
                    } else {
                        try {
                            itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                            if (itemIndex >= extensions.getNameConstraints().getPermittedCount()) {
                                ValueUtils.throwHexError(1048577, "Property index out of bound");
                            }
                        } catch (Throwable e) {
                            ValueUtils.throwHexError(1048577, "Invalid extension name");
                            return;
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name")) {
                            CryptoMappings.setGeneralNameFromString(extensions.getNameConstraints().getPermittedSubtree(itemIndex).getBase(), value);
                        } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Min")) {
                            TElNameConstraint permittedSubtree = extensions.getNameConstraints().getPermittedSubtree(itemIndex);
                            long minimum;
                            try {
                                minimum = ValueUtils.parseLongValue(value);
                            } catch (Throwable e) {
                                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                                return;
                            }
                            // The minimum is narrowed from long with an int cast, keeping the low
                            // 32 bits. The maximum below is handled the same way.
                            permittedSubtree.setMinimum((int) minimum);
                        } else {
                            TElNameConstraint permittedSubtree = extensions.getNameConstraints().getPermittedSubtree(itemIndex);
                            long maximum;
                            try {
                                maximum = ValueUtils.parseLongValue(value);
                            } catch (Throwable e) {
                                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                                return;
                            }
                            permittedSubtree.setMaximum((int) maximum);
                        }
                    } catch (Throwable e) {
                        // Restoring the count discards a subtree appended by this call when its
                        // name or bounds fail to parse.
                        extensions.getNameConstraints().setPermittedCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // Inclusion counts both lists, so removing the last permitted subtree keeps the
            // extension while excluded ones remain.
            state = extensions.getNameConstraints().getPermittedCount() > 0 || extensions.getNameConstraints().getExcludedCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "ExclConstraint")) {
            // Excluded subtrees reuse bit 512 and mirror the permitted-subtree steps on the
            // excluded list.
            processed = true;
            exCode = 512;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNameConstraints().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 512, false);
                            return;
                        case 1:
                            extensions.getNameConstraints().setCritical(true);
                            break;
                        case 2:
                            extensions.getNameConstraints().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Min") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Max")) {
                    // The excluded count is saved for the same rollback as the permitted branch.
                    int oldCount = extensions.getNameConstraints().getExcludedCount();
                    int itemIndex;

                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        itemIndex = extensions.getNameConstraints().getExcludedCount();
                        extensions.getNameConstraints().setExcludedCount(itemIndex + 1);
                    } else {
                        try {
                            itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                            if (itemIndex >= extensions.getNameConstraints().getExcludedCount()) {
                                ValueUtils.throwHexError(1048577, "Property index out of bound");
                            }
                        } catch (Throwable e) {
                            ValueUtils.throwHexError(1048577, "Invalid extension name");
                            return;
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name")) {
                            CryptoMappings.setGeneralNameFromString(extensions.getNameConstraints().getExcludedSubtree(itemIndex).getBase(), value);
                        } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Min")) {
                            TElNameConstraint excludedSubtree = extensions.getNameConstraints().getExcludedSubtree(itemIndex);
                            long minimum;
                            try {
                                minimum = ValueUtils.parseLongValue(value);
                            } catch (Throwable e) {
                                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                                return;
                            }
                            excludedSubtree.setMinimum((int) minimum);
                        } else {
                            TElNameConstraint excludedSubtree = extensions.getNameConstraints().getExcludedSubtree(itemIndex);
                            long maximum;
                            try {
                                maximum = ValueUtils.parseLongValue(value);
                            } catch (Throwable e) {
                                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                                return;
                            }
                            excludedSubtree.setMaximum((int) maximum);
                        }
                    } catch (Throwable e) {
                        // Restoring the excluded count drops a subtree appended by this call.
                        extensions.getNameConstraints().setExcludedCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            state = extensions.getNameConstraints().getPermittedCount() > 0 || extensions.getNameConstraints().getExcludedCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "InhibitPolicyMapping")) {
            // Policy constraints use bit 1024. RequireExplicitPolicy and InhibitPolicyMapping each
            // set one integer field of that extension.
            processed = true;
            exCode = 1024;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getPolicyConstraints().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 1024, false);
                            return;
                        case 1:
                            extensions.getPolicyConstraints().setCritical(true);
                            break;
                        case 2:
                            extensions.getPolicyConstraints().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "RequireExplicitPolicy")) {
                TElPolicyConstraintsExtension policyConstraints = extensions.getPolicyConstraints();
                long requireExplicitPolicy;
                try {
                    requireExplicitPolicy = ValueUtils.parseLongValue(value);
                } catch (Throwable e) {
                    ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                    return;
                }
                // Narrowed from long with an int cast, so out-of-range input wraps to its low 32
                // bits instead of being rejected.
                policyConstraints.setRequireExplicitPolicy((int) requireExplicitPolicy);
            } else {
                TElPolicyConstraintsExtension policyConstraints = extensions.getPolicyConstraints();
                long inhibitPolicyMapping;
                try {
                    inhibitPolicyMapping = ValueUtils.parseLongValue(value);
                } catch (Throwable e) {
                    ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                    return;
                }
                policyConstraints.setInhibitPolicyMapping((int) inhibitPolicyMapping);
            }

            // The extension stays included while either field is non-zero, so writing 0 to both
            // excludes it.
            state = extensions.getPolicyConstraints().getRequireExplicitPolicy() != 0 || extensions.getPolicyConstraints().getInhibitPolicyMapping() != 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "ExtendedKeyUsage")) {
            processed = true;
            // Extended key usage uses bit 2048. Its plain form takes an integer mask decoded into
            // nine purposes below.
            exCode = 2048;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getExtendedKeyUsage().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 2048, false);
                            return;
                        case 1:
                            extensions.getExtendedKeyUsage().setCritical(true);
                            break;
                        case 2:
                            extensions.getExtendedKeyUsage().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                try {
                    // Bits: 512 server authentication, 1024 client authentication, 2048 code
                    // signing, 4096 email protection, 8192 time stamping, 16384 OCSP signing,
                    // 32768 smart card logon, 65536 key purpose client auth, 131072 key purpose
                    // KDC. "1536" enables server and client authentication and clears every other
                    // purpose.
                    int usageValue = ValueUtils.parseIntValue(value);
                    extensions.getExtendedKeyUsage().setServerAuthentication(ObnoRixHelper.hasAnyFlag(512, usageValue));
                    extensions.getExtendedKeyUsage().setClientAuthentication(ObnoRixHelper.hasAnyFlag(1024, usageValue));
                    extensions.getExtendedKeyUsage().setCodeSigning(ObnoRixHelper.hasAnyFlag(2048, usageValue));
                    extensions.getExtendedKeyUsage().setEmailProtection(ObnoRixHelper.hasAnyFlag(4096, usageValue));
                    extensions.getExtendedKeyUsage().setTimeStamping(ObnoRixHelper.hasAnyFlag(8192, usageValue));
                    extensions.getExtendedKeyUsage().setOCSPSigning(ObnoRixHelper.hasAnyFlag(16384, usageValue));
                    extensions.getExtendedKeyUsage().setSmartCardLogon(ObnoRixHelper.hasAnyFlag(32768, usageValue));
                    extensions.getExtendedKeyUsage().setKeyPurposeClientAuth(ObnoRixHelper.hasAnyFlag(65536, usageValue));
                    extensions.getExtendedKeyUsage().setKeyPurposeKDC(ObnoRixHelper.hasAnyFlag(131072, usageValue));
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            // Inclusion requires at least one purpose, so a mask with none of these bits excludes
            // the extension.
            state = extensions.getExtendedKeyUsage().getServerAuthentication() || extensions.getExtendedKeyUsage().getClientAuthentication() || extensions.getExtendedKeyUsage().getCodeSigning() || extensions.getExtendedKeyUsage().getEmailProtection() || extensions.getExtendedKeyUsage().getTimeStamping() || extensions.getExtendedKeyUsage().getOCSPSigning() || extensions.getExtendedKeyUsage().getSmartCardLogon() || extensions.getExtendedKeyUsage().getKeyPurposeClientAuth() || extensions.getExtendedKeyUsage().getKeyPurposeKDC();
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthInfoAccess")) {
            processed = true;
            // Authority information access uses bit 8192. Each access description has a method OID
            // and a location general name.
            exCode = 8192;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getAuthorityInformationAccess().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 8192, false);
                            return;
                        case 1:
                            extensions.getAuthorityInformationAccess().setCritical(true);
                            break;
                        case 2:
                            extensions.getAuthorityInformationAccess().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Method") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Location")) {
                    // The count is saved so that a failed parse of the method OID or location can
                    // drop an access description appended by this call.
                    int oldCount = extensions.getAuthorityInformationAccess().getCount();
                    int itemIndex;

                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        itemIndex = extensions.getAuthorityInformationAccess().getCount();
                        extensions.getAuthorityInformationAccess().setCount(itemIndex + 1);
                    } else {
                        try {
                            itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                            if (itemIndex >= extensions.getAuthorityInformationAccess().getCount()) {
                                ValueUtils.throwHexError(1048577, "Property index out of bound");
                            }
                        } catch (Throwable e) {
                            ValueUtils.throwHexError(1048577, "Invalid extension name");
                            return;
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Method")) {
                            extensions.getAuthorityInformationAccess().getAccessDescription(itemIndex).setAccessMethod(SBStrUtils.strToOID(value));
                        } else {
                            CryptoMappings.setGeneralNameFromString(extensions.getAuthorityInformationAccess().getAccessDescription(itemIndex).getAccessLocation(), value);
                        }
                    } catch (Throwable e) {
                        // Restores the description count when parsing fails.
                        extensions.getAuthorityInformationAccess().setCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            state = extensions.getAuthorityInformationAccess().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeCertType")) {
            processed = true;
            // The Netscape certificate type uses bit 16384 and stores a single certType integer.
            exCode = 16384;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeCertType().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 16384, false);
                            return;
                        case 1:
                            extensions.getNetscapeCertType().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeCertType().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                // The parsed integer is converted into certType bits and stored in one call. Text
                // that parseIntValue rejects is reported as an invalid extension value.
                try {
                    int usageValue = ValueUtils.parseIntValue(value);
                    int certType = 0;
                    if ((usageValue & 1) != 0) {
                        certType |= 2;
                    }
                    if ((usageValue & 2) != 0) {
                        certType |= 4;
                    }
                    if ((usageValue & 3) != 0) {
                        certType |= 8;
                    }
                    if ((usageValue & 4) != 0) {
                        certType |= 16;
                    }
                    if ((usageValue & 5) != 0) {
                        certType |= 32;
                    }
                    if ((usageValue & 6) != 0) {
                        certType |= 64;
                    }
                    extensions.getNetscapeCertType().setCertType(certType);
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            // The extension stays included while the stored certType is non-zero.
            state = extensions.getNetscapeCertType().getCertType() != 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeComment")) {
            processed = true;
            // The Netscape comment uses bit 2097152. The bit values in this method are not in
            // numeric order, because the Netscape URL extensions below use 32768 to 524288.
            exCode = 2097152;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeComment().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 2097152, false);
                            return;
                        case 1:
                            extensions.getNetscapeComment().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeComment().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                // The text is stored as given. Setting an empty string makes the content empty,
                // which excludes the extension below.
                extensions.getNetscapeComment().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeComment().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeBaseURL")) {
            processed = true;
            // The Netscape base URL (bit 32768) is a plain string extension: the text is stored as
            // content, and inclusion follows non-empty content.
            exCode = 32768;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeBaseURL().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 32768, false);
                            return;
                        case 1:
                            extensions.getNetscapeBaseURL().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeBaseURL().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeBaseURL().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeBaseURL().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeRevokeURL")) {
            processed = true;
            // The Netscape revoke URL uses bit 65536 and the same string-content rule.
            exCode = 65536;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeRevokeURL().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 65536, false);
                            return;
                        case 1:
                            extensions.getNetscapeRevokeURL().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeRevokeURL().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeRevokeURL().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeRevokeURL().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeCARevokeURL")) {
            processed = true;
            // The Netscape CA revoke URL uses bit 131072 and the same string-content rule.
            exCode = 131072;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeCARevokeURL().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 131072, false);
                            return;
                        case 1:
                            extensions.getNetscapeCARevokeURL().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeCARevokeURL().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeCARevokeURL().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeCARevokeURL().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeRenewalURL")) {
            processed = true;
            // The Netscape renewal URL uses bit 262144 and the same string-content rule.
            exCode = 262144;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeRenewalURL().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 262144, false);
                            return;
                        case 1:
                            extensions.getNetscapeRenewalURL().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeRenewalURL().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeRenewalURL().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeRenewalURL().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeCAPolicy")) {
            processed = true;
            // The Netscape CA policy uses bit 524288 and the same string-content rule.
            exCode = 524288;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeCAPolicy().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 524288, false);
                            return;
                        case 1:
                            extensions.getNetscapeCAPolicy().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeCAPolicy().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeCAPolicy().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeCAPolicy().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeServerName")) {
            processed = true;
            // The Netscape server name uses bit 1048576 and the same string-content rule.
            exCode = 1048576;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getNetscapeServerName().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 1048576, false);
                            return;
                        case 1:
                            extensions.getNetscapeServerName().setCritical(true);
                            break;
                        case 2:
                            extensions.getNetscapeServerName().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getNetscapeServerName().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeServerName().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "CommonName")) {
            processed = true;
            // The common name extension uses bit 4194304. Its text content decides inclusion, as
            // for the Netscape strings.
            exCode = 4194304;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getCommonName().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 4194304, false);
                            return;
                        case 1:
                            extensions.getCommonName().setCritical(true);
                            break;
                        case 2:
                            extensions.getCommonName().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                extensions.getCommonName().setContent(value);
            }

            state = !SBStrUtils.stringIsEmpty(extensions.getCommonName().getContent());
        } else if (SBStrUtils.stringStartsWith(propertyName, "SubjDirAttr", true)) {
            processed = true;
            // Subject directory attributes use bit 8388608 and a prefix match. The remainder from
            // position 12, after "SubjDirAttr", selects Name or Value.
            exCode = 8388608;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getSubjectDirectoryAttributes().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 8388608, false);
                            return;
                        case 1:
                            extensions.getSubjectDirectoryAttributes().setCritical(true);
                            break;
                        case 2:
                            extensions.getSubjectDirectoryAttributes().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 12);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Value")) {
                    int oldCount = extensions.getSubjectDirectoryAttributes().getAttributes().getCount();
                    int itemIndex;

                    // An unindexed call appends an attribute. To set the OID and then the value of
                    // the same attribute, send "SubjDirAttrName" first and then
                    // "SubjDirAttrValue[0]".
                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        itemIndex = extensions.getSubjectDirectoryAttributes().getAttributes().getCount();
                        extensions.getSubjectDirectoryAttributes().getAttributes().setCount(itemIndex + 1);
                    } else {
                        try {
                            itemIndex = ValueUtils.parseIntValue(propertySuffix.value);
                            if (itemIndex >= extensions.getSubjectDirectoryAttributes().getAttributes().getCount()) {
                                ValueUtils.throwHexError(1048577, "Property index out of bound");
                            }
                        } catch (Throwable e) {
                            ValueUtils.throwHexError(1048577, "Invalid extension name");
                            return;
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name")) {
                            // Name stores the attribute type as OID bytes. Value replaces the
                            // attribute's first value if it has one and otherwise adds one, so
                            // each attribute carries at most the value set here.
                            extensions.getSubjectDirectoryAttributes().getAttributes().setAttribute(itemIndex, SBStrUtils.strToOID(value));
                        } else if (extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).getCount() > 0) {
                            extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).setItem(0, ValueUtils.hexToBytes(value));
                        } else {
                            extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).add(ValueUtils.hexToBytes(value));
                        }
                    } catch (Throwable e) {
                        // Restores the attribute count, dropping an attribute appended by this
                        // call when parsing fails.
                        extensions.getSubjectDirectoryAttributes().getAttributes().setCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            state = extensions.getSubjectDirectoryAttributes().getAttributes().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "OCSPNoCheck")) {
            // OCSP no-check uses bit 16777216 but, unlike the others, has no content to test.
            // processed stays false on the Value and State paths, so those never recompute
            // inclusion, and Value returns before anything else.
            exCode = 16777216;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getOCSPNoCheck().setValue(ValueUtils.hexToBytes(value));
                return;
            }

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            // State 0 clears the bit. It breaks rather than returns, but with
                            // processed still false nothing below writes the flag again.
                            ObnoRixHelper.setExtensionFlag(extensions, 16777216, false);
                            break;
                        case 1:
                            extensions.getOCSPNoCheck().setCritical(true);
                            break;
                        case 2:
                            extensions.getOCSPNoCheck().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                // The plain form reads the value as a boolean and uses it directly as the
                // inclusion flag, so "true" includes the extension and "false" excludes it.
                processed = true;
                state = TypeConverter.parseBoolean(value);
            }
        } else if (SBStrUtils.stringStartsWith(propertyName, "QualifiedStatement", true)) {
            processed = true;
            // Qualified statements use bit 33554432 and a prefix match. The remainder from
            // position 19, after "QualifiedStatement", selects which field is written.
            exCode = 33554432;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getQualifiedStatements().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            ObnoRixHelper.setExtensionFlag(extensions, 33554432, false);
                            return;
                        case 1:
                            extensions.getQualifiedStatements().setCritical(true);
                            break;
                        case 2:
                            extensions.getQualifiedStatements().setCritical(false);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            } else {
                String suffixName = SBStrUtils.stringSubstring(propertyName, 19);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Compliance")) {
                    // Compliance and, below, SSCD are booleans read with
                    // TypeConverter.parseBoolean. LimitCurrency is stored as given.
                    extensions.getQualifiedStatements().setEuQcCompliance(TypeConverter.parseBoolean(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "LimitCurrency")) {
                    extensions.getQualifiedStatements().setEuQcLimitValueCurrency(value);
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "LimitAmount")) {
                    TElQualifiedStatementsExtension qualifiedStatements = extensions.getQualifiedStatements();
                    long limitAmount;
                    try {
                        limitAmount = ValueUtils.parseLongValue(value);
                    } catch (Throwable e) {
                        ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                        return;
                    }
                    // The amount, exponent and retention period are all parsed as long and
                    // narrowed with an int cast, so out-of-range values wrap instead of failing.
                    qualifiedStatements.setEuQcLimitValueAmount((int) limitAmount);
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "LimitExponent")) {
                    TElQualifiedStatementsExtension qualifiedStatements = extensions.getQualifiedStatements();
                    long limitExponent;
                    try {
                        limitExponent = ValueUtils.parseLongValue(value);
                    } catch (Throwable e) {
                        ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                        return;
                    }
                    qualifiedStatements.setEuQcLimitValueExponent((int) limitExponent);
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "RetentionPeriod")) {
                    TElQualifiedStatementsExtension qualifiedStatements = extensions.getQualifiedStatements();
                    long retentionPeriod;
                    try {
                        retentionPeriod = ValueUtils.parseLongValue(value);
                    } catch (Throwable e) {
                        ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                        return;
                    }
                    qualifiedStatements.setEuQcRetentionPeriod((int) retentionPeriod);
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "SSCD")) {
                    extensions.getQualifiedStatements().setEuQcSSCD(TypeConverter.parseBoolean(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "PdsLocations")) {
                    // The value is split on ';' and each item is appended to the existing list.
                    // Nothing clears the list first, so repeated calls accumulate locations.
                    String[] items = SBStrUtils.stringSplit(value, ';', true);
                    int itemsCount = (items != null ? items.length : 0);
                    int idx = 0;
                    if (itemsCount - 1 >= 0) {
                        do {
                            extensions.getQualifiedStatements().getEuQcPdsLocations().add(items[idx]);
                            idx++;
                        } while (idx - 1 != itemsCount - 1);
                    }
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "CertTypes") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Types")) {
                    // The keywords "esign", "eseal" and "web" (compared ignoring case) are
                    // replaced by the dotted identifiers shown, and any other item is stored
                    // verbatim as an identifier string. Items are appended, so repeated calls
                    // accumulate.
                    String[] items = SBStrUtils.stringSplit(value, ';', true);
                    int itemsCount = (items != null ? items.length : 0);
                    int idx = 0;
                    if (itemsCount - 1 >= 0) {
                        do {
                            if (SBStrUtils.stringEqualsIgnoreCase(items[idx], "esign")) {
                                extensions.getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.1");
                            } else if (SBStrUtils.stringEqualsIgnoreCase(items[idx], "eseal")) {
                                extensions.getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.2");
                            } else if (SBStrUtils.stringEqualsIgnoreCase(items[idx], "web")) {
                                extensions.getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.3");
                            } else {
                                extensions.getQualifiedStatements().getEuQcCertTypes().add(items[idx]);
                            }
                            idx++;
                        } while (idx - 1 != itemsCount - 1);
                    }
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Legislations")) {
                    // Legislation entries are split on ';' and appended to the current list
                    // without clearing it first.
                    String[] items = SBStrUtils.stringSplit(value, ';', true);
                    int itemsCount = (items != null ? items.length : 0);
                    int idx = 0;
                    if (itemsCount - 1 >= 0) {
                        do {
                            extensions.getQualifiedStatements().getEuQcLegislations().add(items[idx]);
                            idx++;
                        } while (idx - 1 != itemsCount - 1);
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The extension stays included while compliance or SSCD is set, a currency or non-zero
            // retention period is present, or any of the three lists has entries.
            state = extensions.getQualifiedStatements().getEuQcCompliance()
                    || !SBStrUtils.stringIsEmpty(extensions.getQualifiedStatements().getEuQcLimitValueCurrency())
                    || extensions.getQualifiedStatements().getEuQcRetentionPeriod() != 0
                    || extensions.getQualifiedStatements().getEuQcSSCD()
                    || extensions.getQualifiedStatements().getEuQcPdsLocations().getCount() > 0
                    || extensions.getQualifiedStatements().getEuQcCertTypes().getCount() > 0
                    || extensions.getQualifiedStatements().getEuQcLegislations().getCount() > 0;
        } else {
            // A name that matches none of the branches above is reported with code 1048577.
            ValueUtils.throwHexError(1048577, "Invalid extension name");
        }

        // Only branches that set processed reach this point with a flag to write. It sets or
        // clears the extension's bit according to the content check made in that branch.
        if (processed) {
            ObnoRixHelper.setExtensionFlag(extensions, exCode, state);
        }
    }


    // "State" yields 1 for a critical extension, 2 for a non-critical one and 0 when it is not included.
    public final String getExtensionProperty(String AAttributeName) {
        String attrName = AAttributeName;
        CertificateSpec certSpec = certificate;

        if (certSpec == null)
        {
            // fail() always throws
            Utils.fail(1048578, "No certificate provided");
            // throw null ends this path as far as the compiler is concerned, which is what lets
            // data count as definitely assigned below.
            throw null;
        }

        TElCertificateExtensions data = null;

        // The extension list is chosen the same way as in setExtensionProperty: from the
        // certificate for source 1 and from the request for source 2.
        if (certSpec.source == 1)
            data = certSpec.getCertificate().getExtensions();
        else if (certSpec.source == 2)
            data =  certSpec.certificateRequest.getExtensions();
        else
        {
            Utils.fail(1048578, "No certificate provided");
            throw null;
        }

        TSBString attrValue = new TSBString();
        // The same 1-based split as the setter, with the suffix taken before the name is cut.
        // "CertPolicyId[2]" gives the name "CertPolicyId" and the suffix "2".
        int pos = SBStrUtils.stringIndexOf(attrName, '[');
        if (pos >= 1)
        {
            attrValue.value = SBStrUtils.stringSubstring(attrName,pos + 1, (attrName != null ? attrName.length() : 0) - pos - 1);
            attrName = SBStrUtils.stringSubstring(attrName,1, pos-1);
        }
        else
            attrValue.value = "";

        // A scratch string: some branches hold the part of the name after the prefix in it, and
        // others hold each item being joined.
        String ProductResult;
        int index;

        // Authority key identifier extension
        long rc = 0;

        String buf;
        int el_cnt;

        if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertIssuer") ||
                SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertSerial"))
        {
            // Whether the extension's bit is set in the included mask. Every read below except
            // State answers with an empty string when it is clear.
            boolean attrIncluded = FlagUtils.hasFlags(1,  data.getIncluded());

            // State gives 1 or 2 from the critical flag only while the extension is included, and
            // 0 otherwise.
            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getAuthorityKeyIdentifier().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    // With the Value suffix the whole encoded extension is returned through
                    // SBBufferUtils.binaryToString, whichever of the three names was used.
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getValue());
                    else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthKeyId"))
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getKeyIdentifier());
                    else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertIssuer"))
                    {
                        if (SBStrUtils.stringIsEmpty(attrValue.value))
                        {
                            // An empty suffix joins every issuer name with "|": names a and b give
                            // "a|b". A null first name starts the buffer as "|", and a null later
                            // name is skipped while its separator stays.
                            el_cnt = data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(0));
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = "|";
                                    else
                                        buf = buf.concat("|");
                                    ProductResult = CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(index));
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else
                        {
                            try
                            {
                                // A numeric suffix returns that single issuer name. Text that
                                // parseIntValue rejects is reported as an invalid extension name.
                                index = Utils.parseIntValue(attrValue.value);
                                if (index < data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
                                    return CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(index));
                                else
                                {
                                    Utils.fail(1048577, "Property index out of bound");
                                    throw null;
                                }
                            }
                            catch (Throwable ee)
                            {
                                Utils.fail(1048577, "Invalid extension name");
                                throw null;
                            }
                        }
                    }
                    else
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getAuthorityCertSerial());
                }
                else
                    return "";
            }
        }

        // Subject key identifier extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjKeyId"))
        {
            // The subject key identifier reads as the key id bytes for any suffix other than State
            // or Value.
            boolean attrIncluded =  FlagUtils.hasFlags(2, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectKeyIdentifier().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectKeyIdentifier().getValue());
                    else
                        return SBBufferUtils.binaryToString(data.getSubjectKeyIdentifier().getKeyIdentifier());
                }
                else
                    return "";
            }
        }

        // Key usage extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "KeyUsage"))
        {
            // Key usage reads back as the same integer mask that setExtensionProperty accepts.
            boolean attrIncluded =  FlagUtils.hasFlags(4, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getKeyUsage().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getKeyUsage().getValue());
                    else
                    {
                        // The mask is rebuilt bit by bit: digitalSignature plus keyCertSign gives
                        // "33". The string can therefore be written back unchanged.
                        rc = 0;
                        if (data.getKeyUsage().getDigitalSignature())
                            rc |= 1;
                        if (data.getKeyUsage().getNonRepudiation())
                            rc |= 2;
                        if (data.getKeyUsage().getKeyEncipherment())
                            rc |= 4;
                        if (data.getKeyUsage().getDataEncipherment())
                            rc |= 8;
                        if (data.getKeyUsage().getKeyAgreement())
                            rc |= 16;
                        if (data.getKeyUsage().getKeyCertSign())
                            rc |= 32;
                        if (data.getKeyUsage().getCRLSign())
                            rc |= 64;
                        if (data.getKeyUsage().getEncipherOnly())
                            rc |= 128;
                        if (data.getKeyUsage().getDecipherOnly())
                            rc |= 256;
                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }

        // Private key usage period extension
        else if (SBStrUtils.stringStartsWith(attrName, "PrivKeyValid", true))
        {
            // The private key usage period bounds are read back through the same From/To split
            // used by the setter.
            boolean attrIncluded =  FlagUtils.hasFlags(8, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPrivateKeyUsagePeriod().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPrivateKeyUsagePeriod().getValue());
                    else
                    {
                        // The remainder after "PrivKeyValid" selects the bound, which is formatted
                        // with Utils.formatDateTime.
                        ProductResult = SBStrUtils.stringSubstring(attrName,13);
                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "From"))
                            return Utils.formatDateTime(data.getPrivateKeyUsagePeriod().getNotBefore());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "To"))
                            return Utils.formatDateTime(data.getPrivateKeyUsagePeriod().getNotAfter());
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Certificate policy extension
        else if (SBStrUtils.stringStartsWith(attrName, "CertPolicy", true))
        {
            // Certificate policies add a Count read, which is "0" while the extension is excluded.
            // Field reads need a numeric bracket index.
            boolean attrIncluded =  FlagUtils.hasFlags(16, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getCertificatePolicies().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                // Count is answered even with no policies present, and is "0" when the bit is
                // clear, unlike the empty string other reads return.
                if (attrIncluded)
                    return Long.toString(data.getCertificatePolicies().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getCertificatePolicies().getValue());
                    else
                    {
                        try
                        {
                            // Unlike the issuer list there is no joined form: an empty or
                            // non-numeric suffix fails parseIntValue and is reported as an invalid
                            // extension name.
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getCertificatePolicies().getCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,11);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Id"))
                                    return SBStrUtils.oidToStr(data.getCertificatePolicies().getPolicyInformation(index).getPolicyIdentifier());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "URI"))
                                {
                                    // URI comes from the first qualifier with a non-empty CPS URI,
                                    // the same one the setter overwrites. The result is "" when no
                                    // qualifier has one.
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (!SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getCPSURI();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Org"))
                                {
                                    // Org and Text read the first qualifier whose CPS URI is
                                    // empty, matching the slot the setter writes to.
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getUserNotice().getOrganization();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Text"))
                                {
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getUserNotice().getExplicitText();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Numbers"))
                                {
                                    // Only the first qualifier without a CPS URI is examined. Its
                                    // notice numbers are joined with commas, so stored 1 and 3
                                    // give "1,3", and "" is returned when it has none.
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                    {
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            if (data.getCertificatePolicies().getPolicyInformation(index).getPolicyQualifier(i).
                                                    getUserNotice().getNoticeNumbersCount() > 0)
                                            {
                                                buf = Integer.toString(data.getCertificatePolicies().getPolicyInformation(index).
                                                        getPolicyQualifier(i).getUserNotice().
                                                        getNoticeNumber(0));
                                                for (int k = 1; k <= data.getCertificatePolicies().getPolicyInformation(index).
                                                        getPolicyQualifier(i).getUserNotice().getNoticeNumbersCount() - 1; k++)
                                                {
                                                    if (buf == null)
                                                        buf = ",";
                                                    else
                                                        buf = buf.concat(",");
                                                    ProductResult = Integer.toString(data.getCertificatePolicies().
                                                            getPolicyInformation(index).getPolicyQualifier(i).getUserNotice().
                                                            getNoticeNumber(k));
                                                    if (buf == null)
                                                        buf = ProductResult;
                                                    else if (ProductResult != null)
                                                        buf = buf.concat(ProductResult);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    return buf;
                                }
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Domain policies extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerDomainPolicy") || SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjDomainPolicy"))
        {
            // Policy mappings offer State, Count, Value and indexed reads of either side of a
            // mapping.
            boolean attrIncluded =  FlagUtils.hasFlags(32, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPolicyMappings().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getPolicyMappings().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPolicyMappings().getValue());
                    else
                    {
                        try
                        {
                            // The bracket index selects the mapping, and the name selects which
                            // side's OID is returned as text.
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getPolicyMappings().getCount())
                            {
                                if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerDomainPolicy"))
                                    return SBStrUtils.oidToStr(data.getPolicyMappings().getPolicy(index).getIssuerDomainPolicy());
                                else
                                    return SBStrUtils.oidToStr(data.getPolicyMappings().getPolicy(index).getSubjectDomainPolicy());
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Subject alternative name extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjAlternativeName"))
        {
            // The subject alternative name supports State, Count, Value, an unindexed joined read
            // and an indexed read.
            boolean attrIncluded =  FlagUtils.hasFlags(64, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectAlternativeName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getSubjectAlternativeName().getContent().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectAlternativeName().getValue());
                    else if (SBStrUtils.stringIsEmpty(attrValue.value))
                    {
                        // With no suffix every name is joined with "|", in the same form as the
                        // authority issuer list.
                        el_cnt = data.getSubjectAlternativeName().getContent().getCount();
                        buf = "";
                        if (el_cnt > 0)
                        {
                            buf = CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(0));
                            for (index = 1; index <= el_cnt - 1; index++)
                            {
                                if (buf == null)
                                    buf = "|";
                                else
                                    buf = buf.concat("|");
                                ProductResult = CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(index));
                                if (buf == null)
                                    buf = ProductResult;
                                else if (ProductResult != null)
                                    buf = buf.concat(ProductResult);
                            }
                        }
                        return buf;
                    }
                    else
                    {
                        try
                        {
                            // An indexed read returns one general name as text. A non-numeric
                            // index is reported as an invalid name.
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getSubjectAlternativeName().getContent().getCount())
                                return CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(index));
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Issuer alternative name extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerAlternativeName"))
        {
            // The issuer alternative name mirrors the subject alternative name reads, on
            // getIssuerAlternativeName().
            boolean attrIncluded =  FlagUtils.hasFlags(128, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getIssuerAlternativeName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getIssuerAlternativeName().getContent().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getIssuerAlternativeName().getValue());
                    else if (SBStrUtils.stringIsEmpty(attrValue.value))
                    {
                        el_cnt = data.getIssuerAlternativeName().getContent().getCount();
                        buf = "";
                        if (el_cnt > 0)
                        {
                            buf = CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(0));
                            for (index = 1; index <= el_cnt - 1; index++)
                            {
                                if (buf == null)
                                    buf = "|";
                                else
                                    buf = buf.concat("|");
                                ProductResult = CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(index));
                                if (buf == null)
                                    buf = ProductResult;
                                else if (ProductResult != null)
                                    buf = buf.concat(ProductResult);
                            }
                        }
                        return buf;
                    }
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getIssuerAlternativeName().getContent().getCount())
                                return CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(index));
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Basic constraints extension
        else if (SBStrUtils.stringStartsWith(attrName, "BasicConstraint", true))
        {
            // Basic constraints answer CA as "True" or "False" and PathLen as a decimal number.
            boolean attrIncluded =  FlagUtils.hasFlags(256, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getBasicConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getBasicConstraints().getValue());
                    else
                    {
                        // The remainder from position 16 selects the field, and any other text is
                        // reported as an invalid extension name.
                        ProductResult = SBStrUtils.stringSubstring(attrName,16);
                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CA"))
                        {
                            if (data.getBasicConstraints().getCA())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "PathLen"))
                            return Long.toString(data.getBasicConstraints().getPathLenConstraint());
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Name constraints excluded subtrees extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "ExclConstraint"))
        {
            // Shares bit 512 and the critical flag with PermConstraint, so State and inclusion
            // read the same under both names. Count reports only the excluded list.
            boolean attrIncluded =  FlagUtils.hasFlags(512, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNameConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getNameConstraints().getExcludedCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNameConstraints().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getNameConstraints().getExcludedCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return CryptoMappings.generalNameToString(data.getNameConstraints().getExcludedSubtree(index).getBase());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Min"))
                                    return Long.toString(data.getNameConstraints().getExcludedSubtree(index).getMinimum());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Max"))
                                    return Long.toString(data.getNameConstraints().getExcludedSubtree(index).getMaximum());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Name constraints permitted subtrees extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "PermConstraint"))
        {
            // Permitted subtrees read with the same bit 512. Count reports only the permitted
            // list.
            boolean attrIncluded =  FlagUtils.hasFlags(512, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNameConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getNameConstraints().getPermittedCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNameConstraints().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getNameConstraints().getPermittedCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return CryptoMappings.generalNameToString(data.getNameConstraints().getPermittedSubtree(index).getBase());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Min"))
                                    return Long.toString(data.getNameConstraints().getPermittedSubtree(index).getMinimum());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Max"))
                                    return Long.toString(data.getNameConstraints().getPermittedSubtree(index).getMaximum());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Policy constraints extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(attrName, "InhibitPolicyMapping"))
        {
            // Policy constraints return each integer field as decimal text.
            boolean attrIncluded =  FlagUtils.hasFlags(1024, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPolicyConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPolicyConstraints().getValue());
                    else
                    {
                        if (SBStrUtils.stringEqualsIgnoreCase(attrName, "RequireExplicitPolicy"))
                            return Long.toString(data.getPolicyConstraints().getRequireExplicitPolicy());
                        else
                            return Long.toString(data.getPolicyConstraints().getInhibitPolicyMapping());
                    }
                }
                else
                    return "";
            }
        }

        // Extended key usage extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "ExtendedKeyUsage"))
        {
            // Extended key usage reads back as the same integer mask that the setter decodes.
            boolean attrIncluded =  FlagUtils.hasFlags(2048, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getExtendedKeyUsage().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getExtendedKeyUsage().getValue());
                    else
                    {
                        // For example, server and client authentication together give "1536".
                        rc = 0L;

                        if (data.getExtendedKeyUsage().getServerAuthentication())
                            rc |= 512L;

                        if (data.getExtendedKeyUsage().getClientAuthentication())
                            rc |= 1024L;

                        if (data.getExtendedKeyUsage().getCodeSigning())
                            rc |= 2048L;

                        if (data.getExtendedKeyUsage().getEmailProtection())
                            rc |= 4096L;

                        if (data.getExtendedKeyUsage().getTimeStamping())
                            rc |= 8192L;

                        if (data.getExtendedKeyUsage().getOCSPSigning())
                            rc |= 16384L;

                        if (data.getExtendedKeyUsage().getSmartCardLogon())
                            rc |= 32768L;

                        if (data.getExtendedKeyUsage().getKeyPurposeClientAuth())
                            rc |= 65536L;

                        if (data.getExtendedKeyUsage().getKeyPurposeKDC())
                            rc |= 131072L;

                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }

        // Authority information access extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthInfoAccess"))
        {
            // Authority information access supports State, Count, Value and indexed reads of the
            // method or location.
            boolean attrIncluded =  FlagUtils.hasFlags(8192, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getAuthorityInformationAccess().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getAuthorityInformationAccess().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getAuthorityInformationAccess().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getAuthorityInformationAccess().getCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Method"))
                                    return SBStrUtils.oidToStr(data.getAuthorityInformationAccess().getAccessDescription(index).getAccessMethod());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Location"))
                                    return CryptoMappings.generalNameToString(data.getAuthorityInformationAccess().getAccessDescription(index).getAccessLocation());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Netscape extensions
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCertType"))
        {
            // The Netscape certificate type is read back by testing certType bits and building an
            // integer from them.
            boolean attrIncluded =  FlagUtils.hasFlags(16384, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCertType().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCertType().getValue());
                    else
                    {
                        rc = 0L;
                        data.getNetscapeCertType().getCertType();

                        if (FlagUtils.hasAllFlags(2, data.getNetscapeCertType().getCertType()))
                            rc |= 1L;

                        if (FlagUtils.hasAllFlags(4, data.getNetscapeCertType().getCertType()))
                            rc |= 2L;

                        if (FlagUtils.hasAllFlags(8, data.getNetscapeCertType().getCertType()))
                            rc |= 3L;

                        if (FlagUtils.hasAllFlags(16, data.getNetscapeCertType().getCertType()))
                            rc |= 4L;

                        if (FlagUtils.hasAllFlags(32, data.getNetscapeCertType().getCertType()))
                            rc |= 5L;

                        if (FlagUtils.hasAllFlags(64, data.getNetscapeCertType().getCertType()))
                            rc |= 6L;

                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeComment"))
        {
            // The Netscape comment returns its stored content text while included.
            boolean attrIncluded =  FlagUtils.hasFlags(2097152, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeComment().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeComment().getValue());
                    else
                        return data.getNetscapeComment().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeBaseURL"))
        {
            // The Netscape string extensions from here down to CommonName all return their content
            // while included and "" otherwise.
            boolean attrIncluded =  FlagUtils.hasFlags(32768, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeBaseURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeBaseURL().getValue());
                    else
                        return data.getNetscapeBaseURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeRevokeURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(65536, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeRevokeURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeRevokeURL().getValue());
                    else
                        return data.getNetscapeRevokeURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCARevokeURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(131072, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCARevokeURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCARevokeURL().getValue());
                    else
                        return data.getNetscapeCARevokeURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeRenewalURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(262144, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeRenewalURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeRenewalURL().getValue());
                    else
                        return data.getNetscapeRenewalURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCAPolicy"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(524288, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCAPolicy().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCAPolicy().getValue());
                    else
                        return data.getNetscapeCAPolicy().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeServerName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(1048576, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeServerName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeServerName().getValue());
                    else
                        return data.getNetscapeServerName().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "CommonName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(4194304, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getCommonName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getCommonName().getValue());
                    else
                        return data.getCommonName().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringStartsWith(attrName, "SubjDirAttr", true))
        {
            // Subject directory attributes support Count and indexed reads of an attribute's OID
            // or its first value.
            boolean attrIncluded =  FlagUtils.hasFlags(8388608, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectDirectoryAttributes().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getSubjectDirectoryAttributes().getAttributes().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectDirectoryAttributes().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getSubjectDirectoryAttributes().getAttributes().getCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,12);
                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return SBStrUtils.oidToStr(data.getSubjectDirectoryAttributes().getAttributes().getAttribute(index));
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Value"))
                                {
                                    // Value returns only the first value of the attribute, the one
                                    // the setter writes, or "" when the attribute has none.
                                    if (data.getSubjectDirectoryAttributes().getAttributes().getValue(index).getCount() > 0)
                                        return SBBufferUtils.binaryToString(data.getSubjectDirectoryAttributes().getAttributes().getValue(index).getItem(0));
                                    else
                                        return "";
                                }
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "OCSPNoCheck"))
        {
            // OCSP no-check carries no content, so its plain read is "True" or "False" straight
            // from the inclusion bit.
            boolean attrIncluded =  FlagUtils.hasFlags(16777216, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getOCSPNoCheck().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    // "Value" still returns the encoded bytes while included. Without a suffix the
                    // answer is "True" here and "False" when the bit is clear.
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getOCSPNoCheck().getValue());
                    else
                        return "True";
                }
                else
                    return "False";
            }
        }
        else if (SBStrUtils.stringStartsWith(attrName, "QualifiedStatement", true))
        {
            // Qualified statements add read-only fields (TrConformity and the Custom* entries)
            // that setExtensionProperty does not accept.
            boolean attrIncluded =  FlagUtils.hasFlags(33554432, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getQualifiedStatements().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getQualifiedStatements().getValue());
                    else
                    {
                        // The remainder from position 19 selects the field, matching the setter's
                        // offset for the same prefix.
                        ProductResult = SBStrUtils.stringSubstring(attrName,19);

                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Compliance"))
                        {
                            if (data.getQualifiedStatements().getEuQcCompliance())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitCurrency"))
                            return data.getQualifiedStatements().getEuQcLimitValueCurrency();
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitAmount"))
                            return Long.toString(data.getQualifiedStatements().getEuQcLimitValueAmount());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitExponent"))
                            return Long.toString(data.getQualifiedStatements().getEuQcLimitValueExponent());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "RetentionPeriod"))
                            return Long.toString(data.getQualifiedStatements().getEuQcRetentionPeriod());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "SSCD"))
                        {
                            if (data.getQualifiedStatements().getEuQcSSCD())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "PdsLocations"))
                        {
                            // Locations are joined with ';', the separator the setter splits on,
                            // so the list round-trips as long as no item itself contains ';'.
                            el_cnt = data.getQualifiedStatements().getEuQcPdsLocations().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcPdsLocations().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcPdsLocations().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CertTypes") || SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Types"))
                        {
                            // Certificate types are returned as stored, so the keywords written
                            // through the setter read back as their dotted identifiers.
                            el_cnt = data.getQualifiedStatements().getEuQcCertTypes().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcCertTypes().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcCertTypes().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Legislations"))
                        {
                            // Legislations are joined with ';', like the locations.
                            el_cnt = data.getQualifiedStatements().getEuQcLegislations().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcLegislations().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcLegislations().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "TrConformity"))
                            return data.getQualifiedStatements().getTrQcConformity();
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomCount"))
                            return Long.toString(data.getQualifiedStatements().getOtherCount());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomID"))
                        {
                            // parseLongOr(-1) turns a missing or non-numeric index into -1. That
                            // value fails the range check and is reported as out of bound, not as
                            // an invalid name.
                            index = (int)Utils.parseLongOr(-1L, attrValue.value);
                            if ((index >= 0) && (index < data.getQualifiedStatements().getOtherCount()))
                                return SBStrUtils.oidToStr(data.getQualifiedStatements().getOtherQualifiedStatement(index).getStatementId());
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomInfo"))
                        {
                            // CustomInfo returns the whole statement info buffer as a string, and
                            // uses length 0 when the info is null.
                            index = (int)Utils.parseLongOr(-1L, attrValue.value);
                            if ((index >= 0) && (index < data.getQualifiedStatements().getOtherCount()))
                                return SBBufferUtils.binaryToString(data.getQualifiedStatements().getOtherQualifiedStatement(index).getStatementInfo(),0,(data.getQualifiedStatements().getOtherQualifiedStatement(index).
                                        getStatementInfo()) != null ? (data.getQualifiedStatements().getOtherQualifiedStatement(index).
                                        getStatementInfo()).length : 0);
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }

                    }
                }
                else
                    return "";
            }
        }
        else
        {
            // An unknown extension name is reported with code 1048577, as in the setter.
            Utils.fail(1048577, "Invalid extension name");
            throw null;
        }

    }

    /**
* Update an existing certificate
*/
	public final void updateCertificate(){
		// updateCertificate re-signs the existing certificate. It requires an attached spec whose
		// source is 1, so a certificate request cannot be updated here.
		if (certificate == null) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}
		
		
		if ( certificate.source != 1) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}
		// A self-signed certificate is signed again with its own key, which must be present.
		if (certificate.certificate.getSelfSigned()) {
			
			
			if ( !certificate.certificate.getPrivateKeyExists()) {
				
				ValueUtils.throwHexError(1048581, "Private key not found");
				
			}
			
			
			// A preferred hash of 32767 is replaced by 28932 before signing, the same substitution
			// getCertAlgorithm applies to its fallback.
			if ( certificate.certificate.getPreferredHashAlgorithm() == 32767) {certificate.certificate.setPreferredHashAlgorithm(28932) ;}

			// PreserveKeyMaterial is set before each generate call here and in importKey, both of
			// which work with an existing or supplied key. generateCertificate, which passes a key
			// size, does not set it.
			certificate.certificate.setPreserveKeyMaterial(true);

			createSample(0, "CertificateManager.BeforeUpdate.Certificate", certificate.certificate);
			// The certificate's own public key algorithm is passed with 0 as the size, the same 0
			// importKey passes when the key is supplied.
			certificate.certificate.generate(certificate.certificate.getPublicKeyAlgorithm(), 0);
			
			
			createSample(0, "CertificateManager.AfterUpdate.Certificate", certificate.certificate);
		} else {

			
			// A certificate that is not self-signed needs a CA spec whose certificate holds a
			// private key.
			if ( caCertificate == null ) {
				
				ValueUtils.throwHexError(1048578, "No certificate provided");
				
			}
			
			
			if ( !caCertificate.certificate.getPrivateKeyExists()) {
				
				ValueUtils.throwHexError(1048581, "Private key not found");
				
			}
			
			
			if ( certificate.certificate.getPreferredHashAlgorithm() == 32767) {certificate.certificate.setPreferredHashAlgorithm(28932) ;}

			certificate.certificate.setPreserveKeyMaterial(true);

			createSample(0, "CertificateManager.BeforeUpdate.Certificate", certificate.certificate);
			createSample(0, "CertificateManager.BeforeUpdate.CACertificate", caCertificate.certificate);
			// The CA certificate signs the updated certificate. Both certificates are passed to
			// createSample beforehand under their own labels.
			certificate.certificate.generate(caCertificate.certificate, certificate.certificate.getPublicKeyAlgorithm(), 0);
			
			
			createSample(0, "CertificateManager.AfterUpdate.Certificate", certificate.certificate);
		}

	}
	/**
* Reset everything
*/
	public final void reset(){
		// The two owned specs and the external crypto settings are cleared first. Then nothing is
		// attached: both certificate and caCertificate become null.
		pendingEntry.reset();
		altCertificate.reset();
		externalCryptoSettings.resetFields();
		certificate = null;
		caCertificate = null;
		// Copies the inherited line separator into both specs. The constructor sets it to "\r\n"
		// before its first call to reset.
		pendingEntry.lineSeparator = lineSeparator;
		altCertificate.lineSeparator = lineSeparator;
		// The remote-sign callbacks are reinstalled on the request and certificate of pendingEntry
		// and on the certificate of altCertificate, so library signing requests reach the two
		// callback methods below.
		pendingEntry.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
		pendingEntry.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
		altCertificate.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
		// 32767 is the starting algorithm id, and empty strings are the starting values of the
		// PfxAlgorithm and TempPath properties.
		encAlgorithm = 32767;
		pendingValue = "";
		pendingName = "";
	}
    @Override
    public final byte[] tsbCertRemoteSignEventCallback(EventSender sender, byte[] RawTBSCertificate){
byte[] result;
		// With no external signer attached, an empty array is returned as the signature.
		if (externalSigner != null) {
			
			// The sender is cast to TElX509CertificateEx to read its remote signing params and
			// signature algorithm.
			TElX509CertificateEx signedCertificate = sender instanceof TElX509CertificateEx ? (TElX509CertificateEx) sender : null;
			
			String signAlgo = "";
			
			
			String schemeParams;
			String remoteParams;
			String hashAlgo;
			String digest;
			String[] refTemp15;
			String hashResult;
			
			remoteParams = "";
			// Tells the signer "InputIsHash=0" when the signing params ask for external hash
			// calculation, and "InputIsHash=1" otherwise.
			if ( signedCertificate.getRemoteSigningParams().getExternalHashCalculation()) {
				remoteParams = "InputIsHash=0";
			} else {
				remoteParams = "InputIsHash=1";
			}
			
			// PSS appends ";Scheme=PSS" followed directly by the text from
			// CryptoMappings.pssParamsToString. PKCS1 appends ";Scheme=PKCS1", and ECDSA adds no
			// scheme. For example, a PKCS1 request without external hashing sends
			// "InputIsHash=1;Scheme=PKCS1".
			if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PSS";
				
				schemeParams = CryptoMappings.pssParamsToString(signedCertificate.getGenSignatureAlgorithm());
				if ( remoteParams == null) {remoteParams = schemeParams;}
				else {if ( schemeParams != null) {remoteParams = remoteParams + schemeParams;}
				}
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier ? (TElRSAPSSAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElRSAPSSAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PKCS1";
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier ? (TElRSAAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElRSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) {
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier ? (TElECDSAAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElECDSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else {
				// Any other signature algorithm sends an empty hash name and no scheme. signAlgo
				// stays empty on every path.
				hashAlgo = "";
			}
			
			// The raw TBS bytes are sent as hex text under the digest argument, two characters per
			// byte.
			digest = ValueUtils.toHex(RawTBSCertificate, RawTBSCertificate != null ? RawTBSCertificate.length : 0);
			// A one-element array serves as an out parameter: the signer writes its reply into
			// slot 0, and unpackStringRef reads it back.
			refTemp15 = new String[]{""};
			externalSigner.fireExternalSign(signAlgo, hashAlgo, remoteParams, digest, refTemp15);
			hashResult = ValueUtils.unpackStringRef(refTemp15);
			
			// The reply is decoded with ValueUtils.hexToBytes, and the bytes are returned to the
			// library as the signature.
			result = ValueUtils.hexToBytes(hashResult);
		} else {
			result = SBUtils.emptyArray();
		}

		return result;
	}
    @Override
    public final byte[] tsbcsrRemoteSignEventCallback(EventSender sender, byte[] RawTBSRequest){
byte[] result;
		// The certificate request callback follows the same steps as the certificate callback.
		// Only the sender type and the signature algorithm accessor differ.
		if (externalSigner != null) {
			
			TElCertificateRequest request = sender instanceof TElCertificateRequest ? (TElCertificateRequest) sender : null;
			
			String signAlgo;
			
			
			String schemeParams;
			String pssParams;
			String remoteParams;
			String hashAlgo;
			String digest;
			String[] refTemp19;
			String hashResult;
			
			signAlgo = "";
			remoteParams = "";
			if ( request.getRemoteSigningParams().getExternalHashCalculation()) {
				remoteParams = "InputIsHash=0";
			} else {
				remoteParams = "InputIsHash=1";
			}
			
			if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PSS";
				
				schemeParams = "";
				// The PSS parameter text is appended only when pssParamsToString returns non-null,
				// so a null result leaves only ";Scheme=PSS".
				if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {if ( (pssParams = CryptoMappings.pssParamsToString(request.getSignatureAlgorithmIdentifier())) != null) {schemeParams = schemeParams + pssParams;}}
				if ( remoteParams == null) {remoteParams = schemeParams;}
				else {if ( schemeParams != null) {remoteParams = remoteParams + schemeParams;}
				}
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier ? (TElRSAPSSAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElRSAPSSAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PKCS1";
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier ? (TElRSAAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElRSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( request.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) {
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier ? (TElECDSAAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElECDSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else {
				hashAlgo = "";
			}
			
			// The request's TBS bytes are hex-encoded the same way, and the signer's reply is
			// decoded into the returned signature.
			digest = ValueUtils.toHex(RawTBSRequest, RawTBSRequest != null ? RawTBSRequest.length : 0);
			refTemp19 = new String[]{""};
			externalSigner.fireExternalSign(signAlgo, hashAlgo, remoteParams, digest, refTemp19);
			hashResult = ValueUtils.unpackStringRef(refTemp19);
			
			result = ValueUtils.hexToBytes(hashResult);
		} else {
			result = SBUtils.emptyArray();
		}

		return result;
	}
    
/**
* Finds if an extension specified by name exists on a certificate and extracts it
*
* @param name           OID of the extension
* @param removeMatched  whether to remove matched extension from the list of parsed extensions
* @param requireIncluded add an extension with this OID when none is found
* @param oidList         Additional object identifiers
* @return extension if it's found
*/
	public final TElCustomExtension findExtension(String name, final boolean removeMatched, final boolean acceptMatched, final boolean requireIncluded, TElStringList oidList){
		// The matcher carries the inputs and the result across matchExtension and
		// processOtherExtension, which share its extensions, OID and extension fields.
		ExtensionMatcher matcher = new ExtensionMatcher();

		int ext;

		matcher.name = name;
		matcher.removeMatched = removeMatched;
		matcher.acceptMatched = acceptMatched;
		matcher.requireIncluded = requireIncluded;
		matcher.oidList = oidList;

		if ( certificate == null) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}

		matcher.extension = null;

		// An empty or null name gives an empty OID, and also prevents the append at the end.
		if ( matcher.name != null && matcher.name.length() > 0) {
			matcher.oid = SBStrUtils.strToOID(matcher.name);
		} else {
			matcher.oid = SBUtils.emptyArray();
		}
		// For a spec whose source is neither 1 nor 2 the method returns null instead of reporting
		// an error, unlike the null-certificate check above.
		if ( certificate.source == 1) {
			matcher.extensions = certificate.certificate.getExtensions();
		} else if ( certificate.source == 2) {
			matcher.extensions = certificate.certificateRequest.getExtensions();
		} else {
			return null;
		}
		ext = -1;
		// Built-in extensions are tried in a fixed order, each with its inclusion bit, and the
		// first match ends the chain. ext only records whether anything matched; it is compared
		// with -1 and nothing else.
		if ( matcher.matchExtension(matcher.extensions.getAuthorityKeyIdentifier(), 1)) {ext = 0;}else if ( matcher.matchExtension(matcher.extensions.getSubjectKeyIdentifier(), 2)) {ext = 1;}else if ( matcher.matchExtension(matcher.extensions.getKeyUsage(), 4)) {ext = 2;}else if ( matcher.matchExtension(matcher.extensions.getPrivateKeyUsagePeriod(), 8)) {ext = 3;}else if ( matcher.matchExtension(matcher.extensions.getCertificatePolicies(), 16)) {ext = 4;}else if ( matcher.matchExtension(matcher.extensions.getPolicyMappings(), 32)) {ext = 5;}else if ( matcher.matchExtension(matcher.extensions.getSubjectAlternativeName(), 64)) {ext = 6;}else if ( matcher.matchExtension(matcher.extensions.getIssuerAlternativeName(), 128)) {ext = 7;}else if ( matcher.matchExtension(matcher.extensions.getBasicConstraints(), 256)) {
		ext = 8;
	} else if ( matcher.matchExtension(matcher.extensions.getNameConstraints(), 512)) {
		ext = 9;
	} else if ( matcher.matchExtension(matcher.extensions.getPolicyConstraints(), 1024)) {
		ext = 10;
	} else if ( matcher.matchExtension(matcher.extensions.getExtendedKeyUsage(), 2048)) {
		ext = 11;
	} else if ( matcher.matchExtension(matcher.extensions.getCRLDistributionPoints(), 4096)) {
		ext = 12;
	} else if ( matcher.matchExtension(matcher.extensions.getAuthorityInformationAccess(), 8192)) {
		ext = 13;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCertType(), 16384)) {
		ext = 14;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeComment(), 2097152)) {
		ext = 15;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeBaseURL(), 32768)) {
		ext = 16;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeRevokeURL(), 65536)) {
		ext = 17;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCARevokeURL(), 131072)) {
		ext = 18;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeRenewalURL(), 262144)) {
		ext = 19;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCAPolicy(), 524288)) {
		ext = 20;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeServerName(), 1048576)) {
		ext = 21;
	} else if ( matcher.matchExtension(matcher.extensions.getCommonName(), 4194304)) {
		ext = 22;
	} else if ( matcher.matchExtension(matcher.extensions.getSubjectDirectoryAttributes(), 8388608)) {
		ext = 23;
	} else if ( matcher.matchExtension(matcher.extensions.getOCSPNoCheck(), 16777216)) {
		ext = 24;
	} else if ( matcher.matchExtension(matcher.extensions.getQualifiedStatements(), 33554432)) {
		ext = 25;
	} else {
		// When no built-in extension matches, the other extensions are scanned by index, and the
		// loop stops at the first one processOtherExtension accepts.
		int otherCount = matcher.extensions.getOtherCount();
		for (int i = 0; i < otherCount;i++) {
			if ( matcher.processOtherExtension(i)) {
				ext = 26;
				break;
			}
		}
	}
		// Nothing matched: append an empty extension carrying the requested OID
		if ( matcher.requireIncluded && ext == -1) {
			
			// When requireIncluded is set, nothing matched and a name was given, one extension is
			// appended to the others list with the requested OID, and that new extension becomes
			// the result.
			if ( matcher.name != null && matcher.name.length() > 0) {
				matcher.extensions.setOtherCount(matcher.extensions.getOtherCount() + 1);
				(matcher.extension = matcher.extensions.getOtherExtension(matcher.extensions.getOtherCount() - 1)).setOID(matcher.oid);
			}
		}
		// The result is null unless a matcher call or the append above set it.
		return matcher.extension;
	}
    public String tempDirectory;
    public String pfxParameters;

    public final void createSample(int source, String sampleType, String subject) {
        // For source 1, the currently attached spec is reused, or pendingEntry when none is
        // attached. That spec is reset and turned into a certificate before a sample is generated.
        if (source == 1) {
            if (this.certificate == null) {
                this.certificate = this.pendingEntry;
            }
            this.certificate.reset();
            this.certificate.source = 1;
            this.certificate.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));

            // Always true, so every generator below is called with enrolment turned on.
            boolean shouldEnroll = true;
            // sampleType is matched case-sensitively: "tls", "tls-client" and "email" select
            // dedicated generators. Any other value, including null, falls through to
            // generateSample.
            if (sampleType != null && sampleType.equals("tls")) {
                this.certificate.certificate.generateSampleForTLSServer(subject, shouldEnroll);
                return;
            }
            if (sampleType != null && sampleType.equals("tls-client")) {
                this.certificate.certificate.generateSampleForTLSClient(subject, shouldEnroll);
                return;
            }
            if (sampleType != null && sampleType.equals("email")) {
                this.certificate.certificate.generateSampleForSMIME(subject, shouldEnroll);
                return;
            }

            this.certificate.certificate.generateSample(subject, shouldEnroll);
            return;
        }

        // Only sources 1 and 2 are supported, and any other value is reported with 0x100001.
        if (source != 2) {
            ValueUtils.throwHexError(0x100001, "Unsupported certificate type");
            return;
        }

        // Certificate requests support no purpose, so any non-empty sampleType is rejected before
        // the spec is touched.
        if (sampleType != null && sampleType.length() > 0) {
            String detail = sampleType != null ? "CSR purpose not supported: " + sampleType : "CSR purpose not supported: ";
            ValueUtils.throwHexError(0x100001, detail);
            return;
        }

        if (this.certificate == null) {
            this.certificate = this.pendingEntry;
        }
        this.certificate.reset();
        this.certificate.source = 2;
        this.certificate.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
        // The subject is cleared first, so an empty subject argument leaves the request with an
        // empty subject.
        this.certificate.certificateRequest.getSubject().clear();

        if (subject != null && subject.length() > 0) {
            // The subject is first parsed as a distinguished name string.
            boolean parsedDn = this.certificate.certificateRequest.getSubject().loadFromDNString(subject, true);
            // fall back to a plain common name when the subject is not a usable DN
            if (!parsedDn || this.certificate.certificateRequest.getSubject().getCount() == 0) {
                byte[] oid = SBConstants.SB_CERT_OID_COMMON_NAME.Data;
                byte[] commonName = SBStrUtils.strToUTF8(subject);
                // Falls back to a single common name: the UTF-8 bytes are stored with tag 0x0C,
                // the ASN.1 UTF8String tag. For example, "example" that yields no DN entries
                // becomes one CN entry.
                this.certificate.certificateRequest.getSubject().add(oid, commonName, (byte) 0xC);
            }
        }
    }

    public final void generateCertificate(int keyBits) {
        // Every Throwable is passed to sneakyThrow and its result is thrown, so callers see
        // checked library failures without a throws clause.
        try {
            if (this.certificate == null) {
                ValueUtils.throwHexError(0x100002, "No certificate provided");
                return;
            }

            if (this.certificate.source == 1) {
                if (this.caCertificate == null) {
                    // Self-signed certificate branch: algorithms come from the spec's own
                    // algorithm and hash names.
                    String publicKeyAlgorithm = this.certificate.publicKeyAlgorithm;
                    // The defaults when the spec names no algorithm are signature id 8 and hash
                    // 0x7104, which is 28932, the same default used elsewhere in this class.
                    int hashAlg = 0x7104;
                    int algId = 8;
                    if (publicKeyAlgorithm != null && publicKeyAlgorithm.length() > 0) {
                        algId = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);

                        // A hash name that maps to 0x7FFF keeps the default 0x7104. Any other id
                        // replaces it.
                        int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                        if (hashId != 0x7FFF) {
                            hashAlg = hashId;
                        }
                        algId = SBConstants.getSigAlgorithmByHashAlgorithm(algId, hashAlg);
                    } else {
                        // With no algorithm name the hash is set to 0, which is then what
                        // applyRsaPssHash receives.
                        hashAlg = 0;
                    }

                    // The key algorithm is derived from the chosen signature algorithm, so the new
                    // key matches how it will be signed.
                    int signKeyAlgId = SBConstants.getKeyAlgorithmBySigAlgorithm(algId);
                    TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                    TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, signKeyAlgId);
                    // EC curve or GOST parameters and the PSS hash and salt are filled in before
                    // generate reads the identifiers.
                    applyAlgorithmParams(keyAlg, signKeyAlgId);
                    applyRsaPssHash(keyAlg, sigAlg, hashAlg);
                    fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
                    this.certificate.certificate.generate(keyAlg, sigAlg, keyBits);
                    fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
                    return;
                }

                // CA-signed certificate branch: the subject key algorithm comes from the spec's
                // name, or 0 when the name is empty.
                String keyAlgName = this.certificate.publicKeyAlgorithm;
                int keyAlgId = 0;
                if (keyAlgName != null && keyAlgName.length() > 0) {
                    keyAlgId = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                }

                int hashAlg = 0x7104;
                int algId;
                // With a hash name, the signature algorithm pairs the CA's key algorithm with that
                // hash, and the hash is also stored as the certificate's preferred hash.
                if (this.certificate.getHashAlgorithm().length() > 0) {
                    int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                    if (hashId != 0x7FFF) {
                        hashAlg = hashId;
                    }

                    int caKeyAlgId = this.caCertificate.certificate.getPublicKeyAlgorithm();
                    algId = SBConstants.getSigAlgorithmByHashAlgorithm(caKeyAlgId, hashAlg);
                    this.certificate.certificate.setPreferredHashAlgorithm(hashAlg);
                } else {
                    int caKeyAlgId = this.caCertificate.certificate.getPublicKeyAlgorithm();
                    // Without a hash name, the signature algorithm is chosen from the CA's key
                    // algorithm alone, and the preferred hash is left unchanged.
                    algId = SBConstants.getSigAlgorithmByKeyAlgorithm(caKeyAlgId);
                }

                TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgId);
                applyAlgorithmParams(keyAlg, keyAlgId);
                applyRsaPssHash(keyAlg, sigAlg, hashAlg);

                // At level 2 signing goes through the remote-sign callback, with the externalCryptoSettings
                // deciding whether the hash is computed externally.
                if (this.externalCryptoSettings.level == 2) {
                    this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
                    this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
                }

                fireObjectEvent(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
                fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
                // The CA certificate issues the new certificate and keyBits sizes the freshly
                // generated key.
                this.certificate.certificate.generate(this.caCertificate.certificate, keyAlg, sigAlg, keyBits);
                fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
                return;
            }

            if (this.certificate.source == 2) {
                // Self-signed request: the key algorithm comes from the spec name, and an id below
                // 0 or equal to 0x7FFF is clamped to 0.
                if (this.caCertificate == null) {
                    String csrKeyAlgName = this.certificate.getPublicKeyAlgorithm();
                    int algId = 8;
                    int hashAlg = 0x7104;
                    if (csrKeyAlgName != null && csrKeyAlgName.length() > 0) {
                        int keyAlgId = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
                        if (keyAlgId < 0 || keyAlgId == 0x7FFF) {
                            keyAlgId = 0;
                        }

                        // This path reads the spec's integer hashAlgorithm field instead of the
                        // hash name, mapping 0x7FFF to 0x7104.
                        hashAlg = this.certificate.hashAlgorithm;
                        if (hashAlg == 0x7FFF) {
                            hashAlg = 0x7104;
                        }
                        algId = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgId, hashAlg);
                    }

                    int signKeyAlgId = SBConstants.getKeyAlgorithmBySigAlgorithm(algId);
                    TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                    TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, signKeyAlgId);
                    applyAlgorithmParams(keyAlg, signKeyAlgId);
                    applyRsaPssHash(keyAlg, sigAlg, hashAlg);
                    if (this.externalCryptoSettings.level == 2) {
                        this.certificate.certificateRequest.getRemoteSigningParams().setCertificateIndex(0);
                        this.certificate.certificateRequest.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
                    }
                    fireObjectEvent(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
                    // The request's generate takes the key size between the two identifiers,
                    // unlike the certificate overloads.
                    this.certificate.certificateRequest.generate(keyAlg, keyBits, sigAlg);
                    fireObjectEvent(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
                } else {
                    // A request with a CA attached is issued as a new certificate signed by the
                    // CA. At level 2 it is the CA's remote signing params that are prepared.
                    if (this.externalCryptoSettings.level == 2) {
                        this.caCertificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
                        this.caCertificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
                    }

                    TElX509CertificateEx newCert = new TElX509CertificateEx(null);
                    // Within this branch source is 2, so the validity dates come from the spec's
                    // validFrom and validTo fields.
                    boolean originalCert = this.certificate.source == 1;
                    java.util.Date validFrom = originalCert ? this.certificate.certificate.getValidFrom() : this.certificate.validFrom;
                    java.util.Date validTo = originalCert ? this.certificate.certificate.getValidTo() : this.certificate.validTo;
                    // Each date is formatted and parsed back before being stored on the new
                    // certificate.
                    newCert.setValidFrom(ValueUtils.parseDateTime(ValueUtils.formatDateTime(validFrom)));
                    newCert.setValidTo(ValueUtils.parseDateTime(ValueUtils.formatDateTime(validTo)));
                    newCert.setSerialNumber(this.certificate.getSerialNumber());
                    // The request's extensions are copied by saving them to bytes and loading
                    // those bytes into the new certificate.
                    byte[] extBytes = this.certificate.certificateRequest.getExtensions().save();
                    newCert.getExtensions().load(extBytes, 0, extBytes != null ? extBytes.length : 0);

                    // With a hash name, the signature algorithm pairs the CA spec's public key
                    // algorithm name with that hash. Without one, the CA's generate overload that
                    // takes no algorithm is used.
                    if (this.certificate.getHashAlgorithm().length() > 0) {
                        int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                        int caKeyAlgId = CryptoMappings.algorithmIdByName(this.caCertificate.getPublicKeyAlgorithm());
                        TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, SBConstants.getSigAlgorithmByHashAlgorithm(caKeyAlgId, hashId));
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", this.certificate.certificateRequest);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", newCert);
                        this.caCertificate.certificate.generate(this.certificate.certificateRequest, newCert, sigAlg, true);
                        fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", newCert);
                    } else {
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", this.certificate.certificateRequest);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", newCert);
                        this.caCertificate.certificate.generate(this.certificate.certificateRequest, newCert, true);
                        fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", newCert);
                    }

                    // The issued certificate is loaded into the spec that held the request.
                    this.certificate.loadCertificate(newCert);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final int validate() {
        // Chooses what to check: source 1 checks the certificate, source 2 checks the request
        // signature, and anything else is reported as having nothing attached.
        if (this.certificate == null || this.certificate.source != 1) {
            if (this.certificate == null || this.certificate.source != 2) {
                ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
                return -1;
            }

            fireObjectEvent(0, "CertificateManager.BeforeValidate.CertificateRequest", this.certificate.certificateRequest);
            // Return codes: 0 is valid, 2 is a failed signature check, and 3 means a CA-signed
            // certificate has no caCertificate to check against.
            if (!this.certificate.certificateRequest.validateSignature()) {
                return 2;
            }
        } else {
            fireObjectEvent(0, "CertificateManager.BeforeValidate.Certificate", this.certificate.certificate);
            // A self-signed certificate checks itself. Any other certificate is checked with
            // validateWithCA against caCertificate.
            if (this.certificate.certificate.getSelfSigned()) {
                if (!this.certificate.certificate.validate()) {
                    return 2;
                }
            } else {
                if (this.caCertificate == null) {
                    return 3;
                }

                fireObjectEvent(0, "CertificateManager.BeforeValidate.CACertificate", this.caCertificate.certificate);
                if (!this.certificate.certificate.validateWithCA(this.caCertificate.certificate)) {
                    return 2;
                }
            }
        }

        return 0;
    }

    public final void loadFromFile(String path, String password) {
        // Cleared first, so any failure below leaves no certificate attached.
        this.certificate = null;
        if (!ValueUtils.fileExists(path)) {
            ValueUtils.throwHexError(1048583, "The input file does not exist");
            return;
        }
        CertificateSpec entry = this.pendingEntry;
        // Clears the curve and algorithm hints that importKey and applyAlgorithmParams read, so
        // they do not carry over from earlier content.
        entry.curve = "";
        entry.publicKeyAlgorithm = "";
        try {
            // loadFromFileAuto returns a status code. Anything other than 0 is reported with that
            // code.
            int status = entry.certificate.loadFromFileAuto(path, password);
            if (status != 0) {
                ValueUtils.throwHexError(status, "Failed to load the certificate");
                return;
            }
            // source is set before the event fires and before certificate points at the spec, so
            // listeners see a spec that is already marked as a certificate.
            this.pendingEntry.source = 1;
            fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
            this.certificate = this.pendingEntry;
            return;
        } catch (CodedException ex) {
            int code = ex.errorCode;
            // the file needs a password: ask for one and try again
            if (code == 7426 || code == 7955) {
                String[] passwordOut = {""};
                boolean[] cancelOut = {false};
                CertificateManagerEvents events = this.externalSigner;
                if (events != null) {
                    // Without an events receiver, passwordOut keeps "" and the retry uses an empty
                    // password.
                    events.firePasswordNeeded(passwordOut, cancelOut);
                }
                String newPassword = ValueUtils.firstString(passwordOut);
                // A cancelled prompt is reported with code 1048582 and nothing is loaded.
                if (ValueUtils.firstFlag(cancelOut)) {
                    ValueUtils.throwHexError(1048582, "Cancelled by the user");
                    return;
                }
                // The retry runs inside the catch clause, so its failures propagate directly and
                // are not followed by the request attempt.
                int status = this.pendingEntry.certificate.loadFromFileAuto(path, newPassword);
                if (status != 0) {
                    ValueUtils.throwHexError(status, "Failed to load the certificate");
                    return;
                }
                this.pendingEntry.source = 1;
                fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                this.certificate = this.pendingEntry;
                return;
            }
        } catch (Exception ex) {
            // not a certificate; try it as a certificate request below
        }
        try {
            // Reached when certificate loading threw an exception other than a handled password
            // prompt. The file is then parsed as a certificate request.
            CsrLoader.loadFromFile(this.pendingEntry.certificateRequest, path);
            this.certificate = this.pendingEntry;
            this.pendingEntry.source = 2;
            fireObjectEvent(0, "CertificateManager.AfterLoad.CertificateRequest", this.pendingEntry.certificateRequest);
        } catch (Throwable ex) {
            // Any failure to read it as a request is reported as an unrecognized format with code
            // 28311574.
            ValueUtils.throwHexError(28311574, "Unrecognized object format");
        }
    }

    public final void saveToFile(int format, String path, String password, boolean exportKey) {
        try {
            if (this.certificate == null || this.certificate.source != 1) {
                if (this.certificate == null || this.certificate.source != 2) {
                    ValueUtils.throwHexError(1048578, "No certificate or certificate request object attached: nothing to export");
                    return;
                }
                // Requests are written to the file: format 1 through saveToStream and format 2
                // through saveToStreamPEM.
                fireObjectEvent(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
                OutputStream output = new FileOutputStream(path);
                try {
                    if (format == 1) {
                        this.certificate.certificateRequest.saveToStream(output);
                    } else {
                        if (format != 2) {
                            ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                            return;
                        }
                        this.certificate.certificateRequest.saveToStreamPEM(output);
                    }
                } finally {
                    // The stream is closed in the finally block whether the save succeeds or
                    // throws.
                    output.close();
                }
            } else {
                // Certificates convert the caller's format code with
                // CryptoMappings.certificateFileFormat. The export-key flag is set before the
                // BeforeSave event.
                int fileFormat = CryptoMappings.certificateFileFormat(format);
                this.certificate.certificate.setExportKey(exportKey);
                fireObjectEvent(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);
                if (format == 2) {
                    if (exportKey) {
                        // PEM with a key writes one file containing the certificate text followed
                        // by the key text, the key saved with saveKeyToBuffer(password, 2).
                        byte[] pem = SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", fileFormat),
                                this.certificate.certificate.saveKeyToBuffer(password, 2));
                        OutputStream output = new FileOutputStream(path);
                        try {
                            output.write(pem, 0, pem != null ? pem.length : 0);
                        } finally {
                            output.close();
                        }
                    } else {
                        this.certificate.certificate.saveToFile(path, "", fileFormat);
                    }
                } else {
                    if (format == 3) {
                        // Format 3 with pfxParameters set writes a PFX using the key and
                        // certificate encryption algorithms, the MAC algorithm and the iteration
                        // count from PfxSaveParams. Otherwise it falls through to the generic
                        // saveToFile below.
                        String parameters = this.pfxParameters;
                        if (parameters != null && parameters.length() > 0) {
                            PfxSaveParams params = new PfxSaveParams();
                            if (!params.parse(this.pfxParameters)) {
                                ValueUtils.throwHexError(28311573, "Unsupported PFX parameters");
                                return;
                            }
                            OutputStream output = new FileOutputStream(path);
                            try {
                                this.certificate.certificate.saveToStreamPFX(output, password, params.keyEncryptionAlgorithm,
                                        params.certEncryptionAlgorithm, params.macAlgorithm, params.iterationCount);
                            } finally {
                                output.close();
                            }
                            return;
                        }
                    }
                    // A result of -1 from saveToFile is reported as an unsupported format.
                    if (this.certificate.certificate.saveToFile(path, password, fileFormat) == -1) {
                        ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void loadFromStream(InputStream input, String password) {
        try {
            this.certificate = null;
            TElStream source;
            // Input is buffered in memory unless tempDirectory is set, in which case it goes to a
            // temporary file there. Both buffers can be rewound for a second parse.
            if (SBStrUtils.stringIsEmpty(this.tempDirectory)) {
                source = new TElMemoryStream(input);
            } else {
                source = new TElTempFileStream(this.tempDirectory, input);
            }
            try {
                // Same hint reset as loadFromFile, before the first parse attempt.
                CertificateSpec entry = this.pendingEntry;
                entry.curve = "";
                entry.publicKeyAlgorithm = "";
                try {
                    // loadFromStreamAuto reads from the buffer, and a non-zero status is reported
                    // with that code.
                    int status = entry.certificate.loadFromStreamAuto(source, password, 0);
                    if (status != 0) {
                        ValueUtils.throwHexError(status, "Failed to load the certificate");
                        return;
                    }
                    this.pendingEntry.source = 1;
                    fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                    this.certificate = this.pendingEntry;
                    return;
                } catch (CodedException ex) {
                    int code = ex.errorCode;
                    // the data needs a password: ask for one and try again
                    if (code == 7426 || code == 7955) {
                        // Unlike loadFromFile, there is no retry without an events receiver:
                        // control leaves the catch and tries the data as a request.
                        CertificateManagerEvents events = this.externalSigner;
                        if (events != null) {
                            String[] passwordOut = {""};
                            boolean[] cancelOut = {false};
                            events.firePasswordNeeded(passwordOut, cancelOut);
                            String newPassword = ValueUtils.firstString(passwordOut);
                            if (ValueUtils.firstFlag(cancelOut)) {
                                ValueUtils.throwHexError(1048582, "Cancelled by the user");
                                return;
                            }
                            // The first attempt consumed the buffer, so it is rewound before the
                            // retry.
                            SBStreams.setStreamPosition(source, 0L);
                            int status = this.pendingEntry.certificate.loadFromStreamAuto(source, newPassword, 0);
                            if (status != 0) {
                                ValueUtils.throwHexError(status, "Failed to load the certificate");
                                return;
                            }
                            this.pendingEntry.source = 1;
                            fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                            this.certificate = this.pendingEntry;
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // not a certificate; try it as a certificate request below
                }
                try {
                    // Rewound again so the request parser starts at the beginning.
                    SBStreams.setStreamPosition(source, 0L);
                    CsrLoader.loadFromStream(this.pendingEntry.certificateRequest, source);
                    this.pendingEntry.source = 2;
                    this.certificate = this.pendingEntry;
                    fireObjectEvent(0, "CertificateManager.AfterLoad.CertificateRequest", this.pendingEntry.certificateRequest);
                } catch (CodedException ex) {
                    throw ex;
                } catch (Exception ex) {
                    ErrorReporter.raiseWithCause(28311574, "Unrecognized object format", ex);
                }
            } finally {
                // The buffer is closed on every path, after success or failure.
                source.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void saveToStream(OutputStream output, int format, boolean exportKey, String password) {
        try {
            // Tests pendingEntry.source instead of certificate.source. Within this class
            // certificate is only ever null or pendingEntry, so the two agree unless outside code
            // assigns the public field.
            if (this.certificate == null || this.pendingEntry.source != 1) {
                if (this.certificate == null || this.pendingEntry.source != 2) {
                    ValueUtils.throwHexError(1048578, "No certificate or certificate request object attached: nothing to export");
                    return;
                }
                fireObjectEvent(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
                if (format == 1) {
                    this.certificate.certificateRequest.saveToStream(output);
                } else {
                    if (format != 2) {
                        ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                        return;
                    }
                    this.certificate.certificateRequest.saveToStreamPEM(output);
                }
            } else {
                this.certificate.certificate.setExportKey(exportKey);
                fireObjectEvent(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);
                // Certificate formats: 1 writes through saveToStream, 2 writes PEM, optionally
                // followed by the key, 3 writes PFX, and 4 writes through saveToStreamSPC.
                // Anything else is reported with 28311562.
                if (format == 1) {
                    this.certificate.certificate.saveToStream(output);
                } else if (format == 2) {
                    if (exportKey) {
                        // Unlike saveToFile, the PEM encoding code is fixed at 2 here instead of
                        // being mapped through certificateFileFormat.
                        byte[] pem = SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", 2),
                                this.certificate.certificate.saveKeyToBuffer(password, 2));
                        output.write(pem, 0, pem != null ? pem.length : 0);
                    } else {
                        this.certificate.certificate.saveToStreamPEM(output, "");
                    }
                } else if (format == 3) {
                    String parameters = this.pfxParameters;
                    if (parameters != null && parameters.length() > 0) {
                        PfxSaveParams params = new PfxSaveParams();
                        if (!params.parse(this.pfxParameters)) {
                            ValueUtils.throwHexError(28311573, "Unsupported PFX parameters");
                            return;
                        }
                        this.certificate.certificate.saveToStreamPFX(output, password, params.keyEncryptionAlgorithm,
                                params.certEncryptionAlgorithm, params.macAlgorithm, params.iterationCount);
                    } else {
                        // Without pfxParameters, the PFX is written with the library's default
                        // algorithms and only the password.
                        this.certificate.certificate.saveToStreamPFX(output, password);
                    }
                } else {
                    if (format != 4) {
                        ValueUtils.throwHexError(28311562, "Unsupported certificate format");
                        return;
                    }
                    this.certificate.certificate.saveToStreamSPC(output);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void importCertificate(Object value) {
        this.certificate = null;
        CertificateSpec entry = this.pendingEntry;
        entry.curve = "";
        entry.publicKeyAlgorithm = "";
        // Only java.security.cert.X509Certificate is accepted. A null value fails the instanceof
        // test and is rejected too, leaving certificate null.
        if (!(value instanceof X509Certificate)) {
            ValueUtils.throwHexError(28311562, "Unsupported certificate format");
            return;
        }
        // Converts the platform certificate into the library certificate held by pendingEntry.
        entry.certificate.fromX509Certificate((X509Certificate) value);
        this.pendingEntry.source = 1;
        this.certificate = this.pendingEntry;
    }

    /**
     * These match the source values that the branches in this class test: 1 for a certificate and
     * 2 for a request.
     */
    static final int CT_X509 = 1;
    static final int CT_CSR = 2;
    /**
     * Values compared with externalCryptoSettings.level.
     */
    static final int SO_EXTERNAL = 2;
    /**
     * The internal level. importKey accepts only this or SO_EXTERNAL.
     */
    static final int SO_INTERNAL = 0;
    /**
     * Line separator given to the inherited lineSeparator field in the constructor, which reset
     * then copies into both specs.
     */
    private static final String PROP_DELIMITER = "\r\n";

    @Override
    public final void setProperty(String propertyName, String propertyValue) {
        // Property names are compared with stringEquals(..., true), and the specific names are
        // tested before the "Ext" prefix.
        if (SBStrUtils.stringEquals(propertyName, "TempPath", true)) {
            this.pendingName = propertyValue;
        } else if (SBStrUtils.stringEquals(propertyName, "SignaturePIN", true)) {
            // The PIN is stored only when an X.509 certificate's key lives on a PKCS#11 provider.
            // In every other case the value is silently ignored.
            if (this.certificate != null && this.certificate.source == CT_X509
                && this.certificate.certificate != null
                && this.certificate.certificate.getKeyMaterial() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider) {
                TElCustomCryptoProvider cryptoProvider = this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider();
                TElPKCS11CryptoProvider opts = cryptoProvider instanceof TElPKCS11CryptoProvider
                    ? (TElPKCS11CryptoProvider) cryptoProvider : null;
                TElCustomCryptoProviderOptions customOpts = opts.getOptions();
                TElPKCS11CryptoProviderOptions p11Opts = customOpts instanceof TElPKCS11CryptoProviderOptions
                    ? (TElPKCS11CryptoProviderOptions) customOpts : null;
                p11Opts.setOperationPIN(propertyValue);
            }
        }else if (SBStrUtils.stringEquals(propertyName, "EncAlgorithm", true)) {
          this.encAlgorithm = CryptoMappings.algorithmIdFromName(propertyValue);
        }else if (SBStrUtils.stringEquals(propertyName, "PfxAlgorithm", true)) {
         this.pendingValue = propertyValue; 
        }else if (SBStrUtils.stringStartsWith(propertyName, "Ext", true)) {
            // Drops the "Ext" prefix using the 1-based offset 4, so "ExtKeyUsage[State]" reaches
            // setExtensionProperty as "KeyUsage[State]".
            this.setExtensionProperty(SBStrUtils.stringSubstring(propertyName, 4), propertyValue);
        } else {
            // Names not handled here go to ConfigPropertyHandler.
            super.setProperty(propertyName, propertyValue);
        }
    }

    
    public final void setEntry(CertificateSpec value) {
        // Assigning the already attached spec does nothing. Another spec is copied into
        // pendingEntry with copyFrom, so certificate keeps pointing at the class's own object
        // rather than the caller's.
        if (value != this.certificate) {
            if (value != null) {
                this.pendingEntry.copyFrom(value);
                this.certificate = this.pendingEntry;
            } else {
                // A null value replaces pendingEntry with a fresh spec and detaches it from
                // certificate.
                this.pendingEntry = new CertificateSpec();
                this.certificate = null;
            }
		    // Callbacks are reinstalled on pendingEntry in both branches, which covers the fresh
		    // spec made above. altCertificate is not touched.
		    this.pendingEntry.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
            this.pendingEntry.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
        }
    }

    public final void applyAlgorithmParams(TElAlgorithmIdentifier algId, int keyAlgorithm) {
    	// EC identifiers take their curve from the attached spec's curve name. With no spec, -1 is
    	// passed to getOIDByCurve.
    	if (algId instanceof TElECAlgorithmIdentifier) {
            int keyTableId = this.certificate != null ? CryptoMappings.keyAlgorithmTableIdByName(this.certificate.curve) : -1;
            ((TElECAlgorithmIdentifier) algId).setCurve(SBECCommon.getOIDByCurve(keyTableId));
        }else if (algId instanceof TElGOST3410AlgorithmIdentifier)
        {
        	// GOST identifiers choose between two parameter-set OIDs: keyAlgorithm 23 takes the
        	// first, and every other value takes the second.
        	if (keyAlgorithm == 23)
        		((TElGOST3410AlgorithmIdentifier)algId).setPublicKeyParamSet(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A.Data);
        	else
        		((TElGOST3410AlgorithmIdentifier)algId).setPublicKeyParamSet(SBConstants.SB_OID_EC_GOST_CP_A.Data);
        }
    }

    public final void importKey(byte[] privateKey, String password) {
    	if (this.certificate == null) {
            ValueUtils.throwHexError(0x100002, "No certificate provided");
            throw null;
        }

        // Both values start at -1, which tells the key factory to detect the key type itself.
        int keyType = -1;
        int curveId = -1;

        // Requests take the algorithm and curve hints through accessor methods, while certificates
        // read the publicKeyAlgorithm field directly. An empty hint keeps -1.
        if (this.certificate.source == CT_CSR) {
            String hint = this.certificate.getPublicKeyAlgorithm();
            if (hint != null && hint.length() > 0) {
                keyType = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
                curveId = CryptoMappings.keyAlgorithmTableIdByName(this.certificate.getCurve());
            }
        } else if (this.certificate.source == CT_X509) {
            String hint = this.certificate.publicKeyAlgorithm;
            if (hint != null && hint.length() > 0) {
                keyType = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                curveId = CryptoMappings.keyAlgorithmTableIdByName(this.certificate.getCurve());
            }
        }

        int normalizedKeyType;
        // A negative id or SB_ALGORITHM_UNKNOWN drops both hints, so the factory auto-detects
        // below.
        if (keyType < 0 || keyType == SBConstants.SB_ALGORITHM_UNKNOWN) {
            normalizedKeyType = -1;
            curveId = -1;
        } else {
            normalizedKeyType = SBConstants.normalizeAlgorithmConstant(keyType);
            // For the two EC constants the curve is decoded from the algorithm itself. A decoded
            // 25088 is ignored, leaving the curve found by name.
            if (normalizedKeyType == 29701 || normalizedKeyType == 29702) {
                // the curve is derived from the algorithm constant itself
                TElECAlgorithmIdentifier ecParams = new TElECAlgorithmIdentifier();
                ecParams.setAlgorithm(keyType);
                int decodedCurve = SBECCommon.getCurveByOID(ecParams.getCurve());
                if (decodedCurve != 25088) {
                    curveId = decodedCurve;
                }
            } else {
                // Other key types carry no curve.
                curveId = -1;
            }
        }

     // Initialize the crypto key factory
        TElPublicKeyCryptoFactory cryptoFactory = new TElPublicKeyCryptoFactory();
        // Create the key material from the supplied buffer
        TElPublicKeyMaterial key;
    	// With no key type known, the factory is asked to detect the type from the buffer and
    	// password.
    	if (normalizedKeyType == -1) {
            key = cryptoFactory.createKeyInstance(privateKey, 0, ((privateKey != null) ? privateKey.length : 0), password);
        } else {
            key = cryptoFactory.createKeyInstance(normalizedKeyType, curveId, privateKey, 0, ((privateKey != null) ? privateKey.length : 0), password);
        }

        
        // A null key means the buffer could not be turned into key material, which is reported as
        // an unsupported key type.
        if (key == null) {
            ValueUtils.throwHexError(0x100001, "Unsupported key type");
            throw null;
        }

        // The hash used when no hash is named.
        int hashAlg = 28932; // default hash algorithm
        if (this.certificate.source == CT_CSR) {
	        // A request with caCertificate set is refused here, unlike generateCertificate, which
	        // issues a certificate from it.
	        if (this.caCertificate != null) {
	        	ValueUtils.throwHexError(0x100002, "External generation of certificates from CSRs is not currently supported");
	        	throw null;
	        }
        	// Only levels 0 and 2 are accepted; any other level is refused.
        	if (this.externalCryptoSettings.level != SO_INTERNAL && this.externalCryptoSettings.level != SO_EXTERNAL) {
        		ValueUtils.throwHexError(0x100002, "External generation requires external signing to be enabled too");
        		throw null;
        	}
		    int sigAlgorithm;
		    String algName = this.certificate.getPublicKeyAlgorithm();
		    if (algName != null && algName.length() > 0) {
		        int encryptionAlgorithm = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
		        if (encryptionAlgorithm == SBConstants.SB_ALGORITHM_UNKNOWN) {
		        	encryptionAlgorithm = 0;
		        }
		        // Keeps the spec's integer hashAlgorithm unless it equals SB_ALGORITHM_UNKNOWN.
		        if (this.certificate.hashAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN) {
		        	hashAlg = this.certificate.hashAlgorithm;
		        }
		        sigAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(encryptionAlgorithm, hashAlg);
		    } else {
		    	// With no algorithm name, the signature algorithm is derived from the key material
		    	// through getCertAlgorithm, with the spec's hash as fallback.
		    	sigAlgorithm = getCertAlgorithm(key, this.certificate.hashAlgorithm);
		    }
		    int keyAlgorithm = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithm);
	        TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithm);
    	    TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
    	    applyAlgorithmParams(keyAlgId, keyAlgorithm);
            applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
    	    // The supplied key is installed and kept, so generate signs with it instead of
    	    // creating one.
    	    this.certificate.certificateRequest.setPreserveKeyMaterial(true);
    	    this.certificate.certificateRequest.setKeyMaterial(key);
    		// In the request branch remote signing params are set at both allowed levels, with
    		// external hashing following externalCryptoSettings.enabled.
    		this.certificate.certificateRequest.getRemoteSigningParams().setCertificateIndex(0);
    		// External hash calculation follows externalCryptoSettings.enabled. Certificate index is always 0.
    		this.certificate.certificateRequest.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
    		this.fireIntercept(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
    		// Key size 0 is passed because the key was supplied.
    		this.certificate.certificateRequest.generate(keyAlgId, 0, certAlgId);
    		this.fireIntercept(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
        } else if (this.caCertificate == null) { // generate self-signed certificate with the given key 

        	// Self-signed path: the same level check as the request path, then algorithms from the
        	// spec's names or from the key material.
        	if (this.externalCryptoSettings.level != SO_INTERNAL && this.externalCryptoSettings.level != SO_EXTERNAL) {
        		ValueUtils.throwHexError(0x100002, "External generation requires external signing to be enabled too");
        		throw null;
        	}

        	int sigAlgorithmConstant;
        	String algName = this.certificate.publicKeyAlgorithm;
        	if (algName != null && algName.length() > 0) {
                int keyEncAlgorithmConstant = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                // A hash name that maps to SB_ALGORITHM_UNKNOWN keeps the 28932 default.
                int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                if (hashId != SBConstants.SB_ALGORITHM_UNKNOWN)
                	hashAlg = hashId;
                sigAlgorithmConstant = SBConstants.getSigAlgorithmByHashAlgorithm(keyEncAlgorithmConstant, hashAlg);
            } else {
    	        // With no algorithm name, getCertAlgorithm chooses from the key class. It turns a
    	        // hash id of 32767 into 28932 itself.
    	        sigAlgorithmConstant = getCertAlgorithm(key, CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm()));
    	    }

            int keyAlgorithm = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithmConstant);
            TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmConstant);
            TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
            applyAlgorithmParams(keyAlgId, keyAlgorithm);
            applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
    	    this.certificate.certificate.setPreserveKeyMaterial(true);
    	    this.certificate.certificate.setKeyMaterial(key);
            // Remote signing params are set on every self-signed import, not only at the external
            // level.
            this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
            this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
                            
            this.fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
            this.certificate.certificate.generate(keyAlgId, certAlgId, 0);
            this.fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
        } else { // generate a certificate signed by the CA certificate
            int keyEncAlgorithmConstant = 0;
            int sigAlgorithmConstant;
            String algName = this.certificate.publicKeyAlgorithm;
            if (algName != null && algName.length() > 0) {
                keyEncAlgorithmConstant = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
            }
        	// CA-signed path: the signature algorithm comes from the CA certificate's key
        	// algorithm, with the named hash when there is one. In that case the hash is also
        	// stored as the preferred hash.
        	if (this.certificate.getHashAlgorithm().length() > 0) {
        		int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
        		if (hashId != SBConstants.SB_ALGORITHM_UNKNOWN)
            		hashAlg = hashId;
                sigAlgorithmConstant = SBConstants.getSigAlgorithmByHashAlgorithm(caCertificate.certificate.getPublicKeyAlgorithm(), hashAlg);
                this.certificate.certificate.setPreferredHashAlgorithm(hashAlg);
        	} else {
            	sigAlgorithmConstant = SBConstants.getSigAlgorithmByKeyAlgorithm(caCertificate.certificate.getPublicKeyAlgorithm());
            }
        		
           	int algID = SBConstants.getKeyAlgorithmBySigAlgorithm(keyEncAlgorithmConstant);
            TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmConstant);
	        TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, algID);
	        applyAlgorithmParams(keyAlgId, algID);
	        applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
	        this.certificate.certificate.setPreserveKeyMaterial(true);
	        this.certificate.certificate.setKeyMaterial(key);
                	
		    // remote signing parameters are only set up for external signing
	        if (this.externalCryptoSettings.level == SO_EXTERNAL) {
	            this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
	            this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.externalCryptoSettings.enabled);
	        }
	                	
	        this.fireIntercept(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
	        this.fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
	        // The CA certificate signs a certificate carrying the supplied key, and 0 is passed as
	        // the key size.
	        this.certificate.certificate.generate(this.caCertificate.certificate, keyAlgId, certAlgId, 0);
	        this.fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
        }
    }
	
    public final byte[] exportKeyToBuffer(int format, String password) {
    	byte[] ret;
    	
    	if ((this.certificate != null) && (this.certificate.source == CT_X509)) {
	        // Maps the caller's format codes to library key formats for certificates: 7 becomes 5,
	        // 5 becomes 4, and 1, 2 and 6 pass through unchanged. Other codes are refused.
	        switch (format) {
	            case 7:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 5);
	                break;
	
	            case 5:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 4);
	                break;
	
	            case 1:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 1);
	                break;
	
	            case 2:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 2);
	                break;
	
	            case 6:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 6);
	                break;
	
	            default:
	                ValueUtils.throwError("Format not supported by X.509 private keys");
	                throw null;
	        }
    	} else if ((this.certificate != null) && (this.certificate.source == CT_CSR)) {
    	    // Requests support 1 for the plain buffer, which takes no password, 5 for PVK and 2
    	    // for PEM. Other codes are reported with 0x1B00015.
    	    switch (format) {
		        case 1:
		            ret = this.certificate.certificateRequest.saveKeyToBuffer();
		            break;
		
		        case 5:
		            ret = this.certificate.certificateRequest.saveKeyToBufferPVK(password);
		            break;
		
		        case 2:
		            ret = this.certificate.certificateRequest.saveKeyToBufferPEM(password);
		            break;

        	    default:
	                ValueUtils.throwHexError(0x1B00015, "Unsupported certificate or certificate request format");
	                throw null;
    	    }
    	} else {
            ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
            throw null;
    	}
    	return ret;
    }
    
    public final byte[] exportCertificate(int format, String password, boolean exportKey) {
    	byte[] ret = null;

    	if ((this.certificate != null) && (this.certificate.source == CT_X509)) {
            // The caller's format code is converted with CryptoMappings.encodingFormatCode before
            // any save call.
            int encodingFormat = CryptoMappings.encodingFormatCode(format);

            this.certificate.certificate.setExportKey(exportKey);
            this.fireIntercept(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);

            // PEM output optionally appends the key, saved with the caller's password, after the
            // certificate text.
            if (format == 2) {
	        	ret = exportKey
	        		? SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", encodingFormat), this.certificate.certificate.saveKeyToBuffer(password, 2))
	        		: this.certificate.certificate.saveToBuffer("", encodingFormat);
        	} else if (format == 3 && (this.pendingValue != null) && (this.pendingValue.length() > 0)) {
            	PbeCipherSelector pbSel = new PbeCipherSelector();
                if (pbSel.parseAlgorithmPair(this.pendingValue)) {
                	//PFX export with algorithm specification
                    TElMemoryStream st = new TElMemoryStream();
                    // The PFX is written to a memory stream with the two ciphers and the key
                    // derivation settings parsed from PfxAlgorithm. A non-zero result is reported
                    // with that code.
                    final int res = this.certificate.certificate.saveToStreamPFX(st, password, pbSel.primaryCipher, pbSel.secondaryCipher, 
                                    pbSel.kdf, pbSel.prf);
                    if (res != 0/*Error_NoError*/) {
                        ValueUtils.throwHexError(res, "Operation failed");
                        throw null;
                    } else {
                	    // On success the memory stream contents are read out as the returned
                	    // bytes.
                	    ret = SBStreams.streamReadAll(st);
                    }
                } else {
                    ValueUtils.throwHexError(0x1B00015, "Unsupported PFX parameters");
                    throw null;
                }
        	} else {
        		// Every other format code is passed to saveToBuffer together with the password.
        		ret = this.certificate.certificate.saveToBuffer(password, encodingFormat);
        	}
    	} else if ((this.certificate != null) && (this.certificate.source == CT_CSR)) {
            this.fireIntercept(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
            // Requests export format 1 with saveToBuffer and format 2 with saveToBufferPEM. Any
            // other code is rejected.
            if (format == 1) {
            	ret = this.certificate.certificateRequest.saveToBuffer();
            } else if (format == 2) {
            	ret = this.certificate.certificateRequest.saveToBufferPEM();
            } else {
	            ValueUtils.throwHexError(0x1B00015, "Unsupported certificate or certificate request format");
	            throw null;
            }
    	} else {
            ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
            throw null;
    	}
    	
    	return ret;
    }

    @Override
    public final String getProperty(String name)
    {
    	String ret = "";
    	
        // TempPath and PfxAlgorithm return the stored strings. Most other names handled here
        // default to an empty string.
        if (SBStrUtils.stringEquals(name, "TempPath", true))
        	ret = this.pendingName;
        else if (SBStrUtils.stringEquals(name, "SignaturePIN", true)) {
            // The PIN is read back only from a PKCS#11-backed X.509 key. Otherwise ret stays "".
            if (this.certificate != null && this.certificate.source == CT_X509
                && this.certificate.certificate != null
                && this.certificate.certificate.getKeyMaterial() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider) {
                TElCustomCryptoProvider cryptoProvider = this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider();
                TElPKCS11CryptoProvider opts = cryptoProvider instanceof TElPKCS11CryptoProvider
                    ? (TElPKCS11CryptoProvider) cryptoProvider : null;
                TElCustomCryptoProviderOptions customOpts = opts.getOptions();
                TElPKCS11CryptoProviderOptions p11Opts = customOpts instanceof TElPKCS11CryptoProviderOptions
                    ? (TElPKCS11CryptoProviderOptions) customOpts : null;

                return p11Opts.getOperationPIN();
            }
        } else if (SBStrUtils.stringEquals(name, "EncAlgorithm", true)) {
            // While encAlgorithm equals SB_ALGORITHM_UNKNOWN the property reads as an empty
            // string. Otherwise its name comes from CryptoMappings.
            if (this.encAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN)
            	ret = CryptoMappings.algorithmNameFromID(encAlgorithm);
        } else if (SBStrUtils.stringEquals(name, "PfxAlgorithm", true)) {
        	 ret = this.pendingValue;
        } else if (SBStrUtils.stringStartsWith(name, "Ext", true)) {
            // Uses the same "Ext" prefix stripping as setProperty before calling
            // getExtensionProperty.
            ret = this.getExtensionProperty(SBStrUtils.stringSubstring(name, 4));
        } else if (SBStrUtils.stringEquals(name, "PKCS11Label", true)) {
        	// The PKCS#11 label is available only for an attached X.509 certificate.
        	if (this.certificate != null && this.certificate.source == CT_X509 &&
        		this.certificate.certificate != null) {
        		ret = this.certificate.certificate.getPKCS11Label();
        	}
        } else
            return super.getProperty(name);
        
        return ret;
    }
    
    public static void applyRsaPssHash(TElAlgorithmIdentifier keyAlgId, TElAlgorithmIdentifier certAlgId, int hashAlg) {
        // Only an RSA-PSS key identifier is changed: hash, MGF hash and salt size all follow
        // hashAlg, with the salt in bytes as digest bits shifted right by 3 (a 256-bit digest
        // gives 32). The signature identifier is updated the same way only inside this branch.
        if (keyAlgId instanceof TElRSAPSSAlgorithmIdentifier) {
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setHashAlgorithm(hashAlg);
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setSaltSize(SBUtils.getDigestSizeBits(hashAlg) >> 3);
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setMGFHashAlgorithm(hashAlg);

            if (certAlgId instanceof TElRSAPSSAlgorithmIdentifier) {
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setHashAlgorithm(hashAlg);
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setSaltSize(SBUtils.getDigestSizeBits(hashAlg) >> 3);
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setMGFHashAlgorithm(hashAlg);
            }
        }
    }
    public CertificateManager(Object owner, Object component) {
        // The base class is initialised first. Then the owner becomes the event receiver when it
        // implements CertificateManagerEvents.
        super(owner, component);
        // externalSigner stays null unless the owner implements CertificateManagerEvents.
        if (owner instanceof CertificateManagerEvents) externalSigner = (CertificateManagerEvents) owner;
        // The owned specs and settings must exist before reset, which dereferences all three.
        this.pendingEntry = new CertificateSpec();
        this.altCertificate = new CertificateSpec();
        this.externalCryptoSettings = new ExternalCryptoData();
        // Sets the separator that reset copies into both specs.
        this.lineSeparator = PROP_DELIMITER;
        // reset runs only after pendingEntry, altCertificate and externalCryptoSettings exist.
        reset();
        // Runs after reset, once the object is fully wired.
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reinitialize() throws ClassNotFoundException {
        // Re-initialises the base class, then returns this object to its reset state, with nothing
        // attached and the callbacks reinstalled.
        super.reinitialize();
        reset();
    }
}
