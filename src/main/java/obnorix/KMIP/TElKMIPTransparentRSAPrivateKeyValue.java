/*
 * Holds the parts of an RSA private key as raw byte arrays and converts them to and from a KMIP
 * node tree. loadFromNode resets every part through clear, reads each recognised child of the key
 * material node, and then requires isSet to pass. saveToNode runs the same isSet check before it
 * writes a key value node with a key material child and any set attributes. Setters and assign
 * pass arrays through cloneArray, while getters return the stored array itself. Validity depends
 * only on which parts are non-empty, never on their numeric values.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentRSAPrivateKeyValue extends TElKMIPBasePlaintextKeyValue {
  /**
   * All eight parts follow one rule: a null or zero-length array counts as absent, both in isSet
   * and in saveToNode, which leaves absent parts out.
   */
  protected byte[] FCRTCoefficient;
  protected byte[] FP;
  protected byte[] FPrimeExponentP;
  protected byte[] FPrimeExponentQ;
  protected byte[] FPrivateExponent;
  protected byte[] FPublicExponent;
  protected byte[] FQ;
  protected byte[] FModulus;


  /**
   * clear runs first, so every part except the modulus starts as an empty array. A key built this
   * way fails isSet until a private exponent, both primes or both prime exponents are set.
   */
  public TElKMIPTransparentRSAPrivateKeyValue(byte[] modulus) {
    super();
    clear();
    FModulus = SBBufferUtils.cloneArray(modulus);
  }

  /**
   * The tag check runs before clear, so a wrongly tagged node leaves the current parts intact. A
   * node that passes the tag check but lacks a usable combination throws only after the fields
   * have been overwritten.
   */
  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!(SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))) {
      throw new EElKMIPError("Wrong Tag Name");
    }
    clear();
    // The index returned by loadAttributesFromNode selects the child whose children hold the key
    // parts.
    TElKMIPNode node1 = node.getChildNode(loadAttributesFromNode(node));
    int i = node1.getChildNodesCount() - 1;
    if (i >= 0) {
      // Each child is compared against all eight tags, so unknown tags are skipped and a repeated
      // tag keeps the later child's value. Tags that never appear stay as the empty arrays set by
      // clear.
      for (int i1 = 0; i1 <= i; i1++) {
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS)) {
          FModulus = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT)) {
          FPrivateExponent = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT)) {
          FPublicExponent = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_P)) {
          FP = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q)) {
          FQ = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P)) {
          FPrimeExponentP = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q)) {
          FPrimeExponentQ = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
        if (SBBufferUtils.compareContent(node1.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT)) {
          FCRTCoefficient = KMIPNodeValueUtils.getChildValueBytes(node1, i1);
        }
      }
    }
    // Example: a node with only a modulus and a public exponent leaves the private exponent,
    // primes and prime exponents empty, so this throws.
    if (!(isSet())) {
      throw new EElKMIPError("Invalid Key Value");
    }
  }

  public TElKMIPTransparentRSAPrivateKeyValue() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Any source that is not this class is rejected. Otherwise the attributes and all eight parts
   * are copied through the setters, so empty parts in the source overwrite filled ones here.
   */
  @Override
  public void assign(TElKMIPKeyValue source) {
    if (!(source instanceof TElKMIPTransparentRSAPrivateKeyValue)) {
      throw new EElKMIPError("Invalid type cast");
    }
    FAttributes.assign(((TElKMIPTransparentRSAPrivateKeyValue) source).FAttributes);
    setModulus(((TElKMIPTransparentRSAPrivateKeyValue) source).getModulus());
    setPrivateExponent(((TElKMIPTransparentRSAPrivateKeyValue) source).getPrivateExponent());
    setPublicExponent(((TElKMIPTransparentRSAPrivateKeyValue) source).getPublicExponent());
    setP(((TElKMIPTransparentRSAPrivateKeyValue) source).getP());
    setQ(((TElKMIPTransparentRSAPrivateKeyValue) source).getQ());
    setPrimeExponentP(((TElKMIPTransparentRSAPrivateKeyValue) source).getPrimeExponentP());
    setPrimeExponentQ(((TElKMIPTransparentRSAPrivateKeyValue) source).getPrimeExponentQ());
    setCRTCoefficient(((TElKMIPTransparentRSAPrivateKeyValue) source).getCRTCoefficient());
  }

  @Override
  public void clear() {
    // The base class resets its own state first, then each part becomes an empty array rather than
    // null.
    super.clear();
    FModulus = SBUtils.emptyArray();
    FPrivateExponent = SBUtils.emptyArray();
    FPublicExponent = SBUtils.emptyArray();
    FP = SBUtils.emptyArray();
    FQ = SBUtils.emptyArray();
    FPrimeExponentP = SBUtils.emptyArray();
    FPrimeExponentQ = SBUtils.emptyArray();
    FCRTCoefficient = SBUtils.emptyArray();
  }

  /**
   * The getters skip cloneArray, so a caller that changes a returned array changes this key.
   */
  public byte[] getCRTCoefficient() {
    return FCRTCoefficient;
  }

  public byte[] getModulus() {
    return FModulus;
  }

  public byte[] getP() {
    return FP;
  }

  public byte[] getPrimeExponentP() {
    return FPrimeExponentP;
  }

  public byte[] getPrimeExponentQ() {
    return FPrimeExponentQ;
  }

  public byte[] getPrivateExponent() {
    return FPrivateExponent;
  }

  public byte[] getPublicExponent() {
    return FPublicExponent;
  }

  public byte[] getQ() {
    return FQ;
  }

  @Override
  public boolean isSet() {
    // The modulus plus either the private exponent, the primes, or the prime exponents make a usable key
    if (FModulus != null && FModulus.length > 0) {
      // Example: a modulus and P with an empty Q fail the second alternative, and with no private
      // exponent or prime exponents the result is false. The public exponent and CRT coefficient
      // never affect the outcome.
      if ((FPrivateExponent != null && FPrivateExponent.length > 0) || (FP != null && FP.length > 0 && FQ != null && FQ.length > 0) || (FPrimeExponentP != null && FPrimeExponentP.length > 0 && FPrimeExponentQ != null && FPrimeExponentQ.length > 0)) {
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
    // The key material node is added as a child, and its returned index i addresses it for every
    // part written below.
    int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
    // The modulus is written without a check because isSet has already required it to be
    // non-empty. The other parts follow in a fixed order and are left out when empty.
    node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MODULUS), 4, FModulus));
    if (FPrivateExponent != null && FPrivateExponent.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_EXPONENT), 4, FPrivateExponent));
    }
    if (FPublicExponent != null && FPublicExponent.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_EXPONENT), 4, FPublicExponent));
    }
    if (FP != null && FP.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
    }
    if (FQ != null && FQ.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
    }
    if (FPrimeExponentP != null && FPrimeExponentP.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_P), 4, FPrimeExponentP));
    }
    if (FPrimeExponentQ != null && FPrimeExponentQ.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_EXPONENT_Q), 4, FPrimeExponentQ));
    }
    if (FCRTCoefficient != null && FCRTCoefficient.length > 0) {
      node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRT_COEFFICIENT), 4, FCRTCoefficient));
    }
    // Attributes go onto the outer key value node after the key material child, and only when they
    // report themselves set.
    if ((FAttributes).isSet()) {
      (FAttributes).saveToParentNode(node);
    }
  }

  public final void setCRTCoefficient(byte[] value) {
    FCRTCoefficient = SBBufferUtils.cloneArray(value);
  }

  public final void setModulus(byte[] value) {
    FModulus = SBBufferUtils.cloneArray(value);
  }

  public final void setP(byte[] value) {
    FP = SBBufferUtils.cloneArray(value);
  }

  public final void setPrimeExponentP(byte[] value) {
    FPrimeExponentP = SBBufferUtils.cloneArray(value);
  }

  public final void setPrimeExponentQ(byte[] value) {
    FPrimeExponentQ = SBBufferUtils.cloneArray(value);
  }

  public final void setPrivateExponent(byte[] value) {
    FPrivateExponent = SBBufferUtils.cloneArray(value);
  }

  public final void setPublicExponent(byte[] value) {
    FPublicExponent = SBBufferUtils.cloneArray(value);
  }

  public final void setQ(byte[] value) {
    FQ = SBBufferUtils.cloneArray(value);
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
