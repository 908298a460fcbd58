/*
 * Collects the wire vocabulary of the Box storage client: JSON field names, comma-separated field
 * lists for requests, enum value spellings, message format templates and the pieces from which the
 * REST endpoint URLs are built. The static converters come in pairs, so a value written with an
 * xToStr method reads back as the same constant through the matching strToXDef method. The readers
 * return a caller-supplied default for any string they do not recognise, while the writers return
 * an empty string for any constant they do not list. Date text goes through parseBoxDateTime,
 * which parses ISO 8601 and hands failures to the shared exception handler. All fields are static
 * final, so nothing here holds state.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

/**
 * Every member is static, so callers use the class name directly; the constants are
 * package-private and visible only inside obnorix.Cloud, while the date parsers and enum
 * converters are public.
 */
public final class SBBoxDataStorage
{
    /**
     * One of the three collaboration status spellings, read by strToCollaborationStatusDef and
     * written by collaborationStatusToStr; both methods must keep using the same constants for
     * values to round-trip.
     */
    static final String CAccepted = "accepted";
    static final String CAccess = "access";
    
    static final String CAccessibleBy = "accessible_by";
    
    static final String CAcknowledgedAt = "acknowledged_at";
    
    /**
     * Shared by two unrelated enums: bosActive in the object status converters and busActive in
     * the user status converters both map to this text, so the same JSON value decodes differently
     * depending on which reader the caller picks.
     */
    static final String CActive = "active";
    
    static final String CAddress = "address";
    
    /**
     * Shared by bgrAdmin in the group role converters and burAdmin in the user role converters;
     * changing this text changes both mappings at once.
     */
    static final String CAdmin = "admin";
    
    static final String CApplicationJson = "application/json";
    
    static final String CApplicationOctetStream = "application/octet-stream";
    
    static final String CAvatarUrl = "avatar_url";
    
    static final String CCanComment = "can_comment";
    
    static final String CCanDelete = "can_delete";
    
    static final String CCanDownload = "can_download";
    
    static final String CCanInviteCollaborator = "can_invite_collaborator";
    
    static final String CCanPreview = "can_preview";
    
    static final String CCanRename = "can_rename";
    
    static final String CCanSeeManagedUsers = "can_see_managed_users";
    
    static final String CCanSetShareAccess = "can_set_share_access";
    
    static final String CCanShare = "can_share";
    
    static final String CCanUpload = "can_upload";
    
    /**
     * Written with a hyphen while CCoadmin has none; the readers compare input against these
     * constants as stored, so editing either spelling changes what strToCollaborationRoleDef and
     * strToUserRoleDef accept.
     */
    static final String CCoOwner = "co-owner";
    
    static final String CCoadmin = "coadmin";
    
    static final String CCode = "code";
    
    static final String CCollaboration = "collaboration";
    
    static final String CCollaborators = "collaborators";
    
    static final String CComment = "comment";
    
    static final String CCommentCount = "comment_count";
    
    /**
     * Equals CCommentFieldsStandard followed by a comma and CCommentFieldsSpecial; the three
     * strings must be edited together or the standard-plus-special split stops matching the full
     * list.
     */
    static final String CCommentFieldsAll = "type,id,is_reply_comment,message,created_by," +
                                            "created_at,modified_at,tagged_message";
    
    static final String CCommentFieldsSpecial = "tagged_message";
    
    static final String CCommentFieldsStandard = "type,id,is_reply_comment,message,created_by," +
                                                 "created_at,modified_at";
    
    static final String CCompany = "company";
    
    static final String CContentCreatedAt = "content_created_at";
    
    static final String CContentModifiedAt = "content_modified_at";
    
    static final String CCreatedAt = "created_at";
    
    static final String CCreatedBy = "created_by";
    
    static final String CDescription = "description";
    
    static final String CDownloadCount = "download_count";
    
    static final String CDownloadUrl = "download_url";
    
    static final String CETag = "etag";
    
    static final String CEditor = "editor";
    
    static final String CEmail = "email";
    
    static final String CEmailAlias = "email_alias";
    
    static final String CEnterprise = "enterprise";
    
    static final String CEntries = "entries";
    
    static final String CError = "error";
    
    static final String CExpiresAt = "expires_at";
    
    static final String CFalse = "false";
    
    static final String CFields = "fields";
    
    static final String CFile = "file";
    
    /**
     * Equals CFileFieldsStandard, a comma, then CFileFieldsSpecials
     * (version_number,comment_count), so the full list is the standard list with the two special
     * fields appended at the end.
     */
    static final String CFileFieldsAll = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,"
            + "trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,"
            + "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
    
    static final String CFileFieldsSpecials = "version_number,comment_count";
    
    static final String CFileFieldsStandard = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,"
            + "trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,"
            + "owned_by,shared_link,parent,path_collection,item_status";
    
    static final String CFileName = "filename";
    
    static final String CFileVersion = "file_version";
    
    static final String CFolder = "folder";
    
    /**
     * Equals CFolderFieldsStandard, a comma, then CFolderFieldsSpecials, in that order.
     */
    static final String CFolderFieldsAll = "sequence_id,etag,name,created_at,modified_at,description,size,"
                                           + "created_by,modified_by,trashed_at,purged_at,content_created_at,"
                                           + "content_modified_at,owned_by,shared_link,folder_upload_email,"
                                           + "parent,path_collection,item_status,sync_state,has_collaborations";
    
    static final String CFolderFieldsSpecials = "sync_state,has_collaborations";
    
    static final String CFolderFieldsStandard = "sequence_id,etag,name,created_at,modified_at,description,size,"
                                                + "created_by,modified_by,trashed_at,purged_at,content_created_at,"
                                                + "content_modified_at,owned_by,shared_link,folder_upload_email,"
                                                + "parent,path_collection,item_status";
    
    static final String CFolderUploadEmail = "folder_upload_email";
    
    static final String CGroup = "group";
    
    static final String CGroupMembership = "group_membership";
    
    static final String CHasCollaborations = "has_collaborations";
    
    static final String CHelpUrl = "help_url";
    
    static final String CId = "id";
    
    static final String CInactive = "inactive";
    
    static final String CIsConfirmed = "is_confirmed";
    
    static final String CIsExemptFromDeviceLimits = "is_exempt_from_device_limits";
    
    static final String CIsExemptFromLoginVerification = "is_exempt_from_login_verification";
    
    static final String CIsPasswordEnabled = "is_password_enabled";
    
    static final String CIsPasswordResetRequried = "is_password_reset_required";
    
    static final String CIsReplyComment = "is_reply_comment";
    
    static final String CIsSyncEnabled = "is_sync_enabled";
    
    static final String CItem = "item";
    
    static final String CItemCollection = "item_collection";
    
    static final String CItemStatus = "item_status";
    
    static final String CJobTitle = "job_title";
    
    static final String CLanguage = "language";
    
    static final String CLimit = "limit";
    
    /**
     * Combines the file and folder field names into one list, so sha1, folder_upload_email,
     * version_number and sync_state all appear together; unlike the per-type full lists it leaves
     * out path_collection.
     */
    static final String CListFields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,"
                                      + "trashed_at,purged_at,content_created_at,content_modified_at,created_by,"
                                      + "modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,"
                                      + "version_number,comment_count,sync_state,has_collaborations";
    
    static final String CLogin = "login";
    
    static final String CMaxUploadSize = "max_upload_size";
    
    static final String CMember = "member";
    
    static final String CMessage = "message";
    
    static final String CModifiedAt = "modified_at";
    
    static final String CModifiedBy = "modified_by";
    
    static final String CName = "name";
    
    static final String CNotSynced = "not_synced";
    
    static final String CNotify = "notify";
    
    /**
     * Like CListFields, this merges the file and folder fields, but it includes path_collection
     * and leaves out folder_upload_email, so the two lists are not interchangeable.
     */
    static final String CObjectFieldsAll = "sequence_id,etag,sha1,name,description,size,"
            + "created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,"
            + "created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,"
            + "version_number,comment_count,sync_state,has_collaborations";
    
    static final String COffset = "offset";
    
    static final String COpen = "open";
    
    static final String COwnedBy = "owned_by";
    
    static final String CParent = "parent";
    
    static final String CParentId = "parent_id";
    
    static final String CPartiallySynced = "partially_synced";
    
    static final String CPathCollection = "path_collection";
    
    static final String CPending = "pending";
    
    static final String CPermissions = "permissions";
    
    static final String CPhone = "phone";
    
    static final String CPreviewCount = "preview_count";
    
    static final String CPreviewer = "previewer";
    
    /**
     * This and CViewerUploader contain a space between the two words, unlike the single-word
     * roles, so the whole string, space included, is what collaborationRoleToStr writes and
     * strToCollaborationRoleDef expects.
     */
    static final String CPreviewerUploader = "previewer uploader";
    
    static final String CPurgedAt = "purged_at";
    
    static final String CRecursive = "recursive";
    
    static final String CRejected = "rejected";
    
    static final String CRequestId = "request_id";
    
    static final String CRole = "role";
    
    static final String CSequenceId = "sequence_id";
    
    static final String CSha1 = "sha1";
    
    static final String CSharedLink = "shared_link";
    
    static final String CSize = "size";
    
    static final String CSpaceAmount = "space_amount";
    
    static final String CSpaceUsed = "space_used";
    
    static final String CStatus = "status";
    
    static final String CSyncState = "sync_state";
    
    static final String CSynced = "synced";
    
    static final String CTaggedMessage = "tagged_message";
    
    static final String CTotalCount = "total_count";
    
    static final String CTrackingCodes = "tracking_codes";
    
    static final String CTrash = "trash";
    
    static final String CTrashed = "trashed";
    
    static final String CTrashedAt = "trashed_at";
    
    static final String CTrue = "true";
    
    static final String CType = "type";
    
    static final String CUnsharedAt = "unshared_at";
    
    static final String CUploader = "uploader";
    
    static final String CUrl = "url";
    
    static final String CUser = "user";
    
    /**
     * Equals CUserFieldsStandard, a comma, then CUserFieldsSpecials, with role first and
     * enterprise last among the special fields.
     */
    static final String CUserFieldsAll = "name,login,created_at,modified_at,language,space_amount,space_used,"
            + "max_upload_size,status,job_title,phone,address,avatar_url,role,tracking_codes,can_see_managed_users,"
            + "is_sync_enabled,is_exempt_from_device_limits,is_exempt_from_login_verification,enterprise";
    
    static final String CUserFieldsSpecials = "role,tracking_codes,can_see_managed_users,is_sync_enabled,"
            + "is_exempt_from_device_limits,is_exempt_from_login_verification,enterprise";
    
    static final String CUserFieldsStandard = "name,login,created_at,modified_at,language,space_amount,space_used,"
            + "max_upload_size,status,job_title,phone,address,avatar_url";
    
    static final String CVanityUrl = "vanity_url";
    
    static final String CVersionNumber = "version_number";
    
    static final String CViewer = "viewer";
    
    static final String CViewerUploader = "viewer uploader";
    
    static final String SAuthorizationFailed = "Authorization failed";
    
    static final String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
    
    static final String SCannotFindOriginalItem = "Cannot find original file or comment";
    
    static final String SCannotReadFolder = "Cannot read from a folder object";
    
    static final String SCannotWriteFolder = "Cannot write to a folder object";
    
    static final String SEmptyAuthorizationCode = "Authorization code must not be empty";
    
    static final String SEmptyRedirectURL = "Redirect URL must not be empty";
    
    static final String SEmptyServerResponse = "Empty server response received";
    
    /**
     * The seconds go into a %s slot, so String.format accepts any argument type here and prints it
     * through its string form.
     */
    static final String SFileContentNotReady = "File content is not ready yet. Please try again in %s seconds";
    
    static final String SHttpClientNotFound = "The property TElBoxDataStorage.HTTPClient does not point to a transport component";
    
    /**
     * Arguments go in the order status, then message; the %d slot needs an integral value, and
     * String.format throws IllegalFormatConversionException if it gets, for example, a String.
     */
    static final String SHttpRequestFailed = "HTTP request to Box server failed. Status: %d. Message: %s.";
    
    static final String SInvalidAccess = "Invalid access: %s";
    
    static final String SInvalidCollaborationRole = "Invalid collaboration role: %s";
    
    static final String SInvalidCollaborationStatus = "Invalid collaboration status: %s";
    
    static final String SInvalidGroupRole = "Invalid group member role: %s";
    
    static final String SInvalidObjectStatus = "Invalid object status: %s";
    
    /**
     * The first %s takes the type actually received and the second takes the type expected.
     */
    static final String SInvalidObjectType = "Unexpected object type: \"%s\"; expected: \"%s\"";
    
    static final String SInvalidOperation = "This operation must not be executed";
    
    static final String SInvalidOperationParameter = "Invalid operation parameter(s)";
    
    static final String SInvalidServerResponse = "Invalid server response received";
    
    static final String SInvalidSyncState = "Invalid sync state: %s";
    
    static final String SInvalidUserRole = "Invalid user role: %s";
    
    static final String SInvalidUserStatus = "Invalid user status: %s";
    
    static final String SNoDataStorage = "Box data storage not found";
    
    static final String SOperationInterruptedByUser = "Operation interrupted by user";
    
    /**
     * These two texts fit the Code and Description slots of SServerErrorTemplate.
     */
    static final String SServerErrorNoCode = "<no code>";
    
    static final String SServerErrorNoDesc = "<no description>";
    
    /**
     * The two %s slots take the code first and the description second; the lines are separated by
     * CR LF.
     */
    static final String SServerErrorTemplate = "Box server reports the following error.\r\nCode: %s\r\nDescription: %s";
    
    /**
     * The scheme already ends in "://", so the host is appended directly with no separator.
     */
    static final String BoxProtocol = "https://";
    
    static final String BoxHost = "api.box.com";
    
    static final String BoxPath = "/2.0";
    
    /**
     * Built by plain concatenation, so BoxPath and every resource path below must begin with a
     * slash and end without one.
     */
    static final String BoxRootUrl = BoxProtocol + BoxHost + BoxPath;
    
    /**
     * Each resource path starts with a slash and has no trailing slash, so paths can be chained
     * onto a base URL by concatenation alone.
     */
    static final String BoxUsersPath = "/users";
    
    static final String BoxGroupsPath = "/groups";
    
    static final String BoxFoldersPath = "/folders";
    
    static final String BoxFilesPath = "/files";
    
    static final String BoxCollaborationsPath = "/collaborations";
    
    static final String BoxMembershipsPath = "/memberships";
    
    static final String BoxEmailAliasesPath = "/email_aliases";
    
    static final String BoxGroupMembershipsPath = "/group_memberships";
    
    static final String BoxItemsPath = "/items";
    
    static final String BoxCommentsPath = "/comments";
    
    static final String BoxVersionsPath = "/versions";
    
    static final String BoxContentPath = "/content";
    
    static final String BoxCopyPath = "/copy";
    
    static final String BoxTrashPath = "/trash";
    
    /**
     * Each of these joins BoxRootUrl with one resource path; for example, BoxFilesUrl is
     * BoxRootUrl with "/files" appended.
     */
    static final String BoxUsersUrl = BoxRootUrl + BoxUsersPath;
    
    static final String BoxGroupsUrl = BoxRootUrl + BoxGroupsPath;
    
    static final String BoxFoldersUrl = BoxRootUrl + BoxFoldersPath;
    
    static final String BoxFilesUrl = BoxRootUrl + BoxFilesPath;
    
    static final String BoxCollaborationsUrl = BoxRootUrl + BoxCollaborationsPath;
    
    static final String BoxGroupMembershipsUrl = BoxRootUrl + BoxGroupMembershipsPath;
    
    static final String BoxCommentsUrl = BoxRootUrl + BoxCommentsPath;
    
    /**
     * Uploads use their own host and path prefix, "/api/2.0", instead of BoxHost and BoxPath, so
     * upload URLs cannot be derived from BoxRootUrl.
     */
    static final String BoxUploadHost = "upload.box.com";
    
    static final String BoxUploadPath = "/api/2.0";
    
    static final String BoxUploadUrl = BoxProtocol + BoxUploadHost + BoxUploadPath;
    
    static final String BoxUploadFilesUrl = BoxUploadUrl + BoxFilesPath;
    
    /**
     * The char literal is stored as its character code in a byte, not as the numeric value zero;
     * appending it to a string adds a number, not the character, unless it is cast back to char.
     */
    static final byte BoxRootId = '0';
    
    static final String BoxCurrentId = "current";
    
    /**
     * Delegates to the two-argument form, with SBDateUtils.emptyDateTime() as the value returned
     * for empty or unparsable input.
     */
    public static final Date parseBoxDateTime(String stringVal)
    {
        return parseBoxDateTime(stringVal, SBDateUtils.emptyDateTime());
    }
    
    /**
     * Returns defVal unless stringVal holds text that SBDateUtils.iso8601TimeToDateTime parses;
     * how a parse failure ends is left to the shared exception handler.
     */
    public static final Date parseBoxDateTime(String stringVal, Date defVal)
    {
        // Starting from the default means both the empty-input path and a swallowed parse failure
        // return defVal without extra branches.
        Date dateTimeVal = defVal;
        // Empty input skips parsing entirely rather than trying to parse it and failing.
        if (!SBStrUtils.stringIsEmpty(stringVal))
        {
            try
            {
                dateTimeVal = SBDateUtils.iso8601TimeToDateTime(stringVal);
            }
            catch (Exception e)
            {
                // If the handler returns true the exception is rethrown to the caller; otherwise
                // it is swallowed and dateTimeVal keeps defVal.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    throw e;
                }
            }
        }
        return dateTimeVal;
    }
    
    /**
     * A switch on an enum reference throws NullPointerException when access is null; any constant
     * not listed here leaves res empty, so the caller gets "" rather than an exception.
     */
    public static final String accessToStr(TSBBoxSharedLinkAccess access)
    {
        // Stays as the result for any enum constant without a case below.
        String res = "";
        switch (access)
        {
            case bslOpen:
                res = COpen;
                break;
            case bslCollaborators:
                res = CCollaborators;
                break;
            case bslCompany:
                res = CCompany;
                break;
        }
        return res;
    }
    
    /**
     * Writes the seven role spellings read by strToCollaborationRoleDef; bcrPreviewerUploader and
     * bcrViewerUploader produce the two-word texts that contain a space.
     */
    public static final String collaborationRoleToStr(TSBBoxCollaborationRole role)
    {
        String res = "";
        switch (role)
        {
            case bcrEditor:
                res = CEditor;
                break;
            case bcrViewer:
                res = CViewer;
                break;
            case bcrPreviewer:
                res = CPreviewer;
                break;
            case bcrUploader:
                res = CUploader;
                break;
            case bcrPreviewerUploader:
                res = CPreviewerUploader;
                break;
            case bcrViewerUploader:
                res = CViewerUploader;
                break;
            case bcrCoOwner:
                res = CCoOwner;
                break;
        }
        return res;
    }
    
    /**
     * Inverse of strToCollaborationStatusDef for its three statuses.
     */
    public static final String collaborationStatusToStr(TSBBoxCollaborationStatus status)
    {
        String res = "";
        switch (status)
        {
            case bcsPending:
                res = CPending;
                break;
            case bcsRejected:
                res = CRejected;
                break;
            case bcsAccepted:
                res = CAccepted;
                break;
        }
        return res;
    }
    
    /**
     * Writes CAdmin for bgrAdmin, the same text userRoleToStr writes for burAdmin.
     */
    public static final String groupRoleToStr(TSBBoxGroupRole role)
    {
        String res = "";
        switch (role)
        {
            case bgrMember:
                res = CMember;
                break;
            case bgrAdmin:
                res = CAdmin;
                break;
        }
        return res;
    }
    
    /**
     * Writes CActive for bosActive, the same text userStatusToStr writes for busActive.
     */
    public static final String objectStatusToStr(TSBBoxObjectStatus status)
    {
        String res = "";
        switch (status)
        {
            case bosActive:
                res = CActive;
                break;
            case bosTrashed:
                res = CTrashed;
                break;
        }
        return res;
    }
    
    /**
     * Inverse of strToSyncStateDef for its three states.
     */
    public static final String syncStateToStr(TSBBoxSyncState state)
    {
        String res = "";
        switch (state)
        {
            case bssNotSynced:
                res = CNotSynced;
                break;
            case bssPartiallySynced:
                res = CPartiallySynced;
                break;
            case bssSynced:
                res = CSynced;
                break;
        }
        return res;
    }
    
    /**
     * Maps burUser to CUser, the same "user" text used elsewhere as an object type name.
     */
    public static final String userRoleToStr(TSBBoxUserRole role)
    {
        String res = "";
        switch (role)
        {
            case burAdmin:
                res = CAdmin;
                break;
            case burCoadmin:
                res = CCoadmin;
                break;
            case burUser:
                res = CUser;
                break;
        }
        return res;
    }
    
    /**
     * Inverse of strToUserStatusDef for its two statuses.
     */
    public static final String userStatusToStr(TSBBoxUserStatus status)
    {
        String res = "";
        switch (status)
        {
            case busActive:
                res = CActive;
                break;
            case busInactive:
                res = CInactive;
                break;
        }
        return res;
    }
    
    /**
     * Checks value against each known spelling in turn and returns the first matching constant;
     * for example, a value equal to CCompany yields bslCompany, while a value matching none of the
     * three returns defVal unchanged, which may be null if the caller passes null.
     */
    public static final TSBBoxSharedLinkAccess strToAccessDef(String value,
                                                              TSBBoxSharedLinkAccess defVal)
    {
        // Starting from the default makes the unmatched case need no extra branch.
        TSBBoxSharedLinkAccess accessRes = defVal;
        if (SBStrUtils.stringEquals(value, COpen))
        {
            accessRes = TSBBoxSharedLinkAccess.bslOpen;
        }
        else if (SBStrUtils.stringEquals(value, CCollaborators))
        {
            accessRes = TSBBoxSharedLinkAccess.bslCollaborators;
        }
        else if (SBStrUtils.stringEquals(value, CCompany))
        {
            accessRes = TSBBoxSharedLinkAccess.bslCompany;
        }
        return accessRes;
    }
    
    /**
     * Tests the seven spellings written by collaborationRoleToStr; whether two-word values such as
     * CPreviewerUploader match depends on the input keeping the exact spacing of the constant.
     */
    public static final TSBBoxCollaborationRole strToCollaborationRoleDef(String value,
                                                                          TSBBoxCollaborationRole defVal)
    {
        TSBBoxCollaborationRole collaborationRoleRes = defVal;
        if (SBStrUtils.stringEquals(value, CEditor))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrEditor;
        }
        else if (SBStrUtils.stringEquals(value, CViewer))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrViewer;
        }
        else if (SBStrUtils.stringEquals(value, CPreviewer))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrPreviewer;
        }
        else if (SBStrUtils.stringEquals(value, CUploader))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrUploader;
        }
        else if (SBStrUtils.stringEquals(value, CPreviewerUploader))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrPreviewerUploader;
        }
        else if (SBStrUtils.stringEquals(value, CViewerUploader))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrViewerUploader;
        }
        else if (SBStrUtils.stringEquals(value, CCoOwner))
        {
            collaborationRoleRes = TSBBoxCollaborationRole.bcrCoOwner;
        }
        return collaborationRoleRes;
    }
    
    /**
     * Recognises the three statuses written by collaborationStatusToStr; anything else yields
     * defVal.
     */
    public static final TSBBoxCollaborationStatus strToCollaborationStatusDef(String value,
                                                                              TSBBoxCollaborationStatus defVal)
    {
        TSBBoxCollaborationStatus collaborationStatusRes = defVal;
        if (SBStrUtils.stringEquals(value, CPending))
        {
            collaborationStatusRes = TSBBoxCollaborationStatus.bcsPending;
        }
        else if (SBStrUtils.stringEquals(value, CAccepted))
        {
            collaborationStatusRes = TSBBoxCollaborationStatus.bcsAccepted;
        }
        else if (SBStrUtils.stringEquals(value, CRejected))
        {
            collaborationStatusRes = TSBBoxCollaborationStatus.bcsRejected;
        }
        return collaborationStatusRes;
    }
    
    /**
     * Accepts CAdmin, the same text strToUserRoleDef accepts, so the caller's choice of reader
     * decides whether it becomes bgrAdmin or burAdmin.
     */
    public static final TSBBoxGroupRole strToGroupRoleDef(String value,
                                                          TSBBoxGroupRole defVal)
    {
        TSBBoxGroupRole groupRoleRes = defVal;
        if (SBStrUtils.stringEquals(value, CMember))
        {
            groupRoleRes = TSBBoxGroupRole.bgrMember;
        }
        else if (SBStrUtils.stringEquals(value, CAdmin))
        {
            groupRoleRes = TSBBoxGroupRole.bgrAdmin;
        }
        return groupRoleRes;
    }
    
    /**
     * Maps CActive and CTrashed; CTrash, a different constant, is not recognised here and falls
     * through to defVal.
     */
    public static final TSBBoxObjectStatus strToObjectStatusDef(String value,
                                                                TSBBoxObjectStatus defVal)
    {
        TSBBoxObjectStatus objectStatusRes = defVal;
        if (SBStrUtils.stringEquals(value, CActive))
        {
            objectStatusRes = TSBBoxObjectStatus.bosActive;
        }
        else if (SBStrUtils.stringEquals(value, CTrashed))
        {
            objectStatusRes = TSBBoxObjectStatus.bosTrashed;
        }
        return objectStatusRes;
    }
    
    /**
     * Recognises the three sync states written by syncStateToStr.
     */
    public static final TSBBoxSyncState strToSyncStateDef(String value,
                                                          TSBBoxSyncState defVal)
    {
        TSBBoxSyncState syncStateRes = defVal;
        if (SBStrUtils.stringEquals(value, CNotSynced))
        {
            syncStateRes = TSBBoxSyncState.bssNotSynced;
        }
        else if (SBStrUtils.stringEquals(value, CPartiallySynced))
        {
            syncStateRes = TSBBoxSyncState.bssPartiallySynced;
        }
        else if (SBStrUtils.stringEquals(value, CSynced))
        {
            syncStateRes = TSBBoxSyncState.bssSynced;
        }
        return syncStateRes;
    }
    
    /**
     * For example, strToUserRoleDef with CCoadmin and default burUser returns burCoadmin, while
     * any value matching none of CAdmin, CCoadmin and CUser returns burUser, the default passed
     * in.
     */
    public static final TSBBoxUserRole strToUserRoleDef(String value,
                                                        TSBBoxUserRole defVal)
    {
        TSBBoxUserRole userRoleRes = defVal;
        if (SBStrUtils.stringEquals(value, CAdmin))
        {
            userRoleRes = TSBBoxUserRole.burAdmin;
        }
        else if (SBStrUtils.stringEquals(value, CCoadmin))
        {
            userRoleRes = TSBBoxUserRole.burCoadmin;
        }
        else if (SBStrUtils.stringEquals(value, CUser))
        {
            userRoleRes = TSBBoxUserRole.burUser;
        }
        return userRoleRes;
    }
    
    /**
     * Shares CActive with strToObjectStatusDef; only CActive and CInactive are recognised.
     */
    public static final TSBBoxUserStatus strToUserStatusDef(String value,
                                                            TSBBoxUserStatus defVal)
    {
        TSBBoxUserStatus userStatusRes = defVal;
        if (SBStrUtils.stringEquals(value, CActive))
        {
            userStatusRes = TSBBoxUserStatus.busActive;
        }
        else if (SBStrUtils.stringEquals(value, CInactive))
        {
            userStatusRes = TSBBoxUserStatus.busInactive;
        }
        return userStatusRes;
    }
}
