package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds an EC private key as a recommended curve number plus the private value D, and converts it
 * to and from a KMIP node tree in the same shape as the DSA key values. The curve must lie in
 * 1..68 whenever it goes through setRecommendedCurve, while 0 marks the cleared state. isSet needs
 * both a curve above 0 and a non-empty D, and gates saving and the end of loading.
 */
public class TElKMIPTransparentECPrivateKeyValue extends TElKMIPBasePlaintextKeyValue
{
	static
	{
		initTypedConstsHelper();
	}

	public TElKMIPTransparentECPrivateKeyValue(int recommendedCurve, byte[] d) 
	{
		super();
		// An out-of-range curve throws here before D is stored.
		setRecommendedCurve(recommendedCurve);
		FD = SBBufferUtils.cloneArray(d);
	}

	@Override
	public void loadFromNode(TElKMIPNode rootNode) 
	{
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
		  throw new EElKMIPError("Wrong Tag Name");

		clear();
		
		int startIndex = loadAttributesFromNode(rootNode);
		
		TElKMIPNode valuesNode = rootNode.getChildNode(startIndex);
		
		int li = valuesNode.getChildNodesCount() - 1;
		int i = -1;
		
		if (li >= 0) 
			do {
			   i++;
				// A curve outside 1..68 in the node throws from the setter during the scan, before
				// the final isSet check is reached.
				if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE))
					setRecommendedCurve(valuesNode.getChildNode(i).getValueAsInteger());
				if (SBBufferUtils.compareContent(valuesNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_D))
					FD = KMIPNodeValueUtils.getChildValueBytes(valuesNode, i);
			} while (li != i);
		   
		if (!isSet())
      throw new EElKMIPError("Invalid Key Value");	
	}


	public TElKMIPTransparentECPrivateKeyValue()
	{
		super();
		// Clearing leaves the curve at 0, so a default-built object reports isSet false until both
		// a curve and D are supplied.
		clear();
	}

	public static void initTypedConstsHelper()
	{

	}

	@Override
	public void assign(TElKMIPKeyValue source)
	{
		  if (!(source instanceof TElKMIPTransparentECPrivateKeyValue))
			throw new EElKMIPError("Invalid type cast");

		  FAttributes.assign(((TElKMIPTransparentECPrivateKeyValue)source).FAttributes);
		  // The curve is written to the field directly, without the setter's range check, so a
		  // cleared source's 0 is copied as is.
		  FRecommendedCurve = ((TElKMIPTransparentECPrivateKeyValue)source).getRecommendedCurve();
		  setD(((TElKMIPTransparentECPrivateKeyValue)source).getD());
	}

	@Override
	public void clear()
	{
		super.clear();
		FRecommendedCurve = 0;
		FD = SBUtils.emptyArray();
	}

	public byte[] getD()
	{
		return FD;
	}

	public int getRecommendedCurve()
	{
		return FRecommendedCurve;
	}

	@Override
	public boolean isSet()
	{
		return (FRecommendedCurve > 0) && 
				(FD != null && FD.length > 0);
	}

	@Override
	public void saveToNode(TElKMIPNode parentNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
		parentNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		parentNode.setTagType(1);

		int ki = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
		// Under the Key Material child the curve is stored with type code 5, followed by D with
		// type code 4.
		parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
		parentNode.getChildNode(ki).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_D), 4, FD));

		if (FAttributes.isSet())
			FAttributes.saveToParentNode(parentNode);
	}

	public final void setD(byte[] value)
	{
		 FD = SBBufferUtils.cloneArray(value);
	}

	public final void setRecommendedCurve(int value)
	{
		// known curve identifiers are 1..68
		if (value < 1 || value > 68)
		  throw new EElKMIPError("Unknown Recommended Curve");
		FRecommendedCurve = value;
	}
	/**
	* The D component of the EC key.
	*/
	protected byte[] FD;
	protected int FRecommendedCurve;
}
