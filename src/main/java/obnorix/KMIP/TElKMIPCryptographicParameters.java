/*
 * Converts the parameter structure between fields and a KMIP node tree. loadFromNode clears the
 * fields, then walks the children once, matching each tag against the known tags and storing its
 * integer or boolean value. saveToNode sets the tag and structure type, then appends one child per
 * present field in a fixed order, enumerations through addEnum and lengths through addInteger.
 * assign copies all fourteen fields, including the Random IV presence flag, so a copy saves the
 * same children as its source.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Holds the Cryptographic Parameters structure: the mode, padding, hash and algorithm choices and
 * the IV and counter sizes a cryptographic operation uses. Every field is optional; in the integer
 * fields 0 means "absent" and saveToNode omits it. Random IV is boolean, so it has its own
 * presence flag.
 */
public class TElKMIPCryptographicParameters extends TSBBaseObject {

	public static void fpc_init_typed_consts_helper() {
	}

	protected int FBlockCipherMode;
	protected int FPaddingMethod;
	protected int FHashAlgorithm;
	protected int FKeyRoleType;
	protected int FDigitalSignatureAlgorithm;
	protected int FCryptographicAlgorithm;
	protected boolean FRandomIV;
	/**
	 * A Random IV of false with this flag true is still written by saveToNode and makes isSet
	 * return true.
	 */
	protected boolean FIsSetRandomIV;
	protected int FIVLength;
	protected int FTagLength;
	protected int FFixedFieldLength;
	protected int FInvocationFieldLength;
	protected int FCounterLength;
	protected int FInitialCounterValue;

	/**
	 * Copies field by field from a non-null value; both Random IV fields are copied, so its
	 * presence survives the copy.
	 */
	public final void assign(TElKMIPCryptographicParameters value) {
		FBlockCipherMode = value.FBlockCipherMode;
		FPaddingMethod = value.FPaddingMethod;
		FHashAlgorithm = value.FHashAlgorithm;
		FKeyRoleType = value.FKeyRoleType;
		FDigitalSignatureAlgorithm = value.FDigitalSignatureAlgorithm;
		FCryptographicAlgorithm = value.FCryptographicAlgorithm;
		FRandomIV = value.FRandomIV;
		FIsSetRandomIV = value.FIsSetRandomIV;
		FIVLength = value.FIVLength;
		FTagLength = value.FTagLength;
		FFixedFieldLength = value.FFixedFieldLength;
		FInvocationFieldLength = value.FInvocationFieldLength;
		FCounterLength = value.FCounterLength;
		FInitialCounterValue = value.FInitialCounterValue;
	}

	/**
	 * Returns every field to its absent state: integers to 0 and both Random IV flags to false.
	 */
	public final void clear() {
		FBlockCipherMode = 0;
		FPaddingMethod = 0;
		FHashAlgorithm = 0;
		FKeyRoleType = 0;
		FDigitalSignatureAlgorithm = 0;
		FCryptographicAlgorithm = 0;
		FRandomIV = false;
		FIsSetRandomIV = false;
		FIVLength = 0;
		FTagLength = 0;
		FFixedFieldLength = 0;
		FInvocationFieldLength = 0;
		FCounterLength = 0;
		FInitialCounterValue = 0;
	}

	/** True when at least one field is present. */
	public final boolean isSet() {
		// The tests use > 0, so a negative value set through a setter counts as absent here, just
		// as addEnum and addInteger skip it.
		return FBlockCipherMode > 0 || FPaddingMethod > 0 || FHashAlgorithm > 0 || FKeyRoleType > 0
				|| FDigitalSignatureAlgorithm > 0 || FCryptographicAlgorithm > 0 || FIsSetRandomIV
				|| FIVLength > 0 || FTagLength > 0 || FFixedFieldLength > 0 || FInvocationFieldLength > 0
				|| FCounterLength > 0 || FInitialCounterValue > 0;
	}

	/**
	 * Loads the structure from a node tagged Cryptographic Parameters, or Attribute Value when
	 * asAttributeValue is set. Fields missing from the node read back as absent; children with
	 * other tags are skipped.
	 */
	public final void loadFromNode(TElKMIPNode node, boolean asAttributeValue) {
		if (!SBBufferUtils.compareContent(node.getTagName(), asAttributeValue ? SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE : SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		// Without this, a second load on the same object would keep fields the new node does not
		// contain.
		clear();
		// When a tag appears twice, the later child wins, because each match overwrites the field.
		for (int i = 0; i < node.getChildNodesCount(); i++) {
			TElKMIPNode child = node.getChildNode(i);
			byte[] tag = child.getTagName();
			if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
				FBlockCipherMode = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_PADDING_METHOD)) {
				FPaddingMethod = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM)) {
				FHashAlgorithm = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_ROLE_TYPE)) {
				FKeyRoleType = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
				FDigitalSignatureAlgorithm = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
				FCryptographicAlgorithm = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_RANDOM_IV)) {
				// Random IV is the only child that also sets a presence flag, so a false read from
				// the node is kept as present.
				FRandomIV = child.getValueAsBoolean();
				FIsSetRandomIV = true;
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_IV_LENGTH)) {
				FIVLength = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_TAG_LENGTH)) {
				FTagLength = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_FIXED_FIELD_LENGTH)) {
				FFixedFieldLength = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_INVOCATION_FIELD_LENGTH)) {
				FInvocationFieldLength = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_COUNTER_LENGTH)) {
				FCounterLength = child.getValueAsInteger();
			} else if (SBBufferUtils.compareContent(tag, SBKMIPEncodingCommon.SB_KMIP_TAG_INITIAL_COUNTER_VALUE)) {
				FInitialCounterValue = child.getValueAsInteger();
			}
		}
	}

	/**
	 * Writes the structure into node, tagged Cryptographic Parameters, or Attribute Value when
	 * asAttributeValue is set. Enumerations are type 5, lengths type 2, Random IV type 6.
	 */
	public final void saveToNode(TElKMIPNode node, boolean asAttributeValue) {
		node.setTagName(TByteArrayConst.assign_2(asAttributeValue ? SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE : SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS));
		// Type 1 is the KMIP Structure type, which holds the children appended below.
		node.setTagType(1);
		// Children are always appended in this order, whatever order they had in the node they
		// were loaded from.
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_BLOCK_CIPHER_MODE, FBlockCipherMode);
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_PADDING_METHOD, FPaddingMethod);
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM, FHashAlgorithm);
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_ROLE_TYPE, FKeyRoleType);
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM, FDigitalSignatureAlgorithm);
		addEnum(node, SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM, FCryptographicAlgorithm);
		// Written whenever the flag is set, even when FRandomIV is false.
		if (FIsSetRandomIV) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RANDOM_IV), FRandomIV));
		}
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_IV_LENGTH, FIVLength);
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_TAG_LENGTH, FTagLength);
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_FIXED_FIELD_LENGTH, FFixedFieldLength);
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_INVOCATION_FIELD_LENGTH, FInvocationFieldLength);
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_COUNTER_LENGTH, FCounterLength);
		addInteger(node, SBKMIPEncodingCommon.SB_KMIP_TAG_INITIAL_COUNTER_VALUE, FInitialCounterValue);
	}

	/**
	 * Skips values of 0 or below; for example, FPaddingMethod 0 adds no child, while 3 adds a type
	 * 5 child with value 3 and the tag passed again as the last argument.
	 */
	private static void addEnum(TElKMIPNode node, TByteArrayConst tag, int value) {
		if (value > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(tag), 5, value, TByteArrayConst.assign_2(tag)));
		}
	}

	/**
	 * Same rule as addEnum with type 2 and null as the last argument; an IV length of 0 and one
	 * never set cannot be told apart, so neither is written.
	 */
	private static void addInteger(TElKMIPNode node, TByteArrayConst tag, int value) {
		if (value > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(tag), 2, value, null));
		}
	}

	/**
	 * Each integer getter returns 0 when its field is absent.
	 */
	public int getBlockCipherMode() {
		return FBlockCipherMode;
	}

	public int getPaddingMethod() {
		return FPaddingMethod;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public int getKeyRoleType() {
		return FKeyRoleType;
	}

	public int getDigitalSignatureAlgorithm() {
		return FDigitalSignatureAlgorithm;
	}

	public int getCryptographicAlgorithm() {
		return FCryptographicAlgorithm;
	}

	/**
	 * Returns false both when Random IV is absent and when it is present and false;
	 * getIsSetRandomIV tells the two apart.
	 */
	public boolean getRandomIV() {
		return FRandomIV;
	}

	public boolean getIsSetRandomIV() {
		return FIsSetRandomIV;
	}

	public int getIVLength() {
		return FIVLength;
	}

	public int getTagLength() {
		return FTagLength;
	}

	public int getFixedFieldLength() {
		return FFixedFieldLength;
	}

	public int getInvocationFieldLength() {
		return FInvocationFieldLength;
	}

	public int getCounterLength() {
		return FCounterLength;
	}

	public int getInitialCounterValue() {
		return FInitialCounterValue;
	}

	/**
	 * Only five fields have setters; the rest change only through loadFromNode, assign or clear.
	 * Setting 0 makes a field absent again.
	 */
	public void setBlockCipherMode(int value) {
		FBlockCipherMode = value;
	}

	public void setPaddingMethod(int value) {
		FPaddingMethod = value;
	}

	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}

	public void setCryptographicAlgorithm(int value) {
		FCryptographicAlgorithm = value;
	}

	public void setTagLength(int value) {
		FTagLength = value;
	}
}
