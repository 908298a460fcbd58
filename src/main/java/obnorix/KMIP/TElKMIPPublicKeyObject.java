/*
 * Wraps a single key block as a KMIP public key object. The block is created in the constructor,
 * copied by assign, and freed in Destroy. Loading checks the public key tag, resets the block,
 * feeds it the key block children, and requires the result to be set. Saving requires the object
 * to be set, then writes a public key structure node with one child that the key block fills in.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPublicKeyObject extends TElKMIPObject
{
	protected TElKMIPKeyBlock FKeyBlock;

	public TElKMIPPublicKeyObject() {
		FKeyBlock= new TElKMIPKeyBlock();
	}
	
	/**
	 * Creates the block and then sets its key format type.
	 */
	public TElKMIPPublicKeyObject(int keyFormatType) {
		this();
		FKeyBlock.setKeyFormatType(keyFormatType);
	}
	
	@Override
	public void Destroy()
	{
		Object[] arr_FKeyBlock = new Object[] {
			FKeyBlock
		};
		SBUtils.freeAndNil(arr_FKeyBlock);
		FKeyBlock = (TElKMIPKeyBlock) arr_FKeyBlock[0];
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPObject value)
	{
		// Any other subclass, and null, are rejected. The block's contents are copied, not the
		// block reference.
		if (!(value instanceof TElKMIPPublicKeyObject)) throw new EElKMIPError("Invalid type cast");
		FKeyBlock.assign(((TElKMIPPublicKeyObject) value).getKeyBlock());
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
		int i;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY)) {
			throw new EElKMIPError("Wrong Tag Name");
		}
		// Resets the block so that values from an earlier load do not remain if the node lacks a
		// key block.
		clear();

		// Every child tagged key block is passed to the same block in turn, and other children are
		// ignored.
		for (i = 0; i <= node.getChildNodesCount() - 1; i++) {
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)) {
				FKeyBlock.loadFromNode(node.getChildNode(i));
			}
		}

		if (!isSet()) {
			throw new EElKMIPError("Invalid Object");
		}
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet()) throw new EElKMIPError("Invalid Object");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY));
		// 1 = structure node
		node.setTagType(1);

		// Adds an empty child, uses the returned value to fetch that child, and lets the key block
		// write itself into it.
		FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
	}

	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper()
	{
	}
}
