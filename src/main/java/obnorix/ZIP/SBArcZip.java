package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/**
 * ZIP error codes are SB_ZIP_ERROR_BASE plus an offset. The base 124928 (0x1E800) is
 * ERROR_FACILITY_ZIP 0x1E000 plus ERROR_ZIP_ERROR_FLAG 0x800. Offsets run 1 to 32 (INTERNAL_ERROR
 * is base+1, INVALID_ENCRYPTED_DATA base+32), and OPERATION_CANCELLED is base+40. A new code needs
 * an offset no other code uses.
 */
final public class SBArcZip {


    /**
     * Error facility for ZIP errors (0x1E000) <br>
     */
    public static final int ERROR_FACILITY_ZIP = 122880;

    /**
     * Zip error flag (0x800) <br>
     */
    public static final short ERROR_ZIP_ERROR_FLAG = (short) 2048;

    /**
     * The archive is not opened <br>
     */
    static final String SArchiveNotOpened = "Archive is not opened";

    /**
     * Authentication code check failed <br>
     */
    static final String SAuthenticationCodeCheckFailed = "Authentication code check failed";

    /**
     * The archive is not opened <br>
     */
    public static final int SB_ZIP_ERROR_ARCHIVE_NOT_OPENED = 124952;

    /**
     * Base ZIP error <br>
     */
    public static final int SB_ZIP_ERROR_BASE = 124928;

    /**
     * Cannot add mimetype entry : it should be the first item in the archive <br>
     */
    public static final int SB_ZIP_ERROR_CANT_ADD_MIME_ENTRY = 124958;

    /**
     * Cannot create a file to write data to <br>
     */
    public static final int SB_ZIP_ERROR_CANT_CREATE_FILE = 124947;

    /**
     * Compression algorithm is not supported <br>
     */
    public static final int SB_ZIP_ERROR_COMP_ALG_NOT_SUPPORTED = 124933;

    /**
     * Decryption failed <br>
     */
    public static final int SB_ZIP_ERROR_DEC_FAILED = 124943;

    /**
     * Directory already exists <br>
     */
    public static final int SB_ZIP_ERROR_DIRECTORY_EXISTS = 124951;

    /**
     * Encryption method is not supported <br>
     */
    public static final int SB_ZIP_ERROR_ENC_METHOD_NOT_SUPPORTED = 124932;

    /**
     * File is already in archive<br>
     */
    public static final int SB_ZIP_ERROR_FILE_ALREADY_IN_ARCHIVE = 124953;

    /**
     * File already exists <br>
     */
    public static final int SB_ZIP_ERROR_FILE_EXISTS = 124946;

    /**
     * Internal error <br>
     */
    public static final int SB_ZIP_ERROR_INTERNAL_ERROR = 124929;

    /**
     * Invalid action <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_ACTION = 124945;

    /**
     * Invalid encrypted data <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_ENCRYPTED_DATA = 124960;

    /**
     * Invalid index <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_INDEX = 124950;

    /**
     * Invalid mac <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_MAC = 124948;

    /**
     * Invalid method sequence <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_METHOD_SEQUENCE = 124955;

    /**
     * Invalid parameter <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_PARAMETER = 124957;

    /**
     * Invalid parameters <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_PARAMS = 124944;

    /**
     * Invalid password <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_PASSWORD = 124937;

    /**
     * Invalid path <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_PATH = 124936;

    /**
     * Invalid property value <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_PROPERTY_VALUE = 124931;

    /**
     * Invalid recipient key <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_RECIPIENT_KEY = 124938;

    /**
     * Invalid signature data <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_SIGNATURE_DATA = 124959;

    /**
     * Invalid structure <br>
     */
    public static final int SB_ZIP_ERROR_INVALID_STRUCTURE = 124934;

    /**
     * Invalid key size <br>
     */
    public static final int SB_ZIP_ERROR_INV_KEY_SIZE = 124942;

    /**
     * Decryption failed : no certificate <br>
     */
    public static final int SB_ZIP_ERROR_NO_DEC_CERT = 124941;

    /**
     * Decryption failed : no password specified <br>
     */
    public static final int SB_ZIP_ERROR_NO_DEC_PASSWORD = 124940;

    /**
     * No Encryption Info available <br>
     */
    public static final int SB_ZIP_ERROR_NO_ENC_INFO = 124939;

    /**
     * No input <br>
     */
    public static final int SB_ZIP_ERROR_NO_INPUT = 124935;

    /**
     * Old-style encryption is not available in FIPS mode <br>
     */
    public static final int SB_ZIP_ERROR_NO_OLD_ENC_IN_FIPS = 124956;

    /**
     * No output stream linked <br>
     */
    public static final int SB_ZIP_ERROR_NO_OUTPUT_STREAM = 124930;

    /**
     * Signer certificate not found <br>
     */
    public static final int SB_ZIP_ERROR_NO_SIGNER_CERT = 124949;

    /**
     * The operation was cancelled <br>
     */
    public static final int SB_ZIP_ERROR_OPERATION_CANCELLED = 124968;

    /**
     * Parent is not a directory <br>
     */
    public static final int SB_ZIP_ERROR_PARENT_NOT_DIRECTORY = 124954;

    /**
     * CRC mismatch <br>
     */
    static final String SCRCMismatch = "CRC mismatch";

    static final String SCannotAddMimeTypeEntry = "Cannot add mimetype entry : it should be the first item in archive";

    /**
     * Cannot create file <br>
     */
    static final String SCannotCreateFile = "Cannot create file";

    /**
     * Compression algorithm is not supported <br>
     */
    static final String SCompressionAlgorithmNotSupported = "Compression algorithm is not supported";

    /**
     * Decryption failed <br>
     */
    static final String SDecryptionFailed = "Decryption failed";

    /**
     * Directory already exists <br>
     */
    static final String SDirectoryAlreadyExists = "Directory already exists";

    /**
     * Encryption method is not supported <br>
     */
    static final String SEncryptionMethodNotSupported = "Encryption method is not supported";

    /**
     * File already exists <br>
     */
    static final String SFileAlreadyExists = "File already exists";

    /**
     * File is already in archive <br>
     */
    static final String SFileAlreadyInArchive = "File is already in archive";

    static final String SHashNotCalculated = "Hash not calculated";

    static final String SInternalError = "Internal error";

    static final String SInvalidActionRequested = "Invalid action requested";

    static final String SInvalidCertificateAlgorithm = "Invalid certificate algorithm";

    static final String SInvalidCertificateStorage = "Invalid certificate storage";

    static final String SInvalidClassOwner = "Invalid class owner";

    static final String SInvalidCompressionLevel = "Invalid compression level";

    /**
     * Error corrupted (invalid data descriptor) <br>
     */
    static final String SInvalidDataDescriptor = "Invalid data descriptor";

    /**
     * Error corrupted (invalid encrypted data) <br>
     */
    static final String SInvalidEncryptedData = "Invalid encrypted data";

    static final String SInvalidEncryptionAlgorithm = "Invalid encryption algorithm";

    /**
     * Error corrupted (bad data offset) <br>
     */
    static final String SInvalidFileDataOffset = "Invalid file data offset";

    static final String SInvalidHashAlgorithm = "Invalid hash algorithm";

    /**
     * Index is out of bounds <br>
     */
    static final String SInvalidIndex = "Invalid index";

    static final String SInvalidKeySize = "Invalid key size";

    /**
     * Error corrupted (invalid local file header) <br>
     */
    static final String SInvalidLocalFileHeader = "Invalid local file header";

    /**
     * Invalid method sequence <br>
     */
    static final String SInvalidMethodSequence = "Invalid method sequence";

    static final String SInvalidParameter = "Invalid parameter";

    static final String SInvalidPassword = "Invalid password";

    static final String SInvalidPath = "Invalid path";

    static final String SInvalidPropertyValue = "Invalid property value";

    static final String SInvalidRecipientKey = "Invalid recipient key";

    static final String SInvalidSignatureData = "Invalid signature data";

    /**
     * Decryption failed : no certificate specified <br>
     */
    static final String SNoCertificateForDecryption = "Decryption failed : no certificate";

    static final String SNoInputForCompression = "No input for compression";

    static final String SNoOutputStream = "No output stream";

    /**
     * Decryption failed : no password specified <br>
     */
    static final String SNoPasswordForDecryption = "Decryption failed : no password specified";

    static final String SNoStrongEncryptionInfoAvailable = "No strong encryption info available";

    static final String SOldStyleEncryptionIsNotAvailable = "Old-style encryption is not available in FIPS mode";

    /**
     * Parent is not a directory <br>
     */
    static final String SParentIsNotDirectory = "Parent is not a directory";

    static final String SSignerCertificateNotFound = "Signer certificate not found";

    /**
     * Unsupported compression algorithm <br>
     */
    static final String SUnsupportedCompressionAlgorithm = "Unsupported compression algorithm";

    /**
     * Action values match those of bzip2, gzip and tar.
     */
    public static final short ZIP_ACTION_ABORT = (short) 4098;
    public static final short ZIP_ACTION_IGNORE = (short) 4097;
    public static final short ZIP_ACTION_RETRY = (short) 4099;
    public static final short ZIP_ACTION_SKIP = (short) 4100;
    /**
     * ZIP event values differ from the other formats; only EXTRACTION_FAILED keeps the shared
     * 4097, so events cannot be translated between formats by value. Events also overlap actions:
     * ABORT and CRC_MISMATCH are both 4098.
     */
    public static final short ZIP_EVENT_CANNOT_CREATE_FILE = (short) 4101;
    public static final short ZIP_EVENT_CRC_MISMATCH = (short) 4098;
    public static final short ZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4102;
    public static final short ZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
    public static final short ZIP_EVENT_FILE_ALREADY_ADDED = (short) 4103;
    public static final short ZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4100;
    /**
     * INVALID_PASSWORD (4099) exists only in the ZIP event set.
     */
    public static final short ZIP_EVENT_INVALID_PASSWORD = (short) 4099;
    /** A constant for offset undefined */
    public static long ZIP_OFFSET_UNDEFINED = (long) (-1);

    /** Results of adding an entry */
    public static short aerAdded = (short) 0;

    /**
     * Not final, like the other aer values and ZIP_OFFSET_UNDEFINED, so readers see the current
     * assignment rather than an inlined constant. The values are added 0, replaced 1, updated 2,
     * skipped 3; they are declared out of numeric order.
     */
    public static short aerReplaced = (short) 1;

    public static short aerSkipped = (short) 3;

    public static short aerUpdated = (short) 2;

    /**
     * Calculates the CRC32 of the remaining stream data, optionally restoring the original stream position <br>
     * 
     * @param Stream
     * The Stream
     * @param ProtectPoisition
     * Whether to seek back to the original position afterwards
     * @return
     * The calculated CRC32 value
     */
    public static final int calculateStreamCRC32(TElStream Stream, boolean ProtectPoisition) {
        // Checksums only the bytes from the current position to the end, not the whole stream.
        int result;
        byte [] Buffer;
        long BytesRemaining;
        int BytesRead;
        long InitPosition;
        // Captured before any read so the original position can be restored afterwards.
        InitPosition = Stream.getPosition();
        BytesRemaining = SBStreams.streamBytesRemaining(Stream);
        // CRC-32 starts from all ones (-1) and is inverted at the end, and SBCRC.crc32 carries the
        // running value between chunks. With no remaining bytes the result is ~(-1) = 0.
        result = -1;
        Buffer = new byte[0];
        Buffer = (byte[]) ArrayHelper.resize(Buffer, new byte[65536], false, true);
        // XOR with the sign bit turns this into an unsigned comparison, so the loop runs while
        // BytesRemaining is non-zero as an unsigned 64-bit value. A negative count would be
        // treated as a very large one.
        while ((BytesRemaining ^ 0x8000000000000000L) > (((long)0) ^ 0x8000000000000000L)) {
            // A full buffer is requested even for the last chunk. The read stops at the stream
            // end, and only BytesRead bytes enter the CRC.
            BytesRead = Stream.read(Buffer, 0, 65536);
            BytesRemaining -= BytesRead;
            result = SBCRC.crc32(Buffer, 0, BytesRead, result);
        }
        // The buffer is handed to SBUtils.releaseArray once the CRC no longer needs it.
        byte [][] releaseList = new byte[1][];
        ArrayHelper.initElement(releaseList, 0);
        releaseList[0] = Buffer;
        SBUtils.releaseArray(releaseList);
        result = ~result;
        // Without this the stream is left at its end.
        if (ProtectPoisition) {
            Stream.seek(InitPosition, TSBSeekOrigin.soFromBeginning);
        }
        // Returned as a signed int, so any CRC of 0x80000000 or more appears negative.
        return result;
    }

}
