/*
 * Models a name attribute made of a string value and a numeric name type limited to 1 or 2, with
 * the attribute name "Name" and the multiple flag on. It is loaded from and saved to TElKMIPNode
 * trees, and unlike the batch items every problem here throws EElKMIPError directly instead of
 * going through parsingError. isSet requires a non-empty value and a positive type on top of the
 * base check.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Name attribute class
 */
public class TElKMIPNameAttribute extends TElKMIPAttribute
{
    /**
     * Runs the empty typed-constant helper once, when the class is loaded.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Must be non-empty for isSet to hold.
     */
    protected String FNameValue;
    
    /**
     * Zero after clear, which keeps isSet false until a valid type is stored.
     */
    protected int FNameType;
    
    /**
     * clear runs first so the value and type start empty; the name and FMultiple are set after it.
     */
    public TElKMIPNameAttribute()
    {
        super();
        clear();
        FName = "Name";
        FMultiple = true;
    }
    
    /**
     * The type goes through setNameType, so an out-of-range DataType throws after the value has
     * already been stored.
     */
    public TElKMIPNameAttribute(String Value, int DataType, int Index)
    {
        this();
        FNameValue = Value;
        setNameType(DataType);
        FIndex = Index;
    }



    public static void fpc_init_typed_consts_helper()
    {
	}
    
    /**
     * Assigns another attribute to current
     */
    @Override
    public void assign(TElKMIPAttribute Source)
    {
        // Any other attribute class, including null, throws before anything is copied; base fields
        // are copied before value and type.
        if (Source instanceof TElKMIPNameAttribute)
        {
		}
        else
        {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(Source);

        TElKMIPNameAttribute na = (TElKMIPNameAttribute) Source;
        FNameValue = na.getNameValue();
        FNameType = na.getNameType();
    }
    
    /**
     * Clears the name value and name type
     */
    @Override
    public void clear()
    {
        super.clear();

        FNameType = 0;
        FNameValue = "";
    }
    
    /**
     * The name type of the attribute
     */
    public int getNameType()
    {
        return FNameType;
    }

    public final void setNameType(int value)
    {
        // only name types 1 and 2 are accepted (unsigned range check)
        if ((value - 1 ^ 0x80000000) >= -2147483646)
        {
            // Worked through: value 2 gives 1, which flips to -2147483647 and is accepted; value 3
            // gives 2, which flips to -2147483646 and throws; value 0 gives -1, which flips to
            // Integer.MAX_VALUE and throws.
            throw new EElKMIPError("Unknown Name Type");
        }

        FNameType = value;
    }
    
    /**
     * The string name value
     */
    public String getNameValue()
    {
        return FNameValue;
    }

    public void setNameValue(String value)
    {
        FNameValue = value;
    }
    
    /**
     * Used to determine if the attribute has a type and a value set
     */
    @Override
    public boolean isSet()
    {
        boolean r = false;

        // A cleared attribute has type 0 and an empty value, so it never counts as set.
        r = (super.isSet() && ((FNameValue != null && FNameValue.length() != 0) && (FNameType > 0)));

        return r;
    }
    
    @Override
    public void loadFromNode(TElKMIPNode Node)
    {
        // Wrong tags throw at once, before clear, so existing data is kept.
        if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
        {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();
        // The base class parses its fields and returns the index of the value child; a negative
        // index throws.
        int AttrIndex = loadFromBaseNode(Node);
        if (AttrIndex < 0)
        {
            throw new EElKMIPError("Invalid Attribute");
        }
        TElKMIPNode ANode = Node.getChildNode(AttrIndex);
        int Cnt = ANode.getChildNodesCount() - 1;
        if (Cnt >= 0)
        {
            int n = -1;
            do
            {
                n = n + 1;
                // Unrecognized children are ignored, and a repeated child overwrites the earlier
                // value.
                if (SBUtils.compareContent(ANode.getChildNode(n).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE)))
                {
                    FNameValue = ANode.getChildNode(n).getValueAsString();
                }
                if (SBUtils.compareContent(ANode.getChildNode(n).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE)))
                {
                    int nt = ANode.getChildNode(n).getValueAsInteger();
                    // Applies the same 1-or-2 rule as setNameType, so an invalid type throws here
                    // before the setter is reached.
                    if ((nt - 1 ^ 0x80000000) >= -2147483646)
                    {
                        throw new EElKMIPError("Unknown Name Type");
                    }

                    setNameType(nt);
                }
            }
            while (!(Cnt <= n));
        }
        // checking if all mandatory fields are present
        if (!isSet())
        {
            // Missing value or type throws here, including when the value node has no children.
            throw new EElKMIPError("Invalid Attribute");
        }
    }
    
    @Override
    public void saveToNode(TElKMIPNode Node, boolean raiseErrors)
    {
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Attribute");
        }

        // Base fields are written first; the value node then gets two children, with 7 and 5 as
        // their value type codes.
        super.saveToNode(Node, raiseErrors);
        
        int ANode = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        Node.getChildNode(ANode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_VALUE), 7, FNameValue));
        Node.getChildNode(ANode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NAME_TYPE), 5, FNameType, null));
    }
}
