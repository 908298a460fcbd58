/*
 * Converts between KMIP managed-object wrappers (certificate, symmetric, private and public key
 * objects) and the library's key material classes, in both directions, and adds small lookups for
 * encoder content type, object-type codes and raw object bytes. The get methods read a key block's
 * algorithm code, key format type and key value class, then pick a material class and load it. The
 * set methods pick a format type (a branch default when keyFormat is 0 or less), attach a
 * plaintext or transparent key value, and stamp algorithm and bit length. Many encoders are driven
 * by a two-call pattern: a size query with an empty buffer, then a fill call with a buffer of that
 * size. The methods keep no state between calls; on failure, partly built objects go to
 * SBUtils.freeAndNil before an EElKMIPError is thrown, while getObjectBytes returns whatever it
 * has.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBMath;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBKeyStoreFormat;
import obnorix.Base.TSBMathProgressFunc;
import obnorix.Base.TSBRSAKeyFormat;

/**
 * Holds only static helpers; an instance carries no fields of its own, and the constructor just
 * runs the base constructor.
 */
public class TElKMIPUtils extends TSBBaseObject {
	static {
		// The helper called from the static initializer has an empty body, so loading the class
		// sets nothing up.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElKMIPUtils() {
		super();
	}

	/**
	 * Parses the certificate object's bytes into a TElX509Certificate owned by the caller. Only
	 * certificate type 1 is accepted, which is the type setCertificate writes, and any other type
	 * throws before parsing starts. A null value is passed on with a length of 0 instead of being
	 * dereferenced here.
	 */
	public static TElX509Certificate getCertificate(TElKMIPCertificateObject obj) {
		if (obj.getCertificateType() != 1) {
			throw new EElKMIPError("Illegal certificate format type");
		}

		TElX509Certificate cert = new TElX509Certificate(null);
		byte[] sValue = obj.getCertificateValue();
		cert.loadFromBuffer(sValue, 0, sValue != null ? sValue.length : 0);

		// A parse that yields no key material counts as invalid data; the certificate is handed to
		// SBUtils.freeAndNil first, so the caller never receives a half-loaded object.
		if (cert.getKeyMaterial() == null) {
			{
				Object stackTempObject_0 = cert;
				SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
				cert = (TElX509Certificate) stackTempObject_0;
			}
			throw new EElKMIPError("Invalid certificate data");
		}

		return cert;
	}

	/**
	 * Chooses by the encoder's runtime class, testing JSON, then XML, then TTLV. An encoder of any
	 * other class, or null (instanceof is false for null), yields the empty string.
	 */
	public static String getEncoderContentType(TElKMIPEncoder encoder) {
		String result = "";

		if (encoder instanceof TElKMIPJSONEncoder) {
			result = TElKMIPJSONEncoder.getContentType();
		} else if (encoder instanceof TElKMIPXMLEncoder) {
			result = TElKMIPXMLEncoder.getContentType();
		} else if (encoder instanceof TElKMIPTTLVEncoder) {
			result = TElKMIPTTLVEncoder.getContentType();
		}

		return result;
	}

	/**
	 * Returns one byte array for the object's payload, chosen first by object class and then by
	 * the class of its key block's value. Wrapped values give their wrapped key, plaintext values
	 * their key material, opaque objects their data value, and transparent values either a raw
	 * field or a freshly encoded blob. When no branch matches, or an encoder fails or throws, the
	 * array from SBUtils.emptyArray is returned; a getter that returns null makes the result null.
	 */
	public static byte[] getObjectBytes(TElKMIPObject obj) {
		byte[] result = SBUtils.emptyArray();

		if (obj instanceof TElKMIPCertificateObject) {
			result = ((TElKMIPCertificateObject) obj).getCertificateValue();
		} else if (obj instanceof TElKMIPSymmetricKeyObject) {
			// The key value is fetched again for each class test; the first class that matches
			// decides the branch, and an unmatched value class leaves the empty array.
			if (((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue()).getKey();
			} else if (((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
				result = ((TElKMIPPlaintextKeyValue) ((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue())
						.getKeyMaterial();
			} else if (((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentSymmetricKeyValue) {
				result = ((TElKMIPTransparentSymmetricKeyValue) ((TElKMIPSymmetricKeyObject) obj).getKeyBlock().getKeyValue())
						.getKey();
			}
		} else if (obj instanceof TElKMIPPrivateKeyObject) {
			if (((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue()).getKey();
			} else if (((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
				result = ((TElKMIPPlaintextKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue()).getKeyMaterial();
			} else if (((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPrivateKeyValue) {
				// A transparent RSA private value has eight separate components; they are joined
				// into one private key blob by TElRSAKeyMaterial, which is created here only as an
				// encoder and released afterwards.
				TElRSAKeyMaterial rsa0 = new TElRSAKeyMaterial();

				try {
					// outputBufSize is an in/out size holder: set to zero, filled by the size
					// query with the length needed, then overwritten by the fill call with the
					// length actually written.
					TSBInteger outputBufSize = new TSBInteger();
					TSBInteger.assign(0).fpcDeepCopy(outputBufSize);
					TElKMIPTransparentRSAPrivateKeyValue rsaValue = (TElKMIPTransparentRSAPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj)
							.getKeyBlock().getKeyValue();
					// Each component is read once and reused for both encoder calls; a null
					// component is passed with a length of 0.
					byte[] modulus = rsaValue.getModulus();
					byte[] publicExponent = rsaValue.getPublicExponent();
					byte[] privateExponent = rsaValue.getPrivateExponent();
					byte[] p = rsaValue.getP();
					byte[] q = rsaValue.getQ();
					byte[] primeExponentP = rsaValue.getPrimeExponentP();
					byte[] primeExponentQ = rsaValue.getPrimeExponentQ();
					byte[] crtCoefficient = rsaValue.getCRTCoefficient();
					byte[] dummy = new byte[0];
					// first call only reports the required buffer size
					rsa0.encodePrivateKey(modulus, 0, modulus != null ? modulus.length : 0, publicExponent, 0,
							publicExponent != null ? publicExponent.length : 0, privateExponent, 0,
							privateExponent != null ? privateExponent.length : 0, p, 0, p != null ? p.length : 0, q, 0,
							q != null ? q.length : 0, primeExponentP, 0, primeExponentP != null ? primeExponentP.length : 0,
							primeExponentQ, 0, primeExponentQ != null ? primeExponentQ.length : 0, crtCoefficient, 0,
							crtCoefficient != null ? crtCoefficient.length : 0, dummy, 0, outputBufSize);
					// dummy is empty, so this produces a buffer of exactly the length the size
					// query reported, for example 1190 bytes when the query stores 1190.
					byte[] outputBuf = (byte[]) ArrayHelper.resizeArray(dummy, new byte[TSBInteger.assign(outputBufSize)],
							false, true);

					// Only a true return from the fill call sets result; a false return keeps the
					// empty array.
					if (rsa0.encodePrivateKey(modulus, 0, modulus != null ? modulus.length : 0, publicExponent, 0,
							publicExponent != null ? publicExponent.length : 0, privateExponent, 0,
							privateExponent != null ? privateExponent.length : 0, p, 0, p != null ? p.length : 0, q, 0,
							q != null ? q.length : 0, primeExponentP, 0, primeExponentP != null ? primeExponentP.length : 0,
							primeExponentQ, 0, primeExponentQ != null ? primeExponentQ.length : 0, crtCoefficient, 0,
							crtCoefficient != null ? crtCoefficient.length : 0, outputBuf, 0, outputBufSize)) {
						// The buffer is cut to the length the fill call reported and passed
						// through SBBufferUtils.cloneArray before it becomes the result.
						result = SBBufferUtils.cloneArray((byte[]) ArrayHelper.resizeArray(outputBuf,
								new byte[TSBInteger.assign(outputBufSize)], false, true));
					}
				} catch (Throwable e) {
				}

				{
					// Runs whether encoding succeeded or threw, since the catch above discards the
					// exception; the RSA encoder object is then released.
					Object stackTempObject_0 = rsa0;
					SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
					rsa0 = (TElRSAKeyMaterial) stackTempObject_0;
				}
			} else if (((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDSAPrivateKeyValue) {
				// A transparent DSA private value stores p, q, g and x but not the public value y,
				// and the DSA encoder needs y, so y is computed from g, x and p first.
				TElDSAKeyMaterial dsa0 = new TElDSAKeyMaterial();

				try {
					byte[] g = ((TElKMIPTransparentDSAPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock()
							.getKeyValue()).getG();
					byte[] x = ((TElKMIPTransparentDSAPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock()
							.getKeyValue()).getX();
					byte[] p = ((TElKMIPTransparentDSAPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock()
							.getKeyValue()).getP();
					byte[] q = ((TElKMIPTransparentDSAPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock()
							.getKeyValue()).getQ();
					// Each big integer is created through a single-element array that SBMath uses
					// as an out-parameter, and every one of the four must be passed to lDestroy in
					// the finally block below.
					TLInt[] tmpA = new TLInt[1];
					SBMath.lCreate(tmpA);
					TLInt gInt = tmpA[0];
					TLInt[] tmpB = new TLInt[1];
					SBMath.lCreate(tmpB);
					TLInt xInt = tmpB[0];
					TLInt[] tmpC = new TLInt[1];
					SBMath.lCreate(tmpC);
					TLInt pInt = tmpC[0];
					TLInt[] tmpD = new TLInt[1];
					SBMath.lCreate(tmpD);
					TLInt yInt = tmpD[0];
					byte[] y;

					try {
						TLInt[] tmpE = new TLInt[] { gInt };
						// The converter receives the integer inside an array and may put a
						// different object back, so each slot is read back into its local; q is
						// not converted because y does not depend on it.
						SBMath.pointerToLInt(tmpE, g, 0, g != null ? g.length : 0);
						gInt = tmpE[0];
						TLInt[] tmpF = new TLInt[] { xInt };
						SBMath.pointerToLInt(tmpF, x, 0, x != null ? x.length : 0);
						xInt = tmpF[0];
						TLInt[] tmpG = new TLInt[] { pInt };
						SBMath.pointerToLInt(tmpG, p, 0, p != null ? p.length : 0);
						pInt = tmpG[0];
						// public value y = g^x mod p
						TLInt[] tmpH = new TLInt[] { yInt };
						// Worked example with small numbers: g = 2, x = 3, p = 11 gives 2^3 = 8,
						// and 8 mod 11 = 8, so y = 8.
						SBMath.lmModPower(gInt, xInt, pInt, tmpH,
								new TSBMathProgressFunc(), null, false);
						yInt = tmpH[0];
						// The output buffer is sized at four bytes per unit of yInt.Length, so a
						// Length of 32 gives 128 bytes; lIntToPointer writes into it and its
						// result is read back from tmpI.
						byte[] yBuf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[yInt.Length << 2], false, true);
						byte[][] tmpI = new byte[1][];
						ArrayHelper.initArray(tmpI, 0);
						tmpI[0] = yBuf;
						SBMath.lIntToPointer(yInt, tmpI);
						y = tmpI[0];
					} finally {
						// The four integers are destroyed on every path, including when conversion
						// or exponentiation throws; y survives as the byte array that
						// lIntToPointer produced.
						SBMath.lDestroy(new TLInt[] { pInt });
						SBMath.lDestroy(new TLInt[] { gInt });
						SBMath.lDestroy(new TLInt[] { xInt });
						SBMath.lDestroy(new TLInt[] { yInt });
					}

					// Same size-query-then-fill pattern as RSA, except the DSA encoder takes its
					// buffer and size as single-element arrays, so both are read back after each
					// call.
					TSBInteger workBufSize = new TSBInteger();
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					byte[][] tmpJ = new byte[1][];
					ArrayHelper.initArray(tmpJ, 0);
					tmpJ[0] = new byte[0];
					int[] tmpK = new int[] { workBufSize.value };
					// The encoder's argument order is p, q, g, y, x, which differs from the order
					// the values were read in.
					dsa0.encodePrivateKey(p, 0, p != null ? p.length : 0, q, 0, q != null ? q.length : 0, g, 0,
							g != null ? g.length : 0, y, 0, y != null ? y.length : 0, x, 0, x != null ? x.length : 0, tmpJ,
							0, tmpK);
					workBufSize.value = tmpK[0];
					byte[] workBuf = (byte[]) ArrayHelper.resizeArray(tmpJ[0], new byte[TSBInteger.assign(workBufSize)],
							false, true);
					byte[][] tmpL = new byte[1][];
					ArrayHelper.initArray(tmpL, 0);
					tmpL[0] = workBuf;
					int[] tmpM = new int[] { workBufSize.value };
					// The boolean from the fill call decides whether result is set; false leaves
					// the empty array.
					boolean encoded = dsa0.encodePrivateKey(p, 0, p != null ? p.length : 0, q, 0, q != null ? q.length : 0,
							g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0, x, 0, x != null ? x.length : 0,
							tmpL, 0, tmpM);
					workBuf = tmpL[0];
					workBufSize.value = tmpM[0];

					if (encoded) {
						result = SBBufferUtils.cloneArray((byte[]) ArrayHelper.resizeArray(workBuf,
								new byte[TSBInteger.assign(workBufSize)], false, true));
					}
				} catch (Throwable e) {
				}

				{
					// The DSA encoder object is released on both the success and the exception
					// path.
					Object stackTempObject_1 = dsa0;
					SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
					dsa0 = (TElDSAKeyMaterial) stackTempObject_1;
				}
			} else if (((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPrivateKeyValue) {
				// Only the private scalar D is returned; the recommended curve stored beside it in
				// the value is not part of the bytes.
				result = ((TElKMIPTransparentECPrivateKeyValue) ((TElKMIPPrivateKeyObject) obj).getKeyBlock().getKeyValue()).getD();
			}
		} else if (obj instanceof TElKMIPPublicKeyObject) {
			if (((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue()).getKey();
			} else if (((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
				result = ((TElKMIPPlaintextKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue()).getKeyMaterial();
			} else if (((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPublicKeyValue) {
				// Encodes modulus and public exponent under the RSA encryption OID, again as a
				// size query with the empty dummy buffer followed by a fill call.
				TElRSAKeyMaterial rsa0 = new TElRSAKeyMaterial();

				try {
					TSBInteger outputBufSize = new TSBInteger();
					TSBInteger.assign(0).fpcDeepCopy(outputBufSize);
					byte[] dummy = new byte[0];
					rsa0.encodePublicKey(
							((TElKMIPTransparentRSAPublicKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue())
									.getModulus(),
							((TElKMIPTransparentRSAPublicKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue())
									.getPublicExponent(),
							TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), dummy, outputBufSize, false);
					byte[] outputBuf = (byte[]) ArrayHelper.resizeArray(dummy, new byte[TSBInteger.assign(outputBufSize)],
							false, true);

					// The fill pass calls the getters again, so it encodes the same modulus and
					// exponent as the size query only while the key value is left unchanged
					// between the two calls.
					if (rsa0.encodePublicKey(
							((TElKMIPTransparentRSAPublicKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue())
									.getModulus(),
							((TElKMIPTransparentRSAPublicKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue())
									.getPublicExponent(),
							TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), outputBuf, outputBufSize, false)) {
						result = SBBufferUtils.cloneArray((byte[]) ArrayHelper.resizeArray(outputBuf,
								new byte[TSBInteger.assign(outputBufSize)], false, true));
					}
				} catch (Throwable e) {
				}

				{
					// The RSA encoder object is released whether or not encoding succeeded.
					Object stackTempObject_2 = rsa0;
					SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
					rsa0 = (TElRSAKeyMaterial) stackTempObject_2;
				}
			} else if (((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPublicKeyValue) {
				// The Q string field is returned as it is, with no curve information added.
				result = ((TElKMIPTransparentECPublicKeyValue) ((TElKMIPPublicKeyObject) obj).getKeyBlock().getKeyValue())
						.getQString();
			}
		} else if (obj instanceof TElKMIPSplitKeyObject) {
			// Split keys give bytes only for wrapped and plaintext values; any other value class
			// leaves the empty array.
			if (((TElKMIPSplitKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPSplitKeyObject) obj).getKeyBlock().getKeyValue()).getKey();
			} else if (((TElKMIPSplitKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
				result = ((TElKMIPPlaintextKeyValue) ((TElKMIPSplitKeyObject) obj).getKeyBlock().getKeyValue()).getKeyMaterial();
			}
		} else if (obj instanceof TElKMIPSecretDataObject) {
			// Secret data gives bytes only when its value is wrapped; any other value class falls
			// through to the empty array.
			if (((TElKMIPSecretDataObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPSecretDataObject) obj).getKeyBlock().getKeyValue()).getKey();
			}
		} else if (obj instanceof TElKMIPOpaqueObject) {
			result = ((TElKMIPOpaqueObject) obj).getDataValue();
		} else if (obj instanceof TElKMIPPGPKeyObject) {
			// PGP keys follow the same wrapped-or-plaintext rule as split keys.
			if (((TElKMIPPGPKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPWrappedKeyValue) {
				result = ((TElKMIPWrappedKeyValue) ((TElKMIPPGPKeyObject) obj).getKeyBlock().getKeyValue()).getKey();
			} else if (((TElKMIPPGPKeyObject) obj).getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
				result = ((TElKMIPPlaintextKeyValue) ((TElKMIPPGPKeyObject) obj).getKeyBlock().getKeyValue()).getKeyMaterial();
			}
		}

		return result;
	}

	/**
	 * Translates one numeric object-type code into another: 1 through 4 map to themselves, 7 maps
	 * to 5, and every other input, including 5, 6 and negatives, maps to 0. For example
	 * getObjectType(7) returns 5 and getObjectType(6) returns 0.
	 */
	public static short getObjectType(int objType) {
		short result = 0;

		switch (objType) {
		case 1:
			result = 1;
			break;

		case 2:
			result = 2;
			break;

		case 3:
			result = 3;
			break;

		case 4:
			result = 4;
			break;

		case 7:
			result = 5;
			break;

		default:
			result = 0;
			break;
		}

		return result;
	}

	/**
	 * Builds key material from a private key object. The algorithm code picks the material class,
	 * the key format type picks how it is loaded, and a value class that does not fit the format
	 * type throws. Each algorithm branch ends with a check that the loaded key reports a positive
	 * bit length. The returned material belongs to the caller.
	 */
	public static TElPublicKeyMaterial getPrivateKey(TElKMIPPrivateKeyObject privObj) {
		TElPublicKeyMaterial result = null;
		int alg = privObj.getKeyBlock().getCryptographicAlgorithm();

		// Inference covers only the four transparent classes; a plaintext or wrapped value with
		// algorithm 0 keeps 0 and ends in the default branch's error.
		if (alg == 0) {
			if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPrivateKeyValue) {
				alg = 4;
			} else if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDSAPrivateKeyValue) {
				alg = 5;
			} else if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPrivateKeyValue) {
				alg = 26;
			} else if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDHPrivateKeyValue) {
				alg = 13;
			}
		}

		// Code 4 builds RSA material, 5 DSA, 13 DH, and 6, 14 or 26 EC, matching the codes the
		// inference above assigns to each transparent class.
		switch (alg) {
		case 4:
			result = new TElRSAKeyMaterial();

			// Failures inside this try that are Exceptions reach the catch below, which releases
			// result and throws a new EElKMIPError carrying the original message.
			try {
				((TElRSAKeyMaterial) result).setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);
				((TElRSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfRaw);

				switch (privObj.getKeyBlock().getKeyFormatType()) {
				case 1:
				case 3:
				case 4:
					// Format types 1, 3 and 4 share this path; only 4 switches the store format to
					// PKCS#8, so 1 and 3 both load as raw PKCS#1.
					if (privObj.getKeyBlock().getKeyFormatType() == 4) {
						((TElRSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfPKCS8);
					}

					// These format types need a plaintext value, whose key material is loaded as
					// the secret; the break leaves the switch, and any other value class throws.
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
						byte[] dummy = ((TElKMIPPlaintextKeyValue) privObj.getKeyBlock().getKeyValue()).getKeyMaterial();
						((TElRSAKeyMaterial) result).loadSecret(dummy, 0, dummy != null ? dummy.length : 0);
						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				// Format type 10 needs a transparent RSA value: its components are encoded into
				// one blob with the two-call pattern, and that blob is loaded back into the same
				// object with loadSecret.
				case 10:
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPrivateKeyValue) {
						// Starting the size at zero with an empty buffer makes the first
						// encodePrivateKey call a size query.
						TSBInteger workBufSize = new TSBInteger();
						TSBInteger.assign(0).fpcDeepCopy(workBufSize);
						TElKMIPTransparentRSAPrivateKeyValue rsaValue = (TElKMIPTransparentRSAPrivateKeyValue) privObj
								.getKeyBlock().getKeyValue();
						byte[] modulus = rsaValue.getModulus();
						byte[] publicExponent = rsaValue.getPublicExponent();
						byte[] privateExponent = rsaValue.getPrivateExponent();
						byte[] p = rsaValue.getP();
						byte[] q = rsaValue.getQ();
						byte[] primeExponentP = rsaValue.getPrimeExponentP();
						byte[] primeExponentQ = rsaValue.getPrimeExponentQ();
						byte[] crtCoefficient = rsaValue.getCRTCoefficient();
						byte[] dummy = new byte[0];
						((TElRSAKeyMaterial) result).encodePrivateKey(modulus, 0, modulus != null ? modulus.length : 0,
								publicExponent, 0, publicExponent != null ? publicExponent.length : 0, privateExponent, 0,
								privateExponent != null ? privateExponent.length : 0, p, 0, p != null ? p.length : 0, q, 0,
								q != null ? q.length : 0, primeExponentP, 0,
								primeExponentP != null ? primeExponentP.length : 0, primeExponentQ, 0,
								primeExponentQ != null ? primeExponentQ.length : 0, crtCoefficient, 0,
								crtCoefficient != null ? crtCoefficient.length : 0, dummy, 0, workBufSize);
						byte[] workBuf = (byte[]) ArrayHelper.resizeArray(dummy, new byte[TSBInteger.assign(workBufSize)],
								false, true);

						// On success the buffer is cut to the reported size and loaded as the
						// secret; a false return means the components could not be encoded and
						// raises 'Invalid Key Value'.
						if (((TElRSAKeyMaterial) result).encodePrivateKey(modulus, 0, modulus != null ? modulus.length : 0,
								publicExponent, 0, publicExponent != null ? publicExponent.length : 0, privateExponent, 0,
								privateExponent != null ? privateExponent.length : 0, p, 0, p != null ? p.length : 0, q, 0,
								q != null ? q.length : 0, primeExponentP, 0,
								primeExponentP != null ? primeExponentP.length : 0, primeExponentQ, 0,
								primeExponentQ != null ? primeExponentQ.length : 0, crtCoefficient, 0,
								crtCoefficient != null ? crtCoefficient.length : 0, workBuf, 0, workBufSize)) {
							((TElRSAKeyMaterial) result).loadSecret((byte[]) ArrayHelper.resizeArray(workBuf,
									new byte[TSBInteger.assign(workBufSize)], false, true), 0,
									TSBInteger.assign(workBufSize));
						} else {
							throw new EElKMIPError("Invalid Key Value");
						}
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				// A load that leaves getBits() at zero or below is rejected even though no loader
				// threw.
				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				// The partly loaded RSA material is released before the error is rethrown, so
				// nothing half-built escapes.
				Object stackTempObject_0 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
				result = (TElPublicKeyMaterial) stackTempObject_0;
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// DSA material is always stored raw; format type 1 loads a plaintext secret directly, and
		// format type 8 first rebuilds a full private key from the transparent fields.
		case 5:
			result = new TElDSAKeyMaterial();

			try {
				((TElDSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfRaw);

				switch (privObj.getKeyBlock().getKeyFormatType()) {
				case 1:
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
						byte[] dummy = ((TElKMIPPlaintextKeyValue) privObj.getKeyBlock().getKeyValue()).getKeyMaterial();
						((TElDSAKeyMaterial) result).loadSecret(dummy, 0, dummy != null ? dummy.length : 0);
						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				case 8:
					// As in getObjectBytes, the transparent value lacks y, so y = g^x mod p is
					// computed before encoding; the encoded blob is then loaded into result
					// instead of being returned.
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDSAPrivateKeyValue) {
						byte[] g = ((TElKMIPTransparentDSAPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getG();
						byte[] x = ((TElKMIPTransparentDSAPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getX();
						byte[] p = ((TElKMIPTransparentDSAPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getP();
						byte[] q = ((TElKMIPTransparentDSAPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getQ();
						TLInt[] tmpA = new TLInt[1];
						SBMath.lCreate(tmpA);
						TLInt gInt = tmpA[0];
						TLInt[] tmpB = new TLInt[1];
						SBMath.lCreate(tmpB);
						TLInt xInt = tmpB[0];
						TLInt[] tmpC = new TLInt[1];
						SBMath.lCreate(tmpC);
						TLInt pInt = tmpC[0];
						TLInt[] tmpD = new TLInt[1];
						SBMath.lCreate(tmpD);
						TLInt yInt = tmpD[0];
						byte[] y;

						try {
							TLInt[] tmpE = new TLInt[] { gInt };
							SBMath.pointerToLInt(tmpE, g, 0, g != null ? g.length : 0);
							gInt = tmpE[0];
							TLInt[] tmpF = new TLInt[] { xInt };
							SBMath.pointerToLInt(tmpF, x, 0, x != null ? x.length : 0);
							xInt = tmpF[0];
							TLInt[] tmpG = new TLInt[] { pInt };
							SBMath.pointerToLInt(tmpG, p, 0, p != null ? p.length : 0);
							pInt = tmpG[0];
							// public value y = g^x mod p
							TLInt[] tmpH = new TLInt[] { yInt };
							SBMath.lmModPower(gInt, xInt, pInt, tmpH,
									new TSBMathProgressFunc(), null, false);
							yInt = tmpH[0];
							byte[] yBuf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[yInt.Length << 2], false,
									true);
							byte[][] tmpI = new byte[1][];
							ArrayHelper.initArray(tmpI, 0);
							tmpI[0] = yBuf;
							SBMath.lIntToPointer(yInt, tmpI);
							y = tmpI[0];
						} finally {
							// All four integers are destroyed before the encoding calls run, even
							// if conversion or exponentiation throws.
							SBMath.lDestroy(new TLInt[] { pInt });
							SBMath.lDestroy(new TLInt[] { gInt });
							SBMath.lDestroy(new TLInt[] { xInt });
							SBMath.lDestroy(new TLInt[] { yInt });
						}

						// Same two-call encoding through single-element arrays as in
						// getObjectBytes, with the size and buffer read back after each call.
						TSBInteger workBufSize = new TSBInteger();
						TSBInteger.assign(0).fpcDeepCopy(workBufSize);
						byte[][] tmpJ = new byte[1][];
						ArrayHelper.initArray(tmpJ, 0);
						tmpJ[0] = new byte[0];
						int[] tmpK = new int[] { workBufSize.value };
						((TElDSAKeyMaterial) result).encodePrivateKey(p, 0, p != null ? p.length : 0, q, 0,
								q != null ? q.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0, x,
								0, x != null ? x.length : 0, tmpJ, 0, tmpK);
						workBufSize.value = tmpK[0];
						byte[] workBuf = (byte[]) ArrayHelper.resizeArray(tmpJ[0], new byte[TSBInteger.assign(workBufSize)],
								false, true);
						byte[][] tmpL = new byte[1][];
						ArrayHelper.initArray(tmpL, 0);
						tmpL[0] = workBuf;
						int[] tmpM = new int[] { workBufSize.value };
						// A false return from the fill call becomes 'Invalid Key Value'; true
						// loads the blob, trimmed to the reported size, with loadSecret.
						boolean encoded = ((TElDSAKeyMaterial) result).encodePrivateKey(p, 0, p != null ? p.length : 0, q,
								0, q != null ? q.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0,
								x, 0, x != null ? x.length : 0, tmpL, 0, tmpM);
						workBuf = tmpL[0];
						workBufSize.value = tmpM[0];

						if (encoded) {
							((TElDSAKeyMaterial) result).loadSecret((byte[]) ArrayHelper.resizeArray(workBuf,
									new byte[TSBInteger.assign(workBufSize)], false, true), 0,
									TSBInteger.assign(workBufSize));
						} else {
							throw new EElKMIPError("Invalid Key Value");
						}
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_1 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_1;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// DH accepts only format type 12 with a transparent DH value; p, g and x are set directly,
		// with no encoding step and no store format.
		case 13:
			result = new TElDHKeyMaterial();

			try {
				switch (privObj.getKeyBlock().getKeyFormatType()) {
				case 12:
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDHPrivateKeyValue) {
						((TElDHKeyMaterial) result).setP(
								((TElKMIPTransparentDHPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getP());
						((TElDHKeyMaterial) result).setG(
								((TElKMIPTransparentDHPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getG());
						((TElDHKeyMaterial) result).setX(
								((TElKMIPTransparentDHPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getX());
						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				// The positive-bit-length check also applies to DH, after p, g and x have been
				// set.
				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_2 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_2;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// Algorithm codes 6, 14 and 26 all build EC material; 26 is also the code inference
		// assigns to a transparent EC value.
		case 6:
		case 14:
		case 26:
			result = new TElECKeyMaterial();

			try {
				switch (privObj.getKeyBlock().getKeyFormatType()) {
				// Plaintext EC key bytes carry no curve, so the curve comes from the value's
				// 'Cryptographic Domain Parameters' attribute; a missing attribute and an unmapped
				// curve both end in 'Unknown Recommended Curve'.
				case 1:
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
						TElKMIPAttributesList attr0 = ((TElKMIPPlaintextKeyValue) privObj.getKeyBlock().getKeyValue())
								.getAttributes();
						TElKMIPAttribute attr0a = attr0.getItemByName("Cryptographic Domain Parameters", 0);
						// A missing attribute is folded into -1, the same value the check below
						// treats as an unknown curve, so one test covers both cases.
						int attr0aC = attr0a == null
								? -1 : SBKMIPCommon.ellipticCurveFromKMIP(
								((TElKMIPCryptographicDomainParametersAttribute) attr0a).getRecommendedCurve());

						if (!(attr0aC != -1)) {
							throw new EElKMIPError("Unknown Recommended Curve");
						}

						((TElECKeyMaterial) result).setCurve(attr0aC);
						byte[] rsa0m = ((TElKMIPPlaintextKeyValue) privObj.getKeyBlock().getKeyValue()).getKeyMaterial();
						((TElECKeyMaterial) result).loadSecret(rsa0m, 0, rsa0m != null ? rsa0m.length : 0);
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

					break;

				// Format types 14, 16 and 20 take a transparent EC private value; its recommended
				// curve is mapped and checked, then the curve and D are set directly.
				case 14:
				case 16:
				case 20:
					if (privObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPrivateKeyValue) {
						int rsa0m = SBKMIPCommon.ellipticCurveFromKMIP(
								((TElKMIPTransparentECPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getRecommendedCurve());

						if (!(rsa0m != -1)) {
							throw new EElKMIPError("Unknown Recommended Curve");
						}

						((TElECKeyMaterial) result).setCurve(rsa0m);
						((TElECKeyMaterial) result)
								.setD(((TElKMIPTransparentECPrivateKeyValue) privObj.getKeyBlock().getKeyValue()).getD());
						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				// EC material with no usable length after setting the curve and D is rejected
				// here.
				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_3 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_3 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_3;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		default:
			// Any algorithm code not listed, including 0 when inference found no transparent
			// class, ends here.
			throw new EElKMIPError("Illegal algorithm for private key");

		}

		return result;
	}

	/**
	 * Mirrors getPrivateKey for public key objects, with the same algorithm inference and material
	 * classes but with public loaders and other transparent format types: 11 for RSA, 9 for DSA,
	 * 13 for DH and 15, 17 or 21 for EC. The returned material belongs to the caller, and any
	 * Exception in a branch releases it and rethrows as an EElKMIPError.
	 */
	public static TElPublicKeyMaterial getPublicKey(TElKMIPPublicKeyObject pubObj) {
		TElPublicKeyMaterial result = null;
		int alg = pubObj.getKeyBlock().getCryptographicAlgorithm();

		// Only the four transparent public classes are recognized; any other value class leaves
		// alg at 0, which leads to the default error.
		if (alg == 0) {
			if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPublicKeyValue) {
				alg = 4;
			} else if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDSAPublicKeyValue) {
				alg = 5;
			} else if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPublicKeyValue) {
				alg = 26;
			} else if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDHPublicKeyValue) {
				alg = 13;
			}
		}

		switch (alg) {
		case 4:
			result = new TElRSAKeyMaterial();

			try {
				((TElRSAKeyMaterial) result).setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);
				((TElRSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfRaw);

				switch (pubObj.getKeyBlock().getKeyFormatType()) {
				case 1:
				case 3:
				case 4:
					// Format type 4 switches the store format to PKCS#8 before loading; 1 and 3
					// keep the raw store format set above.
					if (pubObj.getKeyBlock().getKeyFormatType() == 4) {
						((TElRSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfPKCS8);
					}

					// The bytes are first tried as a raw public key; if the fallback load with raw
					// mode off also throws, that exception goes to the outer catch.
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
						byte[] bufX = ((TElKMIPPlaintextKeyValue) pubObj.getKeyBlock().getKeyValue()).getKeyMaterial();

						((TElRSAKeyMaterial) result).setRawPublicKey(true);

						// fall back to the non-raw encoding if the raw one can not be loaded
						try {
							((TElRSAKeyMaterial) result).loadPublic(bufX, 0, bufX != null ? bufX.length : 0);
						} catch (Throwable e) {
							((TElRSAKeyMaterial) result).setRawPublicKey(false);
							((TElRSAKeyMaterial) result).loadPublic(bufX, 0, bufX != null ? bufX.length : 0);
						}

						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				// Format type 11 encodes modulus and exponent under the RSA encryption OID with
				// the two-call pattern and loads the result with loadPublic.
				case 11:
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentRSAPublicKeyValue) {
						TSBInteger workBufSize = new TSBInteger();
						TSBInteger.assign(0).fpcDeepCopy(workBufSize);
						byte[] dummy = new byte[0];
						((TElRSAKeyMaterial) result).encodePublicKey(
								((TElKMIPTransparentRSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getModulus(),
								((TElKMIPTransparentRSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getPublicExponent(),
								TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), dummy, workBufSize, false);
						byte[] workBuf = (byte[]) ArrayHelper.resizeArray(dummy, new byte[TSBInteger.assign(workBufSize)],
								false, true);

						if (((TElRSAKeyMaterial) result).encodePublicKey(
								((TElKMIPTransparentRSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getModulus(),
								((TElKMIPTransparentRSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getPublicExponent(),
								TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), workBuf, workBufSize, false)) {
							((TElRSAKeyMaterial) result).loadPublic((byte[]) ArrayHelper.resizeArray(workBuf,
									new byte[TSBInteger.assign(workBufSize)], false, true), 0,
									TSBInteger.assign(workBufSize));
						} else {
							throw new EElKMIPError("Invalid Key Value");
						}
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_0 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_0;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 5:
			result = new TElDSAKeyMaterial();

			try {
				((TElDSAKeyMaterial) result).setStoreFormat(TSBKeyStoreFormat.ksfRaw);

				// DSA public keys accept only format type 9 with a transparent value; p, q, g and
				// y are set directly with no encoding step.
				if (pubObj.getKeyBlock().getKeyFormatType() == 9) {
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDSAPublicKeyValue) {
						((TElDSAKeyMaterial) result)
								.setP(((TElKMIPTransparentDSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getP());
						((TElDSAKeyMaterial) result)
								.setQ(((TElKMIPTransparentDSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getQ());
						((TElDSAKeyMaterial) result)
								.setG(((TElKMIPTransparentDSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getG());
						((TElDSAKeyMaterial) result)
								.setY(((TElKMIPTransparentDSAPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getY());
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}
				} else {
					throw new EElKMIPError("Illegal key format type");
				}

				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_1 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_1;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 13:
			result = new TElDHKeyMaterial();

			try {
				// DH public keys accept only format type 13 with a transparent value; p, g and y
				// are set directly.
				if (pubObj.getKeyBlock().getKeyFormatType() == 13) {
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentDHPublicKeyValue) {
						((TElDHKeyMaterial) result).setP(
								((TElKMIPTransparentDHPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getP());
						((TElDHKeyMaterial) result).setG(
								((TElKMIPTransparentDHPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getG());
						((TElDHKeyMaterial) result).setY(
								((TElKMIPTransparentDHPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getY());
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}
				} else {
					throw new EElKMIPError("Illegal key format type");
				}

				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_2 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_2;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 6:
		case 14:
		case 26:
			result = new TElECKeyMaterial();

			try {
				switch (pubObj.getKeyBlock().getKeyFormatType()) {
				case 1:
					// Same curve lookup from the domain-parameters attribute as the private path,
					// but the bytes are loaded as the public key with loadPublic.
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
						TElKMIPAttributesList attr0 = ((TElKMIPPlaintextKeyValue) pubObj.getKeyBlock().getKeyValue())
								.getAttributes();
						TElKMIPAttribute attr0a = attr0.getItemByName("Cryptographic Domain Parameters", 0);
						int attr0aC = attr0a == null
								? -1 : SBKMIPCommon.ellipticCurveFromKMIP(
								((TElKMIPCryptographicDomainParametersAttribute) attr0a).getRecommendedCurve());

						if (!(attr0aC != -1)) {
							throw new EElKMIPError("Unknown Recommended Curve");
						}

						((TElECKeyMaterial) result).setCurve(attr0aC);
						byte[] rsa0m = ((TElKMIPPlaintextKeyValue) pubObj.getKeyBlock().getKeyValue()).getKeyMaterial();
						((TElECKeyMaterial) result).loadPublic(rsa0m, 0, rsa0m != null ? rsa0m.length : 0);
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

					break;

				case 15:
				case 17:
				case 21:
					// Format types 15, 17 and 21 take a transparent EC public value; the curve is
					// mapped and checked, then Q is set from the value's Q string.
					if (pubObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentECPublicKeyValue) {
						int rsa0m = SBKMIPCommon.ellipticCurveFromKMIP(
								((TElKMIPTransparentECPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getRecommendedCurve());

						if (!(rsa0m != -1)) {
							throw new EElKMIPError("Unknown Recommended Curve");
						}

						((TElECKeyMaterial) result).setCurve(rsa0m);
						((TElECKeyMaterial) result)
								.setQ(((TElKMIPTransparentECPublicKeyValue) pubObj.getKeyBlock().getKeyValue()).getQString());
						break;
					} else {
						throw new EElKMIPError("Object key format type does not match type of cryptographic object provided");
					}

				default:
					throw new EElKMIPError("Illegal key format type");

				}

				// EC material whose bit length is not positive after loading is rejected.
				if (!(result.getBits() > 0)) {
					throw new EElKMIPError("Invalid cryptographic length");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_3 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_3 });
				{
					result = (TElPublicKeyMaterial) stackTempObject_3;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		default:
			// Unlisted algorithm codes, or 0 left by inference, throw here.
			throw new EElKMIPError("Illegal algorithm for private key");

		}

		return result;
	}

	/**
	 * Builds symmetric key material from a symmetric key object. The block's algorithm code and
	 * cryptographic length go to symmetricKeyAlgorithmFromKMIP, and 32767 is the value treated as
	 * no match. Plaintext values give their key material and transparent values their raw key; any
	 * other value class releases the material and throws.
	 */
	public static TElSymmetricKeyMaterial getSymmetricKey(TElKMIPSymmetricKeyObject symObj) {
		// keyLenBytes holds the block's cryptographic length as a TSBInteger, since the mapper
		// takes the length in that form together with the algorithm code.
		TSBInteger keyLenBytes = new TSBInteger();
		TSBInteger.assign(symObj.getKeyBlock().getCryptographicLength()).fpcDeepCopy(keyLenBytes);

		int alg = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(symObj.getKeyBlock().getCryptographicAlgorithm(), keyLenBytes);

		if (!(alg != 32767)) {
			throw new EElKMIPError("Illegal algorithm for symmetric key");
		}

		// The material is created before the value class is checked, so the failure branch below
		// must release it.
		TElSymmetricKeyMaterial k0 = new TElSymmetricKeyMaterial(null);

		k0.setAlgorithm(alg);

		if (symObj.getKeyBlock().getKeyValue() instanceof TElKMIPPlaintextKeyValue) {
			k0.setKey(((TElKMIPPlaintextKeyValue) symObj.getKeyBlock().getKeyValue()).getKeyMaterial());
		} else if (symObj.getKeyBlock().getKeyValue() instanceof TElKMIPTransparentSymmetricKeyValue) {
			k0.setKey(
					((TElKMIPTransparentSymmetricKeyValue) symObj.getKeyBlock().getKeyValue()).getKey());
		} else {
			{
				Object stackTempObject_0 = k0;
				SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
				k0 = (TElSymmetricKeyMaterial) stackTempObject_0;
			}
			throw new EElKMIPError("Invalid Key Value");
		}

		return k0;
	}

	/**
	 * Wraps a certificate's encoded bytes in a new certificate object of type 1, the only type
	 * getCertificate reads back. A certFormat of 0 or less is treated as 1, and any other value
	 * throws before the certificate is touched.
	 */
	public static TElKMIPCertificateObject setCertificate(TElX509Certificate cert, int certFormat) {
		byte[] dummy = new byte[0];

		if (!(certFormat <= 0 || certFormat == 1)) {
			throw new EElKMIPError("Illegal certificate format type");
		}

		byte[][] tmpA = new byte[1][];
		ArrayHelper.initArray(tmpA, 0);
		tmpA[0] = dummy;
		int[] tmpB = new int[] { 0 };
		// The first saveToBuffer call gets an empty buffer and a size of 0, so it only reports the
		// size needed; both holders are single-element arrays read back afterwards.
		cert.saveToBuffer(tmpA, tmpB);
		dummy = tmpA[0];
		int certSize = tmpB[0];
		byte[] certBin = (byte[]) ArrayHelper.resizeArray(dummy, new byte[certSize], false, true);
		byte[][] tmpC = new byte[1][];
		ArrayHelper.initArray(tmpC, 0);
		tmpC[0] = certBin;
		int[] tmpD = new int[] { certSize };
		cert.saveToBuffer(tmpC, tmpD);
		certSize = tmpD[0];
		certBin = tmpC[0];
		// The final cut to the size from the second call makes the array length match the
		// encoding, so a reported 900 bytes gives a 900-byte array.
		certBin = (byte[]) ArrayHelper.resizeArray(certBin, new byte[certSize], false, true);

		TElKMIPCertificateObject result = new TElKMIPCertificateObject(1, certBin);

		return result;
	}

	/**
	 * Converts private key material into a new private key object owned by the caller.
	 * kmipPublicKeyAlgorithm gives the algorithm code, with -1 meaning unknown; each branch checks
	 * the material class, picks a format type, and attaches a plaintext or transparent value. A
	 * keyFormat of 0 or less selects the branch default. After the switch, the algorithm code and
	 * the material's bit length are written into the key block.
	 */
	public static TElKMIPPrivateKeyObject setPrivateKey(TElPublicKeyMaterial privKey, int keyFormat) {
		TElKMIPPrivateKeyObject result = null;
		// Shared by the branches that serialize with saveSecret; workBuf starts empty, so each
		// first saveSecret call only reports a size.
		TSBInteger workBufSize = new TSBInteger();
		byte[] workBuf = new byte[0];
		int alg = SBKMIPCommon.kmipPublicKeyAlgorithm(privKey.getAlgorithm());

		if (!(alg != -1)) {
			throw new EElKMIPError("Unknown Cryptographic Algorithm");
		}

		switch (alg) {
		case 4:
			// The class check runs before the result is created, so a mismatch needs no cleanup.
			if (!(privKey instanceof TElRSAKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPrivateKeyObject();

			try {
				// RSA defaults to format type 3 when no format is given.
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(3);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				case 1:
				case 3:
				case 4:
					((TElRSAKeyMaterial) privKey).setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);

					// This changes the caller's RSA material: its key format becomes PKCS#1 and
					// its store format PKCS#8 for format type 4 or raw otherwise, and these
					// settings stay in place after return.
					if (result.getKeyBlock().getKeyFormatType() != 4) {
						((TElRSAKeyMaterial) privKey).setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					} else {
						((TElRSAKeyMaterial) privKey).setStoreFormat(TSBKeyStoreFormat.ksfPKCS8);
					}

					// Two-call saveSecret: the first call stores the needed length in workBufSize,
					// the buffer is sized to it, the second call writes and updates the length,
					// and the last resize trims to that length.
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);

					TElKMIPPlaintextKeyValue content = new TElKMIPPlaintextKeyValue(workBuf);

					// content is released in the finally block whether or not setKeyValue throws.
					try {
						result.getKeyBlock().setKeyValue(content);
					} finally {
						{
							Object stackTempObject_0 = content;
							SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
							content = (TElKMIPPlaintextKeyValue) stackTempObject_0;
						}
					}

					break;

				// Format type 10 serializes the secret as raw PKCS#1 and then splits it into the
				// eight components of a transparent RSA value.
				case 10:
					((TElRSAKeyMaterial) privKey).setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);
					((TElRSAKeyMaterial) privKey).setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					int secretSize = TSBInteger.assign(workBufSize);

					// components in order: modulus, public exponent, private exponent, p, q,
					// prime exponent P, prime exponent Q, CRT coefficient
					byte[][][] rsaParts = new byte[8][][];
					int[][] rsaPartSizes = new int[8][];

					// Each component gets a single-element buffer holder that starts empty and a
					// size holder that starts at 0, so the first decode call can report the sizes.
					for (int n = 0; n < 8; n++) {
						rsaParts[n] = new byte[1][];
						ArrayHelper.initArray(rsaParts[n], 0);
						rsaParts[n][0] = new byte[0];
						rsaPartSizes[n] = new int[] { 0 };
					}

					// first call only reports the component sizes
					((TElRSAKeyMaterial) privKey).decodePrivateKey(workBuf, 0, secretSize, rsaParts[0], 0, rsaPartSizes[0],
							rsaParts[1], 0, rsaPartSizes[1], rsaParts[2], 0, rsaPartSizes[2], rsaParts[3], 0,
							rsaPartSizes[3], rsaParts[4], 0, rsaPartSizes[4], rsaParts[5], 0, rsaPartSizes[5], rsaParts[6],
							0, rsaPartSizes[6], rsaParts[7], 0, rsaPartSizes[7]);

					// Each holder gets a new buffer of the size just reported, so a reported
					// modulus size of 256 gives a 256-byte buffer in rsaParts[0].
					for (int n = 0; n < 8; n++) {
						byte[] part = (byte[]) ArrayHelper.resizeArray(rsaParts[n][0], new byte[rsaPartSizes[n][0]], false,
								true);
						rsaParts[n] = new byte[1][];
						ArrayHelper.initArray(rsaParts[n], 0);
						rsaParts[n][0] = part;
					}

					// A false return means the serialized secret could not be split; the 'Invalid
					// Key Value' error reaches the outer catch, which releases result.
					if (!((TElRSAKeyMaterial) privKey).decodePrivateKey(workBuf, 0, secretSize, rsaParts[0], 0,
							rsaPartSizes[0], rsaParts[1], 0, rsaPartSizes[1], rsaParts[2], 0, rsaPartSizes[2], rsaParts[3],
							0, rsaPartSizes[3], rsaParts[4], 0, rsaPartSizes[4], rsaParts[5], 0, rsaPartSizes[5],
							rsaParts[6], 0, rsaPartSizes[6], rsaParts[7], 0, rsaPartSizes[7])) {
						throw new EElKMIPError("Invalid Key Value");
					}

					byte[][] rsaValues = new byte[8][];

					// Each component is cut to the size the fill call reported before it is
					// stored.
					for (int n = 0; n < 8; n++) {
						rsaValues[n] = (byte[]) ArrayHelper.resizeArray(rsaParts[n][0], new byte[rsaPartSizes[n][0]],
								false, true);
					}

					// The modulus goes to the constructor, and the other seven components are set
					// in the order the decoder produced them.
					TElKMIPTransparentRSAPrivateKeyValue content1 = new TElKMIPTransparentRSAPrivateKeyValue(rsaValues[0]);

					try {
						content1.setPublicExponent(rsaValues[1]);
						content1.setPrivateExponent(rsaValues[2]);
						content1.setP(rsaValues[3]);
						content1.setQ(rsaValues[4]);
						content1.setPrimeExponentP(rsaValues[5]);
						content1.setPrimeExponentQ(rsaValues[6]);
						content1.setCRTCoefficient(rsaValues[7]);
						result.getKeyBlock().setKeyValue(content1);
					} finally {
						{
							Object stackTempObject_1 = content1;
							SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
							content1 = (TElKMIPTransparentRSAPrivateKeyValue) stackTempObject_1;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				// Any Exception in the RSA branch releases the partly built object and is rethrown
				// as an EElKMIPError with the original message.
				Object stackTempObject_2 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
				{
					result = (TElKMIPPrivateKeyObject) stackTempObject_2;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// DSA defaults to format type 8; format type 1 serializes the whole secret as plaintext,
		// while type 8 copies p, q, g and x into a transparent value without y.
		case 5:
			if (!(privKey instanceof TElDSAKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPrivateKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(8);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				case 1:
					// Same two-call saveSecret pattern as the RSA plaintext path, but the DSA
					// store format is not changed here.
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);

					TElKMIPPlaintextKeyValue content2 = new TElKMIPPlaintextKeyValue(workBuf);

					try {
						result.getKeyBlock().setKeyValue(content2);
					} finally {
						{
							Object stackTempObject_3 = content2;
							SBUtils.freeAndNil(new Object[] { stackTempObject_3 });
							content2 = (TElKMIPPlaintextKeyValue) stackTempObject_3;
						}
					}

					break;

				case 8:
					byte[] p = ((TElDSAKeyMaterial) privKey).getP();
					byte[] q = ((TElDSAKeyMaterial) privKey).getQ();
					byte[] g = ((TElDSAKeyMaterial) privKey).getG();
					byte[] x = ((TElDSAKeyMaterial) privKey).getX();

					// Only p, q, g and x go into the value; getPrivateKey recomputes y from them
					// when reading it back.
					TElKMIPTransparentDSAPrivateKeyValue content3 = new TElKMIPTransparentDSAPrivateKeyValue(p, q, g, x);

					try {
						result.getKeyBlock().setKeyValue(content3);
					} finally {
						{
							Object stackTempObject_4 = content3;
							SBUtils.freeAndNil(new Object[] { stackTempObject_4 });
							content3 = (TElKMIPTransparentDSAPrivateKeyValue) stackTempObject_4;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_5 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_5 });
				{
					result = (TElKMIPPrivateKeyObject) stackTempObject_5;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// DH supports only format type 12, so an explicit keyFormat other than 12 throws after the
		// object has been created and is then released.
		case 13:
			if (!(privKey instanceof TElDHKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPrivateKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(12);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				// p, g and x are read from the material and stored as a transparent value, with no
				// serialization step.
				case 12:
					byte[] p = ((TElDHKeyMaterial) privKey).getP();
					byte[] g = ((TElDHKeyMaterial) privKey).getG();
					byte[] x = ((TElDHKeyMaterial) privKey).getX();

					TElKMIPTransparentDHPrivateKeyValue content4 = new TElKMIPTransparentDHPrivateKeyValue(p, g, x);

					try {
						result.getKeyBlock().setKeyValue(content4);
					} finally {
						{
							Object stackTempObject_6 = content4;
							SBUtils.freeAndNil(new Object[] { stackTempObject_6 });
							content4 = (TElKMIPTransparentDHPrivateKeyValue) stackTempObject_6;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_7 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_7 });
				{
					result = (TElKMIPPrivateKeyObject) stackTempObject_7;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// EC defaults to format type 1 (plaintext plus domain parameters); format types 14, 16 and
		// 20 store the curve code and D.
		case 6:
		case 14:
		case 26:
			if (!(privKey instanceof TElECKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPrivateKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(1);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				case 1:
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					privKey.saveSecret(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					TElKMIPBasePlaintextKeyValue content0 = new TElKMIPPlaintextKeyValue(workBuf);

					try {
						TElKMIPAttributesList attr0 = content0.getAttributes();
						// The attribute gets the byte length of Q (0 when Q is null, 65 for a
						// 65-byte Q) and the curve mapped by kmipEllipticCurve; getPrivateKey's
						// plaintext EC path needs a curve attribute to load these bytes.
						attr0.addCryptographicDomainParameters(((TElECKeyMaterial) privKey).getQ() != null
								? ((TElECKeyMaterial) privKey).getQ().length : 0,
								SBKMIPCommon.kmipEllipticCurve(((TElECKeyMaterial) privKey).getCurve()));
						result.getKeyBlock().setKeyValue(content0);
					} finally {
						{
							Object stackTempObject_8 = content0;
							SBUtils.freeAndNil(new Object[] { stackTempObject_8 });
							content0 = (TElKMIPBasePlaintextKeyValue) stackTempObject_8;
						}
					}

					break;

				case 14:
				case 16:
				case 20:
					// The mapped curve code is not checked here; whatever kmipEllipticCurve
					// returns is stored with D.
					int curve = SBKMIPCommon.kmipEllipticCurve(((TElECKeyMaterial) privKey).getCurve());
					byte[] d = ((TElECKeyMaterial) privKey).getD();
					TElKMIPTransparentECPrivateKeyValue content5 = new TElKMIPTransparentECPrivateKeyValue(curve, d);

					try {
						result.getKeyBlock().setKeyValue(content5);
					} finally {
						{
							Object stackTempObject_9 = content5;
							SBUtils.freeAndNil(new Object[] { stackTempObject_9 });
							content5 = (TElKMIPTransparentECPrivateKeyValue) stackTempObject_9;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_10 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_10 });
				{
					result = (TElKMIPPrivateKeyObject) stackTempObject_10;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		// Reached for an algorithm code that kmipPublicKeyAlgorithm returned but none of the
		// branches above handles.
		default:
			throw new EElKMIPError("Illegal key format type");

		}

		// Written only after a branch has succeeded; the bit length comes from the input material,
		// not from the encoded value.
		result.getKeyBlock().setCryptographicAlgorithm(alg);
		result.getKeyBlock().setCryptographicLength(privKey.getBits());
		return result;
	}

	/**
	 * Converts public key material into a new public key object owned by the caller, following the
	 * same structure as setPrivateKey but with savePublic and public transparent values. Defaults
	 * are format type 3 for RSA, 9 for DSA, 13 for DH and 1 for EC. DSA and DH accept only their
	 * one transparent format, and algorithm code and bit length are stamped after the switch.
	 */
	public static TElKMIPPublicKeyObject setPublicKey(TElPublicKeyMaterial pubKey, int keyFormat) {
		TElKMIPPublicKeyObject result = null;
		TSBInteger workBufSize = new TSBInteger();
		byte[] workBuf = new byte[0];
		int alg = SBKMIPCommon.kmipPublicKeyAlgorithm(pubKey.getAlgorithm());

		if (!(alg != -1)) {
			throw new EElKMIPError("Unknown Cryptographic Algorithm");
		}

		switch (alg) {
		case 4:
			if (!(pubKey instanceof TElRSAKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPublicKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(3);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				case 1:
				case 3:
				case 4:
					((TElRSAKeyMaterial) pubKey).setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);

					// As in setPrivateKey, the caller's RSA material keeps the PKCS#1 key format
					// and the chosen store format after return.
					if (result.getKeyBlock().getKeyFormatType() != 4) {
						((TElRSAKeyMaterial) pubKey).setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					} else {
						((TElRSAKeyMaterial) pubKey).setStoreFormat(TSBKeyStoreFormat.ksfPKCS8);
					}

					// Two-call savePublic: a size query into workBufSize, a buffer of that size, a
					// fill call, then a trim to the reported length.
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					pubKey.savePublic(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					pubKey.savePublic(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);

					TElKMIPPlaintextKeyValue content = new TElKMIPPlaintextKeyValue(workBuf);

					try {
						result.getKeyBlock().setKeyValue(content);
					} finally {
						{
							Object stackTempObject_0 = content;
							SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
							content = (TElKMIPPlaintextKeyValue) stackTempObject_0;
						}
					}

					break;

				case 11:
					// Modulus and exponent are read straight from the material without serializing
					// it, so the RSA store format is left unchanged on this path.
					TElKMIPTransparentRSAPublicKeyValue content1 = new TElKMIPTransparentRSAPublicKeyValue(
							((TElRSAKeyMaterial) pubKey).getPublicModulus(),
							((TElRSAKeyMaterial) pubKey).getPublicExponent());

					try {
						result.getKeyBlock().setKeyValue(content1);
					} finally {
						{
							Object stackTempObject_1 = content1;
							SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
							content1 = (TElKMIPTransparentRSAPublicKeyValue) stackTempObject_1;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_2 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
				{
					result = (TElKMIPPublicKeyObject) stackTempObject_2;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 5:
			if (!(pubKey instanceof TElDSAKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPublicKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(9);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				// Any format type other than 9 throws, and the object is released by the catch
				// below.
				if (result.getKeyBlock().getKeyFormatType() == 9) {
					TElKMIPTransparentDSAPublicKeyValue content2 = new TElKMIPTransparentDSAPublicKeyValue(
							((TElDSAKeyMaterial) pubKey).getP(),
							((TElDSAKeyMaterial) pubKey).getQ(),
							((TElDSAKeyMaterial) pubKey).getG(),
							((TElDSAKeyMaterial) pubKey).getY());

					try {
						result.getKeyBlock().setKeyValue(content2);
					} finally {
						{
							Object stackTempObject_3 = content2;
							SBUtils.freeAndNil(new Object[] { stackTempObject_3 });
							content2 = (TElKMIPTransparentDSAPublicKeyValue) stackTempObject_3;
						}
					}
				} else {
					throw new EElKMIPError("Illegal key format type");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_4 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_4 });
				{
					result = (TElKMIPPublicKeyObject) stackTempObject_4;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 13:
			if (!(pubKey instanceof TElDHKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPublicKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(13);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				// Any format type other than 13 throws, and the object is released by the catch
				// below.
				if (result.getKeyBlock().getKeyFormatType() == 13) {
					TElKMIPTransparentDHPublicKeyValue content3 = new TElKMIPTransparentDHPublicKeyValue(
							((TElDHKeyMaterial) pubKey).getP(),
							((TElDHKeyMaterial) pubKey).getG(),
							((TElDHKeyMaterial) pubKey).getY());

					try {
						result.getKeyBlock().setKeyValue(content3);
					} finally {
						{
							Object stackTempObject_5 = content3;
							SBUtils.freeAndNil(new Object[] { stackTempObject_5 });
							content3 = (TElKMIPTransparentDHPublicKeyValue) stackTempObject_5;
						}
					}
				} else {
					throw new EElKMIPError("Illegal key format type");
				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_6 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_6 });
				{
					result = (TElKMIPPublicKeyObject) stackTempObject_6;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		case 6:
		case 14:
		case 26:
			if (!(pubKey instanceof TElECKeyMaterial)) {
				throw new EElKMIPError("Object type does not match type of cryptographic object provided");
			}

			result = new TElKMIPPublicKeyObject();

			try {
				if (keyFormat <= 0) {
					result.getKeyBlock().setKeyFormatType(1);
				} else {
					result.getKeyBlock().setKeyFormatType(keyFormat);
				}

				switch (result.getKeyBlock().getKeyFormatType()) {
				case 1:
					TSBInteger.assign(0).fpcDeepCopy(workBufSize);
					pubKey.savePublic(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					pubKey.savePublic(workBuf, 0, workBufSize);
					workBuf = (byte[]) ArrayHelper.resizeArray(workBuf, new byte[TSBInteger.assign(workBufSize)], false, true);
					// The plaintext EC public value gets the same domain-parameters attribute as
					// the private path, recording Q's byte length and the mapped curve.
					TElKMIPBasePlaintextKeyValue content0 = new TElKMIPPlaintextKeyValue(workBuf);

					try {
						TElKMIPAttributesList attr0 = content0.getAttributes();
						attr0.addCryptographicDomainParameters(((TElECKeyMaterial) pubKey).getQ() != null
								? ((TElECKeyMaterial) pubKey).getQ().length : 0,
								SBKMIPCommon.kmipEllipticCurve(((TElECKeyMaterial) pubKey).getCurve()));
						result.getKeyBlock().setKeyValue(content0);
					} finally {
						{
							Object stackTempObject_7 = content0;
							SBUtils.freeAndNil(new Object[] { stackTempObject_7 });
							content0 = (TElKMIPBasePlaintextKeyValue) stackTempObject_7;
						}
					}

					break;

				case 15:
				case 17:
				case 21:
					TElKMIPTransparentECPublicKeyValue content4;

					// The transparent EC public value stores the mapped curve code and the Q
					// bytes; the curve code is not checked here.
					content4 = new TElKMIPTransparentECPublicKeyValue(
							SBKMIPCommon.kmipEllipticCurve(((TElECKeyMaterial) pubKey).getCurve()),
							((TElECKeyMaterial) pubKey).getQ());

					try {
						result.getKeyBlock().setKeyValue(content4);
					} finally {
						{
							Object stackTempObject_8 = content4;
							SBUtils.freeAndNil(new Object[] { stackTempObject_8 });
							content4 = (TElKMIPTransparentECPublicKeyValue) stackTempObject_8;
						}
					}

					break;

				default:
					throw new EElKMIPError("Illegal key format type");

				}
			} catch (java.lang.Exception e) {
				Object stackTempObject_9 = result;
				SBUtils.freeAndNil(new Object[] { stackTempObject_9 });
				{
					result = (TElKMIPPublicKeyObject) stackTempObject_9;
				}
				throw new EElKMIPError(e.getMessage());
			}

			break;

		default:
			throw new EElKMIPError("Illegal key format type");

		}

		// Written only after a branch has succeeded, using the algorithm code from
		// kmipPublicKeyAlgorithm and the bit length of the input material.
		result.getKeyBlock().setCryptographicAlgorithm(alg);
		result.getKeyBlock().setCryptographicLength(pubKey.getBits());
		return result;
	}

	/**
	 * Wraps symmetric key material in a new symmetric key object owned by the caller. Algorithm
	 * code and bit length are written before the format switch, and a keyFormat of 0 or less
	 * selects format type 1. Format types 1 and 2 store the key as a plaintext value and type 7 as
	 * a transparent symmetric value; any other type releases the object and throws.
	 */
	public static TElKMIPSymmetricKeyObject setSymmetricKey(TElSymmetricKeyMaterial k, int keyFormat) {
		TElKMIPSymmetricKeyObject result = null;
		int alg = SBKMIPCommon.kmipSymmetricKeyAlgorithm(k.getAlgorithm());

		if (!(alg != -1)) {
			throw new EElKMIPError("Unknown Cryptographic Algorithm");
		}

		result = new TElKMIPSymmetricKeyObject();

		try {
			result.getKeyBlock().setCryptographicAlgorithm(alg);
			result.getKeyBlock().setCryptographicLength(k.getBits());

			if (keyFormat <= 0) {
				result.getKeyBlock().setKeyFormatType(1);
			} else {
				result.getKeyBlock().setKeyFormatType(keyFormat);
			}

			// The same key bytes from k.getKey() are used whichever of the accepted format types
			// is chosen.
			switch (result.getKeyBlock().getKeyFormatType()) {
			case 1:
			case 2:
				TElKMIPPlaintextKeyValue content = new TElKMIPPlaintextKeyValue(k.getKey());

				try {
					result.getKeyBlock().setKeyValue(content);
				} finally {
					{
						Object stackTempObject_0 = content;
						SBUtils.freeAndNil(new Object[] { stackTempObject_0 });
						content = (TElKMIPPlaintextKeyValue) stackTempObject_0;
					}
				}

				break;

			// Format type 7 wraps the key bytes as a transparent symmetric value, which
			// getSymmetricKey and getObjectBytes both read back by the raw key field.
			case 7:
				TElKMIPTransparentSymmetricKeyValue content1 = new TElKMIPTransparentSymmetricKeyValue(k.getKey());

				try {
					result.getKeyBlock().setKeyValue(content1);
				} finally {
					{
						Object stackTempObject_1 = content1;
						SBUtils.freeAndNil(new Object[] { stackTempObject_1 });
						content1 = (TElKMIPTransparentSymmetricKeyValue) stackTempObject_1;
					}
				}

				break;

			default:
				throw new EElKMIPError("Illegal key format type");

			}
		} catch (java.lang.Exception e) {
			// Any Exception releases the partly built object and is rethrown as an EElKMIPError
			// with the original message.
			Object stackTempObject_2 = result;
			SBUtils.freeAndNil(new Object[] { stackTempObject_2 });
			{
				result = (TElKMIPSymmetricKeyObject) stackTempObject_2;
			}
			throw new EElKMIPError(e.getMessage());
		}

		return result;
	}
}
