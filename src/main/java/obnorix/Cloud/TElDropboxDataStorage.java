package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.SetBits;
import app.crypto.support.StrConcat;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import java.net.HttpURLConnection;
import java.util.Date;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import app.crypto.support.StringHelper;
import app.crypto.support.FpcHelper;
import obnorix.SSL.Client.EElSocketClientConnectionLostError;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;

/**
 * Storage backed by Dropbox. Whole-object copy and ranged reads are supported, but block writes
 * always fail. Unless passthrough or embedded metadata mode is on, security metadata lives in a
 * separate file whose path constructMetadataPath derives from the object's path.
 *
 *  Dropbox storage class.
 *
 * The class implementing the client functionality targeting Dropbox.
 *
 * Dropbox cloud storage
 * &lt;p&gt;Is used to access the DropBox storage
 *
 * Client for Dropbox API calls. Each method sends one JSON POST and writes its results into the
 * caller-supplied holder objects.
 *
 * Data storage bound to the Dropbox API. It keeps the OAuth token, account space figures and
 * upload tuning, and sends requests through a caller-supplied HTTPS client.
 *
 * Dropbox storage: creates, deletes and batch-deletes files and folders through the Dropbox HTTP API,
 * with debug dumping of inputs and results.
 *
 * Dropbox data storage: retrieving file previews and thumbnails, including request building,
 * response parsing and debug tracing.
 *
 * Dropbox-backed storage whose calls build JSON arguments and post them with performContentPost to
 * the content.dropboxapi.com endpoints. Temporaries are released in nested finally blocks.
 *
 * Data storage backed by Dropbox over HTTPS. All requests share FHttpClient. FSpaceUsed,
 * FSpaceAllocated and FSpaceUsedByTeam hold the last values fetched by refreshSpaceUsage.
 *
 * Data storage backed by Dropbox. Sharing operations post JSON bodies to the Dropbox API v2
 * endpoints.
 *
 * Wraps the Dropbox sharing endpoints. Each method builds a JSON argument object, posts it,
 * requires a JSON object in reply and loads that reply into a TElDropboxDataStorageSharedLink.
 * Temporary JSON objects are freed in finally blocks on every path.
 *
 * Dropbox sharing operations that build a JSON request, post it and log the outcome.
 *
 * Data storage that reaches Dropbox through an HTTPS client. It authorizes with OAuth2 and keeps
 * the access token and its expiry between calls.
 */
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
    /**
     * Byte counters for the proxied transfer currently in progress. FProxyTotal uses -1 for "not
     * yet known".
     */
    protected long FProxyTotal;
    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
    protected String FAccessToken;
    protected java.util.Date FAccessTokenExpiresAt;
    protected TElDropboxAccountInfo FAccountInfo;
    protected String FClientID;
    protected String FClientSecret;
	/**
	 * HTTPS client whose response headers extractAPIResult reads.
	 */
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

   @Override
   public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject object, DestructibleObject params, byte[] secMetadata, boolean preserveMetadata, TSBDataStorageProgressFunc progressFunc) {
      DropboxDataStorageDsRawCopyObjectVars vars = new DropboxDataStorageDsRawCopyObjectVars();
      String sourcePath = "";
      String destPath = "";
      String copyRef = "";
      boolean autoRename = false;
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      boolean allowSharedFolder = false;
      TElCustomDataStorageObject result = null;
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", "SecMetadata:");
         SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
         TElDumper preserveDumper = SBDumper.Dumper;
         TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
         String objectId = this.getInternalObjectID();
         String[] preserveText = new String[1];
         ArrayHelper.clearString(preserveText, 0);
         preserveText[0] = "";
         ArrayHelper.concatInto("PreserveMetadata: ", SBUtils.sbBoolToStr(preserveMetadata), preserveText);
         preserveDumper.writeString(level, objectId, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", preserveText[0]);
      }

      // In embedded metadata mode, non-empty metadata is rejected before the copy operation is
      // started. Null or empty metadata is let through.
      if (this.FEmbeddedMetadataMode && secMetadata != null && secMetadata.length > 0) {
         throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
      } else {
         this.dsStartOperation(TSBDataStorageOperation.dsoCopy);
         // Without copy params the source must be a Dropbox file or folder. The destination is
         // then picked from free names next to the source.
         if (!(params instanceof TElDropboxObjectCopyParams)) {
            if (!(object instanceof TElDropboxDataStorageFileSystemObject)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            TElDropboxDataStorageFileSystemObject source;
            if (object instanceof TElDropboxDataStorageFile) {
               source = (TElDropboxDataStorageFile)object;
            } else {
               if (!(object instanceof TElDropboxDataStorageFolder)) {
                  throw new EElDropboxDataStorageError(129067, "Invalid object kind");
               }

               source = (TElDropboxDataStorageFolder)object;
            }

            sourcePath = source.getPathLower();
            int attempt = 0;
            boolean nameFound = false;

            // Try candidate names until one is not taken yet
            do {
               // The attempt counter rises by one for each name that is already taken, so each
               // pass asks getNextKeyName for a different candidate. The loop ends only when
               // objectExists reports a name as free.
               destPath = getNextKeyName(vars, sourcePath, attempt);
               if (!this.objectExists(destPath)) {
                  nameFound = true;
               } else {
                  ++attempt;
               }
            } while(!nameFound);

            // These stay empty or false, so the default path always ends in a plain filesCopy from
            // the source path.
            copyRef = "";
            autoRename = false;
            allowSharedFolder = false;
         } else {
            TElDropboxObjectCopyParams copyParams = (TElDropboxObjectCopyParams)params;
            sourcePath = copyParams.getIdentifier();
            destPath = copyParams.getDestPath();
            copyRef = copyParams.getCopyRef();
            allowSharedFolder = copyParams.getAllowSharedFolder();
            autoRename = copyParams.getAutoRename();
         }

         TElDumper pathsDumper = SBDumper.Dumper;
         if (pathsDumper != null && pathsDumper.getLevel().fpcOrdinal() != 0) {
            String[] sourceText = new String[1];
            ArrayHelper.clearString(sourceText, 0);
            sourceText[0] = "";
            ArrayHelper.concatInto("SourcePath: ", sourcePath, sourceText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", sourceText[0]);
            String[] destText = new String[1];
            ArrayHelper.clearString(destText, 0);
            destText[0] = "";
            ArrayHelper.concatInto("DestPath: ", destPath, destText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", destText[0]);
            String[] copyRefText = new String[1];
            ArrayHelper.clearString(copyRefText, 0);
            copyRefText[0] = "";
            ArrayHelper.concatInto("CopyRef: ", copyRef, copyRefText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", copyRefText[0]);
            String[] sharedText = new String[1];
            ArrayHelper.clearString(sharedText, 0);
            sharedText[0] = "";
            ArrayHelper.concatInto("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), sharedText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", sharedText[0]);
            String[] renameText = new String[1];
            ArrayHelper.clearString(renameText, 0);
            renameText[0] = "";
            ArrayHelper.concatInto("AutoRename: ", SBUtils.sbBoolToStr(autoRename), renameText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", renameText[0]);
         }

         // An empty source path here means the copy works only from a copy reference. Then there
         // is no source metadata file to carry over, so preserving metadata in metadata-file mode
         // fails with 129059.
         if ((sourcePath == null || sourcePath.length() == 0) && !this.getPassthroughMode() && !this.FEmbeddedMetadataMode && preserveMetadata) {
            throw new EElDropboxDataStorageError(129059, "Cannot preserve metadata on copy by reference");
         } else {
            // A non-empty copy reference takes priority. The source path is then not used for the
            // copy itself.
            if (copyRef == null || copyRef.length() == 0) {
               result = this.filesCopy(sourcePath, destPath, allowSharedFolder, autoRename);
            } else {
               result = this.filesCopyReferenceSave(copyRef, destPath);
            }

            // Metadata files are only touched when neither passthrough nor embedded mode is on.
            if (!this.getPassthroughMode() && !this.FEmbeddedMetadataMode) {
               String metadataPath = this.constructMetadataPath(destPath);
               // Without preservation, the caller's metadata is written for the new object. Null
               // or empty metadata makes dsSetSecMetadata delete any metadata file at the
               // destination.
               if (!preserveMetadata) {
                  this.dsSetSecMetadata(secMetadata, result, (DestructibleObject)null);
               } else {
                  // With preservation, the source's metadata file is copied to the destination's
                  // metadata path. The object returned for that copy is freed at once.
                  Object[] metadataCopy = {this.filesCopy(this.constructMetadataPath(sourcePath), metadataPath, false, false)};
                  SBUtils.freeAndNil(metadataCopy);
               }
            }

            TElDumper resultDumper = SBDumper.Dumper;
            // The result is only logged when the copy call returned an object.
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
               String[] nameText = new String[1];
               ArrayHelper.clearString(nameText, 0);
               nameText[0] = "";
               ArrayHelper.concatInto("Result Name: ", result.getName(), nameText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", nameText[0]);
               String[] securedText = new String[1];
               ArrayHelper.clearString(securedText, 0);
               securedText[0] = "";
               ArrayHelper.concatInto("Result Secured: ", SBUtils.sbBoolToStr(result.getSecured()), securedText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", securedText[0]);
               String[] rawSizeText = new String[1];
               ArrayHelper.clearString(rawSizeText, 0);
               rawSizeText[0] = "";
               ArrayHelper.concatInto("Result RawSize: ", SBStrUtils.intToStr(result.getRawSize()), rawSizeText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", rawSizeText[0]);
            }

            return result;
         }
      }
   }

   @Override
   public void dsRawReadBlock(long offset, long size, TElStream stream, long[] readSize, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
      try {
         TElDropboxDataStorageFileSystemObject downloaded = null;
         boolean reportOperationProgress = true;
         TElStream targetStream = stream;
         TSBString path = new TSBString();
         TSBDataStorageProgressFunc progress = ProgressFuncCopier.copyProgressFunc(progressFunc);
         TSBDropboxDataStorageIdentifierType pathType = TSBDropboxDataStorageIdentifierType.ditPath;
         TElDumper dumper = SBDumper.Dumper;
         if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] offsetText = new String[1];
            ArrayHelper.clearString(offsetText, 0);
            offsetText[0] = "";
            ArrayHelper.concatInto("Offset: ", SBStrUtils.intToStr(offset), offsetText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", offsetText[0]);
            String[] sizeText = new String[1];
            ArrayHelper.clearString(sizeText, 0);
            sizeText[0] = "";
            ArrayHelper.concatInto("Size: ", SBStrUtils.intToStr(size), sizeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", sizeText[0]);
            if (stream != null) {
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", "Stream:");
               SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", stream);
            }
         }

         SBUtils.emptyArray();
         TElDropboxObjectReadParams readParams = (TElDropboxObjectReadParams)params;
         // Without read params the object must be a Dropbox file. Its path is then taken from
         // getMostAppropriatePath.
         if (readParams == null) {
            if (!(object instanceof TElDropboxDataStorageFile)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            TElDropboxDataStorageFile file = (TElDropboxDataStorageFile)object;
            TSBDropboxDataStorageIdentifierType[] pathTypes = new TSBDropboxDataStorageIdentifierType[1];
            ArrayHelper.setElement(pathTypes, 0, pathType);
            pathTypes[0] = pathType;
            // If the file yields no usable path, the read fails with 129030 before any download
            // starts.
            if (!file.getMostAppropriatePath(true, true, true, path, pathTypes)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            reportOperationProgress = true;
         } else {
            TSBString.assign(readParams.getIdentifier()).fpcDeepCopy(path);
            reportOperationProgress = readParams.getReportOperationProgress();
         }

         TElDumper pathDumper = SBDumper.Dumper;
         if (pathDumper != null && pathDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectId = this.getInternalObjectID();
            TSBString pathText = new TSBString();
            logDumper.writeString(level, objectId, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", StringConcatHelper.concatTo("Path: ", path, pathText, pathText));
            String[] progressText = new String[1];
            ArrayHelper.clearString(progressText, 0);
            progressText[0] = "";
            ArrayHelper.concatInto("ReportProgress: ", SBUtils.sbBoolToStr(reportOperationProgress), progressText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", progressText[0]);
         }

         // Progress is reported through a proxy stream of the requested size that wraps the
         // caller's stream. Without reporting, the download writes straight into the caller's
         // stream.
         if (reportOperationProgress) {
            this.dsStartOperation(TSBDataStorageOperation.dsoRead);
            targetStream = this.createProxyStream(stream, size, false, progress);
         }

         try {
            String pathString = TSBString.assign(path);
            TElDropboxDataStorageFileSystemObject target = (TElDropboxDataStorageFileSystemObject)object;
            downloaded = this.filesDownload(pathString, offset, size, targetStream, target);
            // With no object passed in, nothing outside keeps the object returned by
            // filesDownload, so it is freed here.
            if (object == null) {
               Object[] downloadedRef = {downloaded};
               SBUtils.freeAndNil(downloadedRef);
            }
         } finally {
            // This is an identity check, so only the proxy is freed, even if the download throws.
            // The caller's stream is never freed here.
            if (stream != targetStream) {
               Object[] streamRef = {targetStream};
               SBUtils.freeAndNil(streamRef);
            }

         }

         // For a zero-length body the proxy may never report anything. So one 0 of 0 progress call
         // is made so the read still shows progress.
         if (this.FHttpClient.getContentLength() == 0L && reportOperationProgress) {
            this.reportProgress(progress, TSBDataStorageOperation.dsoRead, 0L, 0L);
         }

         // This is the full size of the caller's stream, not just the bytes written by this call.
         // If the stream already held 10 bytes and 5 were read, 15 is reported.
         readSize[0] = SBStreams.streamSize(stream);
         if (reportOperationProgress) {
            this.dsFinishOperation(TSBDataStorageOperation.dsoRead);
         }

         TElDumper readDumper = SBDumper.Dumper;
         if (readDumper != null && readDumper.getLevel().fpcOrdinal() != 0) {
            String[] readText = new String[1];
            ArrayHelper.clearString(readText, 0);
            readText[0] = "";
            ArrayHelper.concatInto("Read: ", SBStrUtils.intToStr(readSize[0]), readText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", readText[0]);
         }
      } catch (Throwable thrown) {
         // Every failure, checked or not, leaves through rethrow.
         throw rethrow$(thrown);
      }

   }

   @Override
   public void dsRawWriteBlock(TElStream source, long offset, long size, byte[] data, boolean flag, long[] written, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      // Block writes are not supported; this always throws 129026.
      throw new EElDropboxDataStorageError(129026, "Unsupported operation");
   }

   @Override
   public void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject object, DestructibleObject params) {
      String identifier = "";
      TElDropboxDataStorageFileSystemObject storageObject = null;
      if (this.FEmbeddedMetadataMode) {
         throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
      } else {
         // A file object supplies its lower-case path. Anything else needs write params whose
         // identifier type has ordinal 0, or the call fails with 129030.
         if (object instanceof TElDropboxDataStorageFile) {
            TElDropboxDataStorageFile file = (TElDropboxDataStorageFile)object;
            identifier = file.getPathLower();
         } else {
            TElDropboxBaseParams writeParams;
            if (!(params instanceof TElDropboxObjectWriteParams) || (writeParams = (TElDropboxObjectWriteParams)params).getIdentifierType().fpcOrdinal() != 0) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            identifier = writeParams.getIdentifier();
         }

         String metadataPath = this.constructMetadataPath(identifier);
         // Non-empty metadata is uploaded with overwrite, replacing any earlier metadata file.
         // Otherwise the file is deleted.
         if (secMetadata != null && secMetadata.length > 0) {
            TElMemoryStream metadataStream = new TElMemoryStream();

            try {
               SBStreams.streamWrite(metadataStream, secMetadata);
               // Writing left the position at the end, so the stream must be rewound or the upload
               // would send nothing.
               SBStreams.streamRewind(metadataStream);
               storageObject = this.filesUpload(metadataPath, "application/octet-stream", TSBDropboxDataStorageWriteMode.wmOverwrite, "", false, SBDateUtils.utcNow(), true, metadataStream, null);
               if (storageObject != null) {
                  Object[] uploadedRef = {storageObject};
                  SBUtils.freeAndNil(uploadedRef);
               }
            } finally {
               // The memory stream is freed even when the upload throws.
               Object[] streamRef = {metadataStream};
               SBUtils.freeAndNil(streamRef);
            }

            // The old cached buffer is released first. Then a clone is stored, so later changes to
            // the caller's array do not reach the cache.
            if (object != null) {
               byte[][] oldMetadata = new byte[1][];
               ArrayHelper.clearBytes(oldMetadata, 0);
               oldMetadata[0] = ((TElDropboxDataStorageFile)object).FSecMetadata;
               SBUtils.releaseArray(oldMetadata);
               ((TElDropboxDataStorageFile)object).FSecMetadata = oldMetadata[0];
               ((TElDropboxDataStorageFile)object).FSecMetadata = SBBufferUtils.cloneArray(secMetadata);
            }
         } else {
            // The object returned by the delete is freed at once.
            Object[] deletedRef = {this.filesDelete(metadataPath)};
            SBUtils.freeAndNil(deletedRef);
            // After deletion the cache holds an empty array, not null.
            if (object != null) {
               ((TElDropboxDataStorageFile)object).FSecMetadata = new byte[0];
            }
         }

      }
   }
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
    /**
     * Page sizes sent with the first request of each shared-listing method.
     */
    static int ListSharedFoldersMaxCount = 100;
    static int ListSharedFilesMaxCount = 100;
    static int ListMountableSharedFoldersMaxCount = 100;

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

	/**
	 * Sends the cursor from a previous listing and appends the next page of Paper doc ids to docs.
	 */
	public final void paperDocsListContinue(String cursor, TElStringList docs,
			TSBString newCursor, TSBBoolean hasMore) {
		// Debug output is written only when a dumper exists and its level ordinal is not zero.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class
					.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(),
					"PaperDocsListContinue", "Cursor: " + cursor);

		TElJsonEntity jobj = null;
		TElJsonObject json = new TElJsonObject();
		try {
			json.setStringValue("cursor", cursor);
			jobj = performPost("https://api.dropboxapi.com/2/paper/docs/list/continue",
					json, "application/json", 200, false);
			if (jobj instanceof TElJsonObject) {
				TElJsonArray arr = ((TElJsonObject) jobj).getArray("doc_ids");
				// The next cursor is read from the "value" field of the "cursor" object, not from
				// a plain string.
				String nc = ((TElJsonObject) jobj).getObject("cursor").getStringValue("value");
				boolean hm = ((TElJsonObject) jobj).getBooleanValue("has_more");
				// Ids are appended, and docs is not cleared first. Array items that are not plain
				// values are skipped without an error.
				for (int i = 0, last = arr.getLength() - 1; i <= last; i++) {
					if (arr.getItem(i) instanceof TElJsonValue) {
						try {
							docs.add(((TElJsonValue) arr.getItem(i)).getAsString());
						} catch (Exception e1) {
							TElDumper dumper1 = SBDumper.Dumper;
							if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(
										TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
										SBDropboxDataStorage.class.getSimpleName(),
										TElDropboxDataStorage.class.getSimpleName(),
										"PaperDocsListContinue", e1);
							// A value that cannot be read as a string is dropped and logged in
							// liberal mode. Otherwise it aborts the whole call.
							if (!getLiberalMode())
								throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}
					}
				}

				// The cursor and the has_more flag reach the caller only after every id has been
				// read. After a strict-mode failure, docs may already hold some ids while
				// newCursor and hasMore stay unchanged.
				TSBString.assign(nc).fpcDeepCopy(newCursor);
				TSBBoolean.assign(hm).fpcDeepCopy(hasMore);
			} else {
				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
			}

		} finally {
			// This runs even when performPost throws, and jobj is still null in that case.
			SBUtils.freeAndNil(new Object[]{jobj});
			SBUtils.freeAndNil(new Object[]{json});
		}
		
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			if (docs != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class
						.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(),
						"PaperDocsListContinue", "ObjectIDs:");
				for (int i1 = 0, last = docs.getCount() - 1; i1 <= last; i1++)
					SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
							"Cloud", SBDropboxDataStorage.class.getSimpleName(),
							TElDropboxDataStorage.class.getSimpleName(), "PaperDocsListContinue",
							docs.getString(i1));
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class
							.getSimpleName(), "PaperDocsListContinue", "" + "NewCursor: "
							+ newCursor.toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class
							.getSimpleName(), "PaperDocsListContinue", "" + "HasMore: "
							+ SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
		}
	}

	/**
	 * This and the overloads below treat the name as a path identifier.
	 */
	public final void readBlock(String fileName, TElStream stream, long offset, long size, long[] blockSize) {
		readBlock(fileName, TSBDropboxDataStorageIdentifierType.ditPath, stream, offset, size, blockSize);
	}

	public final void readObject(String identifier, TElStream stream) throws ClassNotFoundException {
		readObject(identifier, TSBDropboxDataStorageIdentifierType.ditPath, stream);
	}

	/**
	 * Only the file content written to stream is kept, and the link metadata object is released at
	 * once.
	 */
	public final void readSharedLink(String url, String password, String path, TElStream stream) {
		TElDropboxDataStorageSharedLink res = sharingGetSharedLinkFile(url, password, path, stream, null);
		SBUtils.freeAndNil(new Object[]{res});
	}

	public final void renameObject(String fromPath, String toPath) {
		// Both extra flags are passed as false.
		renameObject(fromPath, toPath, false, false);
	}

	public final void renameObjects(TElStringList fromPaths, TElStringList toPaths, TSBString failedPath) {
		renameObjects(fromPaths, toPaths, false, false, failedPath);
	}

	/**
	 * Does nothing when no callback is set. Otherwise cancel is reset to false before each call,
	 * and a true value set by the callback aborts the operation with error 129042.
	 */
	public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation,
			long current, long total) {
		TSBBoolean cancel;
		TSBDataStorageProgressFunc _progressFunc;

		cancel = new TSBBoolean();
		_progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if (_progressFunc.method.method != null) {
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			_progressFunc.invoke(operation, current, total, null, cancel);
			if (TSBBoolean.assign(cancel))
				throw new EElDropboxDataStorageError(129042, "Synchronous operation has been cancelled");
		}

	}

	/**
	 * The restore always happens on the server. With updateLocal false, the returned object is
	 * released, and the reference read back from the array is returned in its place.
	 */
	public final TElDropboxDataStorageFileSystemObject restoreObject(String path, String rev,
			boolean updateLocal) {
		TElDropboxDataStorageFileSystemObject result = null;
		result = filesRestore(path, rev);
		if (!updateLocal) {
			Object[] ref = {result};
			SBUtils.freeAndNil(ref);
			result = (TElDropboxDataStorageFileSystemObject) ref[0];
		}
		return result;
	}

	public final void search(String path, String query, int start, int maxResults, TSBDropboxSearchMode mode,
			TElDataStorageObjectList results, TSBBoolean more, TSBInteger nonExpandableStart) {
		filesSearch(path, query, start, maxResults, mode, results, more, nonExpandableStart);
	}

    public final boolean sharingCheckShareJobStatus(String asyncJobId, TSBString sharedFolderId)
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingCheckShareJobStatus", "" + "AsyncJobID: " + asyncJobId);

        boolean complete = false;
        String tag = "";
        TElJsonObject json = new TElJsonObject();
        try
        {
            json.setStringValue("async_job_id", asyncJobId);
            TElJsonEntity jobj = performPost("https://api.dropboxapi.com/2/sharing/check_share_job_status", json, "application/json", 200, false);
            // The nested try blocks release the response and then the request on every path,
            // including the throws below.
            try
            {
                if (jobj instanceof TElJsonObject)
                {
                    // A missing ".tag" reads as "", so it falls through to the Unexpected message
                    // error.
                    tag = ((TElJsonObject)jobj).getStringValue(".tag", "");
                    // The result is true only for "complete". "in_progress" clears sharedFolderId
                    // and returns false, and any other tag throws.
                    if (SBStrUtils.stringEquals(tag, "complete"))
                    {
                    	TSBString.assign(((TElJsonObject)jobj).getStringValue("shared_folder_id")).fpcDeepCopy(sharedFolderId);
                        complete = true;
                    }
                    else if (SBStrUtils.stringEquals(tag, "in_progress"))
                    {
                        complete = false;
                        TSBString.assign("").fpcDeepCopy(sharedFolderId);
                    }
                    else
                        throw new EElDropboxDataStorageError(129035, "Unexpected message");
                }
                else
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{jobj});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{json});
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingCheckShareJobStatus", "" + "SharedFolderID: " + sharedFolderId.toString());
        
        return complete;
    }
    
    @SuppressWarnings("null")
    public final TElDropboxDataStorageSharedFile sharingGetFileMetadata(String file, TElSet actions, TElDropboxDataStorageSharedFile outSharedFile)
    {
        TElSet _actions = TElSetCopier.copySet(actions);
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Identifier: " + file);
        TElDropboxDataStorageSharedFile result = null;

        TElJsonObject json = new TElJsonObject();
        try
        {
            json.setStringValue("file", file);
            // Actions are only sent when the set is not empty
            boolean hasActions = TElSet.not_equal(_actions, TElSet.assign(new AlgorithmBitSet()));
            if (hasActions)
            {
                TElJsonArray actionsJson = SBDropboxDataStorage.sharedFileActionsToJsonArray(_actions);
                try
                {
                    TElDumper dumper1 = SBDumper.Dumper;
                    if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Actions: " + actionsJson.write());
                    json.setArray("actions", actionsJson);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{actionsJson});
                }
            }
            TElJsonEntity jobj = performPost("https://api.dropboxapi.com/2/sharing/get_file_metadata", json, "application/json", 200, true);
            try
            {
                if (jobj instanceof TElJsonObject)
                {
                    // The caller's outSharedFile is filled in place when given; otherwise a new
                    // object is created, and the caller then owns it.
                    result = outSharedFile == null ? new TElDropboxDataStorageSharedFile(this) : outSharedFile;
                    try
                    {
                        result.loadFromJSON((TElJsonObject)jobj);
                    }
                    catch (Exception e)
                    {
                        // Only an object created here is released on a load failure. A
                        // caller-supplied outSharedFile is never freed, so in liberal mode it is
                        // returned as loaded so far.
                        if (outSharedFile == null)
                        {
                            Object[] ref = {result};
                            SBUtils.freeAndNil(ref);
                            result = (TElDropboxDataStorageSharedFile) ref[0];
                        }
                        
                        // In liberal mode the load failure is logged instead of thrown. The method
                        // then returns null, or the caller's object, which may be partly filled.
                        if (!getLiberalMode())
                            throw e;
                        
                        TElDumper dumper2 = SBDumper.Dumper;
                        if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", e);
                    }
                }
                else
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{jobj});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{json});
        }
        
        TElDumper dumper1 = SBDumper.Dumper;
        if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
        {
            // result can be null here after a liberal-mode load failure, so it is checked before
            // logging.
            if (result != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result ID: " + result.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result PathDisplay: " + result.getPathDisplay());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result ParentSharedFolderID: " + result.getParentSharedFolderID());
            }
        }
        
        return result;
    }

  /**
   * Posts to sharing/get_folder_metadata and loads the reply into folderDetails, creating one if
   * null is passed. In liberal mode a failed load of a created object is logged and not thrown.
   */
  public final TElDropboxDataStorageSharedFolder sharingGetFolderMetadata(String sharedFolderID, TElSet actions, TElDropboxDataStorageSharedFolder folderDetails) {
    try {
      TElSet setCopy = TElSetCopier.copySet(actions);
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
        String internalObjectID = getInternalObjectID();
        // the log line is built in msg[0]
        String[] msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("SharedFolderID: ", sharedFolderID, msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
      }

      TElJsonObject rq = new TElJsonObject();
      try {
        rq.setStringValue("shared_folder_id", sharedFolderID);
        // An empty action set leaves the "actions" key out of the request.
        if (TElSet.not_equal(setCopy, TElSet.assign(new SetBits()))) {
          TElJsonArray actionsArray = SBDropboxDataStorage.sharedFolderActionsToJsonArray(setCopy);
          dumper = SBDumper.Dumper;
          if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.clear(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Actions: ", actionsArray.write(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
          }
          try {
            rq.setArray("actions", actionsArray);
          }
          finally {
            // actionsArray is freed whether or not setArray succeeds.
            Object[] os = {actionsArray};
            SBUtils.freeAndNil(os);
          }
        }

        // Any status other than HTTP 200 is left to performPost to handle.
        TElJsonEntity json = performPost("https://api.dropboxapi.com/2/sharing/get_folder_metadata", rq, "application/json", HttpURLConnection.HTTP_OK, true);
        try {
          // A reply that is not a JSON object, such as an array, is rejected with error 129060.
          if (!(json instanceof TElJsonObject)) {
            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
          }

          // construct the object, if it was not passed
          boolean ourFolderDetails = folderDetails == null;
          if (folderDetails == null) {
            folderDetails = new TElDropboxDataStorageSharedFolder(this);
          }
          try {
            folderDetails.loadFromJSON((TElJsonObject) json);
          }
          catch (Exception e) {
            // Only an object created here is freed; a caller's object stays with the caller,
            // possibly partly loaded.
            if (ourFolderDetails) {
              Object[] os = {folderDetails};
              SBUtils.freeAndNil(os);
              // folderDetails takes what freeAndNil leaves in os[0], so the result dump below
              // checks it for null.
              folderDetails = (TElDropboxDataStorageSharedFolder) os[0];
            }
            // Liberal mode logs the load error and returns; otherwise it propagates to the caller.
            if (getLiberalMode()) {
              dumper = SBDumper.Dumper;
              if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", e);
              }
            }
            else {
              throw e;
            }
          }
        }
        finally {
          // The response is freed after loading, on both the success and the failure path.
          Object[] os = {json};
          SBUtils.freeAndNil(os);
        }
      }
      finally {
        Object[] os = {rq};
        SBUtils.freeAndNil(os);
      }

      // dump the result
      dumper = SBDumper.Dumper;
      // Dumps only the fields used to identify the folder.
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && folderDetails != null) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        String internalObjectID = getInternalObjectID();
        String[] msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result SharedFolderID: ", folderDetails.getSharedFolderID(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result PathLower: ", folderDetails.getPathLower(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result ParentSharedFolderID: ", folderDetails.getParentSharedFolderID(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result PreviewURL: ", folderDetails.getPreviewURL(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
      }

      return folderDetails;
    }
    catch (Throwable undeclared$) {
      // Checked exceptions, including the rethrown load error, pass through rethrow$ since the
      // method declares none.
      throw rethrow$(undeclared$);
    }
  }
	/**
	 * Sends one list_file_members request for filename and appends the users, then groups, then
	 * invitees it returns to list, in that order. list is not cleared first, so earlier entries
	 * stay ahead of the new ones. cursor and hasMore are overwritten on success.
	 */
	public final void sharingListFileMembers(String filename, TElSet actions, boolean includeInherited, int limit, ArrayList list, TSBString cursor, TSBBoolean hasMore) {
		TElSet actionsTmp;
		TElJsonObject request;
		TElJsonEntity responseObject;
		TElJsonArray jsonActions;
		TElJsonArray jsonArray;
		
		try
		{
			// All later checks and the actions array use actionsTmp, the result of copySet, never
			// the actions argument itself.
			actionsTmp = TElSetCopier.copySet(actions);
			// Debug lines are written only when a dumper is set and its level ordinal is not zero;
			// every dump block below uses the same test.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] line1 = new String[1];
				ArrayHelper.initItem(line1, 0);
				line1[0] = "";
				ArrayHelper.concatTo("Identifier: ", filename, line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
				String[] line2 = new String[1];
				ArrayHelper.initItem(line2, 0);
				line2[0] = "";
				ArrayHelper.concatTo("IncludeInherited: ", SBUtils.sbBoolToStr(includeInherited), line2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
				String[] line3 = new String[1];
				ArrayHelper.initItem(line3, 0);
				line3[0] = "";
				ArrayHelper.concatTo("Limit: ", SBStrUtils.intToStr(limit), line3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
			}

			request = new TElJsonObject();
			try
			{
				request.setStringValue("file", filename);
				// The "actions" key goes into the request only when the set differs from the set
				// built here; otherwise the request has no actions entry at all.
				if (TElSet.not_equal(actionsTmp,
						(new TElSet())))
				{
					jsonActions = SBDropboxDataStorage.userActionsToJsonArray(actionsTmp);
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						String[] line = new String[1];
						ArrayHelper.initItem(line, 0);
						line[0] = "";
						ArrayHelper.concatTo("Actions: ", jsonActions.write(), line);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line[0]);
					}

					try
					{
						request.setArray("actions", jsonActions);
					}
					finally {
						// jsonActions is freed here whether or not setArray succeeded, so nothing
						// may use it after this block.
						Object[] refArray = {
							jsonActions
						};
						SBUtils.freeAndNil(refArray);
						jsonActions = (TElJsonArray)( refArray[0] );
					}
				}

				request.setBooleanValue("include_inherited", includeInherited);
				request.setIntegerValue("limit", limit);
				// Posts the JSON body to the list_file_members endpoint with 200 as the expected
				// status.
				responseObject = performPost("https://api.dropboxapi.com/2/sharing/list_file_members", request, "application/json", 200, false);
				try
				{
					if ((responseObject instanceof TElJsonObject))
					{
						// entries are owned by the list once added; only failed ones are freed here
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("users");
						if (jsonArray != null)
						{
							// An empty array gives stop = -1, so the loop body never runs.
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								// Items that are not JSON objects are skipped without an error,
								// even when liberal mode is off.
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxUserMembershipInfo tempInfo;
									tempInfo = new TElDropboxUserMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxUserMembershipInfo)( refArray[0] );
										// In liberal mode a bad entry is dropped and the loop
										// moves on. Otherwise error 129060 is thrown, and entries
										// added before it stay in list.
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// The same parse rules as for "users" apply to "groups".
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("groups");
						if (jsonArray != null)
						{
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxGroupMembershipInfo tempInfo;
									tempInfo = new TElDropboxGroupMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxGroupMembershipInfo)( refArray[0] );
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// The same parse rules as for "users" apply to "invitees".
						jsonArray = ((TElJsonObject) responseObject).getArrayIfExists("invitees");
						if (jsonArray != null)
						{
							for (int i = 0, stop = jsonArray.getLength() - 1; i <= stop; i++)
							{
								if ((jsonArray.getItem(i) instanceof TElJsonObject))
								{
									TElDropboxInviteeMembershipInfo tempInfo;
									tempInfo = new TElDropboxInviteeMembershipInfo();
									try
									{
										tempInfo.loadFromJSON((TElJsonObject) jsonArray.getItem(i));
										list.add_2(tempInfo);
									}
									catch (Exception e2)
									{
										if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", e2);
										Object[] refArray = {
											tempInfo
										};
										SBUtils.freeAndNil(refArray);
										tempInfo = (TElDropboxInviteeMembershipInfo)( refArray[0] );
										if (!getLiberalMode())
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
									}
								}

							}
						}

						// A missing "cursor" gives "", which the next line turns into hasMore =
						// false. hasMore comes only from whether the cursor is non-empty, not from
						// any flag in the response.
						TSBString.assign(((TElJsonObject) responseObject).getStringValue("cursor", "")).fpcDeepCopy(cursor);
						TSBBoolean.assign(TSBString.assign(cursor).length() > 0).fpcDeepCopy(hasMore);
					}
					else
					{
						// A response that is not a JSON object is rejected even in liberal mode.
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

				}
				finally {
					// The response is freed on every path, including the throws above, so entries
					// must not keep references into it after loadFromJSON.
					Object[] refArray = {
						responseObject
					};
					SBUtils.freeAndNil(refArray);
					responseObject = (TElJsonEntity)( refArray[0] );
				}
			}
			finally {
				// The request is freed only after the response block is done, whether it finished
				// or threw.
				Object[] refArray = {
					request
				};
				SBUtils.freeAndNil(refArray);
				request = (TElJsonObject)( refArray[0] );
			}

			// This dump lists the whole of list, including entries the caller put there before
			// this call.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (list != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", "List:");
					for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
					{
						// Each entry is checked against all three types with no else, so an entry
						// matching more than one type is dumped once per match.
						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxUserMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("UserAccountID: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getUserAccountID(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("UserTeamMemberID: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getUserTeamMemberID(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxUserMembershipInfo) list.getItem(i)).getInitials(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
						}

						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxGroupMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("GroupName: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getGroupName(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("GroupID: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getGroupID(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxGroupMembershipInfo) list.getItem(i)).getInitials(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
						}

						if (((TSBBaseObject) list.getItem(i)) instanceof TElDropboxInviteeMembershipInfo)
						{
							String[] line1 = new String[1];
							ArrayHelper.initItem(line1, 0);
							line1[0] = "";
							ArrayHelper.concatTo("InviteeEmail: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getInviteeEmail(), line1);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line1[0]);
							String[] line2 = new String[1];
							ArrayHelper.initItem(line2, 0);
							line2[0] = "";
							ArrayHelper.concatTo("Initials: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getInitials(), line2);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line2[0]);
							String[] line3 = new String[1];
							ArrayHelper.initItem(line3, 0);
							line3[0] = "";
							ArrayHelper.concatTo("UserAccountID: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getUserAccountID(), line3);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line3[0]);
							String[] line4 = new String[1];
							ArrayHelper.initItem(line4, 0);
							line4[0] = "";
							ArrayHelper.concatTo("UserTeamMemberID: ", ((TElDropboxInviteeMembershipInfo) list.getItem(i)).getUserTeamMemberID(), line4);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line4[0]);
						}

					}
				}

				TSBString cursorText = new TSBString();
				// The cursor is logged in full at debug level.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", StringConcatHelper.concatTo("Cursor: ", cursor, cursorText, cursorText));
				String[] line = new String[1];
				ArrayHelper.initItem(line, 0);
				line[0] = "";
				ArrayHelper.concatTo("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)), line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFileMembers", line[0]);
			}

		}
		catch (Throwable undeclared$) {
			// Any Throwable, checked or not, leaves the method through rethrow$.
			throw rethrow$(undeclared$);
		}

	}
	
	
	/**
	 * Fetches the next page of a file's members from a cursor and appends user, group and invitee
	 * entries to result in that order. Existing entries in result are kept, and newCursor and
	 * hasMore are written only when the response is a JSON object.
	 */
	public final void sharingListFileMembersContinue(String cursor, ArrayList result, TSBString newCursor, TSBBoolean hasMore)
	{
		try
		{
			{
				// Logging is skipped entirely when no dumper is set or its level is zero.
				if (SBDumper.Dumper!= null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "Cursor: " + cursor);
			}
			
			int I = 0;		
			TElJsonObject o = new TElJsonObject();
			try
			{
				o.setStringValue("cursor", cursor);
				
				// Only status 200 is accepted by this call. The response entity belongs to this
				// method and is freed below.
				TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_file_members/continue", o, "application/json", 200, false);
				try
				{
					// Any non-object reply, such as a bare array, is rejected regardless of
					// liberal mode.
					if ( (entity instanceof TElJsonObject) )
					{
						// Each of the three arrays is optional, and a missing one adds nothing.
						TElJsonArray a = ((TElJsonObject)entity).getArrayIfExists("users");
						if (a!= null)
						{
							
							// An empty array runs no iterations, since the upper bound is length -
							// 1.
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								// Array items that are not JSON objects are skipped silently, even
								// outside liberal mode.
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxUserMembershipInfo info;
									info = new TElDropboxUserMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											// The entry is released before the error is raised, so
											// a half-loaded object never reaches result. The
											// one-slot array lets freeAndNil clear the local
											// reference.
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxUserMembershipInfo) os[0];
											// In liberal mode a malformed entry is dropped and the
											// loop goes on. Otherwise the call fails with 129060,
											// and entries already appended to result stay there.
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						a = ((TElJsonObject)entity).getArrayIfExists("groups");
						if (a!= null)
						{
							
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxGroupMembershipInfo info;
									info = new TElDropboxGroupMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxGroupMembershipInfo) os[0];
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						a = ((TElJsonObject)entity).getArrayIfExists("invitees");
						if (a!= null)
						{
							
							for (I = 0; I <= a.getLength() - 1; I++)
							{
								if ( (a.getItem(I) instanceof TElJsonObject) )
								{
									TElDropboxInviteeMembershipInfo info;
									info = new TElDropboxInviteeMembershipInfo();
									try
									{
										info.loadFromJSON((TElJsonObject)a.getItem(I));
										result.add_2(info);
									}
									catch (Exception E)
									{
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
													"SBDropboxDataStorage", "TElDropboxDataStorage", 
													"SharingListFileMembersContinue", E);
										}
										{
											Object[] os = { info };
											SBUtils.freeAndNil(os);
											info = (TElDropboxInviteeMembershipInfo) os[0];
											if (!getLiberalMode())
												throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}
							}
						}
						// A missing "cursor" field yields an empty string, so the caller sees no
						// further pages.
						TSBString.assign(((TElJsonObject)entity).getStringValue("cursor", "")).fpcDeepCopy(newCursor);
						// hasMore is derived from the returned cursor, not from a separate flag.
						// For example, a cursor of "abc" gives true and a missing or empty cursor
						// gives false.
						TSBBoolean.assign(TSBString.assign(newCursor).length() > 0).fpcDeepCopy(hasMore);
					}
					else
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				finally
				{
					// The response is freed on every path, including after a thrown parse error.
					Object[] os = { entity };
					SBUtils.freeAndNil(os);
					entity = (TElJsonEntity) os[0];
				}
			}
			finally
			{
				// The request object is released after the response, in reverse order of creation.
				Object[] os = { o };
				SBUtils.freeAndNil(os);
				o = (TElJsonObject) os[0];
			}
			{
				// The summary is written only after both objects are freed, and only when a dumper
				// exists at a nonzero level. It lists every item in result, including any that
				// were present before this call.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					if (result != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
							"SBDropboxDataStorage", "TElDropboxDataStorage", 
							"SharingListFileMembersContinue", "List:");
						for (I = 0; I <= result.getCount() - 1; I++)
						{
							
							if ( (result.getItem(I) instanceof TElDropboxUserMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserAccountID: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getUserAccountID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserTeamMemberID: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getUserTeamMemberID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxUserMembershipInfo)result.getItem(I)).getInitials());
							}
							if ( (result.getItem(I) instanceof TElDropboxGroupMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "GroupName: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getGroupName());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "GroupID: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getGroupID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxGroupMembershipInfo)result.getItem(I)).getInitials());
							}
							if ( (result.getItem(I) instanceof TElDropboxInviteeMembershipInfo))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "InviteeEmail: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getInviteeEmail());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "Initials: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getInitials());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserAccountID: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getUserAccountID());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
									"SBDropboxDataStorage", "TElDropboxDataStorage", 
									"SharingListFileMembersContinue", "UserTeamMemberID: " + ((TElDropboxInviteeMembershipInfo)result.getItem(I)).getUserTeamMemberID());
							}
						}
					}
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "NewCursor: " + newCursor);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
						"SBDropboxDataStorage", "TElDropboxDataStorage", 
						"SharingListFileMembersContinue", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
				}
			}
		}
		catch (Throwable undeclared$)
		{
			// Every throwable, checked or not, is passed through rethrow$, so the method declares
			// no checked exceptions.
			throw rethrow$(undeclared$);
		}
	}
	/**
	 * Lists the members of one shared folder with a single POST and appends users, then groups,
	 * then invitees to members, in that order. Members is never cleared, so earlier contents stay
	 * ahead of the new entries. Cursor and hasMore are out-parameters, overwritten on every
	 * successful call.
	 */
	public final void sharingListFolderMembers(String sharedFolderID, TElSet actions, int limit, ArrayList members, TSBString cursor, TSBBoolean hasMore) {
		try {
			// Works on a copy of the caller's action set, so the caller's set is never touched by
			// this call.
			TElSet localAccessLevels = TElSetCopier.copySet(actions);

			// Debug output is written only when a dumper is installed and its level ordinal is
			// non-zero. The same test guards every logging block below.
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFolderMembers",
					"SharedFolderID: " + sharedFolderID);

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFolderMembers",
					"Limit: " + SBStrUtils.intToStr(limit));
			}

			TElJsonObject req = new TElJsonObject();
			try {
				req.setStringValue("shared_folder_id", sharedFolderID);
				// The "actions" field is sent only for a non-empty set. With an empty set the
				// request carries just the folder ID and the limit.
				if (TElSet.not_equal(localAccessLevels, TElSet.assign(new AlgorithmBitSet()))) { //userActions are specified but are not empty
					TElJsonArray jarr = SBDropboxDataStorage.userActionsToJsonArray(localAccessLevels);
					if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							getInternalObjectID(),
							"Cloud",
							"SBDropboxDataStorage",
							"TElDropboxDataStorage",
							"SharingListFolderMembers",
							"Actions: " + jarr.write());
					}
					// The temporary array is released in the finally block whether or not setArray
					// succeeds.
					try {
						req.setArray("actions", jarr);
					} finally {
						// freeAndNil takes a one-element array so it can release the object and
						// clear the reference. Reading os[0] back leaves the local variable null.
						Object[] os = {jarr};
						SBUtils.freeAndNil(os);
						jarr = (TElJsonArray) os[0];
					}
				}
				req.setIntegerValue("limit", limit);
			
				// The request carries the folder ID and limit as JSON. 200 is passed as the
				// expected HTTP status.
				TElJsonEntity resp = performPost("https://api.dropboxapi.com/2/sharing/list_folder_members", req, "application/json", 200, false);
				try {
					// Any response that is not a JSON object, such as an array, fails with error
					// 129060 before any member is read.
					if (!(resp instanceof TElJsonObject)) throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// A missing "users" array is not an error; that section is simply skipped. The
					// same holds for "groups" and "invitees".
					TElJsonArray jArr = ((TElJsonObject)resp).getArrayIfExists("users");
					if (jArr != null) {
	                    // The do-while runs only when the last index is 0 or more, so an empty
	                    // array adds nothing. For a length of 3 it visits i = 0, 1 and 2.
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            // Array items that are not JSON objects are skipped silently, even
	                            // outside liberal mode.
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxUserMembershipInfo info = new TElDropboxUserMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    // An entry is added only after it loads without an
	                                    // exception. A partly loaded entry is never added.
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    // An entry that failed to load is released here and never
	                                    // reaches members.
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxUserMembershipInfo) os[0];
	                                    // In liberal mode a bad entry is dropped and the loop goes
	                                    // on. Otherwise the call throws 129060, and entries
	                                    // already appended stay in members.
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// Groups are parsed with the same rules as users: items that are not objects
					// are skipped, and the liberal mode decides whether a bad entry is dropped or
					// ends the call.
					jArr = ((TElJsonObject)resp).getArrayIfExists("groups");
					if (jArr != null) {
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxGroupMembershipInfo info = new TElDropboxGroupMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxGroupMembershipInfo) os[0];
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// Invitees follow the same parsing rules as users and groups.
					jArr = ((TElJsonObject)resp).getArrayIfExists("invitees");
					if (jArr != null) {
	                    int __tempVar2 = jArr.getLength() - 1;
	                    int i = -1;
	                    if (__tempVar2 >= 0) 
	                        do {
	                            i++;
	                            if (jArr.getItem(i) instanceof TElJsonObject) {
	                                TElDropboxInviteeMembershipInfo info = new TElDropboxInviteeMembershipInfo();
	                                try {
	                                    info.loadFromJSON((TElJsonObject) jArr.getItem(i));
	                                    members.add_2(info);
	                                } catch (Exception e) {
	                                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", 
	                                            "SharingListFolderMembers", e);
	                                    Object[] os = {info};
	                                    SBUtils.freeAndNil(os);
	                                    info = (TElDropboxInviteeMembershipInfo) os[0];
	                                    if (!getLiberalMode()) {
	                                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                                    }
	                                }
	                            }
	                        } while (!(__tempVar2 == i)); 
	                }
					// A missing "cursor" becomes an empty string.
					TSBString.assign(((TElJsonObject)resp).getStringValue("cursor", "")).fpcDeepCopy(cursor);
					// HasMore is derived only from the cursor: it is true exactly when the
					// returned cursor is non-empty. For example, a cursor of "" gives false.
					TSBBoolean.assign(TSBString.assign(cursor).length() > 0).fpcDeepCopy(hasMore);
				} finally {
					// The response is released even when parsing throws, and before the request is
					// released.
					Object[] os = {resp};
					SBUtils.freeAndNil(os);
					resp = (TElJsonEntity) os[0];
				}
			} finally { 
				Object[] os = {req};
				SBUtils.freeAndNil(os);
				req = (TElJsonObject) os[0];
			}

			// The member dump runs after both JSON objects have been released, so it reads only
			// from members, cursor and hasMore.
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				// The list dump is skipped when members is null, but cursor and hasMore are still
				// logged.
				if (members != null) {
					SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBDropboxDataStorage",
						"TElDropboxDataStorage",
						"SharingListFolderMembers",
						"List:");
	                int __tempVar2 = members.getCount() - 1;
	                int i = -1;
	                if (__tempVar2 >= 0) 
	                    do {
	                        i++;
	                        // Each member is logged with the fields of its own type. The three
	                        // instanceof checks are independent tests rather than an else-chain.
	                        if (members.getItem(i) instanceof TElDropboxUserMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserAccountID: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getUserAccountID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserTeamMemberID: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getUserTeamMemberID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxUserMembershipInfo)members.getItem(i)).getInitials());
	                        }

	                        if (members.getItem(i) instanceof TElDropboxGroupMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "GroupName: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getGroupName());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "GroupID: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getGroupID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxGroupMembershipInfo)members.getItem(i)).getInitials());
	                        }

	                        if (members.getItem(i) instanceof TElDropboxInviteeMembershipInfo) {
	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "InviteeEmail: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getInviteeEmail());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "Initials: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getInitials());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserAccountID: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getUserAccountID());

	                            SBDumper.Dumper.writeString(
	                                TSBDumperDetailLevel.ddlDebug,
	                                getInternalObjectID(),
	                                "Cloud",
	                                "SBDropboxDataStorage",
	                                "TElDropboxDataStorage",
	                                "SharingListFolderMembers",
	                                "UserTeamMemberID: " + ((TElDropboxInviteeMembershipInfo)members.getItem(i)).getUserTeamMemberID());
	                        }
	                    } while (!(__tempVar2 == i)); 
	            } //if members <> nil

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFileMembersContinue",
					"Cursor: " + cursor);

				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(),
					"Cloud",
					"SBDropboxDataStorage",
					"TElDropboxDataStorage",
					"SharingListFileMembersContinue",
					"HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
			}
		} catch (Throwable thrown) {
			// Every Throwable, checked or not, leaves the method through rethrow$.
			throw rethrow$(thrown);
		}
	}
    /**
     * Lists the users, groups and invitees in a shared folder that come in addition to the entries returned by a previous call.
     *
     * @param cursor               - the cursor returned by a previous call
     * @param list                 - receives the users, groups and invitees with access to the folder
     * @param newCursor            - receives the new cursor after the response is processed
     * @param hasMore              - set to True if a non-empty new cursor was returned, otherwise False
     * @throws EElDropboxDataStorageError if the response is not a valid JSON object
     */
    public final void sharingListFolderMembersContinue(java.lang.String cursor, ArrayList list, TSBString newCursor, TSBBoolean hasMore) {
        // Every exception or error raised below, including the error for an invalid response,
        // leaves the method through rethrow$.
        try {
            // Logging runs only when a dumper is installed and its level ordinal is not zero. The
            // same guard is used for every debug write below.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] message = new String[1];
                StringHelper.setLength(message, 0);
                message[0] = "";
                StringHelper.concat("Cursor: ", cursor, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
            }

            TElJsonObject req = new TElJsonObject();
            // headers is the same object as req. It is freed once, through req, in the outer
            // finally.
            TElJsonObject headers = req;
            try {
                headers.setStringValue("cursor", cursor);

                // The response must have status 200. The request body is only the cursor, so the
                // remaining query state comes from that cursor.
                TElJsonEntity resp = performPost("https://api.dropboxapi.com/2/sharing/list_folder_members/continue", headers, "application/json", 200, false);
                try {
                    // A response that is not a JSON object, such as an array, raises error 129060.
                    // resp is still freed by the finally block below.
                    if (!(resp instanceof TElJsonObject)) {
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    } else {
                        // A missing "users" key skips the users part. Array items that are not
                        // JSON objects are skipped in every mode, without logging. Entries are
                        // appended to list, which is never cleared here, so successive calls can
                        // gather all pages in one list.
                        TElJsonArray usersArr = ((TElJsonObject)resp).getArrayIfExists("users");
                        if (usersArr != null) {
                            for (int i = 0, stop_ = usersArr.getLength() - 1; i <= stop_; i++) {
                                if (usersArr.getItem(i) instanceof TElJsonObject) {
                                    // Once added to list, the item belongs to list. It is freed
                                    // here only when loading or adding fails.
                                    TElDropboxUserMembershipInfo ut = new TElDropboxUserMembershipInfo();
                                    try {
                                        TElDropboxUserMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxUserMembershipInfo)utRef[0];
                                        // In liberal mode a bad entry is dropped and parsing goes
                                        // on. Otherwise the call aborts with 129060, and the
                                        // entries already added, from this and earlier arrays,
                                        // stay in list.
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // The array variable is reused for groups. Groups are appended after
                        // users, so the list order is users, groups, invitees.
                        usersArr = ((TElJsonObject)resp).getArrayIfExists("groups");
                        if (usersArr != null) {
                            for (int i1 = 0, stop_1 = usersArr.getLength() - 1; i1 <= stop_1; i1++) {
                                if (usersArr.getItem(i1) instanceof TElJsonObject) {
                                    // The ownership and failure rules are the same as for user
                                    // entries: freed only on failure, and fatal unless in liberal
                                    // mode.
                                    TElDropboxGroupMembershipInfo ut = new TElDropboxGroupMembershipInfo();
                                    try {
                                        TElDropboxGroupMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i1));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxGroupMembershipInfo)utRef[0];
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // Invitees are appended last. Missing keys and non-object items are
                        // treated as for users.
                        usersArr = ((TElJsonObject)resp).getArrayIfExists("invitees");
                        if (usersArr != null) {
                            for (int i2 = 0, stop_2 = usersArr.getLength() - 1; i2 <= stop_2; i2++) {
                                if (usersArr.getItem(i2) instanceof TElJsonObject) {
                                    // The ownership and failure rules are the same as for user
                                    // entries.
                                    TElDropboxInviteeMembershipInfo ut = new TElDropboxInviteeMembershipInfo();
                                    try {
                                        TElDropboxInviteeMembershipInfo item = ut;
                                        item.loadFromJSON((TElJsonObject)usersArr.getItem(i2));
                                        list.add(item);
                                    }
                                    catch (Exception e) {
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", e);
                                        }

                                        Object[] utRef = {ut};
                                        SBUtils.freeAndNil(utRef);
                                        ut = (TElDropboxInviteeMembershipInfo)utRef[0];
                                        if (!getLiberalMode()) {
                                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                                        }
                                    }

                                }
                            }
                        }

                        // A missing "cursor" key yields an empty newCursor rather than an error.
                        TSBString.assign(((TElJsonObject)resp).getStringValue("cursor", "")).fpcDeepCopy(newCursor);
                        // hasMore comes only from the cursor length, not from any other response
                        // field. For example, the cursor "abc" has length 3, so hasMore is True,
                        // while "" gives False.
                        TSBBoolean.assign(TSBString.assign(newCursor).length() > 0).fpcDeepCopy(hasMore);
                    }
                }
                finally {
                    // The response is freed even when validation or parsing throws. Items already
                    // added to list are separate objects and stay alive.
                    Object[] respRef = {resp};
                    SBUtils.freeAndNil(respRef);
                    resp = (TElJsonEntity)respRef[0];
                }
            }
            finally {
                // Freeing req also frees headers, because they are the same object.
                Object[] reqRef = {req};
                SBUtils.freeAndNil(reqRef);
                req = (TElJsonObject)reqRef[0];
            }

            // This dump runs after both JSON objects are freed, so it reads only list and the
            // output parameters.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                // A null list skips the entry dump, but NewCursor and HasMore are still written.
                if (list != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", "List:" /* only a debug message */);

                    // The whole list is dumped, including entries that were in it before this
                    // call.
                    for (int i3 = 0, stop_3 = list.getCount() - 1; i3 <= stop_3; i3++) {
                        // Each type check is independent, so an item is dumped under every
                        // membership type it is an instance of.
                        if (list.getItem(i3) instanceof TElDropboxUserMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("UserAccountID: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getUserAccountID(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("UserTeamMemberID: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getUserTeamMemberID(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxUserMembershipInfo)list.getItem(i3)).getInitials(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                        }

                        // Group entries are logged with their name, ID and initials.
                        if (list.getItem(i3) instanceof TElDropboxGroupMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("GroupName: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getGroupName(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("GroupID: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getGroupID(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxGroupMembershipInfo)list.getItem(i3)).getInitials(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                        }

                        // Invitee entries are logged with the email, initials, account ID and team
                        // member ID.
                        if (list.getItem(i3) instanceof TElDropboxInviteeMembershipInfo) {
                            String[] message = new String[1];
                            StringHelper.setLength(message, 0);
                            message[0] = "";
                            StringHelper.concat("InviteeEmail: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getInviteeEmail(), message);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
                            String[] message1 = new String[1];
                            StringHelper.setLength(message1, 0);
                            message1[0] = "";
                            StringHelper.concat("Initials: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getInitials(), message1);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message1[0] /* only a debug message */);
                            String[] message2 = new String[1];
                            StringHelper.setLength(message2, 0);
                            message2[0] = "";
                            StringHelper.concat("UserAccountID: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getUserAccountID(), message2);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message2[0] /* only a debug message */);
                            String[] message3 = new String[1];
                            StringHelper.setLength(message3, 0);
                            message3[0] = "";
                            StringHelper.concat("UserTeamMemberID: ", ((TElDropboxInviteeMembershipInfo)list.getItem(i3)).getUserTeamMemberID(), message3);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message3[0] /* only a debug message */);
                        }
                    }
                }
                // concatResult serves as both target and result of the concatenation. It only
                // builds the log text.
                TSBString concatResult = new TSBString();
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", StringConcatHelper.concatTo("NewCursor: ", newCursor, concatResult, concatResult)
                /* only a debug message */);
                String[] message = new String[1];
                StringHelper.setLength(message, 0);
                message[0] = "";
                // hasMore is logged as text through sbBoolToStr. It reflects the value set from
                // the cursor length.
                StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)), message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolderMembersContinue", message[0] /* only a debug message */);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

  /**
   * Requests one page of shared folders and appends them to List. listMountableFolders selects the
   * list_mountable_folders endpoint instead of list_folders. The cursor for the next page goes to
   * outCursor and outHasMore. Pass that cursor to sharingListFoldersContinue.
   */
  public final void sharingListFolders(boolean listMountableFolders, TElSet actions, int limit, TElDataStorageObjectList List, TSBString outCursor, TSBBoolean outHasMore) {
    try {
	    String cursor;

	    TElSet actionsLocal = TElSetCopier.copySet(actions);

	    // Logging runs only when a dumper exists and its level is not the first ordinal. This
	    // check is repeated before each block of log output.
	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "ListMountableFoldersMode: " + SBUtils.sbBoolToStr(listMountableFolders));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "Limit: " + SBStrUtils.intToStr(limit));
	      }
	    }

	    TElJsonObject jsonRequest = new TElJsonObject();
	    try {
	      jsonRequest.setIntegerValue("limit", limit);
	      // The "actions" field is sent only when actionsLocal differs from the set built here.
	      // When they are equal, the request carries "limit" alone.
	      if (TElSet.not_equal(actionsLocal, new TElSet())) {
	        TElJsonArray actionsArray = SBDropboxDataStorage.sharedFolderActionsToJsonArray(actionsLocal);
	        if (SBDumper.Dumper != null) {
	          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders", "Actions: " + actionsArray.write());
	          }
	        }
	        try {
	          jsonRequest.setArray("actions", actionsArray);
	        } finally {
	          // The array is freed whether or not setArray succeeds.
	          SBUtils.freeAndNil(new Object[] {actionsArray});
	        }
	      }

	      // A success status of 200 is required.
	      TElJsonEntity jsonResponse = this.performPost(
              !listMountableFolders ? "https://api.dropboxapi.com/2/sharing/list_folders" :
	          "https://api.dropboxapi.com/2/sharing/list_mountable_folders",
					jsonRequest, "application/json", 200, false);
	      try {
	        // Arrays and other non-object responses are rejected with the same error code used for
	        // a bad entry.
	        if (!(jsonResponse instanceof TElJsonObject)) {
	          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	        }

	        TElJsonArray entriesA = ((TElJsonObject) jsonResponse).getArrayIfExists("entries");
	        // A missing cursor falls back to "" rather than failing.
	        cursor = ((TElJsonObject) jsonResponse).getStringValue("cursor", "");
	        if (entriesA != null) {
	          for (int i = 0, tmp88 = entriesA.getLength() - 1; i <= tmp88; i++) {
	            // Entries that are not JSON objects are skipped without error, even outside
	            // liberal mode.
	            if (entriesA.getItem(i) instanceof TElJsonObject) {
	              TElDropboxDataStorageSharedFolder folder = new TElDropboxDataStorageSharedFolder(
	                  this);

	              // A failed entry is logged and its folder is freed. In liberal mode the entry is
	              // skipped. Otherwise the whole call fails with 129060. Folders already added to
	              // List stay there, and outCursor and outHasMore are left unset.
	              try {
	                folder.loadFromJSON(
	                    ((TElJsonObject) entriesA.getItem(i)));
	                folder.addToList(List);
	              } catch (Exception ee) {
	                if (SBDumper.Dumper != null) {
	                  if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
	                        this.getInternalObjectID(), "Cloud",
	                        "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolders",
	                        ee);
	                  }
	                }
	                SBUtils.freeAndNil(new Object[] {folder});
	                if (!this.getLiberalMode()) {
	                  throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                }
	              }
	            }
	          }
	        }
	        // more folders are available while the response carries a cursor
	        TSBString.assign(cursor).fpcDeepCopy(outCursor);
	        // This reads outCursor after the copy above, so the copy must come first. A response
	        // with no "cursor" field yields "" and sets outHasMore to false.
	        TSBBoolean.assign((TSBString.assign(outCursor).length() > 0)).fpcDeepCopy(outHasMore);
	      } finally {
	        // Both the response and the request are freed on every path, including when an invalid
	        // entry throws.
	        SBUtils.freeAndNil(new Object[] {jsonResponse});
	      }
	    } finally {
	      SBUtils.freeAndNil(new Object[] {jsonRequest});
	    }

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        if (List != null) {
	          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	              "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	              "SharingListFolders", "List:");
	          // With debug logging on, every object in List is cast to
	          // TElDropboxDataStorageSharedFolder. This includes objects that were in List before
	          // the call, so List must hold only shared folders.
	          for (int i = 0, tmp449 = List.getCount() - 1; i <= tmp449; i++) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "SharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "PathLower: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPathLower());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "ParentSharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getParentSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "PreviewURL: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPreviewURL());
	          }
	        }

	        TSBString cursorText = new TSBString();
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", StringConcatHelper.concatTo("Cursor: ", outCursor, cursorText, cursorText));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)));
	      }
	    }
    } catch (Throwable undeclared$) {
      // Any throwable, including checked ones, leaves through rethrow$, so callers see no declared
      // exceptions.
      throw rethrow$(undeclared$);
    }
  }

	  /**
	   * Fetches the next page after a cursor from sharingListFolders or from an earlier call to
	   * this method, and appends the folders to List. listMountableFolders should match the call
	   * that produced the cursor, because each mode posts to its own continue endpoint.
	   */
	  public final void sharingListFoldersContinue(boolean listMountableFolders, String cursor, TElDataStorageObjectList List, TSBString outNewCursor, TSBBoolean outHasMore) {
    try {
	    String newCursor;
	    String url;

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "ListMountableFoldersMode: " + SBUtils.sbBoolToStr(listMountableFolders));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "Cursor: " + cursor);
	      }
	    }

	    TElJsonObject jsonRequest = new TElJsonObject();
	    try {
	      // The cursor is sent as given; an empty cursor is not checked before posting.
	      jsonRequest.setStringValue("cursor", cursor);

	      if (listMountableFolders) {
			  url = "https://api.dropboxapi.com/2/sharing/list_mountable_folders/continue";
		  }
	      else {
			  url = "https://api.dropboxapi.com/2/sharing/list_folders/continue";
		  }

	      TElJsonEntity jsonResponse = this.performPost(url, jsonRequest, "application/json", 200, false);
	      try  {

	        if (!(jsonResponse instanceof TElJsonObject)) {
	          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	        }

	        TElJsonArray entriesA = ((TElJsonObject) jsonResponse).getArrayIfExists("entries");
	        // As in the first page, a missing cursor becomes "", which ends paging through
	        // outHasMore.
	        newCursor = ((TElJsonObject) jsonResponse).getStringValue("cursor", "");
	        if (entriesA != null) {
	          for (int i = 0, tmp88 = entriesA.getLength() - 1; i <= tmp88; i++ ) {
	            // Non-object entries are skipped silently here too.
	            if (entriesA.getItem(i) instanceof TElJsonObject) {
	              TElDropboxDataStorageSharedFolder folder =
	                  new TElDropboxDataStorageSharedFolder(this);

	              // Folders are parsed and added in the same way as on the first page. A failing
	              // entry stops the call unless liberal mode is on, and List keeps whatever was
	              // added before the failure.
	              try {
	                folder.loadFromJSON((TElJsonObject)entriesA.getItem(i));
	                folder.addToList(List);
	              } catch (Exception ee) {
	                if (SBDumper.Dumper != null) {
	                  if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
	                        this.getInternalObjectID(), "Cloud",
	                        "SBDropboxDataStorage", "TElDropboxDataStorage",
	                        "SharingListFoldersContinue", ee);
	                  }
	                }
	                SBUtils.freeAndNil(new Object[] {folder});
	                if (!this.getLiberalMode()) {
	                  throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                }
	              }
	            }
	          }
	        }
	        // more folders are available while the response carries a cursor
	        TSBString.assign(newCursor).fpcDeepCopy(outNewCursor);
	        // This reads outNewCursor after it has been filled, so the two copies must stay in
	        // this order.
	        TSBBoolean.assign((TSBString.assign(outNewCursor).length() > 0)).fpcDeepCopy(outHasMore);
	      } finally {
	        SBUtils.freeAndNil(new Object[] {jsonResponse});
	      }
	    } finally {
	      SBUtils.freeAndNil(new Object[] {jsonRequest});
	    }

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        if (List != null) {
	          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	              "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	              "SharingListFoldersContinue", "List:");

	          // Every object in List is cast for logging, so List must contain only shared folders
	          // whenever debug output is enabled.
	          for (int i = 0, tmp490 = List.getCount() - 1; i <= tmp490; i++) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "SharedFolderID: " +
                        ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "PathLower: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPathLower());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "ParentSharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getParentSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "PreviewURL: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPreviewURL());
	          }
	        }
	        TSBString cursorText = new TSBString();
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", StringConcatHelper.concatTo("NewCursor: ", outNewCursor, cursorText, cursorText));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)));
	      }
	    }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
	  }


    /**
     * Fetches the first page of files shared with the account and appends one shared-file object
     * per accepted entry to list. The cursor and HasMore are written only after the whole response
     * is read, so they stay unchanged when the call throws.
     */
    public final void sharingListReceivedFiles(TElSet actions, int limit, TElDataStorageObjectList list, 
			TSBString outCursor, TSBBoolean outHasMore) {
			try
			{
				TElSet aActions = TElSetCopier.copySet(actions);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] limitText = new String[1];
					StringHelper.setLength(limitText, 0);
					limitText[0] = "";
					StringHelper.concat("Limit: ", SBStrUtils.intToStr(limit), limitText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", limitText[0]);
				}

				TElJsonObject requestJSON = new TElJsonObject();
				try
				{
					requestJSON.setIntegerValue("limit", limit);
					// The actions key is sent only when the set differs from a newly built set.
					// Otherwise the request carries only limit.
					if (TElSet.not_equal(aActions, TElSet.assign(new AlgorithmBitSet())))
					{
						TElJsonArray actionsArray = SBDropboxDataStorage.sharedFileActionsToJsonArray(aActions);
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							String[] actionsText = new String[1];
							StringHelper.setLength(actionsText, 0);
							actionsText[0] = "";
							StringHelper.concat("Actions: ", actionsArray.write(), actionsText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", actionsText[0]);
						}
						try
						{
							requestJSON.setArray("actions", actionsArray);
						}
						finally
						{
							// The local array is released even if setArray throws.
							Object[] arrayHolder = {actionsArray};
							SBUtils.freeAndNil(arrayHolder);
						}
					}

					// Any status other than 200 is handled inside performPost, so the code below
					// only sees a parsed body.
					TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_received_files", requestJSON, "application/json", 200, false);
					try
					{
						// Only a JSON object is accepted. Any other body fails with error 129060
						// before any output is touched.
						if (!(entity instanceof TElJsonObject))
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

						TElJsonArray entries = ((TElJsonObject)entity).getArrayIfExists("entries");
						// A missing cursor reads as an empty string, which later makes HasMore
						// false.
						String cursor = ((TElJsonObject)entity).getStringValue("cursor", "");

						// A response without entries adds nothing to list, yet the cursor outputs
						// are still written.
						if (entries != null)
						{
							int ea = entries.getLength();
							for (int et = 0; et <= ea - 1; et++)
							{
								// Entries that are not JSON objects are skipped without error,
								// even outside liberal mode.
								if (entries.getItem(et) instanceof TElJsonObject)
								{
									TElDropboxDataStorageSharedFile sharedFile = new TElDropboxDataStorageSharedFile(this);
									try
									{
										sharedFile.loadFromJSON((TElJsonObject)entries.getItem(et));
										sharedFile.addToList(list);
									}
									catch (java.lang.Exception loadError)
									{
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                                                "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", loadError);
										}

										// the file was not added to the list, so it is released here
										Object[] fileHolder = {sharedFile};
										SBUtils.freeAndNil(fileHolder);

										// In liberal mode a bad entry is logged, dropped, and the
										// loop goes on. Otherwise the whole call fails, but
										// entries added earlier in this page remain in list.
										if (!this.getLiberalMode())
										{
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}

							}
						}

						TSBString.assign(cursor).fpcDeepCopy(outCursor);
						// HasMore is derived from the cursor alone: a returned cursor such as
						// "abc" gives true, and an empty or missing cursor gives false.
						TSBBoolean.assign(TSBString.assign(outCursor).length() > 0).fpcDeepCopy(outHasMore);
					}
					finally
					{
						// The response is freed on every path, including when parsing throws.
						Object[] entityHolder = {entity};
						SBUtils.freeAndNil(entityHolder);
					}
				}
				finally
				{
					// The request object is freed even when the post fails.
					Object[] requestHolder = {requestJSON};
					SBUtils.freeAndNil(requestHolder);
				}

				// Logging runs after the request and response are freed, so it reads only the list
				// and the output parameters.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					// This walks the whole list, including items the caller placed there before
					// this call, and casts each one to a shared file.
					if (list != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", "List:");
						int ea = list.getCount();
						for (int et = 0; et <= ea - 1; et++)
						{
							String[] idText = new String[1];
							StringHelper.setLength(idText, 0);
							idText[0] = "";
							StringHelper.concat("ID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getID(), idText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", idText[0]);
	
							String[] parentText = new String[1];
							StringHelper.setLength(parentText, 0);
							parentText[0] = "";
							StringHelper.concat("ParentSharedFolderID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getParentSharedFolderID(), parentText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", parentText[0]);
	
							String[] pathText = new String[1];
							StringHelper.setLength(pathText, 0);
							pathText[0] = "";
							StringHelper.concat("PathDisplay: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPathDisplay(), pathText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", pathText[0]);
	
							String[] previewText = new String[1];
							StringHelper.setLength(previewText, 0);
							previewText[0] = "";
							StringHelper.concat("PreviewURL: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPreviewURL(), previewText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", previewText[0]);
	
						}
					}

					TSBString cursorText = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", StringConcatHelper.concatTo("Cursor: ", outCursor, cursorText, cursorText));
					String[] hasMoreText = new String[1];
					StringHelper.setLength(hasMoreText, 0);
					hasMoreText[0] = "";
					StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)), hasMoreText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", hasMoreText[0]);
				}

			}
			catch (Throwable thrown)
			{
				// Every throwable, checked or not, leaves through rethrow$.
				throw rethrow$(thrown);
			}

    }

    /**
     * Fetches the next page of shared files for a cursor from a previous call and appends the
     * entries to list. The cursor is sent as given, with no check for empty input.
     */
    public final void sharingListReceivedFilesContinue(String key, TElDataStorageObjectList list, TSBString outCursor, TSBBoolean outHasMore) {
			try
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] keyText = new String[1];
					StringHelper.setLength(keyText, 0);
					keyText[0] = "";
					StringHelper.concat("Cursor: ", key, keyText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", keyText[0]);
				}

				TElJsonObject requestJSON = new TElJsonObject();
				try
				{
					requestJSON.setStringValue("cursor", key);
					TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_received_files/continue", requestJSON, "application/json", 200, false);
					try
					{
						if (!(entity instanceof TElJsonObject))
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

						TElJsonArray entries = ((TElJsonObject)entity).getArrayIfExists("entries");
						// A missing cursor becomes empty, which ends paging.
						String newCursor = ((TElJsonObject)entity).getStringValue("cursor", "");

						if (entries != null)
						{
							int ea = entries.getLength();
							for (int et = 0; et <= ea - 1; et++)
							{
								if (entries.getItem(et) instanceof TElJsonObject)
								{
									TElDropboxDataStorageSharedFile sharedFile = new TElDropboxDataStorageSharedFile(this);
									try
									{
										sharedFile.loadFromJSON((TElJsonObject)entries.getItem(et));
										sharedFile.addToList(list);
									}
									catch (java.lang.Exception loadError)
									{
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                                                "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", loadError);
										}

										// the file was not added to the list, so it is released here
										Object[] fileHolder = {sharedFile};
										SBUtils.freeAndNil(fileHolder);

										// Same rule as the first page: only liberal mode skips an
										// entry that fails to load.
										if (!this.getLiberalMode())
										{
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}

							}
						}

						TSBString.assign(newCursor).fpcDeepCopy(outCursor);
						// As in the first-page call, HasMore is true exactly when the new cursor
						// is non-empty.
						TSBBoolean.assign(TSBString.assign(outCursor).length() > 0).fpcDeepCopy(outHasMore);
					}
					finally
					{
						Object[] entityHolder = {entity};
						SBUtils.freeAndNil(entityHolder);
					}
				}
				finally
				{
					Object[] requestHolder = {requestJSON};
					SBUtils.freeAndNil(requestHolder);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					if (list != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", "List:");
						int ea = list.getCount();
						for (int et = 0; et <= ea - 1; et++)
						{
							String[] idText = new String[1];
							StringHelper.setLength(idText, 0);
							idText[0] = "";
							StringHelper.concat("ID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getID(), idText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", idText[0]);
	
							String[] parentText = new String[1];
							StringHelper.setLength(parentText, 0);
							parentText[0] = "";
							StringHelper.concat("ParentSharedFolderID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getParentSharedFolderID(), parentText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", parentText[0]);
	
							String[] pathText = new String[1];
							StringHelper.setLength(pathText, 0);
							pathText[0] = "";
							StringHelper.concat("PathDisplay: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPathDisplay(), pathText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", pathText[0]);
	
							String[] previewText = new String[1];
							StringHelper.setLength(previewText, 0);
							previewText[0] = "";
							StringHelper.concat("PreviewURL: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPreviewURL(), previewText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", previewText[0]);
	
						}
					}

					TSBString cursorText = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", StringConcatHelper.concatTo("NewCursor: ", outCursor, cursorText, cursorText));
					String[] hasMoreText = new String[1];
					StringHelper.setLength(hasMoreText, 0);
					hasMoreText[0] = "";
					StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)), hasMoreText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", hasMoreText[0]);
				}

			}
			catch (Throwable thrown)
			{
				throw rethrow$(thrown);
			}

    }
	/**
	 * Lists shared links, optionally for a single identifier. Pass the NewCursor from a previous
	 * call as Cursor to get the next page. NewCursor and HasMore are written only after the whole
	 * response has been parsed, so they stay unchanged if the call throws.
	 */
	public final void sharingListSharedLinks(String Identifier, TSBDropboxDataStorageIdentifierType IdentifierType, boolean DirectOnly, String Cursor, TElDataStorageObjectList List, /*var*/ TSBString NewCursor, /*var*/ TSBBoolean HasMore)
	{
		try
		{
			TElJsonObject AObj;
			TElJsonArray Arr;
			TElJsonEntity Obj;
			TElDropboxDataStorageSharedLink Link;
			String NewPrefix;
			String[] Msg;

			TElDumper Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("Identifier: ", Identifier, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("IdentifierType: ", SBStrUtils.intToStr(IdentifierType.fpcOrdinal()), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("DirectOnly: ", SBUtils.sbBoolToStr(DirectOnly), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("Cursor: ", Cursor, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
			}

			AObj = new TElJsonObject();
			try
			{
				// An empty or null Identifier sends no "path", so the listing is not limited to
				// one object, and DirectOnly is then ignored.
				if (Identifier != null && Identifier.length() > 0)
				{
					NewPrefix = Identifier;
					switch(IdentifierType.fpcOrdinal())
					{
						// A path identifier must begin with '/', for example "/docs/a.txt". A
						// value like "docs/a.txt" is rejected before any request is made.
						case 0:
							// path
							if (Identifier != null && Identifier.length() > 0 && Identifier.charAt(0) != '/')
								throw new EElDropboxDataStorageError(129078, "Invalid object identifier");
							break;
						// This identifier type is sent exactly as given, with no prefix or check.
						case 1:
							break;
						// A revision is sent with a "rev:" prefix, added only when missing. For
						// example, "abc123" is sent as "rev:abc123", and "rev:abc123" is sent
						// unchanged.
						case 2:
							// revision
							if (!SBStrUtils.stringStartsWith(Identifier, "rev:"))
							{
								NewPrefix = "rev:";
								NewPrefix = NewPrefix + Identifier;
							}

							break;
						default:
							throw new EElDropboxDataStorageError(129047, "Unsupported operation");
					}

					AObj.setStringValue("path", NewPrefix);
					// "direct_only" is sent only when true, so false falls back to the server
					// default.
					if (DirectOnly)
						AObj.setBooleanValue("direct_only", DirectOnly);
				}

				// The cursor is added only when non-empty, so the first page is requested with no
				// cursor field at all.
				if (Cursor != null && Cursor.length() > 0)
					AObj.setStringValue("cursor", Cursor);

				Obj = performPost("https://api.dropboxapi.com/2/sharing/list_shared_links", AObj, "application/json", 200, true);
				try
				{
					// The response is checked for an object before the casts below rely on it.
					if (!(Obj instanceof TElJsonObject))
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

					Arr = ((TElJsonObject) Obj).getArrayIfExists("links");
					// A missing cursor becomes "", which reaches the caller as NewCursor.
					String CursorValue = ((TElJsonObject) Obj).getStringValue("cursor", "");
					boolean HasMoreValue = ((TElJsonObject) Obj).getBooleanValue("has_more");

					if (Arr != null)
					{
						for (int i = 0, loopTo = Arr.getLength() - 1; i <= loopTo; i++)
						{
							// Array items that are not JSON objects are skipped without error,
							// even when liberal mode is off.
							if (Arr.getItem(i) instanceof TElJsonObject)
							{
								Link = new TElDropboxDataStorageSharedLink(this);
								try
								{
									Link.loadFromJSON((TElJsonObject)(Arr.getItem(i)));
									Link.addToList(List);
								}
								catch (Exception E)
								{
									TElDumper ExceptionDumper = SBDumper.Dumper;
									if (ExceptionDumper != null && ExceptionDumper.getLevel().fpcOrdinal() != 0)
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", E);
									}

									// A link that failed to load or be added to the list is
									// released here. In liberal mode the item is dropped and the
									// loop goes on. Otherwise the first bad item aborts the whole
									// call.
									SBUtils.freeAndNil(new Object[] {Link});
									if (!getLiberalMode())
										throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
								}

							}

						}
					}

					TSBString.assign(CursorValue).fpcDeepCopy(NewCursor);
					TSBBoolean.assign(HasMoreValue).fpcDeepCopy(HasMore);
				}
				finally
				{
					// The response is released even when parsing throws.
					SBUtils.freeAndNil(new Object[] {Obj});
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {AObj});
			}

			// The dumper is read again because the global may have changed during the request.
			Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (List != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", "List:");
					for (int i = 0, loopTo1 = List.getCount() - 1; i <= loopTo1; i++)
					{
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("Name: ", List.getObject(i).getName(), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("PathDisplay: ", ((TElDropboxDataStorageFileSystemObject)List.getObject(i)).getPathDisplay(), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
						Msg = new String[1];
						StrConcat.initElement(Msg, 0);
						Msg[0] = "";
						StrConcat.concatTo("SearchMatchType: ", SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject)List.getObject(i)).getSearchMatchType().fpcOrdinal()), Msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
					}

				}

				TSBString Tmp = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", StringConcatHelper.concatTo("NewCursor: ", NewCursor, Tmp, Tmp));
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(HasMore)), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListSharedLinks", Msg[0]);
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Leaves a shared folder. AsyncJobID comes back empty when the server finishes at once, or
	 * holds the job ID when the work continues asynchronously.
	 */
	public final void sharingRelinquishFolderMembership(String SharedFolderID, boolean LeaveACopy, /*var*/ TSBString AsyncJobID)
	{
		TElJsonObject AObj;
		TElJsonEntity Obj;
		String ATag;
		String[] Msg;

		TElDumper Dumper = SBDumper.Dumper;
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
		{
			Msg = new String[1];
			StrConcat.initElement(Msg, 0);
			Msg[0] = "";
			StrConcat.concatTo("SharedFolderID: ", SharedFolderID, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", Msg[0]);
			Msg = new String[1];
			StrConcat.initElement(Msg, 0);
			Msg[0] = "";
			StrConcat.concatTo("LeaveACopy: ", SBUtils.sbBoolToStr(LeaveACopy), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", Msg[0]);
		}

		AObj = new TElJsonObject();
		try
		{
			AObj.setStringValue("shared_folder_id", SharedFolderID);
			// "leave_a_copy" is sent only when true.
			if (LeaveACopy)
				AObj.setBooleanValue("leave_a_copy", LeaveACopy);

			Obj = performPost("https://api.dropboxapi.com/2/sharing/relinquish_folder_membership", AObj, "application/json", 200, false);
			try
			{
				if (!(Obj instanceof TElJsonObject))
				{
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				// Only the "complete" and "async_job_id" tags are accepted. Any other tag,
				// including a missing one, raises an error and leaves AsyncJobID unchanged.
				ATag = ((TElJsonObject) Obj).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(ATag, "complete"))
				{
					TSBString.assign("").fpcDeepCopy(AsyncJobID);
				}
				else if (SBStrUtils.stringEquals(ATag, "async_job_id"))
				{
					TSBString.assign(((TElJsonObject) Obj).getStringValue("async_job_id", "")).fpcDeepCopy(AsyncJobID);
				}
				else
				{
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {Obj});
			}

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {AObj});
		}

		Dumper = SBDumper.Dumper;
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString Tmp = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFolderMembership", StringConcatHelper.concatTo("AsyncJobID: ", AsyncJobID, Tmp, Tmp));
		}

	}

	/**
	 * Removes a member from a shared folder. AsyncJobID follows the same rule as
	 * sharingRelinquishFolderMembership: empty when the server reports "complete", otherwise the
	 * job ID.
	 */
	public final void sharingRemoveFolderMember(String SharedFolderID, String User, boolean LeaveACopy, /*var*/ TSBString AsyncJobID)
	{
		try
		{
			TElJsonObject AObj;
			TElJsonEntity Obj;
			TElJsonObject AMember;
			String ATag;
			String[] Msg;

			TElDumper Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("SharedFolderID: ", SharedFolderID, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("User: ", User, Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
				Msg = new String[1];
				StrConcat.initElement(Msg, 0);
				Msg[0] = "";
				StrConcat.concatTo("LeaveACopy: ", SBUtils.sbBoolToStr(LeaveACopy), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", Msg[0]);
			}

			AObj = new TElJsonObject();
			try
			{
				AObj.setStringValue("shared_folder_id", SharedFolderID);
				AMember = new TElJsonObject();
				try
				{
					// Users given as "dbid:..." or without an '@' are addressed by Dropbox ID, others by e-mail
					if ((SBStrUtils.stringStartsWith(User, "dbid:")) || SBStrUtils.stringIndexOf(User, '@') < 1)
					{
						AMember.setStringValue(".tag", "dropbox_id");
						AMember.setStringValue("dropbox_id", User);
					}
					else
					{
						AMember.setStringValue(".tag", "email");
						AMember.setStringValue("email", User);
					}

					AObj.setObject("member", AMember);
				}
				finally
				{
					// The member object is released in all cases, including when building the
					// request throws.
					SBUtils.freeAndNil(new Object[] {AMember});
				}

				// Unlike relinquish, this call always sends "leave_a_copy", including when it is
				// false.
				AObj.setBooleanValue("leave_a_copy", LeaveACopy);
				Obj = performPost("https://api.dropboxapi.com/2/sharing/remove_folder_member", AObj, "application/json", 200, false);
				try
				{
					if (!(Obj instanceof TElJsonObject))
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}

					// An unknown or missing tag raises an error and leaves AsyncJobID unchanged.
					ATag = ((TElJsonObject) Obj).getStringValue(".tag", "");
					if (SBStrUtils.stringEquals(ATag, "complete"))
					{
						TSBString.assign("").fpcDeepCopy(AsyncJobID);
					}
					else if (SBStrUtils.stringEquals(ATag, "async_job_id"))
					{
						TSBString.assign(((TElJsonObject) Obj).getStringValue("async_job_id", "")).fpcDeepCopy(AsyncJobID);
					}
					else
					{
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {Obj});
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {AObj});
			}

			Dumper = SBDumper.Dumper;
			if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString Tmp = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFolderMember", StringConcatHelper.concatTo("AsyncJobID: ", AsyncJobID, Tmp, Tmp));
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}

	}

  public final void sharingShareFolder(String APath, TSBDropboxObjectUserPolicy AUserPolicy, TSBDropboxACLUpdatePolicy AAclUpdatePolicy,
    TSBDropboxSharedLinkPolicy ASharedLinkPolicy, boolean AForceAsync, TSBString AAsyncJobID, TSBString ASharedFolderID) {
    TElDumper dumper = SBDumper.Dumper;
    // Inputs are logged only when a dumper is installed and its level ordinal is non-zero.
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TElDumper pathDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String pathObjectID = getInternalObjectID();
      String[] pathText = new String[1];
      ArrayHelper.initialize(pathText, 0);
      pathText[0] = "";
      ArrayHelper.concat("Path: ", APath, pathText);
      pathDumper.writeString(ddlDebug, pathObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", pathText[0]);
      TElDumper userPolicyDumper = SBDumper.Dumper;
      String userPolicyObjectID = getInternalObjectID();
      String[] userPolicyText = new String[1];
      ArrayHelper.initialize(userPolicyText, 0);
      userPolicyText[0] = "";
      // Policies are logged as enum ordinals, not as the strings sent to the server.
      ArrayHelper.concat("UserPolicy: ", SBStrUtils.intToStr(AUserPolicy.fpcOrdinal()), userPolicyText);
      userPolicyDumper.writeString(ddlDebug, userPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", userPolicyText[0]);
      TElDumper aclPolicyDumper = SBDumper.Dumper;
      String aclPolicyObjectID = getInternalObjectID();
      String[] aclPolicyText = new String[1];
      ArrayHelper.initialize(aclPolicyText, 0);
      aclPolicyText[0] = "";
      ArrayHelper.concat("AclUpdatePolicy: ", SBStrUtils.intToStr(AAclUpdatePolicy.fpcOrdinal()), aclPolicyText);
      aclPolicyDumper.writeString(ddlDebug, aclPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", aclPolicyText[0]);
      TElDumper linkPolicyDumper = SBDumper.Dumper;
      String linkPolicyObjectID = getInternalObjectID();
      String[] linkPolicyText = new String[1];
      ArrayHelper.initialize(linkPolicyText, 0);
      linkPolicyText[0] = "";
      ArrayHelper.concat("SharedLinkPolicy: ", SBStrUtils.intToStr(ASharedLinkPolicy.fpcOrdinal()), linkPolicyText);
      linkPolicyDumper.writeString(ddlDebug, linkPolicyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", linkPolicyText[0]);
      TElDumper forceAsyncDumper = SBDumper.Dumper;
      String forceAsyncObjectID = getInternalObjectID();
      String[] forceAsyncText = new String[1];
      ArrayHelper.initialize(forceAsyncText, 0);
      forceAsyncText[0] = "";
      ArrayHelper.concat("ForceAsync: ", SBUtils.sbBoolToStr(AForceAsync), forceAsyncText);
      forceAsyncDumper.writeString(ddlDebug, forceAsyncObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", forceAsyncText[0]);
    }
    TElJsonObject request = new TElJsonObject();
    try {
      request.setStringValue("path", APath);
      // The enum values are sent as the API's string names through the conversion helpers.
      request.setStringValue("member_policy", SBDropboxDataStorage.objectUserPolicyToStr(AUserPolicy));
      request.setStringValue("acl_update_policy", SBDropboxDataStorage.aclUpdatePolicyToStr(AAclUpdatePolicy));
      request.setStringValue("shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(ASharedLinkPolicy));
      request.setBooleanValue("force_async", AForceAsync);
      TElJsonEntity response = performPost("https://api.dropboxapi.com/2/sharing/share_folder", request,
        "application/json", 200, false);
      try {
        // A reply that parses as JSON but is not an object, such as an array, is rejected with
        // 129060.
        if (!(response instanceof TElJsonObject))
          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        String tag = ((TElJsonObject) response).getStringValue(".tag", "");
        // The response tag decides which output is filled. "complete" yields a shared folder ID
        // and "async_job_id" yields a job ID. Any other tag, or a missing one, fails with 129035.
        if (!SBStrUtils.stringEquals(tag, "complete")) {
          if (!SBStrUtils.stringEquals(tag, "async_job_id"))
            throw new EElDropboxDataStorageError(129035, "Unexpected message");
          // the folder is being shared asynchronously, only the job ID is known
          TSBString.assign("").fpcDeepCopy(ASharedFolderID);
          TSBString.assign(((TElJsonObject) response).getStringValue("async_job_id", "")).fpcDeepCopy(AAsyncJobID);
        }
        else {
          TSBString.assign("").fpcDeepCopy(AAsyncJobID);
          // On a synchronous completion the job ID is cleared, so exactly one of the two outputs
          // is non-empty unless the server omits the field, which gives "".
          TSBString.assign(((TElJsonObject) response).getStringValue("shared_folder_id", ""))
            .fpcDeepCopy(ASharedFolderID);
        }
      } finally {
        // The response is freed even when the tag check throws. The request is freed by the outer
        // finally.
        Object[] tmpObjects = {response};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {request};
      SBUtils.freeAndNil(tmpObjects);
    }
    TElDumper resultDumper = SBDumper.Dumper;
    // Outputs are logged only when the call returned normally, because every failure above throws
    // before this point.
    if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
      TElDumper jobDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String jobObjectID = getInternalObjectID();
      TSBString jobText = new TSBString();
      jobDumper.writeString(ddlDebug, jobObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", StringConcatHelper.concatTo("AsyncJobID: ", AAsyncJobID, jobText, jobText));
      TElDumper folderDumper = SBDumper.Dumper;
      String folderObjectID = getInternalObjectID();
      TSBString folderText = new TSBString();
      folderDumper.writeString(ddlDebug, folderObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingShareFolder", StringConcatHelper.concatTo("SharedFolderID: ", ASharedFolderID, folderText, folderText));
    }
  }

  public final void sharingUnshareFolder(String ASharedFolderID, boolean ALeaveACopy, TSBString AAsyncJobID) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TElDumper folderDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String folderObjectID = getInternalObjectID();
      String[] folderText = new String[1];
      ArrayHelper.initialize(folderText, 0);
      folderText[0] = "";
      ArrayHelper.concat("SharedFolderID: ", ASharedFolderID, folderText);
      folderDumper.writeString(ddlDebug, folderObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", folderText[0]);
      TElDumper copyDumper = SBDumper.Dumper;
      String copyObjectID = getInternalObjectID();
      String[] copyText = new String[1];
      ArrayHelper.initialize(copyText, 0);
      copyText[0] = "";
      ArrayHelper.concat("LeaveACopy: ", SBUtils.sbBoolToStr(ALeaveACopy), copyText);
      copyDumper.writeString(ddlDebug, copyObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", copyText[0]);
    }
    TElJsonObject request = new TElJsonObject();
    try {
      request.setStringValue("shared_folder_id", ASharedFolderID);
      request.setBooleanValue("leave_a_copy", ALeaveACopy);
      TElJsonEntity response = performPost("https://api.dropboxapi.com/2/sharing/unshare_folder", request,
        "application/json", 200, false);
      try {
        if (!(response instanceof TElJsonObject))
          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        String tag = ((TElJsonObject) response).getStringValue(".tag", "");
        TSBString jobID;
        // Only "complete" and "async_job_id" are accepted. A completed unshare clears the output
        // job ID.
        if (!SBStrUtils.stringEquals(tag, "complete")) {
          if (!SBStrUtils.stringEquals(tag, "async_job_id"))
            throw new EElDropboxDataStorageError(129035, "Unexpected message");
          jobID = TSBString.assign(((TElJsonObject) response).getStringValue("async_job_id", ""));
        }
        else
          jobID = TSBString.assign("");
        // The output is overwritten on every successful call, so a value left over from an earlier
        // call never survives.
        jobID.fpcDeepCopy(AAsyncJobID);
      } finally {
        Object[] tmpObjects = {response};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {request};
      SBUtils.freeAndNil(tmpObjects);
    }
    TElDumper resultDumper = SBDumper.Dumper;
    if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
      TElDumper jobDumper = SBDumper.Dumper;
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      String jobObjectID = getInternalObjectID();
      TSBString jobText = new TSBString();
      jobDumper.writeString(ddlDebug, jobObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
        "SharingUnshareFolder", StringConcatHelper.concatTo("AsyncJobID: ", AAsyncJobID, jobText, jobText));
    }
  }

  public final void writeObject(String APath, String ASessionID, TSBDropboxDataStorageWriteMode AMode, String ARevision, boolean AAutorename,
    Date AClientModified, boolean AMute, TElStream AStream, TElCustomDataStorageSecurityHandler ASecurityHandler)
    throws ClassNotFoundException {
    String path = APath;
    // Relative paths get a leading slash, so "docs/a.txt" becomes "/docs/a.txt". An empty path
    // throws StringIndexOutOfBoundsException here.
    if (APath.charAt(0) != (char) 47) {
      String[] pathText = new String[1];
      ArrayHelper.initialize(pathText, 0);
      pathText[0] = "";
      ArrayHelper.concat("/", APath, pathText);
      path = pathText[0];
    }
    // The object is addressed by path, and the normalized path is used, not APath.
    TElDropboxObjectWriteParams params = new TElDropboxObjectWriteParams(path,
      TSBDropboxDataStorageIdentifierType.ditPath, ASessionID, AMode, ARevision, AAutorename, AClientModified, AMute, null);
    try {
      dsWriteObject(AStream, 0L, null, params, ASecurityHandler);
    } finally {
      // The parameters are freed even if the write throws.
      Object[] tmpObjects = {params};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final TElDropboxDataStorageFileSystemObject acquireObject(String APath, String ARevision) {
    // A null or empty revision looks the object up by path. Otherwise the revision alone
    // identifies it and APath is ignored.
    return ARevision == null || ARevision.length() <= 0
      ? acquireObject(APath, TSBDropboxDataStorageIdentifierType.ditPath, false, false, false)
      : acquireObject(ARevision, TSBDropboxDataStorageIdentifierType.ditRevision, false, false, false);
  }

  public final TElDropboxDataStorageSharedFile acquireSharedFile(String AFileID, int AActions) {
    TElSet actions = new TElSet();
    // only the low byte is used as the set element
    int action = AActions & 0xff;
    // AActions is one set ordinal, not a bit mask, so the set always holds exactly one element.
    // For example 0x105 keeps only 5.
    AlgorithmBitSet bits = new AlgorithmBitSet(action);
    bits.set(action);
    TElSet.assign(bits).fpcDeepCopy(actions);
    return sharingGetFileMetadata(AFileID, actions, null);
  }

  public final TElDropboxDataStorageSharedFolder acquireSharedFolder(String ASharedFolderID, int AActions) {
    TElSet actions = new TElSet();
    // Masked and built like acquireSharedFile, so only one action reaches the request.
    int action = AActions & 0xff;
    AlgorithmBitSet bits = new AlgorithmBitSet(action);
    bits.set(action);
    TElSet.assign(bits).fpcDeepCopy(actions);
    return sharingGetFolderMetadata(ASharedFolderID, actions, null);
  }

  public final TElDropboxDataStorageSharedLink acquireSharedLink(String AURL, String APath, String ALinkPassword) {
    return sharingGetSharedLinkMetadata(AURL, APath, ALinkPassword, null);
  }

  public final TElCustomDataStorageObject copyObject(String ASourcePath, String ADestPath, boolean AAllowSharedFolder, boolean AAutorename,
    TElCustomDataStorageSecurityHandler ASecurityHandler) {
    // The empty third argument leaves the revision unset.
    TElDropboxObjectCopyParams params = new TElDropboxObjectCopyParams(ASourcePath, ADestPath, "", AAllowSharedFolder, AAutorename, null);
    TElCustomDataStorageObject result;
    try {
      TElCustomDataStorageSecurityHandler[] newHandler = {null};
      result = dsCopyObject(null, params, newHandler, ASecurityHandler);
      // Any security handler created for the copy is freed at once, so callers only get the copied
      // object back.
      TElCustomDataStorageSecurityHandler createdHandler = newHandler[0];
      if (createdHandler != null) {
        Object[] tmpObjects = {createdHandler};
        SBUtils.freeAndNil(tmpObjects);
      }
    } finally {
      Object[] tmpObjects = {params};
      SBUtils.freeAndNil(tmpObjects);
    }
    return result;
  }

  public final void copyObjects(TElStringList ASourcePaths, TElStringList ADestPaths, boolean AAllowSharedFolder, boolean AAutorename, TSBString AAsyncJobID) {
    // The batch copy runs asynchronously, and only its job ID is returned through AAsyncJobID.
    TSBString.assign(filesCopyBatch(ASourcePaths, ADestPaths, AAllowSharedFolder, AAutorename)).fpcDeepCopy(AAsyncJobID);
  }

  public final String createCopyReference(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject source;
    // Only files and folders can yield a copy reference. Anything else, including null, fails with
    // 129067.
    if (!(AObject instanceof TElDropboxDataStorageFile)) {
      if (!(AObject instanceof TElDropboxDataStorageFolder))
        throw new EElDropboxDataStorageError(129067, "Invalid object kind");
      source = (TElDropboxDataStorageFolder) AObject;
    }
    else
      source = (TElDropboxDataStorageFile) AObject;
    return createCopyReference(source.getPathLower());
  }

  public final TElDropboxDataStorageFolder createFolder(String APath, boolean AIfNotExists) throws ClassNotFoundException {
    return (TElDropboxDataStorageFolder) createObject(APath, true, AIfNotExists);
  }

  public final TElDropboxDataStorageFileSystemObject createObject(String APath,
    TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException {
    // an empty object is written first and then fetched back
    TElMemoryStream emptyStream = new TElMemoryStream();
    try {
      writeObject(APath, emptyStream, ASecurityHandler);
      // If the lookup throws, the empty stream is still freed by the finally block.
      return acquireObject(APath);
    } finally {
      Object[] tmpObjects = {emptyStream};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final String createSharedLink(String APath, TSBDropboxSharedObjectVisibility AVisibility, String ALinkPassword, Date AExpires) {
    TElDropboxDataStorageSharedLink link = sharingCreateSharedLinkWithSettings(APath, AVisibility, ALinkPassword, AExpires);
    try {
      // A null link gives "". Otherwise the link string is read before the link object is freed.
      return link == null ? "" : link.getLink();
    } finally {
      Object[] tmpObjects = {link};
      SBUtils.freeAndNil(tmpObjects);
    }
  }

  public final void deleteObject(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject target;
    // Only folders, files and deleted objects are accepted, and each one is addressed by its
    // lower-case path. Any other kind, or null, fails with 129047 before any request is sent.
    if (!(AObject instanceof TElDropboxDataStorageFolder)) {
      if (!(AObject instanceof TElDropboxDataStorageFile)) {
        if (!(AObject instanceof TElDropboxDataStorageDeletedObject))
          throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        target = (TElDropboxDataStorageDeletedObject) AObject;
      }
      else
        target = (TElDropboxDataStorageFile) AObject;
    }
    else
      target = (TElDropboxDataStorageFolder) AObject;
    deleteObject(target.getPathLower());
    // The caller's object is freed once the server-side delete returns, so the reference must not
    // be used afterwards. If the delete throws, the object is not freed.
    Object[] tmpObjects = {AObject};
    SBUtils.freeAndNil(tmpObjects);
  }

  public final void deleteObjectPermanently(TElDropboxDataStorageFileSystemObject AObject) {
    TElDropboxDataStorageFileSystemObject target;
    if (!(AObject instanceof TElDropboxDataStorageFolder)) {
      if (!(AObject instanceof TElDropboxDataStorageFile)) {
        if (!(AObject instanceof TElDropboxDataStorageDeletedObject))
          throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        target = (TElDropboxDataStorageDeletedObject) AObject;
      }
      else
        target = (TElDropboxDataStorageFile) AObject;
    }
    else
      target = (TElDropboxDataStorageFolder) AObject;
    deleteObjectPermanently(target.getPathLower());
    // As in deleteObject, the caller's object is freed after a successful permanent delete and
    // must not be touched again. It stays alive if the call throws.
    Object[] tmpObjects = {AObject};
    SBUtils.freeAndNil(tmpObjects);
  }

  @Override
  public void dsRawReadObject(TElStream AStream, TElCustomDataStorageObject AObject, DestructibleObject AContext,
    TSBDataStorageProgressFunc AProgressFunc) {
    TSBDataStorageProgressFunc progressFunc = ProgressFuncCopier.copyProgressFunc(AProgressFunc);
    // -1 for both offset and size reads the whole object
    dsRawReadBlock(-1L, -1L, AStream, new long[]{0L}, AObject, AContext, progressFunc);
  }

	@Override
	public void dsRawWriteObject(TElStream stream, long count, byte[] secMetadata, TElCustomDataStorageObject object, DestructibleObject writeParams, TSBDataStorageProgressFunc progressFunc) {
		try {
			TSBDataStorageProgressFunc progress = ProgressFuncCopier.copyProgressFunc(progressFunc);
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
		sharingListFolderMembers(sharedFolderId, TElSetCopier.copySet(actions), 100, list, cursor, hasMore);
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
	public static final String getNextKeyName(DropboxDataStorageDsRawCopyObjectVars FPC_STATIC, String baseName, int idx) 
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
	
	public final void combineObjectsWithMetadata(TElDataStorageObjectList objects, TElDataStorageObjectList metadataObjects)  {
		// In passthrough or embedded mode, or with no metadata listing, existing FSecured flags
		// are left untouched.
		if ( !( FPassthroughMode || FEmbeddedMetadataMode ) )
		{
			if ( metadataObjects != null )
			{
				ArrayList lst = new ArrayList();
				try
				{
					if ( FMetadataLocation.fpcOrdinal() == 0 )
					{
						int i = 0;
						while ( i < objects.getCount() )
						{
							// In location 0, metadata files sit in the same folder as the data
							// files. They are therefore gathered from objects rather than from
							// metadataObjects.
							if ( ( objects.getObject(i) instanceof TElDropboxDataStorageFile ) && ((TElDropboxDataStorageFile) objects.getObject(i)).isMetadataObject() )
							{
								lst.add_2(objects.getObject(i));
								// hideInList takes the object out of the list, so the index is not advanced
								if ( FHideMetadataObjects )
								{
									((TElDropboxDataStorageFile) objects.getObject(i)).hideInList(objects);
								}
								else
								{
									++i;
								}
							}
							else
							{
								++i;
							}
						}
					}
					else if ( FMetadataLocation.fpcOrdinal() == 1 || FMetadataLocation.fpcOrdinal() == 2 )
					{
						// In locations 1 and 2, metadata entries come only from metadataObjects
						// and are collected only when hiding is on. With hiding off, lst stays
						// empty and every object below ends up with FSecured false.
						if ( FHideMetadataObjects )
						{
							int i = 0;
							while ( i < objects.getCount() )
							{
								if ( objects.getObject(i) instanceof TElDropboxDataStorageFolder && ((TElDropboxDataStorageFolder) objects.getObject(i)).isMetadataDirectory() )
								{
									((TElDropboxDataStorageFolder) objects.getObject(i)).hideInList(objects);
								}
								else
								{
									// Advance only when nothing was removed, since hideInList
									// shrinks the list.
									++i;
								}
							}
						
							for (int j = 0; j <= ( metadataObjects.getCount() - 1 ); ++j)
							{
								// Folders inside the metadata listing are ignored. Deleted entries
								// are kept so that deleted files can still match.
								if ( metadataObjects.getObject(j) instanceof TElDropboxDataStorageFile || metadataObjects.getObject(j) instanceof TElDropboxDataStorageDeletedObject )
								{
									lst.add_2(metadataObjects.getObject(j));
								}
							}
						}
					}
					
					// Every object gets FSecured reassigned, folders included, which always get
					// false. A file counts as secured only when its constructed metadata path
					// exactly equals the lowercase path of a collected metadata entry.
					for (int i = 0; i <= ( objects.getCount() - 1 ); ++i)
					{
						boolean isSigned = false;
						String filepath = "";
						if ( objects.getObject(i) instanceof TElDropboxDataStorageFile || objects.getObject(i) instanceof TElDropboxDataStorageDeletedObject )
						{
							if ( objects.getObject(i) instanceof TElDropboxDataStorageFile )
							{
								filepath = ((TElDropboxDataStorageFile) objects.getObject(i)).getPathLower();
							}
							else
							{
								if ( objects.getObject(i) instanceof TElDropboxDataStorageDeletedObject )
								{
									filepath = ((TElDropboxDataStorageDeletedObject) objects.getObject(i)).getPathLower();
								}
							}
							
							filepath = constructMetadataPath(filepath);
							for (int j = 0; j <= ( lst.getCount() - 1 ); ++j)
							{
								String mdpathlower = "";
								
								if ( lst.getItem(j) instanceof TElDropboxDataStorageFile )
								{
									mdpathlower = ((TElDropboxDataStorageFile) lst.getItem(j)).getPathLower();
								}
								else
								{
									if ( lst.getItem(j) instanceof TElDropboxDataStorageDeletedObject )
									{
										mdpathlower = ((TElDropboxDataStorageDeletedObject) lst.getItem(j)).getPathLower();
									}
								}
								
								if ( SBStrUtils.compareStr(mdpathlower, filepath) == 0 )
								{
									isSigned = true;
									break;
								}
							}
						}
						
						((TElDropboxDataStorageObject) objects.getObject(i)).FSecured = isSigned;
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{lst});
				}
			}
		}
	}
	
	public final void completeAuthorization(String code) {
		byte[] Tmp;
		TElStringList responseHeader;
		TElOAuth2Request R;
		
		Tmp = new byte[0];
		responseHeader = null;
		R = null;
		try
		{
			// startAuthorization must have been called first, and each authorization can be
			// completed only once.
			if ( FOAuth == null )
			{
				throw new EElDropboxDataStorageError(129056, "Authorization has not been started; call StartAuthorization method first");
			}
			
			if ( SBStrUtils.stringIsEmpty(code) )
			{
				throw new EElDropboxDataStorageError(129058, "Authorization code could not be empty");
			}
			
			checkTransport();
			
			try
			{
				responseHeader  = new TElStringList();
				
				// The code is passed to the OAuth client as an HTTP request line. It is
				// URL-encoded so spaces or reserved characters cannot split that line.
				responseHeader.add("GET /?code=" + SBEncoding.urlEncode(code) + " HTTP/1.1");
				
				R = FOAuth.process(responseHeader, SBUtils.emptyArray());
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{responseHeader});
			}
			
			
			// The headers built by the OAuth client apply only to this post. They are cleared
			// afterwards so later requests do not send them.
			FHttpClient.getRequestParameters().getCustomHeaders().assign(R.getHeader());
			FHttpClient.post(R.getURL(), R.getBody());
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			
			if ( FHttpClient.getServerStatusCode() == 200 )
			{
				Tmp = (byte[]) ArrayHelper.resizeArray(Tmp, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
			
				if ( !((Tmp == null || (new byte[(int) Tmp.length]).length <= 0)) )
				{
					FHttpOutput.setPosition(0);
					byte[][] tmpRef = {Tmp};
					SBStreams.streamRead(FHttpOutput, tmpRef, 0, Tmp != null ? (int)Tmp.length : 0);
					Tmp = tmpRef[0];
					// The shared output stream is cleared so the next request does not append to
					// this response.
					SBStreams.streamClear(FHttpOutput);
				}
			
				Object[] requestRef = {R};
				SBUtils.freeAndNil(requestRef);
				R = (TElOAuth2Request) requestRef[0];
				
				// The token response goes back to the same OAuth client. A null result counts as
				// success, and any further request it asks for is treated as failure.
				R = FOAuth.process(FHttpClient.getResponseHeaders(), Tmp);
				
				if ( !( R == null ) )
				{
					throw new EElDropboxDataStorageError(129052, "Authorization failed");
				}
				
				SBUtils.releaseArray(new byte[][]{Tmp});
			}
			else
			{
				// Any status other than 200 is an error, including other 2xx codes.
				throw new EElDropboxDataStorageError(129029, "HTTP request failed with code %d, message is %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{R});
		}
		
		FAccessToken = FOAuth.getAccessToken();
		FAccessTokenExpiresAt = FOAuth.getExpiresAt();
		
		// Later requests authenticate with the new access token through the OAuth2 mode of the
		// HTTP client.
		FHttpClient.getRequestParameters().setPassword(FAccessToken);
		FHttpClient.setUseOAuth2(true);
		Object[] oauthRef = {FOAuth};
		// The OAuth client is released and nulled after use. A second call therefore fails the
		// check at the top until authorization is started again.
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
		
		refreshSpaceUsage();
	}
	
	public final String constructMetadataFolder(String folder) {
		String result;
		
		result = "";
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataFolder", "Folder: " + folder );
		}
		
		// Unlike constructMetadataPath, which returns "" in embedded mode, this method throws.
		if ( FEmbeddedMetadataMode )
		{
			throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		}
		
		switch ( FMetadataLocation.fpcOrdinal() )
		{
			case 0:
			{
				result = folder;
				break;
			}
		
			case 1:
			{
				result = canonicalizeFolderPath(folder) + FMetadataDirName;
				break;
			}
		
			case 2:
			{
				result = "/" + FMetadataDirName;
				if ( !( SBStrUtils.stringStartsWith(folder, "/" ) ) )
				{
					result = result + "/";
				}
			
				result = result + folder;
				break;
			}
		
			default:
				throw new EElDropboxDataStorageError(129063, "Unsupported metadata location");
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataFolder", "Result: " + result );
		}
		
		return result;
	}
	
	public final String constructMetadataPath(String path) {
		String result;
		
		result = "";
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataPath", "Path: " + path );
		}
		
		if ( FEmbeddedMetadataMode )
		{
			result = "";
		}
		else
		{
			switch ( FMetadataLocation.fpcOrdinal() )
			{
				case 0:
				{
					if ( SBStrUtils.stringEndsWith(path, "/") )
					{
						throw new EElDropboxDataStorageError(129062, "Cannot construct metadata path for the directory");
					}
				
					result = path;
					// The extension is appended even when empty, unlike locations 1 and 2. For
					// example, "/a.txt" becomes "/a.txt." plus the extension.
					result = result + "." + FMetadataExtension;
				
					break;
				}
			
				case 1:
				{
					result = SBStrUtils.sbExtractFilePath(path);
					result = canonicalizeFolderPath(result);
					result = result + FMetadataDirName;
					// FMetadataDirName is joined to the file name with no separator added here.
					result = result + SBStrUtils.sbExtractFileName(path);
				
					if ( FMetadataExtension != null && FMetadataExtension.length() > 0 )
					{
						result = result + "." + FMetadataExtension;
					}
				
					break;
				}
			
				case 2:
				{
					// Example with dir name "m" and path "docs/a": this gives "/m/docs/a", plus
					// "." and the extension if one is set. A leading "/" on the path is not
					// doubled.
					result = "/" + FMetadataDirName;
				
					if ( !( SBStrUtils.stringStartsWith(path, "/" ) ) )
					{
						result = result + "/";
					}
				
					result = result + path;
				
					if ( FMetadataExtension != null && FMetadataExtension.length() > 0 )
					{
						result = result + "." + FMetadataExtension;
					}
				
					break;
				}
			
				default:
					throw new EElDropboxDataStorageError(129063, "Unsupported metadata location");
			}
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataPath", "Result: " + result );
		}
		
		return result;
	}
	
	public final TElCustomDataStorageObject copyObjectFromRef(String sourcePath, String destPath, TElCustomDataStorageSecurityHandler securityHandler)  {
		TElDropboxObjectCopyParams copyParams;
		TElCustomDataStorageObject destObject;
		
		destObject = null;
		copyParams = null;
		try
		{
			copyParams = new TElDropboxObjectCopyParams("", destPath, sourcePath, false, false, null);
			
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			destObject = dsCopyObject(null, copyParams, handlers, securityHandler);
			// Any security handler created by the copy is freed here. Only the destination object
			// is returned to the caller.
			if ( handlers[0] != null )
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{copyParams});
		}
		
		return destObject;
	}
	
	public final boolean copyObjectsCompleted(String operationID)  {
		return filesCopyBatchCheck(operationID);
	}
	
	public final TElDropboxDataStorageFileSystemObject createFileSystemObjectFromMetadataJSON(TElJsonEntity metadata)  {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonObject jsonObject;
		String tag;
		
		result = null;
		
		// A null metadata also fails this test and raises the same error.
		if ( !( metadata instanceof TElJsonObject ) )
		{
			throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
		}
		
		jsonObject = (TElJsonObject) metadata;
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && metadata != null )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Metadata: " + jsonObject.getText() );
		}
		
		// ".tag" chooses the object class. Any value other than file, folder or deleted is
		// rejected.
		tag = jsonObject.getStringValue(".tag");
		
		if ( SBStrUtils.stringEquals(tag, "file") )
		{
			result = new TElDropboxDataStorageFile(this);
		}
		else if ( SBStrUtils.stringEquals(tag, "folder") )
		{
			result = new TElDropboxDataStorageFolder(this);
		}
		else if ( SBStrUtils.stringEquals(tag, "deleted") )
		{
			result = new TElDropboxDataStorageDeletedObject(this);
		}
		else
		{
			throw new EElDropboxDataStorageError(129092, "Unsupported object type");
		}
		
		try
		{
			result.loadFromJSON(jsonObject);
		}
		catch ( Throwable __exPressionVar )
		{
			// A partly loaded object is freed before rethrowing, so the caller never receives one.
			SBUtils.freeAndNil(new Object[]{result});
			
			throw __exPressionVar;
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result Name: " + result.getName() );
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result PathDisplay: " + result.getPathDisplay() );
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()) );
		}
		
		return result;
	}
	
	public final void deleteObjects(TElStringList refs, TSBString operationID)  {
		// The batch operation ID is copied into the caller's operationID so it can be polled later
		// with deleteObjectsCompleted.
		TSBString.assign(filesDeleteBatch(refs)).fpcDeepCopy(operationID);
	}
	
	public final boolean deleteObjectsCompleted(String operationID)  {
		return filesDeleteBatchCheck(operationID);
	}
	/**
	 * Parses the JSON carried in the Dropbox-API-Result header of the last response on
	 * FHttpClient, so call it only after a request on that client. If the header does not parse,
	 * it returns null after logging the exception instead of throwing.
	 */
	public final TElJsonEntity extractAPIResult() {
		TElHTTPSClient client = FHttpClient;
		byte[] ResultBytes = SBStrUtils.strToUTF8(client.getHeaderByName(client.getResponseHeaders(), "Dropbox-API-Result"));
		TElJsonEntity Result;
		try {
			Result = TElJsonEntity.read(ResultBytes);
		} catch (Exception e) {
			// Logging runs only when a dumper is installed and its level ordinal is non-zero. The
			// same gate guards every dump block in this class.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ExtractAPIResult", e);
			}
			Result = null;
		}

		// releaseArray takes a holder array, so ResultBytes is wrapped in a one-slot array to
		// release the header bytes once parsing is done.
		byte[][] tempBytes = new byte[1][];
		FpcHelper.initByteArray(tempBytes, 0);
		tempBytes[0] = ResultBytes;
		SBUtils.releaseArray(tempBytes);

		// A null Result is not logged, because Result.write() would be called on it.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			// the concatenation is written into tempStr[0]
			FpcHelper.concat("Result: ", Result.write(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ExtractAPIResult", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Copies one item and returns its metadata. It returns null when the response is not a JSON
	 * object. It also returns null when the metadata conversion fails in liberal mode; in strict
	 * mode that exception propagates.
	 */
	public final TElDropboxDataStorageFileSystemObject filesCopy(String SourcePath, String DestPath, boolean AllowSharedFolder, boolean AutoRename) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("SourcePath: ", SourcePath, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("DestPath: ", DestPath, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(AllowSharedFolder), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(AutoRename), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		TElDropboxDataStorageFileSystemObject Result = null;
		try {
			Request.setStringValue("from_path", SourcePath);
			Request.setStringValue("to_path", DestPath);
			Request.setBooleanValue("allow_shared_folder", AllowSharedFolder);
			Request.setBooleanValue("autorename", AutoRename);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy", Request, "application/json", 200, false);
			try {
				if (JSONResult instanceof TElJsonObject) {
					try {
						Result = createFileSystemObjectFromMetadataJSON(JSONResult);
					} catch (Exception e) {
						// Strict mode rethrows the conversion error unchanged. Liberal mode logs
						// it and returns null.
						if (!getLiberalMode()) {
							throw e;
						} else {
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", e);
							}

							Result = null;
						}
					}
					
				}
			} finally {
				// freeAndNil works through a one-slot holder, and the slot is read back so the
				// local sees the cleared reference. This runs even when the conversion above
				// throws.
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			// Request is released last, after the response, on both the normal and the exceptional
			// path.
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		// The file-system object is logged only when one was produced. In liberal mode a failed
		// conversion leaves nothing to log.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result Name: ", Result.getName(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result PathDisplay: ", Result.getPathDisplay(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(Result.getSearchMatchType().fpcOrdinal()), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Source and destination lists are paired by index. Returns "" when the server reports the
	 * batch as complete. Returns the async job id when the copy continues in the background; pass
	 * that id to filesCopyBatchCheck.
	 */
	public final String filesCopyBatch(TElStringList SourcePaths, TElStringList DestPaths, boolean AllowSharedFolder, boolean AutoRename) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			
			// Null lists are only skipped for logging; the count check below reads both lists.
			if (SourcePaths != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", "SourcePaths:");
				for (int i_1 = 0; i_1 < (SourcePaths.getCount()); i_1++) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", SourcePaths.getString(i_1));
				}
			}

			if (DestPaths != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", "DestPaths:");
				for (int i_2 = 0; i_2 < (DestPaths.getCount()); i_2++) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", DestPaths.getString(i_2));
				}
			}

			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(AllowSharedFolder), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(AutoRename), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
		}

		// This check runs after the parameter dump, so mismatched lists still get logged. For
		// example, 3 sources and 2 destinations fail with 129030 before any request is built.
		if (DestPaths.getCount() != SourcePaths.getCount()) {
			throw new EElDropboxDataStorageError(129030, "Bad parameters");
		}

		TElJsonObject Request = new TElJsonObject();
		String Result;
		try {
			TElJsonArray RequestEntries = new TElJsonArray();
			try {
				// Each entry takes the i-th source and the i-th destination. Two empty lists send
				// an empty entries array.
				for (int i = 0; i < SourcePaths.getCount(); i++) {
					TElJsonObject JSONObjectEntry = new TElJsonObject();
					JSONObjectEntry.setStringValue("from_path", SourcePaths.getString(i));
					JSONObjectEntry.setStringValue("to_path", DestPaths.getString(i));
					RequestEntries.append(JSONObjectEntry);
				}

				Request.setArray("entries", RequestEntries);
			} finally {
				// The entries array is released here whether or not every entry was appended.
				Object[] tempVar = new Object[] { RequestEntries };
				SBUtils.freeAndNil(tempVar);
				RequestEntries = ((TElJsonArray) tempVar[0]);
			}
			
			Request.setBooleanValue("allow_shared_folder", AllowSharedFolder);
			Request.setBooleanValue("autorename", AutoRename);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_batch", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				// A missing ".tag" reads as "" and falls through to the unexpected-message error.
				String resultTag = (((TElJsonObject)JSONResult).getStringValue(".tag", ""));
				if (SBStrUtils.stringEquals(resultTag, "complete")) {
					Result = "";
				} else {
					// Any tag other than "complete" or "async_job_id" is an error, not a result.
					if (SBStrUtils.stringEquals(resultTag, "async_job_id")) {
						Result = ((TElJsonObject)JSONResult).getStringValue("async_job_id", "");
					} else {
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
			} finally {
				Object[] tempVar2 = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar2);
				JSONResult = ((TElJsonEntity) tempVar2[0]);
			}
			
		} finally {
			Object[] tempVar3 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar3);
			Request = ((TElJsonObject) tempVar3[0]);
		}

		// Unlike filesCopy, this always logs the result. An empty result means the batch completed
		// at once.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result: ", Result, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Polls a job id from filesCopyBatch. Returns true for "complete" and false for "in_progress",
	 * so the caller keeps polling while it gets false. Any other tag or a non-object response
	 * throws.
	 */
	public final boolean filesCopyBatchCheck(String AsyncJobID) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AsyncJobID: ", AsyncJobID, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatchCheck", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		boolean Result;
		try {
			Request.setStringValue("async_job_id", AsyncJobID);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_batch/check", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				String resultTag = (((TElJsonObject)JSONResult).getStringValue(".tag", ""));
				if (SBStrUtils.stringEquals(resultTag, "complete")) {
					Result = true;
				} else {
					if (SBStrUtils.stringEquals(resultTag, "in_progress")) {
						Result = false;
					} else {
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
			} finally {
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result: ", SBUtils.sbBoolToStr(Result), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatchCheck", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Saves the item behind a copy reference at Path and returns the object built from the
	 * response's "metadata" member. A non-object response throws 129061, whereas filesCopy returns
	 * null in that case. Conversion errors follow the same liberal-mode rule as filesCopy.
	 */
	public final TElDropboxDataStorageFileSystemObject filesCopyReferenceSave(String CopyRef, String Path) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("CopyRef: ", CopyRef, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("DestPath: ", Path, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		TElDropboxDataStorageFileSystemObject Result = null;
		try {
			Request.setStringValue("copy_reference", CopyRef);
			Request.setStringValue("path", Path);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_reference/save", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129061, "Failed to get copy reference");
				}

				// This object is not released separately; only the enclosing response is freed
				// below.
				TElJsonObject fileObject = (((TElJsonObject)JSONResult).getObjectIfExists("metadata"));
				try {
					Result = createFileSystemObjectFromMetadataJSON(fileObject); 
				} catch (Exception e) {
					if (!getLiberalMode()) {
						throw e;
					} else {
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", e);
						}

						Result = null;
					}
				}
			} finally {
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		// Logging is skipped when conversion yielded null in liberal mode.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result Name: ", Result.getName(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result PathDisplay: ", Result.getPathDisplay(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(Result.getSearchMatchType().fpcOrdinal()), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
		}

		return Result;
	}

	/**
	 * Creates a folder at the given path and returns its metadata; any response that is not a JSON
	 * object raises an error.
	 */
	public final TElDropboxDataStorageFolder filesCreateFolder(String value, boolean autoRename)
	{
		try
		{
			TElDropboxDataStorageFolder result;
			result = null;

			if (SBDumper.Dumper != null)
			{
				// Dump output is written only when the dumper level has a nonzero ordinal.
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Path: " + value);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "AutoRename: " + SBUtils.sbBoolToStr(autoRename));
				}
			}

			{
				TElJsonObject obj_req = new TElJsonObject();

				try
				{
					TElJsonEntity obj_resp = null;

					try
					{
						obj_req.setStringValue("path", value);
						obj_req.setBooleanValue("autorename", autoRename);

						obj_resp = performPost("https://api.dropboxapi.com/2/files/create_folder", obj_req, "application/json", 200, false);

						if (obj_resp instanceof TElJsonObject)
						{
							result = new TElDropboxDataStorageFolder(this);
							try
							{
								result.loadFromJSON(((TElJsonObject)obj_resp));
							}
							catch (Throwable e)
							{
								// the folder is handed to the caller only when it was loaded successfully
								SBUtils.freeAndNil(new Object[] {result});
								throw e;
							}
						}
						else
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}
					}
					finally
					{
						// The response is freed on every path, whether or not building the folder
						// from it succeeded.
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_req});
				}
			}

			if (SBDumper.Dumper != null)
			{
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					// The result is never null here: every path that leaves it unset has already
					// thrown.
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result SharedFolderID: " + result.getSharedFolderID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result PathDisplay: " + result.getPathDisplay());
				}
			}

			return result;
		}
		catch (Throwable thrown)
		{
			// Every throwable from the body, checked or not, goes out through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Deletes the file or folder at the given path and returns its metadata, or null when none
	 * could be built from the response.
	 */
	public final TElDropboxDataStorageFileSystemObject filesDelete(String value)
	{
		try
		{
			TElDropboxDataStorageFileSystemObject result;
			result = null;

			if (SBDumper.Dumper != null)
			{
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Path: " + value);
			}

			{
				TElJsonObject obj_req = new TElJsonObject();

				try
				{
					TElJsonEntity obj_resp = null;

					try
					{
						obj_req.setStringValue("path", value);

						obj_resp = performPost("https://api.dropboxapi.com/2/files/delete", obj_req, "application/json", 200, false);

						if (obj_resp instanceof TElJsonObject)
						{
							try
							{
								// A response that is not a JSON object, or whose metadata cannot
								// be parsed, makes this method return null instead of throwing;
								// the parse error only goes to the dump.
								result = createFileSystemObjectFromMetadataJSON(obj_resp);
							}
							catch (Exception ee)
							{
								if (SBDumper.Dumper != null)
								{
									if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", ee);
								}
								result = null;
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}

				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_req});
				}

			}

			if (SBDumper.Dumper != null)
			{
				// The result is checked for null here because a failed or skipped parse leaves it
				// null.
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result Name: " + result.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result PathDisplay: " + result.getPathDisplay());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
				}
			}

			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns an empty string when the batch finished at once; otherwise returns the async job ID
	 * to pass to filesDeleteBatchCheck.
	 */
	public final String filesDeleteBatch(TElStringList value)
	{
		String result;
		result = "";

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				// The dump skips listing paths when the list is null.
				if (value != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", "Paths:");

					{
						int index = -1;
						int lastIndex = value.getCount() - 1;

						if (lastIndex >= 0)
						{
							do
							{
								index = index + 1;

									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", value.getString(index));
							}
							while (!(lastIndex <= index));
						}
					}
				}
			}
		}

		{
			TElJsonObject obj_req = new TElJsonObject();

			try
			{

				{
					TElJsonArray obj_entries = new TElJsonArray();

					try
					{

						{
							int index = -1;
							int lastIndex = value.getCount() - 1;

							// An empty list sends an empty entries array. With, say, three paths,
							// the do-while visits indexes 0, 1 and 2.
							if (lastIndex >= 0)
							{
								do
								{
									index = index + 1;

									{
										TElJsonObject obj_entry = new TElJsonObject();
										obj_entry.setStringValue("path", value.getString(index));
										obj_entries.append(obj_entry);
									}
								}
								while (!(lastIndex <= index));
							}
						}
						obj_req.setArray("entries", obj_entries);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_entries});
					}
				}

				TElJsonEntity obj_resp = performPost("https://api.dropboxapi.com/2/files/delete_batch", obj_req, "application/json", 200, false);

				try
				{
					if (obj_resp instanceof TElJsonObject)
					{
						// Only the "complete" and "async_job_id" tags are accepted; any other tag
						// raises an error instead of returning a result.
						String tag = ((TElJsonObject)obj_resp).getStringValue(".tag", "");
						if (SBStrUtils.stringEquals(tag, "complete"))
						{
							result = "";
						}
						else if (SBStrUtils.stringEquals(tag, "async_job_id"))
						{
							result = ((TElJsonObject)obj_resp).getStringValue("async_job_id", "");
						}
						else
						{
							throw new EElDropboxDataStorageError(129035, "Unexpected message");
						}
					}
					else
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_resp});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {obj_req});
			}

		}

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", "Result: " + result);
		}

		return result;
	}

	/**
	 * Returns true once the job has completed and false while it is still in progress, so the
	 * caller repeats the check until it is true. Any other tag raises an error.
	 */
	public final boolean filesDeleteBatchCheck(String value)
	{
		boolean result;
		result = false;

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatchCheck", "AsyncJobID: " + value);
		}

		{
			TElJsonObject obj_req = new TElJsonObject();
			try
			{
				obj_req.setStringValue("async_job_id", value);
				TElJsonEntity obj_resp = performPost("https://api.dropboxapi.com/2/files/delete_batch/check", obj_req, "application/json", 200, false);

					try
					{
						if (obj_resp instanceof TElJsonObject)
						{
							String tag = ((TElJsonObject)obj_resp).getStringValue(".tag", "");
							if (SBStrUtils.stringEquals(tag, "complete"))
							{
								result = true;
							}
							else if (SBStrUtils.stringEquals(tag, "in_progress"))
							{
								result = false;
							}
							else
							{
								throw new EElDropboxDataStorageError(129035, "Unexpected message");
							}
						}
						else
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {obj_req});
			}

		}

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatchCheck", "Result: " + SBUtils.sbBoolToStr(result));
		}

		return result;
	}
    /**
     * Downloads the file at path into resultStream and returns its metadata. Offset and length use
     * -1 to mean "not given". If fileSystemObject is non-null it is filled in and returned;
     * otherwise a new file object is created.
     */
    public final TElDropboxDataStorageFileSystemObject filesDownload(String path, long offset, long length, TElStream resultStream, TElDropboxDataStorageFileSystemObject fileSystemObject)
    {
        try
        {
            TElDropboxDataStorageFileSystemObject result;
            result = null;
            TElJsonObject httpRequestData;
            TElStringList httpExtraHeaders;

            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Path: " + path);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Offset: " + SBStrUtils.intToStr(offset));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Size: " + SBStrUtils.intToStr(length));
                if (resultStream!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Stream:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", resultStream);
                }

            }

            httpRequestData = new TElJsonObject();
            try
            {
                httpRequestData.setStringValue("path", path);
                httpExtraHeaders = new TElStringList();
                try
                {
                    // With neither offset nor length given, no Range header is sent and the whole
                    // file is requested.
                    if (length != -1 || offset != -1)
                    {
                        // A length without an offset counts from the start of the file.
                        if (offset == -1)
                        {
                            offset = 0;
                        }

                        if (length != -1)
                        {
                            // The range end is inclusive, so offset 100 and length 50 give
                            // "bytes=100-149".
                            httpExtraHeaders.add("Range:" + "bytes=" + SBStrUtils.intToStr(offset) + "-" + SBStrUtils.intToStr(offset + length - 1));
                        }
                        else
                        {
                            // Offset 100 with no length gives "bytes=100-", which reads through to
                            // the end of the file.
                            httpExtraHeaders.add("Range:" + "bytes=" + SBStrUtils.intToStr(offset) + "-");
                        }

                    }

                    // 206 must be accepted alongside 200 because a ranged request is answered with
                    // partial content. The file body goes to resultStream, and the JSON returned
                    // here holds only the metadata.
                    TElJsonEntity httpResponseData = performContentPost("https://content.dropboxapi.com/2/files/download", httpRequestData, httpExtraHeaders, new int[]{200, 206}, null, resultStream);
                    try
                    {
                        if (!(httpResponseData instanceof TElJsonObject))
                        {
                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                        }

                        // A caller-supplied object is filled in place rather than replaced.
                        if (fileSystemObject == null)
                        {
                            result = new TElDropboxDataStorageFile(this);
                        }
                        else
                        {
                            result = fileSystemObject;
                        }

                        try
                        {
                            result.loadFromJSON((TElJsonObject)httpResponseData);
                        }
                        catch (Exception e)
                        {
                            // Only an object created here is freed on a load failure; the caller's
                            // object is left for the caller to manage.
                            if (fileSystemObject == null)
                            {
                                Object[] os = {result};
                                SBUtils.freeAndNil(os);
                                result = (TElDropboxDataStorageFileSystemObject)os[0];
                            }

                            // In liberal mode the load error is logged and swallowed. The result
                            // is then null if the object was created here, or the caller's object
                            // possibly only partly loaded.
                            if (!getLiberalMode())
                            {
                                throw e;
                            }
                            else
                            {
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", e);
                                }

                            }

                        }

                    }
                    finally
                    {
                        // Each finally block frees what its matching try created, so the request,
                        // the headers and the response are released in reverse order, also on
                        // error.
                        Object[] os = {httpResponseData};
                        SBUtils.freeAndNil(os);
                        httpResponseData = (TElJsonEntity)os[0];
                    }

                }
                finally
                {
                    Object[] os = {httpExtraHeaders};
                    SBUtils.freeAndNil(os);
                    httpExtraHeaders = (TElStringList)os[0];
                }

            }
            finally
            {
                Object[] os = {httpRequestData};
                SBUtils.freeAndNil(os);
                httpRequestData = (TElJsonObject)os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                // The null check is needed because liberal mode can leave the result null.
                if (result!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result Name: " + result.getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result PathDisplay: " + result.getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
                }

            }

            return result;
        }
        catch (Throwable undeclared$)
        {
            // Every throwable, including the storage errors raised above, leaves the method
            // through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Fetches metadata for a path, id or revision. If fsObject is non-null it is filled in and
     * returned; otherwise a new object is built from the response.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetMetadata(String identifier, TSBDropboxDataStorageIdentifierType identifierType, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers, TElDropboxDataStorageFileSystemObject fsObject)
    {
        try
        {
            TElDropboxDataStorageFileSystemObject result;
            // Starting from fsObject means a caller-supplied object is what gets returned.
            result = fsObject;
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Identifier: " + identifier);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IdentifierType: " + SBStrUtils.intToStr(identifierType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeMediaInfo: " + SBUtils.sbBoolToStr(includeMediaInfo));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeDeleted: " + SBUtils.sbBoolToStr(includeDeleted));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeHasExplicitSharedMembers: " + SBUtils.sbBoolToStr(includeHasExplicitSharedMembers));
            }

            TElJsonObject httpRequestData = new TElJsonObject();
            try
            {
                switch (identifierType.fpcOrdinal())
                {
                    // The "rev:" prefix is added only when missing, so "abc" and "rev:abc" both
                    // become "rev:abc".
                    case 2:
                    {
                        if (!SBStrUtils.stringStartsWith(identifier, "rev:"))
                        {
                            identifier = "rev:" + identifier;
                        }

                        break;
                    }
                    // Identifiers of this kind are sent unchanged.
                    case 1:
                    {
                        break;
                    }
                    case 0:
                    {
                        // A null or empty identifier passes; any other must start with '/'. Null
                        // is short-circuited before charAt is reached.
                        if (!(identifier!= null && identifier.length() > 0)|| identifier.charAt(0)== (char)47)
                        {
                        }
                        else
                        {
                            throw new EElDropboxDataStorageError(129078, "Invalid object identifier");
                        }

                        break;
                    }
                    default:
                    {
                        throw new EElDropboxDataStorageError(129047, "Unsupported operation");
                    }
                }

                httpRequestData.setStringValue("path", identifier);
                httpRequestData.setBooleanValue("include_media_info", includeMediaInfo);
                httpRequestData.setBooleanValue("include_deleted", includeDeleted);
                httpRequestData.setBooleanValue("include_has_explicit_shared_members", includeHasExplicitSharedMembers);
                // Unlike the download, only status 200 is accepted here.
                TElJsonEntity httpResponseData = performPost("https://api.dropboxapi.com/2/files/get_metadata", httpRequestData, "application/json", 200, false);
                try
                {
                    if (!(httpResponseData instanceof TElJsonObject))
                    {
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    }

                    if (fsObject!= null)
                    {
                        // The ".tag" kind in the response must match the caller's object. A
                        // mismatch raises error 129067 before anything is loaded into that object.
                        if (!fsObject.matchesTag(((TElJsonObject)httpResponseData).getStringValue(".tag")))
                        {
                            throw new EElDropboxDataStorageError(129067, "Invalid object kind");
                        }

                        fsObject.loadFromJSON((TElJsonObject)httpResponseData);
                    }
                    else
                    {
                        // Without a caller object, the type of the new object is chosen from the
                        // response metadata.
                        result = createFileSystemObjectFromMetadataJSON(httpResponseData);
                    }

                }
                finally
                {
                    Object[] os = {httpResponseData};
                    SBUtils.freeAndNil(os);
                    httpResponseData = (TElJsonEntity)os[0];
                }

            }
            finally
            {
                Object[] os = {httpRequestData};
                SBUtils.freeAndNil(os);
                httpRequestData = (TElJsonObject)os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                if (result!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result Name: " + result.getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result PathDisplay: " + result.getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
                }

            }

            return result;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Fetches a preview of the file named by identifier. The preview bytes go into
     * previewDataStream and the JSON metadata is loaded into the returned object. If
     * fileSystemObject is given, it is filled in place and returned; otherwise a new
     * TElDropboxDataStorageFile is created. In liberal mode this can return null when the metadata
     * cannot be loaded into a newly created object.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetPreview(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStream previewDataStream, TElDropboxDataStorageFileSystemObject fileSystemObject) {
        try {
            TElJsonObject requestObject = null;
            TElJsonEntity responseObject = null;
            TElDropboxDataStorageFileSystemObject result = null;
            
            TElDumper dumper = SBDumper.Dumper;
            // A level with ordinal 0 means dumping is off, so no log strings are built at all.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] message = new String[1];
                ArrayHelper.initElement(message, 0);
                message[0] = "";
                ArrayHelper.concatInto("Identifier: ", identifier, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", message[0]
                );
                String[] typeMessage = new String[1];
                ArrayHelper.initElement(typeMessage, 0);
                typeMessage[0] = "";
                ArrayHelper.concatInto("IdentifierType: ", SBStrUtils.intToStr(identifierType.fpcOrdinal()), typeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", typeMessage[0]
                );
            }
            
            requestObject = new TElJsonObject();
            try
            {
                // With identifier type ordinal 2, "abc" is sent as "rev:abc", while "rev:abc" is
                // sent unchanged, so the prefix is never doubled.
                String path = identifier;
                // revision identifiers are sent with the "rev:" prefix
                if (identifierType.fpcOrdinal() == 2 && !SBStrUtils.stringStartsWith(identifier, "rev:"))
                {
                    String[] prefixed = new String[1];
                    ArrayHelper.initElement(prefixed, 0);
                    prefixed[0] = identifier;
                    ArrayHelper.concatInto("rev:", identifier, prefixed);
                    path = prefixed[0];
                }
                requestObject.setStringValue("path", path);
                // 0xc8 is 200, the only status listed as accepted. The content goes to
                // previewDataStream, and the returned entity holds the metadata.
                responseObject = performContentPost(
                    "https://content.dropboxapi.com/2/files/get_preview",
                    requestObject, null, new int[] {0xc8}, null, previewDataStream
                );
                
                // Any response other than a JSON object, including null, is rejected with error
                // 129060.
                if (responseObject instanceof TElJsonObject)
                {
                    // parse response JSON
                    
                    {
                        {
                            // A caller-supplied object stays owned by the caller. A new one
                            // belongs to this method until it is returned.
                            if (fileSystemObject == null)
                                result = new TElDropboxDataStorageFile(this);
                            else
                                result = fileSystemObject;
                            try
                            {
                                result.loadFromJSON((TElJsonObject) responseObject);
                            }
                            catch (Exception e)
                            {
                                // Only the object created here is freed, which leaves result null.
                                // A caller's object is never freed and may be left partly loaded.
                                if (fileSystemObject == null)
                                {
                                    Object[] os = {result};
                                    SBUtils.freeAndNil(os);
                                    result = (TElDropboxDataStorageFileSystemObject) os[0];
                                }
                                // Outside liberal mode the load failure propagates. Otherwise it
                                // is only logged, and the method goes on with result as left
                                // above.
                                if (!getLiberalMode())
                                    throw e;
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", e
                                    );
                            }
                        }
                    }
                    
                }
                else
                    throw new EElDropboxDataStorageError(129060,
                                                            "Invalid JSON response"
                    );
            }
            finally
            {
                // This runs on every path, errors included, so both JSON objects are always
                // released. The result object is not touched here.
                SBUtils.freeAndNil(new Object[] {responseObject});
                SBUtils.freeAndNil(new Object[] {requestObject});
                
            }
            
            // The global dumper is read again rather than reusing the earlier local.
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                if (previewDataStream != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", "Stream:"
                    );
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", previewDataStream
                    );
                }
                // Result is null here only after a swallowed load failure on a newly created
                // object.
                if (result != null)
                {
                    String[] nameMessage = new String[1];
                    ArrayHelper.initElement(nameMessage, 0);
                    nameMessage[0] = "";
                    ArrayHelper.concatInto("Result Name: ", result.getName(), nameMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", nameMessage[0]
                    );
                    String[] pathMessage = new String[1];
                    ArrayHelper.initElement(pathMessage, 0);
                    pathMessage[0] = "";
                    ArrayHelper.concatInto("Result PathDisplay: ", result.getPathDisplay(), pathMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", pathMessage[0]
                    );
                    String[] matchMessage = new String[1];
                    ArrayHelper.initElement(matchMessage, 0);
                    matchMessage[0] = "";
                    ArrayHelper.concatInto("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().
                                                                                              fpcOrdinal()
                        ), matchMessage
                    );
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", matchMessage[0]
                    );
                }
            }
            
            return result;
        } catch (Throwable undeclared$) {
            // This lets checked exceptions, such as the one rethrown from the load failure, leave
            // a method that declares none.
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Fetches a thumbnail of the file named by identifier, with the given format and size. The
     * image bytes go into thumbnailDataStream. Ownership, liberal-mode and null-result rules are
     * the same as in filesGetPreview.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetThumbnail(String identifier, TSBDropboxDataStorageIdentifierType identifierType, String format, TSBDropboxImageSize size, TElStream thumbnailDataStream, TElDropboxDataStorageFileSystemObject fileSystemObject) {
        try {
            TElJsonObject requestObject = null;
            TElJsonEntity responseObject = null;
            TElDropboxDataStorageFileSystemObject result = null;
            
            TElDumper dumper = SBDumper.Dumper;
            // A level with ordinal 0 means dumping is off, so no log strings are built.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] message = new String[1];
                ArrayHelper.initElement(message, 0);
                message[0] = "";
                ArrayHelper.concatInto("Identifier: ", identifier, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", message[0]
                );
                String[] typeMessage = new String[1];
                ArrayHelper.initElement(typeMessage, 0);
                typeMessage[0] = "";
                ArrayHelper.concatInto("IdentifierType: ", SBStrUtils.intToStr(identifierType.fpcOrdinal()), typeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", typeMessage[0]
                );
                String[] formatMessage = new String[1];
                ArrayHelper.initElement(formatMessage, 0);
                formatMessage[0] = "";
                ArrayHelper.concatInto("ImageFormat: ", format, formatMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", formatMessage[0]
                );
                String[] sizeMessage = new String[1];
                ArrayHelper.initElement(sizeMessage, 0);
                sizeMessage[0] = "";
                ArrayHelper.concatInto("Size: ", SBStrUtils.intToStr(size.fpcOrdinal()), sizeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", sizeMessage[0]
                );
            }
            
            requestObject = new TElJsonObject();
            try
            {
                // With identifier type ordinal 2, "abc" is sent as "rev:abc", while an already
                // prefixed value is sent unchanged.
                String path = identifier;
                // revision identifiers are sent with the "rev:" prefix
                if (identifierType.fpcOrdinal() == 2 && !SBStrUtils.stringStartsWith(identifier, "rev:"))
                {
                    String[] prefixed = new String[1];
                    ArrayHelper.initElement(prefixed, 0);
                    prefixed[0] = identifier;
                    ArrayHelper.concatInto("rev:", identifier, prefixed);
                    path = prefixed[0];
                }
                requestObject.setStringValue("path", path);
                // The format string is sent exactly as given, with no check against known values.
                requestObject.setStringValue("format", format);
                // The size enum goes through imageSizeToStr, because the request carries a string
                // value, not the ordinal that is logged above.
                requestObject.setStringValue("size", SBDropboxDataStorage.imageSizeToStr(size));
                // 0xc8 is 200, the only status listed as accepted. Image bytes go to
                // thumbnailDataStream, and the returned entity holds the metadata.
                responseObject = performContentPost(
                    "https://content.dropboxapi.com/2/files/get_thumbnail",
                    requestObject, null, new int[] {0xc8}, null, thumbnailDataStream
                );
                
                // A null or non-object response is rejected with error 129060.
                if (responseObject instanceof TElJsonObject)
                {
                    // parse response JSON
                    
                    {
                        {
                            // A caller-supplied object is filled in place and stays the caller's.
                            // A new one is owned here until it is returned.
                            if (fileSystemObject == null)
                                result = new TElDropboxDataStorageFile(this);
                            else
                                result = fileSystemObject;
                            try
                            {
                                result.loadFromJSON((TElJsonObject) responseObject);
                            }
                            catch (Exception e)
                            {
                                // Only the object created here is freed, which sets result to
                                // null. A caller's object may be returned partly loaded.
                                if (fileSystemObject == null)
                                {
                                    Object[] os = {result};
                                    SBUtils.freeAndNil(os);
                                    result = (TElDropboxDataStorageFileSystemObject) os[0];
                                }
                                // Outside liberal mode the failure propagates. In liberal mode it
                                // is only logged.
                                if (!getLiberalMode())
                                    throw e;
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", e
                                    );
                            }
                        }
                    }
                    
                }
                else
                    throw new EElDropboxDataStorageError(129060,
                                                            "Invalid JSON response"
                    );
            }
            finally
            {
                // The request and response JSON are released on every path, including errors and
                // the rethrow above.
                SBUtils.freeAndNil(new Object[] {responseObject});
                SBUtils.freeAndNil(new Object[] {requestObject});
                
            }
            
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                if (thumbnailDataStream != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", "Stream:"
                    );
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", thumbnailDataStream
                    );
                }
                // Result is null here only after a swallowed load failure on a newly created
                // object.
                if (result != null)
                {
                    String[] nameMessage = new String[1];
                    ArrayHelper.initElement(nameMessage, 0);
                    nameMessage[0] = "";
                    ArrayHelper.concatInto("Result Name: ", result.getName(), nameMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", nameMessage[0]
                    );
                    String[] pathMessage = new String[1];
                    ArrayHelper.initElement(pathMessage, 0);
                    pathMessage[0] = "";
                    ArrayHelper.concatInto("Result PathDisplay: ", result.getPathDisplay(), pathMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", pathMessage[0]
                    );
                    String[] matchMessage = new String[1];
                    ArrayHelper.initElement(matchMessage, 0);
                    matchMessage[0] = "";
                    ArrayHelper.concatInto("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().
                                                                                              fpcOrdinal()
                        ), matchMessage
                    );
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", matchMessage[0]
                    );
                }
            }
            
            return result;
        } catch (Throwable undeclared$) {
            // This lets checked exceptions leave a method that declares none.
            throw rethrow$(undeclared$);
        }
    }
	public final void filesListRevisions(String aPath, int aMaxRevisions, TElDataStorageObjectList aRentries, TSBBoolean aDeleted) 
	{
		try
		{
			TElJsonObject req;
			TElJsonEntity jResponse;
			TElDropboxDataStorageFile dropboxDataStorageFile;
			TElJsonArray jArr;
			TElDumper dumper;
			String[] msg;

			dumper = SBDumper.Dumper;
			// Log messages are built only when a dumper exists and its level is not the lowest
			// ordinal, so the string work is skipped when logging is off.
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Path: ", aPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]);
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("MaxRevisions: ", SBStrUtils.intToStr(aMaxRevisions), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]);
			}
			req = new TElJsonObject();
			try
			{
				// A zero or negative limit becomes 100, so -5 and 0 both request up to 100
				// revisions, while 7 stays 7.
				if (aMaxRevisions <= 0) aMaxRevisions = 100;
				req.setStringValue("path", aPath);
				req.setIntegerValue("limit", aMaxRevisions);
				jResponse = performPost("https://api.dropboxapi.com/2/files/list_revisions", req, "application/json", 200, false);
				try
				{
					// Any response that is not a JSON object is rejected with 129060 before any
					// field is read.
					if (!(jResponse instanceof TElJsonObject))
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// A missing is_deleted field counts as false, and the value is copied into the
					// caller's aDeleted holder, which acts as an out parameter.
					TSBBoolean.assign(((TElJsonObject)jResponse).getBooleanValue("is_deleted", false)).fpcDeepCopy(aDeleted);
					jArr = ((TElJsonObject)jResponse).getArrayIfExists("entries");
					if (jArr != null)
					{
						for (int I = 0; I <= jArr.getLength() - 1; I++)
						{
							// Array items that are not JSON objects are skipped without error.
							if (jArr.getItem(I) instanceof TElJsonObject)
							{
								dropboxDataStorageFile = new TElDropboxDataStorageFile(this);
								try
								{
									dropboxDataStorageFile.loadFromJSON((TElJsonObject)jArr.getItem(I));
									// Entries are appended and aRentries is never cleared, so
									// anything already in it stays, as do entries added before a
									// later failure.
									dropboxDataStorageFile.addToList(aRentries);
								}
								catch(java.lang.Exception dropboxDataStorageFile_iteration)
								{
									// A file object whose entry failed is released here. In
									// liberal mode the error is only logged and the loop goes on
									// to the next entry; otherwise the exception ends the call.
									Object[] os = {dropboxDataStorageFile};
									SBUtils.freeAndNil(os);
									dropboxDataStorageFile = (TElDropboxDataStorageFile) os[0];
									if (!getLiberalMode())
										throw dropboxDataStorageFile_iteration;
									else
									{
										dumper = SBDumper.Dumper;
										if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", dropboxDataStorageFile_iteration); 
									}

								}

							}

						}

					}

				}
				finally
				{
					// The response is released whether parsing succeeded or threw.
					Object[] os = {jResponse};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {req};
				SBUtils.freeAndNil(os);
			}

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			{
				// This log covers every object in aRentries, including any that were there before
				// the call.
				if (aRentries != null) 
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", "Objects:"); 
					for (int i = 0; i <= aRentries.getCount() - 1; i++)
					{
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("Name: ", aRentries.getObject(i).getName(), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("PathDisplay: ", ((TElDropboxDataStorageFileSystemObject)aRentries.getObject(i)).getPathDisplay(), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("SearchMatchType: ", SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject)aRentries.getObject(i)).getSearchMatchType().fpcOrdinal()), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
					}

				}

				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("IsDeleted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(aDeleted)), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
			}
		}
		catch (Throwable undeclared$)
		{
			// This wraps anything thrown, including checked exceptions, because the method
			// declares none.
			throw rethrow$(undeclared$);
		}

	}
	/**
	 * If aResult is null, a new object is built from the response and returned, and the caller
	 * takes ownership of it. Otherwise aResult is filled in and returned.
	 */
	public final TElDropboxDataStorageFileSystemObject filesMove(String aSrcPath, String aDestPath, boolean allowSharedFolder, boolean autoRename, TElDropboxDataStorageFileSystemObject aResult) 
	{
		try
		{
			TElDropboxDataStorageFileSystemObject tmpResult;
			TElJsonObject jObj;
			TElJsonEntity jEnt;
			TElDumper dumper;
			String[] msg;

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("SrcPath: ", aSrcPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("DestPath: ", aDestPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
			}
			jObj = new TElJsonObject();
			try
			{
				jObj.setStringValue("from_path", aSrcPath);
				jObj.setStringValue("to_path", aDestPath);
				jObj.setBooleanValue("allow_shared_folder", allowSharedFolder);
				jObj.setBooleanValue("autorename", autoRename);
				jEnt = performPost("https://api.dropboxapi.com/2/files/move", jObj, "application/json", 200, false);
				try
				{
					if (!(jEnt instanceof TElJsonObject))
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// This is preset so the caller's object is returned even if loading it fails
					// in liberal mode.
					tmpResult = aResult;
					try
					{
						if (aResult == null)
							tmpResult = createFileSystemObjectFromMetadataJSON(jEnt);
						else
							aResult.loadFromJSON((TElJsonObject)jEnt);
					}
					catch(java.lang.Exception ex)
					{
						// a caller-supplied object is kept, a newly created one is released
						if (aResult == null)
						{
							// freeAndNil leaves null in os[0], so a failed new object makes the
							// method return null in liberal mode.
							Object[] os = {tmpResult};
							SBUtils.freeAndNil(os);
							tmpResult = (TElDropboxDataStorageFileSystemObject) os[0];
						}
						if (!getLiberalMode())
						throw ex;
						else
						{
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", ex); 

						}

					}

				}
				finally
				{
					Object[] os = {jEnt};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {jObj};
				SBUtils.freeAndNil(os);
			}

			dumper = SBDumper.Dumper;
			// tmpResult can be null here after a liberal-mode failure, so result logging is
			// skipped in that case.
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (tmpResult != null)) 
			{

				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", tmpResult.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", tmpResult.getPathDisplay(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(tmpResult.getSearchMatchType().fpcOrdinal()), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
			}

			return tmpResult;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	/**
	 * Moves each source path to the destination path at the same index in a single request.
	 * Returns an empty string when the server reports the batch as complete, or the async job id
	 * when the work continues server-side.
	 */
	public final String filesMoveBatch(TElStringList aSrcPath, TElStringList aDestPath, boolean allowSharedFolder, boolean autoRename) 
	{

		String tmpResult;
		TElJsonObject jObj;
		TElJsonArray jArr;
		TElJsonObject jArrEntry;
		TElJsonEntity req;
		String bStatus;
		TElDumper dumper;
		String[] msg;

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{

			if (aSrcPath != null) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", "SourcePaths:"); 
				for (int i = 0; i <= aSrcPath.getCount() - 1; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", aSrcPath.getString(i)); 
				}

			}

			if (aDestPath != null) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", "DestPaths:"); 
				for (int i = 0; i <= aDestPath.getCount() - 1; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", aDestPath.getString(i)); 
				}

			}

			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
		}

		// Both lists must be non-null and equal in length. This check runs after logging, so
		// mismatched lists still get logged before the error. Two empty lists pass and send an
		// empty entries array.
		if (aDestPath.getCount() != aSrcPath.getCount())
			throw new EElDropboxDataStorageError(129030, "Bad parameters");
		jObj = new TElJsonObject();
		try
		{
			jArr = new TElJsonArray();
			try
			{
				// Entries pair by index, so sources {a, b} and destinations {x, y} give a→x and
				// b→y.
				for (int I = 0; I <= aSrcPath.getCount() - 1; I++)
				{
					jArrEntry = new TElJsonObject();
					jArrEntry.setStringValue("from_path", aSrcPath.getString(I));
					jArrEntry.setStringValue("to_path", aDestPath.getString(I));
					jArr.append(jArrEntry);
				}

				jObj.setArray("entries", jArr);
			}
			finally
			{
				// The local array is released in all cases once it has been set on jObj or an
				// error occurred.
				Object[] os = {jArr};
				SBUtils.freeAndNil(os);
			}

			jObj.setBooleanValue("allow_shared_folder", allowSharedFolder);
			jObj.setBooleanValue("autorename", autoRename);
			req = performPost("https://api.dropboxapi.com/2/files/move_batch", jObj, "application/json", 200, false);
			try
			{
				if (!(req instanceof TElJsonObject))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				// Only two tags are accepted. "complete" yields an empty string, "async_job_id"
				// yields the job id, and any other tag, including a missing one, raises 129035.
				bStatus = ((TElJsonObject)req).getStringValue(".tag", "");
				if (!SBStrUtils.stringEquals((bStatus), ("complete")))
				{
					if (!SBStrUtils.stringEquals((bStatus), ("async_job_id")))
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
					// If the id field is absent, an empty string comes back, which looks the same
					// as a completed batch.
					tmpResult = ((TElJsonObject)req).getStringValue("async_job_id", "");
				}
				else
				tmpResult = "";
			}
			finally
			{
				Object[] os = {req};
				SBUtils.freeAndNil(os);
			}
		}
		finally
		{
			Object[] os = {jObj};
			SBUtils.freeAndNil(os);
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", tmpResult, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
		}

		return tmpResult;
	}

	/**
	 * Polls a move batch job by its ID. Returns true once the job is complete and false while it
	 * is in progress. A non-object reply throws 129060, and any other tag throws 129035.
	 */
	public final boolean filesMoveBatchCheck(String AAsyncJobID) {
		boolean result;
		TElJsonEntity json;
		result = false;
		// The message is built only when a dumper exists and its level is not the first one, so
		// silent runs skip the string work.
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AsyncJobID: ", AAsyncJobID, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatchCheck", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("async_job_id", AAsyncJobID);
			json = performPost("https://api.dropboxapi.com/2/files/move_batch/check", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				// A missing tag reads as an empty string, which matches neither branch, so it
				// raises 129035 like any unknown tag.
				if (SBStrUtils.stringEquals(tag, "complete")) {
					result = true;
				}
				else if (SBStrUtils.stringEquals(tag, "in_progress")) {
					result = false;
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				// The reply is freed in this finally, so it is released even when the tag check
				// throws, and always before the request.
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			// The request is freed even when performPost throws, in which case the inner finally
			// never runs.
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatchCheck", msg[0]);
		}
		return result;
	}

	/**
	 * Permanently deletes the entry at APath and returns its metadata as a new object, or null
	 * when the reply is not an object or cannot be parsed.
	 */
	public final TElDropboxDataStorageFileSystemObject filesPermanentlyDelete(String APath) {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonEntity json;
		result = null;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			json = performPost("https://api.dropboxapi.com/2/files/permanently_delete", (TElJsonObject)request, "application/json", 200, false);
			try {
				// A reply that is not a JSON object is not treated as an error here: the method
				// returns null, unlike the tag-checking methods, which throw 129060.
				if ((json instanceof TElJsonObject)) {
					try {
						result = createFileSystemObjectFromMetadataJSON(json);
					}
					catch (Exception ignoredException) {
						if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", ignoredException);
						}
						result = null;
					}
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			// Result details are logged only for a non-null result, because the getters would fail
			// on null.
			if (result != null) {
				String[] msg = new String[1];
				ArrayHelper.initialize(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", result.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initialize(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", result.getPathDisplay(), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg1[0]);
				String[] msg2 = new String[1];
				ArrayHelper.initialize(msg2, 0);
				msg2[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()), msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg2[0]);
			}
		}
		return result;
	}

	/**
	 * Restores APath to revision ARev and returns the restored file as a new object. Returns null
	 * when the reply is not an object, or when loading fails in liberal mode.
	 */
	public final TElDropboxDataStorageFileSystemObject filesRestore(String APath, String ARev) {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonEntity json;
		result = null;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initialize(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Rev: ", ARev, msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg1[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			request.setStringValue("rev", ARev);
			json = performPost("https://api.dropboxapi.com/2/files/restore", (TElJsonObject)request, "application/json", 200, false);
			try {
				if ((json instanceof TElJsonObject)) {
					TElDropboxDataStorageFile file = null;
					try {
						file = new TElDropboxDataStorageFile(this);
						file.loadFromJSON((TElJsonObject)json);
						result = file;
					}
					catch (Exception ex) {
						// The partly loaded file is freed before it is rethrown or discarded, so a
						// failed load never leaks the object or returns it half filled.
						SBUtils.freeAndNil(((Object[])new Object[]{ file }));
						// Outside liberal mode the load error reaches the caller. In liberal mode
						// it is only logged and the result stays null.
						if (!getLiberalMode()) {
							throw ex;
						}
						if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", ex);
						}
					}
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			if (result != null) {
				String[] msg = new String[1];
				ArrayHelper.initialize(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", result.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initialize(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", result.getPathDisplay(), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg1[0]);
				String[] msg2 = new String[1];
				ArrayHelper.initialize(msg2, 0);
				msg2[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()), msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg2[0]);
			}
		}
		return result;
	}

	/**
	 * Starts saving AURL to APath. Returns an empty string when the save is already complete, or
	 * else the async job ID to pass to filesSaveURLCheckJobStatus. A non-object reply or an
	 * unknown tag throws.
	 */
	public final String filesSaveURL(String APath, String AURL) {
		String result;
		TElJsonEntity json;
		result = "";
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initialize(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("URL: ", AURL, msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg1[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			request.setStringValue("url", AURL);
			json = performPost("https://api.dropboxapi.com/2/files/save_url", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete")) {
					// An empty result means the save finished synchronously and there is no job to
					// poll.
					result = "";
				}
				else if (SBStrUtils.stringEquals(tag, "async_job_id")) {
					// A reply tagged async_job_id that lacks the field also yields an empty
					// string, which the caller cannot tell apart from a completed save.
					result = ((TElJsonObject)json).getStringValue("async_job_id", "");
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", result, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg[0]);
		}
		return result;
	}

	/**
	 * Polls a save URL job. Returns true on complete and false on in_progress. A non-object reply
	 * throws 129060 and any other tag throws 129035, so the caller keeps polling only while this
	 * returns false.
	 */
	public final boolean filesSaveURLCheckJobStatus(String AAsyncJobID) {
		boolean result;
		TElJsonEntity json;
		result = false;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AsyncJobID: ", AAsyncJobID, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURLCheckJobStatus", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("async_job_id", AAsyncJobID);
			json = performPost("https://api.dropboxapi.com/2/files/save_url/check_job_status", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete")) {
					result = true;
				}
				else if (SBStrUtils.stringEquals(tag, "in_progress")) {
					result = false;
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURLCheckJobStatus", msg[0]);
		}
		return result;
	}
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
	sharingAddFileMember(file, members, customMessage, canComment, quiet, accessLevel);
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



    public final void modifySharedLink(String URL, TSBDropboxSharedObjectVisibility DirectLink, String Password, Date ExpiresIn, boolean RemovePassword)
    {
        // The settings returned by the request are not needed here and are freed at once.
        Object[] result = {sharingModifySharedLinkSettings(URL, DirectLink, Password, ExpiresIn, RemovePassword)};
        SBUtils.freeAndNil(result);
    }

    public final void mountFolder(String folderID)
    {
        sharingMountFolder(folderID);
    }


    /**
     * Receives text response from current HTTP connection and logs it.
     * If received response is not a TEXT then empty result string will be returned.
     * @return output of current transport in text format
     */
    public final String loadResponseText()
    {
        // Stays empty when there is no response body or its type is not plain text.
        String ResponseText = SBStrUtils.EmptyString;
        if (SBStreams.streamSize(FHttpOutput) != 0)
        {
            String ContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
            // Anything after ';' is dropped, so "text/plain; charset=utf-8" compares as
            // "text/plain".
            int PColon = SBStrUtils.stringIndexOf(ContentType, ';');
            if (PColon >= 1)
                ContentType = SBStrUtils.stringRemove(ContentType, PColon);
            // A response with no Content-Type is also treated as text. Any other type leaves the
            // result empty.
            if ((SBStrUtils.stringIsEmpty(ContentType)) || (SBStrUtils.stringEquals(ContentType, "text/plain", true)))
            {
                byte [] Result = SBStreams.streamReadAll(FHttpOutput);
                ResponseText = SBStrUtils.utf8ToStr(Result);
                byte [][] ReleaseArg = new byte[1][];
                ArrayHelper.initByteSlot(ReleaseArg, 0);
                ReleaseArg[0] = Result;
                // The raw bytes are released once they have been converted to a string.
                SBUtils.releaseArray(ReleaseArg);
                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    String[] MessageArg = new String[1];
                    ArrayHelper.initStringSlot(MessageArg, 0);
                    MessageArg[0] = "";
                    ArrayHelper.concatInto("Result: ", ResponseText, MessageArg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "LoadResponseText", MessageArg[0]);
                }
            }
        }
        return ResponseText;
    }

    /**
     * Receives response from current HTTP connection and logs the response.
     * If received response is not a JSON then <b>null</b> will be returned.
     * @return <b>TElJsonEntity</b> root element, created from the loaded JSON object or <b>null</b> if JSON was not provided as HTTP output
     */
    public final TElJsonEntity parseResponse()
    {
        // Stays null when there is no body, the type does not match, or parsing fails.
        TElJsonEntity result;
        result = null;
        if (SBStreams.streamSize(FHttpOutput) != 0)
        {
            String ContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
            // The header is compared whole here, unlike in loadResponseText, so only an exact
            // "application/json" or a missing type is parsed. Any other type returns null.
            if ((SBStrUtils.stringIsEmpty(ContentType)) || (SBStrUtils.stringEquals(ContentType, "application/json", true)))
            {
                byte [] Result = SBStreams.streamReadAll(FHttpOutput);
                try
                {
                    result = TElJsonEntity.read(Result);//if a problem happens with parsing, we will log it and return null
                }
                catch (Exception e)
                {
                    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                    {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ParseResponse", e);
                    }
                }
                // The buffer is released whether parsing succeeded or failed.
                byte [][] ReleaseArg = new byte[1][];
                ArrayHelper.initByteSlot(ReleaseArg, 0);
                ReleaseArg[0] = Result;
                SBUtils.releaseArray(ReleaseArg);


                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    if (result != null)
                    {
                        String[] MessageArg = new String[1];
                        ArrayHelper.initStringSlot(MessageArg, 0);
                        MessageArg[0] = "";
                        ArrayHelper.concatInto("Result: ", result.write(), MessageArg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ParseResponse", MessageArg[0]);
                    }
                }
            }
        }
        return result;
    }



    /** The request JSON as the dump shows it: a link password only as asterisks, as the sharing calls dump it. */
    static String maskLinkPassword(String json)
    {
        return json.replaceAll("(\"link_password\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\"", "$1***\"");
    }

    /**
     * Sends a request to a content endpoint. The JSON arguments go in a header and the body comes
     * from SendStream, or is empty when it is null. A null or empty ExpectedStatus accepts any
     * status; otherwise a status outside the list raises EElDropboxServerError.
     */
    public final TElJsonEntity performContentPost(String URL, TElJsonObject Parameters, TElStringList AdditionalParameters, int[] ExpectedStatus, TElStream SendStream, TElStream ReceiveStream)
    {
        try
        {
            TElJsonEntity result;
            boolean InternalBuffer;
            String ParametersStr;

            // A null ExpectedStatus becomes a zero-length copy. Every later check then uses
            // StatusCount, so the array is never dereferenced while null.
            int StatusCount = (ExpectedStatus != null) ? ExpectedStatus.length : 0;
            int[] TempStatuses = new int[StatusCount];
            ArrayHelper.copyInts(ExpectedStatus, TempStatuses);

            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                    String[] tempLet0 = new String[1];
                    ArrayHelper.initStringSlot(tempLet0, 0);
                    tempLet0[0] = "";
                    ArrayHelper.concatInto("Url: ", URL, tempLet0);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", tempLet0[0]);
                    if (Parameters != null)
                    {
                        tempLet0 = new String[1];
                        ArrayHelper.initStringSlot(tempLet0, 0);
                        tempLet0[0] = "";
                        ArrayHelper.concatInto("Data: ", maskLinkPassword(Parameters.getText()), tempLet0);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", tempLet0[0]);
                    }
                    if (AdditionalParameters != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "AdditionalParameters:");
                        int APi = -1;int APcnt = AdditionalParameters.getCount() - 1;
                        if ( APcnt >= 0) do {
                            APi++;
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", AdditionalParameters.getString(APi));
                        } while (APcnt > APi);
                    }
                    if (StatusCount > 0)
                    {
                        // The loop runs StatusCount - 1 times so that only the last status lacks a
                        // separator. For {200, 206} it logs "ExpectedStatuses: 200, 206". With one
                        // status the loop is skipped.
                        int TSi = -1;int TScnt = StatusCount - 2;
                        String TStatus = "ExpectedStatuses: ";
                        // all statuses but the last one are followed by a separator
                        if (TScnt >= 0) do {
                            TSi++;
                            tempLet0 = new String[1];
                            ArrayHelper.initStringSlot(tempLet0, 0);
                            tempLet0[0] = TStatus;
                            String[] um = new String[3];ArrayHelper.initStringSlot(um, 0);um[0]=TStatus;
                            um[1]=SBStrUtils.intToStr(TempStatuses[TSi]); um[2] = ", ";
                            ArrayHelper.copyStrings(tempLet0,um);
                            TStatus = tempLet0[0];
                        } while (TScnt > TSi);

                        tempLet0 = new String[1];
                        ArrayHelper.initStringSlot(tempLet0, 0);
                        tempLet0[0] = TStatus;
                        ArrayHelper.concatInto(TStatus, SBStrUtils.intToStr(TempStatuses[StatusCount-1]), tempLet0);
                        TStatus = tempLet0[0];
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", TStatus);
                    }

                    if (SendStream != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "RequestStream:");
                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", SendStream);
                    }
            }

            // The transport is checked before the client's headers or output are touched.
            checkTransport();
            // With no ReceiveStream, the response stays in the client's own output and is parsed
            // as JSON afterwards.
            InternalBuffer = ReceiveStream == null;
            try
            {
                try
                {
                    // Headers are cleared first so that headers from an earlier request are never
                    // resent.
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    if (AdditionalParameters != null)
                    {
                        // This replaces the header list with the caller's entries, and the
                        // Dropbox-API-Arg header is appended after them.
                        FHttpClient.getRequestParameters().getCustomHeaders().assign(AdditionalParameters);
                    }
                    if (Parameters != null)
                    {
                        byte [] Strings = (new byte[0]);
                        byte [][] ArrayHelperArg = new byte[1][];
                        ArrayHelper.initByteSlot(ArrayHelperArg, 0);
                        ArrayHelperArg[0]=Strings;
                        Parameters.write(ArrayHelperArg, 0);
                        Strings = ArrayHelperArg[0];
                        ParametersStr = SBStrUtils.utf8ToStr(Strings);
                        byte [][] ReleaseArg = new byte[1][];
                        ArrayHelper.initByteSlot(ReleaseArg, 0);
                        ReleaseArg[0] = Strings;
                        SBUtils.releaseArray(ReleaseArg);
                        // the JSON arguments of a content request travel in the Dropbox-API-Arg header
                        TElStringList CustomHeaders = FHttpClient.getRequestParameters().getCustomHeaders();
                        String[] HeaderArg = new String[1];
                        ArrayHelper.initStringSlot(HeaderArg, 0);
                        HeaderArg[0] = "";
                        ArrayHelper.concatInto("Dropbox-API-Arg: ", ParametersStr, HeaderArg);
                        CustomHeaders.add(HeaderArg[0]);
                        String[] ReleaseStr = new String[1];
                        ArrayHelper.initStringSlot(ReleaseStr, 0);
                        ReleaseStr[0] = ParametersStr;
                        SBUtils.releaseString(ReleaseStr);
                    }

                    if (!InternalBuffer)
                    {
                        // The client writes into the caller's stream only for this call. The
                        // finally block resets it so that later requests do not write into that
                        // stream.
                        FHttpClient.setOutputStream(ReceiveStream);
                    }
                    if (SendStream != null)
                    {
                        FHttpClient.post(URL, SendStream, false);
                    }
                    else
                    {
                        FHttpClient.post(URL, "");
                    }
                }
                finally
                {
                    if (!InternalBuffer)
                    {
                        FHttpClient.setOutputStream(null);
                    }
                    // The content type is reset even on failure, so the next request starts
                    // without one.
                    FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                }
            }
            catch (Exception E)
            {
                // a connection lost after a successful status is not treated as an error
                if (!(E instanceof EElSocketClientConnectionLostError) || (FHttpClient.getServerStatusCode() < 200) || (FHttpClient.getServerStatusCode() >= 300))
                    throw E;
            }

            // Whatever status the response had, the body was written to ReceiveStream, not the
            // internal buffer, so parseResponse cannot be used for it.
            if (!InternalBuffer)
            {
                result = extractAPIResult();
            }
            else
            {
                result = parseResponse();
            }


            // The search stops at the first status that matches the server's code.
            if (StatusCount > 0)
            {
                boolean MatchFound = false;
                int StSrch = -1;
                while (!MatchFound && StSrch < StatusCount-1 )
                {
                    StSrch++;
                    if (FHttpClient.getServerStatusCode() == TempStatuses[StSrch])
                        MatchFound = true;
                }
                // On a status mismatch the parsed result is freed in the finally block as the
                // error propagates, so it is never returned to the caller.
                if (!MatchFound)
                {
                    try
                    {
                        throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), result);
                    }
                    finally
                    {
                        Object[] EntityArg = {result};
                        SBUtils.freeAndNil(EntityArg);
                    }
                }
            }
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                    if (ReceiveStream != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "ResponseStream:");
                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", ReceiveStream);
                    }
                    if (result != null)
                    {
                        String[] MessageArg = new String[1];
                        ArrayHelper.initStringSlot(MessageArg, 0);
                        MessageArg[0] = "";
                        ArrayHelper.concatInto("Result: ", result.write(), MessageArg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", MessageArg[0]);
                    }
            }

            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * ExpectedStatus 0 accepts any status. When AllowEmptyResponse is false, a response that
     * yields no JSON is an error even if the status matches.
     */
    public final TElJsonEntity performPost(String URL, TElJsonObject Parameters, String ContentType, int ExpectedStatus, boolean AllowEmptyResponse)
    {
        TElJsonEntity TempResult;

        TempResult = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
        {
            String[] MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("Url: ", URL, MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            if (Parameters != null)
            {
                MessageArg = new String[1];
                ArrayHelper.initStringSlot(MessageArg, 0);
                MessageArg[0] = "";
                ArrayHelper.concatInto("Data: ", maskLinkPassword(Parameters.getText()), MessageArg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            }
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("DataType: ", ContentType, MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("ExpectedStatus: ", SBStrUtils.intToStr(ExpectedStatus), MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("AllowEmptyResponse: ", SBUtils.sbBoolToStr(AllowEmptyResponse), MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
        }

        checkTransport();
        // Custom headers are cleared so that headers from an earlier request are never resent.
        FHttpClient.getRequestParameters().getCustomHeaders().clear();

        // The content type is set only when one is given. The finally block resets it so that it
        // does not carry over to the next request.
        if (!SBStrUtils.stringIsEmpty(ContentType))
            FHttpClient.getRequestParameters().setContentType(ContentType);

        try
        {
            if (Parameters != null)
            {
                byte [] Strings = (new byte[0]);
                byte [][] ArrayHelperArg = new byte[1][];
                ArrayHelper.initByteSlot(ArrayHelperArg, 0);
                ArrayHelperArg[0]=Strings;
                Parameters.write(ArrayHelperArg, 0);
                Strings = ArrayHelperArg[0];
                try
                {
                    FHttpClient.post(URL, Strings);
                }
                finally
                {
                    // The serialized body is released even if the post throws.
                    byte [][] ReleaseArg = new byte[1][];
                    ArrayHelper.initByteSlot(ReleaseArg, 0);
                    ReleaseArg[0] = Strings;
                    SBUtils.releaseArray(ReleaseArg);
                }
            }
            else
            {
                FHttpClient.post(URL, "");
            }
        }
        finally
        {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }

        TempResult = parseResponse();

        // An empty or non-JSON body counts as a null result here.
        if ((ExpectedStatus == 0) || (FHttpClient.getServerStatusCode() == ExpectedStatus))
        {
            if ((TempResult == null) && (!AllowEmptyResponse))
            {
                throw new EElDropboxServerError(129060, "Unexpected empty response received");
            }
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                if (TempResult != null)
                {
                    String[] MessageArg = new String[1];
                    ArrayHelper.initStringSlot(MessageArg, 0);
                    MessageArg[0] = "";
                    ArrayHelper.concatInto("Result: ", TempResult.write(), MessageArg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
                }
            }
            return TempResult;
        }
        // A non-JSON error body is passed along as text. It is read only if parseResponse left it
        // unread, that is, for text or untyped responses.
        if (TempResult == null)
        {
            String Message = loadResponseText();
            throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), Message);
        }
        try
        {
            throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), TempResult);
        }
        finally
        {
            // The parsed error body is freed as the error propagates.
            Object[] EntityArg = {TempResult};
            SBUtils.freeAndNil(EntityArg);
        }
    }

    /**
     * A file that has a revision is looked up by revision, and otherwise by lower-case path.
     * Folders and deleted objects always use their lower-case path. Any other type throws before a
     * request is made.
     */
    public final void refreshObject(TElDropboxDataStorageFileSystemObject existingObject)
    {
        TElDropboxDataStorageFileSystemObject File;
        TElDropboxDataStorageFileSystemObject Folder;
        TElDropboxDataStorageFileSystemObject Deleted;

        String Identifier = "";
        TSBDropboxDataStorageIdentifierType IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        if (existingObject instanceof TElDropboxDataStorageFile)
        {
            File = (TElDropboxDataStorageFile)existingObject;
            String Revision = ((TElDropboxDataStorageFile)File).getRevision();
            if ((Revision != null) && (Revision.length() > 0))
            {
                Identifier = ((TElDropboxDataStorageFile)File).getRevision();
                IdentifierType = TSBDropboxDataStorageIdentifierType.ditRevision;
            }
            else
            {
                Identifier = File.getPathLower();
                IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
            }
        }
        else if (existingObject instanceof TElDropboxDataStorageFolder)
        {
            Folder = (TElDropboxDataStorageFolder)existingObject;
            Identifier = Folder.getPathLower();
            IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        }
        else if (existingObject instanceof TElDropboxDataStorageDeletedObject)
        {
            Deleted = (TElDropboxDataStorageDeletedObject)existingObject;
            Identifier = Deleted.getPathLower();
            IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        }
        else
        {
            throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        }
        filesGetMetadata(Identifier, IdentifierType, true, true, true, existingObject);//Refresh Filesystem object
    }

    public final void refreshSpaceUsage()
    {
        TElJsonEntity Result;

        // Expects status 200 and a non-empty JSON body; otherwise performPost throws.
        Result = performPost("https://api.dropboxapi.com/2/users/get_space_usage", null, SBStrUtils.EmptyString, 200, false);
        if (!(Result instanceof TElJsonObject))
        {
            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        }
        try
        {
            // "used" and "allocation.allocated" are read without a default. Only the team figure
            // falls back to 0 when it is absent.
            FSpaceUsed = ((TElJsonObject)Result).getIntegerValue("used");
            TElJsonObject spaceStatusObject = ((TElJsonObject)Result).getObject("allocation");
            FSpaceAllocated = spaceStatusObject.getIntegerValue("allocated");
            FSpaceUsedByTeam = spaceStatusObject.getIntegerValue("used", 0L);
        }
        finally
        {
            // The response entity is freed even when reading a field throws.
            Object[] EntityArg = {Result};
            SBUtils.freeAndNil(EntityArg);
        }
    }

    public final void relinquishFileAccess(String fileID)
    {
        sharingRelinquishFileMembership(fileID);
    }

    /**
     * Some relinquish requests complete asynchronously and return a job ID. When one is returned,
     * this method blocks and polls the job until it finishes.
     */
    public final void relinquishFolderAccess(String folderID, boolean LeaveACopy)
    {
        TSBString JobID = new TSBString();
        TSBString Error = new TSBString();
        int TStart;

        sharingRelinquishFolderMembership(folderID, LeaveACopy, JobID);
        if (TSBString.assign(JobID).length() > 0)
        {
            // The start tick is truncated to int, and the elapsed time is measured with tickDiff
            // against this value.
            TStart = (int)(SBDateUtils.getTickCount());
            while (!sharingCheckShareJobStatus(TSBString.assign(JobID), Error))
            {
                // Each poll waits a fixed period, so the timeout is checked at most once per
                // sleep.
                SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
                // unsigned comparison of the timeout with the elapsed time
                if ((getAsyncOperationTimeout() > 0) && ((getAsyncOperationTimeout() ^ 0x80000000) < (SBDateUtils.tickDiff(TStart, (int)(SBDateUtils.getTickCount())) ^ 0x80000000)))
                {
                    // Flipping the sign bit of both sides makes the signed comparison order the
                    // values as unsigned. For example, a timeout of 5000 against an elapsed 5016
                    // throws.
                    throw new EElDropboxDataStorageError(129087, "Operation timeout");
                }
            }
        }
    }

    public final void removeFileUser(String fileID, String userID)
    {
        sharingRemoveFileMember2(fileID, userID);
    }

	/**
	 * Removes a folder member. If the server returns an async job ID, the call blocks until the
	 * job completes, and raises 129087 when the timeout is exceeded.
	 */
	public final void removeFolderUser(final String folderID, final String userID, final boolean withAttachments) {
		TSBString asyncJobID = new TSBString();
		sharingRemoveFolderMember(folderID, userID, withAttachments, asyncJobID);
		// An empty job ID means there is no job to poll, so the call returns at once.
		if (TSBString.assign(asyncJobID).length() > 0) {
			// The start tick is truncated to int. Elapsed time is measured with tickDiff against
			// later truncated ticks.
			int watch = (int)(SBDateUtils.getTickCount());
			// Polls until the job reports completion. A timeout of zero or less means wait without
			// limit. The timeout is only checked after a sleep, so the real wait can exceed it by
			// one sleep period plus the request time.
			while (!sharingCheckRemoveMemberJobStatus(TSBString.assign(asyncJobID))) {
				// After each sleep the elapsed ticks are checked against the timeout. XOR with the
				// sign bit makes the signed < behave as an unsigned comparison. For example, a
				// timeout of 1000 becomes -2147482648 and an elapsed 1500 becomes -2147482148, so
				// the error is raised. An elapsed value of 2^31 or more still counts as larger
				// rather than negative.
				SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
				// unsigned comparison of the elapsed ticks against the timeout
				if ((getAsyncOperationTimeout() > 0) && 
					(getAsyncOperationTimeout() ^ -2147483648) < (SBDateUtils.tickDiff(watch, (int)(SBDateUtils.getTickCount())) ^ -2147483648))
					throw new EElDropboxDataStorageError(129087, "Operation timeout");
			}
		}
	}

	public final boolean renameObjectsCompleted(final String jobID) {
		return filesMoveBatchCheck(jobID);
	}

	public final TElDropboxAccountInfo requestAccountInfo(final String accountID) {
		return usersGetAccount(accountID, null);
	}

	public final void requestAccountInfos(final TElStringList accountIDs, final ArrayList output) {
		usersGetAccountBatch(accountIDs, output);
	}

	public final void revokeSharedLink(final String link) {
		sharingRevokeSharedLink(link);
	}

	public final void saveURL(final String URL, final String filename, final TSBString jobID) {
		// The job ID returned by filesSaveURL is deep-copied into the caller's jobID holder. Pass
		// that value to saveURLCompleted.
		TSBString.assign(filesSaveURL(URL, filename)).fpcDeepCopy(jobID);
	}

	public final boolean saveURLCompleted(final String jobID) {
		return filesSaveURLCheckJobStatus(jobID);
	}

	public void setAccessToken(final String value) {
		FAccessToken = value;
	}

	public void setAccessTokenExpiration(final Date value) {
		FAccessTokenExpiresAt = value;
	}

	/**
	 * The timeout is compared with SBDateUtils.tickDiff of getTickCount values, so it uses the
	 * same units. Zero or a negative value disables it.
	 */
	public void setAsyncOperationTimeout(final int value) {
		FAsyncOperationTimeout = value;
	}

	public void setChunkedUploadChunkSize(final long value) {
		FChunkedUploadChunkSize = value;
	}

	public void setChunkedUploadThreshold(final long value) {
		FChunkedUploadThreshold = value;
	}

	public void setClientID(final String value) {
		FClientID = value;
	}

	public void setClientSecret(final String value) {
		FClientSecret = value;
	}

	@Override
	public void setEmbeddedMetadataMode(final boolean value) {
		super.setEmbeddedMetadataMode(value);
	}

	public void setHideMetadataObjects(final boolean value) {
		FHideMetadataObjects = value;
	}

	/**
	 * Before the client is replaced, the internal output stream is detached from it, so the old
	 * client keeps no reference to a released stream. The previous client itself is not released
	 * here, and FHttpOutput is left null.
	 */
	public final void setHttpClient(final TElHTTPSClient value) {
		if (FHttpClient != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				FHttpClient.setOutputStream(null);
			// freeAndNil clears the slot of the array it gets, so reading slot 0 back writes null
			// into the field. The same pattern releases every JSON entity below.
			Object[] tempobj2 = new Object[] {FHttpOutput};
			SBUtils.freeAndNil(tempobj2);
			FHttpOutput = (TElMemoryStream)tempobj2[0];
		}
		FHttpClient = value;
	}

	public void setLiberalMode(final boolean value) {
		FLiberalMode = value;
	}

	public void setMetadataDirName(final String value) {

		FMetadataDirName = value;
	}

	public void setMetadataExtension(final String value) {
		FMetadataExtension = value;
	}

	public void setMetadataLocation(final TSBDropboxMetadataLocation value) {
		FMetadataLocation = value;
	}

	public void setPickMetadataOnList(final boolean value) {
		FPickMetadataOnList = value;
	}

	public void setRedirectURL(final String value) {
		FRedirectUrl = value;
	}

	/**
	 * Shares a folder and waits on the async job in the same way as removeFolderUser.
	 * sharedFolderID is filled either by the initial call or by the status check once the job
	 * completes.
	 */
	public final void shareFolder(final String folderID, final TSBDropboxObjectUserPolicy memberPolicy, final TSBDropboxACLUpdatePolicy aclPolicy, final TSBDropboxSharedLinkPolicy linkPolicy, final TSBString sharedFolderID) {
		TSBString asyncJobID = new TSBString();
		sharingShareFolder(folderID, memberPolicy, aclPolicy, linkPolicy, true, asyncJobID, sharedFolderID);
		if (TSBString.assign(asyncJobID).length() > 0) {
			int watch = (int)(SBDateUtils.getTickCount());
			while (!sharingCheckShareJobStatus(TSBString.assign(asyncJobID), sharedFolderID)) {
				SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
				// unsigned comparison of the elapsed ticks against the timeout
				if ((getAsyncOperationTimeout() > 0) && 
					(getAsyncOperationTimeout() ^ -2147483648) < (SBDateUtils.tickDiff(watch, (int)(SBDateUtils.getTickCount())) ^ -2147483648))
					throw new EElDropboxDataStorageError(129087, "Operation timeout");
			}
		}
	}

	/**
	 * Adds users to a single file. Each entry in users becomes a member tagged as a Dropbox ID or
	 * as an e-mail address. One access level applies to all of them.
	 */
	public final void sharingAddFileMember(final String identifier, final TElStringList users, final String invitationMessage, final boolean isComment, final boolean quiet, final TSBDropboxObjectAccessLevel accessLevel) {
		TElDumper tmpDumper0000 = SBDumper.Dumper;
		// Debug output is written only when a global dumper exists and its level ordinal is
		// non-zero.
		final long tchk = tmpDumper0000 == null ? 0 : ((tmpDumper0000.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat("Identifier: ", identifier, identifierLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", identifierLine[0]);
			if (users != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", "Users:");
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", users.getString(i));
			}
			String[] messageLine = new String[1];
			ArrayHelper.initStrings(messageLine, 0);
			messageLine[0] = "";
			ArrayHelper.concat("InvitationMessage: ", invitationMessage, messageLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", messageLine[0]);
			String[] commentLine = new String[1];
			ArrayHelper.initStrings(commentLine, 0);
			commentLine[0] = "";
			ArrayHelper.concat("IsComment: ", SBUtils.sbBoolToStr(isComment), commentLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", commentLine[0]);
			String[] quietLine = new String[1];
			ArrayHelper.initStrings(quietLine, 0);
			quietLine[0] = "";
			ArrayHelper.concat("Quiet: ", SBUtils.sbBoolToStr(quiet), quietLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", quietLine[0]);
			String[] accessLine = new String[1];
			ArrayHelper.initStrings(accessLine, 0);
			accessLine[0] = "";
			ArrayHelper.concat("AccessLevel: ", SBStrUtils.intToStr(accessLevel.fpcOrdinal()), accessLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFileMember", accessLine[0]);
		}
		TElJsonObject root = new TElJsonObject();
		try {
			// Only file IDs with the "id:" prefix are accepted. Anything else raises 129030 before
			// a request is sent.
			if (!SBStrUtils.stringStartsWith(identifier, "id:"))
				throw new EElDropboxDataStorageError(129030, "File ID expected");
			root.setStringValue("file", identifier);
			TElJsonArray members = new TElJsonArray();
			try {
				// Members are built in users order, one entry per string, with duplicates kept as
				// they are.
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++) {
					TElJsonObject memberInfo = new TElJsonObject();
					// a user without the "dbid:" prefix and with an '@' is taken as an e-mail address
					boolean isDropboxID = SBStrUtils.stringStartsWith(users.getString(i), "dbid:") || SBStrUtils.stringIndexOf(users.getString(i), (char)64) < 1;
					if (isDropboxID)
						memberInfo.setStringValue(".tag", "dropbox_id");
					else
						memberInfo.setStringValue(".tag", "email");
					memberInfo.setStringValue(isDropboxID ? "dropbox_id" : "email", users.getString(i));
					members.append(memberInfo);
				}
				root.setArray("members", members);
			}
			finally {
				Object[] tempobj2 = new Object[] {members};
				SBUtils.freeAndNil(tempobj2);
				members = (TElJsonArray)tempobj2[0];
			}
			// custom_message is sent only when the message is non-null and non-empty.
			if (invitationMessage != null)
				if (invitationMessage.length() > 0)
					root.setStringValue("custom_message", invitationMessage);
			root.setBooleanValue("quiet", quiet);
			root.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(accessLevel));
			root.setBooleanValue("add_message_as_comment", isComment);
			// The response body is released unread. Success depends only on the call returning
			// with the expected status 200.
			Object[] tempobj3 = new Object[] {performPost("https://api.dropboxapi.com/2/sharing/add_file_member", root, "application/json", 200, false)};
			SBUtils.freeAndNil(tempobj3);
			TElJsonEntity answer = (TElJsonEntity)tempobj3[0];
		}
		finally {
			Object[] tempobj4 = new Object[] {root};
			SBUtils.freeAndNil(tempobj4);
			root = (TElJsonObject)tempobj4[0];
		}
	}

	/**
	 * Adds users to a shared folder. Each member entry wraps the tagged user and the same access
	 * level. An empty users list sends an empty members array.
	 */
	public final void sharingAddFolderMember(final String sharedFolderID, final TElStringList users, final TSBDropboxObjectAccessLevel accessLevel, final String invitationMessage, final boolean quiet) {
		TElDumper tmpDumper0000 = SBDumper.Dumper;
		final long tchk = tmpDumper0000 == null ? 0 : ((tmpDumper0000.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] folderLine = new String[1];
			ArrayHelper.initStrings(folderLine, 0);
			folderLine[0] = "";
			ArrayHelper.concat("SharedFolderID: ", sharedFolderID, folderLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", folderLine[0]);
			if (users != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", "Users:");
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", users.getString(i));
			}
			String[] accessLine = new String[1];
			ArrayHelper.initStrings(accessLine, 0);
			accessLine[0] = "";
			ArrayHelper.concat("AccessLevel: ", SBStrUtils.intToStr(accessLevel.fpcOrdinal()), accessLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", accessLine[0]);
			String[] messageLine = new String[1];
			ArrayHelper.initStrings(messageLine, 0);
			messageLine[0] = "";
			ArrayHelper.concat("InvitationMessage: ", invitationMessage, messageLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", messageLine[0]);
			String[] quietLine = new String[1];
			ArrayHelper.initStrings(quietLine, 0);
			quietLine[0] = "";
			ArrayHelper.concat("Quiet: ", SBUtils.sbBoolToStr(quiet), quietLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingAddFolderMember", quietLine[0]);
		}
		TElJsonObject root = new TElJsonObject();
		try {
			root.setStringValue("shared_folder_id", sharedFolderID);
			TElJsonArray members = new TElJsonArray();
			try {
				for (int i = 0, stop = users.getCount() - 1; i <= stop; i++) {
					TElJsonObject member = new TElJsonObject();
					TElJsonObject memberInfo = new TElJsonObject();
					try {
						// a user without the "dbid:" prefix and with an '@' is taken as an e-mail address
						boolean isDropboxID = SBStrUtils.stringStartsWith(users.getString(i), "dbid:") || SBStrUtils.stringIndexOf(users.getString(i), (char)64) < 1;
						if (isDropboxID)
							memberInfo.setStringValue(".tag", "dropbox_id");
						else
							memberInfo.setStringValue(".tag", "email");
						memberInfo.setStringValue(isDropboxID ? "dropbox_id" : "email", users.getString(i));
						member.setObject("member", memberInfo);
					} 
					finally {
						Object[] tempobj4 = new Object[] {memberInfo};
						SBUtils.freeAndNil(tempobj4);
						memberInfo = (TElJsonObject)tempobj4[0];
					}
					TElJsonObject accessInfo = new TElJsonObject();
					try {
						// Unlike add_file_member, where access_level is a plain string, each
						// folder member takes access_level as an object whose ".tag" holds the
						// level.
						accessInfo.setStringValue(".tag", SBDropboxDataStorage.objectAccessLevelToStr(accessLevel));
						member.setObject("access_level", accessInfo);
					} 
					finally {
						Object[] tempobj5 = new Object[] {accessInfo};
						SBUtils.freeAndNil(tempobj5);
						accessInfo = (TElJsonObject)tempobj5[0];
					}
					members.append(member);
				}
				root.setArray("members", members);
			}
			finally {
				Object[] tempobj7 = new Object[] {members};
				SBUtils.freeAndNil(tempobj7);
				members = (TElJsonArray)tempobj7[0];
			}
			if (invitationMessage != null)
				if (invitationMessage.length() > 0)
					root.setStringValue("custom_message", invitationMessage);
			root.setBooleanValue("quiet", quiet);
			Object[] tempobj8 = new Object[] {performPost("https://api.dropboxapi.com/2/sharing/add_folder_member", root, "application/json", 200, true)};
			SBUtils.freeAndNil(tempobj8);
			TElJsonEntity answer = (TElJsonEntity)tempobj8[0];
		}
		finally {
			Object[] tempobj9 = new Object[] {root};
			SBUtils.freeAndNil(tempobj9);
			root = (TElJsonObject)tempobj9[0];
		}
	}

	/**
	 * Returns true for a "complete" tag and false for "in_progress". A response that is not a JSON
	 * object raises 129060. Any other tag, including a missing one, raises 129035. The answer is
	 * released before the result is logged.
	 */
	public final boolean sharingCheckRemoveMemberJobStatus(final String asyncJobID) {
		TElDumper tmpDumper0006 = SBDumper.Dumper;
		final long tchk = tmpDumper0006 == null ? 0 : ((tmpDumper0006.getLevel().fpcOrdinal()));
		if (tchk != 0) {
			String[] jobLine = new String[1];
			ArrayHelper.initStrings(jobLine, 0);
			jobLine[0] = "";
			ArrayHelper.concat("AsyncJobID: ", asyncJobID, jobLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCheckRemoveMemberJobStatus", jobLine[0]);
		}
		boolean result;
		TElJsonObject root = new TElJsonObject();
		try {
			root.setStringValue("async_job_id", asyncJobID);
			TElJsonEntity answer = performPost("https://api.dropboxapi.com/2/sharing/check_remove_member_job_status", root, "application/json", 200, false);
			try {
				if (!(answer instanceof TElJsonObject))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				// A missing ".tag" falls through to the "Unexpected message" branch.
				String tag = ((TElJsonObject)answer).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete"))
					result = true;
				else if (SBStrUtils.stringEquals(tag, "in_progress"))
					result = false;
				else
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
			}
			finally {
				Object[] tempobj3 = new Object[] {answer};
				SBUtils.freeAndNil(tempobj3);
				answer = (TElJsonEntity)tempobj3[0];
			}
		}
		finally {
			Object[] tempobj4 = new Object[] {root};
			SBUtils.freeAndNil(tempobj4);
			root = (TElJsonObject)tempobj4[0];
		}
		TElDumper tmpDumper0013 = SBDumper.Dumper;
		if (tmpDumper0013 != null && tmpDumper0013.getLevel().fpcOrdinal() != 0) {
			String[] resultLine = new String[1];
			ArrayHelper.initStrings(resultLine, 0);
			resultLine[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), resultLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCheckRemoveMemberJobStatus", resultLine[0]);
		}
		return result;
	}

    //
    // Creates a shared link to the given path.
    //
    public final TElDropboxDataStorageSharedLink sharingCreateSharedLinkWithSettings(String APath, TSBDropboxSharedObjectVisibility AVisibility, String APassword, Date AExpires) {
        try {
            TElDropboxDataStorageSharedLink result;
            TElJsonObject data;
            TElJsonObject settings;
            TElJsonEntity response;
            String[] line;

            // The debug dump runs only when a dumper exists and its level is not zero. None of
            // these calls changes the request.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Path: ", APath, line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Visibility: ", SBStrUtils.intToStr(AVisibility.fpcOrdinal()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                // The password is dumped only as asterisks of the same length. A null password
                // dumps as an empty string.
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Expires: ", SBDateUtils.dateTimeToString(AExpires), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
            }

            // only visibility ordinals 1 to 3 are accepted
            if (AVisibility.fpcOrdinal() < 1 || AVisibility.fpcOrdinal() > 3)
                throw new EElDropboxDataStorageError(129030, "Unsupported object visibility value");

            data = new TElJsonObject();
            try {
                data.setStringValue("path", APath);
                settings = new TElJsonObject();
                try {
                    // Only ordinals 1 to 3 can reach this conversion, because of the check above.
                    settings.setStringValue("requested_visibility", SBDropboxDataStorage.sharedObjectVisibilityToStr(AVisibility));
                    // A null or empty password leaves link_password out of the settings.
                    if (APassword != null && APassword.length() > 0)
                        settings.setStringValue("link_password", APassword);
                    // An empty expiry date leaves expires out of the settings.
                    if (!SBDateUtils.isEmptyDateTime(AExpires))
                        settings.setStringValue("expires", SBDateUtils.dateTimeToISO8601Time(AExpires, false));
                    // settings is attached to data before the finally below frees the local
                    // settings object.
                    data.setObject("settings", settings);
                } finally {
                    SBUtils.freeAndNil(new Object[]{settings});
                }

        		// Only HTTP status 200 is passed as the accepted status.
        		response = performPost("https://api.dropboxapi.com/2/sharing/create_shared_link_with_settings", data, "application/json", 200, false);
        		try {
        			// A null or non-object reply fails this check too, since instanceof is false
        			// for null, and raises error 129060.
        			if (!(response instanceof TElJsonObject))
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    result = new TElDropboxDataStorageSharedLink(this);
                    try {
                    	result.loadFromJSON((TElJsonObject) response);
                    }
                    catch(Exception e) {
                        // The object is freed through a one-slot array, and result is read back
                        // from that slot. In liberal mode the method then returns that slot's
                        // value rather than a loaded link.
                        Object[] os = {result};
                        SBUtils.freeAndNil(os);
                        result = (TElDropboxDataStorageSharedLink) os[0];
                        // Outside liberal mode the load error propagates. In liberal mode it is
                        // only dumped, and the method goes on to return.
                        if (!getLiberalMode())
                            throw e;
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", e);
                    }
        		} finally {
        			// The parsed response is freed whether or not loading succeeds. The returned
        			// link does not hold onto it.
        			SBUtils.freeAndNil(new Object[]{response});
        		}
    		} finally {
    			// data is freed even if the post or the parse throws.
    			SBUtils.freeAndNil(new Object[]{data});
    		}

            // The null check matters here because a swallowed load error in liberal mode leaves
            // result cleared.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    //
    // Download the shared link's file from a user's Dropbox.
    //
    public final TElDropboxDataStorageSharedLink sharingGetSharedLinkFile(String ALink, String ASubPath, String APassword, TElStream AStream, TElDropboxDataStorageSharedLink AFileMetadata) {
        try {
        	TElDropboxDataStorageSharedLink result;
        	TElJsonObject headersArg;
        	TElJsonEntity response;
        	String[] line;
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Link: ", ALink, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("SubPath: ", ASubPath, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);

                // The stream is dumped at trace level as passed in, before the download call
                // below.
                if (AStream != null) {
                	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", "Stream:");
                	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", AStream);
                }
            }

            headersArg = new TElJsonObject();
            try {
            	headersArg.setStringValue("url", ALink);
                // A null or empty sub-path or password leaves the matching key out of the JSON
                // arguments.
                if (ASubPath != null && ASubPath.length() > 0)
                	headersArg.setStringValue("path", ASubPath);
                if (APassword != null && APassword.length() > 0)
                	headersArg.setStringValue("link_password", APassword);
        		// The JSON arguments go in the second parameter, with a null third argument and
        		// AStream passed last. Only status 200 is passed in the accepted-status array.
        		response = performContentPost("https://content.dropboxapi.com/2/sharing/get_shared_link_file", headersArg, null, new int[]{200}, null, AStream);
        		try {
        			if (!(response instanceof TElJsonObject))
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    // When the caller passes AFileMetadata, it is filled in place and returned.
                    // Otherwise a new object is created, and the caller takes ownership of it on
                    // success.
                    if (AFileMetadata == null)
                    	result = new TElDropboxDataStorageSharedLink(this);
                    else
                    	result = AFileMetadata;
                    try {
                    	result.loadFromJSON((TElJsonObject) response);
                    }
                    catch(Exception e) {
                        // Only an object created in this method is freed. A caller-supplied
                        // AFileMetadata is never freed, even when loading into it fails.
                        if (AFileMetadata == null) {
                            Object[] os = {result};
                            SBUtils.freeAndNil(os);
                            result = (TElDropboxDataStorageSharedLink) os[0];
                        }
                        // In liberal mode with a caller-supplied AFileMetadata, that same object
                        // is returned even though loading into it failed part way.
                        if (!getLiberalMode())
                            throw e;
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        	SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", e);
                    }
        		} finally {
        			SBUtils.freeAndNil(new Object[]{response});
        		}
            } finally {
                SBUtils.freeAndNil(new Object[]{headersArg});
            }

            // result can be null here only when a swallowed error freed an object created in this
            // method.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    //
    // Get the shared link's metadata.
    //
    public final TElDropboxDataStorageSharedLink sharingGetSharedLinkMetadata(String ALink, String ASubPath, String APassword, TElDropboxDataStorageSharedLink ASharedLinkMetadata)
    {
        try {
            TElJsonObject headersArg;

            TElJsonEntity response;
            TElDropboxDataStorageSharedLink result;
            String[] line;
        	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Link: ", ALink, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("SubPath: ", ASubPath, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
            }

            headersArg = new TElJsonObject();
            try {
            	headersArg.setStringValue("url", ALink);
                if (ASubPath != null && ASubPath.length() > 0)
                	headersArg.setStringValue("path", ASubPath);
                if (APassword != null && APassword.length() > 0)
                	headersArg.setStringValue("link_password", APassword);
        		response = performPost("https://api.dropboxapi.com/2/sharing/get_shared_link_metadata", headersArg, "application/json", 200, false);
        		try {
        			if (!(response instanceof TElJsonObject))
        				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
    				// Same ownership rule as in sharingGetSharedLinkFile: a caller-supplied object
    				// is reused, otherwise a new one is created.
    				if (ASharedLinkMetadata == null)
    					result = new TElDropboxDataStorageSharedLink(this);
    				else
    					result = ASharedLinkMetadata;
    				try {
    					result.loadFromJSON((TElJsonObject) response);
    				} catch(Throwable e) {
    					if (ASharedLinkMetadata == null)
    						SBUtils.freeAndNil(new Object[]{result});
    					throw e;
    				}
        		} finally {
        			SBUtils.freeAndNil(new Object[]{response});
        		}
    		} finally {
    			SBUtils.freeAndNil(new Object[]{headersArg});
    		}


            // No null check is needed here, since every path that reaches this point has assigned
            // result.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Sends modify_shared_link_settings and returns the link parsed from the reply. Visibility
     * must have ordinal 1, 2 or 3. Empty password or date fields are left out of the request. In
     * liberal mode a reply that fails to parse is logged, not thrown, so the returned value may be
     * whatever freeAndNil leaves behind.
     */
    public final TElDropboxDataStorageSharedLink sharingModifySharedLinkSettings(String url, TSBDropboxSharedObjectVisibility requestedVisibility, 
        String linkPassword, Date expires, boolean removeExpiration) {
        TElDropboxDataStorageSharedLink result;

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Link: " + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Visibility: " + SBStrUtils.intToStr(requestedVisibility.fpcOrdinal()));
                // Only the password length is logged, as asterisks: "abc" logs "***", and a null
                // or empty password logs nothing after the label.
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Password: " + SBUtils.stringOfChar('*', linkPassword == null ? 0 : linkPassword.length()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Expires: " + SBDateUtils.dateTimeToString(expires));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "RemoveExpiration: " + SBUtils.sbBoolToStr(removeExpiration));
            }
        }
        
        // only ordinals 1..3 are accepted as requested visibility
        if (!(requestedVisibility.fpcOrdinal() == 1 ||
              requestedVisibility.fpcOrdinal() == 2 ||
              requestedVisibility.fpcOrdinal() == 3)) {
            // Thrown before any JSON object exists, so nothing needs freeing on this path.
            throw new EElDropboxDataStorageError(129030, "Unsupported object visibility value");            
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("url", url);
            TElJsonObject _settings = new TElJsonObject();
            try {
                _settings.setStringValue("requested_visibility", SBDropboxDataStorage.sharedObjectVisibilityToStr(requestedVisibility));

                // A null or empty password omits "link_password" entirely rather than sending an
                // empty string.
                if ((linkPassword != null) && (linkPassword.length() > 0)) {
                    _settings.setStringValue("link_password", linkPassword);
                }
                // An empty date omits "expires". Clearing an existing expiry is done through
                // removeExpiration, not through this field.
                if (!SBDateUtils.isEmptyDateTime(expires)) {
                    _settings.setStringValue("expires", SBDateUtils.dateTimeToISO8601Time(expires, false));
                }
                // _settings is freed in the finally below whether or not it was attached, so
                // nothing after this point uses _settings.
                _req.setObject("settings", _settings);
            } finally {
                // freeAndNil takes a one-element array so it can replace the reference; the
                // variable is then reassigned from the slot.
                Object[] os = {_settings};
                SBUtils.freeAndNil(os);
                _settings = (TElJsonObject) os[0];
            }

            // A false value omits the key rather than sending false. The code does not stop
            // expires and remove_expiration from being sent together.
            if (removeExpiration) {
                _req.setBooleanValue("remove_expiration", true);
            }

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/modify_shared_link_settings", _req, "application/json", 200, false);
            try {
                // instanceof is false for null, so a missing body is also reported as 129060.
                if (!(_response instanceof TElJsonObject)) {
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                }

                result = new TElDropboxDataStorageSharedLink(this);
                try {
                    // On a parse failure the partly filled result is released first. It is then
                    // rethrown in strict mode, or logged and dropped in liberal mode.
                    result.loadFromJSON((TElJsonObject)_response);
                } catch (Exception __exceptionVarE) {
                    Object[] os = {result};
                    SBUtils.freeAndNil(os);
                    result = (TElDropboxDataStorageSharedLink) os[0];

                    if (!getLiberalMode()) {
                        throw rethrow$(__exceptionVarE);
                    } else {
                        if (SBDumper.Dumper != null) {
                            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", __exceptionVarE);
                            }
                        }
                    }
                }
            } finally {
                // The response is freed on every path, including after a successful load into
                // result.
                Object[] os = {_response};
                SBUtils.freeAndNil(os);
                _response = (TElJsonEntity) os[0];
            }
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
                
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                // Guards the liberal-mode path, where loading failed and result was reset by
                // freeAndNil.
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result ID: " + result.getID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result PathLower: " + result.getPathLower());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingModifySharedLinkSettings", "Result Expires: " + SBDateUtils.dateTimeToString(result.getExpires()));
                }
            }
        }

        return result;
    }

    /**
     * Mounts a shared folder by ID. The reply body is released unread.
     */
    public final void sharingMountFolder(String sharedFolderID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingMountFolder", "SharedFolderID: " + sharedFolderID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/mount_folder", _req, "application/json", 200, false);
            // The reply is released unread; a failure can only surface as an exception from
            // performPost.
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Gives up membership of a shared file. Unlike the link and mount calls, this passes true as
     * the last performPost argument.
     */
    public final void sharingRelinquishFileMembership(String identifier) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRelinquishFileMembership", "Identifier: " + identifier);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", identifier);
            
            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/relinquish_file_membership", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Removes one member from a shared file. The member string is sent as a Dropbox ID or an
     * e-mail address depending on its form.
     */
    public final void sharingRemoveFileMember2(String url, String member) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFileMember2", "Identifier: " + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRemoveFileMember2", "User: " + member);
            }
        }
            
        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", url);
            TElJsonObject _user = new TElJsonObject();
            try {                
                // a member with an '@' after the first character is treated as an e-mail address
                if (SBStrUtils.stringStartsWith(member, "dbid:") || (SBStrUtils.stringIndexOf(member, (char)64) < 1)) {
                    // Examples: "dbid:x" and "bob" (no '@') are sent as IDs. "@bob" also counts as
                    // an ID, since its '@' sits at index 0. "bob@host" has '@' at index 3, so it
                    // is sent as an e-mail address.
                    _user.setStringValue(".tag", "dropbox_id");
                    _user.setStringValue("dropbox_id", member);
                } else {
                    _user.setStringValue(".tag", "email");
                    _user.setStringValue("email", member);
                }

                _req.setObject("member", _user);
            } finally {
                Object[] os = {_user};
                SBUtils.freeAndNil(os);
                _user = (TElJsonObject) os[0];
            }

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/remove_file_member_2", _req, "application/json", 200, false);
            try {
                // Only the shape of the reply is checked; its contents are discarded.
                if (!(_response instanceof TElJsonObject)) {
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                }
            } finally {
                Object[] os = {_response};
                SBUtils.freeAndNil(os);
                _response = (TElJsonEntity) os[0];
            }
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }
    }

    /**
     * Revokes a shared link by URL. The reply is released unread.
     */
    public final void sharingRevokeSharedLink(String url) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingRevokeSharedLink", "Link: " + url);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("url", url);
            
            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/revoke_shared_link", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Transfers ownership of a shared folder to the given Dropbox user ID. Both values are sent as
     * given.
     */
    public final void sharingTransferFolder(String sharedFolderID, String dropboxID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingTransferFolder", "SharedFolderID: " + sharedFolderID);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingTransferFolder", "DropboxUserID: " + dropboxID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);
            _req.setStringValue("to_dropbox_id", dropboxID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/transfer_folder", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Unmounts a shared folder by ID. The reply is released unread.
     */
    public final void sharingUnmountFolder(String sharedFolderID) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUnmountFolder", "SharedFolderID: " + sharedFolderID);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("shared_folder_id", sharedFolderID);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/unmount_folder", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    /**
     * Stops sharing a file by identifier. The reply is released unread.
     */
    public final void sharingUnshareFile(String identifier) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUnshareFile", "Identifier: " + identifier);
            }
        }

        TElJsonObject _req = new TElJsonObject();
        try {
            _req.setStringValue("file", identifier);

            TElJsonEntity _response = performPost("https://api.dropboxapi.com/2/sharing/unshare_file", _req, "application/json", 200, true);
            Object[] os = {_response};
            SBUtils.freeAndNil(os);
            _response = (TElJsonEntity) os[0];
        } finally {
            Object[] os = {_req};
            SBUtils.freeAndNil(os);
            _req = (TElJsonObject) os[0];
        }    
    }

    public final void sharingUpdateFileMember(String aFile, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        String userTag;

        // Debug output is written only when a dumper exists and its level ordinal is non-zero.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("Identifier: ", aFile, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("User: ", aUser, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AccessLevel: ", SBStrUtils.intToStr(aLevel.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg2[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            // Only file IDs starting with "id:" are accepted. A path fails with 129030 before any
            // request is sent.
            if (!(SBStrUtils.stringStartsWith(aFile, "id:"))) {
                throw new EElDropboxDataStorageError(129030, "File ID expected");
            }
            reqJson.setStringValue("file", aFile);
            TElJsonObject userJson;
            userJson = new TElJsonObject();
            try {
                // A "dbid:" prefix selects dropbox_id. Otherwise, a match for '@' (char 64) at
                // index 1 or later selects email, and every other value, including an ID without
                // the prefix, is sent as dropbox_id.
                if ((SBStrUtils.stringStartsWith(aUser, "dbid:"))) {
                    userTag = "dropbox_id";
                }
                else if (SBStrUtils.stringIndexOf(aUser, (char) 64) >= 1) {
                    userTag = "email";
                }
                else {
                    userTag = "dropbox_id";
                }
                // The ".tag" value also names the field that holds the user, so for an email
                // member the JSON contains .tag "email" and email set to the address.
                userJson.setStringValue(".tag", userTag);
                userJson.setStringValue(userTag, aUser);
                reqJson.setObject("member", userJson);
            } finally {
                SBUtils.freeAndNil(new Object[] {userJson});
            }
            reqJson.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(aLevel));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_file_member", reqJson, "application/json", 200, true);
            // The response body is not used, so it is released as soon as the post returns.
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    public final void sharingUpdateFolderMember(String aSharedFolder, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        String userTag;

        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("SharedFolderID: ", aSharedFolder, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("User: ", aUser, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AccessLevel: ", SBStrUtils.intToStr(aLevel.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg2[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            reqJson.setStringValue("shared_folder_id", aSharedFolder);
            TElJsonObject userJson;
            userJson = new TElJsonObject();
            try {
                // The user is classified the same way as in sharingUpdateFileMember, but no ID
                // prefix is required for the shared folder.
                if ((SBStrUtils.stringStartsWith(aUser, "dbid:"))) {
                    userTag = "dropbox_id";
                }
                else if (SBStrUtils.stringIndexOf(aUser, (char) 64) >= 1) {
                    userTag = "email";
                }
                else {
                    userTag = "dropbox_id";
                }
                userJson.setStringValue(".tag", userTag);
                userJson.setStringValue(userTag, aUser);
                reqJson.setObject("member", userJson);
            } finally {
                SBUtils.freeAndNil(new Object[] {userJson});
            }
            reqJson.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(aLevel));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_folder_member", reqJson, "application/json", 200, true);
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    public final void sharingUpdateFolderPolicy(String aSharedFolder, TSBDropboxObjectUserPolicy aUsersPolicy, TSBDropboxACLUpdatePolicy aACLPolicy, TSBDropboxSharedLinkPolicy aSharedLinkPolicy) {
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("SharedFolderID: ", aSharedFolder, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("UserPolicy: ", SBStrUtils.intToStr(aUsersPolicy.fpcOrdinal()), msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AclUpdatePolicy: ", SBStrUtils.intToStr(aACLPolicy.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.initStrings(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo("SharedLinkPolicy: ", SBStrUtils.intToStr(aSharedLinkPolicy.fpcOrdinal()), msg3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg3[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            reqJson.setStringValue("shared_folder_id", aSharedFolder);
            reqJson.setStringValue("member_policy", SBDropboxDataStorage.objectUserPolicyToStr(aUsersPolicy));
            reqJson.setStringValue("acl_update_policy", SBDropboxDataStorage.aclUpdatePolicyToStr(aACLPolicy));
            reqJson.setStringValue("shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(aSharedLinkPolicy));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_folder_policy", reqJson, "application/json", 200, false);
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    /**
     * Returns an empty string when the stored token is accepted. Otherwise, it returns the
     * authorization URL of a freshly configured OAuth2 client.
     */
    public final String startAuthorization() {
        String result;
        result = SBStrUtils.EmptyString;
        // freeAndNil clears the array slot, and copying the slot back sets the field to null. This
        // frees any previous OAuth client before its replacement is built.
        Object[] oauthHolder = {FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        FOAuth = (TElOAuth2Client) oauthHolder[0];
        checkTransport();
        // These transport settings are applied before both the token probe and the new
        // authorization flow.
        FHttpClient.setMaxRedirections(3);
        FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
        FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        // A stored token is reused only when it is non-empty and either has no expiry set or
        // expires later than the current UTC time. Otherwise, the code goes straight to a new
        // authorization flow.
        if (!(SBStrUtils.stringIsEmpty(FAccessToken)) && (SBDateUtils.isEmptyDateTime(FAccessTokenExpiresAt) || SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpiresAt))) {
            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            FHttpClient.setUseOAuth2(true);
            try {
                // This call checks that the stored token still works. On success, the method
                // returns an empty string, which means no authorization URL is needed. Only
                // EElDropboxServerError starts a new authorization; any other exception reaches
                // the caller.
                refreshSpaceUsage();
                return result;
            }
            catch(EElDropboxServerError e) {
                if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "StartAuthorization", e);
                }

                // the stored token was rejected: release it and fall back to a new authorization
                String[] token = new String[1];
                ArrayHelper.initStrings(token, 0);
                token[0] = FAccessToken;
                SBUtils.releaseString(token);
                FAccessToken = token[0];
                // Clearing the expiry together with the token keeps the pair consistent, so the
                // next call starts the full flow instead of trying the rejected token again.
                FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
            }
        }
        // These two settings remove the token that was set for the probe, so requests made during
        // the new flow do not send the rejected token.
        FHttpClient.setUseOAuth2(false);
        FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
        FOAuth = new TElOAuth2Client();
        FOAuth.setAuthURL("https://www.dropbox.com/oauth2/authorize");
        FOAuth.setClientID(FClientID);
        FOAuth.setClientSecret(FClientSecret);
        FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        if (!(SBStrUtils.stringIsEmpty(FRedirectUrl))) {
            FOAuth.setRedirectURL(FRedirectUrl);
        }
        else {
            // This default redirect is used only when no redirect URL has been configured.
            FOAuth.setRedirectURL("https://www.dropbox.com/1/oauth2/redirect_receiver");
        }
        FOAuth.setTokenURL("https://api.dropboxapi.com/oauth2/token");
        FOAuth.setUseURLParams(false);
        TElOAuth2Request req;
        req = FOAuth.start();
        // The URL is read before the request object is freed, because req is not used after this
        // point.
        result = req.getURL();
        SBUtils.freeAndNil(new Object[] {req});
        return result;
    }

    public final void transferSharedFolderOwnership(String aSharedFolder, String aNewOwner) {
        sharingTransferFolder(aSharedFolder, aNewOwner);
    }

    public final void unmountFolder(String aSharedFolder) {
        sharingUnmountFolder(aSharedFolder);
    }

    public final void unshareFile(String aFile) {
        sharingUnshareFile(aFile);
    }

    /**
     * Shared-folder unsharing may finish as a background job. In that case, this method blocks
     * until the job completes or the async timeout expires.
     */
    public final void unshareFolder(String aSharedFolder, boolean aLeaveACopy) {
        TSBString jobID;
        TSBString jobState;
        int tick;

        jobID = new TSBString();
        jobState = new TSBString();

        sharingUnshareFolder(aSharedFolder, aLeaveACopy, jobID);
        // An empty job ID means the server returned no job to wait for, so the method returns
        // without polling.
        if (TSBString.assign(jobID).length() > 0) {
            // The start tick is taken once, so the timeout covers the whole polling loop rather
            // than a single status check.
            tick = (int) SBDateUtils.getTickCount();
            while (!(sharingCheckShareJobStatus(TSBString.assign(jobID), jobState))) {
                SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
                // elapsed ticks are compared as unsigned values
                if ((getAsyncOperationTimeout() > 0) && (Integer.compareUnsigned(getAsyncOperationTimeout(), SBDateUtils.tickDiff(tick, (int) SBDateUtils.getTickCount())) < 0)) {
                    throw new EElDropboxDataStorageError(129087, "Operation timeout");
                }
            }
        }
    }

    public final void updateFileUser(String aFile, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        sharingUpdateFileMember(aFile, aUser, aLevel);
    }

    public final void updateFolderPolicy(String aSharedFolder, TSBDropboxObjectUserPolicy aUsersPolicy, TSBDropboxACLUpdatePolicy aACLPolicy, TSBDropboxSharedLinkPolicy aSharedLinkPolicy) {
        sharingUpdateFolderPolicy(aSharedFolder, aUsersPolicy, aACLPolicy, aSharedLinkPolicy);
    }

    public final void updateFolderUser(String aSharedFolder, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        sharingUpdateFolderMember(aSharedFolder, aUser, aLevel);
    }

    /**
     * Loads account details for the given ID, or for the current account when the ID is empty, and
     * returns the filled object.
     */
    public final TElDropboxAccountInfo usersGetAccount(String aAccountID, TElDropboxAccountInfo aAccountInfo) {
        TElJsonObject reqJson;
        TElJsonEntity resp;

        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("AccountID: ", aAccountID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg[0]);
        }

        // An empty account ID asks for the current account instead of calling get_account.
        if (!(SBStrUtils.stringIsEmpty(aAccountID))) {
            reqJson = new TElJsonObject();
            try {
                reqJson.setStringValue("account_id", aAccountID);
                resp = performPost("https://api.dropboxapi.com/2/users/get_account", reqJson, "application/json", 200, false);
                try {
                    if ((resp instanceof TElJsonObject)) {
                        // A caller-supplied object is filled in place. Otherwise, a new object is
                        // created and passed to the caller, and it is freed if loading fails so
                        // that a partly loaded object is never returned.
                        if (aAccountInfo != null) {
                            aAccountInfo.load((TElJsonObject) resp);
                        }
                        else {
                            aAccountInfo = new TElDropboxAccountInfo(this);
                            try {
                                aAccountInfo.load((TElJsonObject) resp);
                            } catch (Throwable e) {
                                SBUtils.freeAndNil(new Object[] {aAccountInfo});
                                throw e;
                            }
                        }
                    }
                    else {
                        // Any response that is not a JSON object is rejected with 129060, so
                        // aAccountInfo is always set when the logging below runs.
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {resp});
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {reqJson});
            }
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatTo("Result AccountID: ", aAccountInfo.getAccountID(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg[0]);
                String[] msg1 = new String[1];
                ArrayHelper.initStrings(msg1, 0);
                msg1[0] = "";
                ArrayHelper.concatTo("Result DisplayName: ", aAccountInfo.getDisplayName(), msg1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg1[0]);
                String[] msg2 = new String[1];
                ArrayHelper.initStrings(msg2, 0);
                msg2[0] = "";
                ArrayHelper.concatTo("Result TeamID: ", aAccountInfo.getTeamID(), msg2);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg2[0]);
            }
        }
        else {
            aAccountInfo = usersGetCurrentAccount(aAccountInfo);
        }
        return aAccountInfo;
    }

	// Fills AAccountInfos with one entry per requested account ID; entries that could not be
	// loaded are null in liberal mode.
	public final void usersGetAccountBatch(TElStringList AAccountIDs, ArrayList AAccountInfos)
	{
		int i;
		TElJsonObject requestBody;
		TElJsonEntity jsonResponse;
		TElDropboxAccountInfo accountInfo;
		int a;
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (AAccountIDs != null)))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
				"AccountIDs:");
			for (i = 0, a = AAccountIDs.getCount() - 1; i <= a; i++)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
					AAccountIDs.getString(i));
		}
		// Cleared first, so an empty ID list returns an empty list; if an error is thrown, entries
		// added before it stay in the list.
		AAccountInfos.clear();
		if (AAccountIDs.getCount() == 0)
			return;
		requestBody = new TElJsonObject();
		try
		{
			requestBody.setArray("account_ids", AAccountIDs);
			jsonResponse = performPost("https://api.dropboxapi.com/2/users/get_account_batch", requestBody, "application/json",
				200, false);
			try
			{
				// The batch endpoint must answer with a top-level array; this is thrown inside the
				// try so the response is still freed.
				if (!(jsonResponse instanceof TElJsonArray))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				for (i = 0, a = ((TElJsonArray)jsonResponse).getLength() - 1; i <= a; i++)
				{
					if (!(((TElJsonArray)jsonResponse).getObject(i) instanceof TElJsonObject))
					{
						// Outside liberal mode one bad entry aborts the whole batch.
						if (!FLiberalMode)
							throw new EElDropboxDataStorageError(129065,
								"Invalid account info object");
					}
					else
					{
						accountInfo = new TElDropboxAccountInfo(this);
						try
						{
							accountInfo.load(((TElJsonArray)jsonResponse).getObject(i));
							AAccountInfos.add(accountInfo);
							// Skips the null placeholder below once the entry has loaded.
							continue;
						}
						catch (java.lang.Exception e)
						{
							if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
									"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
									e);
							// Frees the partly loaded object before either rethrowing or falling
							// through to the null placeholder.
							SBUtils.freeAndNil(new Object[] {accountInfo});
							if (!FLiberalMode)
								throw e;
						}
					}
					// Placeholder for an entry that is not a JSON object or failed to load in
					// liberal mode, so AAccountInfos keeps one entry per response element, at the
					// same index.
					AAccountInfos.add((byte[]) null);
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {jsonResponse});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {requestBody});
		}
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
				"AccountInfos:");
			// Null placeholders are skipped because they carry no account fields.
			for (i = 0, a = AAccountInfos.getCount() - 1; i <= a; i++)
				if (AAccountInfos.getItem(i) != null)
				{
					String[] text = new String[1];
					ArrayHelper.resetString(text, 0);
					text[0] = "";
					ArrayHelper.concat("AccountID: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getAccountID(), text);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text[0]);
					String[] text1 = new String[1];
					ArrayHelper.resetString(text1, 0);
					text1[0] = "";
					ArrayHelper.concat("DisplayName: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getDisplayName(), text1);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text1[0]);
					String[] text2 = new String[1];
					ArrayHelper.resetString(text2, 0);
					text2[0] = "";
					ArrayHelper.concat("TeamID: ", ((TElDropboxAccountInfo)AAccountInfos.getItem(i)).getTeamID(), text2);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
						"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccountBatch",
						text2[0]);
				}
		}
	}

	/**
	 * Fills and returns AAccountInfo when one is given; otherwise creates a new object that the
	 * caller then owns.
	 */
	public final TElDropboxAccountInfo usersGetCurrentAccount(TElDropboxAccountInfo AAccountInfo)
	{
		TElDropboxAccountInfo result;
		TElJsonEntity jsonResponse;
		// This endpoint takes no request body, so no content type is sent.
		jsonResponse = performPost("https://api.dropboxapi.com/2/users/get_current_account", null, SBStrUtils.EmptyString,
			200, false);
		try
		{
			if (!(jsonResponse instanceof TElJsonObject))
				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
			// A caller-supplied object is not freed on a load failure, because the caller owns it.
			if (AAccountInfo != null)
				AAccountInfo.load(((TElJsonObject)jsonResponse));
			else
			{
				AAccountInfo = new TElDropboxAccountInfo(this);
				try
				{
					AAccountInfo.load(((TElJsonObject)jsonResponse));
				}
				catch (Throwable e)
				{
					// Only the object created here is freed before rethrowing, so no half-loaded
					// result escapes.
					SBUtils.freeAndNil(new Object[] {AAccountInfo});
					throw e;
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {jsonResponse});
		}
		// Runs after the response is freed; it reads only from AAccountInfo, which holds its own
		// loaded values.
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
		{
			String[] text = new String[1];
			ArrayHelper.resetString(text, 0);
			text[0] = "";
			ArrayHelper.concat("Result AccountID: ", AAccountInfo.getAccountID(), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text[0]);
			String[] text1 = new String[1];
			ArrayHelper.resetString(text1, 0);
			text1[0] = "";
			ArrayHelper.concat("Result DisplayName: ", AAccountInfo.getDisplayName(), text1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text1[0]);
			String[] text2 = new String[1];
			ArrayHelper.resetString(text2, 0);
			text2[0] = "";
			ArrayHelper.concat("Result TeamID: ", AAccountInfo.getTeamID(), text2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
				"Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetCurrentAccount",
				text2[0]);
		}
		result = AAccountInfo;
		return result;
	}

	/**
	 * Rethrows any throwable unchanged, even a checked one, because the unchecked generic cast is
	 * erased.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
