/*
 * Collects the static helpers the PDF object layer shares: a 256-entry byte-class table with the
 * predicates and scanners built on it for tokenizing raw bytes; builders and typed getters that
 * put numbers, names, strings, booleans, rectangles and references into TElPDFDictionary and
 * TElPDFArray objects; Flate compression of stream bodies; and conversion of dates, text strings,
 * names and reals to and from PDF syntax. The static initializer fills the character table and the
 * 31 error descriptions first, and only then calls internalInitialize, which registers those
 * descriptions with SBErrors and builds the startxref byte pattern. Scanners and growable buffers
 * take one-element arrays (long[] pos, byte[][] buf) so that a moved position or a reallocated
 * array reaches the caller. Getters follow at most one indirect reference, then either return a
 * default or throw EElPDFSilentError when the entry is required.
 */
package obnorix.PDF;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;
import java.util.TimeZone;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStringList;
import obnorix.Base.TZlibContext;

public final class SBPDFCore
{
	/**
	 * The ctPDF* values are the bits stored in PDFCharProps. The combined values are unions of
	 * digit bits: 96 is decimal|hex (32|64), and 112 is octal|decimal|hex (16|32|64).
	 */
	final static byte ctPDFDecDigit = (byte)32;
	final static byte ctPDFDecHexDigit = (byte)96;
	final static byte ctPDFDelim = (byte)2;
	final static byte ctPDFHexDigit = (byte)64;
	final static byte ctPDFNeol = (byte)8;
	final static byte ctPDFOctDecHexDigit = (byte)112;
	final static byte ctPDFOctDigit = (byte)16;
	final static byte ctPDFSharp = (byte)4;
	final static byte ctPDFSpace = (byte)1;
	final static byte omdArr = (byte)1;
	final static byte omdDict = (byte)2;
	// character class flags (ctPDF* bits) for every byte value
	static byte[] PDFCharProps = new byte[256];
	public static final int SB_PDF_ERROR_CLONE_OBJECT_FAILED = 720897;
	public static final int SB_PDF_ERROR_NOT_IMPLEMENTED = 720898;
	public static final int SB_PDF_ERROR_INDEX_OUT_OF_BOUNDS = 720899;
	public static final int SB_PDF_ERROR_INVALID_PARAMATER = 720900;
	public static final int SB_PDF_ERROR_INVALID_REFERENCE = 720900;
	public static final int SB_PDF_ERROR_INVALID_REFERENCE_TABLE = 720901;
	public static final int SB_PDF_ERROR_INTERRUPTED_BY_USER = 720901;
	public static final int SB_PDF_ERROR_INVALID_INDIRECT_OBJECT = 720902;
	public static final int SB_PDF_ERROR_INTERNAL_ERROR = 720897;
	public static final int SB_PDF_ERROR_SILENT_ERROR = 720902;
	public static final int SB_PDF_ERROR_BAD_OBJECT = 720909;
	public static final int SB_PDF_ERROR_BAD_PRESIGNATURE = 721409;
	public static final int SB_PDF_ERROR_BAD_TRAILER = 720910;
	public static final int SB_PDF_ERROR_UNEXPECTED_EOF = 720911;
	/**
	 * Error codes are this base plus an offset. The PDF1 group runs from base+1 to base+31, the
	 * PDF2 group from base+70 to base+88, security codes start above base+256 and PAdES codes
	 * above base+512. Several names share one value, for example 720900 and 720901.
	 */
	public static final int SB_PDF_ERROR_BASE = 720896;
	public static final int SB_PDF_ERROR_ILLEGAL_STRING = 720913;
	public static final int SB_PDF_ERROR_ILLEGAL_STREAM_DICTIONARY = 720914;
	public static final int SB_PDF_ERROR_UNEXPECTED_CHARACTER = 720912;
	public static final int SB_PDF_ERROR_UNSUPPORTED_VERSION = 720915;
	public static final int SB_PDF_ERROR_BAD_CROSS_REFERENCE_ENTRY = 720916;
	public static final int SB_PDF_ERROR_INDIRECT_OBJECT_EXPECTED = 720908;
	public static final int SB_PDF_ERROR_CYCLE_CROSS_REFERENCE = 720917;
	public static final int SB_PDF_ERROR_INVALID_OBJECT_STREAM = 720903;
	public static final int SB_PDF_ERROR_INVALID_STREAM_DATA = 720898;
	public static final int SB_PDF_ERROR_UNSUPPORTED_COLOR_SPACE_TYPE = 720983;
	public static final int SB_PDF_ERROR_UNSUPPORTED_IMAGE_TYPE = 720981;
	public static final int SB_PDF_ERROR_UNSUPPORTED_MASK_IMAGE_TYPE = 720982;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_CATALOG = 720973;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_INFO_DICTIONARY = 720974;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_PAGES_DICTIONARY = 720975;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_REQUIREMENTS_DICTIONARY = 720976;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_NAMES_DICTIONARY = 720977;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_ANNOTATION = 720978;
	public static final int SB_PDF_ERROR_DOCUMENT_OPENED_CANT_CHANGE_PROPERTY = 720980;
	public static final int SB_PDF_ERROR_DOCUMENT_SIGNED_CANT_CHANGE_VERSION = 720979;
	public static final int SB_PDF_ERROR_NO_DOCUMENT = 720966;
	public static final int SB_PDF_ERROR_DOCUMENT_NOT_OPENED = 720967;
	public static final int SB_PDF_ERROR_UNSUPPORTED_DOCUMENT_FORMAT = 720968;
	public static final int SB_PDF_ERROR_INVALID_ACRO_FORM_ENTRY = 720969;
	public static final int SB_PDF_ERROR_INVALID_ROOT_ENTRY = 720970;
	public static final int SB_PDF_ERROR_INVALID_LINEARIZATION_DICTIONARY = 720971;
	public static final int SB_PDF_ERROR_INVALID_DOCUMENT_ID = 720972;
	public static final int SB_PDF_ERROR_ENCODING_HANDLER_NOT_FOUND = 720984;
	public static final int SB_PDF_ERROR_BAD_SIGNATURE_TYPE = 721412;
	public static final int SB_PDF_ERROR_BAD_SIGNING_CERTIFICATE_ATTRIBUTE = 721416;
	public static final int SB_PDF_ERROR_CHAIN_VALIDATION_FAILED = 721417;
	public static final int SB_PDF_ERROR_INVALID_CROSS_REFERENCE_STREAM = 720906;
	public static final int SB_PDF_ERROR_INVALID_CROSS_REFERENCE_STREAM_DATA = 720907;
	public static final int SB_PDF_ERROR_INVALID_OBJECT_OR_GENERATION_NUMBER = 720904;
	public static final int SB_PDF_ERROR_INVALID_ROOT_OBJECT_LIST_ITEM_TYPE = 720905;
	public static final int SB_PDF_ERROR_CROSS_REFERENCE_STREAM_INVALID_INDEX = 720921;
	public static final int SB_PDF_ERROR_CROSS_REFERENCE_STREAM_INVALID_W_ENTRY = 720922;
	public static final int SB_PDF_ERROR_NO_ENOUGH_SPACE_FOR_SIGNATURE = 721176;
	public static final int SB_PDF_ERROR_NO_ENOUGH_SPACE_FOR_SIGNATURE_UPDATE = 721177;
	public static final int SB_PDF_ERROR_INVALID_ENCRYPTED_DATA = 721188;
	public static final int SB_PDF_ERROR_INVALID_BLOCK_CIPHER_PADDING = 721189;
	public static final int SB_PDF_ERROR_INVALID_KEY_SIZE = 721190;
	public static final int SB_PDF_ERROR_INVALID_PASSWORD = 721191;
	public static final int SB_PDF_ERROR_INVALID_PASSWORD_INFO = 721192;
	public static final int SB_PDF_ERROR_UNEXPECTED_CIPHER_INFO = 721194;
	public static final int SB_PDF_ERROR_OBJECT_NOT_ENCRYPTED = 721193;
	public static final int SB_PDF_ERROR_TOO_MANY_SIGNATURES = 721411;
	public static final int SB_PDF_ERROR_SECURITY_HANDLER_ALREADY_REGISTERED = 721153;
	public static final int SB_PDF_ERROR_SECURITY_HANDLER_NOT_FOUND = 721154;
	public static final int SB_PDF_ERROR_NO_SECURITY_HANDLER = 721156;
	public static final int SB_PDF_ERROR_SECURITY_HANDLER_NOT_ATTACHED = 721155;
	public static final int SB_PDF_ERROR_BAD_ASYNC_STATE = 721211;
	public static final int SB_PDF_ERROR_INVALID_PKCS7_DATA = 721199;
	public static final int SB_PDF_ERROR_INVALID_TIMESTAMP_DATA = 721414;
	public static final int SB_PDF_ERROR_PADES_BASE = 721408;
	public static final int SB_PDF_ERROR_SIGNATURE_NOT_FOUND = 721410;
	public static final int SB_PDF_ERROR_DC_MODULE_UNAVAILABLE = 721212;
	public static final int SB_PDF_ERROR_NO_SIGNING_CERTIFICATE = 721201;
	public static final int SB_PDF_ERROR_INVALID_SIGNING_CERTIFICATE_CHAIN = 721198;
	public static final int SB_PDF_ERROR_NO_SIGNER_CERTIFICATE = 721202;
	public static final int SB_PDF_ERROR_UNSUPPORTED_PASSWORD_HANDLER_REVISION = 721196;
	public static final int SB_PDF_ERROR_UNSUPPORTED_SECURITY_HANDLER_SUBFILTER = 721197;
	public static final int SB_PDF_ERROR_PERMISSIONS_VERIFICATION_FAILED = 721195;
	public static final int SB_PDF_ERROR_UNSUPPORTED_ENCRYPTION_ALGORITHM = 721159;
	public static final int SB_PDF_ERROR_UNSUPPORTED_FEATURE = 721203;
	public static final int SB_PDF_ERROR_SECURITY_BASE = 721152;
	public static final int SB_PDF_ERROR_UNSUPPORTED_DIGEST_ALGORITHM = 721158;
	public static final int SB_PDF_ERROR_INVALID_SIGNATURE_BYTE_RANGE = 721164;
	public static final int SB_PDF_ERROR_INVALID_SIGNATURE_CONTENTS = 721163;
	public static final int SB_PDF_ERROR_INVALID_SECURTIY_HANDLER = 721162;
	public static final int SB_PDF_ERROR_INVALID_SIGNATURE_REFERENCE = 721161;
	public static final int SB_PDF_ERROR_UNSUPPORTED_KEY_ENCRYPTION_ALGORITHM = 721207;
	public static final int SB_PDF_ERROR_NO_ENCRYPTION_CERTIFICATE = 721206;
	public static final int SB_PDF_ERROR_NO_TSP_CLIENT = 721205;
	public static final int SB_PDF_ERROR_CANT_DECRYPT_OBJECT = 721184;
	public static final int SB_PDF_ERROR_ADOBE8_COMPATIBILITY_WARNING = 721182;
	public static final int SB_PDF_ERROR_CANT_ADD_SECOND_SIGNATURE = 721185;
	public static final int SB_PDF_ERROR_INVALID_SIGNATURE_INFORMATION = 721186;
	public static final int SB_PDF_ERROR_INVALID_SECURITY_HANDLER_INFORMATION = 721187;
	public static final int SB_PDF_ERROR_RELOAD_SIGNATURE_FAILED = 721179;
	public static final int SB_PDF_ERROR_SIGNATURE_SIZE_TOO_LARGE = 721180;
	public static final int SB_PDF_ERROR_SIGNATURE_UPDATED_CANT_MODIFY = 721175;
	public static final int SB_PDF_ERROR_NO_DECRYPTION_KEY = 721210;
	public static final int SB_PDF_ERROR_ENCRYPTION_KEY_GENERATION_FAILED = 721209;
	public static final int SB_PDF_ERROR_ENCRYPTION_FAILED = 721208;
	public static final int SB_PDF_ERROR_DECOMPRESSION_FAILED = 720924;
	public static final int SB_PDF_ERROR_MDP_SIGNATURE_NOT_FIRST = 721181;
	public static final int SB_PDF_ERROR_DOCUMENT_ENCRYPTED_CANT_ENCRYPT = 721168;
	public static final int SB_PDF_ERROR_DOCUMENT_ENCRYPTED_CANT_SIGN = 721169;
	public static final int SB_PDF_ERROR_DOCUMENT_ENCRYPTED_CANT_TIMESTAMP = 721170;
	public static final int SB_PDF_ERROR_DOCUMENT_ENCRYPTED_CANT_UPDATE_SIGNATURE = 721171;
	public static final int SB_PDF_ERROR_DOCUMENT_NOT_ENCRYPTED = 721166;
	public static final int SB_PDF_ERROR_DOCUMENT_SIGNED_CANT_ENCRYPT = 721167;
	public static final int SB_PDF_ERROR_INVALID_DECRYPTION_MODE = 721173;
	public static final int SB_PDF_ERROR_INVALID_DECRYPTION_MODE_CANT_SIGN = 721174;
	public static final int SB_PDF_ERROR_CANT_DECODE_OBJECT = 721183;
	public static final int SB_PDF_ERROR_BYTE_RANGE_NOT_COVER_DOCUMENT = 721165;
	public static final int SB_PDF_ERROR_INVALID_DIGEST = 721160;
	public static final int SB_PDF_ERROR_NO_SIGNATURE_HANDLER = 721157;
	public static final int SB_PDF_ERROR_CANT_SIGN_AND_ENCRYPT_TOO_MANY_SIGNATURES = 721172;
	public static final int SB_PDF_ERROR_TIMESTAMPING_FAILED = 721413;
	public static final int SB_PDF_ERROR_PKCS7_SIGNING_FAILED = 721200;
	public static final int SB_PDF_ERROR_INVALID_CMS_DATA = 721415;
	public static final int SB_PDF_ERROR_INVALID_PNG_DATA = 720925;
	public static final int SB_PDF_ERROR_INVALID_STREAM_DICTIONARY = 720899;
	public static final int SB_PDF_ERROR_NO_ENOUGH_SPACE_FOR_TIMESTAMP = 721178;
	public static final int SB_PDF_ERROR_OBJECT_ALREADY_EXISTS = 720923;
	public static final int SB_PDF_ERROR_UNSUPPORTED_CROSS_REFERENCE_FIELD_SIZE = 720919;
	public static final int SB_PDF_ERROR_UNSUPPORTED_ENCODING_FILTER = 720920;
	public static final int SB_PDF_ERROR_UNSUPPORTED_PNG_PREDICTOR = 720926;
	public static final int SB_PDF_ERROR_UNSUPPORTED_PREDICTOR_ALGORITHM = 720927;
	public static final int SB_PDF_ERROR_UNSUPPORTED_SIGNATURE_TYPE = 721204;
	public static final int SB_PDF_ERROR_XREF_TABLE_ERROR_INDIRECT_EXPECTED = 720918;
	/**
	 * These inclusive bounds mark each error group. Only the PDF1 pair, 720897 to 720927, is used
	 * here, in registerErrors, and it spans exactly the 31 entries of ErrorDescriptions1.
	 */
	public static final int SB_PDFSEC_ERROR_FIRST = 721153;
	public static final int SB_PDFSEC_ERROR_LAST = 721212;
	public static final int SB_PDF1_ERROR_FIRST = 720897;
	public static final int SB_PDF1_ERROR_LAST = 720927;
	public static final int SB_PDF2_ERROR_FIRST = 720966;
	public static final int SB_PDF2_ERROR_LAST = 720984;
	public static final int SB_PADES_ERROR_FIRST = 721409;
	public static final int SB_PADES_ERROR_LAST = 721417;
	/**
	 * Keyword that precedes the cross-reference offset near the end of a PDF file.
	 * internalInitialize keeps a byte copy of it in PDF_CONST_ARR_STARTXREF so that raw file bytes
	 * can be compared against it.
	 */
	public static final String PDF_CONST_STR_STARTXREF = "startxref";
	public static final String PDF_CONST_STR_EOF = "%%EOF";
	public static byte[] PDF_CONST_ARR_STARTXREF;
	/**
	 * Holds 31 descriptions, one per code in the PDF1 range. It is filled in the static block and
	 * converted to Java strings by getErrorDescriptions1.
	 */
	static AnsiString[] ErrorDescriptions1;
	static final String SPDFInvalidCrossRefData = "Invalid cross-reference stream data";
	static final String SPDFInvalidObjGenNumber = "Invalid object or generation number";
	public static final String SPDFFailedToCreateTempStream = "Failed to create temporary stream";
	static final String SPDFInvalidReference = "Invalid reference";
	static final String SPDFInvalidReferenceTable = "Invalid reference table";
	static final String SPDFInvalidObjectStream = "Invalid object stream";
	static final String SPDFBadCrossReferenceEntry = "Bad cross-reference entry";
	static final String SPDFCyclePrevCrossRef = "Cycle previous cross-reference";
	static final String SPDFIndirectExpected = "Indirect object expected";
	static final String SPDFInvalidStreamData = "Invalid stream data";
	static final String SFPDFObjectAlreadyExists = "Object [%d, %d] already exists";
	public static final String SFPDFDecompressionError = "Decompression error: %s";
	static final String SPDFInvalidIndex = "Invalid index";
	public static final String SPDFUnsupportedEncodingFilter = "Unsupported encoding filter";
	static final String SPDFInvalidWEntry = "Invalid W entry in a cross-reference stream";
	static final String SFPDFInvalidRootObjectListItemType = "Invalid type %s in Root object list";
	public static final String SPDFInvalidStreamDictionary = "Invalid stream dictionary";
	static final String SPDFBadTrailer = "Bad document trailer";
	static final String SPDFOnlyIndirectObjectsAllowed = "Only indirect objects allowed";
	static final String SFPDFInvalidCrossRefStream = "Invalid cross-reference stream: %s";
	static final String SPDFInvalidIndirectObject = "Invalid indirect object";
	static final String SPDFBadObject = "Bad object";
	static final String SPDFInternalError = "Internal error";
	static final String SPDFUnexpectedEOF = "Unexpected EOF";
	static final String SPDFUnexpectedCharacter = "Unexpected character";
	public static final String SPDFFailedToCloneObject = "Failed to clone object";
	static final String SPDFUnsupportedVersion = "Unsupported document version";
	static final String SFPDFUnsupportedCrossRefFieldSize = "Unsupported field size: %d";
	public static final String SFPDFUnsupportedPredictorAlgorithm = "Unsupported predictor algorithm: %d";
	static final String SFPDFXrefTableErrorIndirectExpected = "Possible error in Xref table: indirect expected %d:%d, got %d:%d";
	public static final String SPDFInterruptedByUser = "Operation was interrupted by user";
	static final String SPDFIllegalStreamDictionary = "Illegal stream dictionary";
	static final String SPDFIllegalString = "Illegal string";
	static final String SPDFObjectNotFound = "Object not found";
	/**
	 * When true, findCrBack treats two consecutive LF bytes as one line break, the same way it
	 * treats CR LF.
	 */
	public static boolean G_PDFLFLFWorkaround = true;
	public static boolean G_PDFUnterminatedStringWorkaround = true;

	static
	{
		// The array must exist before the table-filling loop and the description assignments below
		// run, because internalInitialize reads it at the end of this block.
		AnsiString[] descriptions = new AnsiString[31];
		ArrayHelper.initObjectArray((Object[])descriptions, 0);
		ErrorDescriptions1 = descriptions;
		// character classes of ISO 32000-1 7.2.2: 1 white space, 2 delimiter, 4 other byte a name
		// escapes, 8 end of line, 16 octal, 32 decimal and 64 hexadecimal digit
		for (int c = 0; c < 256; c++)
			PDFCharProps[c] = (byte) (("\0\t\n\f\r ".indexOf(c) >= 0 ? 1 : "()<>[]{}/%".indexOf(c) >= 0 ? 2 : (c < 0x21 || c > 0x7E || c == '#') ? 4 : 0)
				| (c == 10 || c == 13 ? 8 : 0) | (c >= '0' && c <= '7' ? 16 : 0) | (c >= '0' && c <= '9' ? 32 : 0)
				| ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') ? 64 : 0));
		ErrorDescriptions1[0] = AnsiString.fromString("Failed to clone object");
		ErrorDescriptions1[1] = AnsiString.fromString("Invalid stream data");
		ErrorDescriptions1[2] = AnsiString.fromString("Invalid stream dictionary");
		ErrorDescriptions1[3] = AnsiString.fromString("Invalid reference");
		ErrorDescriptions1[4] = AnsiString.fromString("Invalid reference table");
		ErrorDescriptions1[5] = AnsiString.fromString("Invalid indirect object");
		ErrorDescriptions1[6] = AnsiString.fromString("Invalid object stream");
		ErrorDescriptions1[7] = AnsiString.fromString("Invalid object or generation number");
		ErrorDescriptions1[8] = AnsiString.fromString("Invalid type in Root object list");
		ErrorDescriptions1[9] = AnsiString.fromString("Invalid cross-reference stream");
		ErrorDescriptions1[10] = AnsiString.fromString("Invalid cross-reference stream data");
		ErrorDescriptions1[11] = AnsiString.fromString("Only indirect objects allowed");
		ErrorDescriptions1[12] = AnsiString.fromString("Bad object");
		ErrorDescriptions1[13] = AnsiString.fromString("Bad document trailer");
		ErrorDescriptions1[14] = AnsiString.fromString("Unexpected EOF");
		ErrorDescriptions1[15] = AnsiString.fromString("Unexpected character");
		ErrorDescriptions1[16] = AnsiString.fromString("Illegal string");
		ErrorDescriptions1[17] = AnsiString.fromString("Illegal stream dictionary");
		ErrorDescriptions1[18] = AnsiString.fromString("Unsupported document version");
		ErrorDescriptions1[19] = AnsiString.fromString("Bad cross-reference entry");
		ErrorDescriptions1[20] = AnsiString.fromString("Cycle previous cross-reference");
		ErrorDescriptions1[21] = AnsiString.fromString("Possible error in Xref table: indirect expected");
		ErrorDescriptions1[22] = AnsiString.fromString("Unsupported field size");
		ErrorDescriptions1[23] = AnsiString.fromString("Unsupported encoding filter");
		ErrorDescriptions1[24] = AnsiString.fromString("Invalid index");
		ErrorDescriptions1[25] = AnsiString.fromString("Invalid W entry in a cross-reference stream");
		ErrorDescriptions1[26] = AnsiString.fromString("Object already exists");
		ErrorDescriptions1[27] = AnsiString.fromString("Decompression error");
		ErrorDescriptions1[28] = AnsiString.fromString("Invalid PNG data");
		ErrorDescriptions1[29] = AnsiString.fromString("Unsupported PNG predictor");
		ErrorDescriptions1[30] = AnsiString.fromString("Unsupported predictor algorithm");
		// Runs last so that registerErrors sees all 31 descriptions already set. Moving this call
		// above the assignments would register null entries.
		internalInitialize();
	}

	/**
	 * Appends one byte at index szbuf of the buffer held in buf[0] and returns the new used length
	 * szbuf+1. buf[0] may be replaced by a larger array, so callers must reread it after every
	 * call.
	 */
	public static final int addB(byte[][] buf, int szbuf, byte b)
	{
		int vb = (int)b & 255;
		if (szbuf >= (buf[0] != null?buf[0].length:0))
		{
			// Growth rule: below 264752 bytes the capacity doubles plus 32, and above that it
			// grows by a quarter plus 32. A null or empty buffer gives 32, which the next check
			// raises to 128; a 200-byte buffer grows to 432.
			int nsz = (buf[0] != null?buf[0].length:0) < 264752?((buf[0] != null?buf[0].length:0) << 1) + 32:(buf[0] != null?buf[0].length:0) + ((buf[0] != null?buf[0].length:0) >>> 2) + 32;
			if (nsz < 128)
				nsz = 128;
			// Guarantees room for the byte being written even when szbuf already lies beyond the
			// capacity the rule produces.
			if (nsz <= szbuf)
				nsz = szbuf + 1;
			byte[] nbuf = new byte[nsz];
			buf[0] = (byte[])ArrayHelper.resizeArray(buf[0], nbuf, false, true);
		}
		buf[0][szbuf] = (byte)vb;
		return szbuf + 1;
	}

	/**
	 * Appends all of arr at offset szbuf and returns szbuf plus the length of arr. A null arr adds
	 * nothing and returns szbuf. Growth follows the same rule as the single-byte overload.
	 */
	public static final int addB(byte[][] buf, int szbuf, byte[] arr)
	{
		int reqsize = szbuf + (arr != null?arr.length:0);
		if ((buf[0] != null?buf[0].length:0) < reqsize)
		{
			// Example: capacity 128, szbuf 120 and a 20-byte arr require 140 bytes, so the new
			// capacity is 128*2+32 = 288.
			int nsz = (buf[0] != null?buf[0].length:0) < 264752?((buf[0] != null?buf[0].length:0) << 1) + 32:(buf[0] != null?buf[0].length:0) + ((buf[0] != null?buf[0].length:0) >>> 2) + 32;
			if (nsz < 128)
				nsz = 128;
			// Keeps the new capacity strictly above the required size, so a large arr never
			// overflows the buffer even when doubling alone would fall short.
			if (nsz <= reqsize)
				nsz = reqsize + 1;
			byte[] nbuf = new byte[nsz];
			buf[0] = (byte[])ArrayHelper.resizeArray(buf[0], nbuf, false, true);
		}
		SBBufferUtils.sbMove(arr, 0, buf[0], szbuf, (arr != null?arr.length:0));
		return szbuf + (arr != null?arr.length:0);
	}

	/**
	 * Builds a boolean object owned by the dictionary's file and adds it under the byte form of
	 * key. Whether an existing key is kept or overwritten is left to dict.add.
	 */
	public static final void addBooleanObjectToDictionary(TElPDFDictionary dict, String key, boolean value)
	{
		TElPDFBoolean vl = new TElPDFBoolean(dict.FFile);
		vl.setBool(value);
		dict.add(SBUtils.bytesOfString(key), vl);
	}

	/**
	 * With replace false this takes the plain add path; with replace true it hands off to the
	 * dictionary's own addBoolean. The other add*ToDictionary overloads with a replace flag follow
	 * the same pattern.
	 */
	public static final void addBooleanObjectToDictionary(TElPDFDictionary dict, String key, boolean value, boolean replace)
	{
		if (!replace)
			addBooleanObjectToDictionary(dict, key, value);
		else
			dict.addBoolean(key, value, replace);
	}

	/**
	 * PDF integers and reals share the TElPDFReal class, so an int is stored through setIntValue.
	 * Every array helper here except addStringObjectToArray calls setRender(true) after adding.
	 */
	public static final void addIntObjectToArray(TElPDFArray arr, int value)
	{
		TElPDFReal vl = new TElPDFReal(arr.FFile);
		vl.setIntValue(value);
		arr.add(vl);
		arr.setRender(true);
	}

	/**
	 * Stores the int as a TElPDFReal through setIntValue and adds it under the byte form of key.
	 */
	public static final void addIntObjectToDictionary(TElPDFDictionary dict, String key, int value)
	{
		TElPDFReal vl = new TElPDFReal(dict.FFile);
		vl.setIntValue(value);
		dict.add(SBUtils.bytesOfString(key), vl);
	}

	public static final void addIntObjectToDictionary(TElPDFDictionary dict, String key, int value, boolean replace)
	{
		if (!replace)
			addIntObjectToDictionary(dict, key, value);
		else
			dict.addInt(key, value, replace);
	}

	public static final void addNameObjectToArray(TElPDFArray arr, String value)
	{
		TElPDFName vl = new TElPDFName(arr.FFile);
		vl.setName(value);
		arr.add(vl);
		arr.setRender(true);
	}

	/**
	 * Unlike the boolean, int and real helpers, this passes key as a String, so a different add
	 * overload is used.
	 */
	public static final void addNameObjectToDictionary(TElPDFDictionary dict, String key, String value)
	{
		TElPDFName vl = new TElPDFName(dict.FFile);
		vl.setName(value);
		dict.add(key, vl);
	}

	public static final void addNameObjectToDictionary(TElPDFDictionary dict, String key, String value, boolean replace)
	{
		if (!replace)
			addNameObjectToDictionary(dict, key, value);
		else
			dict.addName(key, value, replace);
	}

	/**
	 * Stores a real number in the array and then flags the array for rendering, like the int and
	 * name variants.
	 */
	public static final void addRealObjectToArray(TElPDFArray arr, double value)
	{
		TElPDFReal vl = new TElPDFReal(arr.FFile);
		vl.setRealValue(value);
		arr.add(vl);
		arr.setRender(true);
	}

	public static final void addRealObjectToDictionary(TElPDFDictionary dict, String key, double value)
	{
		TElPDFReal vl = new TElPDFReal(dict.FFile);
		vl.setRealValue(value);
		dict.add(SBUtils.bytesOfString(key), vl);
	}

	public static final void addRealObjectToDictionary(TElPDFDictionary dict, String key, double value, boolean replace)
	{
		if (!replace)
			addRealObjectToDictionary(dict, key, value);
		else
			dict.addReal(key, value, replace);
	}

	/**
	 * Builds a four-number array [v1 v2 v3 v4] of reals, adds it under key and returns it so the
	 * caller can change it afterwards. Both do-while loops run with i from 0 to 3, one pass per
	 * corner value.
	 */
	public static final TElPDFArray addRealRectangleObjectToDictionary(TElPDFDictionary dict, String key, double v1, double v2, double v3, double v4)
	{
		TElPDFArray arr = new TElPDFArray(dict.FFile);
		TElPDFReal[] rvl = new TElPDFReal[4];
		int i = -1;
		do
		{
				i++;
				rvl[i] = new TElPDFReal(dict.FFile);
		} while (i < 3);
		i = -1;
		rvl[0].setRealValue(v1);
		rvl[1].setRealValue(v2);
		rvl[2].setRealValue(v3);
		rvl[3].setRealValue(v4);
		do
		{
				i++;
				arr.add(rvl[i]);
		} while (i < 3);
		arr.setRender(true);
		dict.add(key, arr);
		return arr;
	}

	public static final void addRealRectangleObjectToDictionary(TElPDFDictionary dict, String key, double v1, double v2, double v3, double v4, boolean replace)
	{
		if (!replace)
			addRealRectangleObjectToDictionary(dict, key, v1, v2, v3, v4);
		else
			dict.addRealRect(key, v1, v2, v3, v4, replace);
	}

	/**
	 * Same as the real rectangle builder, but each value is stored through setIntValue.
	 */
	public static final TElPDFArray addRectangleObjectToDictionary(TElPDFDictionary dict, String key, int v1, int v2, int v3, int v4)
	{
		TElPDFArray arr = new TElPDFArray(dict.FFile);
		TElPDFReal[] rvl = new TElPDFReal[4];
		int i = -1;
		do
		{
				i++;
				rvl[i] = new TElPDFReal(dict.FFile);
		} while (i < 3);
		i = -1;
		rvl[0].setIntValue(v1);
		rvl[1].setIntValue(v2);
		rvl[2].setIntValue(v3);
		rvl[3].setIntValue(v4);
		do
		{
				i++;
				arr.add(rvl[i]);
		} while (i < 3);
		arr.setRender(true);
		dict.add(key, arr);
		return arr;
	}

	public static final void addRectangleObjectToDictionary(TElPDFDictionary dict, String key, int v1, int v2, int v3, int v4, boolean replace)
	{
		if (!replace)
			addRectangleObjectToDictionary(dict, key, v1, v2, v3, v4);
		else
			dict.addRect(key, v1, v2, v3, v4, replace);
	}

	public static final void addReferenceToDictionary(TElPDFDictionary dict, String key, TElPDFRef ref)
	{
		dict.add(key, ref);
	}

	/**
	 * With replace true, setItemByName puts ref under key; otherwise dict.add is used as in the
	 * two-argument form.
	 */
	public static final void addReferenceToDictionary(TElPDFDictionary dict, String key, TElPDFRef ref, boolean replace)
	{
		if (!replace)
			dict.add(key, ref);
		else
			dict.setItemByName(key, ref);
	}

	/**
	 * Sets the encoding before the bytes, so the value is held under the requested encoding.
	 * Returns the new string object.
	 */
	public static final TElPDFString addStringObjectToDictionary(TElPDFDictionary dict, String key, byte[] value, TPDFStringEncoding encoding)
	{
		TElPDFString strObj = new TElPDFString(dict.FFile);
		strObj.setEncoding(encoding);
		strObj.setBinaryValue(value);
		dict.add(key, strObj);
		return strObj;
	}

	public static final void addStringObjectToDictionary(TElPDFDictionary dict, String key, byte[] value, TPDFStringEncoding encoding, boolean replace)
	{
		if (!replace)
			addStringObjectToDictionary(dict, key, value, encoding);
		else
			dict.addString(key, value, encoding, replace);
	}

	/**
	 * Same as the dictionary form, but it appends to the array and does not call setRender on it.
	 */
	public static final void addStringObjectToArray(TElPDFArray arr, byte[] value, TPDFStringEncoding encoding)
	{
		TElPDFString vl = new TElPDFString(arr.FFile);
		vl.setEncoding(encoding);
		vl.setBinaryValue(value);
		arr.add(vl);
	}

	/**
	 * Forces s to exactly sz characters. A longer s keeps its last sz characters (1-based start
	 * length-sz+1), so "12345" with sz 3 becomes "345". A shorter s is left-padded with '0', so
	 * "7" with sz 3 becomes "007". A string of exactly sz characters is returned unchanged.
	 */
	public static final String addZeroesOrCut(String s, int sz)
	{
		if ((s != null?s.length():0) > sz)
			s = SBStrUtils.stringSubstring(s, (s != null?s.length():0) - sz + 1, sz);
		else if ((s != null?s.length():0) < sz)
		{
			String[] ss = new String[1];
			ArrayHelper.initStringArray(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(SBUtils.stringOfChar((char)48, sz - (s != null?s.length():0)), s, ss);
			s = ss[0];
		}
		return s;
	}

	/**
	 * Copies up to asize bytes, clamped to what remains both in src after srcOffset and in dst[0]
	 * after dstOffset. For example, a 10-byte src at offset 8 with asize 5 copies 2 bytes. The
	 * destination is never grown.
	 */
	public static final void arrCpy(byte[] src, int srcOffset, byte[][] dst, int dstOffset, int asize)
	{
		int tasize = asize;
		if ((src != null?src.length:0) - srcOffset < tasize)
			tasize = (src != null?src.length:0) - srcOffset;
		if ((dst[0] != null?dst[0].length:0) - dstOffset < tasize)
			tasize = (dst[0] != null?dst[0].length:0) - dstOffset;
		SBBufferUtils.sbMove(src, srcOffset, dst[0], dstOffset, tasize);
	}

	/**
	 * True for any byte except '>'. It is meant as a scan predicate with skipWhile or skipUntil to
	 * stop at a closing angle bracket.
	 */
	public static final boolean cndNaBr(byte vl)
	{
		return (int)vl != 62;
	}

	/**
	 * True when the byte is neither CR nor LF (the end-of-line bit 8 is clear).
	 */
	public static final boolean cndNeol(byte vl)
	{
		return (short)((short)((int)((byte)(PDFCharProps[(int)vl & 255] & 255)) & 8)) == 0;
	}

	/**
	 * Mask 3 combines the white-space bit and the delimiter bit. The result is true only for bytes
	 * that can continue a regular token.
	 */
	public static final boolean cndNsps(byte vl)
	{
		return (short)((short)((int)((byte)(PDFCharProps[(int)vl & 255] & 255)) & 3)) == 0;
	}

	public static final boolean cndSps(byte vl)
	{
		// True for the six PDF white-space bytes: NUL, tab, LF, FF, CR and space.
		return (short)((short)((int)((byte)(PDFCharProps[(int)vl & 255] & 255)) & 1)) > 0;
	}

	public static final boolean cndSpsDelims(byte vl)
	{
		// The complement of cndNsps: true for white space or delimiters, that is, bytes that end a
		// token.
		return (short)((short)((int)((byte)(PDFCharProps[(int)vl & 255] & 255)) & 3)) > 0;
	}

	/**
	 * Deflates the stream body in place and adds /Filter /FlateDecode, but only when the
	 * dictionary has no Filter entry yet. An already filtered stream is left untouched, so it is
	 * never compressed twice. When addCRLF is true, CR LF is appended before compressing, so the
	 * two bytes become part of the compressed data.
	 */
	public static final void compressStream(TElPDFStream stream, boolean addCRLF)
	{
		TZlibContext zc = new TZlibContext();
		byte[] bufout = new byte[0];
		byte[] buffree = new byte[0];
		if (stream.getDict().getItemByName("Filter") == null)
		{
			try
			{
				byte[] bufin = stream.getStream();
				int slen = bufin != null?bufin.length:0;
				if (addCRLF)
				{
					bufin = (byte[])ArrayHelper.resizeArray(bufin, new byte[slen + 2], false, true);
					bufin[slen] = 13;
					bufin[slen + 1] = 10;
				}
				// Compression level 6 on the zlib 0 to 9 scale.
				SBZlib.initializeCompression(zc, 6);
				// Initial output size: 0.3 percent above the input plus 12 bytes, so 1000 input
				// bytes reserve 1015. compress reports the bytes it actually wrote back through
				// coutszarr.
				int coutsz = (int)(ArrayHelper.round((bufin != null?bufin.length:0) * 1.003) + 12L);
				byte[][] bufoutRef = new byte[1][];
				ArrayHelper.initArrayOfArrays(bufoutRef, 0);
				bufoutRef[0] = (byte[])ArrayHelper.resizeArray(bufout, new byte[coutsz], false, true);
				int[] coutszarr = {coutsz};
				SBZlib.compress(zc, bufin, bufin != null?bufin.length:0, bufoutRef, coutszarr);
				bufout = bufoutRef[0];
				int ccoutszarr = coutszarr[0];
				// The bytes zlib still holds are flushed into a separate 64 KiB buffer. Their
				// count comes back in fcoutsz and is appended after the main output.
				buffree = (byte[])ArrayHelper.resizeArray(buffree, new byte[65536], false, true);
				byte[][] buffreeRef = new byte[1][];
				ArrayHelper.initArrayOfArrays(buffreeRef, 0);
				buffreeRef[0] = buffree;
				int[] fcoutsz = {65536};
				SBZlib.finalizeCompressionEx(zc, buffreeRef, fcoutsz);
				buffree = buffreeRef[0];
				int fcoutszarr = fcoutsz[0];
				// Trims or extends the output to exactly the main part plus the flushed tail, so
				// that setStream receives no unused bytes.
				bufout = (byte[])ArrayHelper.resizeArray(bufout, new byte[ccoutszarr + fcoutszarr], false, true);
				// unsigned comparison: fcoutszarr > 0
				if ((fcoutszarr ^ 0x80000000) > Integer.MIN_VALUE)
					SBBufferUtils.sbMove(buffree, 0, bufout, ccoutszarr, fcoutszarr);
				stream.setStream(bufout);
				addNameObjectToDictionary(stream.getDict(), "Filter", "FlateDecode");
			}
			catch (Throwable e)
			{
				// The scratch buffer is released on the failure path too, before the original
				// exception is rethrown unchanged.
				byte[][] buffreeRef = new byte[1][];
				ArrayHelper.initArrayOfArrays(buffreeRef, 0);
				buffreeRef[0] = buffree;
				SBUtils.releaseArray(buffreeRef);
				throw e;
			}
		}
		byte[][] buffreeRef = new byte[1][];
		ArrayHelper.initArrayOfArrays(buffreeRef, 0);
		buffreeRef[0] = buffree;
		SBUtils.releaseArray(buffreeRef);
	}

	// exact halves are always rounded upwards
	public static final long correctRound(double v)
	{
		// frac is the part after truncation toward zero. For 2.5 it is 0.5, so the result is
		// round(3.0) = 3. For -2.5 it is -0.5, so the result is round(-2.0) = -2.
		double frac = v - (0.0 > v ? Math.ceil(v) : Math.floor(v));
		long vl;
		if (frac != 0.5 && frac != -0.5)
		{
			vl = 0L;
			try
			{
				// A failure inside ArrayHelper.round is swallowed and leaves the result at 0.
				vl = ArrayHelper.round(v);
			}
			catch (Exception e)
			{
			}
		}
		else
			vl = ArrayHelper.round(v + 0.5);
		return vl;
	}

	/**
	 * Creates an empty stream with its own dictionary. FParent links the dictionary back to its
	 * stream, so code holding only the dictionary can reach the stream.
	 */
	public static final TElPDFStream createStream(TElPDFFile file)
	{
		TElPDFStream stream = new TElPDFStream(file);
		stream.setDict(new TElPDFDictionary(file));
		stream.getDict().FParent = stream;
		// an end of line after "stream" and before "endstream" (PDF 7.3.8.1)
		stream.setBefore(SBUtils.bytesOfString(file.getNewLine()));
		stream.setCR2(SBUtils.bytesOfString(file.getNewLine()));
		return stream;
	}

	/**
	 * Parses a PDF date of the form prefix, YYYYMMDDHHmmSS, then an optional sign, HH, one
	 * separator character and mm. An empty or null input returns SBDateUtils.emptyDateTime() at
	 * once.
	 */
	public static final Date decodePDFDate(String s)
	{
		PdfCoreDecodePDFDateFrame v = new PdfCoreDecodePDFDateFrame();
		Date dodate = SBDateUtils.emptyDateTime();
		int psign = 0;
		int tohour = 0;
		int tomin = 0;
		if ((s != null?s.length():0) == 0)
		{
			return dodate;
		}
		String[] gs = new String[1];
		ArrayHelper.initStringArray(gs, 0);
		gs[0] = s;
		if (SBStrUtils.stringIndexOf(s, "") >= 1)
			gs[0] = SBStrUtils.stringSubstring(s, 3);
		try
		{
			// Each getNextLex call consumes its digits from gs[0]. A component that is cut off
			// returns 0 and consumes nothing, so a string with only year digits leaves month and
			// day at 0.
			int year = getNextLex(v, 4, gs);
			int month = getNextLex(v, 2, gs);
			int day = getNextLex(v, 2, gs);
			int hour = getNextLex(v, 2, gs);
			int min = getNextLex(v, 2, gs);
			int sec = getNextLex(v, 2, gs);
			// A missing month or day is raised to 1, because Date cannot take a zeroth month or
			// day.
			if (month == 0)
				month = 1;
			if (day == 0)
				day = 1;
			if ((gs[0] != null?gs[0].length():0) > 0)
			{
				// the offset is subtracted for '+' and added for '-'
				if ((int)gs[0].charAt(0) == 43)
					psign = -1;
				else if ((int)gs[0].charAt(0) == 45)
					psign = 1;
				if (psign != 0)
				{
					// Drops the sign character. The one-character getNextLex call below skips the
					// separator between offset hours and minutes.
					gs[0] = SBStrUtils.stringSubstring(gs[0], 2);
					tohour = getNextLex(v, 2, gs);
					getNextLex(v, 1, gs);
					tomin = getNextLex(v, 2, gs);
				}
			}
			try
			{
				// Date's deprecated constructor takes a year relative to 1900 and a 0-based month,
				// and reads the fields in the default time zone.
				dodate = new Date(year - 1900, month - 1, day, hour, min, sec);
				if (psign != 0)
					dodate.setTime((tohour * 60 + tomin) * psign * 60000L + dodate.getTime());
			}
			catch (Exception e)
			{
				// SBBaseClasses.defaultExceptionHandler decides whether the error is rethrown.
				// Otherwise the result falls back to the empty date.
				if (SBBaseClasses.defaultExceptionHandler(e,""))
					throw e;
				dodate = SBDateUtils.emptyDateTime();
			}
		}
		finally
		{
			SBUtils.releaseString(gs);
		}
		return dodate;
	}

	/**
	 * Bytes that start with FE FF and have an even length of at least 2 are decoded as UTF-16,
	 * with the two marker bytes passed along. All other input, including an odd-length array that
	 * starts with FE FF, goes through stringOfBytes.
	 */
	public static final String decodeTextString(byte[] ba)
	{
		String sToDecode = "";
		if ((ba != null?ba.length:0) >= 2 && ((ba != null?ba.length:0) & 1) != 1 && ((int)ba[0] & 255) == 254 && ((int)ba[1] & 255) == 255)
			sToDecode = SBUtils.getStringUTF16(ba, 0, ba != null?ba.length:0);
		else
			sToDecode = SBUtils.stringOfBytes(ba);
		return sToDecode;
	}

	public static final String encodePDFDate(Date date)
	{
		return encodePDFDate(date, false);
	}

	/**
	 * Produces YYYYMMDDHHmmSS from the local-time fields of date, without a leading prefix, since
	 * parts[0] is empty. With addTimeZone, getUTCPostfix appends the offset.
	 */
	public static final String encodePDFDate(Date date, boolean addTimeZone)
	{
		PdfCoreEncodePDFDateFrame v = new PdfCoreEncodePDFDateFrame();
		v.D = date;
		int year = date.getYear() + 1900;
		int month = v.D.getMonth() + 1;
		int day = v.D.getDate();
		int hour = v.D.getHours();
		int min = v.D.getMinutes();
		int sec = v.D.getSeconds();
		// A leap-second value of 60 is capped at 59, so the field always stays within two digits.
		if (sec > 59)
			sec = 59;
		String syear = SBStrUtils.intToStr(year);
		// Left-pads the year to four digits, so a year 987 becomes "0987". Years of five or more
		// digits are kept in full.
		while (syear == null || syear.length() < 4)
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = syear;
			ArrayHelper.concat("0", syear, tmp);
			syear = tmp[0];
		}
		String smonth;
		if (month >= 10)
			smonth = SBStrUtils.intToStr(month);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(month), tmp);
			smonth = tmp[0];
		}
		String sday;
		if (day >= 10)
			sday = SBStrUtils.intToStr(day);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(day), tmp);
			sday = tmp[0];
		}
		String shour;
		if (hour >= 10)
			shour = SBStrUtils.intToStr(hour);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(hour), tmp);
			shour = tmp[0];
		}
		String smin;
		if (min >= 10)
			smin = SBStrUtils.intToStr(min);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(min), tmp);
			smin = tmp[0];
		}
		String ssec;
		if (sec >= 10)
			ssec = SBStrUtils.intToStr(sec);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(sec), tmp);
			ssec = tmp[0];
		}
		String[] res = new String[1];
		ArrayHelper.initStringArray(res, 0);
		res[0] = "";
		String[] parts = new String[8];
		ArrayHelper.initStringArray(parts, 0);
		parts[0] = "";
		parts[1] = syear;
		parts[2] = smonth;
		parts[3] = sday;
		parts[4] = shour;
		parts[5] = smin;
		parts[6] = ssec;
		parts[7] = addTimeZone ? getUTCPostfix(v) : "";
		ArrayHelper.concatMany(res, parts);
		String vl = res[0];
		String[] used = {syear, smonth, sday, shour, smin, ssec};
		for (String part : used)
		{
			String[] rel = new String[1];
			ArrayHelper.initStringArray(rel, 0);
			rel[0] = part;
			SBUtils.releaseString(rel);
		}
		return vl;
	}

	/**
	 * Builds the offset suffix from the default time zone at the instant in v.D. For example, an
	 * offset of +19800 s gives hours 5 and mins 30, so the result is "+05'30'".
	 */
	public static final String getUTCPostfix(PdfCoreEncodePDFDateFrame v)
	{
		int offset = TimeZone.getDefault().getOffset(v.D.getTime()) / 1000;
		int hours = Math.abs(offset) / 3600;
		int mins = Math.abs(offset) % 3600 / 60;
		// A negative offset gives "-". A zero offset never reaches the sign, because the zero case
		// below returns an empty suffix instead of a UTC marker.
		int positive = offset <= 0 ? 0 : 1;
		String shours;
		if (hours >= 10)
			shours = SBStrUtils.intToStr(hours);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(hours), tmp);
			shours = tmp[0];
		}
		String smins;
		if (mins >= 10)
			smins = SBStrUtils.intToStr(mins);
		else
		{
			String[] tmp = new String[1];
			ArrayHelper.initStringArray(tmp, 0);
			tmp[0] = "";
			ArrayHelper.concat("0", SBStrUtils.intToStr(mins), tmp);
			smins = tmp[0];
		}
		String vl;
		if (hours != 0 || mins != 0)
		{
			String[] res = new String[1];
			ArrayHelper.initStringArray(res, 0);
			res[0] = "";
			String[] parts = new String[5];
			ArrayHelper.initStringArray(parts, 0);
			parts[0] = positive == 0 ? "-" : "+";
			parts[1] = shours;
			parts[2] = "'";
			parts[3] = smins;
			parts[4] = "'";
			ArrayHelper.concatMany(res, parts);
			vl = res[0];
		}
		else
			vl = "";
		return vl;
	}

	/**
	 * Returns single-byte text when every character is below 128. The first character at 128 or
	 * above switches the whole string to the UTF-16 form. Null or empty input skips the loop.
	 */
	public static final byte[] encodeTextString(String s)
	{
		int symi = -1;
		int syms = s == null?0:s.length();
		if (syms >= 1)
		{
			do
			{
					symi++;
					if (s.charAt(symi) >= 128)
						return encodeTextStringUnicode(s);
			} while (syms > symi + 1);
		}
		return SBUtils.bytesOfString(s);
	}

	public static final byte[] encodeTextStringUnicode(String s)
	{
		return SBUtils.getBytesUTF16Str(s);
	}

	/**
	 * Scans forward from pos[0] for CR, LF or CR LF. It returns the index of the last byte before
	 * the break and leaves pos[0] at the start of the next line. For "ab\r\ncd" from 0, CR is
	 * found at 2, eoln is 1, the LF is stepped over and pos ends at 4. Without any break the
	 * result is -1 and pos ends at length+1; a pos already past the end is left as is.
	 */
	public static final int findCr(byte[][] data, long[] pos)
	{
		int eoln = -1;
		if ((data[0] != null?data[0].length:0) > pos[0])
		{
			while ((data[0] != null?data[0].length:0) > pos[0])
			{
				byte b = data[0][(int)pos[0]];
				if ((int)b == 10)
				{
					eoln = (int)(pos[0] - 1L);
					break;
				}
				else if ((int)b == 13)
				{
					eoln = (int)(pos[0] - 1L);
					if ((long)(data[0] != null?data[0].length:0) > pos[0] + 1 && (int)data[0][(int)(pos[0] + 1L)] == 10)
						pos[0]++;
					break;
				}
				else
					pos[0]++;
				if ((data[0] != null?data[0].length:0) <= pos[0])
					break;
			}
			pos[0]++;
		}
		return eoln;
	}

	/**
	 * Scans backward from pos[0]. It returns the index just after the break found and moves pos[0]
	 * before the whole break. For "ab\r\ncd" from 5, the LF at 3 gives eoln 4, the CR before it is
	 * absorbed, and pos ends at 1. Without any break the result is -1 and pos ends at -2.
	 */
	public static final int findCrBack(byte[][] data, long[] pos)
	{
		int eoln = -1;
		if (pos[0] >= 0)
		{
			while (pos[0] >= 0)
			{
				byte b = data[0][(int)pos[0]];
				if ((int)b == 10)
				{
					eoln = (int)(pos[0] + 1L);
					if (pos[0] > 0)
					{
						byte bb = data[0][(int)(pos[0] - 1L)];
						// A CR before the LF makes CR LF one break; with the workaround flag, LF
						// LF counts as one break too.
						if ((int)bb == 13 || G_PDFLFLFWorkaround && (int)bb == 10)
							pos[0]--;
					}
					break;
				}
				else if ((int)b == 13)
				{
					eoln = (int)(pos[0] + 1L);
					break;
				}
				else
					pos[0]--;
				if (pos[0] < 0)
					break;
			}
			pos[0]--;
		}
		return eoln;
	}

	/**
	 * Same as findCr, but a space byte (32) also ends the run, which allows a token to be split at
	 * the first blank. Tabs do not end the run.
	 */
	public static final int findCrOrSp(byte[][] data, long[] pos)
	{
		int eoln = -1;
		if ((data[0] != null?data[0].length:0) > pos[0])
		{
			while ((data[0] != null?data[0].length:0) > pos[0])
			{
				byte b = data[0][(int)pos[0]];
				if ((int)b == 10 || (int)b == 32)
				{
					eoln = (int)(pos[0] - 1L);
					break;
				}
				else if ((int)b == 13)
				{
					eoln = (int)(pos[0] - 1L);
					if ((long)(data[0] != null?data[0].length:0) > pos[0] + 1 && (int)data[0][(int)(pos[0] + 1L)] == 10)
						pos[0]++;
					break;
				}
				else
					pos[0]++;
				if ((data[0] != null?data[0].length:0) <= pos[0])
					break;
			}
			pos[0]++;
		}
		return eoln;
	}

	/**
	 * Adapter with the byte-predicate shape, so ishex can serve as a filter callback.
	 */
	public static final boolean fltHex(byte b)
	{
		return ishex((byte)((int)b & 255));
	}

	/**
	 * Escapes a name for output. Any byte with the white-space, delimiter or escape bit (mask 7)
	 * becomes '#' followed by two hex digits, so "A B" becomes "A#20B". The buffer is sized at
	 * three bytes per input byte, enough for the worst case where every byte is escaped. No
	 * leading slash is added, and an empty name gives "".
	 */
	public static final String formatName(String name)
	{
		byte[] bb = SBUtils.emptyArray();
		byte[] nname = SBUtils.bytesOfString(name);
		byte[] dname = new byte[0];
		dname = (byte[])ArrayHelper.resizeArray(dname, new byte[(nname != null?nname.length:0) * 3], false, true);
		int dasize = 0;
		int i = -1;
		if ((nname != null?nname.length:0) - 1 >= 0)
		{
			i = -1;
			do
			{
				i++;
				byte b = (byte)((int)nname[i] & 255);
				if ((short)((short)((int)(PDFCharProps[(int)b & 255]) & 7)) <= 0)
				{
					SBBufferUtils.writeByteToByteArray(b, dname, dasize);
					dasize++;
				}
				else
				{
					bb = SBUtils.bytesOfString(SBUtils.intToHex((int)b & 255, 2));
					SBBufferUtils.writeByteToByteArray((byte)35, dname, dasize);
					SBBufferUtils.writeByteToByteArray(bb[0], dname, dasize + 1);
					SBBufferUtils.writeByteToByteArray(bb[1], dname, dasize + 2);
					dasize = dasize + 3;
					byte[][] bbRef = new byte[1][];
					ArrayHelper.initArrayOfArrays(bbRef, 0);
					bbRef[0] = bb;
					SBUtils.releaseArray(bbRef);
				}
			} while ((nname != null?nname.length:0) - 1 > i);
		}
		String msg = SBUtils.stringOfBytes(dname, 0, dasize);
		byte[][] dnameRef = new byte[1][];
		ArrayHelper.initArrayOfArrays(dnameRef, 0);
		dnameRef[0] = dname;
		SBUtils.releaseArray(dnameRef);
		return msg;
	}

	/**
	 * Trims the fixed-point text. For 12.5, "12.5000000" loses its trailing zeros and becomes
	 * "12.5"; for 12.0, the dot goes too and the result is "12".
	 */
	public static final String formatPDFDouble(double v)
	{
		// Fixed-point with a dot whatever the locale; the zeros after the last digit go below.
		String s = String.format(java.util.Locale.ROOT, "%.7f", v);
		if (SBStrUtils.stringIndexOf(s, (char)46) > 1)
		{
			int i = s != null?s.length():0;
			while (true)
			{
				i--;
				if ((int)s.charAt(i) != 48)
					break;
			}
			if ((int)s.charAt(i) == 46)
				i--;
			if ((s != null?s.length():0) > i + 1)
				s = SBStrUtils.stringRemove(s, i + 2);
		}
		return s;
	}

	/**
	 * A reference is resolved one level through its indirect object's value; a reference whose
	 * target is not loaded stays a TElPDFRef and fails the type test. A missing key or a wrong
	 * type returns null, or throws 720902 when required.
	 */
	public static final TElPDFArray getArrayObjectFromDictionary(TElPDFDictionary dict, String key, boolean required)
	{
		TElPDFArray arr = null;
		TElPDFRef ref = null;
		TElPDFObject obj = dict.getItemByName(key);
		if (obj instanceof TElPDFRef)
		{
			ref = (TElPDFRef)obj;
			if (ref.getObj() != null)
				obj = ref.getObj().getObj();
		}
		if (!(obj instanceof TElPDFArray))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			arr = (TElPDFArray)obj;
		return arr;
	}

	/**
	 * The entry is checked as stored: a reference under key is not followed, so it is handled like
	 * a missing value and gives defaultValue, or an exception when required.
	 */
	public static final boolean getBooleanObjectFromDictionary(TElPDFDictionary dict, String key, boolean defaultValue, boolean required)
	{
		boolean vl = defaultValue;
		TElPDFObject obj = dict.getItemByName(key);
		if (!(obj instanceof TElPDFBoolean))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = ((TElPDFBoolean)obj).getBool();
		return vl;
	}

	public static final TElPDFDictionary getDictionaryObjectFromDictionary(TElPDFDictionary dict, String key, boolean required)
	{
		TElPDFDictionary vl = null;
		TElPDFRef ref = null;
		TElPDFObject obj = dict.getItemByName(key);
		if (obj instanceof TElPDFRef)
		{
			ref = (TElPDFRef)obj;
			if (ref.getObj() != null)
				obj = ref.getObj().getObj();
		}
		if (!(obj instanceof TElPDFDictionary))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = (TElPDFDictionary)obj;
		return vl;
	}

	/**
	 * Copies the 31 AnsiString descriptions into a new String array in the same order.
	 */
	public static final String[] getErrorDescriptions1()
	{
		String[] vl = new String[0];
		ArrayHelper.initStringArray(vl, 0);
		String[] newVl = new String[31];
		ArrayHelper.initStringArray(newVl, 0);
		vl = (String[])ArrayHelper.resizeArray(vl, newVl, false, true);
		int i = -1;
		if ((vl != null?vl.length:0) - 1 >= 0)
		{
			i = -1;
			do
			{
				i++;
				vl[i] = ArrayHelper.ansiToString(ErrorDescriptions1[i]);
			} while ((vl != null?vl.length:0) - 1 > i);
		}
		return vl;
	}

	/**
	 * Follows one reference level like the other getters. The stored number is read through
	 * getIntValue and narrowed to int.
	 */
	public static final int getIntObjectFromDictionary(TElPDFDictionary dict, String key, int defaultValue, boolean required)
	{
		int vl = defaultValue;
		TElPDFRef ref = null;
		TElPDFObject obj = dict.getItemByName(key);
		if (obj instanceof TElPDFRef)
		{
			ref = (TElPDFRef)obj;
			if (ref.getObj() != null)
				obj = ref.getObj().getObj();
		}
		if (!(obj instanceof TElPDFReal))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = (int)((TElPDFReal)obj).getIntValue();
		return vl;
	}

	/**
	 * A name object yields its text. Anything else yields defaultValue, or an exception when
	 * required.
	 */
	public static final String getNameObjectFromDictionary(TElPDFDictionary dict, String key, String defaultValue, boolean required)
	{
		String vl = defaultValue;
		TElPDFRef ref = null;
		TElPDFObject obj = dict.getItemByName(key);
		if (obj instanceof TElPDFRef)
		{
			ref = (TElPDFRef)obj;
			if (ref.getObj() != null)
				obj = ref.getObj().getObj();
		}
		if ((obj == null || !(obj instanceof TElPDFName)))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = ((TElPDFName)obj).getName();
		return vl;
	}

	/**
	 * As in the boolean getter, a reference under key is not followed; only a direct number is
	 * read.
	 */
	public static final double getRealObjectFromDictionary(TElPDFDictionary dict, String key, double defaultValue, boolean required)
	{
		double vl = defaultValue;
		TElPDFObject obj = dict.getItemByName(key);
		if (!(obj instanceof TElPDFReal))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = ((TElPDFReal)obj).getRealValue();
		return vl;
	}

	/**
	 * Fills list with the dictionary's key list and sorts list, which lets callers walk the keys
	 * in a stable order.
	 */
	public static final void getSortedKeyList(TElPDFDictionary dict, TElStringList list)
	{
		list.assign(dict.flist);
		list.sort();
	}

	/**
	 * Returns the raw bytes of a string entry, with no text decoding. A missing entry gives an
	 * empty array unless it is required.
	 */
	public static final byte[] getStringObjectFromDictionary(TElPDFDictionary dict, String key, boolean required)
	{
		byte[] vl = SBUtils.emptyArray();
		TElPDFRef ref = null;
		TElPDFObject obj = dict.getItemByName(key);
		if (obj instanceof TElPDFRef)
		{
			ref = (TElPDFRef)obj;
			if (ref.getObj() != null)
				obj = ref.getObj().getObj();
		}
		if (!(obj instanceof TElPDFString))
		{
			if (required)
				throw new EElPDFSilentError(720902, "");
		}
		else
			vl = ((TElPDFString)obj).getBinaryValue();
		return vl;
	}

	/**
	 * Resets the startxref pattern to an empty array.
	 */
	public static final void internalFinalize()
	{
		PDF_CONST_ARR_STARTXREF = new byte[0];
	}

	public static final void internalInitialize()
	{
		registerErrors();
		PDF_CONST_ARR_STARTXREF = SBUtils.bytesOfAnsiString(AnsiString.fromString(PDF_CONST_STR_STARTXREF));
	}

	/**
	 * The three is* tests read the bits 32 (decimal), 64 (hex) and 16 (octal) of the character
	 * table. Negative bytes are masked to 0 to 255 first.
	 */
	public static final boolean isdigit(byte b)
	{
		return (short)((short)((int)((byte)(PDFCharProps[(int)b & 255] & 255)) & 32)) > 0;
	}

	public static final boolean ishex(byte b)
	{
		return (short)((short)((int)((byte)(PDFCharProps[(int)b & 255] & 255)) & 64)) > 0;
	}

	public static final boolean isoct(byte b)
	{
		return (short)((short)((int)((byte)(PDFCharProps[(int)b & 255] & 255)) & 16)) > 0;
	}

	/**
	 * Takes the first length characters of s[0], leaves the rest in s[0] and returns their integer
	 * value. Text that does not parse gives 0. If fewer than length characters remain, it returns
	 * 0 and leaves s[0] untouched.
	 */
	public static final int getNextLex(PdfCoreDecodePDFDateFrame v, int length, String[] s)
	{
		int vl = 0;
		String ss = "";
		if ((s[0] != null?s[0].length():0) < length)
			return vl;
		ss = SBStrUtils.stringSubstring(s[0], 1, length);
		s[0] = SBStrUtils.stringSubstring(s[0], length + 1);
		vl = SBStrUtils.strToIntDef(ss, 0);
		String[] ssRef = new String[1];
		ArrayHelper.initStringArray(ssRef, 0);
		ssRef[0] = ss;
		SBUtils.releaseString(ssRef);
		return vl;
	}

	private static final void finalizeImplicit()
	{
	}

	public static final void registerErrors()
	{
		String[] errStr = new String[0];
		ArrayHelper.initStringArray(errStr,0);
		errStr = getErrorDescriptions1();
		// Passes the 31 descriptions together with the bounds of the 31-code PDF1 range,
		// SB_PDF1_ERROR_FIRST to SB_PDF1_ERROR_LAST.
		SBErrors.registerErrors(errStr, 720897, 720927);
		String[][] errStrRef = new String[1][];
		ArrayHelper.initArrayOfArrays(errStrRef, 0);
		errStrRef[0] = errStr;
		SBUtils.releaseArray(errStrRef);
	}

	/**
	 * Advances pos[0] to the first byte for which boolFunc is true. If no byte matches, pos ends
	 * at data.length. A null data leaves pos unchanged.
	 */
	public static final void skipUntil(byte[] data, long[] pos, fcnd boolFunc)
	{
		while ((data != null?data.length:0) > pos[0])
		{
			if (boolFunc.invoke((byte)((int)data[(int)pos[0]] & 255)))
				break;
			pos[0]++;
		}
	}

	/**
	 * Advances pos[0] past every byte for which boolFunc is true and stops at the first one where
	 * it is false, or at data.length.
	 */
	public static final void skipWhile(byte[] data, long[] pos, fcnd boolFunc)
	{
		while ((data != null?data.length:0) > pos[0])
		{
			if (!boolFunc.invoke((byte)((int)data[(int)pos[0]] & 255)))
				break;
			pos[0]++;
		}
	}

	/**
	 * Returns three ASCII octal digits, high digit first, as used for \ddd escapes. For 200, the
	 * digits are 200>>>6 = 3, (200>>>3)&7 = 1 and 200&7 = 0, giving "310".
	 */
	public static final byte[] tooct(byte v)
	{
		int vval = (int)v & 255;
		byte[] octval = new byte[0];
		octval = (byte[])ArrayHelper.resizeArray(octval, new byte[3], false, true);
		octval[0] = (byte)(48 + (short)(vval >>> 6) & 255);
		octval[1] = (byte)(48 + (short)((int)((short)(vval >>> 3)) & 7) & 255);
		octval[2] = (byte)(48 + (short)((int)((short)vval) & 7) & 255);
		return octval;
	}

}
