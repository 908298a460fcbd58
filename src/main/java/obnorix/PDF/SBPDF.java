/*
 * Holds the PDF unit's shared tables and helpers: error message tables registered with SBErrors
 * under two code ranges, one-byte object type tags, bit-flag constants, standard Type 1 font
 * glyph-width tables with a glyph-name index, and a registry of security handlers. initialize must
 * run before the registry or the tags are used. It registers the errors, builds the tags and OID
 * constants, and creates the handler lists with their shared-resource synchronizers;
 * internalFinalize releases the lists, tags and OID constants again. Lookups by name or subfilter
 * hold the read lock on KnownSecurityHandlersSynchronizer, while register and unregister hold the
 * write lock. The width helpers measure text in the standard fonts in thousandths of the font size
 * by searching packed range tables.
 */
package obnorix.PDF;

import app.crypto.support.AnsiString;

import obnorix.Base.ArrayList;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBErrors;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import app.crypto.support.ArrayHelper;

public final class SBPDF {
  /**
   * Created empty by initializeEncodingHandlers and initializeSecurityHandlers and stay null until
   * then; KnownSecurityHandlers holds TElPDFSecurityHandler instances and is read or changed only
   * while its synchronizer is held.
   */
  static ArrayList KnownEncodingHandlers, KnownSecurityHandlers;

  /**
   * Set once by initialize so that later calls skip internalInitialize.
   */
  static boolean Initialized;
  static TElSharedResource KnownEncodingHandlersSynchronizer;
  static TElSharedResource KnownSecurityHandlersSynchronizer;
  // the messages the unit's errors are raised with, by code from 720966 and from 721153
  static AnsiString[] ErrorDescriptions = descriptions("Document not found|Document is not opened|Unsupported document format|Invalid AcroForm entry|Invalid ROOT entry|Invalid linearization dictionary|Invalid document ID|Invalid document (%s)|Invalid document (%s)||Invalid document (%s)|||Cannot modify version in signed document|Cannot change DecryptionMode property for opened document|Unsupported image type|Unsupported mask image type|Unsupported color space type|");
  static AnsiString[] SecErrorDescriptions = descriptions("Security handler already registered|Security handler not found||No security handler available|Security handler is not assigned|Hash algorithm not supported|Unsupported algorithm: |Invalid digest|Invalid signature reference|Security handler not intended for signing|Invalid signature contents|Invalid signature byte range|Byte range does not cover the entire document|Document is not encrypted|Cannot encrypt signed document|Cannot encrypt encrypted document|Cannot sign encrypted document|Cannot timestamp encrypted document|Cannot update signature in encrypted document|Cannot sign and encrypt document with more than one signature.|Invalid decryption mode|Cannot sign encrypted document. Invalid decryption mode.|Cannot modify document after signature update|No enough space for signature|No enough space to place the timestamp|No enough space to place the timestamp|Failed to reload a signature|Signature is too large to fit in the allocated window. Please consider extending the window by assigning the number of bytes to add to the TElPDFSignature.ExtraSpace property before closing the document.|There is only one MDP signature allowed (it should be a first signature over a document)|Current signature settings will make existent MDP signature invalid in Adobe Acrobat 8 and lower. Please either disable compatibility mode (Adobe8Compatibility property) or make signature invisible.|||Cannot add more than one signature|Invalid signature information|Invalid security handler information|Invalid encrypted data|||||||||Unsupported security handler subfilter (%s)|Invalid signing certificate chain|Invalid PKCS#7 data||No signing certificate found|Signer certificate not found|Unsupported feature|Unsupported signature type|TSP client component not found|No proper certificate for encryption found|Unsupported key encryption algorithm: %d||Failed to generate encryption key|No decryption key found|Bad asynchronous operation state|");

  /**
   * Splits on '|' with limit -1 so empty and trailing fields are kept and every slot stays at its
   * code's position; for example "a||b|" gives four entries "a", "", "b" and "", which is how
   * ErrorDescriptions comes to 19 entries.
   */
  static AnsiString[] descriptions(String joined)
  {
    String[] texts = joined.split("\\|", -1);
    AnsiString[] result = new AnsiString[texts.length];
    for (int i = 0; i < texts.length; i++)
      result[i] = AnsiString.fromString(texts[i]);
    return result;
  }
  static final String SFPDFInvalidDocument = "Invalid document (%s)";
  static final String SFPDFCannotDecodeObject = "Cannot decode object %s";
  static final String SFPDFUnsupportedEncryptionAlgorithm = "Unsupported encryption algorithm: %d";
  static final String SFPDFCannotDecryptObject =
      "Cannot decrypt object %s";
  static public final String SFPDFInternalError = "Internal error %s";
  static public final String SFPDFIndexOutOfBounds =
      "Index out of bounds (%d)";
  static public final String SFPDFUnsupportedSecurityHandlerSubfilter =
      "Unsupported security handler subfilter (%s)";
  /**
   * Bit flags, so both can be combined as 3.
   */
  static final byte SB_PDF_SIGFLAG_SIGNATURES_EXIST = 1;
  static final byte SB_PDF_SIGFLAG_APPEND_ONLY = 2;
  static public final byte stUnknown = -1;
  static public final byte stDocument = 1;
  static public final byte stMDP = 2;
  static public final byte stObject = 4;
  static public final byte stUsageRights = 3;
  static public final byte tmUnknown = -1;
  static public final byte tmDocMDP = 1;
  static public final byte tmUR = 2;
  static public final byte tmFieldMDP = 3;
  static public final byte tmIdentity = 4;
  static public final byte tmUR3 = 5;

  static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
  static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
  static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
  static TByteArrayConst SB_OID_DC_PDF_USER_DATA = new TByteArrayConst();
  /**
   * Each width table follows the layout read by getFontGlyphWidth: a default width, then ranges of
   * first code, last code and one width per code.
   */
  static short[] Helvetica_FontGlyphWidths = new short[3188];
  static short[] HelveticaBold_FontGlyphWidths = new short[3185];
  static short[] HelveticaOblique_FontGlyphWidths = new short[2500];
  static short[] HelveticaBoldOblique_FontGlyphWidths = new short[2500];
  static final short Courier_FontGlyphWidth = 600;
  static short[] TimesRoman_FontGlyphWidths = new short[3195];
  static short[] TimesBold_FontGlyphWidths = new short[3205];
  static short[] TimesItalic_FontGlyphWidths = new short[2487];
  static short[] TimesBoldItalic_FontGlyphWidths = new short[2487];
  /**
   * One-byte type tags filled in by internalInitialize and released by internalFinalize; they are
   * null before initialize runs.
   */
  static byte[] ID_TRUE;
  static byte[] ID_FALSE;
  static byte[] ID_NULL;
  static byte[] ID_INTEGER;
  static byte[] ID_REAL;
  static byte[] ID_BOOLEAN;
  static byte[] ID_STRING;
  static byte[] ID_NAME;
  static byte[] ID_ARRAY;
  static byte[] ID_DICTIONARY;
  static byte[] ID_STREAM;
  static byte[] ID_VISITED;
  /**
   * 1239 entries make 413 triples, which matches the loop bound of 412 in getGlyphNameByUCS.
   */
  static short[] GlyphNamesIdx = new short[1239];
  static public final byte psoSuppressEmptyAuthorName = 1;
  static public final byte psoAddAnnotationForInvisibleSignature = 2;
  /**
   * Distinct bits (1, 2, 4), so several options can be ORed into one value.
   */
  static public final byte aoAcrobatFriendlyAcroForm = 1;
  static public final byte aoAdjustTimesToUTC = 2;
  static public final byte aoSplitHybridReferenceSection = 4;
  static public final byte afrNone = 0;
  static public final byte afrSource = 1;
  static public final byte afrData = 2;
  static public final byte afrAlternative = 3;
  static public final byte afrSupplement = 4;
  static public final byte afrCustom = 5;
  static public final byte ffReadOnly = 1;
  static public final byte ffRequired = 2;
  static public final byte ffNoExport = 4;
  /**
   * The SWP values are distinct powers of two from 4 to 512, so they combine as a bit mask; the
   * two above 255 need short.
   */
  static final short SB_PDF_SWP_TOGGLE_NO_VIEW = 256;
  static final short SB_PDF_SWP_LOCKED_CONTENTS = 512;
  static final byte SB_PDF_SWP_NO_ZOOM = 8;
  static final byte SB_PDF_SWP_NO_ROTATE = 16;
  static final byte SB_PDF_SWP_NO_VIEW = 32;
  static final byte SB_PDF_SWP_READONLY = 64;
  static final byte SB_PDF_SWP_PRINT = 4;
  /**
   * (byte)128 is -128 as a Java byte, so when it is widened to int it needs & 0xFF to stay bit 7
   * only.
   */
  static final byte SB_PDF_SWP_LOCKED = (byte)128;
  /**
   * These values belong to a different set from dmAuto to dmSign below, and the two sets overlap
   * (dmMD5 and dmOnDemand are both 1), so values from one set must not be compared with the other.
   */
  static public final byte dmFull = 0;
  static public final byte dmMD5 = 1;
  static public final byte dmSHA1 = 2;
  static public final byte svdcSubFilter = 2;
  static public final byte svdcAddRevInfo = 32;
  static public final short svdcAppearanceFilter = 256;
  static public final byte svdcLegalAttestation = 16;
  static public final byte svdcDigestMethod = 64;
  static public final byte svdcReasons = 8;
  static public final byte svdcV = 4;
  static public final byte svdcFilter = 1;
  static public final byte svdcLockDocument = (byte)128;
  /**
   * fmaAll, fmaInclude and fmaExclude are the action codes 1 to 3 that
   * addFieldMDPActionToDictionary turns into names.
   */
  public final static byte fmaExclude = 3;
  static public final byte fmaInclude = 2;
  static public final byte fmaAll = 1;
  static public final byte fmaUnknown = -1;
  static public final byte dmAuto = -3;
  static public final byte dmNone = -2;
  static public final byte dmUnknown = -1;
  static public final byte dmOnDemand = 1;
  static public final byte dmSign = 2;
  static public final byte sacFillInForms = 0x1;
  static public final byte sacComment = 0x2;
  static public final byte sroFull = 0;
  static public final byte sroKeepField = 0x1;
  static public final byte sroKeepAppearance = 0x2;
  /**
   * Several of these texts repeat entries of ErrorDescriptions or SecErrorDescriptions as separate
   * literals, so changing one does not change the other.
   */
  static final String SPDFInvalidDocumentID = "Invalid document ID";
  static final String SPDFHandlerNotIntendedForSigning =
      "Security handler not intended for signing";
  static final String SPDFInvalidSignatureInformation =
      "Invalid signature information";
  static final String SPDFHandlerNotAssigned =
      "Security handler is not assigned";
  public static final String SPDFCannotModifyDocumentAfterSignatureUpdate =
      "Cannot modify document after signature update";
  static final String SPDFInvalidSignatureReference =
      "Invalid signature reference";
  static final String SPDFByteRangeDoesNotCoverDocument =
      "Byte range does not cover the entire document";
  static final String SPDFInvalidSignatureByteRange =
      "Invalid signature byte range";
  static final String SPDFInvalidSignatureContents =
      "Invalid signature contents";
  static final String SPDFCannotAddMoreThanOneSignature =
      "Cannot add more than one signature";
  static final String SPDFInvalidDigest = "Invalid digest";
  static final String SPDFFailedToReloadSignature =
      "Failed to reload a signature";
  static final String SPDFCannotSignEncryptedDocument =
      "Cannot sign encrypted document";
  static final String SPDFCannotSignInvalidDecryptionMode =
      "Cannot sign encrypted document. Invalid decryption mode.";
  static final String SPDFNoEnoughSpaceForSignature =
      "No enough space for signature";
  static final String SPDFMDPSigIndexError =
      "There is only one MDP signature allowed (it should be a first signature over a document)";
  static final String SPDFObjectNotEncrypted = "Object is not encrypted";
  static final String SPDFDocumentNotEncrypted = "Document is not encrypted";
  static final String SPDFBadDocumentCatalog = "Bad document catalog";
  static final String SPDFBadInfoDictionary = "Bad information dictionary";
  static final String SPDFInvalidRootEntry = "Invalid ROOT entry";
  static final String SPDFDocumentNotAvailable = "Document not available";
  static final String SPDFDocumentNotFound = "Document not found";
  static final String SPDFInvalidPagesDictionary =
      "Invalid pages dictionary";
  static final String SPDFInvalidNamesDictionary =
      "Invalid names dictionary";
  static final String SPDFInvalidAcroFormEntry =
      "Invalid AcroForm entry";
  static final String SPDFInvalidAnnotation = "Invalid annotation";
  static final String SPDFInvalidLinearizationDictionary =
      "Invalid linearization dictionary";
  static final String SPDFInvalidRotationValue =
      "The number of degrees must be a multiple of 90.";
  public final static String SPDFSignatureSizeEstimatedIncorrectly =
      "Signature is too large to fit in the allocated window. Please consider extending " +
      "the window by assigning the number of bytes to add to the TElPDFSignature.ExtraSpace " +
      "property before closing the document.";

  static final String SPDFUnsupportedColorSpaceType =
      "Unsupported color space type";
  static final String SPDFUnsupportedImageType = "Unsupported image type";
  static final String SPDFUnsupportedMaskImageType =
      "Unsupported mask image type";
  static final String SPDFUnsupportedDigestAlgorithm =
      "Unsupported digest algorithm";
  static final String SPDFUnsupportedDocumentFormat =
      "Unsupported document format";
  static final String SPDFCannotEncryptSignedDocument =
      "Cannot encrypt signed document";
  static final String SPDFCannotSignAndEncryptDocumentMoreSig =
      "Cannot sign and encrypt document with more than one signature.";
  static final String SPDFCannotModifyVersionSigned =
      "Cannot modify version in signed document";
  static final String SPDFCannotEncryptEncryptedDocument =
      "Cannot encrypt encrypted document";
  static final String SPDFEncodingHandlerNotFound =
      "Encoding handler not found";
  static final String SPDFSecurityHandlerAlreadyRegistered =
      "Security handler already registered";
  public final static String SPDFSecurityHandlerNotFound =
      "Security handler not found";
  static final String SPDFDocumentNotOpened = "Document is not opened";
  static final String SPDFInvalidRequirementsDictionary =
      "Invalid requirements dictionary";
  static final String SPDFInvalidDecryptionMode =
      "Invalid decryption mode";
  public final static String SPDFInvalidPassword = "Invalid password";
  static final String SPDFNoSecurityHandlerAvailable =
      "No security handler available";
  public final static String SPDFInvalidSecurityHandlerInformation =
      "Invalid security handler information";
  public final static String SPDFUnsupportedTimestampType =
      "Unsupported timestamp type";
  public final static String SPDFCannotChangeDecryptionModePropertyForOpenedDocument =
      "Cannot change DecryptionMode property for opened document";
  public static final String SPDFNoDecryptionKeyFound =
      "No decryption key found";
  static final String SPDFInvalidEncryptedData =
      "Invalid encrypted data";
  static final String SPDFInvalidBlockCipherPadding =
      "Invalid block cipher padding";
  static final String SPDFNoEnoughSpaceForTimestamp =
      "No enough space to place the timestamp";
  public static final String SPDFCannotUpdateSignatureInEncryptedDocument =
      "Cannot update signature in encrypted document";
  public static final String SPDFDCModuleUnavailable =
      "Distributed Cryptography module is not available";
  static final String SPDFAdobe8CompatibilityPropertyWarning =
      "Current signature settings will make existent MDP signature invalid in" +
      " Adobe Acrobat 8 and lower. Please either disable compatibility mode (Adobe8Compatibility" +
      " property) or make signature invisible.";
  public static final String SPDFBadAsyncState =
      "Bad asynchronous operation state";
  public static final String SPDFCannotTimestampEncryptedDocument =
      "Cannot timestamp encrypted document";
	/**
	 * Builds a fresh encryption handler instance on each call: first an exact name match among
	 * encryption-capable handlers, then, only for a non-empty subFilter, the first handler that
	 * supports that encryption format.
	 */
	public static final TElPDFSecurityHandler getEncryptionSecurityHandler(String name, String subFilter)
	{
		TElPDFSecurityHandler result;
		Class cls;
		 
		cls = SBPDF.findSecurityHandlerClass(name, true, false);
		if (cls == null)
		{
			// A null or empty subFilter skips the second search and goes straight to the error.
			if ((subFilter != null) && (subFilter.length() > 0))
			{
				cls = SBPDF.findSecurityHandlerClassBySubFilter(subFilter, true, false);
			}
			if (cls == null)
			{
				// 0x000b0102 is 721154, the second code of the security range, whose registered
				// text is "Security handler not found".
				throw new EElPDFError(0x000b0102, "Security handler not found");
			}
		}
		result = TElPDFSecurityHandler.create(cls);
		return result;
	}
	
	/**
	 * Meant to be reached through initialize; a second direct call would replace both handler
	 * lists with new empty ones and drop every registered handler.
	 */
	public static final void internalInitialize()
	{
		// Error texts come from the static arrays filled when the class loads, so registration can
		// run before anything else here.
		SBPDF.registerErrors();
		
		// Init our OIDs
		ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("pdf-sig-offset@vendor.example"), SB_OID_DC_PDF_SIGNATURE_OFFSET, "pdf-sig-length@vendor.example"), SB_OID_DC_PDF_SIGNATURE_LENGTH, "pdf-presig-length@vendor.example").fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);
		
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
		// ID_TRUE carries the same byte as ID_INTEGER and ID_FALSE the same as ID_NULL, so these
		// tags only have meaning in the context that reads them.
		ID_TRUE = SBBufferUtils.getByteArrayFromByte((byte)0x01);
		ID_FALSE = SBBufferUtils.getByteArrayFromByte((byte)0x00);
		// -1 written as a little-endian double word gives four 0xFF bytes, so this tag is four
		// bytes long while the others are one.
		ID_VISITED = SBBufferUtils.getByteArrayFromDWordLE(-1);
		// Init containers
		SBPDF.initializeSecurityHandlers();
		SBPDF.initializeEncodingHandlers();
	}
	
	/**
	 * Writes the field names as a Fields array into targetDictionary for a FieldMDP transform.
	 */
	public static final void addFieldMDPFieldsToDictionary(TElPDFDocument document, TElPDFDictionary targetDictionary, TElStringList fields)
	{
		// An empty list adds no Fields key at all, rather than an empty array.
		if (fields.getCount() != 0)
		{
			TElPDFArray array = new TElPDFArray(document.getPDFFile());
			int i = 0;
			for (; i <= fields.getCount() - 1; i++)
			{
				// Each name is encoded as a PDF text string and stored with binary string
				// encoding.
				SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(fields.getString(i)), TPDFStringEncoding.seBinary);
			}
			// Marked for rendering before it is added to the dictionary.
			array.setRender(true);
			targetDictionary.add(SBUtils.bytesOfString("Fields"), array);
		}
	}
	
	/**
	 * Adds a one-element Fields array holding the single given name.
	 */
	public static final void addFieldMDPFieldsToDictionary(final TElPDFDocument document, TElPDFDictionary targetDictionary, final String fields)
	{
		TElPDFArray array = new TElPDFArray(document.getPDFFile());
		SBPDFCore.addStringObjectToArray(array, SBPDFCore.encodeTextString(fields), TPDFStringEncoding.seBinary);
		array.setRender(true);
		targetDictionary.add(SBUtils.bytesOfString("Fields"), array);
	}
	
	/**
	 * Maps the fmaAll, fmaInclude and fmaExclude codes (1, 2, 3) to the Action names; any other
	 * value, such as fmaUnknown, returns without adding an Action entry.
	 */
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
			
			default:
			return;
		
		}
		SBPDFCore.addNameObjectToDictionary(dictionary, "Action", act);
	}
	
	/**
	 * Returns the width of the widest line in glyph units, where 1000 units equal the font size.
	 * For example, in the 600-unit branch "abc\r\nde" reaches 1800 at the CR, the LF then closes
	 * an empty line, and "de" ends at 1200, so the result is 1800.
	 */
	public static final int getPDFTextWidth(final String apDocumentString, TSBPDFStandardType1Font fontType)
	{
		int maxResult = 0;
		int localResult = 0;
		short[] fontGlyphWidths;
		int curChar;
		TSBInteger position = new TSBInteger();
		
		try{
		
			// Ordinals 13 and 14 are Symbol and ZapfDingbats in getPDFStandardType1FontName; these
			// and ordinal 0 are refused with an EElPDFError.
			if ( ((fontType.fpcOrdinal() == 0)) || ((fontType.fpcOrdinal() == 13)) || ((fontType.fpcOrdinal() == 14)) )
			{
				throw new EElPDFError("Bad parameters");
			}
			
			// fixed-width fonts: every glyph is 600 units wide
			if (ArrayHelper.createSet(TSBPDFStandardType1Font.psfUnknown, "\u1248").contains(fontType))
			{
				// position is 1-based, and the loop relies on utf16ToUCS moving it forward past
				// the code units it reads; a null string has length 0, so the loop does not run.
				TSBInteger.assign(1).fpcDeepCopy(position);
				while (TSBInteger.lower_or_equal(position, (apDocumentString == null) ? 0 : apDocumentString.length()))
				{
					curChar = SBStrUtils.utf16ToUCS(apDocumentString, position);
					// A 0xFFFF result adds no width and does not end the line.
					if (!(curChar == 0xFFFF))
					{
						// CR and LF each close a line; the line's total is compared with the
						// maximum and the running total is reset.
						if (!( ((curChar == '\r')) || ((curChar == '\n')) ))
						{
							localResult += 600;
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
							// & 0xFFFF reads the stored short as unsigned, so widths above 32767
							// are not added as negatives.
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
				// The text is handed to SBUtils.releaseString through a one-slot holder on every
				// exit path, including when the font check throws.
				String[] holder = new String[1];
				ArrayHelper.fillEmpty(holder, 0);
				holder[0] = apDocumentString;
				SBUtils.releaseString(holder);
				
			}
		}
		// The last line has no terminator, so its total is compared with the maximum only here.
		return (localResult > maxResult) ? localResult : maxResult;
	}
	
	/**
	 * Delegates to internalFinalize.
	 */
	private static final void SBPDF_$$_finalize()
	{
		SBPDF.internalFinalize();
	}
	
	/**
	 * freeAndNil works through a one-slot holder, and each field takes back whatever the holder
	 * holds afterwards; the synchronizer is released before the list.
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
	
	/**
	 * Same holder pattern as finalizeEncodingHandlers, for the security handler synchronizer and
	 * list.
	 */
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
	 * Returns the class of the first registered handler whose name equals filter exactly and that
	 * fills one of the requested roles, or null if none does.
	 */
	public static final Class findSecurityHandlerClass(String filter, boolean encryption, boolean signature)
	{
		Class result;
		int i = 0;
		SBPDF.KnownSecurityHandlersSynchronizer.waitToRead();
		try
		{
			{
				int stop = SBPDF.KnownSecurityHandlers.getCount() - 1;
				// The stop guard handles an empty list; without it the do-while would read item 0.
				if (stop >= i)
				{
					do
					{
						if (SBStrUtils.compareStr( ((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).getName(), filter ) == 0 )
						{
							// A handler with the right name but without a requested role does not
							// end the search, so a later handler with the same name can still
							// match.
							if ( ((((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isSignatureHandler() && signature)) || ((((TElPDFSecurityHandler)SBPDF.KnownSecurityHandlers.getItem(i)).isEncryptionHandler() && encryption)) )
							{
								// Returning inside try still runs finally, so the read lock is
								// released on a match as well.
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
	 * Scans handlers in registration order and returns the first one that supports subFilter as a
	 * signature format (when signature is set) or as an encryption format (when encryption is
	 * set), or null.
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
	 * Scales the glyph-unit width to the font size; for example, 1800 units at size 12 give 12 *
	 * 1.8 = 21.6.
	 */
	public static final double getPDFTextWidth(String text, double fontSize, TSBPDFStandardType1Font fontType)
	{
		return fontSize * (SBPDF.getPDFTextWidth(text, fontType) / 1000.0F);
	}
	
	/**
	 * Places a, b, c and d in the first, fourth, fifth and sixth slots of a six-number matrix,
	 * with the second and third fixed at 0; for example, (2, 3, 10, 20) gives the formatted values
	 * of 2, 0, 0, 3, 10, 20 in that order.
	 */
	public static final String formatTransformationMatrix(double a, double b, double c, double d)
	{
		return SBStrUtils.format("%s 0 0 %s %s %s", new Object[] {SBPDFCore.formatPDFDouble(a), SBPDFCore.formatPDFDouble(b), SBPDFCore.formatPDFDouble(c), SBPDFCore.formatPDFDouble(d)});
	}
	
	/**
	 * Converts the first 19 entries of ErrorDescriptions into Java strings, one per code from
	 * 720966 to 720984.
	 */
	public static final String[] getErrorDescriptions()
	{
		String[] source = new String[0];
		ArrayHelper.fillEmpty(source, 0);
		// The size 19 must match both the entry count of ErrorDescriptions and the code range
		// passed to SBErrors.registerErrors.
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
	// buffer[0] holds the default width; it is followed by ranges laid out as
	// first code, last code and one width per code of the range
	public static final short getFontGlyphWidth(short[] buffer, int charcode)
	{
		// A null or empty buffer gives 0. Example with buffer {500, 32, 34, 250, 278, 355, 65, 65,
		// 667}: code 33 lies in 32..34 and gives 278, code 65 skips the first range and gives 667,
		// and code 40 gives the default 500.
		int result = 0;
		if ( (buffer != null) && (buffer.length != 0) )
		{
			// Ranges start at index 1 because index 0 holds the default width.
			int romanStart = 1;
			int symbolicStart = -1;
			int j = romanStart;
			for (;;)
			{
				// Stops once no complete first/last pair remains at j.
				if (((buffer != null) ? buffer.length : 0) <= j + 1) 
					break;

				// Ranges must be in ascending order, since a range starting above charcode ends
				// the search and the default is used.
				if ((buffer[j] & 0xFFFF) <= charcode)
					if ((buffer[j + 1] & 0xFFFF) >= charcode)
					{
						// Skips the pair of bounds and then the codes before charcode; for code 33
						// in the range 32..34 at j = 1 this gives 1 + 33 - 32 + 2 = 4. When
						// charcode lies past this range, j moves by the range's code count plus 3
						// (for 32..34, 3 + 3 = 6) to the next range.
						symbolicStart = j + charcode - (buffer[j] & 0xFFFF) + 2;
						break;
					}
					else
						j = j + (buffer[j + 1] & 0xFFFF) - (buffer[j] & 0xFFFF) + 3;
				else
					break;
			}

			// A computed index past the end of the buffer also falls back to the default width.
			if (symbolicStart != - 1 && buffer.length >  symbolicStart)
				result = buffer[symbolicStart] & 0xFFFF;
			else
				result = buffer[0] & 0xFFFF;
		}

		return (short)result;
	}

	// GlyphNamesIdx holds triples of range start, range length and name index offset
	public static final String getGlyphNameByUCS(int charcode)
	{
		// Triples are searched in ascending order of range start. With a triple {65, 26, 60}, code
		// 66 is inside 65..90 and gives relative index 66 - 60 = 6 in PDFGlyphNamesClass1.Values.
		int i = -1;
		do
		{
			i++;

			short alphabetLow = GlyphNamesIdx[3 * i];

			// A range starting above charcode means no later triple can hold it, so the search
			// ends and returns "".
			if ((alphabetLow & 0xFFFF) > charcode)
				break;

			// Codes at or past start + length are outside this range; continue goes on to the next
			// triple through the while test.
			if (charcode >= (((alphabetLow & 0xFFFF) + (GlyphNamesIdx[3 * i + 1] & 0xFFFF)) & 0xFFFFFFFFL))
				continue;

			int relativeCharcode = charcode - (GlyphNamesIdx[3 * i + 2] & 0xFFFF);

		    // Relative indexes from 1840 upward are read from PDFGlyphNamesClass2 after
		    // subtracting 1840, so the two value tables act as one list.
		    if (relativeCharcode >= 1840)
		      return PDFGlyphNamesClass2.Values[relativeCharcode - 1840];
		    else
		      return PDFGlyphNamesClass1.Values[relativeCharcode];
		}
		while (412 > i);
		// Reached when no triple covers charcode.
		return "";
	}

	public static final TSBPDFStandardType1Font getPDFStandardType1Font(String name)
	{
		// Compares names case-insensitively against the 14 standard names, and anything else,
		// including null, gives psfUnknown.
		TSBPDFStandardType1Font result = TSBPDFStandardType1Font.psfUnknown;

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
		// Ordinals 1 to 14 map to the standard names in the same pairs getPDFStandardType1Font
		// uses; any other ordinal leaves the result "".
		String result = "";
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

	/**
	 * Builds a 60-slot array, one per code from 721153 to 721212, and fills it from
	 * SecErrorDescriptions, which must therefore hold at least 60 entries.
	 */
	public static final String[] getSecErrorDescriptions()
	{
		String[] buf_0 = new String[0];
		ArrayHelper.initArray(buf_0, 0);

		String[] buf_1 = new String[60];
		ArrayHelper.initArray(buf_1, 0);

		String[] result = (String[])ArrayHelper.mergeArrays(buf_0, buf_1, false, true);
		for (int i = 0, stop_0 = ((result != null) ? result.length : 0) - 1; i <= stop_0; i++)
			result[i] = ArrayHelper.toStringValue(SecErrorDescriptions[i]);
		return result;
	}

	/**
	 * The signing counterpart of getEncryptionSecurityHandler: first an exact name match among
	 * signature-capable handlers, then a subfilter search, and otherwise error 721154.
	 */
	public static final TElPDFSecurityHandler getSignatureSecurityHandler(String filter, String subfilter)
	{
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

	/**
	 * Initialized is set before the work is done, so a nested call during initialization returns
	 * at once; if internalInitialize throws, the flag stays set and later calls do not retry.
	 */
	public static final void initialize()
	{
		if (!Initialized)
		{
			Initialized = true;
			internalInitialize();
		}
	}

	public static final void initializeEncodingHandlers()
	{
		// Replaces any earlier list, so calling this again forgets handlers registered before.
		KnownEncodingHandlers = new ArrayList();
		KnownEncodingHandlersSynchronizer = new TElSharedResource();
	}

	public static final void initializeSecurityHandlers()
	{
		KnownSecurityHandlers = new ArrayList();
		KnownSecurityHandlersSynchronizer = new TElSharedResource();
	}

	/**
	 * Frees the handler lists first, then releases each tag through a one-slot holder and stores
	 * back what the holder holds, and finally clears the three OID constants by assigning from
	 * null. The error registrations made by registerErrors are left in place.
	 */
	public static final void internalFinalize()
	{
		finalizeSecurityHandlers();
		finalizeEncodingHandlers();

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

	/**
	 * Registers both message tables with SBErrors, each under its own code range, and then
	 * releases the temporary arrays.
	 */
	public static final void registerErrors()
	{
		String[] emptyStrings = new String[0];
		ArrayHelper.initArray(emptyStrings, 0);
		
		String[] descriptions = SBPDF.getErrorDescriptions();
		// 720966 to 720984 covers 19 codes, one per slot returned by getErrorDescriptions.
		SBErrors.registerErrors(descriptions, 720966, 720984);

		String[][] buf_0 = new String[1][];
		ArrayHelper.initElement(buf_0, 0);
		buf_0[0] = descriptions;
		SBUtils.releaseArray(buf_0);

		descriptions = SBPDF.getSecErrorDescriptions();
		// 721153 to 721212 covers 60 codes, one per slot returned by getSecErrorDescriptions.
		SBErrors.registerErrors(descriptions, 721153, 721212);

		String[][] buf_1 = new String[1][];
		ArrayHelper.initElement(buf_1, 0);
		buf_1[0] = descriptions;
		SBUtils.releaseArray(buf_1);
	}

	/**
	 * Creates an instance only to read its name, and keeps that instance in the list when
	 * registration succeeds.
	 */
	public static final void registerSecurityHandler(Class handlerClass)
	{
		TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);

		// Both role flags are true, so any registered handler with the same name that signs or
		// encrypts blocks registration with code 721153.
		Class handler2 = findSecurityHandlerClass(handler.getName(), true, true);
		if (handler2 != null)
			throw new EElPDFError(721153, "Security handler already registered");

		// The duplicate check above runs under the read lock, and the add here takes the write
		// lock.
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

	/**
	 * Matches by name through a temporary instance; removing a name that is not registered does
	 * nothing and raises no error.
	 */
	public static final void unregisterSecurityHandler(Class handlerClass)
	{
		TElPDFSecurityHandler handler = TElPDFSecurityHandler.create(handlerClass);

		KnownSecurityHandlersSynchronizer.waitToWrite();
		try
		{
			for (int i = 0, stop_0 = KnownSecurityHandlers.getCount() - 1; i <= stop_0; i++)
			{
				if (SBStrUtils.compareStr(((TElPDFSecurityHandler)KnownSecurityHandlers.getItem(i)).getName(), handler.getName()) == 0)
				{
					// Only the first handler with the name is removed, and breaking right away
					// avoids stepping over the shifted indexes.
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
}
