/*
 * Provides static helpers and constants for WebDAV, CalDAV and CardDAV code: error codes and
 * messages, conversions between protocol text and depth, lock-scope and privilege values, URL path
 * handling, percent-encoding, date formatting and random hex strings. Class loading runs the
 * static initializer, which fills the property names, the lock-entry XML, the hex alphabet and
 * three message tables. Only then does it call internalInitialize, so registerErrors hands the
 * filled tables to SBErrors. Most string helpers use the SBStrUtils convention of 1-based
 * positions, so a stringIndexOf result of 1 means a match at the start. Privileges travel as one
 * short bit mask, split and named by privilegesArray, privilegeToStr and strToPrivilege.
 */
package obnorix.DAV;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBErrors;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Every member is static. Callers use the class name directly, and the first use runs the static
 * initializer at the end, which registers the error messages.
 */
public final class SBWebDAVCommon
{
    /**
     * Each group's error codes are this base plus a group flag plus an index starting at 1: 176128
     * + 2048 + 1 = 178177 (SB_WEBDAV_ERROR_FIRST), 176128 + 2304 + 1 = 178433 (client) and 176128
     * + 2560 + 1 = 178689 (server).
     */
    public static final int ERROR_FACILITY_WEBDAV = 176128;
	public static final short ERROR_WEBDAV_ERROR_FLAG = 2048;
	public static final short ERROR_WEBDAVCLI_ERROR_FLAG = 2304;
	public static final short ERROR_WEBDAVSRV_ERROR_FLAG = 2560;
	public static final short SB_WEBDAV_IF_HEADER_MAX_RESOURCES = 256;
	public static final byte SB_WEBDAV_ETAG_LEN = 20;
	public static final byte SB_WEBDAV_LOCK_INFINITE_TIMEOUT = 0;
	public static final byte SB_WEBDAV_LOCK_TOKEN_LEN = 32;
	/**
	 * strToPrivilege compares against literal copies of the "DAV:" and CalDAV namespace values
	 * rather than these constants, so changing a constant here does not change what it accepts.
	 */
	public static final String SB_CALDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:caldav";
	public static final String SB_CARDDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:carddav";
	public static final String SB_MS_DEFAULT_PROPERTY_NAMESPACE = "urn:schemas-microsoft-com:";
	public static final String SB_WEBDAV_DEFAULT_PROPERTY_NAMESPACE = "DAV:";
	public static final byte SB_WEBDAV_ACL_PROPERTY_FIRST = 1;
	public static final byte SB_WEBDAV_ACL_PROPERTY_LAST = 12;
	/**
	 * The wdpc values are distinct single bits (1, 2, 4, then 8 through 1024 below, and 2048), so
	 * several privileges can be OR-ed into one short mask. privilegesArray tests each bit with
	 * (privs & flag) == flag.
	 */
	public static final byte wdpcRead = 1;
	public static final byte wdpcWrite = 2;
	public static final byte wdpcAll = 4;
	/**
	 * 2048 is the value strToPrivilege returns for the CalDAV read-free-busy privilege;
	 * privilegesArray and privilegeToStr do not handle it.
	 */
	public static final short wdpcCalReadFreeBusy = 2048;
	public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_FIRST = 1;
	public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_LAST = 3;
	/**
	 * The range 1..10 holds ten values, the same count as the WebDAVStandardProperties entries
	 * filled in the static initializer.
	 */
	public static final byte SB_WEBDAV_PROPERTY_FIRST = 1;
	public static final byte SB_WEBDAV_PROPERTY_LAST = 10;
	public static final byte SB_WEBDAV_PROTECTED_PROPERTY_FIRST = 1;
	public static final byte SB_WEBDAV_PROTECTED_PROPERTY_LAST = 19;
	/**
	 * Each FIRST/LAST pair bounds a contiguous code range that registerErrors passes to SBErrors.
	 * LAST - FIRST + 1 must equal the size of the matching description table, here 178179 - 178177
	 * + 1 = 3.
	 */
	public static final int SB_WEBDAV_ERROR_FIRST = 178177;
	public static final int SB_WEBDAV_ERROR_INVALID_XML = 178177;
	public static final int SB_WEBDAV_ERROR_INVALID_LOCKS_XML = 178178;
	public static final int SB_WEBDAV_ERROR_INTERNAL = 178179;
	public static final int SB_WEBDAV_ERROR_LAST = 178179;
	/**
	 * Nine client codes, 178433 through 178441, map by offset onto CliErrorDescriptions[0..8].
	 */
	public static final int SB_WEBDAV_CLIENT_ERROR_FIRST = 178433;
	public static final int SB_WEBDAV_CLIENT_ERROR_COLLECTION_EXPECTED = 178433;
	public static final int SB_WEBDAV_CLIENT_ERROR_DOCUMENT_EXPECTED = 178434;
	public static final int SB_WEBDAV_CLIENT_ERROR_HTTPSWEBDAVCLIENT = 178435;
	public static final int SB_WEBDAV_CLIENT_ERROR_STATUSCODE = 178436;
	public static final int SB_WEBDAV_CLIENT_ERROR_NO_FILESIZE = 178437;
	public static final int SB_WEBDAV_CLIENT_ERROR_OFFSET_TOO_LARGE = 178438;
	public static final int SB_WEBDAV_CLIENT_ERROR_PRECONDITION_FAILED = 178439;
	public static final int SB_WEBDAV_CLIENT_ERROR_PROTECTED_OR_INHERITED_ACE = 178440;
	public static final int SB_WEBDAV_CLIENT_ERROR_HTTP_ERROR = 178441;
	public static final int SB_WEBDAV_CLIENT_ERROR_LAST = 178441;
	/**
	 * Six server codes, 178689 through 178694; strToDepth and strToScope throw the first two of
	 * them.
	 */
	public static final int SB_WEBDAV_SERVER_ERROR_FIRST = 178689;
	public static final int SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH = 178689;
	public static final int SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE = 178690;
	public static final int SB_WEBDAV_SERVER_ERROR_INVALID_TIMEOUT = 178691;
	public static final int SB_WEBDAV_PRECOND_ERROR_SUPPORTED_COLLATION = 178692;
	public static final int SB_WEBDAV_SERVER_ERROR_RESOUCE_EXISTS_OR_PROTECTED = 178693;
	public static final int SB_WEBDAV_SERVER_ERROR_FILESYSTEM = 178694;
	public static final int SB_WEBDAV_SERVER_ERROR_LAST = 178694;
	/**
	 * These message strings are used by exceptions thrown directly, while the registered tables
	 * hold their own copies. The two strings containing %s or %d are format templates, whereas
	 * table entries such as "File system error" carry no placeholder.
	 */
	public static final String SInternalError = "Internal error";
	public static final String SInvalidXML = "Invalid XML structure";
	public static final String SInvalidLocksXML = "Invalid serialized XML structure";
	public static final String SCollectionExpected = "Collection object or URL is expected as a parameter";
	public static final String SDocumentExpected = "Document object or URL is expected as a parameter";
	public static final String SFSAdapterNotSet = "FileSystemAdapter property is not set";
	public static final String SFSAdapterEventsNotSet = "FileSystemAdapter events are not set";
	public static final String SInvalidMethodParameters = "Invalid method parameters";
	public static final String SGroupNotFound = "Group name not found";
	public static final String SUsernameNotFound = "Username not found";
	public static final String SInvalidDepthParameter = "Invalid depth parameter";
	public static final String SInvalidScopeParameter = "Invalid scope parameter";
	public static final String SInvalidTimeout = "Invalid timeout";
	public static final String SPreconditionError = "Precondition error";
	public static final String SResourceAlreadyExistsOrProtected = "Resource already exists or is protected";
	public static final String SFileSystemError = "File system error: %s";
	public static final String SHttpError = "HTTP error";
	public static final String SErrorStatusCode = "Status code error: %s";
	public static final String SNotAllPropertyHandlersSet = "Not all WebDAV property handlers set";
	public static final String SNotAllPropertiesSet = "Not all standard WebDAV property classes set";
	public static final String SDocsAndMetaRootError = "Both documents and metadata folders should be set and should not be equal";
	public static final String SVCardContentType = "text/vcard";
	public static final String SWrongFileSize = "Can not read file size";
	public static final String SResumeOffsetTooLarge = "Resume offset %d is too large";
	public static final String SWrongMetadataFile = "Wrong metadata file content";
	public static String[] WebDAVStandardProperties;
    /**
     * Alphabet for generateRandomStr, set to the sixteen uppercase hex digits in the static
     * initializer. Its length is the modulus that turns a random byte into an index.
     */
    static String randomChars;
    /**
     * Message tables indexed by code minus the group's FIRST code. They are kept as AnsiString and
     * converted to String only by the get*ErrorDescriptions methods.
     */
    static AnsiString[] ErrorDescriptions;
    static AnsiString[] CliErrorDescriptions;
    static AnsiString[] SrvErrorDescriptions;
    /**
     * The remaining privilege bits: each doubles the previous one, so every flag has its own bit
     * in the short mask.
     */
    public static short wdpcWriteProps = 8;
    public static short wdpcWriteContent = 16;
    public static short wdpcWriteACL = 32;
    public static short wdpcBind = 64;
    public static short wdpcUnbind = 128;
    public static short wdpcReadACL = 256;
    public static short wdpcReadCurrUserPrivilegeSet = 512;
    public static short wdpcUnlock = 1024;
    /**
     * Set in the static initializer to lockentry XML fragments whose lockscope elements use the
     * same words that scopeToStr produces and strToScope accepts.
     */
    public static String SB_WEBDAV_SUPPORT_EXCLUSIVE_LOCKS_XML;
    public static String SB_WEBDAV_SUPPORT_SHARED_LOCKS_XML;

    /**
     * Returns len characters, each picked from randomChars by one random byte; for example, len 32
     * gives a 32-character string of 0-9 and A-F.
     */
    public static final String generateRandomStr(final int len) {
        byte[] tab = new byte[0];
        String result = SBStrUtils.EmptyString;
        // Grows the empty buffer to exactly len bytes. With len 0 the buffer stays empty,
        // lastIndex is -1 and the empty string is returned.
        tab = (byte[]) ArrayHelper.resizeArray(tab, new byte[len], false, true);
        try {
            // Fills all len bytes before any are read, so every index the loop visits holds
            // generated data.
            SBRandom.sbRndGenerate(tab, len);
            final int lastIndex = len - 1;
            if (lastIndex >= 0) {
                int index = -1;
                // This is a counted loop over 0..lastIndex: break step leaves only the labeled
                // block so the do-while repeats, and the plain break after the last index ends the
                // loop. The same shape recurs in later methods.
                do {
                    step:
                    {
                        ++index;
                        String current = result;
                        final String chars = SBWebDAVCommon.randomChars;
                        // map each random byte onto a hex digit
                        final char symbol = chars.charAt((tab[index] & 0xff) % (chars != null ? chars.length() : 0));
                        current += String.valueOf(symbol);
                        result = current;
                        if (lastIndex > index) {
                            break step;
                        }
                        break;
                    }
                }
                while (true);
            }
        } finally {
            // The buffer goes to SBUtils.releaseArray in finally, so it is handed back whether
            // generation succeeds or throws.
            byte[][] releaseList = new byte[1][];
            ArrayHelper.initByteArrays(releaseList, 0);
            releaseList[0] = tab;
            SBUtils.releaseArray(((byte[][]) releaseList));
        }
        return result;
    }

    /**
     * Accepts exactly "0" or "1", or "infinity" in any letter case; s must not be null because
     * s.equals is called on it. Anything else throws EElWebDAVError with code 178689,
     * SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH. Every string depthToStr produces, including
     * "Infinity", parses back to the same value.
     */
    public static final TSBWebDAVDepth strToDepth(final String s) {
        TSBWebDAVDepth result = TSBWebDAVDepth.wddZero;
        if (s.equals("0")) {
            result = TSBWebDAVDepth.wddZero;
        } else {
            if (s.equals("1")) {
                result = TSBWebDAVDepth.wddOne;
            } else {
                if (SBStrUtils.lowerCase(s).equals("infinity")) {
                    result = TSBWebDAVDepth.wddInfinity;
                } else {
                    throw new EElWebDAVError(178689, "Invalid depth parameter");
                }
            }
        }
        return result;
    }

    /**
     * Accepts "exclusive" or "shared", bare or as an empty element such as "<shared/>", in any
     * letter case. Other spellings, such as one with a space before the slash, throw with code
     * 178690, SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE.
     */
    public static final TSBWebDAVLockScope strToScope(final String s) {
        TSBWebDAVLockScope result = TSBWebDAVLockScope.wlsExclusive;
        if (SBStrUtils.lowerCase(s).equals("exclusive")) {
            result = TSBWebDAVLockScope.wlsExclusive;
        } else {
            if (SBStrUtils.lowerCase(s).equals("<exclusive/>")) {
                result = TSBWebDAVLockScope.wlsExclusive;
            } else {
                if (SBStrUtils.lowerCase(s).equals("shared")) {
                    result = TSBWebDAVLockScope.wlsShared;
                } else {
                    if (SBStrUtils.lowerCase(s).equals("<shared/>")) {
                        result = TSBWebDAVLockScope.wlsShared;
                    } else {
                        throw new EElWebDAVError(178690, "Invalid scope parameter");
                    }
                }
            }
        }
        return result;
    }

    // FromChar and ToChar are 1-based and inclusive
    public static final String substring(final String s, final int FromChar, final int ToChar) {
        String result = "";
        // Trace of substring("abcdef", 2, 4): position runs 2, 3, 4 and appends charAt(1..3),
        // giving "bcd". When ToChar is below FromChar the loop never runs and "" is returned.
        if (ToChar >= FromChar) {
            int position = FromChar - 1;
            do {
                step:
                {
                    ++position;
                    String current = result;
                    current += String.valueOf(s.charAt(position - 1));
                    result = current;
                    if (ToChar > position) {
                        break step;
                    }
                    break;
                }
            }
            while (true);
        }
        return result;
    }

    /**
     * Appends one '/' unless s is null, empty, exactly "/" or already ends with '/'. So "/a"
     * becomes "/a/", while "/a/" and "" come back unchanged.
     */
    public static final String urlAddPostfixSlash(final String s) {
        String result = s;
        if ((s != null) && (s.length() > 0)) {
            if (!s.equals("/")) {
                if ('/' != s.charAt(s.length() - 1)) {
                    result += "/";
                }
            }
        }
        return result;
    }

    /**
     * Prefix counterpart of urlAddPostfixSlash: "a/b" becomes "/a/b", while null, "" and strings
     * already starting with '/' are returned as given.
     */
    public static final String urlAddPrefixSlash(final String s) {
        String result = s;
        if ((s != null) && (s.length() > 0)) {
            if (!s.equals("/")) {
                if ('/' != s.charAt(0)) {
                    result = "/" + result;
                }
            }
        }
        return result;
    }

    /**
     * True when childUrl lies at or below baseUrl. Both sides first get a trailing slash so the
     * prefix test matches whole segments: base "/a" and child "/a/b" become "/a/" and "/a/b/",
     * which match at position 1, while child "/ab" becomes "/ab/" and fails. Equal paths such as
     * "/a" and "/a/" also count, and a null or empty side stands for "/".
     */
    public static final boolean urlChild(final String baseUrl, final String childUrl) {
        String slashedBase;
        String slashedChild;
        if ((baseUrl == null) || (baseUrl.length() == 0)) slashedBase = "/"; else slashedBase = SBWebDAVCommon.urlAddPostfixSlash(baseUrl);
        if ((childUrl == null) || (childUrl.length() == 0)) slashedChild = "/"; else slashedChild = SBWebDAVCommon.urlAddPostfixSlash(childUrl);
        if ((SBWebDAVCommon.collectionURL(slashedBase)) && (!(SBWebDAVCommon.collectionURL(slashedChild))) && (!slashedChild.equals("/"))) {
            slashedChild += "/";
        }
        // The result is read as 1-based, so only a match at the first character counts; a base
        // found later inside the child, as in "/x/a/b/" against "/a/", gives false.
        return SBStrUtils.stringIndexOf(slashedChild, slashedBase) == 1;
    }

    /**
     * Compares two paths exactly, but treats a missing trailing slash as equal to a present one:
     * "/a" and "/a/" are equal because the side without the slash gets one appended. Null or empty
     * input stands for "/".
     */
    public static final boolean urlComparePaths(final String path1, final String path2) {
        String slashedPath1;
        String slashedPath2;
        if ((path1 == null) || (path1.length() == 0)) slashedPath1 = "/"; else slashedPath1 = path1;
        if ((path2 == null) || (path2.length() == 0)) slashedPath2 = "/"; else slashedPath2 = path2;
        if ((SBWebDAVCommon.collectionURL(slashedPath1)) && (!(SBWebDAVCommon.collectionURL(slashedPath2))) && (!slashedPath2.equals("/"))) {
            slashedPath2 += "/";
        } else {
            if ((SBWebDAVCommon.collectionURL(slashedPath2)) && (!(SBWebDAVCommon.collectionURL(slashedPath1))) && (!slashedPath1.equals("/"))) {
                slashedPath1 += "/";
            }
        }
        return slashedPath1.equals(slashedPath2);
    }

    /**
     * Shorthand for urlEncodeEx(url, false), which does not carry the fragment over.
     */
    public static final String urlEncodeEx(final String url) {
        return urlEncodeEx(url, false);
    }

    /**
     * Removes a single trailing '/', so "/a/" becomes "/a" and "/a//" becomes "/a/". "/" itself is
     * kept so the root never turns into an empty string.
     */
    public static final String urlRemoveSlash(final String s) {
        String result = s;
        if ((s != null) && (s.length() > 0)) {
            if (!s.equals("/")) {
                if ('/' == s.charAt(s.length() - 1)) {
                    // stringRemove(s, length, 1) deletes one character at the 1-based last
                    // position.
                    result = SBStrUtils.stringRemove(s, s.length(), 1);
                }
            }
        }
        return result;
    }

    /**
     * A null, empty or '/'-leading value is treated as a bare path and encoded whole. A full URL
     * is split by SBStrUtils.parseURL and only its path is encoded. composeURL then rebuilds it
     * from protocol, credentials, host and port with an empty fragment and query, so the query is
     * never kept.
     */
    public static final String urlEncodeEx(final String url, final boolean isNonASCIIEncodingEnabled) {
        if ((url == null) || (url.length() <= 0) || ('/' == url.charAt(0))) {
            return SBWebDAVCommon.urlEncodeEx_(url);
        } else {
            String[] protocol = {""};
            String[] username = {""};
            String[] password = {""};
            String[] domain = {""};
            short[] port = {(short) 0};
            String[] path = {""};
            String[] fragment = {""};
            String[] query = {""};
            SBStrUtils.parseURL(url, true, protocol, username, password, domain, port, path, fragment, query);
            // Masking with 0xffff reads the short port as unsigned, so ports above 32767 keep
            // their value until it is cast back to short for composeURL.
            int portValue = port[0] & 0xffff;
            String pathValue = path[0];
            // With non-ASCII encoding enabled, the fragment is appended to the path after '#'
            // before encoding, so it travels inside the encoded path rather than as a separate
            // part.
            if ((isNonASCIIEncodingEnabled) && (fragment[0] != null) && (fragment[0].length() > 0)) {
                String[] joined = {""};
                ArrayHelper.concatAll(joined, new String[] {pathValue, "#", fragment[0]});
                pathValue = joined[0];
            }
            return SBStrUtils.composeURL(protocol[0], username[0], password[0], domain[0], (short) portValue, SBWebDAVCommon.urlEncodeEx_(pathValue), "", "");
        }
    }

    private static final void finalizeImplicit() {
    }

    /**
     * Parses CalDAV basic format by fixed 1-based positions: year 1-4, month 5-6, day 7-8 and,
     * when a 'T' is present, hour 10-11, minute 12-13 and second 14-15, as in YYYYMMDDTHHMMSS with
     * an optional sixteenth character. Input shorter than 8, a timed value not 15 or 16 long, or
     * any non-numeric field returns SBDateUtils.emptyDateTime instead of throwing.
     */
    public static final Date calDAVTimeToDateTime(final String aValue) {
        Date result = SBDateUtils.emptyDateTime();
        int[] y = new int[1];
        int[] mn = new int[1];
        int[] d = new int[1];
        int[] h = new int[1];
        int[] min = new int[1];
        int[] sec = new int[1];
        int microSec = 0;
        if ((aValue == null) || (aValue.length() < 8)) {
            return result;
        } else {
            String sYear = SBStrUtils.stringSubstring(aValue, 1, 4);
            String sMonth = SBStrUtils.stringSubstring(aValue, 5, 2);
            String sDay = SBStrUtils.stringSubstring(aValue, 7, 2);
            // A 'T' anywhere in the value selects the timed branch; its position is not checked,
            // and only the fixed offsets are read.
            if (SBStrUtils.stringIndexOf(aValue, 'T') >= 1) {
                // Length 15 is YYYYMMDDTHHMMSS, and 16 allows one trailing character, which is
                // tested below for 'Z'.
                if ((aValue.length() < 15) || (aValue.length() > 16)) return result;
                String sHour = SBStrUtils.stringSubstring(aValue, 10, 2);
                String sMin = SBStrUtils.stringSubstring(aValue, 12, 2);
                String sSec = SBStrUtils.stringSubstring(aValue, 14, 2);
                if (SBStrUtils.tryStrToInt(sYear, y) && SBStrUtils.tryStrToInt(sMonth, mn) && SBStrUtils.tryStrToInt(sDay, d)
                        && SBStrUtils.tryStrToInt(sHour, h) && SBStrUtils.tryStrToInt(sMin, min) && SBStrUtils.tryStrToInt(sSec, sec)) {
                    result = SBDateUtils.sbEncodeDateTime(y[0], mn[0], d[0], h[0], min[0], sec[0], microSec);
                    // Only a value without a trailing 'Z' goes through localTimeToUTCTime; with it
                    // the fields are already UTC and are kept as given.
                    if (aValue.charAt(aValue.length() - 1) != 'Z') {
                        result = SBDateUtils.localTimeToUTCTime(result);
                    }
                }
            } else {
                // Date-only input reads just the first eight characters and sets the time to
                // midnight. Characters after the eighth are ignored, and no time zone conversion
                // is applied.
                if (SBStrUtils.tryStrToInt(sYear, y) && SBStrUtils.tryStrToInt(sMonth, mn) && SBStrUtils.tryStrToInt(sDay, d)) {
                    result = SBDateUtils.sbEncodeDateTime(y[0], mn[0], d[0], 0, 0, 0, microSec);
                }
            }
        }
        return result;
    }

    /**
     * True when "200 OK" appears anywhere in the status text, such as a status line ending in "200
     * OK". Any other status, including "207 Multi-Status", returns false.
     */
    public static final boolean checkStatusCode(final String statusCode) {
        return SBStrUtils.stringIndexOf(statusCode, "200 OK") >= 1;
    }

    /**
     * A URL counts as a collection exactly when its last character is '/'; null and "" are not
     * collections.
     */
    public static final boolean collectionURL(final String url) {
        return (url != null) && (url.length() > 0) && ('/' == url.charAt((url != null ? url.length() : 0) - 1));
    }

    /**
     * Builds YYYYMMDDTHHMMSSZ from the Date getters. getYear counts from 1900 and getMonth from 0,
     * hence the +1900 and +1. The year is zero-padded to four digits and every other field to two,
     * so month 3 becomes "03".
     */
    public static final String dateTimeToCalDAV(final Date aValue) {
        int y = aValue.getYear() + 1900 & 0xffff;
        int mn = aValue.getMonth() + 1 & 0xffff;
        int d = aValue.getDate() & 0xffff;
        String sDate = SBStrUtils.intToStr(y);
        String sMonth = SBStrUtils.intToStr(mn);
        String sDay = SBStrUtils.intToStr(d);
        while ((sDate == null) || (sDate.length() < 4)) {
            String[] padded = {sDate};
            ArrayHelper.concat("0", sDate, padded);
            sDate = padded[0];
        }
        if ((sMonth != null) && (sMonth.length() == 1)) {
            String[] padded = {sMonth};
            ArrayHelper.concat("0", sMonth, padded);
            sMonth = padded[0];
        }
        if ((sDay != null) && (sDay.length() == 1)) {
            String[] padded = {sDay};
            ArrayHelper.concat("0", sDay, padded);
            sDay = padded[0];
        }
        String[] joined = {""};
        ArrayHelper.concatAll(joined, new String[] {sDate, sMonth, sDay});
        sDate = joined[0];
        int s = aValue.getSeconds() & 0xffff;
        // Date.getSeconds can report up to 61, so the field is clamped to 59 to keep it a normal
        // two-digit seconds value.
        if (s > 59) s = 59;
        String sHour = SBStrUtils.intToStr(aValue.getHours());
        String sMin = SBStrUtils.intToStr(aValue.getMinutes());
        String sSec = SBStrUtils.intToStr(s);
        if ((sHour != null) && (sHour.length() == 1)) {
            String[] padded = {sHour};
            ArrayHelper.concat("0", sHour, padded);
            sHour = padded[0];
        }
        if ((sMin != null) && (sMin.length() == 1)) {
            String[] padded = {sMin};
            ArrayHelper.concat("0", sMin, padded);
            sMin = padded[0];
        }
        if ((sSec != null) && (sSec.length() == 1)) {
            String[] padded = {sSec};
            ArrayHelper.concat("0", sSec, padded);
            sSec = padded[0];
        }
        String[] result = {sDate};
        // The output joins the date, "T", hour, minute, second and a literal "Z", the same
        // trailing 'Z' that calDAVTimeToDateTime checks for.
        ArrayHelper.concatAll(result, new String[] {sDate, "T", sHour, sMin, sSec, "Z"});
        return result[0];
    }

    /**
     * Delegates to SBXMLUtils for the XML dateTime form; isoTimeToDateTime performs the reverse
     * conversion.
     */
    public static final String dateTimeToISOTime(final Date aDateTime) {
        return SBXMLUtils.dateTimeToXMLString(aDateTime);
    }

    /**
     * Maps ordinals 0, 1 and 2 to "0", "1" and "Infinity"; any other ordinal leaves "" rather than
     * throwing.
     */
    public static final String depthToStr(final TSBWebDAVDepth depth) {
        String result = "";
        TSBWebDAVDepth depthValue = depth;
        if (!((depthValue.fpcOrdinal() < 0) || (depthValue.fpcOrdinal() > 2))) {
            step:
            do {
                switch (depthValue.fpcOrdinal()) {
                    case 0:
                        result = "0";
                        break step;
                    case 1:
                        result = "1";
                        break step;
                    case 2:
                        result = "Infinity";
                        break step;
                    default:
                        break step;
                }
            }
            while (true);
        }
        return result;
    }

    /**
     * Converts the nine client messages to Strings. The fixed size 9 equals 178441 - 178433 + 1
     * and must match both CliErrorDescriptions and the range registerErrors registers.
     */
    public static final String[] getCliErrorDescriptions() {
        String[] result = new String[0];
        result = (String[]) ArrayHelper.resizeArray(result, new String[9], false, true);
        final int count = (result != null ? result.length : 0);
        if (count > 0) {
            for (int index = 0; index < count; index += 1) {
                result[index] = ArrayHelper.ansiToString(SBWebDAVCommon.CliErrorDescriptions[index]);
            }
        }
        return result;
    }

    /**
     * Same conversion for the three general messages, sized as 178179 - 178177 + 1.
     */
    public static final String[] getErrorDescriptions() {
        String[] result = new String[0];
        result = (String[]) ArrayHelper.resizeArray(result, new String[3], false, true);
        final int count = (result != null ? result.length : 0);
        if (count > 0) {
            for (int index = 0; index < count; index += 1) {
                result[index] = ArrayHelper.ansiToString(SBWebDAVCommon.ErrorDescriptions[index]);
            }
        }
        return result;
    }

    /**
     * Same conversion for the six server messages, sized as 178694 - 178689 + 1.
     */
    public static final String[] getSrvErrorDescriptions() {
        String[] result = new String[0];
        result = (String[]) ArrayHelper.resizeArray(result, new String[6], false, true);
        final int count = (result != null ? result.length : 0);
        if (count > 0) {
            for (int index = 0; index < count; index += 1) {
                result[index] = ArrayHelper.ansiToString(SBWebDAVCommon.SrvErrorDescriptions[index]);
            }
        }
        return result;
    }

    /**
     * Called from the end of the static initializer, after every description table has been
     * filled.
     */
    public static final void internalInitialize() {
        registerErrors();
    }

    public static final Date isoTimeToDateTime(final String s) {
        return SBXMLUtils.xmlStringToDateTime(s);
    }

    /**
     * Uses the largest millisecond count a Date can hold as an open-ended upper bound.
     */
    public static final Date maxDateTime() {
        Date result = new Date(Long.MAX_VALUE);
        return result;
    }

    /**
     * Names exactly one privilege flag. Any other value, including a combined mask such as 3 for
     * read plus write, throws EElWebDAVError with SInternalError.
     */
    public static final String privilegeToStr(final short p) {
        String result = "";
        if (SBWebDAVCommon.wdpcWriteProps == p) {
            result = "write-properties";
        } else {
            if (SBWebDAVCommon.wdpcWriteContent == p) {
                result = "write-content";
            } else {
                if (SBWebDAVCommon.wdpcWriteACL == p) {
                    result = "write-acl";
                } else {
                    if (SBWebDAVCommon.wdpcBind == p) {
                        result = "bind";
                    } else {
                        if (SBWebDAVCommon.wdpcUnbind == p) {
                            result = "unbind";
                        } else {
                            if (SBWebDAVCommon.wdpcReadACL == p) {
                                result = "read-acl";
                            } else {
                                if (SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet == p) {
                                    result = "read-current-user-privilege-set";
                                } else {
                                    if (SBWebDAVCommon.wdpcUnlock == p) {
                                        result = "unlock";
                                    } else {
                                        if (SBWebDAVCommon.wdpcRead == p) {
                                            result = "read";
                                        } else {
                                            if (SBWebDAVCommon.wdpcWrite == p) {
                                                result = "write";
                                            } else {
                                                if (SBWebDAVCommon.wdpcAll == p) {
                                                    result = "all";
                                                } else {
                                                    throw new EElWebDAVError(SBWebDAVCommon.SInternalError);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits a mask into single flags by the three switches: the webDAV group checks read, write
     * and unlock; the read group checks read-acl and read-current-user-privilege-set; the write
     * group checks write-properties, write-content, write-acl, bind and unbind. Order follows
     * these checks, not bit value: privs 265 (1 | 8 | 256) with all groups on gives [1, 256, 8].
     * Bits 4 and 2048 are never emitted.
     */
    public static final short[] privilegesArray(final short privs, final boolean webDAVPrivs, final boolean readPrivs, final boolean writePrivs) {
        // Ten slots cover the largest case of 3 + 2 + 5 flags, so count never exceeds the array;
        // the array is trimmed to count at the end.
        short[] result = (short[]) ArrayHelper.resizeArray(new short[0], new short[10], false, true);
        int count = 0;
        if (webDAVPrivs) {
            if ((short) (privs & SBWebDAVCommon.wdpcRead) == SBWebDAVCommon.wdpcRead) {
                result[count] = SBWebDAVCommon.wdpcRead;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcWrite) == SBWebDAVCommon.wdpcWrite) {
                result[count] = SBWebDAVCommon.wdpcWrite;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcUnlock) == SBWebDAVCommon.wdpcUnlock) {
                result[count] = SBWebDAVCommon.wdpcUnlock;
                count += 1;
            }
        }
        if (readPrivs) {
            if ((short) (privs & SBWebDAVCommon.wdpcReadACL) == SBWebDAVCommon.wdpcReadACL) {
                result[count] = SBWebDAVCommon.wdpcReadACL;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet) == SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet) {
                result[count] = SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet;
                count += 1;
            }
        }
        if (writePrivs) {
            if ((short) (privs & SBWebDAVCommon.wdpcWriteProps) == SBWebDAVCommon.wdpcWriteProps) {
                result[count] = SBWebDAVCommon.wdpcWriteProps;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcWriteContent) == SBWebDAVCommon.wdpcWriteContent) {
                result[count] = SBWebDAVCommon.wdpcWriteContent;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcWriteACL) == SBWebDAVCommon.wdpcWriteACL) {
                result[count] = SBWebDAVCommon.wdpcWriteACL;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcBind) == SBWebDAVCommon.wdpcBind) {
                result[count] = SBWebDAVCommon.wdpcBind;
                count += 1;
            }
            if ((short) (privs & SBWebDAVCommon.wdpcUnbind) == SBWebDAVCommon.wdpcUnbind) {
                result[count] = SBWebDAVCommon.wdpcUnbind;
                count += 1;
            }
        }
        result = (short[]) ArrayHelper.resizeArray(result, new short[count], false, true);
        return result;
    }

    /**
     * Registers each message table against its code range, then passes the temporary String array
     * to SBUtils.releaseArray. It runs during class initialization, so the tables must be filled
     * before internalInitialize is called.
     */
    public static final void registerErrors() {
        String[] errorDescriptions = getErrorDescriptions();
        // 178177 and 178179 equal SB_WEBDAV_ERROR_FIRST and LAST. The three ranges here must
        // change together with the constants and the table sizes.
        SBErrors.registerErrors(errorDescriptions, 178177, 178179);
        String[][] releaseList = new String[1][];
        ArrayHelper.initStringArrays(releaseList, 0);
        releaseList[0] = errorDescriptions;
        SBUtils.releaseArray(releaseList);
        String[] cliErrorDescriptions = getCliErrorDescriptions();
        SBErrors.registerErrors(cliErrorDescriptions, 178433, 178441);
        String[][] cliReleaseList = new String[1][];
        ArrayHelper.initStringArrays(cliReleaseList, 0);
        cliReleaseList[0] = cliErrorDescriptions;
        SBUtils.releaseArray(cliReleaseList);
        String[] srvErrorDescriptions = getSrvErrorDescriptions();
        SBErrors.registerErrors(srvErrorDescriptions, 178689, 178694);
        String[][] srvReleaseList = new String[1][];
        ArrayHelper.initStringArrays(srvReleaseList, 0);
        srvReleaseList[0] = srvErrorDescriptions;
        SBUtils.releaseArray(srvReleaseList);
    }

    /**
     * Maps ordinal 0 to "exclusive" and 1 to "shared", the bare forms strToScope accepts; other
     * ordinals give "".
     */
    public static final String scopeToStr(final TSBWebDAVLockScope scope) {
        String result = "";
        TSBWebDAVLockScope scopeValue = scope;
        if (!((scopeValue.fpcOrdinal() < 0) || (scopeValue.fpcOrdinal() > 1))) {
            step:
            do {
                switch (scopeValue.fpcOrdinal()) {
                    case 0:
                        result = "exclusive";
                        break step;
                    case 1:
                        result = "shared";
                        break step;
                    default:
                        break step;
                }
            }
            while (true);
        }
        return result;
    }

    /**
     * Returns the first child whose node type is 1, the DOM element type, skipping text and
     * comment children. Later element children are ignored, and null comes back when there is
     * none.
     */
    public static final TElXMLDOMElement singleChildElement(final TElXMLDOMNode node) {
        TElXMLDOMElement result = null;
        TElXMLDOMNode curNode = node.getFirstChild();
        while (curNode != null) {
            if ((curNode.getNodeType()) == 1) {
                result = (TElXMLDOMElement) curNode;
                break;
            }
            curNode = curNode.getNextSibling();
        }
        return result;
    }

    /**
     * Inverse of privilegeToStr for the DAV: namespace, plus read-free-busy in the CalDAV
     * namespace. The namespace and name must both match a listed pair. Anything else, including an
     * unrecognised namespace, throws EElWebDAVError with SInternalError, so callers that want to
     * skip unknown privileges must catch it.
     */
    public static final short strToPrivilege(final String ns, final String privilege) {
        short result = 0;
        if (SBStrUtils.stringEquals(ns, "DAV:")) {
            if (SBStrUtils.stringEquals(privilege, "write-properties")) {
                result = SBWebDAVCommon.wdpcWriteProps;
            } else {
                if (SBStrUtils.stringEquals(privilege, "write-content")) {
                    result = SBWebDAVCommon.wdpcWriteContent;
                } else {
                    if (SBStrUtils.stringEquals(privilege, "write-acl")) {
                        result = SBWebDAVCommon.wdpcWriteACL;
                    } else {
                        if (SBStrUtils.stringEquals(privilege, "bind")) {
                            result = SBWebDAVCommon.wdpcBind;
                        } else {
                            if (SBStrUtils.stringEquals(privilege, "unbind")) {
                                result = SBWebDAVCommon.wdpcUnbind;
                            } else {
                                if (SBStrUtils.stringEquals(privilege, "read-acl")) {
                                    result = SBWebDAVCommon.wdpcReadACL;
                                } else {
                                    if (SBStrUtils.stringEquals(privilege, "read-current-user-privilege-set")) {
                                        result = SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet;
                                    } else {
                                        if (SBStrUtils.stringEquals(privilege, "unlock")) {
                                            result = SBWebDAVCommon.wdpcUnlock;
                                        } else {
                                            if (SBStrUtils.stringEquals(privilege, "read")) {
                                                result = SBWebDAVCommon.wdpcRead;
                                            } else {
                                                if (SBStrUtils.stringEquals(privilege, "write")) {
                                                    result = SBWebDAVCommon.wdpcWrite;
                                                } else {
                                                    if (SBStrUtils.stringEquals(privilege, "all")) {
                                                        result = SBWebDAVCommon.wdpcAll;
                                                    } else {
                                                        throw new EElWebDAVError(SBWebDAVCommon.SInternalError);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (SBStrUtils.stringEquals(ns, "urn:ietf:params:xml:ns:caldav")) {
                if (SBStrUtils.stringEquals(privilege, "read-free-busy")) {
                    // 2048 is the same value as wdpcCalReadFreeBusy.
                    result = 2048;
                } else {
                    throw new EElWebDAVError(SBWebDAVCommon.SInternalError);
                }
            } else {
                throw new EElWebDAVError(SBWebDAVCommon.SInternalError);
            }
        }
        return result;
    }

    /**
     * Re-roots destURL from currentURL onto destBase, and destURL must start with currentURL or a
     * plain Exception is thrown. The prefix removed is currentURL without its trailing slash, so
     * the slash stays on the remainder. For example, currentURL "/src/", destBase "/dst/" and
     * destURL "/src/a/b" remove "/src", leave "/a/b" and give "/dst/a/b".
     */
    public static final String urlCalculateDestPath(final String currentURL, final String destBase, final String destURL) throws Exception {
        if (SBStrUtils.stringIndexOf(destURL, currentURL) != 1) throw new Exception(SBWebDAVCommon.SInternalError);
        String relDestURL = SBStrUtils.stringRemove(destURL, 1, ((!(SBWebDAVCommon.collectionURL(currentURL))) ? (currentURL != null ? currentURL.length() : 0) : (currentURL != null ? currentURL.length() : 0) - 1));
        String modDestBase = destBase;
        // A trailing slash on destBase is dropped because the remainder already starts with one,
        // which keeps the join from doubling the slash.
        if (SBWebDAVCommon.collectionURL(destBase)) {
            modDestBase = SBStrUtils.stringRemove(destBase, destBase != null ? destBase.length() : 0, 1);
        }
        String[] result = {""};
        ArrayHelper.concat(modDestBase, relDestURL, result);
        return result[0];
    }

    /**
     * Joins two URL parts with one slash at the seam: "/a" and "/b" become "/a/" and "b", giving
     * "/a/b". Only one leading slash is stripped from RightSide.
     */
    public static final String urlConcat(final String LeftSide, final String RightSide) {
        String urlBase = LeftSide;
        if (!(SBStrUtils.stringEndsWith(urlBase, "/"))) {
            String[] slashed = {urlBase};
            ArrayHelper.concat(urlBase, "/", slashed);
            urlBase = slashed[0];
        }
        String urlAddition = RightSide;
        // stringSubstring(x, 2) takes everything from the 1-based second character onward, which
        // drops the single leading '/'.
        if (SBStrUtils.stringStartsWith(urlAddition, "/")) urlAddition = SBStrUtils.stringSubstring(urlAddition, 2);
        String[] result = {""};
        ArrayHelper.concat(urlBase, urlAddition, result);
        return result[0];
    }

    /**
     * Percent-encodes the UTF-8 bytes of s, so a non-ASCII character gives one %XX per byte.
     */
    public static final String urlEncodeEx_(final String s) {
        String result = "";
        byte[] sUtf8 = new byte[0];
        try {
            sUtf8 = SBStrUtils.strToUTF8(s);
            final int lastIndex = (sUtf8 != null ? sUtf8.length : 0) - 1;
            result = "";
            if (lastIndex >= 0) {
                int index = -1;
                do {
                    step:
                    {
                        ++index;
                        int code = sUtf8[index] & 0xff;
                        // everything except unreserved characters and '/' is percent-encoded
                        if (((code < 65) || (code > 90)) && ((code < 97) || (code > 122)) && ((code < 48) || (code > 57)) && (code != 45) && (code != 46) && (code != 95) && (code != 126) && (code != 47)) {
                            String[] encoded = {result};
                            // intToHex with width 2, then upperCase, gives two uppercase digits: a
                            // space (32) becomes "%20" and '#' (35) becomes "%23".
                            ArrayHelper.concatAll(encoded, new String[] {result, "%", SBStrUtils.upperCase(SBUtils.intToHex(code, 2))});
                            result = encoded[0];
                        } else {
                            String[] encoded = {result};
                            ArrayHelper.concat(result, ArrayHelper.byteToStr((byte) code), encoded);
                            result = encoded[0];
                        }
                        if (lastIndex > index) {
                            break step;
                        }
                        break;
                    }
                }
                while (true);
            }
        } finally {
            // Released in finally, so the UTF-8 copy is handed back even if conversion or encoding
            // throws.
            byte[][] releaseList = new byte[1][];
            ArrayHelper.initByteArrays(releaseList, 0);
            releaseList[0] = sUtf8;
            SBUtils.releaseArray(((byte[][]) releaseList));
        }
        return result;
    }

    /**
     * Returns the text after the last '.': "/f/archive.tar.gz" gives "gz", and a name starting
     * with a dot such as ".profile" gives "profile". Without a dot the result is "".
     */
    public static final String urlExtractExtension(final String s) {
        String result = "";
        if ((s == null) || (s.length() == 0)) {
            result = "";
        } else {
            int position = (s != null ? s.length() : 0);
            if (position >= 1) {
                // scan backwards for the last '.', stopping at the first character
                int index = position + 1;
                do {
                    step:
                    {
                        --index;
                        if ('.' != s.charAt(index - 1)) {
                            if (index > 1) {
                                break step;
                            }
                        }
                        break;
                    }
                }
                while (true);
                // The loop also stops at index 1 without finding a dot, so that character is
                // tested again. A dot gives its 1-based position; otherwise position becomes the
                // length, and substring(s, length + 1, length) returns "".
                position = ('.' == s.charAt(index - 1)) ? index : s.length();
            }
            result = substring(s, position + 1, (s != null ? s.length() : 0));
        }
        return result;
    }

    /**
     * Removes the last path segment but keeps the slash before it, so "/a/b/" and "/a/b" both give
     * "/a/". s must be non-null and non-empty, since the character at its last index is read
     * before any length check.
     */
    public static final String urlExtractParent(final String s) {
        String result = s;
        int length = (s == null ? 0 : s.length());
        boolean endsWithSlash = '/' == s.charAt(length - 1);
        if (endsWithSlash) {
            result = SBStrUtils.stringRemove(result, length, 1);
            length -= 1;
        }
        int position = length;
        if (length >= 1) {
            // scan backwards for the last '/', stopping at the first character
            int index = length + 1;
            do {
                step:
                {
                    --index;
                    if ('/' != result.charAt(index - 1)) {
                        if (index > 1) {
                            break step;
                        }
                    }
                    break;
                }
            }
            while (true);
            position = index;
        }
        // Deletes length - position characters starting just after the slash at 1-based position;
        // for "/a/b", position 3 removes the one character "b".
        return SBStrUtils.stringRemove(result, position + 1, length - position);
    }

    /**
     * Returns s unchanged when it already starts with '/'. Otherwise it takes only the path part
     * from SBStrUtils.parseURL, leaving out scheme, host, port, query and fragment.
     */
    public static final String urlExtractPath(final String s) {
        String result = s;
        if ((s != null) && (s.length() > 0) && ('/' == s.charAt(0))) return result;
        String[] protocol = {""};
        String[] user = {""};
        String[] password = {""};
        String[] domain = {""};
        short[] port = {(short) 0};
        String[] path = {""};
        String[] fragment = {""};
        String[] query = {""};
        SBStrUtils.parseURL(s, true, protocol, user, password, domain, port, path, fragment, query);
        result = path[0];
        return result;
    }

    /**
     * Returns the last segment after dropping one trailing slash: "/a/b/" and "/a/b" both give
     * "b", and "/" gives "".
     */
    public static final String urlExtractResourceName(final String s) {
        String result = "";
        if ((s == null) || (s.length() == 0)) {
            result = "";
        } else {
            result = s;
            if ('/' == result.charAt((result != null ? result.length() : 0) - 1)) {
                result = SBStrUtils.stringRemove(result, result.length(), 1);
            }
            int position = (result != null ? result.length() : 0);
            if (position >= 1) {
                // scan backwards for the last '/', stopping at the first character
                int index = position + 1;
                do {
                    step:
                    {
                        --index;
                        if ('/' != result.charAt(index - 1)) {
                            if (index > 1) {
                                break step;
                            }
                        }
                        break;
                    }
                }
                while (true);
                position = index;
            }
            result = substring(result, position + 1, (result != null ? result.length() : 0));
        }
        return result;
    }

    /**
     * Replaces every backslash with '/', so "a\b\c" becomes "a/b/c". The scan reads the original s
     * while writes go to result, which works because each replacement keeps the length unchanged.
     */
    public static final String urlFixSlashes(final String s) {
        String result = s;
        int length = s == null ? 0 : s.length();
        if (length >= 1) {
            int index = -1;
            do {
                step:
                {
                    ++index;
                    if ('\\' == s.charAt(index)) {
                        // setChar takes a 1-based position, hence index + 1.
                        result = ArrayHelper.setChar(result, index + 1, '/');
                    }
                    if (length > index + 1) {
                        break step;
                    }
                    break;
                }
            }
            while (true);
        }
        return result;
    }

    /**
     * Formats through the SBDateUtils RFC 822 formatter and replaces the numeric "+0000" zone with
     * "GMT"; a string without "+0000" passes through unchanged.
     */
    public static final String win32DateTimeToStr(final Date aValue) {
        return SBStrUtils.stringReplace(SBDateUtils.universalDateTimeToRFC822DateTimeString(aValue), "+0000", "GMT");
    }

    static {
        // The sizes 10, 3, 9 and 6 must match the property count, the code ranges and the fixed
        // sizes in the get*ErrorDescriptions methods.
        WebDAVStandardProperties = new String[10];
        ArrayHelper.initStrings(WebDAVStandardProperties, 0);
        ErrorDescriptions = new AnsiString[3];
        ArrayHelper.initObjects(ErrorDescriptions, 0);
        CliErrorDescriptions = new AnsiString[9];
        ArrayHelper.initObjects(CliErrorDescriptions, 0);
        SrvErrorDescriptions = new AnsiString[6];
        ArrayHelper.initObjects(SrvErrorDescriptions, 0);
        SBWebDAVCommon.SB_WEBDAV_SUPPORT_EXCLUSIVE_LOCKS_XML = "<lockentry><lockscope><exclusive/></lockscope><locktype><write/></locktype></lockentry>";
        SBWebDAVCommon.SB_WEBDAV_SUPPORT_SHARED_LOCKS_XML = "<lockentry><lockscope><shared/></lockscope><locktype><write/></locktype></lockentry>";
        SBWebDAVCommon.randomChars = "0123456789ABCDEF";
        SBWebDAVCommon.WebDAVStandardProperties[0] = "creationdate";
        SBWebDAVCommon.WebDAVStandardProperties[1] = "displayname";
        SBWebDAVCommon.WebDAVStandardProperties[2] = "getcontentlanguage";
        SBWebDAVCommon.WebDAVStandardProperties[3] = "getcontentlength";
        SBWebDAVCommon.WebDAVStandardProperties[4] = "getcontenttype";
        SBWebDAVCommon.WebDAVStandardProperties[5] = "getetag";
        SBWebDAVCommon.WebDAVStandardProperties[6] = "getlastmodified";
        SBWebDAVCommon.WebDAVStandardProperties[7] = "lockdiscovery";
        SBWebDAVCommon.WebDAVStandardProperties[8] = "resourcetype";
        SBWebDAVCommon.WebDAVStandardProperties[9] = "supportedlock";
        // Table index is the code minus the group's FIRST code, so ErrorDescriptions[2] describes
        // 178179, SB_WEBDAV_ERROR_INTERNAL.
        SBWebDAVCommon.ErrorDescriptions[0] = AnsiString.fromString("Invalid XML structure");
        SBWebDAVCommon.ErrorDescriptions[1] = AnsiString.fromString("Invalid serialized XML structure");
        SBWebDAVCommon.ErrorDescriptions[2] = AnsiString.fromString("Internal error");
        // Entries must stay in code order; CliErrorDescriptions[8] describes 178441,
        // SB_WEBDAV_CLIENT_ERROR_HTTP_ERROR.
        SBWebDAVCommon.CliErrorDescriptions[0] = AnsiString.fromString("Collection object or URL is expected as a parameter");
        SBWebDAVCommon.CliErrorDescriptions[1] = AnsiString.fromString("Document object or URL is expected as a parameter");
        SBWebDAVCommon.CliErrorDescriptions[2] = null;
        SBWebDAVCommon.CliErrorDescriptions[3] = AnsiString.fromString("Status code error");
        SBWebDAVCommon.CliErrorDescriptions[4] = AnsiString.fromString("Can not read file size");
        SBWebDAVCommon.CliErrorDescriptions[5] = AnsiString.fromString("Resume offset is too large");
        SBWebDAVCommon.CliErrorDescriptions[6] = AnsiString.fromString("Precondition error");
        SBWebDAVCommon.CliErrorDescriptions[7] = AnsiString.fromString("Protected and inherited ACEs cannot be used in ACL change request");
        SBWebDAVCommon.CliErrorDescriptions[8] = AnsiString.fromString("HTTP error");
        // SrvErrorDescriptions[5] describes 178694, SB_WEBDAV_SERVER_ERROR_FILESYSTEM.
        SBWebDAVCommon.SrvErrorDescriptions[0] = AnsiString.fromString("Invalid depth parameter");
        SBWebDAVCommon.SrvErrorDescriptions[1] = AnsiString.fromString("Invalid scope parameter");
        SBWebDAVCommon.SrvErrorDescriptions[2] = AnsiString.fromString("Invalid timeout");
        SBWebDAVCommon.SrvErrorDescriptions[3] = AnsiString.fromString("Precondition error");
        SBWebDAVCommon.SrvErrorDescriptions[4] = AnsiString.fromString("Resource already exists or is protected");
        SBWebDAVCommon.SrvErrorDescriptions[5] = AnsiString.fromString("File system error");
        // This call must stay last: registration reads the tables filled above, and moving it
        // earlier would register unfilled entries.
        SBWebDAVCommon.internalInitialize();
    }
}
