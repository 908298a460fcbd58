package obnorix.PDF;

import app.crypto.support.AnsiString;

import obnorix.Base.ArrayList;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElSharedResource;

public final class SBPDF {
  static ArrayList KnownEncodingHandlers, KnownSecurityHandlers;

  static boolean Initialized;
  static TElSharedResource KnownEncodingHandlersSynchronizer;
  static TElSharedResource KnownSecurityHandlersSynchronizer;
  static AnsiString[] ErrorDescriptions;
  static AnsiString[] SecErrorDescriptions;
  /**
   * These are format patterns. A %d placeholder needs an integral argument, or String.format
   * throws IllegalFormatConversionException. A %s placeholder accepts any object.
   */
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
   * Distinct bits, so both can be set in one flags value.
   */
  static final byte SB_PDF_SIGFLAG_SIGNATURES_EXIST = 1;
  static final byte SB_PDF_SIGFLAG_APPEND_ONLY = 2;
  /**
   * This is an enumeration, not a bit set: stUsageRights is 3, between stMDP and stObject. Compare
   * these values with ==, never with masks. -1 marks an unrecognised type.
   */
  static public final byte stUnknown = -1;
  static public final byte stDocument = 1;
  static public final byte stMDP = 2;
  static public final byte stObject = 4;
  static public final byte stUsageRights = 3;
  /**
   * Ordinals from 1 to 5, with -1 for an unrecognised transform method. Compare them by equality.
   */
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
   * The tables are allocated zero-filled, and their lengths differ by face. Bound each lookup by
   * that table's own length.
   */
  static short[] Helvetica_FontGlyphWidths = new short[3188];
  static short[] HelveticaBold_FontGlyphWidths = new short[3185];
  static short[] HelveticaOblique_FontGlyphWidths = new short[2500];
  static short[] HelveticaBoldOblique_FontGlyphWidths = new short[2500];
  /**
   * Courier is monospaced, so one width serves every glyph in place of a per-glyph table.
   */
  static final short Courier_FontGlyphWidth = 600;
  static short[] TimesRoman_FontGlyphWidths = new short[3195];
  static short[] TimesBold_FontGlyphWidths = new short[3205];
  static short[] TimesItalic_FontGlyphWidths = new short[2487];
  static short[] TimesBoldItalic_FontGlyphWidths = new short[2487];
  /**
   * These arrays have no initializer here, so they stay null until assigned.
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
  static short[] GlyphNamesIdx = new short[1239];
  /**
   * Bit values 1 and 2, which may be combined.
   */
  static public final byte psoSuppressEmptyAuthorName = 1;
  static public final byte psoAddAnnotationForInvisibleSignature = 2;
  /**
   * Powers of two, combinable into one option set.
   */
  static public final byte aoAcrobatFriendlyAcroForm = 1;
  static public final byte aoAdjustTimesToUTC = 2;
  static public final byte aoSplitHybridReferenceSection = 4;
  /**
   * A single choice from 0 to 5, with afrNone as 0. These values are not meant to be combined.
   */
  static public final byte afrNone = 0;
  static public final byte afrSource = 1;
  static public final byte afrData = 2;
  static public final byte afrAlternative = 3;
  static public final byte afrSupplement = 4;
  static public final byte afrCustom = 5;
  /**
   * Field flag bits 1, 2 and 4. They may be ORed together.
   */
  static public final byte ffReadOnly = 1;
  static public final byte ffRequired = 2;
  static public final byte ffNoExport = 4;
  /**
   * 256 and 512 don't fit in a byte, so these two are shorts. Together with the byte flags below
   * they form distinct powers of two (4 through 512) that can share one int.
   */
  static final short SB_PDF_SWP_TOGGLE_NO_VIEW = 256;
  static final short SB_PDF_SWP_LOCKED_CONTENTS = 512;
  static final byte SB_PDF_SWP_NO_ZOOM = 8;
  static final byte SB_PDF_SWP_NO_ROTATE = 16;
  static final byte SB_PDF_SWP_NO_VIEW = 32;
  static final byte SB_PDF_SWP_READONLY = 64;
  static final byte SB_PDF_SWP_PRINT = 4;
  /**
   * The cast makes this byte hold -128, not 128. Widened to an int it sign-extends to 0xFFFFFF80,
   * so mask it with 0xFF before OR-ing it into an int flag word. Otherwise every bit above 7 gets
   * set.
   */
  static final byte SB_PDF_SWP_LOCKED = (byte)128;
  /**
   * Plain ordinals starting at 0, not flags. They share the dm prefix with the values further
   * down, so read them only alongside their own setting.
   */
  static public final byte dmFull = 0;
  static public final byte dmMD5 = 1;
  static public final byte dmSHA1 = 2;
  static public final byte svdcSubFilter = 2;
  static public final byte svdcAddRevInfo = 32;
  /**
   * 256 needs a short. The svdc values are distinct powers of two from 1 to 256, so any subset can
   * be ORed into one int and tested with AND.
   */
  static public final short svdcAppearanceFilter = 256;
  static public final byte svdcLegalAttestation = 16;
  static public final byte svdcDigestMethod = 64;
  static public final byte svdcReasons = 8;
  static public final byte svdcV = 4;
  static public final byte svdcFilter = 1;
  /**
   * The cast stores -128, so the same sign extension applies. Mask with 0xFF when combining this
   * with the other svdc flags in an int, or the high bits, including svdcAppearanceFilter, read as
   * set.
   */
  static public final byte svdcLockDocument = (byte)128;
  /**
   * Ordinals, not flags. -1 means the value was not recognised.
   */
  public final static byte fmaExclude = 3;
  static public final byte fmaInclude = 2;
  static public final byte fmaAll = 1;
  static public final byte fmaUnknown = -1;
  /**
   * The dm prefix is also used by dmFull, dmMD5 and dmSHA1, and the values overlap: dmOnDemand
   * equals dmMD5 (1), and dmSign equals dmSHA1 (2). A dm value means something only next to the
   * setting it came from.
   */
  static public final byte dmAuto = -3;
  static public final byte dmNone = -2;
  static public final byte dmUnknown = -1;
  static public final byte dmOnDemand = 1;
  static public final byte dmSign = 2;
  /**
   * Bits 1 and 2, combinable.
   */
  static public final byte sacFillInForms = 0x1;
  static public final byte sacComment = 0x2;
  /**
   * sroFull is 0, the absence of both keep bits. The keep bits can be ORed together.
   */
  static public final byte sroFull = 0;
  static public final byte sroKeepField = 0x1;
  static public final byte sroKeepAppearance = 0x2;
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
}
