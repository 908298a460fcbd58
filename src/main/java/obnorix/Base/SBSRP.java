/*
 * Implements the big-integer arithmetic of Secure Remote Password key agreement: it derives x from
 * user name, password and salt, the verifier v = g^x mod N, the multiplier k, the scrambler u, the
 * public values A and B, and the shared secret S for both client and server. A TSRPContext carries
 * one session's values: srpInitContext creates the eleven TLInt fields, srpDestroyContext destroys
 * them, and the routines in between read and overwrite them. The TLS-named routines build hash
 * inputs from byte arrays left-padded to the modulus length, while genMulty, srpGetU and
 * srpServerInit build them from the numbers' text form. Every SBMath result comes back through a
 * one-element array used as an out-parameter, hence the repeated ref = {...}; value = ref[0]
 * pattern.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

final public class SBSRP {
  final static int SB_MAX_SRP_DB_LENGTH = 65536;
  final static byte SB_MIN_SRP_SALT_LENGTH = 20;
  final static byte SB_MIN_SRP_PRIME_LENGTH = -128;
  final static String SInvalidSRPVerifier = "";
  final static String SSRPVerifierTooShort = "";
  final static String SSRPDatabaseTooBig = "";
  /**
   * Each prime table is sized in bytes for its bit length (128 bytes = 1024 bits, up to 1024 bytes
   * = 8192 bits) and is paired with the generator constant declared after it; the static block
   * fills the contents.
   */
  public static byte TSRPPrimes_1024[] = new byte[128];
  public static int TSRPPrimesGen_1024 = 2;
  public static byte TSRPPrimes_1536[] = new byte[192];
  final public static byte TSRPPrimesGen_1536 = 2;
  public static byte TSRPPrimes_2048[] = new byte[256];
  final public static byte TSRPPrimesGen_2048 = 2;
  public static byte TSRPPrimes_3072[] = new byte[384];
  final public static byte TSRPPrimesGen_3072 = 5;
  public static byte TSRPPrimes_4096[] = new byte[512];
  final public static byte TSRPPrimesGen_4096 = 5;
  public static byte TSRPPrimes_6144[] = new byte[768];
  final public static byte TSRPPrimesGen_6144 = 5;
  public static byte TSRPPrimes_8192[] = new byte[1024];
  final public static byte TSRPPrimesGen_8192 = 19;
  /**
   * Byte placed between the UTF-8 user name and the UTF-8 password when srpPrepareClientX builds
   * the inner hash input.
   */
  static byte srpSeparator = 58;
  static {
    // Fills each prime table from its encoded constant; the count passed equals the length of the
    // array declared above.
    ArrayHelper.loadBytes(128, "", TSRPPrimes_1024);
    ArrayHelper.loadBytes(192, "", TSRPPrimes_1536);
    ArrayHelper.loadBytes(256, "", TSRPPrimes_2048);
    ArrayHelper.loadBytes(384, "", TSRPPrimes_3072);
    ArrayHelper.loadBytes(512, "", TSRPPrimes_4096);
    ArrayHelper.loadBytes(768, "", TSRPPrimes_6144);
    ArrayHelper.loadBytes(1024, "", TSRPPrimes_8192);
  }
  /**
   * Computes the multiplier into k[0]. In the hashing branch it is H(x || n padded to x's width),
   * reduced mod x; the other branches set k directly from constant text. srpGetClientKey passes
   * the modulus as x and the generator as n.
   */
  public static void genMulty(TLInt x, TLInt n, String verMode, TLInt k[]) {
    // Working buffer, released in finally even if hashing throws.
    byte[] s = new byte[0];
    try {
      if (verMode.equals("")) {
        SBMath.lInit(k, "");
      }
      else if (verMode.equals("")) {
        SBMath.lInit(k, "");
      }
      else if (verMode.equals("") || verMode.equals("")) {
        // Text form of x with leading '0' characters dropped, then brought to an even length,
        // because stringToBinary packs two characters into each byte.
        String nstr = SBMath.lToStr(x);
        while ((nstr != null && (nstr.length() > 0) && nstr.charAt(0) == 48)) nstr = SBStrUtils.stringSubstring(nstr, 2, nstr.length());
        if ((nstr == null || (nstr.length() == 0))) nstr = "";
        if (odd(nstr == null ? 0 : nstr.length())) nstr = "" + nstr;
        // The generator text is widened until it is as long as x's text, so both halves of the
        // hash input have the modulus width.
        String bstr = SBMath.lToStr(n);
        while ((bstr != null && (bstr.length() > 0) && bstr.charAt(0) == 48)) bstr = SBStrUtils.stringSubstring(bstr, 2, bstr.length());
        while ((nstr == null ? 0 : nstr.length()) > (bstr == null ? 0 : bstr.length())) bstr = "" + bstr;
        String tmpstr = nstr + bstr;
        // The byte count is half the character count; for example, 256 characters give 128 bytes.
        int size = (tmpstr == null ? 0 : tmpstr.length()) >>> 1;
        s = (byte[]) ArrayHelper.resizeArray(s, new byte[size], false, true);
        SBBufferUtils.stringToBinary(tmpstr, s, new int[]{size});
        // Uses the same hash algorithm identifier as every other hashing step in this class, so k,
        // u and x share one digest type.
        TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        hash.update(s, 0, s != null ? s.length : 0);
        s = hash.finish();
        SBUtils.freeAndNil(new Object[]{hash});
        // The digest, read as a number, is reduced modulo x, so k ends up in the range [0, x).
        SBMath.lInit(k, SBBufferUtils.binaryToString(s));
        SBMath.lModEx(k[0], x, k);
      }
      else {
        SBMath.lInit(k, "");
      }
    }
    finally {
      SBUtils.releaseArray(new byte[][]{s});
    }
  }
  /**
   * Computes the scrambler u = H(A || B) into k[0] from the text forms of a and b. verMode decides
   * whether each value is evened out, whether a is widened to n's width and b to a's, whether a is
   * replaced before hashing, and whether u keeps the whole digest or only a short slice of it.
   */
  public static void srpGetU(TLInt n, TLInt a, TLInt b, String verMode, TLInt k[]) {
    // Evaluated once because a and b follow the same padding choice.
    final boolean padByModulus = (verMode.equals("") || verMode.equals(""));
    byte[] s = new byte[0];
    try {
      String nstr = SBMath.lToStr(n);
      while ((nstr != null && (nstr.length() > 0) && nstr.charAt(0) == 48)) nstr = SBStrUtils.stringSubstring(nstr, 2, nstr.length());
      if ((nstr == null || (nstr.length() == 0))) nstr = "";
      if (odd(nstr == null ? 0 : nstr.length())) nstr = "" + nstr;
      // p is the zero-stripped, even length of n's text, which is the width a is widened to.
      int p = nstr == null ? 0 : nstr.length();
      String astr = SBMath.lToStr(a);
      while ((astr != null && (astr.length() > 0) && astr.charAt(0) == 48)) astr = SBStrUtils.stringSubstring(astr, 2, astr.length());
      if ((astr == null || (astr.length() == 0))) astr = "";
      if (padByModulus && odd(astr == null ? 0 : astr.length())) astr = "" + astr;
      if ((verMode.equals("") || verMode.equals(""))) {
        while ((astr == null ? 0 : astr.length()) < p) astr = "" + astr;
      }
      String bstr = SBMath.lToStr(b);
      while ((bstr != null && (bstr.length() > 0) && bstr.charAt(0) == 48)) bstr = SBStrUtils.stringSubstring(bstr, 2, bstr.length());
      if ((bstr == null || (bstr.length() == 0))) bstr = "";
      if (padByModulus && odd(bstr == null ? 0 : bstr.length())) bstr = "" + bstr;
      if ((verMode.equals("") || verMode.equals(""))) {
        while ((bstr == null ? 0 : bstr.length()) < (astr == null ? 0 : astr.length())) bstr = "" + bstr;
      }
      if (verMode.equals("")) {
        astr = "";
      }
      String tmpstr = astr + bstr;
      int size = (tmpstr == null ? 0 : tmpstr.length()) >>> 1;
      s = (byte[]) ArrayHelper.resizeArray(s, new byte[size], false, true);
      SBBufferUtils.stringToBinary(tmpstr, s, new int[]{size});
      TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      hash.update(s, 0, s != null ? s.length : 0);
      s = hash.finish();
      // The digest is turned back into text so lInit can parse it; from here on, nstr no longer
      // holds n.
      nstr = SBBufferUtils.binaryToString(s);
      SBUtils.freeAndNil(new Object[]{hash});
      // The digest text is evened out before parsing, the same way the inputs were.
      if (odd(nstr == null ? 0 : nstr.length())) nstr = "" + nstr;
      // One mode parses the whole digest text; the other keeps only a short leading substring, so
      // u is much smaller.
      if (!verMode.equals("")) SBMath.lInit(k, nstr);
      else SBMath.lInit(k, SBStrUtils.stringSubstring(nstr, 1, 4));
    }
    finally {
      SBUtils.releaseArray(new byte[][]{s});
    }
  }
  /**
   * Tests the lowest bit; this also works for negative values, since -3 has its low bit set in
   * two's complement.
   */
  public static boolean odd(int v) {
    return (v & 0x01) == 0x01;
  }
  /**
   * Loads s into a by turning the bytes into text and letting lInit parse that text.
   */
  public static void lInitBytes(TLInt a, byte[] s) {
    SBMath.lInit(new TLInt[]{a}, SBBufferUtils.binaryToString(s));
  }
  /**
   * Converts a to bytes through its text form; (length + 1) / 2 rounds up, so an odd-length string
   * still fits, e.g. 5 characters need 3 bytes.
   */
  public static byte[] lIntToBytes(TLInt a) {
    byte[] result = new byte[0];
    String str = SBMath.lToStr(a);
    int size = ((str == null ? 0 : str.length()) + 1) >>> 1;
    result = (byte[]) ArrayHelper.resizeArray(result, new byte[size], false, true);
    SBBufferUtils.stringToBinary(SBMath.lToStr(a), result, new int[]{size});
    return result;
  }
  /**
   * Returns the verifier v = g^x mod N, where x comes from srpPrepareClientX and N and g are
   * loaded from the given byte arrays.
   */
  public static byte[] srpGenerateVerifier(String userName, String password, byte[] aModulus, byte[] aGenerator, byte[] salt) {
    byte[] result = new byte[0];
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt x = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt modulus = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt generator = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt verifier = ref[0];
    try {
      ref = new TLInt[]{x};
      srpPrepareClientX(userName, password, salt, ref);
      x = ref[0];
      ref = new TLInt[]{modulus};
      SBMath.pointerToLInt(ref, aModulus, aModulus != null ? aModulus.length : 0);
      modulus = ref[0];
      ref = new TLInt[]{generator};
      SBMath.pointerToLInt(ref, aGenerator, aGenerator != null ? aGenerator.length : 0);
      generator = ref[0];
      ref = new TLInt[]{verifier};
      SBMath.lmModPower(generator, x, modulus, ref, new TSBMathProgressFunc(), null, false);
      verifier = ref[0];
      // Allocates four bytes per unit that lLength reports; lIntToPointer then reports in rbl[0]
      // how many bytes it wrote, and only that prefix is cloned into the result.
      int size = SBMath.lLength(verifier) * 4;
      result = (byte[]) ArrayHelper.resizeArray(result, new byte[size], false, true);
      byte[][] rb = {result};
      int[] rbl = {size};
      SBMath.lIntToPointer(verifier, rb, rbl);
      result = rb[0];
      // The clone is taken before finally releases the working buffer, so the caller's copy
      // survives the release.
      return SBBufferUtils.cloneArray(result, 0, rbl[0]);
    }
    finally {
      // All four temporaries are destroyed whether or not a step throws.
      SBUtils.releaseArray(new byte[][]{result});
      SBMath.lDestroy(new TLInt[]{x});
      SBMath.lDestroy(new TLInt[]{modulus});
      SBMath.lDestroy(new TLInt[]{generator});
      SBMath.lDestroy(new TLInt[]{verifier});
    }
  }
  /**
   * Fills in A, U and K when each is still zero or when ForceGeneration is set. Order matters: U
   * is hashed from A and B, so A is produced first, and B must already be in Ctx.
   */
  public static void srpPrepareClientParamsTLS(TSRPContext Ctx, boolean ForceGeneration) {
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    // A freshly created TLInt serves as the zero value for comparison; it is destroyed in finally.
    TLInt zero = ref[0];
    try {
      if (SBMath.lEqual(Ctx.A, zero) || ForceGeneration) srpGetA(Ctx);
      if (SBMath.lEqual(Ctx.U, zero) || ForceGeneration) {
        TLInt[] uRef = {Ctx.U};
        srpGetUTLS(Ctx.A, Ctx.B, Ctx.N, uRef);
        Ctx.U = uRef[0];
      }
      if (SBMath.lEqual(Ctx.K, zero) || ForceGeneration) srpGetK(Ctx);
    }
    finally {
      SBMath.lDestroy(new TLInt[]{zero});
    }
  }
  /**
   * Computes the client secret S = (B - k*g^x)^(a + u*x) mod N after forcing A, U and K to be
   * regenerated. N, G, X and B must already be set in Ctx.
   */
  public static void srpPrepareClientKeyTLS(TSRPContext Ctx) {
    srpPrepareClientParamsTLS(Ctx, true);
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpGXV = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpKGXV = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpBKGXV = ref[0];
    try {
      ref = new TLInt[]{tmpGXV};
      // tmpGXV becomes g^x mod N, and after the multiply and reduction it holds k*g^x mod N; the
      // three temporaries are reused for different values below.
      SBMath.lmModPower(Ctx.G, Ctx.X, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
      tmpGXV = ref[0];
      ref = new TLInt[]{tmpKGXV};
      SBMath.lMult(tmpGXV, Ctx.K, ref);
      tmpKGXV = ref[0];
      ref = new TLInt[]{tmpGXV};
      SBMath.lModEx(tmpKGXV, Ctx.N, ref);
      tmpGXV = ref[0];
      // The subtraction must not go negative, so when B is not larger than k*g^x mod N, N is added
      // first. Example: N = 23, B = 5 and k*g^x mod N = 10 give (5 + 23 - 10) mod 23 = 18, the
      // same residue as 5 - 10.
      if (!(SBMath.lGreater(Ctx.B, tmpGXV))) {
        ref = new TLInt[]{tmpKGXV};
        SBMath.lAdd(Ctx.B, Ctx.N, ref);
        tmpKGXV = ref[0];
        ref = new TLInt[]{tmpBKGXV};
        SBMath.lSub(tmpKGXV, tmpGXV, ref);
        tmpBKGXV = ref[0];
        ref = new TLInt[]{tmpGXV};
        SBMath.lModEx(tmpBKGXV, Ctx.N, ref);
        tmpGXV = ref[0];
      }
      else {
        ref = new TLInt[]{tmpKGXV};
        SBMath.lSub(Ctx.B, tmpGXV, ref);
        tmpKGXV = ref[0];
        ref = new TLInt[]{tmpGXV};
        SBMath.lModEx(tmpKGXV, Ctx.N, ref);
        tmpGXV = ref[0];
      }
      // The exponent a + u*x is passed to lmModPower without reduction.
      ref = new TLInt[]{tmpBKGXV};
      SBMath.lMult(Ctx.U, Ctx.X, ref);
      tmpBKGXV = ref[0];
      ref = new TLInt[]{tmpKGXV};
      SBMath.lAdd(Ctx.A_Small, tmpBKGXV, ref);
      tmpKGXV = ref[0];
      ref = new TLInt[]{Ctx.S};
      SBMath.lmModPower(tmpGXV, tmpKGXV, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
      Ctx.S = ref[0];
    }
    finally {
      SBMath.lDestroy(new TLInt[]{tmpGXV});
      SBMath.lDestroy(new TLInt[]{tmpKGXV});
      SBMath.lDestroy(new TLInt[]{tmpBKGXV});
    }
  }
  /**
   * Derives x = H(salt || H(UTF-8 user name || separator || UTF-8 password)) into x[0]. Each
   * intermediate buffer is released once the next one is built, and each hash object is freed even
   * if hashing throws.
   */
  public static void srpPrepareClientX(String UserName, String UserPassword, byte[] salt, TLInt x[]) {
    byte[] fb = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBStrUtils.strToUTF8(UserName), (byte)srpSeparator), SBStrUtils.strToUTF8(UserPassword));
    TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
    byte[] digest;
    try {
      hash.update(fb, 0, fb != null ? fb.length : 0);
      digest = hash.finish();
    }
    finally {
      SBUtils.freeAndNil(new Object[]{hash});
    }
    SBUtils.releaseArray(new byte[][]{fb});
    // The salt is placed in front of the inner digest to form the outer hash input.
    fb = SBBufferUtils.sbConcatArrays(salt, digest);
    SBUtils.releaseArray(new byte[][]{digest});
    hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
    try {
      hash.update(fb, 0, fb != null ? fb.length : 0);
      digest = hash.finish();
    }
    finally {
      SBUtils.freeAndNil(new Object[]{hash});
    }
    SBUtils.releaseArray(new byte[][]{fb});
    SBMath.pointerToLInt(x, digest, digest != null ? digest.length : 0);
    SBUtils.releaseArray(new byte[][]{digest});
  }
  /**
   * Computes the server secret S = (v^u * A)^b mod N. It recomputes U from A and B first so that U
   * matches what the client hashed. V, A, B, B_Small and N must already be in Ctx.
   */
  public static void srpPrepareServerKeyTLS(TSRPContext Ctx) {
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpVUA = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpVUA_A = ref[0];
    try {
      ref = new TLInt[]{Ctx.U};
      srpGetUTLS(Ctx.A, Ctx.B, Ctx.N, ref);
      Ctx.U = ref[0];
      ref = new TLInt[]{tmpVUA};
      SBMath.lmModPower(Ctx.V, Ctx.U, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
      tmpVUA = ref[0];
      ref = new TLInt[]{tmpVUA_A};
      // The product is not reduced before the final power; the result mod N is the same either
      // way.
      SBMath.lMult(tmpVUA, Ctx.A, ref);
      tmpVUA_A = ref[0];
      ref = new TLInt[]{Ctx.S};
      SBMath.lmModPower(tmpVUA_A, Ctx.B_Small, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
      Ctx.S = ref[0];
    }
    finally {
      SBMath.lDestroy(new TLInt[]{tmpVUA});
      SBMath.lDestroy(new TLInt[]{tmpVUA_A});
    }
  }
  /**
   * On the server only K is needed before B can be computed; K is recomputed when it is zero or
   * when forced.
   */
  public static void srpPrepareServerPreKeyParamsTLS(TSRPContext Ctx, boolean ForceGeneration) {
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt zero = ref[0];
    try {
      if (SBMath.lEqual(Ctx.K, zero) || ForceGeneration) srpGetK(Ctx);
    }
    finally {
      SBMath.lDestroy(new TLInt[]{zero});
    }
  }
  /**
   * Forces K to be recomputed, then calls srpGetB, whose computation uses K, V, G and N.
   */
  public static void srpPrepareServerPreKeyTLS(TSRPContext Ctx) {
    srpPrepareServerPreKeyParamsTLS(Ctx, true);
    srpGetB(Ctx);
  }
  /**
   * Draws a secret exponent with lGenerate (size argument 16) and raises G to it modulo N. Both
   * results are written to the fields of tmpCtx, the object passed to Ctx.fpcDeepCopy.
   */
  public static void srpGetA(TSRPContext Ctx) {
    TSRPContext tmpCtx = new TSRPContext();
    Ctx.fpcDeepCopy(tmpCtx);
    TLInt[] ref = {tmpCtx.A_Small};
    SBMath.lGenerate(ref, 16);
    tmpCtx.A_Small = ref[0];
    ref = new TLInt[]{tmpCtx.A};
    SBMath.lmModPower(tmpCtx.G, tmpCtx.A_Small, tmpCtx.N, ref, new TSBMathProgressFunc(), null, false);
    tmpCtx.A = ref[0];
  }
  /**
   * Draws a secret exponent b and computes B = (g^b + k*v) mod N, writing b and B into the fields
   * of tmpCtx, the object passed to Ctx.fpcDeepCopy; the three temporaries are destroyed in
   * finally.
   */
  public static void srpGetB(TSRPContext Ctx) {
    TSRPContext tmpCtx = new TSRPContext();
    Ctx.fpcDeepCopy(tmpCtx);
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpGB = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpKV = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpKVGB = ref[0];
    try {
      ref = new TLInt[]{tmpCtx.B_Small};
      SBMath.lGenerate(ref, 16);
      tmpCtx.B_Small = ref[0];
      ref = new TLInt[]{tmpGB};
      SBMath.lmModPower(tmpCtx.G, tmpCtx.B_Small, tmpCtx.N, ref, new TSBMathProgressFunc(), null, false);
      tmpGB = ref[0];
      ref = new TLInt[]{tmpKV};
      SBMath.lMult(tmpCtx.K, tmpCtx.V, ref);
      tmpKV = ref[0];
      ref = new TLInt[]{tmpKVGB};
      // The sum can exceed N because k*v is not reduced; lModEx then brings B into the range [0,
      // N).
      SBMath.lAdd(tmpGB, tmpKV, ref);
      tmpKVGB = ref[0];
      ref = new TLInt[]{tmpCtx.B};
      SBMath.lModEx(tmpKVGB, tmpCtx.N, ref);
      tmpCtx.B = ref[0];
    }
    finally {
      SBMath.lDestroy(new TLInt[]{tmpGB});
      SBMath.lDestroy(new TLInt[]{tmpKV});
      SBMath.lDestroy(new TLInt[]{tmpKVGB});
    }
  }
  /**
   * Computes the client secret with the text-based helpers: k from genMulty, u from srpGetU, then
   * S = (B + k*N - k*g^x)^(u*x + a) mod N. The temporaries change roles as it goes: gnmodGxv
   * starts as g^x mod N and ends as the base, while tmpx holds k, then B + k*N, then u, then the
   * exponent.
   */
  public static void srpGetClientKey(TSRPContext Ctx) {
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt gnmodGxv = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt pkgxvmgxv = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt tmpx = ref[0];
    ref = new TLInt[]{gnmodGxv};
    SBMath.lmModPower(Ctx.G, Ctx.X, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
    gnmodGxv = ref[0];
    ref = new TLInt[]{tmpx};
    genMulty(Ctx.N, Ctx.G, "", ref);
    tmpx = ref[0];
    ref = new TLInt[]{pkgxvmgxv};
    SBMath.lMult(gnmodGxv, tmpx, ref);
    pkgxvmgxv = ref[0];
    ref = new TLInt[]{gnmodGxv};
    // Adding k*N keeps the subtraction non-negative. Since g^x mod N < N, k*(g^x mod N) < k*N.
    // Example: N = 23, k = 3, g^x mod N = 10, B = 5 give 5 + 69 - 30 = 44, and 44 mod 23 = 21,
    // which equals (5 - 30) mod 23.
    SBMath.lMult(Ctx.N, tmpx, ref);
    gnmodGxv = ref[0];
    ref = new TLInt[]{tmpx};
    SBMath.lAdd(Ctx.B, gnmodGxv, ref);
    tmpx = ref[0];
    ref = new TLInt[]{gnmodGxv};
    SBMath.lSub(tmpx, pkgxvmgxv, ref);
    gnmodGxv = ref[0];
    ref = new TLInt[]{pkgxvmgxv};
    SBMath.lModEx(gnmodGxv, Ctx.N, ref);
    pkgxvmgxv = ref[0];
    ref = new TLInt[]{gnmodGxv};
    SBMath.lCopy(ref, pkgxvmgxv);
    gnmodGxv = ref[0];
    ref = new TLInt[]{tmpx};
    // u is recomputed here from N, A and B instead of being read from Ctx.U, which stays as it
    // was.
    srpGetU(Ctx.N, Ctx.A, Ctx.B, "", ref);
    tmpx = ref[0];
    ref = new TLInt[]{pkgxvmgxv};
    SBMath.lMult(Ctx.X, tmpx, ref);
    pkgxvmgxv = ref[0];
    ref = new TLInt[]{tmpx};
    SBMath.lAdd(pkgxvmgxv, Ctx.A_Small, ref);
    tmpx = ref[0];
    SBMath.lToStr(tmpx);
    ref = new TLInt[]{Ctx.S};
    SBMath.lmModPower(gnmodGxv, tmpx, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
    Ctx.S = ref[0];
  }
  /**
   * Server counterpart of srpGetClientKey: it updates Ctx.U through srpGetU, then computes S =
   * ((v^u mod N) * A mod N)^b mod N.
   */
  public static void srpGetServerKey(TSRPContext Ctx) {
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt VuA = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    TLInt VuAb = ref[0];
    ref = new TLInt[]{Ctx.U};
    srpGetU(Ctx.N, Ctx.A, Ctx.B, "", ref);
    Ctx.U = ref[0];
    ref = new TLInt[]{VuA};
    SBMath.lmModPower(Ctx.V, Ctx.U, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
    VuA = ref[0];
    ref = new TLInt[]{VuAb};
    SBMath.lMult(VuA, Ctx.A, ref);
    VuAb = ref[0];
    ref = new TLInt[]{VuA};
    // Reducing the product keeps the base below N before the last exponentiation.
    SBMath.lModEx(VuAb, Ctx.N, ref);
    VuA = ref[0];
    ref = new TLInt[]{Ctx.S};
    SBMath.lmModPower(VuA, Ctx.B_Small, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
    Ctx.S = ref[0];
  }
  public static void srpGetNewServerData(String DBConnectionString, String ADOProvider, TSBSRPCredentialPrimeLen PrimeLength, byte[][] aModulus, byte[][] aGenerator, byte[][] Salt, byte[][] Verifier) {
  }
  /**
   * TLS-style scrambler: u = H(PAD(A) || PAD(B)), where both values are left-padded with zero
   * bytes to N's byte length, so any leading zero bytes take part in the hash. Example: with a
   * 128-byte N and a 127-byte A, one zero byte goes in front of A.
   */
  public static void srpGetUTLS(TLInt A, TLInt B, TLInt N, TLInt k[]) {
    byte[] s = SBUtils.emptyArray();
    byte[] NStr = srpLIntToBytesImplicit(N), AStr = srpLIntToBytesPAD(A, NStr != null ? NStr.length : 0), BStr = srpLIntToBytesPAD(B, NStr != null ? NStr.length : 0);
    byte[] fb = SBBufferUtils.sbConcatArrays(AStr, BStr);
    try {
      TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      try {
        hash.update(fb, 0, fb != null ? fb.length : 0);
        s = hash.finish();
      }
      finally {
        SBUtils.freeAndNil(new Object[]{hash});
      }
      // The digest is loaded into k[0]; every byte array, including the digest, is released in
      // finally.
      SBMath.pointerToLInt(k, s, s != null ? s.length : 0);
    }
    finally {
      SBUtils.releaseArray(new byte[][]{NStr});
      SBUtils.releaseArray(new byte[][]{AStr});
      SBUtils.releaseArray(new byte[][]{BStr});
      SBUtils.releaseArray(new byte[][]{fb});
      SBUtils.releaseArray(new byte[][]{s});
    }
  }
  /**
   * Allocates four bytes per unit that lLength reports, lets lIntToPointerTrunc write the value
   * and report its real length in rbl[0], then shrinks the array to that length.
   */
  public static byte[] srpLIntToBytesImplicit(TLInt a) {
    byte[] b = new byte[0];
    int size = SBMath.lLength(a) * 4;
    b = (byte[]) ArrayHelper.resizeArray(b, new byte[size], false, true);
    byte[][] rb = {b};
    int[] rbl = {size};
    SBMath.lIntToPointerTrunc(a, rb, rbl);
    b = (byte[]) ArrayHelper.resizeArray(rb[0], new byte[rbl[0]], false, true);
    return b;
  }
  /**
   * Left-pads a's bytes with zeros up to size; if a already needs size bytes or more, its bytes
   * come back neither padded nor cut. Example: size 4 and value bytes 01 02 03 give 00 01 02 03.
   */
  public static byte[] srpLIntToBytesPAD(TLInt a, int size) {
    byte[] b = srpLIntToBytesImplicit(a);
    int padLength = size - (b != null ? b.length : 0);
    if (padLength > 0) {
      byte[] dataPAD = new byte[0];
      dataPAD = (byte[]) ArrayHelper.resizeArray(dataPAD, new byte[padLength], false, true);
      SBBufferUtils.fillChar(dataPAD, 0, (byte) ((dataPAD != null ? dataPAD.length : 0) & 0xff), 0);
      b = SBBufferUtils.sbConcatArrays(dataPAD, b);
    }
    return b;
  }
  /**
   * Releases the salt and destroys the same eleven TLInt fields that srpInitContext creates,
   * storing back whatever reference each release call leaves in its one-element array.
   */
  public static void srpDestroyContext(TSRPContext s) {
    byte[][] salt = {s.Salt};
    SBUtils.releaseArray(salt);
    s.Salt = salt[0];
    TLInt[] ref = {s.N};
    SBMath.lDestroy(ref);
    s.N = ref[0];
    ref = new TLInt[]{s.G};
    SBMath.lDestroy(ref);
    s.G = ref[0];
    ref = new TLInt[]{s.X};
    SBMath.lDestroy(ref);
    s.X = ref[0];
    ref = new TLInt[]{s.A};
    SBMath.lDestroy(ref);
    s.A = ref[0];
    ref = new TLInt[]{s.K};
    SBMath.lDestroy(ref);
    s.K = ref[0];
    ref = new TLInt[]{s.A_Small};
    SBMath.lDestroy(ref);
    s.A_Small = ref[0];
    ref = new TLInt[]{s.B};
    SBMath.lDestroy(ref);
    s.B = ref[0];
    ref = new TLInt[]{s.B_Small};
    SBMath.lDestroy(ref);
    s.B_Small = ref[0];
    ref = new TLInt[]{s.V};
    SBMath.lDestroy(ref);
    s.V = ref[0];
    ref = new TLInt[]{s.U};
    SBMath.lDestroy(ref);
    s.U = ref[0];
    ref = new TLInt[]{s.S};
    SBMath.lDestroy(ref);
    s.S = ref[0];
  }
  /**
   * Gives every TLInt field a freshly created value and the salt an empty array, then marks the
   * context initialized; call this before any routine that reads the context.
   */
  public static void srpInitContext(TSRPContext s) {
    s.Salt = new byte[0];
    TLInt[] ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.N = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.G = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.X = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.A = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.K = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.A_Small = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.B = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.B_Small = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.V = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.U = ref[0];
    ref = new TLInt[1];
    SBMath.lCreate(ref);
    s.S = ref[0];
    s.Initialized = true;
  }
  /**
   * Sets up the server in one pass, writing straight into Ctx: K = H(N || G widened to N's text
   * width) mod N, a fresh b, and B = (k*v + g^b) mod N. V, G and N must be set first.
   */
  public static void srpServerInit(TSRPContext Ctx) {
    byte[] fb = new byte[0];
    try {
      // Leading '0' characters are stripped and the text is evened out, so each pair of characters
      // maps to one byte.
      String tmpstr = SBMath.lToStr(Ctx.N);
      while ((tmpstr != null && (tmpstr.length() > 0) && tmpstr.charAt(0) == 48)) {
        tmpstr = SBStrUtils.stringSubstring(tmpstr, 2, tmpstr.length());
      }
      if ((tmpstr == null || (tmpstr.length() == 0))) {
        tmpstr = "";
      }
      if (odd(tmpstr == null ? 0 : tmpstr.length())) {
        tmpstr = "" + tmpstr;
      }
      String bstr = SBMath.lToStr(Ctx.G);
      while ((bstr != null && (bstr.length() > 0) && bstr.charAt(0) == 48)) {
        bstr = SBStrUtils.stringSubstring(bstr, 2, bstr.length());
      }
      while ((tmpstr == null ? 0 : tmpstr.length()) > (bstr == null ? 0 : bstr.length())) {
        bstr = "" + bstr;
      }
      tmpstr = tmpstr + bstr;
      int size = (tmpstr == null ? 0 : tmpstr.length()) >>> 1;
      fb = (byte[]) ArrayHelper.resizeArray(fb, new byte[size], false, true);
      SBBufferUtils.stringToBinary(tmpstr, fb, new int[]{size});
      TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      hash.update(fb, 0, fb != null ? fb.length : 0);
      fb = hash.finish();
      tmpstr = SBBufferUtils.binaryToString(fb);
      SBUtils.freeAndNil(new Object[]{hash});
      TLInt[] ref = {Ctx.K};
      SBMath.lInit(ref, tmpstr);
      Ctx.K = ref[0];
      ref = new TLInt[]{Ctx.K};
      // This reduction keeps K below N, whereas srpGetK stores the raw digest.
      SBMath.lModEx(Ctx.K, Ctx.N, ref);
      Ctx.K = ref[0];
      ref = new TLInt[]{Ctx.B_Small};
      SBMath.lGenerate(ref, 16);
      Ctx.B_Small = ref[0];
      ref = new TLInt[1];
      SBMath.lCreate(ref);
      TLInt tmpKV = ref[0];
      ref = new TLInt[1];
      SBMath.lCreate(ref);
      TLInt tmpGB = ref[0];
      ref = new TLInt[]{tmpKV};
      SBMath.lMult(Ctx.V, Ctx.K, ref);
      tmpKV = ref[0];
      ref = new TLInt[]{tmpGB};
      SBMath.lmModPower(Ctx.G, Ctx.B_Small, Ctx.N, ref, new TSBMathProgressFunc(), null, false);
      tmpGB = ref[0];
      ref = new TLInt[]{Ctx.B};
      SBMath.lAdd(tmpKV, tmpGB, ref);
      Ctx.B = ref[0];
      ref = new TLInt[]{Ctx.B};
      // B is reduced after the sum because k*v was not reduced.
      SBMath.lModEx(Ctx.B, Ctx.N, ref);
      Ctx.B = ref[0];
    }
    finally {
      SBUtils.releaseArray(new byte[][]{fb});
    }
  }
  /**
   * Computes K = H(N's bytes || G left-padded to N's byte length) and stores it in Ctx.K; N and G
   * are read from the object passed to Ctx.fpcDeepCopy.
   */
  public static void srpGetK(TSRPContext Ctx) {
    TSRPContext tmpCtx = new TSRPContext();
    Ctx.fpcDeepCopy(tmpCtx);
    byte[] NStr = srpLIntToBytesImplicit(tmpCtx.N);
    byte[] GStr = srpLIntToBytesPAD(tmpCtx.G, NStr != null ? NStr.length : 0);
    byte[] fb = SBBufferUtils.sbConcatArrays(NStr, GStr);
    byte[] s = SBUtils.emptyArray();
    try {
      TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      try {
        hash.update(fb, 0, fb != null ? fb.length : 0);
        s = hash.finish();
      }
      finally {
        SBUtils.freeAndNil(new Object[]{hash});
      }
      TLInt[] ref = {tmpCtx.K};
      // This overload of pointerToLInt takes a start offset, here 0, so the whole digest becomes
      // K.
      SBMath.pointerToLInt(ref, s, 0, s != null ? s.length : 0);
      Ctx.K = ref[0];
    }
    finally {
      SBUtils.releaseArray(new byte[][]{NStr});
      SBUtils.releaseArray(new byte[][]{GStr});
      SBUtils.releaseArray(new byte[][]{fb});
      SBUtils.releaseArray(new byte[][]{s});
    }
  }
}
