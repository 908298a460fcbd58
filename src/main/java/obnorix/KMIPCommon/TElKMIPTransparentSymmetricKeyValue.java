/*
 * Holds a symmetric key as one byte array and converts it to and from a KMIP node tree. The key
 * must be non-empty: loadFromNode throws after reading if no key tag supplied bytes, and
 * saveToNode throws before touching the node. Attributes are written after the key material.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentSymmetricKeyValue extends TElKMIPBasePlaintextKeyValue
{
	protected byte[] FKey;

	@Override
	public void assign(TElKMIPKeyValue source)
	{
		if (!(source instanceof TElKMIPTransparentSymmetricKeyValue))
			throw new EElKMIPError("Invalid type cast");

		FAttributes.assign(((TElKMIPTransparentSymmetricKeyValue)(source)).FAttributes);
		setKey(((TElKMIPTransparentSymmetricKeyValue)(source)).getKey());
	}

	@Override
	public void clear()
	{
		super.clear();
		FKey = SBUtils.emptyArray();
	}
	public byte[] getKey() { return FKey; }

	@Override
	public boolean isSet()
	{
		return (FKey != null ? FKey.length : 0) > 0;
	}

	/**
	 * A wrong tag throws before clear, so the current key is kept. After clear, only children with
	 * the key tag are read, and a repeated tag keeps the last value.
	 */
	@Override
	public void loadFromNode(TElKMIPNode parentNode)
	{
		if (!SBUtils.compareContent(parentNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)))
			throw new EElKMIPError("Wrong Tag Name");

		clear();
		TElKMIPNode node = parentNode.getChildNodes(loadAttributesFromNode(parentNode));
		
		for (int i = 0, stop_ = node.getChildNodesCount() - 1; i <= stop_; i++)
		{
			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY)))
				FKey = KMIPByteValueReader.readBytes(node,i);

		}

		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
	}

	@Override
	public void saveToNode(TElKMIPNode parentNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");

		parentNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		parentNode.setTagType(1);

		int keymaterialindex = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		// The key bytes are written with node type 8, while the RSA classes use type 4 for their
		// parts.
		parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY), 8, FKey));
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(parentNode);

	}
	public final void setKey(byte[] newValue) { FKey = SBUtils.cloneArray(newValue); }

	public TElKMIPTransparentSymmetricKeyValue()
	{
		super();
	}

	/**
	 * Does not call clear; an empty key leaves isSet false.
	 */
	public TElKMIPTransparentSymmetricKeyValue(byte[] key)
	{
		super();
		FKey = SBUtils.cloneArray(key);
	}
		
}
