package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFTableRecord extends Copyable  {
  /**
   * One table directory entry: the table's tag, checksum, offset in the file and length.
   */
  public int Tag;
  public int Checksum;
  public int Offset;
  public int TableLength;

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFTableRecord __DestT = (TElOTFTableRecord) __Dest;
    __DestT.Tag = Tag;
    __DestT.Checksum = Checksum;
    __DestT.Offset = Offset;
    __DestT.TableLength = TableLength;
  }

  public TElOTFTableRecord() {
    super();
  }
}
