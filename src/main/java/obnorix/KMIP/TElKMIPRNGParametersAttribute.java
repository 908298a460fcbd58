package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
  Represents the Random Number Generator Parameters attribute.
*/
public class TElKMIPRNGParametersAttribute extends TElKMIPAttribute {

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Owned by this attribute: it is created in the constructor and freed in Destroy. assign and
	 * clear modify it in place and never replace it.
	 */
	protected TElKMIPRNGParameters FPRNGParameters;

	public void Destroy() {
		{ Object[] __temp = {FPRNGParameters}; SBUtils.freeAndNil(__temp); FPRNGParameters = (TElKMIPRNGParameters)__temp[0]; }
		super.Destroy();
	}

	/**
	  Assigns another object to this instance.
	  
	   @param value Another object.
	  
	*/
	public void assign(TElKMIPAttribute value) {
		// The type check runs before super.assign, so a value of the wrong type leaves this
		// attribute unchanged.
		if (!(value instanceof TElKMIPRNGParametersAttribute)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(value);
		// Copies the field values into the owned instance, so the two attributes never share one
		// parameters object.
		FPRNGParameters.assign(((TElKMIPRNGParametersAttribute)(value)).FPRNGParameters);
	}

	/**
	  Clears the attribute.
	  
	*/
	public void clear() {
		super.clear();
		FPRNGParameters.clear();
	}

	/**
	  Returns the cryptographic algorithm utilized by the RNG.
	  
	*/
	public final int getCryptographicAlgorithm() {
		return FPRNGParameters.getCryptographicAlgorithm();
	}

	/**
	  Returns the cryptographic length used by the RNG.
	  
	*/
	public final int getCryptographicLength() {
		return FPRNGParameters.getCryptographicLength();
	}

	/**
	  Returns the DRBG's underlying algorithm.
	  
	*/
	public final int getDRBGAlgorithm() {
		return FPRNGParameters.getDRBGAlgorithm();
	}

	/**
	  Returns the Federal Information Processing Standard Publication 186 variation of
	  the random number algorithm.
	  
	*/
	public final int getFIPS186Variation() {
		return FPRNGParameters.getFIPS186Variation();
	}

	/**
	  Returns the hash algorithm used by the RNG.
	  
	*/
	public final int getHashAlgorithm() {
		return FPRNGParameters.getHashAlgorithm();
	}

	/**
	  Returns whether the RNG is using prediction resistance.
	  
	*/
	public final boolean getPredictionResistance() {
		return FPRNGParameters.getPredictionResistance();
	}

	/**
	  Returns the algorithm of the random number generator.
	  
	*/
	public final int getRNGAlgorithm() {
		return FPRNGParameters.getRNGAlgorithm();
	}

	/**
	  Returns the recommended curve in use by the RNG.
	  
	*/
	public final int getRecommendedCurve() {
		return FPRNGParameters.getRecommendedCurve();
	}

	/**
	  Returns <b>True</b> if the object has been set.
	  
	*/
	public boolean isSet() {
		// Requires both the base attribute fields and a positive RNG algorithm.
		return super.isSet() && FPRNGParameters.isSet();
	}

	/**
	  Loads the attribute from the specified node.
	  
	*/
	public void loadFromNode(TElKMIPNode node) {
		int i;
		int idx;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		// Resets both the base and the parameter fields, so nothing from an earlier load survives.
		clear();
		// Index of the child holding the attribute value; a negative index means the base part
		// could not be read.
		int baseIdx = loadFromBaseNode(node);
		if (baseIdx < 0) {
			throw new EElKMIPError("Invalid Attribute");
		}
		TElKMIPNode tmpNode = node.getChildNode(baseIdx);
		idx = -1;
		// Only RNG Parameters children are read. Each one is loaded with a fresh clear, so the
		// last one wins, and an invalid one throws.
		for (i = 0; i <= tmpNode.getChildNodesCount() - 1; i ++) {
			idx ++;
			if (SBBufferUtils.compareContent(tmpNode.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS)) {
				FPRNGParameters.loadFromNode(tmpNode.getChildNode(idx));
			}
		}
		// Fails when no RNG Parameters child supplied an RNG algorithm.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
	}

	/**
	  Writes the attribute to the specified node.
	  
	*/
	public void saveToNode(TElKMIPNode node, boolean templateFormat) {
		// Checked before super.saveToNode, so nothing is added to the node on failure.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
		super.saveToNode(node, templateFormat);
		int tmpIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		// The index returned by addChildNode selects the new child under Attribute Value.
		// TElKMIPRNGParameters.saveToNode then sets that child's tag and adds its fields.
		FPRNGParameters.saveToNode(node.getChildNode(tmpIdx).getChildNode(node.getChildNode(tmpIdx).addChildNode(null)));
	}

	/**
	  Specifies the cryptographic algorithm to be used by the RNG.
	  
	*/
	public final void setCryptographicAlgorithm(int value) {
		FPRNGParameters.setCryptographicAlgorithm(value);
	}

	/**
	  Specifies a cryptographic length that can be used by the RNG.
	  
	*/
	public final void setCryptographicLength(int value) {
		FPRNGParameters.setCryptographicLength(value);
	}

	/**
	  Specifies the DRBG's underlying algorithm to be used by the RNG.
	  
	*/
	public final void setDRBGAlgorithm(int value) {
		FPRNGParameters.setDRBGAlgorithm(value);
	}

	/**
	  Specifies the Federal Information Processing Standard Publication 186 variation of
	  the random number algorithm to be used by the RNG.
	  
	*/
	public final void setFIPS186Variation(int value) {
		FPRNGParameters.setFIPS186Variation(value);
	}

	/**
	  Specifies the hash algorithm to be used by the RNG.
	  
	*/
	public final void setHashAlgorithm(int value) {
		FPRNGParameters.setHashAlgorithm(value);
	}

	/**
	  Specifies whether the RNG is to be using prediction resistance.
	  
	*/
	public final void setPredictionResistance(boolean value) {
		FPRNGParameters.setPredictionResistance(value);
	}

	/**
	  Specifies the algorithm of the random number generator.
	  
	*/
	public final void setRNGAlgorithm(int value) {
		FPRNGParameters.setRNGAlgorithm(value);
	}

	/**
	  Specifies the recommended curve to be used by the RNG.
	  
	*/
	public final void setRecommendedCurve(int value) {
		FPRNGParameters.setRecommendedCurve(value);
	}

	public TElKMIPRNGParametersAttribute(int RNGAlgorithm) {
		this();
		// Goes through the range-checked setter, so a value outside 1..6 makes this constructor
		// throw.
		FPRNGParameters.setRNGAlgorithm(RNGAlgorithm);
	}

	public TElKMIPRNGParametersAttribute() {
		super();
		FName = "Random Number Generator";
		FReadOnly = true;
		FPRNGParameters = new TElKMIPRNGParameters();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
