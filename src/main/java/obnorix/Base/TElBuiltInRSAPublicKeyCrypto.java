/*
 * Implements RSA signing, verification, encryption and decryption on the built-in public-key base
 * class. It picks a PKCS#1 path, an OAEP path or a PSS path from the crypto type and the algorithm
 * OID. Each operation runs as init, then update, then final: init methods check the key and clear
 * the spool, update methods feed a hash function or append to the spool, and final methods read
 * RSA key properties, call the SBRSA routines and pass the result to writeToOutput. Hash, salt,
 * MGF and trailer settings left at their default values fall back to key properties. Key material
 * must be set through setKeyMaterial before any final call, because every final method reads
 * FKeyMaterial.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The two support flags are checked by every init and final method and by all update methods
 * except verifyUpdate; a false flag throws an unsupported-operation error.
 */
public class TElBuiltInRSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
  /**
   * When true, which is the reset default, signFinal checks each PKCS#1 signature it makes with
   * SBRSA.validateSignature before writing it. The PSS path does not consult this flag.
   */
  boolean FAutoVerifyCreatedSignatures;

  /**
   * Digest in progress for signing or verification. signInit or verifyInit creates it only when
   * FInputIsHash is false, and signFinal, verifyFinal or Destroy frees it.
   */
  TElBuiltInHashFunction FHashFunction;
  /**
   * MGF algorithm for PSS; zero makes signFinal and verifyFinal read it from the key's MGF
   * property instead.
   */
  int FMGFAlgorithm;

  /**
   * Filled by verifyInit and compared in verifyFinal. For type ordinals 0 and 3 it holds the bytes
   * recovered from the signature block, with any algorithm prefix removed. For PSS it holds the
   * raw signature bytes.
   */
  byte[] FSignature;

  /**
   * Input buffer that grows on each update call. It holds the plaintext or ciphertext for
   * encryption and decryption, and the caller-supplied hash when FInputIsHash is true. Two updates
   * of 100 and 28 bytes leave 128 bytes here.
   */
  byte[] FSpool;

  /**
   * PSS trailer field; zero means take it from the key, and a resolved value other than 1 is
   * rejected.
   */
  int FTrailerField;

  /**
   * For type ordinals other than 2 and 3, true makes signing wrap the digest in an algorithm
   * prefix and makes verification strip and check one.
   */
  boolean FUseAlgorithmPrefix;
  /**
   * The value 32767 makes getUsedHashFunction and the PSS and OAEP paths derive the hash from the
   * OID or from key properties; any other value is used as given.
   */
  int FHashAlgorithm;
  /**
   * Algorithm OID chosen by the constructor or by setCryptoType; getUsedHashFunction maps it to a
   * hash id when FHashAlgorithm is 32767.
   */
  byte[] FOID;
  boolean FSupportsSigning;
  boolean FSupportsEncryption;
  /**
   * Its ordinal selects the branch taken in the sign, verify, encrypt and decrypt methods.
   */
  TSBBuiltInRSAPublicKeyCryptoType FCryptoType;

  /**
   * When non-empty, getUsedHashFunctionOID returns a copy of this instead of looking an OID up
   * from the hash id.
   */
  byte[] FHashFuncOID;

  /**
   * PSS salt length; zero means read the key's salt-size property instead.
   */
  int FSaltSize;

  /**
   * Default instance with the plain rsaEncryption OID and the PKCS#1 type, able to both sign and
   * encrypt. reset runs first, so the assignments after it take effect over whatever reset leaves.
   */
  public TElBuiltInRSAPublicKeyCrypto() {
    super();
    reset();
    // reset does not set the hash algorithm, so each constructor sets it afterwards; 32767 makes
    // the hash follow the OID.
    this.FHashAlgorithm = 32767;
    this.FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
    this.FSupportsSigning = true;
    this.FSupportsEncryption = true;
    this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
  this.FHashFuncOID = SBUtils.emptyArray();
  this.FSaltSize = 0;
}

  /**
   * Builds an instance from a numeric algorithm id. Ids 0 to 3 and 7 to 10 give the PKCS#1 type,
   * ids 11 give sign-only PSS and 12 gives encrypt-only OAEP. For the PKCS#1 ids the OID is looked
   * up as a public-key algorithm first and as a signature algorithm second. These are the same ids
   * that isAlgorithmSupported__fpcvirtualclassmethod__(Class, int) accepts.
   */
  public TElBuiltInRSAPublicKeyCrypto(int algorithm) {
    super();
    reset();
    this.FHashAlgorithm = 32767;
    // Starts empty, so an id outside the switch leaves FOID empty and the check after the switch
    // rejects it.
    FOID = SBUtils.emptyArray();
    switch (algorithm) {
      case 0 : case 1 : case 2 : case 3 : case 7 : case 8 : case 9 : case 10 : 
        {
          this.FSupportsSigning = true;
          this.FSupportsEncryption = true;
          FOID = SBConstants.getOIDByPKAlgorithm(algorithm);
          // An id with no public-key OID is retried as a signature algorithm.
          if (FOID == null || (FOID.length == 0))
            FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
          this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        }
        break;
      case 11 : 
        {
          this.FSupportsSigning = true;
          this.FSupportsEncryption = false;
          this.FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS);
          this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
        }
        break;
      case 12 : 
        {
          this.FSupportsSigning = false;
          this.FSupportsEncryption = true;
          this.FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP);
          this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
        }
        break;
    }
    if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray()))
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
  }

  /**
   * Builds an instance from an algorithm OID. The rsaEncryption OID and the hash-with-RSA OIDs
   * listed select PKCS#1 for both signing and encryption, the PSS OID selects sign-only PSS and
   * the OAEP OID selects encrypt-only OAEP. Any other OID throws, with the OID rendered as text by
   * oidToStr.
   */
  public TElBuiltInRSAPublicKeyCrypto(byte[] algorithm) {
    super();
    reset();
    this.FHashAlgorithm = 32767;
    FOID = algorithm;
    if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_MD2_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_MD5_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA1_RSA) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA512_RSAENCRYPTION)) {
      this.FSupportsSigning = true;
      this.FSupportsEncryption = true;
      this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
    }
    else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAPSS)) {
      this.FSupportsSigning = true;
      this.FSupportsEncryption = false;
      this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
    }
    else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAOAEP)) {
      this.FSupportsSigning = false;
      this.FSupportsEncryption = true;
      this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
    }
    else {
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
    }
  }

  /**
   * Creates an instance through the class given as _c. The invoker is bound to the static
   * create__fpcvirtualclassmethod__ method that takes a Class, copied into invoker with
   * fpcDeepCopy, and then run.
   */
  public static TElBuiltInRSAPublicKeyCrypto create(Class _c) {
  __fpc_virtualclassmethod_pv_t254 invoker = new __fpc_virtualclassmethod_pv_t254();
  new __fpc_virtualclassmethod_pv_t254(_c, "create__fpcvirtualclassmethod__", new Class[]{
              Class.class}).fpcDeepCopy(invoker);
  return invoker.invoke();
}

  /**
   * Same dispatch as create(Class), binding the overload that takes an int algorithm id and
   * passing the id to it.
   */
  public static TElBuiltInRSAPublicKeyCrypto create(Class _c, int algorithm) {
    __fpc_virtualclassmethod_pv_t244 invoker = new __fpc_virtualclassmethod_pv_t244();
    new __fpc_virtualclassmethod_pv_t244(_c, "create__fpcvirtualclassmethod__", new Class[]{
                Class.class, Integer.TYPE}).fpcDeepCopy(invoker);
    return invoker.invoke(algorithm);
  }

  /**
   * Same dispatch as create(Class), binding the overload that takes an OID and passing the array
   * to it.
   */
  public static TElBuiltInRSAPublicKeyCrypto create(Class _c, byte[] algorithm) {
    __fpc_virtualclassmethod_pv_t234 invoker = new __fpc_virtualclassmethod_pv_t234();
    new __fpc_virtualclassmethod_pv_t234(_c, "create__fpcvirtualclassmethod__", new Class[]{
                Class.class, byte[].class}).fpcDeepCopy(invoker);
    return invoker.invoke(algorithm);
  }

  /**
   * Target of the create(Class) dispatch; it builds a default instance.
   */
  public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _c) {
    return new TElBuiltInRSAPublicKeyCrypto();
  }

  public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _c, int algorithm) {
    return new TElBuiltInRSAPublicKeyCrypto(algorithm);
  }

  public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _c, byte[] algorithm) {
    return new TElBuiltInRSAPublicKeyCrypto(algorithm);
  }

  /**
   * Forwards to the base-class static method with the same class argument; this class's own text
   * is returned by getDescription__fpcvirtualclassmethod__.
   */
  public static String getDescription(Class _c) {
  return TElBuiltInPublicKeyCrypto.getDescription(_c);
}

  public static String getName(Class _c) {
  return TElBuiltInPublicKeyCrypto.getName(_c);
}

  /**
   * Forwards to the base-class check with the same class argument; this class's OID list is in
   * isAlgorithmSupported__fpcvirtualclassmethod__.
   */
  public static boolean isAlgorithmSupported(Class _c, byte[] OID) {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_c, OID);
  }

  public static boolean isAlgorithmSupported(Class _c, int algorithm) {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_c, algorithm);
  }

  public static String getDescription__fpcvirtualclassmethod__(Class _c) {
    return "Implements base RSA encrypting and signing functionality";
  }

  public static String getName__fpcvirtualclassmethod__(Class _c) {
    return "RSA";
  }

  /**
   * True for the rsaEncryption OID, the hash-with-RSA OIDs named here, and the PSS and OAEP OIDs;
   * every comparison is by content, not by array identity.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _c, byte[] OID) {
    return (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD2_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD5_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA512_RSAENCRYPTION) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAPSS) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAOAEP));
  }

  /**
   * Accepts ids 0 to 3 and 7 to 12, the ids the int constructor handles; for example 5 gives false
   * and 11 gives true.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _c, int algorithm) {
    return ((algorithm >= 0) && (algorithm <= 3)) || ((algorithm >= 7) && (algorithm <= 12));
  }

  /**
   * Returns the key's anti-timing parameters only when all of these hold: the key belongs to a
   * TElBuiltInCryptoProvider, it is a TElBuiltInRSACryptoKey, that provider's options enable
   * timing-attack protection, and the parameters are initialized. In every other case it returns
   * null, and the SBRSA calls receive that null as given. The key must not be null, because its
   * provider is read first.
   */
  public final TElRSAAntiTimingParams getAntiTimingParams(TElCustomCryptoKey key) {
    if (key.getCryptoProvider() instanceof TElBuiltInCryptoProvider) {
      if (key instanceof TElBuiltInRSACryptoKey) {
        if (((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)(key.getCryptoProvider())).getOptions())).getUseTimingAttackProtection()) {
          if (((TElBuiltInRSACryptoKey)(key)).FAntiTimingParams.getInitialized())
            return ((TElBuiltInRSACryptoKey)(key)).FAntiTimingParams;
        }
      }
    }
    return null;
  }

  public boolean getAutoVerifyCreatedSignatures() {
    return FAutoVerifyCreatedSignatures;
  }

  public void setAutoVerifyCreatedSignatures(boolean Value) {
    FAutoVerifyCreatedSignatures = Value;
  }

  public TSBBuiltInRSAPublicKeyCryptoType getCryptoType() {
    return FCryptoType;
  }

  /**
   * Changing the type rewrites FOID and both support flags. Ordinal 1 gives the OAEP OID and
   * disables signing, ordinal 2 gives the PSS OID and disables encryption, and every other ordinal
   * gives plain rsaEncryption with both enabled. This discards a hash-specific OID set by a
   * constructor. For example, with FHashAlgorithm at 32767, an instance built from
   * SB_OID_SHA256_RSAENCRYPTION and then set to ordinal 0 reports 28929 from getUsedHashFunction
   * instead of 28932.
   */
  public final void setCryptoType(TSBBuiltInRSAPublicKeyCryptoType Value) {
    FCryptoType = Value;
    // Both flags are set true first, so each case only has to clear the one it excludes.
    this.FSupportsEncryption = true;
    this.FSupportsSigning = true;
    switch (FCryptoType.fpcOrdinal()) {
      case 1 : 
        {
          this.FSupportsSigning = false;
          FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP);
        }
        break;
      case 2 : 
        {
          this.FSupportsEncryption = false;
          FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS);
        }
        break;
      default : 
        {
          FOID = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
        }
        break;
    }
  }

  public int getHashAlgorithm() {
    return FHashAlgorithm;
  }

  public void setHashAlgorithm(int Value) {
    FHashAlgorithm = Value;
  }

  /**
   * Returns the stored array itself, while setHashFuncOID stores a copy of its argument.
   */
  public byte[] getHashFuncOID() {
    return FHashFuncOID;
  }

  public final void setHashFuncOID(byte[] Value) {
    FHashFuncOID = SBBufferUtils.cloneArray(Value);
  }

  public int getMGFAlgorithm() {
    return FMGFAlgorithm;
  }

  public void setMGFAlgorithm(int Value) {
    FMGFAlgorithm = Value;
  }

  public int getSaltSize() {
    return FSaltSize;
  }

  public void setSaltSize(int Value) {
    FSaltSize = Value;
  }

  @Override public boolean getSupportsEncryption() {
    return FSupportsEncryption;
  }

  @Override public boolean getSupportsSigning() {
    return FSupportsSigning;
  }

  public int getTrailerField() {
    return FTrailerField;
  }

  public void setTrailerField(int Value) {
    FTrailerField = Value;
  }

  public boolean getUseAlgorithmPrefix() {
    return FUseAlgorithmPrefix;
  }

  public void setUseAlgorithmPrefix(boolean Value) {
    FUseAlgorithmPrefix = Value;
  }

  /**
   * Picks the hash id used for signing and verification. An explicit FHashAlgorithm other than
   * 32767 wins. Otherwise, for type ordinal 2, a PSS or OAEP OID takes the hash from the key's
   * hash-algorithm property and any other OID gives 32767. For all other types FOID maps to a
   * fixed id: for example, SB_OID_SHA384_RSAENCRYPTION gives 28933, and an OID not listed gives
   * 32767.
   */
  public final int getUsedHashFunction() {
    int result = 0;
    result = FHashAlgorithm;
    if (FHashAlgorithm == 32767) {
      if (getCryptoType().fpcOrdinal() == 2) {
        if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAPSS) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAOAEP)) {
          // With no key material there is no property to read, so the id used for plain
          // rsaEncryption below is returned.
          if (FKeyMaterial != null)
            result = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
          else result = 28929;
        }
        else result = 32767;
      }
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2))
        result = 28929;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_MD2_RSAENCRYPTION))
        result = 28931;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_MD5_RSAENCRYPTION))
        result = 28930;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA224_RSAENCRYPTION))
        result = 28935;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA256_RSAENCRYPTION))
        result = 28932;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA384_RSAENCRYPTION))
        result = 28933;
      else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_SHA512_RSAENCRYPTION))
        result = 28934;
      else result = 32767;
    }
    return result;
  }

  /**
   * An explicitly set hash OID takes priority and is returned as a copy; otherwise the OID is
   * looked up from getUsedHashFunction.
   */
  public final byte[] getUsedHashFunctionOID() {
    byte[] result = null;
    if ((FHashFuncOID != null) && (FHashFuncOID.length > 0))
      result = SBBufferUtils.cloneArray(FHashFuncOID);
    else result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
    return result;
  }

  /**
   * Decides whether PKCS#1 signatures and ciphertexts are left-padded with zero bytes to the
   * modulus length. The key's provider is consulted when it is a TElBuiltInCryptoProvider, and
   * this object's FCryptoProvider after that. When neither is built-in, padding is applied.
   */
  public final boolean isAlignmentNeeded(TElCustomCryptoKey keyMaterial) {
    TElCustomCryptoProvider provider;
    if ((keyMaterial != null) && (keyMaterial.getCryptoProvider() instanceof TElBuiltInCryptoProvider)) {
      provider = keyMaterial.getCryptoProvider();
    }
    else if (FCryptoProvider instanceof TElBuiltInCryptoProvider) {
      provider = FCryptoProvider;
    }
    else {
      return true;
    }
    return ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) provider).getOptions()).getAlignEncryptedDataToKeyLength();
  }

  /**
   * Parses a DER DigestInfo-shaped block: one SEQUENCE that holds an algorithm SEQUENCE and an
   * OCTET STRING digest. The algorithm OID goes to prefixOID[0], the encoded NULL parameters or an
   * empty array go to signature[0], and the digest bytes are returned. Any shape mismatch ends in
   * a bad-formatting error. A field that passes the SEQUENCE tag check but is not a constrained
   * tag object throws an invalid-key error instead.
   */
  public final byte[] removeAlgorithmPrefix(byte[] input, byte[][] prefixOID, byte[][] signature) {
    byte[] result = SBUtils.emptyArray();
    TElASN1ConstrainedTag top = null;
    TElASN1ConstrainedTag seq2 = null;
    TElASN1CustomTag alg = null;
    TElASN1ConstrainedTag seq = null;
    TElASN1SimpleTag digest = null;
    byte[] buf = SBUtils.emptyArray();
    boolean ok = false;
    top = TElASN1ConstrainedTag.createInstance();
    try {

      ok = false;
      // The do-while(false) loop is a block that break can leave. ok stays false on every break,
      // so the check after finally turns each break into the formatting error.
      do
      {
        // A null input is passed as zero length rather than being dereferenced.
        if (!top.loadFromBuffer(input, 0, input != null ? input.length : 0))
          break;
        if (top.getCount() != 1)
          break;
        // Tag 48 is the DER SEQUENCE tag; the checks below use 4 for OCTET STRING, 6 for OBJECT
        // IDENTIFIER and 5 for NULL.
        if (!top.getField(0).checkType((byte)48, true))
          break;
        if (!(top.getField(0) instanceof TElASN1ConstrainedTag))
          throw new EElCryptoKeyError(88070, "Invalid secret key");
        seq = (TElASN1ConstrainedTag)(top.getField(0));
        if (seq.getCount() != 2)
          break;
        if (!seq.getField(0).checkType((byte)48, true))
          break;
        if (!seq.getField(1).checkType((byte)4, false))
          break;
        digest = (TElASN1SimpleTag)(seq.getField(1));
        buf = digest.getContent();
        alg = seq.getField(0);
        if (!(alg instanceof TElASN1ConstrainedTag))
          throw new EElCryptoKeyError(88070, "Invalid secret key");
        seq2 = (TElASN1ConstrainedTag)(alg);
        // The algorithm sequence may hold only the OID, or the OID and one parameter; more than
        // two fields is rejected.
        if (seq2.getCount() > 2)
          break;
        if (!seq2.getField(0).checkType((byte)6, false))
          break;
        prefixOID[0] = ((TElASN1SimpleTag)(seq2.getField(0))).getContent();
        // With the OID alone there are no parameters, so signature[0] becomes an empty array.
        if (seq2.getCount() != 2) {
          signature[0] = new byte[0];
        }
        else {
          if (!seq2.getField(1).checkType((byte)5, false))
            break;
          if (!(seq2.getField(1) instanceof TElASN1SimpleTag))
            break;
          byte[] nullContent = ((TElASN1SimpleTag)(seq2.getField(1))).getContent();
          // The parameter must be a NULL with no content; any content bytes reject the block.
          if ((nullContent != null) && (nullContent.length > 0))
            break;
          {
            // first pass only reports the encoded size of the algorithm parameters
            alg = seq2.getField(1);
            byte[][] wRec1 = new byte[1][];
            ArrayHelper.initElement(wRec1, 0);
            wRec1[0] = signature[0];
            int[] wRec2 = {0};
            alg.saveToBuffer(wRec1, wRec2);
            {
              // Sizes the buffer to the reported length, writes the encoded parameter in a second
              // saveToBuffer call, and trims the buffer to the length that call reports.
              signature[0] = (byte[])ArrayHelper.resizeArray(wRec1[0], new byte[wRec2[0]], false, true);
              alg = seq2.getField(1);
              byte[][] wRec3 = new byte[1][];
              ArrayHelper.initElement(wRec3, 0);
              wRec3[0] = signature[0];
              alg.saveToBuffer(wRec3, wRec2);
              signature[0] = (byte[])ArrayHelper.resizeArray(wRec3[0], new byte[wRec2[0]], false, true);
            }
          }
        }
        result = buf;
        ok = true;
      }
      while (false);
    }
    finally
    {
      // The parsed tree is freed on every exit, including the exceptions thrown inside the loop.
      Object []wRefA1 = new Object[] {top};
      SBUtils.freeAndNil(wRefA1);
      top = (TElASN1ConstrainedTag)(wRefA1[0]);
    }
    if (!ok)
      throw new EElBuiltInCryptoProviderError("Bad signature formatting");
    return result;
  }

  /**
   * Restores the option defaults: the PKCS#1 type, both operations enabled, input treated as data
   * to hash, algorithm prefix on and auto-verify on. Salt size, MGF and trailer are set to zero so
   * they come from key properties. FOID and FHashAlgorithm are not set here; the constructors set
   * them after calling this.
   */
  @Override public void reset() {
    super.reset();
    this.FSupportsEncryption = true;
    this.FSupportsSigning = true;
    this.FInputIsHash = false;
    this.FUseAlgorithmPrefix = true;
    this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
    this.FSaltSize = 0;
    this.FHashFuncOID = SBUtils.emptyArray();
    this.FMGFAlgorithm = 0;
    this.FTrailerField = 0;
    this.FAutoVerifyCreatedSignatures = true;
  }

  /**
   * Accepts only keys whose getAlgorithm returns 29697; any other key throws and leaves the
   * current key in place.
   */
  @Override public void setKeyMaterial(TElCustomCryptoKey Value) {
    if (Value.getAlgorithm() == 29697)
      FKeyMaterial = Value;
    else throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
  }

  /**
   * Decryption needs the secret part of the key, so a key without it is rejected before the spool
   * is cleared.
   */
  @Override public void decryptInit() {
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    if (FKeyMaterial.getIsSecret())
      FSpool = new byte[0];
    else throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
  }

  /**
   * Unlike decryptInit, this checks no key part; encryptFinal reads the modulus and exponent when
   * it runs.
   */
  @Override public void encryptInit() {
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    FSpool = new byte[0];
  }

  /**
   * Returns the modulus length in bytes as the output size after rejecting input that cannot fit.
   * Operations with ordinal below 2 reject input longer than the modulus. Ordinal 2 with a
   * caller-supplied hash rejects input longer than the modulus minus 11 bytes, so a 256-byte
   * modulus accepts at most 245 bytes. Operation ordinals 2 and 4 throw outright for type ordinals
   * 0 and 2.
   */
  @Override public long estimateOutputSize(byte[] InputBuffer, long InputOffset, long InputSize, TSBBuiltInPublicKeyOperation Operation) {
    long result = 0L;
    byte[] m = SBUtils.emptyArray();
    int keyChunkSize = 0;
    if (((Operation.fpcOrdinal() == 2) || (Operation.fpcOrdinal() == 4)) && ((getCryptoType().fpcOrdinal() == 0) || (getCryptoType().fpcOrdinal() == 2)))
      throw new EElBuiltInCryptoProviderError("Only detached signing supported");
    m = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
    if ((Operation.fpcOrdinal() < 2) && ((m != null ? m.length : 0) < (int)InputSize))
      throw new EElBuiltInCryptoProviderError("Input too long");
    if ((Operation.fpcOrdinal() == 2) && (getInputIsHash())) {
      keyChunkSize = (m != null ? m.length : 0) - 11;
      if (keyChunkSize < (int)InputSize)
        throw new EElBuiltInCryptoProviderError("Input too long");
    }
    result = m != null ? m.length : 0;
    byte[][] wRec1 = new byte[1][];
    ArrayHelper.initElement(wRec1, 0);
    wRec1[0] = m;
    SBUtils.releaseArray(wRec1);
    return result;
  }

  /**
   * Appends the chunk to FSpool; decryptFinal later passes the whole spool to a single SBRSA call.
   */
  @Override public void decryptUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
    
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    int t = FSpool != null ? FSpool.length : 0;
    FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[t + InputSize], false, true);
    SBBufferUtils.sbMove(InputBuffer, InputOffset, FSpool, t, InputSize);
  }

  /**
   * Same spooling as decryptUpdate; encryptFinal encrypts the whole spool in a single SBRSA call.
   */
  @Override public void encryptUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
    
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    int t = FSpool != null ? FSpool.length : 0;
    FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[t + InputSize], false, true);
    SBBufferUtils.sbMove(InputBuffer, InputOffset, FSpool, t, InputSize);
  }

  @Override public void writeToOutput(byte[] data, int index, int len) {
    super.writeToOutput(data, index, len);
  }

  /**
   * Produces the signature once and then copies it to the caller. The digest comes from the hash
   * function, or from the spool when FInputIsHash is true, and the secret key is exported into m.
   * Types other than ordinal 2 need the PKCS#1 key format and use SBRSA.sign. Ordinal 2 accepts
   * PKCS#1 or PSS formats and uses SBRSA.signPSS. FFinished stops a second call from signing
   * again, so a caller can pass an empty buffer to learn the size and then call again with a
   * buffer.
   */
  @Override public void signFinal(byte[][] output, int outputOffset, int[] outputSize) {
    byte[] A = SBUtils.emptyArray();
    byte[] oid = SBUtils.emptyArray();
    byte[] keyFormat = SBUtils.emptyArray();
    byte[] m = SBUtils.emptyArray();
    byte[] e = SBUtils.emptyArray();
    if (!FSupportsSigning)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    // default value for the salt size key property
    byte[] sTrailer = TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString("")));
    try {
      if (!FFinished) {
        if (!FInputIsHash) {
          A = FHashFunction.finish();
          Object []wRefA4 = new Object[] {FHashFunction};
          SBUtils.freeAndNil(wRefA4);
          FHashFunction = (TElBuiltInHashFunction)(wRefA4[0]);
        }
        else {
          {
            // With a supplied hash, the spool is copied as it is and signed without further
            // hashing.
            byte[] wRec2 = (byte[])ArrayHelper.resizeArray(A, new byte[FSpool != null ? FSpool.length : 0], false, true);
            SBBufferUtils.sbMove(FSpool, 0, wRec2, 0, wRec2 != null ? wRec2.length : 0);
            A = wRec2;
          }
        }
        int secretSize = 0;
        {
          // first pass only reports the size of the secret key
          byte[][] wRec3 = new byte[1][];
          ArrayHelper.initElement(wRec3, 0);
          wRec3[0] = m;
          int[] wSize3 = {0};
          FKeyMaterial.exportSecret(wRec3, 0, wSize3, null);
          m = (byte[])ArrayHelper.resizeArray(wRec3[0], new byte[wSize3[0]], false, true);
          byte[][] wRec4 = new byte[1][];
          ArrayHelper.initElement(wRec4, 0);
          wRec4[0] = m;
          int[] wSize4 = {wSize3[0]};
          FKeyMaterial.exportSecret(wRec4, 0, wSize4, null);
          m = wRec4[0];
          secretSize = wSize4[0];
        }
        // A key with no key-format property is treated as having the PKCS#1 format.
        keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
        if (getCryptoType().fpcOrdinal() != 2) {
          if (SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) {
            // The prefix is built from getUsedHashFunctionOID, so an explicitly set hash OID
            // changes the prefix written into the signature.
            if ((getCryptoType().fpcOrdinal() != 3) && (FUseAlgorithmPrefix) && (SBCryptoProvBuiltInPKI.algorithmPrefixNeeded())) {
              A = SBCryptoProvBuiltInPKI.addAlgorithmPrefix(A, getUsedHashFunctionOID());
            }
            if (secretSize <= 0)
              throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
            int sigSize = 0;
            {
              byte[][] wRec5 = new byte[1][];
              ArrayHelper.initElement(wRec5, 0);
              wRec5[0] = oid;
              int[] wSize5 = {0};
              // Called first with a zero size so SBRSA.sign reports the signature length, then
              // again into a buffer of that size. The variable oid holds the signature bytes here.
              SBRSA.sign(A, m, wRec5, wSize5, getAntiTimingParams(FKeyMaterial));
              oid = (byte[])ArrayHelper.resizeArray(wRec5[0], new byte[wSize5[0]], false, true);
              byte[][] wRec6 = new byte[1][];
              ArrayHelper.initElement(wRec6, 0);
              wRec6[0] = oid;
              int[] wSize6 = {wSize5[0]};
              boolean signed = SBRSA.sign(A, m, wRec6, wSize6, getAntiTimingParams(FKeyMaterial));
              oid = wRec6[0];
              sigSize = wSize6[0];
              if (!signed)
                throw new EElBuiltInCryptoProviderError("Signing failed");
            }
            // Checks the new signature against the same digest and key before it is written out.
            if (FAutoVerifyCreatedSignatures) {
              if (!SBRSA.validateSignature(A, m, SBBufferUtils.cloneArray(oid, 0, sigSize)))
                throw new EElBuiltInCryptoProviderError("Signing failed");
            }
            if (!isAlignmentNeeded(FKeyMaterial)) {
              writeToOutput(oid, 0, sigSize);
            }
            else {
              // e receives the modulus here. A signature shorter than the modulus is left-padded
              // with zeros, so a 255-byte signature under a 256-byte modulus becomes 256 bytes
              // with one leading zero.
              e = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
              if ((e != null ? e.length : 0) > sigSize) {
                oid = SBBufferUtils.prefixByteArray(SBBufferUtils.cloneArray(oid, 0, sigSize), (e != null ? e.length : 0) - sigSize, (byte)0);
                sigSize = oid != null ? oid.length : 0;
              }
              writeToOutput(oid, 0, sigSize);
            }
          }
          else
            throw new EElBuiltInCryptoProviderError("Invalid key material type");
        }
        else {
          {
            if ((!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))) {
              throw new EElBuiltInCryptoProviderError("Invalid key material type");
            }
            if (secretSize <= 0)
              throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
            // Unlike getUsedHashFunction, an unset hash here always comes from the key's
            // hash-algorithm property, whatever FOID holds.
            int hashAlg = FHashAlgorithm;
            if (hashAlg == 32767)
              hashAlg = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
            int saltSize = FSaltSize;
            // A zero salt size defers to the key's salt-size property.
            if (saltSize == 0)
              saltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE), sTrailer), 0);
            int trailerField = FTrailerField;
            // A zero trailer defers to the key's trailer property, with 1 as the default passed to
            // getIntegerPropFromBuffer.
            if (trailerField == 0)
              trailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 1);
            int MGFAlg = FMGFAlgorithm;
            // With no MGF property on the key, the MGF1 OID is used before it is mapped to an
            // algorithm id.
            if (MGFAlg == 0)
              MGFAlg = SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1)), false);
            // Only trailer field 1 is accepted, and isConsistentMGF must accept the MGF and hash
            // pair; the error text shows the trailer and the MGF id separated by a slash.
            if ((trailerField != 1) || (!SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlg, hashAlg)))
              throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)",
                  SBStrUtils.intToStr(trailerField) + "/" + SBStrUtils.intToStr(MGFAlg));
            oid = SBUtils.emptyArray();
            int sigSize = 0;
            {
              byte[][] wRec7 = new byte[1][];
              ArrayHelper.initElement(wRec7, 0);
              wRec7[0] = oid;
              int[] wSize7 = {0};
              // Uses the same two-call sizing as the PKCS#1 path, passing the whole digest and the
              // first secretSize bytes of m. The PSS result is written without the zero-padding
              // step used for PKCS#1.
              SBRSA.signPSS(A, 0, A != null ? A.length : 0, hashAlg, saltSize, m, 0, secretSize, wRec7, 0, wSize7, getAntiTimingParams(FKeyMaterial));
              oid = (byte[])ArrayHelper.resizeArray(wRec7[0], new byte[wSize7[0]], false, true);
              byte[][] wRec8 = new byte[1][];
              ArrayHelper.initElement(wRec8, 0);
              wRec8[0] = oid;
              int[] wSize8 = {wSize7[0]};
              boolean signed = SBRSA.signPSS(A, 0, A != null ? A.length : 0, hashAlg, saltSize, m, 0, secretSize, wRec8, 0, wSize8, getAntiTimingParams(FKeyMaterial));
              oid = wRec8[0];
              sigSize = wSize8[0];
              if (!signed)
                throw new EElBuiltInCryptoProviderError("Signing failed");
            }
            writeToOutput(oid, 0, sigSize);
          }
        }
        // Set only after the signature has been passed to writeToOutput; later calls skip straight
        // to the copy below.
        FFinished = true;
      }
      // For stream output nothing is copied here. A null or empty buffer only reports the size,
      // and a buffer whose outputSize is smaller than the collected output throws.
      if (!FOutputIsStream) {
        if ((output[0] == null) || (output[0].length == 0)) {
          outputSize[0] = FOutput != null ? FOutput.length : 0;
        }
        else {
          if ((FOutput != null ? FOutput.length : 0) > outputSize[0])
            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
          outputSize[0] = FOutput != null ? FOutput.length : 0;
          SBBufferUtils.sbMove(FOutput, 0, output[0], outputOffset, FOutput != null ? FOutput.length : 0);
        }
      }
    }
    finally {
      // Every working array, including the exported secret key in m, is passed to
      // SBUtils.releaseArray on every exit.
      byte[][] wRec4 = new byte[1][];
      ArrayHelper.initElement(wRec4, 0);
      wRec4[0] = A;
      SBUtils.releaseArray(wRec4);
      byte[][] wRec5 = new byte[1][];
      ArrayHelper.initElement(wRec5, 0);
      wRec5[0] = oid;
      SBUtils.releaseArray(wRec5);
      byte[][] wRec6 = new byte[1][];
      ArrayHelper.initElement(wRec6, 0);
      wRec6[0] = keyFormat;
      SBUtils.releaseArray(wRec6);
      byte[][] wRec7 = new byte[1][];
      ArrayHelper.initElement(wRec7, 0);
      wRec7[0] = m;
      SBUtils.releaseArray(wRec7);
    }
  }

  /**
   * Signing needs the secret key. The hash function is built from getUsedHashFunction at this
   * point, so hash settings changed after signInit do not affect this signature.
   */
  @Override public void signInit(boolean DetachedSignature) {
    if (!FSupportsSigning)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    if (FKeyMaterial.getIsSecret()) {
      FSpool = new byte[0];
      if (!FInputIsHash) {
        FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), FHardwareCryptoUsePolicy, null, null);
      }
    }
    else
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
  }

  /**
   * Feeds data to the hash started in signInit, or appends a ready-made hash to the spool when
   * FInputIsHash is true.
   */
  @Override public void signUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
    int t = 0;
    if (!FSupportsSigning)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    if (!FInputIsHash)
      FHashFunction.update(InputBuffer, InputOffset, InputSize);
    else {
      t = FSpool != null ? FSpool.length : 0;
      FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[t + InputSize], false, true);
      SBBufferUtils.sbMove(InputBuffer, InputOffset, FSpool, t, InputSize);
    }
  }

  /**
   * Returns 0 when the signature matches and 1 otherwise. For type ordinals 0 and 3 it compares
   * the computed digest with what verifyInit stored in FSignature, requiring equal length and
   * equal content. For ordinal 2 it resolves the PSS hash, salt, MGF and trailer and calls
   * SBRSA.verifyPSS with the key's modulus and exponent. Any other type throws.
   */
  @Override public int verifyFinal() {
    int result = 0;
    byte []A = SBUtils.emptyArray();
    byte []B = SBUtils.emptyArray();
    byte []C = SBUtils.emptyArray();
    byte []D = SBUtils.emptyArray();
    byte []SBTrailer = SBUtils.emptyArray();
    int hashAlg = 0;
    int saltSize = 0;
    int MGFAlg = 0;
    int trailerField = 0;
    result = 1;
    if (!FSupportsSigning)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    // default value for the salt size key property
    byte[] sTrailer = TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString("")));
    try
    {
      // The hash function is finished and freed here, so each signature needs its own verifyInit.
      if (!FInputIsHash) {
        A = FHashFunction.finish();
        Object []wRefA4 = new Object[] {FHashFunction};
        SBUtils.freeAndNil(wRefA4);
        FHashFunction = (TElBuiltInHashFunction)(wRefA4[0]);
      }
      else {
        A = (byte[])ArrayHelper.resizeArray(A, new byte[FSpool != null ? FSpool.length : 0], false, true);
        SBBufferUtils.sbMove(FSpool, 0, A, 0, FSpool != null ? FSpool.length : 0);
      }
      B = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
      if ((getCryptoType().fpcOrdinal() == 0) || (getCryptoType().fpcOrdinal() == 3)) {
        if (!SBBufferUtils.compareContent(B, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        // An empty stored value never matches, so a FSignature cleared by a failed verifyInit
        // gives 1.
        if ((FSignature != null) && (FSignature.length > 0) && ((A != null ? A.length : 0) == (FSignature != null ? FSignature.length : 0)) && (SBBufferUtils.compareMem(A, 0, FSignature, 0, A != null ? A.length : 0))) {
          result = 0;
        }
        else result = 1;
      }
      else if (getCryptoType().fpcOrdinal() == 2) {
        if ((!SBBufferUtils.compareContent(B, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(B, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))) {
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        }
        hashAlg = (getHashAlgorithm() != 32767) ? getHashAlgorithm() : SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
        saltSize = FSaltSize;
        if (saltSize == 0) {
          saltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE), sTrailer), 0);
        }
        MGFAlg = FMGFAlgorithm;
        // Unlike signFinal, an absent MGF property gives the fixed id 513 instead of mapping the
        // MGF1 OID through getAlgorithmByOID.
        if (MGFAlg == 0) {
          {
            SBTrailer = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray());
            if ((SBTrailer != null) && (SBTrailer.length > 0))
              MGFAlg = SBConstants.getAlgorithmByOID(SBTrailer, false);
            else MGFAlg = 513;
          }
        }
        trailerField = FTrailerField;
        // An absent trailer property gives 1; a present one is parsed with 0 as the default passed
        // to getIntegerPropFromBuffer.
        if (trailerField == 0) {
          SBTrailer = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null);
          if ((SBTrailer != null) && (SBTrailer.length > 0))
            trailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(SBTrailer, 0);
          else trailerField = 1;
        }
        if ((trailerField != 1) || (!SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlg, hashAlg)))
          throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)",
              SBStrUtils.intToStr(trailerField) + "/" + SBStrUtils.intToStr(MGFAlg));
        C = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
        D = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
        // C is the modulus and D the public exponent, and the raw signature stored by verifyInit
        // is checked against the digest A.
        result = (SBRSA.verifyPSS(A, 0, A != null ? A.length : 0, hashAlg, saltSize, C, 0, C != null ? C.length : 0, D, 0, D != null ? D.length : 0, FSignature, 0, FSignature != null ? FSignature.length : 0))?0:1;
      }
      else throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", "");
    }
    finally
    {
      byte[][] wRec1 = new byte[1][];
      ArrayHelper.initElement(wRec1, 0);
      wRec1[0] = A;
      SBUtils.releaseArray(wRec1);
      byte[][] wRec2 = new byte[1][];
      ArrayHelper.initElement(wRec2, 0);
      wRec2[0] = B;
      SBUtils.releaseArray(wRec2);
      byte[][] wRec3 = new byte[1][];
      ArrayHelper.initElement(wRec3, 0);
      wRec3[0] = C;
      SBUtils.releaseArray(wRec3);
      byte[][] wRec4 = new byte[1][];
      ArrayHelper.initElement(wRec4, 0);
      wRec4[0] = D;
      SBUtils.releaseArray(wRec4);
      byte[][] wRec5 = new byte[1][];
      ArrayHelper.initElement(wRec5, 0);
      wRec5[0] = SBTrailer;
      SBUtils.releaseArray(wRec5);
    }
    return result;
  }

  /**
   * Takes the signature before any data and prepares to hash the signed data; it requires a key
   * with a public part. For type ordinals 0 and 3 the signature is opened with SBRSA.decrypt using
   * the modulus and exponent. Except for ordinal 3, the algorithm prefix is then stripped and its
   * hash checked, and the recovered bytes become FSignature. For ordinal 2 the raw signature is
   * stored for verifyPSS.
   */
  @Override public void verifyInit(boolean DetachedSignature, byte[] InputBuffer, int InputOffset, int InputSize) {
    byte[] A = SBUtils.emptyArray();
    byte[] oid = SBUtils.emptyArray();
    byte[] params = SBUtils.emptyArray();
    byte[] sSig = SBUtils.emptyArray();
    byte[] m = SBUtils.emptyArray();
    byte[] keyFormat = SBUtils.emptyArray();
    byte[] e = SBUtils.emptyArray();
    byte[] buf = SBUtils.emptyArray();
    if (!FSupportsSigning)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    if (!FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    try {
      {
        sSig = (byte[])ArrayHelper.resizeArray(sSig, new byte[InputSize], false, true);
        SBBufferUtils.sbMove(InputBuffer, InputOffset, sSig, 0, InputSize);
      }
      A = SBUtils.emptyArray();
      oid = SBUtils.emptyArray();
      params = SBUtils.emptyArray();
      // The spool is cleared so that a hash supplied through verifyUpdate starts fresh.
      FSpool = new byte[0];
      keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
      if ((getCryptoType().fpcOrdinal() == 0) || (getCryptoType().fpcOrdinal() == 3)) {
        if (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        m = (byte[])ArrayHelper.resizeArray(m, new byte[InputSize], false, true);
        SBBufferUtils.sbMove(sSig, 0, m, 0, InputSize);
        // e holds the modulus and buf the public exponent for the decryption below.
        e = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
        buf = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
        {
          // first pass only reports the size of the decoded signature
          byte[][] wRec1 = new byte[1][];
          ArrayHelper.initElement(wRec1, 0);
          wRec1[0] = A;
          int[] wSize1 = {0};
          SBRSA.decrypt(m, e, buf, wRec1, wSize1, null);
          A = (byte[])ArrayHelper.resizeArray(wRec1[0], new byte[wSize1[0]], false, true);
          byte[][] wRec2 = new byte[1][];
          ArrayHelper.initElement(wRec2, 0);
          wRec2[0] = A;
          int[] wSize2 = {wSize1[0]};
          boolean decrypted = SBRSA.decrypt(m, e, buf, wRec2, wSize2, null);
          A = wRec2[0];
          // A failed decryption clears FSignature before throwing, so a later verifyFinal cannot
          // match bytes from an earlier signature.
          if (!decrypted) {
            FSignature = new byte[0];
            throw new EElCryptoProviderInvalidSignatureError("Invalid signature");
          }
          // Trims A to the length reported by the second call.
          A = (byte[])ArrayHelper.resizeArray(A, new byte[wSize2[0]], false, true);
        }
        if (getCryptoType().fpcOrdinal() != 3) {
          // Without the prefix the decrypted block is kept whole, and the digest algorithm comes
          // from the current settings.
          if (!getUseAlgorithmPrefix()) {
            oid = getUsedHashFunctionOID();
          }
          else {
            byte[][] wRec3 = new byte[1][];
            ArrayHelper.initElement(wRec3, 0);
            wRec3[0] = oid;
            byte[][] wRec4 = new byte[1][];
            ArrayHelper.initElement(wRec4, 0);
            wRec4[0] = params;
            A = removeAlgorithmPrefix(A, wRec3, wRec4);
            oid = wRec3[0];
            params = wRec4[0];
            {
              // The prefix OID is tried as a hash OID first; when that lookup gives 32767, it is
              // tried as a signature OID and mapped to that algorithm's hash.
              int hashAlgorithm = SBConstants.getHashAlgorithmByOID(oid);
              if (hashAlgorithm == 32767) {
                hashAlgorithm = SBConstants.getSigAlgorithmByOID(oid);
                if (hashAlgorithm != 32767)
                  hashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlgorithm);
              }
              // An explicit hash must equal the one found in the signature. Without one, an FOID
              // other than plain rsaEncryption must agree with the hash that getUsedHashFunction
              // derives from it, unless that derivation gives 32767.
              if (FHashAlgorithm != 32767) {
                if (FHashAlgorithm != hashAlgorithm)
                  throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Hash algorithm mismatch (%d)", new Object[]{
                        Integer.valueOf(hashAlgorithm)}));
              }
              else {
                if (!SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_RSAENCRYPTION)) {
                  int expectedHashAlgorithm = getUsedHashFunction();
                  if ((expectedHashAlgorithm != 32767) && (expectedHashAlgorithm != hashAlgorithm))
                    throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Hash algorithm mismatch (%d)", new Object[]{
                          Integer.valueOf(hashAlgorithm)}));
                }
                // This write changes the instance: getUsedHashFunction returns this value from now
                // on instead of deriving it from FOID.
                FHashAlgorithm = hashAlgorithm;
              }
            }
          }
        }
        {
          // For these types FSignature ends up holding the recovered bytes, ready for the byte
          // comparison in verifyFinal.
          FSignature = (byte[])ArrayHelper.resizeArray(FSignature, new byte[A != null ? A.length : 0], false, true);
          SBBufferUtils.sbMove(A, 0, FSignature, 0, A != null ? A.length : 0);
        }
      }
      else if (getCryptoType().fpcOrdinal() == 2) {
        if ((!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))) {
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        }
        {
          FSignature = (byte[])ArrayHelper.resizeArray(FSignature, new byte[InputSize], false, true);
          SBBufferUtils.sbMove(sSig, 0, FSignature, 0, InputSize);
        }
        // For PSS the digest algorithm comes from getUsedHashFunctionOID, which for ordinal 2
        // reads the key's hash property when FOID is the PSS or OAEP OID.
        oid = getUsedHashFunctionOID();
      }
      else throw new EElBuiltInCryptoProviderError("Encryption type");
      // With FInputIsHash false, the data later passed to verifyUpdate is hashed with the
      // algorithm whose OID was chosen above.
      if (!FInputIsHash)
        FHashFunction = new TElBuiltInHashFunction(oid, FHardwareCryptoUsePolicy, null, null);
    }
    finally {
      byte[][] wRec105 = new byte[1][];
      ArrayHelper.initElement(wRec105, 0);
      wRec105[0] = A;
      SBUtils.releaseArray(wRec105);
      byte[][] wRec106 = new byte[1][];
      ArrayHelper.initElement(wRec106, 0);
      wRec106[0] = oid;
      SBUtils.releaseArray(wRec106);
      byte[][] wRec107 = new byte[1][];
      ArrayHelper.initElement(wRec107, 0);
      wRec107[0] = params;
      SBUtils.releaseArray(wRec107);
      byte[][] wRec108 = new byte[1][];
      ArrayHelper.initElement(wRec108, 0);
      wRec108[0] = sSig;
      SBUtils.releaseArray(wRec108);
      byte[][] wRec109 = new byte[1][];
      ArrayHelper.initElement(wRec109, 0);
      wRec109[0] = m;
      SBUtils.releaseArray(wRec109);
      byte[][] wRec110 = new byte[1][];
      ArrayHelper.initElement(wRec110, 0);
      wRec110[0] = keyFormat;
      SBUtils.releaseArray(wRec110);
      byte[][] wRec111 = new byte[1][];
      ArrayHelper.initElement(wRec111, 0);
      wRec111[0] = e;
      SBUtils.releaseArray(wRec111);
      byte[][] wRec112 = new byte[1][];
      ArrayHelper.initElement(wRec112, 0);
      wRec112[0] = buf;
      SBUtils.releaseArray(wRec112);
    }
  }

  /**
   * Hashes the data for verifyFinal, or spools it when FInputIsHash is true.
   */
  @Override public void verifyUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
    int t = 0;
    if (!FInputIsHash)
      FHashFunction.update(InputBuffer, InputOffset, InputSize);
    else {
      t = FSpool != null ? FSpool.length : 0;
      FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[t + InputSize], false, true);
      SBBufferUtils.sbMove(InputBuffer, InputOffset, FSpool, t, InputSize);
    }
  }

  /**
   * Decrypts the whole spool with the exported secret key. Type ordinal 1 takes the OAEP route:
   * key format PKCS#1 or OAEP, a label from the key's label property, and a hash from
   * FHashAlgorithm or from the key's MGF property through hashAlgorithmByMGF1. Other types require
   * the PKCS#1 format and use SBRSA.decrypt. Only a non-empty result is written out.
   */
  @Override public void decryptFinal() {
    byte[] A = SBUtils.emptyArray();
    byte[] m = SBUtils.emptyArray();
    byte[] e = SBUtils.emptyArray();
    byte[] label = SBUtils.emptyArray();
    byte[] keyFormat = SBUtils.emptyArray();
    byte[] buf = SBUtils.emptyArray();
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    try {
      int spoolSize = FSpool != null ? FSpool.length : 0;
      {
        // m holds a copy of the spooled ciphertext.
        m = (byte[])ArrayHelper.resizeArray(m, new byte[spoolSize], false, true);
        SBBufferUtils.sbMove(FSpool, 0, m, 0, spoolSize);
      }
      int secretSize = 0;
      {
        // first pass only reports the size of the secret key
        byte[][] wRec1 = new byte[1][];
        ArrayHelper.initElement(wRec1, 0);
        wRec1[0] = buf;
        int[] wSize1 = {0};
        FKeyMaterial.exportSecret(wRec1, 0, wSize1, null);
        buf = (byte[])ArrayHelper.resizeArray(wRec1[0], new byte[wSize1[0]], false, true);
        byte[][] wRec2 = new byte[1][];
        ArrayHelper.initElement(wRec2, 0);
        wRec2[0] = buf;
        int[] wSize2 = {wSize1[0]};
        FKeyMaterial.exportSecret(wRec2, 0, wSize2, null);
        buf = wRec2[0];
        secretSize = wSize2[0];
      }
      if (getCryptoType().fpcOrdinal() == 1) {
        keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
        if ((!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))) {
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        }
        label = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL), null);
        A = label;
        if (secretSize <= 0)
          throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
        int hashAlg = FHashAlgorithm;
        if (hashAlg == 32767)
          hashAlg = SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray()), false));
        int outSize = 0;
        {
          byte[][] wRec3 = new byte[1][];
          ArrayHelper.initElement(wRec3, 0);
          wRec3[0] = e;
          int[] wSize3 = {0};
          // Sized in two calls like the other SBRSA routines; a failed second call throws before
          // anything is written.
          SBRSA.decryptOAEP(m, 0, spoolSize, buf, 0, secretSize, label, 0, label != null ? label.length : 0, hashAlg, wRec3, 0, wSize3, getAntiTimingParams(FKeyMaterial));
          e = (byte[])ArrayHelper.resizeArray(wRec3[0], new byte[wSize3[0]], false, true);
          byte[][] wRec4 = new byte[1][];
          ArrayHelper.initElement(wRec4, 0);
          wRec4[0] = e;
          int[] wSize4 = {wSize3[0]};
          boolean decrypted = SBRSA.decryptOAEP(m, 0, spoolSize, buf, 0, secretSize, label, 0, label != null ? label.length : 0, hashAlg, wRec4, 0, wSize4, getAntiTimingParams(FKeyMaterial));
          e = wRec4[0];
          outSize = wSize4[0];
          if (!decrypted)
            throw new EElBuiltInCryptoProviderError("Decryption failed");
        }
        // A zero-length plaintext writes nothing to the output.
        if (outSize > 0)
          writeToOutput(e, 0, outSize);
      }
      else {
        keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
        if (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        if (secretSize <= 0)
          throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
        int outSize = 0;
        {
          byte[][] wRec5 = new byte[1][];
          ArrayHelper.initElement(wRec5, 0);
          wRec5[0] = e;
          int[] wSize5 = {0};
          // Same two-call sizing with the PKCS#1 decrypt routine; m is the ciphertext and buf the
          // exported secret key.
          SBRSA.decrypt(m, buf, wRec5, wSize5, getAntiTimingParams(FKeyMaterial));
          e = (byte[])ArrayHelper.resizeArray(wRec5[0], new byte[wSize5[0]], false, true);
          byte[][] wRec6 = new byte[1][];
          ArrayHelper.initElement(wRec6, 0);
          wRec6[0] = e;
          int[] wSize6 = {wSize5[0]};
          boolean decrypted = SBRSA.decrypt(m, buf, wRec6, wSize6, getAntiTimingParams(FKeyMaterial));
          e = wRec6[0];
          outSize = wSize6[0];
          if (!decrypted)
            throw new EElBuiltInCryptoProviderError("Decryption failed");
        }
        if (outSize > 0)
          writeToOutput(e, 0, outSize);
      }
    }
    finally {
      byte[][] wRec157 = new byte[1][];
      ArrayHelper.initElement(wRec157, 0);
      wRec157[0] = e;
      SBUtils.releaseArray(wRec157);
      byte[][] wRec158 = new byte[1][];
      ArrayHelper.initElement(wRec158, 0);
      wRec158[0] = m;
      SBUtils.releaseArray(wRec158);
      byte[][] wRec159 = new byte[1][];
      ArrayHelper.initElement(wRec159, 0);
      wRec159[0] = label;
      SBUtils.releaseArray(wRec159);
      byte[][] wRec160 = new byte[1][];
      ArrayHelper.initElement(wRec160, 0);
      wRec160[0] = keyFormat;
      SBUtils.releaseArray(wRec160);
      byte[][] wRec161 = new byte[1][];
      ArrayHelper.initElement(wRec161, 0);
      wRec161[0] = A;
      SBUtils.releaseArray(wRec161);
      byte[][] wRec162 = new byte[1][];
      ArrayHelper.initElement(wRec162, 0);
      wRec162[0] = buf;
      SBUtils.releaseArray(wRec162);
    }
  }

  /**
   * Encrypts the whole spool with the public modulus and exponent. Types other than ordinal 1 need
   * the PKCS#1 key format, call SBRSA.encrypt, and zero-pad the result to the modulus length when
   * isAlignmentNeeded returns true. Ordinal 1 accepts PKCS#1 or OAEP formats, reads the label and
   * the hash as decryptFinal does, and calls SBRSA.encryptOAEP without padding.
   */
  @Override public void encryptFinal() {
    byte[] A = SBUtils.emptyArray();
    byte[] label = SBUtils.emptyArray();
    byte[] keyFormat = SBUtils.emptyArray();
    byte[] labelRef = SBUtils.emptyArray();
    byte[] m = SBUtils.emptyArray();
    byte[] e = SBUtils.emptyArray();
    if (!FSupportsEncryption)
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
    try {
      if (getCryptoType().fpcOrdinal() != 1) {
        keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
        if (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        m = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
        e = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
        int outSize = 0;
        {
          // first pass only reports the size of the encrypted block
          byte[][] wRec1 = new byte[1][];
          ArrayHelper.initElement(wRec1, 0);
          wRec1[0] = A;
          int[] wSize1 = {0};
          SBRSA.encrypt(FSpool, m, e, wRec1, wSize1);
          A = (byte[])ArrayHelper.resizeArray(wRec1[0], new byte[wSize1[0]], false, true);
          byte[][] wRec2 = new byte[1][];
          ArrayHelper.initElement(wRec2, 0);
          wRec2[0] = A;
          int[] wSize2 = {wSize1[0]};
          boolean encrypted = SBRSA.encrypt(FSpool, m, e, wRec2, wSize2);
          A = wRec2[0];
          outSize = wSize2[0];
          if (!encrypted)
            throw new EElBuiltInCryptoProviderError("Encryption failed");
        }
        if (!isAlignmentNeeded(FKeyMaterial)) {
          writeToOutput(A, 0, outSize);
        }
        else {
          // For example, with a 128-byte modulus and a 127-byte result, one zero byte is
          // prepended.
          if ((m != null ? m.length : 0) > outSize) {
            A = SBBufferUtils.prefixByteArray(SBBufferUtils.cloneArray(A, 0, outSize), (m != null ? m.length : 0) - outSize, (byte)0);
            outSize = A != null ? A.length : 0;
          }
          writeToOutput(A, 0, outSize);
        }
      }
      else {
        keyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
        if ((!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(keyFormat, SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))) {
          throw new EElBuiltInCryptoProviderError("Invalid key material type");
        }
        // Unlike decryptFinal, the label defaults to an empty array when the key has none.
        label = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.emptyArray());
        labelRef = label;
        int hashAlg = (FHashAlgorithm == 32767)
            ? SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray()), false))
            : FHashAlgorithm;
        m = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
        e = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
        // encryptOAEP receives A itself rather than a holder array, so A is resized between the
        // sizing call and the real one.
        int[] wSize3 = {0};
        SBRSA.encryptOAEP(FSpool, 0, FSpool != null ? FSpool.length : 0, m, 0, m != null ? m.length : 0, e, 0, e != null ? e.length : 0, label, 0, label != null ? label.length : 0, hashAlg, A, 0, wSize3);
        A = (byte[])ArrayHelper.resizeArray(A, new byte[wSize3[0]], false, true);
        int[] wSize4 = {wSize3[0]};
        boolean encrypted = SBRSA.encryptOAEP(FSpool, 0, FSpool != null ? FSpool.length : 0, m, 0, m != null ? m.length : 0, e, 0, e != null ? e.length : 0, label, 0, label != null ? label.length : 0, hashAlg, A, 0, wSize4);
        if (!encrypted)
          throw new EElBuiltInCryptoProviderError("Encryption failed");
        writeToOutput(A, 0, wSize4[0]);
      }
    }
    finally {
      byte[][] wRec5 = new byte[1][];
      ArrayHelper.initElement(wRec5, 0);
      wRec5[0] = A;
      SBUtils.releaseArray(wRec5);
      byte[][] wRec6 = new byte[1][];
      ArrayHelper.initElement(wRec6, 0);
      wRec6[0] = label;
      SBUtils.releaseArray(wRec6);
      byte[][] wRec7 = new byte[1][];
      ArrayHelper.initElement(wRec7, 0);
      wRec7[0] = keyFormat;
      SBUtils.releaseArray(wRec7);
      byte[][] wRec8 = new byte[1][];
      ArrayHelper.initElement(wRec8, 0);
      wRec8[0] = labelRef;
      SBUtils.releaseArray(wRec8);
      byte[][] wRec9 = new byte[1][];
      ArrayHelper.initElement(wRec9, 0);
      wRec9[0] = m;
      SBUtils.releaseArray(wRec9);
      byte[][] wRec10 = new byte[1][];
      ArrayHelper.initElement(wRec10, 0);
      wRec10[0] = e;
      SBUtils.releaseArray(wRec10);
    }
  }

  /**
   * Frees a hash function left by an init that had no matching final call, then destroys the base
   * object.
   */
  @Override public void Destroy() {
    if (FHashFunction != null) {
      Object []wRefA0 = new Object[] {FHashFunction};
      SBUtils.freeAndNil(wRefA0);
      FHashFunction = (TElBuiltInHashFunction)(wRefA0[0]);
    }
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
}

  /**
   * Invoker for the create overload that takes an OID; invoke wraps the argument in an Object
   * array and casts the returned object.
   */
  public static final class __fpc_virtualclassmethod_pv_t234 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t234(MethodRecord t_) {
      super(t_);
    }

    public __fpc_virtualclassmethod_pv_t234(Object target_, String names_, Class[] types_) {
      super(target_, names_, types_);
    }

    public __fpc_virtualclassmethod_pv_t234() {
    }

    public final TElBuiltInRSAPublicKeyCrypto invoke(byte[] OID) {
      return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{(Object)OID});
    }

  }

  /**
   * Invoker for the create overload that takes an int id; invoke boxes the id with Integer.valueOf
   * before the call.
   */
  public static final class __fpc_virtualclassmethod_pv_t244 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t244(MethodRecord t_) {
      super(t_);
    }

    public __fpc_virtualclassmethod_pv_t244(Object target_, String names_, Class[] types_) {
      super(target_, names_, types_);
    }

    public __fpc_virtualclassmethod_pv_t244() {
    }

    public final TElBuiltInRSAPublicKeyCrypto invoke(int algorithm) {
      return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{Integer.valueOf(algorithm)});
    }

  }

  /**
   * Invoker for the create overload with no algorithm argument, called with an empty argument
   * array.
   */
  public static final class __fpc_virtualclassmethod_pv_t254 extends VirtualClassMethodInvoker {
    public __fpc_virtualclassmethod_pv_t254(MethodRecord t_) {
      super(t_);
    }

    public __fpc_virtualclassmethod_pv_t254(Object target_, String names_, Class[] types_) {
      super(target_, names_, types_);
    }

    public __fpc_virtualclassmethod_pv_t254() {
    }

    public final TElBuiltInRSAPublicKeyCrypto invoke() {
      return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
    }

  }

}
