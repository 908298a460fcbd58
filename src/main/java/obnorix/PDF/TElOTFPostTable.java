/*
 * Holds a PostScript table as ints and shorts, and fpcDeepCopy copies all ten fields by value. To
 * read ItalicAngle in degrees, divide by 65536.0: 0xFFF18000 is the int -950272, which gives
 * -14.5.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFPostTable extends Copyable  {
  public int Version;
  /**
   * 16.16 fixed, e.g. 0xFFF40000 for -12.0.
   */
  public int ItalicAngle;
  public short UnderlinePosition;
  public short UnderlineThickness;
  public int IsFixedPitch;
  public int MinMemType42;
  public int MaxMemType42;
  public int MinMemType1;
  public int MaxMemType1;
  /**
   * This is a signed short, so a count of 0xFFFF reads as -1; mask it with & 0xFFFF before use.
   */
  public short NumberOfGlyphs;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFPostTable __DestT = (TElOTFPostTable) __Dest;
    __DestT.Version = Version;
    __DestT.ItalicAngle = ItalicAngle;
    __DestT.UnderlinePosition = UnderlinePosition;
    __DestT.UnderlineThickness = UnderlineThickness;
    __DestT.IsFixedPitch = IsFixedPitch;
    __DestT.MinMemType42 = MinMemType42;
    __DestT.MaxMemType42 = MaxMemType42;
    __DestT.MinMemType1 = MinMemType1;
    __DestT.MaxMemType1 = MaxMemType1;
    __DestT.NumberOfGlyphs = NumberOfGlyphs;
  }
  
  public TElOTFPostTable() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
