/*
 * Holds a symmetric key as one byte array and converts it to and from a KMIP key value node.
 * Loading clears the key, takes the value of each child tagged as a key under the key material
 * node, and throws unless a non-empty key results. Saving throws on an empty key; otherwise it
 * writes the key material child and any set attributes.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentSymmetricKeyValue extends TElKMIPBasePlaintextKeyValue {
  protected byte[] FKey;


  public TElKMIPTransparentSymmetricKeyValue(byte[] key) {
    super();
    FKey = SBBufferUtils.cloneArray(key);
  }

  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))) {
      throw new EElKMIPError("Wrong Tag Name");
    }
    clear();
    TElKMIPNode node1 = node.getChildNode(loadAttributesFromNode(node));
    int i = node1.getChildNodesCount() - 1;
    if (i >= 0) {
      for (int i1 = 0; i1 <= i; i1++) {
        // When several key children appear, the last one wins, and non-key children are ignored.
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY)) {
          FKey = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
      }
    }
    if (!(isSet())) {
      throw new EElKMIPError("Invalid Key Value");
    }
  }

  public TElKMIPTransparentSymmetricKeyValue() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElKMIPKeyValue source) {
    if (!(source instanceof TElKMIPTransparentSymmetricKeyValue)) {
      throw new EElKMIPError("Invalid type cast");
    }
    FAttributes.assign(((TElKMIPTransparentSymmetricKeyValue) source).FAttributes);
    setKey(((TElKMIPTransparentSymmetricKeyValue) source).getKey());
  }

  @Override
  public void clear() {
    super.clear();
    FKey = SBUtils.emptyArray();
  }

  public byte[] getKey() {
    return FKey;
  }

  @Override
  public boolean isSet() {
    return FKey != null && FKey.length > 0;
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet())) {
      throw new EElKMIPError("Invalid Key Value");
    }
    node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    node.setTagType(1);
    int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
    // The key is written with tag type 8, while the RSA key values write their parts with 4.
    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY), 8, FKey));
    if ((FAttributes).isSet()) {
      (FAttributes).saveToParentNode(node);
    }
  }

  /**
   * Stores the result of cloneArray, while getKey returns the stored array itself.
   */
  public final void setKey(byte[] value) {
    FKey = SBBufferUtils.cloneArray(value);
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
