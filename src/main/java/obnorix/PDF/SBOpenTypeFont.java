/*
 * Converts the fixed binary records of OpenType font tables between big-endian byte arrays and the
 * TElOTF* structures, with a few helpers for glyph lists and code points. Most get*FromByteArray
 * methods decode fields starting at pos into the object passed in and return the offset just past
 * what they read. The matching write*ToByteArray methods encode the same fields in the same order
 * and return the offset just past what they wrote, so calls can be chained through a table. The
 * head, hhea, maxp and post readers and writers, and the format-12 reader, check a version or
 * reserved field and throw EElOTFError. No state is shared between calls beyond the constants.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBInteger;

/**
 * Holds only static methods and constants, so every method works purely on the arrays and objects
 * passed to it.
 */
final public class SBOpenTypeFont {

	/**
	 * Table tags are held as 32-bit ints, the same big-endian form in which
	 * getTableRecordFromByteArray reads TElOTFTableRecord.Tag, so a record's Tag can be compared
	 * with them directly.
	 */
	static final int TAG_CMAP = 1668112752;

	static final int TAG_CVT = 1668707360;
	static final int TAG_DSIG = 1146308935;
	static final int TAG_FPGM = 1718642541;
	static final int TAG_GASP = 1734439792;
	static final int TAG_GDEF = 1195656518;
	static final int TAG_GLYF = 1735162214;
	static final int TAG_GPOS = 1196445523;
	static final int TAG_GSUB = 1196643650;
	static final int TAG_HDMX = 1751412088;
	static final int TAG_HEAD = 1751474532;
	static final int TAG_HHEA = 1751672161;
	static final int TAG_HMTX = 1752003704;
	static final int TAG_JSTF = 1246975046;
	static final int TAG_KERN = 1801810542;
	static final int TAG_LOCA = 1819239265;
	static final int TAG_LTSH = 1280594760;
	static final int TAG_MAXP = 1835104368;
	static final int TAG_META = 1835365473;
	static final int TAG_NAME = 1851878757;
	static final int TAG_OS2 = 1330851634;
	static final int TAG_PCLT = 1346587732;
	static final int TAG_POST = 1886352244;
	static final int TAG_PREP = 1886545264;
	static final int TAG_VDMX = 1447316824;
	/**
	 * Component glyph flag bits, each a single bit. GLYPH_WE_HAVE_A_TWO_BY_TWO is -128 because a
	 * Java byte cannot hold the positive top-bit value; widened to int it becomes 0xFFFFFF80, and
	 * & 0xFF gives back the single bit.
	 */
	static final byte GLYPH_ARG_1_AND_2_ARE_WORDS = 1;
	static final byte GLYPH_ARGS_ARE_XY_VALUES = 2;
	static final byte GLYPH_MORE_COMPONENTS = 32;
	static final byte GLYPH_ROUND_XY_TO_GRID = 4;
	static final byte GLYPH_WE_HAVE_A_SCALE = 8;
	static final byte GLYPH_WE_HAVE_A_TWO_BY_TWO = -128;
	static final byte GLYPH_WE_HAVE_AN_X_AND_Y_SCALE = 64;
	/**
	 * Flag bits above the low byte do not fit a byte and are kept as shorts.
	 */
	static final short GLYPH_OVERLAP_COMPOUND = 1024;
	static final short GLYPH_SCALED_COMPONENT_OFFSET = 2048;
	static final short GLYPH_UNSCALED_COMPONENT_OFFSET = 4096;
	static final short GLYPH_USE_MY_METRICS = 512;
	static final short GLYPH_WE_HAVE_INSTRUCTIONS = 256;
	/**
	 * Name ID values, listed out of numeric order; they sit in the same range as
	 * TElOTFNameRecord.NameID, which getNameRecordFromByteArray stores as a short.
	 */
	static final byte NAME_ID_FONT_FAMILY = 1;
	static final byte NAME_ID_FONT_SUBFAMILY = 2;
	static final byte NAME_ID_FULL_FONT_NAME = 4;
	static final byte NAME_ID_POSTSCRIPT_NAME = 6;
	static final byte NAME_ID_VERSION_STRING = 5;
	static final byte NAME_ID_TRADEMARK = 7;
	static final byte NAME_ID_UNIQUE_FONT_ID = 3;
	static final byte NAME_ID_PREFERRED_FAMILY = 16;
	static final byte NAME_ID_PREFERRED_SUBFAMILY = 17;
	static final byte NAME_ID_MANUFACTURER_NAME = 8;
	static final byte NAME_ID_COPYRIGHT_NOTICE = 0;
	static final byte NAME_ID_RESERVED_15 = 15;
	static final byte NAME_ID_VENDOR_URL = 11;
	static final byte NAME_ID_DESIGNER_URL = 12;
	static final byte NAME_ID_LICENSE_DESCRIPTION = 13;
	static final byte NAME_ID_LICENSE_INFO_URL = 14;
	static final byte NAME_ID_WWS_FAMILY_NAME = 21;
	static final byte NAME_ID_WWS_SUBFAMILY_NAME = 22;
	static final byte NAME_ID_LIGHT_BACKGROUND_PALETTE = 23;
	static final byte NAME_ID_DARK_BACKGROUND_PALETTE = 24;
	static final byte NAME_ID_DESIGNER_NAME = 9;
	static final byte NAME_ID_DESCRIPTION = 10;
	static final byte NAME_ID_COMPATIBLE_FULL_NAME = 18;
	static final byte NAME_ID_SAMPLE_TEXT = 19;
	static final byte NAME_ID_POSTSCRIPT_CID_NAME = 20;
	static final byte NAME_ID_VAR_POSTSCRIPT_NAME_PREFIX = 25;
	/**
	 * Platform, encoding and language IDs of the kind held in the PlatformID, EncodingID and
	 * LanguageID words of name and cmap encoding records.
	 */
	static final short WIN_LANGUAGE_ID_ENGLISH = 1033;
	static final byte PLATFORM_ID_MACINTOSH = 1;

	static final byte PLATFORM_ID_UNICODE = 0;
	static final byte PLATFORM_ID_WINDOWS = 3;
	/**
	 * Stored as -128 for the same byte-range reason as the two-by-two glyph flag.
	 */
	static final byte USE_TYPO_METRICS = -128;
	static final byte WIN_ENCODING_ID_SYMBOL = 0;
	static final byte WIN_ENCODING_ID_UNICODE = 1;
	/**
	 * Fixed record sizes, each equal to what the matching reader consumes. For example, head is 4
	 * dwords (16) + 2 words (4) + 2 int64 (16) + 9 words (18) = 54, and hhea is 1 dword + 16 words
	 * = 36.
	 */
	static final byte SizeOf_OTFCmapEncodingRecord = 8;
	static final byte SizeOf_OTFHeadTable = 54;
	static final byte SizeOf_OTFHheaTable = 36;
	static final byte SizeOf_OTFTableDirectory = 12;
	static final byte SizeOf_OTFTableRecord = 16;

	/**
	 * Messages carried by EElOTFError. The code here raises SUnsupportedOTFVersion on an
	 * unexpected version or reserved value, and SInvalidGlyphData when loca data would run past
	 * the array.
	 */
	static final String SFontInfoUninitialized = "Font info object is not initialized";

	static final String SFontNotEmbeddable = "Font license does not allow embedding";

	static final String SSubsetInvalidState = "Invalid font subset object state";

	static final String SUnsupportedOTFVersion = "Unsupported OpenType font file format version";

	static final String SInvalidGlyphData = "Invalid Glyph data";

	static final String SInvalidGlyphId = "Invalid Glyph Id";

	/**
	 * Frees every TElOTFGlyphInfo in Glyphs and leaves the list empty. An empty list gives last =
	 * -1, skips the loop, and only clear() runs.
	 */
	public static final void clearGlyphList(ArrayList Glyphs) {
		int I = 0;
		int last = Glyphs.getCount() - 1;
		if (last >= 0) {
			I = -1;
			do {
				I++;
				TElOTFGlyphInfo GI = (TElOTFGlyphInfo) ((TElOTFGlyphInfo) Glyphs
						.getItem(I));
				// The slot is nulled before the object is released, so the list does not keep a
				// reference to an object being freed.
				Glyphs.setItem(I, null);
				// freeAndNil takes the reference in a one-element array, and the element is read
				// back into GI afterwards.
				Object[] objRef = { GI };
				SBUtils.freeAndNil(objRef);
				GI = (TElOTFGlyphInfo) objRef[0];
			} while (last > I);
		}
		Glyphs.clear();
	}

	/**
	 * Reads an 8-byte cmap encoding record (PlatformID and EncodingID words, then the
	 * SubtableOffset dword) and returns pos + 8.
	 */
	public static final int getCmapEncodingRecordFromByteArray(byte[] bytes,
			int pos, TElOTFCmapEncodingRecord rcrd) {
		// Words are masked to 16 bits and narrowed to short, so values above 32767 are stored as
		// negative shorts. They must be masked with 0xFFFF again when used as counts or offsets,
		// as the format-4 reader does with SegCountX2.
		rcrd.PlatformID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.EncodingID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.SubtableOffset = SBBufferUtils
				.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		return pos;
	}

	/**
	 * Reads the 4-byte cmap header of two words and returns pos + 4.
	 */
	public static final int getCmapHeaderFromByteArray(byte[] bytes, int pos,
			TElOTFCmapHeader hdr) {
		hdr.Version = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		hdr.NumTables = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads a format-12 cmap subtable starting just after its format word: Reserved (2 bytes),
	 * Length, Language and NumGroups (4 each), then NumGroups 12-byte groups. Returns the offset
	 * past the last group.
	 */
	public static final int getCmapSubtableFormat12FromByteArray(byte[] bytes,
			int pos, TElOTFCmapSubtableFormat12 subtbl) {
		int I = 0;
		subtbl.Reserved = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		// A non-zero Reserved word is rejected with the unsupported-version error before any other
		// field is read.
		if (subtbl.Reserved != 0)
			throw new EElOTFError(SUnsupportedOTFVersion);
		subtbl.Length = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		subtbl.Language = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		subtbl.NumGroups = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		// each group takes 12 bytes, all of them must be present in the data
		if ((subtbl.NumGroups < 0)
				|| (subtbl.NumGroups > (bytes.length - pos) / 12))
			throw new EElOTFError(SUnsupportedOTFVersion);
		// With the bound above, 100 bytes left after the header allow at most 8 groups (100 / 12).
		// Dividing the remaining length, instead of multiplying NumGroups by 12, keeps the check
		// from overflowing. A dword of 2^31 or more reads as a negative int and is rejected too.
		TElOTFCMapGroup12[] newGroups = new TElOTFCMapGroup12[subtbl.NumGroups];
		ArrayHelper.fillArray(newGroups, 0, new TElOTFCMapGroup12());
		// Groups is replaced by an array of NumGroups entries before the loop writes each entry's
		// three fields.
		subtbl.Groups = (TElOTFCMapGroup12[]) ArrayHelper.resizeObjectArray(subtbl.Groups,
				newGroups, false);
		// last is -1 when NumGroups is 0, so no groups are read and pos stays just past the
		// 14-byte header.
		int last = subtbl.NumGroups - 1;
		if (last >= 0) {
			I = -1;
			do {
				I++;
				subtbl.Groups[I].StartCharCode = SBBufferUtils
						.getDWordFromByteArrayBE(bytes, pos);
				pos += 4;
				subtbl.Groups[I].EndCharCode = SBBufferUtils
						.getDWordFromByteArrayBE(bytes, pos);
				pos += 4;
				subtbl.Groups[I].StartGlyphID = SBBufferUtils
						.getDWordFromByteArrayBE(bytes, pos);
				pos += 4;
			} while (last > I);
		}
		return pos;
	}

	/**
	 * Reads a format-4 cmap subtable from its length word on; the caller has already consumed the
	 * format word. The layout is six header words, then four parallel arrays of SegCount words
	 * with a reserved pad after the end codes, then GlyphIndexArray filling the rest of
	 * SubtableLength. Returns the offset past the last glyph index.
	 */
	public static final int getCmapSubtableFormat4FromByteArray(byte[] bytes,
			int pos, TElOTFCmapSubtableFormat4 subtbl) {
		int pos2 = 0;
		int I = 0;
		// start of the subtable, including the format word before the length
		pos2 = pos - 2;
		subtbl.SubtableLength = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		subtbl.Language = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		subtbl.SegCountX2 = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		subtbl.SearchRange = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		subtbl.EntrySelector = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		subtbl.RangeShift = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		// this one is only used in the calculations below.
		int SegCount = (subtbl.SegCountX2 & 0xFFFF) / 2;
		// SegCountX2 is masked to unsigned before halving, so a value stored as a negative short
		// still yields a positive count; an odd value rounds down.
		subtbl.EndCodes = (short[]) ArrayHelper.resizeArray(subtbl.EndCodes, new short[SegCount], false, true);
		{
			I = 0;
			int lcv = (subtbl.EndCodes != null ? subtbl.EndCodes.length : 0) - 1;
			if (I <= lcv)
				do {
					I++;
					subtbl.EndCodes[I - 1] = (short) (SBBufferUtils
							.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
					pos += 2;
				} while (I <= lcv);
		}
		// ReservedPad sits between EndCodes and StartCodes and is stored so that
		// writeCmapSubtableFormat4ToByteArray can put it back.
		subtbl.ReservedPad = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		subtbl.StartCodes = (short[]) ArrayHelper.resizeArray(subtbl.StartCodes, new short[SegCount], false, true);
		{
			I = 0;
			int lcv = (subtbl.StartCodes != null ? subtbl.StartCodes.length : 0) - 1;
			if (I <= lcv)
				do {
					I++;
					subtbl.StartCodes[I - 1] = (short) (SBBufferUtils
							.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
					pos += 2;
				} while (I <= lcv);
		}
		subtbl.IdDeltas = (short[]) ArrayHelper.resizeArray(subtbl.IdDeltas, new short[SegCount], false, true);
		{
			I = 0;
			int lcv = (subtbl.IdDeltas != null ? subtbl.IdDeltas.length : 0) - 1;
			if (I <= lcv)
				do {
					I++;
					subtbl.IdDeltas[I - 1] = (short) (SBBufferUtils
							.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
					pos += 2;
				} while (I <= lcv);
		}
		// After this array, pos - pos2 is 16 + 8 × SegCount bytes. For example, SegCount 2 gives
		// 32, so a SubtableLength of 40 leaves (40 - 32) / 2 = 4 glyph index words. A
		// SubtableLength smaller than the bytes already read makes the size negative, and new
		// short[...] throws NegativeArraySizeException.
		subtbl.IdRangeOffsets = (short[]) ArrayHelper.resizeArray(subtbl.IdRangeOffsets, new short[SegCount], false, true);
		{
			I = 0;
			int lcv = (subtbl.IdRangeOffsets != null ? subtbl.IdRangeOffsets.length
					: 0) - 1;
			if (I <= lcv)
				do {
					I++;
					subtbl.IdRangeOffsets[I - 1] = (short) (SBBufferUtils
							.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
					pos += 2;
				} while (I <= lcv);
		}
		/*
		 * The .GlyphIndexArray fills the rest of the subtable: its size is
		 * the .SubtableLength minus the bytes already read (currentPos -
		 * firstPos), in words.
		 */
		subtbl.GlyphIndexArray = (short[]) ArrayHelper
				.resizeArray(subtbl.GlyphIndexArray,
						new short[((subtbl.SubtableLength & 0xFFFF) - pos + pos2) / 2], false, true);
		I = -1;
		{
			I = 0;
			int lcv = (subtbl.GlyphIndexArray != null ? subtbl.GlyphIndexArray.length
					: 0) - 1;
			if (I <= lcv)
				do {
					I++;
					subtbl.GlyphIndexArray[I - 1] = (short) (SBBufferUtils
							.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
					pos += 2;
				} while (I <= lcv);
		}
		// Because the glyph array size is halved with integer division, an odd number of leftover
		// bytes leaves the last byte unconsumed, and the returned pos stops before it.
		return pos;
	}

	/**
	 * Reads the 10-byte glyph header (NumberOfContours, then the XMin, YMin, XMax, YMax box) and
	 * returns pos + 10.
	 */
	public static final int getGlyphHeaderFromByteArray(byte[] bytes, int pos,
			TElOTFGlyphHeader hdr) {
		hdr.NumberOfContours = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		hdr.XMin = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		hdr.YMin = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		hdr.XMax = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		hdr.YMax = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads the 54-byte head table (SizeOf_OTFHeadTable) and returns pos + 54. Only a Version of
	 * 65536 is accepted; anything else throws before later fields are read, so tbl has only its
	 * Version changed.
	 */
	public static final int getHeadTableFromByteArray(byte[] bytes, int pos,
			TElOTFHeadTable tbl) {
		tbl.Version = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		if (tbl.Version != 65536) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		tbl.FontRevision = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.ChecksumAdjustment = SBBufferUtils
				.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.MagicNumber = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.Flags = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.UnitsPerEm = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		// Created and Modified are 8-byte fields, read with the 64-bit helper.
		tbl.Created = SBBufferUtils.getInt64FromByteArrayBE(bytes, pos);
		pos += 8;
		tbl.Modified = SBBufferUtils.getInt64FromByteArrayBE(bytes, pos);
		pos += 8;
		tbl.XMin = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.YMin = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.XMax = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.YMax = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MacStyle = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.LowestRecPPEM = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.FontDirectionHint = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		// IndexToLocFormat is the kind of value the loca methods take as their IndexToLocFormat
		// argument: 0 selects word entries, anything else dword entries.
		tbl.IndexToLocFormat = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.GlyphDataFormat = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads the 36-byte hhea table (SizeOf_OTFHheaTable), a version dword checked like head's
	 * followed by 16 words, and returns pos + 36.
	 */
	public static final int getHheaTableFromByteArray(byte[] bytes, int pos,
			TElOTFHheaTable tbl) {
		tbl.Version = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		if (tbl.Version != 65536)
			throw new EElOTFError(SUnsupportedOTFVersion);
		tbl.Ascent = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.Descent = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.LineGap = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.AdvanceWidthMax = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MinLeftSideBearing = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MinRightSideBearing = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.XMaxExtent = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.CaretSlopeRise = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.CaretSlopeRun = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.CaretOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.Reserved1 = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.Reserved2 = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.Reserved3 = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.Reserved4 = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.MetricDataFormat = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.NumOfLongHorMetrics = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads a 4-byte language-tag record (Length, LangTagOffset) and returns pos + 4.
	 */
	public static final int getLangTagRecordFromByteArray(byte[] bytes,
			int pos, TElOTFLangTagRecord rcrd) {
		rcrd.Length = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		rcrd.LangTagOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Decodes Size bytes of loca data at pos into an int array of byte offsets. Size is checked
	 * against the bytes remaining so the reads stay inside the array; a negative Size, or one
	 * running past the end, throws SInvalidGlyphData.
	 */
	public static final int[] getLocaTableFromByteArray(byte[] bytes, int pos,
			int Size, short IndexToLocFormat) {
		int[] result = new int[0];
		int I = 0;
		if ((Size < 0) || (Size > bytes.length - pos))
			throw new EElOTFError(SInvalidGlyphData);
		// A non-zero IndexToLocFormat selects 4-byte entries, Size >>> 2 of them. Size 10 gives 2
		// entries, and the trailing 2 bytes are not read.
		if (IndexToLocFormat != 0) {
			// long version
			result = (int[]) ArrayHelper.resizeArray(result, new int[Size >>> 2], false, true);
			I = -1;
			{
				I = 0;
				int lcv = (result != null ? result.length : 0) - 1;
				if (I <= lcv)
					do {
						I++;
						result[I - 1] = SBBufferUtils.getDWordFromByteArrayBE(
								bytes, pos);
						pos += 4;
					} while (I <= lcv);
			}
		} else {
			// short version
			result = (int[]) ArrayHelper.resizeArray(result, new int[Size >>> 1], false, true);
			I = -1;
			{
				I = 0;
				int lcv = (result != null ? result.length : 0) - 1;
				if (I <= lcv)
					do {
						I++;
						result[I - 1] = ((SBBufferUtils.getWordFromByteArrayBE(
								bytes, pos) & 0xFFFF) << 1);
						pos += 2;
					} while (I <= lcv);
			}
		}
		return result;
	}

	/**
	 * Reads one 4-byte hmtx entry (AdvanceWidth, LSB) and returns pos + 4.
	 */
	public static final int getLongHorMetricFromByteArray(byte[] bytes,
			int pos, TElOTFLongHorMetric metric) {
		metric.AdvanceWidth = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		metric.LSB = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads the maxp table, a version dword that must be 65536 followed by 14 words, 32 bytes in
	 * all, and returns pos + 32.
	 */
	public static final int getMaxpTableFromByteArray(byte[] bytes, int pos,
			TElOTFMaxpTable tbl) {
		tbl.Version = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		if (tbl.Version != 65536) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		tbl.NumGlyphs = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.MaxPoints = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.MaxContours = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.MaxCompositePoints = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxCompositeContours = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxZones = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxTwilightPoints = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxStorage = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.MaxFunctionDefs = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxInstructionDefs = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxStackElements = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxSizeOfInstructions = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxComponentElements = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.MaxComponentDepth = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads a 12-byte name record of six words and returns pos + 12. Offset and NameLength are
	 * kept as shorts, so they need & 0xFFFF before being used as positions or lengths.
	 */
	public static final int getNameRecordFromByteArray(byte[] bytes, int pos,
			TElOTFNameRecord rcrd) {
		rcrd.PlatformID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.EncodingID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.LanguageID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.NameID = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		rcrd.NameLength = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		rcrd.Offset = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads the OS/2 table, whose length depends on Version: 78 bytes for version 0, 86 for 1
	 * (code page ranges), 96 for 2 to 4 (five more words), and 100 for 5 and above (optical
	 * sizes). Version itself is not rejected, and fields of later versions are left untouched.
	 * Returns the offset past the last field read.
	 */
	public static final int getOS2TableFromByteArray(byte[] bytes, int pos,
			TElOTFOS2Table tbl) {
		tbl.Version = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.xAvgCharWidth = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.usWeightClass = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.usWidthClass = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.fsType = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySubscriptXSize = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySubscriptYSize = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySubscriptXOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySubscriptYOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySuperscriptXSize = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySuperscriptYSize = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySuperscriptXOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ySuperscriptYOffset = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.yStrikeoutSize = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.yStrikeoutPosition = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.sFamilyClass = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		// The 10 panose bytes are read as two dwords and a word instead of byte by byte; the
		// writer uses the same 4 + 4 + 2 split, so the byte order is kept.
		tbl.panose0 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.panose4 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.panose8 = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.ulUnicodeRange1 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.ulUnicodeRange2 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.ulUnicodeRange3 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.ulUnicodeRange4 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.achVendID = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.fsSelection = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.usFirstCharIndex = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.usLastCharIndex = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.sTypoAscender = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.sTypoDescender = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.sTypoLineGap = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.usWinAscent = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		tbl.usWinDescent = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
				pos) & 0xFFFF);
		pos += 2;
		// Version is masked to unsigned, so a stored value above 32767 is not treated as negative
		// in these >= checks.
		if ((tbl.Version & 0xFFFF) >= 1) {
			tbl.ulCodePageRange1 = SBBufferUtils
					.getDWordFromByteArrayBE(bytes, pos);
			pos += 4;
			tbl.ulCodePageRange2 = SBBufferUtils
					.getDWordFromByteArrayBE(bytes, pos);
			pos += 4;
		}
		if ((tbl.Version & 0xFFFF) >= 2) {
			tbl.sxHeight = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes,
					pos) & 0xFFFF);
			pos += 2;
			tbl.sCapHeight = (short) (SBBufferUtils.getWordFromByteArrayBE(
					bytes, pos) & 0xFFFF);
			pos += 2;
			tbl.usDefaultChar = (short) (SBBufferUtils.getWordFromByteArrayBE(
					bytes, pos) & 0xFFFF);
			pos += 2;
			tbl.usBreakChar = (short) (SBBufferUtils.getWordFromByteArrayBE(
					bytes, pos) & 0xFFFF);
			pos += 2;
			tbl.usMaxContext = (short) (SBBufferUtils.getWordFromByteArrayBE(
					bytes, pos) & 0xFFFF);
			pos += 2;
		}
		if ((tbl.Version & 0xFFFF) >= 5) {
			tbl.usLowerOpticalPointSize = (short) (SBBufferUtils
					.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
			pos += 2;
			tbl.usUpperOpticalPointSize = (short) (SBBufferUtils
					.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
			pos += 2;
		}
		return pos;
	}

	/**
	 * Reads the 32-byte fixed part of the post table and, for versions 131072 and 151552, the
	 * 2-byte NumberOfGlyphs. Only the four listed version values pass. Reading stops after
	 * NumberOfGlyphs, so any data after it is left to the caller.
	 */
	public static final int getPostTableFromByteArray(byte[] bytes, int pos,
			TElOTFPostTable tbl) {
		tbl.Version = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		if ((tbl.Version != 65536) && (tbl.Version != 131072)
				&& (tbl.Version != 151552) && (tbl.Version != 196608)) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		tbl.ItalicAngle = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.UnderlinePosition = (short) (SBBufferUtils.getWordFromByteArrayBE(
				bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.UnderlineThickness = (short) (SBBufferUtils
				.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		tbl.IsFixedPitch = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.MinMemType42 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.MaxMemType42 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.MinMemType1 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		tbl.MaxMemType1 = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		if ((tbl.Version == 131072) || (tbl.Version == 151552)) {
			tbl.NumberOfGlyphs = (short) (SBBufferUtils.getWordFromByteArrayBE(
					bytes, pos) & 0xFFFF);
			pos += 2;
		}
		return pos;
	}

	/**
	 * Reads the 12-byte table directory header and returns pos + 12. Unlike head, hhea and maxp,
	 * Version is stored without being checked.
	 */
	public static final int getTableDirectoryFromByteArray(byte[] bytes, int pos,
			TElOTFTableDirectory dir) {
		dir.Version = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		dir.NumTables = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		dir.SearchRange = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		dir.EntrySelector = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		dir.RangeShift = (short) (SBBufferUtils.getWordFromByteArrayBE(bytes, pos) & 0xFFFF);
		pos += 2;
		return pos;
	}

	/**
	 * Reads a 16-byte table record of four dwords and returns pos + 16; Tag can be compared
	 * directly with the TAG_ constants.
	 */
	public static final int getTableRecordFromByteArray(byte[] bytes, int pos,
			TElOTFTableRecord rcrd) {
		rcrd.Tag = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		rcrd.Checksum = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		rcrd.Offset = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		rcrd.TableLength = SBBufferUtils.getDWordFromByteArrayBE(bytes, pos);
		pos += 4;
		return pos;
	}

	/**
	 * pos and Size are passed straight to SBUtils.getStringUTF16BE, without any bounds check here.
	 */
	public static final String getUTF16BEStringFromByteArray(byte[] bytes, int pos,
			int Size) {
		return SBUtils.getStringUTF16BE(bytes, pos, Size);
	}

	/**
	 * Returns the distinct decoded code points of s in the order TUCSCharsSort gives. A null or
	 * empty s, or one whose every decoded value is 65535, gives an empty array.
	 */
	public static final int[] getUniqueUCSChars(String s) {
		int[] result = new int[0];
		int UCS = 0;
		TSBInteger I = new TSBInteger();
		ArrayList ucsList = null;
		if ((s == null) || (s.length() == 0)) {
			result = new int[0];
			return result;
		}
		ucsList = new ArrayList();
		try {
			TSBInteger.assign(1).fpcDeepCopy(I);
			while (TSBInteger.lower_or_equal(I, s == null ? 0 : s.length())) {
				UCS = SBStrUtils.utf16ToUCS(s, I);
				// Decoded values equal to 65535 are dropped and never reach the result.
				if (UCS != 65535)
					ucsList.add_2(UCS);
			}
			if (ucsList.getCount() == 0) {
				result = new int[0];
				return result;
			}
			// Sorting places equal code points next to each other. Both passes below rely on this,
			// dropping duplicates by comparing each item with the one before it.
			Collections.sort(ucsList, new TUCSCharsSort());
			// resultCount starts at 1 for the first item and grows at each change of value. With
			// an ascending sort, "bab" gives 97, 98, 98: K = 1 is a change (count 2) and K = 2 is
			// not, so the count is 2. With a single item lcv is 0 and the loop is skipped.
			int resultCount = 1;
			{
				int K = 0;
				int lcv = ucsList.getCount() - 1;
				if (K < lcv)
					do {
						K++;
						// Skip the duplicates
						if (((Integer) ((Integer) ucsList.getItem(K - 1)))
								.intValue() != ((Integer) ((Integer) ucsList
								.getItem(K))).intValue())
							resultCount++;
					} while (K != lcv);
			}
			// The second pass stores the first item, then each item that differs from its
			// predecessor, so j ends equal to resultCount and every slot is filled.
			result = (int[]) ArrayHelper.resizeArray(result, new int[resultCount], false, true);
			result[0] = ((Integer) ucsList.getItem(0)).intValue();
			int j = 1;
			{
				int K = 0;
				int lcv = ucsList.getCount() - 1;
				if (K < lcv)
					do {
						K++;
						// Spool up the array skipping the duplicates
						if (((Integer) ((Integer) ucsList.getItem(K - 1)))
								.intValue() != ((Integer) ((Integer) ucsList
								.getItem(K))).intValue()) {
							result[j] = ((Integer) ucsList.getItem(K))
									.intValue();
							j++;
						}
					} while (K != lcv);
			}
		} finally {
			// The finally block frees ucsList on every path, including the early return when it
			// holds no items.
			Object[] objRef = { ucsList };
			SBUtils.freeAndNil(objRef);
			ucsList = (ArrayList) objRef[0];
		}
		return result;
	}

	/**
	 * @return the highest power of 2 not greater than 'what'
	 */
	public static final int highestPowerOf2(int what) {
		// ORs what with itself shifted right by 16, 8, 4, 2 and 1 bits, which copies the top set
		// bit into every lower bit, then XORs with a one-bit shift to keep only that top bit. For
		// example, 20 (10100) becomes 31 (11111), and 31 ^ 15 = 16. Zero gives 0, and any negative
		// input gives Integer.MIN_VALUE.
		int s = 32;
		for (int I = 1; I <= 5; I++) {
			s >>>= 1;
			what = what | (what >>> s);
		}
		return what ^ (what >>> 1);
	}

	/**
	 * @return the floor 2-based logarithm of 'what'
	 */
	public static final int intLog2(int what) {
		// The first shift drops one bit before counting, so result is the number of further shifts
		// until what reaches zero: 20 goes to 10, then 5, 2, 1, 0, counting 4. Inputs 0 and 1 give
		// 0, and because >>> is unsigned, a negative input gives 31.
		int result = 0;
		what = what >>> 1;
		while (what > 0) {
			what = what >>> 1;
			++result;
		}
		return result;
	}

	/**
	 * Writes the 8 bytes that getCmapEncodingRecordFromByteArray reads, in the same order, and
	 * returns out_index + 8; out must have room for them.
	 */
	public static final int writeCmapEncodingRecordToByteArray(
			TElOTFCmapEncodingRecord rec, byte[] out, int out_index) {
		SBBufferUtils.writeWordToByteArrayBE((short) (rec.PlatformID & 0xFFFF),
				out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (rec.EncodingID & 0xFFFF),
				out, out_index);
		out_index += 2;
		SBBufferUtils.writeDWordToByteArrayBE(rec.SubtableOffset, out,
				out_index);
		out_index += 4;
		return out_index;
	}

	/**
	 * Writes Version and NumTables as two words, returning out_index + 4.
	 */
	public static final int writeCmapHeaderToByteArray(TElOTFCmapHeader hdr,
			byte[] out, int out_index) {
		SBBufferUtils.writeWordToByteArrayBE((short) (hdr.Version & 0xFFFF),
				out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (hdr.NumTables & 0xFFFF),
				out, out_index);
		out_index += 2;
		return out_index;
	}

	/**
	 * Writes a format-4 subtable from the length word on, mirroring
	 * getCmapSubtableFormat4FromByteArray; the format word is not written here. SubtableLength and
	 * SegCountX2 are written as stored, not recomputed, so they must already agree with the arrays
	 * for the output to read back the same way.
	 */
	public static final int writeCmapSubtableFormat4ToByteArray(
			TElOTFCmapSubtableFormat4 subtbl, byte[] out, int out_index) {
		int I = 0;
		int Size = 0;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.SubtableLength & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils
				.writeWordToByteArrayBE((short) (subtbl.Language & 0xFFFF), out,
						out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.SegCountX2 & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.SearchRange & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.EntrySelector & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.RangeShift & 0xFFFF), out, out_index);
		out_index += 2;
		// The four segment arrays are written for SegCountX2 / 2 entries each. Each must have at
		// least that many elements, or indexing throws ArrayIndexOutOfBoundsException; any extra
		// elements are not written.
		Size = (subtbl.SegCountX2 & 0xFFFF) / 2;
		I = -1;
		{
			I = 0;
			int lcv = Size - 1;
			if (I <= lcv)
				do {
					I++;
					SBBufferUtils.writeWordToByteArrayBE(
							(short) (subtbl.EndCodes[I - 1] & 0xFFFF), out,
							out_index);
					out_index += 2;
				} while (I <= lcv);
		}
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (subtbl.ReservedPad & 0xFFFF), out, out_index);
		out_index += 2;
		I = -1;
		{
			I = 0;
			int lcv = Size - 1;
			if (I <= lcv)
				do {
					I++;
					SBBufferUtils.writeWordToByteArrayBE(
							(short) (subtbl.StartCodes[I - 1] & 0xFFFF), out,
							out_index);
					out_index += 2;
				} while (I <= lcv);
		}
		I = -1;
		{
			I = 0;
			int lcv = Size - 1;
			if (I <= lcv)
				do {
					I++;
					SBBufferUtils.writeWordToByteArrayBE(
							(short) (subtbl.IdDeltas[I - 1] & 0xFFFF), out,
							out_index);
					out_index += 2;
				} while (I <= lcv);
		}
		I = -1;
		{
			I = 0;
			int lcv = Size - 1;
			if (I <= lcv)
				do {
					I++;
					SBBufferUtils.writeWordToByteArrayBE(
							(short) (subtbl.IdRangeOffsets[I - 1] & 0xFFFF),
							out, out_index);
					out_index += 2;
				} while (I <= lcv);
		}
		// GlyphIndexArray is written for its whole length instead of a count from the header, and
		// a null array writes nothing.
		I = -1;
		{
			I = 0;
			int lcv = (subtbl.GlyphIndexArray != null ? subtbl.GlyphIndexArray.length
					: 0) - 1;
			if (I <= lcv)
				do {
					I++;
					SBBufferUtils.writeWordToByteArrayBE((short) (subtbl.GlyphIndexArray[I - 1] & 0xFFFF), out, out_index);
					out_index += 2;
				} while (I <= lcv);
		}
		return out_index;
	}

	/**
	 * Writes the 54 bytes getHeadTableFromByteArray reads, in the same order. A Version other than
	 * 65536 throws before anything is written, so out is left unchanged.
	 */
	public static final int writeHeadTableToByteArray(TElOTFHeadTable tbl,
			byte[] out, int pos) {
		if (tbl.Version != 65536)
			throw new EElOTFError(SUnsupportedOTFVersion);
		SBBufferUtils.writeDWordToByteArrayBE(tbl.Version, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.FontRevision, out, pos);
		pos += 4;
		SBBufferUtils
				.writeDWordToByteArrayBE(tbl.ChecksumAdjustment, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.MagicNumber, out, pos);
		pos += 4;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.Flags & 0xFFFF), out,
				pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.UnitsPerEm & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeInt64ToByteArrayBE(tbl.Created, out, pos);
		pos += 8;
		SBBufferUtils.writeInt64ToByteArrayBE(tbl.Modified, out, pos);
		pos += 8;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.XMin & 0xFFFF), out,
				pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.YMin & 0xFFFF), out,
				pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.XMax & 0xFFFF), out,
				pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.YMax & 0xFFFF), out,
				pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MacStyle & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.LowestRecPPEM & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.FontDirectionHint & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.IndexToLocFormat & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.GlyphDataFormat & 0xFFFF), out, pos);
		pos += 2;
		return pos;
	}

	/**
	 * Writes the 36-byte hhea table after the same version check as the reader, leaving out
	 * untouched when the check fails.
	 */
	public static final int writeHheaTableToByteArray(TElOTFHheaTable tbl,
			byte[] out, int pos) {
		if (tbl.Version != 65536) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		SBBufferUtils.writeDWordToByteArrayBE(tbl.Version, out, pos);
		pos += 4;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.Ascent & 0xFFFF),
				out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.Descent & 0xFFFF),
				out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (tbl.LineGap & 0xFFFF),
				out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.AdvanceWidthMax & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MinLeftSideBearing & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MinRightSideBearing & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.XMaxExtent & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.CaretSlopeRise & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.CaretSlopeRun & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.CaretOffset & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.Reserved1 & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.Reserved2 & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.Reserved3 & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.Reserved4 & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MetricDataFormat & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.NumOfLongHorMetrics & 0xFFFF), out, pos);
		pos += 2;
		return pos;
	}

	/**
	 * Writes a 4-byte language-tag record and returns out_index + 4.
	 */
	public static final int writeLangTagRecordToByteArray(TElOTFLangTagRecord rcrd,
			byte[] out, int out_index) {
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.Length & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.LangTagOffset & 0xFFFF), out, out_index);
		out_index += 2;
		return out_index;
	}

	/**
	 * Writes Offsets as 4-byte entries when IndexToLocFormat is non-zero, otherwise as 2-byte
	 * half-offsets. Returns mem_index advanced by 4 or 2 bytes per entry; a null Offsets writes
	 * nothing.
	 */
	public static final int writeLocaTableToByteArray(int[] Offsets,
			short IndexToLocFormat, byte[] mem, int mem_index) {
		int I = 0;
		if (IndexToLocFormat != 0) {
			// long version
			I = -1;
			{
				I = 0;
				int lcv = (Offsets != null ? Offsets.length : 0) - 1;
				if (I <= lcv)
					do {
						I++;
						SBBufferUtils.writeDWordToByteArrayBE(Offsets[I - 1],
								mem, mem_index);
						mem_index += 4;
					} while (I <= lcv);
			}
		} else {
			// short version
			I = -1;
			{
				I = 0;
				int lcv = (Offsets != null ? Offsets.length : 0) - 1;
				if (I <= lcv)
					do {
						I++;
						// The short form stores offset / 2 in 16 bits, the inverse of the reader's
						// doubling: 32 is written as 16. Only even offsets up to 131070 survive a
						// round trip. An odd offset loses its low bit, and larger ones keep only
						// the low 16 bits of the halved value.
						SBBufferUtils.writeWordToByteArrayBE(
								(short) ((Offsets[I - 1] >>> 1) & 0xFFFF), mem,
								mem_index);
						mem_index += 2;
					} while (I <= lcv);
			}
		}
		return mem_index;
	}

	/**
	 * Writes one 4-byte hmtx entry and returns out_index + 4.
	 */
	public static final int writeLongHorMetricToByteArray(
			TElOTFLongHorMetric metric, byte[] out, int out_index) {
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (metric.AdvanceWidth & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE((short) (metric.LSB & 0xFFFF), out,
				out_index);
		out_index += 2;
		return out_index;
	}

	/**
	 * Writes the 32-byte maxp table field for field as the reader takes it, after requiring
	 * Version 65536.
	 */
	public static final int writeMaxpTableToByteArray(TElOTFMaxpTable tbl,
			byte[] out, int pos) {
		if (tbl.Version != 65536) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		SBBufferUtils.writeDWordToByteArrayBE(tbl.Version, out, pos);
		pos += 4;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.NumGlyphs & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxPoints & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxContours & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxCompositePoints & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxCompositeContours & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxZones & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxTwilightPoints & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxStorage & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils
				.writeWordToByteArrayBE(
						(short) (tbl.MaxFunctionDefs & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils
				.writeWordToByteArrayBE(
						(short) (tbl.MaxInstructionDefs & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils
				.writeWordToByteArrayBE(
						(short) (tbl.MaxStackElements & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxSizeOfInstructions & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxComponentElements & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.MaxComponentDepth & 0xFFFF), out, pos);
		pos += 2;
		return pos;
	}

	/**
	 * Writes a 12-byte name record of six words and returns out_index + 12.
	 */
	public static final int writeNameRecordToByteArray(TElOTFNameRecord rcrd,
			byte[] out, int out_index) {
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.PlatformID & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.EncodingID & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.LanguageID & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.NameID & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.NameLength & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (rcrd.Offset & 0xFFFF), out, out_index);
		out_index += 2;
		return out_index;
	}

	/**
	 * Writes the OS/2 fields in reader order. Version alone decides how many optional fields
	 * follow, giving the same 78, 86, 96 or 100 bytes the reader consumes. Unlike the head, hhea,
	 * maxp and post writers, no version value is rejected.
	 */
	public static final int writeOS2TableToByteArray(TElOTFOS2Table tbl,
			byte[] out, int pos) {
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.Version & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.xAvgCharWidth & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usWeightClass & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usWidthClass & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.fsType & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySubscriptXSize & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySubscriptYSize & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySubscriptXOffset & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySubscriptYOffset & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySuperscriptXSize & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySuperscriptYSize & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySuperscriptXOffset & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.ySuperscriptYOffset & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.yStrikeoutSize & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils
				.writeWordToByteArrayBE(
						(short) (tbl.yStrikeoutPosition & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.sFamilyClass & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.panose0, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.panose4, out, pos);
		pos += 4;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.panose8 & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.ulUnicodeRange1, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.ulUnicodeRange2, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.ulUnicodeRange3, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.ulUnicodeRange4, out, pos);
		pos += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.achVendID, out, pos);
		pos += 4;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.fsSelection & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usFirstCharIndex & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usLastCharIndex & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.sTypoAscender & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.sTypoDescender & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.sTypoLineGap & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usWinAscent & 0xFFFF), out, pos);
		pos += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.usWinDescent & 0xFFFF), out, pos);
		pos += 2;
		if ((tbl.Version & 0xFFFF) >= 1) {
			SBBufferUtils.writeDWordToByteArrayBE(tbl.ulCodePageRange1, out,
					pos);
			pos += 4;
			SBBufferUtils.writeDWordToByteArrayBE(tbl.ulCodePageRange2, out,
					pos);
			pos += 4;
		}
		if ((tbl.Version & 0xFFFF) >= 2) {
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.sxHeight & 0xFFFF), out, pos);
			pos += 2;
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.sCapHeight & 0xFFFF), out, pos);
			pos += 2;
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.usDefaultChar & 0xFFFF), out, pos);
			pos += 2;
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.usBreakChar & 0xFFFF), out, pos);
			pos += 2;
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.usMaxContext & 0xFFFF), out, pos);
			pos += 2;
		}
		if ((tbl.Version & 0xFFFF) >= 5) {
			SBBufferUtils
					.writeWordToByteArrayBE(
							(short) (tbl.usLowerOpticalPointSize & 0xFFFF),
							out, pos);
			pos += 2;
			SBBufferUtils
					.writeWordToByteArrayBE(
							(short) (tbl.usUpperOpticalPointSize & 0xFFFF),
							out, pos);
			pos += 2;
		}
		return pos;
	}

	/**
	 * Writes the post table's fixed part after the same four-version check as the reader, plus
	 * NumberOfGlyphs for versions 131072 and 151552, and returns mi past the last field.
	 */
	public static final int writePostTableToByteArray(TElOTFPostTable tbl,
			byte[] ms, int mi) {
		if ((tbl.Version != 65536) && (tbl.Version != 131072)
				&& (tbl.Version != 151552) && (tbl.Version != 196608)) {
			throw new EElOTFError(SUnsupportedOTFVersion);
		}
		SBBufferUtils.writeDWordToByteArrayBE(tbl.Version, ms, mi);
		mi += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.ItalicAngle, ms, mi);
		mi += 4;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.UnderlinePosition & 0xFFFF), ms, mi);
		mi += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (tbl.UnderlineThickness & 0xFFFF), ms, mi);
		mi += 2;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.IsFixedPitch, ms, mi);
		mi += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.MinMemType42, ms, mi);
		mi += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.MaxMemType42, ms, mi);
		mi += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.MinMemType1, ms, mi);
		mi += 4;
		SBBufferUtils.writeDWordToByteArrayBE(tbl.MaxMemType1, ms, mi);
		mi += 4;
		if ((tbl.Version == 131072) || (tbl.Version == 151552)) {
			SBBufferUtils.writeWordToByteArrayBE(
					(short) (tbl.NumberOfGlyphs & 0xFFFF), ms, mi);
			mi += 2;
		}
		return mi;
	}

	/**
	 * Writes the 12-byte table directory header as stored; Version is not checked.
	 */
	public static final int writeTableDirectoryToByteArray(
			TElOTFTableDirectory dir, byte[] out, int out_index) {
		SBBufferUtils.writeDWordToByteArrayBE(dir.Version, out, out_index);
		out_index += 4;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (dir.NumTables & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (dir.SearchRange & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (dir.EntrySelector & 0xFFFF), out, out_index);
		out_index += 2;
		SBBufferUtils.writeWordToByteArrayBE(
				(short) (dir.RangeShift & 0xFFFF), out, out_index);
		out_index += 2;
		return out_index;
	}

	/**
	 * Writes a 16-byte table record. Checksum and Offset are written as given and are not computed
	 * here.
	 */
	public static final int writeTableRecordToByteArray(TElOTFTableRecord rcrd,
			byte[] out, int out_index) {
		SBBufferUtils.writeDWordToByteArrayBE(rcrd.Tag, out, out_index);
		out_index += 4;
		SBBufferUtils.writeDWordToByteArrayBE(rcrd.Checksum, out, out_index);
		out_index += 4;
		SBBufferUtils.writeDWordToByteArrayBE(rcrd.Offset, out, out_index);
		out_index += 4;
		SBBufferUtils.writeDWordToByteArrayBE(rcrd.TableLength, out, out_index);
		out_index += 4;
		return out_index;
	}
}
