/*
 * Represents a KMIP attribute whose value is a text string. loadFromNode checks the attribute tag,
 * clears, and lets the superclass read the common fields and find the value child, which it reads
 * as a string. saveToNode writes the common fields followed by the value as a text string item.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStringAttribute extends TElKMIPAttribute {

	protected String FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void assign(TElKMIPAttribute ASource) {
		if (!(ASource instanceof TElKMIPStringAttribute)) {
			throw new EElKMIPError("Invalid type cast");
		}
		else {
			super.assign(ASource);
			FValue = ((TElKMIPStringAttribute)ASource).getValue();
		}
	}

	@Override
	public void clear() {
		super.clear();
		FValue = "";
	}

	public String getValue() {
		return FValue;
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode) {
		int i;
		if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		else {
			clear();
			i = loadFromBaseNode(ANode);
			if (i < 0) {
				throw new EElKMIPError("Invalid Attribute");
			}
			// isSet is inherited, so whether an empty value passes depends on the superclass
			// check.
			FValue = ANode.getChildNodes(i).getValueAsString();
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
		super.saveToNode(ANode, includeValue);
		// 7 is the text string item type
		ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 7, FValue));
	}

	/**
	 * Stores any string, null included, without validation.
	 */
	public void setValue(String AValue) {
		FValue = AValue;
	}

}
