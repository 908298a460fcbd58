package obnorix.DAV.Client;
import support.ArrayHelper;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;

/**
 * A WebDAV client layered on FHTTPSWebDAVClient. Overloads that take a storage object forward its
 * full URL, and usually its locks, to the URL-based form. Operations that talk to the server raise
 * 178435 if FHTTPSWebDAVClient is unset.
 */
public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected String FBaseURL;
    protected String FLastListedURL;
    protected boolean FIncludeBackLinks;

    public final long getFileSize(TElWebDAVStorageObject file) {
        long result;
        result = getFileSize(file.getFullURL());
        return result;
    }

    public final void getSupportedProperties(TElWebDAVStorageObject file, TElWebDAVPropertyInfoList properties) {
        readSupportedProperties(file.getFullURL(), properties);
    }

    public final void list(String URL, TElWebDAVObjectList dest, TSBWebDAVDepth searchDepth) {
        list(URL, dest, searchDepth, true);
    }

    public final TElWebDAVLock lock(TElWebDAVStorageObject file, String owner, TSBWebDAVLockScope lockScope, TSBWebDAVDepth lockDepth, int timeout) {
        TElWebDAVLock result;
        // When the object advertises neither exclusive nor shared locking, no request is sent and
        // null is returned.
        result = (!file.getSupportsExclusiveLock() && !file.getSupportsSharedLock()) ? null : lock(file.getFullURL(), owner, lockScope, lockDepth, timeout);
        return result;
    }

    public final void moveObject(TElWebDAVStorageObject fromFile, TElWebDAVStorageObject toFile, boolean replace, TElWebDAVErrorList errors) {
        TElWebDAVLockList locks;
        // The source's locks are cloned so that merging in the target's locks leaves fromFile's
        // list unchanged. Both sets of tokens go with the move, and the clone is freed afterwards.
        locks = fromFile.getLocks().clone_2();
        locks.merge(toFile.getLocks());
        try
          {
            moveObject(fromFile.getFullURL(), toFile.getFullURL(), replace, locks, errors);
          }
        finally
          {
            Object[] lockRef = { locks };
            SBUtils.freeAndNil(lockRef);
            locks = (TElWebDAVLockList)(lockRef[0]);
          }
    }

    public final TElWebDAVPropertyInfo readProperty(TElWebDAVStorageObject file, String name) {
        TElWebDAVPropertyInfo result;
        result = readProperty(file.getFullURL(), name);
        return result;
    }

    public final void readSupportedProperties(TElWebDAVStorageObject file, TElWebDAVPropertyInfoList properties) {
        readSupportedProperties(file.getFullURL(), properties);
    }

    public final void removeProperty(TElWebDAVStorageObject file, TElWebDAVPropertyInfo property) {
        // The object's locks go with the request so the server can match them against any locks on
        // the resource.
        removeProperty(file.getFullURL(), property, file.getLocks());
    }

    public final void rename(TElWebDAVStorageObject sourceFile, String targetName, boolean overwrite) {
        rename(sourceFile.getFullURL(), targetName, overwrite, sourceFile.getLocks());
    }

    public final void setProperty(TElWebDAVStorageObject file, TElWebDAVPropertyInfo property) {
        setProperty(file.getFullURL(), property, file.getLocks());
    }

    public final void unlock(String URL, TElWebDAVLock lock, TElWebDAVErrorList errors) {
        int status;
        TElStream stream;
        TElWebDAVMultistatusResponse r;
        int i;
        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        stream = new TElMemoryStream();
        try
          {
            FHTTPSWebDAVClient.setOutputStream(stream);
            status = FHTTPSWebDAVClient.unlock(urlEncodeInt(URL), lock.toString());

            // handle server response
            stream.setPosition(0);
            // A 207 body is parsed into errors only when a list is given. Errors are collected
            // before the HTTP status check, so they reach the caller even if an exception follows.
            if ((status == 207) && (errors != null))
              {
                r = new TElWebDAVMultistatusResponse();
                r.loadFromStream(stream);
                try
                  {
                    for (i = 0; i <= r.getCount() - 1; i++)
                      errors.add(new TElWebDAVErrorResponse(r.getResponse(i)));
                  }
                finally
                  {
                    Object[] rRef = { r };
                    SBUtils.freeAndNil(rRef);
                    r = (TElWebDAVMultistatusResponse)(rRef[0]);
                  }
              }
            else
              {
                // lock successfully deleted, just release the lock
                // object
                if (status == 204)
                  {
                    lock.unlock();
                  }
              }

            // handle http error
            if (!(SBWebDAVClient.httpSuccess(status)))
              {
                throw new EElWebDAVClientError(178441, status, "HTTP error", status);
              }
          }
        finally
          {
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElMemoryStream)(stRef[0]);
          }
    }

    public final void upload(String sourceFile, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        String[] collURL = { "" };
        // The target is FBaseURL followed directly by the file-name part of sourceFile, with no
        // separator added. For example, "/dav/" and "a.txt" give "/dav/a.txt", so FBaseURL needs
        // its trailing slash.
        ArrayHelper.concat(FBaseURL, SBStrUtils.sbExtractFileName(sourceFile), collURL);
        upload(sourceFile, collURL[0], locks, errors);
    }

    public final void uploadDynamic(String targetURL, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadDynamic(targetURL, -1L, locks, errors);
    }

    public final void uploadFile(String filename, String targetURL, TSBFileTransferMode fileTransferMode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadFile(filename, targetURL, fileTransferMode, -1L, locks, errors);
    }

    public final void uploadStream(TElStream Stream, String targetURL, TSBFileTransferMode fileTransferMode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        uploadStream(Stream, targetURL, fileTransferMode, -1L, locks, errors);
    }

    public final void uploadVCard(String path, TElVCard vCard, TSBString outURL, TElWebDAVErrorList errors, TElWebDAVLockList locks) {
        TElStream st;
        st = new TElMemoryStream();
        try
          {
            vCard.saveToStream(st);
            // The stream is rewound so the upload reads the serialized card from its start.
            st.setPosition(0);
            uploadVCard(path, st, outURL, errors, locks);
          }
        finally
          {
            Object[] stRef = { st };
            SBUtils.freeAndNil(stRef);
            st = (TElMemoryStream)(stRef[0]);
          }
    }

    public final void createAddressBook(TElWebDAVStorageObject targetCollection, String collectionName, String displayName, String description) {
        // The language defaults to "en".
        createAddressBook(targetCollection, collectionName, displayName, description, "en");
    }

    public final void download(String sourceFile, TElStream stream, int len, long offset, TElWebDAVLockList locks) {
        int i;
        String ifStr;

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
          {
            SBWebDAVClient.tickCounter();
          }

        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        if (locks == null)
          {
            ifStr = SBStrUtils.EmptyString;
          }
        else
          {
            ifStr = locks.getToIfHeader();
          }

        // add Range header to the request if client wants the resume
        // feature
        if (offset > -1L)
          {
            if (len <= 0)
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("Range: bytes=") + SBStrUtils.intToStr(offset) + "-");
              }
            else
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("Range: bytes=") + SBStrUtils.intToStr(offset) + "-" + SBStrUtils.intToStr(offset + len - 1L));
              }
          }
        try
          {
            FHTTPSWebDAVClient.setOutputStream(stream);
            // An If header is sent only when the lock list yields a non-empty token string.
            if (!(SBStrUtils.stringIsEmpty(ifStr)))
              {
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(new String("If: ") + ifStr);
              }

            i = FHTTPSWebDAVClient.get(urlEncodeInt(sourceFile));

            // handle http error
            if (!(SBWebDAVClient.httpSuccess(i)))
              {
                throw new EElWebDAVClientError(178441, i, "HTTP error", i);
              }
          }
        finally
          {
            // This clears every custom header, including any the caller set earlier, so Range and
            // If never carry over to the next request.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] ifStrRef = { ifStr };
            SBUtils.releaseString(ifStrRef);
          }
    }

    public final void downloadFile(String sourceURL, String destPath, TSBFileTransferMode fileTransferMode, long resumeOffset) {
        TElCustomFileSystemAdapter fsAdapter;
        TElVFSOutputFileStream fileStream;
        TElStream stream;
        int i;
        fsAdapter = currentFSAdapter();
        fileStream = new TElVFSOutputFileStream();
        // mode 1 keeps an existing file and downloads nothing
        if ((fileTransferMode.fpcOrdinal() == 1) && (fsAdapter.fileExists(destPath)))
          {
            return;
          }

        // Any mode other than 2 or 3, or a missing file, creates the file with mode 4. Ordinal 0
        // and ordinal 1 with no existing file both end up here.
        if (((fileTransferMode.fpcOrdinal() != 2) && (fileTransferMode.fpcOrdinal() != 3)) || !(fsAdapter.fileExists(destPath)))
          {
            // create file in the filesystem
            i = fsAdapter.getFileStream(destPath, 4, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
          }
        else if (fileTransferMode.fpcOrdinal() == 2)
          {
            // Mode 2 reopens an existing file with mode 10 instead of creating it anew.
            i = fsAdapter.getFileStream(destPath, 10, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
          }
        else if (fileTransferMode.fpcOrdinal() == 3)
          {
            // resume: reopen the existing file and check the offset against its size
            i = fsAdapter.getFileStream(destPath, 10, TSBFileShareMode.ssmDenyWrite, fileStream);
            stream = fileStream.Stream;
            if (i != 0)
              {
                SBCustomFSAdapter.raiseVFSAdapterError(i, destPath);
              }
            // The resume offset may not exceed the bytes already on disk. For example, a 1000-byte
            // file with offset 1500 frees the stream and raises 178438, while -1 skips the check.
            if ((resumeOffset != -1L) && (fsAdapter.fileGetSize(stream) < resumeOffset))
              {
                Object[] stRef = { stream };
                SBUtils.freeAndNil(stRef);
                stream = (TElStream)(stRef[0]);
                throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int) (resumeOffset));
              }
          }
        else
          {
            return;
          }
        try
          {
            downloadStream(sourceURL, stream, fileTransferMode, resumeOffset);
          }
        finally
          {
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElStream)(stRef[0]);
          }
    }

    public final void list(String URL, TElWebDAVObjectList dest, TSBWebDAVDepth searchDepth, boolean writeURL) {
        TElStream stream;
        TElWebDAVMultistatusResponse response;
        TElWebDAVPropertyInfoList props;
        int responseCount;
        int i;
        TElWebDAVStorageObject obj;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("URL: ") + URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("Depth: ") + SBStrUtils.intToStr(searchDepth.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("SaveLastURL: ") + SBUtils.sbBoolToStr(writeURL));
        }

        if (FHTTPSWebDAVClient == null)
          {
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
          }
        stream = new TElMemoryStream();
        response = new TElWebDAVMultistatusResponse();
        props = new TElWebDAVPropertyInfoList();
        try
          {
            if (writeURL)
              {
                // The last listed URL is stored with a trailing slash before the request is sent,
                // so it changes even if the PROPFIND fails.
                FLastListedURL = SBWebDAVClient.addSlash(URL);
              }

            // generate the list of standard properties that we want to read for each node
            for (i = 0; i <= 9; i++)
              props.add(new TElWebDAVPropertyInfo("DAV:", SBWebDAVCommon.WebDAVStandardProperties[i], ""));

            // initiate the PROPFIND request to the remote end
            FHTTPSWebDAVClient.setOutputStream(stream);
            i = FHTTPSWebDAVClient.propFind(urlEncodeInt(URL), props, false, searchDepth);

            // make sure that HTTP response is okay
            if (!(SBWebDAVClient.httpSuccess(i)))
              {
                throw new EElWebDAVClientError(178441, i, "HTTP error", i);
              }

            // extract the response from the stream
            stream.setPosition(0);
            response.loadFromStream(stream);

            // let's start seeking for available nodes
            responseCount = response.getCount() - 1;
            for (i = 0; i <= responseCount; i++)
              {
                obj = new TElWebDAVStorageObject(this, URL);
                // Accepted objects are owned by dest. Objects that fail to parse, and back links
                // when FIncludeBackLinks is off, are freed here.
                if (obj.readFromXML(response.getResponse(i)))
                  {
                    if ((FIncludeBackLinks) || (!obj.getBackLink()))
                      {
                        dest.add(obj);
                      }
                    else
                      {
                        Object[] objRef = { obj };
                        SBUtils.freeAndNil(objRef);
                        obj = (TElWebDAVStorageObject)(objRef[0]);
                      }
                  }
                else
                  {
                    Object[] objRef = { obj };
                    SBUtils.freeAndNil(objRef);
                    obj = (TElWebDAVStorageObject)(objRef[0]);
                  }
              }

          }
        finally
          {
            Object[] stRef = { stream };
            SBUtils.freeAndNil(stRef);
            stream = (TElMemoryStream)(stRef[0]);
            Object[] responseRef = { response };
            SBUtils.freeAndNil(responseRef);
            response = (TElWebDAVMultistatusResponse)(responseRef[0]);
            Object[] propsRef = { props };
            SBUtils.freeAndNil(propsRef);
            props = (TElWebDAVPropertyInfoList)(propsRef[0]);
          }
        // Logging runs after the resources are freed and reports every entry in dest, including
        // any it held before this call.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (dest != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("Objects: ") + SBStrUtils.intToStr(dest.getCount()));

                for (i = 0; i <= dest.getCount() - 1; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("URL: ") + dest.getObject(i).getURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("FullURL: ") + dest.getObject(i).getFullURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("DisplayName: ") + dest.getObject(i).getDisplayName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("ParentURL: ") + dest.getObject(i).getParentURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", new String("CreationDate: ") + SBDateUtils.dateTimeToString(dest.getObject(i).getCreationDate()));
                }
            }
        }
    }

    public final void readAllProperties(TElWebDAVStorageObject sourceFile, TElWebDAVPropertyInfoList dest) {
        readAllProperties(sourceFile.getFullURL(), dest);
    }

    public final void readProperties(TElWebDAVStorageObject sourceFile, TElWebDAVPropertyInfoList dest) {
        readProperties(sourceFile.getFullURL(), dest);
    }

    public final void upload(String sourceFile, TElWebDAVStorageObject targetCollection, TElWebDAVErrorList errors) {
        // Uploading into a storage object requires a collection; otherwise 178433 is raised.
        if (!targetCollection.getCollection())
          {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
          }
        upload(sourceFile, targetCollection.getFullURL(), targetCollection.getLocks(), errors);
    }

    public final void uploadDynamic(TElWebDAVStorageObject targetCollection, long contentLength, TElWebDAVLockList urlLocks, TElWebDAVErrorList errors) {
        TElWebDAVLockList locks;
        // An explicit lock list replaces the collection's own locks rather than being merged with
        // them.
        locks = (urlLocks == null) ? targetCollection.getLocks() : urlLocks;
        uploadDynamic(targetCollection.getFullURL(), contentLength, locks, errors);
    }

    public final void uploadFile(String filename, String targetURL, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
        // Defaults to overwriting the target.
        uploadFile(filename, targetURL, TSBFileTransferMode.ftmOverwrite, -1L, locks, errors);
    }

    public final void createAddressBook(TElWebDAVStorageObject targetCollection, String collectionName, String displayName, String description, String language) {
        if (!targetCollection.getCollection())
          {
            throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
          }
        String[] collectionURL = { "" };
        // The collection name is appended without a separator, so the collection's full URL must
        // already end in a slash for the result to be a child URL.
        ArrayHelper.concat(targetCollection.getFullURL(), collectionName, collectionURL);
        createAddressBook(collectionURL[0], displayName, description, language, targetCollection.getLocks());
    }

    public final void download(TElWebDAVStorageObject sourceFile, String destPath, boolean overwrite) {
        // Downloading from a storage object requires a document; a collection raises 178434.
        if (sourceFile.getCollection())
          {
            throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
          }
        download(sourceFile.getFullURL(), destPath, overwrite);
    }

    public final void list(TElWebDAVObjectList dest) {
        String URL;
        // Listing with no URL repeats the last listed URL, or falls back to FBaseURL if nothing
        // has been listed yet.
        if (!(SBStrUtils.stringIsEmpty(FLastListedURL)))
          {
            URL = FLastListedURL;
          }
        else
          {
            URL = FBaseURL;
          }
        list(URL, dest);
    }
}
