/*
 * Holds a KMIP attribute whose value is a single boolean. FIsSetValue records whether a value was
 * given, since false alone cannot show that it is absent. isSet requires both the base attribute
 * and this flag, and saveToNode refuses to write until both hold. loadFromNode reads the base
 * fields, then the boolean, then checks the same condition.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPBooleanAttribute extends TElKMIPAttribute
{
  
  
  protected boolean FIsSetValue;
  
  protected boolean FValue;
  
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  @Override
  public void assign(TElKMIPAttribute value) {
    if (!(value instanceof TElKMIPBooleanAttribute))
      throw new EElKMIPError("Invalid type cast");
    super.assign(value);
    TElKMIPBooleanAttribute smth = (TElKMIPBooleanAttribute)(value);
    setValue((boolean )(smth.getValue()));
    // Copies the source's flag after setValue has forced it to true, so assigning from an
    // attribute with no value leaves this one unset as well.
    FIsSetValue = smth.getIsSetValue();
  }
  
  
  @Override
  public void clear() {
    super.clear();
    // FValue keeps its old content; only the flag marks it as absent.
    FIsSetValue = false;
  };
  public boolean getIsSetValue() 
  { 
    return FIsSetValue; 
  };
  
  public boolean getValue() 
  { 
    return FValue; 
  };
  
  @Override
  public boolean isSet() {
    return super.isSet() && FIsSetValue;
  }
  
  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    // ARes is the index of the child that holds the value, or a negative number when the base
    // fields could not be read.
    int ARes = loadFromBaseNode(node);
    if (ARes < 0)
      throw new EElKMIPError("Invalid Attribute");
    TElKMIPNode Node = node.getChildNode(ARes);
    setValue(Node.getValueAsBoolean());
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
  }
  
  @Override
  public void saveToNode(TElKMIPNode ANode, boolean AIsSet) {
    if (!isSet())
      throw new EElKMIPError("Invalid Attribute");
    super.saveToNode(ANode, AIsSet);
    TElKMIPNode Node = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), FValue);
    ANode.addChildNode(Node);
  }
  
  /**
   * Any call, even with false, marks the value as present.
   */
  public final void setValue(boolean AValue) {
    FIsSetValue = true;
    FValue = AValue;
  }
}
