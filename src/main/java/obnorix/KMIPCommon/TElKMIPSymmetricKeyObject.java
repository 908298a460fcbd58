/*
 * Wraps a KMIP symmetric key as a managed object holding one key block, read from and written to a
 * tag tree. Loading checks the tag, clears the block, loads key-block children into it, then
 * rejects an unset result; saving refuses an unset block before writing.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSymmetricKeyObject extends TElKMIPObject 
{
	/**
	 * The block that contains the key material.
	 */
	protected TElKMIPKeyBlock FKeyBlock;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPSymmetricKeyObject()
	{
		super();
		FKeyBlock = new TElKMIPKeyBlock();
	}
	
	/**
	 * Sets the format type on the block the no-argument constructor just created.
	 */
	public TElKMIPSymmetricKeyObject(int keyFormatType) {
		this();
		FKeyBlock.setKeyFormatType(keyFormatType);		
	}

	public static void fpc_init_typed_consts_helper() 
	{
		
	}

	@Override
	public void Destroy() 
	{		
		// The block is released through an array slot, so the field is read back from it
		// afterwards.
		Object[] __tempObjects = new Object[]{FKeyBlock};
		SBUtils.freeAndNil(__tempObjects);
		FKeyBlock = (TElKMIPKeyBlock) __tempObjects[0];
		
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPObject src) 
	{
		if (!((src instanceof TElKMIPSymmetricKeyObject)))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		// Copies into this object's own block rather than sharing the source's block.
		FKeyBlock.assign(((TElKMIPSymmetricKeyObject)src).getKeyBlock());
	}
	
	public final void clear()
	{
		FKeyBlock.clear();
	}

	public TElKMIPKeyBlock getKeyBlock() 
	{
		return FKeyBlock;
	}

	@Override
	public boolean isSet() 
	{		
		return FKeyBlock.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode node) 
	{
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		
		clear();
		
		// Each key-block child loads into the same block in turn.
		for (int i = 0, tempVar = node.getChildNodesCount() - 1; i <= tempVar; i++)
		{	
			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)))
			{
				FKeyBlock.loadFromNode(node.getChildNodes(i));
			}
		}
		
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}
	}

	@Override
	public void saveToNode(TElKMIPNode node) 
	{
		int i;
		
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}
				
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY));
		// structure tag type
		node.setTagType(1);
		// Appends an empty child that the block then fills.
		i = node.addChildNode(null);
		FKeyBlock.saveToNode(node.getChildNodes(i));
	}


}
