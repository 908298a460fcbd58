/*
 * Holds a font header table's values as Java primitives, and fpcDeepCopy copies all seventeen of
 * them into another instance.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFHeadTable extends Copyable  {
  public int Version;
  public int FontRevision;
  public int ChecksumAdjustment;
  public int MagicNumber;
  public short Flags;
  /**
   * Short fields are signed, so a UnitsPerEm stored as 0x8000 reads as -32768 unless it is masked
   * with & 0xFFFF.
   */
  public short UnitsPerEm;
  public long Created;
  public long Modified;
  public short XMin;
  public short YMin;
  public short XMax;
  public short YMax;
  public short MacStyle;
  public short LowestRecPPEM;
  public short FontDirectionHint;
  public short IndexToLocFormat;
  public short GlyphDataFormat;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // Every field is primitive, so the copy is independent of the source; a field added to the
    // class must also be copied here, or the destination keeps its old value.
    TElOTFHeadTable __DestT = (TElOTFHeadTable) __Dest;
    __DestT.Version = Version;
    __DestT.FontRevision = FontRevision;
    __DestT.ChecksumAdjustment = ChecksumAdjustment;
    __DestT.MagicNumber = MagicNumber;
    __DestT.Flags = Flags;
    __DestT.UnitsPerEm = UnitsPerEm;
    __DestT.Created = Created;
    __DestT.Modified = Modified;
    __DestT.XMin = XMin;
    __DestT.YMin = YMin;
    __DestT.XMax = XMax;
    __DestT.YMax = YMax;
    __DestT.MacStyle = MacStyle;
    __DestT.LowestRecPPEM = LowestRecPPEM;
    __DestT.FontDirectionHint = FontDirectionHint;
    __DestT.IndexToLocFormat = IndexToLocFormat;
    __DestT.GlyphDataFormat = GlyphDataFormat;
  }
  
  public TElOTFHeadTable() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
