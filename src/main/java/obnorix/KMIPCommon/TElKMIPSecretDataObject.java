/*
 * Holds a secret data object as a secret data type number plus a key block that it owns, and
 * converts it to and from a tagged node tree. Construction creates the key block and then clears
 * both parts. Both loadFromNode and saveToNode require isSet to hold, so a type of 1 or 2 and a
 * set key block must be present before saving and after loading.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSecretDataObject extends TElKMIPObject {
	static {
		obnorix.KMIPCommon.TElKMIPSecretDataObject.fpc_init_typed_consts_helper();	
	}
	protected int FSecretDataType;
	protected TElKMIPKeyBlock FKeyBlock;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	/**
	 * The key block is boxed in an array so freeAndNil can replace the reference, and the field
	 * takes back whatever the call leaves in that slot.
	 */
	public void Destroy()	{
		Object[] param = new Object[]{FKeyBlock};
		SBUtils.freeAndNil(param);
		FKeyBlock = (TElKMIPKeyBlock)param[0];
		super.Destroy();
	}
	
	public void assign(TElKMIPObject source)	{
		if (!(source instanceof TElKMIPSecretDataObject))
			throw new EElKMIPError("Invalid type cast");
		TElKMIPSecretDataObject src = (TElKMIPSecretDataObject)source;
		FSecretDataType = src.getSecretDataType();
		// The key block is filled in place instead of replaced, so a reference obtained earlier
		// from getKeyBlock stays tied to this object.
		FKeyBlock.assign(src.getKeyBlock());
	}
	
	public TElKMIPSecretDataObject()	{
		super();
		FKeyBlock = new TElKMIPKeyBlock();
		// The key block must exist before clear runs, because clear calls into it.
		clear();
	}
	
	public TElKMIPSecretDataObject(int ASecretDataType, int AKeyFormatType)	{
		this();
		setSecretDataType(ASecretDataType);
		FKeyBlock.setKeyFormatType(AKeyFormatType);
	}
	
	public final void clear()	{
		FSecretDataType = 0;
		FKeyBlock.clear();
	}
	
	public TElKMIPKeyBlock getKeyBlock()	{
		return FKeyBlock;
	}
	
	public int getSecretDataType()	{
		return FSecretDataType;
	}
	
	public boolean isSet()	{
		return (FSecretDataType > 0) && FKeyBlock.isSet();
	}
	
	public void loadFromNode(TElKMIPNode node)	{
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA)))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		// i is the last child index, so with no children the loop is skipped and the isSet check
		// below throws. Unknown child tags are ignored, and a repeated tag overwrites the earlier
		// value.
		int i = node.getChildNodesCount() - 1;
		if (i >= 0)	{
			int k = -1;
			do	{
				k++;
				if (SBUtils.compareContent(node.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE)))	{
					int value = node.getChildNode(k).getValueAsInteger();
					// unsigned (value - 1) >= 2: only types 1 and 2 are accepted
					if ((value - 1 ^ 0x80000000) >= -2147483646)
						throw new EElKMIPError("Unknown Secret Data Type");
					setSecretDataType(value);
				}

				if (SBUtils.compareContent(node.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)))
					FKeyBlock.loadFromNode(node.getChildNode(k));
			} while (i > k);
		}
		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}
	
	public void saveToNode(TElKMIPNode node)	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));
		// An empty child slot is added first, and the key block then writes itself into that slot
		// by index.
		int i = node.addChildNode(null);
		FKeyBlock.saveToNode(node.getChildNode(i));
	}
	
	public final void setSecretDataType(int value)	{
		// unsigned (value - 1) >= 2: only types 1 and 2 are accepted
		if ((value - 1 ^ 0x80000000) >= -2147483646)
			throw new EElKMIPError("Unknown Secret Data Type");
		FSecretDataType = value;	
	}
	
}
