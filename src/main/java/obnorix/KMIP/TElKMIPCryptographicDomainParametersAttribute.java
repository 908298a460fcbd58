/*
 * Cryptographic Domain Parameters attribute with two integers, a Q length and a recommended curve
 * code, where zero in either means the value is absent. loadFromNode reads them from the children
 * of the attribute value node, matching tags and ignoring any others, and saveToNode writes a
 * child for each value above zero. isSet depends only on the base attribute, so an instance with
 * neither value still counts as set.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicDomainParametersAttribute extends TElKMIPAttribute
{
  protected int FQLength;
  protected int FRecommendedCurve;

  public TElKMIPCryptographicDomainParametersAttribute()
  {
    clear();
    FName = "Cryptographic Domain Parameters";
    FReadOnly = true;
  }

  @Override
  public void assign(TElKMIPAttribute source)
  {
    // The type check runs before super.assign, so a wrong source type throws before anything is
    // copied.
    if (!(source instanceof TElKMIPCryptographicDomainParametersAttribute))
      throw new EElKMIPError("Invalid type cast");
    
    super.assign(source);
    FQLength = ((TElKMIPCryptographicDomainParametersAttribute)source).getQLength();
    FRecommendedCurve = ((TElKMIPCryptographicDomainParametersAttribute)source).getRecommendedCurve();
  }

  @Override
  public void clear()
  {
    super.clear();
    FQLength = 0;
    FRecommendedCurve = 0;
  }

  public int getQLength()
  {
    int Result = 0;
     
    Result = FQLength;
    return Result;
  }

  public int getRecommendedCurve()
  {
    int Result = 0;
     
    Result = FRecommendedCurve;
    return Result;
  }

  @Override
  public boolean isSet()
  {
    boolean Result = false;
     
    Result = super.isSet();
    return Result;
  }

  @Override
  public boolean isSupportedObject(int Value)
  {
    boolean Result = false;
     
    Result = Value >= 3 && Value <= 5 || Value == 9;
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode ANode)
  {
    TElKMIPNode attValueNode;
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int sec = loadFromBaseNode(ANode);
    if (sec < 0)
      throw new EElKMIPError("Invalid Attribute");
    attValueNode = ANode.getChildNode(sec);
    int lastIndex = attValueNode.getChildNodesCount() - 1;
    for (int i = 0; i <= lastIndex; i++)
    {
      // Tags are tested with two separate ifs and no early exit, so a repeated tag is applied
      // again and its last occurrence wins.
      if (SBBufferUtils.compareContent(attValueNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH))
        setQLength(attValueNode.getChildNode(i).getValueAsInteger());
      if (SBBufferUtils.compareContent(attValueNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE))
      {
        int curve = attValueNode.getChildNode(i).getValueAsInteger();
        // The curve range 1 to 68 is checked here before setRecommendedCurve repeats it; a value
        // of 0 or 69 throws Unknown Recommended Curve.
        if (curve < 1 || curve > 68)
          throw new EElKMIPError("Unknown Recommended Curve");
        setRecommendedCurve(curve);
      }
    }
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
  }

  @Override
  public void saveToNode(TElKMIPNode ANode, boolean APutValue)
  {
    int attValueNode;
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
    super.saveToNode(ANode, APutValue);
    attValueNode = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
    // Values of zero or below are omitted; with QLength 256 and curve 0 the value node gets only a
    // QLength child, and with both zero it is written empty.
    if (FQLength > 0)
      ANode.getChildNode(attValueNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH), 2, FQLength, null));
    if (FRecommendedCurve > 0)
      ANode.getChildNode(attValueNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
  }

  public final void setQLength(int AQLength)
  {
    // Stores any value without a range check, unlike setRecommendedCurve; zero or a negative value
    // makes saveToNode leave the Q length out.
    FQLength = AQLength;
  }

  public final void setRecommendedCurve(int ARecommendedCurve)
  {
    if (ARecommendedCurve < 1 || ARecommendedCurve > 68)
      throw new EElKMIPError("Unknown Recommended Curve");
    FRecommendedCurve = ARecommendedCurve;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
