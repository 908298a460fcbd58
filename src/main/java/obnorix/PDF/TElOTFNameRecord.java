/*
 * Holds one name record's identifiers plus the string's length and offset, all as shorts that
 * fpcDeepCopy copies by value.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFNameRecord extends Copyable  {
  public short PlatformID;
  public short EncodingID;
  public short LanguageID;
  public short NameID;
  /**
   * Length and offset are signed shorts, so 0xFFF0 reads as -16; mask with & 0xFFFF before doing
   * any offset arithmetic.
   */
  public short NameLength;
  public short Offset;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFNameRecord __DestT = (TElOTFNameRecord) __Dest;
    __DestT.PlatformID = PlatformID;
    __DestT.EncodingID = EncodingID;
    __DestT.LanguageID = LanguageID;
    __DestT.NameID = NameID;
    __DestT.NameLength = NameLength;
    __DestT.Offset = Offset;
  }
  
  public TElOTFNameRecord() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
