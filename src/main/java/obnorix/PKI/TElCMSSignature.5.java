package obnorix.PKI;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBInteger;

public class TElCMSSignature extends DestructibleObject {
protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
protected TElPKCS7Signer FPKCS7Signer;
protected DestructibleObject FSubject;
protected TSBCMSSignatureState FState;
protected int FPublicKeyAlgorithm;
protected boolean FUsePSS;
protected boolean FUseCachedDigests;
protected boolean FLiberalMode;

    /**
     * Checks this signer against its subject and returns a validity value. Mismatches come back as
     * results, but EElCMSError from the algorithm checks propagates to the caller.
     */
    public final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent callback) {
        $SBCMS$$_fpc_nestedvars$869 $v = new $SBCMS$$_fpc_nestedvars$869();
        TSBInteger hashAlgorithm = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger MGFAlgorithm = new TSBInteger();
        TSBInteger SaltSize1 = new TSBInteger();
        TSBInteger TrailerField = new TSBInteger();
        TSBCMSCertificateNeededEvent tmp_callback = new TSBCMSCertificateNeededEvent();
callback.fpcDeepCopy(tmp_callback);
byte[] digest = new byte[0];
byte[] signatureValue = new byte[0];
byte[] signedDigest = new byte[0];

        TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
        // Only state ordinal 0 is validated; any other state returns csvGeneralFailure without
        // reading the signer.
        if (FState.fpcOrdinal() != 0) {
            return result;
        }
        try {
            if (FSubject instanceof TElCMSSignature)
             {
                // For a countersignature, the digest covers the subject signature's encrypted
                // digest, using this signer's digest algorithm.
                digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)(FSubject)).FPKCS7Signer.getEncryptedDigest());
            }
            else if (FSubject instanceof TElCMSTimestamp) {
                digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSTimestamp)(FSubject)).FTSTInfo);
            }
            else if (FSubject instanceof TElSignedCMSMessage) {
                // Calculate digest with caching
                if (!FUseCachedDigests) {
                                        // With caching off, an empty digest forces recomputation
                                        // below, but the result is still stored in the content
                                        // hash cache.
                                        digest = new byte[0];
                }
                else {
                    digest = ((TElSignedCMSMessage)(FSubject)).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                }
                // A null or empty cached hash counts as a miss, and only a non-empty computed
                // digest is cached under this signer's algorithm.
                if ((digest == null) || (digest.length == 0)) {
                    digest = calculateDigest(((TElSignedCMSMessage)(FSubject)).FContent);
                    if ((digest != null) && (digest.length > 0)) {
                        ((TElSignedCMSMessage)(FSubject)).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), digest);
                    }
                }
            }

            byte[] digestToVerify;
            int idx;
            //obtain authenticated attribute
            if ((FPKCS7Signer.getAuthenticatedAttributes().getCount()) > 0) {
                int count = FPKCS7Signer.getAuthenticatedAttributes().getCount();
                // The loop stops at the first messageDigest attribute. If there is none,
                // signedDigest stays empty, and the comparison below fails for any non-empty
                // digest.
                for (idx = 0; idx <= (count - 1); idx++) {
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(idx), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                        if (FPKCS7Signer.getAuthenticatedAttributes().getValue(idx).getCount() <= 0) {
                            // A messageDigest attribute with no values is treated as an empty
                            // digest.
                            signedDigest = SBUtils.emptyArray();
                        }
                        else {
                                                        signedDigest = SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(idx).getItem(0));
                        }
                        break;
                    }

                }
                //verify messageDigest attribute
                if (!(SBBufferUtils.compareContent($internalValidate$2434$decodeDigest($v, signedDigest), digest))) {
                    result = TSBCMSSignatureValidity.csvInvalid;
                    return result;
                }

                // signedDigest is reused here for the digest of the attributes as stored. It only
                // matters for the liberal retry, while the sorted encoding is what is normally
                // verified.
                signedDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                digestToVerify = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getSortedAuthenticatedAttributesPlain());
            }
            else {
                // Without authenticated attributes the signature covers the content digest
                // directly. Both copies are equal, so the liberal retry never runs.
                signedDigest = SBBufferUtils.cloneArray(digest);
                digestToVerify = SBBufferUtils.cloneArray(digest);
            }
            TElX509Certificate c = findSigningCertificate(tmp_callback);
            if (c == null) {
                result = TSBCMSSignatureValidity.csvSignerNotFound;
                return result;
            }
            TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
            try {
            // The do/while(false) lets a PSS parameter failure break out to the return with
            // csvGeneralFailure, while the finally block still frees crypt.
            do {
                TElPublicKeyCrypto crypt;
                boolean alg = false;
                // In liberal mode, an EC key paired with the RSA encryption OID is treated as
                // algorithm 21. The field keeps that value after this call.
                if ((FLiberalMode) && ((c.getKeyMaterial() instanceof TElECKeyMaterial) && (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAENCRYPTION)))) {
                    FPublicKeyAlgorithm = 21;
                    alg = true;
                }

                // An empty or absent algorithm OID, or the liberal override, selects the algorithm
                // from the numeric constant instead of the OID.
                if (((FPKCS7Signer.getDigestEncryptionAlgorithm()) == null) || ((FPKCS7Signer.getDigestEncryptionAlgorithm().length) <= 0) || (alg)) {
                    int sigAlg = FPublicKeyAlgorithm;
                    // 32767 in the field means the certificate's own public key algorithm is used.
                    if (sigAlg == 32767) {
                                                    sigAlg = c.getPublicKeyAlgorithm();
                    }
                    //DSS - let's check hash algorithm
                    if ((SBConstants.normalizeAlgorithmConstant(sigAlg) == 29698) && ((((TElDSAKeyMaterial)(c.getKeyMaterial())).getHashAlgorithm()) != (SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))) {
                        throw new EElCMSError(9223, "Invalid hash algorithm");
                    }
                    if (sigAlg == 21) {
                                                    // Algorithm 21 is refined using the hash taken from
                                                    // the signer's digest algorithm.
                                                    sigAlg = SBConstants.getSigAlgorithmByHashAlgorithm(sigAlg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));
                    }
                    crypt = factory.createInstance(sigAlg);
                    if (crypt == null) {
                        throw new EElCMSError(9248, "Unsupported algorithm: %d", sigAlg);
                    }

                }
                else {
                    crypt = factory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                    if (crypt == null) {
                        throw new EElCMSError(9248, "Unsupported algorithm: %s", SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm()));
                    }

                }
                try {
                    crypt.setKeyMaterial(c.getKeyMaterial());
                    // The input is already a digest, so the crypto object must not hash it again.
                    crypt.setInputIsHash(true);
                    crypt.setHashAlgorithm((SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false)));
                    if (crypt instanceof TElRSAPublicKeyCrypto) {
                        // In Authenticode mode, the algorithm prefix is used only when the subject
                        // is not another signature.
                        if (getAuthenticodeMode()) {
                                                        ((TElRSAPublicKeyCrypto)(crypt)).setUseAlgorithmPrefix((!(FSubject instanceof TElCMSSignature)));
                        }
                    }

                    // This cast assumes the factory returned an RSA object for this OID.
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)) {
                                                ((TElRSAPublicKeyCrypto)(crypt)).setUseAlgorithmPrefix(false);
                    }

                    // fixing RSA-PSS parameters, if necessary
                    if ((crypt instanceof TElRSAPublicKeyCrypto) && (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAPSS))) {
                        // Every PSS field is reset so that values from an earlier validation do
                        // not leak into this one.
                        TSBInteger.assign(0).fpcDeepCopy(hashAlgorithm);
                        TSBInteger.assign(0).fpcDeepCopy(SaltSize);
                        TSBInteger.assign(0).fpcDeepCopy(MGFAlgorithm);
                        TSBInteger.assign(0).fpcDeepCopy(SaltSize1);
                        TSBInteger.assign(0).fpcDeepCopy(TrailerField);
                        byte[] digestEncryptionAlgorithmParams = FPKCS7Signer.getDigestEncryptionAlgorithmParams();
                        if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, digestEncryptionAlgorithmParams, 0, (((digestEncryptionAlgorithmParams)!= null) ? digestEncryptionAlgorithmParams.length : 0), hashAlgorithm, SaltSize, MGFAlgorithm, SaltSize1, TrailerField)) {
                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                            break;
                        }

                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setSaltSize(TSBInteger.assign(SaltSize));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setTrailerField(TSBInteger.assign(TrailerField));
                                                ((TElRSAKeyMaterial)(crypt.getKeyMaterial())).setMGFAlgorithm(TSBInteger.assign(MGFAlgorithm));
                        // FUsePSS stays set on this object after validation.
                        FUsePSS = true;
                    }

                    // if a BeforeVerify event handler has been assigned, call it
                    if (FOnBeforeVerify.method.code != null) {
                        // The handler runs after all parameters are set, so it can still adjust
                        // crypt before verification.
                        FOnBeforeVerify.invoke(this, crypt);
                    }
                    signatureValue = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                    int len1 = (digestToVerify != null) ? digestToVerify.length : 0;
                    int len2 = (signatureValue != null) ? signatureValue.length : 0;
                    // map the verification outcome onto the signature validity
                    switch (crypt.verifyDetached(digestToVerify, 0, len1, signatureValue, 0, len2).fpcOrdinal()) {
                        case 0:
                            result = TSBCMSSignatureValidity.csvValid;
                            break;
                        case 1:
                            result = TSBCMSSignatureValidity.csvInvalid;
                            break;
                        case 2:
                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                            break;
                        case 3:
                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                            break;
                    }

                    //here we selectively support some broken software, which does not calculate
                    //digest when signs authenticated attributes
                    if (FLiberalMode) {
                        // The retry runs only after an invalid first result, and only when the
                        // unsorted attribute digest differs from the one already tried. Its
                        // outcome replaces the first.
                        if ((result.fpcOrdinal()) == 1 && (!(SBBufferUtils.compareContent(signedDigest, digestToVerify)))) {
                            len1 = (signedDigest != null) ? signedDigest.length : 0;
                            switch (crypt.verifyDetached(signedDigest, 0, len1, signatureValue, 0, len2).fpcOrdinal()) {
                                case 0:
                                    result = TSBCMSSignatureValidity.csvValid;
                                    break;
                                case 1:
                                    result = TSBCMSSignatureValidity.csvInvalid;
                                    break;
                                case 2:
                                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                                    break;
                                case 3:
                                    result = TSBCMSSignatureValidity.csvGeneralFailure;
                                    break;
                            }
                        }
                    }

                }
                finally {
                    SBUtils.freeAndNil(new Object[] {crypt});
                }
            }
            while(false);
            return result;
            }
            finally {
            SBUtils.freeAndNil(new Object[] {factory});
            }
        }
        finally {
        // This block runs on every exit, including exceptions, and releases the three working
        // buffers.
        byte[][] digestHolder = new byte[1][];
        ArrayHelper.initialize(digestHolder, 0);
        digestHolder[0] = digest;
        byte[][] signatureValueHolder = new byte[1][];
        ArrayHelper.initialize(signatureValueHolder, 0);
        signatureValueHolder[0] = signatureValue;
        byte[][] signedDigestHolder = new byte[1][];
        ArrayHelper.initialize(signedDigestHolder, 0);
        signedDigestHolder[0] = signedDigest;
        SBUtils.releaseArrays(digestHolder, signatureValueHolder, signedDigestHolder);
        }
    }

    /**
     * The callback is copied before being handed to internalSign.
     */
    public final void signRemote(TElX509Certificate certificate, TSBCMSRemoteSignCallback callback, boolean detachedSignature, DestructibleObject reqData, TElCustomCertStorage optionalCerts) {
        TSBCMSRemoteSignCallback tmp_callback = new TSBCMSRemoteSignCallback();
callback.fpcDeepCopy(tmp_callback);
        internalSign(certificate, optionalCerts, true, tmp_callback, detachedSignature, reqData);
    }

    public final TSBCMSAdvancedSignatureValidity validate(short flags) {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        // Delegates with no certificate-needed callback.
        return validate(null, flags);
    }

}
