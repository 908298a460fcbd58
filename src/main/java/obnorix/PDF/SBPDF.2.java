package obnorix.PDF;

import app.crypto.support.AnsiString;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;

public final class SBPDF {
	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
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
	static short[] Helvetica_FontGlyphWidths = new short[3188];
	static short[] HelveticaBold_FontGlyphWidths = new short[3185];
	static short[] HelveticaOblique_FontGlyphWidths = new short[2500];
	static short[] HelveticaBoldOblique_FontGlyphWidths = new short[2500];
	static short[] TimesRoman_FontGlyphWidths = new short[3195];
	static short[] TimesBold_FontGlyphWidths = new short[3205];
	static short[] TimesItalic_FontGlyphWidths = new short[2487];
	static short[] TimesBoldItalic_FontGlyphWidths = new short[2487];
	static TElSharedResource KnownSecurityHandlersSynchronizer;
	static ArrayList KnownSecurityHandlers;
	static TElSharedResource KnownEncodingHandlersSynchronizer;
	static ArrayList KnownEncodingHandlers;
	static AnsiString[] ErrorDescriptions;
	/**
	 * Matches by name first and falls back to the subfilter only when it is non-empty. A new
	 * instance of the matching class is returned, not the registered one.
	 */
	public static final TElPDFSecurityHandler getEncryptionSecurityHandler(String name, String subFilter)
	{
		TElPDFSecurityHandler result;
		Class cls;
		 
		cls = SBPDF.findSecurityHandlerClass(name, true, false);
		if (cls == null)
		{
			if ((subFilter != null) && (subFilter.length() > 0))
			{
				cls = SBPDF.findSecurityHandlerClassBySubFilter(subFilter, true, false);
			}
			if (cls == null)
			{
				// Thrown when neither the name nor the subfilter gives a handler.
				throw new EElPDFError(0x000b0102, "Security handler not found");
			}
		}
		result = TElPDFSecurityHandler.create(cls);
		return result;
	}
	
	/**
	 * Errors are registered before anything else, and the handler registries are filled last.
	 */
	public static final void internalInitialize()
	{
		SBPDF.registerErrors();
		
		// Init our OIDs
		ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsiString.fromString("pdf-sig-offset@vendor.example"))), SB_OID_DC_PDF_SIGNATURE_OFFSET, "pdf-sig-length@vendor.example"), SB_OID_DC_PDF_SIGNATURE_LENGTH, "pdf-presig-length@vendor.example").fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);
		
		// Init IDs
		ID_NULL = SBBufferUtils.getByteArrayFromByte((byte)0x00);
		ID_INTEGER = SBBufferUtils.getByteArrayFromByte((byte)0x01);
		ID_REAL = SBBufferUtils.getByteArrayFromByte((byte)0x02);
		ID_BOOLEAN = SBBufferUtils.getByteArrayFromByte((byte)0x03);
		ID_NAME = SBBufferUtils.getByteArrayFromByte((byte)0x04);
		ID_STRING = SBBufferUtils.getByteArrayFromByte((byte)0x05);
		ID_DICTIONARY = SBBufferUtils.getByteArrayFromByte((byte)0x06);
		ID_ARRAY = SBBufferUtils.getByteArrayFromByte((byte)0x07);
		ID_STREAM = SBBufferUtils.getByteArrayFromByte((byte)0x08);
		// ID_TRUE and ID_FALSE reuse the byte values of ID_INTEGER and ID_NULL, but each is a
		// separate array.
		ID_TRUE = SBBufferUtils.getByteArrayFromByte((byte)0x01);
		ID_FALSE = SBBufferUtils.getByteArrayFromByte((byte)0x00);
		// Four 0xFF bytes, written little-endian from -1.
		ID_VISITED = SBBufferUtils.getByteArrayFromDWordLE(-1);
		// Init containers
		SBPDF.initializeSecurityHandlers();
		SBPDF.initializeEncodingHandlers();
	}
	
	public static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary targetDictionary, TElStringList fields)
	{
		// An empty list leaves the dictionary without a Fields entry.
		if (fields.getCount() != 0)
		{
			TElPDFArray array = new TElPDFArray(document.getPDFFile());
			int i = 0;
			for (; i <= fields.getCount() - 1; i++)
			{
				SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(fields.getString(i)), TPDFStringEncoding.seBinary);
			}
			array.setRender(true);
			targetDictionary.add(SBUtils.bytesOfString("Fields"), array);
		}
	}
	
	/**
	 * Always adds a one-element Fields array, even for an empty string.
	 */
	public static final void addFieldMDPFieldsToDictionary(final TElPDFDocument document, TElPDFDictionary targetDictionary, final String fields)
	{
		TElPDFArray array = new TElPDFArray(document.getPDFFile());
		SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(fields), TPDFStringEncoding.seBinary);
		array.setRender(true);
		targetDictionary.add(SBUtils.bytesOfString("Fields"), array);
	}
	
	public static final void addFieldMDPActionToDictionary(TElPDFDictionary dictionary, short action)
	{
		String act;
		switch (action)
		{
			case 1:
				act = "All";
				break;
			
			case 2:
				act = "Include";
				break;
			
			case 3:
				act = "Exclude";
				break;
			
			// Values other than 1 to 3 add no Action entry.
			default:
			return;
		
		}
		SBPDFCore.addNameObjectToDictionary(dictionary, "Action", act);
	}
	
	/**
	 * Returns the width of the widest line in glyph units (1/1000 of the font size); CR and LF
	 * both end a line, and a null or empty string gives 0.
	 */
	public static final int getPDFTextWidth(final String apDocumentString, TSBPDFStandardType1Font fontType)
	{
		int maxResult = 0;
		int localResult = 0;
		short[] fontGlyphWidths;
		int curChar;
		TSBInteger position = new TSBInteger();
		
		try{
		
			// Ordinals 0, 13 and 14 are rejected before any width is measured.
			if ( ((fontType.fpcOrdinal() == 0)) || ((fontType.fpcOrdinal() == 13)) || ((fontType.fpcOrdinal() == 14)) )
			{
				throw new EElPDFError("Bad parameters");
			}
			
			// fixed-width fonts: every glyph is 600 units wide
			if (ArrayHelper.createSet(TSBPDFStandardType1Font.psfUnknown, "\u1248").contains(fontType))
			{
				// Position is one-based and utf16ToUCS moves it past each character, so the loop
				// ends only because that call advances it.
				TSBInteger.assign(1).fpcDeepCopy(position);
				while (TSBInteger.lower_or_equal(position, (apDocumentString == null) ? 0 : apDocumentString.length()))
				{
					curChar = SBStrUtils.utf16ToUCS(apDocumentString, position);
					// A 0xFFFF result adds no width and does not end a line.
					if (!(curChar == 0xFFFF))
					{
						if (!( ((curChar == '\r')) || ((curChar == '\n')) ))
						{
							localResult += 600;
						}
						else
						{
							// With CRLF the CR closes the line and the LF compares a zero width,
							// so it changes nothing. For example, "AB\nC" at 600 units per glyph
							// gives 1200, not 1800.
							if (localResult > maxResult)
							{
								maxResult = localResult;
							}
							localResult = 0;
						}
					}
				}
			}
			else
			{
				// ordinals of TSBPDFStandardType1Font
				switch (fontType.fpcOrdinal())
				{
					case 1:
						fontGlyphWidths = SBPDF.Helvetica_FontGlyphWidths;
					break;
					
					case 4:
						fontGlyphWidths = SBPDF.HelveticaBold_FontGlyphWidths;
					break;
					
					case 7:
						fontGlyphWidths = SBPDF.HelveticaOblique_FontGlyphWidths;
					break;
					
					case 10:
						fontGlyphWidths = SBPDF.HelveticaBoldOblique_FontGlyphWidths;
					break;
					
					case 2:
						fontGlyphWidths = SBPDF.TimesRoman_FontGlyphWidths;
					break;
					
					case 5:
						fontGlyphWidths = SBPDF.TimesBold_FontGlyphWidths;
					break;
					
					case 8:
						fontGlyphWidths = SBPDF.TimesItalic_FontGlyphWidths;
					break;
					
					case 11:
						fontGlyphWidths = SBPDF.TimesBoldItalic_FontGlyphWidths;
					break;
				
					default:
						fontGlyphWidths = new short[0];
				break;
				}
				TSBInteger.assign(1).fpcDeepCopy(position);
				while (TSBInteger.lower_or_equal(position, (apDocumentString == null) ? 0 : apDocumentString.length()))
				{
					curChar = SBStrUtils.utf16ToUCS(apDocumentString, position);
					if (curChar != 0xFFFF)
					{
						if (!( ((curChar == '\r')) || ((curChar == '\n')) ))
						{
							// Table entries are read as unsigned 16-bit values, so widths above
							// 32767 stay positive.
							localResult = localResult + (SBPDF.getFontGlyphWidth(fontGlyphWidths, curChar) & 0xFFFF);
						}
						else
						{
							if (localResult > maxResult)
							{
								maxResult = localResult;
							}
							localResult = 0;
						}
					}
				}
			}
		}
		finally{
			{
				String[] holder = new String[1];
				ArrayHelper.fillEmpty(holder, 0);
				holder[0] = apDocumentString;
				SBUtils.releaseString(holder);
				
			}
		}
		// The last line has no terminator, so it is compared here.
		return (localResult > maxResult) ? localResult : maxResult;
	}
	
	private static final void SBPDF_$$_finalize()
	{
		SBPDF.internalFinalize();
	}
	
	/**
	 * Both fields are left null, so lookups after this have no registry to read.
	 */
	public static final void finalizeEncodingHandlers()
	{
		Object[] holder = {SBPDF.KnownEncodingHandlersSynchronizer};
		SBUtils.freeAndNil(holder);
		SBPDF.KnownEncodingHandlersSynchronizer = (TElSharedResource) holder[0];
		Object[] holder1 = {SBPDF.KnownEncodingHandlers};
		SBUtils.freeAndNil(holder1);
		SBPDF.KnownEncodingHandlers = (ArrayList) holder1[0];
	}
	
	public static final void finalizeSecurityHandlers()
	{
		Object[] holder = {SBPDF.KnownSecurityHandlersSynchronizer};
		SBUtils.freeAndNil(holder);
		SBPDF.KnownSecurityHandlersSynchronizer = (TElSharedResource) holder[0];
		Object[] holder1 = {SBPDF.KnownSecurityHandlers};
		SBUtils.freeAndNil(holder1);
		SBPDF.KnownSecurityHandlers = (ArrayList) holder1[0];
	}
	
	/**
	 * Returns the class of the first registered handler whose name matches exactly and whose role
	 * is requested. A name match with the wrong role keeps the search going.
	 */
	public static final Class findSecurityHandlerClass(String filter, boolean encryption, boolean signature)
	{
		Class result;
		int i = 0;
		// The read lock is released in finally, including on the early return.
		SBPDF.KnownSecurityHandlersSynchronizer.waitToRead();
		try
		{
			{
				int stop = SBPDF.KnownSecurityHandlers.getCount() - 1;
				if (stop >= i)
				{
					do
					{
						if (SBStrUtils.compareStr( ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).getName(), filter ) == 0 )
						{
							if ( ((((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isSignatureHandler() && signature)) || ((((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isEncryptionHandler() && encryption)) )
							{
								result =  ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).getClass();
								return result;
							}
						}
					}
					while (!(i++ == stop));
				}
			}
		}
		finally
		{
			SBPDF.KnownSecurityHandlersSynchronizer.done();
		}
		result = null;
		return result;
	}
	
	/**
	 * The first handler in registration order that supports the subfilter for a requested role
	 * wins.
	 */
	public static final Class findSecurityHandlerClassBySubFilter(String subFilter, boolean encryption, boolean signature)
	{
		Class result;
		int i = 0;
		SBPDF.KnownSecurityHandlersSynchronizer.waitToRead();
		try
		{
			{
				int stop = SBPDF.KnownSecurityHandlers.getCount() - 1;
				if (stop >= i)
				{
					do
					{
						if ( ((signature && ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isSignatureFormatSupported(subFilter)) || (encryption && ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isEncryptionFormatSupported(subFilter))) )
						{
							result =  ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).getClass();
							return result;
						}
					}
					while (!(i++ == stop));
				}
			}
		}
		finally
		{
			SBPDF.KnownSecurityHandlersSynchronizer.done();
		}
		result = null;
		return result;
	}
	
	/**
	 * Scales glyph units to the font size. For example, 1200 units at size 12 gives 12 * 1.2 =
	 * 14.4. The division is done in float precision.
	 */
	public static final double getPDFTextWidth(String text, double fontSize, TSBPDFStandardType1Font fontType)
	{
		return fontSize * (SBPDF.getPDFTextWidth(text, fontType) / 1000.0F);
	}
	
	/**
	 * Produces "a 0 0 b c d": the second and third matrix entries are always zero, so b goes to
	 * the fourth slot and c and d are the translation.
	 */
	public static final String formatTransformationMatrix(double a, double b, double c, double d)
	{
		return SBStrUtils.format("%s 0 0 %s %s %s", new Object[] {SBPDFCore.formatPDFDouble(a), SBPDFCore.formatPDFDouble(b), SBPDFCore.formatPDFDouble(c), SBPDFCore.formatPDFDouble(d)});
	}
	
	public static final String[] getErrorDescriptions()
	{
		String[] source = new String[0];
		ArrayHelper.fillEmpty(source, 0);
		// The result always has 19 entries, so ErrorDescriptions must hold at least 19.
		String[] sized = new String[19];
		ArrayHelper.fillEmpty(sized, 0);
		String[] descriptions = (String[])ArrayHelper.copyArray(source, sized, false, true);
		int stop = (descriptions != null ? descriptions.length : 0) - 1;
		int i = 0;
		if (stop >= i)
		{
			do
			{
				descriptions[i] = ArrayHelper.toJavaString( ErrorDescriptions[i] );
			}
			while (!(i++ == stop));
		}
		return descriptions;
	}

}
