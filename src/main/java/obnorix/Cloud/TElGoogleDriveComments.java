/*
 * Holds a lazily loaded list of one storage object's comments. The list stays null until first
 * use; getCount, getItem and add then call refresh(false). refresh clears the list and pages
 * through commentList, passing each page to load, which appends comments. add creates a comment on
 * the server and appends the returned one; clear frees every comment and the list.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDriveComments extends TSBBaseObject 
{
	

	protected TElGoogleDriveDataStorageObject FOwner;
	/**
	 * Null means not yet loaded, which differs from a loaded empty list;
	 * TElGoogleDriveComment.delete removes entries directly.
	 */
	protected ArrayList FList;
	
	public TElGoogleDriveComments(TElGoogleDriveDataStorageObject anOwner)
	{
		super();
		FOwner = anOwner;
		FList = null;
	}

	public TElGoogleDriveComments()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		this.clear();
		FOwner = null;
		super.Destroy();
	}

	/**
	 * Loads the list first if needed, so FList exists before the new comment is appended. Returns
	 * the index FList.add gives. The JSON is always freed; the comment is freed only if its load
	 * fails.
	 */
	public final int add( String content)
	{
		int result = 0;
		if (FList == null)
		{
			this.refresh(false);
		}
		TElJsonObject jsData = getStorage().commentInsert(FOwner.getID(), content, "author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved");
		try
		{
			TElGoogleDriveComment comment = new TElGoogleDriveComment(FOwner);
			try
			{
				comment.load(jsData, false);
			}
			catch (Throwable a)
			{
				Object[] tempRef_comment = new Object[]{comment};
				SBUtils.freeAndNil(tempRef_comment);
				comment = (TElGoogleDriveComment)tempRef_comment[0];
				throw a;
			}
			result = FList.add(comment);
		}
		finally
		{
			Object[] tempRef_jsData = new Object[]{jsData};
			SBUtils.freeAndNil(tempRef_jsData);
			jsData = (TElJsonObject)tempRef_jsData[0];
		}
		return result;
	}

	/**
	 * Clears first; an unloaded source leaves this list unloaded too, and a loaded one is copied
	 * as clones.
	 */
	public final void assign( TElGoogleDriveComments aSource)
	{
		this.clear();
		if (aSource.FList != null)
		{
			FList = new ArrayList();
			for (int i = 0, stop_i = aSource.FList.getCount() - 1; i <= stop_i; i++)
			{
				FList.add(((TElGoogleDriveComment)aSource.FList.getItem(i)).clone());
			}
		}
	}

	/**
	 * Each slot is nulled before its comment is freed; FList ends up null, so the next access
	 * reloads.
	 */
	public final void clear()
	{
		if (FList != null)
		{
			for (int i = 0, stop_i = FList.getCount() - 1; i <= stop_i; i++)
			{
				TElGoogleDriveComment tempVar = (TElGoogleDriveComment)FList.getItem(i);
				FList.setItem(i,null);
				Object[] tempRef_tempVar = new Object[]{tempVar};
				SBUtils.freeAndNil(tempRef_tempVar);
				tempVar = (TElGoogleDriveComment)tempRef_tempVar[0];
			}
			Object[] tempRef_FList = new Object[]{FList};
			SBUtils.freeAndNil(tempRef_FList);
			FList = (ArrayList)tempRef_FList[0];
		}
	}

	public final int getCount() 
	{
		if (FList == null)
		{
			this.refresh(false);
		}
		return FList.getCount();
	}

	public final TElGoogleDriveComment getItem( int index) 
	{
		if (FList == null)
		{
			this.refresh(false);
		}
		return (TElGoogleDriveComment)FList.getItem(index);
	}

	public TElGoogleDriveDataStorageObject getOwner() 
	{
		return FOwner;
	}

	public final TElGoogleDriveDataStorage getStorage() 
	{
		if (FOwner == null)
		{
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		}
		return FOwner.getStorage();
	}

	/**
	 * Appends rather than replaces, which lets refresh gather several pages. It creates the list
	 * even for an empty result, so that still counts as loaded.
	 */
	public final void load( TElJsonObject jsData)
	{
		String strValue = jsData.getStringValue("kind", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(strValue) && (!SBStrUtils.stringEquals(strValue, "drive#commentList", true)))
		{
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", strValue, "drive#commentList");
		}
		if (FList == null)
		{
			FList = new ArrayList();
		}
		TElJsonArray jsItems = jsData.getArrayIfExists("comments");
		if (jsItems == null || jsItems.getLength() == 0)
		{
			return;
		}

		for (int i = 0, stop_i = jsItems.getLength() - 1; i <= stop_i; i++)
		{
			// Array entries that are not objects are skipped.
			TElJsonObject jsItem = jsItems.getObjectIfExists(i);
			if (jsItem != null)
			{
				TElGoogleDriveComment comment = new TElGoogleDriveComment(FOwner);
				try
				{
					comment.load(jsItem, false);
					FList.add(comment);
				}
				catch (Throwable a)
				{
					Object[] tempRef_comment = new Object[]{comment};
					SBUtils.freeAndNil(tempRef_comment);
					comment = (TElGoogleDriveComment)tempRef_comment[0];
					throw a;
				}
			}
		}
	}

	/**
	 * Example: a first page returning nextPageToken "t" and a second returning none makes two
	 * requests, and the list holds both pages' comments.
	 */
	public final void refresh( java.util.Date modifiedSince,  boolean includeDeleted)
	{
		this.clear();
		String pageToken = SBStrUtils.EmptyString;
		TElJsonObject jsData;
		do
		{
			jsData = getStorage().commentList(FOwner.getID(), includeDeleted, modifiedSince, 0, pageToken, "kind,nextPageToken,comments(author,id,content,createdTime,deleted,htmlContent,kind,modifiedTime,resolved)");
			try
			{
				this.load(jsData);
				pageToken = jsData.getStringValue("nextPageToken", SBStrUtils.EmptyString);
			}
			finally
			{
				Object[] tempRef_jsData = new Object[]{jsData};
				SBUtils.freeAndNil(tempRef_jsData);
				jsData = (TElJsonObject)tempRef_jsData[0];
			}
		}
		while (!SBStrUtils.stringIsEmpty(pageToken));
	}

	public final void refresh( boolean includeDeleted)
	{
		// Uses an empty date as modifiedSince.
		this.refresh(SBDateUtils.emptyDateTime(), includeDeleted);
	}

}
