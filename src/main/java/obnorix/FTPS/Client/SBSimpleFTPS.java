/*
 * Shared constants and helpers for an FTPS client: error codes split into control-channel,
 * communication and file-system ranges, byte values for option flags and enumerations, tables of
 * accepted reply codes per command, and parsers for Unix-style and Windows-style directory listing
 * lines. The static initializer fills the description tables, reply-code tables, AUTH parameters
 * and month abbreviations, then calls internalInitialize, which registers each description group
 * with SBErrors under its code range. Each parser splits one listing line with a
 * TElStringTokenizer into a TElStringList, turns the columns into dates, size, type and name on a
 * TElFTPFileInfo, and returns whether the line was understood. G_TickCounter is a shared counter
 * raised by tickCounter.
 */
package obnorix.FTPS.Client;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

/**
 * Only static members are declared, so the class holds no per-instance state and every caller sees
 * the same tables.
 */
public final class SBSimpleFTPS
{
    /**
     * Each range starts one above a base built from this facility: channel codes at 114688 + 1 =
     * 114689, communication codes at 114688 + 1024 + 1 = 115713, file-system codes at 114688 +
     * 2048 + 1 = 116737.
     */
    public static final int ERROR_FACILITY_FTPS = 114688;
    public static final short ERROR_COMM_OPERATION_BASE = 1024;
    public static final short ERROR_FS_OPERATION_BASE = 2048;
    /**
     * FIRST and LAST are inclusive, so the channel range covers two codes, 114689 and 114690,
     * matching the two entries of ChanErrorConstDescriptions.
     */
    public static final int SB_FTPS_ERROR_CHAN_FIRST = 114689;
    public static final int SB_FTPS_ERROR_CHAN_LAST = 114690;
    public static final int SB_FTPS_ERROR_COMM_FIRST = 115713;
    /**
     * LAST is FIRST + 1, so the range covers two codes and matches the length of
     * CommErrorConstDescriptions.
     */
    public static final int SB_FTPS_ERROR_COMM_LAST = SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST + 1;
    public static final int SB_FTPS_ERROR_FS_FIRST = 116737;
    /**
     * LAST is FIRST + 4, which gives five codes and matches the length of
     * FsErrorConstDescriptions. Adding a code means widening this range and that array together.
     */
    public static final int SB_FTPS_ERROR_FS_LAST = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 4;
    /**
     * Subtracting a code's range FIRST gives its index in the matching description array. For
     * example, CONTROL_CHANNEL_NO_DATA minus CHAN_FIRST is 1.
     */
    public static final int SB_FTPS_ERROR_CONTROL_CHANNEL_HANGUP = SBSimpleFTPS.SB_FTPS_ERROR_CHAN_FIRST + 0;
    public static final int SB_FTPS_ERROR_CONTROL_CHANNEL_NO_DATA = SBSimpleFTPS.SB_FTPS_ERROR_CHAN_FIRST + 1;
    public static final int SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE = SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST + 0;
    public static final int SB_FTPS_ERROR_INVALID_REPLY = SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST + 1;
    public static final int SB_FTPS_ERROR_LOCAL_SOURCE_NOT_FILE = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 0;
    public static final int SB_FTPS_ERROR_LOCAL_TARGET_NOT_FILE = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 1;
    public static final int SB_FTPS_ERROR_RESUME_OFFSET_TOO_LARGE = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 2;
    public static final int SB_FTPS_ERROR_OPERATION_CRITERIA_NOT_MET = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 3;
    public static final int SB_FTPS_ERROR_TIMES_NOT_SET = SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST + 4;
    /**
     * Message texts. The ones with %d or %s are format templates that expect a number or a string
     * argument.
     */
    static final String SConnError = "Connection failed";
    static final String STimeout = "Timeout occured";
    static final String SUnacceptedReply = "Unaccepted server reply code %d";
    static final String SSocketError = "Socket error %d";
    static final String SUnknownEncoding = "Unknown code page";
    static final String SNotAnFTPClientObject = "The passed parameter is not a valid TElSimpleFTPSClient object";
    static final String SFailedToWriteFileAttributes = "Failed to write file attributes due to error %d";
    static final String SConnAlreadyEstablished = "FTPS Connection already established";
    static final String SUnacceptedReplyCodeCmd = "Unaccepted server reply code %d to command %s";
    static final String SCntlChannelStoppedResponding = "Server stopped responding on control channel (transfer succeeded)";
    static final String SCntlError = "Control channel transfer error %d";
    static final String SDataError = "Data channel transfer error %d";
    static final String SErrorSSLEstablish = "Error occured while enabling SSL/TLS on command channel";
    static final String SErrorSSLNegotiation = "Server cannot perform SSL/TLS negotiation";
    static final String STimeoutSSLEstablish = "Timeout occured while enabling SSL/TLS on command channel";
    static final String SErrorSSLData = "Error occured while establishing SSL/TLS data connection";
    static final String STimeoutSSLData = "Timeout occured while establishing SSL/TLS data connection";
    static final String SDataConnError = "Can't establish data connection due to error %d";
    static final String SDataConnWrongResponseError = "Can't establish data connection due to unexpected response code %d";
    static final String SConnNotPresent = "FTPS Connection not present";
    static final String SFailedToParseFileListingEntry = "Failed to parse file listing entry (unsupported listing format?)";
    static final String SLocalSourceNotFile = "Source entry exists and is not a file - can not read";
    static final String SLocalTargetNotFile = "Destination entry (\"%s\") exists and is not a file - can not override";
    static final String SResumeOffsetTooLarge = "Resume offset (%d) is too large";
    static final String SMultiElementOperationCancelledIntl = "Multi-element operation cancelled (internal)";
    static final String SInvalidReply = "Invalid server reply";
    static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
    static final String SInvalidExtendedPassiveAddr = "Invalid extended passive address";
    static final String SModeZError = "Unsupported MODE Z parameter";
    static final String SModeZContextError = "Uninitialized ZLib context";
    static final String SServerDoesNotSupportRequestedDCProtMode = "Server does not support requested data channel protection mode";
    static final String SInternalBufferSizeExceeded = "The size of internal buffer has been exceeded";
    /**
     * The lengths must equal LAST - FIRST + 1 of each range (2, 2 and 5), because registerErrors
     * hands the whole array to SBErrors for that range.
     */
    static AnsiString[] ChanErrorConstDescriptions = new AnsiString[2];
    static AnsiString[] CommErrorConstDescriptions = new AnsiString[2];
    static AnsiString[] FsErrorConstDescriptions = new AnsiString[5];
    public static final byte ptNone = 0;
    public static final byte ptUserSite = 1;
    public static final byte ptSite = 2;
    public static final byte ptOpen = 3;
    public static final byte ptUserPass = 4;
    public static final byte ptTransparent = 5;


    /**
     * acAuthTLS to acAuthTLSC run 1 to 4, in the same order as the four AuthCmdParams entries TLS,
     * SSL, TLS-P and TLS-C.
     */
    public static final byte acAuto = 0;
    public static final byte acAuthTLS = 1;
    public static final byte acAuthSSL = 2;
    public static final byte acAuthTLSP = 3;
    public static final byte acAuthTLSC = 4;


    /**
     * Each flag is a distinct power of two from 1 to 32, so several can be combined in one byte
     * with bitwise OR and tested with AND.
     */
    public static final byte foCCCSiteWorkaround = 1;
    public static final byte foSyncDataChannel = 2;
    public static final byte foSmartSSLSetup = 4;
    public static final byte foStreamingASCIIMode = 8;
    public static final byte foPreallocateStorage = 16;
    public static final byte foTLSLayerKeepAlives = 32;



    public static final byte ttASCII = 0;
    public static final byte ttBinary = 1;



    public static final byte fefUnknown = 0;
    public static final byte fefUnix = 1;
    public static final byte fefWindows = 2;
    public static final byte fefMLSD = 3;



    public static final byte fetUnknown = 0;
    public static final byte fetDirectory = 1;
    public static final byte fetFile = 2;
    public static final byte fetSymlink = 3;
    public static final byte fetSpecial = 4;
    public static final byte fetCurrentDirectory = 5;
    public static final byte fetParentDirectory = 6;



    /**
     * fsPlain/fsDisconnected share 0 and fsEncrypted/fsConnected share 1, so these constants form
     * separate value sets that can't be told apart by value alone.
     */
    public static final byte fsPlain = 0;
    public static final byte fsEncrypted = 1;
    public static final byte fsLoggedIn = 2;
    public static final byte fsConnected = 1;
    public static final byte fsDisconnected = 0;



    public static final byte cmCRC = 0;
    public static final byte cmMD5 = 1;
    public static final byte cmSHA1 = 2;
    static final byte ZLibBinRatio = 32;
    static final short ZLibTextLength = 1024;
    /**
     * Each array length is fixed here and must equal the count passed to unpackShorts for it in
     * the static initializer.
     */
    static short[] AuthAccCodes = new short[2];
    static short[] MKDAccCodes = new short[2];
    static short[] RMDAccCodes = new short[1];
    static short[] RNTOAccCodes = new short[1];
    static short[] RNFRAccCodes = new short[1];
    static short[] ReinAccCodes = new short[2];
    static short[] OKAccCodes = new short[2];
    static short[] CccAccCodes = new short[1];
    static short[] ModeZAccCodes = new short[3];
    static short[] DeleAccCodes = new short[2];
    static short[] PwdAccCodes = new short[2];
    static short[] SystAccCodes = new short[1];
    static short[] AborAccCodes = new short[2];
    static short[] AcctAccCodes = new short[2];
    static short[] CwdAccCodes = new short[3];
    static short[] CDUpAccCodes = new short[2];
    static short[] SMNTAccCodes = new short[2];
    static short[] ListAccCodes = new short[2];
    static short[] PasvAccCodes = new short[1];
    static short[] RestAccCodes = new short[1];
    static short[] RetrAccCodes = new short[2];
    static short[] TransAccCodes = new short[2];
    static short[] FeatAccCodes = new short[5];
    static short[] SizeAccCodes = new short[5];
    static short[] PbszAccCodes = new short[2];
    static short[] MDTMAccCodes = new short[1];
    static short[] MLSTAccCodes = new short[2];
    static short[] CheckSumAccCodes = new short[1];
    static short[] DirExistsAccCodes = new short[4];
    static short[] EPasvAccCodes = new short[1];
    static short[] ActiveModeFailCodes = new short[9];
    static short[] AnyAccCodes = new short[1];
    /**
     * AuthCmdParams gets four texts, and MonthAbbr gets the twelve three-letter English month
     * names that parseUnixFileListEntry matches, in calendar order.
     */
    static String[] AuthCmdParams = new String[4];
    static String[] MonthAbbr = new String[12];
    /**
     * Starts at 0 and is raised only by tickCounter; the static initializer sets it to 0 again.
     */
    static long G_TickCounter = 0L;
    static int tickCounterMax = 16;

    private static final void SBSIMPLEFTPS_$$_finalize_implicit()
    {
    }

    /**
     * resizeArray turns an empty array into a new two-element one, and each AnsiString description
     * is then converted into it with asString. Every call returns a fresh array.
     */
    public static final String[] getChanErrorDescriptions()
    {
        String[] empty = new String[0];
        ArrayHelper.initStrings(empty, 0);
        String[] sized = new String[2];
        ArrayHelper.initStrings(sized, 0);
        String[] result = (String[]) ArrayHelper.resizeArray(empty, sized, false, true);
        // The bound is length - 1, or -1 when result is null, so a null result skips the loop and
        // null is returned.
        for (int i = 0, stop = (result != null ? result.length : 0) - 1; i <= stop; i++)
        {
            result[i] = ArrayHelper.asString(ChanErrorConstDescriptions[i]);
        } //for

        return result;
    }

    /**
     * Same steps as getChanErrorDescriptions, for the two communication-error descriptions.
     */
    public static final String[] getCommErrorDescriptions()
    {
        String[] empty = new String[0];
        ArrayHelper.initStrings(empty, 0);
        String[] sized = new String[2];
        ArrayHelper.initStrings(sized, 0);
        String[] result = (String[]) ArrayHelper.resizeArray(empty, sized, false, true);
        for (int i = 0, stop = (result != null ? result.length : 0) - 1; i <= stop; i++)
        {
            result[i] = ArrayHelper.asString(CommErrorConstDescriptions[i]);
        } //for

        return result;
    }

    /**
     * Checks the three characters at zero-based indexes start - 1, start and start + 1 for the r,
     * w, x pattern, where each may also be '-'. The caller must make sure perms has at least start
     * + 2 characters, or charAt throws.
     */
    public static final boolean isUnixPermissionGroup(String perms, int start)
    {
        return (perms.charAt(start - 1) == 'r' || perms.charAt(start - 1) == '-') &&
            (perms.charAt(start) == 'w' || perms.charAt(start) == '-') &&
            (perms.charAt(start + 1) == 'x' || perms.charAt(start + 1) == '-');
    }

    /**
     * Null strings and strings shorter than ten characters return false before any indexing. The
     * groups at 2, 5 and 8 test indexes 1-3, 4-6 and 7-9, and index 0 (the type character) is not
     * checked. For example, "-rw-r--r--" gives true and "total 12" gives false.
     */
    public static final boolean isUnixPermissions(String perms)
    {
        return (perms != null) && (perms.length() >= 10) &&
            isUnixPermissionGroup(perms, 2) && isUnixPermissionGroup(perms, 5) &&
            isUnixPermissionGroup(perms, 8);
    }

    /**
     * Same steps for the five file-system descriptions. The loop runs over indexes 0 to 4.
     */
    public static final String[] getFsErrorDescriptions()
    {
        String[] empty = new String[0];
        ArrayHelper.initStrings(empty, 0);
        String[] sized = new String[5];
        ArrayHelper.initStrings(sized, 0);
        String[] result = (String[]) ArrayHelper.resizeArray(empty, sized, false, true);
        for (int i = 0, stop = (result != null ? result.length : 0) - 1; i <= stop; i++)
        {
            result[i] = ArrayHelper.asString(FsErrorConstDescriptions[i]);
        } //for

        return result;
    }

    /**
     * Date.getYear counts years from 1900, so 1900 is added back. The year comes from the default
     * local time zone.
     */
    public static final int getCurrentYear()
    {
        Date res = new Date();
        return (res.getYear() + 1900);
    }

    /**
     * Runs the channel, communication and file-system groups in turn: it reads the descriptions,
     * registers them for the inclusive code range, then puts the array in a one-element holder and
     * passes it to SBUtils.releaseArray. It runs during class initialization through
     * internalInitialize.
     */
    public static final void registerErrors()
    {
        ArrayHelper.initStrings(new String[0], 0);
        String[] chanErrors = getChanErrorDescriptions();
        SBErrors.registerErrors(chanErrors, SBSimpleFTPS.SB_FTPS_ERROR_CHAN_FIRST, SBSimpleFTPS.SB_FTPS_ERROR_CHAN_LAST);
        String[][] chanRef = new String[1][];
        ArrayHelper.initStringArrays(chanRef, 0);
        chanRef[0] = chanErrors;
        SBUtils.releaseArray(chanRef);
        String[] commErrors = getCommErrorDescriptions();
        SBErrors.registerErrors(commErrors, SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST, SBSimpleFTPS.SB_FTPS_ERROR_COMM_LAST);
        String[][] commRef = new String[1][];
        ArrayHelper.initStringArrays(commRef, 0);
        commRef[0] = commErrors;
        SBUtils.releaseArray(commRef);
        String[] fsErrors = getFsErrorDescriptions();
        SBErrors.registerErrors(fsErrors, SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST, SBSimpleFTPS.SB_FTPS_ERROR_FS_LAST);
        String[][] fsRef = new String[1][];
        ArrayHelper.initStringArrays(fsRef, 0);
        fsRef[0] = fsErrors;
        SBUtils.releaseArray(fsRef);
    }

    /**
     * Columns are expected as permissions, links, owner, group, size, month, day, year-or-time and
     * name. For example, "-rw-r--r-- 1 u g 1024 Mar 5 12:30 notes.txt" gives a file of size 1024,
     * dated 5 March of a guessed year at 12:30, named notes.txt. Empty input returns false before
     * info is touched.
     */
    public static final boolean parseUnixFileListEntry(String entry, TElFTPFileInfo info)
    {
        boolean result = false;
        if (SBStrUtils.stringIsEmpty(entry))
        {
            return false;
        }

        // Every field is reset first so a reused info object carries nothing over from an earlier
        // entry, even when parsing later fails.
        info.setCreationDate(SBDateUtils.emptyDateTime());
        info.setModificationDate(SBDateUtils.emptyDateTime());
        info.setAccessDate(SBDateUtils.emptyDateTime());
        info.setName("");
        info.setSize(0L);
        info.setFileType(SBSimpleFTPS.fetUnknown);
        info.setEntryFormat(SBSimpleFTPS.fefUnix);
        info.setRawData(entry);
        // the first character of the permissions column tells the entry type
        switch (entry.charAt(0))
        {
            case '-':
                info.setFileType(SBSimpleFTPS.fetFile);
                break;

            case 'd':
                info.setFileType(SBSimpleFTPS.fetDirectory);
                break;

            case 'l':
                info.setFileType(SBSimpleFTPS.fetSymlink);
                break;

            // In ls output these letters mark block devices, character devices, pipes and sockets,
            // which are all mapped to the special type.
            case 'b':
            case 'c':
            case 'p':
            case 's':
                info.setFileType(SBSimpleFTPS.fetSpecial);
                break;

            default:
                info.setFileType(SBSimpleFTPS.fetUnknown);
                break;
        }
        // Tab and space are delimiters and empty tokens are skipped, so a run of spaces between
        // columns counts as one separator.
        TElStringTokenizer tokens = new TElStringTokenizer();
        try
        {
            tokens.setSourceString(entry);
            tokens.setReturnEmptyTokens(false);
            tokens.setDelimiters("\t ");
            TElStringList items = new TElStringList();
            try
            {
                String token = SBStrUtils.EmptyString;
                boolean gotRest = false;
                try
                {
                    int itemIndex = -1;
                    while (true)
                    {
                        itemIndex++;
                        // The one-element array works as an out parameter: getNext writes the
                        // token into it, and token is read back from it.
                        String[] tokenRef = new String[] {token};
                        boolean hasNext = tokens.getNext(tokenRef);
                        token = tokenRef[0];
                        if (hasNext)
                        {
                            items.add(token);
                        }
                        else
                        {
                            break;
                        }

                        // Indexes 0 to 7 are read as single tokens. Once index 7 is stored, the
                        // loop falls through to take the remainder, so a name with spaces such as
                        // "my file.txt" stays whole.
                        if (itemIndex < 7)
                        {
                            continue;
                        }

                        // everything after the eighth column is the name
                        tokenRef = new String[] {token};
                        gotRest = tokens.getRest(tokenRef);
                        token = tokenRef[0];
                        if (gotRest)
                        {
                            // Only leading whitespace is trimmed, so the name starts at its first
                            // character and keeps any spaces inside or at the end.
                            items.add(SBStrUtils.stringTrimStart(token));
                        }

                        break;
                    } //for
                }
                finally
                {
                    // Runs whether the loop breaks normally or getNext throws.
                    SBUtils.releaseString(new String[] {token});
                }

                // Both an untaken rest (the line ended by the eighth column) and fewer than nine
                // items mean there is no name. For example, "total 24" yields two items and
                // returns false.
                if (!gotRest || items.getCount() < 9)
                {
                    return false;
                }

                try
                {
                    // A size column that is not numeric makes strToInt64 throw, and the catch
                    // decides what happens next.
                    info.setSize(SBStrUtils.strToInt64(items.getString(4)));
                }
                catch (Exception e)
                {
                    // When the handler returns true, rethrow$ throws the original exception
                    // unchanged. Otherwise the entry is rejected with false, and info keeps only
                    // its type and reset values.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    {
                        throw rethrow$(e);
                    }
                    return false;
                }

                // 1-based month number, 0 when the abbreviation is unknown
                int month = 0;
                // Compares column 5 with each abbreviation from January onward. "Mar" stops at
                // month 3, and a text matching none of the twelve ends with month 0.
                while (true)
                {
                    month++;
                    if (SBStrUtils.compareStr(SBSimpleFTPS.MonthAbbr[month - 1], items.getString(5)) == 0)
                    {
                        break;
                    }
                    else if (month >= 12)
                    {
                        month = 0;
                        break;
                    }
                } //for

                // strToIntDef gives 0 for text that isn't a number, and a day of 0 later skips
                // setting the dates.
                int day = SBStrUtils.strToIntDef(items.getString(6), 0);
                // Column 7 holds either a year or a time such as "12:30". A time is not a plain
                // integer, so it parses as 0 and selects the branch below.
                int yearOrHour = SBStrUtils.strToIntDef(items.getString(7), 0);
                // recent entries show the time of day instead of the year
                boolean noYear = (yearOrHour <= 0);
                int hour = 0;
                int minute = 0;
                if (yearOrHour == 0)
                {
                    // The current year is only a first guess; the noYear adjustment below may move
                    // it by one.
                    yearOrHour = SBSimpleFTPS.getCurrentYear();
                    // The text before the separator becomes the hour and the text after it the
                    // minute. A separator found below position 1 leaves both at 0.
                    int sep = SBStrUtils.stringIndexOf(items.getString(7), ':');
                    if (sep >= 1)
                    {
                        hour = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(items.getString(7), 1, sep - 1), 0) & 0xffff;
                        minute = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(items.getString(7), sep + 1), 0) & 0xffff;
                    }
                }

                // The name is stored before the date check, so it stays set even when the result
                // below comes from the permissions test.
                info.setName(items.getString(8));
                // java.util.Date takes the year minus 1900 and a zero-based month, so "Mar 5
                // 12:30" becomes new Date(year - 1900, 2, 5, 12, 30, 0) in local time.
                if ((month > 0) && (day > 0))
                {
                    Date res = new Date(yearOrHour - 1900, month - 1, day, hour, minute, 0);
                    // An entry without a year gets the current year, which can be off by one. If
                    // the date lies 183 days or more ahead of now, a year is subtracted; for
                    // example, "Dec 20" read in early January would otherwise be about eleven
                    // months ahead. If it lies within 183 days ahead but 183 days or more behind
                    // now, a year is added.
                    if (noYear)
                    {
                        if (res.compareTo(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeNow(), 183)) < 0)
                        {
                            if (res.compareTo(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeNow(), -(183))) <= 0)
                            {
                                res = SBDateUtils.dateTimeAddYears(res, 1);
                            }
                        }
                        else
                        {
                            res = SBDateUtils.dateTimeAddYears(res, -(1));
                        }
                    }

                    // The access date mirrors the modification date. The creation date stays empty
                    // because the listing gives no such value.
                    info.setModificationDate(res);
                    info.setAccessDate(res);
                    result = true;
                }
                else
                {
                    // Without a usable month and day, the entry still counts as parsed when column
                    // 0 has a valid nine-character permission pattern.
                    result = SBSimpleFTPS.isUnixPermissions(items.getString(0));
                }
            } //finally
            finally
            {
                // The holder array lets freeAndNil work on the reference. The local is then read
                // back from the holder.
                Object[] acquiredResources = new Object[] { items };
                SBUtils.freeAndNil(acquiredResources);
                items = (TElStringList) (acquiredResources[0]);
            }
        } //finally
        finally
        {
            Object[] acquiredResources = new Object[] { tokens };
            SBUtils.freeAndNil(acquiredResources);
            tokens = (TElStringTokenizer) (acquiredResources[0]);
        }

        return result;
    }

    /**
     * Columns are expected as date, time, size or "<DIR>", and name. Unlike the Unix parser, only
     * the format and raw data are set before parsing, so every other field of info keeps its
     * earlier value when this returns false.
     */
    public static final boolean parseWindowsFileListEntry(String entry, TElFTPFileInfo info)
    {
        boolean result = false;
        if (entry == null || entry.length() == 0)
        {
            return false;
        }

        info.setEntryFormat(SBSimpleFTPS.fefWindows);
        info.setRawData(entry);
        TElStringTokenizer tokens = new TElStringTokenizer();
        try
        {
            tokens.setReturnEmptyTokens(false);
            tokens.setDelimiters("\t ");
            tokens.setSourceString(entry);
            TElStringList items = new TElStringList();
            try
            {
                String token = SBStrUtils.EmptyString;
                boolean gotRest = false;
                try
                {
                    // 16-bit counter, wraps to 0 on the first step
                    int itemIndex = 65535;
                    while (true)
                    {
                        itemIndex = (itemIndex + 1) & 65535;
                        String[] tokenRef = new String[] {token};
                        boolean hasNext = tokens.getNext(tokenRef);
                        token = tokenRef[0];
                        if (hasNext)
                        {
                            items.add(token);
                        }
                        else
                        {
                            break;
                        }

                        // Indexes 0 to 2 are read as single tokens. After the third one, the rest
                        // of the line is taken as the name, spaces included.
                        if (itemIndex < 2)
                        {
                            continue;
                        }

                        // date, time and size come first; the rest of the line is the name
                        tokenRef = new String[] {token};
                        gotRest = tokens.getRest(tokenRef);
                        token = tokenRef[0];
                        if (gotRest)
                        {
                            items.add(SBStrUtils.stringTrimStart(token));
                        }

                        break;
                    } //for
                }
                finally
                {
                    SBUtils.releaseString(new String[] {token});
                }

                // All four parts are required: date, time, size-or-dir marker and name.
                if (!gotRest || items.getCount() < 4)
                {
                    return false;
                }

                int day; int month; int year; // those are compound parts of the Date field.
                // The same tokenizer is reused with new delimiters and a new source to split the
                // date column on '-' or '.'. The list returned by getAll is freed in the finally
                // that follows.
                tokens.setDelimiters("-.");
                tokens.setSourceString(items.getString(0));
                TElStringList dateItems = tokens.getAll();
                try
                {
                    // Exactly three date parts are accepted. Anything else returns false, and the
                    // finally still frees the list.
                    if (dateItems.getCount() == 3)
                    {
                        month = SBStrUtils.strToIntDef(dateItems.getString(0), 0) & 0xffff;
                        day = SBStrUtils.strToIntDef(dateItems.getString(1), 0) & 0xffff;
                        year = SBStrUtils.strToIntDef(dateItems.getString(2), 0) & 0xffff;
                        // A first number above 12 cannot be a month, so the order is read as day
                        // first and the two values are swapped. For example, "25-03-…" gives day
                        // 25 and month 3.
                        if (month > 12)
                        {
                            int temp = day;
                            day = month;
                            month = temp;
                        }

                    }
                    else
                    {
                        return false;
                    }

                } //finally
                finally
                {
                    Object[] acquiredResources = new Object[] { dateItems };
                    SBUtils.freeAndNil(acquiredResources);
                    dateItems = (TElStringList) (acquiredResources[0]);
                }

                // Two-digit years are widened: values below 50 get 2000 added, values 50 to 99 get
                // 1900 added, and values of 100 or more are kept.
                if (year >= 50 && year < 100)
                {
                    year = year + 1900;
                }
                else if (year < 50)
                {
                    year = year + 2000;
                }
                year = year & 0xffff;

                int hour; int minute;
                // The time column is split on ':' and must give exactly an hour and a minute part.
                tokens.setDelimiters(":");
                tokens.setSourceString(items.getString(1));
                dateItems = tokens.getAll();
                try
                {
                    if (dateItems.getCount() != 2)
                    {
                        return false;
                    }

                    hour = SBStrUtils.strToIntDef(dateItems.getString(0), 0) & 0xffff;
                    String minutePart = dateItems.getString(1);
                    try
                    {
                        // minutes may carry an AM/PM suffix
                        if ((minutePart != null) && (minutePart.length() > 2))
                        {
                            // The first two characters are the minutes and the third is the A or P
                            // marker. For example, 01:15PM becomes 13:15, 12:30PM stays 12, and
                            // 12:05AM becomes hour 0.
                            minute = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(dateItems.getString(1), 1, 2), 0) & 0xffff;
                            if ((dateItems.getString(1).charAt(2) == 'P') && (hour < 12))
                            {
                                hour = (hour + 12) & 0xffff;
                            }
                            else if ((dateItems.getString(1).charAt(2) == 'A') && (hour == 12))
                            {
                                hour = 0;
                            }

                        }
                        else
                        {
                            // With no suffix, the minute part is read as 24-hour time as it
                            // stands.
                            minute = SBStrUtils.strToIntDef(dateItems.getString(1), 0) & 0xffff;
                        }
                    }
                    finally
                    {
                        SBUtils.releaseString(new String[] {minutePart});
                    }
                } //finally
                finally
                {
                    Object[] acquiredResources = new Object[] { dateItems };
                    SBUtils.freeAndNil(acquiredResources);
                    dateItems = (TElStringList) (acquiredResources[0]);
                }

                // Month, day and year must all be positive. Otherwise result stays false and info
                // gets no date, type, size or name from this entry.
                if ((month > 0) && (day > 0) && (year > 0))
                {
                    info.setModificationDate(new Date(year - 1900, month - 1, day, hour, minute, 0));
                    info.setAccessDate(info.getModificationDate());
                    // The marker is compared in lower case, so "<DIR>" and "<dir>" both mark a
                    // directory, whose size is set to 0. Any other text is read as the file size
                    // by strMixToInt64.
                    if (SBStrUtils.stringToLower(items.getString(2)).equals("<dir>"))
                    {
                        info.setFileType(SBSimpleFTPS.fetDirectory);
                        info.setSize(0L);
                    }
                    else
                    {
                        info.setFileType(SBSimpleFTPS.fetFile);
                        info.setSize(SBStrUtils.strMixToInt64(items.getString(2)));
                    }

                    info.setName(items.getString(3));
                    result = true;
                }
            } //finally
            finally
            {
                Object[] acquiredResources = new Object[] { items };
                SBUtils.freeAndNil(acquiredResources);
                items = (TElStringList) (acquiredResources[0]);
            }
        } //finally
        finally
        {
            Object[] acquiredResources = new Object[] { tokens };
            SBUtils.freeAndNil(acquiredResources);
            tokens = (TElStringTokenizer) (acquiredResources[0]);
        }

        return result;
    }

    /**
     * Adds one to the shared counter. Only the static initializer sets it back to 0.
     */
    public static final void tickCounter()
    {
        G_TickCounter++;
    }

    /**
     * Order matters: the description arrays are filled before internalInitialize runs at the end,
     * because registerErrors reads them. Each reply-code table is unpacked into an array whose
     * length was fixed at its declaration.
     */
    static
    {
        ArrayHelper.initArray(ChanErrorConstDescriptions, 0);
        ArrayHelper.initArray(CommErrorConstDescriptions, 0);
        ArrayHelper.initArray(FsErrorConstDescriptions, 0);
        ArrayHelper.initStrings(AuthCmdParams, 0);
        ArrayHelper.initStrings(MonthAbbr, 0);

        // Each index is the error code minus its range FIRST, which keeps the descriptions in the
        // same order as the codes.
        ChanErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_CONTROL_CHANNEL_HANGUP - SBSimpleFTPS.SB_FTPS_ERROR_CHAN_FIRST] = AnsiString.fromString("Server stopped responding on control channel (transfer succeeded)");
        ChanErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_CONTROL_CHANNEL_NO_DATA - SBSimpleFTPS.SB_FTPS_ERROR_CHAN_FIRST] = AnsiString.fromString("No data is being transferred via control channel.");
        CommErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE - SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST] = AnsiString.fromString("Unaccepted reply code. Such codes may be sent by servers when data connection closure was initiated on the client side.");
        CommErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY - SBSimpleFTPS.SB_FTPS_ERROR_COMM_FIRST] = AnsiString.fromString(SInvalidReply);
        FsErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_LOCAL_SOURCE_NOT_FILE - SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST] = AnsiString.fromString(SLocalSourceNotFile);
        FsErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_LOCAL_TARGET_NOT_FILE - SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST] = AnsiString.fromString("Destination entry exists and it is not a file - can not override");
        FsErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_RESUME_OFFSET_TOO_LARGE - SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST] = AnsiString.fromString("Impossible to resume data transfer (because resume offset is too large)");
        FsErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_OPERATION_CRITERIA_NOT_MET - SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST] = AnsiString.fromString("The criteria for the requested operation is not met.");
        FsErrorConstDescriptions[SBSimpleFTPS.SB_FTPS_ERROR_TIMES_NOT_SET - SBSimpleFTPS.SB_FTPS_ERROR_FS_FIRST] = AnsiString.fromString("The criteria for the requested operation is not met.");

        // Each call unpacks a packed string into one reply-code array. The count argument equals
        // that array's declared length.
        ArrayHelper.unpackShorts("\u00ea\u014e", AuthAccCodes, 2);
        ArrayHelper.unpackShorts("\u0101\u00fa", MKDAccCodes, 2);
        ArrayHelper.unpackShorts("\u00fa", RMDAccCodes, 1);
        ArrayHelper.unpackShorts("\u00fa", RNTOAccCodes, 1);
        ArrayHelper.unpackShorts("\u015e", RNFRAccCodes, 1);
        ArrayHelper.unpackShorts("x\u00dc", ReinAccCodes, 2);
        ArrayHelper.unpackShorts("\u00c8\u00dc", OKAccCodes, 2);
        ArrayHelper.unpackShorts("\u00c8", CccAccCodes, 1);
        ArrayHelper.unpackShorts("\u00c8\u01f8\u01f5", ModeZAccCodes, 3);
        ArrayHelper.unpackShorts("\u00c8\u00fa", DeleAccCodes, 2);
        ArrayHelper.unpackShorts("\u0101\u00e6", PwdAccCodes, 2);
        ArrayHelper.unpackShorts("\u00d7", SystAccCodes, 1);
        ArrayHelper.unpackShorts("\u00e1\u00e2", AborAccCodes, 2);
        ArrayHelper.unpackShorts("\u00e6\u00ca", AcctAccCodes, 2);
        ArrayHelper.unpackShorts("\u00fa\u00e6\u00c8", CwdAccCodes, 3);
        ArrayHelper.unpackShorts("\u00c8\u00fa", CDUpAccCodes, 2);
        ArrayHelper.unpackShorts("\u00ca\u00fa", SMNTAccCodes, 2);
        ArrayHelper.unpackShorts("}\u0096", ListAccCodes, 2);
        ArrayHelper.unpackShorts("\u00e3", PasvAccCodes, 1);
        ArrayHelper.unpackShorts("\u015e", RestAccCodes, 1);
        ArrayHelper.unpackShorts("}\u0096", RetrAccCodes, 2);
        ArrayHelper.unpackShorts("\u00e2\u00fa", TransAccCodes, 2);
        ArrayHelper.unpackShorts("\u00d3\u00dd\u01f4\u01f6\u0226", FeatAccCodes, 5);
        ArrayHelper.unpackShorts("\u00c8\u00d5\u01f4\u01f5\u0226", SizeAccCodes, 5);
        ArrayHelper.unpackShorts("\u00c8\u00eb", PbszAccCodes, 2);
        ArrayHelper.unpackShorts("\u00d5", MDTMAccCodes, 1);
        ArrayHelper.unpackShorts("\u00fa\u0226", MLSTAccCodes, 2);
        ArrayHelper.unpackShorts("\u00fa", CheckSumAccCodes, 1);
        ArrayHelper.unpackShorts("\u00fa\u01f4\u01f5\u0226", DirExistsAccCodes, 4);
        ArrayHelper.unpackShorts("\u00e5", EPasvAccCodes, 1);
        ArrayHelper.unpackShorts("\u01a9\u01aa\u01c3\u01c2\u01f4\u01f5\u01f6\u01a5\u0212", ActiveModeFailCodes, 9);
        ArrayHelper.unpackShorts("\u03e7", AnyAccCodes, 1);

        // These four entries line up with acAuthTLS to acAuthTLSC, which are numbered 1 to 4.
        AuthCmdParams[0] = "TLS";
        AuthCmdParams[1] = "SSL";
        AuthCmdParams[2] = "TLS-P";
        AuthCmdParams[3] = "TLS-C";

        G_TickCounter = 0L;
        tickCounterMax = 16;
        MonthAbbr[0] = "Jan";
        MonthAbbr[1] = "Feb";
        MonthAbbr[2] = "Mar";
        MonthAbbr[3] = "Apr";
        MonthAbbr[4] = "May";
        MonthAbbr[5] = "Jun";
        MonthAbbr[6] = "Jul";
        MonthAbbr[7] = "Aug";
        MonthAbbr[8] = "Sep";
        MonthAbbr[9] = "Oct";
        MonthAbbr[10] = "Nov";
        MonthAbbr[11] = "Dec";
        // This call stays last so that error registration sees fully filled description arrays.
        SBSimpleFTPS.internalInitialize();
    }

    /**
     * Registers this class's error descriptions. It is called once from the static initializer
     * when the class loads.
     */
    public static final void internalInitialize()
    {
        registerErrors();
    }

    /**
     * The unchecked cast to the type parameter T lets any Throwable, including a checked one, be
     * thrown without being declared. Callers write "throw rethrow$(e)", so the call site reads as
     * a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
