package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

// This file holds one section of the TElDropboxDataStorage class, covering the Dropbox file operations
// that copy references, get temporary links and list folders. The members it uses from other sections are:
//   public final TElDropboxDataStorageFileSystemObject createFileSystemObjectFromMetadataJSON(TElJsonEntity entity)
//   public boolean getLiberalMode()
//   public final TElJsonEntity performPost(String s, TElJsonObject object, String s1, int i, boolean z)
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
public class TElDropboxDataStorage extends TElCustomDataStorage {
	/**
	 * Asks the service for a copy reference to path. The reference and expiry go into the out
	 * parameters, and the entry's metadata comes back as a new object. expires must have at least
	 * one slot, and slot 0 receives the expiry.
	 */
	public final TElDropboxDataStorageFileSystemObject filesCopyReferenceGet(String path, TSBString copyReference,
			Date[] expires) {
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesCopyReferenceGet", "Path: " + path);
			}
			TElJsonObject jsonParams = new TElJsonObject();
			try {
				jsonParams.setStringValue("path", path);
				TElJsonEntity jsonResponse = performPost("https://api.dropboxapi.com/2/files/copy_reference/get", jsonParams,
						"application/json", 200, false);
				TElDropboxDataStorageFileSystemObject result = null;
				try {
					if (!(jsonResponse instanceof TElJsonObject)) {
						throw new EElDropboxDataStorageError(129061, "Failed to get copy reference");
					}
					// Written before the metadata is parsed, so in strict mode a metadata failure
					// still leaves copyReference and expires filled in. A missing field yields an
					// empty string.
					TSBString.assign(((TElJsonObject) jsonResponse).getStringValue("copy_reference", "")).fpcDeepCopy(copyReference);
					String o = ((TElJsonObject) jsonResponse).getStringValue("expires", "");
					if ((o != null) && (o.length() > 0)) {
						expires[0] = SBDateUtils.iso8601TimeToDateTime(o);
					}
					else {
						// An absent or empty "expires" field yields the empty date rather than an
						// error.
						expires[0] = SBDateUtils.emptyDateTime();
					}
					TElJsonObject jsonMetadata = ((TElJsonObject) jsonResponse).getObjectIfExists("metadata");
					try {
						result = this.createFileSystemObjectFromMetadataJSON(jsonMetadata);
					}
					catch (Exception E) {
						// Liberal mode tolerates bad metadata: the reference and expiry are still
						// returned, with a null result. Otherwise the original exception
						// propagates.
						if (!this.getLiberalMode()) {
							throw E;
						}
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
									"TElDropboxDataStorage", "FilesCopyReferenceGet", E);
						}
						result = null;
					}
				}
				finally {
					// The response is released here, so anything read from it has to be copied out
					// first; the logging below uses only those copies.
					Object[] os = {jsonResponse};
					SBUtils.freeAndNil(os);
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
							"TElDropboxDataStorage", "FilesCopyReferenceGet", "Reference: " + TSBString.assign(copyReference));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
							"TElDropboxDataStorage", "FilesCopyReferenceGet", "Expires: " + SBDateUtils.dateTimeToString(expires[0]));
					if (result != null) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesCopyReferenceGet", (new StringBuilder("Result Name: ").append(result.getName())).toString());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesCopyReferenceGet", (new StringBuilder("Result PathDisplay: ")
										.append(result.getPathDisplay())).toString());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesCopyReferenceGet", (new StringBuilder("Result SearchMatchType: ").append(SBStrUtils.intToStr(
										result.getSearchMatchType().fpcOrdinal()))).toString());
					}
				}
				return result;
			}
			finally {
				Object[] os = {jsonParams};
				SBUtils.freeAndNil(os);
			}
		}
		catch (Throwable undeclared$) {
			// Passes checked exceptions through unchanged without declaring them on the method.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Asks the service for a temporary link to path and writes it into link. If the response
	 * carries metadata, it is loaded into currentMetadata, or into a new file object when
	 * currentMetadata is null. The result is null when there is no metadata.
	 */
	public final TElDropboxDataStorageFileSystemObject filesGetTemporaryLink(String path, TElDropboxDataStorageFileSystemObject currentMetadata,
			TSBString link) {
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesGetTemporaryLink", "Path: " + path);
			}
			TElJsonObject jsonParams = new TElJsonObject();
			try {
				jsonParams.setStringValue("path", path);
				TElJsonEntity jsonResponse = performPost("https://api.dropboxapi.com/2/files/get_temporary_link", jsonParams, "application/json", 200,
						false);
				TElDropboxDataStorageFileSystemObject result = null;
				try {
					if (!(jsonResponse instanceof TElJsonObject)) {
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}
					// A missing "link" field yields an empty link, not an error.
					TSBString.assign(((TElJsonObject) jsonResponse).getStringValue("link", "")).fpcDeepCopy(link);
					TElJsonObject jsonMetadata = ((TElJsonObject) jsonResponse).getObjectIfExists("metadata");
					if (jsonMetadata != null) {
						if (!(jsonMetadata instanceof TElJsonObject)) {
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}
						// A caller-supplied object is filled in place and returned, so the caller
						// keeps ownership.
						result = currentMetadata;
						if (result == null) {
							result = new TElDropboxDataStorageFile(this);
						}
						try {
							result.loadFromJSON(jsonMetadata);
						}
						catch (Exception E) {
							// Only an object created here is released; a caller-supplied one is left intact
							if (currentMetadata == null) {
								Object[] os = {result};
								SBUtils.freeAndNil(os);
								// result is read back from the array, so it holds whatever
								// freeAndNil left there rather than the released object.
								result = (TElDropboxDataStorageFileSystemObject) os[0];
							}
							// In liberal mode the method still returns normally with the link set.
							// A caller-supplied object is returned even if it was only partly
							// loaded.
							if (!this.getLiberalMode()) {
								throw E;
							}
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
										"TElDropboxDataStorage", "FilesGetTemporaryLink", E);
							}
						}
					}
				}
				finally {
					Object[] os = {jsonResponse};
					SBUtils.freeAndNil(os);
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					if (result != null) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesGetTemporaryLink", (new StringBuilder("Result Name: ").append(result.getName())).toString());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesGetTemporaryLink", (new StringBuilder("Result PathDisplay: ")
										.append(result.getPathDisplay())).toString());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesGetTemporaryLink", (new StringBuilder("Result SearchMatchType: ").append(SBStrUtils.intToStr(
										result.getSearchMatchType().fpcOrdinal()))).toString());
					}
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
							"TElDropboxDataStorage", "FilesGetTemporaryLink", "Link: " + TSBString.assign(link));
				}
				return result;
			}
			finally {
				Object[] os = {jsonParams};
				SBUtils.freeAndNil(os);
			}
		}
		catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Lists path and appends one object per entry to list; existing contents are not cleared.
	 * cursor and hasMore receive the paging state from this response.
	 */
	public final void filesListFolder(String path, boolean recursive, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers,
			TElDataStorageObjectList list, TSBString cursor, TSBBoolean hasMore) {
		try {
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesListFolder", "Path: " + path);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesListFolder", "Recursive: " + SBUtils.sbBoolToStr(recursive));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesListFolder", "IncludeMediaInfo: " + SBUtils.sbBoolToStr(includeMediaInfo));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesListFolder", "IncludeDeleted: " + SBUtils.sbBoolToStr(includeDeleted));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
						"TElDropboxDataStorage", "FilesListFolder", "IncludeHasExplicitSharedMembers: " + SBUtils.sbBoolToStr(includeHasExplicitSharedMembers));
			}
			TElJsonObject jsonParams = new TElJsonObject();
			try {
				jsonParams.setStringValue("path", path);
				jsonParams.setBooleanValue("recursive", recursive);
				jsonParams.setBooleanValue("include_media_info", includeMediaInfo);
				jsonParams.setBooleanValue("include_deleted", includeDeleted);
				jsonParams.setBooleanValue("include_has_explicit_shared_members", includeHasExplicitSharedMembers);
				TElJsonEntity jsonResponse = performPost("https://api.dropboxapi.com/2/files/list_folder", jsonParams, "application/json", 200, false);
				try {
					if (!(jsonResponse instanceof TElJsonObject)) {
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}
					TElJsonArray jsonEntries = ((TElJsonObject) jsonResponse).getArray("entries");
					String cursorValue = ((TElJsonObject) jsonResponse).getStringValue("cursor");
					boolean hasMoreValue = ((TElJsonObject) jsonResponse).getBooleanValue("has_more");
					// An empty "entries" array gives stop = -1, so the loop body never runs.
					for (int i = 0, stop = jsonEntries.getLength() - 1; i <= stop; i++) {
						try {
							// Each entry is converted and added on its own, so a bad entry affects
							// only itself in liberal mode and is skipped.
							this.createFileSystemObjectFromMetadataJSON(jsonEntries.getItem(i)).addToList(list);
						}
						catch (Exception E) {
							// Logged before the strict-mode error because the replacement error
							// drops the original exception.
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
										"TElDropboxDataStorage", "FilesListFolder", E);
							}
							if (!this.getLiberalMode()) {
								// Entries already added stay in list, and cursor and hasMore are
								// left unchanged, since they are only written after the loop.
								throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
							}
						}
					}
					// Written only after every entry is handled, so a caller never sees a new
					// cursor paired with a partial page.
					TSBString.assign(cursorValue).fpcDeepCopy(cursor);
					TSBBoolean.assign(hasMoreValue).fpcDeepCopy(hasMore);
				}
				finally {
					Object[] os = {jsonResponse};
					SBUtils.freeAndNil(os);
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					// The dump walks the whole list, including entries that were in it before this
					// call.
					if (list != null) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
								"TElDropboxDataStorage", "FilesListFolder", "List:");
						for (int i1 = 0, stop1 = list.getCount() - 1; i1 <= stop1; i1++) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
									"TElDropboxDataStorage", "FilesListFolder", (new StringBuilder("Name: ").append(list.getObject(i1).getName())).toString());
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
									"TElDropboxDataStorage", "FilesListFolder",
									(new StringBuilder("PathDisplay: ")
											.append(((TElDropboxDataStorageFileSystemObject) list.getObject(i1)).getPathDisplay())).toString());
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
									"TElDropboxDataStorage", "FilesListFolder",
									(new StringBuilder("SearchMatchType: ").append(SBStrUtils.intToStr(
											((TElDropboxDataStorageFileSystemObject) list.getObject(i1)).getSearchMatchType().fpcOrdinal()))).toString());
						}
					}
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
							"TElDropboxDataStorage", "FilesListFolder", "Cursor: " + TSBString.assign(cursor));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage",
							"TElDropboxDataStorage", "FilesListFolder", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
				}
			}
			finally {
				// Released last, after the response has been released by the inner finally.
				Object[] os = {jsonParams};
				SBUtils.freeAndNil(os);
			}
		}
		catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
