package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElPGPCustomSecretKey extends DestructibleObject {
	protected TElPGPSecretKeyEntity FKey;
	protected TElPublicKeyMaterial FKeyMaterial;

	
	/**
	 * Keys are equal only when class, algorithm, 8-byte key ID and fingerprint all match, and then
	 * every public MPI matches byte for byte. A null argument is never equal.
	 */
	public final boolean compare(TElPGPCustomSecretKey K) {
		boolean result = false;
		if (K == null) {
			result = false;
			return result;
		}
		if (K.getClass().getName() != getClass().getName() || K.getPublicKeyAlgorithm() != this.getPublicKeyAlgorithm()) {
			result = false;
			return result;
		}
		// Key IDs are copied into fixed 8-byte buffers so that compareKeyID always sees the same
		// length.
		byte[] keyId = new byte[8];
		byte[] kid = new byte[8];
		ArrayHelper.copyTo(keyID(), keyId);
		ArrayHelper.copyTo(K.keyID(), kid);
		if (!SBPGPUtils.compareKeyID(keyId, kid)) {
			result = false;
			return result;
		}
		if (!SBPGPUtils.compareKeyFP(this.keyFP(), K.keyFP())) {
			result = false;
			return result;
		}
		// Algorithms 18 and 19 also have to share the curve OID
		if ((this.getPublicKeyAlgorithm() == 18 || this.getPublicKeyAlgorithm() == 19)
			&& !SBBufferUtils.compareMem(FKey.getCurveOID(), K.FKey.getCurveOID())) {
			result = false;
			return result;
		}
		int cnt = SBPGPUtils.algorithmMPIntsPublic(this.getPublicKeyAlgorithm()) - 1;
		if (cnt >= 0) {
			int i = -1;
			do {
				i++;
				byte[] material = FKey.getKeyMaterial(i);
				// A missing MPI counts as length 0, so two missing values compare equal, but
				// missing against present does not.
				int sz = material != null ? material.length : 0;
				byte[] material1 = K.FKey.getKeyMaterial(i);
				int sz1 = material1 != null ? material1.length : 0;
				if (sz != sz1) {
					result = false;
					return result;
				}
				if (sz > 0 && !SBBufferUtils.compareMem(FKey.getKeyMaterial(i), 0, K.FKey.getKeyMaterial(i), 0, sz)) {
					result = false;
					return result;
				}
			} while (cnt > i);
		}
		result = true;
		return result;
	}
	
	/**
	 * Recovers the session key bytes from an encrypted session key by public key algorithm.
	 * Malformed data raises EElPGPException, unknown algorithm ids raise
	 * EElPGPUnsupportedAlgorithmException, and a wrong PKCS#1 block type raises
	 * EElPGPDecryptionFailedException.
	 */
	public final byte[] decrypt(TSBPGPEncryptedSymmetricKey dataSource) {
		try {
			byte[] result;
			byte[] a0 = new byte[0];
			byte[] a1 = new byte[0];
			byte[] a = new byte[0];
			byte[] a2 = new byte[0];
			byte[] hData = new byte[0];
			byte[] unwrappedKey = new byte[0];
			int i, pt, el, cntBlocks;

			try {
				SBUtils.emptyArray();
				pt = getPublicKeyAlgorithm();
				switch (pt) {
				case 1:
				case 2: {
					// RSA
					byte[] value0 = dataSource.Value0;
					// MPIs begin with a 2-byte bit count. mpIntSize includes it, so subtracting 2
					// and cloning from offset 2 leaves only the magnitude bytes.
					el = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
					a2 = SBBufferUtils.cloneArray(value0, 2, el);
					TElPublicKeyMaterial tempv;
					// Uses the cached material only when it holds the secret part. Otherwise a
					// temporary export is made, and the finally block frees it only when it is not
					// FKeyMaterial, so the cached object is never freed here.
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
					rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					rsa.setUseAlgorithmPrefix(true);
					rsa.setKeyMaterial(tempv);
					TElPublicKeyCrypto asymmetricCrypto = rsa;

					try {
						// The first call has zero output capacity and returns the size needed. The
						// second call fills a buffer of exactly that size. Both calls must use the
						// same input range.
						i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, 0);
						a0 = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
						i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, i);
						result = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
					} finally {
						Object[] cryptoRef = { asymmetricCrypto };
						SBUtils.freeAndNil(cryptoRef);
						asymmetricCrypto = (TElPublicKeyCrypto) cryptoRef[0];
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}
					break;
				}

				case 3:
				case 17:
				case 22:
				case 27:
				case 28:
					// These algorithm ids are recognised but cannot decrypt a session key here.
					throw new EElPGPUnsupportedAlgorithmException("Invalid encryption algorithm");

				case 18: {
					// ECDH
					if (SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 0xff) > SBPGPMD.mdGetDigestSize(FKey.getKDFHashAlgorithm() & 0xff)) {
						throw new EElPGPException("Invalid key size");
					}

					// Wrapped key data has to be a whole number of 8-byte blocks
					byte[] value1 = dataSource.Value1;
					// Key-wrap input must be whole 8-byte blocks: one integrity block plus the
					// payload blocks.
					if (((value1 != null ? value1.length : 0) & 7) != 0) {
						throw new EElPGPException("Invalid PGP key data");
					}

					byte[] value0 = dataSource.Value0;
					// Curve25519 keys carry the ephemeral point as an MPI
					if (getCurve() != 5) {
						// Other curves give a point that extractPoint decodes; its full length is
						// passed on to the ECDH decrypt.
						a2 = SBPGPUtils.extractPoint(value0, false);
						el = a2 != null ? a2.length : 0;
					} else {
						el = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
						a2 = SBBufferUtils.cloneArray(value0, 2, el);
					}

					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					try {
						if (getCurve() == 5) {
							destination = SBPGPKeys.pgpc25519Decrypt(a2, (TElECKeyMaterial) tempv, true);
						} else {
							// Compute shared
							TElECDHPublicKeyCrypto ec = new TElECDHPublicKeyCrypto(29705, null);
							ec.setKeyMaterial(tempv);
							TElPublicKeyCrypto asymmetricCrypto = ec;
							try {
								i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, 0);
								a0 = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
								i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, i);
								destination = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
							} finally {
								Object[] cryptoRef = { asymmetricCrypto };
								SBUtils.freeAndNil(cryptoRef);
								asymmetricCrypto = (TElPublicKeyCrypto) cryptoRef[0];
							}
						}
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					// Form curve OID stamp
					byte[] curveOID = FKey.getCurveOID();
					el = curveOID != null ? curveOID.length : 0;
					// KDF parameter block: OID length byte, OID, algorithm, 03 01, hash id, KEK
					// id, the 20-byte sender string and a 20-byte fingerprint. That is 1 + el + 5
					// + 20 + 20 = 46 + el bytes, so an 8-byte OID gives 54.
					a2 = (byte[]) ArrayHelper.copy(a2, new byte[46 + el], false, true);
					a2[0] = (byte) (el & 255);
					SBBufferUtils.sbMove(FKey.getCurveOID(), 0, a2, 1, el);
					a2[1 + el] = (byte) (FKey.getPublicKeyAlgorithm() & 255);
					a2[1 + el + 1] = 3;
					a2[1 + el + 2] = 1;
					a2[1 + el + 3] = (byte) (FKey.getKDFHashAlgorithm() & 255);
					a2[1 + el + 4] = (byte) (FKey.getKEKSymmetricAlgorithm() & 255);
					hData = SBUtils.bytesOfString("Anonymous Sender    ");
					SBBufferUtils.sbMove(hData, 0, a2, 1 + el + 5, 20);
					SBBufferUtils.sbMove(keyFP(), 0, a2, 1 + el + 5 + 20, 20);
					// hData is reused as the 4-byte big-endian KDF counter, fixed at 1. Only one
					// digest block is produced, which is why the KEK size may not exceed the
					// digest size.
					hData = (byte[]) ArrayHelper.copy(hData, new byte[4], false, true);
					hData[0] = 0;
					hData[1] = 0;
					hData[2] = 0;
					hData[3] = 1;

					// Form KDF source hashable
					TElHashFunction[] tempx = new TElHashFunction[1];
					SBPGPMD.mdInitialize(tempx, FKey.getKDFHashAlgorithm() & 0xff);

					TElHashFunction hasher = tempx[0];
					hasher.update(hData, 0, 4);
					hasher.update(destination, 0, destination != null ? destination.length : 0);
					hasher.update(a2, 0, a2.length);

					// Hash and derive
					a2 = SBPGPMD.mdFinalize(new TElHashFunction[] { hasher });
					// Truncates the digest to the KEK length. For example, a 32-byte digest with a
					// 16-byte KEK keeps the first 16 bytes.
					a2 = (byte[]) ArrayHelper.copy(a2, new byte[SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 0xff)], false, true);

					// Key unwrap with the derived key
					byte[] wrapped = dataSource.Value1;
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(
						SBPGPUtils.translateSKAlgorithmFromPGP(FKey.getKEKSymmetricAlgorithm() & 0xff), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						// cntBlocks counts all 8-byte blocks; el excludes the integrity block.
						// With only one block (el < 1) no rounds run.
						cntBlocks = (wrapped != null ? wrapped.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);
						// hData is the same array as dataSource.Value1, so the unwrap overwrites
						// the caller's wrapped data in place. A stays in bytes 0..7 and R_i in
						// bytes block*8 .. block*8+7.
						hData = dataSource.Value1;

						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									// Standard key-unwrap counter t = n*j + i, where n is el (the
									// number of payload blocks), j the round from 5 down to 0 and
									// i the block from n down to 1. Only the low 32 bits are XORed
									// into bytes 4..7 of A; bytes 0..3 stay as they are.
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;
									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						if ((hData[i] & 255) != 166) {
							throw new EElPGPException("Invalid PGP key data");
						}
						i++;
					} while (!(i >= 8));

					// Payload removal
					pt = hData[hData.length - 1] & 0xff;
					// The last unwrapped byte is the padding count. It must be non-zero and must
					// leave at least one payload byte. For example, 40 wrapped bytes give 32
					// payload bytes; a trailing 5 leaves a 27-byte session key.
					if (pt == 0 || hData.length - 8 <= pt) {
						throw new EElPGPException("Invalid PGP key data");
					}

					result = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8 - pt], false, true);
					SBBufferUtils.sbMove(hData, 8, result, 0, result != null ? result.length : 0);
					break;
				}

				case 25: {
					// X25519
					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					byte[] hkdfInfo;
					try {
						// Decrypt point
						destination = SBPGPKeys.pgpc25519Decrypt(dataSource.Value0, (TElECKeyMaterial) tempv, false);
						hkdfInfo = SBUtils.bytesOfString("OpenPGP X25519");
						// HKDF input of 96 bytes: ephemeral public key (32) || recipient public
						// key (32) || shared secret (32).
						hData = (byte[]) ArrayHelper.copy(hData, new byte[96], false, true);
						SBBufferUtils.sbMove(dataSource.Value0, 0, hData, 0, 32);
						SBBufferUtils.sbMove(((TElECKeyMaterial) tempv).getQ(), 0, hData, 32, 32);
						SBBufferUtils.sbMove(destination, 0, hData, 64, 32);
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					int keySize = SBPGPUtils.skGetKeySize(7);
					a2 = SBPGPUtils.hkdf(hData, hkdfInfo, SBUtils.emptyArray(), keySize);
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(7), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						hData = dataSource.Value1;
						cntBlocks = (hData != null ? hData.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);

						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;

									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];

									// (TA_i ^ A_i) || R_i
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						if ((hData[i] & 255) != 166)
							throw new EElPGPException("Invalid PGP key data");

						i++;
					} while (!(i >= 8));

					// Payload removal
					destination = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8], false, true);
					SBBufferUtils.sbMove(hData, 8, destination, 0, destination != null ? destination.length : 0);
					result = destination;
					break;
				}

				case 26: {
					// X448
					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					byte[] hkdfInfo;
					try {
						// Decrypt point
						destination = SBPGPKeys.pgpc448Decrypt(dataSource.Value0, (TElECKeyMaterial) tempv);
						hkdfInfo = SBUtils.bytesOfString("OpenPGP X448");
						// HKDF input of 168 bytes, the same layout as X25519 with 56-byte fields:
						// 3 × 56.
						hData = (byte[]) ArrayHelper.copy(hData, new byte[168], false, true);
						SBBufferUtils.sbMove(dataSource.Value0, 0, hData, 0, 56);
						SBBufferUtils.sbMove(((TElECKeyMaterial) tempv).getQ(), 0, hData, 56, 56);
						SBBufferUtils.sbMove(destination, 0, hData, 112, 56);
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					int keySize = SBPGPUtils.skGetKeySize(9);
					a2 = SBPGPUtils.hkdf(29445, hData, hkdfInfo, SBUtils.emptyArray(), keySize);
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(9), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						hData = dataSource.Value1;
						cntBlocks = (hData != null ? hData.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);

						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;

									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];

									// (TA_i ^ A_i) || R_i
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						if ((hData[i] & 255) != 166)
							throw new EElPGPException("Invalid PGP key data");

						i++;
					} while (!(i >= 8));

					// Payload removal
					destination = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8], false, true);
					SBBufferUtils.sbMove(hData, 8, destination, 0, destination != null ? destination.length : 0);
					result = destination;
					break;
				}

				case 16:
				case 20: {
					// ElGamal

					// Split MPIs
					byte[] value0 = dataSource.Value0;
					i = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
					byte[] value1 = dataSource.Value1;
					el = SBPGPUtils.mpIntSize(value1, 0, value1 != null ? value1.length : 0) - 2;
					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					TElElGamalPublicKeyCrypto asymmetricCrypto = new TElElGamalPublicKeyCrypto(14, null);
					asymmetricCrypto.setKeyMaterial(tempv);

					try {
						byte[][] hDataParam = new byte[1][];
						ArrayHelper.initSlot(hDataParam, 0);
						hDataParam[0] = hData;
						int[] sizeParam = { 0 };
						// Same two-pass sizing as decrypt: the first call reports the size of the
						// joined ciphertext, and the second fills it. The MPI bodies are read from
						// offset 2 to skip their bit-count headers.
						asymmetricCrypto.encodeResult(dataSource.Value0, 2, i, dataSource.Value1, 2, el, hDataParam, 0, sizeParam);
						hData = hDataParam[0];
						int size = sizeParam[0];
						hData = (byte[]) ArrayHelper.copy(hData, new byte[size], false, true);

						hDataParam = new byte[1][];
						ArrayHelper.initSlot(hDataParam, 0);
						hDataParam[0] = hData;
						sizeParam = new int[] { size };
						asymmetricCrypto.encodeResult(dataSource.Value0, 2, i, dataSource.Value1, 2, el, hDataParam, 0, sizeParam);
						hData = hDataParam[0];
						hData = (byte[]) ArrayHelper.copy(hData, new byte[sizeParam[0]], false, true);

						pt = asymmetricCrypto.decrypt(hData, 0, hData != null ? hData.length : 0, unwrappedKey, 0, 0);
						unwrappedKey = (byte[]) ArrayHelper.copy(unwrappedKey, new byte[pt], false, true);
						pt = asymmetricCrypto.decrypt(hData, 0, hData != null ? hData.length : 0, unwrappedKey, 0, pt);
						unwrappedKey = (byte[]) ArrayHelper.copy(unwrappedKey, new byte[pt], false, true);
					} finally {
						Object[] cryptoRef = { asymmetricCrypto };
						SBUtils.freeAndNil(cryptoRef);
						asymmetricCrypto = (TElElGamalPublicKeyCrypto) cryptoRef[0];
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					byte[] blockType = new byte[] { 0 };
					result = SBPGPUtils.unformatPKCS1(unwrappedKey, blockType);
					pt = blockType[0] & 255;
					// A PKCS#1 v1.5 encryption block must be of type 2. Anything else is treated
					// as a failed decryption, not as an unsupported algorithm.
					if (pt != 2) {
						throw new EElPGPDecryptionFailedException(SBStrUtils.format("Unexpected block type: [%d]", new Object[] { Integer.valueOf(pt) }));
					}
					break;
				}

				default:
					throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
				}
			} finally {
				// Scratch buffers that may have held key-derived data are handed to releaseArrays
				// on every exit path, including exceptions.
				byte[][] a1Ref = new byte[1][];
				ArrayHelper.initSlot(a1Ref, 0);
				a1Ref[0] = a1;

				byte[][] aRef = new byte[1][];
				ArrayHelper.initSlot(aRef, 0);
				aRef[0] = a;

				byte[][] a2Ref = new byte[1][];
				ArrayHelper.initSlot(a2Ref, 0);
				a2Ref[0] = a2;

				byte[][] hDataRef = new byte[1][];
				ArrayHelper.initSlot(hDataRef, 0);
				hDataRef[0] = hData;

				byte[][] unwrappedKeyRef = new byte[1][];
				ArrayHelper.initSlot(unwrappedKeyRef, 0);
				unwrappedKeyRef[0] = unwrappedKey;

				SBUtils.releaseArrays(a1Ref, aRef, a2Ref, hDataRef, unwrappedKeyRef);
			}

			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
