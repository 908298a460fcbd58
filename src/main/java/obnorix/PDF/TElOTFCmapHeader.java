package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFCmapHeader extends Copyable  {
  /**
   * The cmap table's header: version and the number of encoding records.
   */
  public short Version;
  public short NumTables;

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFCmapHeader __DestT = (TElOTFCmapHeader) __Dest;
    __DestT.Version = Version;
    __DestT.NumTables = NumTables;
  }

  public TElOTFCmapHeader() {
    super();
  }
}
