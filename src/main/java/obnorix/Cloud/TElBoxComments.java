/*
 * Keeps a file's comments as a list that is loaded from storage only when needed. FCount holds the
 * count the server reported, and FList holds the loaded objects. getItem and add call refresh when
 * the two disagree. The order matters: each reply sits after its top-level comment and that
 * comment's earlier replies. findOriginal, insertReply and remove all rely on this layout, and
 * refresh reuses loaded objects by matching their IDs.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxComments extends TSBBaseObject
{

	protected TElBoxFile FOwner;

	/**
	 * The count reported by the server, which can be known before any comment objects are loaded.
	 */
	protected int FCount;

	protected ArrayList FList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBoxComments(TElBoxFile AOwner)
	{
		FOwner = AOwner;

		FCount = 0;
		FList = null;
	}

	/**
	 * A linear scan that returns the first position whose comment has the given ID, or -1 when
	 * nothing matches or the list is null or empty.
	 */
	public final int indexOf(String CommentID)
	{
		int ___result = 0;
		___result = -1;
		if ((FList == null) || (FList.getCount() == 0))
			return ___result;
		{
			int __stop2 = FList.getCount() - 1;
			int __for1 = -1;
			do
			{
				__for1++;
				TElBoxComment __comment = (TElBoxComment)FList.getItem(__for1);
				if ((__comment != null) && (SBStrUtils.stringEquals(__comment.getID(), CommentID)))
				{
					___result = __for1;
					break;
				}
			}
			while (!(__stop2 <= __for1));
			;
		}
		return ___result;
	}

	public final int indexOf(TElBoxComment Item)
	{
		int ___result = 0;
		___result = -1;
		if (FList == null)
			return ___result;
		___result = FList.indexOf(Item);
		return ___result;
	}

	public TElBoxComments()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Frees every comment and the list itself before the owner is dropped.
		clear();
		FOwner = null;
		super.Destroy();
	}

	public final TElBoxComment add(String Message)
	{
		TElBoxComment ___result = null;
		// Loads the list first so that FCount and FList stay in step. For example, with FCount 3
		// and FList null, refresh loads 3 comments, and the new one then becomes the fourth with
		// FCount 4.
		if (FCount != 0)
		{
			if ((FList == null) || (FList.getCount() != FCount))
				refresh();

		}

		TElJsonObject __R = getStorage().commentAdd(FOwner.getID(), Message, false);
		try
		{
			___result = new TElBoxComment(FOwner);
			try
			{
				___result.load(__R, false);
				// the list is not created yet when the file had no comments
				if (FList == null)
					FList = new ArrayList();
				FList.add_2(___result);

				++FCount;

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
			Object[] __o = {__R};
			SBUtils.freeAndNil(__o);
		}
		return ___result;
	}

	/**
	 * Clears the current items, then deep-copies each comment and points every clone at this
	 * list's owner. A source without a loaded list leaves this one without a list too.
	 */
	public final void assign(TElBoxComments Source)
	{
		if (Source != null)
		{
			clearItems();

			FCount = Source.FCount;
			if (Source.FList != null)
			{
				if (FList == null)
					FList = new ArrayList();

				{
					int __stop12 = Source.FList.getCount() - 1;
					int __for11 = -1;
					if (__stop12 >= 0)
					{
						do
						{
							__for11++;
							FList.add_2(((TElBoxComment)Source.FList.getItem(__for11)).clone_2());
							((TElBoxComment)FList.getItem(__for11)).FOwner = FOwner;
						}
						while (!(__stop12 <= __for11));
					}
				}
			}
			else
			{
				Object[] __o = {FList};
				SBUtils.freeAndNil(__o);
				FList = (ArrayList)__o[0];
			}

		}
		else
			clear();

	}

	/**
	 * Unlike clearItems, also frees the list object itself and sets the server count to 0.
	 */
	public final void clear()
	{
		clearItems();
		Object[] __o = {FList};
		SBUtils.freeAndNil(__o);
		FList = (ArrayList)__o[0];
		FCount = 0;
	}

	public final void clearItems()
	{
		if ((FList == null) || (FList.getCount() == 0))
			return;
		{
			int __stop5 = FList.getCount() - 1;
			int __for4 = -1;
			do
			{
				__for4++;
				TElBoxComment __item = (TElBoxComment)FList.getItem(__for4);
				if (__item != null)
				{
					// The slot is set to null before the comment is freed, so the list never holds
					// a freed object.
					FList.setItem(__for4, null);
					Object[] __o = {__item};
					SBUtils.freeAndNil(__o);
				}
			}
			while (!(__stop5 <= __for4));
		}
		FList.clear();
	}

	/**
	 * Walks backwards from the reply to the nearest comment that is not a reply. For [A, B, r1,
	 * r2] and r2, it passes r1 and returns B's ID. A position below 1 (not found, or first) gives
	 * an empty string.
	 */
	public final String findOriginal(TElBoxComment AReply)
	{
		String ___result = SBStrUtils.EmptyString;
		{
			int __Index1 = -1;
			__Index1 = -1;
			if ((FList == null) || (FList.getCount() == 0))
				return ___result;
			__Index1 = FList.indexOf(AReply);
			if (__Index1 < 1)
				return ___result;
			{
				do
				{
					__Index1--;
					TElBoxComment __comment = (TElBoxComment)FList.getItem(__Index1);
					if ((__comment != null) && (!__comment.getIsReply()))
					{
						___result = __comment.getID();
						break;
					}
				}
				while (!(__Index1 <= 0));
				;
			}
			return ___result;
		}
	}

	/**
	 * Prefers the loaded list's size and falls back to the server count when nothing is loaded.
	 */
	public final int getCount()
	{
		int ___result = 0;
		___result = (FList != null) ? FList.getCount() : FCount;
		return ___result;
	}

	public final TElBoxComment getItem(int Index)
	{
		TElBoxComment ___result = null;
		if (FCount != 0)
		{
			if ((FList == null) || (FList.getCount() != FCount))
				refresh();

		}

		___result = (TElBoxComment)FList.getItem(Index);
		return ___result;
	}

	public final TElBoxDataStorage getStorage()
	{
		if (FOwner == null)
			throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return FOwner.getStorage();
	}

	/**
	 * Skips past the replies that follow Original and inserts at the first non-reply or at the
	 * end. For [A, r1, B] and Original A, it inserts at 2, giving [A, r1, new, B]. It returns the
	 * insertion index, or -1 without inserting when Original is absent.
	 */
	public final int insertReply(TElBoxComment Original, TElBoxComment AReply)
	{
		int ___result = 0;
		int __Index = FList.indexOf(Original);

		___result = __Index;
		if (__Index >= 0)
		{
			do
			{
				++__Index;

				if (FList.getCount() == __Index)
					break;

			}
			while (!(!((TElBoxComment)FList.getItem(__Index)).getIsReply()));
			FList.insert(__Index, AReply);
			++FCount;
			___result = __Index;
		}

		return ___result;
	}

	public final void refresh()
	{
		int __ListIndex = 0;
		TElJsonObject __Data = getStorage().commentList(FOwner.getID(),
			"type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");
		try
		{
			TElJsonArray __Entries = __Data.getArrayIfExists("entries");
			// A response without an "entries" array raises error 129069.
			if (__Entries == null)
				throw new EElBoxDataStorageError(129069, "Invalid server response received");
			FCount = __Entries.getLength();
			// A new list is built when none is loaded or the server returned entries; otherwise
			// the loaded list is just emptied.
			if ((FList == null) || (__Entries.getLength() != 0))
			{
				ArrayList __L = new ArrayList();
				TElBoxComment __Comment = null;
				__L.ensureCapacity(__Entries.getLength());
				{
					int __stop17 = __Entries.getLength() - 1;
					int __for16 = -1;
					if (__stop17 >= 0)
					{
						do
						{
							__for16++;
							TElJsonObject __CO = __Entries.getObjectIfExists(__for16);
							if (__CO == null)
								continue;
							// Entries that are not objects, not of type "comment", or have no ID
							// are skipped.
							if (!SBStrUtils.stringEquals(__CO.getStringValue("type", SBStrUtils.EmptyString), "comment"))
								continue;
							{
								String __ID = __CO.getStringValue("id", SBStrUtils.EmptyString);
								if (!SBStrUtils.stringIsEmpty(__ID))
								{
									__ListIndex = -1;
									if (FList != null)
										__ListIndex = indexOf(__ID);

									if (__ListIndex >= 0)
									{
										// A matching loaded comment is reused and its old slot set
										// to null, so the clearItems call below does not free it.
										// It is reloaded with Full true so it keeps its values.
										__Comment = (TElBoxComment)FList.getItem(__ListIndex);
										FList.setItem(__ListIndex, null);
										try
										{
											__Comment.load(__CO, true);
										}
										catch (java.lang.Exception __e)
										{
											// Unless the handler asks for a rethrow, a comment
											// that fails to load is freed and its entry skipped.
											if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
												throw __e;

											Object[] __o = {__Comment};
											SBUtils.freeAndNil(__o);
											continue;
										}

									}
									else
									{
										__Comment = new TElBoxComment(FOwner);
										try
										{
											__Comment.load(__CO, false);
										}
										catch (java.lang.Exception __e)
										{
											if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
												throw __e;

											Object[] __o = {__Comment};
											SBUtils.freeAndNil(__o);
											continue;
										}

									}

									__L.add_2(__Comment);
									__Comment = null;
								}

							}
						}
						while (!(__stop17 <= __for16));
					}
				}

				// Frees the old comments that matched no entry, then swaps in the new list.
				clearItems();
				Object[] __o = {FList};
				SBUtils.freeAndNil(__o);
				FList = __L;
				__L = null;
			}
			else
				clearItems();

		}
		finally
		{
			Object[] __o = {__Data};
			SBUtils.freeAndNil(__o);
		}
	}

	public final void remove(TElBoxComment AComment)
	{
		if (FList != null)
		{
			int __Index = FList.indexOf(AComment);
			if (__Index >= 0)
			{
				// Removing a top-level comment also frees and removes the replies directly after
				// it, reducing FCount for each. AComment itself is only unlinked, not freed.
				if (!AComment.getIsReply())
				{
					// replies directly follow their original comment and go with it
					while (FList.getCount() > __Index + 1)
					{
						TElBoxComment __comment = (TElBoxComment)FList.getItem(__Index + 1);
						if (__comment.getIsReply())
						{
							Object[] __o = {__comment};
							SBUtils.freeAndNil(__o);
							FList.removeAt(__Index + 1);
							--FCount;
						}
						else
							break;

					}
				}

				FList.removeAt(__Index);
				--FCount;
			}

		}

	}

}
