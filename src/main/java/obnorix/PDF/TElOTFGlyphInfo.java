/*
 * Groups per-glyph values in one mutable object: the character code, a CID, a glyph index,
 * metrics, raw bytes and a compound flag.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

/* package */class TElOTFGlyphInfo extends DestructibleObject  {
  public TElOTFGlyphInfo(int ucs) {
    UCS = ucs;
    // NewCID starts out equal to the code, and Data starts as an empty array rather than null.
    NewCID = ucs;
    GID = 0;
    AdvanceWidth = 0;
    LSB = 0;
    Data = SBUtils.emptyArray();
    CompoundGlyph = false;
  }
  
  public int UCS;
  
  public int NewCID;
  
  public int GID;
  
  public int AdvanceWidth;
  
  public int LSB;
  
  public byte[] Data;
  
  public boolean CompoundGlyph;
  
  /**
   * This constructor leaves Data null and every number zero, unlike the ucs constructor above.
   */
  public TElOTFGlyphInfo() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
