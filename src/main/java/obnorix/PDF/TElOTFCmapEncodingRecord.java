package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFCmapEncodingRecord extends Copyable  {
  /**
   * One cmap encoding record: platform and encoding IDs and the subtable's offset in the cmap table.
   */
  public short PlatformID;
  public short EncodingID;
  public int SubtableOffset;

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFCmapEncodingRecord __DestT = (TElOTFCmapEncodingRecord) __Dest;
    __DestT.PlatformID = PlatformID;
    __DestT.EncodingID = EncodingID;
    __DestT.SubtableOffset = SubtableOffset;
  }

  public TElOTFCmapEncodingRecord() {
    super();
  }
}
