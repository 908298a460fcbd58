/*
 * Reads and writes a list of KMIP attributes held under one of four template tags. loadFromNode
 * checks the tag, empties the list, has a factory build one attribute object for each Attribute
 * child, adds that object and loads it from the child, and logs then rethrows any failure.
 * saveToNode refuses an unset list, picks the tag from the template type, and passes the node to
 * saveToParentNode to write the attributes under it.
 */
package obnorix.KMIP;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPTemplateAttribute extends obnorix.KMIP.TElKMIPAttributesList
{
    public final void loadFromNode(TElKMIPNode node) {
        // Any of the four template tags is accepted, so which kind was loaded is not kept; any
        // other tag throws before the list is cleared.
        if ((!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) && !SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) && !SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) && !SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();
        TElKMIPAttributeFactory factory = null;
        factory = new obnorix.KMIP.TElKMIPAttributeFactory();
        try {
            // Children with other tags are skipped, and a node with no children leaves the list
            // empty after clear.
            for (int i = 0, stop_1 = node.getChildNodesCount() - 1; i <= stop_1; i++) {
                if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
                    try {
                        // The new object is added first and then loaded from the same child
                        // through the index add returned; a negative index is treated as a
                        // rejected attribute.
                        int idx = add(factory.createInstance(node.getChildNode(i)));
                        if (idx < 0) {
                            throw new EElKMIPError("Invalid Template Attribute");
                        }
                        getItems(idx).loadFromNode(node.getChildNode(i));

                    } catch (Exception e) {
                        // Dump the failing node before passing the error on
                        TElDumper dumper = SBDumper.Dumper;
                        // Logging happens only when a dumper exists and its level ordinal is not
                        // 0. The whole template node is written, not just the failing child, and
                        // items added before the failure stay in the list.
                        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlError;
                            SBDumper.Dumper.writeString(level, "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", e.getMessage());
                            SBDumper.Dumper.writeString(level, "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", "Node with an error:");
                            SBKMIPEncodingCommon.dumperKMIPNode(level, "", "KMIPCommon", "SBKMIPAttributes", "TElKMIPTemplateAttribute", "LoadFromNode", node);
                        }
                        throw e;

                    }

                }
            }

        } finally {
            // freeAndNil takes the reference by array
            Object[] factoryRef = {factory};
            // Being in finally, this releases the factory both after a full load and when an error
            // is rethrown.
            SBUtils.freeAndNil(factoryRef);
            factory = (TElKMIPAttributeFactory) factoryRef[0];
        }
    }

    public final void saveToNode(TElKMIPNode node, TSBKMIPTemplateAttributeType attrType) {
        // Checked before the node is touched, so a failing call leaves the node unchanged.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Template Attribute");
        }
        // Ordinals 0 to 3 map to the same four tags loadFromNode accepts; any other ordinal keeps
        // the node's existing tag name.
        switch (attrType.fpcOrdinal()) {
            case 0:
                node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE));
                break;
            case 1:
                node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE));
                break;
            case 2:
                node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE));
                break;
            case 3:
                node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE));
                break;
        }
        node.setTagType(1);
        saveToParentNode(node);
    }


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
