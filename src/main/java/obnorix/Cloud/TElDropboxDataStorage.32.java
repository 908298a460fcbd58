package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import support.ArrayHelper;

public class TElDropboxDataStorage extends TElCustomDataStorage
{
	protected boolean FLiberalMode;

	// Fills AAccountInfos with one entry per requested account ID; entries that could not be
	// loaded are null in liberal mode.
	public final void usersGetAccountBatch(TElStringList AAccountIDs, ArrayList AAccountInfos)
	{
		int i;
		TElJsonObject requestBody;
		TElJsonEntity jsonResponse;
		TElDropboxAccountInfo accountInfo;
		int a;
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (AAccountIDs != null)))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
				"AccountIDs:");
			for (i = 0, a = AAccountIDs.getCount() - 1; i <= a; i++)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
					AAccountIDs.getString(i));
		}
		// Cleared first, so an empty ID list returns an empty list; if an error is thrown, entries
		// added before it stay in the list.
		AAccountInfos.clear();
		if (AAccountIDs.getCount() == 0)
			return;
		requestBody = new TElJsonObject();
		try
		{
			requestBody.setArray("account_ids", AAccountIDs);
			jsonResponse = performPost("https://api.dropboxapi.com/2/users/get_account_batch", requestBody, "application/json",
				200, false);
			try
			{
				// The batch endpoint must answer with a top-level array; this is thrown inside the
				// try so the response is still freed.
				if (!(jsonResponse instanceof TElJsonArray))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				for (i = 0, a = ((TElJsonArray)jsonResponse).getLength() - 1; i <= a; i++)
				{
					if (!(((TElJsonArray)jsonResponse).getObject(i) instanceof TElJsonObject))
					{
						// Outside liberal mode one bad entry aborts the whole batch.
						if (!FLiberalMode)
							throw new EElDropboxDataStorageError(129065,
								"Invalid account info object");
					}
					else
					{
						accountInfo = new TElDropboxAccountInfo(this);
						try
						{
							accountInfo.load(((TElJsonArray)jsonResponse).getObject(i));
							AAccountInfos.add(accountInfo);
							// Skips the null placeholder below once the entry has loaded.
							continue;
						}
						catch (java.lang.Exception e)
						{
							if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
									"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
									e);
							// Frees the partly loaded object before either rethrowing or falling
							// through to the null placeholder.
							SBUtils.freeAndNil(new Object[] {accountInfo});
							if (!FLiberalMode)
								throw e;
						}
					}
					// Placeholder for an entry that is not a JSON object or failed to load in
					// liberal mode, so AAccountInfos keeps one entry per response element, at the
					// same index.
					AAccountInfos.add((byte[]) null);
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {jsonResponse});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {requestBody});
		}
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
				"AccountInfos:");
			// Null placeholders are skipped because they carry no account fields.
			for (i = 0, a = AAccountInfos.getCount() - 1; i <= a; i++)
				if (AAccountInfos.getItem(i) != null)
				{
					String[] text = new String[1];
					ArrayHelper.resetString(text, 0);
					text[0] = "";
					ArrayHelper.concat("AccountID: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getAccountID(), text);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text[0]);
					String[] text1 = new String[1];
					ArrayHelper.resetString(text1, 0);
					text1[0] = "";
					ArrayHelper.concat("DisplayName: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getDisplayName(), text1);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text1[0]);
					String[] text2 = new String[1];
					ArrayHelper.resetString(text2, 0);
					text2[0] = "";
					ArrayHelper.concat("TeamID: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getTeamID(), text2);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text2[0]);
				}
		}
	}

	/**
	 * Fills and returns AAccountInfo when one is given; otherwise creates a new object that the
	 * caller then owns.
	 */
	public final TElDropboxAccountInfo usersGetCurrentAccount(TElDropboxAccountInfo AAccountInfo)
	{
		TElDropboxAccountInfo result;
		TElJsonEntity jsonResponse;
		// This endpoint takes no request body, so no content type is sent.
		jsonResponse = performPost("https://api.dropboxapi.com/2/users/get_current_account", null, SBStrUtils.EmptyString,
			200, false);
		try
		{
			if (!(jsonResponse instanceof TElJsonObject))
				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
			// A caller-supplied object is not freed on a load failure, because the caller owns it.
			if (AAccountInfo != null)
				AAccountInfo.load(((TElJsonObject)jsonResponse));
			else
			{
				AAccountInfo = new TElDropboxAccountInfo(this);
				try
				{
					AAccountInfo.load(((TElJsonObject)jsonResponse));
				}
				catch (Throwable e)
				{
					// Only the object created here is freed before rethrowing, so no half-loaded
					// result escapes.
					SBUtils.freeAndNil(new Object[] {AAccountInfo});
					throw e;
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {jsonResponse});
		}
		// Runs after the response is freed; it reads only from AAccountInfo, which holds its own
		// loaded values.
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
		{
			String[] text = new String[1];
			ArrayHelper.resetString(text, 0);
			text[0] = "";
			ArrayHelper.concat("Result AccountID: ", AAccountInfo.getAccountID(), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text[0]);
			String[] text1 = new String[1];
			ArrayHelper.resetString(text1, 0);
			text1[0] = "";
			ArrayHelper.concat("Result DisplayName: ", AAccountInfo.getDisplayName(), text1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text1[0]);
			String[] text2 = new String[1];
			ArrayHelper.resetString(text2, 0);
			text2[0] = "";
			ArrayHelper.concat("Result TeamID: ", AAccountInfo.getTeamID(), text2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text2[0]);
		}
		result = AAccountInfo;
		return result;
	}
}
