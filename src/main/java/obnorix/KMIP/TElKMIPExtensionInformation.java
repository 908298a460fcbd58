/*
 * Describes one KMIP extension: a required name plus an optional integer tag and type, each with
 * its own "is set" flag. loadFromNode reads these from an extension-information node, and
 * saveToNode writes them back into a node. isSet, meaning a non-empty name, is the validity rule
 * both directions enforce, and a failed check throws EElKMIPError. assign copies all five fields
 * from another instance.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformation extends TSBBaseObject
{
	/**
	 * Only this constructor calls clear(); the no-argument constructor leaves the name null, so
	 * isSet is false until a name is set.
	 */
	public TElKMIPExtensionInformation(String name) {
		clear();

		FExtensionName = name;
	}

	public TElKMIPExtensionInformation() {
	}

	public final void assign(TElKMIPExtensionInformation source) {
		FExtensionName = source.getExtensionName();
		FExtensionTag = source.getExtensionTag();
		FIsSetExtensionTag = source.getIsSetExtensionTag();
		FExtensionType = source.getExtensionType();
		FIsSetExtensionType = source.getIsSetExtensionType();
	}

	/**
	 * Only the flags are reset; FExtensionTag and FExtensionType keep their old numbers, which is
	 * harmless because saveToNode writes them only when their flag is set.
	 */
	public final void clear() {
		FExtensionName = "";
		FIsSetExtensionTag = false;
		FIsSetExtensionType = false;
	}

	public String getExtensionName() {
		return FExtensionName;
	}

	public int getExtensionTag() {
		return FExtensionTag;
	}

	public int getExtensionType() {
		return FExtensionType;
	}

	public boolean getIsSetExtensionTag() {
		return FIsSetExtensionTag;
	}

	public boolean getIsSetExtensionType() {
		return FIsSetExtensionType;
	}

	public final boolean isSet() {
		return (FExtensionName != null) && (FExtensionName.length() != 0);
	}

	/**
	 * Unlike the batch items, this throws directly on errors instead of reporting through
	 * parsingError.
	 */
	public final void loadFromNode(TElKMIPNode node) {
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION)) {
			throw new EElKMIPError("Wrong Tag Name");
		}

		clear();

		int i;
		i = -1;
		// Each child is tested against all three tags independently: unknown tags are ignored, and
		// a repeated tag simply leaves the last value.
		for (int t1 = node.getChildNodesCount() - 1, t2 = 0; t2 <= t1; t2++) {
			i++;

			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME)) {
				FExtensionName = node.getChildNode(i).getValueAsString();
			}

			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG)) {
				// Going through the setters marks the tag and type as present, so they will be
				// written again on save.
				setExtensionTag(node.getChildNode(i).getValueAsInteger());
			}

			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE)) {
				setExtensionType(node.getChildNode(i).getValueAsInteger());
			}
		}

		if (!isSet()) {
			throw new EElKMIPError("Invalid Extension Information");
		}
	}

	public final void saveToNode(TElKMIPNode node) {
		if (!isSet()) {
			throw new EElKMIPError("Invalid Extension Information");
		}

		// Rewrites the given node's own tag name and sets its tag type to 1, then appends the
		// children, so the caller passes the node that is to become the extension-information
		// element.
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION));
		node.setTagType(1);

		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME), 7, FExtensionName));

		if (FIsSetExtensionTag)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG), 2, FExtensionTag, null));

		if (FIsSetExtensionType)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE), 2, FExtensionType, null));
	}

	public void setExtensionName(String value) {
		FExtensionName = value;
	}

	/**
	 * Setting a value also raises its flag; once raised, the flag is cleared only by clear().
	 */
	public final void setExtensionTag(int value) {
		FIsSetExtensionTag = true;
		FExtensionTag = value;
	}

	public final void setExtensionType(int value) {
		FIsSetExtensionType = true;
		FExtensionType = value;
	}

	protected String FExtensionName;

	protected int FExtensionTag;

	protected int FExtensionType;

	protected boolean FIsSetExtensionTag;

	protected boolean FIsSetExtensionType;
}
