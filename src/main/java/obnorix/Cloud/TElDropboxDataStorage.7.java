package obnorix.Cloud;

import support.ArrayHelper;
import support.MulAddRound;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElDropboxDataStorage extends TElCustomDataStorage 
{
	/**
	 * Sends one list_file_members request for filename and appends the users, then groups, then
	 * invitees it returns to list, in that order. list is not cleared first, so earlier entries
	 * stay ahead of the new ones. cursor and hasMore are overwritten on success.
	 */
	public final void sharingListFileMembers(String filename, TElSet actions, boolean includeInherited, int limit, ArrayList list, TSBString cursor, TSBBoolean hasMore) {
		TElSet actionsTmp;
		TElJsonObject request;
		TElJsonEntity responseObject;
		TElJsonArray jsonActions;
		TElJsonArray jsonArray;
		
		try
		{
			// All later checks and the actions array use actionsTmp, the result of copySet, never
			// the actions argument itself.
			actionsTmp = TElSetCopier.copySet(actions);
			// Debug lines are written only when a dumper is set and its level ordinal is not zero;
			// every dump block below uses the same test.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] line1 = new String[1];
				ArrayHelper.initItem(line1, 0);
				line1[0] = "";
				ArrayHelper.concatTo("Identifier: ", filename, line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
				String[] line2 = new String[1];
				ArrayHelper.initItem(line2, 0);
				line2[0] = "";
				ArrayHelper.concatTo("IncludeInherited: ", SBUtils.sbBoolToStr(includeInherited), line2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
				String[] line3 = new String[1];
				ArrayHelper.initItem(line3, 0);
				line3[0] = "";
				ArrayHelper.concatTo("Limit: ", SBStrUtils.intToStr(limit), line3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
			}

			request = new TElJsonObject();
			try
			{
				request.setStringValue("file", filename);
				// The "actions" key goes into the request only when the set differs from the set
				// built here; otherwise the request has no actions entry at all.
				if (TElSet.not_equal(actionsTmp,
						(TElSet.assign(new MulAddRound()))))
				{
					jsonActions = SBDropboxDataStorage.userActionsToJsonArray(actionsTmp);
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						String[] line = new String[1];
						ArrayHelper.initItem(line, 0);
						line[0] = "";
						ArrayHelper.concatTo("Actions: ", jsonActions.write(), line);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line[0]);
					}

					try
					{
						request.setArray("actions", jsonActions);
					}
					finally {
						// jsonActions is freed here whether or not setArray succeeded, so nothing
						// may use it after this block.
						Object[] refArray = {
							jsonActions
						};
						SBUtils.freeAndNil(refArray);
						jsonActions = (TElJsonArray)( refArray[0] );
					}
				}

				request.setBooleanValue("include_inherited", includeInherited);
				request.setIntegerValue("limit", limit);
				// Posts the JSON body to the list_file_members endpoint with 200 as the expected
				// status.
				responseObject = performPost("https://api.dropboxapi.com/2/sharing/list_file_members", request, "application/json", 200, false);
				try
				{
					if ((responseObject instanceof TElJsonObject))
					{
						// entries are owned by the list once added; only failed ones are freed here
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("users");
						if (jsonArray != null)
						{
							// An empty array gives stop = -1, so the loop body never runs.
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								// Items that are not JSON objects are skipped without an error,
								// even when liberal mode is off.
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxUserMembershipInfo tempInfo;
									tempInfo = new TElDropboxUserMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxUserMembershipInfo)( refArray[0] );
										// In liberal mode a bad entry is dropped and the loop
										// moves on. Otherwise error 129060 is thrown, and entries
										// added before it stay in list.
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// The same parse rules as for "users" apply to "groups".
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("groups");
						if (jsonArray != null)
						{
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxGroupMembershipInfo tempInfo;
									tempInfo = new TElDropboxGroupMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxGroupMembershipInfo)( refArray[0] );
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// The same parse rules as for "users" apply to "invitees".
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("invitees");
						if (jsonArray != null)
						{
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxInviteeMembershipInfo tempInfo;
									tempInfo = new TElDropboxInviteeMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxInviteeMembershipInfo)( refArray[0] );
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// A missing "cursor" gives "", which the next line turns into hasMore =
						// false. hasMore comes only from whether the cursor is non-empty, not from
						// any flag in the response.
						TSBString.assign(((TElJsonObject) responseObject).getStringValue("cursor", "")).fpcDeepCopy(cursor);
						TSBBoolean.assign(SBUtils.getLength(cursor) > 0).fpcDeepCopy(hasMore);
					}
					else
					{
						// A response that is not a JSON object is rejected even in liberal mode.
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

				}
				finally {
					// The response is freed on every path, including the throws above, so entries
					// must not keep references into it after loadFromJSON.
					Object[] refArray = {
						responseObject
					};
					SBUtils.freeAndNil(refArray);
					responseObject = (TElJsonEntity)( refArray[0] );
				}
			}
			finally {
				// The request is freed only after the response block is done, whether it finished
				// or threw.
				Object[] refArray = {
					request
				};
				SBUtils.freeAndNil(refArray);
				request = (TElJsonObject)( refArray[0] );
			}

			// This dump lists the whole of list, including entries the caller put there before
			// this call.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (list != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", "List:");
					for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
					{
						// Each entry is checked against all three types with no else, so an entry
						// matching more than one type is dumped once per match.
						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxUserMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("UserAccountID: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getUserAccountID(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("UserTeamMemberID: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getUserTeamMemberID(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getInitials(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
						}

						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxGroupMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("GroupName: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getGroupName(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("GroupID: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getGroupID(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getInitials(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
						}

						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxInviteeMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("InviteeEmail: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getInviteeEmail(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getInitials(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("UserAccountID: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getUserAccountID(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
							String[] line4 = new String[1];
							ArrayHelper.initItem(line4, 0);
							line4[0] = "";
							ArrayHelper.concatTo("UserTeamMemberID: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getUserTeamMemberID(), line4);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line4[0]);
						}

					}
				}

				TSBString cursorText = new TSBString();
				// The cursor is logged in full at debug level.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", CloudStrUtils.concat("Cursor: ", cursor, cursorText, cursorText));
				String[] line = new String[1];
				ArrayHelper.initItem(line, 0);
				line[0] = "";
				ArrayHelper.concatTo("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)), line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line[0]);
			}

		}
		catch (Throwable undeclared$) {
			// Any Throwable, checked or not, leaves the method through rethrow$.
			throw rethrow$(undeclared$);
		}

	}
}
