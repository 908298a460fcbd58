/*
 * Reads a tar archive from a TElStream one entry per call. process rewinds the stream, resets
 * state and reads the first entry. Each later dataAvailable call reads the next header, validates
 * it, reports it through the header-loaded event and seeks past the entry's data. Errors go to the
 * archive-error event, whose abort flag decides between stopping quietly by setting FProcessed and
 * raising EElTarError. Once FProcessed is true, dataAvailable does nothing, so callers keep
 * calling it until getProcessed reports true.
 */
package obnorix.Base;

import obnorix.ZIP.EElTarError;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.ByteArrayOutputStream;


public class TElTarProcessor extends DestructibleObject
{
  protected long FFileEntriesFound;
  protected TElTarFileHeader FCurrentEntity;
  protected TElStream FInputStream;
  protected TSBTarArchiveErrorEvent FOnArchiveError;
  protected TSBTarFileHeaderLoadedEvent FOnTarFileHeaderLoaded;
  /**
   * Set when the archive ends or an error is aborted; every dataAvailable call checks it first.
   */
  protected boolean FProcessed;

  public TElTarProcessor() //constructor
  {
    super();
    FOnTarFileHeaderLoaded = new TSBTarFileHeaderLoadedEvent();
    FOnArchiveError = new TSBTarArchiveErrorEvent();
    FInputStream = null;
    FCurrentEntity = null;
    new TSBTarFileHeaderLoadedEvent().fpcDeepCopy(FOnTarFileHeaderLoaded);
    FProcessed = false;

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
    FInputStream = null;
    FCurrentEntity = null;
    //destructor
    super.Destroy();
  }

  /**
   * Returns a copy of the handler record, so changing the result does not rebind the handler; the
   * setter copies into the stored record instead.
   */
  public TSBTarArchiveErrorEvent getOnArchiveError()
  {
    TSBTarArchiveErrorEvent result = new TSBTarArchiveErrorEvent();
    FOnArchiveError.fpcDeepCopy(result);
    return result;
  }

  public TSBTarFileHeaderLoadedEvent getOnTarFileHeaderLoaded()
  {
    TSBTarFileHeaderLoadedEvent result = new TSBTarFileHeaderLoadedEvent();
    FOnTarFileHeaderLoaded.fpcDeepCopy(result);
    return result;
  }

  public boolean getProcessed()
  {
    return FProcessed;
  }

  public void setOnArchiveError(TSBTarArchiveErrorEvent value)
  {
    value.fpcDeepCopy(FOnArchiveError);
  }

  public void setOnTarFileHeaderLoaded(TSBTarFileHeaderLoadedEvent value)
  {
    value.fpcDeepCopy(FOnTarFileHeaderLoaded);
  }

  public final void process(TElStream input)
  {
    FInputStream = input;
    input.setPosition(0);
    FFileEntriesFound = 0;
    FCurrentEntity = null;
    FProcessed = false;
    dataAvailable("", -1);
  }

  /**
   * fileName carries a name taken from a preceding extended header, and fileHeaderPos carries that
   * header's offset. A value of -1 means the offset comes from the stream position after the 257
   * base bytes are read.
   */
  public final void dataAvailable(String fileName, long fileHeaderPos)
  {
    TElTarFileHeader header;
    long pad;
    boolean zeroHeader;
    byte[] nameBuf;
    byte[] headerBuffer;
    byte[] sizeBuf;
    int actualHeaderSize;
    long sizeOfFile;
    TElStringList localExHeaderList;
    String longName;
    TSBBoolean abort;
    abort = new TSBBoolean();
    nameBuf = new byte[0];
    headerBuffer = new byte[0];
    if (!FProcessed)
    {
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      headerBuffer = (byte[]) ArrayHelper.setLength(headerBuffer, new byte[(257)], false, true);
      // The base header fills the first 257 bytes of a 512-byte block; a shorter read is error 1.
      if (FInputStream.read(headerBuffer, 0, 257) != 257) // end of stream or I/O error
      {
        reportArchiveError(1, "Invalid size of tar header", abort);
        if (!TSBBoolean.assign(abort))
          throw new EElTarError("Invalid size of tar header");
        else
          FProcessed = true;
      }
      else
      {
        header = new TElTarFileHeader();
        try
        {
          header.getBase().loadFromBuffer(headerBuffer);
          header.setLocalHeaderOffset(fileHeaderPos == -1 ? FInputStream.getPosition() - 257 : fileHeaderPos);
          nameBuf = (byte[]) ArrayHelper.setLength(nameBuf, new byte[(257)], false, true);
          ArrayHelper.fill(nameBuf, 257, (byte) 0);
          // An all-zero base header, as in end-of-archive padding, is reported as error 2; with no
          // handler, or a handler that leaves abort set, this just ends processing.
          zeroHeader = SBBufferUtils.compareMem(headerBuffer, nameBuf);
          nameBuf = (byte[]) ArrayHelper.setLength(nameBuf, new byte[(5)], false, true);
          if (zeroHeader) // that's all folks
          {
            reportArchiveError(2, "Invalid tar header", abort);
            if (!TSBBoolean.assign(abort))
              throw new EElTarError("Invalid tar header");
            else
              FProcessed = true;
          }
          else
          if (FInputStream.read(nameBuf, 0, 5) != 5)
          {
            reportArchiveError(2, "Invalid tar header", abort);
            if (!TSBBoolean.assign(abort))
              throw new EElTarError("Invalid tar header");
            else
              FProcessed = true;
          }
          else
          {
            // The 5 bytes after the base header are only peeked, and the stream moves back so the
            // UStar part is still read from its start.
            FInputStream.seek(-5, TSBSeekOrigin.soFromCurrent);
            header.setHasUStar(false);
            // The magic is compared after upper-casing, so "ustar" also matches; a match reads 243
            // more bytes, 500 header bytes in all. An early return on a short read still runs the
            // finally block that frees header.
            if ((SBStrUtils.upperCase(SBUtils.stringOfBytes(nameBuf)).equals("USTAR")))
            {
              header.setHasUStar(true);
              header.setUStar(new TElUStarTarHeader());
              headerBuffer = (byte[]) ArrayHelper.setLength(headerBuffer, new byte[(243)], false, true);
              if (FInputStream.read(headerBuffer, 0, 243) != 243)
              {
                // invalid header
                reportArchiveError(3, "Invalid size of UStar", abort);
                if (!TSBBoolean.assign(abort))
                  throw new EElTarError("Invalid size of UStar");
                else
                {
                  FProcessed = true;
                  return;
                }
              }
              else
                header.getUStar().loadFromBuffer(headerBuffer);
            }
            // The stored checksum is octal text, trimmed before conversion, and must equal the
            // recomputed unsigned byte sum.
            if (header.calculateCheckSum() != SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(header.getBase().getCheckSum()))))
            {
              // invalid checksumm
              reportArchiveError(4, "Invalid tar checksum", abort);
              if (!TSBBoolean.assign(abort))
                throw new EElTarError("Invalid tar checksum");
              else
                FProcessed = true;
            }
            else
            {
              // Skip the rest of the 512-byte block: 257 + 255 = 512 without UStar, and 257 + 243
              // + 12 = 512 with it. pad then holds the seek result, which decides below whether
              // this is the last entry.
              pad = 255; // 255 contiguous bytes
              if (header.getHasUStar())
                pad = 12; // 12 contiguous bytes
              pad = FInputStream.seek(pad, TSBSeekOrigin.soFromCurrent);
              // now move to data block
              switch (header.getBase().getTypeFlag()[0] & (int) 0xff)
              {
                // Type flags 'g', 'G', 'x' and 'X' mark extended headers, whose data is a list of
                // records rather than file content.
                case  103 :
                case  71 :
                case  120 :
                case  88 : 
                  sizeOfFile = SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getBase().getSize()))));
                  // Round the extended data up to whole 512-byte blocks: 700 gives (700 + 511) /
                  // 512 = 2, and shifting left by 9 gives 1024 bytes, so the stream ends on a
                  // block boundary.
                  sizeOfFile = ((sizeOfFile + 511) / 512);
                  sizeOfFile = sizeOfFile << 9;
                  headerBuffer = readExtendedHeader(sizeOfFile);
                  if (headerBuffer == null) // end of stream or I/O error
                  {
                    // invalid header
                    reportArchiveError(2, "Invalid tar header", abort);
                    if (!TSBBoolean.assign(abort))
                      throw new EElTarError("Invalid tar header");
                    else
                      FProcessed = true;
                  }
                  else
                  {
                    fileName = "";
                    localExHeaderList = new TElStringList(SBStrUtils.utf8ToStr(SBBufferUtils.trimTrailingZeros(headerBuffer)));
                    try
                    {
                      for (int rcol = 0, rcol_last = (localExHeaderList.getCount() - 1); rcol <= rcol_last; rcol++)
                      {
                        longName = localExHeaderList.getString(rcol);
                        {
                          String[] paramHolder = new String[1];
                          ArrayHelper.initStrings(paramHolder, 0);
                          String[] valueHolder = new String[1];
                          ArrayHelper.initStrings(valueHolder, 0);
                          boolean split = SBStrUtils.stringSplitPV(longName, paramHolder, valueHolder);
                          String param = paramHolder[0];
                          String value = valueHolder[0];
                          if (split)
                          {
                            // The first record whose parameter contains " path", a keyword
                            // preceded by its length field, supplies the name for the following
                            // entry.
                            if (SBStrUtils.stringIndexOf(param, " path") >= 1)
                            {
                              fileName = value;
                              break;
                            }
                          }
                        }
                      }
                    }
                    finally
                    {
                      Object[] toFree = new Object [] { localExHeaderList};
                      SBUtils.freeAndNil(toFree);
                      localExHeaderList = (TElStringList)toFree[0];
                    }
                    // Extended header follows (PAX)
                    if (header.getBase().getTypeFlag()[0] == (byte)0x78 || header.getBase().getTypeFlag()[0] == (byte)0x58)
                      dataAvailable(fileName, header.getLocalHeaderOffset());
                  }
                  break;
                default: 
                  // let's skip the data
                  sizeBuf = header.getBase().getSize();
                  headerBuffer = (byte[]) ArrayHelper.setLength(headerBuffer, new byte[(sizeBuf != null ? sizeBuf.length : 0)], false, true);
                  SBBufferUtils.sbMove(header.getBase().getSize(), 0, headerBuffer, 0, (header.getBase().getSize() != null ? header.getBase().getSize().length : 0));
                  header.setFileSize(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(headerBuffer))));
                  // The header size is measured from the entry's offset to the current position,
                  // so it includes any extended header and the block padding.
                  header.setLocalHeaderSize(FInputStream.getPosition() - header.getLocalHeaderOffset());
                  // The header object is freed in the finally block when this call returns, so a
                  // handler must not keep it past the callback.
                  reportFileHeaderLoaded(header, fileName);
                  if (pad <= 0)
                    FProcessed = true;
                  // Skip the file data rounded up to 512-byte blocks: a 1-byte file still skips
                  // 512 bytes, and an empty file skips nothing.
                  sizeOfFile = ((header.getFileSize() + 511) / 512);
                  sizeOfFile = sizeOfFile << 9;
                  FInputStream.seek(sizeOfFile, TSBSeekOrigin.soFromCurrent);
                  break;
              }
            }
          }
        }
        finally
        {
          Object[] toFree = new Object [] { header};
          SBUtils.freeAndNil(toFree);
          header = (TElTarFileHeader)toFree[0];
        }
      }
    }
  }

  private byte[] readExtendedHeader(long size)
  {
    // Rejects sizes that cannot fit a Java array, and returns null on these or on any short read;
    // the caller reports both as error 2.
    if ((size < 0) || (size > Integer.MAX_VALUE))
      return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] block = new byte[512];
    long remaining = size;
    while (remaining > 0)
    {
      int len = (int)Math.min(remaining, (long)block.length);
      if (FInputStream.read(block, 0, len) != len)
        return null;
      out.write(block, 0, len);
      remaining -= len;
    }
    return out.toByteArray();
  }

  private void reportArchiveError(int errorCode, String errorMsg, TSBBoolean abort)
  {
    // abort starts true either way, so with no handler processing stops quietly, and a handler
    // must clear abort to make the caller throw EElTarError instead.
    if (FOnArchiveError.method.method == null)
      TSBBoolean.assign(true).fpcDeepCopy(abort);
    else
    {
      TSBBoolean.assign(true).fpcDeepCopy(abort);
      FOnArchiveError.invoke(this, errorCode, errorMsg, abort);
    }
  }

  private void reportFileHeaderLoaded(TElTarFileHeader fileHeader, String fileName)
  {
    if (FOnTarFileHeaderLoaded.method.method == null)
      return;
    FOnTarFileHeaderLoaded.invoke(this, fileHeader, fileName);
  }

}
