/*
 * Integer attribute for an object's state, named "State" and marked read-only, whose value must
 * lie in 1..6. loadFromNode reads the value child that loadFromBaseNode locates, and saveToNode
 * appends that value after the base attribute fields.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStateAttribute extends TElKMIPIntegerAttribute
{
    public TElKMIPStateAttribute()
    {
        clear();
        FName = "State";
        FReadOnly = true;
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode)
    {
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");
        clear();
        int n = loadFromBaseNode(ANode);
        // A negative index means the attribute node has no value child.
        if (n < 0)
            throw new EElKMIPError("Invalid Attribute");
        // The value is range-checked here before setValue checks it again. Example: 6 passes
        // because 5 ^ 0x80000000 = -2147483643 is below -2147483642, while 7 and 0 throw.
        int i = ANode.getChildNode(n).getValueAsInteger();
        // only 1..6 are known states (unsigned range check)
        if ((i - 1 ^ 0x80000000) >= -2147483642)
            throw new EElKMIPError("Unknown State");
        setValue(i);
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    public TElKMIPStateAttribute(int AValue)
    {
        this();
        setValue(AValue);
    }

    @Override
    public void saveToNode(TElKMIPNode ANode, boolean AWithType)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
        super.saveToNode(ANode, AWithType);
        // The state tag is passed as a further argument alongside the value, which uses node type
        // 5.
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue,
                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_STATE)));
    }

    /**
     * Both the constructor that takes AValue and loadFromNode store their value through this
     * setter, so both enforce 1..6.
     */
    @Override
    public void setValue(int AValue)
    {
        // only 1..6 are known states (unsigned range check)
        if ((AValue - 1 ^ 0x80000000) >= -2147483642)
            throw new EElKMIPError("Unknown State");
        FValue = AValue;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
