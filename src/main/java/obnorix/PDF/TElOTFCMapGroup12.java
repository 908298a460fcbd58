package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFCMapGroup12 extends Copyable  {
  /**
   * One sequential map group of a format 12 cmap subtable: character codes StartCharCode to
   * EndCharCode map to consecutive glyphs from StartGlyphID.
   */
  public int StartCharCode;
  public int EndCharCode;
  public int StartGlyphID;

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFCMapGroup12 __DestT = (TElOTFCMapGroup12) __Dest;
    __DestT.StartCharCode = StartCharCode;
    __DestT.EndCharCode = EndCharCode;
    __DestT.StartGlyphID = StartGlyphID;
  }

  public TElOTFCMapGroup12() {
    super();
  }
}
