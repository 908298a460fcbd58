/*
 * Describes an ECDSA signature algorithm identifier whose state is the base-class algorithm OID
 * plus a separate hash-algorithm code kept in FHashAlgorithm. The two are kept in step in both
 * directions: setAlgorithmOID derives the hash code from the algorithm number the base class
 * resolves, and setHashAlgorithm derives the algorithm number from the hash code. For ASN.1,
 * loadParameters reads field 1 of the given tag and takes the hash from it only when the OID is
 * the "specified" ECDSA OID, and saveParameters writes that field back either as a tag-5 field or
 * as a tag-6 hash OID. The identifier always reports itself as a signature algorithm and never as
 * an encryption or public-key algorithm.
 */
package obnorix.Base;

public class TElECDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Hash-algorithm code paired with the current OID; it becomes 32767 when setAlgorithmOID meets
	 * an algorithm number it has no case for.
	 */
	int FHashAlgorithm;

	/**
	 * Creates and initializes an instance of ECDSA algorithm identifier.
	 */
	public TElECDSAAlgorithmIdentifier() {
		super();
		// The overridden setAlgorithmOID runs here and assigns FHashAlgorithm from the resolved
		// algorithm number; the assignment after it then fixes the hash code to 28929, whatever
		// that switch chose.
		setAlgorithmOID(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1));
		// SHA-1
		FHashAlgorithm = 28929;
	}

	@Override
	public void assign(TElAlgorithmIdentifier Source_) {
		super.assign(Source_);

		// Accepts another ECDSA identifier, copying its field directly, or any other EC
		// identifier, reading its hash through getHashAlgorithm; every other source type throws,
		// after super.assign has already run.
		if (!(Source_ instanceof TElECDSAAlgorithmIdentifier)) {
			if (!(Source_ instanceof TElECAlgorithmIdentifier)) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			} else {
				FHashAlgorithm =
					((TElECAlgorithmIdentifier) Source_).getHashAlgorithm();
			}
		} else {
			FHashAlgorithm =
				((TElECDSAAlgorithmIdentifier) Source_).FHashAlgorithm;
		}
	}

	@Override
	public boolean checkAlgorithmOID(byte[] AAlgorithmOID) {
		boolean result;
		// Matches by byte content against each listed ECDSA OID; the "specified" OID is accepted
		// here, but loadParameters then requires a hash OID in its parameters.
		result =
			SBBufferUtils.compareContent(AAlgorithmOID, SBConstants.SB_OID_ECDSA_SHA1) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA224) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA256) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA384) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA512) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_PLAIN_SHA1) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_PLAIN_SHA224) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_PLAIN_SHA256) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_PLAIN_SHA384) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_PLAIN_SHA512) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA3_224_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA3_256_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA3_384_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SHA3_512_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_RECOMMENDED) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_ECDSA_SPECIFIED);
		return result;
	}

	@Override
	public boolean getIsEncryptionAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm() {
		boolean result;
		result = false;
		return result;
	}

	@Override
	public boolean getIsSignatureAlgorithm() {
		boolean result;
		// These answers are fixed regardless of the OID.
		result = true;
		return result;
	}

	@Override
	public int getSignatureHashAlgorithm() {
		int result;
		// Returns the stored hash code, so the value follows whichever of setAlgorithmOID,
		// setHashAlgorithm or loadParameters ran last.
		result = getHashAlgorithm();
		return result;
	}

	@Override
	public void loadParameters(TElASN1ConstrainedTag ASource) {
		// Only the specified-ECDSA OID carries a hash in its parameters; for it, field 1 may be a
		// bare tag-6 OID or a constructed tag 48 wrapping exactly one tag-6 OID, and anything else
		// throws.
		if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_ECDSA_SPECIFIED)) {
			// Parameters should represent hash algorithm
			if (ASource.getCount() < 2) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
			// Example: a constructed tag 48 with two children fails the count test and throws,
			// even if its first child is a tag-6 field.
			if (!ASource.getField(1).checkType((byte) 6, false)) {
				if (!ASource.getField(1).checkType((byte) 48, true) ||
					(((TElASN1ConstrainedTag) ASource.getField(1))
						.getCount() != 1) ||
					!((TElASN1ConstrainedTag) ASource.getField(1))
						.getField(0)
						.checkType((byte) 6, false)) {
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				} else {
					// The hash code is set directly from the inner OID bytes, bypassing
					// setHashAlgorithm, so FAlgorithm keeps the value it got from the specified
					// OID.
					FHashAlgorithm =
						SBConstants.getHashAlgorithmByOID(
							((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ASource.
								getField(1)).getField(0)).getContent());
				}
			} else {
				FHashAlgorithm =
					SBConstants.getHashAlgorithmByOID(
						((TElASN1SimpleTag) ASource.getField(1)).getContent());
			}
		} else if (ASource.getCount() == 2 &&
			(!ASource.getField(1).checkType((byte) 5, false))) {
			// For every other OID, a single field passes, and a second field must carry tag 5.
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
	}

	@Override
	public void saveParameters(TElASN1ConstrainedTag ADest) {
		// Assumes ADest already holds one field, so the added field sits at index 1; its tag is
		// then chosen by OID, mirroring the bare form that loadParameters accepts.
		ADest.addField(false);
		if (!SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_ECDSA_SPECIFIED)) {
			ADest.getField(1).setTagId((byte) 5);
		} else {
			ADest.getField(1).setTagId((byte) 6);
			((TElASN1SimpleTag) ADest.getField(1))
				.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
		}
	}

	public final void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
		// When the current algorithm number is 22, only the hash code changes; otherwise the
		// algorithm number is moved to the one paired with the hash.
		if (getAlgorithm() != 22) {
			// Maps the hash algorithm to the matching ECDSA signature algorithm
			switch (FHashAlgorithm) {
				case 28929:
					setAlgorithm(15);
					break;
				case 28932:
					setAlgorithm(18);
					break;
				case 28933:
					setAlgorithm(19);
					break;
				case 28934:
					setAlgorithm(20);
					break;
				case 28935:
					setAlgorithm(17);
					break;
				case 28943:
					setAlgorithm(52);
					break;
				case 28946:
					setAlgorithm(53);
					break;
				case 28944:
					setAlgorithm(54);
					break;
				case 28945:
					setAlgorithm(55);
					break;
				case 28947:
					setAlgorithm(70);
					break;
				case 28948:
					setAlgorithm(71);
					break;
				case 28949:
					setAlgorithm(72);
					break;
				case 28950:
					setAlgorithm(73);
					break;
				case 28951:
					setAlgorithm(74);
					break;
				case 28952:
					setAlgorithm(75);
					break;
				case 28953:
					setAlgorithm(76);
					break;
				case 28954:
					setAlgorithm(77);
					break;
				default:
					// Hash codes with no case fall back to the default pair, hash 28929 and the
					// ECDSA-SHA1 OID, and that setAlgorithmOID call derives FHashAlgorithm once
					// more from the resolved algorithm number.
					FHashAlgorithm = 28929;
					setAlgorithmOID(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1));
			}
		}
	}

	@Override
	public void setAlgorithmOID(byte[] value) {
		super.setAlgorithmOID(value);

		// This mapping inverts the switch in setHashAlgorithm; for example, hash 28933 sets
		// algorithm 19 there, and 19 maps back to 28933 here. Numbers 22 and 27 to 31 map onto the
		// same codes as 15 and 17 to 20, so 29 and 18 both give 28932.
		switch (getAlgorithm()) {
			case 15:
				FHashAlgorithm = 28929;
				break;
			case 17:
				FHashAlgorithm = 28935;
				break;
			case 18:
				FHashAlgorithm = 28932;
				break;
			case 19:
				FHashAlgorithm = 28933;
				break;
			case 20:
				FHashAlgorithm = 28934;
				break;
			case 22:
				FHashAlgorithm = 28929;
				break;
			case 27:
				FHashAlgorithm = 28929;
				break;
			case 28:
				FHashAlgorithm = 28935;
				break;
			case 29:
				FHashAlgorithm = 28932;
				break;
			case 30:
				FHashAlgorithm = 28933;
				break;
			case 31:
				FHashAlgorithm = 28934;
				break;
			case 52:
				FHashAlgorithm = 28943;
				break;
			case 53:
				FHashAlgorithm = 28946;
				break;
			case 54:
				FHashAlgorithm = 28944;
				break;
			case 55:
				FHashAlgorithm = 28945;
				break;
			case 70:
				FHashAlgorithm = 28947;
				break;
			case 71:
				FHashAlgorithm = 28948;
				break;
			case 72:
				FHashAlgorithm = 28949;
				break;
			case 73:
				FHashAlgorithm = 28950;
				break;
			case 74:
				FHashAlgorithm = 28951;
				break;
			case 75:
				FHashAlgorithm = 28952;
				break;
			case 76:
				FHashAlgorithm = 28953;
				break;
			case 77:
				FHashAlgorithm = 28954;
				break;
			default:
				// unknown hash algorithm
				FHashAlgorithm = 32767;
		}
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	static public void fpc_init_typed_consts_helper() {
	}
}
