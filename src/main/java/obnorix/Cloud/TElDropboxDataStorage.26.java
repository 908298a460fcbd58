package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import support.ArrayHelper;

public class TElDropboxDataStorage extends TElCustomDataStorage {
protected String FAccessToken;
protected String FClientID;
protected String FClientSecret;
protected String FRedirectUrl;
protected Date FAccessTokenExpiresAt;
protected boolean FLiberalMode;
protected TSBDropboxMetadataLocation FMetadataLocation;
protected String FMetadataDirName;
protected String FMetadataExtension;
protected TElDropboxAccountInfo FAccountInfo;
protected TElHTTPSClient FHttpClient;
protected long FSpaceAllocated;
protected long FSpaceUsed;
protected long FSpaceUsedByTeam;
protected long FChunkedUploadThreshold;
protected long FChunkedUploadChunkSize;
protected int FAsyncOperationTimeout;
protected boolean FPickMetadataOnList;
protected boolean FHideMetadataObjects;
/**
 * Page size requested from the documents list; further pages are fetched through the returned
 * cursor.
 */
static int SB_DOCS_LIST_MAXCOUNT = 100;

public String getClientID() {
	String result;
	result = FClientID;
	return result;
}

public String getClientSecret() {
	String result;
	result = FClientSecret;
	return result;
}

public String getRedirectURL() {
	String result;
	result = FRedirectUrl;
	return result;
}

public String getAccessToken() {
	String result;
	result = FAccessToken;
	return result;
}

public Date getAccessTokenExpiration() {
	Date result;
	result = FAccessTokenExpiresAt;
	return result;
}

public final TElDropboxAccountInfo getAccountInfo() {
	TElDropboxAccountInfo result;
	// Fetched from the service on first use and cached; later calls return the same object without
	// refreshing it.
	if (FAccountInfo == null) 
		FAccountInfo = usersGetCurrentAccount(null);
	result = FAccountInfo;
	return result;
}

public long getChunkedUploadChunkSize() {
	long result;
	result = FChunkedUploadChunkSize;
	return result;
}

public long getChunkedUploadThreshold() {
	long result;
	result = FChunkedUploadThreshold;
	return result;
}

public long getSpaceAllocated() {
	long result;
	result = FSpaceAllocated;
	return result;
}

public long getSpaceUsed() {
	long result;
	result = FSpaceUsed;
	return result;
}

public long getSpaceUsedByTeam() {
	long result;
	result = FSpaceUsedByTeam;
	return result;
}

public int getAsyncOperationTimeout() {
	int result;
	result = FAsyncOperationTimeout;
	return result;
}

@Override
public boolean getEmbeddedMetadataMode() {
	boolean result;
	result = super.getEmbeddedMetadataMode();
	return result;
}

public boolean getPickMetadataOnList() {
	boolean result;
	result = FPickMetadataOnList;
	return result;
}

public TElHTTPSClient getHTTPClient() {
	TElHTTPSClient result;
	result = FHttpClient;
	return result;
}

public boolean getHideMetadataObjects() {
	boolean result;
	result = FHideMetadataObjects;
	return result;
}

public boolean getLiberalMode() {
	boolean result;
	result = FLiberalMode;
	return result;
}

public TSBDropboxMetadataLocation getMetadataLocation() {
	TSBDropboxMetadataLocation result;
	TSBDropboxMetadataLocation dmlColocatedObjects = TSBDropboxMetadataLocation.dmlColocatedObjects;
	result = FMetadataLocation;
	return result;
}

public String getMetadataDirName() {
	String result;
	result = FMetadataDirName;
	return result;
}

public String getMetadataExtension() {
	String result;
	result = FMetadataExtension;
	return result;
}

/**
 * Tells whether path is a folder that holds separate metadata objects under the current metadata
 * location.
 */
public final boolean isMetadataDirectory(String path) {
	boolean result;
	TElDumper dumper;
	String folder;
	String token;
	String tail;
	int folderLen;
	int tokenLen;
	String[] a = new String[1];
	String[] parts = new String[3];
	// Logging runs only when a dumper is installed and its level is not zero; the same guard wraps
	// every dump here.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
		dumper = SBDumper.Dumper;
		ArrayHelper.initStringArray(a, 0);
		a[0] = "";
		ArrayHelper.concatStrings("Path: ", path, a);
		dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "IsMetadataDirectory", a[0]);
	} 
	// In embedded mode metadata lives inside the data objects, so no path is ever a metadata
	// directory.
	if (!FEmbeddedMetadataMode) { 
		cond$1: {
			// Location 1 expects the metadata folder as the last component of the path, location 2
			// as the first.
			switch (FMetadataLocation.fpcOrdinal()) {
				case 1:
					// the canonical path has to end with "/<metadata dir>/"
					folder = canonicalizeFolderPath(path);
					ArrayHelper.initStringArray(a, 0);
					a[0] = "";
					ArrayHelper.initStringArray(parts, 0);
					parts[0] = "/";
					parts[1] = FMetadataDirName;
					parts[2] = "/";
					ArrayHelper.concatStringArray(a, parts);
					token = a[0];
					folderLen = folder == null ? 0 : folder.length();
					tokenLen = token == null ? 0 : token.length();
					// The token always holds at least two separators, so a folder shorter than it
					// cannot end with it; the tail is left empty and the comparison fails.
					if (tokenLen <= folderLen) 
						tail = SBStrUtils.stringSubstring(folder, folderLen - tokenLen + 1);
					else  
						tail = "";
					result = SBStrUtils.compareStr(token, tail) == 0;
					break cond$1;
				case 2:
					// the canonical path has to start with "/<metadata dir>/"
					folder = canonicalizeFolderPath(path);
					ArrayHelper.initStringArray(a, 0);
					a[0] = "";
					ArrayHelper.initStringArray(parts, 0);
					parts[0] = "/";
					parts[1] = FMetadataDirName;
					parts[2] = "/";
					ArrayHelper.concatStringArray(a, parts);
					token = a[0];
					result = SBStrUtils.stringStartsWith(folder, token);
					ArrayHelper.initStringArray(a, 0);
					a[0] = folder;
					SBUtils.releaseString(a);
					ArrayHelper.initStringArray(a, 0);
					a[0] = token;
					SBUtils.releaseString(a);
					break cond$1;
				// Any other location, including location 0 which marks metadata by file extension,
				// has no metadata folders.
				default:
					result = false;
					break cond$1;
			}
		} 
	} 
	else  
		result = false;
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
		dumper = SBDumper.Dumper;
		ArrayHelper.initStringArray(a, 0);
		a[0] = "";
		ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), a);
		dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "IsMetadataDirectory", a[0]);
	} 
	return result;
}

/**
 * Tells whether path names a separate metadata object rather than user data.
 */
public final boolean isMetadataObject(String path) {
	boolean result;
	TElDumper dumper;
	String token;
	String ext;
	String folder;
	String[] a = new String[1];
	String[] parts = new String[3];
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
		dumper = SBDumper.Dumper;
		ArrayHelper.initStringArray(a, 0);
		a[0] = "";
		ArrayHelper.concatStrings("Path: ", path, a);
		dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "IsMetadataObject", a[0]);
	} 
	do { 
	// In embedded mode there are no separate metadata objects, so every path counts as data.
	if (!FEmbeddedMetadataMode) { 
		cond$1: {
			switch (FMetadataLocation.fpcOrdinal()) {
				// Location 0 marks metadata objects only by the ".<metadata extension>" suffix,
				// wherever they are stored.
				case 0:
					ext = SBStrUtils.sbExtractFileExt(path);
					ArrayHelper.initStringArray(a, 0);
					a[0] = "";
					ArrayHelper.concatStrings(".", FMetadataExtension, a);
					if (SBStrUtils.compareStr(ext, a[0]) == 0) { 
						result = true;
						break cond$1;
					} 
					result = false;
					break cond$1;
				case 1:
					// the name of the containing folder, without its trailing separator
					folder = canonicalizeFolderPath(SBStrUtils.sbExtractFilePath(path));
					ArrayHelper.initStringArray(a, 0);
					a[0] = folder;
					// Dropping one character removes the trailing separator of the canonical
					// folder, so sbExtractFileName yields the folder's own name:
					// "/docs/meta/a.txt" gives "/docs/meta/", then "/docs/meta", then "meta".
					ArrayHelper.setStringLength(a, (folder == null ? 0 : folder.length()) - 1);
					if (SBStrUtils.compareStr(SBStrUtils.sbExtractFileName(a[0]), FMetadataDirName) == 0) { 
						result = true;
						break cond$1;
					} 
					result = false;
					break cond$1;
				case 2:
					ArrayHelper.initStringArray(a, 0);
					a[0] = "";
					ArrayHelper.initStringArray(parts, 0);
					parts[0] = "/";
					parts[1] = FMetadataDirName;
					parts[2] = "/";
					ArrayHelper.concatStringArray(a, parts);
					token = a[0];
					// stringIndexOf returns a 1-based position, so 1 means the path begins with
					// "/<metadata dir>/". The path is matched as given, not canonicalized as in
					// isMetadataDirectory.
					if (SBStrUtils.stringIndexOf(path, token) == 1) { 
						result = true;
						break cond$1;
					} 
					result = false;
					break cond$1;
				// Unlike isMetadataDirectory, which answers false for an unknown location, this
				// method throws.
				default:
					throw new EElDropboxDataStorageError("Unsupported metadata location");
			}
		} 
	} 
	else  
		result = false;
	} while(false);
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
		dumper = SBDumper.Dumper;
		ArrayHelper.initStringArray(a, 0);
		a[0] = "";
		ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), a);
		dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "IsMetadataObject", a[0]);
	} 
	return result;
}

/**
 * Reads the metadata of path, either embedded in the object or from its separate metadata object,
 * into metadata[0]; returns whether it was retrieved.
 */
public final boolean getObjectMetadata(String path, byte[][] metadata) {
	try { 
		boolean result;
		TElDumper dumper;
		TElDropboxObjectReadParams params;
		TElMemoryStream stream;
		String metadataPath;
		byte[][] buffer;
		String[] text = new String[1];
		Object[] a = new Object[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			dumper = SBDumper.Dumper;
			ArrayHelper.initStringArray(text, 0);
			text[0] = "";
			ArrayHelper.concatStrings("Path: ", path, text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "GetObjectMetadata", text[0]);
		} 
		// Cleared first so that every false result, including a swallowed exception, leaves an
		// empty array rather than the caller's previous contents.
		metadata[0] = new byte[0];
		try { 
			if (FEmbeddedMetadataMode) { 
				params = new TElDropboxObjectReadParams(path, TSBDropboxDataStorageIdentifierType.ditPath, null, false);
				try { 
					// A one-slot array carries the bytes in and out of dsGetEmbSecMetadata, which
					// fills buffer[0].
					buffer = new byte[1][];
					ArrayHelper.initByteArrays(buffer, 0);
					buffer[0] = metadata[0];
					dsGetEmbSecMetadata(null, params, buffer);
					metadata[0] = buffer[0];
					// Embedded mode reports success only when some metadata was actually found; an
					// object without any yields false.
					result = metadata[0] != null && metadata[0].length > 0;
				} finally { 
					// Released in finally so the params object is freed even when the read throws.
					a[0] = params;
					SBUtils.freeAndNil(a);
					params = (TElDropboxObjectReadParams)a[0];
				} 
			} 
			else { 
				// metadata is kept in a separate object next to the data
				metadataPath = constructMetadataPath(path);
				stream = new TElMemoryStream();
				try { 
					params = new TElDropboxObjectReadParams(metadataPath, TSBDropboxDataStorageIdentifierType.ditPath, null, false);
					try { 
						dsRawReadObject(stream, null, params, new TSBDataStorageProgressFunc());
					} finally { 
						a[0] = params;
						SBUtils.freeAndNil(a);
						params = (TElDropboxObjectReadParams)a[0];
					} 
					metadata[0] = (byte[])ArrayHelper.resizeArray(metadata[0], new byte[(int)SBStreams.streamSize(stream)], false, true);
					// The read leaves the stream at its end, so it is rewound before its whole
					// content is copied into the buffer sized above.
					stream.setPosition(0L);
					stream.read(metadata[0], 0, metadata[0] != null ? metadata[0].length : 0);
				} finally { 
					a[0] = stream;
					SBUtils.freeAndNil(a);
					stream = (TElMemoryStream)a[0];
				} 
				// A separate metadata object that exists but is empty still counts as success;
				// only a failed read gives false.
				result = true;
			} 
		} catch (Exception e) { 
			// The default handler decides whether the exception propagates; if it does not, the
			// failure is reported as a false result.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) 
				throw e;
			result = false;
		} 
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "GetObjectMetadata", "Metadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "GetObjectMetadata", metadata[0], 0, metadata[0] != null ? metadata[0].length : 0);
			ArrayHelper.initStringArray(text, 0);
			text[0] = "";
			ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), text);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "GetObjectMetadata", text[0]);
		} 
		return result;
	} catch (Throwable thrown) { 
		throw rethrow$(thrown);
	} 
}

public final void inviteFileUsers(String file, TElStringList members, String customMessage, boolean quiet, boolean canComment, TSBDropboxObjectAccessLevel accessLevel) {
	sharingAddFileMember(file, members, customMessage, quiet, canComment, accessLevel);
}

public final void inviteFolderUsers(String folder, TElStringList members, TSBDropboxObjectAccessLevel accessLevel, String customMessage, boolean quiet) {
	sharingAddFolderMember(folder, members, accessLevel, customMessage, quiet);
}

/**
 * Lists documents available on the account.<p>
 * <p>
 * Requests the first page of matching documents and keeps requesting further pages
 * while the service reports that more are available.
 *
 * @param filter Chooses which documents to include.
 * @param sortBy Chooses what document property to sort the list by.
 * @param sortDirection Specifies if the list should be sorted in ascending or descending order.
 * @param list A string list that will receive the listed documents.
 */
public final void listDocuments(TSBDropboxDocumentFilter filter, TSBDropboxDocumentSortMode sortBy, TSBDropboxDocumentSortOrder sortDirection, TElStringList list) {
	TSBBoolean hasMore;
	TSBString cursor;
	hasMore = new TSBBoolean();
	cursor = new TSBString();
	// Each call updates cursor and hasMore in place, and every continuation must be sent the
	// cursor from the previous response.
	paperDocsList(filter, sortBy, sortDirection, list, SB_DOCS_LIST_MAXCOUNT, cursor, hasMore);
	while (TSBBoolean.assign(hasMore)) { 
		paperDocsListContinue(TSBString.assign(cursor), list, cursor, hasMore);
	} 
}

/**
 * Opens a new chunked upload session.
 *
 * @param close Specifies if the session is to be closed with this request.
 * @param contentType An optional Content-Type for the request.
 * @param fromStream A stream containing the first chunk of content for upload.
 * @return The upload session ID returned by the service.
 */
public final String filesUploadSessionStart(boolean close, String contentType, TElStream fromStream) {
	try { 
		String result;
		TElDumper dumper;
		TElJsonEntity resultJSON;
		TElJsonObject params;
		TElStringList headers;
		Object[] a = new Object[1];
		String[] text = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			dumper = SBDumper.Dumper;
			ArrayHelper.initStringArray(text, 0);
			text[0] = "";
			ArrayHelper.concatStrings("Close: ", SBUtils.sbBoolToStr(close), text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionStart", text[0]);
			dumper = SBDumper.Dumper;
			ArrayHelper.initStringArray(text, 0);
			text[0] = "";
			ArrayHelper.concatStrings("ContentType: ", contentType, text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionStart", text[0]);
			if (fromStream != null) { 
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionStart", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionStart", fromStream);
			} 
		} 
		params = new TElJsonObject();
		try { 
			// When close is true the service ends the session with this first chunk, so no further
			// chunks can be appended to it.
			params.setBooleanValue("close", close);
			headers = new TElStringList();
			try { 
				// The header is added only for a non-empty content type; otherwise none is sent.
				if (contentType != null && contentType.length() > 0) { 
					ArrayHelper.initStringArray(text, 0);
					text[0] = "";
					ArrayHelper.concatStrings("Content-Type:", contentType, text);
					headers.add(text[0]);
				} 
				// Only HTTP 200 counts as success; fromStream supplies the first chunk as the
				// request body.
				resultJSON = performContentPost("https://content.dropboxapi.com/2/files/upload_session/start", params, headers, new int[]{200}, fromStream, null);
				try { 
					// Any reply that is not a JSON object is rejected with error 129060.
					if (!(resultJSON instanceof TElJsonObject)) 
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// A reply without session_id yields an empty string rather than an error, so
					// an empty result means no session ID came back.
					result = ((TElJsonObject)resultJSON).getStringValue("session_id", "");
				} finally { 
					a[0] = resultJSON;
					SBUtils.freeAndNil(a);
					resultJSON = (TElJsonEntity)a[0];
				} 
			} finally { 
				a[0] = headers;
				SBUtils.freeAndNil(a);
				headers = (TElStringList)a[0];
			} 
		} finally { 
			a[0] = params;
			SBUtils.freeAndNil(a);
			params = (TElJsonObject)a[0];
		} 
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			dumper = SBDumper.Dumper;
			ArrayHelper.initStringArray(text, 0);
			text[0] = "";
			ArrayHelper.concatStrings("Result: ", result, text);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionStart", text[0]);
		} 
		return result;
	} catch (Throwable thrown) { 
		throw rethrow$(thrown);
	} 
}

} // class TElDropboxDataStorage
