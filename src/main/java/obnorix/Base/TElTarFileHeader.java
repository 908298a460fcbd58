/*
 * Wraps the parsed headers of one tar entry: a base header that always exists and an optional
 * UStar extension. It also records where the header sits in the stream and how large the header
 * and the file data are. calculateCheckSum recomputes the header checksum from the saved header
 * bytes, so a reader can compare it with the stored checksum field.
 */
package obnorix.Base;

import obnorix.ZIP.EElTarError;

import app.crypto.support.AnsiString;
import app.crypto.support.DestructibleObject;


public class TElTarFileHeader extends DestructibleObject
{
  protected TElBaseTarHeader FBase;
  protected long FFileSize;
  protected boolean FHasUStar;
  protected long FLocalHeaderOffset;
  protected long FLocalHeaderSize;
  protected TElUStarTarHeader FUStar;

  public TElTarFileHeader() //constructor
  {
    super();
    FBase = new TElBaseTarHeader();
    FHasUStar = false;
    FUStar = null;
    FLocalHeaderOffset = 0;
    // The default header size is one 512-byte tar block.
    FLocalHeaderSize = 512;
    FFileSize = 0;

  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    //static constructor
  }

  @Override public void Destroy()
  {
    Object[] toFree = new Object [] { FBase};
    SBUtils.freeAndNil(toFree);
    FBase = (TElBaseTarHeader)toFree[0];
    if (FUStar != null)
    {
      Object[] localVars = new Object [] { FUStar};
      SBUtils.freeAndNil(localVars);
      FUStar = (TElUStarTarHeader)localVars[0];
    }
    //destructor
    super.Destroy();
  }

  public final void assign(TElTarFileHeader value)
  {
    if (!(value instanceof TElTarFileHeader))
      throw new EElTarError("Invalid type cast");
    FBase.assign(value.FBase);
    FHasUStar = value.FHasUStar;
    // When the source has no UStar part, any UStar object already held here is left untouched;
    // local header offset and size are not copied.
    if (value.FUStar != null)
    {
      if (FUStar == null)
        FUStar = new TElUStarTarHeader();
      FUStar.assign(value.FUStar);
    }
    FFileSize = value.FFileSize;

  }

  public final void assignTo(TElTarFileHeader dest)
  {
    if (!(dest instanceof TElTarFileHeader))
      throw new EElTarError("Invalid type cast");
    dest.assign(this);
  }

  /**
   * Sums every header byte as unsigned, counting the 8 bytes at offsets 148 to 155 (the checksum
   * field itself) as ASCII spaces worth 32 each, so an all-zero base header sums to 256. The base
   * buffer must reach at least offset 155, and FUStar must be non-null whenever FHasUStar is true.
   */
  public final long calculateCheckSum()
  {
    long result;
    int i;
    byte[] buf;
    result = 0;
    buf = FBase.saveToBuffer();
    // sum the bytes preceding the checksum field
    for (i = 0; i <= 147; i++)
    {
        result = result + (buf[i] & (int) 0xff);
    }
    // substitute checksum by spaces
    for (i = 148; i <= 155; i++)
    {
        result = result + ((SBUtils.bytesOfString(AnsiString.fromString(" ")))[0] & (int)0xff);
    }
    for (i = 156; i <= buf.length - 1; i++)
    {
        result = result + (buf[i] & (int) 0xff);
    }
    if (FHasUStar)
    {
      buf = FUStar.saveToBuffer();
      for (i = 0; i <= (buf != null ? buf.length : 0) - 1; i++)
      {
          result = result + (buf[i] & (int) 0xff);
      }
    }
    return result;
  }

  public TElBaseTarHeader getBase()
  {
    return FBase;
  }

  public long getFileSize()
  {
    return FFileSize;
  }

  public boolean getHasUStar()
  {
    return FHasUStar;
  }

  public long getLocalHeaderOffset()
  {
    return FLocalHeaderOffset;
  }

  public long getLocalHeaderSize()
  {
    return FLocalHeaderSize;
  }

  public TElUStarTarHeader getUStar()
  {
    return FUStar;
  }

  public void setBase(TElBaseTarHeader value)
  {
    FBase = value;
  }

  public void setFileSize(long value)
  {
    FFileSize = value;
  }

  public void setHasUStar(boolean value)
  {
    FHasUStar = value;
  }

  public void setLocalHeaderOffset(long value)
  {
    FLocalHeaderOffset = value;
  }

  public void setLocalHeaderSize(long value)
  {
    FLocalHeaderSize = value;
  }

  public void setUStar(TElUStarTarHeader value)
  {
    FUStar = value;
  }

}
