package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFCmapSubtableFormat12 extends Copyable  {
  /**
   * A format 12 cmap subtable (segmented coverage) after its format word: length, language and
   * the map groups.
   */
  public short Reserved;
  public int Length;
  public int Language;
  public int NumGroups;
  public TElOTFCMapGroup12[] Groups = new TElOTFCMapGroup12[0];

  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    TElOTFCmapSubtableFormat12 __DestT = (TElOTFCmapSubtableFormat12) __Dest;
    __DestT.Reserved = Reserved;
    __DestT.Length = Length;
    __DestT.Language = Language;
    __DestT.NumGroups = NumGroups;
    __DestT.Groups = Groups == null ? null : Groups.clone();
  }

  public TElOTFCmapSubtableFormat12() {
    super();
  }
}
