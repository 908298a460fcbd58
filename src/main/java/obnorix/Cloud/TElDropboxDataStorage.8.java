package obnorix.Cloud;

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
*  Dropbox storage class.
*/
public class TElDropboxDataStorage extends TElCustomDataStorage 
{
	
	
	/**
	 * Fetches the next page of a file's members from a cursor and appends user, group and invitee
	 * entries to result in that order. Existing entries in result are kept, and newCursor and
	 * hasMore are written only when the response is a JSON object.
	 */
	public final void sharingListFileMembersContinue(String cursor, ArrayList result, TSBString newCursor, TSBBoolean hasMore)
	{
		try
		{
			{
				// Logging is skipped entirely when no dumper is set or its level is zero.
				if (SBDumper.Dumper!= null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "Cursor: " + cursor);
			}
			
			int I = 0;		
			TElJsonObject o = new TElJsonObject();
			try
			{
				o.setStringValue("cursor", cursor);
				
				// Only status 200 is accepted by this call. The response entity belongs to this
				// method and is freed below.
				TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_file_members/continue", o, "application/json", 200, false);
				try
				{
					// Any non-object reply, such as a bare array, is rejected regardless of
					// liberal mode.
					if ( (entity instanceof TElJsonObject) )
					{
						// Each of the three arrays is optional, and a missing one adds nothing.
						TElJsonArray a = ((TElJsonObject)entity).getArrayIfExists("users");
						if (a!= null)
						{
							
							// An empty array runs no iterations, since the upper bound is length -
							// 1.
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								// Array items that are not JSON objects are skipped silently, even
								// outside liberal mode.
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxUserMembershipInfo info;
									info = new TElDropboxUserMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											// The entry is released before the error is raised, so
											// a half-loaded object never reaches result. The
											// one-slot array lets freeAndNil clear the local
											// reference.
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxUserMembershipInfo) os[0];
											// In liberal mode a malformed entry is dropped and the
											// loop goes on. Otherwise the call fails with 129060,
											// and entries already appended to result stay there.
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						a = ((TElJsonObject)entity).getArrayIfExists("groups");
						if (a!= null)
						{
							
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxGroupMembershipInfo info;
									info = new TElDropboxGroupMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxGroupMembershipInfo) os[0];
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						a = ((TElJsonObject)entity).getArrayIfExists("invitees");
						if (a!= null)
						{
							
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxInviteeMembershipInfo info;
									info = new TElDropboxInviteeMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxInviteeMembershipInfo) os[0];
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						// A missing "cursor" field yields an empty string, so the caller sees no
						// further pages.
						TSBString.assign(((TElJsonObject)entity).getStringValue("cursor", "")).fpcDeepCopy(newCursor);
						// hasMore is derived from the returned cursor, not from a separate flag.
						// For example, a cursor of "abc" gives true and a missing or empty cursor
						// gives false.
						TSBBoolean.assign(SBUtils.getLength(newCursor) > 0).fpcDeepCopy(hasMore);
					}
					else
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				finally
				{
					// The response is freed on every path, including after a thrown parse error.
					Object[] os = { entity };
					SBUtils.freeAndNil(os);
					entity = (TElJsonEntity) os[0];
				}
			}
			finally
			{
				// The request object is released after the response, in reverse order of creation.
				Object[] os = { o };
				SBUtils.freeAndNil(os);
				o = (TElJsonObject) os[0];
			}
			{
				// The summary is written only after both objects are freed, and only when a dumper
				// exists at a nonzero level. It lists every item in result, including any that
				// were present before this call.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					if (result != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
							"SBDropboxDataStorage", "TElDropboxDataStorage", 
							"SharingListFileMembersContinue", "List:");
						for (I = 0; I <= result.getCount() - 1; I++)
						{
							
							if ( (result.getItem(I) instanceof TElDropboxUserMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserAccountID: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getUserAccountID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserTeamMemberID: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getUserTeamMemberID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getInitials());
							}
							if ( (result.getItem(I) instanceof TElDropboxGroupMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "GroupName: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getGroupName());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "GroupID: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getGroupID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getInitials());
							}
							if ( (result.getItem(I) instanceof TElDropboxInviteeMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "InviteeEmail: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getInviteeEmail());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getInitials());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserAccountID: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getUserAccountID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserTeamMemberID: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getUserTeamMemberID());
							}
						}
					}
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "NewCursor: " + newCursor);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
				}
			}
		}
		catch (Throwable undeclared$)
		{
			// Every throwable, checked or not, is passed through rethrow$, so the method declares
			// no checked exceptions.
			throw rethrow$(undeclared$);
		}
	}
	
}
