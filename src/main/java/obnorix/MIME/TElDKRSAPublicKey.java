/*
 * Holds an RSA public key as raw modulus and exponent bytes, and converts it to and from a base64
 * string carrying a DER SubjectPublicKeyInfo. In that structure, a BIT STRING wraps a SEQUENCE of
 * two INTEGERs. generate fills the fields through two calls to SBRSA.generate: the first asks for
 * buffer sizes and the second fills the buffers. load parses text into the fields and save
 * rebuilds text from them. Both generate and load call clear first and then set the inherited
 * FAvailable and FRevoked flags, which save reads. An empty string stands for a revoked key.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBMathProgressFunc;
import obnorix.Base.TSBString;

public class TElDKRSAPublicKey extends TElDKPublicKey {
  /**
   * Exponent bytes exactly as taken from or written to the INTEGER content; empty until generate
   * or load succeeds.
   */
  protected byte[] FExponent;

  /**
   * Modulus bytes kept as raw INTEGER content, so any leading zero byte from the DER encoding
   * stays in place and is written back unchanged by save.
   */
  protected byte[] FModulus;

  public TElDKRSAPublicKey() {
    super();
    FKeyType = 0;
    FExponent = SBUtils.emptyArray();
    FModulus = SBUtils.emptyArray();
  }

  /**
   * Copies the key fields only when Src is also an RSA key; the base fields are copied through
   * super.assign for any source type.
   */
  public void assign(TElDKPublicKey Src) {
    if (Src instanceof TElDKRSAPublicKey) {
      // Releases the current buffers before they are replaced.
      clear();
      TElDKRSAPublicKey src = (TElDKRSAPublicKey) Src;
      FModulus = SBStrUtils.sbCopy(src.FModulus);
      FExponent = SBStrUtils.sbCopy(src.FExponent);
    }
    super.assign(Src);
  }

  /**
   * releaseArray takes a one-element array so it can replace the reference, and the replaced value
   * is written back into the field. The base state is reset after both buffers.
   */
  public void clear() {
    byte[][] z_FModulus = new byte[][]{FModulus};
    SBUtils.releaseArray(z_FModulus);
    FModulus = z_FModulus[0];
    byte[][] z_FExponent = new byte[][]{FExponent};
    SBUtils.releaseArray(z_FExponent);
    FExponent = z_FExponent[0];
    super.clear();
  }

  /**
   * Builds a fresh instance and lets assign copy both byte arrays and the base fields into it.
   */
  public TElDKPublicKey clone() {
    TElDKPublicKey result = null;
    TElDKRSAPublicKey key = null;
    key = new TElDKRSAPublicKey();
    key.assign(this);
    result = key;
    return result;
  }

  /**
   * Returns the Q buffer filled by SBRSA.generate, trimmed to its reported length, while keeping
   * the modulus and exponent in this key. Throws EElDomainKeysError when generation fails.
   */
  public final byte[] generate(final int nModulusBits) {
    int ModulusLen = 0;
    int ExponentLen = 0;
    int PLen = 0;
    int QLen = 0;

    boolean r = false;
    byte[] P = new byte[0];

    byte[] Q = new byte[0];

    ModulusLen = 0;
    ExponentLen = 0;
    PLen = 0;
    QLen = 0;

    byte[] result = null;
    // Clearing first means a failed run leaves no earlier key behind.
    clear();
    // The first call only reports the required buffer sizes
    byte[][] FModulus_ = new byte[][]{FModulus};
    // Each output buffer and length goes into a one-element array so SBRSA.generate can hand back
    // new references and values.
    int[] ModulusLen_ = new int[] { ModulusLen };
    byte[][] FExponent_ = new byte[][]{FExponent};
    int[] ExponentLen_ = new int[] { ExponentLen };
    byte[][] P_ = new byte[][]{P};
    int[] PLen_ = new int[] { PLen };
    byte[][] Q_ = new byte[][]{Q};
    int[] QLen_ = new int[] { QLen };
    // Called with empty buffers and zero lengths, so the length holders come back with the sizes
    // that the second call needs.
    r = SBRSA.generate(nModulusBits,
        FModulus_,
        ModulusLen_,
        FExponent_,
        ExponentLen_,
        P_,
        PLen_,
        Q_,
        QLen_,
        new TSBMathProgressFunc(), null);
    FModulus = FModulus_[0];
    ModulusLen = ModulusLen_[0];
    FExponent = FExponent_[0];
    ExponentLen = ExponentLen_[0];
    P = P_[0];
    PLen = PLen_[0];
    Q = Q_[0];
    QLen = QLen_[0];
    // Each buffer is sized to the length reported by the first call before the second call writes
    // into it.
    FModulus = (byte[]) ArrayHelper.resizeArray(FModulus, new byte[ModulusLen], false, true);
    FExponent = (byte[]) ArrayHelper.resizeArray(FExponent, new byte[ExponentLen], false, true);
    P = (byte[]) ArrayHelper.resizeArray(P, new byte[PLen], false, true);
    Q = (byte[]) ArrayHelper.resizeArray(Q, new byte[QLen], false, true);
    FModulus_ = new byte[][]{FModulus};
    ModulusLen_ = new int[] { ModulusLen };
    FExponent_ = new byte[][]{FExponent};
    ExponentLen_ = new int[] { ExponentLen };
    P_ = new byte[][]{P};
    PLen_ = new int[] { PLen };
    Q_ = new byte[][]{Q};
    QLen_ = new int[] { QLen };
    // The second call fills the sized buffers, and only its boolean decides between success and
    // failure.
    r = SBRSA.generate(nModulusBits,
        FModulus_,
        ModulusLen_,
        FExponent_,
        ExponentLen_,
        P_,
        PLen_,
        Q_,
        QLen_,
        new TSBMathProgressFunc(), null);
    FModulus = FModulus_[0];
    ModulusLen = ModulusLen_[0];
    FExponent = FExponent_[0];
    ExponentLen = ExponentLen_[0];
    P = P_[0];
    Q = Q_[0];
    QLen = QLen_[0];
    if (r) {
      // Buffers are trimmed to the lengths the second call reported, so unused tail bytes are
      // dropped.
      FModulus = (byte[]) ArrayHelper.resizeArray(FModulus, new byte[ModulusLen], false, true);
      FExponent = (byte[]) ArrayHelper.resizeArray(FExponent, new byte[ExponentLen], false, true);
      result = (byte[]) ArrayHelper.resizeArray(Q, new byte[QLen], false, true);
      SBUtils.releaseArray(new byte[][]{P});
      // The key counts as present and not revoked, which lets save emit it instead of an empty
      // string.
      FAvailable = true;
      FRevoked = false;
    }
    else {
      // On failure every buffer is released before the throw, so no partial key stays in the
      // fields.
      FModulus_ = new byte[][]{FModulus};
      SBUtils.releaseArray(FModulus_);
      FModulus = FModulus_[0];
      FExponent_ = new byte[][]{FExponent};
      SBUtils.releaseArray(FExponent_);
      FExponent = FExponent_[0];
      SBUtils.releaseArray(new byte[][]{P});
      SBUtils.releaseArray(new byte[][]{Q});
      throw new EElDomainKeysError("Cannot generate DNS key");
    }
    return result;
  }

  /**
   * Returns the field itself rather than a copy, so writing into the array changes this key.
   */
  public byte[] getExponent() {
    byte[] result = null;
    result = FExponent;
    return result;
  }

  /**
   * Same as getExponent: the caller receives the live modulus array.
   */
  public byte[] getModulus() {
    byte[] result = null;
    result = FModulus;
    return result;
  }

  /**
   * Returns true for an empty or revoked key and for a well-formed rsaEncryption key. Any other
   * input returns false and leaves the key cleared.
   */
  public boolean load(String Source) {
    boolean result = false;
    byte[] Key = new byte[0];

    byte[] Value = new byte[0];

    byte[] UnparsedData = new byte[0];

    result = false;
    clear();
    Key = SBUtils.emptyArray();
    // A null or empty string is accepted as a revoked key: available, revoked, and reported as
    // success.
    if ((null == Source) || Source.isEmpty()) {
      FAvailable = true;
      FRevoked = true;
      result = true;
    }
    else {
      Value = SBUtils.bytesOfString(Source);
      int _n = (null != Value) ? Value.length : 0;
      // The decode target is sized to the text length, which is always at least the decoded
      // length.
      Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
      byte[][] z_Key = new byte[][]{Key};
      int[] z__n = new int[] { _n };
      // A zero return from base64Decode is treated as success, and _n then holds the decoded
      // length. The buffer is trimmed to that length.
      if (0 == SBEncoding.base64Decode(Value, z_Key, z__n)) {
        Key = z_Key[0];
        _n = z__n[0];
        SBUtils.releaseArray(new byte[][]{Value});
        Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
        // Zero decoded bytes leave result false.
        if (_n != 0) {
          // Parse the public key info
          TElASN1ConstrainedTag pki = TElASN1ConstrainedTag.createInstance();
          try {
            if (pki.loadFromBuffer(Key)) {
              SBUtils.releaseArray(new byte[][]{Key});
              // The outer element must be exactly one constructed SEQUENCE (tag 48).
              if (((1 == pki.getCount()) &&
                  ((pki.getField(0).getTagId() & 0xFF) == 48)) &&
                  pki.getField(0).getIsConstrained()) {
                TElASN1ConstrainedTag algos = (TElASN1ConstrainedTag) pki.getField(0);
                // That SEQUENCE must have two elements, the first a constructed SEQUENCE holding
                // the algorithm.
                if (((2 == algos.getCount()) &&
                    ((algos.getField(0).getTagId() & 0xFF) == 48)) &&
                    algos.getField(0).getIsConstrained()) {
                  TElASN1ConstrainedTag algorithm = (TElASN1ConstrainedTag) algos.getField(0);
                  // The algorithm needs two elements, the first an OID (tag 6) equal to
                  // rsaEncryption; the second element is not inspected. The outer second element
                  // must be a BIT STRING (tag 3).
                  if (((2 == algorithm.getCount()) &&
                      ((algorithm.getField(0).getTagId() & 0xFF) == 6)) &&
                      SBBufferUtils.compareContent(
                          ((TElASN1SimpleTag) algorithm.getField(0)).getContent(),
                          SBConstants.SB_OID_RSAENCRYPTION) &&
                      ((algos.getField(1).getTagId() & 0xFF) == 3)) {
                    UnparsedData = ((TElASN1SimpleTag) algos.getField(1)).getContent();
                    // Two bytes is the minimum: the unused-bits byte plus at least one byte of
                    // nested data.
                    if ((null != UnparsedData) && (UnparsedData.length >= 2)) {
                      pki.clear();
                      // The unused-bits byte must be 0, and the rest is parsed from offset 1 as a
                      // single constructed SEQUENCE. For a 10-byte BIT STRING content, bytes 1 to
                      // 9 are parsed.
                      if ((0 == (UnparsedData[0] & 0xFF)) && pki.loadFromBuffer(UnparsedData, 1, UnparsedData.length - 1) && pki.getIsConstrained() && (1 == pki.getCount()) &&
                          pki.getField(0).getIsConstrained() && ((pki.getField(0).getTagId() & 0xFF) == 48)) {
                        algos = (TElASN1ConstrainedTag) pki.getField(0);
                        // The nested SEQUENCE must hold two INTEGERs (tag 2): the modulus first,
                        // then the exponent.
                        if ((2 == algos.getCount()) &&
                            ((algos.getField(0).getTagId() & 0xFF) == 2) &&
                            ((algos.getField(1).getTagId() & 0xFF) == 2)) {
                          Key = ((TElASN1SimpleTag) algos.getField(0)).getContent();
                          _n = (null != Key) ? Key.length : 0;
                          // An empty INTEGER leaves that field empty but does not stop the key
                          // from loading.
                          if (_n > 0) {
                            FModulus = (byte[]) ArrayHelper.resizeArray(FModulus, new byte[_n], false, true);
                            SBBufferUtils.sbMove(((TElASN1SimpleTag) algos.getField(0)).getContent(), 0, FModulus, 0, _n);
                          }
                          Key = ((TElASN1SimpleTag) algos.getField(1)).getContent();
                          _n = (null != Key) ? Key.length : 0;
                          if (_n > 0) {
                            FExponent = (byte[]) ArrayHelper.resizeArray(FExponent, new byte[_n], false, true);
                            SBBufferUtils.sbMove(((TElASN1SimpleTag) algos.getField(1)).getContent(), 0, FExponent, 0, _n);
                          }
                          FAvailable = true;
                          FRevoked = false;
                          result = true;
                        }
                      }
                    }
                  }
                }
              }
            }
            else {
              SBUtils.releaseArray(new byte[][]{Key});
            }
          } finally  {
            // pki is freed on every path, including when parsing throws.
            Object[] z_pki = new Object[]{pki};
            SBUtils.freeAndNil(z_pki);
            pki = (TElASN1ConstrainedTag) z_pki[0];
          }
        }
      }
    }
    return result;
  }

  /**
   * Writes the key into Value and returns true, or leaves Value empty and returns false. A revoked
   * key yields an empty string and true; a key that is not available yields false.
   */
  public boolean save(TSBString Value) {
    boolean result = false;
    byte[] Key = new byte[0];

    byte[] Buf = new byte[0];

    result = false;
    // Value is emptied first so every failure path leaves it empty.
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
    if (FAvailable) {
      if (FRevoked) {
        result = true;
      }
      else {
        // Build the PKCS#1 public key
        TElASN1ConstrainedTag pki = TElASN1ConstrainedTag.createInstance();
        try {
          try {
            // Builds a definite-length SEQUENCE of two INTEGERs from the current modulus and
            // exponent.
            pki.setUndefSize(false);
            pki.setTagId((byte) 48);
            TElASN1SimpleTag tag = (TElASN1SimpleTag) pki.getField(pki.addField(false));
            tag.setTagId((byte) 2);
            tag.setContent(SBBufferUtils.cloneArray(FModulus));
            tag = (TElASN1SimpleTag) pki.getField(pki.addField(false));
            tag.setTagId((byte) 2);
            tag.setContent(SBBufferUtils.cloneArray(FExponent));
            Key = SBUtils.emptyArray();
            byte[][] z_Key = new byte[][]{Key};
            int[] z__n = new int[]{0};
            // A first call with an empty buffer reports the required size
            pki.saveToBuffer(z_Key, z__n);
            Key = z_Key[0];
            int _n = z__n[0];
            // A reported size of zero stops here, with result still false.
            if (_n != 0) {
              Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
              z_Key = new byte[][]{Key};
              z__n = new int[]{_n};
              // The second call writes into the sized buffer, which is then trimmed to the written
              // length.
              if (pki.saveToBuffer(z_Key, z__n)) {
                Key = z_Key[0];
                z_Key = null;
                _n = z__n[0];
                z__n = null;
                Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
                if (_n != 0) {
                  // Wrap the key into a SubjectPublicKeyInfo structure
                  pki.clear();
                  pki.setUndefSize(false);
                  pki.setTagId((byte) 48);
                  TElASN1ConstrainedTag algorithm = (TElASN1ConstrainedTag) pki.getField(pki.addField(true));
                  algorithm.setTagId((byte) 48);
                  TElASN1SimpleTag oid = (TElASN1SimpleTag) algorithm.getField(algorithm.addField(false));
                  oid.setTagId((byte) 6);
                  oid.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
                  ((TElASN1SimpleTag) algorithm.getField(algorithm.addField(false))).setTagId((byte) 5);
                  TElASN1SimpleTag tag2 = (TElASN1SimpleTag) pki.getField(pki.addField(false));
                  tag2.setTagId((byte) 3);
                  // The BIT STRING content is a 0 unused-bits byte followed by the encoded inner
                  // SEQUENCE, which is the layout that load checks for.
                  tag2.setContent(SBBufferUtils.sbConcatArrays((byte) 0, Key));
                  Key = SBUtils.emptyArray();
                  z_Key = new byte[][]{Key};
                  z__n = new int[]{0};
                  // Same two-step sizing as before: first ask for the length, then encode into a
                  // buffer of that size.
                  pki.saveToBuffer(z_Key, z__n);
                  Key = z_Key[0];
                  _n = z__n[0];
                  if (_n != 0) {
                    Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
                    z_Key = new byte[][]{Key};
                    z__n = new int[]{_n};
                    if (pki.saveToBuffer(z_Key, z__n)) {
                      Key = z_Key[0];
                      z_Key = null;
                      _n = z__n[0];
                      Key = (byte[]) ArrayHelper.resizeArray(Key, new byte[_n], false, true);
                      if (_n != 0) {
                        Buf = SBUtils.emptyArray();
                        byte[][] z_Buf = new byte[][]{Buf};
                        z__n = new int[]{0};
                        // Base64 output uses the same two-step pattern, first with an empty buffer
                        // to learn the length.
                        SBEncoding.base64Encode(Key, z_Buf, z__n, false);
                        Buf = z_Buf[0];
                        _n = z__n[0];
                        if (_n != 0) {
                          Buf = (byte[]) ArrayHelper.resizeArray(Buf, new byte[_n], false, true);
                          z_Buf = new byte[][]{Buf};
                          z__n = new int[]{_n};
                          if (SBEncoding.base64Encode(Key, z_Buf, z__n, false)) {
                            Buf = z_Buf[0];
                            _n = z__n[0];
                            Buf = (byte[]) ArrayHelper.resizeArray(Buf, new byte[_n], false, true);
                            TSBString.assign(SBUtils.stringOfBytes(Buf)).fpcDeepCopy(Value);
                            SBUtils.releaseArray(new byte[][]{Buf});
                            result = true;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          } catch (Exception e) {
            // The handler decides: when it returns true the exception propagates, otherwise save
            // returns false with Value empty.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
          } finally  {
            Object[] z_pki = new Object[]{pki};
            SBUtils.freeAndNil(z_pki);
            pki = (TElASN1ConstrainedTag) z_pki[0];
          }
        } finally  {
          // Key is released whether the encoding succeeded, failed, or threw.
          SBUtils.releaseArray(new byte[][]{Key});
        }
      }
    }
    return result;
  }

  public static TElDKRSAPublicKey create(Class c) {
    // Passes class c and the name of the static factory below to the invoker, and casts what it
    // returns to this type.
    return new VirtualClassMethodCall(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).invoke();
  }

  /**
   * Factory that the invoker targets by name; it ignores Self and always builds a plain
   * TElDKRSAPublicKey.
   */
  public static TElDKRSAPublicKey create__fpcvirtualclassmethod__(Class Self) {
    TElDKRSAPublicKey result = null;
    result = new TElDKRSAPublicKey();
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /* Virtual class method support routines */
  public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
    public VirtualClassMethodCall(final MethodRecord call_method_arg) {
      super(call_method_arg);
    }
    public VirtualClassMethodCall(final Object passed_class, final String method_name, final Class[] param_list) {
      super(passed_class, method_name, param_list);
    }
    public VirtualClassMethodCall() {
    }
    /**
     * Calls the resolved method with no arguments and casts the result to TElDKRSAPublicKey.
     */
    public final TElDKRSAPublicKey invoke() {
      return (TElDKRSAPublicKey) this.invokeObjectFunc(new Object[0]);
    }
  }

  static { fpc_init_typed_consts_helper(); }
}
