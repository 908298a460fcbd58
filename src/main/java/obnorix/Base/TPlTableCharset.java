/*
 * Converts between a byte-based character set and Unicode code points using a page table read from
 * the class resource Charsets/<resource ID>.bin. initOnCreate gets the table through
 * getConversionTable. That method parses the resource with makeConversionTableFromStream and
 * stores it in the shared SBChSConvBase.ConversionTablesHashTable; initOnCreate then calls
 * generateBackTable to fill the reverse map ToSingleByte. Decoding (convertToUCS,
 * convertBufferToUCS) starts at page 0 and follows prefix bytes from page to page until a byte
 * yields a code. Encoding (convertFromUCS, canConvert) reads ToSingleByte and walks PriorPageIndex
 * links back toward page 0. Loading a missing table, building the back table and cache removal run
 * under SBChSConvBase.BackGeneratorLock, because one cached table object can be shared by
 * instances with the same resource ID.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.InputStream;
import java.util.BitSet;

public class TPlTableCharset extends TPlCharset {
  /**
   * Typed wrapper whose invoke() casts the result of an argument-less invokeObjectFunc call to
   * TPlTableCharset; create uses it to reach a class's own create__fpcvirtualclassmethod__.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker() {
    }

    public CreateInvoker(Object object, String method, Class[] types) {
      super(object, method, types);
    }

    public CreateInvoker(MethodRecord mr) {
      super(mr);
    }

    public final TPlTableCharset invoke() {
      return ((TPlTableCharset) invokeObjectFunc(new Object[0]));
    }

  }



  /**
   * Active conversion table. It may be the object held in the shared cache, so generateBackTable
   * changes it for every instance that shares it. It is SBChSConvBase.cNilConvTable when no table
   * is loaded or after finalizeCharset.
   */
  TPlConversionTable fTable;

  public static boolean allowSerializationData(Class thisClass) {
    return TPlCharset.allowSerializationData(thisClass);
  }

  public static boolean allowSerializationData__fpcvirtualclassmethod__(Class thisClass) {
    return true;
  }

  /**
   * Builds an invoker naming the create__fpcvirtualclassmethod__ method of thisClass with a single
   * Class parameter, copies it into a fresh invoker and runs that, so the class passed in selects
   * which factory produces the instance.
   */
  public static TPlTableCharset create(Class thisClass) {
    CreateInvoker invoker = new CreateInvoker();
    CreateInvoker superInvoker = new CreateInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    superInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TPlTableCharset create__fpcvirtualclassmethod__(Class thisClass) {
    return new TPlTableCharset();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Scalar fields are compared by value but Pages and ToSingleByte by reference, so two tables
   * match only when they share the same arrays; callers use it to test for
   * SBChSConvBase.cNilConvTable.
   */
  public static boolean isEqualConversionTables(TPlConversionTable table1, TPlConversionTable table2) {
    return table1.MaxDirectMapped == table2.MaxDirectMapped && table1.PagesCount == table2.PagesCount && table1.Pages == table2.Pages && table1.BackItemsCount == table2.BackItemsCount && table1.ToSingleByte == table2.ToSingleByte;
  }

  /**
   * Reads a serialised table from stream position 0: a flag byte, then a 12-byte header with
   * MaxDirectMapped at offset 0 and PagesCount at offset 4. Each page then supplies its chars,
   * optional high bytes, an optional prefix bitmap and four link bytes.
   */
  public static TPlConversionTable makeConversionTableFromStream(TElStream strm) {
    byte[] recived = new byte[0];
    TPlConversionTable result = new TPlConversionTable();
    strm.setPosition(0);

    {
      // The buffer ends up 12 bytes long, the size of the header read next; later steps resize it
      // for each record.
      recived = (byte[]) ArrayHelper.setLength(recived, new byte[4], false, true);
      recived = (byte[]) ArrayHelper.setLength(recived, new byte[12], false, true);
      // a zero first byte marks an empty table
      if ((strm.readByte() & 0xff) == 0) {
        result = SBChSConvBase.cNilConvTable;
        return result;
      }

      strm.read(recived, 0, recived != null ? recived.length : 0);
      result.MaxDirectMapped = TPlCharset.integerFromBytes(recived, 0);
      result.PagesCount = TPlCharset.integerFromBytes(recived, 4);
      result.BackItemsCount = 0;
      result.ToSingleByte = new byte[0];
      // With PagesCount zero or negative no page records are read and the table keeps only the
      // header values.
      if (0 < result.PagesCount) {
        TPlConversionPage[] oldPages = result.Pages;
        TPlConversionPage[] newPages = new TPlConversionPage[result.PagesCount];
        ArrayHelper.fillArray(newPages, 0, new TPlConversionPage());
        result.Pages = (TPlConversionPage[]) ArrayHelper.setObjectArrayLength(oldPages, newPages, false);
        // The index starts at -1 and is incremented at the top of the loop, so the body visits
        // pages 0 through PagesCount - 1.
        int pageIndex = -1;
        int lastPage = result.PagesCount - 1;
        if (pageIndex <= lastPage) {
          do {
            pageIndex += 1;
            TPlConversionPage page = result.Pages[pageIndex];
            strm.read(recived, 0, 4);
            // Each page record starts with a 4-byte count of 16-bit entries; a count of zero or
            // less reads no entry bytes and assigns no Chars array here.
            int CharsCount = TPlCharset.integerFromBytes(recived, 0);
            if (0 < CharsCount) {
              TPlConversionPage charsPage = result.Pages[pageIndex];
              charsPage.Chars = new short[0];
              short[] newChars = new short[CharsCount];
              charsPage.Chars = (short[]) ArrayHelper.setLength(charsPage.Chars, newChars, false, true);
              // Two bytes per entry, so 94 entries need a 188-byte read.
              recived = (byte[]) ArrayHelper.setLength(recived, new byte[CharsCount << 1], false, true);
              strm.read(recived, 0, recived != null ? recived.length : 0);
              int charIndex = -1;
              int lastChar = CharsCount - 1;
              if (charIndex <= lastChar) {
                do {
                  charIndex += 1;
                  // little-endian 16-bit code
                  short[] pageChars = result.Pages[pageIndex].Chars;
                  // Bytes 0xAC then 0x20 give 0x20AC; the & 0xff masks stop sign extension of
                  // bytes above 0x7f.
                  short charValue = (short) ((((recived[(charIndex << 1) + 1] & 0xff) << 8) | (recived[charIndex << 1] & 0xff)) & 0xffff);
                  pageChars[charIndex] = charValue;
                } while(lastChar > charIndex);
              }

            }

            // Resets the buffer to 4 bytes for the count and link fields that follow.
            recived = (byte[]) ArrayHelper.setLength(recived, new byte[4], false, true);
            strm.read(recived, 0, 4);
            int HiBytesCount = TPlCharset.integerFromBytes(recived, 0);
            // A count of zero or less marks a page without high bytes, so it only ever yields
            // 16-bit codes.
            if (0 >= HiBytesCount) {
              result.Pages[pageIndex].HiBytes = SBChSConvBase.cNilHiBytes;
            }

            if (0 < HiBytesCount) {
              TPlConversionPage hiBytesPage = result.Pages[pageIndex];
              byte[] newHiBytes = new byte[HiBytesCount];
              hiBytesPage.HiBytes = (byte[]) ArrayHelper.setLength(hiBytesPage.HiBytes, newHiBytes, false, true);
              strm.read(result.Pages[pageIndex].HiBytes, 0, HiBytesCount);
            }

            // A zero flag byte means the page has no prefix bytes; otherwise a 32-byte bitmap, one
            // bit for each of the 256 byte values, becomes the page's prefix set.
            if ((strm.readByte() & 0xff) == 0) {
              result.Pages[pageIndex].Prefixes = SBChSConvBase.cNilPrefixes;
            }
            else {
              recived = (byte[]) ArrayHelper.setLength(recived, new byte[32], false, true);
              strm.read(recived, 0, 32);
              result.Pages[pageIndex].Prefixes = SBChSConvBase.prefixesOfBytes(recived);
            }

            // The last four bytes give the first and last byte value the page covers, then the
            // page and byte that lead into it, which convertFromUCS follows backwards.
            strm.read(recived, 0, 4);
            result.Pages[pageIndex].CharsLoIndex = (byte) (recived[0] & 0xff);
            result.Pages[pageIndex].CharsHiIndex = (byte) (recived[1] & 0xff);
            result.Pages[pageIndex].PriorPageIndex = (byte) (recived[2] & 0xff);
            result.Pages[pageIndex].PriorPageChar = (byte) (recived[3] & 0xff);
          } while(lastPage > pageIndex);
        }

        if ((result.BackItemsCount ^ 0x80000000) > Integer.MIN_VALUE) {
          strm.read(recived, 0, 4);
          int ToSingleByteCount = TPlCharset.integerFromBytes(recived, 0);
          if (0 < ToSingleByteCount) {
            result.ToSingleByte = (byte[]) ArrayHelper.setLength(result.ToSingleByte, new byte[ToSingleByteCount], false, true);
            strm.read(result.ToSingleByte, 0, ToSingleByteCount);
          }

        }

      }

    }
    return result;
  }

  /**
   * Answers from the tables alone: codes above MaxDirectMapped are looked up in ToSingleByte, and
   * the rest must land in 0..255 after fShift is added.
   */
  @Override
  public boolean canConvert(int AChar) {
    // unsigned comparisons
    boolean b1 = (AChar ^ 0x80000000) < (fTable.BackItemsCount ^ 0x80000000) || (AChar ^ 0x80000000) <= (fTable.MaxDirectMapped ^ 0x80000000);

    if (!b1) {
      return b1;
    }
    // In the multi-page layout each code owns two bytes, page and char, so code 0x20AC is checked
    // at indexes 0x4158 and 0x4159; a zero pair means no mapping.
    if (fTable.MaxDirectMapped < AChar) {
      if (1 < fTable.PagesCount) {
        AChar <<= 1;
        b1 = (fTable.ToSingleByte[AChar] & 0xff) != 0 || (fTable.ToSingleByte[AChar + 1] & 0xff) != 0;
        return b1;
      }
      else {
        // The single-page layout keeps one byte per code, with zero meaning unmapped.
        b1 = (fTable.ToSingleByte[AChar] & 0xff) != 0;
        return b1;
      }

    }

    // Direct codes map to byte fShift + code; with fShift 0x20 and code 0xE0 the sum 0x100 is out
    // of range and the answer is false.
    int ToByte = fShift + AChar;
    b1 = 0 <= ToByte && 0xff >= ToByte;
    return b1;
  }

  /**
   * Decodes one character from buffer starting at index, reading at most count bytes. It stores
   * the character in outputUCSChars[0] and returns the bytes consumed, or 0 when nothing was
   * decoded.
   */
  @Override
  public int convertBufferToUCS(byte[] buffer, int index, int count, boolean flushBuffer, int usedBytes, int[] outputUCSChars) {
    int result = 0;
    TPlConversionPage APage = new TPlConversionPage();
    outputUCSChars[0] = 0;
    // 65533 doubles as the failure marker: every early exit leaves it in place, and a decoded
    // value equal to 65533 is also reported as failure by the final test.
    outputUCSChars[0] = 65533;
    int bufIndex = 0;
    int curByte = 0;
    int pageNumber = 0;
    do {
      if (count <= bufIndex) {
        break;
      }

      curByte = buffer[index] & 0xff;
      index += 1;
      bufIndex += 1;
      // Bytes below fShift are outside the charset; the others are rebased so table lookups start
      // at 0.
      if (fShift > curByte) {
        break;
      }
      else {
        curByte -= fShift;
        // Direct mapping applies only to the first byte of a sequence; once a prefix has moved to
        // another page, even small bytes go through that page's table.
        if (0 == pageNumber && fTable.MaxDirectMapped >= curByte) {
          outputUCSChars[0] = curByte;
          break;
        }
        else

        if (fTable.PagesCount <= pageNumber) {
          break;
        }

        fTable.Pages[pageNumber].fpcDeepCopy(APage);
        // Only bytes between CharsLoIndex and CharsHiIndex have entries; Chars is indexed from
        // CharsLoIndex, so with CharsLoIndex 0x40 byte 0x41 reads Chars[1].
        if ((APage.CharsLoIndex & 0xff) <= curByte && (APage.CharsHiIndex & 0xff) >= curByte) {
          BitSet Array = APage.Prefixes;
          if (SBChSConvBase.cNilPrefixes != Array && Array.get(curByte)) {
            // prefix byte: the entry holds the next page number
            pageNumber = APage.Chars[curByte - (APage.CharsLoIndex & 0xff)] & 0xffff;
          }
          else
          {
            outputUCSChars[0] = APage.Chars[curByte - (APage.CharsLoIndex & 0xff)] & 0xffff;
            if (SBChSConvBase.cNilHiBytes != APage.HiBytes) {
              // A page with high bytes widens the code: high byte 0x01 over Chars entry 0xF600
              // gives 0x1F600.
              outputUCSChars[0] = ((outputUCSChars[0] & 0xffff) | (((APage.HiBytes[curByte - (APage.CharsLoIndex & 0xff)] & 0xff) << 16) & 0xffff0000));
            }

            break;
          }

        }
        else

        {
          break;
        }

      }

    } while(true);
    // Consumed bytes are reported only on success; a sequence cut off at count also returns 0.
    result = outputUCSChars[0] != 65533 ? bufIndex : 0;
    return result;
  }

  /**
   * Appends the bytes for UCSCode to getBuffer() and returns their count, or -1 when the code has
   * no mapping.
   */
  @Override
  public int convertFromUCS(int UCSCode) {
    int result = 0;
    TPlConversionPage CurrPage = new TPlConversionPage();
    byte[] ToByte = new byte[0];
    byte[] ResponseBuffer = new byte[0];
    byte[] bytDummy = (byte[]) ArrayHelper.setLength(ResponseBuffer, new byte[1], false, true);
    byte[] bytBuffer = (byte[]) ArrayHelper.setLength(ToByte, new byte[32], false, true);
    int PageNo = 0;
    // Code 0 is written as the single byte fShift without consulting the table.
    if (0 == UCSCode) {
      bytDummy[0] = (byte) ((fShift + UCSCode) & 0xff);
      getBuffer().put(bytDummy, 0, 1);
      result = 1;
    }
     else {
      // Direct codes become one byte, fShift + code, truncated to 8 bits.
      if ((UCSCode ^ 0x80000000) <= (fTable.MaxDirectMapped ^ 0x80000000)) {
        bytDummy[0] = (byte) ((fShift + UCSCode) & 0xff);
        getBuffer().put(bytDummy, 0, 1);
        result = 1;
      }
      else
      {
        result = -1;
        // Codes at or above BackItemsCount, compared unsigned, have no back entry and keep the -1
        // result.
        if ((fTable.BackItemsCount ^ 0x80000000) > (UCSCode ^ 0x80000000)) {
          if (1 < fTable.PagesCount) {
            // Reads the page and char that generateBackTable stored for this code.
            PageNo = fTable.ToSingleByte[UCSCode << 1] & 0xff;
            bytDummy[0] = (byte) (fTable.ToSingleByte[(UCSCode << 1) + 1] & 0xff);
            int szToByte = 0;
            // walk back through prior pages, filling the buffer from its end
            while (0 < PageNo || (bytDummy[0] & 0xff) > 0) {
              szToByte += 1;
              // Each step prepends a byte. For a char 0x40 on page 3 whose link bytes are page 0
              // and char 0x81, the output is 0x81 0x40 when fShift is 0. The walk stops once a
              // page's link bytes are both zero.
              bytBuffer[32 - szToByte] = (byte) ((fShift + (bytDummy[0] & 0xff)) & 0xff);
              fTable.Pages[PageNo].fpcDeepCopy(CurrPage);
              bytDummy[0] = (byte) (CurrPage.PriorPageChar & 0xff);
              PageNo = CurrPage.PriorPageIndex & 0xff;
            }

            // A zero pair from ToSingleByte skips the loop, leaving szToByte 0 and the result -1.
            if (szToByte > 0) {
              getBuffer().put(bytBuffer, 32 - szToByte, szToByte);
              result = szToByte;
            }

          }
          else
          {
            // Single-page tables store one byte per code; zero means unmapped.
            bytDummy[0] = (byte) (fTable.ToSingleByte[UCSCode] & 0xff);
            if (0 != (bytDummy[0] & 0xff)) {
              bytDummy[0] = (byte) ((fShift + (bytDummy[0] & 0xff)) & 0xff);
              getBuffer().put(bytDummy, 0, 1);
              result = 1;
            }

          }

        }
      }

    }

    // Both scratch arrays are handed to SBUtils.releaseArray on every path before returning.
    byte[][] bufferHolder = new byte[1][];
    ArrayHelper.initByteArrays(bufferHolder, 0);
    bufferHolder[0] = bytBuffer;
    SBUtils.releaseArray(bufferHolder);
    byte[][] dummyHolder = new byte[1][];
    ArrayHelper.initByteArrays(dummyHolder, 0);
    dummyHolder[0] = bytDummy;
    SBUtils.releaseArray(dummyHolder);
    return result;
  }

  /**
   * Stream counterpart of convertBufferToUCS: pulls bytes through getBuffer().getByte, stores the
   * code in UCSCode[0] and returns the bytes consumed. On failure or end of input it returns 0
   * with UCSCode[0] set to 65533.
   */
  @Override
  public int convertToUCS(TElStream Stream, int[] UCSCode) {
    int result = 0;
    int ProcessedBytesCount = 0;
    TSBBoolean ByteRead = new TSBBoolean();
    TPlConversionPage CurrPage = new TPlConversionPage();
    UCSCode[0] = 0;
    UCSCode[0] = 0xfffd;
    TSBBoolean.assign(false).fpcDeepCopy(ByteRead);
    int curByte = 0;
    int pageNumber = 0;
    while (true) {
      curByte = getBuffer().getByte(Stream, ByteRead) & 0xff;
      // ByteRead is false when no byte was available; the loop then stops with whatever has been
      // processed so far.
      if (TSBBoolean.not(ByteRead)) {
        break;
      }

      ProcessedBytesCount += 1;
      if (fShift > curByte) {
        break;
      }
      else {
        curByte = curByte - fShift;
        if (0 == pageNumber && fTable.MaxDirectMapped >= curByte) {
          UCSCode[0] = curByte;
          break;
        }
        else
        if ((fTable.PagesCount <= pageNumber)) {
          break;
        } else {
          fTable.Pages[pageNumber].fpcDeepCopy(CurrPage);
          if ((CurrPage.CharsLoIndex & 0xff) <= curByte && (CurrPage.CharsHiIndex & 0xff) >= curByte) {
            BitSet Array = CurrPage.Prefixes;
            if (SBChSConvBase.cNilPrefixes != Array && Array.get(curByte)) {
              pageNumber = CurrPage.Chars[curByte - (CurrPage.CharsLoIndex & 0xff)] & 0xffff;
            }
            else
            {
              UCSCode[0] = CurrPage.Chars[curByte - (CurrPage.CharsLoIndex & 0xff)] & 0xffff;
              if (SBChSConvBase.cNilHiBytes != CurrPage.HiBytes) {
                UCSCode[0] = ((UCSCode[0] & 0xffff) | (((CurrPage.HiBytes[curByte - (CurrPage.CharsLoIndex & 0xff)] & 0xff) << 16) & 0xffff0000));
              }

              break;
            }

          }
          else
          {
            break;
          }

        }

      }

    }

    // On failure the consumed bytes go back to the buffer through returnBytes, so the next call
    // can read them again.
    if (65533 == UCSCode[0]) {
      getBuffer().returnBytes(ProcessedBytesCount);
      ProcessedBytesCount = 0;
    }

    // When the loop stopped for lack of input, the result stays 0 and UCSCode[0] is 65533.
    if (!TSBBoolean.not(ByteRead)) {
      result = ProcessedBytesCount;
    }
    else {
      UCSCode[0] = 65533;
    }

    return result;
  }

  /**
   * Under BackGeneratorLock, asks the shared cache to drop the entry for this resource ID and
   * resets fTable to SBChSConvBase.cNilConvTable.
   */
  @Override
  public void finalizeCharset() {
    SBChSConvBase.BackGeneratorLock.enter();
    try {
    String tmp = getResID();
    SBChSConvBase.ConversionTablesHashTable.remove((DestructibleObject) (Object) tmp);
    fTable = SBChSConvBase.cNilConvTable;
    }
    finally { SBChSConvBase.BackGeneratorLock.leave(); }
  }

  /**
   * Builds ToSingleByte, the map from Unicode code to bytes used by convertFromUCS and canConvert,
   * and stores its entry count in BackItemsCount; a nonzero BackItemsCount marks the work as done.
   */
  public final void generateBackTable() {
    int maxMapped = 0;
    int UCSCode = 0;
    int CharCode = 0;
    TPlConversionPage CurrPage = new TPlConversionPage();
    byte[] recived = new byte[0];

    if (isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable)) {
      return;
    }

    // Cheap check made before taking the lock.
    if ((0 != fTable.BackItemsCount) || (fTable.Pages == null || fTable.Pages.length == 0)) {
      return;
    }

    SBChSConvBase.BackGeneratorLock.enter();
    try {

    // Repeated under BackGeneratorLock, since another instance sharing the cached table may have
    // built the back table meanwhile; without it the shared table could be filled twice.
    if ((0 != fTable.BackItemsCount) || (fTable.Pages == null || fTable.Pages.length == 0)) {
      return;
    }

    if (1 < fTable.PagesCount) {
      // two bytes per code: page index and char within that page
      recived = (byte[]) ArrayHelper.setLength(recived, new byte[1114112], false, true);
      maxMapped = fTable.MaxDirectMapped;

      // Direct codes map to page 0 with char equal to the code, so 0x41 stores 0x00 and 0x41 at
      // indexes 0x82 and 0x83.
      int directIndex = -1;
      int lastDirect = maxMapped;
      if (0 <= lastDirect) {
        do {
          directIndex += 1;
          CharCode = directIndex;
          recived[(directIndex << 1)] = (byte) 0;
          recived[(directIndex << 1) + 1] = (byte) (CharCode & 0xff);
        } while(lastDirect > directIndex);
      }

      maxMapped = fTable.MaxDirectMapped;
      int PagesIdx = -1;
      int wh = fTable.PagesCount - 1;
      if (0 <= wh) {
        do {
          PagesIdx += 1;
          BitSet PrefixesArray = fTable.Pages[PagesIdx].Prefixes;
          int chWH = fTable.Pages[PagesIdx].CharsHiIndex & 0xff;
          int chLo = fTable.Pages[PagesIdx].CharsLoIndex & 0xff;
          if (chWH >= chLo) {
            int chIdx = chLo - 1;
            do {
              chIdx += 1;
              CharCode = chIdx;
              // Prefix bytes lead to other pages and produce no code, so they are skipped.
              if (!(SBChSConvBase.cNilPrefixes != PrefixesArray && PrefixesArray.get(CharCode))) {
                fTable.Pages[PagesIdx].fpcDeepCopy(CurrPage);
                int charOffset = CharCode - (CurrPage.CharsLoIndex & 0xff);
                UCSCode = CurrPage.Chars[charOffset] & 0xffff;
                byte[] hiBytes = CurrPage.HiBytes;
                if (hiBytes != null && (!(0 == hiBytes.length))) {
                  UCSCode |= (hiBytes[charOffset] & 0xff) << 16;
                }

                // The first page and byte found for a code win; direct codes and 65533 are never
                // stored here.
                if (((recived[UCSCode << 1] & 0xff) != 0) || ((recived[(UCSCode << 1) + 1] & 0xff) != 0) || !(fTable.MaxDirectMapped < UCSCode) || 65533 == UCSCode) {
                  continue;
                }

                if (maxMapped < UCSCode) {
                  maxMapped = UCSCode;
                }

                recived[UCSCode << 1] = (byte) (PagesIdx & 0xff);
                recived[(UCSCode << 1) + 1] = (byte) (CharCode & 0xff);
              }

            } while(chWH > chIdx);
          }

        } while(wh > PagesIdx);
      }

      // getAdditionalFromUCS returns an empty array in this class, so this pass only runs when a
      // subclass returns data.
      byte[] additionalFromUCS = getAdditionalFromUCS();
      if (additionalFromUCS != null && additionalFromUCS.length > 0) {
        int FromIndex = 0;
        CharCode = 0;
        while ((additionalFromUCS != null ? additionalFromUCS.length : 0) - 2 > FromIndex) {
          // Each entry starts with a big-endian 16-bit code. FromIndex then moves past a
          // three-byte header and the following bytes are walked from page 0 through prefix pages
          // until a non-prefix byte, which becomes the entry together with its page.
          UCSCode = 0xffffff & (((additionalFromUCS[FromIndex] & 0xff) << 8) + (additionalFromUCS[FromIndex + 1] & 0xff));
          FromIndex += 3;
          int PageNo = 0;
          while ((additionalFromUCS.length - 1) > FromIndex) {
            CharCode = additionalFromUCS[FromIndex] & 0xff;
            FromIndex += 1;
            fTable.Pages[PageNo].fpcDeepCopy(CurrPage);
            // A byte outside the page's range marks the code as 65533, so it is not stored, and
            // the walk goes on with the next byte on the same page.
            if ((CurrPage.CharsLoIndex & 0xff) > CharCode || (CurrPage.CharsHiIndex & 0xff) < CharCode) {
              UCSCode = 65533;
              continue;
            }

            BitSet Array = CurrPage.Prefixes;
            if (SBChSConvBase.cNilPrefixes == Array || !Array.get(CharCode)) {
              break;
            }

            PageNo = CurrPage.Chars[CharCode - (CurrPage.CharsLoIndex & 0xff)] & 0xffff;
          }

          // Unlike the page scan, these entries replace any earlier page and char for the code.
          FromIndex += 1;
          if (65533 != UCSCode) {
            if (maxMapped < UCSCode) {
              maxMapped = UCSCode;
            }

            recived[UCSCode << 1] = (byte) (PageNo & 0xff);
            recived[(UCSCode << 1) + 1] = (byte) (CharCode & 0xff);
          }

        }

      }

      // Entries run from 0 to maxMapped, so the count is maxMapped + 1, for example 0x2123 when
      // the highest code is 0x2122; the array gets four bytes per entry.
      maxMapped = maxMapped + 1;
      int backItemsCount = maxMapped;
      maxMapped = (maxMapped) << 2;
      fTable.ToSingleByte = (byte[]) ArrayHelper.setLength(fTable.ToSingleByte, new byte[maxMapped], false, true);
      SBBufferUtils.sbMove(recived, 0, fTable.ToSingleByte, 0, maxMapped);
      fTable.BackItemsCount = backItemsCount;
    }
    else

    {
      // Single-page layout: one byte per code holding the byte that encodes it, with zero meaning
      // unmapped.
      recived = (byte[]) ArrayHelper.setLength(recived, new byte[1114112], false, true);
      maxMapped = fTable.MaxDirectMapped;

      int directIndex = -1;
      int lastDirect = maxMapped;
      if (0 <= lastDirect) {
        do {
          directIndex += 1;
          // Direct codes encode as themselves, truncated to 8 bits.
          recived[directIndex] = (byte) (directIndex & 0xff);
        } while(lastDirect > directIndex);
      }

      maxMapped = fTable.MaxDirectMapped;
      // Only page 0 is scanned in this layout.
      if (0 < fTable.PagesCount) {
        fTable.Pages[0].fpcDeepCopy(CurrPage);
        byte[] hiBytes = CurrPage.HiBytes;
        int wh = CurrPage.CharsHiIndex & 0xff;
        int chLo = CurrPage.CharsLoIndex & 0xff;
        if (wh >= chLo) {
          int chIdx = chLo - 1;
          do {
            chIdx += 1;
            CharCode = chIdx;
            int charOffset = CharCode - (CurrPage.CharsLoIndex & 0xff);
            UCSCode = CurrPage.Chars[charOffset] & 0xffff;
            if (hiBytes != null && (!(0 == hiBytes.length))) {
              UCSCode |= (hiBytes[charOffset] & 0xff) << 16;
            }

            if (65533 == UCSCode) {
              continue;
            }

            if (maxMapped < UCSCode) {
              maxMapped = UCSCode;
            }

            // There is no filled check here, so when two bytes give the same code the later byte
            // wins. With CharsLoIndex 0x80 and Chars[0] 0x20AC, slot 0x20AC receives 0x80.
            recived[UCSCode] = (byte) (CharCode & 0xff);
          } while(wh > chIdx);
        }

      }

      byte[] additionalFromUCS = getAdditionalFromUCS();
      if (additionalFromUCS != null && additionalFromUCS.length > 0) {
        int FromIndex = 0;
        while ((additionalFromUCS != null ? additionalFromUCS.length : 0) - 2 > FromIndex) {
          // Each three-byte entry is a big-endian code followed by the byte that encodes it; codes
          // already filled or within the direct range are skipped.
          UCSCode = ((additionalFromUCS[FromIndex] & 0xff) << 8) + (additionalFromUCS[FromIndex + 1] & 0xff);
          int MapPage = additionalFromUCS[FromIndex + 2];
          FromIndex += 3;
          if ((recived[UCSCode] & 0xff) != 0 || !(fTable.MaxDirectMapped < UCSCode)) {
            continue;
          }

          if (maxMapped < UCSCode) {
            maxMapped = UCSCode;
          }

          recived[UCSCode] = (byte) (MapPage & 0xff);
        }

      }

      // BackItemsCount equals the array length here, one byte per code up to the highest mapped
      // code.
      maxMapped = maxMapped + 1;
      fTable.ToSingleByte = (byte[]) ArrayHelper.setLength(fTable.ToSingleByte, new byte[maxMapped], false, true);
      SBBufferUtils.sbMove(recived, 0, fTable.ToSingleByte, 0, maxMapped);
      fTable.BackItemsCount = maxMapped;

    }

    }
    finally { SBChSConvBase.BackGeneratorLock.leave(); }
  }

  /**
   * Extra back-table entries read by generateBackTable; this class contributes none.
   */
  public byte[] getAdditionalFromUCS() {
    byte[] result = new byte[0];
    return result;
  }

  @Override
  public String getClassNameStr() {
    return "TPlTableCharset";
  }

  public TPlConversionTable getConversionTable() {
    // When allowSerializationData rejects the runtime class, the instance gets the empty table and
    // no resource is read.
    TPlConversionTable result = !allowSerializationData(getClass()) ? SBChSConvBase.cNilConvTable : getConversionTableFromResource();
    return result;
  }

  /**
   * Reads the shared cache without taking BackGeneratorLock and never loads; a missing cache or
   * entry gives SBChSConvBase.cNilConvTable.
   */
  public final TPlConversionTable getConversionTableFromCache() {
    String key;
    int Idx;
    if (null != SBChSConvBase.ConversionTablesHashTable) {
      key = getResID();
      Idx = SBChSConvBase.ConversionTablesHashTable.indexOf(key);
      if (0 <= Idx) {
        return (TPlConversionTable) SBChSConvBase.ConversionTablesHashTable.getObject(Idx);
      }

    }

    return SBChSConvBase.cNilConvTable;
  }

  /**
   * Returns the cached table for getResID(), loading the resource on a miss. A second lookup under
   * BackGeneratorLock means only one thread parses and stores a given table.
   */
  public final TPlConversionTable getConversionTableFromResource() {
    String key;
    TPlConversionTable result;
    TPlConversionTable ACodePage = null;
    TElMemoryStream StringStream = null;

    new TPlConversionTable();
    TPlCharset.getConversionTablesHashTable();
    key = getResID();
    int Idx = SBChSConvBase.ConversionTablesHashTable.indexOf(key);
    if (0 > Idx) {
      result = null;
    }
    else {
      result = (TPlConversionTable) SBChSConvBase.ConversionTablesHashTable.getObject(Idx);
    }

    if (null == result) {
      SBChSConvBase.BackGeneratorLock.enter();
      try {
        // check again under the lock
        Idx = SBChSConvBase.ConversionTablesHashTable.indexOf(key);
        if (0 <= Idx) {
          ACodePage = (TPlConversionTable) SBChSConvBase.ConversionTablesHashTable.getObject(Idx);
        }

        if (null != ACodePage) {
          result = ACodePage;
        }
        else
        {
          try {
            Class resourceClass = getClass();
            String[] path = new String[1];
            ArrayHelper.initStrings(path, 0);
            path[0] = "";
            String[] pathParts = new String[3];
            ArrayHelper.initStrings(pathParts, 0);
            pathParts[0] = "Charsets/";
            pathParts[1] = key;
            pathParts[2] = ".bin";
            ArrayHelper.concatStrings(path, pathParts);
            // Class.getResourceAsStream resolves a relative name against the runtime class's
            // package, so key X is read from Charsets/X.bin under that package.
            InputStream resourceStream = resourceClass.getResourceAsStream(path[0]);
            StringStream = new TElMemoryStream(resourceStream);
          }
          catch (Exception e) {
            // defaultExceptionHandler decides whether the original exception propagates; otherwise
            // it is wrapped in EObnoRixError naming the charset ID.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
              throw e;
            }
            String[] message = new String[1];
            ArrayHelper.initStrings(message, 0);
            message[0] = "";
            String[] messageParts = new String[3];
            ArrayHelper.initStrings(messageParts, 0);
            messageParts[0] = "Charset ID: \"";
            messageParts[1] = key;
            messageParts[2] = "\" not defined in resource";
            ArrayHelper.concatStrings(message, messageParts);
            String text = message[0];
            throw new EObnoRixError(text, e);
          }
          StringStream.setPosition(0L);
          // An empty resource yields the empty table, which is not cached, so each later call
          // tries to load it again.
          if (0 != StringStream.getLength()) {
            result = makeConversionTableFromStream(StringStream);
            SBChSConvBase.ConversionTablesHashTable.addObject(key, result);
          }
          else
          {
            result = SBChSConvBase.cNilConvTable;
          }

        }

      }
      finally { SBChSConvBase.BackGeneratorLock.leave(); }
    }

    return result;
  }

  /**
   * Types 0 and 1 load the table and build its back table if nothing has done so yet. Type 2
   * leaves fTable untouched, and type 3 takes only an already cached table and builds nothing.
   * Other values only run the superclass setup.
   */
  @Override
  public void initOnCreate(int AClassType) {
    super.initOnCreate(AClassType);
    switch (AClassType) {
      case 0 :
      case 1 :
        fTable = getConversionTable();
        if (isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable)) {
          break;
        }

        if (0 != fTable.BackItemsCount) {
          break;
        }

        // A table with no pages gets no back table, so encoding then succeeds only for direct
        // codes.
        if (!(null == fTable.Pages || 0 == fTable.Pages.length)) {
          generateBackTable();
        }

        break;
      case 2 :
        break;
      case 3 :
        fTable = getConversionTableFromCache();
        break;
    }

  }

}
