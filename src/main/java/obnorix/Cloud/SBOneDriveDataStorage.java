/*
 * Holds the fixed strings a OneDrive client over the Graph v1.0 API builds on: endpoint URLs,
 * OAuth 2.0 authorization and token addresses, scope sets, path fragments to append or format into
 * request URLs, JSON property names and error message templates. Four static helpers sit alongside
 * them and turn raw JSON string values into typed results. The try-helpers report success as a
 * boolean and hand their value back through the first slot of a caller-supplied array, so callers
 * must pass an array of length at least one. Every member is static and final, and no mutable
 * state is shared.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

public final class SBOneDriveDataStorage
{
  /**
   * Only a scheme prefix; the URL constants below spell out their own https prefix as literals and
   * are not built from this one.
   */
  static final String OneDriveProtocol                    = "https://";
  static final String OneDriveBaseUrl                     = "https://graph.microsoft.com/v1.0";
  /**
   * These URLs are concatenated from OneDriveBaseUrl when the class loads, so changing the base
   * moves every endpoint derived from it; OneDriveUserDrivesUrl, for example, is the base followed
   * by /me/drives.
   */
  static final String OneDriveUserDrivesUrl               = OneDriveBaseUrl + "/me/drives";
  static final String OneDriveUserDefaultDriveUrl         = OneDriveBaseUrl + "/me/drive";
  static final String OneDriveCompanyDrivesUrl            = OneDriveBaseUrl + "/drives";
  static final String OneDriveCompanyDefaultDriveUrl      = OneDriveBaseUrl + "/drive";
  /**
   * The two groups URLs still contain %s and must be formatted with a group id before use; the id
   * g1 turns the path part into /groups/g1/drives or /groups/g1/drive.
   */
  static final String OneDriveGroupsDrivesUrl             = OneDriveBaseUrl + "/groups/%s/drives";
  static final String OneDriveGroupsDefaultDriveUrl       = OneDriveBaseUrl + "/groups/%s/drive";
  static final String OneDriveAuthURL                     = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
  static final String OneDriveTokenURL                    = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
  /**
   * The standard OAuth 2.0 out-of-band redirect URI, where the authorization code is shown to the
   * user to copy instead of being sent to a local listener.
   */
  static final String OneDriveRedirectURL                 = "urn:ietf:wg:oauth:2.0:oob";
  /**
   * Scopes are space-separated as OAuth 2.0 expects. The NoGroups pair differs only by dropping
   * directory.read.all, which OneDriveDirectoryReadAll also names on its own. offline_access
   * appears in all four sets and is the scope that asks for a refresh token.
   */
  static final String OneDriveFullAccess                  = "files.readwrite.all offline_access directory.read.all";
  static final String OneDriveReadOnly                    = "files.read.all offline_access directory.read.all";
  static final String OneDriveFullAccessNoGroups          = "files.readwrite.all offline_access";
  static final String OneDriveReadOnlyNoGroups            = "files.read.all offline_access";
  static final String OneDriveDirectoryReadAll            = "directory.read.all";
  static final String OneDriveMemberOfPath                = OneDriveBaseUrl + "/me/memberOf";

  static final String OneDrivePatchVerb                   = "PATCH";

  static final String SHTTPClientNotFound                 = "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component";
  static final String SEmptyAuthorizationCode             = "Authorization code could not be empty";
  static final String SAuthorizationNotStarted            = "Authorization not started; call StartAuthorization() method first";
  static final String SOperationInterruptedByUser         = "Operation interrupted by user";
  /**
   * The arguments must come in template order, here the numeric status for %d and then the message
   * for %s; passing a string where %d expects a number makes String.format throw.
   */
  static final String SHttpRequestFailed                  = "HTTP request to OneDriver server failed. Status: %d. Message: %s.";
  static final String SEmptyServerResponse                = "Empty server response";
  static final String SInvalidServerResponse              = "Invalid server response";
  static final String SServerErrorNoCode                  = "<no code>";
  static final String SServerErrorNoDesc                  = "<no description>";
  /**
   * The two slots are split onto separate lines with CRLF, so the code and the description each
   * start a new line in the final text.
   */
  static final String SServerErrorTemplate                = "OneDrive server reports the following error.\r\nCode: %s\r\nDescription: %s";
  static final String SFailedChunkUpload                  = "Failed to upload a chunk at offset %d";

  static final String SAuthorizationFailed                = "Authorization failed";
  static final String SAccessTokenExpiredRefreshFailed    = "Failed to refresh the access token as it has expired at %s";
  static final String SAccessTokenExpiredNoRefresh        = "No refresh token available to renew the access token as it has expired at %s";
  static final String SOneDriveDataStorageNotFound        = "OneDrive data storage not found";
  static final String SChunkedNotSupportedForProtected    = "Cannot write protected objects in chunked mode.";
  static final String SInvalidODataContext                = "Invalid context specified for the object: %s (expected: %s)";
  static final String SCannotAssign                       = "Cannot assign a \"%s\" to a \"%s\"";
  /**
   * This is the literal text getObjectClassName returns for a null argument, not a null value.
   */
  static final String SEmpty                              = "NULL";

  static final String OneDriveMePath                      = "/me";
  static final String OneDriveDrivesPath                  = "/drives";
  static final String OneDriveGroupsPath                  = "/groups";
  /**
   * Formatted with a drive id, so d1 gives the base followed by /drives/d1.
   */
  static final String OneDriveDriveUrl                    = OneDriveBaseUrl + "/drives/%s";
  static final String OneDriveDrivePath                   = "/drive";
  static final String OneDriveRootPath                    = "/root";
  static final String OneDriveSpecialPath                 = "/special/%s";
  static final String OneDriveItemsPath                   = "/items";
  static final String OneDriveItemIdPath                  = "/%s";
  static final String OneDriveChildrenPath                = "/children";
  static final String OneDriveContentPath                 = "/content";
  static final String OneDriveCopyPath                    = "/copy";
  static final String OneDriveCreateUploadSessionPath     = "/createUploadSession";
  /**
   * Formatted with a path that starts with a slash, so /docs/a.txt gives /drive/root:/docs/a.txt,
   * which addresses the item by path on the default drive.
   */
  static final String OneDriveDefaultTargetPath           = OneDriveDrivePath + OneDriveRootPath + ":%s";
  /**
   * Takes two arguments in order, a drive id and then a path, so d1 and /a.txt give
   * /drives/d1/root:/a.txt.
   */
  static final String OneDriveDriveTargetPath             = OneDriveDrivesPath + OneDriveItemIdPath + OneDriveRootPath + ":%s";
  static final String OneDriveItemById                    = OneDriveItemsPath + OneDriveItemIdPath;
  static final String OneDriveItemByPathName              = OneDriveRootPath + ":%s";
  /**
   * Both upload fragments begin with a colon so they can follow an item path, and they take a bare
   * name: a.txt gives :/a.txt:/createUploadSession here and :/a.txt:/content for the full upload.
   */
  static final String OneDriveChunckedUploadPath          = ":/%s:" + OneDriveCreateUploadSessionPath;
  static final String OneDriveFullUploadPath              = ":/%s:" + OneDriveContentPath;
  /**
   * Used as a pair, these make the OData query $filter=folder ne null, which keeps only items that
   * carry a folder facet.
   */
  static final String OneDriveFilterParam                 = "$filter";
  static final String OneDriveFoldersOnlyFilter           = "folder ne null";

  static final String CMe                                 = "me";
  static final String CValue                              = "value";
  static final String CId                                 = "id";
  static final String CError                              = "error";
  static final String CCode                               = "code";
  static final String CMessage                            = "message";
  static final String CInnerError                         = "innererror";
  static final String CCreatedDateTime                    = "createdDateTime";
  static final String CLastMofifiedDateTime               = "lastModifiedDateTime";
  static final String CODataContext                       = "@odata.context";
  static final String CODataContextDirectoryObjects       = "https://graph.microsoft.com/v1.0/$metadata#directoryObjects";
  static final String CODataContextDrives                 = "https://graph.microsoft.com/v1.0/$metadata#drives";
  static final String CODataContextDrivesEntity           = "https://graph.microsoft.com/v1.0/$metadata#drives/$entity";
  static final String CODataContextMetadata               = "https://graph.microsoft.com/v1.0/$metadata";
  static final String CFileSystemInfo                     = "fileSystemInfo";
  static final String CODataType                          = "@odata.type";
  static final String CApplicationOctetStream             = "application/octet-stream";
  static final String CParentReference                    = "parentReference";
  static final String CDownloadUrl                        = "@microsoft.graph.downloadUrl";
  static final String CWebUrl                             = "webUrl";
  static final String CODataTypeGroup                     = "#microsoft.graph.group";
  static final String CCTag                               = "cTag";
  static final String CETag                               = "eTag";
  static final String CDisplayName                        = "displayName";
  static final String CNormal                             = "normal";
  static final String CNearing                            = "nearing";
  static final String CCritical                           = "critical";
  static final String CExceeded                           = "exceeded";
  static final String CODataNextLink                      = "@odata.nextLink";
  static final String CDescription                        = "description";
  static final String CAppRoot                            = "approot";
  static final String CDocuments                          = "documents";
  static final String CDocumentLibrary                    = "documentLibrary";
  static final String CPhotos                             = "photos";
  static final String CCameraRoll                         = "cameraroll";
  static final String CMusic                              = "music";
  static final String CPersonal                           = "personal";
  static final String CBusiness                           = "business";
  static final String COwner                              = "owner";
  static final String CState                              = "state";
  static final String CQuota                              = "quota";
  static final String CUsed                               = "used";
  static final String CTotal                              = "total";
  static final String CRemaining                          = "remaining";
  static final String CDeleted                            = "deleted";
  static final String CDriveId                            = "driveId";
  static final String CDriveType                          = "driveType";
  static final String CName                               = "name";
  static final String CUser                               = "user";
  static final String CSize                               = "size";
  static final String CFile                               = "file";
  static final String CFolder                             = "folder";
  static final String CSpecialFolder                      = "specialFolder";
  static final String CLastModifiedBy                     = "lastModifiedBy";
  static final String CNextExpectedRanges                 = "nextExpectedRanges";
  static final String CUploadUrl                          = "uploadUrl";
  static final String CCreatedBy                          = "createdBy";
  static final String CChildCount                         = "childCount";
  static final String CPath                               = "path";
  static final String CRoot                               = "root";


  /**
   * Returns the fully qualified runtime class name, so subclasses report their own name. A null
   * argument gives the text NULL, which keeps the %s slots of SCannotAssign readable.
   */
  public static final String getObjectClassName(DestructibleObject Value)
  {
    return (Value != null) ? Value.getClass().getName() : SEmpty;
  }

  /**
   * Parses an ISO 8601 string into DateTime[0] and returns true only if the parse succeeds. Empty
   * input and unparseable input both return false and leave SBDateUtils.emptyDateTime() in the
   * slot. The array must have at least one element, otherwise the first assignment throws.
   */
  public static final boolean tryOneDriveStrToDateTime(String Value, Date[] DateTime)
  {
    boolean Result = false;
    // Clearing the slot first means it holds null rather than a stale value if the handler below
    // makes the method rethrow.
    DateTime[0] = null;

    if ( !SBStrUtils.stringIsEmpty(Value) )
    {
      try
      {
        DateTime[0] = SBDateUtils.iso8601TimeToDateTime(Value);
        Result = true;
      }
      catch (Exception e)
      {
        // SBBaseClasses.defaultExceptionHandler decides the outcome: when it returns true the
        // exception propagates. Otherwise the exception is swallowed, the slot gets the empty date
        // and Result stays false.
        if (SBBaseClasses.defaultExceptionHandler(e, ""))
          throw e;
        DateTime[0] = SBDateUtils.emptyDateTime();
      }
    }
    else
    {
      // Empty input gets the same empty date as a failed parse, so callers can tell the two apart
      // only by the input, not by the slot.
      DateTime[0] = SBDateUtils.emptyDateTime();
    }

    return Result;
  }

  /**
   * Maps the three drive-type words personal, business and documentLibrary to their enum values
   * and returns true; for example business gives odtBusiness. Any other string returns false with
   * odtUnknown in Result[0].
   */
  public static final boolean tryStrToDriveType(String Value, TSBOneDriveDriveType[] Result)
  {
    // The reset comes before any comparison, so the early return below always leaves odtUnknown
    // rather than whatever the caller's array held.
    Result[0] = TSBOneDriveDriveType.odtUnknown;

    boolean Success = false;

    // Every comparison passes the same third argument, true, so all three words are matched under
    // the same rules.
    if (SBStrUtils.stringEquals(Value, CPersonal, true))
      Result[0] = TSBOneDriveDriveType.odtPersonal;
    else if (SBStrUtils.stringEquals(Value, CBusiness, true))
      Result[0] = TSBOneDriveDriveType.odtBusiness;
    else if (SBStrUtils.stringEquals(Value, CDocumentLibrary, true))
      Result[0] = TSBOneDriveDriveType.odtDocumentLibrary;
    else
      return Success;

    Success = true;

    return Success;
  }

  /**
   * Works like tryStrToDriveType for the four quota states: nearing gives odqNearing and true,
   * while an unlisted word such as full leaves odqUnknown and returns false.
   */
  public static final boolean tryStrToQuotaState(String Value, TSBOneDriveQuotaState[] Result)
  {
    Result[0] = TSBOneDriveQuotaState.odqUnknown;

    boolean Success = false;

    if (SBStrUtils.stringEquals(Value, CNormal, true))
      Result[0] = TSBOneDriveQuotaState.odqNormal;
    else if (SBStrUtils.stringEquals(Value, CNearing, true))
      Result[0] = TSBOneDriveQuotaState.odqNearing;
    else if (SBStrUtils.stringEquals(Value, CCritical, true))
      Result[0] = TSBOneDriveQuotaState.odqCritical;
    else if (SBStrUtils.stringEquals(Value, CExceeded, true))
      Result[0] = TSBOneDriveQuotaState.odqExceeded;
    else
      return Success;

    Success = true;

    return Success;
  }
}
