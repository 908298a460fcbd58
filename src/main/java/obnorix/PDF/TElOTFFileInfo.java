/*
 * Loads an OpenType font file and exposes its family, full and PostScript names. loadFromFile
 * frees any earlier parser object and stream, opens the file, and hands the stream to a new
 * TElOTFFileInfoInternal. It then either releases the stream or keeps it until the next load or
 * Destroy. The name getters read from that parser, and Destroy releases both objects.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElOTFFileInfo extends DestructibleObject  {
  /**
   * Null until loadFromFile runs; each getter returns an empty string while this is null or holds
   * another type.
   */
  DestructibleObject FInternalObject = null;
  
  TElStream FFontStream = null;
  
  @Override
  public void Destroy() {
    {
      // The one-element array lets the helper replace the reference, and the result is read back
      // into the field afterwards.
      Object[] __tempVar0 = new Object[] { FInternalObject };
      SBUtils.freeAndNil(__tempVar0);
      FInternalObject = (DestructibleObject) __tempVar0[0];
    }
    
    {
      Object[] __tempVar1 = new Object[] { FFontStream };
      SBUtils.freeAndNil(__tempVar1);
      FFontStream = (TElStream) __tempVar1[0];
    }
    super.Destroy();
  }
  
  /* property Getters */
  
  public final String getFamilyName() {
    if (FInternalObject instanceof obnorix.PDF.TElOTFFileInfoInternal) {
      return ((obnorix.PDF.TElOTFFileInfoInternal) FInternalObject).getFamilyName();
    }  else {
      return "";
    }
    
  }
  
  public final String getFullFontName() {
    if (FInternalObject instanceof obnorix.PDF.TElOTFFileInfoInternal) {
      return ((obnorix.PDF.TElOTFFileInfoInternal) FInternalObject).getFullFontName();
    }  else {
      return "";
    }
    
  }
  
  public final String getPostscriptName() {
    if (FInternalObject instanceof obnorix.PDF.TElOTFFileInfoInternal) {
      return ((obnorix.PDF.TElOTFFileInfoInternal) FInternalObject).getPostscriptName();
    }  else {
      return "";
    }
    
  }
  
  public final void loadFromFile(String fileName, boolean keepOpen) {
    {
      Object[] __tempVar3 = new Object[] { FInternalObject };
      SBUtils.freeAndNil(__tempVar3);
      FInternalObject = (DestructibleObject) __tempVar3[0];
    }
    
    {
      Object[] __tempVar4 = new Object[] { FFontStream };
      SBUtils.freeAndNil(__tempVar4);
      FFontStream = (TElStream) __tempVar4[0];
    }
    
    // The parser is created before the file is opened, so if opening throws, FInternalObject holds
    // an unloaded parser and FFontStream stays null.
    FInternalObject = new TElOTFFileInfoInternal();
    FFontStream = new TElFileStream(fileName, "r", false);
    
    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "PDF", "SBOpenTypeFont", "TElOTFFileInfo", "LoadFromFile", "Loading font: " + fileName);
      }
      
      ((obnorix.PDF.TElOTFFileInfoInternal) FInternalObject).loadFromStream(FFontStream, fileName);
      // The three names are only read for this trace line when the dumper exists and its level
      // ordinal is not zero.
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "PDF", "SBOpenTypeFont", "TElOTFFileInfo", "LoadFromFile", "Font loaded, FullFontName: " + 
                getFullFontName() + ", PostscriptName: " + getPostscriptName() + ", FamilyName: " + 
                getFamilyName());
      }
      
    }  finally {
      // This runs even when loadFromStream throws; with keepOpen true the stream stays held until
      // the next loadFromFile or Destroy.
      if (!keepOpen) {
        {
          Object[] __tempVar5 = new Object[] { FFontStream };
          SBUtils.freeAndNil(__tempVar5);
          FFontStream = (TElStream) __tempVar5[0];
        }
        
      }
      
    }
    
  }
  
  public TElOTFFileInfo() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
