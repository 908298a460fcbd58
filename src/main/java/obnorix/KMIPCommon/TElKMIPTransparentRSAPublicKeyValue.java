/*
 * Holds an RSA public key (modulus and public exponent) as byte arrays and converts it to and from
 * a KMIP node tree. Both parts are required: loading throws if either is missing after reading,
 * and saving throws before touching the node. Setters store cloned arrays, and getters return the
 * stored array itself.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPublicKeyValue extends TElKMIPBasePlaintextKeyValue
{
	protected byte[] FModulus;
	protected byte[] FPublicExponent;

	/**
	 * Any other class throws first; both parts are replaced through the setters.
	 */
	@Override
	public void assign(TElKMIPKeyValue source)
	{
		if (!(source instanceof TElKMIPTransparentRSAPublicKeyValue))
			throw new EElKMIPError("Invalid type cast");

		FAttributes.assign(((TElKMIPTransparentRSAPublicKeyValue)(source)).FAttributes);
		setModulus(((TElKMIPTransparentRSAPublicKeyValue)(source)).getModulus());
		setPublicExponent(((TElKMIPTransparentRSAPublicKeyValue)(source)).getPublicExponent());
	}

	@Override
	public void clear()
	{
		super.clear();
		FModulus = SBUtils.emptyArray();
		FPublicExponent = SBUtils.emptyArray();
	}
	public byte[] getModulus() { return FModulus; }
	public byte[] getPublicExponent() { return FPublicExponent; }

	/**
	 * Null and zero-length count as missing, so both arrays need at least one byte.
	 */
	@Override
	public boolean isSet()
	{
		return ((FModulus != null ? FModulus.length : 0) > 0) && ((FPublicExponent != null ? FPublicExponent.length : 0) > 0);
	}

	@Override
	public void loadFromNode(TElKMIPNode parentNode)
	{
		if (!SBUtils.compareContent(parentNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)))
			throw new EElKMIPError("Wrong Tag Name");

		// Clearing first stops an earlier modulus or exponent from surviving a node that lacks it.
		// Unknown child tags are ignored, and a repeated tag keeps the last value.
		clear();
		TElKMIPNode node = parentNode.getChildNodes(loadAttributesFromNode(parentNode));
		
		for (int i = 0, stop_ = node.getChildNodesCount() - 1; i <= stop_; i++)
		{
			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)))
				FModulus = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)))
				FPublicExponent = KMIPByteValueReader.readBytes(node,i);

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

		// Both parts are always written, in modulus then exponent order, since isSet has confirmed
		// them.
		int keymaterialindex = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), 4, FModulus));
		parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), 4, FPublicExponent));
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(parentNode);

	}
	public final void setModulus(byte[] newValue) { FModulus = SBUtils.cloneArray(newValue); }
	public final void setPublicExponent(byte[] newValue) { FPublicExponent = SBUtils.cloneArray(newValue); }

	public TElKMIPTransparentRSAPublicKeyValue()
	{
		super();
	}

	/**
	 * Sets both parts directly without calling clear; passing an empty array leaves the object
	 * unset.
	 */
	public TElKMIPTransparentRSAPublicKeyValue(byte[] modulus, byte[] publicExponent)
	{
		super();
		FModulus = SBUtils.cloneArray(modulus);
		FPublicExponent = SBUtils.cloneArray(publicExponent);
	}
		
}
