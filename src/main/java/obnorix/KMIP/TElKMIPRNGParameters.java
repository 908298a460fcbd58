package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Holds the RNG Parameters structure. In every integer field, 0 means "absent". The range-checked
 * setters reject 0, and saveToNode omits any field that is not positive. Prediction resistance is
 * boolean, so it has its own presence flag instead.
 */
public class TElKMIPRNGParameters extends TSBBaseObject {

	public static void fpc_init_typed_consts_helper() {
	}

	protected int FRNGAlgorithm;
	protected int FCryptographicAlgorithm;
	protected int FCryptographicLength;
	protected int FHashAlgorithm;
	protected int FDRBGAlgorithm;
	protected int FRecommendedCurve;
	protected int FFIPS186Variation;
	protected boolean FPredictionResistance;
	protected boolean FIsSetPredictionResistance;

	/**
	  Assigns another object to this instance.
	  
	   @param value Another object.
	  
	*/
	public final void assign(TElKMIPRNGParameters value) {
		FRNGAlgorithm = value.getRNGAlgorithm();
		FCryptographicAlgorithm = value.getCryptographicAlgorithm();
		FCryptographicLength = value.getCryptographicLength();
		FHashAlgorithm = value.getHashAlgorithm();
		FDRBGAlgorithm = value.getDRBGAlgorithm();
		FRecommendedCurve = value.getRecommendedCurve();
		FFIPS186Variation = value.getFIPS186Variation();
		FPredictionResistance = value.getPredictionResistance();
		FIsSetPredictionResistance = value.getIsSetPredictionResistance();
	}

	/**
	  Clears the object.
	  
	*/
	public final void clear() {
		// The fields are zeroed directly because the range-checked setters reject 0.
		// FPredictionResistance keeps its old value and only its presence flag is cleared, so
		// saveToNode ignores it until it is set again.
		FCryptographicAlgorithm = 0;
		FCryptographicLength = 0;
		FHashAlgorithm = 0;
		FRNGAlgorithm = 0;
		FDRBGAlgorithm = 0;
		FRecommendedCurve = 0;
		FFIPS186Variation = 0;
		FIsSetPredictionResistance = false;
	}

	/**
	  Returns the cryptographic algorithm utilized by the RNG.
	  
	*/
	public int getCryptographicAlgorithm() {
		return FCryptographicAlgorithm;
	}

	/**
	  Returns the cryptographic length used by the RNG.
	  
	*/
	public int getCryptographicLength() {
		return FCryptographicLength;
	}

	/**
	  Returns the DRBG's underlying algorithm.
	  
	*/
	public int getDRBGAlgorithm() {
		return FDRBGAlgorithm;
	}

	/**
	  Returns the Federal Information Processing Standard Publication 186 variation of
	  the random number algorithm.
	  
	*/
	public int getFIPS186Variation() {
		return FFIPS186Variation;
	}

	/**
	  Returns the hash algorithm used by the RNG.
	  
	*/
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/**
	  Checks whether the PredictionResistance property has been set.
	  
	*/
	public boolean getIsSetPredictionResistance() {
		return FIsSetPredictionResistance;
	}

	/**
	  Returns whether the RNG is using prediction resistance.
	  
	*/
	public boolean getPredictionResistance() {
		return FPredictionResistance;
	}

	/**
	  Returns the algorithm of the random number generator.
	  
	*/
	public int getRNGAlgorithm() {
		return FRNGAlgorithm;
	}

	/**
	  Returns the recommended curve in use by the RNG.
	  
	*/
	public int getRecommendedCurve() {
		return FRecommendedCurve;
	}

	/**
	  Returns <b>True</b> if the object has been set.
	  
	*/
	public final boolean isSet() {
		// Only the RNG algorithm is mandatory; every other field is optional.
		return FRNGAlgorithm > 0;
	}

	/**
	  Loads the random number generator parameters from the specified node.
	  
	*/
	public final void loadFromNode(TElKMIPNode node) {
		int i;
		int idx;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS)) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		// Clearing first makes any field missing from the node read back as 0 (absent) instead of
		// keeping an earlier value.
		clear();
		idx = -1;
		// Children with unrecognised tags are skipped. If a tag repeats, its last occurrence wins.
		for (i = 0; i <= node.getChildNodesCount() - 1; i ++) {
			idx ++;
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_ALGORITHM)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Flipping the sign bit and subtracting 1 makes this an unsigned range test that
				// accepts exactly 1..6. For example, 6 gives -2147483643, which is below the
				// bound, while 7 gives -2147483642 and is rejected. 0 gives 0x80000000 - 1, which
				// wraps to Integer.MAX_VALUE and is rejected, as is every negative value.
				if (((0x80000000^ tmpInt) - 1) >= -2147483642) {
					throw new EElKMIPError("Unknown RNG Algorithm");
				}
				setRNGAlgorithm(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Same unsigned test as for the RNG algorithm; it accepts 1..27.
				if (((0x80000000^ tmpInt) - 1) >= -2147483621) {
					throw new EElKMIPError("Unknown Cryptographic Algorithm");
				}
				setCryptographicAlgorithm(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH)) {
				// The length has no range check, so 0 or a negative value is stored, but
				// saveToNode then leaves it out.
				setCryptographicLength(node.getChildNode(idx).getValueAsInteger());
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Same unsigned test; it accepts 1..13.
				if (((0x80000000^ tmpInt) - 1) >= -2147483635) {
					throw new EElKMIPError("Unknown Hash Algorithm");
				}
				setHashAlgorithm(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DRBG_ALGORITHM)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Same unsigned test; it accepts 1..5.
				if (((0x80000000^ tmpInt) - 1) >= -2147483643) {
					throw new EElKMIPError("Unknown DRBG Algorithm");
				}
				setDRBGAlgorithm(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Same unsigned test; it accepts 1..68.
				if (((0x80000000^ tmpInt) - 1) >= -2147483580) {
					throw new EElKMIPError("Unknown Recommended Curve");
				}
				setRecommendedCurve(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FIPS186_VARIATION)) {
				int tmpInt = node.getChildNode(idx).getValueAsInteger();
				// Same unsigned test; it accepts 1..7.
				if (((0x80000000^ tmpInt) - 1) >= -2147483641) {
					throw new EElKMIPError("Unknown FIPS186 Variation");
				}
				setFIPS186Variation(tmpInt);
			}
			if (SBBufferUtils.compareContent(node.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PREDICTION_RESISTANCE)) {
				setPredictionResistance(node.getChildNode(idx).getValueAsBoolean());
			}
		}
		// Fails when the node had no RNG Algorithm child. Any optional fields already read stay in
		// the object.
		if (!isSet()) {
			throw new EElKMIPError("Invalid RNG Parameters");
		}
	}

	/**
	  Writes the random number generator parameters to the specified node.
	  
	*/
	public final void saveToNode(TElKMIPNode node) {
		// A structure without a positive RNG algorithm is never written.
		if (!isSet()) {
			throw new EElKMIPError("Invalid RNG Parameters");
		}
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_ALGORITHM), 5, FRNGAlgorithm, null));
		// Optional fields are written only when positive, so a loaded structure is saved without
		// fields it lacked. The length uses type code 2, while the other integer fields use 5.
		if (FCryptographicAlgorithm > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM), 5, FCryptographicAlgorithm, null));
		}
		if (FCryptographicLength > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH), 2, FCryptographicLength, null));
		}
		if (FHashAlgorithm > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM), 5, FHashAlgorithm, null));
		}
		if (FDRBGAlgorithm > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DRBG_ALGORITHM), 5, FDRBGAlgorithm, null));
		}
		if (FRecommendedCurve > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
		}
		if (FFIPS186Variation > 0) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FIPS186_VARIATION), 5, FFIPS186Variation, null));
		}
		if (FIsSetPredictionResistance) {
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PREDICTION_RESISTANCE), FPredictionResistance));
		}
	}

	/**
	  Specifies the cryptographic algorithm to be used by the RNG.
	  
	*/
	public final void setCryptographicAlgorithm(int value) {
		if (((0x80000000^ value) - 1) >= -2147483621) {
			throw new EElKMIPError("Unknown Cryptographic Algorithm");
		}
		FCryptographicAlgorithm = value;
	}

	/**
	  Specifies a cryptographic length that can be used by the RNG.
	  
	*/
	public final void setCryptographicLength(int value) {
		FCryptographicLength = value;
	}

	/**
	  Specifies the DRBG's underlying algorithm to be used by the RNG.
	  
	*/
	public final void setDRBGAlgorithm(int value) {
		if (((0x80000000^ value) - 1) >= -2147483643) {
			throw new EElKMIPError("Unknown DRBG Algorithm");
		}
		FDRBGAlgorithm = value;
	}

	/**
	  Specifies the Federal Information Processing Standard Publication 186 variation of
	  the random number algorithm to be used by the RNG.
	  
	*/
	public final void setFIPS186Variation(int value) {
		if (((0x80000000^ value) - 1) >= -2147483641) {
			throw new EElKMIPError("Unknown FIPS186 Variation");
		}
		FFIPS186Variation = value;
	}

	/**
	  Specifies the hash algorithm to be used by the RNG.
	  
	*/
	public final void setHashAlgorithm(int value) {
		if (((0x80000000^ value) - 1) >= -2147483635) {
			throw new EElKMIPError("Unknown Hash Algorithm");
		}
		FHashAlgorithm = value;
	}

	/**
	  Specifies whether the RNG is to be using prediction resistance.
	  
	*/
	public final void setPredictionResistance(boolean value) {
		// Marks the value as present, so saveToNode emits it even when it is false.
		FIsSetPredictionResistance = true;
		FPredictionResistance = value;
	}

	/**
	  Specifies the algorithm of the random number generator.
	  
	*/
	public final void setRNGAlgorithm(int value) {
		// Accepts 1..6 only, so 0 cannot be used here to unset the algorithm; clear() does that.
		if (((0x80000000^ value) - 1) >= -2147483642) {
			throw new EElKMIPError("Unknown RNG Algorithm");
		}
		FRNGAlgorithm = value;
	}

	/**
	  Specifies the recommended curve to be used by the RNG.
	  
	*/
	public final void setRecommendedCurve(int value) {
		if (((0x80000000^ value) - 1) >= -2147483580) {
			throw new EElKMIPError("Unknown Recommended Curve");
		}
		FRecommendedCurve = value;
	}

	public TElKMIPRNGParameters(int RNGAlgorithm) {
		this();
		FRNGAlgorithm = RNGAlgorithm;
	}

	public TElKMIPRNGParameters() {
		super();
		// Starts with every field absent.
		clear();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
