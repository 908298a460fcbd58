/*
 * Represents the read-only KMIP attribute named "State", an integer attribute whose value must lie
 * in 1 through 6. setValue, the int constructor and loadFromNode all throw EElKMIPError for any
 * other value. saveToNode writes the value as an enumeration after the superclass writes the
 * common attribute fields.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStateAttribute extends TElKMIPIntegerAttribute {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPStateAttribute() {
		super();
		clear();
		FName = "State";
		FReadOnly = true;
	}

	public TElKMIPStateAttribute(int AValue) {
		this();
		setValue(AValue);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode) {
		int i, AValue;
		if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		else {
			clear();
			// loadFromBaseNode returns the value child's index, or a negative number when that
			// child is absent, which is thrown as Invalid Attribute.
			i = loadFromBaseNode(ANode);
			if (i < 0) {
				throw new EElKMIPError("Invalid Attribute");
			}
			AValue = ANode.getChildNodes(i).getValueAsInteger();
			if((AValue >= 1) && (AValue <= 6))
				setValue(AValue);
			else
				throw new EElKMIPError("Unknown State");
			if (!isSet()) {
				throw new EElKMIPError("Invalid Attribute");
			}
		}
	}

	@Override
	public void saveToNode(TElKMIPNode ANode, boolean includeValue) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Attribute");
		}
		// Completeness is checked before anything is written to ANode.
		super.saveToNode(ANode, includeValue);
		// 5 is the enumeration item type
		ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_STATE)));
	}

	@Override
	public void setValue(int Value) {
		if((Value >= 1) && (Value <= 6))
			FValue = Value;
		else
			throw new EElKMIPError("Unknown State");
	}

}
