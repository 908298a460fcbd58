/*
 * Keeps the Object Type attribute as a read-only integer that must lie between 1 and 9. setValue
 * enforces that range, and loadFromNode checks it again before storing, so both paths throw
 * Unknown Object Type outside it. saveToNode writes the value as type 5 with the object type tag
 * as the enum name.
 */
package obnorix.KMIP;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * KMIP Object Type Attribute.
 * Represents the Object Type attribute.
 */
public class TElKMIPObjectTypeAttribute extends TElKMIPIntegerAttribute 
{
    
    

    @Override
    public void loadFromNode(TElKMIPNode ANode)
    {
        int aIndex = 0;		
        int Object_Type = 0;
        if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
        {
            throw new EElKMIPError("Wrong Tag Name");
            
        }
        clear();
        
        aIndex = loadFromBaseNode(ANode);
        if (aIndex < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
            
        }
        // Text that is not a number reads as 0, which the range test below then rejects.
        Object_Type = ANode.getChildNodeAt(aIndex).getValueAsInteger();
        // only object types 1 through 9 are accepted
        if ((Object_Type - 1 ^ 0x80000000) >= -2147483639)
        {
            throw new EElKMIPError("Unknown Object Type");
            
        }
        
        setValue(Object_Type);
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
            
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode, boolean AWriteEnumTags)
    {
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        super.saveToNode(ANode, AWriteEnumTags);
        ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)));
    }
    
    @Override
    public void setValue(int AValue)
    {
        // only object types 1 through 9 are accepted
        if ((AValue - 1 ^ 0x80000000) >= -2147483639)
        {
            // For example, 0 gives -1, which read as unsigned is above 8, and 10 gives 9; both
            // land here.
            throw new EElKMIPError("Unknown Object Type");
            
        }
        FValue = AValue;
    }

    public TElKMIPObjectTypeAttribute()
    {
        super();
        clear();
        FName = "Object Type";
        FReadOnly = true;
    }
    
    
    public TElKMIPObjectTypeAttribute(int AObjectType)
    {
        this();
        // Because the value goes through setValue, this constructor throws for a type outside 1 to
        // 9.
        setValue(AObjectType);
    }

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
