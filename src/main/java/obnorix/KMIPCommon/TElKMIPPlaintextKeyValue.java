/*
 * Holds raw key bytes plus optional attributes as a KMIP Key Value structure. Key material enters
 * through SBUtils.cloneArray in the byte constructor, setKeyMaterial and loadFromNode.
 * loadFromNode relies on the inherited loadAttributesFromNode to return the index of the key
 * material child. saveToNode writes the material first and appends attributes only when they are
 * set.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPlaintextKeyValue extends TElKMIPBasePlaintextKeyValue {
  static {
    fpc_init_typed_consts_helper();
  }

  protected byte[] FKeyMaterial;

  public TElKMIPPlaintextKeyValue() {
    super();
  }

  public TElKMIPPlaintextKeyValue(byte[] keyMaterial) {
    FKeyMaterial = SBUtils.cloneArray(keyMaterial);
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void assign(TElKMIPKeyValue keyValue) {
    if (!(keyValue instanceof TElKMIPPlaintextKeyValue))
      throw new EElKMIPError("Invalid type cast");
    // Attributes are assigned into this object's existing attribute set rather than replacing the
    // reference, then the material goes through setKeyMaterial.
    this.FAttributes.assign(((TElKMIPPlaintextKeyValue)keyValue).FAttributes);
    setKeyMaterial(((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial());
  }

  @Override
  public void clear() {
    super.clear();
    // An empty array leaves isSet false until material is set or loaded.
    FKeyMaterial = SBUtils.emptyArray();
  }

  public byte[] getKeyMaterial() {
    return FKeyMaterial;
  }

  @Override
  public boolean isSet() {
    return (FKeyMaterial != null ? FKeyMaterial.length : 0) > 0;
  }

  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!(SBUtils.compareContent((node).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    // The index returned by loadAttributesFromNode picks the child whose bytes become the key
    // material.
    FKeyMaterial = SBUtils.cloneArray(((node).getChildNode(loadAttributesFromNode(node))).getValueAsByteArray());
    // Material that loads as zero bytes is rejected, just as saveToNode rejects it.
    if (!(isSet()))
      throw new EElKMIPError("Invalid Key Value");
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet()))
      throw new EElKMIPError("Invalid Key Value");
    (node).setTagName(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    (node).setTagType(1);
    (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL), 8, 
      FKeyMaterial));
    // Unset attributes are left out entirely, so a bare key value gets a single Key Material
    // child.
    if (FAttributes.isSet())
      FAttributes.saveToParentNode(node);
  }

  public final void setKeyMaterial(byte[] value) {
    FKeyMaterial = SBUtils.cloneArray(value);
  }
}
