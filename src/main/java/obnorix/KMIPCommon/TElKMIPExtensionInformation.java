/*
 * Describes one extension by name, with an optional integer tag and type whose presence is tracked
 * by separate flags, and converts it to and from a TElKMIPNode. The tag and type setters raise
 * their flags, and saveToNode writes a tag or type only when its flag is set. The name alone
 * decides isSet, which both loadFromNode and saveToNode require, throwing EElKMIPError otherwise.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformation extends TSBBaseObject {
  /**
   * This is null after the no-argument constructor and empty after clear; either way isSet reports
   * false.
   */
  protected String FExtensionName;
  protected boolean FIsSetExtensionTag;
  protected boolean FIsSetExtensionType;
  protected int FExtensionTag;
  protected int FExtensionType;

  public TElKMIPExtensionInformation() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public String getExtensionName() {
    return FExtensionName;
  }

  public int getExtensionTag() {
    return FExtensionTag;
  }

  public int getExtensionType() {
    return FExtensionType;
  }

  public boolean getIsSetExtensionTag() {
    return FIsSetExtensionTag;
  }

  public boolean getIsSetExtensionType() {
    return FIsSetExtensionType;
  }

  /**
   * clear runs first so both flags start false before the name is set.
   */
  public TElKMIPExtensionInformation(String name) {
    clear();
    FExtensionName = name;
  }

  public static void fpc_init_typed_consts_helper() {

  }

  public final void assign(TElKMIPExtensionInformation another) {
    FExtensionName = another.getExtensionName();
    FExtensionTag = another.getExtensionTag();
    FIsSetExtensionTag = another.getIsSetExtensionTag();
    FExtensionType = another.getExtensionType();
    FIsSetExtensionType = another.getIsSetExtensionType();
  }

  /**
   * Resets the name and both flags but leaves the tag and type numbers as they were; with the
   * flags false, saveToNode does not write those old numbers.
   */
  public final void clear() {
    FExtensionName = "";
    FIsSetExtensionTag = false;
    FIsSetExtensionType = false;
  }

  public final boolean isSet() {
    return ((FExtensionName != null ? FExtensionName.length() : 0) != 0);
  }

  public final void loadFromNode(TElKMIPNode aNode) {
    int I = 0;
    TElKMIPNode EINode = null;
    if (!SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION)))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    EINode = aNode;
    I = -1;
    // Unknown children are ignored without error, and a repeated child overwrites the earlier
    // value; tag and type go through their setters so their flags are raised.
    while (EINode.getChildNodesCount() - 1 >= ++I) {
      if (SBUtils.compareContent(EINode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME)))
        FExtensionName = EINode.getChildNode(I).getValueAsString();
      if (SBUtils.compareContent(EINode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG)))
        setExtensionTag(EINode.getChildNode(I).getValueAsInteger());
      if (SBUtils.compareContent(EINode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE)))
        setExtensionType(EINode.getChildNode(I).getValueAsInteger());
    }
    if (!isSet())
      throw new EElKMIPError("Invalid Extension Information");
  }

  public final void saveToNode(TElKMIPNode aNode) {
    if (!isSet())
      throw new EElKMIPError("Invalid Extension Information");
    // Rewrites the given node itself as the extension element with tag type 1 rather than adding a
    // child, so the caller must supply a node meant for this element alone.
    aNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION));
    aNode.setTagType(1);
    aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME), 7, FExtensionName));
    if (FIsSetExtensionTag)
      aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG), 2, FExtensionTag, null));
    if (FIsSetExtensionType)
      aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE), 2, FExtensionType, null));
  }

  public void setExtensionName(String newValue) {
    FExtensionName = newValue;
  }

  public final void setExtensionTag(int newValue) {
    FIsSetExtensionTag = true;
    FExtensionTag = newValue;
  }

  public final void setExtensionType(int newValue) {
    FIsSetExtensionType = true;
    FExtensionType = newValue;
  }

}
