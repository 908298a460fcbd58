package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/*
 * Dropbox sharing operations that build a JSON request, post it and log the outcome.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {

    /**
     * Sends modify_shared_link_settings and returns the link parsed from the reply. Visibility
     * must have ordinal 1, 2 or 3. Empty password or date fields are left out of the request. In
     * liberal mode a reply that fails to parse is logged, not thrown, so the returned value may be
     * whatever freeAndNil leaves behind.
     */
    public final TElDropboxDataStorageSharedLink sharingModifySharedLinkSettings(String url, TSBDropboxSharedObjectVisibility requestedVisibility, 
        String linkPassword, Date expires, boolean removeExpiration) {
        TElDropboxDataStorageSharedLink result;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Link: " + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Visibility: " + SBStrUtils.intToStr(requestedVisibility.fpcOrdinal()));
                // Only the password length is logged, as asterisks: "abc" logs "***", and a null
                // or empty password logs nothing after the label.
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Password: " + SBUtils.stringOfChar('*', linkPassword == null ? 0 : linkPassword.length()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Expires: " + SBDateUtils.dateTimeToString(expires));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "RemoveExpiration: " + SBUtils.sbBoolToStr(removeExpiration));
            }
        }
        
        // only ordinals 1..3 are accepted as requested visibility
        if (!(requestedVisibility.fpcOrdinal() == 1 ||
              requestedVisibility.fpcOrdinal() == 2 ||
              requestedVisibility.fpcOrdinal() == 3)) {
            // Thrown before any JSON object exists, so nothing needs freeing on this path.
            throw new EElDropboxDataStorageError(129030, "Unsupported object visibility value");            
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("url", url);
            TElJsonObject _settings = new TElJsonObject();
            try {
                _settings.setStringValue("requested_visibility", SBDropboxDataStorage.sharedObjectVisibilityToStr(requestedVisibility));

                // A null or empty password omits "link_password" entirely rather than sending an
                // empty string.
                if ((linkPassword != null) && (linkPassword.length() > 0)) {
                    _settings.setStringValue("link_password", linkPassword);
                }
                // An empty date omits "expires". Clearing an existing expiry is done through
                // removeExpiration, not through this field.
                if (!SBDateUtils.isEmptyDateTime(expires)) {
                    _settings.setStringValue("expires", SBDateUtils.dateTimeToISO8601Time(expires, false));
                }
                // _settings is freed in the finally below whether or not it was attached, so
                // nothing after this point uses _settings.
                _req.setObject("settings", _settings);
            } finally {
                // freeAndNil takes a one-element array so it can replace the reference; the
                // variable is then reassigned from the slot.
                Object[] os = {_settings};
                SBUtils.freeAndNil(os);
                _settings = (TElJsonObject) os[0];
            }

            // A false value omits the key rather than sending false. The code does not stop
            // expires and remove_expiration from being sent together.
            if (removeExpiration) {
                _req.setBooleanValue("remove_expiration", true);
            }

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/modify_shared_link_settings", _req, "application/json", 200, false);
            try {
                // instanceof is false for null, so a missing body is also reported as 129060.
                if (!(_response instanceof TElJsonObject)) {
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                }

                result = new TElDropboxDataStorageSharedLink(this);
                try {
                    // On a parse failure the partly filled result is released first. It is then
                    // rethrown in strict mode, or logged and dropped in liberal mode.
                    result.loadFromJSON((TElJsonObject)_response);
                } catch (Exception __exceptionVarE) {
                    Object[] os = {result};
                    SBUtils.freeAndNil(os);
                    result = (TElDropboxDataStorageSharedLink) os[0];

                    if (!getLiberalMode()) {
                        throw rethrow$(__exceptionVarE);
                    } else {
                        if (SBDumper.Dumper != null) {
                            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", __exceptionVarE);
                            }
                        }
                    }
                }
            } finally {
                // The response is freed on every path, including after a successful load into
                // result.
                Object[] os = {_response};
                SBUtils.freeAndNil(os);
                _response = (TElJsonEntity) os[0];
            }
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
                
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                // Guards the liberal-mode path, where loading failed and result was reset by
                // freeAndNil.
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result ID: " + result.getID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result PathLower: " + result.getPathLower());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result Expires: " + SBDateUtils.dateTimeToString(result.getExpires()));
                }
            }
        }

        return result;
    }

    /**
     * Mounts a shared folder by ID. The reply body is released unread.
     */
    public final void sharingMountFolder(String sharedFolderID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingMountFolder", "SharedFolderID: " + sharedFolderID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/mount_folder", _req, "application/json", 200, false);
            // The reply is released unread; a failure can only surface as an exception from
            // performPost.
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Gives up membership of a shared file. Unlike the link and mount calls, this passes true as
     * the last performPost argument.
     */
    public final void sharingRelinquishFileMembership(String identifier) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFileMembership", "Identifier: " + identifier);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", identifier);
            
            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/relinquish_file_membership", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Removes one member from a shared file. The member string is sent as a Dropbox ID or an
     * e-mail address depending on its form.
     */
    public final void sharingRemoveFileMember2(String url, String member) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFileMember2", "Identifier: " + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFileMember2", "User: " + member);
            }
        }
            
        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", url);
            TElJsonObject _user = new TElJsonObject();
            try {                
                // a member with an '@' after the first character is treated as an e-mail address
                if (SBStrUtils.stringStartsWith(member, "dbid:") || (SBStrUtils.stringIndexOf(member, (char)64) < 1)) {
                    // Examples: "dbid:x" and "bob" (no '@') are sent as IDs. "@bob" also counts as
                    // an ID, since its '@' sits at index 0. "bob@host" has '@' at index 3, so it
                    // is sent as an e-mail address.
                    _user.setStringValue(".tag", "dropbox_id");
                    _user.setStringValue("dropbox_id", member);
                } else {
                    _user.setStringValue(".tag", "email");
                    _user.setStringValue("email", member);
                }

                _req.setObject("member", _user);
            } finally {
                Object[] os = {_user};
                SBUtils.freeAndNil(os);
                _user = (TElJsonObject) os[0];
            }

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/remove_file_member_2", _req, "application/json", 200, false);
            try {
                // Only the shape of the reply is checked; its contents are discarded.
                if (!(_response instanceof TElJsonObject)) {
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                }
            } finally {
                Object[] os = {_response};
                SBUtils.freeAndNil(os);
                _response = (TElJsonEntity) os[0];
            }
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Revokes a shared link by URL. The reply is released unread.
     */
    public final void sharingRevokeSharedLink(String url) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRevokeSharedLink", "Link: " + url);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("url", url);
            
            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/revoke_shared_link", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Transfers ownership of a shared folder to the given Dropbox user ID. Both values are sent as
     * given.
     */
    public final void sharingTransferFolder(String sharedFolderID, String dropboxID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingTransferFolder", "SharedFolderID: " + sharedFolderID);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingTransferFolder", "DropboxUserID: " + dropboxID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);
            _req.setStringValue("to_dropbox_id", dropboxID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/transfer_folder", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Unmounts a shared folder by ID. The reply is released unread.
     */
    public final void sharingUnmountFolder(String sharedFolderID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUnmountFolder", "SharedFolderID: " + sharedFolderID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/unmount_folder", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Stops sharing a file by identifier. The reply is released unread.
     */
    public final void sharingUnshareFile(String identifier) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUnshareFile", "Identifier: " + identifier);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", identifier);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/unshare_file", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

}
