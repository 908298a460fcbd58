/*
 * Holds the message texts passed to EElTarError, the tar block and buffer sizes, and two
 * converters between octal digit strings and long values. oct2Dec parses a numeric header field
 * and rejects any character that is not an octal digit, a space or a terminating NUL. dec2Oct
 * writes a value back as zero-padded octal digits. The class keeps no state.
 */
package obnorix.Base;

import obnorix.ZIP.EElTarError;


final public class SBTarUtils
{
    final public static String SInvalidUStarSize = "Invalid size of UStar";
    final public static String TarMagic = "ustar  \0";
    final public static String SInvalidPath = "Invalid path";
    final public static String SFileAlreadyExists = "File already exists";
    final public static String SDirectoryAlreadyExists = "Directory already exists";
    final public static String SParentIsNotDirectory = "Parent is not a directory";
    final public static String SCannotCreateFile = "Cannot create file";
    final public static String SErrorRead = "Error while reading file";
    final public static String SErrorWrite = "Error while writing file";
    final public static String SErrorAttr = "Error while setting file attributes";
    final public static String SArchiveNotOpened = "Archive is not opened";
    final public static String SNoOutputStream = "No output stream";
    final public static String SArchiveNotAssign = "For the new archive must be specified file or stream";
    final public static String SInvalidParameter = "Invalid parameter";
    final public static String SErrorCreateFile = "File can't be created";
    final public static String SErrorOpenFile = "TAR file can't be open";
    final public static String SErrorCreateTarFile = "TAR file can't be created";
    final public static String SFileAlreadyInArchive = "File is already in archive";
    final public static String SNoInputForCompression = "No input for compression";
    final public static String SErrorWriteStream = "Error write to stream";
    final public static String SCRCMismatch = "CRC mismatch";
    final public static String SInvalidCheckSum = "Invalid tar checksum";
    final public static String SInvalidMethodSequence = "Invalid method sequence";
    final public static String SInternalError = "Internal error";
    final public static String SInvalidHeaderSize = "Invalid size of tar header";
    final public static String SInvalidHeader = "Invalid tar header";
    final public static String SInvalidFileDataOffset = "Invalid file data position";
    final public static String SInvalidFileData = "Invalid file data";
    final public static String SInvalidClassOwner = "Invalid class owner";

    final public static String SErrorRepos = "Out of TAR";
    final public static String SErrorIndexFile = "Out of TAR library index";
    final public static String SErrorCorrupted = "Corrupted data";

    final public static String SInvalidActionRequested = "Invalid action requested";

    final public static byte UStarSize = (byte)-13;
    /**
     * Tar archives are built from 512-byte blocks, and TAR_BUFFER_SIZE of 10240 is twenty of them.
     */
    final public static short HeaderSize = 512;
    final public static short BaseSize = 257;
    final public static short TAR_BUFFER_SIZE = 10240;

    /**
     * Reads left to right until the first NUL or the end of the string, shifting in three bits per
     * digit, so "0000644\0" gives 6*64 + 4*8 + 4 = 420. A null or empty string gives 0. No
     * overflow check is made, so past 21 significant digits the high bits shift out of the long.
     */
    public static final long oct2Dec( String oct)
    {
        long res = 0;
        int i = 0;
        int len = (oct == null ? 0 : oct.length());

        if (len < 1)
            return res;
        i = 0;
        do
        {
            // i is advanced here, so the current character is charAt(i-1) for the rest of the
            // pass.
            if (oct.charAt(i++) == (char)0)
                break;
            else if (((oct.charAt(i-1) != (char)32) && ((oct.charAt(i-1) < '0') || (oct.charAt(i-1) > '7'))))
                throw new EElTarError(SErrorCorrupted);

            // spaces pad numeric fields and carry no digit
            if (oct.charAt(i-1) != (char)32)
                res = (res << (long)3) + ((long)oct.charAt(i-1) - (int)'0');

            // This is the exit when no NUL is met, because the loop condition itself never ends
            // the loop.
            if (len <= i)
                break;
        }
        while (!(false));
        return res;
    }

    /**
     * Takes the low three bits as each digit, prepends it, then left-pads with '0' to size: 420
     * with size 7 gives "644" and then "0000644". A dec of 0 gives size zeros, and a result longer
     * than size is not cut.
     */
    public static final String dec2Oct( long dec, int size)
    {
        String res = "";

        while (dec != 0)
        {
            res = SBStrUtils.intToStr(dec % (long)8) + res;
            dec = dec >>> 3;
        }
        while ((res == null ? 0 : res.length()) < size)
            res = "0" + res;
        return res;
    }

    public static final void internalInitialize() {}

    public static final void internalFinalize() {}

    /**
     * Runs once when the class loads, and internalInitialize has an empty body.
     */
    static
    {
        internalInitialize();
    }
}
