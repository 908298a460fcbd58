package obnorix.Cloud;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElDropboxDataStorage extends TElCustomDataStorage 
{

	@Override
	public void dsRawWriteObject(TElStream stream, long count, byte[] secMetadata, TElCustomDataStorageObject object, DestructibleObject writeParams, TSBDataStorageProgressFunc progressFunc) {
		try {
			TSBDataStorageProgressFunc progress = ProgressFuncHelper.copy(progressFunc);
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				if (stream != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", "Stream:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", stream);
				}
				String[] msgCount = new String[1];
				ArrayHelper.initString(msgCount, 0);
				msgCount[0] = "";
				ArrayHelper.concat("Count: ", SBStrUtils.intToStr(count), msgCount);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgCount[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", "SecMetadata:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
			}
			// In embedded metadata mode, non-empty security metadata is refused before anything is
			// uploaded.
			if (FEmbeddedMetadataMode && secMetadata != null && secMetadata.length > 0) {
				throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
			}
			TElDropboxObjectWriteParams params = (TElDropboxObjectWriteParams) writeParams;
			String contentType;
			String pathLower;
			TSBDropboxDataStorageWriteMode mode = TSBDropboxDataStorageWriteMode.wmUnknown;
			String revision;
			boolean autoRename;
			Date clientModified;
			boolean mute;
			// Without write parameters the target must be a file object. Its revision picks the
			// mode: an empty revision gives add or overwrite per the Overwrite setting, a
			// non-empty one gives update.
			if (params == null) {
				if (!(object instanceof TElDropboxDataStorageFile)) {
					throw new EElDropboxDataStorageError(129030, "Bad parameters");
				}
				TElDropboxDataStorageFile file = (TElDropboxDataStorageFile) object;
				pathLower = file.getPathLower();
				revision = file.getRevision();
				if (revision == null || revision.length() <= 0) {
					mode = !getOverwrite() ? TSBDropboxDataStorageWriteMode.wmAdd : TSBDropboxDataStorageWriteMode.wmOverwrite;
				}
				else {
					mode = TSBDropboxDataStorageWriteMode.wmUpdate;
				}
				clientModified = SBDateUtils.utcNow();
				contentType = "";
				autoRename = false;
				mute = false;
			}
			else {
				pathLower = params.getIdentifier();
				revision = params.getRev();
				autoRename = params.getAutoRename();
				mute = params.getMute();
				mode = params.getWriteMode();
				clientModified = params.getClientModified();
				contentType = params.getContentType();
			}
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				String[] msgPath = new String[1];
				ArrayHelper.initString(msgPath, 0);
				msgPath[0] = "";
				ArrayHelper.concat("ObjPath: ", pathLower, msgPath);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgPath[0]);
				String[] msgRev = new String[1];
				ArrayHelper.initString(msgRev, 0);
				msgRev[0] = "";
				ArrayHelper.concat("Rev: ", revision, msgRev);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgRev[0]);
				String[] msgAutoRename = new String[1];
				ArrayHelper.initString(msgAutoRename, 0);
				msgAutoRename[0] = "";
				ArrayHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msgAutoRename);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgAutoRename[0]);
				String[] msgMute = new String[1];
				ArrayHelper.initString(msgMute, 0);
				msgMute[0] = "";
				ArrayHelper.concat("Mute: ", SBUtils.sbBoolToStr(mute), msgMute);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgMute[0]);
				String[] msgMode = new String[1];
				ArrayHelper.initString(msgMode, 0);
				msgMode[0] = "";
				ArrayHelper.concat("WriteMode: ", SBStrUtils.intToStr(mode.fpcOrdinal()), msgMode);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgMode[0]);
				String[] msgModified = new String[1];
				ArrayHelper.initString(msgModified, 0);
				msgModified[0] = "";
				ArrayHelper.concat("ClientModified: ", SBDateUtils.dateTimeToString(clientModified), msgModified);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgModified[0]);
				String[] msgContentType = new String[1];
				ArrayHelper.initString(msgContentType, 0);
				msgContentType[0] = "";
				ArrayHelper.concat("ContentType: ", contentType, msgContentType);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawWriteObject", msgContentType[0]);
			}
			// An empty or null content type is sent as application/octet-stream.
			String effectiveContentType = contentType == null || contentType.length() == 0 ? "application/octet-stream" : contentType;
			long streamSize = SBDataStorageUtils.tryGetStreamSize(stream);
			// streams of unknown size or above the threshold are uploaded in an upload session
			boolean chunked = !(getChunkedUploadThreshold() > streamSize && streamSize != -1L);
			// A count of zero or less, or one at or beyond the stream size, means the whole
			// stream: count 100 with size 1000 writes 100 bytes, count 0 writes 1000. If the size
			// is unknown this stays -1.
			long bytesToWrite = count <= 0L || count >= streamSize ? streamSize : count;
			dsStartOperation(TSBDataStorageOperation.dsoWrite);
			TElStream proxyStream = createProxyStream(stream, bytesToWrite, true, progress);
			try {
				if (chunked) {
					String sessionId = filesUploadSessionStart(false, effectiveContentType, null);
					boolean finished = false;
					long offset = 0L;
					try {
						// The loop stops only when a chunk reads nothing, so the last append sent
						// is always an empty one. With a chunk size of 4194304 and 10485760 bytes,
						// appends go at offsets 0, 4194304, 8388608 (2097152 bytes) and 10485760
						// (0 bytes).
						while (true) {
							TElProxyStream chunk = new TElProxyStream(proxyStream, offset, getChunkedUploadChunkSize(), true);
							try {
								filesUploadSessionAppendV2(sessionId, offset, false, effectiveContentType, chunk);
								if (chunk.getTotalRead() == 0L) {
									finished = true;
									break;
								}
								// The offset moves by the bytes actually read, not the chunk size,
								// so a short final chunk still leaves the offset equal to the
								// total uploaded.
								offset += chunk.getTotalRead();
							} finally {
								Object[] os = {chunk};
								SBUtils.freeAndNil(os);
							}
						}
					} finally {
						// The session is finished only if the loop ran to its empty chunk; when an
						// append throws, no finish is sent and the exception propagates.
						if (finished) {
							TElDropboxDataStorageFileSystemObject uploaded = filesUploadSessionFinish(sessionId, offset, pathLower, mode, revision, autoRename, clientModified, mute, effectiveContentType, null, (TElDropboxDataStorageFileSystemObject) object);
							// When no target object was passed, the returned object has no owner
							// here and is freed.
							if (object == null) {
								Object[] os = {uploaded};
								SBUtils.freeAndNil(os);
							}
						}
					}
				}
				else {
					TElDropboxDataStorageFileSystemObject uploaded = filesUpload(pathLower, effectiveContentType, mode, revision, autoRename, clientModified, mute, proxyStream, (TElDropboxDataStorageFileSystemObject) object);
					if (object == null) {
						Object[] os = {uploaded};
						SBUtils.freeAndNil(os);
					}
				}
			} finally {
				Object[] os = {proxyStream};
				SBUtils.freeAndNil(os);
			}
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
			// A separate metadata file is kept only outside passthrough and embedded metadata
			// modes.
			if (!getPassthroughMode() && !FEmbeddedMetadataMode) {
				String metadataPath = constructMetadataPath(pathLower);
				// Non-empty metadata is always written with overwrite. The return below skips the
				// delete that follows.
				if (secMetadata != null && secMetadata.length > 0) {
					dsStartOperation(TSBDataStorageOperation.dsoWriteInfo);
					TElMemoryStream metadataStream = new TElMemoryStream();
					try {
						SBStreams.streamWrite(metadataStream, secMetadata);
						SBStreams.streamRewind(metadataStream);
						TElDropboxDataStorageFileSystemObject uploaded = filesUpload(metadataPath, "application/octet-stream", TSBDropboxDataStorageWriteMode.wmOverwrite, "", false, SBDateUtils.utcNow(), true, metadataStream, null);
						if (uploaded != null) {
							Object[] os = {uploaded};
							SBUtils.freeAndNil(os);
						}
					} finally {
						Object[] os = {metadataStream};
						SBUtils.freeAndNil(os);
					}
					if (object != null) {
						// The old cached metadata is released before a copy of the new metadata
						// replaces it, so the object never shares the caller's array.
						byte[][] oldMetadata = new byte[1][];
						ArrayHelper.initBytes(oldMetadata, 0);
						TElDropboxDataStorageFile file = (TElDropboxDataStorageFile) object;
						oldMetadata[0] = file.FSecMetadata;
						SBUtils.releaseArray(oldMetadata);
						file.FSecMetadata = oldMetadata[0];
						file.FSecMetadata = SBBufferUtils.cloneArray(secMetadata);
					}
					dsFinishOperation(TSBDataStorageOperation.dsoWriteInfo);
					return;
				}
				// Null or empty metadata removes the metadata file and clears the cached copy on
				// the object.
				Object[] os = {filesDelete(metadataPath)};
				SBUtils.freeAndNil(os);
				if (object != null) {
					((TElDropboxDataStorageFile) object).FSecMetadata = new byte[0];
				}
			}
		} catch (Throwable undeclared) {
			// Any throwable, checked ones included, leaves this method unchecked.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Only file objects have a direct link; a folder or null raises error 129067.
	 */
	public final String getDirectLink(TElDropboxDataStorageFileSystemObject object) {
		TSBString link = new TSBString();
		if (!(object instanceof TElDropboxDataStorageFile)) {
			throw new EElDropboxDataStorageError(129067, "Invalid object kind");
		}
		// The link starts empty, so an empty string comes back if the lookup sets nothing.
		TSBString.assign("").fpcDeepCopy(link);
		filesGetTemporaryLink(((TElDropboxDataStorageFile) object).getPathLower(), object, link);
		return TSBString.assign(link);
	}

	public final void getPreview(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStream stream) {
		Object[] os = {filesGetPreview(identifier, identifierType, stream, null)};
		SBUtils.freeAndNil(os);
	}

	public final void getThumbnail(String identifier, TSBDropboxDataStorageIdentifierType identifierType, String format, TSBDropboxImageSize size, TElStream stream) {
		Object[] os = {filesGetThumbnail(identifier, identifierType, format, size, stream, null)};
		SBUtils.freeAndNil(os);
	}

	public final void list(TElDropboxDataStorageFolder folder, TElDataStorageObjectList list) {
		list(folder.FPathLower, list);
	}

	public final void listRevisions(String path, TElDataStorageObjectList list) {
		listRevisions(path, -1, list, new TSBBoolean());
	}

	public final void listSharedFolderUsers(String sharedFolderId, TElSet actions, ArrayList list) {
		TSBBoolean hasMore = new TSBBoolean();
		TSBString cursor = new TSBString();
		// Members are fetched 100 per page; the cursor and hasMore flag are updated by each call,
		// and the loop runs until no page is left.
		sharingListFolderMembers(sharedFolderId, TElSetCopier.copy(actions), 100, list, cursor, hasMore);
		while (TSBBoolean.assign(hasMore)) {
			sharingListFolderMembersContinue(TSBString.assign(cursor), list, cursor, hasMore);
		}
	}

	public final void listSharedLinks(TElDataStorageObjectList list) {
		listSharedLinks("", TSBDropboxDataStorageIdentifierType.ditPath, false, list);
	}

	/**
	 * A non-empty revision is looked up by itself and the path is then ignored.
	 */
	public final boolean objectExists(String path, String revision) {
		if (revision == null || revision.length() <= 0) {
			return objectExists(path, TSBDropboxDataStorageIdentifierType.ditPath, false, false, false);
		}
		else {
			return objectExists(revision, TSBDropboxDataStorageIdentifierType.ditRevision, false, false, false);
		}
	}

	/**
	 * readCount is in and out: its first element goes in as the count to read and holds the count
	 * actually read afterwards.
	 */
	public final void readBlock(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStream stream, long offset, long size, long[] readCount) {
		TElDropboxObjectReadParams params = new TElDropboxObjectReadParams(identifier, identifierType, null, true);
		try {
			long[] count = {readCount[0]};
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadBlock(offset, size, stream, count, null, params, handlers);
			readCount[0] = count[0];
			// A security handler created during the read is freed here, as it is not handed back
			// to the caller.
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null) {
				Object[] os = {handler};
				SBUtils.freeAndNil(os);
			}
		} finally {
			Object[] os = {params};
			SBUtils.freeAndNil(os);
		}
	}

	public final void readObject(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStream stream) throws ClassNotFoundException {
		TElDropboxObjectReadParams params = new TElDropboxObjectReadParams(identifier, identifierType, null, true);
		try {
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadObject(stream, null, params, handlers);
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null) {
				Object[] os = {handler};
				SBUtils.freeAndNil(os);
			}
		} finally {
			Object[] os = {params};
			SBUtils.freeAndNil(os);
		}
	}

	public final void readSharedLink(String url, TElStream stream) {
		readSharedLink(url, "", "", stream);
	}

	public final void renameObject(String fromPath, String toPath, boolean autoRename, boolean allowSharedFolder) {
		Object[] os = {filesMove(fromPath, toPath, autoRename, allowSharedFolder, null)};
		SBUtils.freeAndNil(os);
	}

	public final void renameObjects(TElStringList fromPaths, TElStringList toPaths, boolean autoRename, boolean allowSharedFolder, TSBString jobId) {
		TSBString.assign(filesMoveBatch(fromPaths, toPaths, autoRename, allowSharedFolder)).fpcDeepCopy(jobId);
	}

	public final void restoreObject(String path, String revision) {
		restoreObject(path, revision, false);
	}

	public final void search(String path, String query, TElDataStorageObjectList list) {
		search(path, query, false, list);
	}

	public final void writeObject(String path, TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
		TSBDropboxDataStorageWriteMode writeMode = TSBDropboxDataStorageWriteMode.wmUnknown;
		// The mode follows the Overwrite setting: add when it is off, overwrite when it is on.
		writeMode = !getOverwrite() ? TSBDropboxDataStorageWriteMode.wmAdd : TSBDropboxDataStorageWriteMode.wmOverwrite;
		writeObject(path, "", writeMode, "", false, SBDateUtils.utcNow(), false, stream, handler);
	}

	/**
	 * The acquire parameters are freed on every path, including when the cast or the lookup
	 * throws.
	 */
	public final TElDropboxDataStorageFileSystemObject acquireObject(String identifier, TSBDropboxDataStorageIdentifierType identifierType, boolean requireFile, boolean requireFolder, boolean requireDeleted) {
		TElDropboxAcquireParams acqParams = new TElDropboxAcquireParams(identifier, identifierType, requireFile, requireFolder, requireDeleted, null);
		try {
			return (TElDropboxDataStorageFileSystemObject) dsAcquireObject(acqParams);
		} finally {
			Object[] os = {acqParams};
			SBUtils.freeAndNil(os);
		}
	}

}
