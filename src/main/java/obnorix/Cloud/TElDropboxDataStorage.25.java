package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Dropbox-backed storage whose calls build JSON arguments and post them with performContentPost to
 * the content.dropboxapi.com endpoints. Temporaries are released in nested finally blocks.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {
    /**
     * Sends one chunk of an upload session to append_v2. The cursor pairs sessionId with
     * currOffset as this chunk's position. close is passed through unchanged. Nothing from the
     * response is returned.
     */
    public final void filesUploadSessionAppendV2(String sessionId, long currOffset,
                                                 boolean close, String contentType, TElStream
                                                         content) {
        TElDumper dumper = SBDumper.Dumper;
        // Parameter dumping runs only when a dumper exists and its level is non-zero. The stream
        // itself is written only at trace level.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2",
                    "SessionID: " + sessionId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2",
                    "CurrOffset: " + SBStrUtils.intToStr(currOffset));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2",
                    "Close: " + SBUtils.sbBoolToStr(close));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2",
                    "ContentType: " + contentType);
            if (content != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2",
                        "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionAppendV2", content);
            }
        }

        TElJsonObject json = new TElJsonObject();
        try {
            json.setBooleanValue("close", close);

            TElJsonObject cursor = new TElJsonObject();
            try {
                cursor.setStringValue("session_id", sessionId);
                // The offset is a long and is written as a JSON integer without narrowing.
                cursor.setIntegerValue("offset", currOffset);

                // The cursor is released in the finally block right after being attached. It is
                // not touched again in this method.
                json.setObject("cursor", cursor);
            } finally {
                // freeAndNil receives a one-element array so it can clear the slot. Reading os[0]
                // back keeps the local in step with what it leaves there.
                Object[] os = {cursor};
                SBUtils.freeAndNil(os);
                cursor = (TElJsonObject) os[0];
            }

            TElStringList additionalHeaders = new TElStringList();
            try {
                // The Content-Type header is added only for a non-null, non-empty value. Otherwise
                // no header is supplied here.
                if (contentType != null && contentType.length() > 0) {
                    additionalHeaders.add("Content-Type:" + contentType);
                }
                // Only HTTP 200 is accepted as a successful status for this call.
                int[] resultTypes = new int[1];
                resultTypes[0] = 200;

                TElJsonEntity res = performContentPost("https://content.dropboxapi.com/2/files/upload_session/append_v2",
                        json, additionalHeaders, resultTypes, content, null);
                // The response body has no use for an append, so it is released at once.
                if (res != null) {
                    Object[] os = {res};
                    SBUtils.freeAndNil(os);
                    res = (TElJsonEntity) os[0];
                }
            } finally {
                Object[] os = {additionalHeaders};
                SBUtils.freeAndNil(os);
                additionalHeaders = (TElStringList) os[0];
            }
        } finally {
            Object[] os = {json};
            SBUtils.freeAndNil(os);
            json = (TElJsonObject) os[0];
        }
    }

    /**
     * Ends an upload session by committing it to path. It fills fileObject when one is given,
     * otherwise a new TElDropboxDataStorageFile owned by the caller. The cursor is built exactly
     * as in the append call.
     */
    public final TElDropboxDataStorageFileSystemObject filesUploadSessionFinish(String sessionId, long currOffset,
                                                                                String path, TSBDropboxDataStorageWriteMode mode,
                                                                                String rev, boolean autoRename, Date clientModified,
                                                                                boolean mute, String contentType, TElStream
                                                                                        content,
                                                                                TElDropboxDataStorageFileSystemObject fileObject) {
        try {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "SessionID: " + sessionId);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "CurrOffset: " + SBStrUtils.intToStr(currOffset));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "Path: " + path);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "WriteMode: " + SBStrUtils.intToStr(mode.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "Rev: " + rev);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "AutoRename: " + SBUtils.sbBoolToStr(autoRename));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "ClientModified: " + SBDateUtils.dateTimeToString(clientModified));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "Mute: " + SBUtils.sbBoolToStr(mute));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                        "ContentType: " + contentType);
                if (content != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                            "Stream:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish", content);
                }
            }

            TElDropboxDataStorageFileSystemObject result;
            TElJsonObject json = new TElJsonObject();
            try {
                TElJsonObject cursor = new TElJsonObject();
                try {
                    cursor.setStringValue("session_id", sessionId);
                    cursor.setIntegerValue("offset", currOffset);

                    json.setObject("cursor", cursor);
                } finally {
                    Object[] os = {cursor};
                    SBUtils.freeAndNil(os);
                    cursor = (TElJsonObject) os[0];
                }

                TElJsonObject commit = new TElJsonObject();
                try {
                    commit.setStringValue("path", path);
                    // any other write mode ordinal leaves "mode" unset
                    switch (mode.fpcOrdinal()) {
                        case 1: {
                            commit.setStringValue("mode", "add");
                            break;
                        }
                        case 2: {
                            commit.setStringValue("mode", "overwrite");
                            break;
                        }
                        // Update mode sends an object tagged "update" that carries rev, not a
                        // plain string. So rev matters only for this ordinal.
                        case 3: {
                            TElJsonObject update = new TElJsonObject();
                            try {
                                update.setStringValue(".tag", "update");
                                update.setStringValue("update", rev);

                                commit.setObject("mode", update);
                            } finally {
                                Object[] os = {update};
                                SBUtils.freeAndNil(os);
                                update = (TElJsonObject) os[0];
                            }
                            break;
                        }
                    }

                    commit.setBooleanValue("autorename", autoRename);
                    commit.setBooleanValue("mute", mute);
                    // client_modified is sent only for a non-empty date. Otherwise the key is left
                    // out of the commit.
                    if (!SBDateUtils.isEmptyDateTime(clientModified)) {
                        commit.setStringValue("client_modified", SBDateUtils.dateTimeToISO8601Time(clientModified, false));
                    }

                    json.setObject("commit", commit);
                } finally {
                    Object[] os = {commit};
                    SBUtils.freeAndNil(os);
                    commit = (TElJsonObject) os[0];
                }

                TElStringList additionalHeaders = new TElStringList();
                try {
                    if (contentType != null && contentType.length() > 0) {
                        additionalHeaders.add("Content-Type:" + contentType);
                    }

                    int[] resultTypes = new int[1];
                    resultTypes[0] = 200;

                    TElJsonEntity res = performContentPost("https://content.dropboxapi.com/2/files/upload_session/finish",
                            json, additionalHeaders, resultTypes, content, null);
                    try {
                        // A null or non-object response is rejected with error 129060. This runs
                        // inside the try, so the response is still freed.
                        if (!(res instanceof TElJsonObject)) throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                        if (fileObject == null) {
                            result = new TElDropboxDataStorageFile(this);
                        } else {
                            result = fileObject;
                        }
                        // A parse failure frees the result only if this method created it. A
                        // caller-supplied fileObject is never freed here. In liberal mode it is
                        // returned, possibly only partly loaded.
                        try {
                            result.loadFromJSON((TElJsonObject)res);
                        } catch (Exception ex) {
                            if (fileObject == null) {
                                Object[] os = {result};
                                SBUtils.freeAndNil(os);
                                result = (TElDropboxDataStorageFileSystemObject) os[0];
                            }
                            // Outside liberal mode the exception propagates after that cleanup. In
                            // liberal mode it is only logged and the method returns whatever
                            // result holds.
                            if (!getLiberalMode()) throw ex;
                            TElDumper exceptionDumper = SBDumper.Dumper;
                            if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish", ex);
                            }
                        }
                    } finally {
                        Object[] os = {res};
                        SBUtils.freeAndNil(os);
                        res = (TElJsonEntity) os[0];
                    }
                } finally {
                    Object[] os = {additionalHeaders};
                    SBUtils.freeAndNil(os);
                    additionalHeaders = (TElStringList) os[0];
                }
            } finally {
                Object[] os = {json};
                SBUtils.freeAndNil(os);
                json = (TElJsonObject) os[0];
            }

            // The result is logged only after every temporary JSON object and header list has been
            // released.
            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
                // The null check covers a liberal-mode failure where a freshly created result was
                // freed.
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                            "Result Name: " + result.getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                            "Result PathDisplay: " + result.getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesUploadSessionFinish",
                            "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
