package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Plaintext DSA private key value made of P, Q, G and X byte arrays, plus attributes kept by the
 * base class.
 */
public class TElKMIPTransparentDSAPrivateKeyValue extends TElKMIPBasePlaintextKeyValue
{
	static
	{
		initTypedConstsHelper();
	}

	public TElKMIPTransparentDSAPrivateKeyValue(byte[] p, byte[] q, byte[] g, byte[] x) 
	{
		super();
		FP = SBBufferUtils.cloneArray(p);
		FQ = SBBufferUtils.cloneArray(q);
		FG = SBBufferUtils.cloneArray(g);
		FX = SBBufferUtils.cloneArray(x);
	}

	@Override
	public void loadFromNode(TElKMIPNode rootNode) 
	{
		// The tag is checked before clear(), so a node with the wrong tag leaves the current
		// values untouched.
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
		  throw new EElKMIPError("Wrong Tag Name");

		// Clearing first keeps components from earlier content from surviving a load where the
		// node lacks them. If the load then fails, the old content is already lost.
		clear();
		
		// The returned index points at the child holding the key material, which comes after any
		// attribute children.
		int startIndex = loadAttributesFromNode(rootNode);
		
		TElKMIPNode valuesNode = rootNode.getChildNode(startIndex);
		
		// li is the last child index. With no children it is -1, the loop is skipped, and the
		// final isSet check decides.
		int li = valuesNode.getChildNodesCount() - 1;
		int i = -1;
		
		// Children are matched by tag in any order. Unknown tags are ignored, and a repeated tag
		// overwrites the earlier one.
		if (li >= 0) 
			do {
			   i++;
			   if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_P))
			  	{
				    FP = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			  	}
			   if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q))
			  	{
				    FQ = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			  	}
			   if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_G))
			  	{
				    FG = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			  	}
			   if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_X))
			  	{
				    FX = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			  	}
			} while (li != i);
		   
		// All four components must be present and non-empty, so a partial node is rejected after
		// the fields were already replaced.
		if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
	}

	
	public TElKMIPTransparentDSAPrivateKeyValue()
	{
		super();
	}

	public static void initTypedConstsHelper()
	{

	}

	///<summary>
	///  Copies data from another value of the same type.
	///</summary>
	///<param name = "source">Value to copy data from.</param>
	///<exception cref = "EElKMIPError">The <c>source</c> value has different type.</exception>
	@Override
	public void assign(TElKMIPKeyValue source)
	{
		  // The type is checked before any field is written, so a rejected source leaves this
		  // value unchanged.
		  if (!(source instanceof TElKMIPTransparentDSAPrivateKeyValue))
			throw new EElKMIPError("Invalid type cast");

		  FAttributes.assign(((TElKMIPTransparentDSAPrivateKeyValue)source).FAttributes);
		  setP(((TElKMIPTransparentDSAPrivateKeyValue)source).getP());
		  setQ(((TElKMIPTransparentDSAPrivateKeyValue)source).getQ());
		  setG(((TElKMIPTransparentDSAPrivateKeyValue)source).getG());
		  setX(((TElKMIPTransparentDSAPrivateKeyValue)source).getX());
	}

	///<summary>
	///         Clears the value.
	///  </summary>
	@Override
	public void clear()
	{
		  super.clear();
		  FP = SBUtils.emptyArray();
		  FQ = SBUtils.emptyArray();
		  FG = SBUtils.emptyArray();
		  FX = SBUtils.emptyArray();
	}

	///<summary>
	///         The G component of the DSA key.
	///  </summary>
	public byte[] getG()
	{
		// The stored array itself is returned, so changes made by the caller alter this key value.
		return FG;
	}

	///<summary>
	///         The P component of the DSA key.
	///  </summary>
	public byte[] getP()
	{
		return FP;
	}

	///<summary>
	///         The Q component of the DSA key.
	///  </summary>
	public byte[] getQ()
	{
		return FQ;
	}

	///<summary>
	///         The X component of the DSA key.
	///  </summary>
	public byte[] getX()
	{
		return FX;
	}

	///<summary>
	///         Determines if the structure has a usable key material.
	///  </summary>
	@Override
	public boolean isSet()
	{
		// Null and zero-length arrays both count as unset.
		return FP != null && FP.length > 0 && FQ != null && FQ.length > 0 && FG != null && FG.length > 0 && FX != null && FX.length > 0;
	}

	///<summary>
	///         Writes the key value into the given node.
	///  </summary>
	///<param name = "parentNode">Node to write to.</param>
	@Override
	public void saveToNode(TElKMIPNode parentNode)
	{
		  // An incomplete key is never written.
		  if (!isSet())
			throw new EElKMIPError("Invalid Key Value");

		  parentNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		  parentNode.setTagType(1);
		  // Key material is added before the attributes, matching loadFromNode, which finds the
		  // values at the index that follows the attribute children.
		  int ki = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		  parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
		  parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
		  parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
		  parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_X), 4, FX));

		  // Attributes are written only when any are set.
		  if (FAttributes.isSet())
			FAttributes.saveToParentNode(parentNode);
	}

	///<summary>
	///         The G component of the DSA key.
	///  </summary>
	public final void setG(byte[] value)
	{
		FG = SBBufferUtils.cloneArray(value);
	}

	///<summary>
	///         The P component of the DSA key.
	///  </summary>
	public final void setP(byte[] value)
	{
		FP = SBBufferUtils.cloneArray(value);
	}

	///<summary>
	///         The Q component of the DSA key.
	///  </summary>
	public final void setQ(byte[] value)
	{
		FQ = SBBufferUtils.cloneArray(value);
	}

	///<summary>
	///         The X component of the DSA key.
	///  </summary>
	public final void setX(byte[] value)
	{
		FX = SBBufferUtils.cloneArray(value);
	}

	/**
	* The P component of the DSA key.
	*/
	protected byte[] FP;
	/**
	* The Q component of the DSA key.
	*/
	protected byte[] FQ;
	/**
	* The G component of the DSA key.
	*/
	protected byte[] FG;
	/**
	* The X component of the DSA key.
	*/
	protected byte[] FX;

}
