/*
 * Represents the KMIP Name attribute, a name string and a numeric name type, and writes it to and
 * reads it from TElKMIPNode trees beneath the base attribute fields. setNameType and loadFromNode
 * only accept name type 1 or 2. clear sets the type to 0, so isSet stays false until both a valid
 * type and a non-empty value are set. Errors are raised as EElKMIPError rather than collected.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPNameAttribute extends TElKMIPAttribute {
    protected int FNameType;
    protected String FNameValue;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * clear runs first so the name fields start empty; the attribute is then named "Name" and
     * marked as allowing multiple instances.
     */
    public TElKMIPNameAttribute() {
        super();

        clear();
        FName = "Name";
        FMultiple = true;
    }

    public TElKMIPNameAttribute(String AName, int AType, int AIndex) {
        this();
        FNameValue = AName;
        setNameType(AType);
        // Set after this(), so the clear in the default constructor cannot overwrite it.
        FIndex = AIndex;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void assign(TElKMIPAttribute Source) {
        // Only another Name attribute can be copied.
        if(!(Source instanceof TElKMIPNameAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);

        FNameValue = ((TElKMIPNameAttribute)Source).getNameValue();
        // Copies the field directly, so setNameType's range check is not applied here.
        FNameType = ((TElKMIPNameAttribute)Source).getNameType();
    }

    @Override
    public void clear() {
        super.clear();

        FNameType = 0; // invalid
        FNameValue = "";
    }

    public int getNameType() {
        return FNameType;
    }

    public String getNameValue() {
        return FNameValue;
    }

    @Override
    public boolean isSet() {
        boolean result = true;
        if(!super.isSet()) {
            result = false;
            return result;
        }
        // Example: value "key1" with type 2 is set; any value with type 0 is not.
        result = (FNameValue != null) && ((FNameValue.length() != 0)) && (FNameType>0);
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode AAttributeNode) {

        int ANode = 0;
        int I = -1;
        if(!SBBufferUtils.compareContent(AAttributeNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();

        // Base call
        ANode = loadFromBaseNode(AAttributeNode);
        if(ANode<0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        // Read AttributeValue
        int boundParam2=AAttributeNode.getChildNode(ANode).getChildNodesCount()-1;
        if(!(boundParam2 < 0)) {
            do {
                I++;
                if(SBBufferUtils.compareContent(AAttributeNode.getChildNode(ANode).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE)) {
                    FNameValue = AAttributeNode.getChildNode(ANode).getChildNode(I).getValueAsString();
                }
                if(SBBufferUtils.compareContent(AAttributeNode.getChildNode(ANode).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE)) {
                    int Temp = AAttributeNode.getChildNode(ANode).getChildNode(I).getValueAsInteger();
                    // Any type other than 1 or 2 is rejected before it is stored.
                    if(!((Temp==1) || (Temp==2))) {
                        throw new EElKMIPError("Unknown Name Type");
                    }
                    setNameType(Temp);
                }
            }
            while(boundParam2 > I);
        }
        // Catches a missing value or type once all children have been read.
        if(!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }

    @Override
    public void saveToNode(TElKMIPNode AAttributeNode, boolean ATemplateAttribute) {
        int ANode = 0;
        if(!isSet()) {
            throw new EElKMIPError("Invalid Attribute");
        }

        // Save base attribute
        super.saveToNode(AAttributeNode, ATemplateAttribute);
        // Value and type are nested in one attribute-value child, with the value written first.
        ANode = AAttributeNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        AAttributeNode.getChildNode(ANode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE),
                7, FNameValue));
        AAttributeNode.getChildNode(ANode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE),
                5, FNameType,

                null));
    }

    public final void setNameType(int Value) {
        if(((Value==1) || (Value==2))) {
            FNameType = Value;
        }
        else
        {
            throw new EElKMIPError("Unknown Name Type");
        }
    }

    public void setNameValue(String Value) {
        FNameValue = Value;
    }
}
