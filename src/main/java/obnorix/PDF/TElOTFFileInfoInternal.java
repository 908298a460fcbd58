/*
 * Reads an OpenType font with TrueType outlines from a stream and keeps its parsed header tables,
 * glyph metrics, format 4 Unicode cmap and glyph locations, then builds PDF composite-font objects
 * from it, either embedding the whole font or a subset. loadFromStream (or loadFromFile) must run
 * first, because it fills the fields that getGlyphId, getAdvanceWidth, getLeftSideBearing,
 * getRawGlyphData and toNaturalUnits read. createTrueTypeFont resolves the requested glyphs
 * through loadAndExpandGlyphs, which also pulls in composite components and renumbers them to list
 * positions, then either copies the font bytes or calls writeFontSubset. The static helpers
 * receive a frame object that carries the source and destination streams, a shared scratch buffer,
 * the glyph list and the directory buffer to which each written table appends its record.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElOutOfBoundsError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;

/**
 * Holds one loaded font; its fields stay at empty defaults until loadFromStream runs, and Destroy
 * resets them again.
 */
class TElOTFFileInfoInternal extends DestructibleObject {

  /**
   * Offset table read from the first 12 bytes of the font; loadFromStream accepts only version
   * 0x00010000.
   */
  TElOTFTableDirectory FTableDirectory;
  TElOTFHeadTable FHeadTable;
  TElOTFHheaTable FHheaTable;
  TElOTFMaxpTable FMaxpTable;
  TElOTFPostTable FPostTable;
  TElOTFOS2Table FOS2Table;
  /**
   * The Windows Unicode BMP (platform 3, encoding 1) format 4 subtable used by getGlyphId; a
   * SegCountX2 of zero means that no such subtable was found.
   */
  TElOTFCmapSubtableFormat4 FSubtableFmt4;
  String FFilename;
  /**
   * One record per table from the font's directory, in file order; getTableEntryIndex searches
   * this array.
   */
  TElOTFTableRecord[] FTableEntries;
  /**
   * Per-glyph advance and side bearing for the first NumOfLongHorMetrics glyphs; glyphs past the
   * end reuse the last advance width.
   */
  TElOTFLongHorMetric[] FLongHorMetrics;
  /**
   * Side bearings for glyphs past the long metrics, indexed by glyph id minus the long-metric
   * count.
   */
  short[] FLeftSideBearings;
  String FPostscriptName;
  String FFamilyName;
  String FFullFontName;
  /**
   * Glyph start offsets relative to the glyf table, one more than the glyph count, so that entry
   * n+1 minus entry n gives glyph n's length.
   */
  int[] FLocations;
  /**
   * Absolute stream position of the glyf table; the table itself is never buffered, and glyphs are
   * read on demand from this offset.
   */
  int FGlyfTableOffset;
  int FGlyfTableLength;
  /**
   * Width in font units used for codes without a glyph, filled by the fallback chain in
   * loadFromStream.
   */
  int FMissingWidth;

  static {
	fpc_init_typed_consts_helper();
  }

  /**
   * Builds the subset tag put in front of the PostScript name: three capital letters are UniqueId
   * written in base 26, most significant first, after a fixed literal and before a plus sign. For
   * example, UniqueId 28 gives 28/676%26 = 0 ('A'), 28/26%26 = 1 ('B') and 28%26 = 2 ('C'). The
   * top letter also takes %26, so ids from 17576 upward repeat earlier tags.
   */
  public static final String getFontNamePrefix(OpenTypeFontCreateTrueTypeFontFrame __state)
  {
	char Temp1 = (char)(__state.UniqueId / (26 * 26) % 26 + (int)'A');
	char Temp2 = (char)(__state.UniqueId / 26 % 26 + (int)'A');
	char Temp3 = (char)(__state.UniqueId % 26 + (int)'A');
	String[] Result = new String[]{""};
	ArrayHelper.concatStrings(Result, new String[]{"SBX", String.valueOf(Temp1), String.valueOf(Temp2), String.valueOf(Temp3), "+"});
	return Result[0];
  } // function getFontNamePrefix

  /**
   * Sums the first Len bytes as big-endian 32-bit words, the OpenType table checksum. Byte i is
   * shifted left by (3 - i mod 4) * 8, so a short final word acts as if zero-padded. For example,
   * bytes 01 02 03 04 05 give 0x01020304 + 0x05000000 = 0x06020304. The sum wraps silently in int
   * arithmetic, and Len 0 returns 0.
   */
  public static final int calcChecksum(final OpenTypeFontWriteFontSubsetFrame __state, final byte[] Buf, int Len)
  {
	int i;
	int h;
	h = 0;
	// Len becomes the last index, so the loop runs while i <= Len.
	--Len;
	i = 0;
	while (true)
	{
	  if (Len < i)
	  {
		break;
	  }
	  h += (int)((int)Buf[i] & (int)0xFF) << ((3 - (i & 3)) << 3);
	  ++i;
	}
	return h;
  } // function calcChecksum

  /**
   * Copies one table unchanged from the source font to the end of the destination stream and
   * appends its directory record to HeaderBuf at HeaderPos. It returns the table's checksum to add
   * to the font total, or 0 without writing anything when the source has no such table. The data
   * sits in the shared Buf, so it overwrites whatever the caller last staged there.
   */
  public static final int copyTableRecord(OpenTypeFontWriteFontSubsetFrame __state, final int TableTag)
  {
	int Result;
	int Index;
	byte[][] V;
	int RecLen;
	Index = __state.owner.getTableEntryIndex(TableTag);
	Result = 0;
	if (Index >= 0)
	{
	  __state.NewTableEntry.Tag = TableTag;
	  // The offset is the current end of the destination, so the tables land in the order they are
	  // copied.
	  __state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	  RecLen = __state.NewTableEntry.TableLength = __state.owner.FTableEntries[Index].TableLength;
	  // The stored length stays the unpadded size, while the write uses the 4-byte-aligned size so
	  // that the next table starts on a 4-byte boundary.
	  RecLen = getAlignedSize(__state, RecLen);
	  // Buf only grows here; it is reused for every table, so it must hold the largest one.
	  if ((__state.Buf != null ? __state.Buf.length : 0) < RecLen)
	  {
		__state.Buf = (byte[])ArrayHelper.resizeArray(__state.Buf, new byte[RecLen], false, true);
	  }
	  SBStreams.streamSetPosition(__state.FontStream, (long)__state.owner.FTableEntries[Index].Offset & 0xFFFFFFFFL);
	  V = new byte[][]{__state.Buf};
	  SBStreams.streamRead(__state.FontStream, V, 0, __state.NewTableEntry.TableLength);
	  __state.Buf = V[0];
	  // Zeroes the bytes between the real length and the aligned length, so that stale bytes from
	  // the previous table are not written as padding.
	  writeTablePadding(__state, __state.Buf, __state.NewTableEntry.TableLength, RecLen);
	  SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, RecLen);
	  // The checksum covers only the real length; the padding is zero, so the result matches a
	  // checksum over the aligned length.
	  Result = calcChecksum(__state, __state.Buf, __state.NewTableEntry.TableLength);
	  __state.NewTableEntry.Checksum = Result;
	  __state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	}
	return Result;
  } // function copyTableRecord

  /**
   * Upper bound for the subset glyf table: each glyph's data rounded up to an even length, as
   * writeGlyfTable lays them out, with the total rounded up to a multiple of 4. writeFontSubset
   * uses it to size Buf and to choose the loca format. Glyphs with null data count as 0 bytes.
   */
  public static final int estimateGlyfTableLength(final OpenTypeFontWriteFontSubsetFrame __state)
  {
	int Result;
	int i;
	byte[] Data;
	Result = 0;
	for (i = 0; i <= __state.GlyphList.getCount() - 1; i++)
	{
	  Data = ((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).Data;
	  Result += getWordAlignedSize(__state, Data != null ? Data.length : 0);
	} // for i
	Result = getAlignedSize(__state, Result);
	return Result;
  } // function estimateGlyfTableLength

  /**
   * Rounds up to a multiple of 4: 0 stays 0, 5 becomes 8 and 8 stays 8.
   */
  public static final int getAlignedSize(final OpenTypeFontWriteFontSubsetFrame __state, final int Size)
  {
	return ((int)(Size + 3) >>> 2) << 2;
  } // function getAlignedSize

  /**
   * Rounds up to an even number: 3 becomes 4 and 4 stays 4.
   */
  public static final int getWordAlignedSize(final OpenTypeFontWriteFontSubsetFrame __state, final int Size)
  {
	return (((int)(Size + 1) >>> 1) << 1);
  } // function getWordAlignedSize

  /**
   * Writes a cmap with one Windows Unicode BMP encoding record and a format 4 subtable. Each glyph
   * whose NewCID is positive gets its own one-code segment, mapped to the glyph's list index. It
   * returns the number of bytes written to Dest.
   */
  public static final int writeCmapTable(final OpenTypeFontWriteFontSubsetFrame __state, byte[] Dest)
  {
	int Result;
	TElOTFCmapSubtableFormat4 Format4SubTable;
	TElOTFCmapHeader Cmap;
	TElOTFCmapEncodingRecord Encoding;
	int SegCount;
	int i;
	int s;
	Cmap = new TElOTFCmapHeader();
	Encoding = new TElOTFCmapEncodingRecord();
	Format4SubTable = new TElOTFCmapSubtableFormat4();
	Cmap.Version = 0;
	Cmap.NumTables = 1;
	Result = SBOpenTypeFont.writeCmapHeaderToByteArray(Cmap, Dest, 0);
	Encoding.PlatformID = 3;
	Encoding.EncodingID = 1;
	// The subtable begins right after the header and the single 8-byte encoding record, so its
	// offset is the header length plus 8.
	Encoding.SubtableOffset = Result + 8;
	Result = SBOpenTypeFont.writeCmapEncodingRecordToByteArray(Encoding, Dest, Result);
	// The format number is written here, and the remaining format 4 fields follow from
	// writeCmapSubtableFormat4ToByteArray.
	SBBufferUtils.writeWordToByteArrayBE((short)4, Dest, Result);
	Result += 2;
	// One slot per glyph plus one for the closing segment; glyphs with NewCID 0 leave their slots
	// unused at the end.
	Format4SubTable.StartCodes = (short[])ArrayHelper.resizeArray(Format4SubTable.StartCodes, new short[__state.GlyphList.getCount() + 1], false, true);
	Format4SubTable.EndCodes = (short[])ArrayHelper.resizeArray(Format4SubTable.EndCodes, new short[__state.GlyphList.getCount() + 1], false, true);
	Format4SubTable.IdDeltas = (short[])ArrayHelper.resizeArray(Format4SubTable.IdDeltas, new short[__state.GlyphList.getCount() + 1], false, true);
	Format4SubTable.IdRangeOffsets = (short[])ArrayHelper.resizeArray(Format4SubTable.IdRangeOffsets, new short[__state.GlyphList.getCount() + 1], false, true);
	s = 0;
	for (i = 0; i <= __state.GlyphList.getCount() - 1; i++)
	{
	  if (((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).NewCID > 65535)
	  {
		// A format 4 subtable can only map 16-bit codes, so any NewCID above 65535 stops the whole
		// write.
		throw new EElOTFError("non-BMP Unicode character");
	  }
	  if (((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).NewCID > 0)
	  {
		Format4SubTable.StartCodes[s] = (short)(short)(((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).NewCID & 65535);
		Format4SubTable.EndCodes[s] = (short)(short)(((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).NewCID & 65535);
		// The delta makes NewCID plus delta equal the list index i. For example, a glyph at index
		// 5 with NewCID 65 gets delta -60, and 65 - 60 = 5; with every IdRangeOffset left at 0, no
		// glyph id array is needed.
		Format4SubTable.IdDeltas[s] = (short)(short)(i - ((TElOTFGlyphInfo)__state.GlyphList.getItem(i)).NewCID);
		++s;
	  }
	} // for i
	// Format 4 must end with a segment for code 0xFFFF; its delta of 1 wraps 0xFFFF to glyph 0.
	Format4SubTable.StartCodes[s] = (short)-1;
	Format4SubTable.EndCodes[s] = (short)-1;
	Format4SubTable.IdDeltas[s] = (short)1;
	++s;
	SegCount = s;
	// The 14-byte header, the 2-byte pad and four 2-byte arrays per segment give 16 + 8 *
	// SegCount; there is no glyph id array.
	Format4SubTable.SubtableLength = (short)(short)(16 + (SegCount << 3) & 65535);
	Format4SubTable.Language = 0;
	Format4SubTable.SegCountX2 = (short)(short)((SegCount << 1) & 65535);
	// The search fields derive from the value i that highestPowerOf2 returns: searchRange is 2i,
	// entrySelector is log2 of i, and rangeShift is 2*SegCount minus searchRange.
	i = SBOpenTypeFont.highestPowerOf2(SegCount);
	Format4SubTable.SearchRange = (short)(short)((i << 1) & 65535);
	Format4SubTable.EntrySelector = (short)(short)(SBOpenTypeFont.intLog2(i) & 65535);
	Format4SubTable.RangeShift = (short)(short)(((int)((SegCount << 1) - (int)Format4SubTable.SearchRange) & (int)65535));
	Result = SBOpenTypeFont.writeCmapSubtableFormat4ToByteArray(Format4SubTable, Dest, Result);
	return Result;
  } // function writeCmapTable

  /**
   * Copies each glyph's data back to back into Dest, padding each glyph to an even length. It
   * records each start offset in Locations[i] and the end offset in Locations[count], which
   * becomes the loca table. It returns the total length, and Locations must have count+1 slots.
   */
  public static final int writeGlyfTable(final OpenTypeFontWriteFontSubsetFrame __state, byte[] Dest, int[] Locations)
  {
	int Result;
	int OldPos;
	int i;
	TElOTFGlyphInfo Glyph;
	byte[] V;
	int DataLen;
	int RecLen;
	Result = 0;
	for (i = 0; i <= __state.GlyphList.getCount() - 1; i++)
	{
	  Locations[i] = Result;
	  Glyph = (TElOTFGlyphInfo)__state.GlyphList.getItem(i);
	  V = Glyph.Data;
	  DataLen = V != null ? V.length : 0;
	  OldPos = Result;
	  RecLen = getWordAlignedSize(__state, DataLen);
	  // Data is copied with its composite component ids already rewritten to list positions by
	  // loadAndExpandGlyphs.
	  SBBufferUtils.sbMove(Glyph.Data, 0, Dest, OldPos, DataLen);
	  Result += RecLen;
	  // Zeroes the single pad byte of an odd-length glyph, so that reused buffer contents don't
	  // leak into the font.
	  writeTablePadding(__state, Dest, OldPos + DataLen, Result);
	} // for i
	Locations[__state.GlyphList.getCount()] = Result;
	return Result;
  } // function writeGlyfTable

  /**
   * Writes one long metric per glyph in list order, with no trailing side-bearing array;
   * writeFontSubset sets NumOfLongHorMetrics to the glyph count to match.
   */
  public static final int writeHmtxTable(final OpenTypeFontWriteFontSubsetFrame __state, byte[] Dest)
  {
	int Result;
	TElOTFLongHorMetric Rec;
	int i;
	TElOTFGlyphInfo Glyph;
	Result = 0;
	Rec = new TElOTFLongHorMetric();
	for (i = 0; i <= __state.GlyphList.getCount() - 1; i++)
	{
	  Glyph = (TElOTFGlyphInfo)__state.GlyphList.getItem(i);
	  Rec.AdvanceWidth = (short)(short)(Glyph.AdvanceWidth & 65535);
	  Rec.LSB = (short)Glyph.LSB;
	  Result = SBOpenTypeFont.writeLongHorMetricToByteArray(Rec, Dest, Result);
	} // for i
	return Result;
  } // function writeHmtxTable

  /**
   * Zero-fills Buf from FromPos up to but not including ToPos. A negative start, or an end past
   * the buffer, throws instead of writing part of the range.
   */
  public static final void writeTablePadding(final OpenTypeFontWriteFontSubsetFrame __state, final byte[] Buf, int FromPos, int ToPos)
  {
	int i;
	if ((FromPos < 0) || ((Buf != null ? Buf.length : 0) < ToPos))
	{
	  throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", ToPos - 1, (Buf != null ? Buf.length : 0) - 1);
	}
	for (i = FromPos; i <= ToPos - 1; i++)
	{
	  Buf[i] = 0;
	} // for i
  } // procedure writeTablePadding

  /**
   * Starts every table and array empty, so getters and Destroy work before any load.
   */
  public TElOTFFileInfoInternal()
  {
	super();
	FTableDirectory = new TElOTFTableDirectory();
	FHeadTable = new TElOTFHeadTable();
	FHheaTable = new TElOTFHheaTable();
	FMaxpTable = new TElOTFMaxpTable();
	FPostTable = new TElOTFPostTable();
	FOS2Table = new TElOTFOS2Table();
	FSubtableFmt4 = new TElOTFCmapSubtableFormat4();
	FFilename = "";
	FTableEntries = new TElOTFTableRecord[0];
	ArrayHelper.fillArray(FTableEntries, 0, new TElOTFTableRecord());
	FLongHorMetrics = new TElOTFLongHorMetric[0];
	ArrayHelper.fillArray(FLongHorMetrics, 0, new TElOTFLongHorMetric());
	FLeftSideBearings = new short[0];
	FPostscriptName = "";
	FFamilyName = "";
	FFullFontName = "";
	FLocations = new int[0];
	FGlyfTableOffset = 0;
	FGlyfTableLength = 0;
	FMissingWidth = 0;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Drops the metric and location arrays and passes each name string through releaseString before
   * the base cleanup.
   */
  @Override
  public void Destroy()
  {
	FTableEntries = new TElOTFTableRecord[0];
	ArrayHelper.fillArray(FTableEntries, 0, new TElOTFTableRecord());
	FLongHorMetrics = new TElOTFLongHorMetric[0];
	ArrayHelper.fillArray(FLongHorMetrics, 0, new TElOTFLongHorMetric());
	FLeftSideBearings = new short[0];
	FLocations = new int[0];
	final String OldFilename = FFilename;
	{
	  String[] FilenameRef = new String[]{OldFilename};
	  SBUtils.releaseString(FilenameRef);
	  FFilename = FilenameRef[0];
	}
	final String OldPostscriptName = FPostscriptName;
	{
	  String[] PostscriptNameRef = new String[]{OldPostscriptName};
	  SBUtils.releaseString(PostscriptNameRef);
	  FPostscriptName = PostscriptNameRef[0];
	}
	final String OldFamilyName = FFamilyName;
	{
	  String[] FamilyNameRef = new String[]{OldFamilyName};
	  SBUtils.releaseString(FamilyNameRef);
	  FFamilyName = FamilyNameRef[0];
	}
	final String OldFullFontName = FFullFontName;
	{
	  String[] FullFontNameRef = new String[]{OldFullFontName};
	  SBUtils.releaseString(FullFontNameRef);
	  FFullFontName = FullFontNameRef[0];
	}
	super.Destroy();
  } // function Destroy

  /**
   * Turns the loaded font into a Type0 composite font, a CIDFontType2 descendant, a CID system
   * info and a descriptor, then appends them to FontList and FontMetadataList. With DoSubset false
   * the whole stream is embedded, and CIDs are Unicode code points mapped through the font's own
   * cmap. With DoSubset true a subset is written, and each glyph's NewCID maps to its list index.
   * The caller owns the four objects only after success; on failure they are freed here.
   */
  public final void createTrueTypeFont(final TElStream Stream, ArrayList FontList, ArrayList FontMetadataList, String ResourceName, int UniqueId, ArrayList Glyphs, boolean DoSubset)
  {
	OpenTypeFontCreateTrueTypeFontFrame __state = new OpenTypeFontCreateTrueTypeFontFrame();
	TElMemoryStream MemStream;
	byte[] ToUnicodeMap;
	byte[] FontData;
	String CMapName;
	byte[] CIDToGIDMap;
	TElPDFCompositeFont CompFont;
	TElPDFCIDFont CIDFont;
	int i;
	int GlyphId;
	TElOTFGlyphInfo Glyph;
	TElPDFCIDSystemInfo SysInfo;
	TElPDFCIDFontDescriptor Desc;
	CIDToGIDMap = new byte[0];
	__state.UniqueId = UniqueId;
	// Runs before either branch, so the glyph list is complete, composite components included, and
	// carries metrics; in the subset branch it also holds the rewritten data.
	loadAndExpandGlyphs(Stream, Glyphs);
	if (!DoSubset)
	{
	  // This reads from the stream's current position, which is wherever loadAndExpandGlyphs left
	  // it after its last glyph read.
	  FontData = SBStreams.streamReadAll(Stream);
	}
	else
	{
	  MemStream = new TElMemoryStream();
	  try
	  {
		// PreserveGIDs is false here, so the subset carries no cmap table; the CIDToGIDMap below
		// does the mapping instead.
		writeFontSubset(Stream, MemStream, Glyphs, false);
		FontData = SBStreams.streamReadAll(MemStream);
	  } finally
	  {
		{
		  Object[] FreeRef = new Object[]{MemStream};
		  SBUtils.freeAndNil(FreeRef);
		  MemStream = (TElMemoryStream)FreeRef[0];
		}
	  }
	}
	CompFont = new TElPDFCompositeFont();
	CIDFont = new TElPDFCIDFont();
	SysInfo = new TElPDFCIDSystemInfo();
	Desc = new TElPDFCIDFontDescriptor();
	try
	{
	  // Flag value 32 is the base; bits 64 (italic) and 1 (fixed pitch) are ORed in below from the
	  // post table.
	  Desc.setFlags(32);
	  Desc.setMissingWidth(toNaturalUnits((short)FMissingWidth));
	  if (Desc.getMissingWidth() == 0)
	  {
		// A zero missing width, including one from a font with UnitsPerEm 0, falls back to 600
		// units.
		Desc.setMissingWidth(600);
	  }
	  if (!DoSubset)
	  {
		Desc.setFontName(FPostscriptName);
	  }
	  else
	  {
		{
		  String[] FontNameRef = new String[]{""};
		  ArrayHelper.concatPair(getFontNamePrefix(__state), FPostscriptName, FontNameRef);
		  Desc.setFontName(FontNameRef[0]);
		}
	  }
	  Desc.setFontFamily(FFamilyName);
	  // OS/2 fsSelection bit 0x20 is the bold bit, which picks the larger stem width.
	  if ((((int)FOS2Table.fsSelection & (int)0x0020)) == 0)
	  {
		Desc.setStemV(70);
	  }
	  else
	  {
		Desc.setStemV(120);
	  }
	  // When bit 0x80 (use typo metrics) is set, the typo values are taken as they are. Otherwise
	  // the Windows values are used; usWinDescent is stored as a positive number, so it is negated
	  // to give a descent below the baseline.
	  if ((((int)FOS2Table.fsSelection & (int)0x0080)) > 0)
	  {
		Desc.setAscent(toNaturalUnits(FOS2Table.sTypoAscender));
		Desc.setDescent(toNaturalUnits(FOS2Table.sTypoDescender));
	  }
	  else
	  {
		Desc.setAscent(toNaturalUnits((short)(FOS2Table.usWinAscent & (int)65535)));
		Desc.setDescent(-toNaturalUnits((short)(FOS2Table.usWinDescent & (int)65535)));
	  }
	  Desc.setLeading(toNaturalUnits(FOS2Table.sTypoLineGap));
	  // OS/2 tables before version 2 have no sCapHeight, so the ascent stands in.
	  if ((FOS2Table.Version & 65535) < 2)
	  {
		Desc.setCapHeight(Desc.getAscent());
	  }
	  else
	  {
		Desc.setCapHeight(toNaturalUnits(FOS2Table.sCapHeight));
	  }
	  // ItalicAngle is a 16.16 fixed value; for example, -786432 / 65536 = -12.0 degrees.
	  Desc.setItalicAngle((float)((float)FPostTable.ItalicAngle * (float)(1.0f / 65536)));
	  if (FPostTable.ItalicAngle != 0)
	  {
		Desc.setFlags(Desc.getFlags() | 64);
	  }
	  if (FPostTable.IsFixedPitch != 0)
	  {
		Desc.setFlags(Desc.getFlags() | 1);
	  }
	  Desc.setFontBBoxX1(toNaturalUnits(FHeadTable.XMin));
	  Desc.setFontBBoxY1(toNaturalUnits(FHeadTable.YMin));
	  Desc.setFontBBoxX2(toNaturalUnits(FHeadTable.XMax));
	  Desc.setFontBBoxY2(toNaturalUnits(FHeadTable.YMax));
	  Desc.setFontFile2(FontData);
	  // 65536 entries of two bytes each, big-endian, indexed by CID; entries that are never set
	  // stay 0, which maps to glyph 0.
	  CIDToGIDMap = (byte[])ArrayHelper.resizeArray(CIDToGIDMap, new byte[131072], false, true);
	  if (!DoSubset)
	  {
		// Every BMP code from 1 is tried against the cmap, and only codes that map to a non-zero
		// glyph get a width and a map entry.
		for (i = 1; i <= 65535; i++)
		{
		  GlyphId = getGlyphId(i);
		  if (GlyphId > 0)
		  {
			CIDFont.getW().add(i, toNaturalUnits((short)getAdvanceWidth(GlyphId)));
			// For example, glyph 300 is stored as 0x01 then 0x2C at byte positions 2*CID and
			// 2*CID+1.
			CIDToGIDMap[i << 1] = (byte)((GlyphId >>> 8) & (int)0xFF);
			CIDToGIDMap[(i << 1) + 1] = (byte)(GlyphId & (int)0xFF);
		  }
		} // for i
	  }
	  else
	  {
		for (i = 0; i <= Glyphs.getCount() - 1; i++)
		{
		  Glyph = (TElOTFGlyphInfo)Glyphs.getItem(i);
		  if ((Glyph.NewCID > 0) && (Glyph.NewCID <= 65535))
		  {
			CIDFont.getW().add(Glyph.NewCID, toNaturalUnits((short)Glyph.AdvanceWidth));
			// The glyph id in the subset is the list index i, because writeFontSubset writes the
			// glyphs in list order.
			CIDToGIDMap[Glyph.NewCID << 1] = (byte)((i >>> 8) & (int)0xFF);
			CIDToGIDMap[(Glyph.NewCID << 1) + 1] = (byte)(i & (int)0xFF);
		  }
		} // for i
	  }
	  CIDFont.setCIDToGIDMapData(CIDToGIDMap);
	  CIDFont.setDW(Desc.getMissingWidth());
	  CompFont.setBaseFont(Desc.getFontName());
	  CompFont.setEncoding("Identity-H");
	  CompFont.setResourceName(ResourceName);
	  // The full font gets a CMap name derived from its font name, while a subset uses a fixed
	  // name.
	  if (!DoSubset)
	  {
		{
		  String[] CMapNameRef = new String[]{""};
		  ArrayHelper.concatPair(Desc.getFontName(), "-Map-Name", CMapNameRef);
		  CMapName = CMapNameRef[0];
		}
	  }
	  else
	  {
		CMapName = "Adobe-Identity-UCS";
	  }
	  {
		String[] ToUnicodeText = new String[]{""};
		// The ToUnicode CMap maps the whole range 0000 to FFFF onto the same values, so each
		// two-byte code is read as its own UCS value.
		ArrayHelper.concatStrings(ToUnicodeText, new String[]{"/CIDInit /ProcSet findresource begin\r\n", "12 dict begin\r\n", "begincmap\r\n", "/CIDSystemInfo 3 dict dup begin\r\n", "/Registry (Adobe) def\r\n", "/Ordering (UCS) def\r\n", "/Supplement 0 def\r\n", "end def\r\n", "/CMapName /", CMapName, " def\r\n", "/CMapVersion 1 def\r\n", "/CMapType 0 def\r\n", "/WMode 0 def\r\n", "1 begincodespacerange\r\n", "<0000> <FFFF>\r\n", "endcodespacerange\r\n", "1 beginbfrange\r\n", "<0000> <FFFF> <0000>\r\n", "endbfrange\r\n", "endcmap\r\n", "CMapName currentdict /CMap defineresource pop\r\n", "end\r\n", "end\r\n", "%%EndResource\r\n", "%%EOF"});
		ToUnicodeMap = SBUtils.bytesOfString(ToUnicodeText[0]);
	  }
	  CompFont.setToUnicode(ToUnicodeMap);
	  CompFont.setDescendantFonts(CIDFont);
	  SysInfo.setRegistry("Adobe");
	  SysInfo.setOrdering("Identity");
	  CIDFont.setSubtype("CIDFontType2");
	  CIDFont.setBaseFont(Desc.getFontName());
	  CIDFont.setCIDSystemInfo(SysInfo);
	  CIDFont.setFontDescriptor(Desc);
	} catch(Throwable E) {
	  {
		Object[] FreeRef = new Object[]{CompFont};
		SBUtils.freeAndNil(FreeRef);
		CompFont = (TElPDFCompositeFont)FreeRef[0];
	  }
	  {
		Object[] FreeRef = new Object[]{CIDFont};
		SBUtils.freeAndNil(FreeRef);
		CIDFont = (TElPDFCIDFont)FreeRef[0];
	  }
	  {
		Object[] FreeRef = new Object[]{SysInfo};
		SBUtils.freeAndNil(FreeRef);
		SysInfo = (TElPDFCIDSystemInfo)FreeRef[0];
	  }
	  {
		Object[] FreeRef = new Object[]{Desc};
		SBUtils.freeAndNil(FreeRef);
		Desc = (TElPDFCIDFontDescriptor)FreeRef[0];
	  }
	  throw E;
	}
	// Order matters to readers of the lists: the composite font comes before its descendant, and
	// the system info comes before the descriptor.
	FontList.add_2(CompFont);
	FontList.add_2(CIDFont);
	FontMetadataList.add_2(SysInfo);
	FontMetadataList.add_2(Desc);
  } // procedure createTrueTypeFont

  /**
   * Returns the glyph's advance from hmtx in font units. Glyph ids at or past the last long metric
   * use the last entry, since hmtx stores widths only up to that point. For example, with 10
   * metrics glyph 25 uses entry 9. A negative id or an empty metrics array throws.
   */
  public final int getAdvanceWidth(int GlyphId)
  {
	int Result;
	Result = (int)(FLongHorMetrics != null ? FLongHorMetrics.length : 0) - 1;
	if (Result > (GlyphId))
	{
	  Result = GlyphId;
	}
	if (Result < 0)
	{
	  throw new EElOTFError("Invalid Glyph Id");
	}
	Result = (FLongHorMetrics[Result].AdvanceWidth & 0x00FFFF);
	return Result;
  } // function getAdvanceWidth

  public String getFamilyName()
  {
	String Result;
	Result = FFamilyName;
	return Result;
  } // function getFamilyName

  public String getFilename()
  {
	String Result;
	Result = FFilename;
	return Result;
  } // function getFilename

  public String getFullFontName()
  {
	String Result;
	Result = FFullFontName;
	return Result;
  } // function getFullFontName

  /**
   * Looks up a code in the format 4 subtable by a linear scan of the segments; the first segment
   * whose range holds UCS decides the result, and no match gives 0. With a zero IdRangeOffset the
   * glyph is UCS plus the delta. Otherwise the glyph comes from GlyphIndexArray, and non-zero
   * results get the delta added.
   */
  public final int getGlyphId(int UCS)
  {
	int Result;
	int SegCount;
	int i;
	int GlyphIndex;
	Result = 0;
	SegCount = (int)(FSubtableFmt4.SegCountX2 & (int)0xFFFF) / 2;
	for (i = 0; i <= SegCount - 1; i++)
	{
	  if (((int)FSubtableFmt4.StartCodes[i] & (int)0xFFFF) <= (UCS))
	  {
		if ((UCS) <= ((int)FSubtableFmt4.EndCodes[i] & (int)0xFFFF))
		{
		  if ((int)(FSubtableFmt4.IdRangeOffsets[i] & (int)0xFFFF) != 0)
		  {
			// IdRangeOffset is a byte offset counted from its own slot in the IdRangeOffsets
			// array, which the glyph array follows. Dividing by 2 and subtracting SegCount - i
			// turns it into a glyph array index. For example, with SegCount 3, i = 1 and offset 4,
			// the index is 1 + 2 - 3 + (UCS - start) = UCS - start.
			GlyphIndex = i + ((int)(FSubtableFmt4.IdRangeOffsets[i] & (int)0xFFFF) / 2) - SegCount + ((UCS) - ((int)FSubtableFmt4.StartCodes[i] & (int)0xFFFF));
			if ((GlyphIndex < 0) || (GlyphIndex >= (FSubtableFmt4.GlyphIndexArray != null ? FSubtableFmt4.GlyphIndexArray.length : 0)))
			{
			  // An index outside the parsed array gives glyph 0 instead of an exception.
			  return 0;
			}
			Result = ((int)FSubtableFmt4.GlyphIndexArray[GlyphIndex] & (int)0xFFFF);
			if (Result > 0)
			{
			  Result += FSubtableFmt4.IdDeltas[i];
			}
		  }
		  else
		  {
			Result = (UCS) + FSubtableFmt4.IdDeltas[i];
		  }
		  // Brings a sum above 0xFFFF back into 16 bits, and a negative sum becomes 0.
		  if (Result >= 65536)
		  {
			Result -= 65536;
		  }
		  if (Result < 0)
		  {
			Result = 0;
		  }
		  return Result;
		}
	  }
	} // for i
	return Result;
  } // function getGlyphId

  /**
   * Returns the side bearing from the long metrics when the id is inside them, and otherwise from
   * the trailing array. For example, with 10 long metrics glyph 12 reads FLeftSideBearings[2]. Ids
   * beyond both arrays, or negative ids, throw.
   */
  public final int getLeftSideBearing(int GlyphId)
  {
	int Result;
	if (GlyphId < 0)
	{
	  throw new EElOTFError("Invalid Glyph Id");
	}
	Result = (int)(FLongHorMetrics != null ? FLongHorMetrics.length : 0);
	// glyphs past the long metrics only have an entry in the left side bearing array
	if (Result <= (GlyphId))
	{
	  if (GlyphId - Result >= (FLeftSideBearings != null ? FLeftSideBearings.length : 0))
	  {
		throw new EElOTFError("Invalid Glyph Id");
	  }
	  Result = FLeftSideBearings[GlyphId - (int)(FLongHorMetrics != null ? FLongHorMetrics.length : 0)];
	}
	else
	{
	  Result = FLongHorMetrics[GlyphId].LSB;
	}
	return Result;
  } // function getLeftSideBearing

  public int getMissingWidth()
  {
	return FMissingWidth;
  }

  public String getPostscriptName()
  {
	String Result;
	Result = FPostscriptName;
	return Result;
  } // function getPostscriptName

  /**
   * Reads one glyph's outline bytes straight from the glyf table in Stream, using the loca
   * offsets; the stream must be the one that was loaded. A glyph with equal consecutive offsets,
   * such as a space, gives an empty array. An id with no following loca entry throws, as do
   * offsets that run backwards or past the glyf length.
   */
  public final byte[] getRawGlyphData(final TElStream Stream, int GlyphId)
  {
	byte[] Result;
	byte[][] ResultRef;
	int Size;
	Result = new byte[0];
	if ((GlyphId >= 0) && (GlyphId + 1 < (FLocations != null ? FLocations.length : 0)))
	{
	  Size = FLocations[GlyphId + 1] - FLocations[GlyphId];
	  if ((Size < 0) || (FLocations[GlyphId] < 0) || (FLocations[GlyphId] + Size > FGlyfTableLength))
	  {
		throw new EElOTFError("Invalid Glyph data");
	  }
	  Result = (byte[])ArrayHelper.resizeArray(Result, new byte[Size], false, true);
	  // This moves the stream position, so callers that read the stream afterwards must set their
	  // own position.
	  SBStreams.streamSetPosition(Stream, FGlyfTableOffset + FLocations[GlyphId]);
	  ResultRef = new byte[][]{Result};
	  SBStreams.streamRead(Stream, ResultRef, 0, Size);
	  Result = ResultRef[0];
	}
	else
	{
	  throw new EElOTFError("Invalid Glyph Id");
	}
	return Result;
  } // function getRawGlyphData

  /**
   * Linear search over the directory that returns the index of the first record with the tag, or
   * -1.
   */
  public final int getTableEntryIndex(int TableTag)
  {
	int i;
	for (i = 0; i <= (FTableEntries != null ? FTableEntries.length : 0) - 1; i++)
	{
	  if (FTableEntries[i].Tag == TableTag)
	  {
		return i;
	  }
	} // for i
	return -1;
  } // function getTableEntryIndex

  /**
   * For each glyph in the list this fills in the glyph id from UCS when none is set, fills in the
   * metrics when the width is 0, and loads the raw outline. For a composite glyph it walks the
   * component records: each referenced glyph is found by GID or appended to the list, and the
   * component's glyph id inside Owner.Data is overwritten with that list index. The loop re-reads
   * getCount, so appended glyphs are expanded too, including nested composites. Each GID appears
   * only once in the list.
   */
  public final void loadAndExpandGlyphs(final TElStream Stream, ArrayList Glyphs)
  {
	byte[] RawData;
	int i;
	TElOTFGlyphInfo Owner;
	TElOTFGlyphInfo NewGlyph;
	int Pos;
	short Flags;
	TElOTFGlyphHeader Header;
	Header = new TElOTFGlyphHeader();
	for (i = 0; i <= Glyphs.getCount() - 1; i++)
	{
	  Owner = (TElOTFGlyphInfo)Glyphs.getItem(i);
	  if ((Owner.UCS > 0) && (Owner.GID == 0))
	  {
		Owner.GID = getGlyphId(Owner.UCS);
	  }
	  if (Owner.AdvanceWidth == 0)
	  {
		Owner.AdvanceWidth = getAdvanceWidth(Owner.GID);
		Owner.LSB = getLeftSideBearing(Owner.GID);
	  }
	  RawData = getRawGlyphData(Stream, Owner.GID);
	  Owner.Data = RawData;
	  if ((RawData != null) && (RawData.length > 0))
	  {
		Pos = SBOpenTypeFont.getGlyphHeaderFromByteArray(RawData, 0, Header);
		// A negative contour count marks a composite glyph, whose component records start right
		// after the glyph header.
		if (Header.NumberOfContours < 0)
		{
		  Owner.CompoundGlyph = true;
		  // each component references another glyph, which is added to the list if missing
		  do
		  {
			int GlyphId;
			int j;
			int k;
			int GlyphPos;
			// Each record needs at least its flags and glyph id, 4 bytes, inside the data.
			if ((Pos < 0) || (Pos + 4 > Owner.Data.length))
			{
			  throw new EElOTFError("Invalid Glyph data");
			}
			Flags = SBBufferUtils.getWordFromByteArrayBE(Owner.Data, Pos);
			GlyphPos = Pos + 2;
			GlyphId = SBBufferUtils.getWordFromByteArrayBE(Owner.Data, GlyphPos) & (int)0x00FFFF;
			j = -1;
			for (k = 0; k <= Glyphs.getCount() - 1; k++)
			{
			  if (((TElOTFGlyphInfo)Glyphs.getItem(k)).GID == GlyphId)
			  {
				j = k;
				break;
			  }
			} // for k
			if (j < 0)
			{
			  NewGlyph = new TElOTFGlyphInfo(0);
			  NewGlyph.GID = GlyphId;
			  j = Glyphs.add_2(NewGlyph);
			}
			// The subset writes glyphs in list order, so the list index becomes the component's
			// glyph id in the new font.
			SBBufferUtils.writeWordToByteArrayBE((short)(short)(j & 65535), Owner.Data, GlyphPos);
			// The record holds flags and glyph id (4 bytes) plus two arguments, one byte each or,
			// with ARG_WORDS, two each: 6 or 8 bytes in total.
			if ((Flags & ARG_WORDS) > 0)
			{
			  Pos += 8;
			}
			else
			{
			  Pos += 6;
			}
			// Adds the optional transform: one scale value (2 bytes), separate x and y scales (4
			// bytes), or a 2x2 matrix (8 bytes); only the first flag that is set is honoured.
			if ((Flags & WE_HAVE_A_SCALE) > 0)
			{
			  Pos += 2;
			}
			else
			{
			  if ((Flags & WE_HAVE_AN_X_AND_Y_SCALE) > 0)
			  {
				Pos += 4;
			  }
			  else
			  {
				if ((Flags & WE_HAVE_A_TWO_BY_TWO) > 0)
				{
				  Pos += 8;
				}
			  }
			}
		  } while ((Flags & MORE_COMPONENTS) != 0);
		}
	  }
	} // for i
  } // procedure loadAndExpandGlyphs

  /**
   * Opens the file for reading, parses it, and always frees the file stream afterwards. Glyph data
   * reads later need a stream over the same font bytes, passed in again.
   */
  public final void loadFromFile(String Filename)
  {
	TElFileStream FileStream = new TElFileStream(Filename, "r", false);
	try
	{
	  loadFromStream(FileStream, Filename);
	} finally
	{
	  {
		Object[] FreeRef = new Object[]{FileStream};
		SBUtils.freeAndNil(FreeRef);
		FileStream = (TElFileStream)FreeRef[0];
	  }
	}
  } // procedure loadFromFile

  /**
   * Parses the offset table, the directory and the tables needed for metrics, names and glyph
   * lookup. A missing required table, a missing glyf table or a missing Windows BMP format 4 cmap
   * throws. It then works out the missing width and refuses fonts whose license bits forbid
   * embedding. The glyf table is only located, not read.
   */
  public final void loadFromStream(final TElStream Stream, String Filename)
  {
	byte[] Temp0;
	int i;
	int Pos;
	boolean HasCmap;
	boolean HasHead;
	boolean HasHhea;
	boolean HasHmtx;
	boolean HasLoca;
	boolean HasMaxp;
	boolean HasName;
	boolean HasOS2;
	boolean HasPost;
	byte[] TableData;
	byte[] DirBuf;
	byte[][] ReadBuf;
	TElOTFTableRecord[] Records;
	FFilename = Filename;
	FGlyfTableOffset = 0;
	FGlyfTableLength = 0;
	Temp0 = new byte[0];
	TableData = (byte[])ArrayHelper.resizeArray(Temp0, new byte[12], false, true);
	ReadBuf = new byte[][]{TableData};
	SBStreams.streamRead(Stream, ReadBuf, 0, TableData != null ? TableData.length : 0);
	TableData = ReadBuf[0];
	SBOpenTypeFont.getTableDirectoryFromByteArray(TableData, 0, FTableDirectory);
	if (FTableDirectory.Version != 0x00010000)
	{
	  throw new EElOTFError("Unsupported OpenType font file format version");
	}
	// Each directory record is 16 bytes, so the directory is NumTables * 16 bytes long and follows
	// the 12-byte header.
	DirBuf = (byte[])ArrayHelper.resizeArray(TableData, new byte[((int)FTableDirectory.NumTables & (int)65535) << 4], false, true);
	ReadBuf = new byte[][]{DirBuf};
	SBStreams.streamRead(Stream, ReadBuf, 0, DirBuf != null ? DirBuf.length : 0);
	DirBuf = ReadBuf[0];
	Records = new TElOTFTableRecord[(int)FTableDirectory.NumTables & (int)65535];
	ArrayHelper.fillArray(Records, 0, new TElOTFTableRecord());
	FTableEntries = (TElOTFTableRecord[])ArrayHelper.resizeObjectArray(FTableEntries, Records, false);
	Pos = 0;
	for (i = 0; i <= (FTableEntries != null ? FTableEntries.length : 0) - 1; i++)
	{
	  Pos = SBOpenTypeFont.getTableRecordFromByteArray(DirBuf, Pos, FTableEntries[i]);
	} // for i
	HasCmap = false;
	HasHead = false;
	HasHhea = false;
	HasHmtx = false;
	HasLoca = false;
	HasMaxp = false;
	HasName = false;
	HasOS2 = false;
	HasPost = false;
	for (i = 0; i <= (FTableEntries != null ? FTableEntries.length : 0) - 1; i++)
	{
	  switch (FTableEntries[i].Tag)
	  {
		case 0x636D6170 : // 'cmap'
		case 0x68656164 : // 'head'
		case 0x68686561 : // 'hhea'
		case 0x686D7478 : // 'hmtx'
		case 0x6C6F6361 : // 'loca'
		case 0x6D617870 : // 'maxp'
		case 0x6E616D65 : // 'name'
		case 0x4F532F32 : // 'OS/2'
		case 0x706F7374 : // 'post'
		  // The scratch buffer is replaced with a buffer of exactly the table's length, so each
		  // parser below sees only that table's bytes.
		  DirBuf = (byte[])ArrayHelper.resizeArray(DirBuf, new byte[FTableEntries[i].TableLength], false, true);
		  SBStreams.streamSetPosition(Stream, FTableEntries[i].Offset & 0xFFFFFFFFL);
		  ReadBuf = new byte[][]{DirBuf};
		  SBStreams.streamRead(Stream, ReadBuf, 0, DirBuf != null ? DirBuf.length : 0);
		  DirBuf = ReadBuf[0];
		  break;
	  }
	  // Tables are parsed in directory order. hmtx reads NumOfLongHorMetrics from hhea and loca
	  // reads IndexToLocFormat from head, so both depend on head and hhea coming earlier in the
	  // directory; the ascending tag order of OpenType puts them there.
	  switch (FTableEntries[i].Tag)
	  {
		case 0x4F532F32 : // 'OS/2'
		  SBOpenTypeFont.getOS2TableFromByteArray(DirBuf, 0, FOS2Table);
		  HasOS2 = true;
		  break;
		case 0x636D6170 : // 'cmap'
		  parseCmapTable(DirBuf);
		  HasCmap = true;
		  break;
		case 0x676C7966 : // 'glyf'
		  FGlyfTableOffset = FTableEntries[i].Offset;
		  FGlyfTableLength = FTableEntries[i].TableLength;
		  break;
		case 0x68656164 : // 'head'
		  SBOpenTypeFont.getHeadTableFromByteArray(DirBuf, 0, FHeadTable);
		  HasHead = true;
		  break;
		case 0x68686561 : // 'hhea'
		  SBOpenTypeFont.getHheaTableFromByteArray(DirBuf, 0, FHheaTable);
		  HasHhea = true;
		  break;
		case 0x686D7478 : // 'hmtx'
		  parseHmtxTable(DirBuf);
		  HasHmtx = true;
		  break;
		case 0x6C6F6361 : // 'loca'
		  FLocations = SBOpenTypeFont.getLocaTableFromByteArray(DirBuf, 0, FTableEntries[i].TableLength, FHeadTable.IndexToLocFormat);
		  HasLoca = true;
		  break;
		case 0x6D617870 : // 'maxp'
		  SBOpenTypeFont.getMaxpTableFromByteArray(DirBuf, 0, FMaxpTable);
		  HasMaxp = true;
		  break;
		case 0x6E616D65 : // 'name'
		  parseNameTable(DirBuf);
		  HasName = true;
		  break;
		case 0x706F7374 : // 'post'
		  SBOpenTypeFont.getPostTableFromByteArray(DirBuf, 0, FPostTable);
		  HasPost = true;
		  break;
	  }
	} // for i
	if ((!HasCmap) || (!HasHead) || (!HasHhea) || (!HasHmtx) || (!HasLoca) || (!HasMaxp) || (!HasName) || (!HasOS2) || (!HasPost) || (FGlyfTableLength == 0) || (FSubtableFmt4.SegCountX2 == 0))
	{
	  throw new EElOTFError("Unsupported OpenType font file format version");
	}
	else
	{
	  if ((FOS2Table.Version & 65535) >= 2)
	  {
		// Missing width fallback: first the glyph for OS/2's default character (a version 2 or
		// later field), then glyph 0, then the glyph for the space code 32, taking the first width
		// that is not zero.
		FMissingWidth = getAdvanceWidth(getGlyphId((int)(FOS2Table.usDefaultChar & (int)65535)));
	  }
	  if (FMissingWidth == 0)
	  {
		FMissingWidth = getAdvanceWidth(0);
	  }
	  if (FMissingWidth == 0)
	  {
		FMissingWidth = getAdvanceWidth(getGlyphId(32));
	  }
	  // fsType low nibble 2 means restricted license embedding, and bit 0x0200 means bitmap
	  // embedding only; either one stops the load after all tables are already parsed.
	  if ((((int)FOS2Table.fsType & (int)0x000F)) == 0x0002 || ((int)FOS2Table.fsType & (int)0x0200) != 0)
	  {
		throw new EElOTFError("Font license does not allow embedding");
	  }
	}
  } // procedure loadFromStream

  /**
   * Same glyph id and metric resolution as the start of loadAndExpandGlyphs, without reading glyph
   * data or expanding composites.
   */
  public final void loadGlyphMetrics(ArrayList Glyphs)
  {
	int i;
	TElOTFGlyphInfo Owner;
	for (i = 0; i <= Glyphs.getCount() - 1; i++)
	{
	  Owner = (TElOTFGlyphInfo)Glyphs.getItem(i);
	  if ((Owner.UCS > 0) && (Owner.GID == 0))
	  {
		Owner.GID = getGlyphId(Owner.UCS);
	  }
	  if (Owner.AdvanceWidth == 0)
	  {
		Owner.AdvanceWidth = getAdvanceWidth(Owner.GID);
		Owner.LSB = getLeftSideBearing(Owner.GID);
	  }
	} // for i
  } // procedure loadGlyphMetrics

  /**
   * Finds the Windows Unicode BMP (3,1) encoding record and parses its subtable into
   * FSubtableFmt4; with several such records, the last one wins. If none is present, SegCountX2
   * stays at the 0 set here, which loadFromStream treats as an unsupported font. Any format other
   * than 4 throws.
   */
  public final void parseCmapTable(final byte[] Buf)
  {
	int i;
	int HeaderPos;
	TElOTFCmapHeader Header;
	TElOTFCmapEncodingRecord[] Records;
	TElOTFCmapEncodingRecord[] NewRecords;
	int RecIndex;
	Header = new TElOTFCmapHeader();
	Records = new TElOTFCmapEncodingRecord[0];
	ArrayHelper.fillArray(Records, 0, new TElOTFCmapEncodingRecord());
	FSubtableFmt4.SegCountX2 = 0;
	HeaderPos = SBOpenTypeFont.getCmapHeaderFromByteArray(Buf, 0, Header);
	if ((int)(short)(Header.Version & 65535) != 0)
	{
	  throw new EElOTFError("Unsupported OpenType font file format version");
	}
	NewRecords = new TElOTFCmapEncodingRecord[(int)Header.NumTables & (int)65535];
	ArrayHelper.fillArray(NewRecords, 0, new TElOTFCmapEncodingRecord());
	Records = (TElOTFCmapEncodingRecord[])ArrayHelper.resizeObjectArray(Records, NewRecords, false);
	if (((int)Header.NumTables & (int)65535) != 0)
	{
	  RecIndex = -1;
	  for (i = 0; i <= (Records != null ? Records.length : 0) - 1; i++)
	  {
		HeaderPos = SBOpenTypeFont.getCmapEncodingRecordFromByteArray(Buf, HeaderPos, Records[i]);
		if (((int)Records[i].PlatformID & (int)65535) == 3 && ((int)Records[i].EncodingID & (int)65535) == 1)
		{
		  RecIndex = i;
		}
	  } // for i
	  if (RecIndex >= 0)
	  {
		// Subtable offsets are relative to the start of the cmap table, which is the start of Buf.
		HeaderPos = Records[RecIndex].SubtableOffset;
		RecIndex = ((int)SBBufferUtils.getWordFromByteArrayBE(Buf, HeaderPos) & (int)65535);
		HeaderPos += 2;
		if (RecIndex != 4)
		{
		  throw new EElOTFError("Unsupported OpenType font file format version");
		}
		SBOpenTypeFont.getCmapSubtableFormat4FromByteArray(Buf, HeaderPos, FSubtableFmt4);
	  }
	}
  } // procedure parseCmapTable

  /**
   * Reads NumOfLongHorMetrics four-byte records, then treats every remaining two-byte word as a
   * trailing side bearing, so an odd final byte is ignored. hhea must be parsed first, or the
   * count is whatever the table object holds.
   */
  public final void parseHmtxTable(final byte[] Buf)
  {
	int HeaderPos;
	int i;
	TElOTFLongHorMetric[] TmpArray;
	TmpArray = new TElOTFLongHorMetric[(int)FHheaTable.NumOfLongHorMetrics & (int)65535];
	if ((Buf != null ? Buf.length : 0) < (TmpArray.length << 2))
	{
	  throw new EElOTFError("Invalid hmtx table");
	}
	ArrayHelper.fillArray(TmpArray, 0, new TElOTFLongHorMetric());
	FLongHorMetrics = (TElOTFLongHorMetric[])ArrayHelper.resizeObjectArray(FLongHorMetrics, TmpArray, false);
	HeaderPos = 0;
	for (i = 0; i <= (FLongHorMetrics != null ? FLongHorMetrics.length : 0) - 1; i++)
	{
	  HeaderPos = SBOpenTypeFont.getLongHorMetricFromByteArray(Buf, HeaderPos, FLongHorMetrics[i]);
	} // for i
	FLeftSideBearings = (short[])ArrayHelper.resizeArray(FLeftSideBearings, new short[((int)(Buf != null ? Buf.length : 0) - HeaderPos) / 2], false, true);
	for (i = 0; i <= (FLeftSideBearings != null ? FLeftSideBearings.length : 0) - 1; i++)
	{
	  FLeftSideBearings[i] = (short)(short)(SBBufferUtils.getWordFromByteArrayBE(Buf, HeaderPos) & (int)65535);
	  HeaderPos += 2;
	} // for i
  } // procedure parseHmtxTable

  /**
   * Picks the PostScript name (id 6), family (id 1) and full name (id 4) from Windows Unicode BMP
   * records only; the full name also requires language 1033. Later matching records overwrite
   * earlier ones, and names that are absent stay empty.
   */
  public final void parseNameTable(final byte[] Buf)
  {
	int i;
	int CurPos;
	int Offset;
	TElOTFNameRecord Rec;
	int NameCount;
	Rec = new TElOTFNameRecord();
	FPostscriptName = "";
	FFamilyName = "";
	FFullFontName = "";
	// The format word at offset 0 is read but not used.
	SBBufferUtils.getWordFromByteArrayBE(Buf, 0);
	NameCount = SBBufferUtils.getWordFromByteArrayBE(Buf, 2) & (int)65535;
	// String data offsets in each record are relative to this storage offset taken from the table
	// header.
	Offset = SBBufferUtils.getWordFromByteArrayBE(Buf, 4) & (int)65535;
	CurPos = 6;
	for (i = 0; i <= NameCount - 1; i++)
	{
	  CurPos = SBOpenTypeFont.getNameRecordFromByteArray(Buf, CurPos, Rec);
	  if (((int)Rec.NameID & (int)65535) == 6 && ((int)Rec.PlatformID & (int)65535) == 3 && ((int)Rec.EncodingID & (int)65535) == 1)
	  {
		FPostscriptName = SBOpenTypeFont.getUTF16BEStringFromByteArray(Buf, Offset + ((int)Rec.Offset & (int)65535), (int)Rec.NameLength & (int)65535);
	  }
	  if (((int)Rec.NameID & (int)65535) == 1 && ((int)Rec.PlatformID & (int)65535) == 3 && ((int)Rec.EncodingID & (int)65535) == 1)
	  {
		FFamilyName = SBOpenTypeFont.getUTF16BEStringFromByteArray(Buf, Offset + ((int)Rec.Offset & (int)65535), (int)Rec.NameLength & (int)65535);
	  }
	  if (((int)Rec.NameID & (int)65535) == 4 && ((int)Rec.PlatformID & (int)65535) == 3 && ((int)Rec.EncodingID & (int)65535) == 1 && ((int)Rec.LanguageID & (int)65535) == 1033)
	  {
		FFullFontName = SBOpenTypeFont.getUTF16BEStringFromByteArray(Buf, Offset + ((int)Rec.Offset & (int)65535), (int)Rec.NameLength & (int)65535);
	  }
	} // for i
  } // procedure parseNameTable

  /**
   * Scales a font-unit value to a 1000-unit em, rounding. For example, with UnitsPerEm 2048 a
   * value of 1024 becomes round(1000 * 1024 / 2048) = 500. With UnitsPerEm exactly 1000 the value
   * passes through, and with 0 every result is 0.
   */
  public final int toNaturalUnits(short Value)
  {
	int Mult;
	int Result;
	Result = Value;
	Mult = (int)FHeadTable.UnitsPerEm & (int)65535;
	if (Mult > 0)
	{
	  if (Mult != 1000)
	  {
		Result = (int)ArrayHelper.round(1000 * ((float)Result) / Mult);
	  }
	}
	else
	{
	  Result = 0;
	}
	return Result;
  } // function toNaturalUnits

  /**
   * Writes a new font to DestStream holding only the glyphs in the list, in list order, with hmtx,
   * loca, maxp and hhea rebuilt to match and cvt, fpgm and prep copied when present. Space for the
   * directory is reserved first, tables are appended in ascending tag order, and then the
   * directory is written at offset 0. Finally the head checksum adjustment is patched in place.
   * loadAndExpandGlyphs must have run on the list, so that Data is loaded and component ids point
   * to list indices.
   */
  public final void writeFontSubset(final TElStream SrcStream, final TElStream DestStream, ArrayList Glyphs, boolean PreserveGIDs)
  {
	TElOTFHeadTable Head;
	TElOTFHheaTable Hhea;
	TElOTFMaxpTable Maxp;
	int DirSize, TableSize, AlignedSize, MaxTableSize, GlyfLen;
	TElOTFTableDirectory TableDirectory;
	OpenTypeFontWriteFontSubsetFrame __state = new OpenTypeFontWriteFontSubsetFrame();
	int[] Locations;
	int CvtIndex;
	int FpgmIndex;
	int PrepIndex;
	int PowerOf2;
	int TotalChecksum;
	int HeadOffset;
	int HeaderChecksum;
	TableDirectory = new TElOTFTableDirectory();
	new TElOTFTableRecord();
	Head = new TElOTFHeadTable();
	Hhea = new TElOTFHheaTable();
	Maxp = new TElOTFMaxpTable();
	__state.hiddenHeaderBuf = new byte[0];
	__state.hiddenBuf = new byte[0];
	Locations = new int[0];
	__state.hiddenHeaderPos = 0;
	__state.FontStream = SrcStream;
	__state.DestStream = DestStream;
	__state.owner = this;
	__state.GlyphList = Glyphs;
	Locations = (int[])ArrayHelper.resizeArray(Locations, new int[Glyphs.getCount() + 1], false, true);
	GlyfLen = estimateGlyfTableLength(__state);
	// Six tables are always written (glyf, head, hhea, hmtx, loca, maxp), plus cmap when
	// PreserveGIDs is set.
	if (!PreserveGIDs)
	{
	  DirSize = 6;
	}
	else
	{
	  DirSize = 7;
	}
	CvtIndex = __state.owner.getTableEntryIndex(0x63767420); // 'cvt '
	if (CvtIndex >= 0)
	{
	  DirSize++;
	  MaxTableSize = (int)(SBUtils.max(GlyfLen, __state.owner.FTableEntries[CvtIndex].TableLength & 0xFFFFFFFFL));
	}
	else
	{
	  MaxTableSize = GlyfLen;
	}
	FpgmIndex = __state.owner.getTableEntryIndex(0x6670676D); // 'fpgm'
	if (FpgmIndex >= 0)
	{
	  DirSize++;
	  MaxTableSize = (int)(SBUtils.max(MaxTableSize, __state.owner.FTableEntries[FpgmIndex].TableLength & 0xFFFFFFFFL));
	}
	PrepIndex = __state.owner.getTableEntryIndex(0x70726570); // 'prep'
	if (PrepIndex >= 0)
	{
	  DirSize++;
	  MaxTableSize = (int)(SBUtils.max(MaxTableSize, __state.owner.FTableEntries[PrepIndex].TableLength & 0xFFFFFFFFL));
	}
	// One scratch buffer serves every table; it is sized for the largest copied or generated
	// table, with at least 1024 bytes.
	__state.Buf = (byte[])ArrayHelper.resizeArray(__state.Buf, new byte[(int)SBUtils.max(1024L, MaxTableSize)], false, true);
	__state.owner.FHeadTable.fpcDeepCopy(Head);
	// checkSumAdjustment must be zero while checksums are computed; its real value is written
	// last.
	Head.ChecksumAdjustment = 0;
	// The short loca format stores offset / 2 in 16 bits, so it can reach only up to 0x1FFFE;
	// longer glyf data needs the 32-bit format.
	if (GlyfLen >= 0x00020000)
	{
	  Head.IndexToLocFormat = (short)1;
	}
	else
	{
	  Head.IndexToLocFormat = (short)0;
	}
	__state.owner.FHheaTable.fpcDeepCopy(Hhea);
	Hhea.NumOfLongHorMetrics = (short)(short)(__state.GlyphList.getCount() & (int)65535);
	__state.owner.FMaxpTable.fpcDeepCopy(Maxp);
	Maxp.NumGlyphs = (short)(short)(__state.GlyphList.getCount() & (int)65535);
	TableDirectory.Version = 0x00010000;
	TableDirectory.NumTables = (short)(short)(DirSize & (int)65535);
	// The search fields come from the power of 2 that highestPowerOf2 gives for the table count,
	// times 16 bytes per record.
	PowerOf2 = SBOpenTypeFont.highestPowerOf2(DirSize);
	TableDirectory.SearchRange = (short)(short)((PowerOf2 << 4) & (int)65535);
	TableDirectory.EntrySelector = (short)(short)(SBOpenTypeFont.intLog2(PowerOf2) & (int)65535);
	TableDirectory.RangeShift = (short)(short)(((int)(DirSize << 4) - ((int)TableDirectory.SearchRange & (int)65535)) & (int)65535);
	__state.HeaderPos = 12;
	__state.HeaderBuf = (byte[])ArrayHelper.resizeArray(__state.HeaderBuf, new byte[__state.HeaderPos + (DirSize << 4)], false, true);
	// The stream is sized to the directory's length and positioned after it, so the first table
	// lands after the space later filled by the header.
	SBStreams.streamSetSize(__state.DestStream, __state.HeaderBuf != null ? __state.HeaderBuf.length : 0);
	SBStreams.streamSetPosition(__state.DestStream, __state.HeaderBuf != null ? __state.HeaderBuf.length : 0);
	TotalChecksum = 0;
	if (PreserveGIDs)
	{
	  TableSize = writeCmapTable(__state, __state.Buf);
	  AlignedSize = getAlignedSize(__state, TableSize);
	  writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	  __state.NewTableEntry.Tag = 0x636D6170; // 'cmap'
	  __state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	  __state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	  __state.NewTableEntry.TableLength = TableSize;
	  TotalChecksum = __state.NewTableEntry.Checksum;
	  SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	  __state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	}
	if (CvtIndex >= 0)
	{
	  TotalChecksum += copyTableRecord(__state, 0x63767420);
	}
	if (FpgmIndex >= 0)
	{
	  TotalChecksum += copyTableRecord(__state, 0x6670676D);
	}
	// glyf is written before head, and loca is written from the Locations that this call fills, so
	// this order is required.
	TableSize = writeGlyfTable(__state, __state.Buf, Locations);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x676C7966; // 'glyf'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	TableSize = SBOpenTypeFont.writeHeadTableToByteArray(Head, __state.Buf, 0);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x68656164; // 'head'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	// Remembered so that the checksum adjustment inside head can be patched once the whole font
	// has been written.
	HeadOffset = __state.NewTableEntry.Offset;
	TableSize = SBOpenTypeFont.writeHheaTableToByteArray(Hhea, __state.Buf, 0);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x68686561; // 'hhea'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	TableSize = writeHmtxTable(__state, __state.Buf);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x686D7478; // 'hmtx'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	TableSize = SBOpenTypeFont.writeLocaTableToByteArray(Locations, Head.IndexToLocFormat, __state.Buf, 0);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x6C6F6361; // 'loca'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	TableSize = SBOpenTypeFont.writeMaxpTableToByteArray(Maxp, __state.Buf, 0);
	AlignedSize = getAlignedSize(__state, TableSize);
	writeTablePadding(__state, __state.Buf, TableSize, AlignedSize);
	__state.NewTableEntry.Tag = 0x6D617870; // 'maxp'
	__state.NewTableEntry.Checksum = calcChecksum(__state, __state.Buf, AlignedSize);
	__state.NewTableEntry.Offset = (int)__state.DestStream.getPosition();
	__state.NewTableEntry.TableLength = TableSize;
	TotalChecksum += __state.NewTableEntry.Checksum;
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, AlignedSize);
	__state.HeaderPos = SBOpenTypeFont.writeTableRecordToByteArray(__state.NewTableEntry, __state.HeaderBuf, __state.HeaderPos);
	if (PrepIndex >= 0)
	{
	  TotalChecksum += copyTableRecord(__state, 0x70726570);
	}
	// All records are now in HeaderBuf, so the directory header goes at its front and the whole
	// buffer is written over the reserved space.
	SBOpenTypeFont.writeTableDirectoryToByteArray(TableDirectory, __state.HeaderBuf, 0);
	SBStreams.streamSetPosition(__state.DestStream, 0L);
	SBStreams.streamWrite(__state.DestStream, __state.HeaderBuf, 0, __state.HeaderBuf != null ? __state.HeaderBuf.length : 0);
	HeaderChecksum = calcChecksum(__state, __state.HeaderBuf, __state.HeaderBuf != null ? __state.HeaderBuf.length : 0);
	// checkSumAdjustment of the 'head' table
	SBBufferUtils.writeDWordToByteArrayBE(0xB1B0AFBA - (TotalChecksum + HeaderChecksum), __state.Buf, 0);
	// checkSumAdjustment sits 8 bytes into head, after the version and fontRevision fields.
	SBStreams.streamSetPosition(__state.DestStream, HeadOffset + 8);
	SBStreams.streamWrite(__state.DestStream, __state.Buf, 0, 4);
  } // procedure writeFontSubset

  // composite glyph component flags
  private static final int ARG_WORDS = 0x0001;
  private static final int WE_HAVE_A_SCALE = 0x0008;
  /**
   * The component loop in loadAndExpandGlyphs keeps reading records while this bit is set.
   */
  private static final int MORE_COMPONENTS = 0x0020;
  private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
  private static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;

} // class TElOTFFileInfoInternal
