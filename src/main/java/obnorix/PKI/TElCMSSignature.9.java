package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.EElDCProcessingError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;

/**
 * Signs CMS content through a PKCS#7 signer and maps X.509 chain validation results to signature
 * validities.
 */
public class TElCMSSignature extends DestructibleObject {
	protected TElPKCS7Signer FPKCS7Signer;

	/**
	 * These three fields hold the outcome of the latest validateChainWithValidator call; they are
	 * not updated if the validator throws.
	 */
	protected TSBCertificateValidity FValLastValidity;

	protected int FValLastReason;

	protected String FValLastLog;

	/**
	 * Validates the certificate as of the current time and returns one signature validity; the raw
	 * validity, reason flags and validator log are left on the owner.
	 */
	public static final TSBCMSAdvancedSignatureValidity validateChainWithValidator(ValidateChainVars v,
			TElX509Certificate cert) {
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		TSBCertificateValidity val = TSBCertificateValidity.cvOk;
		int reason = 0;

		// Single-pass block; the loop body runs exactly once.
		do {
			TElX509CertificateValidateResult lastResult = new TElX509CertificateValidateResult();

			try {
				v.Validator.validate(cert, null, true, new Date(), lastResult);
				val = lastResult.Validity;
				reason = lastResult.Reason;
			} finally {
				Object[] tmpArray = new Object[] { lastResult };
				SBUtils.freeAndNil(tmpArray);
				lastResult = (TElX509CertificateValidateResult) (tmpArray[0]);
			}

			// map the certificate validity and its reason flags to a signature validity
			switch (val.fpcOrdinal()) {
			case 0:
				result = TSBCMSAdvancedSignatureValidity.casvValid;
				break;

			case 1:
				result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				break;

			case 2:
			case 4:
				// The first matching reason bit wins, so the order of these tests sets priority:
				// reason 0x0A (bits 0x2 and 0x8) gives revoked, not expired.
				if (0 != (reason & 0x1)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
				} else if (0 != (reason & 0x2)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
				} else if (0 != (reason & 0x8)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
				} else if (0 != (reason & 0x10)) {
					result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
				} else if (0 != (reason & 0x20)) {
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
				} else if (0 != (reason & 0x40)) {
					result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				} else if (0 != (reason & 0x80)) {
					result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
				} else if (0 != (reason & 0x400)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
				} else if (0 != (reason & 0x800)) {
					result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
				} else if (val.fpcOrdinal() == 4) {
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
				} else {
					result = TSBCMSAdvancedSignatureValidity.casvUnknown;
				}
				break;

			default:
				result = TSBCMSAdvancedSignatureValidity.casvFailure;
				break;
			}
		} while (!true);

		v.owner.FValLastValidity = val;
		v.owner.FValLastReason = reason;
		v.owner.FValLastLog = v.Validator.getInternalLogger().getLog().getText();
		return result;
	}

	/**
	 * Sets the signer's signature algorithm and parameters to suit the key, then stores the
	 * encrypted digest.
	 */
	public static final void adjustAlgorithmParams(SignSubjectVars v) {
		// Cleared first so that every branch except PSS leaves no algorithm parameters behind.
		v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
		int nAlg = SBConstants.normalizeAlgorithmConstant(v.Alg);

		// Matches an RSA crypto object, or no crypto object with normalized algorithm 29697.
		if (((v.Crypto instanceof TElRSAPublicKeyCrypto) || (null == v.Crypto)
				&& (nAlg == 29697))) {
			if (v.ForcePSS == false) {
				if ((v.owner.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(
							composeHashSpecificRSASignatureAlgorithm(v, v.owner.getDigestAlgorithm()));
				} else {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
				}
			} else {
				v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));

				if (null == v.Crypto) {
					// Key format ordinals other than 2 get MGF 513 and trailer 1; format 2 takes
					// both from the key material.
					if (((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2) {
						v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(
								TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getSaltSize(),
										513, 1));
					} else {
						v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(
								TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getSaltSize(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getMGFAlgorithm(),
										((TElRSAKeyMaterial) (v.Cert.getKeyMaterial())).getTrailerField()));
					}
				} else {
					v.owner.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(
							TElRSAKeyMaterial.class, v.owner.getDigestAlgorithm(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getSaltSize(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getMGFAlgorithm(),
							((TElRSAPublicKeyCrypto) (v.Crypto)).getTrailerField()));
				}
			}
		} else if (v.Crypto instanceof TElDSAPublicKeyCrypto || (null == v.Crypto)
				&& (nAlg == 29698)) {
			v.owner.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
		} else if (v.Crypto instanceof TElECDSAPublicKeyCrypto || (null == v.Crypto)
				&& ((nAlg == 29702) || (nAlg == 29701))) {
			// The ECDSA algorithm is derived from the signer's own digest algorithm, so that must
			// be set before this call.
			TElPKCS7Signer signer = v.owner.FPKCS7Signer;
			signer.setDigestEncryptionAlgorithm(
					SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,
							SBConstants.getHashAlgorithmByOID(signer.getDigestAlgorithm()))));
		}

		// Set whichever branch ran; when no branch matches, the signature algorithm is left as it
		// was.
		v.owner.FPKCS7Signer.setEncryptedDigest(v.EncDigest);
	}

	/**
	 * Maps a hash algorithm constant to the matching RSA signature OID; values below 28929 or not
	 * listed fall back to plain rsaEncryption.
	 */
	public static final byte[] composeHashSpecificRSASignatureAlgorithm(SignSubjectVars v, int hashAlg) {
		TByteArrayConst res = null;

		if (hashAlg < 28929) {
			res = SBConstants.SB_OID_RSAENCRYPTION;
		} else if (hashAlg == 28929) {
			res = SBConstants.SB_OID_SHA1_RSAENCRYPTION;
		} else if (hashAlg == 28930) {
			res = SBConstants.SB_OID_MD5_RSAENCRYPTION;
		} else if (hashAlg == 28931) {
			res = SBConstants.SB_OID_MD2_RSAENCRYPTION;
		} else if (hashAlg == 28932) {
			res = SBConstants.SB_OID_SHA256_RSAENCRYPTION;
		} else if (hashAlg == 28933) {
			res = SBConstants.SB_OID_SHA384_RSAENCRYPTION;
		} else if (hashAlg == 28934) {
			res = SBConstants.SB_OID_SHA512_RSAENCRYPTION;
		} else if (hashAlg == 28935) {
			res = SBConstants.SB_OID_SHA224_RSAENCRYPTION;
		} else if (hashAlg == 28936) {
			res = SBConstants.SB_OID_MD4_RSAENCRYPTION;
		} else if (hashAlg == 28937) {
			res = SBConstants.SB_OID_RSASIGNATURE_RIPEMD160;
		} else if (hashAlg == 28943) {
			// The global flag picks between two OID sets for SHA-3 with RSA.
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_224_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT);
		} else if (hashAlg == 28944) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_384_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT);
		} else if (hashAlg == 28945) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_512_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT);
		} else if (hashAlg == 28946) {
			res = (!SBConstants.G_UsePrivateSHA3OIDs) ? (SBConstants.SB_OID_SHA3_256_RSAENCRYPTION)
					: (SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT);
		} else if (hashAlg == 28947) {
			res = SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT;
		} else if (hashAlg == 28948) {
			res = SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT;
		} else if (hashAlg == 28949) {
			res = SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT;
		} else if (hashAlg == 28950) {
			res = SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT;
		} else if (hashAlg == 28951) {
			res = SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT;
		} else if (hashAlg == 28952) {
			res = SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT;
		} else if (hashAlg == 28953) {
			res = SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT;
		} else if (hashAlg == 28954) {
			res = SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT;
		} else {
			res = SBConstants.SB_OID_RSAENCRYPTION;
		}

		return TByteArrayConst.assign_2(res);
	}

	// wraps the digest into a DER OCTET STRING with a single-byte length
	public static final byte[] encodeDigest(SignSubjectVars v, byte[] digest) {
		// A 32-byte digest gives a 34-byte result starting 0x04 0x20; the length byte keeps only
		// the low 8 bits.
		byte[] edigest = (byte[]) (ArrayHelper.resize(new byte[] {  }, new byte[2 + (((digest != null) ? (digest.length) : (0)))], false, true));
		edigest[0] = 4;
		edigest[1] = (byte) ((((digest != null) ? (digest.length) : (0)) & 255));
		SBBufferUtils.sbMove(digest, 0, edigest, 2, (((digest != null) ? (digest.length) : (0))));
		return edigest;
	}

	// async data is a SEQUENCE of two OCTET STRINGs: the digest and the additional data
	public static void decodeAsyncData(Class<? extends TElCMSSignature> cls, byte[] AAsyncData, byte[][] ADigest, byte[][] AAdditionalData) {
		if (AAsyncData != null && AAsyncData.length > 0) {
			TElASN1ConstrainedTag arr = new TElASN1ConstrainedTag();
			boolean doPass = false;

			try {
				// Single pass; break marks success, so falling through means the data did not
				// match.
				do {
					if (arr.loadFromBuffer(AAsyncData, 0, (((AAsyncData != null) ? (AAsyncData.length) : (0))) - (0))) {
						if (arr.getIsConstrained() && arr.getField(0).checkType((byte) 48, true)) {
							// Exactly two elements are required, and both must be OCTET STRINGs.
							if (((TElASN1ConstrainedTag) arr.getField(0)).getCount() == 2) {
								if (((TElASN1ConstrainedTag) arr.getField(0)).getField(0)
										.checkType((byte) 4, false)
										&& ((TElASN1ConstrainedTag) arr.getField(0)).getField(1)
												.checkType((byte) 4, false)) {
									// Contents are copied because the parsed tag tree is freed
									// below.
									ADigest[0] = SBBufferUtils.cloneArray((((TElASN1SimpleTag) ((TElASN1ConstrainedTag) arr
											.getField(0)).getField(0))).getContent());
									AAdditionalData[0] = SBBufferUtils.cloneArray((((TElASN1SimpleTag) ((TElASN1ConstrainedTag) arr
											.getField(0)).getField(1))).getContent());
									doPass = true;
									break;
								}
							}
						}
					}
				} while (!true);
			} finally {
				Object[] tmpArray = new Object[] { arr };
				SBUtils.freeAndNil(tmpArray);
				arr = (TElASN1ConstrainedTag) (tmpArray[0]);
			}

			if (!doPass) {
				throw new EElDCProcessingError("Invalid async state parameters");
			}
		} else {
			ADigest[0] = new byte[] {  };
			AAdditionalData[0] = new byte[] {  };
		}
	}

	/**
	 * Builds the SEQUENCE that decodeAsyncData accepts; both inputs are copied into the tags.
	 */
	public static byte[] encodeAsyncData(Class<? extends TElCMSSignature> cls, byte[] ADigest, byte[] AAdditionalData) {
		byte[] Result = new byte[] {  };
		TElASN1SimpleTag tmptag;
		TElASN1ConstrainedTag arr = new TElASN1ConstrainedTag();

		try {
			arr.setTagId((byte) 48);
			int tmpind = arr.addField(false);

			tmptag = (TElASN1SimpleTag) arr.getField(tmpind);
			tmptag.setTagId((byte) 4);
			tmptag.setContent(SBBufferUtils.cloneArray(ADigest));
			tmpind = arr.addField(false);
			tmptag = (TElASN1SimpleTag) arr.getField(tmpind);
			tmptag.setTagId((byte) 4);
			tmptag.setContent(SBBufferUtils.cloneArray(AAdditionalData));
			byte[][] buf = new byte[1][];
			ArrayHelper.initElement(buf, 0);
			buf[0] = Result;
			int[] bufSize = new int[] { 0 };
			// first call only reports the required size
			arr.saveToBuffer(buf, 0, bufSize);
			// Grow to the reported size and save again; the final resize trims to the bytes
			// actually written.
			buf[0] = (byte[]) (ArrayHelper.resize(buf[0], new byte[bufSize[0] - 0], false, true));
			arr.saveToBuffer(buf, 0, bufSize);
			Result = (byte[]) (ArrayHelper.resize(buf[0], new byte[bufSize[0] - 0], false, true));
		} finally {
			Object[] tmpArray1 = new Object[] { arr };
			SBUtils.freeAndNil(tmpArray1);
			arr = (TElASN1ConstrainedTag) (tmpArray1[0]);
		}

		return Result;
	}

	/**
	 * Returns a copy of the additional data stored in the async state; the digest part is
	 * discarded. Malformed data throws from decodeAsyncData.
	 */
	public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElCMSSignature> cls, TElDCAsyncState AState) {
		byte[] Result = new byte[] {  };
		byte[] digest = new byte[] {  };
		byte[] arr = new byte[] {  };
		byte[] asyncData = (SBDCDef.defaultDCRequestFactory().extractAdditionalData(AState));
		byte[][] tmpByteArray = new byte[1][];
		ArrayHelper.initElement(tmpByteArray, 0);
		tmpByteArray[0] = digest;
		byte[][] tmpByteArray1 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray1, 0);
		tmpByteArray1[0] = arr;
		decodeAsyncData(cls, asyncData, tmpByteArray, tmpByteArray1);
		digest = (byte[]) (tmpByteArray[0]);
		arr = (byte[]) (tmpByteArray1[0]);
		Result = (byte[]) (SBBufferUtils.cloneArray(arr));
		byte[][] tmpByteArray2 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray2, 0);
		tmpByteArray2[0] = digest;
		SBUtils.releaseArray(tmpByteArray2);
		digest = (byte[]) (tmpByteArray2[0]);
		byte[][] tmpByteArray3 = new byte[1][];
		ArrayHelper.initElement(tmpByteArray3, 0);
		tmpByteArray3[0] = arr;
		SBUtils.releaseArray(tmpByteArray3);
		arr = (byte[]) (tmpByteArray3[0]);
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
