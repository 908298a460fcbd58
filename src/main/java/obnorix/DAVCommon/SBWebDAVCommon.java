/*
 * Static helpers shared by the WebDAV, CalDAV and CardDAV code: numeric error codes with their
 * message texts, privilege bit flags, and conversions between protocol strings and depth,
 * lock-scope, privilege and date values. Most string conversions come in pairs
 * (strToDepth/depthToStr, strToScope/scopeToStr, strToPrivilege/privilegeToStr,
 * calDAVTimeToDateTime/dateTimeToCalDAV) whose outputs the opposite method accepts, and unknown
 * input makes the parsing side throw EElWebDAVError. The url* methods normalise and take apart
 * slash-separated resource paths, often building on collectionURL and substring. Character
 * positions passed to the SBStrUtils helpers here are 1-based. The recurring one-element String
 * arrays carry a result out of ArrayHelper.concat or concatAll, which leaves the joined text in
 * element 0.
 */
package obnorix.DAVCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBWebDAVCommon
{
  /**
   * Each error code is this facility base plus a category flag plus a small index, e.g.
   * SB_WEBDAV_ERROR_INVALID_XML = 0x2B000 + 0x800 + 1 = 0x2B801.
   */
  public static final int ERROR_FACILITY_WEBDAV = 0x2B000;
  public static final short ERROR_WEBDAV_ERROR_FLAG = (short)0x800;
  public static final short ERROR_WEBDAVCLI_ERROR_FLAG = (short)0x900;
  public static final short ERROR_WEBDAVSRV_ERROR_FLAG = (short)0xA00;
  public static final byte SB_WEBDAV_LOCK_TOKEN_LEN = (byte)32;
  public static final byte SB_WEBDAV_ETAG_LEN = (byte)20;
  public static final short SB_WEBDAV_IF_HEADER_MAX_RESOURCES = (short)256;
  public static final String SB_WEBDAV_DEFAULT_PROPERTY_NAMESPACE = "DAV:";
  public static final String SB_CALDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:caldav";
  public static final String SB_CARDDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:carddav";
  public static final String SB_MS_DEFAULT_PROPERTY_NAMESPACE = "urn:schemas-microsoft-com:";
  public static final int SB_WEBDAV_ERROR_INVALID_XML = ERROR_FACILITY_WEBDAV + ERROR_WEBDAV_ERROR_FLAG + 1;
  public static final int SB_WEBDAV_ERROR_INTERNAL = ERROR_FACILITY_WEBDAV + ERROR_WEBDAV_ERROR_FLAG + 0x50;
  public static final int SB_WEBDAV_ERROR_INVALID_LOCKS_XML = ERROR_FACILITY_WEBDAV + ERROR_WEBDAV_ERROR_FLAG + 2;
  /**
   * Server-side codes use the 0xA00 block, so SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH works out to
   * 0x2B000 + 0xA00 + 1 = 0x2BA01, and client codes fall in the 0x2B9xx range.
   */
  public static final int SB_WEBDAV_PRECOND_ERROR_SUPPORTED_COLLATION = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 4;
  public static final int SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 1;
  public static final int SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 2;
  public static final int SB_WEBDAV_SERVER_ERROR_INVALID_TIMEOUT = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 3;
  public static final int SB_WEBDAV_SERVER_ERROR_RESOUCE_EXISTS_OR_PROTECTED = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 5;
  public static final int SB_WEBDAV_SERVER_ERROR_FILESYSTEM = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVSRV_ERROR_FLAG + 6;
  public static final int SB_WEBDAV_CLIENT_ERROR_COLLECTION_EXPECTED = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 1;
  public static final int SB_WEBDAV_CLIENT_ERROR_DOCUMENT_EXPECTED = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 2;
  public static final int SB_WEBDAV_CLIENT_ERROR_HTTPSWEBDAVCLIENT = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 3;
  public static final int SB_WEBDAV_CLIENT_ERROR_STATUSCODE = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 4;
  public static final int SB_WEBDAV_CLIENT_ERROR_NO_FILESIZE = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 5;
  public static final int SB_WEBDAV_CLIENT_ERROR_OFFSET_TOO_LARGE = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 6;
  public static final int SB_WEBDAV_CLIENT_ERROR_PRECONDITION_FAILED = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 7;
  public static final int SB_WEBDAV_CLIENT_ERROR_PROTECTED_OR_INHERITED_ACE = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 8;
  public static final int SB_WEBDAV_CLIENT_ERROR_HTTP_ERROR = ERROR_FACILITY_WEBDAV + ERROR_WEBDAVCLI_ERROR_FLAG + 9;
  public static final byte SB_WEBDAV_LOCK_INFINITE_TIMEOUT = (byte)0;
  public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_FIRST = (byte)0x01;
  public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_LAST = (byte)0x03;
  public static final byte SB_WEBDAV_ACL_PROPERTY_FIRST = (byte)0x01;
  public static final byte SB_WEBDAV_ACL_PROPERTY_LAST = (byte)0x0C;
  public static final byte SB_WEBDAV_PROTECTED_PROPERTY_FIRST = (byte)0x01;
  public static final byte SB_WEBDAV_PROTECTED_PROPERTY_LAST = (byte)0x13;
  public static final byte SB_WEBDAV_PROPERTY_FIRST = (byte)0x01;
  public static final byte SB_WEBDAV_PROPERTY_LAST = (byte)0x0A;
  public static final String SInvalidLocksXML = "Invalid serialized XML structure";
  public static final String SDocsAndMetaRootError = "Both documents and metadata folders should be set and should not be equal";
  public static final String SNotAllPropertiesSet = "Not all standard WebDAV property classes set";
  public static final String SNotAllPropertyHandlersSet = "Not all WebDAV property handlers set";
  public static final String SInvalidXML = "Invalid XML structure";
  /**
   * Holds a %s placeholder to be filled by a format call; SResumeOffsetTooLarge (%d) and
   * SErrorStatusCode (%s) also take one argument each.
   */
  public static final String SFileSystemError = "File system error: %s";
  public static final String SWrongFileSize = "Can not read file size";
  public static final String SFSAdapterNotSet = "FileSystemAdapter property is not set";
  public static final String SFSAdapterEventsNotSet = "FileSystemAdapter events are not set";
  public static final String SWrongMetadataFile = "Wrong metadata file content";
  public static final String SInternalError = "Internal error";
  public static final String SInvalidDepthParameter = "Invalid depth parameter";
  public static final String SInvalidScopeParameter = "Invalid scope parameter";
  public static final String SInvalidTimeout = "Invalid timeout";
  public static final String SNotImplemented = "Not implemented";
  public static final String SResourceAlreadyExistsOrProtected = "Resource already exists or is protected";
  public static final String SUsernameNotFound = "Username not found";
  public static final String SGroupNotFound = "Group name not found";
  public static final String SCollectionExpected = "Collection object or URL is expected as a parameter";
  public static final String SDocumentExpected = "Document object or URL is expected as a parameter";
  public static final String SInvalidMethodParameters = "Invalid method parameters";
  public static final String SResumeOffsetTooLarge = "Resume offset %d is too large";
  public static final String SPreconditionError = "Precondition error";
  public static final String SErrorStatusCode = "Status code error: %s";
  public static final String SHttpError = "HTTP error";
  public static final String SVCardContentType = "text/vcard";
  /**
   * Privilege flags each occupy their own bit, from 0x01 up to 0x0800, so any set of them can be
   * OR-ed into one short mask that privilegesArray splits back apart.
   */
  public static final byte wdpcRead = (byte)0x01;
  public static final byte wdpcWrite = (byte)0x02;
  public static final byte wdpcAll = (byte)0x04;
  public static final short wdpcCalReadFreeBusy = 0x0800;
  /**
   * These flags are not final, so they cannot be switch case labels; privilegeToStr therefore
   * tests them with an if chain before its switch over the final ones.
   */
  public static short wdpcWriteProps = 0x0008;
  public static short wdpcWriteContent = 0x0010;
  public static short wdpcWriteACL = 0x0020;
  public static short wdpcBind = 0x0040;
  public static short wdpcUnbind = 0x0080;
  public static short wdpcReadACL = 0x0100;
  public static short wdpcReadCurrUserPrivilegeSet = 0x0200;
  public static short wdpcUnlock = 0x0400;
  /**
   * Ten live property names in alphabetical order, without a namespace prefix.
   */
  public static String[] WebDAVStandardProperties = {
    "creationdate",
    "displayname",
    "getcontentlanguage",
    "getcontentlength",
    "getcontenttype",
    "getetag",
    "getlastmodified",
    "lockdiscovery",
    "resourcetype",
    "supportedlock"};
  /**
   * Unprefixed lockentry fragments describing an exclusive or shared write lock; a caller must
   * place them in a context that supplies the namespace.
   */
  public static String SB_WEBDAV_SUPPORT_EXCLUSIVE_LOCKS_XML = "<lockentry><lockscope><exclusive/></lockscope><locktype><write/></locktype></lockentry>";
  public static String SB_WEBDAV_SUPPORT_SHARED_LOCKS_XML = "<lockentry><lockscope><shared/></lockscope><locktype><write/></locktype></lockentry>";
  /**
   * Sixteen-character alphabet of hex digits; generateRandomStr uses its length as the modulus
   * when mapping each random byte to a character.
   */
  static String generateRandomStrChars = "0123456789ABCDEF";
  /**
   * Accepts exactly "0" or "1", or "infinity" in any letter case, so the "Infinity" produced by
   * depthToStr parses back. Anything else throws EElWebDAVError with the invalid-depth code, and
   * value must not be null.
   */
  public static TSBWebDAVDepth strToDepth(final String value)
  {
    TSBWebDAVDepth result = TSBWebDAVDepth.wddZero;
    if (value.equals("0"))
    {
      result = TSBWebDAVDepth.wddZero;
    }
    else if (value.equals("1"))
    {
      result = TSBWebDAVDepth.wddOne;
    }
    else if (ArrayHelper.compare(SBStrUtils.lowerCase(value), "infinity") == 0)
    {
      result = TSBWebDAVDepth.wddInfinity;
    }
    else
    {
      throw new EElWebDAVError(SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH, SInvalidDepthParameter);
    }
    return result;
  }
  /**
   * Parses a compact CalDAV date or date-time into a Date; input that is null, shorter than 8
   * characters or not numeric in the expected places yields SBUtils.emptyDateTime() rather than an
   * exception.
   */
  public static Date calDAVTimeToDateTime(final String astr)
  {
    Date result = SBUtils.emptyDateTime();
    if ((astr == null ? 0 : astr.length()) >= 8)
    {
      // Year, month and day sit at fixed 1-based positions 1-4, 5-6 and 7-8, so only the first
      // eight characters are read for the date.
      String yearStr = SBStrUtils.stringSubstring(astr, 1, 4);
      String monthStr = SBStrUtils.stringSubstring(astr, 5, 2);
      String dayStr = SBStrUtils.stringSubstring(astr, 7, 2);
      int[] year = new int[1];
      int[] month = new int[1];
      int[] day = new int[1];
      // date with a time part: YYYYMMDDTHHMMSS[Z]
      if (SBStrUtils.stringIndexOf(astr, (char)84) >= 1)
      {
        // With the time part the 'T' sits at position 9 and hour, minute and second at 10-11,
        // 12-13 and 14-15, giving 15 characters, or 16 with a trailing 'Z'; any other length
        // leaves the empty result.
        if (astr.length() >= 15 && astr.length() <= 16)
        {
          String hourStr = SBStrUtils.stringSubstring(astr, 10, 2);
          String minuteStr = SBStrUtils.stringSubstring(astr, 12, 2);
          String secondStr = SBStrUtils.stringSubstring(astr, 14, 2);
          int[] hour = new int[1];
          int[] minute = new int[1];
          int[] second = new int[1];
          if (SBStrUtils.tryStrToInt(yearStr, year) && SBStrUtils.tryStrToInt(monthStr, month)
            && SBStrUtils.tryStrToInt(dayStr, day) && SBStrUtils.tryStrToInt(hourStr, hour)
            && SBStrUtils.tryStrToInt(minuteStr, minute) && SBStrUtils.tryStrToInt(secondStr, second))
          {
            result = SBUtils.sbEncodeDateTime(year[0], month[0], day[0], hour[0], minute[0], second[0], 0);
            // A value without the trailing 'Z' is taken as local time and shifted to UTC, while a
            // 'Z' value is already UTC and is used as encoded.
            if (astr.charAt(astr.length() - 1) != (char)90)
            {
              result = SBUtils.localTimeToUTCTime(result);
            }
          }
        }
      }
      else
      {
        // The date-only branch ignores whatever follows position 8 and sets the time to midnight.
        if (SBStrUtils.tryStrToInt(yearStr, year) && SBStrUtils.tryStrToInt(monthStr, month)
          && SBStrUtils.tryStrToInt(dayStr, day))
        {
          result = SBUtils.sbEncodeDateTime(year[0], month[0], day[0], 0, 0, 0, 0);
        }
      }
    }
    return result;
  }
  /**
   * True when "200 OK" appears anywhere in Code, e.g. "HTTP/1.1 200 OK" passes while "HTTP/1.1 207
   * Multi-Status" does not.
   */
  public static boolean checkStatusCode(final String Code)
  {
    boolean result = false;
    boolean Result = false;
    Result = false;
    if (SBStrUtils.stringIndexOf(Code, "200 OK") >= 1)
    {
      Result = true;
    }
    else
    {
      Result = false;
    }
    result = Result;
    return result;
  }
  /**
   * A URL counts as a collection when it is non-empty and ends with '/'; null and empty both give
   * false.
   */
  public static boolean collectionURL(final String ae)
  {
    boolean result = false;
    result = (ae == null ? 0 : ae.length()) > 0 && ae.charAt((ae == null ? 0 : ae.length()) - 1) == (char)47;
    return result;
  }
  /**
   * Builds the 16-character form YYYYMMDDTHHMMSSZ, the same shape calDAVTimeToDateTime accepts
   * with a trailing 'Z'. The fields come from the Date getters, which report in the default time
   * zone.
   */
  public static String dateTimeToCalDAV(final Date aDate)
  {
    String result = null;
    // The + is applied before the & 0xFFFF, so the mask keeps the low 16 bits of the full year,
    // month (1-12) and day.
    int year = aDate.getYear() + 1900 & 0xFFFF;
    int month = aDate.getMonth() + 1 & 0xFFFF;
    int day = aDate.getDate() & 0xFFFF;
    String yearStr = SBStrUtils.intToStr(year);
    String monthStr = SBStrUtils.intToStr(month);
    String dayStr = SBStrUtils.intToStr(day);
    // The year is left-padded until it has four digits, e.g. 987 becomes "0987"; month and day
    // need at most one leading zero, so a single if suffices for them.
    while ((yearStr == null ? 0 : yearStr.length()) < 4)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = yearStr;
      ArrayHelper.concat(box, "0", yearStr);
      yearStr = box[0];
    }
    if ((monthStr == null ? 0 : monthStr.length()) == 1)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = monthStr;
      ArrayHelper.concat(box, "0", monthStr);
      monthStr = box[0];
    }
    if ((dayStr == null ? 0 : dayStr.length()) == 1)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = dayStr;
      ArrayHelper.concat(box, "0", dayStr);
      dayStr = box[0];
    }
    String[] dateBox = new String[1];
    ArrayHelper.initStrings(dateBox, 0);
    dateBox[0] = "";
    String[] dateParts = new String[3];
    ArrayHelper.initStrings(dateParts, 0);
    dateParts[0] = yearStr;
    dateParts[1] = monthStr;
    dateParts[2] = dayStr;
    ArrayHelper.concatAll(dateBox, dateParts);
    String datePart = dateBox[0];
    // Date.getSeconds can report 60 or 61, so the value is limited to 59 to keep the two-digit
    // field within the CalDAV range.
    int second = 0xFFFF & aDate.getSeconds();
    // seconds above 59 are clamped
    if (second > 59)
    {
      second = 59;
    }
    String hourStr = SBStrUtils.intToStr(aDate.getHours());
    String minuteStr = SBStrUtils.intToStr(aDate.getMinutes());
    String secondStr = SBStrUtils.intToStr(second);
    if ((hourStr == null ? 0 : hourStr.length()) == 1)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = hourStr;
      ArrayHelper.concat(box, "0", hourStr);
      hourStr = box[0];
    }
    if ((minuteStr == null ? 0 : minuteStr.length()) == 1)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = minuteStr;
      ArrayHelper.concat(box, "0", minuteStr);
      minuteStr = box[0];
    }
    if ((secondStr == null ? 0 : secondStr.length()) == 1)
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = secondStr;
      ArrayHelper.concat(box, "0", secondStr);
      secondStr = box[0];
    }
    String[] resultBox = new String[1];
    ArrayHelper.initStrings(resultBox, 0);
    resultBox[0] = datePart;
    // The six pieces join as date, "T", hour, minute, second and "Z"; each time field has already
    // been padded to two digits.
    String[] parts = new String[6];
    ArrayHelper.initStrings(parts, 0);
    parts[0] = datePart;
    parts[1] = "T";
    parts[2] = hourStr;
    parts[3] = minuteStr;
    parts[4] = secondStr;
    parts[5] = "Z";
    ArrayHelper.concatAll(resultBox, parts);
    result = resultBox[0];
    return result;
  }
  /**
   * Delegates to the XML utilities; isoTimeToDateTime is the matching parser.
   */
  public static String dateTimeToISOTime(final Date aDate)
  {
    return SBXMLUtils.dateTimeToXMLString(aDate);
  }
  /**
   * Maps the enum ordinal to its header text: 0 gives "0", 1 gives "1", 2 gives "Infinity", and
   * any other ordinal gives an empty string.
   */
  public static String depthToStr(final TSBWebDAVDepth value)
  {
    String result = null;
    switch (value.fpcOrdinal())
    {
      case 0 :
      {
        result = "0";
        break;
      }
      case 1 :
      {
        result = "1";
        break;
      }
      case 2 :
      {
        result = "Infinity";
        break;
      }
      default:
      {
        result = "";
        break;
      }
    }
    return result;
  }
  /* 
    Generates a random hex string of SourceSize characters.
 */
  public static String generateRandomStr(final int SourceSize)
  {
    String result = null;
    String dest = SBStrUtils.EmptyString;
    byte[] source = (byte[])ArrayHelper.resize(new byte[0], new byte[SourceSize], false, true);
    try
    {
      // The buffer is filled with SourceSize random bytes, one per output character.
      SBRandom.sbRndGenerate(source, SourceSize);
      int i = 0;
      for (i = 0; i <= SourceSize - 1; i++)
      {
        String[] box = new String[1];
        ArrayHelper.initStrings(box, 0);
        box[0] = dest;
        // Each byte is reduced modulo 16 to pick a hex digit, e.g. byte 0xAB = 171 and 171 % 16 =
        // 11 gives 'B'; the & 0xFF first turns the signed byte into 0-255.
        ArrayHelper.concat(box, dest, ArrayHelper.charToStr(generateRandomStrChars.charAt((((int)((int)(source[(i)] & (byte)0xFF)) & 0xFF) % (generateRandomStrChars == null ? 0 : generateRandomStrChars.length())) + 1 - 1)));
        dest = box[0];
      }
    }
    finally
    {
      // The random buffer is released in finally, so this also happens when generation or
      // concatenation throws.
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      holder[0] = source;
      SBUtils.releaseArray(holder);
    }
    result = dest;
    return result;
  }
  public static Date isoTimeToDateTime(final String astr)
  {
    return SBXMLUtils.xmlStringToDateTime(astr);
  }
  /**
   * Milliseconds since the epoch at Long.MAX_VALUE, the latest instant a Date can hold.
   */
  public static Date maxDateTime()
  {
    return new Date(Long.MAX_VALUE);
  }
  /**
   * Converts exactly one privilege flag to its element name; a combined mask such as 0x03, or any
   * value other than the eleven flags tested here, throws EElWebDAVError with the internal-error
   * message.
   */
  public static String privilegeToStr(final short privilege)
  {
    String result = null;
    if (wdpcWriteProps == privilege)
    {
      return "write-properties";
    }
    else if (wdpcWriteContent == privilege)
    {
      return "write-content";
    }
    else if (wdpcWriteACL == privilege)
    {
      return "write-acl";
    }
    else if (wdpcBind == privilege)
    {
      return "bind";
    }
    else if (wdpcUnbind == privilege)
    {
      return "unbind";
    }
    else if (wdpcReadACL == privilege)
    {
      return "read-acl";
    }
    else if (wdpcReadCurrUserPrivilegeSet == privilege)
    {
      return "read-current-user-privilege-set";
    }
    else if (wdpcUnlock == privilege)
    {
      return "unlock";
    }
    else
    {
      // Read, write and all are final constants, so they can be switch labels here.
      switch (privilege)
        {
          case wdpcRead :
          {
            result = "read";
            break;
          }
          case wdpcWrite :
          {
            result = "write";
            break;
          }
          case wdpcAll :
          {
            result = "all";
            break;
          }
          default:
          {
            throw new EElWebDAVError(SInternalError);
          }
        }
    }
    return result;
  }
  /**
   * Splits the mask curPrivs into its single flags, in a fixed order per group: isG gives read,
   * write and unlock; isP gives read-acl and read-current-user-privilege-set; isPList gives the
   * five write-properties through unbind flags. Example: 0x0103 with isG and isP yields [0x01,
   * 0x02, 0x0100]. wdpcAll and wdpcCalReadFreeBusy are never emitted.
   */
  public static short[] privilegesArray(short curPrivs, final boolean isG, final boolean isP, final boolean isPList)
  {
    short[] result = null;
    // The three groups can add at most 3 + 2 + 5 = 10 entries, so a ten-slot buffer cannot
    // overflow.
    short[] ret = (short[])ArrayHelper.resize(new short[0], new short[10], false, true);
    int pos = 0;
    if (isG)
    {
      if ((short)(curPrivs & wdpcRead) == wdpcRead)
      {
        ret[0] = wdpcRead;
        pos++;
      }
      if ((short)(curPrivs & wdpcWrite) == wdpcWrite)
      {
        ret[pos] = wdpcWrite;
        pos++;
      }
      if ((short)(curPrivs & wdpcUnlock) == wdpcUnlock)
      {
        ret[pos] = wdpcUnlock;
        pos++;
      }
    }
    if (isP)
    {
      if ((short)(curPrivs & wdpcReadACL) == wdpcReadACL)
      {
        ret[pos] = wdpcReadACL;
        pos++;
      }
      if ((short)(curPrivs & wdpcReadCurrUserPrivilegeSet) == wdpcReadCurrUserPrivilegeSet)
      {
        ret[pos] = wdpcReadCurrUserPrivilegeSet;
        pos++;
      }
    }
    if (isPList)
    {
      if ((short)(curPrivs & wdpcWriteProps) == wdpcWriteProps)
      {
        ret[pos] = wdpcWriteProps;
        pos++;
      }
      if ((short)(curPrivs & wdpcWriteContent) == wdpcWriteContent)
      {
        ret[pos] = wdpcWriteContent;
        pos++;
      }
      if ((short)(curPrivs & wdpcWriteACL) == wdpcWriteACL)
      {
        ret[pos] = wdpcWriteACL;
        pos++;
      }
      if ((short)(curPrivs & wdpcBind) == wdpcBind)
      {
        ret[pos] = wdpcBind;
        pos++;
      }
      if ((short)(curPrivs & wdpcUnbind) == wdpcUnbind)
      {
        ret[pos] = wdpcUnbind;
        pos++;
      }
    }
    // pos counts the entries written, so the result is resized to exactly that many; with no
    // matching bits it is empty.
    return (short[])ArrayHelper.resize(ret, new short[pos], false, true);
  }
  /**
   * Ordinal 0 gives "exclusive", 1 gives "shared", and any other ordinal gives an empty string.
   */
  public static String scopeToStr(final TSBWebDAVLockScope scope)
  {
    String result = null;
    switch (scope.fpcOrdinal())
    {
      case 0 :
      {
        result = "exclusive";
        break;
      }
      case 1 :
      {
        result = "shared";
        break;
      }
      default:
      {
        result = "";
        break;
      }
    }
    return result;
  }
  /**
   * Returns the first child whose DOM node type is 1 (element), skipping text, comment and other
   * nodes, or null when there is none. Element children after the first are not examined, and node
   * must not be null.
   */
  public static TElXMLDOMElement singleChildElement(final TElXMLDOMNode node)
  {
    TElXMLDOMElement result = null;
    boolean beforeLoopFlag;
    TElXMLDOMNode curr = null;
    beforeLoopFlag = true;
    // beforeLoopFlag makes the first pass test the first child itself; each later pass advances to
    // the next sibling before testing.
    curr = node.getFirstChild();
    do
    {
      if (beforeLoopFlag)
        beforeLoopFlag = false;
      else
        curr = curr.getNextSibling();

      if (!(curr != null))
      {
        break;
      }
      // element node
      if (curr.getNodeType() == 1)
      {
        result = (TElXMLDOMElement)curr;
        return result;
      }
    } while (true);
    result = null;
    return result;
  }
  /**
   * Parses a privilege element name within its namespace, the reverse of privilegeToStr. Names are
   * matched exactly, and an unknown name or a namespace other than DAV: or the CalDAV one throws
   * EElWebDAVError with the internal-error message.
   */
  public static short strToPrivilege(final String namespace, final String astr)
  {
    short result = 0;
    if (SBStrUtils.stringEquals(namespace, "DAV:"))
    {
      if (SBStrUtils.stringEquals(astr, "write-properties"))
      {
        return wdpcWriteProps;
      }
      else if (SBStrUtils.stringEquals(astr, "write-content"))
      {
        return wdpcWriteContent;
      }
      else if (SBStrUtils.stringEquals(astr, "write-acl"))
      {
        return wdpcWriteACL;
      }
      else if (SBStrUtils.stringEquals(astr, "bind"))
      {
        return wdpcBind;
      }
      else if (SBStrUtils.stringEquals(astr, "unbind"))
      {
        return wdpcUnbind;
      }
      else if (SBStrUtils.stringEquals(astr, "read-acl"))
      {
        return wdpcReadACL;
      }
      else if (SBStrUtils.stringEquals(astr, "read-current-user-privilege-set"))
      {
        return wdpcReadCurrUserPrivilegeSet;
      }
      else if (SBStrUtils.stringEquals(astr, "unlock"))
      {
        return wdpcUnlock;
      }
      else if (SBStrUtils.stringEquals(astr, "read"))
      {
        result = wdpcRead;
      }
      else if (SBStrUtils.stringEquals(astr, "write"))
      {
        result = wdpcWrite;
      }
      else if (SBStrUtils.stringEquals(astr, "all"))
      {
        result = wdpcAll;
      }
      else
      {
        throw new EElWebDAVError(SInternalError);
      }
    }
    else if (SBStrUtils.stringEquals(namespace, "urn:ietf:params:xml:ns:caldav"))
    {
      // The CalDAV namespace defines a single privilege here, read-free-busy, mapped to 0x0800.
      if (SBStrUtils.stringEquals(astr, "read-free-busy"))
      {
        return wdpcCalReadFreeBusy;
      }
      else
      {
        throw new EElWebDAVError(SInternalError);
      }
    }
    else
    {
      throw new EElWebDAVError(SInternalError);
    }
    return result;
  }
  /**
   * Accepts the scope as a bare word or as a self-closing tag, in any letter case, so "Shared" and
   * "<shared/>" both give wlsShared; anything else throws the invalid-scope error.
   */
  public static TSBWebDAVLockScope strToScope(final String scope)
  {
    TSBWebDAVLockScope result = TSBWebDAVLockScope.wlsExclusive;
    if (ArrayHelper.compare(SBStrUtils.lowerCase(scope), "exclusive") == 0 || ArrayHelper.compare(SBStrUtils.lowerCase(scope), "<exclusive/>") == 0)
    {
      result = TSBWebDAVLockScope.wlsExclusive;
    }
    else if (ArrayHelper.compare(SBStrUtils.lowerCase(scope), "shared") == 0 || ArrayHelper.compare(SBStrUtils.lowerCase(scope), "<shared/>") == 0)
    {
      result = TSBWebDAVLockScope.wlsShared;
    }
    else
    {
      throw new EElWebDAVError(SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE, SInvalidScopeParameter);
    }
    return result;
  }
  /* 
    Returns the characters of baStr at 1-based positions
    first..last, or an empty string when last is less than first.
     */
  public static String substring(final String baStr, final int first, final int last)
  {
    String result = null;
    String dest = "";
    int counter = 0;
    // counter starts one before first and stops once it equals last, so last - first + 1
    // characters are copied, e.g. ("report.txt", 8, 10) gives "txt". Callers must keep first at
    // least 1 and last within the string.
    if (last >= first)
    {
      counter = first - 1;
      do
      {
        counter++;
        String[] box = new String[1];
        ArrayHelper.initStrings(box, 0);
        box[0] = dest;
        ArrayHelper.concat(box, dest, ArrayHelper.charToStr(baStr.charAt(counter - 1)));
        dest = box[0];
      } while (!(last == counter));
    }
    result = dest;
    return result;
  }
  /* 
    Performs "oldURL + slash" operation according to WebDAV
    conventions    
  */
  public static String urlAddPostfixSlash(String url)
  {
    String result = null;
    // Empty or null input, the root "/" and URLs already ending with '/' are returned unchanged;
    // otherwise "/a" becomes "/a/".
    if ((url == null ? 0 : url.length()) > 0 && !url.equals("/") && !(url.charAt(url.length() - 1) == (char)47))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = "";
      ArrayHelper.concat(box, url, "/");
      result = box[0];
      url = box[0];
    }
    result = url;
    return result;
  }
  /**
   * Mirror of urlAddPostfixSlash at the front: "a/b" becomes "/a/b", while empty, null, "/" and
   * already-rooted paths are returned unchanged.
   */
  public static String urlAddPrefixSlash(String url)
  {
    String result = null;
    if ((url == null ? 0 : url.length()) > 0 && !url.equals("/") && !(url.charAt(0) == (char)47))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = "";
      ArrayHelper.concat(box, "/", url);
      result = box[0];
      url = box[0];
    }
    result = url;
    return result;
  }
  /**
   * Drops one trailing slash, so "/a/" becomes "/a" and "/a//" becomes "/a/"; the root "/" is kept
   * so it never turns into an empty string.
   */
  public static String urlRemoveSlash(String url)
  {
    String result = null;
    if ((url == null ? 0 : url.length()) > 0 && !url.equals("/") && url.charAt(url.length() - 1) == (char)47)
    {
      url = SBStrUtils.stringRemove(url, url.length(), 1);
    }
    result = url;
    return result;
  }
  /* 
     Calculates updated destination resource path param for Copy/Move
      operations from base source and destination URLs, and the current
      path.
   */
  public static String urlCalculateDestPath(final String sourceURL, final String destURL, final String urlPath)
    throws Exception
  {
    String result = null;
    int dummy;
    int clP = 0;
    String subS = "";
    String clDPath = "";

    // urlPath must begin with sourceURL (match at position 1); otherwise a plain Exception with
    // the internal-error text is thrown.
    if (!(SBStrUtils.stringIndexOf(urlPath, sourceURL) == 1))
    {
      throw new Exception(SInternalError);
    }
    clP = 1;
    dummy = sourceURL == null ? 0 : sourceURL.length();
    // For a collection source the trailing slash is not counted, so it stays at the front of the
    // remainder. Example: source "/src/", path "/src/sub/f.txt": 4 characters are removed, leaving
    // "/sub/f.txt"; source "/src" also leaves "/sub/f.txt".
    if (collectionURL(sourceURL))
    {
      dummy--;
    }
    int tmp = 0;
    tmp = clP;
    subS = SBStrUtils.stringRemove(urlPath, tmp, dummy - tmp + 1);
    // The destination loses its trailing slash because the remainder already starts with one; dest
    // "/dst/" then gives "/dst/sub/f.txt" with no doubled slash.
    if (collectionURL(destURL))
    {
      clDPath = SBStrUtils.stringRemove(destURL, destURL == null ? 0 : destURL.length(), 1);
    }
    else
    {
      clDPath = destURL;
    }
    String[] box = new String[1];
    ArrayHelper.initStrings(box, 0);
    box[0] = "";
    ArrayHelper.concat(box, clDPath, subS);
    result = box[0];
    return result;
  }
  /**
   * Decides whether anURL lies at or below baseURL. Both sides are given a trailing slash (empty
   * becomes "/"), so "/a" and "/a/b" match, "/a" counts as its own child, and "/ab" does not match
   * "/a".
   */
  public static boolean urlChild(final String baseURL, final String anURL)
  {
    boolean result = false;
    String clBURL = "";
    String clCURL = "";
    if ((baseURL == null ? 0 : baseURL.length()) != 0)
    {
      clBURL = urlAddPostfixSlash(baseURL);
    }
    else
    {
      clBURL = "/";
    }
    if ((anURL == null ? 0 : anURL.length()) != 0)
    {
      clCURL = urlAddPostfixSlash(anURL);
    }
    else
    {
      clCURL = "/";
    }
    if (collectionURL(clBURL) && ArrayHelper.compare(clCURL, "/") != 0 && !collectionURL(clCURL))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = clCURL;
      ArrayHelper.concat(box, clCURL, "/");
      clCURL = box[0];
    }
    // The child must start with the normalised base at position 1, so the base's trailing slash
    // stops a sibling whose name merely begins with the same letters from matching.
    result = SBStrUtils.stringIndexOf(clCURL, clBURL) == 1;
    return result;
  }
  /**
   * Compares two paths, ignoring a trailing slash present on only one side: "/a/" and "/a" are
   * equal, empty counts as "/", and "/" still differs from "/a".
   */
  public static boolean urlComparePaths(String currentURL, String baseURL)
  {
    boolean result = false;
    if ((currentURL == null ? 0 : currentURL.length()) == 0)
    {
      currentURL = "/";
    }
    if ((baseURL == null ? 0 : baseURL.length()) == 0)
    {
      baseURL = "/";
    }
    if (collectionURL(currentURL) && ArrayHelper.compare(baseURL, "/") != 0 && !collectionURL(baseURL))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = baseURL;
      ArrayHelper.concat(box, baseURL, "/");
      baseURL = box[0];
    }
    else if (collectionURL(baseURL) && ArrayHelper.compare(currentURL, "/") != 0 && !collectionURL(currentURL))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = currentURL;
      ArrayHelper.concat(box, currentURL, "/");
      currentURL = box[0];
    }
    result = ArrayHelper.compare(currentURL, baseURL) == 0;
    return result;
  }
  public static String urlConcat(final String url, final String anURL)
  {
    String result = null;
    String postfix = "";
    if (!SBStrUtils.stringEndsWith(url, "/"))
    {
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = url;
      ArrayHelper.concat(box, url, "/");
      result = box[0];
    }
    else
    {
      result = url;
    }
    if (SBStrUtils.stringStartsWith(anURL, "/"))
    {
      postfix = SBStrUtils.stringSubstring(anURL, 2);
    }
    else
    {
      postfix = anURL;
    }
    String[] box = new String[1];
    ArrayHelper.initStrings(box, 0);
    box[0] = "";
    ArrayHelper.concat(box, result, postfix);
    result = box[0];
    return result;
  }
  /**
   * Same as the two-argument form with keepFragment false, so any fragment is dropped.
   */
  public static String urlEncodeEx(final String url)
  {
    return urlEncodeEx(url, false);
  }
  /**
   * Percent-encodes only the path of a full URL and rebuilds the URL from the parsed scheme, host,
   * user, password and port; the query parsed from the input is not read back into the result.
   */
  public static String urlEncodeEx(final String url, final boolean keepFragment)
  {
    String result = null;
    String scheme = "";
    String host = "";
    String userName = "";
    String password = "";
    short port = 0;
    String path = "";
    String fragment = "";
    String query = "";
    String upath = "";

    // An empty, null or '/'-rooted input is treated as a bare path and encoded as a whole, without
    // URL parsing.
    if ((url == null ? 0 : url.length()) <= 0 || url.charAt(0) == (char)47)
    {
      return urlEncodeEx_(url);
    }
    String[] box = new String[1];
    ArrayHelper.initStrings(box, 0);
    box[0] = scheme;
    String[] box1 = new String[1];
    ArrayHelper.initStrings(box1, 0);
    box1[0] = host;
    String[] box2 = new String[1];
    ArrayHelper.initStrings(box2, 0);
    box2[0] = userName;
    String[] box3 = new String[1];
    ArrayHelper.initStrings(box3, 0);
    box3[0] = password;
    short[] ports = {port};
    String[] box5 = new String[1];
    ArrayHelper.initStrings(box5, 0);
    box5[0] = path;
    String[] box6 = new String[1];
    ArrayHelper.initStrings(box6, 0);
    box6[0] = fragment;
    String[] box7 = new String[1];
    ArrayHelper.initStrings(box7, 0);
    box7[0] = query;
    SBStrUtils.parseURL(url, true, box, box1, box2, box3, ports, box5, box6, box7);
    scheme = box[0];
    host = box1[0];
    userName = box2[0];
    password = box3[0];
    port = (short)(ports[0] & 0xFFFF);
    path = box5[0];
    fragment = box6[0];
    // When a fragment is kept it is joined to the path with '#', and urlEncodeEx_ then
    // percent-encodes that '#' as %23 along with the rest of the path.
    if (keepFragment && (fragment == null ? 0 : fragment.length()) > 0)
    {
      String[] box8 = new String[1];
      ArrayHelper.initStrings(box8, 0);
      box8[0] = upath;
      String[] subS = new String[3];
      ArrayHelper.initStrings(subS, 0);
      subS[0] = path;
      subS[1] = "#";
      subS[2] = fragment;
      ArrayHelper.concatAll(box8, subS);
      upath = box8[0];
      path = box8[0];
    }
    else
    {
      upath = path;
    }
    result = SBStrUtils.composeURL(scheme, host, userName, password, (short)port, urlEncodeEx_(upath), "", "");
    return result;
  }
  /**
   * Encodes the UTF-8 bytes of apath: ASCII letters, digits, '-', '.', '_', '~' and '/' are
   * copied, and every other byte becomes '%' plus two uppercase hex digits, e.g. "a b" becomes
   * "a%20b" and a two-byte character becomes two %XX groups.
   */
  public static String urlEncodeEx_(final String apath)
  {
    String result = null;
    byte[] upath = new byte[0];
    int i = 0;
    byte ch = (byte)0;
    result = "";
    try
    {
      upath = SBStrUtils.strToUTF8(apath);
      for (i = 0; i <= ((upath != null ? upath.length : 0) - 1); i++)
      {
        ch = (byte)((byte)upath[(i)]);
        // Java bytes are signed, so UTF-8 bytes from 0x80 upward are negative, fail every range
        // test and are therefore always escaped.
        if (ch >= (byte)0x41 && ch <= (byte)0x5A || ch >= (byte)0x61 && ch <= (byte)0x7A || ch >= (byte)0x30 && ch <= (byte)0x39 || ch == (byte)0x2D || ch == (byte)0x2E || ch == (byte)0x5F || ch == (byte)0x7E || ch == (byte)0x2F)
        {
          String[] box = new String[1];
          ArrayHelper.initStrings(box, 0);
          box[0] = result;
          ArrayHelper.concat(box, result, ArrayHelper.byteToStr(ch));
          result = box[0];
        }
        else
        {
          String[] box = new String[1];
          ArrayHelper.initStrings(box, 0);
          box[0] = result;
          String[] subS = new String[3];
          ArrayHelper.initStrings(subS, 0);
          subS[0] = result;
          subS[1] = "%";
          subS[2] = SBStrUtils.upperCase(SBUtils.intToHex(((int)((int)(ch) & (int)0xFF)), 2));
          ArrayHelper.concatAll(box, subS);
          result = box[0];
        }
      }
    }
    finally
    {
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      holder[0] = upath;
      SBUtils.releaseArray(holder);
    }
    return result;
  }
  /**
   * Returns the text after the last '.' in url, or an empty string when there is no dot, e.g.
   * "/dir/file.txt" gives "txt". The backward scan does not stop at '/', and empty or null input
   * is returned as given.
   */
  public static String urlExtractExtension(String url)
  {
    String result = null;
    if ((url == null ? 0 : url.length()) != 0)
    {
      int pos = 0;
      int posP = 0;
      pos = 0;
      posP = 0;
      {
        // This loop only sets posP to the string length, from where the scan moves backward toward
        // position 2.
        int length = (url == null ? 0 : url.length());
        for (pos = 1; pos <= length; pos++)
        {
          posP++;
        }
      }
      if (posP >= 1)
      {
        {
          int steps = posP - 1;
          for (pos = 1; pos <= steps; pos++)
          {
            if (url.charAt(posP - 1) == (char)46)
            {
              break;
            }
            posP--;
          }
        }
        // With no dot found, posP is moved to the end, so substring(length + 1, length) returns an
        // empty string.
        if (url.charAt(posP - 1) != (char)46)
        {
          posP = url.length();
        }
      }
      url = substring(url, posP + 1, (url == null ? 0 : url.length()));
    }
    result = url;
    return result;
  }
  /**
   * Removes one trailing slash, then cuts everything after the last remaining '/', keeping that
   * slash: "/a/b/" and "/a/b" both give "/a/". path must be non-empty.
   */
  public static String urlExtractParent(String path)
  {
    int pos = 0;
    int dirLength = 0;
    if (path.charAt(path == null ? 0 : path.length() - 1) == (char)47)
    {
      path = SBStrUtils.stringRemove(path, path == null ? 0 : path.length(), 1);
    }
    {
      pos = 0;
      dirLength = 0;
      {
        int length = (path == null ? 0 : path.length());
        for (pos = 1; pos <= length; pos++)
        {
          dirLength++;
        }
      }
    }
    if (dirLength >= 1)
    {
      {
        int steps = dirLength - 1;
        for (pos = 1; pos <= steps; pos++)
        {
          if (path.charAt(dirLength - 1) == (char)47)
          {
            break;
          }
          dirLength--;
        }
      }
    }
    // dirLength is now the 1-based position of the last slash, so the characters after it are
    // removed, e.g. "/a/b" with dirLength 3 loses one character.
    path = SBStrUtils.stringRemove(path, dirLength + 1, (path == null ? 0 : path.length()) - dirLength);
    return path;
  }
  /**
   * A path starting with '/' is returned unchanged; anything else, including an empty string, is
   * parsed as a full URL and only its path part is returned.
   */
  public static String urlExtractPath(String url)
  {
    String result = null;
    if ((url == null ? 0 : url.length()) <= 0 || url.charAt(0) != (char)47)
    {
      String scheme = "";
      String host = "";
      String userName = "";
      String password = "";
      short port = 0;
      String path = "";
      String fragment = "";
      String query = "";
      String[] box = new String[1];
      ArrayHelper.initStrings(box, 0);
      box[0] = scheme;
      String[] box1 = new String[1];
      ArrayHelper.initStrings(box1, 0);
      box1[0] = host;
      String[] box2 = new String[1];
      ArrayHelper.initStrings(box2, 0);
      box2[0] = userName;
      String[] box3 = new String[1];
      ArrayHelper.initStrings(box3, 0);
      box3[0] = password;
      short[] ports = {port};
      String[] box5 = new String[1];
      ArrayHelper.initStrings(box5, 0);
      box5[0] = path;
      String[] box6 = new String[1];
      ArrayHelper.initStrings(box6, 0);
      box6[0] = fragment;
      String[] box7 = new String[1];
      ArrayHelper.initStrings(box7, 0);
      box7[0] = query;
      SBStrUtils.parseURL(url, true, box, box1, box2, box3, ports, box5, box6, box7);
      url = box5[0];
    }
    result = url;
    return result;
  }
  /**
   * Returns the last path segment after dropping one trailing slash, e.g. "/a/b/" and "/a/b" both
   * give "b"; the root "/" gives an empty string, and empty or null input is returned as given.
   */
  public static String urlExtractResourceName(String url)
  {
    String result = null;
    if ((url == null ? 0 : url.length()) != 0)
    {
      int pos = 0;
      int posP = 0;
      if (url.charAt(url == null ? 0 : url.length() - 1) == (char)47)
      {
        url = SBStrUtils.stringRemove(url, url == null ? 0 : url.length(), 1);
      }
      pos = 0;
      posP = 0;
      {
        int length = (url == null ? 0 : url.length());
        for (pos = 1; pos <= length; pos++)
        {
          posP++;
        }
      }
      if (posP >= 1)
      {
        {
          int steps = posP - 1;
          for (pos = 1; pos <= steps; pos++)
          {
            if (url.charAt(posP - 1) == (char)47)
            {
              break;
            }
            posP--;
          }
        }
      }
      // posP is the position of the last '/', so the segment runs from the next character to the
      // end.
      url = substring(url, posP + 1, (url == null ? 0 : url.length()));
    }
    result = url;
    return result;
  }
  /**
   * Replaces every backslash with a forward slash in place, using 1-based positions for setChar;
   * null or empty input is returned as given.
   */
  public static String urlFixSlashes(String url)
  {
    String result = null;
    int pos = 0;
    {
      pos = 0;
      {
        int length = (url == null ? 0 : url.length());
        for (pos = 1; pos <= length; pos++)
        {
          if (url.charAt(pos - 1) == (char)92)
          {
            url = ArrayHelper.setChar(url, pos, (char)47);
          }
        }
      }
    }
    result = url;
    return result;
  }
  /**
   * Formats the value as an RFC 822 date string and replaces any "+0000" zone with "GMT", the zone
   * form HTTP date headers such as Last-Modified use.
   */
  public static String win32DateTimeToStr(final Date aDateTime)
  {
    String result = null;
    result = SBStrUtils.stringReplace(SBUtils.universalDateTimeToRFC822DateTimeString(aDateTime), "+0000", "GMT");
    return result;
  }
}
