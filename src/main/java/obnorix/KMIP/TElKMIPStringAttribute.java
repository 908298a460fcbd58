/*
 * String-valued attribute: clear resets the value to an empty string, loadFromNode reads it from
 * the value child that loadFromBaseNode finds, and saveToNode writes it back after the base
 * attribute fields. Both load and save require the inherited isSet to hold.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPStringAttribute extends TElKMIPAttribute
{
    protected String FValue;
    @Override
    public void assign(TElKMIPAttribute Source)
    {
        // The type is checked before super.assign, so a wrong source changes nothing.
        if (!(Source instanceof TElKMIPStringAttribute))
            throw new EElKMIPError("Invalid type cast");
        super.assign(Source);
        TElKMIPStringAttribute src = (TElKMIPStringAttribute)Source;
        FValue = src.getValue();
    }

    @Override
    public void clear()
    {
        super.clear();
        FValue = "";
    }

    public String getValue() {
        return FValue;
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode)
    {
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");
        clear();
        int n = loadFromBaseNode(ANode);
        // A negative index from loadFromBaseNode means the attribute node has no value child.
        if (n < 0)
            throw new EElKMIPError("Invalid Attribute");
        FValue = ANode.getChildNode(n).getValueAsString();
        // Evaluated after the value is stored, so a failing load throws but leaves the value it
        // read in place.
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }

    @Override
    public void saveToNode(TElKMIPNode ANode, boolean AWithType)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
        super.saveToNode(ANode, AWithType);
        // The value is written with node type 7, the same type that the signature-verify response
        // uses for its unique identifier.
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 7, FValue));
    }

    public void setValue(String AValue)
    {
        // No check here: any string, null included, is stored as given.
        FValue = AValue;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
