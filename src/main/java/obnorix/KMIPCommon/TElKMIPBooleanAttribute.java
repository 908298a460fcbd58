/*
 * Holds a KMIP attribute whose value is a single boolean, and adds that value to the base
 * attribute's fields when reading from or writing to a node tree. FIsSetValue records separately
 * whether a value was ever given, because FValue alone cannot tell an unset attribute from one set
 * to false. isSet, loadFromNode and saveToNode all depend on that flag.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPBooleanAttribute extends TElKMIPAttribute 
{
  protected boolean FIsSetValue;
  protected boolean FValue;
  public static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void assign(TElKMIPAttribute source)
  {
    if (!(source instanceof TElKMIPBooleanAttribute))
      throw (new EElKMIPError("Invalid type cast"));
    super.assign(((TElKMIPAttribute)source));
    TElKMIPBooleanAttribute src = (TElKMIPBooleanAttribute)source;
    FValue = src.getValue();
    FIsSetValue = src.getIsSetValue();
  }
  
  @Override
  public void clear()
  {
    super.clear();
    // Only the flag is reset; FValue keeps its old content, which is ignored until setValue runs
    // again.
    FIsSetValue = false;
  }
  
  public boolean getIsSetValue()
  {
    return FIsSetValue;
  }
  
  public boolean getValue()
  {
    return FValue;
  }
  
  @Override
  public boolean isSet()
  {
    return super.isSet() && FIsSetValue;
  }
  
  @Override
  public void loadFromNode(TElKMIPNode node)
  {
    int index;
    if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
      throw (new EElKMIPError("Wrong Tag Name"));
    clear();
    // The base loader returns the index of the child that holds the value, or a negative number
    // when the base part fails; the boolean is read from that child.
    index = loadFromBaseNode(node);
    if(index < 0)
      throw (new EElKMIPError("Invalid Attribute"));
    setValue(node.getChildNode(index).getValueAsBoolean());
    if (!isSet())
      throw (new EElKMIPError("Invalid Attribute"));
  }
  
  @Override
  public void saveToNode(TElKMIPNode node, boolean saveTag)
  {
    if (!isSet())
      throw (new EElKMIPError("Invalid Attribute"));
    super.saveToNode(node, saveTag);
    node.addChildNode(
      new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), FValue));
  }
  
  public final void setValue(boolean aValue)
  {
    FIsSetValue = true;
    FValue = aValue;
  }
  
}
