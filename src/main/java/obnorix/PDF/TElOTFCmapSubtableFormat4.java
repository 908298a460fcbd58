/*
 * Holds a format 4 cmap subtable in memory as header shorts plus five parallel short arrays;
 * fpcInitializeRec gives the arrays empty starting values and fpcDeepCopy copies one record into
 * another.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFCmapSubtableFormat4 extends Copyable  {
  /**
   * These are signed shorts, so a stored 0xFFFF reads as -1; mask with & 0xFFFF before using one
   * as a count or index.
   */
  public short SubtableLength;
  public short Language;
  public short SegCountX2;
  public short SearchRange;
  public short EntrySelector;
  public short RangeShift;
  public short[] EndCodes;
  public short ReservedPad;
  public short[] StartCodes;
  public short[] IdDeltas;
  public short[] IdRangeOffsets;
  public short[] GlyphIndexArray;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // Scalars are copied by value but the five arrays by reference, so source and destination then
    // share the same arrays.
    TElOTFCmapSubtableFormat4 __DestT = (TElOTFCmapSubtableFormat4) __Dest;
    __DestT.SubtableLength = SubtableLength;
    __DestT.Language = Language;
    __DestT.SegCountX2 = SegCountX2;
    __DestT.SearchRange = SearchRange;
    __DestT.EntrySelector = EntrySelector;
    __DestT.RangeShift = RangeShift;
    __DestT.EndCodes = EndCodes;
    __DestT.ReservedPad = ReservedPad;
    __DestT.StartCodes = StartCodes;
    __DestT.IdDeltas = IdDeltas;
    __DestT.IdRangeOffsets = IdRangeOffsets;
    __DestT.GlyphIndexArray = GlyphIndexArray;
  }
  
  public TElOTFCmapSubtableFormat4() {
    super();
  }
  
  public final void fpcInitializeRec() {
    // The arrays become empty rather than null, so .length reads 0; the scalar fields keep
    // whatever values they had.
    EndCodes = new short[0];
    StartCodes = new short[0];
    IdDeltas = new short[0];
    IdRangeOffsets = new short[0];
    GlyphIndexArray = new short[0];
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
