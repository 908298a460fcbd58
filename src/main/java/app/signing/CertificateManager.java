package app.signing;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElBasicConstraintsExtension;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElNameConstraint;
import obnorix.Base.TElPolicyConstraintsExtension;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElQualifiedStatementsExtension;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBRSAKeyFormat;
import obnorix.Base.TSBString;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * Extension properties are set by name on the certificate or request held in the certificate
 * field.
 */
public final class CertificateManager extends ConfigPropertyHandler implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {

    public CertificateSpec certificate;
    public CertificateSpec caCertificate;
    public String pendingName;
    public int encAlgorithm;
    public String pendingValue;
    public SignEvents2 externalSigner;
    public CertificateSpec pendingEntry;
    public CertificateSpec altCertificate;
    public final ProtocolSettings2 resetter;

    // Picks the certificate algorithm for the key type; a hash algorithm of 32767 is replaced by 28932.
    public static int getCertAlgorithm(TElPublicKeyMaterial publicKey, int fallback) {
        int defaultHash = fallback;
        // The replacement applies before either normalized lookup, so both the RSA and EC paths
        // see 28932 instead of 32767.
        if (defaultHash == 32767) {
            defaultHash = 28932;
        }
        // PSS and OAEP keys map to fixed ids that ignore the hash. Only plain RSA and EC keys
        // combine with the hash.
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
        if (publicKey instanceof TElECKeyMaterial) {
            return SBConstants.getCertAlgorithmFromNormalizedAlgorithms(29701, defaultHash);
        }
        if (publicKey instanceof TElDSAKeyMaterial) {
            return 35;
        }
        if (publicKey instanceof TElEdDSAKeyMaterial) {
            return 93;
        }
        // Key types not listed here get 8, whatever the fallback hash.
        return 8;
    }

    // Sets one extension property; the name may carry a bracketed suffix ("Value", "State" or an item index).
    // A "State" of 0 removes the extension, 1 marks it critical and 2 non-critical.
    public final void setExtensionProperty(String extensionName, String value) {
        // Everything below edits this certificate or request in place.
        CertificateSpec workingCertificate = certificate;
        if (workingCertificate == null) {
            ValueUtils.throwHexError(1048578, "No certificate provided");
        }

        // source 1 holds a certificate, source 2 a certificate request
        TElCertificateExtensions extensions;
        if (workingCertificate.source == 1) {
            extensions = workingCertificate.getCertificate().getExtensions();
        } else {
            // Any source other than 1 or 2 is treated as having no certificate.
            if (workingCertificate.source != 2) {
                ValueUtils.throwHexError(1048578, "No certificate provided");
            }
            extensions = workingCertificate.certificateRequest.getExtensions();
        }

        String propertyName = extensionName;
        TSBString propertySuffix = new TSBString();
        propertySuffix.value = "";
        int indexStart = SBStrUtils.stringIndexOf(extensionName, '[');
        if (indexStart >= 1) {
            // The arithmetic treats positions as 1-based, with 0 meaning no bracket. For
            // "SubjAlternativeName[0]" (22 chars) the '[' is at 20, so the name is chars 1..19 and
            // the suffix starts at 21 with length 22-20-1 = 1, giving "0". The trailing ']' is
            // dropped, not checked.
            propertyName = SBStrUtils.stringSubstring(extensionName, 1, indexStart - 1);
            propertySuffix.value = SBStrUtils.stringSubstring(extensionName, indexStart + 1, (extensionName != null ? extensionName.length() : 0) - indexStart - 1);
        } else {
            propertySuffix.value = "";
        }

        boolean processed = false;
        boolean state = true;
        // The default of 1 is the code for the AuthKeyId group, which is the only branch that does
        // not assign exCode itself.
        int exCode = 1;

        if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertIssuer") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertSerial")) {
            processed = true;

            if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "Value")) {
                extensions.getAuthorityKeyIdentifier().setValue(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertySuffix.value, "State")) {
                // A value that does not parse is reported as an invalid name, not an invalid
                // value. Numbers other than 0, 1 and 2 change nothing here but still reach the
                // final flag update.
                try {
                    int stateValue = ValueUtils.parseIntValue(value);
                    switch (stateValue) {
                        case 0:
                            // Returns so that the flag update at the end cannot re-enable the
                            // extension from its remaining content.
                            ObnoRixHelper.setExtensionFlag(extensions, 1, false);
                            return;
                        // Cases 1 and 2 only mark criticality. Whether the extension is present is
                        // still decided by its content below.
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
                extensions.getAuthorityKeyIdentifier().setKeyIdentifier(ValueUtils.hexToBytes(value));
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertIssuer")) {
                int oldCount = extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                int itemIndex;

                if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                    // Without an index suffix a new issuer name is appended. With one, an existing
                    // entry is overwritten.
                    itemIndex = extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().add();
                } else {
                    // An out-of-range index raises inside this try and is caught below, so the
                    // caller sees "Invalid extension name". throwHexError is relied on to throw,
                    // and the return keeps itemIndex definitely assigned.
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
                    CryptoMappings.setGeneralNameFromString(extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(itemIndex), value);
                } catch (Throwable e) {
                    // Undoes the append made above when the name does not parse. With an explicit
                    // index the count is unchanged and nothing is removed.
                    if (extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > oldCount) {
                        extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().remove(extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthCertSerial")) {
                extensions.getAuthorityKeyIdentifier().setAuthorityCertSerial(ValueUtils.hexToBytes(value));
            }

            // The extension counts as present only while at least one of key id, issuer names or
            // serial is non-empty. Setting all of them empty disables it at the final flag update.
            state = (extensions.getAuthorityKeyIdentifier().getKeyIdentifier() != null && extensions.getAuthorityKeyIdentifier().getKeyIdentifier().length > 0)
                    || extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0
                    || (extensions.getAuthorityKeyIdentifier().getAuthorityCertSerial() != null && extensions.getAuthorityKeyIdentifier().getAuthorityCertSerial().length > 0);
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "SubjKeyId")) {
            processed = true;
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

            state = extensions.getSubjectKeyIdentifier().getKeyIdentifier() != null && extensions.getSubjectKeyIdentifier().getKeyIdentifier().length > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "KeyUsage")) {
            processed = true;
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
                    int usageValue = ValueUtils.parseIntValue(value);
                    // Every bit is rewritten, so bits missing from the value clear flags set
                    // earlier. For example, 5 (1+4) sets digitalSignature and keyEncipherment and
                    // clears the other seven.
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

            // With all nine usage bits clear the extension is dropped at the final flag update.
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
                // Skips the 12-char "PrivKeyValid" prefix (start 13 is 1-based).
                // "PrivKeyValidFrom" gives "From" and "PrivKeyValidTo" gives "To"; anything else
                // is rejected.
                String suffixName = SBStrUtils.stringSubstring(propertyName, 13);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "From")) {
                    extensions.getPrivateKeyUsagePeriod().setNotBefore(ValueUtils.parseDateTime(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "To")) {
                    extensions.getPrivateKeyUsagePeriod().setNotAfter(ValueUtils.parseDateTime(value));
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // Present while either end of the period is set.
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
                // Skips the 10-char "CertPolicy" prefix, so "CertPolicyURI[0]" yields "URI" for
                // policy 0.
                String suffixName = SBStrUtils.stringSubstring(propertyName, 11);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Id") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "URI") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Org") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Text") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Numbers")) {
                    int oldCount = extensions.getCertificatePolicies().getCount();
                    int itemIndex;

                    if (SBStrUtils.stringIsEmpty(propertySuffix.value)) {
                        // No index appends a new policy entry by growing the count, and the grown
                        // count is restored on failure below.
                        itemIndex = extensions.getCertificatePolicies().getCount();
                        extensions.getCertificatePolicies().setCount(itemIndex + 1);
                    } else {
                        try {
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
                            extensions.getCertificatePolicies().getPolicyInformation(itemIndex).setPolicyIdentifier(SBStrUtils.strToOID(value));
                        } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "URI")) {
                            // A URI goes into the first qualifier that already holds a CPS URI.
                            // Only if none exists is a qualifier appended, so repeated calls
                            // overwrite rather than add.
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
                            // User-notice parts go into the first qualifier without a CPS URI.
                            // This keeps Org, Text and Numbers together in one qualifier, separate
                            // from the URI qualifier.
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
                                // Numbers replace the old list instead of extending it.
                                extensions.getCertificatePolicies().getPolicyInformation(itemIndex).getPolicyQualifier(qualifierIndex).getUserNotice().setNoticeNumbersCount(0);
                                String[] numbers = SBStrUtils.stringSplit(value, ',', true);
                                int numbersLength = (numbers != null ? numbers.length : 0);
                                int idx = 0;
                                if (numbersLength - 1 >= 0) {
                                    // The do-while runs idx from 0 to numbersLength-1. "1,x,3"
                                    // yields notice numbers 1 and 3, since "x" does not parse and
                                    // is skipped.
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
                        // Restores the policy count, which removes a policy appended by this call.
                        // With an explicit index the count is already unchanged.
                        extensions.getCertificatePolicies().setCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The extension stays on as long as any policy entry exists, even if its fields are
            // empty.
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

                // No index appends a mapping; an explicit index must be below the current count.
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
                    // Drops a mapping appended by this call when the OID does not parse.
                    extensions.getPolicyMappings().setCount(oldCount);
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            state = extensions.getPolicyMappings().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "SubjAlternativeName")) {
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
                    // add() returns the new entry's index, which the name is written into next.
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
                    // Removes only the entry appended by this call; an overwritten entry keeps
                    // whatever state the failed parse left.
                    if (extensions.getSubjectAlternativeName().getContent().getCount() > oldCount) {
                        extensions.getSubjectAlternativeName().getContent().remove(extensions.getSubjectAlternativeName().getContent().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            state = extensions.getSubjectAlternativeName().getContent().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "IssuerAlternativeName")) {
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
                    // The same append-or-overwrite rule applies as for the subject alternative
                    // name.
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
                    if (extensions.getIssuerAlternativeName().getContent().getCount() > oldCount) {
                        extensions.getIssuerAlternativeName().getContent().remove(extensions.getIssuerAlternativeName().getContent().getCount() - 1);
                    }
                    ValueUtils.throwHexError(1048577, "Invalid extension value");
                }
            }

            state = extensions.getIssuerAlternativeName().getContent().getCount() > 0;
        } else if (SBStrUtils.stringStartsWith(propertyName, "BasicConstraint", true)) {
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
                // Skips the 15-char "BasicConstraint" prefix, so "BasicConstraintCA" yields "CA"
                // and "BasicConstraintPathLen" yields "PathLen".
                String suffixName = SBStrUtils.stringSubstring(propertyName, 16);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "CA")) {
                    extensions.getBasicConstraints().setCA(TypeConverter.parseBoolean(value));
                } else if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "PathLen")) {
                    TElBasicConstraintsExtension basicConstraints = extensions.getBasicConstraints();
                    long pathLen;
                    try {
                        // Parsed as a long and then narrowed to int for the setter; a parse
                        // failure reports an Int32 error.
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

            // A path length of 0 alone does not enable the extension; CA must be true or the
            // length above 0.
            state = extensions.getBasicConstraints().getCA() || extensions.getBasicConstraints().getPathLenConstraint() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "PermConstraint")) {
            processed = true;
            // Permitted and excluded subtrees share one extension and one flag code.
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
                    int oldCount = extensions.getNameConstraints().getPermittedCount();
                    int itemIndex;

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
                        extensions.getNameConstraints().setPermittedCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            // The state covers both subtree lists, so removing all permitted entries keeps the
            // extension while excluded ones remain.
            state = extensions.getNameConstraints().getPermittedCount() > 0 || extensions.getNameConstraints().getExcludedCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "ExclConstraint")) {
            processed = true;
            // Same flag code as PermConstraint, so a State of 0 here removes the permitted
            // subtrees too.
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
                        // Restores the excluded count, dropping a subtree appended by this call.
                        extensions.getNameConstraints().setExcludedCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            state = extensions.getNameConstraints().getPermittedCount() > 0 || extensions.getNameConstraints().getExcludedCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(propertyName, "InhibitPolicyMapping")) {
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

            // Any non-zero skip count enables the extension; both at 0 drops it.
            state = extensions.getPolicyConstraints().getRequireExplicitPolicy() != 0 || extensions.getPolicyConstraints().getInhibitPolicyMapping() != 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "ExtendedKeyUsage")) {
            processed = true;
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
                    int usageValue = ValueUtils.parseIntValue(value);
                    // Extended usage bits start at 512 and run to 131072. For example, 1536
                    // (512+1024) enables server and client authentication and clears the rest.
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

            // With no purpose set the extension is dropped at the final flag update.
            state = extensions.getExtendedKeyUsage().getServerAuthentication() || extensions.getExtendedKeyUsage().getClientAuthentication() || extensions.getExtendedKeyUsage().getCodeSigning() || extensions.getExtendedKeyUsage().getEmailProtection() || extensions.getExtendedKeyUsage().getTimeStamping() || extensions.getExtendedKeyUsage().getOCSPSigning() || extensions.getExtendedKeyUsage().getSmartCardLogon() || extensions.getExtendedKeyUsage().getKeyPurposeClientAuth() || extensions.getExtendedKeyUsage().getKeyPurposeKDC();
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "AuthInfoAccess")) {
            processed = true;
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
                    // Method and location share one access description at the same index. Calls
                    // without an index each append a new description.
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
                        // Drops an access description appended by this call.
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

            // The extension is dropped when no type bit remains set.
            state = extensions.getNetscapeCertType().getCertType() != 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeComment")) {
            processed = true;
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
                extensions.getNetscapeComment().setContent(value);
            }

            // The Netscape string extensions and CommonName are present exactly while their
            // content is non-empty.
            state = !SBStrUtils.stringIsEmpty(extensions.getNetscapeComment().getContent());
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "NetscapeBaseURL")) {
            processed = true;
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
                // Skips the 11-char "SubjDirAttr" prefix, so "SubjDirAttrName[0]" yields "Name"
                // for attribute 0.
                String suffixName = SBStrUtils.stringSubstring(propertyName, 12);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Name") || SBStrUtils.stringEqualsIgnoreCase(suffixName, "Value")) {
                    int oldCount = extensions.getSubjectDirectoryAttributes().getAttributes().getCount();
                    int itemIndex;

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
                            extensions.getSubjectDirectoryAttributes().getAttributes().setAttribute(itemIndex, SBStrUtils.strToOID(value));
                        } else if (extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).getCount() > 0) {
                            extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).setItem(0, ValueUtils.hexToBytes(value));
                        } else {
                            extensions.getSubjectDirectoryAttributes().getAttributes().getValue(itemIndex).add(ValueUtils.hexToBytes(value));
                        }
                    } catch (Throwable e) {
                        // Restores the attribute count, dropping an attribute appended by this
                        // call.
                        extensions.getSubjectDirectoryAttributes().getAttributes().setCount(oldCount);
                        ValueUtils.throwHexError(1048577, "Invalid extension value");
                    }
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid extension name");
                }
            }

            state = extensions.getSubjectDirectoryAttributes().getAttributes().getCount() > 0;
        } else if (SBStrUtils.stringEqualsIgnoreCase(propertyName, "OCSPNoCheck")) {
            // Unlike every other branch, processed is set only for a plain boolean value. A
            // "Value" suffix returns at once and leaves the flag untouched. "State" 1 or 2 change
            // criticality only and never enable the extension.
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
                            // This breaks rather than returns, but processed stays false, so the
                            // flag is not set back afterwards.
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
                processed = true;
                // For this extension the value itself switches it on or off. There is no content
                // to derive the state from.
                state = TypeConverter.parseBoolean(value);
            }
        } else if (SBStrUtils.stringStartsWith(propertyName, "QualifiedStatement", true)) {
            processed = true;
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
                // Skips the 18-char "QualifiedStatement" prefix, so "QualifiedStatementSSCD"
                // yields "SSCD".
                String suffixName = SBStrUtils.stringSubstring(propertyName, 19);
                if (SBStrUtils.stringEqualsIgnoreCase(suffixName, "Compliance")) {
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
                    // List entries are appended without clearing, so each call adds to the items
                    // from earlier calls.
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
                    String[] items = SBStrUtils.stringSplit(value, ';', true);
                    int itemsCount = (items != null ? items.length : 0);
                    int idx = 0;
                    if (itemsCount - 1 >= 0) {
                        do {
                            // The short names esign, eseal and web map to fixed type OIDs. Any
                            // other entry is added as given.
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

            // Only these fields count toward presence. A limit amount or exponent set on its own
            // leaves the extension disabled.
            state = extensions.getQualifiedStatements().getEuQcCompliance()
                    || !SBStrUtils.stringIsEmpty(extensions.getQualifiedStatements().getEuQcLimitValueCurrency())
                    || extensions.getQualifiedStatements().getEuQcRetentionPeriod() != 0
                    || extensions.getQualifiedStatements().getEuQcSSCD()
                    || extensions.getQualifiedStatements().getEuQcPdsLocations().getCount() > 0
                    || extensions.getQualifiedStatements().getEuQcCertTypes().getCount() > 0
                    || extensions.getQualifiedStatements().getEuQcLegislations().getCount() > 0;
        } else {
            // Any name outside the groups above is rejected before any flag changes.
            ValueUtils.throwHexError(1048577, "Invalid extension name");
        }

        // The flag is applied last, so the extension's presence follows its content. A branch that
        // only touches criticality still ends here, and clearing every field drops the extension
        // again. State 0 returns early so that this call never turns the extension back on.
        if (processed) {
            ObnoRixHelper.setExtensionFlag(extensions, exCode, state);
        }
    }

}
