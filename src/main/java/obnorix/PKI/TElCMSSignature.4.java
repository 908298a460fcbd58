package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;

public class TElCMSSignature extends DestructibleObject {
    protected TElPKCS7Signer FPKCS7Signer;

    protected DestructibleObject FSubject;

    protected boolean FDestroyPKCS7Signer;

    protected TSBCMSSignatureState FState;

    protected int FPublicKeyAlgorithm;

    protected Date FSigningTime;

    protected byte[] FContentType;

    protected TElCMSSignaturePolicy FSignaturePolicy;

    protected TElCMSSigningCertificate FSigningCertificate;

    protected TElCMSContentHints FContentHints;

    protected byte[] FContentIdentifier;

    protected TElCMSContentReference FContentReference;

    protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;

    protected TElCMSSignerLocation FSignerLocation;

    protected TElCMSCertificateRefs FCertificateRefs;

    protected TElCustomCertStorage FCertificateValues;

    protected TElCMSRevocationRefs FRevocationRefs;

    protected ArrayList FCountersignatures;

    protected ArrayList FTimestamps;

    protected ArrayList FContentTimestamps;

    protected ArrayList FValidationTimestamps;

    protected TElPKCS7Attributes FCustomSignedAttributes;

    protected TElPKCS7Attributes FCustomUnsignedAttributes;

    protected TElCMSRevocationValues FRevocationValues;

    protected TElCMSSignerAttributes FSignerAttributes;

    protected TElCMSSignaturePolicyStore FSignaturePolicyStore;

    protected String FMimeType;

    protected boolean FUsePSS;

    protected boolean FUseCachedDigests;

    protected int FFingerprintAlgorithm;

    protected TElCustomCertStorage FInternalCertStorage;

    protected TElCustomCertStorage FInternalTrustedCertStorage;

    protected byte[] FMessageDigest;

    protected boolean FAuthenticodeMode;

    protected boolean FLiberalMode;

    protected boolean FPreserveUnsignedAttributes;

    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

    protected int FSigningOptions;

    protected TElCustomCertStorage FValCertificates;

    protected TElMemoryCRLStorage FValCRLs;

    protected ArrayList FValOCSPs;

    protected TSBCertificateValidity FValLastValidity;

    protected int FValLastReason;

    protected String FValLastLog;

    /**
     * Rebinds this object to a new owner and signer info. Every attribute, timestamp,
     * countersignature and validation collection is emptied first, so nothing from the previous
     * signer survives. Unlike the constructor, the state ends as cssSigned.
     */
    public final void updateOwner(DestructibleObject AOwnerElement, TElPKCS7Signer ASigner) {
        this.FSignaturePolicy.clear();
        this.FSigningCertificate.clear();
        this.FCustomSignedAttributes.clear();
        this.FCustomUnsignedAttributes.clear();
        this.FContentHints.setIncluded(false);
        this.FContentReference.setIncluded(false);
        this.FCommitmentTypeIndication.clear();
        this.FSignerLocation.clear();
        this.FCertificateRefs.clear();
        this.FCertificateValues.clear();
        this.FRevocationRefs.clear();
        this.FRevocationValues.clear();
        this.FSignerAttributes.clear();
        this.FSignaturePolicyStore.clear();
        this.clearTimestamps();
        this.clearValidationTimestamps();
        this.clearCountersignatures();
        this.FValCertificates.clear();
        this.FValCRLs.clear();
        this.FValOCSPs.clear();
        // releaseArrays takes one-element holders so it can replace each reference. The fields are
        // read back from the holders before they are reset to empty arrays below.
        byte[][] buf = new byte[1][];
        ArrayHelper.initArray(buf, 0);
        buf[0] = this.FContentType;
        byte[][] buf2 = new byte[1][];
        ArrayHelper.initArray(buf2, 0);
        buf2[0] = this.FContentIdentifier;
        byte[][] buf3 = new byte[1][];
        ArrayHelper.initArray(buf3, 0);
        buf3[0] = this.FMessageDigest;
        SBUtils.releaseArrays(buf, buf2, buf3);
        this.FContentType = buf[0];
        this.FContentIdentifier = buf2[0];
        this.FMessageDigest = buf3[0];
        this.FMimeType = "";
        FPKCS7Signer.reset();
        FPKCS7Signer.assign(ASigner);
        FSubject = AOwnerElement;
        FState = TSBCMSSignatureState.cssSigned;
        FPublicKeyAlgorithm = 32767;
        FSigningTime = SBDateUtils.dateTimeFromOADate(0);
        FContentType = SBUtils.emptyArray();
        FContentIdentifier = SBUtils.emptyArray();
        FMessageDigest = SBUtils.emptyArray();
        this.FUsePSS = false;
        this.FFingerprintAlgorithm = 28932;
        this.FInternalCertStorage = null;
        this.FInternalTrustedCertStorage = null;
        this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        // This must come after assign(ASigner): it overwrites the placeholder set above with the
        // algorithm of the newly copied signer.
        this.FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID((FPKCS7Signer.getDigestEncryptionAlgorithm()));
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        FValLastLog = "";
        // Runs last so that it sees the fully reset state and the assigned signer.
        this.adjustSignerInfo();
    }

    /**
     * Validates against a fresh storage filled with every certificate in the owning message. Both
     * storages exist only for the length of this call. Every failure, including a missing message,
     * leaves through rethrow.
     */
    public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator validator, short options) {
        try {
            if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
                SBCMS.tickCounter();
            }
            TElSignedCMSMessage message = getMessage();
            if (message == null) {
                throw new EElCMSError(9251, "No signed message found");
            }
            TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
            try {
                TElMemoryCertStorage trustedStorage = new TElMemoryCertStorage(null);
                try {
                    // These fields are published so that certificate lookups made during
                    // internalValidate, including findSigningCertificate, can see the certificates
                    // pulled from the message. Each finally block nulls its field once the storage
                    // is freed, so nothing keeps a freed storage after validate returns or throws.
                    FInternalCertStorage = certStorage;
                    FInternalTrustedCertStorage = trustedStorage;
                    message.extractAllCertificates(certStorage);
                    // With a null validator, the validator is not prepared and null is passed on
                    // to internalValidate.
                    if (validator != null) {
                        prepareValidator(message, validator, options);
                    }
                    // child elements report back through these handlers, which are looked up by name
                    TSBCMSCertificateNeededEvent certificateNeeded = new TSBCMSCertificateNeededEvent(this,
                            "handleChildrenCertificateNeeded",
                            new Class[]{DestructibleObject.class, TElCertificateLookup.class});
                    TSBCMSCertificateTrustedEvent certificateTrusted = new TSBCMSCertificateTrustedEvent(this,
                            "handleChildrenIsCertificateTrusted",
                            new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBBoolean.class});
                    TSBCMSCRLNeededEvent crlNeeded = new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded",
                            new Class[]{DestructibleObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class});
                    TSBCMSOCSPResponseNeededEvent ocspResponseNeeded = new TSBCMSOCSPResponseNeededEvent(this,
                            "handleChildrenOCSPResponseNeeded",
                            new Class[]{DestructibleObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class});
                    TSBCMSItemValidatedEvent itemValidated = new TSBCMSItemValidatedEvent(this,
                            "handleChildrenItemValidated",
                            new Class[]{DestructibleObject.class, TSBCMSItemType.class, DestructibleObject.class,
                                    TSBBoolean.class});
                    return internalValidate(certStorage, trustedStorage, certificateNeeded, certificateTrusted,
                            crlNeeded, ocspResponseNeeded, itemValidated, options, validator);
                } finally {
                    Object[] lByRefParam = { trustedStorage };
                    SBUtils.freeAndNil(lByRefParam);
                    trustedStorage = (TElMemoryCertStorage) lByRefParam[0];
                    FInternalTrustedCertStorage = null;
                }
            } finally {
                Object[] lByRefParam = { certStorage };
                SBUtils.freeAndNil(lByRefParam);
                certStorage = (TElMemoryCertStorage) lByRefParam[0];
                FInternalCertStorage = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A new signature owns its signer, defaults to SHA-256 and starts unsigned. The liberal mode
     * is on by default.
     */
    public TElCMSSignature(DestructibleObject AOwnerElement) {
        FPKCS7Signer  = new TElPKCS7Signer();
        FPKCS7Signer .setDigestAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256));

        FSubject = AOwnerElement;
        FDestroyPKCS7Signer = true;

        FState = TSBCMSSignatureState.cssUnsigned;
        // 32767 is the value calculateDigest treats as "no algorithm found"; here it marks the key
        // algorithm as not yet known.
        FPublicKeyAlgorithm = 32767;
        FSigningTime = SBDateUtils.dateTimeFromOADate(0);
        FContentType = SBUtils.emptyArray();
        FSignaturePolicy  = new TElCMSSignaturePolicy();
        FSigningCertificate  = new TElCMSSigningCertificate();
        FContentHints  = new TElCMSContentHints();
        FContentIdentifier = SBUtils.emptyArray();
        FContentReference  = new TElCMSContentReference();
        FCommitmentTypeIndication  = new TElCMSCommitmentTypeIndication();
        FSignerLocation  = new TElCMSSignerLocation();

        FCertificateRefs  = new TElCMSCertificateRefs();
        FCertificateValues  = new TElMemoryCertStorage(null);
        FRevocationRefs  = new TElCMSRevocationRefs();
        FCountersignatures  = new ArrayList();
        FTimestamps  = new ArrayList();
        FContentTimestamps  = new ArrayList();
        FValidationTimestamps  = new ArrayList();
        FCustomSignedAttributes  = new TElPKCS7Attributes();
        FCustomUnsignedAttributes  = new TElPKCS7Attributes();
        FRevocationValues  = new TElCMSRevocationValues();
        FSignerAttributes  = new TElCMSSignerAttributes();
        FSignaturePolicyStore  = new TElCMSSignaturePolicyStore();
        FMimeType = "";
        FUsePSS = false;
        FUseCachedDigests = false;
        FFingerprintAlgorithm = 28932;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FMessageDigest = SBUtils.emptyArray();
        FAuthenticodeMode = false;
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        // Default signing options: signing time, message digest and content type attributes are
        // inserted, and the certificate is put into both the message and the attributes.
        FSigningOptions = (SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType | SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage | SBCMS.csoCompareRDNAsStrings | SBCMS.csoCheckATSHashIndexElements | SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode);

        FValCertificates  = new TElMemoryCertStorage();
        FValCRLs  = new TElMemoryCRLStorage();
        FValOCSPs  = new ArrayList();

        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        FValLastLog = "";

        adjustSignerInfo();
    }

    /**
     * Timestamps added here are marked as content timestamps, unlike those from addTimestamp.
     * Returns the index reported by the list.
     */
    public final int addContentTimestamp(byte[] timestamp) {
        int ret = 0;
        TElCMSTimestamp t = new TElCMSTimestamp((this), timestamp);
        t.FTimestampType = TSBCMSTimestampType.cvtContent;
        ret = FContentTimestamps.add_2(t);
        return ret;
    }

    /**
     * The countersignature is created with this signature as its owner, so findSigningCertificate
     * can climb from it to here.
     */
    public final int addCountersignature(byte[] signature) {
        int ret = 0;
        TElCMSSignature sig = new TElCMSSignature((this), signature);

        ret = FCountersignatures.add_2(sig);
        return ret;
    }

    public final int addTimestamp(byte[] timestamp) {
        int ret = 0;
        TElCMSTimestamp ts = new TElCMSTimestamp((this), timestamp);

        ret = FTimestamps.add_2(ts);
        return ret;
    }

    public final byte[] calculateDigest(byte[] pbOID, byte[] pbContent) {
        byte[] Result = {};
        int hashAlg = 0;
        TElHashFunction hf = null;
        // Progress is reported as zero before hashing and as complete afterwards. A false result
        // from either call aborts through the cancellation exception. Null content counts as
        // length 0.
        if (!this.doProgress((pbContent != null) ? pbContent.length : 0, (long) (0))) {
            raiseCancelledByUserException();
        }
        // Resolution order: the OID as a hash algorithm, then as a signature algorithm mapped to
        // its hash. If both give 32767, the hash function is built straight from the OID.
        hashAlg = SBConstants.getHashAlgorithmByOID(pbOID);
        if (hashAlg == 32767) {
            hashAlg = SBConstants.getSigAlgorithmByOID(pbOID);
            if (hashAlg != 32767) {
                hashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlg);
            }
        }
        if (hashAlg == 32767) {
            hf = new TElHashFunction(pbOID, (TElCustomCryptoProvider) null);
        } else {
            hf = new TElHashFunction(hashAlg, (TElCustomCryptoProvider) null);
        }
        try {
            hf.update(pbContent, 0, (pbContent != null) ? pbContent.length : 0);
            Result = hf.finish();
        } finally {
            Object[] lByRefParam = { hf };
            SBUtils.freeAndNil(lByRefParam);
            hf = (TElHashFunction) lByRefParam[0];
        }
        if (!this.doProgress((pbContent != null) ? pbContent.length : 0,
                ((pbContent != null) ? pbContent.length : 0))) {
            raiseCancelledByUserException();
        }
        return Result;
    }

    /**
     * Returns the first certificate found in the owner chain. Only if that search fails and a
     * handler is set is the callback asked, using a lookup built from the signer's issuer
     * identifier. It can still return null.
     */
    public final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent cb) {
        FindSigningCertificateVars nestedVars = new FindSigningCertificateVars();
        TSBCMSCertificateNeededEvent callback = new TSBCMSCertificateNeededEvent();
        // The callback is copied into a local before use.
        cb.fpcDeepCopy(callback);
        nestedVars.self = this;

        TElX509Certificate Result = null;

        TElCMSTimestamp ac = null;
        DestructibleObject e = this;
        // walk up the owner chain until a storage holding the signing certificate is found
        while (true) {
            // The search climbs the owner chain: a signature checks its own certificate values, a
            // timestamp its certificates, and a signed message its certificates and then its cert
            // storage. Any other owner, including null, ends the walk.
            if (e instanceof TElCMSSignature) {
                Result = findCertInStorage(nestedVars, ((TElCMSSignature) e).getCertificateValues());
                if (Result == null) {
                    // This is the temporary storage of this object, not of e, and it is non-null
                    // only while validate is running.
                    if (FInternalCertStorage != null) {
                        Result = findCertInStorage(nestedVars, FInternalCertStorage);
                        if (Result != null) {
                            break;
                        }
                    }
                    e = ((TElCMSSignature) e).FSubject;
                    continue;
                }
            } else if (e instanceof TElCMSTimestamp) {
                ac = (TElCMSTimestamp) e;
                Result = findCertInStorage(nestedVars, ac.getCertificates());
                if (Result == null) {
                    e = ac.FSubject;
                    continue;
                }
            } else if (e instanceof TElSignedCMSMessage) {
                Result = findCertInStorage(nestedVars, ((TElSignedCMSMessage) e).getCertificates());
                if (Result == null) {
                    Result = findCertInStorage(nestedVars, ((TElSignedCMSMessage) e).getCertStorage());
                }
            }
            break;
        }
        if ((Result == null) && (callback.method.handler != null)) {
            TElCertificateLookup lookup = new TElCertificateLookup(null);
            try {
                lookup.setOptions((short) 2);

                // With csoCompareRDNAsStrings set, option 4 is added on top of the base option 2.
                if (((FSigningOptions & SBCMS.csoCompareRDNAsStrings) == SBCMS.csoCompareRDNAsStrings)) {
                  lookup.setOptions((short)((short)(lookup.getOptions()) | (short)( 4)));
                }

                // An issuer identified by subject key identifier is matched on that. Otherwise it
                // is matched on issuer name and serial number.
                if (FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
                    lookup.setCriteria(128);
                    lookup.setSubjectKeyIdentifier(
                            FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                } else {
                    lookup.setCriteria(1025);
                    lookup.getIssuerRDN().assign(FPKCS7Signer.getIssuer().getIssuer());
                    lookup.setSerialNumber(FPKCS7Signer.getIssuer().getSerialNumber());
                }

                Result = callback.invoke(nestedVars.self, lookup);
            } finally {
                // The lookup is freed whether or not the callback throws.
                Object[] lByRefParam = { lookup };
                SBUtils.freeAndNil(lByRefParam);
                lookup = (TElCertificateLookup) lByRefParam[0];
            }
        }
        return Result;
    }

    /**
     * The signing method in the parameters chooses the route. Only the PKCS1 route uses the
     * certificate and storage. The result is returned through State[0] by the chosen routine, and
     * any other method throws.
     */
    public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage CertStorage,
            TElDCParameters Parameters, TElDCAsyncState[] State) {
        byte[] preHashBuffer = SBUtils.emptyArray();
        switch (Parameters.getAsyncSignMethod().fpcOrdinal()) {
            case 0:
                initiateAsyncSignPKCS1(Certificate, CertStorage, Parameters, preHashBuffer, State);
                break;
            case 1:
                initiateAsyncSignPKCS7(Parameters, preHashBuffer, State);
                break;
            default:
                throw new EElCMSError(
                        "Unsupported async signing method");
        }
    }
}
