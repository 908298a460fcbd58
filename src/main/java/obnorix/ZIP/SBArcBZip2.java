/*
 * Collects fixed values for bzip2 archive handling: numeric action and event codes, message texts
 * and a buffer size. It holds no state and has no methods.
 */
package obnorix.ZIP;

/** This class contains various definitions related to the bzip2 archive format */
final public class SBArcBZip2 {


    /**
     * Action codes run from 4097 to 4100 and event codes from 4097 to 4102, so 4098 is both
     * BZIP_ACTION_ABORT and BZIP_EVENT_FILE_ALREADY_EXISTS. A code therefore means something only
     * once it is known whether it names an action or an event.
     */
    public static final short BZIP_ACTION_ABORT = (short) 4098;
    public static final short BZIP_ACTION_IGNORE = (short) 4097;
    public static final short BZIP_ACTION_RETRY = (short) 4099;
    public static final short BZIP_ACTION_SKIP = (short) 4100;
    public static final short BZIP_EVENT_CANNOT_CREATE_FILE = (short) 4099;
    public static final short BZIP_EVENT_CRC_MISMATCH = (short) 4102;
    public static final short BZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
    public static final short BZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
    public static final short BZIP_EVENT_FILE_ALREADY_ADDED = (short) 4101;
    public static final short BZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4098;

    public static final String SArchiveAlreadyHaveFile = "Archive already contain a file";

    public static final String SArchiveNotAssign = "For the new archive must be specified file or stream";

    public static final String SArchiveNotOpened = "Archive is not opened";

    public static final String SCannotCreateFile = "Cannot create file";

    public static final String SFileAlreadyExists = "File already exists";

    public static final String SInvalidActionRequested = "Invalid action requested";

    public static final String SInvalidCompressionLevel = "Invalid compression level";

    public static final String SInvalidOutputFile = "Not correctly set output file";

    public static final String SInvalidPath = "Invalid path";

    public static final String SInvalidWorkFactor = "Invalid work factor";

    public static final String SNoInputForCompression = "No input for compression";

    public static final String SNoOutputStream = "No output stream";

    public static final String SNotExtractNewArchive = "Can't extract from new archive";

    /**
     * Equals 64 KiB (65536 bytes).
     */
    public static final int BZIP2_BUFFER_SIZE = 65536;

}
