/*
 * Wraps an owned parameters object in the generic attribute form. Loading checks the Attribute
 * tag, lets loadFromBaseNode read the base fields, and hands the child at the returned index to
 * the parameters object as an Attribute Value node. Saving writes the base fields first, then
 * appends an empty child and has the parameters object fill it. The getters and the one setter
 * forward to the owned object.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Represents the Cryptographic Parameters attribute: a Cryptographic Parameters structure saved
 * as the attribute value.
 */
public class TElKMIPCryptographicParametersAttribute extends TElKMIPAttribute {

	public static void fpc_init_typed_consts_helper() {
	}

	/** Owned by this attribute: created in the constructor and freed in Destroy. */
	protected TElKMIPCryptographicParameters FCryptographicParameters;

	public TElKMIPCryptographicParametersAttribute() {
		super();
		FName = "Cryptographic Parameters";
		FCryptographicParameters = new TElKMIPCryptographicParameters();
	}

	public void Destroy() {
		{ Object[] __temp = {FCryptographicParameters}; SBUtils.freeAndNil(__temp); FCryptographicParameters = (TElKMIPCryptographicParameters)__temp[0]; }
		super.Destroy();
	}

	public void assign(TElKMIPAttribute value) {
		// Only another attribute of this class is accepted, because its parameters object is
		// copied field by field.
		if (!(value instanceof TElKMIPCryptographicParametersAttribute)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(value);
		FCryptographicParameters.assign(((TElKMIPCryptographicParametersAttribute)(value)).FCryptographicParameters);
	}

	public void clear() {
		super.clear();
		// The null check lets clear run when no parameters object exists yet.
		if (FCryptographicParameters != null) {
			FCryptographicParameters.clear();
		}
	}

	/** Keys (object types 2 to 5) and templates (6). */
	@Override
	public boolean isSupportedObject(int objectType) {
		return objectType >= 2 && objectType <= 6;
	}

	public void loadFromNode(TElKMIPNode node) {
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		clear();
		int baseIdx = loadFromBaseNode(node);
		if (baseIdx < 0) {
			throw new EElKMIPError("Invalid Attribute");
		}
		FCryptographicParameters.loadFromNode(node.getChildNode(baseIdx), true);
		// A value node with no recognised parameter child leaves every field absent and is
		// rejected here.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
	}

	public void saveToNode(TElKMIPNode node, boolean templateFormat) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
		super.saveToNode(node, templateFormat);
		// addChildNode(null) is called for the index it returns, so getChildNode fetches the new
		// empty child that the parameters object then fills.
		FCryptographicParameters.saveToNode(node.getChildNode(node.addChildNode(null)), true);
	}

	/** Requires the base attribute fields and at least one parameter. */
	public boolean isSet() {
		return super.isSet() && FCryptographicParameters.isSet();
	}

	/**
	 * The only setter forwarded; the other fields can be read but not set through this class.
	 */
	public final void setCryptographicAlgorithm(int value) {
		FCryptographicParameters.setCryptographicAlgorithm(value);
	}


	public final int getBlockCipherMode() {
		return FCryptographicParameters.getBlockCipherMode();
	}

	public final int getPaddingMethod() {
		return FCryptographicParameters.getPaddingMethod();
	}

	public final int getHashAlgorithm() {
		return FCryptographicParameters.getHashAlgorithm();
	}

	public final int getKeyRoleType() {
		return FCryptographicParameters.getKeyRoleType();
	}

	public final int getDigitalSignatureAlgorithm() {
		return FCryptographicParameters.getDigitalSignatureAlgorithm();
	}

	public final int getCryptographicAlgorithm() {
		return FCryptographicParameters.getCryptographicAlgorithm();
	}

	/**
	 * Also false when Random IV is absent, since the presence flag is not forwarded.
	 */
	public final boolean getRandomIV() {
		return FCryptographicParameters.getRandomIV();
	}

	public final int getIVLength() {
		return FCryptographicParameters.getIVLength();
	}

	public final int getTagLength() {
		return FCryptographicParameters.getTagLength();
	}

	public final int getFixedFieldLength() {
		return FCryptographicParameters.getFixedFieldLength();
	}

	public final int getInvocationFieldLength() {
		return FCryptographicParameters.getInvocationFieldLength();
	}

	public final int getCounterLength() {
		return FCryptographicParameters.getCounterLength();
	}

	public final int getInitialCounterValue() {
		return FCryptographicParameters.getInitialCounterValue();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
