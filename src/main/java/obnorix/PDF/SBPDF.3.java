package obnorix.PDF;

import app.crypto.support.AnsiString;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;

public final class SBPDF
{
	// buffer[0] holds the default width; it is followed by ranges laid out as
	// first code, last code and one width per code of the range
	public static final short getFontGlyphWidth(short[] buffer, int charcode)
	{
		int result = 0;
		// A null or empty buffer yields width 0. Otherwise a code that no range covers falls back
		// to the default width in buffer[0].
		if ( (buffer != null) && (buffer.length != 0) )
		{
			int romanStart = 1;
			int symbolicStart = -1;
			int j = romanStart;
			for (;;)
			{
				if (((buffer != null) ? buffer.length : 0) <= j + 1) 
					break;

				// Ranges must be in ascending order, because the scan stops at the first range
				// that starts above charcode. A range first..last takes last - first + 3 entries,
				// so a range at 1 covering 32..34 has its widths at 3..5 and the next range starts
				// at 6.
				if ((buffer[j] & 0xFFFF) <= charcode)
					if ((buffer[j + 1] & 0xFFFF) >= charcode)
					{
						// For the range above, code 33 reads buffer[4]. If a range is cut short by
						// the end of the array, the default width is used.
						symbolicStart = j + charcode - (buffer[j] & 0xFFFF) + 2;
						break;
					}
					else
						j = j + (buffer[j + 1] & 0xFFFF) - (buffer[j] & 0xFFFF) + 3;
				else
					break;
			}

			if (symbolicStart != - 1 && buffer.length >  symbolicStart)
				result = buffer[symbolicStart] & 0xFFFF;
			else
				result = buffer[0] & 0xFFFF;
		}

		// Widths are read unsigned, but the cast back to short turns values above 32767 negative,
		// so callers need to mask with 0xFFFF.
		return (short)result;
	}

	// GlyphNamesIdx holds triples of range start, range length and name index offset
	public static final String getGlyphNameByUCS(int charcode)
	{
		int i = -1;
		do
		{
			i++;

			// Triples must be sorted by start, because the search stops at the first start above
			// charcode. The bound of 412 keeps 3 * i + 2 inside the 1239 entries.
			short alphabetLow = GlyphNamesIdx[3 * i];

			if ((alphabetLow & 0xFFFF) > charcode)
				break;

			if (charcode >= (((alphabetLow & 0xFFFF) + (GlyphNamesIdx[3 * i + 1] & 0xFFFF)) & 0xFFFFFFFFL))
				continue;

			// With start 65, length 26 and offset 60, code 70 gives name index 10. Indices from
			// 1840 on continue in the second name table.
			int relativeCharcode = charcode - (GlyphNamesIdx[3 * i + 2] & 0xFFFF);

		    if (relativeCharcode >= 1840)
		      return PDFGlyphNamesClass2.Values[relativeCharcode - 1840];
		    else
		      return PDFGlyphNamesClass1.Values[relativeCharcode];
		}
		while (412 > i);
		// No range covers charcode.
		return "";
	}

	public static final TSBPDFStandardType1Font getPDFStandardType1Font(String name)
	{
		TSBPDFStandardType1Font result = TSBPDFStandardType1Font.psfUnknown;

		// Matching ignores case, and getPDFStandardType1FontName gives back the canonical
		// spelling.
		if ( SBStrUtils.stringEqualsIgnoreCase(name, "Helvetica") )
			result = TSBPDFStandardType1Font.psfHelvetica;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Times-Roman") )
			result = TSBPDFStandardType1Font.psfTimesRoman;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Courier") )
			result = TSBPDFStandardType1Font.psfCourier;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Helvetica-Bold") )
			result = TSBPDFStandardType1Font.psfHelveticaBold;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Times-Bold") )
			result = TSBPDFStandardType1Font.psfTimesBold;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Courier-Bold") )
			result = TSBPDFStandardType1Font.psfCourierBold;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Helvetica-Oblique") )
			result = TSBPDFStandardType1Font.psfHelveticaOblique;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Times-Italic") )
			result = TSBPDFStandardType1Font.psfTimesItalic;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Courier-Oblique") )
			result = TSBPDFStandardType1Font.psfCourierOblique;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Helvetica-BoldOblique") )
			result = TSBPDFStandardType1Font.psfHelveticaBoldOblique;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Times-BoldItalic") )
			result = TSBPDFStandardType1Font.psfTimesBoldItalic;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Courier-BoldOblique") )
			result = TSBPDFStandardType1Font.psfCourierBoldOblique;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "Symbol") )
			result = TSBPDFStandardType1Font.psfSymbol;
		else if ( SBStrUtils.stringEqualsIgnoreCase(name, "ZapfDingbats") )
			result = TSBPDFStandardType1Font.psfZapfDingbats;
		else
			result = TSBPDFStandardType1Font.psfUnknown;

		return result;
	}

	public static final String getPDFStandardType1FontName(TSBPDFStandardType1Font font)
	{
		String result = "";
		// Only ordinals 1 to 14 have names; any other value returns the empty string.
		switch (font.fpcOrdinal())
		{
			case 1:
				result = "Helvetica";
				break;
			case 2:
				result = "Times-Roman";
				break;
			case 3:
				result = "Courier";
				break;
			case 4:
				result = "Helvetica-Bold";
				break;
			case 5:
				result = "Times-Bold";
				break;
			case 6:
				result = "Courier-Bold";
				break;
			case 7:
				result = "Helvetica-Oblique";
				break;
			case 8:
				result = "Times-Italic";
				break;
			case 9:
				result = "Courier-Oblique";
				break;
			case 10:
				result = "Helvetica-BoldOblique";
				break;
			case 11:
				result = "Times-BoldItalic";
				break;
			case 12:
				result = "Courier-BoldOblique";
				break;
			case 13:
				result = "Symbol";
				break;
			case 14:
				result = "ZapfDingbats";
				break;
		}
		return result;
	}

	public static final String[] getSecErrorDescriptions()
	{
		String[] buf_0 = new String[0];
		ArrayHelper.initArray(buf_0, 0);

		String[] buf_1 = new String[60];
		ArrayHelper.initArray(buf_1, 0);

		// The result has 60 entries, one per code 721153..721212, so SecErrorDescriptions must
		// hold at least 60.
		String[] result = (String[])ArrayHelper.mergeArrays(buf_0, buf_1, false, true);
		for (int i = 0, stop_0 = ((result != null) ? result.length : 0) - 1; i <= stop_0; i++)
			result[i] = ArrayHelper.toStringValue(SecErrorDescriptions[i]);
		return result;
	}

	public static final TElPDFSecurityHandler getSignatureSecurityHandler(String filter, String subfilter)
	{
		// The filter is tried first. The subfilter is used only when that fails and the subfilter
		// is not empty. Each call creates a new handler instance.
		Class handler = findSecurityHandlerClass(filter, false, true);
		if (handler == null)
		{
			if ( (subfilter != null) && (subfilter.length() != 0) )
				handler = findSecurityHandlerClassBySubFilter(subfilter, false, true);
			if (handler == null)
				throw new EElPDFError(721154, "Security handler not found");
		}

		return TElPDFSecurityHandler.create(handler);
	}

	public static final void initialize()
	{
		// The flag is set before the work. A nested call during internalInitialize therefore
		// returns at once, and a failed initialization is not retried.
		if (!Initialized)
		{
			Initialized = true;
			internalInitialize();
		}
	}

	public static final void initializeEncodingHandlers()
	{
		// This replaces the list, dropping anything registered before.
		KnownEncodingHandlers = new ArrayList();
		KnownEncodingHandlersSynchronizer = new TElSharedResource();
	}

	public static final void initializeSecurityHandlers()
	{
		// This replaces the list, dropping anything registered before.
		KnownSecurityHandlers = new ArrayList();
		KnownSecurityHandlersSynchronizer = new TElSharedResource();
	}

	public static final void internalFinalize()
	{
		finalizeSecurityHandlers();
		finalizeEncodingHandlers();

		// The one-element holder lets releaseArray replace the reference, and the result is
		// written back to the field; the same holds for each identifier below.
		byte[][] buf_0 = new byte[1][];
		ArrayHelper.initElement(buf_0, 0);
		buf_0[0] = ID_NULL;
		SBUtils.releaseArray(buf_0);
		ID_NULL = buf_0[0];

		byte[][] buf_1 = new byte[1][];
		ArrayHelper.initElement(buf_1, 0);
		buf_1[0] = ID_INTEGER;
		SBUtils.releaseArray(buf_1);
		ID_INTEGER = buf_1[0];

		byte[][] buf_2 = new byte[1][];
		ArrayHelper.initElement(buf_2, 0);
		buf_2[0] = ID_REAL;
		SBUtils.releaseArray(buf_2);
		ID_REAL = buf_2[0];

		byte[][] buf_3 = new byte[1][];
		ArrayHelper.initElement(buf_3, 0);
		buf_3[0] = ID_BOOLEAN;
		SBUtils.releaseArray(buf_3);
		ID_BOOLEAN = buf_3[0];

		byte[][] buf_4 = new byte[1][];
		ArrayHelper.initElement(buf_4, 0);
		buf_4[0] = ID_NAME;
		SBUtils.releaseArray(buf_4);
		ID_NAME = buf_4[0];

		byte[][] buf_5 = new byte[1][];
		ArrayHelper.initElement(buf_5, 0);
		buf_5[0] = ID_STRING;
		SBUtils.releaseArray(buf_5);
		ID_STRING = buf_5[0];

		byte[][] buf_6 = new byte[1][];
		ArrayHelper.initElement(buf_6, 0);
		buf_6[0] = ID_DICTIONARY;
		SBUtils.releaseArray(buf_6);
		ID_DICTIONARY = buf_6[0];

		byte[][] buf_7 = new byte[1][];
		ArrayHelper.initElement(buf_7, 0);
		buf_7[0] = ID_ARRAY;
		SBUtils.releaseArray(buf_7);
		ID_ARRAY = buf_7[0];

		byte[][] buf_8 = new byte[1][];
		ArrayHelper.initElement(buf_8, 0);
		buf_8[0] = ID_STREAM;
		SBUtils.releaseArray(buf_8);
		ID_STREAM = buf_8[0];

		byte[][] buf_9 = new byte[1][];
		ArrayHelper.initElement(buf_9, 0);
		buf_9[0] = ID_TRUE;
		SBUtils.releaseArray(buf_9);
		ID_TRUE = buf_9[0];

		byte[][] buf_10 = new byte[1][];
		ArrayHelper.initElement(buf_10, 0);
		buf_10[0] = ID_FALSE;
		SBUtils.releaseArray(buf_10);
		ID_FALSE = buf_10[0];

		byte[][] buf_11 = new byte[1][];
		ArrayHelper.initElement(buf_11, 0);
		buf_11[0] = ID_VISITED;
		SBUtils.releaseArray(buf_11);
		ID_VISITED = buf_11[0];

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_OFFSET);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);
	}

	public static final void registerErrors()
	{
		String[] emptyStrings = new String[0];
		ArrayHelper.initArray(emptyStrings, 0);
		
		String[] descriptions = SBPDF.getErrorDescriptions();
		// The 19 general PDF error codes, 720966..720984.
		SBErrors.registerErrors(descriptions, 720966, 720984);

		String[][] buf_0 = new String[1][];
		ArrayHelper.initElement(buf_0, 0);
		buf_0[0] = descriptions;
		SBUtils.releaseArray(buf_0);

		descriptions = SBPDF.getSecErrorDescriptions();
		SBErrors.registerErrors(descriptions, 721153, 721212);

		String[][] buf_1 = new String[1][];
		ArrayHelper.initElement(buf_1, 0);
		buf_1[0] = descriptions;
		SBUtils.releaseArray(buf_1);
	}

	public static final void registerSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass)
	{
		TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);

		// The instance exists only to read its name. A second handler with the same name is
		// rejected with 721153.
		Class handler2 = findSecurityHandlerClass(handler.getName(), true, true);
		if (handler2 != null)
			throw new EElPDFError(721153, "Security handler already registered");

		KnownSecurityHandlersSynchronizer.waitToWrite();
		try
		{
			KnownSecurityHandlers.add(handler);
		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
		}
	}

	public static final void unregisterSecurityHandler(Class<? extends TElPDFSecurityHandler> handlerClass)
	{
		TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);

		KnownSecurityHandlersSynchronizer.waitToWrite();
		try
		{
			for (int i = 0, stop_0 = KnownSecurityHandlers.getCount() - 1; i <= stop_0; i++)
			{
				// Names compare case-sensitively. Only the first match is removed, and an unknown
				// handler is ignored. The break is needed because removeAt shifts the later items
				// while stop_0 still holds the old count.
				if (SBStrUtils.compareStr(((TElPDFSecurityHandler)KnownSecurityHandlers.getItem(i)).getName(), handler.getName()) == 0)
				{
					KnownSecurityHandlers.removeAt(i);
					break;
				}
			}

		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
		}
	}

	static AnsiString[] SecErrorDescriptions;
	static byte[] ID_NULL;
	static byte[] ID_INTEGER;
	static byte[] ID_REAL;
	static byte[] ID_BOOLEAN;
	static byte[] ID_NAME;
	static byte[] ID_STRING;
	static byte[] ID_DICTIONARY;
	static byte[] ID_ARRAY;
	static byte[] ID_STREAM;
	static byte[] ID_TRUE;
	static byte[] ID_FALSE;
	static byte[] ID_VISITED;
	static ArrayList KnownEncodingHandlers;
	static TElSharedResource KnownEncodingHandlersSynchronizer;
	static ArrayList KnownSecurityHandlers;
	static TElSharedResource KnownSecurityHandlersSynchronizer;
	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
	/**
	 * 413 triples of start, length and offset, read by getGlyphNameByUCS.
	 */
	static short[] GlyphNamesIdx = new short[1239];

	static boolean Initialized;
}
