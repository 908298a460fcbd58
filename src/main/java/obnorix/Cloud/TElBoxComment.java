/*
 * Holds one comment on a Box file, filled from the JSON objects the storage returns and kept in
 * the owning file's comment list. Every server call (refresh, setMessage, delete, reply) goes
 * through getStorage, which needs FOwner to be set. load checks that the object's type is
 * "comment" and copies its fields, and the Full flag decides whether old values are cleared first.
 * reply works out which top-level comment a new reply belongs to and places the result after that
 * comment's run of replies in the owner's list.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxComment extends TSBBaseObject
{

	/**
	 * Supplies the storage for every server call and the comment list that delete and reply edit;
	 * it is set to null after delete.
	 */
	protected TElBoxFile FOwner;

	protected Date FCreatedAt;

	protected TElBoxUserInfo FCreatedBy;

	protected String FID;

	protected boolean FIsReply;

	protected String FMessage;

	protected Date FModifiedAt;

	protected String FTaggedMessage;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBoxComment(TElBoxFile AOwner)
	{
		FOwner = AOwner;

		FCreatedAt = SBDateUtils.emptyDateTime();
		FCreatedBy = null;
		FID = SBStrUtils.EmptyString;
		FIsReply = false;
		FMessage = SBStrUtils.EmptyString;
		FModifiedAt = SBDateUtils.emptyDateTime();
		FTaggedMessage = SBStrUtils.EmptyString;
	}

	public TElBoxComment()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The one-element arrays act as by-reference slots, so releaseString and freeAndNil can
		// write the cleared value back into each field.
		String[] __ID = new String[1];
		ArrayHelper.initString(__ID, 0);
		__ID[0] = FID;

		SBUtils.releaseString(__ID);
		FID = __ID[0];

		String[] __Message = new String[1];
		ArrayHelper.initString(__Message, 0);
		__Message[0] = FMessage;

		SBUtils.releaseString(__Message);
		FMessage = __Message[0];

		String[] __TaggedMessage = new String[1];
		ArrayHelper.initString(__TaggedMessage, 0);
		__TaggedMessage[0] = FTaggedMessage;

		SBUtils.releaseString(__TaggedMessage);
		FTaggedMessage = __TaggedMessage[0];

		Object[] __CreatedBy = {FCreatedBy};
		SBUtils.freeAndNil(__CreatedBy);
		FCreatedBy = (TElBoxUserInfo)__CreatedBy[0];

		super.Destroy();
	}

	/**
	 * The dates and the creator are copied as new objects, while the strings are shared. FOwner is
	 * not copied, so clone_2 sets it through the constructor. A null Source resets this comment
	 * through clear.
	 */
	public final void assign(TElBoxComment Source)
	{
		if (Source != null)
		{
			FCreatedAt = SBDateUtils.dateTimeClone(Source.FCreatedAt);
			FCreatedBy = (Source.FCreatedBy != null) ? Source.FCreatedBy.clone_2() : null;
			FID = Source.FID;
			FIsReply = Source.FIsReply;
			FMessage = Source.FMessage;
			FModifiedAt = SBDateUtils.dateTimeClone(Source.FModifiedAt);
			FTaggedMessage = Source.FTaggedMessage;
		}
		else
			clear();

	}

	/**
	 * Puts every field back to the state the constructor gives it and frees the creator object,
	 * but keeps FOwner.
	 */
	public final void clear()
	{
		String[] __ID = new String[1];
		ArrayHelper.initString(__ID, 0);
		__ID[0] = FID;

		SBUtils.releaseString(__ID);
		FID = __ID[0];
		FID = SBStrUtils.EmptyString;
		String[] __Message = new String[1];
		ArrayHelper.initString(__Message, 0);
		__Message[0] = FMessage;

		SBUtils.releaseString(__Message);
		FMessage = __Message[0];
		FMessage = SBStrUtils.EmptyString;
		String[] __TaggedMessage = new String[1];
		ArrayHelper.initString(__TaggedMessage, 0);
		__TaggedMessage[0] = FTaggedMessage;

		SBUtils.releaseString(__TaggedMessage);
		FTaggedMessage = __TaggedMessage[0];
		FTaggedMessage = SBStrUtils.EmptyString;
		Object[] __CreatedBy = {FCreatedBy};
		SBUtils.freeAndNil(__CreatedBy);
		FCreatedBy = (TElBoxUserInfo)__CreatedBy[0];

		FCreatedAt = SBDateUtils.emptyDateTime();
		FModifiedAt = SBDateUtils.emptyDateTime();
		FIsReply = false;
	}

	public final TElBoxComment clone_2()
	{
		TElBoxComment ___result = new TElBoxComment(FOwner);
		___result.assign(this);
		return ___result;
	}

	/**
	 * Asks the server to delete the comment, then unlinks it from the owner's list, which also
	 * drops any replies that follow it when it is not itself a reply. With the owner cleared, any
	 * later server call on this object throws error 129043.
	 */
	public final void delete()
	{
		getStorage().commentDelete(FID, SBStrUtils.EmptyString);

		FOwner.FComments.remove(this);

		FOwner = null;
	}

	public Date getCreatedAt()
	{
		return FCreatedAt;
	}

	public TElBoxUserInfo getCreatedBy()
	{
		return FCreatedBy;
	}

	public String getID()
	{
		return FID;
	}

	public boolean getIsReply()
	{
		return FIsReply;
	}

	public String getMessage()
	{
		return FMessage;
	}

	public Date getModifiedAt()
	{
		return FModifiedAt;
	}

	public final TElBoxDataStorage getStorage()
	{
		if (FOwner == null)
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return FOwner.getStorage();
	}

	public String getTaggedMessage()
	{
		return FTaggedMessage;
	}

	/**
	 * With Full false the comment is cleared first, so keys missing from Data end up empty. With
	 * Full true the current values are kept: a missing created_at, for example, falls back to the
	 * existing FCreatedAt.
	 */
	public final void load(TElJsonObject Data, boolean Full)
	{
		// Debug logging runs only when a dumper exists and its level is not the lowest.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Data != null)
			{
				{
					TElDumper __dumper1 = SBDumper.Dumper;
					TSBDumperDetailLevel __level2 = TSBDumperDetailLevel.ddlDebug;
					String __LOG_ID3 = getInternalObjectID();
					;
					String[] __Data4 = new String[1];
					ArrayHelper.initString(__Data4, 0);
					__Data4[0] = "";
					ArrayHelper.concat("Data: ", Data.getText(), __Data4);
					__dumper1.writeString(__level2, __LOG_ID3, "Cloud", "SBBoxDataStorage", "TElBoxComment",
						"Load", __Data4[0]);
				}
			}

			{
				TElDumper __dumper5 = SBDumper.Dumper;
				TSBDumperDetailLevel __level6 = TSBDumperDetailLevel.ddlDebug;
				String __LOG_ID7 = getInternalObjectID();
				;
				String[] __Data8 = new String[1];
				ArrayHelper.initString(__Data8, 0);
				__Data8[0] = "";
				ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(Full), __Data8);
				__dumper5.writeString(__level6, __LOG_ID7, "Cloud", "SBBoxDataStorage", "TElBoxComment",
					"Load", __Data8[0]);
			}

		}

		if (!Full)
			clear();
		// Any object whose type is not "comment" is rejected with error 129067 before any field is
		// changed.
		String __tmp = Data.getStringValue("type");
		if (!SBStrUtils.stringEquals(__tmp, "comment"))
			throw new EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"",
				__tmp, "comment");

		FID = Data.getStringValue("id");

		FIsReply = Data.getBooleanValue("is_reply_comment", false);

		FMessage = Data.getStringValue("message", SBStrUtils.EmptyString);

		FTaggedMessage = Data.getStringValue("tagged_message", SBStrUtils.EmptyString);

		FCreatedAt = SBBoxDataStorage.parseBoxDateTime(Data.getStringValue("created_at", SBStrUtils.EmptyString),
			FCreatedAt);

		FModifiedAt = SBBoxDataStorage.parseBoxDateTime(Data.getStringValue("modified_at", SBStrUtils.EmptyString),
			FModifiedAt);

		{
			TElJsonObject __createdBy = Data.getObjectIfExists("created_by");
			if (__createdBy != null)
			{
				// The creator object is built only once and is then reused, so a full reload
				// updates it in place.
				if (FCreatedBy == null)
					FCreatedBy = new TElBoxUserInfo();

				FCreatedBy.load(__createdBy, Full);
			}

		}
	}

	/**
	 * Passes this object to commentGet together with the list of fields to request.
	 */
	public final void refresh()
	{
		getStorage().commentGet(FID, SBStrUtils.EmptyString,
			"type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message",
			this);
	}

	/**
	 * For list [A, r1, r2], replying to r2 resolves to A's ID through findOriginal, because
	 * replies hang off the top-level comment. An empty ID raises error 129051.
	 */
	public final TElBoxComment reply(String Message)
	{
		TElBoxComment ___result = null;
		String __OriginalID = SBStrUtils.EmptyString;
		if (!FIsReply)
			__OriginalID = FID;
		else
			__OriginalID = FOwner.getComments().findOriginal(this);

		if (SBStrUtils.stringIsEmpty(__OriginalID))
			throw new EElBoxDataStorageError(129051, "Cannot find original file or comment");

		TElJsonObject __JO = getStorage().commentAdd(__OriginalID, Message, true);
		try
		{
			___result = new TElBoxComment(FOwner);
			try
			{
				// On any failure the new comment is freed and the error is rethrown; the finally
				// block always frees the JSON response.
				___result.load(__JO, false);
				// Inserts the reply after this comment and the replies that directly follow it.
				FOwner.getComments().insertReply(this, ___result);

			}
			catch (java.lang.Throwable __e)
			{
				Object[] __o = {___result};
				SBUtils.freeAndNil(__o);
				throw __e;
			}

		}
		finally
		{
			Object[] __o = {__JO};
			SBUtils.freeAndNil(__o);
		}
		return ___result;
	}

	/**
	 * Nothing is assigned to FMessage here. When the text differs, the new value and this object
	 * are passed to commentUpdate along with the field list.
	 */
	public final void setMessage(String value)
	{
		if (!SBStrUtils.stringEquals(FMessage, value))
			getStorage().commentUpdate(FID, SBStrUtils.EmptyString,
				"type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message",
				value, this);

	}

}
