/*
 * Integer KMIP attribute whose value must stay in the range 1..27. The range is checked by
 * setValue, by loadFromNode and, through setValue, by the one-argument constructor. saveToNode
 * writes the base attribute fields and then one value child.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicAlgorithmAttribute extends TElKMIPIntegerAttribute
{
  static
  {
    initTypedConsts();
  }

  public TElKMIPCryptographicAlgorithmAttribute()
  {
    super();

    // clear runs before the name and read-only flag are set, so a reset in clear cannot overwrite
    // them.
    clear();
    FName = "Cryptographic Algorithm";
    FReadOnly = true;
  }

  public TElKMIPCryptographicAlgorithmAttribute(int value) 
  {
    this();
    // Because this goes through setValue, creating the attribute with 0 or 28 throws.
    this.setValue(value);
  }

  public static void initTypedConsts()
  {
  }

  @Override
  public boolean isSupportedObject(int AObjectType)
  {
    // object types 1..5 and 9
    return ((AObjectType >= 1) && (AObjectType <= 5)) || (AObjectType == 9);
  }

  @Override
  public void loadFromNode(TElKMIPNode node)
  {
    int i;

    if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
      throw new EElKMIPError("Wrong Tag Name");

    clear();

    // Returns the index of the value child, or a negative number when there is none.
    i = loadFromBaseNode(node);
    if (i < 0)
      throw new EElKMIPError("Invalid Attribute");

    i = node.getChildNode(i).getValueAsInteger();
    // known algorithms are 1..27
    if ((i < 1) || (i > 27))
      throw new EElKMIPError("Unknown Cryptographic Algorithm");

    setValue(i);

    // Checked after the value is stored, so any extra condition the base class puts in isSet is
    // also enforced here.
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
  }

  @Override
  public void saveToNode(TElKMIPNode node, boolean skipContent)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");

    super.saveToNode(node, skipContent);

    // The value child is written with the extra cryptographic-algorithm tag argument, next to the
    // base fields that super.saveToNode already added.
    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)));
  }

  @Override
  public void setValue(int value)
  {
    // known algorithms are 1..27
    if ((value < 1) || (value > 27))
      throw new EElKMIPError("Unknown Cryptographic Algorithm");

    FValue = value;
  }


}
