package obnorix.Cloud;

import support.StrConcat;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

/**
 * Client for Dropbox API calls. Each method sends one JSON POST and writes its results into the
 * caller-supplied holder objects.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
	/**
	 * Lists shared links, optionally for a single identifier. Pass the NewCursor from a previous
	 * call as Cursor to get the next page. NewCursor and HasMore are written only after the whole
	 * response has been parsed, so they stay unchanged if the call throws.
	 */
	public final void sharingListSharedLinks(String Identifier, TSBDropboxDataStorageIdentifierType IdentifierType, boolean DirectOnly, String Cursor, TElDataStorageObjectList List, /*var*/ TSBString NewCursor, /*var*/ TSBBoolean HasMore)
	{
		try
		{
			TElJsonObject AObj;
			TElJsonArray Arr;
			TElJsonEntity Obj;
			TElDropboxDataStorageSharedLink Link;
			String NewPrefix;
			String[] Msg;

			TElDumper Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("Identifier: ", Identifier, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("IdentifierType: ", SBStrUtils.intToStr(IdentifierType.fpcOrdinal()), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("DirectOnly: ", SBUtils.sbBoolToStr(DirectOnly), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("Cursor: ", Cursor, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
			}

			AObj = new TElJsonObject();
			try
			{
				// An empty or null Identifier sends no "path", so the listing is not limited to
				// one object, and DirectOnly is then ignored.
				if (Identifier != null && Identifier.length() > 0)
				{
					NewPrefix = Identifier;
					switch(IdentifierType.fpcOrdinal())
					{
						// A path identifier must begin with '/', for example "/docs/a.txt". A
						// value like "docs/a.txt" is rejected before any request is made.
						case 0:
							// path
							if (Identifier != null && Identifier.length() > 0 && Identifier.charAt(0) != '/')
								throw new EElDropboxDataStorageError(129078, "Invalid object identifier");
							break;
						// This identifier type is sent exactly as given, with no prefix or check.
						case 1:
							break;
						// A revision is sent with a "rev:" prefix, added only when missing. For
						// example, "abc123" is sent as "rev:abc123", and "rev:abc123" is sent
						// unchanged.
						case 2:
							// revision
							if (!SBStrUtils.stringStartsWith(Identifier, "rev:"))
							{
								NewPrefix = "rev:";
								NewPrefix = NewPrefix + Identifier;
							}

							break;
						default:
							throw new EElDropboxDataStorageError(129047, "Unsupported operation");
					}

					AObj.setStringValue("path", NewPrefix);
					// "direct_only" is sent only when true, so false falls back to the server
					// default.
					if (DirectOnly)
						AObj.setBooleanValue("direct_only", DirectOnly);
				}

				// The cursor is added only when non-empty, so the first page is requested with no
				// cursor field at all.
				if (Cursor != null && Cursor.length() > 0)
					AObj.setStringValue("cursor", Cursor);

				Obj = performPost("https://api.dropboxapi.com/2/sharing/list_shared_links", AObj, "application/json", 200, true);
				try
				{
					// The response is checked for an object before the casts below rely on it.
					if (!(Obj instanceof TElJsonObject))
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

					Arr = ((TElJsonObject) Obj).getArrayIfExists("links");
					// A missing cursor becomes "", which reaches the caller as NewCursor.
					String CursorValue = ((TElJsonObject) Obj).getStringValue("cursor", "");
					boolean HasMoreValue = ((TElJsonObject) Obj).getBooleanValue("has_more");

					if (Arr != null)
					{
						for (int i = 0, loopTo = Arr.getLength() - 1; i <= loopTo; i++)
						{
							// Array items that are not JSON objects are skipped without error,
							// even when liberal mode is off.
							if (Arr.getItem(i) instanceof TElJsonObject)
							{
								Link = new TElDropboxDataStorageSharedLink(this);
								try
								{
									Link.loadFromJSON((TElJsonObject)(Arr.getItem(i)));
									Link.addToList(List);
								}
								catch (Exception E)
								{
									TElDumper ExceptionDumper = SBDumper.Dumper;
									if (ExceptionDumper != null && ExceptionDumper.getLevel().fpcOrdinal() != 0)
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", E);
									}

									// A link that failed to load or be added to the list is
									// released here. In liberal mode the item is dropped and the
									// loop goes on. Otherwise the first bad item aborts the whole
									// call.
									SBUtils.freeAndNil(new Object[] {Link});
									if (!getLiberalMode())
										throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
								}

							}

						}
					}

					TSBString.assign(CursorValue).fpcDeepCopy(NewCursor);
					TSBBoolean.assign(HasMoreValue).fpcDeepCopy(HasMore);
				}
				finally
				{
					// The response is released even when parsing throws.
					SBUtils.freeAndNil(new Object[] {Obj});
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {AObj});
			}

			// The dumper is read again because the global may have changed during the request.
			Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (List != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", "List:");
					for (int i = 0, loopTo1 = List.getCount() - 1; i <= loopTo1; i++)
					{
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("Name: ", List.getObject(i).getName(), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("PathDisplay: ", ((TElDropboxDataStorageFileSystemObject)List.getObject(i)).getPathDisplay(), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("SearchMatchType: ", SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject)List.getObject(i)).getSearchMatchType().fpcOrdinal()), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
					}

				}

				TSBString Tmp = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", SBStringConcat.concat("NewCursor: ", NewCursor, Tmp, Tmp));
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(HasMore)), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Leaves a shared folder. AsyncJobID comes back empty when the server finishes at once, or
	 * holds the job ID when the work continues asynchronously.
	 */
	public final void sharingRelinquishFolderMembership(String SharedFolderID, boolean LeaveACopy, /*var*/ TSBString AsyncJobID)
	{
		TElJsonObject AObj;
		TElJsonEntity Obj;
		String ATag;
		String[] Msg;

		TElDumper Dumper = SBDumper.Dumper;
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
		{
			Msg = new String[1];
			StrConcat.initElement(Msg, 0);
			Msg[0] = "";
			StrConcat.concatTo("SharedFolderID: ", SharedFolderID, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", Msg[0]);
			Msg = new String[1];
			StrConcat.initElement(Msg, 0);
			Msg[0] = "";
			StrConcat.concatTo("LeaveACopy: ", SBUtils.sbBoolToStr(LeaveACopy), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", Msg[0]);
		}

		AObj = new TElJsonObject();
		try
		{
			AObj.setStringValue("shared_folder_id", SharedFolderID);
			// "leave_a_copy" is sent only when true.
			if (LeaveACopy)
				AObj.setBooleanValue("leave_a_copy", LeaveACopy);

			Obj = performPost("https://api.dropboxapi.com/2/sharing/relinquish_folder_membership", AObj, "application/json", 200, false);
			try
			{
				if (!(Obj instanceof TElJsonObject))
				{
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				// Only the "complete" and "async_job_id" tags are accepted. Any other tag,
				// including a missing one, raises an error and leaves AsyncJobID unchanged.
				ATag = ((TElJsonObject) Obj).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(ATag, "complete"))
				{
					TSBString.assign("").fpcDeepCopy(AsyncJobID);
				}
				else if (SBStrUtils.stringEquals(ATag, "async_job_id"))
				{
					TSBString.assign(((TElJsonObject) Obj).getStringValue("async_job_id", "")).fpcDeepCopy(AsyncJobID);
				}
				else
				{
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {Obj});
			}

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {AObj});
		}

		Dumper = SBDumper.Dumper;
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString Tmp = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", SBStringConcat.concat("AsyncJobID: ", AsyncJobID, Tmp, Tmp));
		}

	}

	/**
	 * Removes a member from a shared folder. AsyncJobID follows the same rule as
	 * sharingRelinquishFolderMembership: empty when the server reports "complete", otherwise the
	 * job ID.
	 */
	public final void sharingRemoveFolderMember(String SharedFolderID, String User, boolean LeaveACopy, /*var*/ TSBString AsyncJobID)
	{
		try
		{
			TElJsonObject AObj;
			TElJsonEntity Obj;
			TElJsonObject AMember;
			String ATag;
			String[] Msg;

			TElDumper Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("SharedFolderID: ", SharedFolderID, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("User: ", User, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("LeaveACopy: ", SBUtils.sbBoolToStr(LeaveACopy), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
			}

			AObj = new TElJsonObject();
			try
			{
				AObj.setStringValue("shared_folder_id", SharedFolderID);
				AMember = new TElJsonObject();
				try
				{
					// Users given as "dbid:..." or without an '@' are addressed by Dropbox ID, others by e-mail
					if ((SBStrUtils.stringStartsWith(User, "dbid:")) || SBStrUtils.stringIndexOf(User, '@') < 1)
					{
						AMember.setStringValue(".tag", "dropbox_id");
						AMember.setStringValue("dropbox_id", User);
					}
					else
					{
						AMember.setStringValue(".tag", "email");
						AMember.setStringValue("email", User);
					}

					AObj.setObject("member", AMember);
				}
				finally
				{
					// The member object is released in all cases, including when building the
					// request throws.
					SBUtils.freeAndNil(new Object[] {AMember});
				}

				// Unlike relinquish, this call always sends "leave_a_copy", including when it is
				// false.
				AObj.setBooleanValue("leave_a_copy", LeaveACopy);
				Obj = performPost("https://api.dropboxapi.com/2/sharing/remove_folder_member", AObj, "application/json", 200, false);
				try
				{
					if (!(Obj instanceof TElJsonObject))
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

					// An unknown or missing tag raises an error and leaves AsyncJobID unchanged.
					ATag = ((TElJsonObject) Obj).getStringValue(".tag", "");
					if (SBStrUtils.stringEquals(ATag, "complete"))
					{
						TSBString.assign("").fpcDeepCopy(AsyncJobID);
					}
					else if (SBStrUtils.stringEquals(ATag, "async_job_id"))
					{
						TSBString.assign(((TElJsonObject) Obj).getStringValue("async_job_id", "")).fpcDeepCopy(AsyncJobID);
					}
					else
					{
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {Obj});
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {AObj});
			}

			Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString Tmp = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", SBStringConcat.concat("AsyncJobID: ", AsyncJobID, Tmp, Tmp));
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}

	}

}
