package obnorix.Cloud;

import helpers.StringHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

/**
 * The class implementing the client functionality targeting Dropbox.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {
    /**
     * Lists the users, groups and invitees in a shared folder that come in addition to the entries returned by a previous call.
     *
     * @param cursor               - the cursor returned by a previous call
     * @param list                 - receives the users, groups and invitees with access to the folder
     * @param newCursor            - receives the new cursor after the response is processed
     * @param hasMore              - set to True if a non-empty new cursor was returned, otherwise False
     * @throws EElDropboxDataStorageError if the response is not a valid JSON object
     */
    public final void sharingListFolderMembersContinue(java.lang.String cursor, ArrayList list, TSBString newCursor, TSBBoolean hasMore) {
        // Every exception or error raised below, including the error for an invalid response,
        // leaves the method through rethrow$.
        try {
            // Logging runs only when a dumper is installed and its level ordinal is not zero. The
            // same guard is used for every debug write below.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] message = new String[1];
                StringHelper.setLength(message, 0);
                message[0] = "";
                StringHelper.concat("Cursor: ", cursor, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
            }

            TElJsonObject req = new TElJsonObject();
            // headers is the same object as req. It is freed once, through req, in the outer
            // finally.
            TElJsonObject headers = req;
            try {
                headers.setStringValue("cursor", cursor);

                // The response must have status 200. The request body is only the cursor, so the
                // remaining query state comes from that cursor.
                TElJsonEntity resp = performPost("https://api.dropboxapi.com/2/sharing/list_folder_members/continue", headers, "application/json", 200, false);
                try {
                    // A response that is not a JSON object, such as an array, raises error 129060.
                    // resp is still freed by the finally block below.
                    if (!(resp instanceof TElJsonObject)) {
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    } else {
                        // A missing "users" key skips the users part. Array items that are not
                        // JSON objects are skipped in every mode, without logging. Entries are
                        // appended to list, which is never cleared here, so successive calls can
                        // gather all pages in one list.
                        TElJsonArray usersArr = ((TElJsonObject)resp).getArrayIfExists("users");
                        if (usersArr != null) {
                            for (int i = 0, stop_ = usersArr.getLength() - 1; i <= stop_; i++) {
                                if (usersArr.getItem(i) instanceof TElJsonObject) {
                                    // Once added to list, the item belongs to list. It is freed
                                    // here only when loading or adding fails.
                                    TElDropboxUserMembershipInfo ut = new TElDropboxUserMembershipInfo();
                                    try {
                                        TElDropboxUserMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxUserMembershipInfo)utRef[0];
                                        // In liberal mode a bad entry is dropped and parsing goes
                                        // on. Otherwise the call aborts with 129060, and the
                                        // entries already added, from this and earlier arrays,
                                        // stay in list.
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // The array variable is reused for groups. Groups are appended after
                        // users, so the list order is users, groups, invitees.
                        usersArr = ((TElJsonObject)resp).getArrayIfExists("groups");
                        if (usersArr != null) {
                            for (int i1 = 0, stop_1 = usersArr.getLength() - 1; i1 <= stop_1; i1++) {
                                if (usersArr.getItem(i1) instanceof TElJsonObject) {
                                    // The ownership and failure rules are the same as for user
                                    // entries: freed only on failure, and fatal unless in liberal
                                    // mode.
                                    TElDropboxGroupMembershipInfo ut = new TElDropboxGroupMembershipInfo();
                                    try {
                                        TElDropboxGroupMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i1));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxGroupMembershipInfo)utRef[0];
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // Invitees are appended last. Missing keys and non-object items are
                        // treated as for users.
                        usersArr = ((TElJsonObject)resp).getArrayIfExists("invitees");
                        if (usersArr != null) {
                            for (int i2 = 0, stop_2 = usersArr.getLength() - 1; i2 <= stop_2; i2++) {
                                if (usersArr.getItem(i2) instanceof TElJsonObject) {
                                    // The ownership and failure rules are the same as for user
                                    // entries.
                                    TElDropboxInviteeMembershipInfo ut = new TElDropboxInviteeMembershipInfo();
                                    try {
                                        TElDropboxInviteeMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i2));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxInviteeMembershipInfo)utRef[0];
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // A missing "cursor" key yields an empty newCursor rather than an error.
                        TSBString.assign(((TElJsonObject)resp).getStringValue("cursor", "")).fpcDeepCopy(newCursor);
                        // hasMore comes only from the cursor length, not from any other response
                        // field. For example, the cursor "abc" has length 3, so hasMore is True,
                        // while "" gives False.
                        TSBBoolean.assign(SBUtils.getLength(newCursor) > 0).fpcDeepCopy(hasMore);
                    }
                }
                finally {
                    // The response is freed even when validation or parsing throws. Items already
                    // added to list are separate objects and stay alive.
                    Object[] respRef = {resp};
                    SBUtils.freeAndNil(respRef);
                    resp = (TElJsonEntity)respRef[0];
                }
            }
            finally {
                // Freeing req also frees headers, because they are the same object.
                Object[] reqRef = {req};
                SBUtils.freeAndNil(reqRef);
                req = (TElJsonObject)reqRef[0];
            }

            // This dump runs after both JSON objects are freed, so it reads only list and the
            // output parameters.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                // A null list skips the entry dump, but NewCursor and HasMore are still written.
                if (list != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", "List:" /* only a debug message */);

                    // The whole list is dumped, including entries that were in it before this
                    // call.
                    for (int i3 = 0, stop_3 = list.getCount() - 1; i3 <= stop_3; i3++) {
                        // Each type check is independent, so an item is dumped under every
                        // membership type it is an instance of.
                        if (list.getItem(i3) instanceof TElDropboxUserMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("UserAccountID: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getUserAccountID(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("UserTeamMemberID: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getUserTeamMemberID(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getInitials(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                        }

                        // Group entries are logged with their name, ID and initials.
                        if (list.getItem(i3) instanceof TElDropboxGroupMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("GroupName: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getGroupName(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("GroupID: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getGroupID(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getInitials(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                        }

                        // Invitee entries are logged with the email, initials, account ID and team
                        // member ID.
                        if (list.getItem(i3) instanceof TElDropboxInviteeMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("InviteeEmail: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getInviteeEmail(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getInitials(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("UserAccountID: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getUserAccountID(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                            String[] message3 = new String[1];
                            StringHelper.setLength(message3, 0);
                            message3[0] = "";
                            StringHelper.concat("UserTeamMemberID: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getUserTeamMemberID(), message3);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message3[0] /* only a debug message */);
                        }
                    }
                }
                // concatResult serves as both target and result of the concatenation. It only
                // builds the log text.
                TSBString concatResult = new TSBString();
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", StringConcatHelper.concatTo("NewCursor: ", newCursor, concatResult, concatResult)
                /* only a debug message */);
                String[] message = new String[1];
                StringHelper.setLength(message, 0);
                message[0] = "";
                // hasMore is logged as text through sbBoolToStr. It reflects the value set from
                // the cursor length.
                StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)), message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
