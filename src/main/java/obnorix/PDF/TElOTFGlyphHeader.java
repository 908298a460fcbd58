/*
 * Holds a glyph header's contour count and bounding box as five shorts, and fpcDeepCopy copies
 * them by value into another instance.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFGlyphHeader extends Copyable  {
  public short NumberOfContours;
  public short XMin;
  public short YMin;
  public short XMax;
  public short YMax;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // Every field is primitive, so the copy shares nothing with the source; a new field needs its
    // own line here.
    TElOTFGlyphHeader __DestT = (TElOTFGlyphHeader) __Dest;
    __DestT.NumberOfContours = NumberOfContours;
    __DestT.XMin = XMin;
    __DestT.YMin = YMin;
    __DestT.XMax = XMax;
    __DestT.YMax = YMax;
  }
  
  public TElOTFGlyphHeader() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
