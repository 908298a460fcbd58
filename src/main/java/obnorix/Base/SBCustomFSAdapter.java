/*
 * Defines virtual file system flags and error codes, plus two helpers that always throw
 * EElVFSAdapterError carrying the given reason code. raiseVFSAdapterErrorEx adds the adapter's
 * open-file failure message to the text when one is present. Otherwise it builds the same message
 * as raiseVFSAdapterError.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBCustomFSAdapter
{
    public final static int ERROR_FACILITY_VFS = 102400;
    public final static byte entryInfoAccessDate = (byte)0x08;
    /**
     * Combines the modify, create and access date bits into 0x0E, leaving out entryInfoAttributes.
     */
    public final static byte entryInfoAllFileDate = (byte)(0x0002 | 0x0004 | 0x0008);
    public final static byte entryInfoAttributes = (byte)0x01;
    public final static byte entryInfoCreateDate = (byte)0x04;
    public final static byte entryInfoModifyDate = (byte)0x02;
    public final static byte fileAttributeArchive = (byte)0x20;
    public final static byte fileAttributeHidden = (byte)0x02;
    public final static byte fileAttributeReadonly = (byte)0x01;
    public final static byte fileAttributeSymlink = (byte)0x40;
    public final static byte fileAttributeSystem = (byte)0x04;
    /**
     * Open modes are single bits, so for example fileOpenWrite | fileOpenCreate | fileOpenTruncate
     * = 0x16.
     */
    public final static byte fileOpenAppend = (byte)0x08;
    public final static byte fileOpenCreate = (byte)0x04;
    public final static byte fileOpenRead = (byte)0x01;
    public final static byte fileOpenTruncate = (byte)0x10;
    public final static byte fileOpenWrite = (byte)0x02;
    public final static String SFileSystemOperationFailed = "File system operation failed with error %d. Requested path is ";
    /**
     * Codes are built from ERROR_FACILITY_VFS plus a flag. 102400 + 1024 = 103424, and
     * SB_VFS_ERROR_FILE_NOT_FOUND is that plus 2. 102400 + 2048 = 104448 is
     * SB_VFS_UNSPECIFIED_ERROR, and SB_VFS_ABORTED_BY_USER is one above it.
     */
    public final static int SB_VFS_ABORTED_BY_USER = 104449;
    public final static int SB_VFS_ERROR_ACCESS_DENIED = 103429;
    public final static int SB_VFS_ERROR_ERROR_CRC = 103447;
    public final static int SB_VFS_ERROR_FILE_EXISTS = 103504;
    public final static int SB_VFS_ERROR_FILE_NOT_FOUND = 103426;
    public final static int SB_VFS_ERROR_INVALID_PARAMETER = 103511;
    public final static int SB_VFS_ERROR_NOT_SUPPORTED = 103474;
    public final static byte SB_VFS_ERROR_NO_ERROR = (byte)0x00;
    public final static int SB_VFS_ERROR_NO_MEDIA = 104536;
    public final static int SB_VFS_ERROR_PATH_NOT_FOUND = 103427;
    public final static int SB_VFS_ERROR_READ_FAILED = 103454;
    public final static int SB_VFS_ERROR_WRITE_FAILED = 103455;
    public final static int SB_VFS_ERROR_WRITE_PROTECT = 103443;
    public final static int SB_VFS_ERROR_WRITE_QUOTA_EXCEEDED = 103456;
    public final static int SB_VFS_UNSPECIFIED_ERROR = 104448;
    public final static short ERROR_VFS_CUSTOM_ERROR_FLAG = (short)2048;
    public final static short ERROR_VFS_ERROR_FLAG = (short)1024;


    public final static void raiseVFSAdapterError(int reason, String path)
    {
        String[] message = new String[1];

        ArrayHelper.initStringArray(message, 0);
        message[0] = "";
        // The text is the fixed prefix with path appended, and reason is passed to the exception
        // as both its first and last argument.
        ArrayHelper.concat("File system operation failed with error %d. Requested path is ", path, message);
        throw new EElVFSAdapterError(reason, message[0], reason);
    }

    public final static void raiseVFSAdapterErrorEx(TElCustomFileSystemAdapter adapter, int reason, String path)
    {
        // A null adapter or an empty failure message takes this plain branch, giving the same text
        // as raiseVFSAdapterError.
        if (adapter == null || (SBStrUtils.stringIsEmpty(adapter.getOpenFileFailureMessage())))
        {
            String[] message = new String[1];

            ArrayHelper.initStringArray(message, 0);
            message[0] = "";
            ArrayHelper.concat("File system operation failed with error %d. Requested path is ", path, message);
            throw new EElVFSAdapterError(reason, message[0], reason);
        }
        else
        {
            String[] message = new String[1];

            ArrayHelper.initStringArray(message, 0);
            message[0] = "";

            String[] details = new String[1];

            ArrayHelper.initStringArray(details, 0);
            details[0] = "";

            String[] parts = new String[4];

            ArrayHelper.initStringArray(parts, 0);
            parts[0] = path;
            parts[1] = "\r\n";
            parts[2] = "Original error message: ";
            parts[3] = adapter.getOpenFileFailureMessage();
            // Joins the four parts; for example path "/a" and message "denied" give "/a", a CRLF,
            // then "Original error message: denied", all appended after the fixed prefix.
            ArrayHelper.concatAll(details, parts);
            ArrayHelper.concat("File system operation failed with error %d. Requested path is ", details[0], message);
            throw new EElVFSAdapterError(reason, message[0], reason);
        }
    }
}
