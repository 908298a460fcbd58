/*
 * Holds a key-pair result (two unique identifiers and two template attributes) on top of a KMIP
 * response batch item, and converts it to and from a TElKMIPNode tree. saveToNode and isSet both
 * treat result status 1 as a special case: with that status no payload is written and the
 * identifiers are not required. loadFromNode clears the object and reads the payload children that
 * baseLoadFromNode points to. It reports each problem through SBKMIPCommon.parsingError and ends
 * with an isSet check. The two template attribute objects are reused by assign and clear and
 * released in Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyKeyPairResponse extends TElKMIPResponseBatchItem {
	/**
	 * Null when built with the first two constructors; clear sets both identifiers to empty
	 * strings instead.
	 */
	protected String FPrivateKeyUniqueIdentifier;
	protected String FPublicKeyUniqueIdentifier;
	/**
	 * Owned by this object: filled in place by assign and loadFromNode, emptied by clear and freed
	 * in Destroy.
	 */
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}
	@Override
	public void saveToNode(TElKMIPNode node) {
		int payload = 0;
		// The check runs before super.saveToNode, so an incomplete item throws EElKMIPError before
		// this method adds anything to node.
		if (!isSet()) throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// Status 1 gets no payload at all; any other status writes both identifiers as node type
		// 7, then each template attribute only if it is set.
		if (FResultStatus != 1) {
			// addChildNode returns the index of the new payload child, which the following lines
			// pass to getChildNode to reach it.
			payload = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			node.getChildNode(payload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
			node.getChildNode(payload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER), 7, FPublicKeyUniqueIdentifier));
			// The two templates are saved with tatPrivate and tatPublic respectively; one whose
			// isSet is false is left out of the payload.
			if (FPrivateKeyTemplateAttribute.isSet()) FPrivateKeyTemplateAttribute.saveToNode(KMIPNodeHelper.childNode(node,payload,null,node.getChildNode(payload)), TSBKMIPTemplateAttributeType.tatPrivate);
			if (FPublicKeyTemplateAttribute.isSet()) FPublicKeyTemplateAttribute.saveToNode(KMIPNodeHelper.childNode(node,payload,null,node.getChildNode(payload)), TSBKMIPTemplateAttributeType.tatPublic);
		}
	}

	public TElKMIPRekeyKeyPairResponse() {
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Leaves both identifiers null; only the template attributes are created.
	 */
	public TElKMIPRekeyKeyPairResponse(int operation, int resultStatus, byte[] messageId) {
		super(operation, resultStatus, messageId);
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRekeyKeyPairResponse(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, byte[] messageId) {
		// Operation is fixed at 29 here. Every constructor creates the two template
		// attributes, which clear, assign and saveToNode dereference.
		super(29, resultStatus, messageId);
		FPrivateKeyUniqueIdentifier = privateKeyUniqueIdentifier;
		FPublicKeyUniqueIdentifier = publicKeyUniqueIdentifier;
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil takes a one-element array so it can clear the slot; the slot is read back
		// into the field, and the public template goes through the same steps before super.Destroy
		// runs.
		Object[] t = {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(t);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) (t[0]);
		Object[] t2 = {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(t2);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) (t2[0]);
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPResponseBatchItem source) {
		// A null source also fails this check, because instanceof is false for null.
		if (!(source instanceof TElKMIPRekeyKeyPairResponse)) throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FPrivateKeyUniqueIdentifier = ((TElKMIPRekeyKeyPairResponse) source).getPrivateKeyUniqueIdentifier();
		FPublicKeyUniqueIdentifier = ((TElKMIPRekeyKeyPairResponse) source).getPublicKeyUniqueIdentifier();
		// The templates are copied into this object's own instances through assign, so the fields
		// keep pointing at this object's attribute objects.
		FPrivateKeyTemplateAttribute.assign(((TElKMIPRekeyKeyPairResponse) source).getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(((TElKMIPRekeyKeyPairResponse) source).getPublicKeyTemplateAttribute());
	}

	@Override
	public void clear() {
		super.clear();
		// Empty strings here count as missing in isSet, just like null.
		FPrivateKeyUniqueIdentifier = "";
		FPublicKeyUniqueIdentifier = "";
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
		return FPrivateKeyTemplateAttribute;
	}

	public String getPrivateKeyUniqueIdentifier() {
		return FPrivateKeyUniqueIdentifier;
	}

	public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
		return FPublicKeyTemplateAttribute;
	}

	public String getPublicKeyUniqueIdentifier() {
		return FPublicKeyUniqueIdentifier;
	}

	@Override
	public boolean isSet() {
		boolean result = false;
		if (super.isSet()) {
			// With status 1 the identifiers are not checked; otherwise each must be non-null and
			// non-empty. Example: status 0 with a private id "a" and an empty public id returns
			// false.
			if (FResultStatus != 1) {
				String privateId;
				if (((privateId = FPrivateKeyUniqueIdentifier) == null ? 0 : privateId.length()) == 0) return result;
				String publicId;
				if (((publicId = FPublicKeyUniqueIdentifier) == null ? 0 : publicId.length()) == 0) return result;
			}
			result = true;
		}
		return result;
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean preserveContent) {
		int i;
		int len;
		boolean hasPrivKeyId;
		boolean hasPubKeyId;
		int child;
		boolean hasPrivKeyTmpl;
		boolean hasPubKeyTmpl;
		// A wrong tag is reported before clear runs, so the object keeps its previous contents and
		// the method returns at once.
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			// parsingError receives FLoadResult and FLoadErrorMessage wrapped in one-element
			// arrays so it can change them, and the values are copied back afterwards; every
			// report below repeats this pattern.
			int[] FLoadResult__ref = new int[] { FLoadResult };
			String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
			FLoadResult = FLoadResult__ref[0];
			FLoadErrorMessage = FLoadErrorMessage__ref[0];
			return;
		}
		clear();
		i = -1;
		// The returned value indexes a child of node whose own children are read as payload
		// fields; -1 or less skips the loop, and only the final isSet check then reports anything.
		child = baseLoadFromNode(node, true);
		if (child > -1) {
			// len is the last child index, so the do-while visits indexes 0 to len. Three children
			// give len 2 and i runs 0, 1, 2, stopping once len <= i. An empty payload gives len -1
			// and the loop never starts.
			len = node.getChildNode(child).getChildNodesCount() - 1;
			if (len >= 0) {
				hasPrivKeyId = false;
				hasPubKeyId = false;
				hasPrivKeyTmpl = false;
				hasPubKeyTmpl = false;
				do {
					i++;
					if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))) {
						// A repeated field is reported with code 3, but its value still replaces
						// the earlier one, so the last occurrence wins.
						if (hasPrivKeyId) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasPrivKeyId = true;
						FPrivateKeyUniqueIdentifier = node.getChildNode(child).getChildNode(i).getValueAsString();
						continue;
					}
					if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))) {
						if (hasPubKeyId) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasPubKeyId = true;
						FPublicKeyUniqueIdentifier = node.getChildNode(child).getChildNode(i).getValueAsString();
						continue;
					}
					if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))) {
						if (hasPrivKeyTmpl) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasPrivKeyTmpl = true;
						// An exception from loading the template is caught and reported as code 5
						// rather than propagated, and the loop moves on to the next child.
						try {
							FPrivateKeyTemplateAttribute.loadFromNode(node.getChildNode(child).getChildNode(i));
						} catch (Throwable e) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(5, "Invalid Attribute", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						}
						continue;
					}
					if (SBUtils.compareContent(node.getChildNode(child).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))) {
						if (hasPubKeyTmpl) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						} else hasPubKeyTmpl = true;
						try {
							FPublicKeyTemplateAttribute.loadFromNode(node.getChildNode(child).getChildNode(i));
						} catch (Throwable e) {
							int[] FLoadResult__ref = new int[] { FLoadResult };
							String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
							SBKMIPCommon.parsingError(5, "Invalid Attribute", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
							FLoadResult = FLoadResult__ref[0];
							FLoadErrorMessage = FLoadErrorMessage__ref[0];
						}
						continue;
					}
					// Any tag not matched above is reported with code 2 and its value is not
					// stored.
					int[] FLoadResult__ref = new int[] { FLoadResult };
					String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
					FLoadResult = FLoadResult__ref[0];
					FLoadErrorMessage = FLoadErrorMessage__ref[0];
				} while (!(len <= i));
			}
		}
		// This runs even after earlier reports. With a status other than 1 and a missing
		// identifier, or when the base class isSet fails, it adds a code 5 report.
		if (isSet()) return;
		int[] FLoadResult__ref = new int[] { FLoadResult };
		String[] FLoadErrorMessage__ref = new String[] { FLoadErrorMessage };
		SBKMIPCommon.parsingError(5, "Invalid Batch Item", preserveContent, FLoadResult__ref, FLoadErrorMessage__ref);
		FLoadResult = FLoadResult__ref[0];
		FLoadErrorMessage = FLoadErrorMessage__ref[0];
	}

	public void setPrivateKeyUniqueIdentifier(String value) {
		FPrivateKeyUniqueIdentifier = value;
	}

	public void setPublicKeyUniqueIdentifier(String value) {
		FPublicKeyUniqueIdentifier = value;
	}

}
