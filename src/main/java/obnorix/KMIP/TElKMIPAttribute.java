package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Base of every KMIP attribute. This class reads and writes only the name and index children; the
 * value is not handled here.
 */
public class TElKMIPAttribute extends TSBBaseObject 
{
    /**
    * Initializes the attribute.
    */
    protected TElKMIPAttribute() {
        super();
        FName = "";
    }

    /**
     * Initializes the attribute.
     */
    protected TElKMIPAttribute(String name, boolean multiple) {
        super();
        FName = "";
        // The name is what isSet tests and what loadFromBaseNode requires the node to carry.
        FName = name;
        FMultiple = multiple;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Copies the attribute from another copy of the TElKMIPAttribute or its descendant type.
     */
    public void assign(TElKMIPAttribute source) {
        // Only index and name are copied. FMultiple and FReadOnly keep the values this instance
        // was constructed with.
        FIndex = source.getIndex();
        this.FName = source.getName();
    }

    /**
     * Clears the attribute.
     */
    public void clear() {
        FIndex = 0;
    }

    /**
     * The index of the attribute.
     */
    public int getIndex() {
        return FIndex;
    }

    /**
     * Determines whether the attribute can be used multiple times within the same KMIP data structure.
     */
    public boolean getMultiple() {
        return FMultiple;
    }

    /**
     * The name of the attribute.
     */
    public String getName() {
        return FName;
    }

    /**
     * Determines whether the attribute is read-only.
     */
    public boolean getReadOnly() {
        return FReadOnly;
    }

    /**
     * Determines if the property was set.
     */
    public boolean isSet() {
        return FName != null && FName.length() != 0;
    }

    /**
     * Determines whether the attribute is supported for the provided object type.
     */
    public boolean isSupportedObject(int objectType) {
        return true;
    }

    /**
     * Reads the attribute name and index from the node and returns the index of the value child node, or -1.
     */
    public final int loadFromBaseNode(TElKMIPNode baseNode)
    {
        int result;
        result = -1;
        int i;
        int attrNameIdx;
        attrNameIdx = -1;
        String attrName;
        attrName = "";
        {
            // If a tag occurs more than once among the children, the last occurrence wins for the
            // name, the index and the value position.
            int stop = baseNode.getChildNodesCount() - 1;
            if (stop >= 0) {
                for (i = 0; i <= stop; ++i) {
                    if (SBBufferUtils.compareContent(baseNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)) {
                        attrName = baseNode.getChildNodes(i).getValueAsString();
                    }

                    if (SBBufferUtils.compareContent(baseNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)) {
                        // Assigned directly rather than through setIndex, so a non-multiple
                        // attribute can get a nonzero index here. The index is stored even when
                        // the name check below then throws.
                        FIndex = baseNode.getChildNodes(i).getValueAsInteger();
                    }

                    if (SBBufferUtils.compareContent(baseNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)) {
                        attrNameIdx = i;
                    }

                    if (stop == i) {
                        break;
                    }

                }
            }

        }

        // A node without a name child fails just like a node whose name differs from FName.
        if (SBStrUtils.stringIsEmpty(attrName) || !SBStrUtils.stringEquals(attrName, FName)) {
            throw new EElKMIPError("Invalid Attribute");
        }

        // Returns -1 when no value child exists; that is not treated as an error here.
        result = attrNameIdx;
        return result;
    }

    /**
     * Loads the attribute from a KMIP node.
     */
    public void loadFromNode(TElKMIPNode node) {
    }

    /**
     * Saves the attribute to a KMIP node.
     */
    public void saveToNode(TElKMIPNode node, boolean saveIndex) {
        node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE));
        node.setTagType(1);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FName));
        // An index of 0 is never written, and no index is written at all when saveIndex is false.
        if (FIndex > 0 && saveIndex) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX), 2, FIndex, null));
        }

    }

    public final void setIndex(int value) {
        int _value = value;
        // A single-use attribute always stores index 0. For example, setIndex(3) stores 0, so
        // saveToNode then omits the index.
        if (!FMultiple) {
            _value = 0;
        }

        FIndex = _value;
    }

    protected String FName;
    protected int FIndex;
    protected boolean FReadOnly;
    protected boolean FMultiple;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
