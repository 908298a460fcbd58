/*
 * Holds an RSA public key as a modulus and a public exponent and converts it to and from a KMIP
 * key value node. loadFromNode resets both through clear, reads them from the key material child
 * and then requires isSet, which needs both arrays non-empty. saveToNode checks isSet first and
 * then always writes both values, followed by any set attributes. Setters and assign pass values
 * through cloneArray, while getters return the stored arrays.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPublicKeyValue extends TElKMIPBasePlaintextKeyValue {
  protected byte[] FModulus;
  protected byte[] FPublicExponent;


  /**
   * Unlike the private key constructor, this one does not call clear. Both arguments go through
   * cloneArray.
   */
  public TElKMIPTransparentRSAPublicKeyValue(byte[] modulus, byte[] publicExponent) {
    super();
    FModulus = SBBufferUtils.cloneArray(modulus);
    FPublicExponent = SBBufferUtils.cloneArray(publicExponent);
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
      // Each child is checked against both tags, so other tags are ignored and a repeated tag
      // keeps its last value.
      for (int i1 = 0; i1 <= i; i1++) {
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)) {
          FModulus = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)) {
          FPublicExponent = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
      }
    }
    // Example: a key material node with only a modulus leaves the public exponent empty after
    // clear, so loading throws.
    if (!(isSet())) {
      throw new EElKMIPError("Invalid Key Value");
    }
  }

  public TElKMIPTransparentRSAPublicKeyValue() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Only another public key value is accepted. Its attributes and both parts are copied through
   * the setters.
   */
  @Override
  public void assign(TElKMIPKeyValue source) {
    if (!(source instanceof TElKMIPTransparentRSAPublicKeyValue)) {
      throw new EElKMIPError("Invalid type cast");
    }
    FAttributes.assign(((TElKMIPTransparentRSAPublicKeyValue) source).FAttributes);
    setModulus(((TElKMIPTransparentRSAPublicKeyValue) source).getModulus());
    setPublicExponent(((TElKMIPTransparentRSAPublicKeyValue) source).getPublicExponent());
  }

  @Override
  public void clear() {
    super.clear();
    FModulus = SBUtils.emptyArray();
    FPublicExponent = SBUtils.emptyArray();
  }

  /**
   * The stored array is returned directly, so changes made by a caller reach this object.
   */
  public byte[] getModulus() {
    return FModulus;
  }

  public byte[] getPublicExponent() {
    return FPublicExponent;
  }

  @Override
  public boolean isSet() {
    if (FModulus != null && FModulus.length > 0) {
      if (FPublicExponent != null && FPublicExponent.length > 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet())) {
      throw new EElKMIPError("Invalid Key Value");
    }
    node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
    node.setTagType(1);
    int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
    // Both parts are written unconditionally because isSet has just required each to be non-empty.
    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), 4, FModulus));
    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), 4, FPublicExponent));
    if ((FAttributes).isSet()) {
      (FAttributes).saveToParentNode(node);
    }
  }

  public final void setModulus(byte[] value) {
    FModulus = SBBufferUtils.cloneArray(value);
  }

  public final void setPublicExponent(byte[] value) {
    FPublicExponent = SBBufferUtils.cloneArray(value);
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
