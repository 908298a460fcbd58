package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFTableDirectory extends Copyable  {
  /**
   * The font file's offset table: sfnt version and the table count with its binary-search fields.
   */
  public int Version;
  public short NumTables;
  public short SearchRange;
  public short EntrySelector;
  public short RangeShift;

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFTableDirectory __DestT = (TElOTFTableDirectory) __Dest;
    __DestT.Version = Version;
    __DestT.NumTables = NumTables;
    __DestT.SearchRange = SearchRange;
    __DestT.EntrySelector = EntrySelector;
    __DestT.RangeShift = RangeShift;
  }

  public TElOTFTableDirectory() {
    super();
  }
}
