/*
 * Holds a secret-data value made of a type code, which may only be 1 or 2, and a key block that
 * the object creates and frees itself. It converts that value to and from a tagged node tree.
 * Loading and saving both depend on isSet, which needs a positive type and a set key block, so an
 * object just cleared to type 0 cannot be saved.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSecretDataObject extends TElKMIPObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	public TElKMIPSecretDataObject(int aSecretDataType, int aKeyFormatType)
	{
		// this() runs first so that FKeyBlock exists before its format type is set; a type other
		// than 1 or 2 makes setSecretDataType throw.
		this();

		setSecretDataType(aSecretDataType);
		FKeyBlock.setKeyFormatType(aKeyFormatType);		
	}
    public static void fpc_init_typed_consts_helper()
    
    {
    }
	public TElKMIPSecretDataObject()
	{
		super();
		FKeyBlock = new TElKMIPKeyBlock();
		// clear() dereferences FKeyBlock, so the key block must be built before this call.
		clear();
	}

	@Override
	public void Destroy() 
	{
        Object[] lobjArray = new Object[1];

        // freeAndNil receives the reference inside a one-element array so that it can reset the
        // slot; the field then takes back whatever is left there.
        lobjArray[0] = FKeyBlock;
        SBUtils.freeAndNil(lobjArray);
        FKeyBlock = (TElKMIPKeyBlock)lobjArray[0];
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPObject obj)
	{
		if (!(obj instanceof TElKMIPSecretDataObject))
			throw new EElKMIPError("Invalid type cast");

		TElKMIPSecretDataObject src = (TElKMIPSecretDataObject) obj;
		FSecretDataType = src.getSecretDataType();
		// Copies into the existing key block rather than taking the source's block, so each object
		// keeps its own.
		FKeyBlock.assign(src.getKeyBlock());
	}

	public final void clear()
	{
		FSecretDataType = 0;
		FKeyBlock.clear();
	}

	protected TElKMIPKeyBlock FKeyBlock;      
	protected int FSecretDataType; 
	
	public TElKMIPKeyBlock getKeyBlock()
	{
		return FKeyBlock;
	}

	public int getSecretDataType()
	{
		return FSecretDataType;
	}
	
	@Override
	public boolean isSet()
	{
		return (FSecretDataType > 0) && FKeyBlock.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		int i, j;
		int value;
		if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA) == false)
			throw new EElKMIPError("Wrong Tag Name");      

		// Because of this reset, a node with no type child leaves the type at 0, and the isSet
		// check below rejects it.
		clear();

		for (i = 0, j = node.getChildNodesCount() - 1; i <= j; i++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE))
			{
				value = node.getChildNode(i).getValueAsInteger();
				
				switch (value )
				{
					case 1:
					case 2:
						setSecretDataType(value);
						break;
					default:
						throw new EElKMIPError("Unknown Secret Data Type");
				}
			}
			// Children with any other tag are skipped without error, and a repeated key block
			// child is loaded again into the same block.
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
            {
				FKeyBlock.loadFromNode(node.getChildNode(i));
            }
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");

		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));
		// addChildNode(null) yields the index of a new empty child, and the key block writes
		// itself into that child.
		FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
	}

	public final void setSecretDataType(int value)
	{
		switch (value)
		{
			case 1:
			case 2:
				FSecretDataType = value;
				break;
			default:
				throw new EElKMIPError("Unknown Secret Data Type");
		}
	}
}
