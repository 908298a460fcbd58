package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Data storage bound to the Dropbox API. It keeps the OAuth token, account space figures and
 * upload tuning, and sends requests through a caller-supplied HTTPS client.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
	protected TElOAuth2Client FOAuth;
	protected String FAccessToken;
	protected Date FAccessTokenExpiresAt;
	protected TElDropboxAccountInfo FAccountInfo;
	protected String FClientID;
	protected String FClientSecret;
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected String FRedirectUrl;
	protected long FSpaceAllocated;
	protected long FSpaceUsed;
	protected long FSpaceUsedByTeam;
	protected long FChunkedUploadThreshold;
	protected long FChunkedUploadChunkSize;
	protected int FAsyncOperationTimeout;
	protected boolean FPickMetadataOnList;
	protected boolean FHideMetadataObjects;
	public final TElCustomDataStorageObject copyObject(TElDropboxDataStorageFileSystemObject srcObject, String newKey, TElCustomDataStorageSecurityHandler handler)
	{
		TElCustomDataStorageObject result;
		result = null;
		// Only files can be copied; folders and other kinds are rejected.
		if (!(srcObject instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		// The source is addressed by its lower-cased path, not by ID or revision.
		result = copyObject(((TElDropboxDataStorageFile)srcObject).getPathLower(), newKey, false, false, handler);
		return result;
	}
	
	/**
	* Creates a file system object in the specified path.
	* @param srcObject The object to create.
	* @param isDirectory Defines if directory or regular file object should be created.
	* @param withUniqueName Defines if object should be created with unique name or not.
	* @return The created item's metadata.
	*/
	public final TElDropboxDataStorageFileSystemObject createObject(String srcObject, boolean isDirectory, boolean withUniqueName) 
	    throws ClassNotFoundException 
	{
		TElDropboxDataStorageFileSystemObject Result;
		// withUniqueName applies only to folders. Files are created through the two-argument
		// overload with no security handler.
		if (!isDirectory) 
			Result = createObject(srcObject, null); 
		else 
			Result = filesCreateFolder(srcObject, withUniqueName);
		return Result;
	}
	
	/**
	* Returns object preview.
	* @param srcObject The object to retrieve preview for.
	* @param response A stream to store preview in.
	*/
	public final void getPreview(TElDropboxDataStorageFileSystemObject srcObject, TElStream response) 
	{
		String path;
		TSBDropboxDataStorageIdentifierType pathKind;
		pathKind = TSBDropboxDataStorageIdentifierType.ditPath;
		if (!(srcObject instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		// Identifier priority is revision, then ID, then lower-cased path. A null and an empty
		// string both count as absent.
		if ((((TElDropboxDataStorageFile)srcObject).getRevision() != null && ((TElDropboxDataStorageFile)srcObject).getRevision().length() > 0))
		{
			path =  ((TElDropboxDataStorageFile)srcObject).getRevision();
			pathKind = TSBDropboxDataStorageIdentifierType.ditRevision;
		} 
		else 
		{
			if (((TElDropboxDataStorageFile)srcObject).getID() != null && ((TElDropboxDataStorageFile)srcObject).getID().length() > 0)
			{
				path = ((TElDropboxDataStorageFile)srcObject).getID();
				pathKind = TSBDropboxDataStorageIdentifierType.ditID;
			}
			else
				path = ((TElDropboxDataStorageFile)srcObject).getPathLower();
		}
		filesGetPreview(path, pathKind, response, srcObject);
	}
	
	/**
	* Retrieves the thumbnail representation of the specified object.
	* @param srcObject The object to execute operation against.
	* @param format Output format of the thumbnail.
	* @param size Output image size of the thumbnail.
	* @param thumbnail A stream to store thumbnail in.
	*/
	public final void getThumbnail(TElDropboxDataStorageFileSystemObject srcObject, String format, TSBDropboxImageSize size, TElStream thumbnail) 
	{
		String path;
		TSBDropboxDataStorageIdentifierType pathKind;
		pathKind = TSBDropboxDataStorageIdentifierType.ditPath;
		if (!(srcObject instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		// Same identifier priority as getPreview: revision, then ID, then lower-cased path.
		if (((TElDropboxDataStorageFile)srcObject).getRevision() != null && ((TElDropboxDataStorageFile)srcObject).getRevision().length() > 0)
		{
			path = ((TElDropboxDataStorageFile)srcObject).getRevision();
			pathKind = TSBDropboxDataStorageIdentifierType.ditRevision;
		}
		else
		{
			if (((TElDropboxDataStorageFile)srcObject).getID() != null && ((TElDropboxDataStorageFile)srcObject).getID().length() > 0)
			{
				path = ((TElDropboxDataStorageFile)srcObject).getID();
				pathKind = TSBDropboxDataStorageIdentifierType.ditID;
			} 
			else
				path =  ((TElDropboxDataStorageFile)srcObject).getPathLower();
		}
		filesGetThumbnail(path, pathKind, format, size, thumbnail, srcObject);
	}
	
	/**
	* Returns object revisions metadata.
	* @param srcObject The object to get revisions for.
	* @param limit Max number of revisions to retrieve.
	* @param revisions enumeration to store revisions into.
	*/
	public final void listRevisions(TElDropboxDataStorageFileSystemObject srcObject, int limit, TElDataStorageObjectList revisions) 
	{
		TSBBoolean hasMore;
		hasMore = new TSBBoolean();
		if (!(srcObject instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129074, "Wrong object type");
		listRevisions(((TElDropboxDataStorageFile)srcObject).getPathLower(), limit, revisions, hasMore);
	}
	
	/**
	* Returns array of links associated with this app.
	*/
	public final String[] listSharedLinks() 
	{
		String[] Result;
		Result = new String[0];
		TElDataStorageObjectList links;
		links = new TElDataStorageObjectList();
		try 
		{
			listSharedLinks(links);
			String[] newlinks;
			newlinks = new String[links.getCount()];
			// The result is sized to the number of links, so no links gives an empty array.
			Result = (String[])ArrayHelper.setLength(Result, newlinks, false, true);
			for (int i = 0, stop = links.getCount() - 1; i <= stop; i++)
				Result[i] = ((TElDropboxDataStorageSharedLink)links.getObject(i)).getLink();
		}
		finally
		{
			// The link list is freed even when listing throws; the exception then propagates and
			// no array is returned.
			Object[] tempObjects = {links};
			SBUtils.freeAndNil(tempObjects);
			links = (TElDataStorageObjectList)tempObjects[0];
		}
		return Result;
	}
	
	/**
	* Tests whether the object with the specified ID exists in the storage.
	* @param id ID of the object to test.
	* @param idType Type of the ID passed (id/path/revsision).
	* @param isDirectory Defines whether the item with the specified ID is expected to be Directory or not.
	* @param isDeleted Defines whether the item with the specified ID is expected to be deleted or not.
	* @param withLink Defines whether link to metadata should be retrieved along with object's metadata.
	* @return true if the object with the specified ID exists, false otherwise.
	*/
	public final boolean objectExists(String id, TSBDropboxDataStorageIdentifierType idType, boolean isDirectory, boolean isDeleted, boolean withLink) 
	{
		boolean Result;
		Result = false;
		try 
		{
			TElDropboxDataStorageFileSystemObject o;
			o = acquireObject(id, idType, isDirectory, isDeleted, withLink);
			// The acquired metadata is used only to test for existence and is freed at once.
			Result = o != null;
			Object[] tempObjects = {o};
			SBUtils.freeAndNil(tempObjects);
			o = (TElDropboxDataStorageFileSystemObject)tempObjects[0];
		}
		catch (java.lang.Exception e )
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ObjectExists", e);
		}
		return Result;
	}
	
	/**
	* Returns the object contents by its reference.
	* @param object The object to read contents of.
	* @param storage The stream to store the object data into.
	*/
	public final void readObject(TElDropboxDataStorageFileSystemObject object, String identifier, TElStream storage) 
	    throws ClassNotFoundException 
	{
		TSBString path;
		TSBDropboxDataStorageIdentifierType pathKind;
		pathKind = TSBDropboxDataStorageIdentifierType.ditPath;
		path = new TSBString();
		TElCustomDataStorageSecurityHandler prevHandler;
		if (!(object instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		TElCustomDataStorageSecurityHandler currentHandler;
		currentHandler = object.FHandler;
		if (currentHandler == null)
			prevHandler = null;
		else
			prevHandler = currentHandler;
		TSBDropboxDataStorageIdentifierType[] pathKinds = new TSBDropboxDataStorageIdentifierType[]{pathKind};
		// Each true flag allows one more kind of identifier to be chosen. The chosen kind comes
		// back through pathKinds[0].
		boolean pathFound = ((TElDropboxDataStorageFile)object).getMostAppropriatePath(true, true, true, path, pathKinds);
		pathKind = pathKinds[0];
		// An object with no usable identifier is rejected before any request is made.
		if (!pathFound)
			throw new EElDropboxDataStorageError(129030, "Bad parameters");
		TElDropboxObjectReadParams params;
		params = new TElDropboxObjectReadParams(TSBString.assign(path), pathKind, null, true);
		try 
		{
			TElCustomDataStorageSecurityHandler[] tempVar = new TElCustomDataStorageSecurityHandler[]{prevHandler};
			dsReadObject(storage, object, params, tempVar);
			prevHandler = tempVar[0];
			// The object's handler changes only when the read returned a different, non-null
			// handler. In that case the old handler is freed before the new one is stored, so the
			// object never keeps two.
			if (prevHandler != null && prevHandler != object.FHandler)
			{
				if (object.FHandler != null)
				{
					Object[] tempObjects2 = {object.FHandler};
					SBUtils.freeAndNil(tempObjects2);
					object.FHandler = (TElCustomDataStorageSecurityHandler)tempObjects2[0];
				}
				object.FHandler = prevHandler;
			}
		}
		finally
		{
			// params is freed even when the read throws.
			Object[] tempObjects = {params};
			SBUtils.freeAndNil(tempObjects);
			params = (TElDropboxObjectReadParams)tempObjects[0];
		}
	}
	
	public final void renameObject(TElDropboxDataStorageFileSystemObject srcObject, String newKey) 
	{
		TElDropboxDataStorageFileSystemObject obj;
		// Files and folders are both accepted and are moved by their lower-cased path. Any other
		// kind is rejected.
		if (!(srcObject instanceof TElDropboxDataStorageFile))
		{
			if (!(srcObject instanceof TElDropboxDataStorageFolder))
				throw new EElDropboxDataStorageError(129067, "Invalid object kind");
			obj = (TElDropboxDataStorageFolder)(srcObject);
		}
		else
			obj = (TElDropboxDataStorageFile)(srcObject);
		filesMove(obj.getPathLower(), newKey, false, false, srcObject);
	}
	
	/**
	* Performs search operation using the specified search mode.
	* @param path Path to search in.
	* @param query Query (filename part).
	* @param extMode Search mode.
	* @param resultSet Search results.
	*/
	public final void search(String path, String query, TSBDropboxSearchMode extMode, TElDataStorageObjectList resultSet) 
	{
		TSBInteger cursor;
		TSBBoolean hasMore;
		cursor = new TSBInteger();
		hasMore = new TSBBoolean();
		TSBInteger.assign(0).fpcDeepCopy(cursor);
		do
		{
			TSBBoolean.assign(false).fpcDeepCopy(hasMore);
			// The cursor goes in by value and comes back through the last argument, asking for 100
			// entries per page. Every page is appended to the same resultSet.
			search(path, query, TSBInteger.assign(cursor), 100, extMode, resultSet, hasMore, cursor);
		}
		while (!TSBBoolean.not(hasMore));
	}
	
	/**
	* Writes the specified stream to the storage for long term storage.
	* @param destinationObject Specifies the object to copy new data over.
	* @param content The stream with the object content.
	* @param handler Security handler which includes security-specific settings.
	*/
	public final void writeObject(TElDropboxDataStorageFileSystemObject destinationObject, TElStream content, TElCustomDataStorageSecurityHandler handler) 
	    throws ClassNotFoundException 
	{
		TSBDropboxDataStorageWriteMode mode;
		String rev;
		mode = TSBDropboxDataStorageWriteMode.wmUnknown;
		if (!(destinationObject instanceof TElDropboxDataStorageFile))
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		if (((TElDropboxDataStorageFile)destinationObject).getRevision() != null && ((TElDropboxDataStorageFile)destinationObject).getRevision().length() > 0)
		{
			mode = TSBDropboxDataStorageWriteMode.wmUpdate;
			rev = ((TElDropboxDataStorageFile)destinationObject).getRevision();
		} 
		else 
		{
			rev = "";
			// Without a known revision, the Overwrite property (true by default) chooses between
			// overwriting and adding. With a revision, the write becomes an update against that
			// revision.
			mode = !getOverwrite() ? TSBDropboxDataStorageWriteMode.wmAdd : TSBDropboxDataStorageWriteMode.wmOverwrite;
		}
		writeObject(((TElDropboxDataStorageFile)destinationObject).getPathLower(), "", mode, rev, false, SBDateUtils.utcNow(), false, content, handler);
	}
	
	/**
	* Acquires metadata for a file in Dropbox.
	* @param file File to retrieve metadata for.
	* @param infoTypes Bitmask that specifies which additional data to retrieve along with metadata.
	* @return Acquired metadata.
	*/
	public final TElDropboxDataStorageSharedFile acquireSharedFile(String file, TElSet infoTypes) 
	{
		TElDropboxDataStorageSharedFile Result;
		TElSet infoTypesCopy;
		infoTypesCopy = new TElSet();
		// The callee receives a copy, so the caller's set is not modified by the call.
		infoTypes.fpcDeepCopy(infoTypesCopy);
		Result = sharingGetFileMetadata(file, infoTypesCopy, null);
		return Result;
	}
	
	/**
	* Acquires metadata for a folder in Dropbox.
	* @param folder Folder to retrieve metadata for.
	* @param infoTypes Bitmask that specifies which additional data to retrieve along with metadata.
	* @return Acquired metadata.
	*/
	public final TElDropboxDataStorageSharedFolder acquireSharedFolder(String folder, TElSet infoTypes) 
	{
		TElDropboxDataStorageSharedFolder Result;
		TElSet infoTypesCopy;
		infoTypesCopy = new TElSet();
		// The callee receives a copy, so the caller's set is not modified by the call.
		infoTypes.fpcDeepCopy(infoTypesCopy);
		Result = sharingGetFolderMetadata(folder, infoTypesCopy, null);
		return Result;
	}
	
	/**
	* Returns object revisions metadata.
	* @param srcObject The object to get revisions for.
	* @param revisions enumeration to store revisions into.
	*/
	public final void listRevisions(TElDropboxDataStorageFileSystemObject srcObject, TElDataStorageObjectList revisions) 
	{
		// Forwards -1 as the limit.
		listRevisions(srcObject, -1, revisions);
	}
	
	/**
	* Tests whether the object with the specified ID exists in the storage.
	* @param object Object metadata instance to retrieve matching ID from.
	* @return true if the object with the specified ID exists, false otherwise.
	*/
	public final boolean objectExists(TElDropboxDataStorageFileSystemObject object) 
	{
		boolean Result;
		Result = false;
		if (object instanceof TElDropboxDataStorageFile)
		{
			// A file is checked at its recorded revision. Folders and deleted objects are checked
			// by path alone.
			Result = objectExists(((TElDropboxDataStorageFile)(object)).FPathLower, ((TElDropboxDataStorageFile)(object)).FRevision);
			return Result;
		}
		if ((object instanceof TElDropboxDataStorageFolder) || (object instanceof TElDropboxDataStorageDeletedObject))
		{
			Result = objectExists(object.FPathLower, "");
			return Result;
		}
		// Any other object kind yields false without a request.
		return Result;
	}
	
	public final void readObject(TElDropboxDataStorageFileSystemObject object, TElStream storage) 
	    throws ClassNotFoundException 
	{
		readObject(object, SBStrUtils.EmptyString, storage);
	}
	
	public final void search(String path, String query, boolean deleted, TElDataStorageObjectList resultSet) 
	{
		search(path, query, TSBDropboxSearchMode.dsmFilename, resultSet);
		// Deleted matches are searched in a second pass and appended after the live matches in the
		// same list.
		if (deleted)
			search(path, query, TSBDropboxSearchMode.dsmDeletedFilename, resultSet);
	}
	
	/**
	* Returns list of folders the user can mount to the Dropbox storage.
	* @param folders Enumeration of folders to return results into.
	*/
	public final void listMountableSharedFolders(TElDataStorageObjectList folders) 
	{
		// The call passes a new set of info types.
		listMountableSharedFolders(TElSet.assign(new AlgorithmBitSet()), folders);
	}
	
	/**
	* Returns shared file members.
	* @param file File to retrieve members for.
	* @param members Resulting list of members.
	*/
	public final void listSharedFileUsers(String file, boolean includeInherited, ArrayList members) 
	{
		listSharedFileUsers(file, TElSet.assign(new AlgorithmBitSet()), includeInherited, members);
	}
	
	/**
	* Lists shared file metadata.
	* @param files Enumeration of files to return results into.
	*/
	public final void listSharedFiles(TElDataStorageObjectList files) 
	{
		listSharedFiles(TElSet.assign(new AlgorithmBitSet()), files);
	}
	
	/**
	* Lists shared folder metadata.
	* @param folders Enumeration of folders to return results into.
	*/
	public final void listSharedFolders(TElDataStorageObjectList folders) 
	{
		listSharedFolders(TElSet.assign(new AlgorithmBitSet()), folders);
	}
	
	/**
	* Builds the key name for a copy: baseName + ".copy" for the first one, baseName + ".copy." + idx otherwise.
	*/
	public static final String dsRawCopyObjectGetNextKeyName(SBDropboxDataStorageNestedVars FPC_STATIC, String baseName, int idx) 
	{
		String Result;
		// Example: baseName "a.txt" gives "a.txt.copy" for idx 0 and "a.txt.copy.2" for idx 2.
		if (idx != 0)
		{
			String[] tmp = new String[]{""};
			ArrayHelper.concatArray(tmp, new String[]{baseName, ".copy.", SBStrUtils.intToStr(idx)});
			Result = tmp[0];
		}
		else
		{
			String[] tmp = new String[]{""};
			ArrayHelper.concat(baseName, ".copy", tmp);
			Result = tmp[0];
		}
		return Result;
	}
	public TElDropboxDataStorage()
	{
		super();
		setEmbeddedMetadataMode(true);
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
		FAccountInfo = null;
		FClientID = SBStrUtils.EmptyString;
		FClientSecret = SBStrUtils.EmptyString;
		FHttpClient = null;
		FHttpOutput = null;
		FRedirectUrl = SBStrUtils.EmptyString;
		FSpaceAllocated = 0;
		FSpaceUsed = 0;
		FSpaceUsedByTeam = 0;
		// Computed in int and then widened to long: 150 MiB = 157,286,400 bytes, and the 4 MiB
		// chunk size is 4,194,304 bytes. A value of 2048 MiB or more would overflow int before the
		// widening.
		FChunkedUploadThreshold = 150 * 1024 * 1024;
		FChunkedUploadChunkSize = 4 * 1024 * 1024;
		// How long asynchronous server operations may run; set from the class default.
		FAsyncOperationTimeout = SBDropboxDataStorage.SB_DEF_ASYNC_OPERATION_TIMEOUT;
		FPickMetadataOnList = true;
		FHideMetadataObjects = true;
		// The default lets writeObject overwrite existing files when the target has no revision.
		FOverwrite = true;
	}
	
	@Override
	public void Destroy()
	{
		closeSession();
		String[] tempObjects = {FClientID};
		SBUtils.releaseString(tempObjects);
		FClientID = tempObjects[0];
		String[] tempObjects2 = {FClientSecret};
		SBUtils.releaseString(tempObjects2);
		FClientSecret = tempObjects2[0];
		// The client reference is dropped, not freed. closeSession has already detached its output
		// stream and closed it.
		FHttpClient = null;
		String[] tempObjects3 = {FRedirectUrl};
		SBUtils.releaseString(tempObjects3);
		FRedirectUrl = tempObjects3[0];
		super.Destroy();
	}
	
	/**
	* Revokes the access token and closes current session.
	*/
	public final void cancelAuthorization() 
	{
		if (!SBStrUtils.stringIsEmpty(FAccessToken))
		{
			// The token is cleared only after the revoke request returns. If the request throws,
			// the token stays set and closeSession is not reached. Nothing is sent when there is
			// no token.
			performPost("https://api.dropboxapi.com/2/auth/token/revoke", null, SBStrUtils.EmptyString, 0, true);
			String[] tempObjects = {FAccessToken};
			SBUtils.releaseString(tempObjects);
			FAccessToken = tempObjects[0];
			FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
		}
		// This runs even when there was no token to revoke.
		closeSession();
	}
	
	/**
	* Adds trailing slash to the folder path if necessary; an empty path becomes "/".
	* @param path Folder path.
	* @return Canonicalized path.
	*/
	public final String canonicalizeFolderPath(String path) 
	{
		String Result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tmp = new String[]{""};
			ArrayHelper.concat("P: ", path, tmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CanonicalizeFolderPath", tmp[0]);
		}
		// Examples: "" becomes "/", "docs" becomes "docs/", and "docs/" is returned unchanged.
		if (!SBStrUtils.stringIsEmpty(path))
		{
			if (!SBStrUtils.stringEndsWith(path, "/"))
			{
				String[] tmp = new String[]{""};
				ArrayHelper.concat(path, "/", tmp);
				path = tmp[0];
			}
		} 
		else 
			path = "/";
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tmp = new String[]{""};
			ArrayHelper.concat("Result: ", path, tmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CanonicalizeFolderPath", tmp[0]);
		}
		Result = path;
		return Result;
	}
	
	/**
	* Checks that a transport is set and prepares its output stream.
	*/
	public final void checkTransport() 
	{
		if (FHttpClient == null)
			throw new EElDropboxDataStorageError(129039, "TElDropboxDataStorage.HTTPClient property does not point to a transport component");
		// If the client still writes into our own buffer, it is cleared so the previous response
		// does not run into the next one. A stream set by the caller is left untouched.
		if (FHttpClient.getOutputStream() != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				SBStreams.streamClear(FHttpOutput);
		} 
		else 
		{
			// The buffer is created on first use and then reused until closeSession frees it.
			if (FHttpOutput == null)
				FHttpOutput = new TElMemoryStream();
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}
	
	/**
	 * Releases everything tied to the current session: the OAuth client, the response buffer, the
	 * account info and the cached space figures. The HTTP client itself stays assigned.
	 */
	public final void closeSession() 
	{
		// The output stream is detached before FHttpOutput is freed below, so the client never
		// points at a freed buffer.
		if (FHttpClient != null)
		{
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] tempObjects = {FOAuth};
		SBUtils.freeAndNil(tempObjects);
		FOAuth = (TElOAuth2Client)tempObjects[0];
		Object[] tempObjects2 = {FHttpOutput};
		SBUtils.freeAndNil(tempObjects2);
		FHttpOutput = (TElMemoryStream)tempObjects2[0];
		Object[] tempObjects3 = {FAccountInfo};
		SBUtils.freeAndNil(tempObjects3);
		FAccountInfo = (TElDropboxAccountInfo)tempObjects3[0];
		FSpaceAllocated = 0;
		FSpaceUsed = 0;
		FSpaceUsedByTeam = 0;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
