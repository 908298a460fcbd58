/*
 * Holds a key wrapping specification (a wrapping method, an optional encoding option, optional
 * encryption and MAC signature key information, and a list of attribute names) and converts it to
 * and from a TElKMIPNode tree. loadFromNode clears the object, then fills it from matching child
 * tags through the same setters and adders callers use. saveToNode writes the fields back in a
 * fixed child order. Both directions refuse an object whose wrapping method is still zero. The key
 * information fields hold new instances built by the setters, assign or loadFromNode; they never
 * hold an object a caller passed in.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TELKMPKeyWrappingSpecification extends TSBBaseObject
{
    /**
     * Zero means no encoding option. setEncodingOption only stores 1 or 2, and saveToNode leaves
     * the field out while it is zero.
     */
    protected int FEncodingOption;

    /**
     * Zero means unset and makes isSet false; setWrappingMethod only stores 1 through 5.
     */
    protected int FWrappingMethod;

    /**
     * saveToNode writes one attribute-name child per entry, in list order.
     */
    protected TElStringList FAttributeNames = new TElStringList();

    /**
     * Either key information may be null; saveToNode skips one that is null or not set.
     */
    protected TElKMIPKeyInformation FEncryptionKeyInformation = null;
    protected TElKMIPKeyInformation FMACSignatureKeyInformation = null;

    /**
     * Releases both key information objects and the attribute list before the base teardown. Each
     * field is reloaded from its one-element array, so it holds whatever freeAndNil leaves in the
     * slot rather than the released object.
     */
    @Override	
	public void Destroy()
    {
        if (FEncryptionKeyInformation != null)
        {
        	Object[] tempObject1 = new Object[]{FEncryptionKeyInformation};
            SBUtils.freeAndNil(tempObject1);
        	FEncryptionKeyInformation = (TElKMIPKeyInformation)tempObject1[0];
        }
               	
        if (FMACSignatureKeyInformation != null)
        {
    		Object[] tempObject2 = new Object[]{FMACSignatureKeyInformation};
            SBUtils.freeAndNil(tempObject2);
			FMACSignatureKeyInformation = (TElKMIPKeyInformation)tempObject2[0];        	
        }
        
		Object[] tempObject3 = new Object[]{FAttributeNames};
        SBUtils.freeAndNil(tempObject3);
		FAttributeNames = (TElStringList)tempObject3[0];

        super.Destroy();
    }

    /**
     * Starts from the cleared state, so a new instance is not set until a wrapping method is
     * given.
     */
    public TELKMPKeyWrappingSpecification()
    {
        super();
		
        clear();
    }

    /**
     * Goes through setWrappingMethod, so a value outside 1..5 makes the constructor throw
     * EElKMIPError.
     */
    public TELKMPKeyWrappingSpecification(int wrappingMethod)
    {
    	this();
    	setWrappingMethod(wrappingMethod);
    }

    public final int addAttributeName(String attributeName)
    {
    	return FAttributeNames.add(attributeName);
    }

    /**
     * Clears first, so no key information from this object survives where source has null. The
     * setters then build new key information objects assigned from source's, so the two
     * specifications do not share them. Wrapping method and encoding option go straight into the
     * fields without the setters' range checks.
     */
    public final void assign(TELKMPKeyWrappingSpecification source)
    {
        clear();
        FWrappingMethod = source.getWrappingMethod();
        FEncodingOption = source.getEncodingOption();
        FAttributeNames.assign(source.FAttributeNames);
        setEncryptionKeyInformation(source.getEncryptionKeyInformation());
        setMACSignatureKeyInformation(source.getMACSignatureKeyInformation());
    }

    /**
     * Returns to the unset state: both numbers zero, both key information objects released, the
     * name list emptied. loadFromNode and assign call this so they start from nothing.
     */
    public final void clear()
    {
        FWrappingMethod = 0x00000000;
        FEncodingOption = 0x00000000;
        if (FEncryptionKeyInformation != null)
        {
        	Object[] tempObject1 = new Object[]{FEncryptionKeyInformation};
            SBUtils.freeAndNil(tempObject1);
        	FEncryptionKeyInformation = (TElKMIPKeyInformation)tempObject1[0];
        }
        if (FMACSignatureKeyInformation != null)
        {
    		Object[] tempObject2 = new Object[]{FMACSignatureKeyInformation};
            SBUtils.freeAndNil(tempObject2);
			FMACSignatureKeyInformation = (TElKMIPKeyInformation)tempObject2[0];        	
        }
        clearAttributeNames();
    }

    public final void clearAttributeNames()
    {
        FAttributeNames.clear();
    }

    /**
     * Same result and bounds check as getAttributeNames.
     */
    public final String getAttributeName(int index)
    {
    	return getAttributeNames(index);
    }

    /**
     * An index equal to or above the count throws EElKMIPError before the list is read. With two
     * names, index 2 throws while 0 and 1 return strings.
     */
    public final String getAttributeNames(int index)
    {
    	if (FAttributeNames.getCount() <= index)
    	{
    		throw new EElKMIPError("List index out of bounds");
    	}

    	return FAttributeNames.getString(index);
    }

    public final int getAttributeNamesCount()
    {
        return FAttributeNames.getCount();
    }

    public int getEncodingOption()
    {
        return FEncodingOption;
    }

    public TElKMIPKeyInformation getEncryptionKeyInformation()
    {
        return FEncryptionKeyInformation;
    }

    public TElKMIPKeyInformation getMACSignatureKeyInformation()
    {
        return FMACSignatureKeyInformation;
    }

    public int getWrappingMethod()
    {
        return FWrappingMethod;
    }

    /**
     * The wrapping method is the only required field, and any positive value counts here.
     */
    public final boolean isSet()
    {
        return (boolean)(FWrappingMethod > 0x00000000);
    }

    /**
     * Throws EElKMIPError if the node is not a key wrapping specification, then clears and checks
     * every child against five known tags, ignoring children with other tags. A repeated wrapping
     * method or encoding option keeps the last value, repeated key information replaces the field,
     * and each attribute-name child is appended. An empty node, or one without a wrapping method,
     * reaches the final isSet check and throws.
     */
    public final void loadFromNode(TElKMIPNode node)
    {               
		if (!SBBufferUtils.compareContent(node.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))
            throw new EElKMIPError("Wrong Tag Name");
        
        clear();
        
		// Index of the last child; a node without children gives -1 and skips the loop.
		int tempArraySize = node.getChildNodesCount() - 1;
		
		if (tempArraySize >= 0)
        {
			// Starts at -1 so the first increment reads child 0. The loop continues while i is
			// below the last index, covering 0..count-1.
			int i = -1;
			do
        	{
        		i++;

				if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD))
            	{
                	int value = node.getChildNode(i).getValueAsInteger();                    	
                    // Same unsigned range test as setWrappingMethod. Value 0 gives value-1 =
                    // 0xFFFFFFFF, which XOR the sign bit is Integer.MAX_VALUE, so it throws. Value
                    // 3 gives Integer.MIN_VALUE + 2, below the bound Integer.MIN_VALUE + 5, so it
                    // passes.
                    if ((value - 1 ^ 0x80000000) >= -2147483643)
                    {
                    	throw new EElKMIPError("Unknown Wrapping Method");
                    }                    
                    setWrappingMethod(value);
            	}				
                   
				if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION))
            	{
                	// A new key information object is built for each matching child and filled by
                	// its own loadFromNode.
                	FEncryptionKeyInformation = new TElKMIPKeyInformation("");                    
                    FEncryptionKeyInformation.loadFromNode(node.getChildNode(i));
            	}

                   
				if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))
            	{
					FMACSignatureKeyInformation = new TElKMIPKeyInformation("");                    
                    FMACSignatureKeyInformation.loadFromNode(node.getChildNode(i));
            	}

               
				if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
            	{
					String attrName = node.getChildNode(i).getValueAsString();
					addAttributeName(attrName);
            	}
            
				if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION))
				{
					int value = node.getChildNode(i).getValueAsInteger();                    	
                    // The bound -2147483646 is Integer.MIN_VALUE + 2, so only values 1 and 2 pass;
                    // 0 and 3 both throw.
                    if ((value - 1 ^ 0x80000000) >= -2147483646)
                    {
                    	throw new EElKMIPError("Unknown Encoding Option");
                    }                                        
                    setEncodingOption(value);
            	}
        	}
        	while (tempArraySize > i);
        }

        if (!isSet())
        {
            throw new EElKMIPError("Invalid Key Wrapping Specification");
        }

    }

    public final void removeAttributeName(int index)
    {
        FAttributeNames.removeAt(index);
    }

    /**
     * Fills the given node in place: first the specification tag, then children in a fixed order
     * of wrapping method, encryption key information, MAC signature key information, one child per
     * attribute name, and the encoding option last. Throws before touching the node when no
     * wrapping method is set.
     */
    public final void saveToNode(TElKMIPNode node)
    {
    	if (!isSet())
        {
            throw new EElKMIPError("Invalid Key Wrapping Specification");
        }
         
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION));
		node.setTagType(1);

		TElKMIPNode tempNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD),5,FWrappingMethod,null);
		node.addChildNode(tempNode);
        
        if (FEncryptionKeyInformation != null && FEncryptionKeyInformation.isSet())
        {           
			// An empty child is added and fetched by its returned index, so the key information
			// writes its own tag and content into that node with the kitEncryption role.
			int index = node.addChildNode(null);
			tempNode = node.getChildNode(index);            
            FEncryptionKeyInformation.saveToNode(tempNode, TSBKMIPKeyInformationType.kitEncryption);
        }

        if (FMACSignatureKeyInformation != null && FMACSignatureKeyInformation.isSet())
        {
        	int index = node.addChildNode(null);
			tempNode = node.getChildNode(index);            
            FMACSignatureKeyInformation.saveToNode(tempNode, TSBKMIPKeyInformationType.kitMACSignature);
        }

		// Same counted do-while as in loadFromNode; an empty name list adds no children.
		int tempArraySize = FAttributeNames.getCount() - 1;
		
		if (tempArraySize >= 0)
        {
			int i = -1;
			do
            {
				i++;
					                
                tempNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME),7,FAttributeNames.getString(i));
                node.addChildNode(tempNode);
            }
        	while (tempArraySize > i);
        }

        // Zero means no encoding option, so the child is left out rather than written as zero.
        if (FEncodingOption > 0x00000000)
        {
			tempNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION),5,FEncodingOption,null);
			node.addChildNode(tempNode);
        }
    }

    /**
     * value - 1 is computed before the XOR, and XOR with the sign bit makes the signed compare act
     * as an unsigned one. Values 1 and 2 map to Integer.MIN_VALUE and MIN_VALUE + 1 and pass,
     * while 0 maps to Integer.MAX_VALUE and throws.
     */
    public final void setEncodingOption(int value)
    {
    	// only 1..2 are accepted
    	if ((value - 1 ^ 0x80000000) >= -2147483646)
        {
            throw new EElKMIPError("Unknown Encoding Option");
        }
        FEncodingOption = value;
    }

    /**
     * Frees the current encryption key information. For a non-null value it then stores a new
     * object assigned from value, not value itself. A null value leaves the field as freeAndNil
     * left it.
     */
    public final void setEncryptionKeyInformation(TElKMIPKeyInformation value)
    {
    	if (FEncryptionKeyInformation != null)
        {
        	Object[] tempObject1 = new Object[]{FEncryptionKeyInformation};
            SBUtils.freeAndNil(tempObject1);
        	FEncryptionKeyInformation = (TElKMIPKeyInformation)tempObject1[0];
        }
        if (value != null)
        {        	
        	FEncryptionKeyInformation = new TElKMIPKeyInformation("");
            FEncryptionKeyInformation.assign(value);
        }
    }

    /**
     * Same replace-and-copy steps as setEncryptionKeyInformation, applied to the MAC signature key
     * information.
     */
    public final void setMACSignatureKeyInformation(TElKMIPKeyInformation value)
    {    
    	if (FMACSignatureKeyInformation != null)
        {
        	Object[] tempObject1 = new Object[]{FMACSignatureKeyInformation};
            SBUtils.freeAndNil(tempObject1);
        	FMACSignatureKeyInformation = (TElKMIPKeyInformation)tempObject1[0];        	
        }
        if (value != null)
        {
        	FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
            FMACSignatureKeyInformation.assign(value);
        }
    }

    /**
     * Reads value - 1 as unsigned and requires it to be below 5. Value 5 gives MIN_VALUE + 4 and
     * passes, value 6 gives MIN_VALUE + 5 and throws, and -1 becomes 0xFFFFFFFE, a large unsigned
     * number that throws.
     */
    public final void setWrappingMethod(int value)
    {
        // only 1..5 are accepted
        if ((value - 1 ^ 0x80000000) >= -2147483643)
        {
        	throw new EElKMIPError("Unknown Wrapping Method");
        }
        FWrappingMethod = value;
    }
    
    static
	{
		fpc_init_typed_consts_helper();
	}
    
    public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Another alias of getAttributeNames, with the same bounds check.
	 */
	public final String getAttributeNameAt(int index)
	{
		return getAttributeNames(index);
	}

	
}
