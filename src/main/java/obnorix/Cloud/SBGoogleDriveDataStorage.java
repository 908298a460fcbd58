/*
 * Converts between Google Drive JSON values and Java types: string arrays to and from JSON arrays,
 * ISO 8601 date text to Date, and role and permission-scope enums to and from the API's strings.
 * The converters are static and keep no state. They share the string constants in this class,
 * which are also the messages, URLs, header names, query parameters, field lists and JSON keys
 * used to talk to the Drive v3 REST API. Each to-string converter and its string-to-enum
 * counterpart read the same constants, so changing one constant changes both directions.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonValue;

public final class SBGoogleDriveDataStorage {

  /**
   * Returns an empty array, never null, when jsonArray is null; otherwise one string per element,
   * in order.
   */
  public static final String[] jsonArrayToStringArray(TElJsonArray jsonArray) 
  {
    int i, cnt;
    String[] result = new String[0];
    ArrayHelper.initStringArray(result, 0);

    if (jsonArray != null) 
    {
      String[] items = new String[jsonArray.getLength()];
      ArrayHelper.initStringArray(items, 0);
      // opaque recast
      result = (String[]) ArrayHelper.copyArray(result, items,false,true); // of String
      // The loop bound comes from the array just produced, and is 0 if that array is null.
      cnt = (result!=null) ? (result.length) : 0;
      for (i=0; i<cnt; i++) 
      {
        // EmptyString is passed as the fallback value for getStringValue.
        result[i] = jsonArray.getStringValue(i, SBStrUtils.EmptyString);
      }
    } 
    else 
    {
      result = new String[0];
      ArrayHelper.initStringArray(result, 0);
      return result;
    }
    return result;
  }
  
  /**
   * Returns emptyDateTime() for empty input and for unparseable text, unless the default exception
   * handler asks for the error to be rethrown.
   */
  public static final Date parseGoogleDriveDateTime(String str) 
  {
    Date result;
    
    if (SBStrUtils.stringIsEmpty(str)) 
    {
      result = SBDateUtils.emptyDateTime();
      return result;
    } 
    else 
    {
      try 
      {
        // The text is expected in ISO 8601 form, the format Drive uses for fields such as
        // modifiedTime and createdTime.
        result = SBDateUtils.iso8601TimeToDateTime(str);
      } 
      catch (Exception E) 
      {
        // A true result from the handler rethrows the parse error to the caller; false falls
        // through to the empty date.
        if (SBBaseClasses.defaultExceptionHandler(E,"")) {
          throw E;
        }
        result = SBDateUtils.emptyDateTime();
      }
    }
    return result;
  }


  final static String SNoDataStorage = "Google Drive data storage not found";
  final static String SInvalidServerResponse = "Invalid server response received";
  /**
   * Format template: the first %s takes the error code and the second the description.
   */
  final static String SServerErrorTemplate = "Google Drive server reports the following error.\r\nCode: %s\r\nDescription: %s";
  final static String SInvalidOperationParameter = "Invalid operation parameter(s)";
  final static String SInvalidOperation = "This operation must not be executed";

  /**
   * Takes the same two %s arguments as SServerErrorTemplate but introduces a summary of several
   * errors.
   */
  final static String SMultipleServerErrorsTemlate = "Google Drive server reports multiple errors. The summary is below.\r\nCode: %s\r\nDescription: %s";
  final static String SServerErrorNoDesc = "<no description>";
  final static String SServerErrorNoCode = "<no code>";
  final static String SEmptyServerResponse = "Empty server response received";
  /**
   * %d takes the numeric HTTP status and %s the status message.
   */
  final static String SHttpRequestFailed = "HTTP request to Google Drive server failed\r\nStatus: %d; message: %s";
  final static String SPropertyNotFound = "Property with key \"%s\" and visibility \"%s\" could not be found";
  final static String CPropertyNotFoundPrefix = "Property not found";

  /**
   * Host plus GoogleDrivePath gives the same base as GoogleDriveRootUrl, and that base plus
   * GoogleDriveFilesPath gives GoogleDriveFilesUrl; keep these in step if one changes.
   */
  final static String GoogleDriveHost = "www.googleapis.com";
  final static String GoogleDrivePath = "/drive/v3";
  final static String GoogleDrivePatchVerb = "PATCH";
  final static String GoogleDriveFilesPath = "/files";
  /**
   * A single character held as a byte; '*' asks the API for all fields of a file.
   */
  final static byte FileFields = '*';
  final static String GoogleDriveCopyPath = "/copy";
  final static String GoogleDriveFilesUrl = "https://www.googleapis.com/drive/v3/files";
  final static String GoogleDriveRootUrl = "https://www.googleapis.com/drive/v3";
  /**
   * The character 'q' is the Drive query parameter that carries a search expression.
   */
  final static byte CQuery = 'q';
  final static String CFileExtension = "fileExtension";
  final static String GoogleDriveTeamDrives = "/teamdrives";
  final static String GoogleDriveTeamDrivesUrl = "https://www.googleapis.com/drive/v3/teamdrives";
  final static byte TeamDriveFields = '*';
  /**
   * Fields requested when listing team drives: the kind, the page token for the next page, and the
   * teamDrives array.
   */
  final static String TeamDriveListFields = "kind,nextPageToken,teamDrives";
  // Limit parameter
  final static String CLimit = "limit";
  final static String CAllowFileDiscovery = "allowFileDiscovery";
  final static String CRestrictions = "restrictions";
  final static String CAdminManagedRestrictions = "adminManagedRestrictions";
  final static String CCopyRequiresWriterPermission = "copyRequiresWriterPermission";
  final static String CDomainUsersOnly = "domainUsersOnly";
  final static String CTeamMembersOnly = "teamMembersOnly";
  /**
   * Uploads use a separate base path under /upload, unlike the metadata calls that go to
   * GoogleDriveRootUrl.
   */
  final static String GoogleDriveUploadUrl = "https://www.googleapis.com/upload/drive/v3";
  // Multipart/related mime type
  final static String CMultipartRelated = "multipart/related";
  final static String CExplicitlyTrashed = "explicitlyTrashed";
  final static String CStarred = "starred";
  final static String CViewedByMeTime = "viewedByMeTime";
  final static String CKeepRevisionForever = "keepRevisionForever";
  final static String CViewedByMe = "viewedByMe";
  final static String CModifiedByMeTime = "modifiedByMeTime";

  final static String CAppProperties = "appProperties";



  final static String CDescription = "description";

  final static String CLanguageCode = "languageCode";
  final static String CCreatedTime = "createdTime";

  final static String CApplicationOctetStream = "application/octet-stream";
  final static String CMultipart = "multipart";
  final static String CTrashed = "trashed";
  /**
   * Out-of-band OAuth redirect value; GoogleDriveOAuthRedirectUriAuto is the same value with the
   * ":auto" suffix.
   */
  final static String GoogleDriveOAuthRedirectUri = "urn:ietf:wg:oauth:2.0:oob";


  final static String GoogleDriveChildrenPath = "/children";
  final static String CTeamDriveId = "teamDriveId";
  final static String CMe = "me";
  final static String CTransferOwnership = "transferOwnership";

  // permission lists support
  final static String CPermissionId = "permissionId";
  final static String GoogleDrivePermissionsPath = "/permissions";
  final static String PermissionFields = "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery";
  /**
   * Repeats PermissionFields inside permissions(...), so a field added to one list should also be
   * added to the other.
   */
  final static String PermissionListFields = "kind,permissions(domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery)";
  // properties support
  final static String GoogleDrivePropertiesPath = "/properties";

  final static String CResolve = "resolve";
  final static String CReopen = "reopen";
  final static String CRequestId = "requestId";
  final static String COpen = "open";
  final static String CDomain = "domain";
  final static String CSendNotificationEMails = "sendNotificationEmails";
  // Creation/modification dates
  final static String CSetModifiedDate = "setModifiedDate";



  final static String GoogleDriveCommentsPath = "/comments";
  final static String CResolved = "resolved";

  final static String CErrors = "errors";
  final static String CCode = "code";
  final static String CMessage = "message";


  /**
   * The message tells the caller that StartAuthorization() must be called before the step that
   * raised it.
   */
  final static String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
  final static String CAnyone = "anyone";



  final static String CNotFound = "notFound";

  final static String SHttpClientNotFound = "The property TElGoogleDriveDataStorage.HTTPClient does not point to a transport component";
  /**
   * These three messages describe a Range header that is missing, has a bad format (%s is the raw
   * text) or holds an invalid integer.
   */
  final static String SResumeUploadNoRangeField = "no Range header field in server response";
  final static String SResumeUploadInvalidRangeFormat = "invalid Range field format \"%s\"";
  final static String SResumeUploadInvalidRangeValue = "invalid integer in Range field \"%s\"";
  final static String SUploadNotStarted = "Failed to start a resumable upload session: no session id returned";
  final static String SUploadNotCompleted = "Failed to complete the resumable upload\r\nStatus: %d; message: %s";
  /**
   * Has no placeholder and ends in a line break, so the reason text is appended after it.
   */
  final static String SResumeUploadFailed = "Cannot resume file upload\r\nReason:\r\n";

  final static String CDeleted = "deleted";
  final static String CLastModifyingUser = "lastModifyingUser";
  final static String CHtmlContent = "htmlContent";

  /**
   * Chunked writes are refused for protected objects.
   */
  final static String SChunkedNotSupportedForProtected = "Cannot write protected objects in chunked mode.";

  /**
   * Google document objects cannot be read as content; they must be exported instead.
   */
  final static String SCannotReadDocument = "Cannot read from a Google document object; use export instead";

  final static String GoogleDriveAboutPath = "/about";
  
  final static byte AboutFields = '*';


  final static String CUsage = "usage";
  final static String CUsageInDrive = "usageInDrive";
  final static String CUsageInDriveTrash = "usageInDriveTrash";

  final static String SNotSecurableObject = "Cannot secure folder and documents";
  final static String SEmptyAuthorizationCode = "Authorization code could not be empty";
  final static String SAuthorizationFailed = "Authorization failed";
  final static String CAuthKey = "authKey";

  final static String SCannotReadFolder = "Cannot read from a folder object";
  final static String SCannotWriteFolder = "Cannot write to a folder object";

  final static String CSize = "size";
  final static String CMD5Checksum = "md5Checksum";

  final static String CFiles = "files";
  final static String CNextPageToken = "nextPageToken";
  final static String CPageToken = "pageToken";
  final static String CPageSize = "pageSize";
  final static String CFields = "fields";


  final static String CTeamDrive = "teamDrive";
  final static String CSpaces = "spaces";
  final static String CCorpora = "corpora";

  final static String CWebContentLink = "webContentLink";
  final static String CIconLink = "iconLink";
  final static String CThumbnailLink = "thumbnailLink";


  final static String CModifiedTime = "modifiedTime";


  final static String CKey = "key";

  final static String CThemeId = "themeId";



  final static String CStartModifiedTime = "startModifiedTime";
  final static String CIncludeTeamDriveItems = "includeTeamDriveItems";


  final static String CValue = "value";
  final static String CSupportsTeamDrives = "supportsTeamDrives";
  final static String CDomainSharingPolicy = "domainSharingPolicy";
  final static String CRootFolderID = "rootFolderId";
  final static String CAuthor = "author";
  final static String CNewRevision = "newRevision";
  final static String CPermissions = "permissions";
  final static String CLocation = "Location";
  /**
   * The uploadType parameter takes values such as CMedia, CMultipart or CResumable.
   */
  final static String CUploadType = "uploadType";
  final static String CAddParents = "addParents";
  final static String CRemoveParents = "removeParents";
  final static String CResumable = "resumable";
  final static String GoogleDriveOAuthRedirectUriAuto = "urn:ietf:wg:oauth:2.0:oob:auto";
  final static String CAction = "action";
  final static String CAppDataFolder = "appDataFolder";
  /**
   * Drive native types share this MIME prefix; CMimeTypeFolder below is the prefix plus "folder".
   */
  final static String CMimeTypeDocumentPrefix = "application/vnd.google-apps.";
  final static String CMimeTypeFolder = CMimeTypeDocumentPrefix+"folder";
  final static String CMimeType = "mimeType";
  final static String CTrue = "true";

  final static String CEmailAddress = "emailAddress";

  final static String CId = "id";
  final static String CDisplayName = "displayName";
  final static String CPhotoLink = "photoLink";
  final static String CType = "type";
  final static String CEMailMessage = "emailMessage";
  final static String CKind = "kind";
  final static String CRole = "role";

  final static String CIncludeDeleted = "includeDeleted";

  final static String CError = "error";
  final static String CKindUser = "drive#user";
  final static String CKindAbout = "drive#about";
  final static String CKindFile = "drive#file";
  /**
   * Each list kind is its item kind plus "List", e.g. "drive#file" becomes "drive#fileList"; the
   * initialisers stay compile-time constants, so declaration order does not matter.
   */
  final static String CKindFileList = CKindFile+"List";
  final static String CKindComment = "drive#comment";
  final static String CKindCommentList = CKindComment+"List";
  final static String CKindReply = "drive#reply";
  final static String CKindReplyList = CKindReply+"List";

  final static String CKindPermission = "drive#permission";
  final static String CKindPermissionList = CKindPermission+"List";

  final static String CKindProperty = "drive#property";
  final static String CKindPropertyList = CKindProperty+"List";

  final static String CKindTeamDrive = "drive#teamDrive";
  final static String CKindTeamDriveList = CKindTeamDrive+"List";

  /**
   * Kind string expected for parent references returned by the API.
   */
  final static String CKindParentReference = "drive#parentReference";

  
  final static String CContent = "content";
  final static String CReason = "reason";

  final static String CHidden = "hidden";
  final static String CWriter = "writer";
  final static String CReader = "reader";
  final static String CPublic = "public";
  final static String CPrivate = "private";
  
  final static String CFalse = "false";

  // convert a TSBGoogleDriveUserRole enumerated value to a string
  public static final String userRoleToStr(TSBGoogleDriveUserRole value) {
    String  __temp1__;

    // Maps ordinals 0..4 to reader, writer, owner, organizer and commenter, so reordering the
    // enum's declaration changes the output; a null value throws NullPointerException.
    switch(value.fpcOrdinal()) 
    {
      case 0: 
         __temp1__ = CReader; 
         break;
      case 1: 
         __temp1__ = CWriter; 
         break;
      case 2: 
         __temp1__ = COwner; 
         break;
      case 3: 
         __temp1__ = COrganizer; 
         break;
      case 4: 
         __temp1__ = CCommenter; 
         break;
      // An ordinal outside 0..4 yields an empty string rather than an exception.
      default: __temp1__ = 
        "";
      }
    return __temp1__;
  }

  public static final String accountTypeToStr(TSBGoogleDrivePermissionScope value) 
  {
    String __temp1__;
    
    // Maps ordinals 0..3 to user, group, domain and anyone, and any other ordinal to an empty
    // string; a null value throws NullPointerException.
    switch(value.fpcOrdinal()) 
    {
      case 0: __temp1__ = CUser;
        break;
      case 1: __temp1__ = CGroup;
        break;
      case 2: __temp1__ = CDomain;
        break;
      case 3: __temp1__ = CAnyone;
        break;
      default: __temp1__ = "";
     }
    return __temp1__;
  }

  // converts a string into a TSBGoogleDrivePermissionScope enumerated value
  public static final TSBGoogleDrivePermissionScope strToAccountTypeDef(String value, TSBGoogleDrivePermissionScope defaultValue) 
  {
    TSBGoogleDrivePermissionScope __temp1__;

    // Comparisons run in the same order as the ordinals in accountTypeToStr, and text matching
    // none of the four returns defaultValue.
    if (SBStrUtils.stringEquals(value, CUser, true)) 
      __temp1__ = TSBGoogleDrivePermissionScope.gdpsUser; 
    else 
    if (SBStrUtils.stringEquals(value, CGroup, true)) 
      __temp1__ = TSBGoogleDrivePermissionScope.gdpsGroup; 
    else 
    if (SBStrUtils.stringEquals(value, CDomain, true)) 
      __temp1__ = TSBGoogleDrivePermissionScope.gdpsDomain; 
    else 
    if (SBStrUtils.stringEquals(value, CAnyone, true)) 
      __temp1__ = TSBGoogleDrivePermissionScope.gdpsAnyone; 
    else 
      __temp1__ = defaultValue;
    return __temp1__;
  }

  // converts a string into a TSBGoogleDriveUserRole enumerated value
  public static final TSBGoogleDriveUserRole strToUserRoleDef(String value, TSBGoogleDriveUserRole defaultValue) 
  {
    TSBGoogleDriveUserRole __temp1__;

    // Text matching none of the five role strings returns defaultValue.
    if (SBStrUtils.stringEquals(value, CReader, true)) 
      __temp1__ = TSBGoogleDriveUserRole.gdurReader; 
    else 
    if (SBStrUtils.stringEquals(value, CWriter, true)) 
      __temp1__ = TSBGoogleDriveUserRole.gdurWriter; 
    else 
    if (SBStrUtils.stringEquals(value, COwner, true)) 
      __temp1__ = TSBGoogleDriveUserRole.gdurOwner;
    else 
    if (SBStrUtils.stringEquals(value, COrganizer, true)) 
      __temp1__ = TSBGoogleDriveUserRole.gdurOrganizer; 
    else 
    if (SBStrUtils.stringEquals(value, CCommenter, true)) 
      __temp1__ = TSBGoogleDriveUserRole.gdurCommenter; 
    else 
      __temp1__ = defaultValue;
    return __temp1__;
  }

  // converts a string to a TSBGoogleDrivePropertyVisibility value
  public static final TSBGoogleDrivePropertyVisibility strToVisibilityDef(
      String value,
      TSBGoogleDrivePropertyVisibility defaultValue) 
  {
    TSBGoogleDrivePropertyVisibility __temp1__;
    // Only "private" and "public" are recognised; any other text, including an empty one, returns
    // defaultValue.
    if (SBStrUtils.stringEquals(value, CPrivate, true)) 
      __temp1__ = TSBGoogleDrivePropertyVisibility.gdpvPrivate;
    else 
    if (SBStrUtils.stringEquals(value, CPublic, true)) 
      __temp1__ = TSBGoogleDrivePropertyVisibility.gdpvPublic;
    else 
      __temp1__ = defaultValue;
    return __temp1__;
  }

  /**
   * Always returns a new TElJsonArray; a null or empty input gives an empty array, never null.
   */
  public static final TElJsonArray stringArrayToJsonArray(String[] arr) 
  {
    // converts a string array to a JSON array
    TElJsonArray result = new TElJsonArray();
    if (arr != null && (arr.length != 0)) {
      int i, cnt;
      cnt = (arr != null) ? arr.length : 0;
      for (i = 0; i < cnt; i++) {
        // Each string is wrapped as its own TElJsonValue and appended in input order.
        result.append(new TElJsonValue(arr[i]));
      }
    }
    return result;
  }

  /**
   * 262144 is 256 × 1024; the threshold must be at least this size and no less than the chunk
   * size.
   */
  final static String SInvalidChunkedThreshold = "Chunked upload threshold must be at least 262144 bytes (256KB) and cannot be less then the chunk size";
  /**
   * For example, 524288 (2 × 262144) is a valid chunk size, while 300000 is too large for one unit
   * and not a multiple of it.
   */
  final static String SInvalidChunkSize = "Upload chunk size must be at least and a multiple of 262144 bytes (256KB)";

  // internal error message template
  final static String SInvalidObjectKind = "Unexpected object kind: \"%s\"; expected: \"%s\"";

  /**
   * Same text as SOperationInterruptedByUser in SBFileDataStorage, kept as a separate constant
   * here.
   */
  final static String SOperationInterruptedByUser = "Operation interrupted by user";

  /**
   * These are JSON keys, header names and request values; CContentType and CBoundary are used to
   * build multipart bodies.
   */
  final static String CAccessType = "access_type";
  final static String CBoundary = "boundary";
  final static String CCanAddChildren = "canAddChildren";
  final static String CCanChangeCopyRequiresWriterPermissionRestriction = "canChangeCopyRequiresWriterPermissionRestriction";
  final static String CCanChangeDomainUsersOnlyRestriction = "canChangeDomainUsersOnlyRestriction";
  final static String CCanChangeTeamDriveBackground = "canChangeTeamDriveBackground";
  final static String CCanChangeTeamMembersOnlyRestriction = "canChangeTeamMembersOnlyRestriction";
  final static String CCanComment = "canComment";
  final static String CCanCopy = "canCopy";
  final static String CCanCreateTeamDrives = "canCreateTeamDrives";
  final static String CCanDeleteTeamDrive = "canDeleteTeamDrive";
  final static String CCanDownload = "canDownload";
  final static String CCanEdit = "canEdit";
  final static String CCanListChildren = "canListChildren";
  final static String CCanManageMembers = "canManageMembers";
  final static String CCanMoveTeamDriveItem = "canMoveTeamDriveItem";
  final static String CCanReadRevisions = "canReadRevisions";
  final static String CCanReadTeamDrive = "canReadTeamDrive";
  final static String CCanRemoveChildren = "canRemoveChildren";
  final static String CCanRename = "canRename";
  final static String CCanRenameTeamDrive = "canRenameTeamDrive";
  final static String CCanShare = "canShare";
  final static String CCapabilities = "capabilities";
  final static String CCommenter = "commenter";
  final static String CComments = "comments";
  final static String CContentType = "Content-Type";
  final static String CGroup = "group";
  final static String CHasAugmentedPermissions = "hasAugmentedPermissions";
  final static String CLargestChangeID = "largestChangeId";
  final static String CMaxUploadSize = "maxUploadSize";
  final static String CMedia = "media";
  final static String CName = "name";
  final static String COffline = "offline";
  final static String COrganizer = "organizer";
  final static String COriginalFileName = "originalFilename";
  final static String COwner = "owner";
  final static String COwners = "owners";
  final static String CParents = "parents";
  final static String CPicture = "picture";
  final static String CProperties = "properties";
  final static String CQuotaBytesUsed = "quotaBytesUsed";
  final static String CRemainingChangeIDs = "remainingChangeIds";
  final static String CReplies = "replies";
  final static String CShared = "shared";
  final static String CSharedWithMeTime = "sharedWithMeTime";
  final static String CStorageQuota = "storageQuota";
  final static String CTeamDrives = "teamDrives";
  final static String CTrashedTime = "trashedTime";
  final static String CTrashingUser = "trashingUser";
  final static String CUser = "user";
  final static String CVisibility = "visibility";
  final static String CWebViewLink = "webViewLink";
  final static String CWritersCanShare = "writersCanShare";
  /**
   * The list form below repeats these fields inside comments(...), so a change to one list should
   * be copied to the other.
   */
  final static String CommentFields = "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved";
  final static String CommentListFields = "kind,nextPageToken,comments(author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved)";
  /**
   * Header name that carries the real HTTP verb when a request is sent with a different one.
   */
  final static String GoogleDriveMethodOverride = "X-HTTP-Method-Override";
  final static String GoogleDriveRepliesPath = "/replies";
  /**
   * The word Drive accepts in place of a folder ID to mean the user's root folder.
   */
  final static String GoogleDriveRootId = "root";
  final static String ReplyListFields = "kind,nextPageToken,replies";
}
