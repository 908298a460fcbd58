/*
 * Computes a keyed authentication tag of 4, 8, 12 or 16 bytes for a message, either in one call
 * (calculate) or incrementally (update, then final_). A key of up to 16 bytes is expanded by SBAES
 * into 44 words, from which pdf_Init keys the nonce-based mask and uhash_Init derives the NH,
 * polynomial and inner-product keys held in fHash. Message bytes pass through NH in 1024-byte
 * blocks, each completed block is folded in by poly_Hash, and the result is reduced by ip_Long, or
 * by ip_Short when the whole message fits in one block. pdf_gen_XOR then mixes the nonce into the
 * tag. Msg_Len and the NH state carry over between update calls until final_ or reset clears them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElUMAC extends DestructibleObject
{
  /**
   * Tag length in bytes; initialize_UMAC accepts only 4, 8, 12 or 16.
   */
  protected int fOutputLen = 0;
  /**
   * Number of parallel hash streams, one per 4 tag bytes (1 to 4); it sets the size of every
   * per-stream array in init_Members.
   */
  protected int fStreams = 0;
  protected TUHASHContext fHash = null;
  protected TPDFContext fPDF;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElUMAC()
  {
    super();
    this.fHash = new TUHASHContext();
    this.fPDF = new TPDFContext();
  }

  /**
   * Builds the key from the low 8 bits of each of the first 16 chars; characters past the
   * sixteenth are ignored.
   */
  public TElUMAC(String key, int OutputLen)
  {
    super();
    byte[] kb = new byte[0];
    int len = 0;
    int i = 0;
    this.fHash = new TUHASHContext();
    this.fPDF = new TPDFContext();
    if (key == null)
      len = 0;
    else
      len = key.length();
    if (len > 16)
      len = 16;
    // kb is sized to the clamped length, so a shorter key gives a shorter array that
    // initialize_UMAC zero-pads to 16 bytes.
    kb = (byte[])(ArrayHelper.resize(kb, new byte[len], false, true));
    obnorix.Base.SBUMAC.clear_Array(kb);
    if (len >= 1)
    {
      i = 0;
      do
      {
        kb[i] = (byte)((char)key.charAt(i) & 0xff);
        if (len <= i + 1)
          break;
        i = i + 1;
      }
      while (true);
    }
    initialize_UMAC(kb, OutputLen);
  }

  /**
   * The key array goes to initialize_UMAC unchanged; only its first 16 bytes are used there.
   */
  public TElUMAC(byte[] key, int OutputLen)
  {
    this.fHash = new TUHASHContext();
    this.fPDF = new TPDFContext();
    initialize_UMAC(key, OutputLen);
  }

  /**
   * Adds nuBytes of the caller's buffer, starting at StartIndex + localIndex, to the NH state;
   * Msg_Len is kept in step here, so every byte fed this way is counted exactly once.
   */
  public static final void updateNh(UmacUpdateVars vars, int localIndex, int nuBytes)
  {
    obnorix.Base.SBUMAC.nh_Update(vars.self.fHash.Hash, vars.In_Buf, localIndex + vars.StartIndex, nuBytes, vars.self.fOutputLen);
    vars.self.fHash.Msg_Len = vars.self.fHash.Msg_Len + nuBytes;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * One-shot tag over aData; it resets first, so anything fed through update beforehand is
   * discarded, and Msg_Len is not advanced by this path.
   */
  public final void calculate(byte[] aData, int _aData_ofs, int aDataLen, byte[] nonce, byte[][] result)
  {
    byte[] mem_chunk = null;
    byte[] nh_result = null;
    int nh_chunks_len = 0;
    int offset = 0;
    result[0] = null;
    mem_chunk = new byte[0];
    nh_result = new byte[0];
    this.reset();
    result[0] = (byte[])(ArrayHelper.resize(result[0], new byte[this.fOutputLen], false, true));
    mem_chunk = (byte[])(ArrayHelper.resize(mem_chunk, new byte[1024], false, true));
    // Holds 8 bytes per stream of NH output, e.g. 32 bytes for a 16-byte tag.
    nh_result = (byte[])(ArrayHelper.resize(nh_result, new byte[this.fStreams << 3], false, true));
    // unsigned comparison: aDataLen > 1024
    if ((aDataLen ^ 0x80000000) > -2147482624L)
    {
      offset = 0;
      do
      {
        // Once fewer than 1024 bytes remain, the tail is finished; a length that is an exact
        // multiple of 1024 reaches here with 0 left and skips straight to ip_Long.
        if ((aDataLen ^ 0x80000000) < -2147482624L)
        {
          // hash the remaining partial chunk, zero-padded to a multiple of 32 bytes
          if ((aDataLen ^ 0x80000000) > Integer.MIN_VALUE)
          {
            // Rounds up to a multiple of 32, e.g. 452 remaining bytes give 480, and the 28 extra
            // bytes of mem_chunk are zeroed before NH reads them.
            nh_chunks_len = (aDataLen + 32 - 1) & ~(32 - 1);
            obnorix.Base.SBBufferUtils.sbMove(aData, _aData_ofs + offset, mem_chunk, 0, aDataLen);
            obnorix.Base.SBUMAC.clear_Array(mem_chunk, aDataLen, nh_chunks_len - aDataLen);
            byte[][] nh_ref = new byte[1][];
            ArrayHelper.ensure(nh_ref, 0);
            nh_ref[0] = nh_result;
            obnorix.Base.SBUMAC.nh(this.fHash.Hash, mem_chunk, 0, nh_chunks_len, aDataLen, nh_ref, this.fOutputLen);
            nh_result = nh_ref[0];
            byte[][] poly_ref = new byte[1][];
            ArrayHelper.ensure(poly_ref, 0);
            poly_ref[0] = nh_result;
            obnorix.Base.SBUMAC.poly_Hash(this.fHash, poly_ref, this.fStreams);
            nh_result = poly_ref[0];
          }
          byte[][] result_ref = new byte[1][];
          ArrayHelper.ensure(result_ref, 0);
          result_ref[0] = result[0];
          obnorix.Base.SBUMAC.ip_Long(this.fHash, result_ref, this.fStreams);
          result[0] = result_ref[0];
          break;
        }
        byte[][] nh_ref = new byte[1][];
        ArrayHelper.ensure(nh_ref, 0);
        nh_ref[0] = nh_result;
        // Full blocks are hashed in place from aData without copying; e.g. 2500 bytes take two
        // full blocks here, then a 452-byte tail.
        obnorix.Base.SBUMAC.nh(this.fHash.Hash, aData, _aData_ofs + offset, 1024, 1024, nh_ref, this.fOutputLen);
        nh_result = nh_ref[0];
        byte[][] poly_ref = new byte[1][];
        ArrayHelper.ensure(poly_ref, 0);
        poly_ref[0] = nh_result;
        obnorix.Base.SBUMAC.poly_Hash(this.fHash, poly_ref, this.fStreams);
        nh_result = poly_ref[0];
        aDataLen = aDataLen - 1024;
        offset = offset + 1024;
      }
      while (true);
    }
    else
    {
      // A message of at most 1024 bytes, 1024 included, is hashed as a single padded chunk; e.g.
      // 100 bytes pad to 128, and an empty message still hashes one 32-byte zero chunk.
      if (aDataLen != 0)
        nh_chunks_len = (aDataLen + 32 - 1) & ~(32 - 1);
      else
        nh_chunks_len = 32;
      obnorix.Base.SBBufferUtils.sbMove(aData, _aData_ofs, mem_chunk, 0, aDataLen);
      obnorix.Base.SBUMAC.clear_Array(mem_chunk, aDataLen, nh_chunks_len - aDataLen);
      byte[][] nh_ref = new byte[1][];
      ArrayHelper.ensure(nh_ref, 0);
      nh_ref[0] = nh_result;
      obnorix.Base.SBUMAC.nh(this.fHash.Hash, mem_chunk, 0, nh_chunks_len, aDataLen, nh_ref, this.fOutputLen);
      nh_result = nh_ref[0];
      byte[][] result_ref = new byte[1][];
      ArrayHelper.ensure(result_ref, 0);
      result_ref[0] = result[0];
      // A single block skips poly_Hash and goes straight to ip_Short with the NH output.
      obnorix.Base.SBUMAC.ip_Short(this.fHash, nh_result, result_ref, this.fOutputLen);
      result[0] = result_ref[0];
    }
    byte[][] result_ref = new byte[1][];
    ArrayHelper.ensure(result_ref, 0);
    result_ref[0] = result[0];
    // Both branches end here, so the nonce mask is applied exactly once to either kind of result.
    obnorix.Base.SBUMAC.pdf_gen_XOR(this.fPDF, nonce, result_ref, this.fOutputLen);
    result[0] = result_ref[0];
    byte[][] mem_ref = new byte[1][];
    ArrayHelper.ensure(mem_ref, 0);
    mem_ref[0] = mem_chunk;
    byte[][] nh_ref = new byte[1][];
    ArrayHelper.ensure(nh_ref, 0);
    nh_ref[0] = nh_result;
    obnorix.Base.SBUtils.releaseArrays(mem_ref, nh_ref);
  }

  /**
   * Builds a fresh instance and copies the tag size, PDF state, keys and running hash state, so
   * the copy can carry on an unfinished update sequence on its own.
   */
  @Override
  public Object clone()
  {
    TElUMAC result = null;
    int ii = 0;
    result = new TElUMAC();
      result.fOutputLen = this.fOutputLen;
      result.fStreams = this.fStreams;
      // Must come before the copies below: it sizes the per-stream arrays for the copied fStreams
      // and also zeroes Msg_Len and the NH counters, which are then overwritten with this
      // instance's values.
      result.init_Members();
      ii = -1;
      do
      {
        ii = ii + 1;
        // Cache and Nonce are copied as 16 entries each, PRF_Key as 44.
        result.fPDF.Cache[ii] = (byte)((int)this.fPDF.Cache[ii] & 0xFF);
      }
      while (ii < 15);
      ii = -1;
      do
      {
        ii = ii + 1;
        result.fPDF.Nonce[ii] = (byte)((int)this.fPDF.Nonce[ii] & 0xFF);
      }
      while (ii < 15);
      ii = -1;
      do
      {
        ii = ii + 1;
        result.fPDF.PRF_Key[ii] = this.fPDF.PRF_Key[ii];
      }
      while (ii < 43);
      result.fHash.Msg_Len = this.fHash.Msg_Len;
      result.fHash.Hash.Next_Data_Empty = this.fHash.Hash.Next_Data_Empty;
      result.fHash.Hash.Bytes_Hashed = this.fHash.Hash.Bytes_Hashed;
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.Hash.NH_Key, result.fHash.Hash.NH_Key);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.Hash.Data, result.fHash.Hash.Data);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.Hash.State, result.fHash.Hash.State);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.Poly_Key_8, result.fHash.Poly_Key_8);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.Poly_Accum, result.fHash.Poly_Accum);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.IP_Keys, result.fHash.IP_Keys);
      obnorix.Base.SBBufferUtils.sbMove(this.fHash.IP_Trans, result.fHash.IP_Trans);
    return result;
  }

  /**
   * Finishes an update sequence: the branch is chosen by the total Msg_Len, then the nonce mask is
   * applied and the state is reset so the instance can take a new message with the same keys.
   */
  public final void final_(byte[] nonce, byte[][] result)
  {
    byte[] nh_result = null;

    result[0] = null;
    nh_result = new byte[0];
    result[0] = (byte[])(ArrayHelper.resize(null, new byte[this.fOutputLen], false, true));
    nh_result = (byte[])(ArrayHelper.resize(nh_result, new byte[this.fStreams << 3], false, true));
    // unsigned comparison: Msg_Len <= 1024
    if ((this.fHash.Msg_Len ^ 0x80000000) <= -2147482624)
    {
      // At most one block in total: update has left any full first block pending in the NH state,
      // so it is finished here and reduced by ip_Short without poly_Hash.
      byte[][] nh_ref = new byte[1][];
      ArrayHelper.ensure(nh_ref, 0);
      nh_ref[0] = nh_result;
      obnorix.Base.SBUMAC.nh_Final(this.fHash.Hash, nh_ref, this.fOutputLen);
      nh_result = nh_ref[0];
      byte[][] result_ref = new byte[1][];
      ArrayHelper.ensure(result_ref, 0);
      result_ref[0] = result[0];
      obnorix.Base.SBUMAC.ip_Short(this.fHash, nh_result, result_ref, this.fOutputLen);
      result[0] = result_ref[0];
    }
    else
    {
      // A partial last block is still pending in NH; e.g. Msg_Len 1500 leaves 476 bytes to finish
      // and fold in, while 2048 leaves none because update already folded both blocks.
      if ((this.fHash.Msg_Len & (1024 - 1)) != 0)
      {
        byte[][] nh_ref = new byte[1][];
        ArrayHelper.ensure(nh_ref, 0);
        nh_ref[0] = nh_result;
        obnorix.Base.SBUMAC.nh_Final(this.fHash.Hash, nh_ref, this.fOutputLen);
        nh_result = nh_ref[0];
        byte[][] poly_ref = new byte[1][];
        ArrayHelper.ensure(poly_ref, 0);
        poly_ref[0] = nh_result;
        obnorix.Base.SBUMAC.poly_Hash(this.fHash, poly_ref, this.fStreams);
        nh_result = poly_ref[0];
      }
      byte[][] result_ref = new byte[1][];
      ArrayHelper.ensure(result_ref, 0);
      result_ref[0] = result[0];
      obnorix.Base.SBUMAC.ip_Long(this.fHash, result_ref, this.fStreams);
      result[0] = result_ref[0];
    }
    byte[][] result_ref = new byte[1][];
    ArrayHelper.ensure(result_ref, 0);
    result_ref[0] = result[0];
    obnorix.Base.SBUMAC.pdf_gen_XOR(this.fPDF, nonce, result_ref, this.fOutputLen);
    result[0] = result_ref[0];
    // Clears Msg_Len, the NH state and the accumulators but keeps every derived key.
    this.reset();
    byte[][] nh_ref = new byte[1][];
    ArrayHelper.ensure(nh_ref, 0);
    nh_ref[0] = nh_result;
    obnorix.Base.SBUtils.releaseArray(nh_ref);
  }

  /**
   * Sizes the per-stream arrays from fStreams and zeroes the counters; fStreams must already be
   * set.
   */
  public final void init_Members()
  {
    this.fHash.Poly_Key_8 = (long[])(ArrayHelper.resize(this.fHash.Poly_Key_8    , new long[this.fStreams], false, true));
    this.fHash.Poly_Accum = (long[])(ArrayHelper.resize(this.fHash.Poly_Accum    , new long[this.fStreams], false, true));
    this.fHash.IP_Keys = (long[])(ArrayHelper.resize(this.fHash.IP_Keys, new long[this.fStreams << 2], false, true));
    this.fHash.IP_Trans = (byte[])(ArrayHelper.resize(this.fHash.IP_Trans, new byte[this.fStreams << 2], false, true));
    // NH needs 16 more key bytes for each extra stream, e.g. 1072 bytes for 4 streams.
    this.fHash.Hash.NH_Key = (byte[])(ArrayHelper.resize(this.fHash.Hash.NH_Key, new byte[1024 + ((this.fStreams - 1) << 4)], false, true));
    this.fHash.Hash.Data = (byte[])(ArrayHelper.resize(this.fHash.Hash.Data, new byte[64], false, true));
    this.fHash.Hash.State = (long[])(ArrayHelper.resize(this.fHash.Hash.State    , new long[this.fStreams], false, true));
    this.fHash.Msg_Len = 0;
    this.fHash.Hash.Next_Data_Empty = 0;
    this.fHash.Hash.Bytes_Hashed = 0;
  }

  /**
   * Checks the tag size, sizes the state, zero-pads or truncates the key to 16 bytes, expands it,
   * then keys the PDF and the hash; init_Members has to run before uhash_Init, which writes into
   * the arrays it allocates.
   */
  public final void initialize_UMAC(byte[] bufp, int OutputLen)
  {
    int kl = 16;
    byte[] nk_Key = new byte[16];
    int[] expanded_Keys = new int[44];
    int i = 0;

    if ((OutputLen != 4) && (OutputLen != 8) && (OutputLen != 12) && (OutputLen != 16))
      throw new obnorix.Base.EElBasicCryptoError("Invalid UMAC tag size");
    this.fOutputLen = OutputLen;
    // E.g. OutputLen 12 gives 3 streams.
    this.fStreams = OutputLen >>> 2;
    this.init_Members();
    i = -1;
    do
    {
      i = i + 1;
      nk_Key[i] = 0;
      if (i >= 15)
        break;
    }
    while (true);
    if (bufp == null)
      kl = 0;
    else
      kl = java.lang.reflect.Array.getLength(bufp);
    if (kl > 16)
      kl = 16;
    i = -1;
    kl = kl - 1;
    if (kl >= 0)
    {
      do
      {
        i = i + 1;
        nk_Key[i] = (byte)((int)bufp[i] & 0xFF);
        if (kl <= i)
          break;
      }
      while (true);
    }
    // Produces 44 round-key words, shared by pdf_Init and uhash_Init.
    obnorix.Base.SBAES.expandKeyForEncryption128(nk_Key, expanded_Keys);
    obnorix.Base.SBUMAC.pdf_Init(this.fPDF, expanded_Keys);
    this.uhash_Init(expanded_Keys);
  }

  /**
   * Resets only the running message state; keys stay, so reset between messages rather than
   * rekeying.
   */
  public final void reset()
  {
    obnorix.Base.SBUMAC.nh_Reset(this.fHash.Hash);
    this.fHash.Msg_Len = 0;
    int i = 0;
    int ii = 0;
    if (this.fHash.Poly_Accum != null)
      i = this.fHash.Poly_Accum.length;
    i = i - 1;
    if (i >= 0)
    {
      ii = -1;
      do
      {
        ii = ii + 1;
        // Each polynomial accumulator restarts at 1, the same start value uhash_Init sets.
        this.fHash.Poly_Accum[ii] = 1;
        if (ii >= i)
          break;
      }
      while (true);
    }
  }

  /**
   * Derives the hash keys from the expanded key through kdf with indices 2, 3 and 4; bufp is
   * reused for the first two derivations and released at the end.
   */
  public final void uhash_Init(int[] expanded_Keys__1)
  {
    int i = 0;
    int ii = 0;
    byte[] bufp = null;
    bufp = new byte[0];
    // (8 * fStreams + 4) * 8 bytes, e.g. 288 for 4 streams, the size passed to both kdf calls.
    bufp = (byte[])(ArrayHelper.resize(bufp, new byte[((this.fStreams << 3) + 4) << 3], false, true));
    obnorix.Base.SBUMAC.nh_Init(this.fHash.Hash, expanded_Keys__1);
    byte[][] bufp__2 = new byte[1][];

    ArrayHelper.ensure(bufp__2, 0);
    bufp__2[0] = bufp;
    // Index 2 output supplies one polynomial key per stream.
    obnorix.Base.SBUMAC.kdf(bufp__2, expanded_Keys__1, 2, bufp == null ? 0 : bufp.length);
    bufp = bufp__2[0];
    i = this.fStreams - 1;
    if (i >= 0)
    {
      ii = -1;
      do
      {
        ii = ii + 1;
        this.fHash.Poly_Key_8[ii] = obnorix.Base.SBUMAC.get_UINT64(bufp, ii * 3);
        long[][] poly_Key__2 = new long[1][];
        ArrayHelper.ensure(poly_Key__2, 0);
        poly_Key__2[0] = this.fHash.Poly_Key_8;
        obnorix.Base.SBUMAC.endian_Convert_if_LE_8(poly_Key__2, ii, 1);
        this.fHash.Poly_Key_8 = poly_Key__2[0];
        // After byte-order conversion, each polynomial key is masked with this constant before
        // use.
        this.fHash.Poly_Key_8[ii] = this.fHash.Poly_Key_8[ii] & 0x1FFFFFF01FFFFFFL;
        this.fHash.Poly_Accum[ii] = 1;
        if (ii >= i)
          break;
      }
      while (true);
    }
    byte[][] bufp__3 = new byte[1][];

    ArrayHelper.ensure(bufp__3, 0);
    bufp__3[0] = bufp;
    // Index 3 output overwrites bufp and supplies four inner-product keys per stream.
    obnorix.Base.SBUMAC.kdf(bufp__3, expanded_Keys__1, 3, bufp == null ? 0 : bufp.length);
    bufp = bufp__3[0];
    i = this.fStreams - 1;
    if (i >= 0)
    {
      ii = -1;
      do
      {
        ii = ii + 1;
        this.fHash.IP_Keys[ii << 2] = obnorix.Base.SBUMAC.get_UINT64(bufp, 4 + (ii << 3));
        this.fHash.IP_Keys[(ii << 2) + 1] = obnorix.Base.SBUMAC.get_UINT64(bufp, 4 + (ii << 3) + 1);
        this.fHash.IP_Keys[(ii << 2) + 2] = obnorix.Base.SBUMAC.get_UINT64(bufp, 4 + (ii << 3) + 2);
        this.fHash.IP_Keys[(ii << 2) + 3] = obnorix.Base.SBUMAC.get_UINT64(bufp, 4 + (ii << 3) + 3);
        if (ii >= i)
          break;
      }
      while (true);
    }
    long[][] bufp__4 = new long[1][];

    ArrayHelper.ensure(bufp__4, 0);
    bufp__4[0] = this.fHash.IP_Keys;
    // All 4 * fStreams inner-product keys are converted in one pass, then each is reduced modulo
    // p36 below.
    obnorix.Base.SBUMAC.endian_Convert_if_LE_8(bufp__4, 0, this.fHash.IP_Keys == null ? 0 : this.fHash.IP_Keys.length);
    this.fHash.IP_Keys = bufp__4[0];
    i = (this.fStreams << 2) - 1;
    if (i >= 0)
    {
      ii = -1;
      do
      {
        ii = ii + 1;
        this.fHash.IP_Keys[ii] = obnorix.Base.SBUMAC.calc_MOD(this.fHash.IP_Keys[ii], obnorix.Base.SBUMAC.p36);
        if (ii >= i)
          break;
      }
      while (true);
    }
    byte[][] bufp__5 = new byte[1][];

    ArrayHelper.ensure(bufp__5, 0);
    bufp__5[0] = this.fHash.IP_Trans;
    // Index 4 writes 4 bytes per stream straight into IP_Trans, then each 4-byte value is
    // byte-order converted.
    obnorix.Base.SBUMAC.kdf(bufp__5, expanded_Keys__1, 4, this.fStreams << 2);
    this.fHash.IP_Trans = bufp__5[0];
    byte[][] bufp__6 = new byte[1][];

    ArrayHelper.ensure(bufp__6, 0);
    bufp__6[0] = this.fHash.IP_Trans;
    obnorix.Base.SBUMAC.endian_Convert_if_LE_4(bufp__6, 0, this.fStreams);
    this.fHash.IP_Trans = bufp__6[0];
    byte[][] bufp__7 = new byte[1][];

    ArrayHelper.ensure(bufp__7, 0);
    bufp__7[0] = bufp;
    obnorix.Base.SBUtils.releaseArray(bufp__7);
  }

  /**
   * Feeds more message bytes; a block is folded by poly_Hash only once data past it arrives, so a
   * message of exactly 1024 bytes stays pending for final_'s ip_Short path.
   */
  public final void update(byte[] aData, int _aData_ofs, int aDataLen)
  {
    UmacUpdateVars Vars = new UmacUpdateVars();

    byte[] bufp = null;
    int offset = 0;
    int bytes_Present = 0;

    bufp = new byte[0];
    Vars.StartIndex = _aData_ofs;
    Vars.In_Buf = aData;
    Vars.self = this;
    bufp = (byte[])(ArrayHelper.resize(bufp, new byte[this.fStreams << 3], false, true));

    // unsigned comparison: the message grows beyond one 1024-byte NH block
    if ((aDataLen + this.fHash.Msg_Len ^ 0x80000000) > -2147482624L)
    {
      // Bytes already held in the current block, with a held full first block counted as 1024
      // rather than 0.
      bytes_Present = this.fHash.Msg_Len & (1024 - 1);
      if (this.fHash.Msg_Len == 1024)
        bytes_Present = 1024;
      if ((bytes_Present + aDataLen ^ 0x80000000) >= -2147482624L)
      {
        // bytes_Present is 0 only when nothing is held, so no partial block needs finishing.
        if ((bytes_Present ^ 0x80000000) <= Integer.MIN_VALUE)
          offset = 0;
        else
        {
          // complete the partially filled block first
          offset = 1024 - bytes_Present;
          // Tops the held block up to 1024 bytes, e.g. 476 held takes 548 new bytes; when a full
          // block is held the count is 0 and only the finish-and-fold below runs.
          updateNh(Vars, 0, offset);
          byte[][] bufp_ref = new byte[1][];
          ArrayHelper.ensure(bufp_ref, 0);
          bufp_ref[0] = bufp;
          obnorix.Base.SBUMAC.nh_Final(Vars.self.fHash.Hash, bufp_ref, Vars.self.fOutputLen);
          bufp = bufp_ref[0];
          byte[][] poly_ref = new byte[1][];
          ArrayHelper.ensure(poly_ref, 0);
          poly_ref[0] = bufp;
          obnorix.Base.SBUMAC.poly_Hash(Vars.self.fHash, poly_ref, Vars.self.fStreams);
          bufp = poly_ref[0];
          aDataLen = aDataLen - offset;
        }
        // Whole blocks go straight through NH and poly_Hash; e.g. 3000 new bytes after an empty
        // state take two blocks here, leaving 952 for updateNh.
        while ((aDataLen ^ 0x80000000) >= -2147482624L)
        {
          byte[][] bufp_ref = new byte[1][];
          ArrayHelper.ensure(bufp_ref, 0);
          bufp_ref[0] = bufp;
          obnorix.Base.SBUMAC.nh(Vars.self.fHash.Hash, Vars.In_Buf, offset + Vars.StartIndex, 1024, 1024, bufp_ref, Vars.self.fOutputLen);
          bufp = bufp_ref[0];
          byte[][] poly_ref = new byte[1][];
          ArrayHelper.ensure(poly_ref, 0);
          poly_ref[0] = bufp;
          obnorix.Base.SBUMAC.poly_Hash(Vars.self.fHash, poly_ref, Vars.self.fStreams);
          bufp = poly_ref[0];
          aDataLen = aDataLen - 1024;
          offset = offset + 1024;
          // Blocks hashed directly skip updateNh, so Msg_Len is advanced here instead.
          Vars.self.fHash.Msg_Len = Vars.self.fHash.Msg_Len + 1024;
        }
      }
      else
        offset = 0;
      // A remainder under 1024 bytes stays pending in the NH state for a later update or final_.
      if ((aDataLen ^ 0x80000000) > Integer.MIN_VALUE)
        updateNh(Vars, offset, aDataLen);
    }
    else
    {
      // The running total is still at most 1024 bytes, so everything stays pending in NH.
      updateNh(Vars, 0, aDataLen);
    }

    byte[][] bufp_ref = new byte[1][];
    ArrayHelper.ensure(bufp_ref, 0);
    bufp_ref[0] = bufp;
    obnorix.Base.SBUtils.releaseArray(bufp_ref);
  }

}
