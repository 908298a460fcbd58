/*
 * Models one comment on a storage object: its author, plain and HTML text, created and modified
 * times, deleted flag, open or resolved status and its replies. load fills these fields from a
 * JSON object, either resetting them first or merging onto the current values. refresh, setContent
 * and delete send requests through the storage reached via the owner, so they need an attached
 * owner. delete also removes this instance from the owner's comment list.
 */
package obnorix.Cloud;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveComment extends TSBBaseObject 
{
	

	/**
	 * Owner object whose ID goes into every storage request; getStorage fails while this is null.
	 */
	protected TElGoogleDriveDataStorageObject FOwner;
	/**
	 * Owned user object, created on demand by assign and load and freed in Destroy; stays null
	 * when the JSON carries no author.
	 */
	protected TElGoogleDriveUser FAuthor;
	protected String FContent;
	protected java.util.Date FCreatedDate;
	protected boolean FDeleted;
	protected String FHtmlContent;
	protected String FID;
	protected java.util.Date FModifiedDate;
	protected TElGoogleDriveReplies FReplies;
	/**
	 * Set on each load from the JSON "resolved" flag alone.
	 */
	protected TSBGoogleDriveCommentStatus FStatus;
	
	/**
	 * Leaves every field at its Java default, including null owner and replies; the other
	 * constructor sets the defaults the rest of the class reads.
	 */
	public TElGoogleDriveComment() 
	{
		super();
	}

	/**
	 * Starts with empty strings, empty dates, open status and an empty reply collection whose
	 * parent is this comment.
	 */
	public TElGoogleDriveComment(TElGoogleDriveDataStorageObject anOwner) 
	{
		super();
		FOwner = anOwner;
		FAuthor = null;
		FContent = SBStrUtils.EmptyString;
		FCreatedDate = SBDateUtils.emptyDateTime();
		FDeleted = false;
		FID = FHtmlContent = SBStrUtils.EmptyString;
		FModifiedDate = SBDateUtils.emptyDateTime();
		FReplies = new TElGoogleDriveReplies(this);
		FStatus = TSBGoogleDriveCommentStatus.gdcsOpen;
	}

	/**
	 * Frees the owned author and drops the owner reference, but does not remove this comment from
	 * the owner's list.
	 */
	@Override
	public void Destroy()
	{
		String[] tempRef_FContent = new String[]{FContent};
		SBUtils.releaseString(tempRef_FContent);
		FContent = tempRef_FContent[0];
		String[] tempRef_FHtmlContent = new String[]{FHtmlContent};
		SBUtils.releaseString(tempRef_FHtmlContent);
		FHtmlContent = tempRef_FHtmlContent[0];
		String[] tempRef_FID = new String[]{FID};
		SBUtils.releaseString(tempRef_FID);
		FID = tempRef_FID[0];
		Object[] tempRef_FAuthor = new Object[]{FAuthor};
		SBUtils.freeAndNil(tempRef_FAuthor);
		FAuthor = (TElGoogleDriveUser)tempRef_FAuthor[0];
		FOwner = null;
		super.Destroy();
	}

	/**
	 * Copies data but not the owner. A null source does nothing. The author is deep-copied into an
	 * existing instance when there is one, and dates are cloned so the two comments never share a
	 * mutable Date.
	 */
	public final void assign( TElGoogleDriveComment aSource)
	{
		if (aSource != null)
		{
			if (aSource.FAuthor != null)
			{
				if (FAuthor == null)
				{
					FAuthor = new TElGoogleDriveUser();
				}
				FAuthor.assign(aSource.FAuthor);
			}
			else
			{
				// The source has no author, so ours is freed to match.
				Object[] tempRef_FAuthor = new Object[]{FAuthor};
				SBUtils.freeAndNil(tempRef_FAuthor);
				FAuthor = (TElGoogleDriveUser)tempRef_FAuthor[0];
			}
			FContent = aSource.FContent;
			FCreatedDate = SBDateUtils.dateTimeClone(aSource.FCreatedDate);
			FDeleted = aSource.FDeleted;
			FHtmlContent = aSource.FHtmlContent;
			FID = aSource.FID;
			FModifiedDate = SBDateUtils.dateTimeClone(aSource.FModifiedDate);
			FStatus = aSource.FStatus;
			FReplies.assign(aSource.getReplies());
		}
	}

	/**
	 * The copy shares this comment's owner, then takes its data through assign.
	 */
	public final TElGoogleDriveComment clone() 
	{
		TElGoogleDriveComment result;
		result = new TElGoogleDriveComment(FOwner);
		result.assign(this);
		return result;
	}

	/**
	 * The server delete runs first, so if it throws, the local list is unchanged. The owner's
	 * comment list must already be loaded, and afterward getStorage throws because the owner is
	 * null.
	 */
	public final void delete()
	{
		getStorage().commentDelete(FOwner.getID(), FID);
		FOwner.FComments.FList.remove(this);
		FOwner = null;
	}

	public TElGoogleDriveUser getAuthor() 
	{
		return FAuthor;
	}

	public String getContent() 
	{
		return FContent;
	}

	public java.util.Date getCreatedDate() 
	{
		return FCreatedDate;
	}

	public boolean getDeleted() 
	{
		return FDeleted;
	}

	public String getHtmlContent() 
	{
		return FHtmlContent;
	}

	public String getID() 
	{
		return FID;
	}

	public java.util.Date getModifiedDate() 
	{
		return FModifiedDate;
	}

	public TElGoogleDriveDataStorageObject getOwner() 
	{
		return FOwner;
	}

	public TElGoogleDriveReplies getReplies() 
	{
		return FReplies;
	}

	public TSBGoogleDriveCommentStatus getStatus() 
	{
		return FStatus;
	}

	/**
	 * Throws error 129043 when the comment is detached, for example after delete or after the
	 * no-argument constructor.
	 */
	public final TElGoogleDriveDataStorage getStorage() 
	{
		if (FOwner == null)
		{
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		}
		return FOwner.getStorage();
	}

	/**
	 * With isPartial false, fields are reset first, so keys missing from the JSON end up at their
	 * defaults. With isPartial true, the current values serve as fallbacks. FDeleted is not reset,
	 * so a full load without "deleted" keeps the previous flag.
	 */
	public final void load( TElJsonObject jsData,  boolean isPartial)
	{
		// Debug output only when a dumper exists and its level is nonzero.
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveComment", "Load", "Data: "+jsData.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveComment", "Load", "Update: "+SBUtils.sbBoolToStr(isPartial));
		}
		if (!isPartial)
		{
			Object[] tempRef_FAuthor = new Object[]{FAuthor};
			SBUtils.freeAndNil(tempRef_FAuthor);
			FAuthor = (TElGoogleDriveUser)tempRef_FAuthor[0];
			String[] tempRef_FContent = new String[]{FContent};
			SBUtils.releaseString(tempRef_FContent);
			FContent = tempRef_FContent[0];
			String[] tempRef_FHtmlContent = new String[]{FHtmlContent};
			SBUtils.releaseString(tempRef_FHtmlContent);
			FHtmlContent = tempRef_FHtmlContent[0];
			String[] tempRef_FID = new String[]{FID};
			SBUtils.releaseString(tempRef_FID);
			FID = tempRef_FID[0];	
			FCreatedDate = SBDateUtils.emptyDateTime();
			FModifiedDate = SBDateUtils.emptyDateTime();
			FStatus = TSBGoogleDriveCommentStatus.gdcsOpen;
		}
		String strValue = jsData.getStringValue("kind", SBStrUtils.EmptyString);
		// An absent kind is accepted; any other value than "drive#comment" throws 129067.
		if (!SBStrUtils.stringIsEmpty(strValue) && (!SBStrUtils.stringEquals(strValue, "drive#comment")))
		{
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", strValue, "drive#comment");
		}
		FID = jsData.getStringValue("id", FID);
		FContent = jsData.getStringValue("content", FContent);
		FHtmlContent = jsData.getStringValue("htmlContent", FHtmlContent);
		FDeleted = jsData.getBooleanValue("deleted", FDeleted);
		strValue = jsData.getStringValue("createdTime", SBStrUtils.EmptyString);
		// A timestamp is replaced only when the key holds a non-empty string.
		if (!SBStrUtils.stringIsEmpty(strValue))
		{
			FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(strValue);
		}
		strValue = jsData.getStringValue("modifiedTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(strValue))
		{
			FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(strValue);
		}
		// "resolved" defaults to false on every load, so even a partial update without it sets the
		// status to open.
		FStatus = jsData.getBooleanValue("resolved", false) ? TSBGoogleDriveCommentStatus.gdcsResolved : TSBGoogleDriveCommentStatus.gdcsOpen;
		// The author is always loaded in full; with no "author" key, the current author stays, and
		// after a full load it is already null.
		TElJsonObject jsUser = jsData.getObjectIfExists("author");
		if (jsUser != null)
		{
			if (FAuthor == null)
			{
				FAuthor = new TElGoogleDriveUser();
			}
			FAuthor.load(jsUser, false);
		}
	}

	public final void refresh()
	{
		// Passes this comment to the storage together with the owner ID, the comment ID and a
		// fixed field list.
		getStorage().commentGet(FOwner.getID(), FID, true,  "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved",  this);
	}

	public final void setContent( String value)
	{
		// No request when the text is unchanged. FContent is never assigned here, so the local
		// text changes only through what commentUpdate does with this instance.
		if (!SBStrUtils.stringEquals(FContent, value))
		{
			getStorage().commentUpdate(FOwner.getID(), FID, value,  "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved",  this);
		}
	}

}
