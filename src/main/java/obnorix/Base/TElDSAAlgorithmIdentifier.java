/*
 * Handles DSA algorithm identifiers: it recognizes the plain DSA OIDs and their hashed signature
 * variants and maps algorithm codes to hash codes. It also reads and writes optional P, Q and G
 * domain parameters in the ASN.1 parameters field. loadParameters rejects anything other than NULL
 * parameters for the hashed variants. For code 4 it accepts either a SEQUENCE of three INTEGERs or
 * NULL. saveParameters writes that SEQUENCE only when all three values are present.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
	/**
	 * P, Q and G hold raw INTEGER contents; they start empty and are filled by the setters,
	 * loadParameters or assign.
	 */
	byte[] FP;
	byte[] FQ;
	byte[] FG;

	@Override
	public void Destroy() {
		{byte[][] a = new byte[1][]; ArrayHelper.clearSlot(a, 0); a[0] = FP;SBUtils.releaseArray(a); FP = a[0];}
		{byte[][] a = new byte[1][]; ArrayHelper.clearSlot(a, 0); a[0] = FQ;SBUtils.releaseArray(a); FQ = a[0];}
		{byte[][] a = new byte[1][]; ArrayHelper.clearSlot(a, 0); a[0] = FG;SBUtils.releaseArray(a); FG = a[0];}

		// The three parameter arrays are released through one-slot holders before the base class
		// tears down.
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public boolean checkAlgorithmOID(byte[] Value) {
		// Matches any of fourteen OIDs: plain DSA, its alternate form, and twelve hashed signature
		// variants.
		return SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_ALT) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA1) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA1_ALT) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA224) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA256) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_224_INT) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_256_INT) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_224) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_256) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_384) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_SHA3_512) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(Value, SBConstants.SB_OID_DSA_BLAKE2S_256_INT);
	}

	public byte[] getG() {
		return FG;
	}

	@Override
	public boolean getIsEncryptionAlgorithm() {
		return false;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm() {
		// Only code 4, which the constructor sets for the plain DSA OID, counts as a public-key
		// algorithm.
		return getAlgorithm() == 4;
	}

	@Override
	public boolean getIsSignatureAlgorithm() {
		// Seven codes count as signature algorithms; code 4 is not among them.
		return getAlgorithm() == 5 || getAlgorithm() == 34 || getAlgorithm() == 35 || getAlgorithm() == 60 || getAlgorithm() == 61 || getAlgorithm() == 86 || getAlgorithm() == 87;
	}

	public byte[] getP() {
		return FP;
	}

	public byte[] getQ() {
		return FQ;
	}

	@Override
	public int getSignatureHashAlgorithm() {
		// Each signature code maps to its own hash code; any other code, including 4, falls back
		// to the same value as code 5.
		switch (getAlgorithm())
		{
			case 5:
			{
				return 28929;
			}
			case 34:
			{
				return 28935;
			}
			case 35:
			{
				return 28932;
			}
			case 60:
			{
				return 28943;
			}
			case 61:
			{
				return 28946;
			}
			case 86:
			{
				return 28949;
			}
			case 87:
			{
				return 28950;
			}
			default:
			{
				return 28929;
			}
		}
	}

	@Override
	public void loadParameters(TElASN1ConstrainedTag Tag) {
		// For the twelve hashed-signature OIDs, a parameters field, if present, must have tag id 5
		// (ASN.1 NULL). Field 0 holds the OID.
		if ((SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA1, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA1_ALT, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA224, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA256, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_224_INT, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_256_INT, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_224, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_256, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_384, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_512, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_BLAKE2S_224_INT, FAlgorithmOID) || SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_BLAKE2S_256_INT, FAlgorithmOID)) && Tag.getCount() > 1 && (Tag.getField(1).getTagId() & 0xFF) != 5)
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		// Parameters are parsed only when the tag holds exactly the OID and one parameters field;
		// with one field, the stored P, Q and G are left unchanged.
		if (Tag.getCount() == 2)
		{
			if (FAlgorithm == 4)
			{
				// parameters are either a SEQUENCE of P, Q, G integers or NULL
				if (Tag.getField(1).checkType((byte)48, true))
				{
					TElASN1ConstrainedTag osTag = (TElASN1ConstrainedTag) Tag.getField(1);
					// The SEQUENCE must hold exactly three INTEGER (tag 2) children, read in order
					// as P, Q and G.
					if (osTag.getCount() != 3 || !osTag.getField(0).checkType((byte)2, false) || !osTag.getField(1).checkType((byte)2, false) || !osTag.getField(2).checkType((byte)2, false))
					{
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}
					TElASN1SimpleTag tag = (TElASN1SimpleTag) osTag.getField(0);
					FP = SBAlgorithmIdentifier.readASN1TagData(tag);
					tag = (TElASN1SimpleTag) osTag.getField(1);
					FQ = SBAlgorithmIdentifier.readASN1TagData(tag);
					tag = (TElASN1SimpleTag) osTag.getField( 2);
					FG = SBAlgorithmIdentifier.readASN1TagData(tag);
				}

				else if (!Tag.getField(1).checkType((byte)5, false))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

			}
		}
	}

	@Override
	public void saveParameters(TElASN1ConstrainedTag Tag) {
		if (FAlgorithm == 4)
		{
			// When any of P, Q or G is empty, no parameters field is added, so the tag holds only
			// what the caller put in it.
			if (FP != null && FP.length > 0 && FQ != null && FQ.length > 0 && FG != null && FG.length > 0)
			{
				TElASN1ConstrainedTag osTag;

				Tag.addField(true);
				// The new field is read back at index 1, which assumes the tag holds only the OID
				// before this call.
				osTag = (TElASN1ConstrainedTag) Tag.getField(1);
				osTag.setTagId((byte)48);
				
				osTag.addField(false);
				osTag.getField(0).setTagId((byte)2);
				osTag.addField(false);
				osTag.getField(1).setTagId((byte)2);
				osTag.addField(false);
				osTag.getField(2).setTagId((byte)2);
				
				SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) osTag.getField(0), FP);
				SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) osTag.getField(1), FQ);
				SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) osTag.getField(2), FG);
			}
		}

	}

	public final void setG(byte[] Value) {
		// The setters clone their input so later changes to the caller's array don't reach this
		// object.
		FG = SBBufferUtils.cloneArray(Value);
	}

	public final void setP(byte[] Value) {
		FP = SBBufferUtils.cloneArray(Value);
	}

	public final void setQ(byte[] Value) {
		FQ = SBBufferUtils.cloneArray(Value);
	}

	@Override
	public void assign(TElAlgorithmIdentifier Source) {
		super.assign(Source);
		// Source must be a DSA identifier, otherwise this throws; P, Q and G are cloned so the two
		// objects share no arrays.
		if (!(Source instanceof TElDSAAlgorithmIdentifier))
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}

		TElDSAAlgorithmIdentifier securityOptions = (TElDSAAlgorithmIdentifier)Source;
		FP = SBBufferUtils.cloneArray(securityOptions.FP);
		FQ = SBBufferUtils.cloneArray(securityOptions.FQ);
		FG = SBBufferUtils.cloneArray(securityOptions.FG);
	}

	public TElDSAAlgorithmIdentifier() {
		super();
		// A new identifier starts as plain DSA with code 4 and empty domain parameters.
		FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_DSA);
		FAlgorithm = 4;
		FP = new byte[0];
		FQ = new byte[0];
		FG = new byte[0];
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
