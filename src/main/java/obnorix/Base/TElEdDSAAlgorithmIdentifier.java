/*
 * Describes an EdDSA algorithm identifier: the base class holds the OID and the algorithm number,
 * and FVariant records which EdDSA variant applies. With the generic public-key OID, the variant
 * comes from a one-byte parameter that loadParameters decodes and saveParameters writes back using
 * the same byte mapping. With the four variant-specific OIDs, the OID alone fixes the variant and
 * the algorithm number, and no parameter field may follow. The public-key and signature OIDs each
 * count as only one of public-key or signature algorithm, while the variant-specific OIDs count as
 * both.
 */
package obnorix.Base;

public class TElEdDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Set by the constructor, setVariant, assign and loadParameters; saveParameters reads it only
	 * for the public-key OID.
	 */
	TSBEdDSAAlgorithmVariant
		FVariant;

	@Override
	public void assign(TElAlgorithmIdentifier Source_) {
		super.assign(Source_);

		// The base copy runs before this type check, so a source of the wrong type throws after
		// the base state has already been overwritten.
		if (!(Source_ instanceof TElEdDSAAlgorithmIdentifier)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}

		FVariant = (((TElEdDSAAlgorithmIdentifier) Source_).FVariant);
	}

	@Override
	public boolean checkAlgorithmOID(byte[] AAlgorithmOID) {
		boolean result;
		// Matches by byte content against the six EdDSA OIDs; which one matched decides how
		// loadParameters handles the parameters.
		result =
			SBBufferUtils.compareContent(
				AAlgorithmOID,
				SBConstants.SB_OID_EDDSA_PUBLIC_KEY) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_EDDSA_SIGNATURE) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519_PH) ||
				SBBufferUtils.compareContent(
					AAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448_PH);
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
		result =
			SBBufferUtils.compareContent(
				FAlgorithmOID,
				SBConstants.SB_OID_EDDSA_PUBLIC_KEY) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519_PH) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448_PH);
		return result;
	}

	@Override
	public boolean getIsSignatureAlgorithm() {
		boolean result;
		result =
			SBBufferUtils.compareContent(
				FAlgorithmOID,
				SBConstants.SB_OID_EDDSA_SIGNATURE) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED25519_PH) ||
				SBBufferUtils.compareContent(
					FAlgorithmOID,
					SBConstants.SB_OID_EDDSA_ED448_PH);
		return result;
	}

	@Override
	public int getSignatureHashAlgorithm() {
		// No separate hash is reported for any EdDSA OID or variant, including the prehash ones.
		int result;
		// unknown hash algorithm
		result = 32767;
		return result;
	}

	public TSBEdDSAAlgorithmVariant getVariant() {
		TSBEdDSAAlgorithmVariant result;
		result = FVariant;
		return result;
	}

	@Override
	public void loadParameters(TElASN1ConstrainedTag ASource) {
		if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_PUBLIC_KEY)) {
			// Public-key OID: field 1 must exist and carry tag 10 with exactly one content byte;
			// bytes 1, 3, 2 and 4 select Ed25519, Ed448, Ed25519ph and Ed448ph, with algorithm
			// numbers 88, 89, 90 and 91.
			if (ASource.getCount() < 2) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			} else if (!ASource.getField(1).checkType((byte) 10, false)) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			} else {
				byte[] Variant = ((TElASN1SimpleTag) ASource.getField(1))
					.getContent();

				// Content that is null or longer than one byte, such as two bytes 01 00, is
				// rejected rather than read from its first byte.
				if (Variant == null || Variant.length != 1) {
					throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
				}

				switch (Variant[0]) {
					case (byte) (1):
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
						// FAlgorithm is set directly, so the OID stays the public-key OID while
						// the algorithm number follows the variant.
						FAlgorithm = 88;
						break;
					case (byte) (3):
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448;
						FAlgorithm = 89;
						break;
					case (byte) (2):
						FVariant = TSBEdDSAAlgorithmVariant.edvEd25519ph;
						FAlgorithm = 90;
						break;
					case (byte) (4):
						FVariant = TSBEdDSAAlgorithmVariant.edvEd448ph;
						FAlgorithm = 91;
						break;
					default:
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
				}
			}
		} else if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_SIGNATURE)) {
			// Signature OID: only the single field may be present, and FVariant and FAlgorithm
			// keep their previous values.
			if (ASource.getCount() != 1) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
		} else if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_ED25519)) {
			// Each variant-specific OID allows no parameter field and sets the same variant and
			// algorithm-number pair that the public-key byte mapping uses.
			if (ASource.getCount() != 1) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
			FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
			FAlgorithm = 88;
		} else if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_ED448)) {
			if (ASource.getCount() != 1) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
			FVariant = TSBEdDSAAlgorithmVariant.edvEd448;
			FAlgorithm = 89;
		} else if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_ED25519_PH)) {
			if (ASource.getCount() != 1) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
			FVariant = TSBEdDSAAlgorithmVariant.edvEd25519ph;
			FAlgorithm = 90;
		} else if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_ED448_PH)) {
			if (ASource.getCount() != 1) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
			FVariant = TSBEdDSAAlgorithmVariant.edvEd448ph;
			FAlgorithm = 91;
		} else {
			// Any OID outside the six EdDSA ones throws here.
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
	}

	@Override
	public void saveParameters(TElASN1ConstrainedTag ADest) {
		// Only the public-key OID gets a parameter field; for any other OID ADest is left as it
		// is, which matches the single field loadParameters expects.
		if (SBBufferUtils.compareContent(
			FAlgorithmOID,
			SBConstants.SB_OID_EDDSA_PUBLIC_KEY)) {
			ADest.addField(false);
			int ordinal = FVariant.fpcOrdinal();

			// Encodes the variant as its parameter byte
			byte variantByte = 0;
			// Maps the variant's ordinal back to the byte that loadParameters reads: ordinals 0 to
			// 3 give 1, 3, 2 and 4, and any other ordinal leaves the byte at 0.
			switch (ordinal) {
				case 0:
					variantByte = 1;
					break;
				case 1:
					variantByte = 3;
					break;
				case 2:
					variantByte = 2;
					break;
				case 3:
					variantByte = 4;
					break;
			}
			// Tag 10 matches the tag that loadParameters checks on field 1.
			ADest.getField(1).setTagId((byte) 10);
			((TElASN1SimpleTag) ADest.getField(1))
				.setContent(SBBufferUtils.getByteArrayFromByte(variantByte));
		}
	}

	@Override
	public void setAlgorithmOID(byte[] value) {
		super.setAlgorithmOID(value);

	}

	/**
	 * Changes only the variant and touches neither FAlgorithm nor the OID, so saveParameters
	 * writes the new variant byte while the algorithm number keeps its old value.
	 */
	public final void setVariant(TSBEdDSAAlgorithmVariant value) {
		FVariant = value;
	}

	static public void fpc_init_typed_consts_helper() {
	}
	/**
	 * Creates and initializes an instance of EdDSA algorithm identifier.
	 */
	public TElEdDSAAlgorithmIdentifier() {
		super();

		// The default pairs the public-key OID with Ed25519; FAlgorithm is left to the base
		// setAlgorithmOID and is not set to the 88 that loadParameters would assign.
		setAlgorithmOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_PUBLIC_KEY));
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}
}
