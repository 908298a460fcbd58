/*
 * Holds gzip action and event codes, message strings and a buffer size. It also has two helpers
 * that convert between a long and a little-endian byte array, with the least significant byte
 * first. decToBytes writes the layout that bytesToDec reads, so 4660 becomes {0x34, 0x12} and
 * converts back to 4660.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

/** This class contains various definitions related to the gzip archive format */
final public class SBArcGZip {


    /**
     * Actions and events share the range from 4097 upward, so 4098 stands for both
     * GZIP_ACTION_ABORT and GZIP_EVENT_FILE_ALREADY_EXISTS.
     */
    public static final short GZIP_ACTION_ABORT = (short) 4098;
    public static final short GZIP_ACTION_IGNORE = (short) 4097;
    public static final short GZIP_ACTION_RETRY = (short) 4099;
    public static final short GZIP_ACTION_SKIP = (short) 4100;
    public static final short GZIP_EVENT_CANNOT_CREATE_FILE = (short) 4099;
    public static final short GZIP_EVENT_CRC_MISMATCH = (short) 4102;
    public static final short GZIP_EVENT_DIR_ALREADY_EXISTS = (short) 4100;
    public static final short GZIP_EVENT_EXTRACTION_FAILED = (short) 4097;
    public static final short GZIP_EVENT_FILE_ALREADY_ADDED = (short) 4101;
    public static final short GZIP_EVENT_FILE_ALREADY_EXISTS = (short) 4098;

    public static final String SArchiveAlreadyHaveFile = "Archive already contain a file";

    public static final String SArchiveNotAssign = "For the new archive must be specified file or stream";

    public static final String SArchiveNotOpened = "Archive is not opened";

    public static final String SCRCMismatch = "CRC mismatch";

    public static final String SCannotCreateFile = "Cannot create file";

    public static final String SErrorCorrupted = "Corrupted data";

    public static final String SFileAlreadyExists = "File already exists";

    public static final String SInvalidActionRequested = "Invalid action requested";

    public static final String SInvalidCompressionLevel = "Invalid compression level";

    public static final String SInvalidHeader = "Invalid gzip header";

    public static final String SInvalidOutputFile = "Not correctly set output file";

    public static final String SInvalidPath = "Invalid path";

    public static final String SInvalidWorkFactor = "Invalid work factor";

    public static final String SNoInputForCompression = "No input for compression";

    public static final String SNoOutputStream = "No output stream";

    public static final String SNotExtractNewArchive = "Can't extract from new archive";

    public static final int GZIP_BUFFER_SIZE = 65536;

    /**
     * Converts a little-endian byte sequence into a number <br>
     * 
     * @param data
     * Little-endian byte sequence
     */
    public static final long bytesToDec(byte [] data) {
        long result;
        result = (long) 0;
        // A null array is handled like an empty one: endIndex becomes -1, the loop is skipped and
        // 0 is returned.
        int I = (data != null ? data.length : 0) - 1;
        int endIndex = I;
        int PWR = -1;
        if (endIndex >= 0) {
            long pWR = (long) 1;
            do {
                PWR++;
                // Masking with 0xff reads the byte as unsigned, so 0xFF adds 255 times the weight
                // rather than -1. pWR is 256 raised to the index, and it becomes 0 after eight
                // shifts, so only the first eight bytes affect the result.
                result += (data[PWR] & 0xff) * pWR;
                pWR <<= 8;
            } while (!(endIndex <= PWR));
        }
        return result;
    }


    /** Converts a number into a little-endian byte sequence of the given length */
    public static final byte [] decToBytes(long value, int length)
    {
        byte [] result;
        long VL; // Current value
        long pWR; // Remaining power of 256

        result = new byte[0];
        result = (byte[]) ArrayHelper.resize(result, new byte[length], false, true);
        pWR = (long) 1;
        // Raises pWR to 256^(length-1), the weight of the last byte. For length 4 the loop shifts
        // three times, giving 16777216; for length 0 or 1 it stays 1.
        if (length >= 2) {
            int PWR = 1;
            do {
                PWR++;
                pWR <<= 8;
            } while (!(length <= PWR));
        }
        VL = value;
        if ((length - 1) >= 0) {
            int PWR = length;
            do {
                PWR--;
                // Fills the array from the highest index down, taking each quotient as a byte and
                // carrying the remainder on. For 4660 with length 2, index 1 gets 18 (0x12) and
                // index 0 gets 52 (0x34). A value too large for the length loses all but the low 8
                // bits of its top quotient.
                result[PWR] = (byte) ((int) (VL / pWR) & 0xff);
                VL %= pWR;
                pWR /= 256;
            } while (!(PWR <= 0));
        }
        return result;
    }

}
