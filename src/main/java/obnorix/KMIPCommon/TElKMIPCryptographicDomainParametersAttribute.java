/*
 * KMIP attribute whose value is a structure with two optional integers, a Q length and a
 * recommended curve. loadFromNode reads them from the children of the value node, and saveToNode
 * writes each one only when it is positive. Zero, the value clear sets, marks a field as absent.
 * isSet defers to the base class, so an attribute with neither field set is still valid and is
 * saved as an empty value structure.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicDomainParametersAttribute extends TElKMIPAttribute
{
  /**
   * Accepts any integer; no range is checked, but saveToNode only writes values above 0.
   */
  protected int FQLength;
  /**
   * Either 0 when absent, or a value in 1..68 that has passed the check in setRecommendedCurve.
   */
  protected int FRecommendedCurve;

  static
  {
    initTypedConsts();
  }

  public TElKMIPCryptographicDomainParametersAttribute() 
  {
    super();

    clear();
    FName = "Cryptographic Domain Parameters";
    FReadOnly = true;
  }

  public static void initTypedConsts()
  {
  }

  @Override
  public void assign(TElKMIPAttribute ASource)
  {
    // The type check comes before super.assign, so a mismatched source changes nothing.
    if (!(ASource instanceof TElKMIPCryptographicDomainParametersAttribute))
      throw new EElKMIPError("Invalid type cast");

    super.assign(ASource);

    FQLength = ((TElKMIPCryptographicDomainParametersAttribute)ASource).getQLength();
    FRecommendedCurve = ((TElKMIPCryptographicDomainParametersAttribute)ASource).getRecommendedCurve();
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
    return FQLength;
  }

  public int getRecommendedCurve()
  {
    return FRecommendedCurve;
  }

  @Override
  public boolean isSet()
  {
    return super.isSet();
  }

  @Override
  public boolean isSupportedObject(int AObjectType)
  {
    // object types 3..5 and 9
    return ((AObjectType >= 3) && (AObjectType <= 5)) || (AObjectType == 9);
  }

  @Override
  public void loadFromNode(TElKMIPNode node)
  {
    int i;
    int curve;
    TElKMIPNode valueNode;

    if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
      throw new EElKMIPError("Wrong Tag Name");

    // Clearing first means a field missing from the node ends up as 0 and does not keep a value
    // from an earlier load.
    clear();

    i = loadFromBaseNode(node);
    if (i < 0)
      throw new EElKMIPError("Invalid Attribute");

    valueNode = node.getChildNode(i);

    // Each child is tested against both tags, and a later child with the same tag overwrites the
    // earlier value. Children with other tags are ignored without an error.
    for (i = 0; i <= valueNode.getChildNodesCount() - 1; i++)
    {
      if (SBUtils.compareContent(valueNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH)))
        setQLength(valueNode.getChildNode(i).getValueAsInteger());

      if (SBUtils.compareContent(valueNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE)))
      {
        curve = valueNode.getChildNode(i).getValueAsInteger();
        // known curves are 1..68
        if ((curve < 1) || (curve > 68))
          throw new EElKMIPError("Unknown Recommended Curve");

        setRecommendedCurve(curve);
      }
    }

    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
  }

  @Override
  public void saveToNode(TElKMIPNode node, boolean skipContent)
  {
    int attrValue;

    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");

    super.saveToNode(node, skipContent);

    // The value structure is always added, even when both fields are 0 and it stays empty.
    attrValue = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

    // With QLength 256 and curve 0, only the QLength child is written. A negative QLength is
    // skipped in the same way as 0.
    if (FQLength > 0)
      node.getChildNode(attrValue).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_QLENGTH), 2, FQLength, null));

    if (FRecommendedCurve > 0)
      node.getChildNode(attrValue).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
  }

  public final void setQLength(int value)
  {
    FQLength = value;
  }

  /**
   * Rejects 0 as well, so a caller cannot use this method to mark the curve absent again; clear is
   * the only way back to 0.
   */
  public final void setRecommendedCurve(int value)
  {
    // known curves are 1..68
    if ((value < 1) || (value > 68))
      throw new EElKMIPError("Unknown Recommended Curve");

    FRecommendedCurve = value;
  }


}
