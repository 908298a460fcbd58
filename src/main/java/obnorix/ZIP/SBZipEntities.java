/*
 * Gathers the shared constants of the ZIP reader: numeric codes for the parser's states, a read
 * block size, the ZIP64 marker values, message texts and numeric error codes. The message texts
 * are package-private. All the other constants are public.
 */
package obnorix.ZIP;

final public class SBZipEntities
{
    // codes for ZIP operation
    public static int ZIP_STATE_UNKNOWN;
    /**
     * ZIP_STATE_UNKNOWN above takes Java's default of 0, so the state codes run from 0 to 9 with
     * no gaps.
     */
    public static int ZIP_STATE_CENTRAL_DIRECTORY_SEARCH = 1;
    public static int ZIP_STATE_CENTRAL_DIRECTORY = 2;
    public static int ZIP_STATE_LOCAL_FILE_HEADER = 3;
    public static int ZIP_STATE_FILE_DATA = 4;
    public static int ZIP_STATE_DATA_DESCRIPTOR = 5;
    public static int ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR = 6;
    public static int ZIP_STATE_ARCHIVE_EXTRA_DATA = 7;
    public static int ZIP_STATE_CENTRAL_DIR_SIGNATURE = 8;
    public static int ZIP_STATE_CENTRAL_DIRECTORY_SEEK = 9;
    /**
     * Each read block is 65536 bytes, or 64 KiB.
     */
    public final static int ZIP_READ_BLOCK_SIZE = 65536;
    /**
     * Both markers have all bits set (0xFFFF and 0xFFFFFFFF). In the ZIP format, a 16- or 32-bit
     * field holding this value means the real value is kept in ZIP64 extra data.
     */
    public final static short ZIP64_MARK_16 = (short)-1;
    public final static int ZIP64_MARK_32 = -1;

    // error messages
    final static String SUnexpectedPacketSignature = "Unexpected packet signature";
    final static String SCentralDirectoryProcessingFailed = "Central directory processing failed";
    final static String SInvalidZipPacket = "Invalid ZIP packet";
    final static String SCDirLocatorCorrupted = "Central directory locator corrupted or not found";
    final static String SOperationNotSupportedInOnePassMode = "Operation not supported in one-pass mode";
    final static String SCDirNotFound = "Central directory not found";
    final static String SCentralHeaderCorrupted = "Central file header corrupted";
    final static String SZip64EndOfCDirCorrupted = "Zip64 end of central directory record corrupted or not found";
    final static String SZip64LocatorCorrupted = "Zip64 end of central directory locator record corrupted or not found";
    final static String SExtensionsParsingError = "Extensions parsing error";

    // error codes
    public static int ZIP_ERROR_CDIR_LOCATOR_CORRUPTED = 1;
    /**
     * With the code above, the error codes run from 1 to 5, and none of them is 0.
     */
    public static int ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED = 2;
    public static int ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED = 3;
    public static int ZIP_ERROR_CENTRAL_HEADER_CORRUPTED = 4;
    public static int ZIP_ERROR_CDIR_NOT_FOUND = 5;

}
