/*
 * Cryptographic Algorithm attribute holding one integer code, read-only and named at construction.
 * setValue accepts codes 1 to 27 and throws otherwise, and both loadFromNode and the value
 * constructor go through it. isSupportedObject accepts 1 to 5 or 9 as its argument.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicAlgorithmAttribute extends TElKMIPIntegerAttribute
{
  public TElKMIPCryptographicAlgorithmAttribute()
  {
    clear();
    FName = "Cryptographic Algorithm";
    FReadOnly = true;
  }

  public TElKMIPCryptographicAlgorithmAttribute(int AAlgorithm)
  {
    this();
    setValue(AAlgorithm);
  }

  @Override
  public boolean isSupportedObject(int Value)
  {
    boolean Result = false;
     
    Result = Value >= 1 && Value <= 5 || Value == 9;
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode ANode)
  {
    int att;
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int sec = loadFromBaseNode(ANode);
    if (sec < 0)
      throw new EElKMIPError("Invalid Attribute");
    att = ANode.getChildNode(sec).getValueAsInteger();
    // The range is checked here before setValue repeats the same check; a node value of 28 throws
    // Unknown Cryptographic Algorithm.
    if (!(att >= 1 && att <= 27))
      throw new EElKMIPError("Unknown Cryptographic Algorithm");
    setValue(att);
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
  }

  @Override
  public void saveToNode(TElKMIPNode ANode, boolean APutValue)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
    super.saveToNode(ANode, APutValue);
    // The value child carries FValue and is appended after the base fields written by
    // super.saveToNode.
    ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)));
  }

  @Override
  public void setValue(int AValue)
  {
    if (AValue < 1 || AValue > 27)
      throw new EElKMIPError("Unknown Cryptographic Algorithm");
    FValue = AValue;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
