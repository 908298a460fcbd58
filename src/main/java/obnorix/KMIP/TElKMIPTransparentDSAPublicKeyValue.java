/*
 * Holds a DSA public key as four raw byte arrays P, Q, G and Y, and moves it to and from a KMIP
 * node tree. loadFromNode clears the object, reads attributes, then picks components by tag from
 * the key material child. saveToNode writes the same layout back: a Key Value node with a Key
 * Material child, followed by attributes. isSet is the shared gate, so both loading and saving
 * throw when any of the four arrays is null or empty. The constructor, assign and the setters all
 * pass component arrays through cloneArray.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDSAPublicKeyValue extends TElKMIPBasePlaintextKeyValue
{
	static
	{
		initTypedConstsHelper();
	}

	/**
	 * No input is checked here; an object built with a null or empty component is only rejected
	 * later, when saveToNode calls isSet.
	 */
	public TElKMIPTransparentDSAPublicKeyValue(byte[] p, byte[] q, byte[] g, byte[] y) 
	{
		super();
		
		FP = SBBufferUtils.cloneArray(p);
    FQ = SBBufferUtils.cloneArray(q);
    FG = SBBufferUtils.cloneArray(g);
    FY = SBBufferUtils.cloneArray(y);
	}

	@Override
	public void loadFromNode(TElKMIPNode rootNode) 
	{
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
		  throw new EElKMIPError("Wrong Tag Name");

		// Clearing first makes components absent from the node end up empty rather than keeping
		// values from an earlier load, so the isSet check at the end catches them.
		clear();
		
		int startIndex = loadAttributesFromNode(rootNode);
		
		// The index returned once attributes are read selects the child holding the key material;
		// that child's own children are then scanned by tag.
		TElKMIPNode valuesNode = rootNode.getChildNode(startIndex);
		
		int li = valuesNode.getChildNodesCount() - 1;
		int i = -1;
		
		// The loop visits children 0 through li; with three children, li is 2 and i takes 0, 1, 2.
		// Unknown tags are skipped, and a repeated tag overwrites the earlier value.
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
			   if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Y))
			  	{
				    FY = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			  	}
			} while (li != i);
		   
		// A missing or empty P, Q, G or Y makes the load fail after some fields have already been
		// filled from the node.
		if (!isSet())
      throw new EElKMIPError("Invalid Key Value");
	}


	public TElKMIPTransparentDSAPublicKeyValue()
	{
		super();
	}

	public static void initTypedConstsHelper()
	{

	}

	@Override
	public void assign(TElKMIPKeyValue source)
	{
		  if (!(source instanceof TElKMIPTransparentDSAPublicKeyValue))
			throw new EElKMIPError("Invalid type cast");

		  // Attributes are copied before the components, and the source's arrays go through the
		  // setters and so through cloneArray.
		  FAttributes.assign(((TElKMIPTransparentDSAPublicKeyValue)source).FAttributes);
		  setP(((TElKMIPTransparentDSAPublicKeyValue)source).getP());
		  setQ(((TElKMIPTransparentDSAPublicKeyValue)source).getQ());
		  setG(((TElKMIPTransparentDSAPublicKeyValue)source).getG());
		  setY(((TElKMIPTransparentDSAPublicKeyValue)source).getY());
	}

	@Override
	public void clear()
	{
		super.clear();
		FP = SBUtils.emptyArray();
		FQ = SBUtils.emptyArray();
		FG = SBUtils.emptyArray();
		FY = SBUtils.emptyArray();
	}

	public byte[] getG()
	{
		return FG;
	}

	public byte[] getP()
	{
		return FP;
	}

	public byte[] getQ()
	{
		return FQ;
	}

	public byte[] getY()
	{
		return FY;
	}

	@Override
	public boolean isSet()
	{
		return FP != null && FP.length > 0 && FQ != null && FQ.length > 0 && FG != null && FG.length > 0 && FY != null && FY.length > 0;
	}

	@Override
	public void saveToNode(TElKMIPNode parentNode)
	{
		// Incomplete material is refused, so a written node always carries all four components.
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
		 parentNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		 parentNode.setTagType(1);
		 // ki is the index of the new Key Material child; the components are appended to it in the
		 // order P, Q, G, Y, each with type code 4.
		 int ki = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		 parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
		 parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
		 parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
		 parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Y), 4, FY));

		// Attributes are written after the key material, and only when they hold something.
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
	///         The Y component of the DSA key.
	///  </summary>
	public final void setY(byte[] value)
	{
		FY = SBBufferUtils.cloneArray(value);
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
	* The Y component of the DSA key.
	*/
	protected byte[] FY;
}
