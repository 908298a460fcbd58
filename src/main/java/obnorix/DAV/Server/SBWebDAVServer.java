/*
 * Static helpers for a WebDAV server: header and message strings, checks of Range and
 * Content-Range values read from TElHTTPServerRequestParams, and conversions among booleans, file
 * error codes and HTTP status codes. Privilege bit masks are kept here with their text names. The
 * static block calls internalInitialize, which builds the group masks wdpRead, wdpWrite and wdpAll
 * from the single-bit fields. privilegeToStr then compares against both the single bits and these
 * groups. The lock helpers test whether a token is empty and find a lock by token in a list of
 * TElWebDAVLock objects.
 */
package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBFileType;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;

public final class SBWebDAVServer
{
  /**
   * Values that start with a comma are written as list continuations, so each can follow a
   * comma-separated header value such as SAllowHeader without a separator of its own.
   */
  static final String SACLHeader = ",access-control";
  static final String SAllowCalDAVHeader = ",MKCALENDAR";
  static final String SCalDAVHeader = ",calendar-access";
  static final String SCardDAVHeader = ",addressbook";
  static final String SDAV12Header = "DAV: 1,2,3";
  static final String SDAV1Header = "DAV: 1,3";
  static final String SExtendedMkColHeader = "DAV: extended-mkcol";
  static final String SMsHeader = "MS-Author-Via: DAV";
  static final String SReadACL = "Read ACL";
  static final String SAllowACLHeader = ",REPORT,ACL";
  static final String SAllowHeader = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
  static final String SDirContentType = "httpd/unix-directory";
  static final String SXMLContentType = "application/xml";
  static final String SSerializeName = "WebDAVBlackbox";
  static final String SSerializeNS = "http://www.obnorix.com/";
  static final String SAnyOperation = "Any operation";
  static final String SReadAnyObject = "Read any object";
  static final String SReadCurrentUserPrivilegeSetProperty = "Read current user privilege set property";
  static final String SWriteProperties = "Write properties";
  static final String SWriteACL = "Write ACL";
  static final String SBind = "Bind";
  static final String SUnbind = "Unbind";
  static final String SWriteResourceContent = "Write resource content";
  static final String SWriteAnyObject = "Write any object";
  static final String SUnlockResource = "Unlock resource";
  static final String SWrongConnectionId = "Wrong connection ID";
  static final String SLangEn = "en";
  static final String SLockTokenPrefix = "opaquelocktoken";
  static final String SServerName = "WebDAV Server";


  /**
   * This method checks the range header from the client against the file size.
   * @param params An object to pick parameters from
   * @param fileSize A size of the file
   * @return false if the first requested range is not valid for the file
   */
  public static final boolean checkRange( TElHTTPServerRequestParams params, long fileSize)
  {
    boolean result;
	  if ((params.getAcceptRanges().getRangeCount() > 0)) {
		  long start = (params.getAcceptRanges().getRangeStart(0));
		  long end = (params.getAcceptRanges().getRangeEnd(0));
		  if ((start == -2) && (end == -2))
			  result = false;
		  else
      if ((end > 0) && (end >= fileSize))
        result = false;
		  else
      if ((start > 0) && (start >= fileSize))
        result = false;
		  else
      if ((start >= 0) && (end >= 0) && (start > end))
        result = false;
		  else
        result = true;
	  }
	  else
      result = true;
    return result;
  } 


  /**
   * This method checks the content range header from the client.
   * @param params An object to pick parameters from
   * @return false if the content range is present but not valid
   */
  public static final boolean checkContentRange( TElHTTPServerRequestParams params)
  {
    // A start of -1 or lower means no Content-Range and counts as valid, which matches
    // contentRangePresent. Otherwise start must not exceed end, and end must be below the full
    // size unless the full size is negative. For example, 0-99 of 100 passes, while 0-100 of 100
    // and 10-5 both fail.
    return (params.getContentRangeStart() <= -1) ||
	   ((params.getContentRangeStart() <= params.getContentRangeEnd()) &&
      ((params.getContentRangeEnd() < params.getContentRangeFullSize()) || (params.getContentRangeFullSize() < 0)));
  } 


  /**
   * This method returns true if a Content-Range header value (the return value
   * of TElHTTPServerRequestParams.getContentRangeStart())
   * is present
   */
  public static final boolean contentRangePresent( TElHTTPServerRequestParams params)
  {
    return  params.getContentRangeStart() > -1;
  } 


  /**
   * This method checks if a range is present in the request
   */
  public static final boolean rangePresent( TElHTTPServerRequestParams params)
  {
    return params.getAcceptRanges().getRangeCount() > 0;
  }

  public static final void internalInitialize()
  {
    // With the default bits, wdpRead = 32|64|256 = 352, wdpWrite = 1|2|4|8|16 = 31 and wdpAll =
    // 352|31|128 = 511. The single-bit fields are public and not final, so changing one leaves
    // these masks stale until initialize() runs again.
    wdpRead = (short)(wdpReadACL | wdpReadCurrUserPrivilegeSet | wdpCalReadFreeBusy);
    wdpWrite = (short)(wdpWriteProps | wdpWriteContent | wdpWriteACL | wdpBind | wdpUnbind);
    wdpAll = (short)(wdpRead | wdpWrite | wdpUnlock);
  } 


  /**
   * Each single privilege is a distinct power of two, so OR-ing them into group masks never merges
   * two flags.
   */
  public static short wdpReadACL = 32;
  public static short wdpReadCurrUserPrivilegeSet = 64;
  public static short wdpWriteProps = 1;
  public static short wdpWriteContent = 2;
  public static short wdpWriteACL = 4;
  public static short wdpBind = 8;
  public static short wdpUnbind = 16;
  public static final short wdpCalReadFreeBusy = 256;
  public static short wdpUnlock = 128;
  /**
   * These three stay 0 until internalInitialize runs. The static block must come after the
   * initializers above; otherwise it would OR zeros, except for the final constant 256.
   */
  public static short wdpRead;
  public static short wdpWrite;
  public static short wdpAll;

  static {
    internalInitialize();
  }

  public static final short SB_WEBDAV_ABORTED_BY_USER = 503;

  public static final boolean webDAVFileErrorToBool( int errCode)
  {
    boolean result;
    // Only 0 means success; any other code, negative ones included, gives false.
    result = errCode == 0;

    return result;
  } 


  public static final int webDAVBoolToFileError( boolean value)
  {
    int  result;
    // false maps to 104448 and true to 0, so webDAVFileErrorToBool(webDAVBoolToFileError(v))
    // returns v.
    if (value)
      result = 0; else
      result = 104448;

    return result;
  } 


  public static final int webDAVFileErrorToStatusCode( int errCode)
  {
    int result;
    // Every nonzero error code becomes 400, so the specific code cannot be recovered from the
    // status.
    if (errCode == 0)
      result = 200; else
      result = 400;

    return result;
  } 


  public static final int webDAVBoolToStatusCode( boolean value)
  {
    int result;
    if (value)
      result = 200; else
      result = 400;
    return result;
  }


  public static final int webDAVStatusCodeToFileError( int statusCode)
  {
    int result;
    // Only 200-299 count as success: 204 gives 0, while 301 or 404 give 104448.
    if ((statusCode >= 200) && (statusCode < 300))
      result = 0; else
      result = 104448;
    return result;
  } 


  public static final boolean webDAVStatusCodeToBool( int statusCode)
  {
    boolean result;
    result = ((statusCode >= 200) && (statusCode < 300));

    return result;
  } 


  public static final int slashCount( String value)
  {
    int  result;

    // null and the empty string both return 0; otherwise each '/' is counted, so "/a/b/" gives 3.
    result = 0;
    int len = 0;
    if (value != null)
      len = value.length();
    if (len < 1)
      return result;

    int i = 0;
    do
    {
      if (value.charAt(i) == '/')
        result++; 
      i++;
      if ( ! (len > i))
        break;
    }
    while (true);

    return result;
  } 


  /**
   * Maps only an exact single flag or an exact group value (256 is the free-busy reading that the
   * server's free-busy report asks for). Combinations and any other unmatched value throw
   * EElWebDAVError.
   */
  public static final String privilegeToStr(short APriv)
  {
    if (APriv == wdpWriteProps)
      return "write-properties";
    if (APriv == wdpWriteContent)
      return "write-content";
    if (APriv == wdpWriteACL)
      return "write-acl";
    if (APriv == wdpBind)
      return "bind";
    if (APriv == wdpUnbind)
      return "unbind";
    if (APriv == wdpReadACL)
      return "read-acl";
    if (APriv == wdpReadCurrUserPrivilegeSet)
      return "read-current-user-privilege-set";
    if (APriv == wdpUnlock)
      return "unlock";
    // The group masks are compared only after every single flag. With the defaults 352, 31 and
    // 511, none of them equals a single flag.
    if (APriv == wdpRead)
      return "read";
    if (APriv == wdpWrite)
      return "write";
    if (APriv == wdpAll)
      return "all";
    if (APriv == wdpCalReadFreeBusy)
      return "read-free-busy";
    throw new EElWebDAVError("Internal error");
  }


  public static final boolean webDAVStrToBool( String str)
  {
    // The match ignores case: "TRUE" and "1" give true, while "yes", "0" or any other text gives
    // false.
    return SBStrUtils.stringEqualsIgnoreCase(str, "true") || SBStrUtils.stringEqualsIgnoreCase(str, "1");
  } 


  public static final TSBFileType webDAVStringToFileType( String str)
  {
    TSBFileType result;

    // The do-while(false) is a block that break exits after the first match. "Folder" is accepted
    // as a synonym for Directory, and an unmatched name such as "Link" leaves sftUnknown.
    result = TSBFileType.sftUnknown;
    do
    {
      if (SBStrUtils.stringEqualsIgnoreCase(str, "File")) {
        result = TSBFileType.sftFile; 
        break;
      }

      if (SBStrUtils.stringEqualsIgnoreCase(str, "Directory") || SBStrUtils.stringEqualsIgnoreCase(str, "Folder")) {
        result = TSBFileType.sftDirectory; 
        break;
      }

      if (SBStrUtils.stringEqualsIgnoreCase(str, "SymLink"))
        result = TSBFileType.sftSymLink; 

    }
    while (false);

    return result;
  } 


  public static final boolean emptyLockToken( String token)
  {
    // "(<>)" is treated like a missing token, the same as null or the empty string.
    return token == null || token.length() == 0 || (token.equals("(<>)"));
  } 


  public static final TElWebDAVLock findLockInList( ArrayList locks, String token)
  {
    TElWebDAVLock result;

    // A linear, case-sensitive search returns the first lock whose token equals the argument, or
    // null if none does. With an empty list i__ is -1, so the loop never runs.
    result = null;
    int i = 0;
    int i__ = locks.getCount() - 1;
    if (i__ >= 0)
      do
      {
        {
          if (((TElWebDAVLock)locks.getItem(i)).getToken().equals(token))
          {
            result = ((TElWebDAVLock)locks.getItem(i)); 
            break;
          }
          i++;
        }
      }
      while (!(i__ < i));

    return result;
  } 


  public static final void initialize()
  {
    // The unit already runs this when it loads; calling it again recomputes the same masks.
    internalInitialize();
  }


}
