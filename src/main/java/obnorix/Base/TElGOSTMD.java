/*
 * Computes a 32-byte digest by chaining a compression step over 32-byte message blocks, following
 * the GOST R 34.11-94 structure. The step uses the inherited int_SetKey/int_Encrypt with the
 * substitution block given at construction. The base class's process_Data splits input and calls
 * hash_Block for each full block, while leftover bytes stay in the inherited fTail/fTailLen.
 * final_ pads and hashes that tail, then a length block, then the running block sum; the chaining
 * value fH is the digest. Call reset before hashing, then update any number of times, then
 * final__2 once; calculate performs that whole sequence.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElGOSTMD extends TElGOSTBase {
  /**
   * Byte count of all hashed data; final_ turns it into a bit count and consumes it to zero.
   */
  protected long fTotalLen;
  /**
   * Step output buffer: receives the four 8-byte encryptions of fH and is then mixed by transformF
   * before becoming the new fH.
   */
  protected byte [] fS;
  /**
   * Chaining value, zeroed by reset and replaced at the end of every process_Block; after final_
   * it holds the digest.
   */
  protected byte [] fH;
  /**
   * Copy of the current 32-byte message block.
   */
  protected byte [] fM;
  /**
   * Key-schedule state derived from fH: each round applies transformA and XORs in the next C
   * constant.
   */
  protected byte [] fU;
  /**
   * Key-schedule state derived from the message block: each round applies transformA twice.
   */
  protected byte [] fV;
  protected byte [] fW;
  protected byte [] fTmp;
  /**
   * Running sum of every hashed block, including the padded tail, via sum_Blocks; final_ hashes it
   * as the last block.
   */
  protected byte [] fSum;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Uses the substitution block built from the CryptoProParamSet table.
   */
  public TElGOSTMD ()  {
  
    this(TElGOSTBase.makeSubstBlock(TElGOSTMD.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
  }

  public TElGOSTMD(byte[][] AUserSBlock) {
    super(AUserSBlock);
  
    // Prepares the shared C constants that process_Block reads for key rounds 2 to 4.
    SBGOST341194.init_C();
  
    byte [][] tmp0 = new byte[1][];
    ArrayHelper.initArray(tmp0, 0);
    
    tmp0[0] = this.fS;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fS = tmp0[0];
  
    tmp0[0] = this.fH;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fH = tmp0[0];
  
    tmp0[0] = this.fM;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fM = tmp0[0];
  
    tmp0[0] = this.fU;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fU = tmp0[0];
  
    tmp0[0] = this.fV;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fV = tmp0[0];
  
    tmp0[0] = this.fW;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fW = tmp0[0];
  
    tmp0[0] = this.fTmp;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fTmp = tmp0[0];
  
    tmp0[0] = this.fSum;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fSum = tmp0[0];
  
    // The tail buffer must hold a full 32-byte block, because final_ pads it in place and passes
    // it to process_Block.
    tmp0[0] = this.fTail;
    TElGOSTBase.setLength_BA((Class<? extends TElGOSTBase>)getClass(), tmp0, 32);
    this.fTail = tmp0[0];
  }

  static public void fpc_init_typed_consts_helper()  {
  }

  static public int digestSize(Class self)  {
    return 32;
  }

  /**
   * Releases all eight step buffers in one call, stores the returned references back into the
   * fields, then lets the base class release its own state.
   */
  @Override
  public void Destroy()  {
    
    byte [][] tmp0 = new byte[1][];
    ArrayHelper.initArray(tmp0, 0);
    
    tmp0[0] = this.fH;
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = this.fS;
    byte [][] tmp2 = new byte[1][];
    ArrayHelper.initArray(tmp2, 0);
    
    tmp2[0] = this.fM;
    byte [][] tmp3 = new byte[1][];
    ArrayHelper.initArray(tmp3, 0);
    
    tmp3[0] = this.fU;
    byte [][] tmp4 = new byte[1][];
    ArrayHelper.initArray(tmp4, 0);
    
    tmp4[0] = this.fV;
    byte [][] tmp5 = new byte[1][];
    ArrayHelper.initArray(tmp5, 0);
    
    tmp5[0] = this.fW;
    byte [][] tmp6 = new byte[1][];
    ArrayHelper.initArray(tmp6, 0);
    
    tmp6[0] = this.fTmp;
    byte [][] tmp7 = new byte[1][];
    ArrayHelper.initArray(tmp7, 0);
    
    tmp7[0] = this.fSum;
    SBUtils.releaseArrays(tmp0, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, tmp7);
    this.fH = tmp0[0];
    this.fS = tmp1[0];
    this.fM = tmp2[0];
    this.fU = tmp3[0];
    this.fV = tmp4[0];
    this.fW = tmp5[0];
    this.fTmp = tmp6[0];
    this.fSum = tmp7[0];
    super.Destroy();
  }

  /**
   * Copies every step buffer and the byte count, so the copy can keep hashing independently of the
   * source; sources of another type get only the base-class copy.
   */
  @Override
  public void clone(TElGOSTBase ASource)  {
    super.clone(ASource);
  
    if (ASource instanceof TElGOSTMD) {
      TElGOSTMD src = (TElGOSTMD)ASource;
      this.fH=SBBufferUtils.cloneArray(src.fH);
      this.fS=SBBufferUtils.cloneArray(src.fS);
      this.fM=SBBufferUtils.cloneArray(src.fM);
      this.fU=SBBufferUtils.cloneArray(src.fU);
      this.fV=SBBufferUtils.cloneArray(src.fV);
      this.fW=SBBufferUtils.cloneArray(src.fW);
      this.fTmp=SBBufferUtils.cloneArray(src.fTmp);
      this.fSum=SBBufferUtils.cloneArray(src.fSum);
      this.fTotalLen=src.fTotalLen;
    }
  }

  static public int getBlockSize(Class self)  {
    return TElGOSTBase.getBlockSize((Class<? extends TElGOSTBase>)self);
  }

  static public int getBlockSize__fpcvirtualclassmethod__(Class self)  {
    return 32;
  }

  /**
   * Data arrives in arbitrary chunks; any Throwable from the reflective callback is rethrown
   * unchanged.
   */
  public final void update(byte [] AData, int AIndex, int ACount)  {
    try{
      Class[] cs = {byte[].class, int.class};
      // hash_Block is looked up by name and called for every full block
      process_Data(AData, AIndex, ACount, new TElBlockProcess_proc(this, "hash_Block", cs));

    }catch (Throwable e){
      throw rethrow(e);
    }
  }

  /**
   * Compression step: generates four keys from fH and the block, encrypts fH in four 8-byte
   * pieces, and mixes the result into a new fH. AData must hold 32 bytes from AIndex.
   */
  public final void process_Block(byte [] AData, int AIndex)  {
    final TElGOSTMD self = this;
    NestedVars vars = new NestedVars();
    vars.self = self;
  
    Class cls0 = self.getClass();
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = self.fM;
    TElGOSTBase.arrayCopy(cls0, AData, AIndex, tmp1, 0, 32);
    self.fM = tmp1[0];
    Class cls1 = self.getClass();
  
    byte [][] tmp3 = new byte[1][];
    ArrayHelper.initArray(tmp3, 0);
    
    tmp3[0] = this.fU;
    TElGOSTBase.arrayCopy(cls1, self.fH, 0, tmp3, 0, 32);
    self.fU = tmp3[0];
    Class cls2 = self.getClass();
  
    byte [][] tmp5 = new byte[1][];
    ArrayHelper.initArray(tmp5, 0);
    
    tmp5[0] = self.fV;
    TElGOSTBase.arrayCopy(cls2, self.fM, 0, tmp5, 0, 32);
    self.fV = tmp5[0];
  
    byte [][] tmp7 = new byte[1][];
    ArrayHelper.initArray(tmp7, 0);
    
    tmp7[0] = self.fW;
    
    SBGOST341194.xor_Blocks(tmp7, self.fU, self.fV);
    self.fW = tmp7[0];
  
    byte [][] tmp9 = new byte[1][];
    ArrayHelper.initArray(tmp9, 0);
    
    tmp9[0] = self.fTmp;
    transformP(vars, tmp9, self.fW);
    self.fTmp = tmp9[0];
    // First key comes from P(fH XOR M) and encrypts bytes 0..7 of fH into bytes 0..7 of fS.
    self.int_SetKey( self.fTmp);
  
    byte [][] tmp11 = new byte[1][];
    ArrayHelper.initArray(tmp11, 0);
    
    tmp11[0] = self.fS;
    self.int_Encrypt( self.fH, 0, tmp11, 0);
    self.fS = tmp11[0];
    int j = 8;
    
    int i = 1;
    
    // vari12 takes values 1, 2 and 3, so three more keys are made; j advances 8, 16, 24 to cover
    // the rest of fH.
    while (true) {
      int vari12=i;
      i = vari12+1;
      if ((vari12) >= (4)) {
        break;
      }
      byte [][] tmp14 = new byte[1][];
      ArrayHelper.initArray(tmp14, 0);
      
      tmp14[0] = self.fTmp;
      transformA(vars, tmp14, self.fU);
      self.fTmp = tmp14[0];
  
      byte [][] tmp16 = new byte[1][];
      ArrayHelper.initArray(tmp16, 0);
      
      tmp16[0] = self.fU;
      // U becomes A(U) XOR C[vari12-1], so rounds 2, 3 and 4 use C[0], C[1] and C[2].
      SBGOST341194.xor_Blocks(tmp16, self.fTmp, SBGOST341194.C[(vari12) - (1)]);
      self.fU = tmp16[0];
  
      byte [][] tmp18 = new byte[1][];
      ArrayHelper.initArray(tmp18, 0);
      
      tmp18[0] = self.fTmp;
      // V = A(A(V)) goes through fTmp so that transformA never reads and writes the same array.
      transformA(vars, tmp18, self.fV);
      self.fTmp = tmp18[0];
  
      byte [][] tmp20 = new byte[1][];
      ArrayHelper.initArray(tmp20, 0);
      
      tmp20[0] = self.fV;
      transformA(vars, tmp20, self.fTmp);
      self.fV = tmp20[0];
  
      byte [][] tmp22 = new byte[1][];
      ArrayHelper.initArray(tmp22, 0);
      
      tmp22[0] = self.fW;
      SBGOST341194.xor_Blocks(tmp22, self.fU, self.fV);
      self.fW = tmp22[0];
  
      byte [][] tmp24 = new byte[1][];
      ArrayHelper.initArray(tmp24, 0);
      
      tmp24[0] = self.fTmp;
      transformP(vars, tmp24, self.fW);
      self.fTmp = tmp24[0];
      self.int_SetKey( self.fTmp);
  
      byte [][] tmp26 = new byte[1][];
      ArrayHelper.initArray(tmp26, 0);
      
      tmp26[0] = self.fS;
      self.int_Encrypt( self.fH, j, tmp26, j);
      self.fS = tmp26[0];
      j += 8;
    }
  
    {
      int m32 = 0;
    
      // m32 counts from 1 to 12, so transformF runs exactly 12 times before the message block is
      // mixed in.
      do {
        m32++;
        byte [][] tmp28 = new byte[1][];
        ArrayHelper.initArray(tmp28, 0);
        
        tmp28[0] = self.fS;
        transformF(vars, tmp28);
        self.fS = tmp28[0];
      } while (!(m32 >= 12));
    
    }
  
    byte [][] tmp30 = new byte[1][];
    ArrayHelper.initArray(tmp30, 0);
    
    tmp30[0] = self.fS;
    // Order is fixed: 12 applications of F, XOR with M, one F, XOR with the old fH, then 61
    // applications of F.
    SBGOST341194.xor_Blocks(tmp30, tmp30[0], self.fM);
    self.fS = tmp30[0];
  
    byte [][] tmp32 = new byte[1][];
    ArrayHelper.initArray(tmp32, 0);
    
    tmp32[0] = self.fS;
    transformF(vars, tmp32);
    self.fS = tmp32[0];
  
    byte [][] tmp34 = new byte[1][];
    ArrayHelper.initArray(tmp34, 0);
    
    tmp34[0] = self.fS;
    SBGOST341194.xor_Blocks(tmp34, tmp34[0], self.fH);
    self.fS = tmp34[0];
  
    {
      int m31 = -1;
    
      // m31 runs 0 through 60, which is 61 applications of transformF.
      do {
        m31++;
        byte [][] tmp36 = new byte[1][];
        ArrayHelper.initArray(tmp36, 0);
        
        tmp36[0] = self.fS;
        transformF(vars, tmp36);
        self.fS = tmp36[0];
      } while (!(m31 >= 60));
    
    }
  
    Class clsObj = self.getClass();
  
    byte [][] tmp38 = new byte[1][];
    ArrayHelper.initArray(tmp38, 0);
    
    tmp38[0] = self.fH;
    // fH is overwritten only here, after its old value was used in the XOR above.
    TElGOSTBase.arrayCopy(clsObj, self.fS, 0, tmp38, 0, 32);
    self.fH = tmp38[0];
  }

  // Shifts the block by 8 bytes and appends the XOR of its first two 8-byte words
  public static final void transformA(NestedVars v, byte [][] AData, byte [] ASrc)  {
    final TElGOSTMD self = v.self;
  
    // The XOR word is taken before the shift overwrites ASrc's words. With 8-byte words y1..y4,
    // the result is y2, y3, y4, y1^y2.
    byte [] t = new byte[8];
  
    {
      int j32 = -1;
    
      do {
        j32++;
        t[j32] = ((byte)(((ASrc[j32]) ^ (ASrc[8 + (j32)])) & 0xFF));
      } while (!(j32 >= 7));
    
    }
    Class clsObj = self.getClass();
  
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = AData[0];
    TElGOSTBase.arrayCopy(clsObj, ASrc, 8, tmp1, 0, 3 * 8);
    AData[0] = tmp1[0];
  
    {
      int m33 = -1;
    
      do {
        m33++;
        AData[0][24 + (m33)] = ((byte)(t[m33] & 0xFF));
      } while (!(m33 >= 7));
    
    }
  }

  /**
   * Per-block callback from process_Data: compresses the block, adds it to the control sum and
   * counts 32 bytes.
   */
  public final void hash_Block(byte [] AData, int AIndex)  {
    final TElGOSTMD self = this;
  
    process_Block( AData, AIndex);
  
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = self.fSum;
    SBGOST341194.sum_Blocks(tmp1, AData, AIndex);
    self.fSum = tmp1[0];
    self.fTotalLen += 256 / 8;
  }

  /**
   * Clears the chaining value, block sum and byte count; must precede the first update of each new
   * message.
   */
  @Override
  public void reset()  {
    final TElGOSTMD self = this;
  
    super.reset();
    Class clsObj = self.getClass();
  
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = self.fH;
    TElGOSTBase.fillArray(clsObj, tmp1, (byte)0);
    self.fH = tmp1[0];
    Class clsObj1 = self.getClass();
  
    byte [][] tmp3 = new byte[1][];
    ArrayHelper.initArray(tmp3, 0);
    
    tmp3[0] = self.fSum;
    TElGOSTBase.fillArray(clsObj1, tmp3, (byte)0);
    self.fSum = tmp3[0];
    self.fTotalLen = (long)(0);
  }

  /**
   * Zero-pads a partial tail, hashes it and adds it to the sum. The bit length then goes
   * little-endian into a zeroed block, hashed after the tail; the sum block is hashed last.
   */
  private void final_()  {
    final TElGOSTMD self = this;
  
    if (self.fTailLen > 0) {
      // A full 32-byte tail skips padding. The do-while writes indices fTailLen through 31, so
      // fTailLen of 5 zeroes bytes 5..31.
      if (self.fTailLen <= 32 - 1) {
        int m34 = self.fTailLen;
    
        do {
          m34++;
          self.fTail[m34 - 1] = 0;
        } while (!((m34) >= (32)));
    
      }
      self.process_Block( self.fTail, 0);
  
      byte [][] tmp38 = new byte[1][];
      ArrayHelper.initArray(tmp38, 0);
      
      tmp38[0] = self.fSum;
      SBGOST341194.sum_Blocks(tmp38, self.fTail, 0);
      self.fSum = tmp38[0];
      // Only the real tail length is counted, not the padding.
      self.fTotalLen += self.fTailLen;
    }
    // message length in bits, written little-endian into the zeroed tail block
    self.fTotalLen <<= 3;
    Class clsObj = self.getClass();
  
    byte [][] tmp40 = new byte[1][];
    ArrayHelper.initArray(tmp40, 0);
    
    tmp40[0] = self.fTail;
    TElGOSTBase.fillArray(clsObj, tmp40, (byte)0);
    self.fTail = tmp40[0];
    
    int i = 0;
    
    // Emits low byte first. 300 bytes is 2400 bits, or 0x960, giving fTail[0]=0x60 and
    // fTail[1]=0x09; a zero length leaves the block all zero.
    while (true) {
      if (!((self.fTotalLen) > (0))) {
        break;
      }
      self.fTail[i] = ((byte)((self.fTotalLen) & 0xFF));
      self.fTotalLen >>>= 8;
      i++;
    }
    self.process_Block( self.fTail, 0);
    self.process_Block( self.fSum, 0);
  }

  /**
   * Finishes the hash and returns the 32 bytes of fH in digest[0]; the state is spent until reset
   * is called again.
   */
  public final void final__2(byte [][] digest)  {
    final TElGOSTMD self = this;
  
    digest[0] = null;
    self.final_();
  
    Class cls0 = self.getClass();
    byte [][] tmp4 = new byte[1][];
    ArrayHelper.initArray(tmp4, 0);
    
    tmp4[0] = digest[0];
    TElGOSTBase.copy_BA(cls0, self.fH, tmp4, 32);
    digest[0] = tmp4[0];
  }

  /**
   * One-shot hash of AData[AIndex..AIndex+ACount) that resets first, so any earlier streaming
   * state is discarded.
   */
  public final void calculate(byte [] AData, int AIndex, int ACount, byte [][] digest)  {
    final TElGOSTMD self = this;
  
    digest[0] = null;
    self.reset();
    self.update( AData, AIndex, ACount);
  
    byte [][] tmp4 = new byte[1][];
    ArrayHelper.initArray(tmp4, 0);
    
    tmp4[0] = digest[0];
    self.final__2( tmp4);
    digest[0] = tmp4[0];
  }

  // Byte permutation that turns a block into an encryption key
  public static final void transformP(NestedVars v, byte [][] AData, byte [] ASrc)  {
    {
      // Transposes a 4x8 byte grid: output byte 4*j+k is ASrc[8*k+j]. Output byte 5 (j=1, k=1)
      // therefore comes from ASrc[9]; v is not used here.
      int j30 = -1;
    
      do {
        j30++;
        AData[0][4 * (j30)] = ((byte)(ASrc[j30] & 0xFF));
        AData[0][1 + 4 * (j30)] = ((byte)(ASrc[8 + (j30)] & 0xFF));
        AData[0][2 + 4 * (j30)] = ((byte)(ASrc[16 + (j30)] & 0xFF));
        AData[0][3 + 4 * (j30)] = ((byte)(ASrc[24 + (j30)] & 0xFF));
      } while (!(j30 >= 7));
    
    }
  }

  // Shifts the block by one 16-bit word and appends the XOR of six of its words
  public static final void transformF(NestedVars v, byte [][] AData)  {
    final TElGOSTMD self = v.self;
  
    // XORs the 16-bit words at byte offsets 0, 2, 4, 6, 24 and 30, that is 1-based words 1, 2, 3,
    // 4, 13 and 16.
    int w = (SBGOST341194.get_Short(AData[0], 0) ^ SBGOST341194.get_Short(AData[0], 2) ^ SBGOST341194.get_Short(AData[0], 4) ^ SBGOST341194.get_Short(AData[0], 6) ^ SBGOST341194.get_Short(AData[0], (16 - 1) * 2) ^ SBGOST341194.get_Short(AData[0], (13 - 1) * 2)) & 0xffff;
    Class clsObj = self.getClass();
  
    byte [][] tmp1 = new byte[1][];
    ArrayHelper.initArray(tmp1, 0);
    
    tmp1[0] = AData[0];
    // Shifts bytes 2..31 down to 0..29, then stores the new word at offset 30, so the block moves
    // by one 16-bit word.
    TElGOSTBase.arrayCopy(clsObj, AData[0], 2, tmp1, 0, (16 - 1) * 2);
    AData[0] = tmp1[0];
  
    byte [][] tmp3 = new byte[1][];
    ArrayHelper.initArray(tmp3, 0);
    
    tmp3[0] = AData[0];
    SBGOST341194.save_Short(tmp3, (16 - 1) * 2, (short)w);
    AData[0] = tmp3[0];
  }

  /**
   * The unchecked cast to the erased type T lets any Throwable, checked ones included, leave
   * unwrapped; the return type lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T)e;
  }


  /** Frame of process_Block for its nested transforms. */
  static final class NestedVars {
    /**
     * Instance whose class is passed to the static arrayCopy helpers inside the transforms.
     */
    TElGOSTMD self;
  }
}
