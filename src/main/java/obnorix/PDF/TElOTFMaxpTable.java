/*
 * Holds a maximum-profile table as an int version and fourteen shorts, and fpcDeepCopy copies all
 * fifteen fields by value into another instance.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFMaxpTable extends Copyable  {
  public int Version;
  /**
   * This is a signed short, so a glyph count of 0xFFFF reads as -1; loops over glyphs should use
   * NumGlyphs & 0xFFFF, which gives 65535.
   */
  public short NumGlyphs;
  public short MaxPoints;
  public short MaxContours;
  public short MaxCompositePoints;
  public short MaxCompositeContours;
  public short MaxZones;
  public short MaxTwilightPoints;
  public short MaxStorage;
  public short MaxFunctionDefs;
  public short MaxInstructionDefs;
  public short MaxStackElements;
  public short MaxSizeOfInstructions;
  public short MaxComponentElements;
  public short MaxComponentDepth;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // Every field is primitive, so the copy shares nothing with the source; a new field must be
    // added here too, or the destination keeps its previous value.
    TElOTFMaxpTable __DestT = (TElOTFMaxpTable) __Dest;
    __DestT.Version = Version;
    __DestT.NumGlyphs = NumGlyphs;
    __DestT.MaxPoints = MaxPoints;
    __DestT.MaxContours = MaxContours;
    __DestT.MaxCompositePoints = MaxCompositePoints;
    __DestT.MaxCompositeContours = MaxCompositeContours;
    __DestT.MaxZones = MaxZones;
    __DestT.MaxTwilightPoints = MaxTwilightPoints;
    __DestT.MaxStorage = MaxStorage;
    __DestT.MaxFunctionDefs = MaxFunctionDefs;
    __DestT.MaxInstructionDefs = MaxInstructionDefs;
    __DestT.MaxStackElements = MaxStackElements;
    __DestT.MaxSizeOfInstructions = MaxSizeOfInstructions;
    __DestT.MaxComponentElements = MaxComponentElements;
    __DestT.MaxComponentDepth = MaxComponentDepth;
  }
  
  public TElOTFMaxpTable() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
