/*
 * Wraps a single key block owned by this object and converts it to and from a private-key node.
 * loadFromNode hands key-block children to FKeyBlock.loadFromNode, and saveToNode writes the key
 * block as the only child. isSet, clear and assign all delegate to the key block.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPrivateKeyObject extends TElKMIPObject
{
	protected TElKMIPKeyBlock FKeyBlock = new TElKMIPKeyBlock();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPPrivateKeyObject(int AFormatType)
	{
		super();
		// Only the key format type is set here. Whether the object counts as set depends on what
		// the key block reports.
		FKeyBlock.setKeyFormatType( AFormatType);
	}
	
	public TElKMIPPrivateKeyObject()
	{
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works through a one-element array, so the reference is boxed and whatever
		// freeAndNil leaves in the slot is written back to FKeyBlock.
		Object[] KeyBlockRef = {FKeyBlock};
		SBUtils.freeAndNil(KeyBlockRef);
		FKeyBlock = (TElKMIPKeyBlock) KeyBlockRef[0];
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPObject AObject )
	{
		if (!(AObject instanceof TElKMIPPrivateKeyObject))
			throw new EElKMIPError("Invalid type cast");

		FKeyBlock.assign( ( (TElKMIPPrivateKeyObject) AObject).getKeyBlock());
	}

	public final void clear()
	{
		FKeyBlock.clear();
	}

	public TElKMIPKeyBlock getKeyBlock() {
		return FKeyBlock;
	}

	@Override
	public boolean isSet()
	{
		return FKeyBlock.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode )
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY))
			throw new EElKMIPError("Wrong Tag Name");

		// Clearing first means a node without a key block child leaves the block empty, which
		// fails isSet below.
		clear();
		int _for_ = ANode.getChildNodesCount() - 1;
		if(_for_ >= 0) {
		int idx = -1;
		for(int i = 0; i <= _for_; i++)
		{
			idx++;
			// Every key block child is loaded into the same block, so with duplicates the last one
			// loaded decides the final state.
			if (SBBufferUtils.compareContent(ANode.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
				FKeyBlock.loadFromNode(ANode.getChildNode(idx));
		}
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}

	@Override
	public void saveToNode(TElKMIPNode ANode )
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");

		ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY));
		ANode.setTagType(1);

		// addChildNode returns the index of the new child. That child is fetched and filled in by
		// the key block's own saveToNode.
		FKeyBlock.saveToNode(ANode.getChildNode(ANode.addChildNode(null)));
	}
}
