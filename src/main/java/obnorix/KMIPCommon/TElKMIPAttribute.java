/*
 * Base for named attributes that read and write a KMIP attribute node made of a name, an optional
 * index and a value child. loadFromBaseNode scans a node's children, checks the name against FName
 * and returns where the value child sits. saveToNode writes the tag, the name and, when asked, a
 * positive index. FName starts empty, so isSet stays false until a name is assigned, and
 * loadFromNode is left to subclasses.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPAttribute extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }
    protected String FName;
    protected int FIndex;
    protected boolean FReadOnly;
    protected boolean FMultiple;
    public static void fpc_init_typed_consts_helper() {
    }

    public TElKMIPAttribute() {
        FName = "";
        FIndex = 0;
        FReadOnly = false;
        FMultiple = false;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Only the index and name are copied; the read-only and multiple flags keep their own values,
     * and the index bypasses setIndex's rule.
     */
    public void assign( TElKMIPAttribute source) {
        FIndex = source.getIndex();
        FName = source.getName();
    }

    /**
     * Only the index is reset; the name, and with it isSet, is kept.
     */
    public void clear() {
        FIndex = 0;
    }

    public int getIndex() {
        return FIndex;
    }

    public boolean getMultiple() {
        return FMultiple;
    }

    public String getName() {
        return FName;
    }

    public boolean getReadOnly() {
        return FReadOnly;
    }

    public boolean isSet() {
        return  (FName == null ? 0 : FName.length()) != 0;
    }

    public boolean isSupportedObject( int objectType) {
        return true;
    }

    /**
     * Returns the index of the last ATTRIBUTE_VALUE child, or -1 when none exists, leaving the
     * caller to handle a missing value.
     */
    public final int loadFromBaseNode( TElKMIPNode node1) {
        int result;
        int tempChild;
        String attributeID;
        // reset the current state
        attributeID = "";
        tempChild = -1;
        result = -1;
        // pre-scan the attribute name, index and get the pointer to the value
        {
            int __for_end = node1.getChildNodesCount() - 1;
            for (int i = 0; i <= __for_end; i++) {
                if (SBUtils.compareContent(node1.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))) {
                    attributeID = node1.getChildNodes(i).getValueAsString();
                }
                if (SBUtils.compareContent(node1.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))) {
                    // Stored directly, so an index is kept even when FMultiple is false.
                    FIndex = node1.getChildNodes(i).getValueAsInteger();
                }
                if (SBUtils.compareContent(node1.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))) {
                    tempChild = i;
                }
            }
        }
        // Names are compared exactly with stringEquals, and an empty or missing name is always
        // rejected; FIndex may already have changed when this throws.
        if (SBStrUtils.stringIsEmpty(attributeID) || !SBStrUtils.stringEquals(attributeID, FName)) {
            throw new EElKMIPError("Invalid Attribute");
        }
        result = tempChild;
        return result;
    }

    public abstract void loadFromNode( TElKMIPNode node1);

    public void saveToNode( TElKMIPNode node1, boolean includeIndex) {
        node1.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE));
        node1.setTagType(1);
        // name
        node1.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FName));
        // A zero index is never written, and includeIndex lets callers leave out even a positive
        // one; no value child is added here.
        if ((FIndex > 0) && includeIndex) {
            node1.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX), 2, FIndex, null));
        }
    }

    public final void setIndex( int index) {
        // For a single-valued attribute any index collapses to 0: with FMultiple false,
        // setIndex(2) stores 0, which saveToNode then omits.
        FIndex = !FMultiple ? 0 : index;
    }

}
