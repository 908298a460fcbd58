/*
 * Holds the settings and results of one signature: policy fields, hash choice, signature and
 * digest bytes, the validity outcome, and the certificates, CRLs and OCSP responses used during
 * validation. Named properties, several of which have an alias, are read and written as strings
 * through getConfig and setConfig, and isConfigProperty tells which names are accepted.
 * applyValidation folds a certificate validator's result, log and used items into this object and
 * decides fullyValidated, and resetValidationState clears those results. copyFrom copies settings
 * and results between instances but leaves out context, the three used-item lists and the three
 * index arrays.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public abstract class SignatureConfig extends CloneableState {
    /**
     * May be null. When it is set and its checkTrustedLists is true, applyValidation passes every
     * used certificate to it.
     */
    public TimestampValidator context;
    public String policyName;
    public String policyTag;
    public int resultCode;
    public String errorText;
    public byte[] signatureValue;
    public byte[] digestValue;
    public String signerTag;
    /**
     * Set from CryptoMappings.validityToCode. It starts at 3, and fullyValidated cannot become
     * true while it is 3.
     */
    public int validityCode;
    public int validityReason;
    /**
     * Starts at 1; applyValidation considers full validation only when this is 0.
     */
    public int checkMode;
    public int checkFlags;
    public String validationLog;
    public Date signingTime;
    public Date validationTime;
    public Date contentTime;
    public boolean skipCertCheck;
    public boolean skipCrlCheck;
    public boolean fullyValidated;
    public byte[] digestBytes;
    public String hashAlgorithm;
    public boolean usePss;
    public String productionPlace;
    public byte[] sigPolicyHash;
    public String sigPolicyHashAlgorithm;
    public String sigPolicyId;
    public String sigPolicyUri;
    public String sigPolicyDescription;
    public String sigPolicyExplicitText;
    public int[] policyUnNumbers;
    public String sigPolicyNoticeOrganization;
    /**
     * These lists grow across applyValidation calls and are emptied only by resetValidationState;
     * copyFrom does not touch them.
     */
    public final CertificateSpecList usedCertificates;
    public final CrlStore usedCrls;
    public final OcspResponseList usedOcspResponses;
    public int[] certIndexes;
    public int[] crlIndexes;
    public int[] ocspIndexes;

    /**
     * Matches the property name without regard to case against each known name and its alias, for
     * example UsePSS or PSSUsed, and stores the value in the matching field. Any other name goes
     * to throwError.
     */
    public void setConfig(String str, String str2) {
        if (ValueUtils.equalsIgnoreCaseNullable(str, "UsePSS") || ValueUtils.equalsIgnoreCaseNullable(str, "PSSUsed")) {
            // The text is parsed into a boolean, and getConfig returns it as "True" or "False".
            usePss = TypeConverter.parseBoolean(str2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "ProductionPlace")) {
            productionPlace = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyID")) {
            sigPolicyId = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyDescription") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyDescription")) {
            sigPolicyDescription = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyHash")) {
            try {
                // Text that hexToBytes rejects is reported through throwFormatted with the
                // original value, and the underlying exception is dropped.
                sigPolicyHash = ValueUtils.hexToBytes(str2);
            } catch (Throwable th) {
                ValueUtils.throwFormatted("Invalid Byte Array value [%s]", new Object[]{str2});
                throw null;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyHashAlgorithm")) {
            sigPolicyHashAlgorithm = CodecUtils.checkHashAlgorithm(str2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyURI")) {
            sigPolicyUri = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyExplicitText") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyExplicitText")) {
            sigPolicyExplicitText = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyNoticeNumbers") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyUNNumbers")) {
            // An unparsable list quietly becomes an empty array instead of an error, unlike
            // SigPolicyHash.
            int[] parsed = new int[0];
            try {
                parsed = TypeConverter.parseIntArray(str2);
            } catch (Throwable th2) {
            }
            policyUnNumbers = parsed;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyNoticeOrganization") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyUNOrganization")) {
            sigPolicyNoticeOrganization = str2;
        } else {
            // The null test is needed because String.concat throws on a null argument, and the
            // message must still be built when the name is null.
            ValueUtils.throwError(str != null ? "Unknown config property name: ".concat(str) : "Unknown config property name: ");
            throw null;
        }
    }

    /**
     * Returns the validation results to the values the constructor gives them and empties the
     * three used-item lists, calling onClear before clearElements on each list.
     */
    public final void resetValidationState() {
        validationLog = "";
        validityCode = 3;
        validityReason = 0;
        checkMode = 1;
        checkFlags = 0;
        fullyValidated = false;
        LockableList lockableList = usedCertificates;
        lockableList.onClear();
        lockableList.clearElements();
        LockableList lockableList2 = usedCrls;
        lockableList2.onClear();
        lockableList2.clearElements();
        LockableList lockableList3 = usedOcspResponses;
        lockableList3.onClear();
        lockableList3.clearElements();
    }

    public final void setHashAlgorithm(String s) {
        // A null or empty name falls back to SHA256, the same default the constructor sets; any
        // other name goes through checkHashAlgorithm.
        hashAlgorithm = ValueUtils.isNullOrEmpty(s) ? "SHA256" : CodecUtils.checkHashAlgorithm(s);
    }

    public final String getSigPolicyHashText() {
        byte[] value = sigPolicyHash;
        // Length 0 is passed for a null hash so toHex always gets a valid count; getConfig uses
        // the same conversion for SigPolicyHash.
        return ValueUtils.toHex(value, value != null ? value.length : 0);
    }

    @Override
    public void copyFrom(CloneableState cloneableState) {
        boolean isConfig = cloneableState instanceof SignatureConfig;
        SignatureConfig data = null;
        // Any argument that is not a SignatureConfig is rejected before a field is read; an
        // instance of any subclass is accepted.
        if (!isConfig) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        if (isConfig) {
            data = (SignatureConfig) cloneableState;
        }
        policyName = data.policyName;
        policyTag = data.policyTag;
        resultCode = data.resultCode;
        errorText = data.errorText;
        signatureValue = ValueUtils.cloneBytes(data.signatureValue);
        digestValue = ValueUtils.cloneBytes(data.digestValue);
        signerTag = data.signerTag;
        validityCode = data.validityCode;
        validityReason = data.validityReason;
        checkMode = data.checkMode;
        checkFlags = data.checkFlags;
        validationLog = data.validationLog;
        signingTime = data.signingTime;
        validationTime = data.validationTime;
        contentTime = data.contentTime;
        skipCertCheck = data.skipCertCheck;
        skipCrlCheck = data.skipCrlCheck;
        fullyValidated = data.fullyValidated;
        digestBytes = ValueUtils.cloneBytes(data.digestBytes);
        hashAlgorithm = data.hashAlgorithm;
        usePss = data.usePss;
        productionPlace = data.productionPlace;
        sigPolicyHash = data.sigPolicyHash;
        sigPolicyHashAlgorithm = data.sigPolicyHashAlgorithm;
        sigPolicyId = data.sigPolicyId;
        sigPolicyUri = data.sigPolicyUri;
        sigPolicyDescription = data.sigPolicyDescription;
        sigPolicyExplicitText = data.sigPolicyExplicitText;
        policyUnNumbers = data.policyUnNumbers;
        sigPolicyNoticeOrganization = data.sigPolicyNoticeOrganization;
    }

    /**
     * Records the validity and its reason, appends the validator's log text, resets the
     * validator's logger and merges its used certificates, CRLs and OCSP responses into this
     * object's lists. It then sets fullyValidated through the source checks below. A null
     * validator skips the log and merge step, but the trusted-list and source checks still run on
     * the existing lists.
     */
    public final void applyValidation(TElX509CertificateValidator tElX509CertificateValidator, TSBCertificateValidity tSBCertificateValidity, int i) {
        this.validityCode = CryptoMappings.validityToCode(tSBCertificateValidity);
        this.validityReason = i;
        if (tElX509CertificateValidator != null) {
            String log = this.validationLog;
            String str = tElX509CertificateValidator.getInternalLogger().getLog().getText();
            // Joins the old log and the new text while allowing either to be null: a null old log
            // takes the new text, and null new text keeps the old log. For example, "A" followed
            // by "B" gives "AB".
            validationLog = log == null ? str : str != null ? log.concat(str) : log;
            tElX509CertificateValidator.getInternalLogger().reset();
            StorageCopyUtils.addCertificatesFrom(tElX509CertificateValidator.getUsedCertificates(), usedCertificates, false, true);
            StorageCopyUtils.addCrlsFrom(tElX509CertificateValidator.getUsedCRLs(), usedCrls);
            StorageCopyUtils.addOcspResponses(tElX509CertificateValidator.getUsedOCSPResponses(), usedOcspResponses);
        }
        TimestampValidator context = this.context;
        // The whole accumulated list is passed on, including entries from earlier calls, not only
        // the ones just merged.
        if (context != null && context.checkTrustedLists) {
            int size = usedCertificates.items.size();
            int i2 = 0;
            while (i2 != size) {
                this.context.addUsedCertificate(usedCertificates.getEntry(i2));
                i2++;
            }
        }
        // For example, checkMode 0 with validityCode 0 gives true and leads into the source
        // checks, while checkMode 1 or validityCode 3 gives false and skips them.
        boolean z = !(checkMode != 0 || this.validityCode == 3);
        fullyValidated = z;
        if (z) {
            // Every used certificate, CRL and OCSP response must have a source code of 1 or 2
            int size2 = usedCertificates.items.size();
            int i3 = 0;
            while (i3 != size2) {
                TElX509Certificate tElX509Certificate = usedCertificates.getEntry(i3).certificate;
                // The entry passes when its object is non-null and encodingCode of its source is
                // 1, or failing that 2; a null object fails both tests.
                if (tElX509Certificate == null || CryptoMappings.encodingCode(tElX509Certificate.getSource()) != 1) {
                    TElX509Certificate tElX509Certificate2 = usedCertificates.getEntry(i3).certificate;
                    if (tElX509Certificate2 == null || CryptoMappings.encodingCode(tElX509Certificate2.getSource()) != 2) {
                        fullyValidated = false;
                        // The first failing entry ends the method with fullyValidated false, so
                        // the later entries and the CRL and OCSP lists are not inspected.
                        return;
                    }
                }
                i3++;
            }
            int size3 = usedCrls.items.size();
            int i4 = 0;
            while (i4 != size3) {
                TElAbstractCRL tElAbstractCRL = usedCrls.getEntry(i4).crl;
                // The CRLs get the same two-code test as the certificates.
                if (tElAbstractCRL == null || CryptoMappings.encodingCode(tElAbstractCRL.getSource()) != 1) {
                    TElAbstractCRL tElAbstractCRL2 = usedCrls.getEntry(i4).crl;
                    if (tElAbstractCRL2 == null || CryptoMappings.encodingCode(tElAbstractCRL2.getSource()) != 2) {
                        fullyValidated = false;
                        return;
                    }
                }
                i4++;
            }
            int size4 = usedOcspResponses.items.size();
            int i5 = 0;
            while (i5 != size4) {
                TElOCSPResponse tElOCSPResponse = usedOcspResponses.getEntry(i5).response;
                // The OCSP responses get the same two-code test as the certificates.
                if (tElOCSPResponse == null || CryptoMappings.encodingCode(tElOCSPResponse.getSource()) != 1) {
                    TElOCSPResponse tElOCSPResponse2 = usedOcspResponses.getEntry(i5).response;
                    if (tElOCSPResponse2 == null || CryptoMappings.encodingCode(tElOCSPResponse2.getSource()) != 2) {
                        fullyValidated = false;
                        return;
                    }
                }
                i5++;
            }
        }
    }

    /**
     * Accepts the same names and aliases as setConfig. UsePSS reads back as "True" or "False",
     * SigPolicyHash as toHex text, and the notice numbers through intsToString. Any unknown name
     * goes to throwError.
     */
    public String getConfig(String str) {
        String str2;
        if (ValueUtils.equalsIgnoreCaseNullable(str, "UsePSS") || ValueUtils.equalsIgnoreCaseNullable(str, "PSSUsed")) {
            str2 = usePss ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "ProductionPlace")) {
            str2 = productionPlace;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyID")) {
            str2 = sigPolicyId;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyDescription") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyDescription")) {
            str2 = sigPolicyDescription;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyHash")) {
            byte[] bArr = sigPolicyHash;
            str2 = ValueUtils.toHex(bArr, bArr != null ? bArr.length : 0);
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyHashAlgorithm")) {
            str2 = sigPolicyHashAlgorithm;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyURI")) {
            str2 = sigPolicyUri;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyExplicitText") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyExplicitText")) {
            str2 = sigPolicyExplicitText;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyNoticeNumbers") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyUNNumbers")) {
            str2 = TypeConverter.intsToString(policyUnNumbers);
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "SigPolicyNoticeOrganization") || ValueUtils.equalsIgnoreCaseNullable(str, "PolicyUNOrganization")) {
            str2 = sigPolicyNoticeOrganization;
        } else {
            ValueUtils.throwError(str != null ? "Unknown config property name: ".concat(str) : "Unknown config property name: ");
            throw null;
        }
        return str2;
    }

    public boolean isConfigProperty(String name) {
        // Checks against the same fifteen names, aliases included, that setConfig and getConfig
        // accept.
        return ValueUtils.equalsIgnoreCaseNullable(name, "UsePSS") || ValueUtils.equalsIgnoreCaseNullable(name, "PSSUsed") || ValueUtils.equalsIgnoreCaseNullable(name, "ProductionPlace") || ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyID") ||
                ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyDescription") || ValueUtils.equalsIgnoreCaseNullable(name, "PolicyDescription") || ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyHash") || ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyHashAlgorithm") ||
                ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyURI") || ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyExplicitText") || ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeNumbers") ||
                ValueUtils.equalsIgnoreCaseNullable(name, "SigPolicyNoticeOrganization") || ValueUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText") || ValueUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers") ||
                ValueUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization");
    }

    /**
     * Strings start as empty strings rather than null, resultCode starts at -1, and validityCode
     * and checkMode take the same starting values that resetValidationState restores.
     */
    public SignatureConfig() {
        this.context = null;
        this.policyName = "";
        this.policyTag = "";
        this.resultCode = -1;
        this.errorText = "";
        this.signatureValue = ValueUtils.emptyBytes();
        this.digestValue = ValueUtils.emptyBytes();
        this.signerTag = "";
        this.validityCode = 3;
        this.validityReason = 0;
        this.checkMode = 1;
        this.checkFlags = 0;
        this.validationLog = "";
        this.signingTime = ValueUtils.zeroDate();
        this.validationTime = ValueUtils.zeroDate();
        this.contentTime = ValueUtils.zeroDate();
        this.skipCertCheck = false;
        this.skipCrlCheck = false;
        this.fullyValidated = false;
        this.digestBytes = ValueUtils.emptyBytes();
        this.hashAlgorithm = "SHA256";
        this.usePss = false;
        this.productionPlace = "";
        this.sigPolicyHash = ValueUtils.emptyBytes();
        this.sigPolicyHashAlgorithm = "";
        this.sigPolicyId = "";
        this.sigPolicyUri = "";
        this.sigPolicyDescription = "";
        this.sigPolicyExplicitText = "";
        this.policyUnNumbers = new int[0];
        this.sigPolicyNoticeOrganization = "";
        CertificateSpecList certificateList2 = new CertificateSpecList();
        this.usedCertificates = certificateList2;
        CrlStore crlStore = new CrlStore();
        this.usedCrls = crlStore;
        OcspResponseList ocspResponseList = new OcspResponseList();
        this.usedOcspResponses = ocspResponseList;
        this.certIndexes = ValueUtils.resizeInts(certIndexes, 0);
        this.crlIndexes = ValueUtils.resizeInts(crlIndexes, 0);
        this.ocspIndexes = ValueUtils.resizeInts(ocspIndexes, 0);
    }
}
