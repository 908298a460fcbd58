package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElDropboxDataStorage extends TElCustomDataStorage {
    /**
     * These limits are static and not final, so changing one affects every instance.
     */
    static int listDocumentsMaxCount = 100;
    static int listMountableSharedFoldersMaxCount = 100;
    static int listSharedFilesMaxCount = 100;
    static int listSharedFoldersMaxCount = 100;

    protected boolean FLiberalMode;
    protected String FMetadataDirName;
    protected String FMetadataExtension;
    protected TSBDropboxMetadataLocation FMetadataLocation;
    protected TElOAuth2Client FOAuth;
    protected long FProxyProcessed;
    protected long FProxyTotal;
    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
    protected String FAccessToken;
    protected java.util.Date FAccessTokenExpiresAt;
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
    /**
     * Instructs SBDropboxDataStorage to fetch security metadata when listing.
     */
    protected boolean FPickMetadataOnList;
    protected boolean FHideMetadataObjects;
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Looks up by path, without media info, deleted entries or the explicit-shared-members flag.
     */
    public final TElDropboxDataStorageFileSystemObject acquireObject(String readOnly) {
        return acquireObject(readOnly, TSBDropboxDataStorageIdentifierType.ditPath, false, false, false);
    }

    public final TElDropboxDataStorageSharedFile acquireSharedFile(String readOnly) {
        return sharingGetFileMetadata(readOnly, TElSet.assign(0), null);
    }

    public final TElDropboxDataStorageSharedFolder acquireSharedFolder(String readOnly) {
        return sharingGetFolderMetadata(readOnly, TElSet.assign(new AlgorithmBitSet()), null);
    }

    public final TElDropboxDataStorageSharedLink acquireSharedLink(String readOnly) {
        return sharingGetSharedLinkMetadata(readOnly, "", "", null);
    }

    public final TElCustomDataStorageObject copyObject(String readOnly, String readOnly1, TElCustomDataStorageSecurityHandler securityHandler) {
        return copyObject(readOnly, readOnly1, false, false, securityHandler);
    }

    public final void copyObjects(TElStringList readOnly, TElStringList readOnly1, TSBString skipReason) {
        copyObjects(readOnly, readOnly1, false, false, skipReason);
    }

    /**
     * Creates a copy reference for the object at the given path.
     */
    public final String createCopyReference(String path) {
        TSBString readOnly = new TSBString();
        // Only the reference string is kept. The expiry date goes into a throwaway array and is
        // dropped.
        TElDropboxDataStorageFileSystemObject readOnly1 = filesCopyReferenceGet(path, readOnly, new java.util.Date[] {null});
        String readOnly2 = TSBString.assign(readOnly);
        // freeAndNil works on an array slot so it can clear the reference. The slot is read back
        // to pick up the nil.
        Object[] objArray = new Object[]{readOnly1};
        SBUtils.freeAndNil(objArray);
        readOnly1 = (TElDropboxDataStorageFileSystemObject)(objArray[0]);
        return readOnly2;
    }

    public final TElDropboxDataStorageFolder createFolder(String internalPath) throws ClassNotFoundException {
        // The cast throws if createObject returns something other than a folder.
        return (TElDropboxDataStorageFolder)(this.createObject(internalPath, true, false));
    }

    public final TElDropboxDataStorageFileSystemObject createObject(String internalPath) throws ClassNotFoundException {
        return createObject(internalPath, null);
    }

    public final TElStream createProxyStream(TElStream baseStream, long totalBytes, boolean uploadMode, TSBDataStorageProgressFunc progressFunc) {
        TElProxyStream result = null;
        VirtualClassMethodInvoker aux1 = null;
        // The callback is copied before being stored in FProxyCurrProgressFunc.
        aux1 = ProgressFuncCopier.copyProgressFunc(progressFunc);
        // Tracing only runs when a dumper exists and its level ordinal is non-zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (baseStream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateProxyStream", "BaseStream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateProxyStream", baseStream);
            }
            String[] concatTmp = new String[1];
            ArrayHelper.initStrings(concatTmp, 0);
            concatTmp[0] = "";
            ArrayHelper.concat("TotalBytes: ", SBStrUtils.intToStr(totalBytes), concatTmp);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateProxyStream", concatTmp[0]);
            concatTmp = new String[1];
            ArrayHelper.initStrings(concatTmp, 0);
            concatTmp[0] = "";
            ArrayHelper.concat("UploadMode: ", SBUtils.sbBoolToStr(uploadMode), concatTmp);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateProxyStream", concatTmp[0]);
        }

        result = new TElProxyStream(baseStream);
        // Downloads count progress as bytes are written into the stream, and uploads count it as
        // bytes are read from it.
        if (!uploadMode) {
            result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{DestructibleObject.class, long.class}));
        } else {
            result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class, long.class}));
        }
        // The progress counters and callback are per-storage fields. Each call resets them, so
        // only the most recent proxy stream reports correct progress.
        FProxyProcessed = 0L;
        FProxyTotal = totalBytes;
        aux1.fpcDeepCopy(FProxyCurrProgressFunc);
        return result;
    }

    public final String createSharedLink(String path) {
        return createSharedLink(path, TSBDropboxSharedObjectVisibility.sovPublic, "", SBDateUtils.emptyDateTime());
    }

    public final void deleteObject(String pathOrID) {
        // The object returned by the server is freed at once, and only the side effect of the
        // delete remains.
        Object[] objArray = new Object[]{filesDelete(pathOrID)};
        SBUtils.freeAndNil(objArray);
        TElDropboxDataStorageFileSystemObject readOnly = (TElDropboxDataStorageFileSystemObject)(objArray[0]);
    }

    public final void deleteObjectPermanently(String pathOrID) {
        // As with deleteObject, the returned object is freed at once.
        Object[] objArray = new Object[]{filesPermanentlyDelete(pathOrID)};
        SBUtils.freeAndNil(objArray);
        TElDropboxDataStorageFileSystemObject readOnly = (TElDropboxDataStorageFileSystemObject)(objArray[0]);
    }

    @Override
    public TElCustomDataStorageObject dsAcquireObject(DestructibleObject options) {
        TElCustomDataStorageObject result = null;
        TElDropboxAcquireParams specOpts = null;
        // Null options select the root folder. Any options that are not TElDropboxAcquireParams
        // raise error 129030.
        if (!(options == null)) {
            if (!(options instanceof TElDropboxAcquireParams)) {
                throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }
            specOpts = (TElDropboxAcquireParams)options;
            // Because of operator precedence, an empty identifier gives the root folder for any
            // identifier type, while "/" gives the root only when the identifier type has ordinal
            // 0.
            if ((SBStrUtils.stringIsEmpty(specOpts.getIdentifier()) || (specOpts.getIdentifierType().fpcOrdinal() == 0) && ((SBStrUtils.stringEquals(specOpts.getIdentifier(), "/"))))) {
                result = new TElDropboxDataStorageRootFolder(this);
            } else {
                result = filesGetMetadata(specOpts.getIdentifier(), specOpts.getIdentifierType(), specOpts.getIncludeMediaInfo(), specOpts.getIncludeDeleted(), specOpts.getIncludeHasExplicitSharedMembers(), null);
            }
        } else {
            result = new TElDropboxDataStorageRootFolder(this);
        }
        return result;
    }

    @Override
    public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject params, byte[][] metadata) {
        boolean result = false;
        TElDropboxDataStorageFile tobj = null;
        TElDropboxBaseParams options = null;

        // Metadata files are not used in embedded mode, so any request is an error.
        if (FEmbeddedMetadataMode) {
            throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
        }

        // obj may be null, meaning look up by params, or a file. Folders and other kinds are
        // rejected.
        if ((!(obj == null)) && (!(obj instanceof TElDropboxDataStorageFile))) {
            throw new EElDropboxDataStorageError(129067, "Invalid object kind");
        }

        result = true;
        if (obj == null) {
            // A null params also fails this check, so a null obj always needs
            // TElDropboxBaseParams.
            if (!(params instanceof TElDropboxBaseParams)) {
                throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }
            options = (TElDropboxBaseParams)params;
            // The lookup only runs for an identifier type with ordinal 0 and a non-empty
            // identifier. Otherwise the result is true and metadata is left unchanged.
            if ((options.getIdentifierType().fpcOrdinal() == 0)) {
                final String s = options.getIdentifier();
                if (((s != null)) && (s.length() > 0)) {
                    // The one-element array is copied into a local array and back around the call,
                    // so metadata must have at least one slot.
                    final int i = 1;
                    byte[][] metadataRef = new byte[i][];
                    ArrayHelper.initByteArrays(metadataRef, 0);
                    {
                        int lastIndex = i - 1;
                        if (lastIndex >= 0) {
                            do {
                                int argIdx = (lastIndex + 1 - 1);
                                metadataRef[argIdx] = metadata[argIdx];
                            } while (lastIndex-- > 0);
                        }
                    }
                    result = getObjectMetadata(options.getIdentifier(), metadataRef);
                    {
                        int lastIndex = i - 1;
                        if (lastIndex >= 0) {
                            do {
                                int argIdx = (lastIndex + 1 - 1);
                                metadata[argIdx] = metadataRef[argIdx];
                            } while (lastIndex-- > 0);
                        }
                    }
                }
            }
        } else {
            tobj = (TElDropboxDataStorageFile)obj;
            // Metadata is fetched lazily only for secured files whose cached bytes are empty. The
            // result is stored on the object, so later calls skip the request. In this branch the
            // result is always true, because the return value of getObjectMetadata is ignored.
            if (((tobj.FSecured))) {
                if (tobj.FSecMetadata == null || ((tobj.FSecMetadata == null) || (tobj.FSecMetadata.length == 0))) {
                    final String s = ((tobj.getPathLower()));
                    byte[][] fileMetadataRef = new byte[1][];
                    ArrayHelper.initByteArrays(fileMetadataRef, 0);
                    fileMetadataRef[0] = (tobj.FSecMetadata);
                    getObjectMetadata(s, fileMetadataRef);
                    (tobj.FSecMetadata) = fileMetadataRef[0];
                }
            }

            (metadata[0]) = (SBBufferUtils.cloneArray(tobj.FSecMetadata));
        }
        return result;
    }

    @Override
    public void dsList(DestructibleObject options, TElDataStorageObjectList objList) {
        TElDropboxListParams specOpts = null;
        TSBString listFolderCont = new TSBString();
        TSBBoolean hasMore = new TSBBoolean();
        TElDataStorageObjectList aux = null;

        String path = "";
        boolean incMediaInfo;
        boolean incDeleted;
        boolean incShared;
        boolean recursive;
        int cntLimit;
        // Every dsStartOperation call here is paired with the dsFinishOperation call after the
        // finally block.
        dsStartOperation(TSBDataStorageOperation.dsoList);

        // Retrieve the parameters structure
        if (!(options instanceof TElDropboxListParams)) {
            // Without list parameters, the root is listed non-recursively with no limit and no
            // optional fields.
            path = SBStrUtils.EmptyString;
            incMediaInfo = false;
            incShared = false;
            incDeleted = false;
            cntLimit = -1;
            recursive = false;
        } else {
            specOpts = (TElDropboxListParams)options;
            cntLimit = specOpts.getFileLimit();
            String identifier = specOpts.getIdentifier();

            {
                // The root folder is listed by an empty path
                if ((identifier.equals("/"))) {
                    path = SBStrUtils.EmptyString;
                } else {
                    path = identifier;
                }
            }
            incMediaInfo = specOpts.getIncludeMediaInfo();
            incDeleted = specOpts.getIncludeDeleted();
            incShared = specOpts.getIncludeHasExplicitSharedMembers();
            recursive = specOpts.getRecursive();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("FileLimit: ", SBStrUtils.intToStr(cntLimit), logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("Path: ", path, logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("IncludeMediaInfo: ", SBUtils.sbBoolToStr(incMediaInfo), logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("IncludeDeleted: ", SBUtils.sbBoolToStr(incDeleted), logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("IncludeHasExplicitSharedMembers: ", SBUtils.sbBoolToStr(incShared), logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            logLine = new String[1];
            ArrayHelper.initStrings(logLine, 0);
            logLine[0] = "";
            ArrayHelper.concat("Recursive: ", SBUtils.sbBoolToStr(recursive), logLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
        }
        // The continuation token and hasMore are reset so the loop never resumes a token left over
        // from an earlier call.
        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(listFolderCont);
        TSBBoolean.assign(false).fpcDeepCopy(hasMore);
        // The list is cleared first, so it returns only this listing's entries and not whatever
        // the caller passed in.
        objList.clear();
        // aux only holds entries from the metadata folder. It is always freed in the finally block
        // and never handed to the caller.
        aux = new TElDataStorageObjectList();

        try {
            // Get the first batch of entries.
            filesListFolder(path, recursive, incMediaInfo, incDeleted, incShared, objList, listFolderCont, hasMore);

            // Poll until all requested entities are collected.
            while ((TSBBoolean.and(hasMore, (cntLimit == -1 || objList.getCount() < cntLimit)))) {
                // The token is passed as a separate value because listFolderCont is also the
                // output slot that receives the next token.
                filesListFolderContinue(TSBString.assign(listFolderCont), objList, listFolderCont, hasMore);
            }

            if (!getPassthroughMode() && !FEmbeddedMetadataMode) {
                // Unsigned check that the metadata location ordinal is 1 or 2
                if ((((FMetadataLocation.fpcOrdinal() - 1) ^ 0x80000000) < ((int)(2 ^ 0x80000000))) && FPickMetadataOnList) {
                    // The metadata folder is always listed non-recursively and without media or
                    // sharing flags, but deleted entries follow the caller's setting. All of its
                    // pages are drained regardless of cntLimit.
                    path = constructMetadataFolder(path);
                    TSBBoolean.assign(false).fpcDeepCopy(hasMore);
                    TSBString.assign("").fpcDeepCopy(listFolderCont);
                    filesListFolder(path, false, false, incDeleted, false, aux, listFolderCont, hasMore);
                    // Poll until all requested entities are collected.
                    while ((TSBBoolean.assign(hasMore))) {
                        filesListFolderContinue(TSBString.assign(listFolderCont), aux, listFolderCont, hasMore);
                    }
                }

                // Fill metadata information
                combineObjectsWithMetadata(objList, aux);
            }

        } finally {
            Object[] objArray = new Object[]{aux};
            SBUtils.freeAndNil(objArray);
            aux = (TElDataStorageObjectList)(objArray[0]);
        }

        dsFinishOperation(TSBDataStorageOperation.dsoList);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", "ObjList:");
            // The result is logged after the operation finishes, so the entries include any
            // metadata merged into them.
            for (int i = 0, count = objList.getCount(); i < count; i++) {
                String[] logLine = new String[1];
                ArrayHelper.initStrings(logLine, 0);
                logLine[0] = "";
                ArrayHelper.concat("Name: ", objList.getObject(i).getName(), logLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
                logLine = new String[1];
                ArrayHelper.initStrings(logLine, 0);
                logLine[0] = "";
                ArrayHelper.concat("Secured: ", SBUtils.sbBoolToStr(objList.getObject(i).getSecured()), logLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
                logLine = new String[1];
                ArrayHelper.initStrings(logLine, 0);
                logLine[0] = "";
                ArrayHelper.concat("RawSize: ", SBStrUtils.intToStr(objList.getObject(i).getRawSize()), logLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSList", logLine[0]);
            }
        }
    }
}
