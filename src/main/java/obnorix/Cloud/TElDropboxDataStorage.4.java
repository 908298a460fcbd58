package obnorix.Cloud;
import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElDropboxDataStorage extends TElCustomDataStorage {
    /**
     * Page sizes sent with the first request of each shared-listing method.
     */
    static int ListSharedFoldersMaxCount = 100;
    static int ListSharedFilesMaxCount = 100;
    static int ListMountableSharedFoldersMaxCount = 100;

    /**
     * Byte counters for the proxied transfer currently in progress. FProxyTotal uses -1 for "not
     * yet known".
     */
    protected long FProxyTotal;
    protected long FProxyProcessed;

    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();

    protected TElHTTPSClient FHttpClient;

    /**
     * Fetches one further page of a folder listing from a cursor. Entries are appended to list,
     * and the next cursor and the has-more flag go into the two holders.
     */
    public final void filesListFolderContinue(String cursor, TElDataStorageObjectList list, TSBString newCursor, TSBBoolean hasMore) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "Cursor: " + cursor);
        }
        TElJsonObject requestBody = new TElJsonObject();
        TElJsonEntity responseASPJ = null;
        try {
            requestBody.setStringValue("cursor", cursor);
            // 200 is the only status passed as expected for this request.
            responseASPJ = performPost("https://api.dropboxapi.com/2/files/list_folder/continue", requestBody, "application/json", 200, false);
            if (!(responseASPJ instanceof TElJsonObject)) {
                throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            } else {
                TElJsonArray entries;
                entries = ((TElJsonObject) responseASPJ).getArray("entries");
                String returnedCursor = ((TElJsonObject) responseASPJ).getStringValue("cursor");
                boolean jsonHasMore = ((TElJsonObject) responseASPJ).getBooleanValue("has_more");
                for (int i = 0, loopCount = entries.getLength(); i < loopCount; i++) {
                    try {
                        createFileSystemObjectFromMetadataJSON(entries.getItem(i)).addToList(list);
                    } catch (Exception e) {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", e);
                        }
                        // In liberal mode an entry that fails to convert is skipped and the rest
                        // of the page is still returned. Otherwise the whole call fails with the
                        // same error as a malformed response.
                        if (getLiberalMode()) {
                        } else {
                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                        }
                    }
                }
                // The output cursor and flag are written only after every entry is handled. If
                // anything above throws, the caller's holders keep their previous values.
                TSBString.assign(returnedCursor).fpcDeepCopy(newCursor);
                TSBBoolean.assign(jsonHasMore).fpcDeepCopy(hasMore);
            }
        } finally {
            { Object[] freeObjects = {responseASPJ}; if (responseASPJ != null) { SBUtils.freeAndNil(freeObjects); responseASPJ = (TElJsonEntity) freeObjects[0]; } };
            { Object[] freeObjects = {requestBody}; if (requestBody != null) { SBUtils.freeAndNil(freeObjects); requestBody = (TElJsonObject) freeObjects[0]; } };
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // The dump walks the whole list, including items that were in it before this call, and
            // treats each one as a Dropbox object.
            if (list != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "List:");
                for (int i = 0, loopCount2 = list.getCount(); i < loopCount2; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "Name: " + list.getObject(i).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "PathDisplay: " + ((TElDropboxDataStorageFileSystemObject)list.getObject(i)).getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "SearchMatchType: " + SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject)list.getObject(i)).getSearchMatchType().fpcOrdinal()));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", ("NewCursor: " + TSBString.assign(newCursor)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListFolderContinue", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
        }
    }

    public final String getDirectLink(String path) {

        // The holder starts as an empty string before it is passed to be filled.
        TSBString directLink = new TSBString(); TSBString.assign("").fpcDeepCopy(directLink);
        TElDropboxDataStorageFileSystemObject linkObject = null;

        linkObject = filesGetTemporaryLink( path, null, directLink);
        // The returned metadata object is freed at once. Only the link string written into
        // directLink is kept.
        if (linkObject != null) { Object[] freeObjects = {linkObject}; linkObject = null; SBUtils.freeAndNil(freeObjects); };
        return TSBString.assign(directLink);
    }

    public final void getPreview(String path, TElStream content) {
        getPreview(path, TSBDropboxDataStorageIdentifierType.ditPath, content);
    }

    public final void getThumbnail(String path, String revision, TSBDropboxImageSize size, TElStream content) {
        getThumbnail(path, TSBDropboxDataStorageIdentifierType.ditPath, revision, size, content);
    }

    /**
     * Read side of the proxy stream. Events are tagged dsoWrite, the upload direction.
     */
    public final void handleProxyAfterRead(DestructibleObject sender, long count) {
        // Progress is reported before this chunk is added, so each event carries the byte count up
        // to the previous chunk and the first one reports 0.
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
        FProxyProcessed += count;
    }

    /**
     * Write side of the proxy stream, the download direction. Events are tagged dsoRead.
     */
    public final void handleProxyAfterWrite(DestructibleObject sender, long count) {
        // A total of -1 means the size is not known yet. It is filled from the HTTP client's
        // content length on the first write, once the response headers are available.
        if (FProxyTotal == -1) {
            FProxyTotal = FHttpClient.getContentLength();
            // A zero-progress event goes out once, ahead of the first chunk, so the caller sees
            // the total before any bytes are counted.
            if (FProxyProcessed == 0) {
                reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
            }
        }
        FProxyProcessed += count;
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
    }

    public final void list(String path, TElDataStorageObjectList list) {
        // Plain listing by path. The numeric argument -1 is passed through to the list parameters
        // unchanged.
        TElDropboxListParams listParams = new TElDropboxListParams(path, TSBDropboxDataStorageIdentifierType.ditPath, false, -1, false, false, false, null);
        try {
            // listParams is owned here and freed even when the listing throws.
            dsList(listParams, list);
        } finally {
            { Object[] freeObjects = {listParams}; if (listParams != null) { SBUtils.freeAndNil(freeObjects); listParams = (TElDropboxListParams) freeObjects[0]; } };
        }
    }

    public final void listMountableSharedFolders(TElSet unmountableFolderIDs, TElDataStorageObjectList list) {
        TSBBoolean hasMore = new TSBBoolean();
        TSBString cursor = new TSBString();
        // The ID set is copied so the callee cannot alter the caller's set. cursor and hasMore are
        // both outputs of each page and the input of the next.
        sharingListFolders(true, TElSetCopier.copySet(unmountableFolderIDs), ListMountableSharedFoldersMaxCount, list, cursor, hasMore);
        // Pages are requested until the service reports no more. All pages accumulate in the same
        // list.
        while (TSBBoolean.assign(hasMore)) {
            sharingListFoldersContinue(true, TSBString.assign(cursor), list, cursor, hasMore);
        }
    }

    public final void listRevisions(String path, int limit, TElDataStorageObjectList revisions, TSBBoolean isDeleted) {
        filesListRevisions(path, limit, revisions, isDeleted);
    }

    public final void listSharedFileUsers(String fileID, TElSet actions, boolean includeInherited, ArrayList list) {
        TSBBoolean hasMore = new TSBBoolean();
        TSBString cursor = new TSBString();
        // The page size here is the literal 100, not one of the class constants.
        sharingListFileMembers(fileID, TElSetCopier.copySet(actions), includeInherited, 100, list, cursor, hasMore);
        while (TSBBoolean.assign(hasMore)) {
            sharingListFileMembersContinue(TSBString.assign(cursor), list, cursor, hasMore);
        }
    }

    public final void listSharedFiles(TElSet actions, TElDataStorageObjectList list) {
        TSBBoolean hasMore = new TSBBoolean();
        TSBString cursor = new TSBString();
        sharingListReceivedFiles(TElSetCopier.copySet(actions), ListSharedFilesMaxCount, list, cursor, hasMore);
        while (TSBBoolean.assign(hasMore)) {
            sharingListReceivedFilesContinue(TSBString.assign(cursor), list, cursor, hasMore);
        }
    }

    public final void listSharedFolderUsers(String sharedFolderID, ArrayList list) {
        // An empty action set is passed to the overload.
        listSharedFolderUsers(sharedFolderID, TElSet.assign(new AlgorithmBitSet()), list);
    }

    public final void listSharedFolders(TElSet actions, TElDataStorageObjectList list) {
        TSBBoolean hasMore = new TSBBoolean();
        TSBString cursor = new TSBString();
        sharingListFolders(false, TElSetCopier.copySet(actions), ListSharedFoldersMaxCount, list, cursor, hasMore);
        while (TSBBoolean.assign(hasMore)) {
            sharingListFoldersContinue(false, TSBString.assign(cursor), list, cursor, hasMore);
        }
    }

    public final void listSharedLinks(String path, TSBDropboxDataStorageIdentifierType identifierType, boolean directOnly, TElDataStorageObjectList list) {
        TSBString cursor = new TSBString();
        TSBBoolean hasMore = new TSBBoolean();
        String pathParam = path;
        TSBDropboxDataStorageIdentifierType idType = identifierType;
        boolean direct = directOnly;
        String curs = TSBString.assign(cursor);
        do {
            // Only the first request carries the caller's path, identifier type and direct-only
            // flag. Follow-up pages send an empty path, ditPath and false, and rely on the cursor
            // alone.
            sharingListSharedLinks(pathParam, idType, direct, curs, list, cursor, hasMore);
            if (TSBBoolean.assign(hasMore)) {
                pathParam = "";
                idType = TSBDropboxDataStorageIdentifierType.ditPath;
                direct = false;
                curs = TSBString.assign(cursor);
            } else {
                break;
            }
        } while (true);
    }

    public final boolean objectExists(String path) {
        // The trailing three flags default to false.
        return objectExists(path, TSBDropboxDataStorageIdentifierType.ditPath, false, false, false);
    }

    /**
     * Fetches one page of Paper document ids into docIds. The continuation cursor and has-more
     * flag are returned through the holders. maxCount is sent as the request limit.
     */
    public final void paperDocsList(TSBDropboxDocumentFilter filterBy, TSBDropboxDocumentSortMode sortBy, TSBDropboxDocumentSortOrder sortOrder, TElStringList docIds, int maxCount, TSBString cursor, TSBBoolean hasMore) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "FilterBy: " + SBStrUtils.intToStr(filterBy.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "SortBy: " + SBStrUtils.intToStr(sortBy.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "SortOrder: " + SBStrUtils.intToStr(sortOrder.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "MaxCount: " + SBStrUtils.intToStr(maxCount));
        }
        TElJsonObject requestBody = new TElJsonObject();
        TElJsonEntity responseASPJ = null;
        try {
            requestBody.setStringValue("filter_by", SBDropboxDataStorage.documentFilterToStr(filterBy));
            requestBody.setStringValue("sort_by", SBDropboxDataStorage.documentSortModeToStr(sortBy));
            requestBody.setStringValue("sort_order", SBDropboxDataStorage.documentSortOrderToStr(sortOrder));
            requestBody.setIntegerValue("limit", maxCount);
            responseASPJ = performPost("https://api.dropboxapi.com/2/paper/docs/list", requestBody, "application/json", 200, false);
            if (!(responseASPJ instanceof TElJsonObject)) {
                throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            } else {
                TElJsonArray ids;
                ids = ((TElJsonObject) responseASPJ).getArray("doc_ids");
                // Paper returns the cursor wrapped in an object, so its string sits under
                // cursor.value rather than at the top level.
                String responseCursorID = ((TElJsonObject) responseASPJ).getObject("cursor").getStringValue("value");
                boolean responseHasMore = ((TElJsonObject) responseASPJ).getBooleanValue("has_more");
                for (int i = 0, loopCount = ids.getLength(); i < loopCount; i++) {
                    // Only scalar items in doc_ids are taken. Nested objects or arrays are skipped
                    // silently, whatever the liberal mode.
                    if (ids.getItem(i) instanceof TElJsonValue) {
                        try {
                            docIds.add(((TElJsonValue) ids.getItem(i)).getAsString());
                        } catch (Exception e) {
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", e);
                            }
                            // Liberal mode drops an id that cannot be read as a string. Strict
                            // mode aborts with the malformed-response error.
                            if (getLiberalMode()) {
                            } else {
                                throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                            }
                        }
                    }
                }
                // The cursor and flag are written only after all ids are appended. Ids added
                // before a strict-mode failure stay in docIds.
                TSBString.assign(responseCursorID).fpcDeepCopy(cursor);
                TSBBoolean.assign(responseHasMore).fpcDeepCopy(hasMore);
            }
        } finally {
            { Object[] freeObjects = {responseASPJ}; if (responseASPJ != null) { SBUtils.freeAndNil(freeObjects); responseASPJ = (TElJsonEntity) freeObjects[0]; } };
            { Object[] freeObjects = {requestBody}; if (requestBody != null) { SBUtils.freeAndNil(freeObjects); requestBody = (TElJsonObject) freeObjects[0]; } };
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (docIds != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "ObjectIDs:");
                for (int i = 0, loopCount2 = docIds.getCount(); i < loopCount2; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", docIds.getString(i));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", ("Cursor: " + TSBString.assign(cursor)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PaperDocsList", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
        }
    }
}
