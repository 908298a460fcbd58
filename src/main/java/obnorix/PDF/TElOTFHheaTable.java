/*
 * Holds a horizontal header table's values as an int version and sixteen shorts, and fpcDeepCopy
 * copies all seventeen into another instance.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFHheaTable extends Copyable  {
  public int Version;
  public short Ascent;
  public short Descent;
  public short LineGap;
  public short AdvanceWidthMax;
  public short MinLeftSideBearing;
  public short MinRightSideBearing;
  public short XMaxExtent;
  public short CaretSlopeRise;
  public short CaretSlopeRun;
  public short CaretOffset;
  /**
   * The four reserved fields are copied like the rest, so a copy keeps whatever values were read
   * into them.
   */
  public short Reserved1;
  public short Reserved2;
  public short Reserved3;
  public short Reserved4;
  public short MetricDataFormat;
  /**
   * This is a signed short, so a stored count of 40000 reads as -25536; use NumOfLongHorMetrics &
   * 0xFFFF as a loop bound.
   */
  public short NumOfLongHorMetrics;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // All fields are primitives, so the copy shares nothing with the source.
    TElOTFHheaTable __DestT = (TElOTFHheaTable) __Dest;
    __DestT.Version = Version;
    __DestT.Ascent = Ascent;
    __DestT.Descent = Descent;
    __DestT.LineGap = LineGap;
    __DestT.AdvanceWidthMax = AdvanceWidthMax;
    __DestT.MinLeftSideBearing = MinLeftSideBearing;
    __DestT.MinRightSideBearing = MinRightSideBearing;
    __DestT.XMaxExtent = XMaxExtent;
    __DestT.CaretSlopeRise = CaretSlopeRise;
    __DestT.CaretSlopeRun = CaretSlopeRun;
    __DestT.CaretOffset = CaretOffset;
    __DestT.Reserved1 = Reserved1;
    __DestT.Reserved2 = Reserved2;
    __DestT.Reserved3 = Reserved3;
    __DestT.Reserved4 = Reserved4;
    __DestT.MetricDataFormat = MetricDataFormat;
    __DestT.NumOfLongHorMetrics = NumOfLongHorMetrics;
  }
  
  public TElOTFHheaTable() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
