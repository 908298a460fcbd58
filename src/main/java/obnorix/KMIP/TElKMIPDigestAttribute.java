/*
 * Represents a read-only, multi-valued attribute named Digest that carries a hash algorithm code,
 * optional digest bytes and an optional key format code. The setters range-check the two codes.
 * loadFromNode parses the attribute value child located by loadFromBaseNode into these fields.
 * saveToNode writes a structure that always includes the hash algorithm and includes the other two
 * only when they are set.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDigestAttribute extends TElKMIPAttribute
{
	protected int FHashAlgorithm;

	protected int FKeyFormatType;

	protected byte[]  FDigestValue;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPDigestAttribute()
	{
		super();
		// Resets the three value fields, so a fresh attribute has hash algorithm 0 and isSet stays
		// false until one is assigned.
		clear();
		FName = "Digest";
		FReadOnly = true;
		FMultiple = true;
	}
	
	public TElKMIPDigestAttribute(int hashAlgorithm, byte[] digestValue, int keyFormatType, int index)
	{
		this();
		// Both setters range-check, so a key format of 0 throws here, even though 0 means absent
		// after clear and in saveToNode.
		setHashAlgorithm(hashAlgorithm);
		setKeyFormatType(keyFormatType);
		FDigestValue = SBBufferUtils.cloneArray(digestValue);
		FIndex = index;
	}	
	
	

	public static  void fpc_init_typed_consts_helper()
	{
	}

	public void assign(TElKMIPAttribute attribute)
	{
		if (!(attribute instanceof obnorix.KMIP.TElKMIPDigestAttribute))
			throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
		super.assign(attribute);
		obnorix.KMIP.TElKMIPDigestAttribute attribute1;
		attribute1 = (obnorix.KMIP.TElKMIPDigestAttribute)attribute;
		// The hash algorithm and key format go straight into the fields, without the setters'
		// range checks.
		FHashAlgorithm = attribute1.getHashAlgorithm();
		setDigestValue(attribute1.getDigestValue());
		FKeyFormatType = attribute1.getKeyFormatType();
	}

	public void clear()
	{
		super.clear();
		FHashAlgorithm = 0;
		FKeyFormatType = 0;
		FDigestValue = SBUtils.emptyArray();
	}

	public byte[]  getDigestValue()
	{
		return FDigestValue;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public int getKeyFormatType()
	{
		return FKeyFormatType;
	}

	public boolean isSet()
	{
		boolean result;
		// A zero hash algorithm, as left by clear, makes the attribute unset regardless of digest
		// bytes or key format.
		result = super.isSet() && FHashAlgorithm > 0;
		return result;
	}

	public void loadFromNode(obnorix.KMIP.TElKMIPNode node)
	{
		int AttrIdx;
		int Idx;
		int AHDigit;
		obnorix.KMIP.TElKMIPNode AttrNode;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
		clear();
		AttrIdx = loadFromBaseNode(node);
		// A negative index from loadFromBaseNode means no attribute value child was found, which
		// is rejected.
		if (AttrIdx < 0)
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
		AttrNode = node.getChildNode(AttrIdx);
		for (Idx = 0; Idx <= AttrNode.getChildNodesCount() - 1; Idx++)
		{
			if (SBBufferUtils.compareContent(AttrNode.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM))
			{
				AHDigit = AttrNode.getChildNode(Idx).getValueAsInteger();
				// valid hash algorithms are 1..13
				if (Integer.compareUnsigned(AHDigit - 1, 13) >= 0)
				throw new obnorix.KMIP.EElKMIPError("Unknown Hash Algorithm");
				setHashAlgorithm(AHDigit);
			}
			// Digest value and key format are optional; when missing they stay at the empty array
			// and the 0 left by clear.
			if (SBBufferUtils.compareContent(AttrNode.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DIGEST_VALUE))
				setDigestValue(AttrNode.getChildNode(Idx).getValueAsByteArray());
			if (SBBufferUtils.compareContent(AttrNode.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE))
			{
				AHDigit = AttrNode.getChildNode(Idx).getValueAsInteger();
				// valid key format types are 1..21
				if (Integer.compareUnsigned(AHDigit - 1, 21) >= 0)
				throw new obnorix.KMIP.EElKMIPError("Unknown Key Format Type");
				setKeyFormatType(AHDigit);
			}
		}
		// Fails mainly when no hash algorithm child was present, since clear left it at 0.
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
	}

	public void saveToNode(obnorix.KMIP.TElKMIPNode node, boolean includeChildren)
	{
		int AttrIdx;

		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
		super.saveToNode(node, includeChildren);
		AttrIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		// Always written because isSet guarantees a positive hash algorithm; the digest and key
		// format are skipped when empty or 0.
		node.getChildNode(AttrIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_HASH_ALGORITHM), 5, FHashAlgorithm, null));
		if (FDigestValue != null && FDigestValue.length > 0)
			node.getChildNode(AttrIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DIGEST_VALUE), 8, FDigestValue));
		if (FKeyFormatType > 0)
			node.getChildNode(AttrIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 5, FKeyFormatType, null));
	}

	public final void setDigestValue(byte[]  value)
	{
		FDigestValue = SBBufferUtils.cloneArray(value);
	}

	public final void setHashAlgorithm(int value)
	{
		// Subtracting 1 and comparing unsigned accepts exactly 1..13. Value 0 gives -1, read as
		// 4294967295, and 14 gives 13; both are rejected, while 13 gives 12 and passes.
		if (Integer.compareUnsigned(value - 1, 13) >= 0)
			throw new obnorix.KMIP.EElKMIPError("Unknown Hash Algorithm");
		FHashAlgorithm = value;
	}

	public final void setKeyFormatType(int value)
	{
		// Same unsigned test with bound 21, so 1..21 pass and 0, negatives, and 22 and above
		// throw.
		if (Integer.compareUnsigned(value - 1, 21) >= 0)
			throw new obnorix.KMIP.EElKMIPError("Unknown Key Format Type");
		FKeyFormatType = value;
	}
}
