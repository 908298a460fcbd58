/*
 * Holds an ElGamal key as four byte arrays (prime, generator, public value, private exponent),
 * fills them by generation, by decoding encoded keys or by setting single properties, and hands
 * them back as encoded blobs or property copies. Whether the key counts as public or secret is
 * worked out from which arrays are non-empty: public needs P, G and Y, secret needs P, G and X.
 * Import and export each call the SBElgamal codec twice, first to learn sizes and then to fill
 * buffers of those sizes. The prepare methods start precomputation on the global async calculator,
 * and the resulting token stays in FToken until cancelPreparation frees it.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Built-in ElGamal key whose state is the four arrays plus two flags that must agree with them.
 */
class TElBuiltInElgamalCryptoKey extends TElBuiltInCryptoKey {

  /**
   * Prime
   */
  byte[] FP;
  /**
   * Generator
   */
  byte[] FG;
  /**
   * Public value
   */
  byte[] FY;
  /**
   * Private exponent
   */
  byte[] FX;
  /**
   * Token for asynchronous calculations.
   */
  TElPublicKeyComputationToken FToken;
  /**
   * Set to the opposite of the blocking argument by each prepare method.
   */
  boolean FReleaseToken;
  /**
   * True only while FP, FG and FY are all non-empty, or right after generate.
   */
  boolean FPublicKey;
  /**
   * True only while FP, FG and FX are all non-empty, or right after generate.
   */
  boolean FSecretKey;

  public TElBuiltInElgamalCryptoKey(TElCustomCryptoProvider aProvider) {
    super(aProvider);

    // reset leaves all four arrays empty rather than null and clears both flags.
    reset();
  }

  @Override
  public void generate(int keyBitsLen, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject sender) {
    // The generators below get a fresh TSBMathProgressFunc, not this callback.
    ProgressFuncCopy.copyProgressFunc(progressFunc);

    // A maximum of zero or less means no limit; with a maximum of 2048 a request for 3072 bits is
    // rejected before any work is done.
    if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
      (FCryptoProvider.getOptions().getMaxPublicKeySize() < keyBitsLen))
      throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

    // Platform generation needs a built-in provider with UsePlatformKeyGeneration on; if external
    // generation is unsupported, it is still chosen when RollbackToBuiltInKeyGeneration is off,
    // and the built-in generator is used only when rollback is on.
    boolean usePlatformGeneration =
      (FCryptoProvider instanceof TElBuiltInCryptoProvider) &&
        ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() &&
        (SBElgamal.externalGenerationSupported() || !((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration());

    // lCreate fills a one-element array as an out parameter; all four values are destroyed in the
    // finally block even when generation throws.
    TLInt[] tliP = new TLInt[1];
    SBMath.lCreate(tliP);
    TLInt p = tliP[0];
    TLInt[] tliG = new TLInt[1];
    SBMath.lCreate(tliG);
    TLInt g = tliG[0];
    TLInt[] tliY = new TLInt[1];
    SBMath.lCreate(tliY);
    TLInt y = tliY[0];
    TLInt[] tliX = new TLInt[1];
    SBMath.lCreate(tliX);
    TLInt x = tliX[0];
    byte[][] pPtr;
    byte[][] gPtr;
    byte[][] yPtr;
    byte[][] xPtr;
    try {
      boolean result;
      if (usePlatformGeneration) {
        result = SBElgamal.externalGenerate(keyBitsLen, p, g, x, y, new TSBMathProgressFunc(), null);
      } else {
        result = SBElgamal.generate(keyBitsLen, p, g, x, y, new TSBMathProgressFunc(), null);
      }
      // A false result from either generator becomes an exception, so the fields are changed only
      // after a successful generation.
      if (!result)
        throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");

      // Each buffer gets four bytes per unit of the value's Length, so a Length of 64 gives 256
      // bytes.
      FP = (byte[]) ArrayHelper.resizeArray(FP, new byte[p.Length << 2], false, true);
      FG = (byte[]) ArrayHelper.resizeArray(FG, new byte[g.Length << 2], false, true);
      FX = (byte[]) ArrayHelper.resizeArray(FX, new byte[x.Length << 2], false, true);
      FY = (byte[]) ArrayHelper.resizeArray(FY, new byte[y.Length << 2], false, true);

      // lIntToPointer receives the buffer through a one-element array and may replace it, so the
      // field is read back from the slot afterwards.
      pPtr = new byte[1][];
      ArrayHelper.initArray(pPtr, 0);
      pPtr[0] = FP;
      SBMath.lIntToPointer(p, pPtr);
      FP = pPtr[0];

      gPtr = new byte[1][];
      ArrayHelper.initArray(gPtr, 0);
      gPtr[0] = FG;
      SBMath.lIntToPointer(g, gPtr);
      FG = gPtr[0];

      yPtr = new byte[1][];
      ArrayHelper.initArray(yPtr, 0);
      yPtr[0] = FY;
      SBMath.lIntToPointer(y, yPtr);
      FY = yPtr[0];

      xPtr = new byte[1][];
      ArrayHelper.initArray(xPtr, 0);
      xPtr[0] = FX;
      SBMath.lIntToPointer(x, xPtr);
      FX = xPtr[0];

      // Generation produces all four values, so both flags are set without the non-empty checks
      // used elsewhere.
      FSecretKey = true;
      FPublicKey = true;

      // Must run after FSecretKey is set, because trimParams trims FX only when that flag is true.
      trimParams();
    } finally {
      SBMath.lDestroy(new TLInt[]{p});
      SBMath.lDestroy(new TLInt[]{g});
      SBMath.lDestroy(new TLInt[]{y});
      SBMath.lDestroy(new TLInt[]{x});
    }
  }

  /**
   * Recomputes both flags from the arrays of nestedVars.self: for example, with P and G set and
   * only X given, secret becomes true and public stays false until Y is also set. An empty or null
   * array counts as absent.
   */
  public static final void reAdjustKeyFlags(KeyPropNestedVars nestedVars) {
    byte[] tmpP = nestedVars.self.FP;

    if (tmpP != null && tmpP.length > 0) {
      byte[] tmpG = nestedVars.self.FG;

      if (tmpG != null && tmpG.length > 0) {
        byte[] tmpY = nestedVars.self.FY;

        if (tmpY != null && tmpY.length > 0)
          nestedVars.self.FPublicKey = true;
        else
          nestedVars.self.FPublicKey = false;
      } else
        nestedVars.self.FPublicKey = false;
    } else
      nestedVars.self.FPublicKey = false;

    if (tmpP != null && tmpP.length > 0) {
      byte[] tmpG = nestedVars.self.FG;

      if (tmpG != null && tmpG.length > 0) {
        byte[] tmpX = nestedVars.self.FX;

        if (tmpX != null && tmpX.length > 0)
          nestedVars.self.FSecretKey = true;
        else
          nestedVars.self.FSecretKey = false;
      } else
        nestedVars.self.FSecretKey = false;
    } else
      nestedVars.self.FSecretKey = false;
  }

  /**
   * Unlike the provider constructor this does not call reset, so the arrays stay null until
   * assigned; the null-tolerant length checks elsewhere handle that state.
   */
  public TElBuiltInElgamalCryptoKey() {
  }

  /**
   * Looks up the method named create__fpcvirtualclassmethod__ with parameters (Class,
   * TElCustomCryptoProvider) on selfClass, copies that binding into a fresh invoker with
   * fpcDeepCopy, and calls it with aProvider.
   */
  public static TElBuiltInElgamalCryptoKey create(Class selfClass, TElCustomCryptoProvider aProvider) {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(aProvider);
  }

  /**
   * Invocation target of create for this class; it just runs the provider constructor.
   */
  public static TElBuiltInElgamalCryptoKey create__fpcvirtualclassmethod__(java.lang.Class selfClass, TElCustomCryptoProvider aProvider) {
    return new TElBuiltInElgamalCryptoKey(aProvider);
  }

  public static void initTypedConstsHelper() {
  }

  static {
    // Runs once at class load; the helper has no body here.
    initTypedConstsHelper();
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  @Override
  public boolean asyncOperationFinished() {
    // Reports false when no preparation was started or the token was already freed.
    return (FToken == null) ? false : FToken.getFinished();
  }

  @Override
  public void cancelPreparation() throws java.lang.InterruptedException {
    // cancel sits in a try so the token is freed even if cancel throws.
    if (FToken != null) {
      try {
        FToken.cancel();
      } finally {
        Object[] tempObjects = new Object[1];

        // freeAndNil works on a one-element array, so FToken is reassigned from the slot it was
        // given.
        tempObjects[0] = FToken;
        SBUtils.freeAndNil(tempObjects);
        FToken = (TElPublicKeyComputationToken) tempObjects[0];
      }
    }
  }

  @Override
  public void clearPublic() {
    // Clearing the public part wipes everything, including the private exponent and the base-class
    // state.
    reset();
  }

  @Override
  public void clearSecret() {
    // Only the private exponent is dropped; P, G, Y and the public flag are kept.
    FX = SBUtils.emptyArray();
    FSecretKey = false;
  }

  @Override
  public TElCustomCryptoKey clone(TElCPParameters cpParams) {
    // The new key is built with the same provider, and its arrays and flags are replaced by
    // copies; FToken is not copied, so the clone needs its own preparation.
    TElCustomCryptoKey result = new TElBuiltInElgamalCryptoKey(FCryptoProvider);

    ((TElBuiltInElgamalCryptoKey) result).FP = SBBufferUtils.cloneArray(FP);
    ((TElBuiltInElgamalCryptoKey) result).FG = SBBufferUtils.cloneArray(FG);
    ((TElBuiltInElgamalCryptoKey) result).FY = SBBufferUtils.cloneArray(FY);
    ((TElBuiltInElgamalCryptoKey) result).FX = SBBufferUtils.cloneArray(FX);
    ((TElBuiltInElgamalCryptoKey) result).FSecretKey = FSecretKey;
    ((TElBuiltInElgamalCryptoKey) result).FPublicKey = FPublicKey;

    return result;
  }

  @Override
  public TElCustomCryptoKey clonePublic(TElCPParameters cpParams) {
    // Starts from a full clone, then removes the private exponent so the copy is public only.
    final TElCustomCryptoKey tmpTemp = clone(cpParams);
    ((TElBuiltInElgamalCryptoKey) tmpTemp).FX = SBUtils.emptyArray();
    ((TElBuiltInElgamalCryptoKey) tmpTemp).FSecretKey = false;


    return tmpTemp;
  }

  @Override
  public boolean equals(TElCustomCryptoKey key, boolean privateOnly, TElCPParameters cpParams) {
    // Compares P, G, X and Y with the values the other key returns from getKeyProp; for G, X and Y
    // the lengths must match as well as the bytes.
    byte[] tempBuf = new byte[0];

    try {
      // Keys of another algorithm are unequal without any property being read.
      if (key.getAlgorithm() == this.getAlgorithm()) {
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
        boolean areEqual = SBBufferUtils.compareMem(FP, 0, tempBuf, 0, FP != null ? FP.length : 0);
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
        areEqual = areEqual && ((FG != null ? FG.length : 0) == (tempBuf != null ? tempBuf.length : 0)) && SBBufferUtils.compareMem(FG, 0, tempBuf, 0, FG != null ? FG.length : 0);
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
        areEqual = areEqual && ((FX != null ? FX.length : 0) == (tempBuf != null ? tempBuf.length : 0)) && SBBufferUtils.compareMem(FX, 0, tempBuf, 0, FX != null ? FX.length : 0);
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
        return areEqual && ((FY != null ? FY.length : 0) == (tempBuf != null ? tempBuf.length : 0)) && SBBufferUtils.compareMem(FY, 0, tempBuf, 0, FY != null ? FY.length : 0);
      } else
        return false;
    } finally {
      // The finally releases whichever property buffer was fetched last.
      byte[][] tempVars = new byte[1][];
      ArrayHelper.initArray(tempVars, 0);
      tempVars[0] = tempBuf;
      SBUtils.releaseArray(tempVars);
    }
  }

  @Override
  public void exportPublic(byte[][] buffer, int offset, int[] size, TElCPParameters cpParams) {
    // Encodes P, G and Y. The first encodePublicKey call runs on an empty buffer only to report
    // the needed size, the second fills a buffer of that size, and the result is cut to the length
    // the second call reports.
    byte[] data = SBUtils.emptyArray();
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initArray(dataRef, 0);
    dataRef[0] = data;
    int[] dataSize = new int[1];
    int[] neededSize = {0};
    // first call only reports the required size
    SBElgamal.encodePublicKey(FP, FG, FY, dataRef, neededSize);
    dataSize[0] = neededSize[0];
    // Allocates the buffer for the second pass at the size reported by the first.
    data = (byte[]) ArrayHelper.resizeArray(dataRef[0], new byte[neededSize[0]], false, true);
    byte[][] dataRef2 = new byte[1][];
    ArrayHelper.initArray(dataRef2, 0);
    dataRef2[0] = data;
    SBElgamal.encodePublicKey(FP, FG, FY, dataRef2, dataSize);
    data = (byte[]) ArrayHelper.resizeArray(dataRef2[0], new byte[dataSize[0]], false, true);

    // A size of zero is a length query: only the encoded length is returned. Otherwise the
    // caller's capacity must hold the encoding, so a capacity of 100 against a 140-byte encoding
    // throws, and on success size becomes the real length and the bytes land in buffer[0] at
    // offset.
    if (size[0] != 0) {
      if ((data != null ? data.length : 0) > size[0])
        throw new EElCryptoKeyError(88080, "Buffer too small");

      size[0] = data != null ? data.length : 0;
      SBBufferUtils.sbMove(data, 0, buffer[0], offset, size[0]);
    } else
      size[0] = data != null ? data.length : 0;

    byte[][] tempObjects = new byte[1][];
    ArrayHelper.initArray(tempObjects, 0);
    tempObjects[0] = data;
    // The temporary encoding is released once it has been copied or measured.
    SBUtils.releaseArray(tempObjects);
  }

  @Override
  public void exportSecret(byte[][] buffer, int offset, int[] size, TElCPParameters cpParams) {
    // Same two-pass scheme as exportPublic, but encodes P, G and X, so Y is not part of the secret
    // blob.
    byte[] data = SBUtils.emptyArray();
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initArray(dataRef, 0);
    dataRef[0] = data;
    int[] dataSize = new int[1];
    int[] neededSize = {0};
    // first call only reports the required size
    SBElgamal.encodePrivateKey(FP, FG, FX, dataRef, neededSize);
    dataSize[0] = neededSize[0];
    data = (byte[]) ArrayHelper.resizeArray(dataRef[0], new byte[neededSize[0]], false, true);
    final byte[][] arrayReference0 = new byte[1][];
    ArrayHelper.initArray(arrayReference0, 0);
    arrayReference0[0] = data;
    SBElgamal.encodePrivateKey(FP, FG, FX, arrayReference0, dataSize);
    data = (byte[]) ArrayHelper.resizeArray(arrayReference0[0], new byte[dataSize[0]], false, true);

    // Same rule as exportPublic: zero asks for the length, any other value is a capacity that must
    // fit.
    if (size[0] != 0) {
      if ((data != null ? data.length : 0) > size[0])
        throw new EElCryptoKeyError(88080, "Buffer too small");

      size[0] = data != null ? data.length : 0;
      SBBufferUtils.sbMove(data, 0, buffer[0], offset, size[0]);
    } else
      size[0] = data != null ? data.length : 0;

    byte[][] tempObjects0 = new byte[1][];
    ArrayHelper.initArray(tempObjects0, 0);
    tempObjects0[0] = data;
    SBUtils.releaseArray(tempObjects0);
  }

  @Override
  public int getAlgorithm() {
    // Fixed identifier that equals and matches compare against the other key's getAlgorithm.
    return 29699;
  }

  @Override
  public int getBits() {
    // Bit size comes from the byte length of P: a 256-byte prime gives 2048, and any leading bytes
    // left in FP are counted too.
    return (FP != null ? FP.length : 0) << 3;
  }

  @Override
  public boolean getIsExportable() {
    return true;
  }

  @Override
  public boolean getIsPersistent() {
    return false;
  }

  @Override
  public boolean getIsPublic() {
    return FPublicKey;
  }

  @Override
  public boolean getIsSecret() {
    return FSecretKey;
  }

  @Override
  public boolean getIsValid() {
    // Always true, whatever the arrays hold.
    return true;
  }

  @Override
  public TElCustomCryptoKeyContainer getKeyContainer() {
    return null;
  }

  @Override
  public byte[] getKeyProp(byte[] prop, byte[] index) {
    byte[] result;

    // Each known property returns a copy, so changing the result leaves the key unchanged; any
    // other property goes to the base class.
    if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_P))
      result = SBBufferUtils.cloneArray(FP);
    else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_G))
      result = SBBufferUtils.cloneArray(FG);
    else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_X))
      result = SBBufferUtils.cloneArray(FX);
    else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_Y))
      result = SBBufferUtils.cloneArray(FY);
    else
      result = super.getKeyProp(prop, index);

    return result;
  }

  @Override
  public void importPublic(
      byte[] buffer,
      int offset,
      int size,
      TElCPParameters cpParams)
  {
    // Decodes in two passes: the first call starts with empty arrays and zero sizes and only
    // reports the size of each component, then arrays of those sizes are passed to a second call
    // on a new copy of the input slice.
    byte[] p = new byte[0];
    byte[] g = new byte[0];
    byte[] y = new byte[0];
    byte[] tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
    byte[][] pPtr = new byte[1][];
    ArrayHelper.initArray(pPtr, 0);
    pPtr[0] = p;
    int[] pSize = new int[1];
    int[] pCap = { 0 };
    byte[][] gPtr = new byte[1][];
    ArrayHelper.initArray(gPtr, 0);
    gPtr[0] = g;
    int[] gSize = { 0 };
    byte[][] yPtr = new byte[1][];
    ArrayHelper.initArray(yPtr, 0);
    yPtr[0] = y;
    int[] ySize = { 0 };
    // first call only reports the component sizes
    SBElgamal.decodePublicKey(tmpBuf, pPtr, pCap, gPtr, gSize, yPtr, ySize);
    p = pPtr[0];
    byte[] p3 = p;
    int pCap3 = pCap[0];
    g = gPtr[0];
    byte[] g3 = g;
    int gSize3 = gSize[0];
    y = yPtr[0];
    byte[] y3 = y;
    int ySize3 = ySize[0];
    // pSize carries the first pass's prime size into the second call and receives the written
    // length back.
    pSize[0] = pCap3;
    p = (byte[]) ArrayHelper.resizeArray(p3, new byte[pCap3], false, true);
    g = (byte[]) ArrayHelper.resizeArray(g3, new byte[gSize3], false, true);
    y = (byte[]) ArrayHelper.resizeArray(y3, new byte[ySize3], false, true);
    tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
    byte[][] pPtr4 = new byte[1][];
    ArrayHelper.initArray(pPtr4, 0);
    pPtr4[0] = p;
    byte[][] gPtr4 = new byte[1][];
    ArrayHelper.initArray(gPtr4, 0);
    gPtr4[0] = g;
    int[] gSize4 = { gSize3 };
    byte[][] yPtr4 = new byte[1][];
    ArrayHelper.initArray(yPtr4, 0);
    yPtr4[0] = y;
    int[] ySize4 = { ySize3 };
    boolean decodeResult = SBElgamal.decodePublicKey(tmpBuf, pPtr4, pSize, gPtr4, gSize4, yPtr4, ySize4);
    p = pPtr4[0];
    byte[] p5 = p;
    int pSize5 = pSize[0];
    g = gPtr4[0];
    byte[] g5 = g;
    int gSize5 = gSize4[0];
    y = yPtr4[0];
    byte[] y5 = y;
    int ySize5 = ySize4[0];

    // Only the second pass's result is checked, and the fields are untouched until it succeeds.
    if (!decodeResult)
      throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

    // Only the lengths the second pass reports are kept, so any spare room at the end of each
    // array is dropped.
    FP = SBBufferUtils.cloneArray(p5, 0, pSize5);
    FG = SBBufferUtils.cloneArray(g5, 0, gSize5);
    FY = SBBufferUtils.cloneArray(y5, 0, ySize5);

    if ((FP != null) && (FP.length > 0) &&
      (FG != null) && (FG.length > 0) &&
        (FY != null) && (FY.length > 0)) {
      FPublicKey = true;
    } else {
      FPublicKey = false;
    }

    // FX is not touched by a public import, so an exponent imported earlier can keep the secret
    // flag true.
    if ((FP != null) && (FP.length > 0) &&
      (FG != null) && (FG.length > 0) &&
        (FX != null) && (FX.length > 0)) {
      FSecretKey = true;
    } else {
      FSecretKey = false;
    }
  }

  @Override
  public void importSecret(byte[] buffer, int offset, int size, TElCPParameters cpParams) {
    byte[] p = new byte[0];
    byte[] g = new byte[0];
    byte[] x = new byte[0];
    // Mirrors importPublic with P, G and X in place of Y, and the same two-pass sizing.
    byte[] tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
    byte[][] pPtr = new byte[1][];
    ArrayHelper.initArray(pPtr, 0);
    pPtr[0] = p;
    int[] pSize = new int[1];
    int[] pCap = { 0 };
    byte[][] gPtr = new byte[1][];
    ArrayHelper.initArray(gPtr, 0);
    gPtr[0] = g;
    int[] gSize = { 0 };
    byte[][] xPtr = new byte[1][];
    ArrayHelper.initArray(xPtr, 0);
    xPtr[0] = x;
    int[] xSize = { 0 };
    // first call only reports the component sizes
    SBElgamal.decodePrivateKey(tmpBuf, pPtr, pCap, gPtr, gSize, xPtr, xSize);
    p = pPtr[0];
    byte[] p3 = p;
    int pCap3 = pCap[0];
    g = gPtr[0];
    byte[] g3 = g;
    int gSize3 = gSize[0];
    x = xPtr[0];
    byte[] x3 = x;
    int xSize3 = xSize[0];
    pSize[0] = pCap3;
    p = (byte[]) ArrayHelper.resizeArray(p3, new byte[pCap3], false, true);
    g = (byte[]) ArrayHelper.resizeArray(g3, new byte[gSize3], false, true);
    x = (byte[]) ArrayHelper.resizeArray(x3, new byte[xSize3], false, true);
    tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
    byte[][] pPtr4 = new byte[1][];
    ArrayHelper.initArray(pPtr4, 0);
    pPtr4[0] = p;
    byte[][] gPtr4 = new byte[1][];
    ArrayHelper.initArray(gPtr4, 0);
    gPtr4[0] = g;
    int[] gSize4 = { gSize3 };
    byte[][] xPtr4 = new byte[1][];
    ArrayHelper.initArray(xPtr4, 0);
    xPtr4[0] = x;
    int[] xSize4 = { xSize3 };
    boolean decodeResult = SBElgamal.decodePrivateKey(tmpBuf, pPtr4, pSize, gPtr4, gSize4, xPtr4, xSize4);
    p = pPtr4[0];
    byte[] p5 = p;
    int pSize5 = pSize[0];
    g = gPtr4[0];
    byte[] g5 = g;
    int gSize5 = gSize4[0];
    x = xPtr4[0];
    byte[] x5 = x;
    int xSize5 = xSize4[0];

    // On failure the key keeps its previous contents.
    if (!decodeResult)
      throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

    FP = SBBufferUtils.cloneArray(p5, 0, pSize5);
    this.FG = SBBufferUtils.cloneArray(g5, 0, gSize5);
    this.FX = SBBufferUtils.cloneArray(x5, 0, xSize5);

    // FY is not set by this import, so the public flag stays true only if an earlier import or
    // setKeyProp left a non-empty Y.
    if ((FP != null) && (FP.length > 0) &&
      ((this.FG != null) && (this.FG.length > 0)) &&
        ((FY != null) && (FY.length > 0))) {
      FPublicKey = true;
    } else {
      FPublicKey = false;
    }

    if ((FP != null) && (FP.length > 0) &&
      (FG != null) && (FG.length > 0) &&
        (FX != null) && (FX.length > 0)) {
      FSecretKey = true;
    } else {
      FSecretKey = false;
    }
  }

  @Override
  public boolean matches(TElCustomCryptoKey key, TElCPParameters cpParams) {
    // Matching compares only P and G, so two keys with the same domain parameters match whatever
    // their X and Y.
    byte[] tempBuf = new byte[0];

    try {
      // Keys of another algorithm never match.
      if (key.getAlgorithm() == this.getAlgorithm()) {
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
        boolean areEqual = SBBufferUtils.compareMem(FP, 0, tempBuf, 0, FP != null ? FP.length : 0);
        tempBuf = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
        areEqual = areEqual && ((FG != null ? FG.length : 0) == (tempBuf != null ? tempBuf.length : 0)) && SBBufferUtils.compareMem(FG, 0, tempBuf, 0, FG != null ? FG.length : 0);

        return areEqual;
      } else
        return false;
    } finally {
      byte[][] tempVars = new byte[1][];
      ArrayHelper.initArray(tempVars, 0);
      tempVars[0] = tempBuf;
      SBUtils.releaseArray(tempVars);
    }
  }

  @Override
  public void prepareForEncryption(boolean blocking) {
    // Only one preparation may be pending; cancelPreparation must free the current token first.
    if (FToken != null)
      throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");

    // Same size limit as generate, checked against getBits, the byte length of P times eight.
    if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
      (FCryptoProvider.getOptions().getMaxPublicKeySize() < this.getBits()))
      throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

    TLInt tliPrime;
    TLInt tliGenerator;
    TLInt tliY;
    TLInt[] tliPrimeArr = new TLInt[1];
    SBMath.lCreate(tliPrimeArr);
    tliPrime = tliPrimeArr[0];
    TLInt[] tliGeneratorArr = new TLInt[1];
    SBMath.lCreate(tliGeneratorArr);
    tliGenerator = tliGeneratorArr[0];
    TLInt[] tliYArr = new TLInt[1];
    SBMath.lCreate(tliYArr);
    tliY = tliYArr[0];

    try {
      TLInt[] tliPrimeArr2 = new TLInt[]{tliPrime};
      // P, G and Y are converted to TLInts from their full stored byte lengths; null arrays are
      // given as length zero.
      SBMath.pointerToLInt(tliPrimeArr2, FP, 0, FP != null ? FP.length : 0);
      tliPrime = tliPrimeArr2[0];

      TLInt[] tliGeneratorArr2 = new TLInt[]{tliGenerator};
      SBMath.pointerToLInt(tliGeneratorArr2, FG, 0, FG != null ? FG.length : 0);
      tliGenerator = tliGeneratorArr2[0];

      TLInt[] tliYArr2 = new TLInt[]{tliY};
      SBMath.pointerToLInt(tliYArr2, FY, 0, FY != null ? FY.length : 0);
      tliY = tliYArr2[0];

      // The calculator returns the token that asyncOperationFinished and cancelPreparation work
      // with.
      FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalEncryption(tliPrime, tliGenerator, tliY);

      if (!blocking)
        FReleaseToken = true;
      else
        FReleaseToken = false;
    } finally {
      // The temporary TLInts are destroyed once the calculation has been started, whether or not
      // the start succeeded.
      SBMath.lDestroy(new TLInt[]{tliPrime});
      SBMath.lDestroy(new TLInt[]{tliGenerator});
      SBMath.lDestroy(new TLInt[]{tliY});
    }
  }

  @Override
  public void prepareForSigning(boolean blocking) {
    // Same single-preparation rule as prepareForEncryption.
    if (FToken != null)
      throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");

    if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
      (FCryptoProvider.getOptions().getMaxPublicKeySize() < this.getBits()))
      throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

    TLInt tliPrime;
    TLInt tliGenerator;
    TLInt[] tliPrimeArr = new TLInt[1];
    SBMath.lCreate(tliPrimeArr);
    tliPrime = tliPrimeArr[0];
    TLInt[] tliGeneratorArr = new TLInt[1];
    SBMath.lCreate(tliGeneratorArr);
    tliGenerator = tliGeneratorArr[0];

    try {
      TLInt[] tliPrimeArr2 = new TLInt[]{tliPrime};
      // Signing preparation needs only P and G; Y and X are not passed.
      SBMath.pointerToLInt(tliPrimeArr2, FP, 0, FP != null ? FP.length : 0);
      tliPrime = tliPrimeArr2[0];

      TLInt[] tliGeneratorArr2 = new TLInt[]{tliGenerator};
      SBMath.pointerToLInt(tliGeneratorArr2, FG, 0, FG != null ? FG.length : 0);
      tliGenerator = tliGeneratorArr2[0];

      FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalSigning(tliPrime, tliGenerator);

      if (!blocking)
        FReleaseToken = true;
      else
        FReleaseToken = false;
    } finally {
      SBMath.lDestroy(new TLInt[]{tliPrime});
      SBMath.lDestroy(new TLInt[]{tliGenerator});
    }
  }

  @Override
  public void reset() {
    super.reset();

    // Arrays are emptied rather than nulled, so the flag checks and length lookups see zero-length
    // keys.
    FP = new byte[0];
    FG = new byte[0];
    FY = new byte[0];
    FX = new byte[0];

    FPublicKey = false;
    FSecretKey = false;
  }

  @Override
  public void setKeyProp(byte[] prop, byte[] value) {
    // The wrapper lets the static reAdjustKeyFlags update this key's flags after every property
    // change.
    KeyPropNestedVars nestedVars = new KeyPropNestedVars();
    nestedVars.self = this;

    // Each known property stores a copy of value and recomputes both flags, so P, G and Y can be
    // set in any order and the public flag turns true after the last of them; unknown properties
    // go to the base class.
    if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_P)) {
      nestedVars.self.FP = SBBufferUtils.cloneArray(value);
      reAdjustKeyFlags(nestedVars);
    } else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_G)) {
      nestedVars.self.FG = SBBufferUtils.cloneArray(value);
      reAdjustKeyFlags(nestedVars);
    } else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_X)) {
      nestedVars.self.FX = SBBufferUtils.cloneArray(value);
      reAdjustKeyFlags(nestedVars);
    } else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_ELGAMAL_Y)) {
      nestedVars.self.FY = SBBufferUtils.cloneArray(value);
      reAdjustKeyFlags(nestedVars);
    } else
      super.setKeyProp(prop, value);
  }

  /**
   * Trims P, G and Y in place, and FX only when the secret flag is set, which is why generate sets
   * the flags before calling this.
   */
  public final void trimParams() {
    SBCryptoProvBuiltInPKI.trimParam(FP);
    SBCryptoProvBuiltInPKI.trimParam(FG);
    SBCryptoProvBuiltInPKI.trimParam(FY);
    if (FSecretKey)
      SBCryptoProvBuiltInPKI.trimParam(FX);
  }

  /**
   * Typed wrapper around VirtualClassMethodInvoker that create uses to reach the per-class
   * creation method.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord owner) {
      super(owner);
    }

    public CreateInvoker(Object aObject, final String aMethod, final java.lang.Class<?>[] argTypes) {
      super(aObject, aMethod, argTypes);
    }

    public CreateInvoker() {
    }

    public final TElBuiltInElgamalCryptoKey invoke(TElCustomCryptoProvider aProvider) {
      // The single argument array holds the provider, and the untyped result is cast to this key
      // class.
      return (TElBuiltInElgamalCryptoKey) invokeObjectFunc(new Object[]{aProvider});
    }
  }

}
