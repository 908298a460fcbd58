/*
 * Holds an RSA private key as raw byte arrays and converts it to and from a KMIP node tree.
 * Setters and assign store SBUtils.cloneArray results, while getters return the stored array
 * itself, so a caller that changes those bytes changes this object. loadFromNode clears, reads
 * matching child tags and then requires isSet; saveToNode checks isSet first, then writes the
 * modulus and each non-empty part under a new key material child, followed by the attributes.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPrivateKeyValue extends TElKMIPBasePlaintextKeyValue
{
	protected byte[] FModulus;
	protected byte[] FPrivateExponent;
	protected byte[] FPublicExponent;
	protected byte[] FP;
	protected byte[] FQ;
	protected byte[] FPrimeExponentP;
	protected byte[] FPrimeExponentQ;
	protected byte[] FCRTCoefficient;

	/**
	 * Any other key value class throws before anything changes. All eight parts and the attributes
	 * are overwritten, so no clear is needed first.
	 */
	@Override
	public void assign(TElKMIPKeyValue source)
	{
		if (!(source instanceof TElKMIPTransparentRSAPrivateKeyValue))
			throw new EElKMIPError("Invalid type cast");

		FAttributes.assign(((TElKMIPTransparentRSAPrivateKeyValue)(source)).FAttributes);
		setModulus(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getModulus());
		setPrivateExponent(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getPrivateExponent());
		setPublicExponent(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getPublicExponent());
		setP(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getP());
		setQ(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getQ());
		setPrimeExponentP(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getPrimeExponentP());
		setPrimeExponentQ(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getPrimeExponentQ());
		setCRTCoefficient(((TElKMIPTransparentRSAPrivateKeyValue)(source)).getCRTCoefficient());
	}

	/**
	 * Sets every part to an empty array, which isSet and saveToNode treat the same as null;
	 * loadFromNode relies on this so parts from an earlier load do not survive.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FModulus = SBUtils.emptyArray();
		FPrivateExponent = SBUtils.emptyArray();
		FPublicExponent = SBUtils.emptyArray();
		FP = SBUtils.emptyArray();
		FQ = SBUtils.emptyArray();
		FPrimeExponentP = SBUtils.emptyArray();
		FPrimeExponentQ = SBUtils.emptyArray();
		FCRTCoefficient = SBUtils.emptyArray();
	}
	public byte[] getCRTCoefficient() { return FCRTCoefficient; }
	public byte[] getModulus() { return FModulus; }
	public byte[] getP() { return FP; }
	public byte[] getPrimeExponentP() { return FPrimeExponentP; }
	public byte[] getPrimeExponentQ() { return FPrimeExponentQ; }
	public byte[] getPrivateExponent() { return FPrivateExponent; }
	public byte[] getPublicExponent() { return FPublicExponent; }
	public byte[] getQ() { return FQ; }

	/**
	 * True when the modulus is non-empty and one private form is complete: the private exponent,
	 * both P and Q, or both prime exponents. For example, modulus with P and Q passes, but modulus
	 * with only P fails. The public exponent and CRT coefficient never affect the result.
	 */
	@Override
	public boolean isSet()
	{
		return ((FModulus != null ? FModulus.length : 0) > 0) && (((FPrivateExponent != null ? FPrivateExponent.length : 0) > 0) || ((((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0)) || (((FPrimeExponentP != null ? FPrimeExponentP.length : 0) > 0) && ((FPrimeExponentQ != null ? FPrimeExponentQ.length : 0) > 0))));
	}

	@Override
	public void loadFromNode(TElKMIPNode parentNode)
	{
		if (!SBUtils.compareContent(parentNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)))
			throw new EElKMIPError("Wrong Tag Name");

		// A wrong tag has already thrown above without touching the current contents.
		clear();
		// The index returned by loadAttributesFromNode selects the child whose own children hold
		// the key parts.
		TElKMIPNode node = parentNode.getChildNodes(loadAttributesFromNode(parentNode));
		
		// Unknown tags are skipped, and a repeated tag keeps the last value read. With no children
		// the loop does not run and the check below throws.
		for (int i = 0, stop_ = node.getChildNodesCount() - 1; i <= stop_; i++)
		{
			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)))
				FModulus = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT)))
				FPrivateExponent = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)))
				FPublicExponent = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P)))
				FP = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q)))
				FQ = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P)))
				FPrimeExponentP = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q)))
				FPrimeExponentQ = KMIPByteValueReader.readBytes(node,i);

			if (SBUtils.compareContent(node.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT)))
				FCRTCoefficient = KMIPByteValueReader.readBytes(node,i);

		}

		// The check runs after reading, so a failed load leaves whatever parts were read in place.
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
	}

	@Override
	public void saveToNode(TElKMIPNode parentNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");

		// parentNode is retagged as the key value with tag type 1, whatever it held before.
		parentNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		parentNode.setTagType(1);

		// addChildNode returns the new child's index, which each following line uses. The modulus
		// is written unconditionally because isSet guarantees it; a key held only through P and Q
		// writes no private exponent child.
		int keymaterialindex = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), 4, FModulus));
		if ((FPrivateExponent != null ? FPrivateExponent.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT), 4, FPrivateExponent));

		if ((FPublicExponent != null ? FPublicExponent.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), 4, FPublicExponent));

		if ((FP != null ? FP.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));

		if ((FQ != null ? FQ.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));

		if ((FPrimeExponentP != null ? FPrimeExponentP.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P), 4, FPrimeExponentP));

		if ((FPrimeExponentQ != null ? FPrimeExponentQ.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q), 4, FPrimeExponentQ));

		if ((FCRTCoefficient != null ? FCRTCoefficient.length : 0) > 0)
			parentNode.getChildNodes(keymaterialindex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT), 4, FCRTCoefficient));

		// Attributes go on parentNode itself, after the key material child, and only when set.
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(parentNode);

	}
	/**
	 * Setters do no validation; completeness is checked only when saving or loading.
	 */
	public final void setCRTCoefficient(byte[] newValue) { FCRTCoefficient = SBUtils.cloneArray(newValue); }
	public final void setModulus(byte[] newValue) { FModulus = SBUtils.cloneArray(newValue); }
	public final void setP(byte[] newValue) { FP = SBUtils.cloneArray(newValue); }
	public final void setPrimeExponentP(byte[] newValue) { FPrimeExponentP = SBUtils.cloneArray(newValue); }
	public final void setPrimeExponentQ(byte[] newValue) { FPrimeExponentQ = SBUtils.cloneArray(newValue); }
	public final void setPrivateExponent(byte[] newValue) { FPrivateExponent = SBUtils.cloneArray(newValue); }
	public final void setPublicExponent(byte[] newValue) { FPublicExponent = SBUtils.cloneArray(newValue); }
	public final void setQ(byte[] newValue) { FQ = SBUtils.cloneArray(newValue); }

	public TElKMIPTransparentRSAPrivateKeyValue()
	{
		super();
	}

	/**
	 * Starts from the cleared state, so isSet stays false and saveToNode throws until a private
	 * exponent, P and Q, or both prime exponents are added.
	 */
	public TElKMIPTransparentRSAPrivateKeyValue(byte[] modulus)
	{
		super();
		clear();
		FModulus = SBUtils.cloneArray(modulus);
	}
		
}
