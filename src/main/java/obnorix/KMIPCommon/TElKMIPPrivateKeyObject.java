/*
 * Wraps one key block as a KMIP Private Key object and delegates all content handling to the owned
 * TElKMIPKeyBlock. The block is created with the object, reset by clear, filled by assign or
 * loadFromNode, and released through SBUtils.freeAndNil in Destroy. isSet simply asks the key
 * block, and loadFromNode and saveToNode both use it as their validity check.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPrivateKeyObject extends TElKMIPObject {
  static {
    fpc_init_typed_consts_helper();
  }

  protected TElKMIPKeyBlock FKeyBlock = new TElKMIPKeyBlock();

  public TElKMIPPrivateKeyObject() {
    super();

  }

  public TElKMIPPrivateKeyObject(int keyFormatType) {
    // Runs the default constructor first so that FKeyBlock exists before its format type is set.
    this();
    FKeyBlock.setKeyFormatType(keyFormatType);
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy() {
    // The one-element array lets freeAndNil replace the reference, and the result is written back
    // to the field.
    Object[] keyBlockRef = {FKeyBlock};
    SBUtils.freeAndNil(keyBlockRef);
    FKeyBlock = (TElKMIPKeyBlock) keyBlockRef[0];
    super.Destroy();
  }

  @Override
  public void assign(TElKMIPObject object) {
    if (!(object instanceof TElKMIPPrivateKeyObject))
      throw new EElKMIPError("Invalid type cast");
    // Only the key block content is copied into the existing FKeyBlock.
    FKeyBlock.assign(((TElKMIPPrivateKeyObject)object).getKeyBlock());
  }

  public final void clear() {
    FKeyBlock.clear();
  }

  public TElKMIPKeyBlock getKeyBlock() {
    return FKeyBlock;
  }

  @Override
  public boolean isSet() {
    return FKeyBlock.isSet();
  }

  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!(SBUtils.compareContent((node).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY))))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int I;
    TElKMIPNode childNode;
    int tempForEnd;
    childNode = (node);
    tempForEnd = childNode.getChildNodesCount() - 1;
    I = -1;
    if (tempForEnd >= 0)
      do {
        I++;
        // Every Key Block child is loaded into the same FKeyBlock in turn; children with other
        // tags are ignored.
        if (SBUtils.compareContent((childNode).getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK)))
          FKeyBlock.loadFromNode((childNode).getChildNode(I));
      }
      while (!(I == tempForEnd));
    if (!(isSet()))
      throw new EElKMIPError("Invalid Object");
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet()))
      throw new EElKMIPError("Invalid Object");
    (node).setTagName(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY));
    (node).setTagType(1);
    // The index returned by addChildNode(null) is used to fetch the new child, and the key block
    // saves itself into that child.
    FKeyBlock.saveToNode((node).getChildNode((node).addChildNode(null)));
  }
}
