package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElDropboxDataStorage extends TElCustomDataStorage 
{
	/**
	 * Lists the members of one shared folder with a single POST and appends users, then groups,
	 * then invitees to members, in that order. Members is never cleared, so earlier contents stay
	 * ahead of the new entries. Cursor and hasMore are out-parameters, overwritten on every
	 * successful call.
	 */
	public final void sharingListFolderMembers(String sharedFolderID, TElSet actions, int limit, ArrayList members, TSBString cursor, TSBBoolean hasMore) {
		try {
			// Works on a copy of the caller's action set, so the caller's set is never touched by
			// this call.
			TElSet localAccessLevels = TElSetCopier.copySet(actions);

			// Debug output is written only when a dumper is installed and its level ordinal is
			// non-zero. The same test guards every logging block below.
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFolderMembers",
					"SharedFolderID: " + sharedFolderID);

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFolderMembers",
					"Limit: " + SBStrUtils.intToStr(limit));
			}

			TElJsonObject req = new TElJsonObject();
			try {
				req.setStringValue("shared_folder_id", sharedFolderID);
				// The "actions" field is sent only for a non-empty set. With an empty set the
				// request carries just the folder ID and the limit.
				if (TElSet.not_equal(localAccessLevels, TElSet.assign(new AlgorithmBitSet()))) { //userActions are specified but are not empty
					TElJsonArray jarr = SBDropboxDataStorage.userActionsToJsonArray(localAccessLevels);
					if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							getInternalObjectID(),
							"Cloud",
							"SBDropboxDataStorage",
							"TElDropboxDataStorage",
							"SharingListFolderMembers",
							"Actions: " + jarr.write());
					}
					// The temporary array is released in the finally block whether or not setArray
					// succeeds.
					try {
						req.setArray("actions", jarr);
					} finally {
						// freeAndNil takes a one-element array so it can release the object and
						// clear the reference. Reading os[0] back leaves the local variable null.
						Object[] os = {jarr};
						SBUtils.freeAndNil(os);
						jarr = (TElJsonArray) os[0];
					}
				}
				req.setIntegerValue("limit", limit);
			
				// The request carries the folder ID and limit as JSON. 200 is passed as the
				// expected HTTP status.
				TElJsonEntity resp = performPost("https://api.dropboxapi.com/2/sharing/list_folder_members", req, "application/json", 200, false);
				try {
					// Any response that is not a JSON object, such as an array, fails with error
					// 129060 before any member is read.
					if (!(resp instanceof TElJsonObject)) throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// A missing "users" array is not an error; that section is simply skipped. The
					// same holds for "groups" and "invitees".
					TElJsonArray jArr = ((TElJsonObject)resp).getArrayIfExists("users");
					if (jArr != null) {
	                    // The do-while runs only when the last index is 0 or more, so an empty
	                    // array adds nothing. For a length of 3 it visits i = 0, 1 and 2.
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            // Array items that are not JSON objects are skipped silently, even
	                            // outside liberal mode.
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxUserMembershipInfo info = new TElDropboxUserMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    // An entry is added only after it loads without an
	                                    // exception. A partly loaded entry is never added.
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    // An entry that failed to load is released here and never
	                                    // reaches members.
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxUserMembershipInfo) os[0];
	                                    // In liberal mode a bad entry is dropped and the loop goes
	                                    // on. Otherwise the call throws 129060, and entries
	                                    // already appended stay in members.
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// Groups are parsed with the same rules as users: items that are not objects
					// are skipped, and the liberal mode decides whether a bad entry is dropped or
					// ends the call.
					jArr = ((TElJsonObject)resp).getArrayIfExists("groups");
					if (jArr != null) {
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxGroupMembershipInfo info = new TElDropboxGroupMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxGroupMembershipInfo) os[0];
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// Invitees follow the same parsing rules as users and groups.
					jArr = ((TElJsonObject)resp).getArrayIfExists("invitees");
					if (jArr != null) {
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxInviteeMembershipInfo info = new TElDropboxInviteeMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxInviteeMembershipInfo) os[0];
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// A missing "cursor" becomes an empty string.
					TSBString.assign(((TElJsonObject)resp).getStringValue("cursor", "")).fpcDeepCopy(cursor);
					// HasMore is derived only from the cursor: it is true exactly when the
					// returned cursor is non-empty. For example, a cursor of "" gives false.
					TSBBoolean.assign(SBUtils.getLength(cursor) > 0).fpcDeepCopy(hasMore);
				} finally {
					// The response is released even when parsing throws, and before the request is
					// released.
					Object[] os = {resp};
					SBUtils.freeAndNil(os);
					resp = (TElJsonEntity) os[0];
				}
			} finally { 
				Object[] os = {req};
				SBUtils.freeAndNil(os);
				req = (TElJsonObject) os[0];
			}

			// The member dump runs after both JSON objects have been released, so it reads only
			// from members, cursor and hasMore.
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				// The list dump is skipped when members is null, but cursor and hasMore are still
				// logged.
				if (members != null) {
					SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBDropboxDataStorage",
						"TElDropboxDataStorage",
						"SharingListFolderMembers",
						"List:");
	                int __tempVar2 = members.getCount() - 1;
	                int i = -1;
	                if (__tempVar2 >= 0) 
	                    do {
	                        i++;
	                        // Each member is logged with the fields of its own type. The three
	                        // instanceof checks are independent tests rather than an else-chain.
	                        if (members.getItem(i) instanceof TElDropboxUserMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserAccountID: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getUserAccountID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserTeamMemberID: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getUserTeamMemberID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getInitials());
	                        }

	                        if (members.getItem(i) instanceof TElDropboxGroupMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "GroupName: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getGroupName());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "GroupID: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getGroupID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getInitials());
	                        }

	                        if (members.getItem(i) instanceof TElDropboxInviteeMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "InviteeEmail: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getInviteeEmail());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getInitials());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserAccountID: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getUserAccountID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserTeamMemberID: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getUserTeamMemberID());
	                        }
	                    } while (!(__tempVar2 == i)); 
	            } //if members <> nil

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFileMembersContinue",
					"Cursor: " + cursor);

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFileMembersContinue",
					"HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
			}
		} catch (Throwable thrown) {
			// Every Throwable, checked or not, leaves the method through rethrow$.
			throw rethrow$(thrown);
		}
	}
}
