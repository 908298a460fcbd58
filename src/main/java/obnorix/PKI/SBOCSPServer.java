/*
 * Builds DER-encoded parts of an OCSP server reply: a signature over response data, a SHA-1 hash
 * of a certificate's public key, algorithm identifiers, names, a nonce extension and the outer
 * response wrapper. The static methods share no state and are linked only through the byte arrays
 * they return; for example, an encoded basic response is passed to writeResponse as its Response
 * argument. Encoders gather component byte arrays, encode them with SBASN1.writeArraySequence, and
 * then release the component buffers. Where the output size is unknown, a method calls the writer
 * twice: the first call reports the needed length and the second fills a buffer of that size.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBSHA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public final class SBOCSPServer {

	public static int osoIncludeVersion = 1;

	/**
	 * Signs Data with the key material of SigningCert, using the public-key implementation that
	 * the factory creates for Algorithm, and returns the detached signature bytes.
	 */
	public static final byte[] calculateSignature(byte[] Data, int Algorithm,
			TElX509Certificate SigningCert) {
		byte[] result;
		result = new byte[0];
		TElPublicKeyCrypto pkc;
		TElPublicKeyCryptoFactory PKCFactory = new TElPublicKeyCryptoFactory(
				null);
		try {
			pkc = PKCFactory.createInstance(Algorithm);
		} finally {
			Object[] tempObject = new Object[] { PKCFactory };
			SBUtils.freeAndNil(tempObject);
			PKCFactory = (TElPublicKeyCryptoFactory) tempObject[0];
		}
		// If no implementation exists for Algorithm, signing is skipped and the empty array is
		// returned.
		if (pkc != null) {
			try {
				// The implementation hashes Data itself, so callers pass the raw data rather than
				// a digest.
				pkc.setInputIsHash(false);
				// The certificate's key material is cast to the concrete class that matches pkc,
				// so a certificate whose key type differs from Algorithm throws ClassCastException
				// here.
				if (pkc instanceof TElRSAPublicKeyCrypto) {
					((TElRSAPublicKeyCrypto) pkc)
							.setKeyMaterial((TElRSAKeyMaterial) SigningCert
									.getKeyMaterial());
					((TElRSAPublicKeyCrypto) pkc).setUseAlgorithmPrefix(true);
				} else if (pkc instanceof TElDSAPublicKeyCrypto) {
					((TElDSAPublicKeyCrypto) pkc)
							.setKeyMaterial((TElDSAKeyMaterial) SigningCert
									.getKeyMaterial());
				} else if (pkc instanceof TElDHPublicKeyCrypto) {
					((TElDHPublicKeyCrypto) pkc)
							.setKeyMaterial((TElDHKeyMaterial) SigningCert
									.getKeyMaterial());
				} else if (pkc instanceof TElECDSAPublicKeyCrypto) {
					((TElECDSAPublicKeyCrypto) pkc)
							.setKeyMaterial((TElECKeyMaterial) SigningCert
									.getKeyMaterial());
				} else if (pkc instanceof TElSRPPublicKeyCrypto) {
					((TElSRPPublicKeyCrypto) pkc)
							.setKeyMaterial((TElSRPKeyMaterial) SigningCert
									.getKeyMaterial());
				} else if (pkc instanceof TElElGamalPublicKeyCrypto) {
					((TElElGamalPublicKeyCrypto) pkc)
							.setKeyMaterial((TElElGamalKeyMaterial) SigningCert
									.getKeyMaterial());
				} else {
					pkc.setKeyMaterial(SigningCert.getKeyMaterial());
				}
				int signLen;
				// The first call reserves zero output bytes and only reports how many bytes the
				// signature needs.
				signLen = pkc.signDetached(Data, 0, (Data != null) ? Data.length
						: 0, result, 0, 0);
				result = (byte[]) ArrayHelper.resize(result, new byte[signLen],
						false, true);
				// The second call fills the sized buffer and overwrites signLen with the count
				// actually written; the next resize trims to that count, so if 72 bytes were
				// reserved and 70 written, 70 are returned.
				signLen = pkc.signDetached(Data, 0, (Data != null) ? Data.length
						: 0, result, 0, signLen);
				result = (byte[]) ArrayHelper.resize(result,
						new byte[signLen], false, true);
			} finally {
				// pkc is freed even when signing throws.
				Object[] tempObject2 = new Object[] { pkc };
				SBUtils.freeAndNil(tempObject2);
				pkc = (TElPublicKeyCrypto) tempObject2[0];
			}
		}
		return result;
	}

	/**
	 * Hashes the certificate's raw public-key blob with SHA-1 and returns the 20-byte digest.
	 */
	public static final byte[] publicKeyHash(TElX509Certificate cert) {
		byte[] result = new byte[0];
		byte[][] b;
		b = new byte[1][];
		ArrayHelper.clear(b, 0);
		// The blob is returned through the single slot of b.
		cert.getPublicKeyBlob(b);
		byte[] blob = b[0];
		result = sha1Digest(blob);
		b = new byte[1][];
		ArrayHelper.clear(b, 0);
		b[0] = blob;
		// The blob is released only after the digest has been computed from it.
		SBUtils.releaseArray(b);
		return result;
	}

	public static final byte[] sha1Digest(byte[] msg) {
		byte[] result = new byte[0];
		TMessageDigest160 d;
		d = new TMessageDigest160();
		// The SHA-1 result is deep-copied into d before it is converted to bytes.
		SBSHA.hashSHA1(msg).fpcDeepCopy(d);
		result = SBBufferUtils.digestToBinary160(d);
		return result;
	}

	/**
	 * Encodes an algorithm identifier as SEQUENCE { OID, parameters }, choosing the parameters
	 * from the type of EncParams and from the algorithm that the OID maps to.
	 */
	public static final byte[] writeHashAlgorithm(byte[] AlgorithmOID,
			TElPublicKeyMaterial EncParams) {
		byte[] result = new byte[0];
		byte[][] arr = new byte[0][];
		ArrayHelper.clear(arr, 0);
		byte[][] params = new byte[0][];
		ArrayHelper.clear(params, 0);
		try {
			byte[][] tmp = new byte[2][];
			ArrayHelper.clear(tmp, 0);
			arr = (byte[][]) ArrayHelper.resize(arr, tmp, false, true);
			arr[0] = SBASN1.writeOID(AlgorithmOID);
			int k;
			// DSA key material contributes a nested SEQUENCE of its P, Q and G integers.
			if (EncParams instanceof TElDSAKeyMaterial) {
				k = 3;
				byte[][] tmp2 = new byte[k][];
				ArrayHelper.clear(tmp2, 0);
				params = (byte[][]) ArrayHelper.resize(params, tmp2, false, true);
				params[0] = SBASN1.writeInteger(
						((TElDSAKeyMaterial) EncParams).getP(), (byte) 2);
				params[1] = SBASN1.writeInteger(
						((TElDSAKeyMaterial) EncParams).getQ(), (byte) 2);
				params[2] = SBASN1.writeInteger(
						((TElDSAKeyMaterial) EncParams).getG(), (byte) 2);
				arr[1] = SBASN1.writeArraySequence(params);
			} else if (SBConstants.getSigAlgorithmByOID(AlgorithmOID) == 11) {
				arr[1] = TElRSAKeyMaterial.writePSSParams(
						((TElRSAKeyMaterial) EncParams).getClass(),
						((TElRSAKeyMaterial) EncParams).getHashAlgorithm(),
						((TElRSAKeyMaterial) EncParams).getSaltSize(),
						((TElRSAKeyMaterial) EncParams).getMGFAlgorithm(),
						((TElRSAKeyMaterial) EncParams).getTrailerField());
			} else if (SBConstants.getSigAlgorithmByOID(AlgorithmOID) == 12) {
				arr[1] = TElRSAKeyMaterial.writeOAEPParams(
						((TElRSAKeyMaterial) EncParams).getClass(),
						((TElRSAKeyMaterial) EncParams).getHashAlgorithm(),
						((TElRSAKeyMaterial) EncParams).getMGFAlgorithm(),
						((TElRSAKeyMaterial) EncParams).getStrLabel());
			} else {
				// Every other case writes an ASN.1 NULL as the parameters.
				arr[1] = SBASN1.writeNULL();
			}
			// The sequence is encoded before its components are released.
			result = SBASN1.writeArraySequence(arr);
			byte[][] oidRef = new byte[1][];
			ArrayHelper.clear(oidRef, 0);
			oidRef[0] = arr[0];
			byte[][] paramsRef = new byte[1][];
			ArrayHelper.clear(paramsRef, 0);
			paramsRef[0] = arr[1];
			SBUtils.releaseArrays(oidRef, paramsRef);
			arr[0] = oidRef[0];
			arr[1] = paramsRef[0];
			// params holds three entries only after the DSA branch has run, so P, Q and G are
			// released only in that case.
			if (params.length == 3) {
				byte[][] pRef = new byte[1][];
				ArrayHelper.clear(pRef, 0);
				pRef[0] = params[0];
				byte[][] qRef = new byte[1][];
				ArrayHelper.clear(qRef, 0);
				qRef[0] = params[1];
				byte[][] gRef = new byte[1][];
				ArrayHelper.clear(gRef, 0);
				gRef[0] = params[2];
				SBUtils.releaseArrays(pRef, qRef, gRef);
				params[0] = pRef[0];
				params[1] = qRef[0];
				params[2] = gRef[0];
			}
		} finally {
			ArrayHelper.clear(new byte[0][], 0);
			ArrayHelper.clear(new byte[0][], 0);
		}
		return result;
	}

	/**
	 * Serialises a distinguished name through an ASN.1 tag into a byte array that is exactly the
	 * encoded length.
	 */
	public static final byte[] writeName(TElRelativeDistinguishedName Name) {
		byte[] result;
		result = new byte[0];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {
			Name.saveToTag(tag);
			byte[][] buf;
			int[] len;
			len = new int[1];
			buf = new byte[1][];
			ArrayHelper.clear(buf, 0);
			buf[0] = result;
			// The first save writes into an empty buffer and only reports the required length in
			// len.
			tag.saveToBuffer(buf, len = new int[] { 0 });
			result = buf[0];
			result = (byte[]) ArrayHelper.resize(result, new byte[len[0]],
					false, true);
			buf = new byte[1][];
			ArrayHelper.clear(buf, 0);
			buf[0] = result;
			// The second save fills the buffer sized from the first pass, and the result is
			// trimmed to the length it reports.
			tag.saveToBuffer(buf, len);
			result = (byte[]) ArrayHelper.resize(buf[0], new byte[len[0]],
					false, true);
		} finally {
			Object[] tempObject = new Object[] { tag };
			SBUtils.freeAndNil(tempObject);
			tag = (TElASN1ConstrainedTag) tempObject[0];
		}
		return result;
	}

	/**
	 * Wraps Nonce as a list holding one extension: SEQUENCE { SEQUENCE { nonce OID, OCTET STRING
	 * Nonce } }.
	 */
	public static final byte[] writeNonce(byte[] Nonce) {
		byte[] result = new byte[0];
		byte[][] arr = new byte[0][];
		ArrayHelper.clear(arr, 0);
		try {
			byte[][] tmp = new byte[2][];
			ArrayHelper.clear(tmp, 0);
			arr = (byte[][]) ArrayHelper.resize(arr, tmp, false, true);
			arr[0] = SBASN1.writeOID(TByteArrayConst
					.assign_2(SBOCSPCommon.SB_OCSP_OID_NONCE));
			arr[1] = SBASN1.writeOctetString(Nonce);
			byte[] ret = SBASN1.writeArraySequence(arr);
			byte[][] outer = new byte[1][];
			ArrayHelper.clear(outer, 0);
			// The single outer slot receives the inner extension, which is then encoded as the
			// one-element outer SEQUENCE.
			outer = (byte[][]) ArrayHelper.resize(arr, outer, false, true);
			outer[0] = ret;
			result = SBASN1.writeArraySequence(outer);
		} finally {
			ArrayHelper.clear(new byte[0][], 0);
		}
		return result;
	}

	/**
	 * Builds SEQUENCE { ENUMERATED Status, explicit-tagged SEQUENCE { basic-response OID, OCTET
	 * STRING Response } }, leaving out the second element when Response is null or empty.
	 */
	public static final byte[] writeResponse(int Status, byte[] Response) {
		byte[] result = new byte[0];
		byte[][] arr = new byte[0][];
		ArrayHelper.clear(arr, 0);
		byte[] mte = new byte[0];
		byte[] ret = new byte[0];
		try {
			byte[][] pair = new byte[2][];
			ArrayHelper.clear(pair, 0);
			byte[][] tmp = (byte[][]) ArrayHelper.resize(arr, pair, false,
					true);
			arr = tmp;
			mte = (byte[]) ArrayHelper.resize(mte, new byte[3], false, true);
			// ENUMERATED tag, length 1, status value
			mte[0] = 10;
			mte[1] = 1;
			// Only the low 8 bits of Status are kept; for example, Status 3 encodes as the bytes
			// 0A 01 03.
			mte[2] = (byte) ((byte) Status);
			if (Response != null && Response.length > 0) {
				arr[0] = SBASN1.writeOID(TByteArrayConst
						.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
				arr[1] = SBASN1.writeOctetString(Response);
				ret = SBASN1.writeArraySequence(arr);
				// The OID and response SEQUENCE is wrapped in an explicit tag before it joins the
				// outer sequence.
				ret = SBASN1.writeExplicit(ret);
				byte[][] oidRef = new byte[1][];
				ArrayHelper.clear(oidRef, 0);
				oidRef[0] = arr[0];
				byte[][] dataRef = new byte[1][];
				ArrayHelper.clear(dataRef, 0);
				dataRef[0] = arr[1];
				SBUtils.releaseArrays(oidRef, dataRef);
				arr[0] = oidRef[0];
				arr[1] = dataRef[0];
				// arr is emptied so that the outer sequence is rebuilt with the status at index 0.
				arr = new byte[0][];
				ArrayHelper.clear(arr, 0);
			}
			byte[][] single = new byte[1][];
			ArrayHelper.clear(single, 0);
			tmp = (byte[][]) ArrayHelper.resize(arr, single, false, true);
			arr = tmp;
			arr[0] = mte;
			if (Response != null && Response.length > 0) {
				byte[][] extended = new byte[2][];
				ArrayHelper.clear(extended, 0);
				tmp = (byte[][]) ArrayHelper.resize(arr, extended, false, true);
				arr = tmp;
				arr[1] = ret;
			}
			result = SBASN1.writeArraySequence(arr);
			byte[][] statusRef = new byte[1][];
			ArrayHelper.clear(statusRef, 0);
			statusRef[0] = arr[0];
			SBUtils.releaseArray(statusRef);
			arr[0] = statusRef[0];
			// The length of arr is 2 only when a response body was added, so only then is the
			// second element released.
			if (arr.length == 2) {
				byte[][] contentRef = new byte[1][];
				ArrayHelper.clear(contentRef, 0);
				contentRef[0] = arr[1];
				SBUtils.releaseArray(contentRef);
				arr[1] = contentRef[0];
			}
		} finally {
			// mte and ret are released even when encoding throws.
			ArrayHelper.clear(new byte[0][], 0);
			byte[][] mteRef = new byte[1][];
			ArrayHelper.clear(mteRef, 0);
			mteRef[0] = mte;
			byte[][] retRef = new byte[1][];
			ArrayHelper.clear(retRef, 0);
			retRef[0] = ret;
			SBUtils.releaseArrays(mteRef, retRef);
			mte = mteRef[0];
			ret = retRef[0];
		}
		return result;
	}

}
