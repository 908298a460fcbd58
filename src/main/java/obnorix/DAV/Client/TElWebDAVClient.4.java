package obnorix.DAV.Client;

import support.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;

public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;

    public final void changeProperties(TElWebDAVStorageObject storageObject, TElWebDAVPropertyInfoList setProperties, TElWebDAVPropertyInfoList removeProperties) {
        // The object's own locks are sent so that a locked resource can be modified.
        changeProperties(storageObject.getFullURL(), setProperties, removeProperties, storageObject.getLocks());
    }

    public final void copyObject(TElWebDAVStorageObject source, TElWebDAVStorageObject destination, boolean overwrite, TElWebDAVErrorList errorList) {
        // The destination's locks are sent because the copy writes to, and may overwrite, the
        // destination.
        copyObject(source.getFullURL(), destination.getFullURL(), overwrite, destination.getLocks(), errorList);
    }

    public final void createAddressBook(String url, String displayName, String description, TElWebDAVLockList lockList) {
        // The language defaults to "en".
        createAddressBook(url, displayName, description, "en", lockList);
    }

    public final void createCollection(TElWebDAVStorageObject storageObject, String key) {
        // Only a collection can hold a child. The new collection's URL is the parent's full URL
        // followed directly by key, with no separator added.
        if (!storageObject.getCollection())
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");

        String[] s = new String[1];
        ArrayHelper.initArray(s, 0);
        s[0] = "";
        ArrayHelper.concat(storageObject.getFullURL(), key, s);
        createCollection(s[0], storageObject.getLocks());
    }

    public final void deleteObject(TElWebDAVStorageObject storageObject, TElWebDAVErrorList errorList) {
        deleteObject(storageObject.getFullURL(), storageObject.getLocks(), errorList);
    }

    public final void download(String url, TElStream target, int storestoreMode, long resumePosition) {
        download(url, target, storestoreMode, resumePosition, null);
    }

    public final void downloadDynamic(TElWebDAVStorageObject storageObject, TElWebDAVLockList lockList) {
        // An explicit lock list takes the place of the object's own locks.
        if (lockList == null)
            downloadDynamic(storageObject.getFullURL(), storageObject.getLocks());
        else
            downloadDynamic(storageObject.getFullURL(), lockList);
    }

    public final void downloadFile(String url, String path, TSBFileTransferMode mode) {
        downloadFile(url, path, mode, -1);
    }

    public final void downloadStream(String url, TElStream destStream, TSBFileTransferMode mode, long increment) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        long size = 0;
        long offset = 0;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        // Ordinal 2 writes after the data already in the target stream.
        if (mode.fpcOrdinal() == 2)
            destStream.seek(0, obnorix.Base.TSBSeekOrigin.soFromEnd);
        else if (mode.fpcOrdinal() == 3) {
            size = getFileSize(url);
            if (size == -1) {
                throw new EElWebDAVClientError(178437, "Can not read file size");
            }

            if (increment == -1)
                offset = obnorix.Base.SBStreams.streamSize(destStream);
            else
                offset = increment;

            // The offset may not exceed the local data already held. If it did, bytes between the
            // end of the stream and the offset would never be written.
            if (destStream.getLength() < offset) {
                throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) offset);
            }

            if (increment != -1)
                destStream.seek(increment, obnorix.Base.TSBSeekOrigin.soFromBeginning);
            else
                destStream.seek(0, obnorix.Base.TSBSeekOrigin.soFromEnd);
        }

        // The response body is written straight into destStream at the position set above.
        FHTTPSWebDAVClient.setOutputStream(destStream);

        // When resuming, request only the remaining part of the remote file
        if ((mode.fpcOrdinal() == 3) && (offset > 0)) {
            TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
            String[] s = new String[1];
            ArrayHelper.initArray(s, 0);
            s[0] = "";
            {
                // For example, an offset of 400 with a 1000-byte remote file gives "Range:
                // bytes=400-999".
                String[] vararr = {"Range: bytes=", SBStrUtils.intToStr(offset), "-", SBStrUtils.intToStr(size - 1)};
                ArrayHelper.concatAll(s, vararr);
            }

            customHeaders.add(s[0]);
        }

        int code;
        try {
            code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
        } finally {
            // This clears the whole custom header list, not only the Range line, whether the
            // request succeeds or fails.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
        }
        if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
        }
    }

    public final void removeProperty(String url, TElWebDAVPropertyInfo prop, TElWebDAVLockList lockList) {
        String locks;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        // Without a lock list the request carries an empty If value.
        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        TElMemoryStream response = new TElMemoryStream();
        TElWebDAVPropertyInfoList remove = new TElWebDAVPropertyInfoList();
        try {
            remove.add(prop);
            FHTTPSWebDAVClient.setOutputStream(response);
            // A null set list with a one-item remove list makes this PROPPATCH a removal only.
            int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), null, remove, locks);

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

        } finally {
            {
                // The variable is passed through a one-element array so that freeAndNil can reset
                // it, and the result is copied back.
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {remove};
                remove = null;
                SBUtils.freeAndNil(v);
                remove = (TElWebDAVPropertyInfoList) v[0];
            }
        }
    }

    public final void rename(String url, String newName, boolean symlink, TElWebDAVLockList lockList) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        // Without symlink, only the DAV:displayname property changes and the URL stays the same.
        // With symlink, the resource is moved to newName under the same parent.
        if (symlink == false) {
            TElWebDAVPropertyInfo prop = new TElWebDAVPropertyInfo("DAV:", "displayname", newName);
            setProperty(url, prop, lockList);

        } else {
            try {
                String parent = SBWebDAVCommon.urlExtractParent(url);
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = "";
                ArrayHelper.concat(parent, newName, s);

                // Overwrite is false, so an existing target with the new name is not replaced.
                moveObject(url, s[0], false, lockList, null);
            } catch (EElWebDAVClientError e) {
                // An error with code 403 is ignored; every other client error propagates.
                if (e.getErrorCode() != 403) {
                    throw e;
                }
            }
        }
    }

    public final void setProperty(String url, TElWebDAVPropertyInfo prop, TElWebDAVLockList lockList) {
        String locks;

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        TElMemoryStream response = new TElMemoryStream();
        TElWebDAVPropertyInfoList set = new TElWebDAVPropertyInfoList();
        try {
            set.add(prop);
            FHTTPSWebDAVClient.setOutputStream(response);
            // A null remove list makes this PROPPATCH set the single property only.
            int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), set, null, locks);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);
        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {set};
                set = null;
                SBUtils.freeAndNil(v);
                set = (TElWebDAVPropertyInfoList) v[0];
            }
        }
    }

    public final void unlock(String url, TElWebDAVLock lock) {
        unlock(url, lock, null);
    }

    public final void upload(String localPath, String url, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        String locks;

        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }
        TElFileStream file = new TElFileStream(localPath, "r", false);
        TElMemoryStream response = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), file, false, locks);

            // The response stream is rewound so that the multistatus parser reads from the start.
            response.setPosition(0);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code)) {
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);
            }

            // A 207 multistatus body lists the results for each resource. Each response is
            // appended to errorList, and the body is parsed only when a list is given.
            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                Object[] v = {file};
                file = null;
                SBUtils.freeAndNil(v);
                file = (TElFileStream) v[0];
            }
        }
    }

    public final void uploadDynamic(String url, long contentLength, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        String locks;
        if (lockList == null) {
            locks = SBStrUtils.EmptyString;
        } else {
            locks = lockList.getToIfHeader();
        }

        TElMemoryStream response = new TElMemoryStream();
        try {
            // This put overload takes no lock argument, so the lock tokens are sent as an explicit
            // If header. An empty lock string adds no header.
            if (!SBStrUtils.stringIsEmpty(locks)) {
                TElStringList customHeaders = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = "";
                ArrayHelper.concat("If: ", locks, s);

                customHeaders.add(s[0]);
            }

            FHTTPSWebDAVClient.setOutputStream(response);
            // The caller's data supplier is passed to the HTTP client for the duration of the PUT.
            // It is replaced by an empty event afterwards.
            FHTTPSWebDAVClient.setOnDynamicDataNeeded(getOnDynamicDataNeeded());

            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), contentLength);
            FHTTPSWebDAVClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent());

            response.setPosition(0);

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }
        } finally {
            // This removes any If header added above, together with every other custom header.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            {
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = locks;
                SBUtils.releaseString(s);
                locks = s[0];
            }
        }
    }

    public final void uploadFile(String sourceFileName, String url, TSBFileTransferMode mode, long increment, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        String destFile = sourceFileName;

        TElVFSOutputFileStream out2;
        out2 = new TElVFSOutputFileStream();
        int code;
        // The file is opened with access value 1 and with writes by others denied during the
        // upload. A nonzero result raises a file-system adapter error.
        code = adapter.getFileStream(destFile, 1,
                obnorix.Base.TSBFileShareMode.ssmDenyWrite, out2);
        TElStream fileStream = out2.Stream;

        if (code != 0) {
            obnorix.Base.SBCustomFSAdapter.raiseVFSAdapterError(code, destFile);
        }

        try {
            // The stream opened here is always freed, even if the upload fails.
            uploadStream(fileStream, url, mode, increment, lockList, errorList);
        } finally {
            {
                Object[] v = {fileStream};
                fileStream = null;
                SBUtils.freeAndNil(v);
                fileStream = (TElStream) v[0];
            }
        }
    }

    public final void uploadStream(TElStream localData, String url, TSBFileTransferMode mode, long increment, TElWebDAVLockList lockList, TElWebDAVErrorList errorList) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            obnorix.DAV.Client.SBWebDAVClient.tickCounter();
        }

        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        String locks;
        if (lockList == null) {
            locks = "";
        } else {
            locks = lockList.getToIfHeader();
        }

        long remoteSize = 0;
        long offset = 0;
        boolean needsUpload = true;

        // The remote file's size decides whether to upload at all and from which offset
        if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3)) {
            try {
                remoteSize = getFileSize(url);
            } catch (Exception e) {
                // A failed size query either propagates, as the default handler decides, or counts
                // as an unknown size. With an unknown size the data is uploaded from the current
                // position.
                if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
                remoteSize = -1;
            }

            if (remoteSize != -1) {
                // Ordinal 1 skips the upload whenever the remote file exists. Ordinal 2 appends
                // after the remote data. Ordinal 3 resumes from the given offset, or from the
                // remote size when increment is -1.
                if (mode.fpcOrdinal() == 1) {
                    offset = 0;
                    needsUpload = false;
                } else if (mode.fpcOrdinal() == 2) {
                    offset = remoteSize;
                    needsUpload = true;
                } else if (mode.fpcOrdinal() == 3) {
                    // The upload is skipped when the remote file is already at least as long as
                    // the local data. This size comparison is the only completeness check; the
                    // content is never compared.
                    needsUpload = (localData.getLength() <= remoteSize) ? false : true;

                    if (increment == -1)
                        offset = remoteSize;
                    else
                        offset = increment;

                    // The offset must not go past what the server already holds. Otherwise a gap
                    // would be left in the remote file.
                    if (remoteSize < offset) {
                        throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) offset);
                    }

                    // The local stream is moved to the offset so that only the missing tail is
                    // sent. At offset 0 the caller's current position is kept.
                    if (offset != 0)
                        localData.setPosition(offset);
                } else
                    needsUpload = true;
            } else
                needsUpload = true;
        }

        if (!needsUpload)
            return;

        if (offset > 0) {
            if (mode.fpcOrdinal() == 2) {
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
                // In append mode the whole local stream is sent after the remote data. For
                // example, with 300 local bytes and a remote size of 400, the range is 400 to 699.
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(obnorix.Base.SBStreams.streamSize(localData) + offset - 1);
            } else if (mode.fpcOrdinal() == 3) {
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
                // Here position equals offset, so the range always ends at the last local byte.
                // For example, with 1000 local bytes and an offset of 400, the range is 400 to
                // 999.
                FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(offset + obnorix.Base.SBStreams.streamSize(localData) - localData.getPosition() - 1);
            }
        }


        TElMemoryStream response = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(response);
            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), localData, false, locks);

            response.setPosition(0);
            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                try {
                    mr.loadFromStream(response);
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }

            // The range settings stay on the shared HTTP client between calls. They are reset here
            // so that later requests are not sent as partial content.
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeFullSize(-1);
        }
    }

    public final void uploadVCard(String url, TElStream localData, TSBString etag, TElWebDAVErrorList errorList, TElWebDAVLockList lockList) {
        if (FHTTPSWebDAVClient == null) {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        }

        TElMemoryStream response = new TElMemoryStream();
        String locks = "";
        try {
            if (lockList != null) {
                locks = lockList.getToIfHeader();
            }
            FHTTPSWebDAVClient.setOutputStream(response);
            FHTTPSWebDAVClient.getRequestParameters().setContentType("text/vcard");

            // With no known ETag, If-None-Match "*" makes the PUT create only, so an existing card
            // is not overwritten. With an ETag, If-Match makes the PUT replace only that version
            // of the card.
            if ((etag.value == null) || (etag.value.length() == 0))
                FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch("*");
            else
                FHTTPSWebDAVClient.getRequestParameters().setIfMatch(TSBString.assign(etag));

            int code = FHTTPSWebDAVClient.put(urlEncodeInt(url), localData, false, locks);

            response.setPosition(0);

            // Unlike the other uploads, a 207 body is collected into errorList before the status
            // check. So entries are gathered even when the request then fails.
            if ((code == 207) && (errorList != null)) {
                TElWebDAVMultistatusResponse mr = new TElWebDAVMultistatusResponse();
                mr.loadFromStream(response);
                try {
                    int tmpIndex;
                    int stop;
                    tmpIndex = -1;
                    stop = mr.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            tmpIndex++;
                            errorList.add(new TElWebDAVErrorResponse(mr.getResponse(tmpIndex)));
                        } while (stop > tmpIndex);
                    }
                } finally {
                    {
                        Object[] v = {mr};
                        mr = null;
                        SBUtils.freeAndNil(v);
                        mr = (TElWebDAVMultistatusResponse) v[0];
                    }
                }
            }

            if (!obnorix.DAV.Client.SBWebDAVClient.httpSuccess(code))
                throw new EElWebDAVClientError(178441, code, "HTTP error", code);

            TElHTTPSClient h = FHTTPSWebDAVClient;
            // After success, etag is overwritten with the ETag header of the response. This lets
            // the next call use it as the If-Match value.
            TSBString.assign(h.getHeaderByName(h.getResponseHeaders(), "ETag")).fpcDeepCopy(etag);
        } finally {
            {
                Object[] v = {response};
                response = null;
                SBUtils.freeAndNil(v);
                response = (TElMemoryStream) v[0];
            }
            // The conditional headers and the content type live on the shared HTTP client. They
            // are cleared so that they do not apply to later requests.
            FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
            FHTTPSWebDAVClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
            FHTTPSWebDAVClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            {
                String[] s = new String[1];
                ArrayHelper.initArray(s, 0);
                s[0] = locks;
                SBUtils.releaseString(s);
                locks = s[0];
            }
        }
    }

}
