package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElDropboxDataStorage extends TElCustomDataStorage
{
    /**
     * Searches under path and appends each returned item to objectList. moreResultsAvailable and
     * nextStart are outputs for paging, where nextStart is the value to pass as start on the next
     * call.
     */
    public final void filesSearch(String path, String query, int start, int maxResults, TSBDropboxSearchMode searchMode, TElDataStorageObjectList objectList, TSBBoolean moreResultsAvailable, TSBInteger nextStart) {
        try {
            TElDumper dumper = SBDumper.Dumper;
            // Parameters are logged only when a dumper exists and its level is not the first one,
            // so no log strings are built in normal runs.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Path: ", path, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Query: ", query, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Start: ", SBStrUtils.intToStr(start), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("MaxResults: ", SBStrUtils.intToStr(maxResults), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("SearchMode: ", SBStrUtils.intToStr(searchMode.fpcOrdinal()), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
            }

            TElJsonObject req = new TElJsonObject();
            try {
                req.setStringValue("path", path);
                req.setStringValue("query", query);
                req.setIntegerValue("start", start);
                req.setIntegerValue("max_results", maxResults);
                req.setStringValue("mode", SBDropboxDataStorage.searchModeToStr(searchMode));
                // Only status 200 is accepted for the search call.
                TElJsonEntity resp = performPost("https://api.dropboxapi.com/2/files/search", req, "application/json", 200, false);
                try {
                    // Any other JSON shape, such as an array, is rejected before the fields are
                    // read. resp is still freed by the finally below.
                    if (!(resp instanceof TElJsonObject)) {
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    }

                    TElJsonArray matchesArr = ((TElJsonObject) resp).getArrayIfExists("matches");
                    if (matchesArr != null) {
                        for (int i = 0, last = matchesArr.getLength() - 1; i <= last; i++) {
                            // Matches that are not objects or that lack "metadata" are skipped
                            // without any error.
                            if (matchesArr.getItem(i) instanceof TElJsonObject) {
                                TElJsonObject match = ((TElJsonObject) matchesArr.getItem(i)).getObjectIfExists("metadata");
                                if (match != null) {
                                    try {
                                        createFileSystemObjectFromMetadataJSON(match).addToList(objectList);
                                    }
                                    catch (Exception E) {
                                        // Outside liberal mode one bad entry aborts the whole
                                        // search, and earlier entries stay in objectList. In
                                        // liberal mode the entry is logged and skipped.
                                        if (!getLiberalMode())
                                            throw E;
                                        TElDumper excDumper = SBDumper.Dumper;
                                        if (excDumper != null && excDumper.getLevel().fpcOrdinal() != 0)
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", E);
                                    }
                                }
                            }
                        }
                    }

                    // The out holders are filled by deep copy, so the caller's own TSBBoolean and
                    // TSBInteger instances receive the values. A missing "more" reads as false and
                    // a missing "start" as 0.
                    TSBBoolean.assign(((TElJsonObject) resp).getBooleanValue("more", false)).fpcDeepCopy(moreResultsAvailable);
                    // The long from JSON is narrowed to int; a value above Integer.MAX_VALUE would
                    // wrap.
                    TSBInteger.assign((int) ((TElJsonObject) resp).getIntegerValue("start", 0L)).fpcDeepCopy(nextStart);
                }
                finally
                {
                    // The one-element array lets freeAndNil clear the reference; reading os[0]
                    // back keeps the local in step.
                    Object[] os = {resp};
                    SBUtils.freeAndNil(os);
                    resp = (TElJsonEntity) os[0];
                }
            }
            finally
            {
                // req is freed only after the response has been fully consumed, even when the
                // search throws.
                Object[] os = {req};
                SBUtils.freeAndNil(os);
                req = (TElJsonObject) os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                // The result listing is skipped for a null list, but MoreResultsAvailable and
                // NextStart are still logged.
                if (objectList != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", "Objects:");
                    // Every entry in objectList is cast to TElDropboxDataStorageFileSystemObject,
                    // including entries that were already there before this call. A list that
                    // holds any other kind of object fails here, but only while logging is on.
                    for (int i = 0, last = objectList.getCount() - 1; i <= last; i++) {
                        {
                            String[] msg = new String[1];
                            ArrayHelper.initStringArray(msg, 0);
                            msg[0] = "";
                            ArrayHelper.concatStrings("Name: ", objectList.getObject(i).getName(), msg);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                        }
                        {
                            String[] msg = new String[1];
                            ArrayHelper.initStringArray(msg, 0);
                            msg[0] = "";
                            ArrayHelper.concatStrings("PathDisplay: ", ((TElDropboxDataStorageFileSystemObject) objectList.getObject(i)).getPathDisplay(), msg);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                        }
                        {
                            String[] msg = new String[1];
                            ArrayHelper.initStringArray(msg, 0);
                            msg[0] = "";
                            ArrayHelper.concatStrings("SearchMatchType: ", SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject) objectList.getObject(i)).getSearchMatchType().fpcOrdinal()), msg);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                        }
                    }
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("MoreResultsAvailable: ", SBUtils.sbBoolToStr(TSBBoolean.assign(moreResultsAvailable)), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("NextStart: ", SBStrUtils.intToStr(nextStart.value), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSearch", msg[0]);
                }
            }
        } catch (Throwable undeclared$) {
            // Every throwable, checked or not, leaves through rethrow$, so the method needs no
            // throws clause.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Uploads sourceStream to destinationPath and returns the resulting file object. When
     * existingFSObject is given, that object is refreshed and returned instead of a new one.
     */
    public final TElDropboxDataStorageFileSystemObject filesUpload(String destinationPath, String destinationContentType, TSBDropboxDataStorageWriteMode writeMode, String update, boolean autoRename, Date clientModifiedTime, boolean mute, TElStream sourceStream, TElDropboxDataStorageFileSystemObject existingFSObject) {
        try {
            TElDropboxDataStorageFileSystemObject result = null;

            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Path: ", destinationPath, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("ContentType: ", destinationContentType, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("WriteMode: ", SBStrUtils.intToStr(writeMode.fpcOrdinal()), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    // The update parameter is logged under "Rev" because it carries the revision
                    // used by update mode.
                    ArrayHelper.concatStrings("Rev: ", update, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("ClientModified: ", SBDateUtils.dateTimeToString(clientModifiedTime), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Mute: ", SBUtils.sbBoolToStr(mute), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                // The source stream is dumped at trace level, one level finer than the parameters,
                // and only when a stream is given.
                if (sourceStream != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", "Stream:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", sourceStream);
                }
            }

            TElJsonObject req = new TElJsonObject();
            try {
                req.setStringValue("path", destinationPath);
                // Ordinals 1, 2 and 3 map to add, overwrite and update. Any other ordinal,
                // including 0, leaves "mode" out of the request entirely.
                switch (writeMode.fpcOrdinal())
                {
                    case 1:
                        req.setStringValue("mode", "add");
                        break;
                    case 2:
                        req.setStringValue("mode", "overwrite");
                        break;
                    case 3:
                        {TElJsonObject updateVal = new TElJsonObject();
                        try {
                            updateVal.setStringValue(".tag", "update");
                            updateVal.setStringValue("update", update);
                            req.setObject("mode", updateVal);
                        } finally {
                            // updateVal is freed as soon as it is attached, while req is sent
                            // later, so this relies on setObject keeping its own copy.
                            Object[] os = {updateVal};
                            SBUtils.freeAndNil(os);
                            updateVal = (TElJsonObject) os[0];
                        }}
                        break;
                    default:
                }
                req.setBooleanValue("autorename", autoRename);
                req.setBooleanValue("mute", mute);
                // client_modified is sent only for a non-empty date. It is formatted as ISO 8601
                // with isUTC false.
                if (!SBDateUtils.isEmptyDateTime(clientModifiedTime))
                {
                    req.setStringValue("client_modified", SBDateUtils.dateTimeToISO8601Time(clientModifiedTime, false/*isUTC*/));
                }

                TElStringList headers = new TElStringList();
                try {
                    // The Content-Type header is added only for a non-empty content type;
                    // otherwise the header list goes out empty.
                    if (!SBStrUtils.stringIsEmpty(destinationContentType)) {
                        String[] header = new String[1];
                        ArrayHelper.initStringArray(header, 0);
                        header[0] = "";
                        ArrayHelper.concatStrings("Content-Type: ", destinationContentType, header);
                        headers.add(header[0]);
                    }
                    // The upload goes to the content host, unlike the search call, and succeeds
                    // only with status 200.
                    TElJsonEntity resp = performContentPost("https://content.dropboxapi.com/2/files/upload", req, headers, new int[]{200}, sourceStream, null);
                    try {
                        // The same error code as in filesSearch marks a response that is not a
                        // JSON object.
                        if (!(resp instanceof TElJsonObject)) {
                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                        }

                        // The caller's existingFSObject is reused and filled in place; only when
                        // it is null is a new TElDropboxDataStorageFile created, and only that new
                        // object is ever freed here.
                        result = (null == existingFSObject) ? new TElDropboxDataStorageFile(this) : existingFSObject;
                        try {
                            result.loadFromJSON((TElJsonObject) resp);
                        }
                        catch (Exception E) {
                            // Only an object created in this call is freed on a load failure. A
                            // caller-supplied object is left alone and, in liberal mode, still
                            // returned even though loading it failed.
                            if (null == existingFSObject) {
                                Object[] os = {result};
                                SBUtils.freeAndNil(os);
                                result = (TElDropboxDataStorageFileSystemObject) os[0];
                            }
                            // Outside liberal mode the load error propagates. In liberal mode it
                            // is only logged, so the method can return null (new object) or a
                            // partly loaded existing object.
                            if (!getLiberalMode())
                                throw E;
                            TElDumper excDumper = SBDumper.Dumper;
                            if (excDumper != null && excDumper.getLevel().fpcOrdinal() != 0)
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", E);
                        }
                    }
                    finally
                    {
                        Object[] os = {resp};
                        SBUtils.freeAndNil(os);
                        resp = (TElJsonEntity) os[0];
                    }
                }
                finally
                {
                    // headers is freed after resp, and req is freed last, so each resource is
                    // released even when an inner step throws.
                    Object[] os = {headers};
                    SBUtils.freeAndNil(os);
                    headers = (TElStringList) os[0];
                }
            }
            finally
            {
                Object[] os = {req};
                SBUtils.freeAndNil(os);
                req = (TElJsonObject) os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            // The result is logged only when one exists. In liberal mode a failed load of a new
            // object leaves result null and skips this block.
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null)
            {
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Result Name: ", result.getName(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Result PathDisplay: ", result.getPathDisplay(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringArray(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUpload", msg[0]);
                }
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
