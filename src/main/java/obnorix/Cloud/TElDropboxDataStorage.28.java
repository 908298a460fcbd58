package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Data storage backed by Dropbox. Sharing operations post JSON bodies to the Dropbox API v2
 * endpoints.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
	protected boolean FLiberalMode;

	protected String FMetadataDirName;
	protected String FMetadataExtension;
	protected TSBDropboxMetadataLocation FMetadataLocation;

	protected String FAccessToken;
	protected Date FAccessTokenExpiresAt;
	protected String FClientID;
	protected String FClientSecret;
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected String FRedirectUrl;
	protected long FChunkedUploadThreshold;
	protected long FChunkedUploadChunkSize;
	protected int FAsyncOperationTimeout;
	protected boolean FPickMetadataOnList;
	protected boolean FHideMetadataObjects;

	/**
	 * Removes a folder member. If the server returns an async job ID, the call blocks until the
	 * job completes, and raises 129087 when the timeout is exceeded.
	 */
	public final void removeFolderUser(final String folderID, final String userID, final boolean withAttachments) {
		TSBString asyncJobID = new TSBString();
		sharingRemoveFolderMember(folderID, userID, withAttachments, asyncJobID);
		// An empty job ID means there is no job to poll, so the call returns at once.
		if (SBUtils.getLength(asyncJobID) > 0) {
			// The start tick is truncated to int. Elapsed time is measured with tickDiff against
			// later truncated ticks.
			int watch = (int)(SBDateUtils.getTickCount());
			// Polls until the job reports completion. A timeout of zero or less means wait without
			// limit. The timeout is only checked after a sleep, so the real wait can exceed it by
			// one sleep period plus the request time.
			while (!sharingCheckRemoveMemberJobStatus(TSBString.assign(asyncJobID))) {
				// After each sleep the elapsed ticks are checked against the timeout. XOR with the
				// sign bit makes the signed < behave as an unsigned comparison. For example, a
				// timeout of 1000 becomes -2147482648 and an elapsed 1500 becomes -2147482148, so
				// the error is raised. An elapsed value of 2^31 or more still counts as larger
				// rather than negative.
				SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
				// unsigned comparison of the elapsed ticks against the timeout
				if ((getAsyncOperationTimeout() > 0) && 
					(getAsyncOperationTimeout() ^ -2147483648) < (SBDateUtils.tickDiff(watch, (int)(SBDateUtils.getTickCount())) ^ -2147483648))
					throw new EElDropboxDataStorageError(129087, "Operation timeout");
			}
		}
	}

	public final boolean renameObjectsCompleted(final String jobID) {
		return filesMoveBatchCheck(jobID);
	}

	public final TElDropboxAccountInfo requestAccountInfo(final String accountID) {
		return usersGetAccount(accountID, null);
	}

	public final void requestAccountInfos(final TElStringList accountIDs, final ArrayList output) {
		usersGetAccountBatch(accountIDs, output);
	}

	public final void revokeSharedLink(final String link) {
		sharingRevokeSharedLink(link);
	}

	public final void saveURL(final String URL, final String filename, final TSBString jobID) {
		// The job ID returned by filesSaveURL is deep-copied into the caller's jobID holder. Pass
		// that value to saveURLCompleted.
		TSBString.assign(filesSaveURL(URL, filename)).fpcDeepCopy(jobID);
	}

	public final boolean saveURLCompleted(final String jobID) {
		return filesSaveURLCheckJobStatus(jobID);
	}

	public void setAccessToken(final String value) {
		FAccessToken = value;
	}

	public void setAccessTokenExpiration(final Date value) {
		FAccessTokenExpiresAt = value;
	}

	/**
	 * The timeout is compared with SBDateUtils.tickDiff of getTickCount values, so it uses the
	 * same units. Zero or a negative value disables it.
	 */
	public void setAsyncOperationTimeout(final int value) {
		FAsyncOperationTimeout = value;
	}

	public void setChunkedUploadChunkSize(final long value) {
		FChunkedUploadChunkSize = value;
	}

	public void setChunkedUploadThreshold(final long value) {
		FChunkedUploadThreshold = value;
	}

	public void setClientID(final String value) {
		FClientID = value;
	}

	public void setClientSecret(final String value) {
		FClientSecret = value;
	}

	@Override
	public void setEmbeddedMetadataMode(final boolean value) {
		super.setEmbeddedMetadataMode(value);
	}

	public void setHideMetadataObjects(final boolean value) {
		FHideMetadataObjects = value;
	}

	/**
	 * Before the client is replaced, the internal output stream is detached from it, so the old
	 * client keeps no reference to a released stream. The previous client itself is not released
	 * here, and FHttpOutput is left null.
	 */
	public final void setHttpClient(final TElHTTPSClient value) {
		if (FHttpClient != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				FHttpClient.setOutputStream(null);
			// freeAndNil clears the slot of the array it gets, so reading slot 0 back writes null
			// into the field. The same pattern releases every JSON entity below.
			Object[] tempobj2 = new Object[] {FHttpOutput};
			SBUtils.freeAndNil(tempobj2);
			FHttpOutput = (TElMemoryStream)tempobj2[0];
		}
		FHttpClient = value;
	}

	public void setLiberalMode(final boolean value) {
		FLiberalMode = value;
	}

	public void setMetadataDirName(final String value) {

		FMetadataDirName = value;
	}

	public void setMetadataExtension(final String value) {
		FMetadataExtension = value;
	}

	public void setMetadataLocation(final TSBDropboxMetadataLocation value) {
		FMetadataLocation = value;
	}

	public void setPickMetadataOnList(final boolean value) {
		FPickMetadataOnList = value;
	}

	public void setRedirectURL(final String value) {
		FRedirectUrl = value;
	}

	/**
	 * Shares a folder and waits on the async job in the same way as removeFolderUser.
	 * sharedFolderID is filled either by the initial call or by the status check once the job
	 * completes.
	 */
	public final void shareFolder(final String folderID, final TSBDropboxObjectUserPolicy memberPolicy, final TSBDropboxACLUpdatePolicy aclPolicy, final TSBDropboxSharedLinkPolicy linkPolicy, final TSBString sharedFolderID) {
		TSBString asyncJobID = new TSBString();
		sharingShareFolder(folderID, memberPolicy, aclPolicy, linkPolicy, true, asyncJobID, sharedFolderID);
		if (SBUtils.getLength(asyncJobID) > 0) {
			int watch = (int)(SBDateUtils.getTickCount());
			while (!sharingCheckShareJobStatus(TSBString.assign(asyncJobID), sharedFolderID)) {
				SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
				// unsigned comparison of the elapsed ticks against the timeout
				if ((getAsyncOperationTimeout() > 0) && 
					(getAsyncOperationTimeout() ^ -2147483648) < (SBDateUtils.tickDiff(watch, (int)(SBDateUtils.getTickCount())) ^ -2147483648))
					throw new EElDropboxDataStorageError(129087, "Operation timeout");
			}
		}
	}

	/**
	 * Adds users to a single file. Each entry in users becomes a member tagged as a Dropbox ID or
	 * as an e-mail address. One access level applies to all of them.
	 */
	public final void sharingAddFileMember(final String identifier, final TElStringList users, final String invitationMessage, final boolean isComment, final boolean quiet, final TSBDropboxObjectAccessLevel accessLevel) {
		TElDumper tmpDumper0000 = SBDumper.Dumper;
		// Debug output is written only when a global dumper exists and its level ordinal is
		// non-zero.
		final long tchk = tmpDumper0000 == null ? 0 : ((tmpDumper0000.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat("Identifier: ", identifier, identifierLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", identifierLine[0]);
			if (users != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", "Users:");
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", users.getString(i));
			}
			String[] messageLine = new String[1];
			ArrayHelper.initStrings(messageLine, 0);
			messageLine[0] = "";
			ArrayHelper.concat("InvitationMessage: ", invitationMessage, messageLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", messageLine[0]);
			String[] commentLine = new String[1];
			ArrayHelper.initStrings(commentLine, 0);
			commentLine[0] = "";
			ArrayHelper.concat("IsComment: ", SBUtils.sbBoolToStr(isComment), commentLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", commentLine[0]);
			String[] quietLine = new String[1];
			ArrayHelper.initStrings(quietLine, 0);
			quietLine[0] = "";
			ArrayHelper.concat("Quiet: ", SBUtils.sbBoolToStr(quiet), quietLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", quietLine[0]);
			String[] accessLine = new String[1];
			ArrayHelper.initStrings(accessLine, 0);
			accessLine[0] = "";
			ArrayHelper.concat("AccessLevel: ", SBStrUtils.intToStr(accessLevel.fpcOrdinal()), accessLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", accessLine[0]);
		}
		TElJsonObject root = new TElJsonObject();
		try {
			// Only file IDs with the "id:" prefix are accepted. Anything else raises 129030 before
			// a request is sent.
			if (!SBStrUtils.stringStartsWith(identifier, "id:"))
				throw new EElDropboxDataStorageError(129030, "File ID expected");
			root.setStringValue("file", identifier);
			TElJsonArray members = new TElJsonArray();
			try {
				// Members are built in users order, one entry per string, with duplicates kept as
				// they are.
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++) {
					TElJsonObject memberInfo = new TElJsonObject();
					// a user without the "dbid:" prefix and with an '@' is taken as an e-mail address
					boolean isDropboxID = SBStrUtils.stringStartsWith(users.getString(i), "dbid:") || SBStrUtils.stringIndexOf(users.getString(i), (char)64) < 1;
					if (isDropboxID)
						memberInfo.setStringValue(".tag", "dropbox_id");
					else
						memberInfo.setStringValue(".tag", "email");
					memberInfo.setStringValue(isDropboxID ? "dropbox_id" : "email", users.getString(i));
					members.append(memberInfo);
				}
				root.setArray("members", members);
			}
			finally {
				Object[] tempobj2 = new Object[] {members};
				SBUtils.freeAndNil(tempobj2);
				members = (TElJsonArray)tempobj2[0];
			}
			// custom_message is sent only when the message is non-null and non-empty.
			if (invitationMessage != null)
				if (invitationMessage.length() > 0)
					root.setStringValue("custom_message", invitationMessage);
			root.setBooleanValue("quiet", quiet);
			root.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(accessLevel));
			root.setBooleanValue("add_message_as_comment", isComment);
			// The response body is released unread. Success depends only on the call returning
			// with the expected status 200.
			Object[] tempobj3 = new Object[] {performPost("https://api.dropboxapi.com/2/sharing/add_file_member", root, "application/json", 200, false)};
			SBUtils.freeAndNil(tempobj3);
			TElJsonEntity answer = (TElJsonEntity)tempobj3[0];
		}
		finally {
			Object[] tempobj4 = new Object[] {root};
			SBUtils.freeAndNil(tempobj4);
			root = (TElJsonObject)tempobj4[0];
		}
	}

	/**
	 * Adds users to a shared folder. Each member entry wraps the tagged user and the same access
	 * level. An empty users list sends an empty members array.
	 */
	public final void sharingAddFolderMember(final String sharedFolderID, final TElStringList users, final TSBDropboxObjectAccessLevel accessLevel, final String invitationMessage, final boolean quiet) {
		TElDumper tmpDumper0000 = SBDumper.Dumper;
		final long tchk = tmpDumper0000 == null ? 0 : ((tmpDumper0000.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] folderLine = new String[1];
			ArrayHelper.initStrings(folderLine, 0);
			folderLine[0] = "";
			ArrayHelper.concat("SharedFolderID: ", sharedFolderID, folderLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", folderLine[0]);
			if (users != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", "Users:");
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", users.getString(i));
			}
			String[] accessLine = new String[1];
			ArrayHelper.initStrings(accessLine, 0);
			accessLine[0] = "";
			ArrayHelper.concat("AccessLevel: ", SBStrUtils.intToStr(accessLevel.fpcOrdinal()), accessLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", accessLine[0]);
			String[] messageLine = new String[1];
			ArrayHelper.initStrings(messageLine, 0);
			messageLine[0] = "";
			ArrayHelper.concat("InvitationMessage: ", invitationMessage, messageLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", messageLine[0]);
			String[] quietLine = new String[1];
			ArrayHelper.initStrings(quietLine, 0);
			quietLine[0] = "";
			ArrayHelper.concat("Quiet: ", SBUtils.sbBoolToStr(quiet), quietLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", quietLine[0]);
		}
		TElJsonObject root = new TElJsonObject();
		try {
			root.setStringValue("shared_folder_id", sharedFolderID);
			TElJsonArray members = new TElJsonArray();
			try {
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++) {
					TElJsonObject member = new TElJsonObject();
					TElJsonObject memberInfo = new TElJsonObject();
					try {
						// a user without the "dbid:" prefix and with an '@' is taken as an e-mail address
						boolean isDropboxID = SBStrUtils.stringStartsWith(users.getString(i), "dbid:") || SBStrUtils.stringIndexOf(users.getString(i), (char)64) < 1;
						if (isDropboxID)
							memberInfo.setStringValue(".tag", "dropbox_id");
						else
							memberInfo.setStringValue(".tag", "email");
						memberInfo.setStringValue(isDropboxID ? "dropbox_id" : "email", users.getString(i));
						member.setObject("member", memberInfo);
					} 
					finally {
						Object[] tempobj4 = new Object[] {memberInfo};
						SBUtils.freeAndNil(tempobj4);
						memberInfo = (TElJsonObject)tempobj4[0];
					}
					TElJsonObject accessInfo = new TElJsonObject();
					try {
						// Unlike add_file_member, where access_level is a plain string, each
						// folder member takes access_level as an object whose ".tag" holds the
						// level.
						accessInfo.setStringValue(".tag", SBDropboxDataStorage.objectAccessLevelToStr(accessLevel));
						member.setObject("access_level", accessInfo);
					} 
					finally {
						Object[] tempobj5 = new Object[] {accessInfo};
						SBUtils.freeAndNil(tempobj5);
						accessInfo = (TElJsonObject)tempobj5[0];
					}
					members.append(member);
				}
				root.setArray("members", members);
			}
			finally {
				Object[] tempobj7 = new Object[] {members};
				SBUtils.freeAndNil(tempobj7);
				members = (TElJsonArray)tempobj7[0];
			}
			if (invitationMessage != null)
				if (invitationMessage.length() > 0)
					root.setStringValue("custom_message", invitationMessage);
			root.setBooleanValue("quiet", quiet);
			Object[] tempobj8 = new Object[] {performPost("https://api.dropboxapi.com/2/sharing/add_folder_member", root, "application/json", 200, true)};
			SBUtils.freeAndNil(tempobj8);
			TElJsonEntity answer = (TElJsonEntity)tempobj8[0];
		}
		finally {
			Object[] tempobj9 = new Object[] {root};
			SBUtils.freeAndNil(tempobj9);
			root = (TElJsonObject)tempobj9[0];
		}
	}

	/**
	 * Returns true for a "complete" tag and false for "in_progress". A response that is not a JSON
	 * object raises 129060. Any other tag, including a missing one, raises 129035. The answer is
	 * released before the result is logged.
	 */
	public final boolean sharingCheckRemoveMemberJobStatus(final String asyncJobID) {
		TElDumper tmpDumper0006 = SBDumper.Dumper;
		final long tchk = tmpDumper0006 == null ? 0 : ((tmpDumper0006.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] jobLine = new String[1];
			ArrayHelper.initStrings(jobLine, 0);
			jobLine[0] = "";
			ArrayHelper.concat("AsyncJobID: ", asyncJobID, jobLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCheckRemoveMemberJobStatus", jobLine[0]);
		}
		boolean result;
		TElJsonObject root = new TElJsonObject();
		try {
			root.setStringValue("async_job_id", asyncJobID);
			TElJsonEntity answer = performPost("https://api.dropboxapi.com/2/sharing/check_remove_member_job_status", root, "application/json", 200, false);
			try {
				if (!(answer instanceof TElJsonObject))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				// A missing ".tag" falls through to the "Unexpected message" branch.
				String tag = ((TElJsonObject)answer).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete"))
					result = true;
				else if (SBStrUtils.stringEquals(tag, "in_progress"))
					result = false;
				else
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
			}
			finally {
				Object[] tempobj3 = new Object[] {answer};
				SBUtils.freeAndNil(tempobj3);
				answer = (TElJsonEntity)tempobj3[0];
			}
		}
		finally {
			Object[] tempobj4 = new Object[] {root};
			SBUtils.freeAndNil(tempobj4);
			root = (TElJsonObject)tempobj4[0];
		}
		TElDumper tmpDumper0013 = SBDumper.Dumper;
		if (tmpDumper0013 != null && tmpDumper0013.getLevel().fpcOrdinal() != 0) {
			String[] resultLine = new String[1];
			ArrayHelper.initStrings(resultLine, 0);
			resultLine[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), resultLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCheckRemoveMemberJobStatus", resultLine[0]);
		}
		return result;
	}
}
