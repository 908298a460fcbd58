/*
 * Holds a rekey request batch item (an object unique identifier, an offset and a template
 * attribute) and writes it to or reads it from a TElKMIPNode tree. saveToNode always adds a
 * request payload but includes only the fields that carry a value. loadFromNode clears the object
 * and walks the payload children located by baseLoadFromNode. It reports wrong tags, duplicates,
 * unknown fields and unreadable templates through SBKMIPCommon.parsingError. isSet adds no checks
 * to the base class, so none of the three fields is required for saving or loading to succeed.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyRequest extends TElKMIPRequestBatchItem {
	protected String FUniqueIdentifier;
	/**
	 * Written only when greater than 0; clear and the third constructor set it to 0.
	 */
	protected int FOffset;
	/**
	 * Filled in place by assign and loadFromNode, emptied by clear and freed in Destroy.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}
	@Override
	public void saveToNode(TElKMIPNode node) {
		int payload = 0;
		if (!isSet()) throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// The payload node is added even when the identifier, offset and template all end up
		// omitted.
		payload = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		String uniqueId;
		// A null or empty identifier is left out; a non-empty one is written as node type 7.
		if (((uniqueId = FUniqueIdentifier) == null ? 0 : uniqueId.length()) != 0) node.getChildNode(payload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		// Offsets of 0 or below are omitted, so both the 0 set by clear and a negative value
		// produce no child, while 5 produces an offset node of type 10.
		if (FOffset > 0) node.getChildNode(payload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffset, null));
		// Written with tatDefault, and only when the template reports itself set.
		if (FTemplateAttribute.isSet()) FTemplateAttribute.saveToNode(KMIPNodeHelper.childNode(node,payload,null,node.getChildNode(payload)), TSBKMIPTemplateAttributeType.tatDefault);
	}

	public TElKMIPRekeyRequest() {
	}

	public TElKMIPRekeyRequest(int operation, byte[] messageId) {
		super(operation, messageId);
	}

	public TElKMIPRekeyRequest(String uniqueIdentifier, byte[] messageId) {
		// Operation is fixed at 4 here; this constructor also starts the offset at 0 and creates
		// the template attribute.
		super(4, messageId);
		FUniqueIdentifier = uniqueIdentifier;
		FOffset = 0;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil gets a one-element array so it can clear the slot, which is then read back
		// into the field before super.Destroy.
		Object[] t = {FTemplateAttribute};
		SBUtils.freeAndNil(t);
		FTemplateAttribute = (TElKMIPTemplateAttribute) (t[0]);
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPRequestBatchItem source) {
		// A null source fails this check as well, because instanceof is false for null.
		if (!(source instanceof TElKMIPRekeyRequest)) throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FUniqueIdentifier = ((TElKMIPRekeyRequest) source).getUniqueIdentifier();
		FOffset = ((TElKMIPRekeyRequest) source).getOffset();
		FTemplateAttribute.assign(((TElKMIPRekeyRequest) source).getTemplateAttribute());
	}

	@Override
	public void clear() {
		super.clear();
		FUniqueIdentifier = "";
		FOffset = 0;
		FTemplateAttribute.clear();
	}

	public int getOffset() {
		return FOffset;
	}

	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet() {
		boolean result = false;
		// Only the base class checks apply, so an empty identifier, offset 0 and an unset template
		// still pass.
		result = super.isSet();
		return result;
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean preserveContent) {
		int i;
		int len;
		boolean hasUniqueId;
		boolean hasOffset;
		boolean hasTmpl;
		int child;
		// A wrong tag is reported before clear, so previous contents stay and the method returns
		// at once.
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			int[] FLoadResult__ref = new int[] { FLoadResult };
			String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
			FLoadResult = FLoadResult__ref[0];
			FLoadErrorMessage = FLoadErrorMessage__ref[0];
			return;
		}
		clear();
		i = -1;
		child = baseLoadFromNode(node, true);
		// With no payload index this reports code 5 immediately; if isSet also fails, the final
		// check below reports a second time.
		if (child <= -1) {
			int[] FLoadResult__ref = new int[] { FLoadResult };
			String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
			FLoadResult = FLoadResult__ref[0];
			FLoadErrorMessage = FLoadErrorMessage__ref[0];
		} else {
			// The do-while visits child indexes 0 to len. For example, two children give len 1 and
			// i runs 0, 1; an empty payload gives len -1 and skips the loop.
			len = node.getChildNode(child).getChildNodesCount() - 1;
			if (len >= 0) {
				hasUniqueId = false;
				hasTmpl = false;
				hasOffset = false;
				do {
					i++;
					if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
						// A duplicate is reported with code 3, but the later value still
						// overwrites the earlier one.
						if (hasUniqueId) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasUniqueId = true;
						FUniqueIdentifier = node.getChildNode(child).getChildNode(i).getValueAsString();
					} else if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))) {
						if (hasOffset) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasOffset = true;
						// The integer is stored as read; saveToNode later leaves it out unless it
						// is above 0.
						FOffset = node.getChildNode(child).getChildNode(i).getValueAsInteger();
					} else if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) {
						if (hasTmpl) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasTmpl = true;
						// A failing template load is caught and reported as code 5, and parsing
						// continues with the next child.
						try {
							FTemplateAttribute.loadFromNode(node.getChildNode(child).getChildNode(i));
						} catch (Throwable e) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(5, "Invalid Attribute", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						}
					} else {
						int[] FLoadResult__ref = new int[] { FLoadResult };
						String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
						FLoadResult = FLoadResult__ref[0];
						FLoadErrorMessage = FLoadErrorMessage__ref[0];
					}
				} while (!(len <= i));
			}
		}
		// Runs after the field loop, and also after the early report when there is no payload.
		if (!isSet()) {
			int[] FLoadResult__ref = new int[] { FLoadResult };
			String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
			FLoadResult = FLoadResult__ref[0];
			FLoadErrorMessage = FLoadErrorMessage__ref[0];
		}
	}

	public void setOffset(int value) {
		FOffset = value;
	}

	public void setUniqueIdentifier(String value) {
		FUniqueIdentifier = value;
	}

}
