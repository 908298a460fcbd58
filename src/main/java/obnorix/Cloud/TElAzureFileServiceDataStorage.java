/*
 * Gives a data storage backed by Azure File shares: shares, directories and files are created,
 * listed, read, written, copied and deleted through one shared HTTPS client. Every request runs
 * the same sequence. prepareHTTPRequest resets and signs the client's request, or leaves
 * authorization empty when a shared access signature is used. The URL is then built from
 * getHTTPPrefix and getResourceURL, the HTTP verb is sent, and finalizeHTTPRequest rewinds the
 * response buffer, records x-ms- response headers and closes the connection. An unexpected status
 * becomes a server error that carries the buffered response body. The many public overloads only
 * fill in empty signatures, null metadata or -1 limits before reaching the ds* entry points or the
 * request methods. The client, response buffer, header list and progress counters are instance
 * fields, so calls on one instance must not overlap.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Public helpers pack their arguments into parameter objects and call the inherited ds* entry
 * points. The ds* and dsRaw* overrides here unpack those parameters, or fall back to a passed
 * storage object, and issue the REST calls.
 */
public class TElAzureFileServiceDataStorage extends TElCustomDataStorage
{
	/**
	 * Shared HTTPS client used by every request. It must be assigned through setHTTPClient before
	 * any operation, because prepareHTTPRequest throws when it is null. Each call overwrites its
	 * request parameters, output stream and response headers.
	 */
	protected TElHTTPSClient FHttpClient;

	/**
	 * When true, processObjectList accepts a listing whose root element is not EnumerationResults.
	 * processShareList does not look at this flag.
	 */
	protected boolean FLiberalMode;

	/**
	 * Bytes already passed through the current proxy stream. createProxyStream resets it to 0, and
	 * the handleProxyAfter* callbacks advance it.
	 */
	protected long FProxyProcessed;

	/**
	 * Expected total for the current proxy stream. -1 means unknown, and handleProxyAfterWrite
	 * then replaces it with the response content length on the first write.
	 */
	protected long FProxyTotal;

	/**
	 * Progress callback of the transfer running through a proxy stream. Each createProxyStream
	 * call overwrites it, so only one proxied transfer per instance can report progress correctly.
	 */
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();

	/**
	 * Optional hook that prepareHTTPRequest invokes after all headers are set and before the
	 * SharedKey signature is computed. Any header it adds is therefore covered by the signature.
	 */
	protected TSBAzureFileServiceBeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAzureFileServiceBeforeRequestSigningEvent();

	/**
	 * Storage account name. It is the host prefix in getResourceURL, the first segment of the
	 * canonicalized resource and part of the SharedKey authorization value. It must be non-empty
	 * before any request URL is built.
	 */
	protected String FAccountName = SBStrUtils.EmptyString;

	/**
	 * Base64 text of the account key, which calculateSignature decodes into the MAC key. It is
	 * used only for requests made without a shared access signature.
	 */
	protected String FAccountKey = SBStrUtils.EmptyString;

	/**
	 * Holds the x-ms- response headers of the last request. prepareHTTPRequest clears it and
	 * finalizeHTTPRequest fills it.
	 */
	protected TElStringList FAzHeaders = new TElStringList();

	/**
	 * Default sink for response bodies when a request supplies no output stream. It is emptied in
	 * prepareHTTPRequest and rewound in finalizeHTTPRequest. It is then parsed as XML for listings
	 * and ACLs, or handed to server errors.
	 */
	protected TElMemoryStream FOutputStream = new TElMemoryStream();

	/**
	 * When true, getResourceURL URL-encodes the object path before appending it. Query values are
	 * encoded either way.
	 */
	protected boolean FUseURLEncoding = true;

	/**
	 * Suffix of the x-ms-meta- header that carries a file's base64-encoded security metadata.
	 * processObjectFromHeader diverts that header out of the user metadata list.
	 */
	protected String FSecMetadataID = "eldosdefsecinfo";

	/**
	 * Chooses the scheme returned by getHTTPPrefix: https when true, http when false.
	 */
	protected boolean FUseSSL = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Collapses every run of spaces and tabs into a single space
	public static final String unfoldCanonicalizedHeaderValue(AzureFileServiceDataStorageGetCanonicalizedHeadersStringVars frame, String value)
	{
		AzureFileServiceDataStorageUnfoldCanonicalizedHeaderValueVars unfoldFrame = new AzureFileServiceDataStorageUnfoldCanonicalizedHeaderValueVars();
		// A null value counts as empty and yields an empty string.
		int len = value == null ? 0 : value.length();
		String result = "";
		if (len >= 1)
		{
			// inWhiteSpace records whether the previous character was a space or tab, so only the
			// first one in a run is emitted. Example: "a \t b" becomes "a b". A leading or
			// trailing run becomes a single space rather than being dropped.
			boolean inWhiteSpace = false;
			int i = 0;
			do
			{
				if (!isWhiteSpaceChar(unfoldFrame, value.charAt(i)))
				{
					String[] Out = {result};
					ArrayHelper.concat(result, String.valueOf(value.charAt(i)), Out);
					result = Out[0];
					inWhiteSpace = false;
				}
				else if (!inWhiteSpace)
				{
					String[] Out = {result};
					ArrayHelper.concat(result, " ", Out);
					result = Out[0];
					inWhiteSpace = true;
				}
				i++;
			}
			while (i < len);
		}
		return result;
	}

	/**
	 * The overloads without a signature pass an empty one, so prepareHTTPRequest signs those
	 * requests with the account key.
	 */
	public final TElAzureFileServiceDataStorageFile acquireFile(String shareName, String localPath) {
		return acquireFile(shareName, localPath, SBStrUtils.EmptyString);
	}

	public final TElAzureFileServiceDataStorageFolder acquireFolder(String shareName, String localPath) {
		return acquireFolder(shareName, localPath, SBStrUtils.EmptyString);
	}

	public final TElAzureFileServiceDataStorageObject acquireObject(String shareName, String localPath) {
		return acquireObject(shareName, localPath, SBStrUtils.EmptyString);
	}

	/**
	 * acquireShare makes one GET to check that the share exists, then builds the share object
	 * locally.
	 */
	public final TElAzureFileServiceDataStorageShare acquireShare(String shareName) {
		return acquireShare(shareName, SBStrUtils.EmptyString);
	}

	/**
	 * Wraps the arguments into copy parameters for the inherited dsCopyObject. A security handler
	 * handed back through the one-element array is freed here. The parameter object is freed in
	 * finally even when the copy throws.
	 */
	public final TElCustomDataStorageObject copyObject(String srcShare, String srcLocalPath, String srcSharedAccessSignature, String destShare, String destLocalPath, String destSharedAccessSignature, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler secHandler) {
		TElAzureFileServiceObjectCopyParams Params;
		Params = new TElAzureFileServiceObjectCopyParams(srcShare, srcLocalPath, srcSharedAccessSignature, destShare, destLocalPath, destSharedAccessSignature, newMetadata);
		TElCustomDataStorageObject result;
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			result = dsCopyObject(null, Params, handlers, secHandler);
			if (handlers[0] != null)
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
		return result;
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String localPath) {
		return createFolder(shareName, localPath, null);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String localPath) throws ClassNotFoundException {
		return createObject(shareName, localPath, (TElCustomDataStorageSecurityHandler)null);
	}

	/**
	 * Wraps the caller's stream so that each transfer through it reports progress. Reading=false
	 * means data is written into the stream, as in the download of dsRawReadBlock, and hooks the
	 * after-write event; Reading=true hooks after-read.
	 */
	public final TElStream createProxyStream(TElStream Stream, long Size, boolean Reading, TSBDataStorageProgressFunc progressFunc) {
		TSBDataStorageProgressFunc prFunc;
		prFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		TElProxyStream result = new TElProxyStream(Stream);
		if (!Reading)
		{
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{DestructibleObject.class, long.class}));
		}
		else
		{
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class, long.class}));
		}
		// The counters and callback are instance fields, so a new proxy resets the state of any
		// earlier one. Size may be -1 when the length is unknown.
		FProxyProcessed = 0;
		FProxyTotal = Size;
		prFunc.fpcDeepCopy(FProxyCurrProgressFunc);
		return result;
	}

	/**
	 * Quota -1 and null metadata make createShare send no quota header and no metadata headers.
	 */
	public final TElAzureFileServiceDataStorageShare createShare(String shareName) {
		return createShare(shareName, -1, null);
	}

	/**
	 * Defaults to a file. Directories need the overload with folder=true so that the delete
	 * carries restype=directory.
	 */
	public final void deleteObject(String shareName, String localPath) {
		deleteObject(shareName, localPath, false);
	}

	public final void deleteShare(String shareName) {
		deleteShare(shareName, SBStrUtils.EmptyString);
	}

	/**
	 * Resolves the object with the HEAD probes of getObjectInfo. The object type in the parameters
	 * limits which probes run.
	 */
	@Override
	public TElCustomDataStorageObject dsAcquireObject(DestructibleObject Parameters) {
		TSBDataStorageOperation Op = TSBDataStorageOperation.dsoReadInfo;
		dsStartOperation(Op);
		if (Parameters == null || !(Parameters instanceof TElAzureFileServiceAcquireParams))
		{
			throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
		}
		TElAzureFileServiceAcquireParams AcquireParams = (TElAzureFileServiceAcquireParams)Parameters;
		TElAzureFileServiceDataStorageObject result;
		result = getObjectInfo(AcquireParams.getShareName(), AcquireParams.getPath(), AcquireParams.getObjectType(), AcquireParams.getSharedAccessSignature());
		dsFinishOperation(Op);
		return result;
	}

	/**
	 * Deletes one file or directory. Acquire parameters take priority; otherwise the storage
	 * object in Objects[0] supplies share, path and type, and no signature is used. The service
	 * must answer 202. Only then is Objects[0] freed and set to null, so on failure the caller
	 * still owns it.
	 */
	@Override
	public void dsDeleteObject(TElCustomDataStorageObject[] Objects, DestructibleObject Parameters) {
		try
		{
			TSBAzureFileServiceDataStorageObjectType ObjectType = TSBAzureFileServiceDataStorageObjectType.otUnknown;
			TSBDataStorageOperation Op = TSBDataStorageOperation.dsoDelete;
			dsStartOperation(Op);
			String ShareName;
			String LocalPath;
			String SharedAccessSignature;
			if (Parameters instanceof TElAzureFileServiceAcquireParams)
			{
				ShareName = ((TElAzureFileServiceAcquireParams)Parameters).getShareName();
				LocalPath = ((TElAzureFileServiceAcquireParams)Parameters).getPath();
				ObjectType = ((TElAzureFileServiceAcquireParams)Parameters).getObjectType();
				SharedAccessSignature = ((TElAzureFileServiceAcquireParams)Parameters).getSharedAccessSignature();
			}
			else if (Objects[0] instanceof TElAzureFileServiceDataStorageObject)
			{
				ShareName = ((TElAzureFileServiceDataStorageObject)Objects[0]).getShareName();
				LocalPath = ((TElAzureFileServiceDataStorageObject)Objects[0]).getFullName();
				ObjectType = ((TElAzureFileServiceDataStorageObject)Objects[0]).getObjectType();
				SharedAccessSignature = SBStrUtils.EmptyString;
			}
			else
			{
				throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
			}
			TElStringList LUrlQuery = new TElStringList();
			int DelStatus;
			try
			{
				// Directories are addressed with restype=directory. Files and objects of unknown
				// type are deleted as files.
				if (ObjectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otFolder.fpcOrdinal())
				{
					LUrlQuery.add("restype=directory");
				}
				prepareHTTPRequest("DELETE", ShareName, LocalPath, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, SharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, ShareName, LocalPath, LUrlQuery, SharedAccessSignature), Url);
					DelStatus = FHttpClient.delete(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			// The status is checked after the query list is freed and the connection closed. The
			// error receives FOutputStream, which finalizeHTTPRequest has already rewound.
			if (DelStatus != 202)
			{
				throw new EElAzureFileServiceServerError(DelStatus, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			dsFinishOperation(Op);
			if (Objects[0] != null)
			{
				Object[] os = {Objects[0]};
				SBUtils.freeAndNil(os);
				Objects[0] = (TElCustomDataStorageObject)os[0];
			}
		}
		catch (Throwable e)
		{
			// Any throwable, checked ones included, passes on unchanged through rethrow.
			throw rethrow(e);
		}
	}

	/**
	 * Returns the security metadata stored in a file's dedicated x-ms-meta- header, and refuses to
	 * do so in embedded metadata mode. With no object, the parameters name the file,
	 * getObjectMetadata fetches the header, and its boolean becomes the result. With a file
	 * object, metadata cached on it is used. The header is fetched only when the file is marked
	 * secured and nothing is cached, and this branch returns true.
	 */
	@Override
	public boolean dsGetSecMetadata(TElCustomDataStorageObject dsObj, DestructibleObject Parameters, byte[][] Metadata) {
		if (FEmbeddedMetadataMode)
		{
			throw new EElAzureFileServiceDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		}
		if (dsObj != null && !(dsObj instanceof TElAzureFileServiceDataStorageFile))
		{
			throw new EElAzureFileServiceDataStorageError(129067, "Invalid object kind");
		}
		boolean result = true;
		if (dsObj == null)
		{
			if (!(Parameters instanceof TElAzureFileServiceBaseParams))
			{
				throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
			}
			TElAzureFileServiceBaseParams BaseParams = (TElAzureFileServiceBaseParams)Parameters;
			byte[][] MetadataRef = {Metadata[0]};
			result = getObjectMetadata(BaseParams.getShareName(), BaseParams.getPath(), BaseParams.getSharedAccessSignature(), MetadataRef);
			Metadata[0] = MetadataRef[0];
		}
		else
		{
			TElAzureFileServiceDataStorageFile FileObj = (TElAzureFileServiceDataStorageFile)dsObj;
			if (FileObj.FSecured && (FileObj.FSecMetadata == null || FileObj.FSecMetadata.length == 0))
			{
				byte[][] MetadataRef = {FileObj.FSecMetadata};
				getObjectMetadata(FileObj.getShareName(), FileObj.getFullName(), SBStrUtils.EmptyString, MetadataRef);
				FileObj.FSecMetadata = MetadataRef[0];
			}
			Metadata[0] = SBBufferUtils.cloneArray(FileObj.FSecMetadata);
		}
		return result;
	}

	/**
	 * Fetches one page of a directory listing. The continuation marker comes from the parameters,
	 * and the marker returned by internalList is written back into FNextMarker so that listNext
	 * can request the following page.
	 */
	@Override
	public void dsList(DestructibleObject ListParameters, TElDataStorageObjectList objects) {
		TSBDataStorageOperation Op = TSBDataStorageOperation.dsoList;
		dsStartOperation(Op);
		if (!(ListParameters instanceof TElAzureFileServiceListParams))
		{
			throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
		}
		TElAzureFileServiceListParams LParams = (TElAzureFileServiceListParams)ListParameters;
		String ShareName = LParams.getShareName();
		String ListPath = LParams.getPath();
		String Prefix = LParams.getPrefix();
		int MaxCount = LParams.getMaxResults();
		String SASToken = LParams.getSharedAccessSignature();
		String[] Marker = {LParams.getNextMarker()};
		internalList(ShareName, ListPath, Prefix, MaxCount, objects, SASToken, Marker);
		LParams.FNextMarker = Marker[0];
		dsFinishOperation(Op);
	}

	/**
	 * Copies a file with a server-side copy request. Copy parameters, when given, supply source,
	 * destination, both signatures and replacement metadata. Otherwise srcObject must be a file.
	 * It is then copied within its own share under the first free name from getNextKeyName, with
	 * no signatures and no new metadata.
	 */
	@Override
	public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject srcObject, DestructibleObject Parameters, byte[] rawCopyParameters, boolean overwrite, TSBDataStorageProgressFunc progressFunc) {
		try
		{
			AzureFileServiceDataStorageDsRawCopyObjectVars frame = new AzureFileServiceDataStorageDsRawCopyObjectVars();
			progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
			if (FEmbeddedMetadataMode && rawCopyParameters != null && rawCopyParameters.length > 0)
			{
				throw new EElAzureFileServiceDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
			}
			dsStartOperation(TSBDataStorageOperation.dsoCopy);
			String SrcShareName;
			String SrcPathName;
			String DestShareName;
			String DestPathName;
			String SrcSAS;
			String DestSAS;
			TElAzureFileServiceMetadata NewMetadata;
			if (!(Parameters instanceof TElAzureFileServiceObjectCopyParams))
			{
				if (!(srcObject instanceof TElAzureFileServiceDataStorageFile))
				{
					throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
				}
				SrcShareName = ((TElAzureFileServiceDataStorageFile)srcObject).getShareName();
				SrcPathName = ((TElAzureFileServiceDataStorageFile)srcObject).getFullName();
				DestShareName = ((TElAzureFileServiceDataStorageFile)srcObject).getShareName();
				// Probes name.copy, then name.copy.1, name.copy.2 and so on until objectExists
				// finds no file with that name. Each probe is one HEAD request.
				int i = 0;
				while (true)
				{
					DestPathName = getNextKeyName(frame, SrcPathName, i);
					if (!objectExists(DestShareName, DestPathName, false))
					{
						break;
					}
					i++;
				}
				SrcSAS = SBStrUtils.EmptyString;
				DestSAS = SBStrUtils.EmptyString;
				NewMetadata = null;
			}
			else
			{
				SrcShareName = ((TElAzureFileServiceObjectCopyParams)Parameters).getShareName();
				SrcPathName = ((TElAzureFileServiceObjectCopyParams)Parameters).getPath();
				DestShareName = ((TElAzureFileServiceObjectCopyParams)Parameters).getDestShareName();
				DestPathName = ((TElAzureFileServiceObjectCopyParams)Parameters).getDestPath();
				SrcSAS = ((TElAzureFileServiceObjectCopyParams)Parameters).getSharedAccessSignature();
				DestSAS = ((TElAzureFileServiceObjectCopyParams)Parameters).getDestSharedAccessSignature();
				NewMetadata = ((TElAzureFileServiceObjectCopyParams)Parameters).getNewMetadata();
			}
			String URI = getHTTPPrefix();
			TElStringList rqHdrs = new TElStringList();
			TElCustomDataStorageObject result;
			try
			{
				String[] SourceHeader = {""};
				// The copy source header carries the full source URL, with scheme, host and the
				// source signature when one is given. The destination request is signed separately
				// with DestSAS or the account key.
				ArrayHelper.concatAll(SourceHeader, new String[]{"x-ms-copy-source: ", URI, getResourceURL(true, SrcShareName, SrcPathName, null, SrcSAS)});
				rqHdrs.add(SourceHeader[0]);
				// Replacement metadata becomes x-ms-meta-<name> headers. With null metadata no
				// metadata headers are sent.
				if (NewMetadata != null)
				{
					int i = 0;
					int stop = NewMetadata.getCount() - 1;
					if (i <= stop)
					{
						do
						{
							String[] MetaHeader = {""};
							ArrayHelper.concatAll(MetaHeader, new String[]{"x-ms-meta-", NewMetadata.getNames(i), ": ", NewMetadata.getValues(i)});
							rqHdrs.add(MetaHeader[0]);
							i++;
						}
						while (!(i > stop));
					}
				}
				prepareHTTPRequest("PUT", DestShareName, DestPathName, null, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, rqHdrs, DestSAS, SBStrUtils.EmptyString, null);
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(URI, getResourceURL(true, DestShareName, DestPathName, null, DestSAS), Url);
					// The copy request must be accepted with 202. The returned object is built
					// from this response's headers as a file at the destination path.
					int Status = FHttpClient.put(Url[0]);
					if (Status != 202)
					{
						throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
					}
					result = processObjectFromHeader(TSBAzureFileServiceDataStorageObjectType.otFile, DestShareName, DestPathName, DestSAS, FHttpClient.getResponseHeaders());
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{rqHdrs});
			}
			dsFinishOperation(TSBDataStorageOperation.dsoCopy);
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Block writes are not supported by this storage, so this always throws.
	 */
	@Override
	public void dsRawWriteBlock(TElStream srcStream, long offset, long written, byte[] rawCopyParameters, boolean overwrite, long[] blockSize, TElCustomDataStorageObject srcObject, DestructibleObject Parameters, TSBDataStorageProgressFunc progressFunc) {
		progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		throw new EElAzureFileServiceDataStorageError(129026, "Unsupported operation");
	}

	/**
	 * Frees a storage object of this class's kind and clears the caller's slot. Any other kind
	 * throws, and nothing is freed.
	 */
	@Override
	public void dsReleaseObject(TElCustomDataStorageObject[] dsObj, DestructibleObject Parameters) {
		if (!(dsObj[0] instanceof TElAzureFileServiceDataStorageObject))
		{
			throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
		}
		Object[] os = {dsObj[0]};
		SBUtils.freeAndNil(os);
		dsObj[0] = (TElCustomDataStorageObject)os[0];
	}

	/**
	 * Security metadata is written only through the rawMetadata argument of dsRawWriteObject, so
	 * this always throws.
	 */
	@Override
	public void dsSetSecMetadata(byte[] Metadata, TElCustomDataStorageObject dsObj, DestructibleObject Parameters) {
		throw new EElAzureFileServiceDataStorageError(129026, "Unsupported operation");
	}

	public final TElAzureFileServiceAccessPolicy getShareACL(String shareName) {
		return getShareACL(shareName, SBStrUtils.EmptyString);
	}

	/**
	 * Upload progress. The count from before this chunk is reported first and the chunk is added
	 * afterwards, so each report lags by one chunk. The operation is reported as a write.
	 */
	public final void handleProxyAfterRead(DestructibleObject Sender, long bytes) {
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += bytes;
	}

	/**
	 * Download progress. When the total is -1, the first callback takes the response
	 * Content-Length from the client and, if nothing has been counted yet, reports 0 of that
	 * total. Example: total -1, length 1000, first chunk 400 gives reports 0/1000 and then
	 * 400/1000.
	 */
	public final void handleProxyAfterWrite(DestructibleObject Sender, long bytes) {
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
			{
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}
		FProxyProcessed += bytes;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * maxCount -1 adds no maxresults parameter. Only the first page is returned, because the next
	 * marker is discarded.
	 */
	public final void list(String shareName, TElDataStorageObjectList objects) {
		list(shareName, objects, SBStrUtils.EmptyString, -1);
	}

	/**
	 * listInit only builds state. No request is made until listNext.
	 */
	public final TElAzureFileServiceDataStorageListState listInit(String shareName) {
		return listInit(shareName, SBStrUtils.EmptyString);
	}

	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList objects) {
		listNext(state, objects, -1);
	}

	public final void listShares(TElStringList shares) {
		listShares(shares, SBStrUtils.EmptyString);
	}

	/**
	 * Probes with type unknown, so either a file or a directory at the path counts. Any Exception
	 * from the probe, including network or authorization failures, yields false. It is logged at
	 * debug level only when a dumper with a non-zero level is installed.
	 */
	public final boolean objectExists(String shareName, String localPath) {
		boolean result;
		result = false;
		try
		{
			TElAzureFileServiceDataStorageObject Acquired = acquireObject(shareName, localPath);
			boolean Found = Acquired != null;
			SBUtils.freeAndNil(new Object[]{Acquired});
			result = Found;
		}
		catch (Exception e)
		{
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAzureFileServiceDataStorage", "TElAzureFileServiceDataStorage", "ObjectExists", e);
			}
		}
		return result;
	}

	/**
	 * bytesRead passes in and out through its first element. A null storage object is passed, so
	 * the parameters alone name the file. A security handler returned by dsReadBlock is freed
	 * before returning.
	 */
	public final void readBlock(String shareName, String localPath, String sharedAccessSignature, TElStream targetStream, long offset, long count, long[] bytesRead) {
		TElAzureFileServiceObjectReadParams Params;
		Params = new TElAzureFileServiceObjectReadParams(shareName, localPath, sharedAccessSignature);
		try
		{
			long[] BytesReadRef = {bytesRead[0]};
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadBlock(offset, count, targetStream, BytesReadRef, null, Params, handlers);
			bytesRead[0] = BytesReadRef[0];
			if (handlers[0] != null)
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * Reads the whole file named by the parameters. Any security handler returned by dsReadObject
	 * is freed, and the parameters are freed in finally.
	 */
	public final void readObject(String shareName, String localPath, String sharedAccessSignature, TElStream targetStream) throws ClassNotFoundException {
		TElAzureFileServiceObjectReadParams Params;
		Params = new TElAzureFileServiceObjectReadParams(shareName, localPath, sharedAccessSignature);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadObject(targetStream, null, Params, handlers);
			if (handlers[0] != null)
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	public final void refreshObject(TElAzureFileServiceDataStorageObject obj) {
		refreshObject(obj, SBStrUtils.EmptyString);
	}

	public final void refreshShareMetadata(TElAzureFileServiceDataStorageShare share) {
		refreshShareMetadata(share, SBStrUtils.EmptyString);
	}

	/**
	 * Invokes the callback only when one is set. Cancel starts false. If the callback sets it, an
	 * error is thrown, which aborts the request loop that asked for the report.
	 */
	public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long total, long current) {
		TSBBoolean Cancel = new TSBBoolean();
		TSBDataStorageProgressFunc copyOfProgressFunc;
		copyOfProgressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if (copyOfProgressFunc.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			copyOfProgressFunc.invoke(operation, total, current, null, Cancel);
			if (TSBBoolean.assign(Cancel))
			{
				throw new EElAzureFileServiceDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Replaces the share's access policy with a PUT of restype=share&comp=acl whose body is the
	 * policy saved as XML; null acls send an empty body. The body length is measured before
	 * prepareHTTPRequest because it is part of the string to sign. Success is 200.
	 */
	public final void setShareACL(String shareName, String sharedAccessSignature, TElAzureFileServiceAccessPolicy acls) {
		try
		{
			TElStream InputStream = new TElMemoryStream();
			int result;
			try
			{
				if (acls != null)
				{
					acls.saveToXml(InputStream);
					// Rewinds so that the client sends the XML from its first byte.
					InputStream.setPosition(0);
				}
				TElStringList LUrlQuery = new TElStringList();
				try
				{
					LUrlQuery.add("restype=share");
					LUrlQuery.add("comp=acl");
					long InputSize = SBStreams.streamSize(InputStream);
					prepareHTTPRequest("PUT", shareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, InputSize, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
					String Prefix = getHTTPPrefix();
					try
					{
						String[] Url = {""};
						ArrayHelper.concat(Prefix, getResourceURL(true, shareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
						result = FHttpClient.put(Url[0], InputStream, false);
					}
					finally
					{
						finalizeHTTPRequest();
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{LUrlQuery});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{InputStream});
			}
			if (result != 200)
			{
				throw new EElAzureFileServiceServerError(result, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final boolean shareExists(String shareName) {
		return shareExists(shareName, SBStrUtils.EmptyString);
	}

	/**
	 * Packs the content properties and metadata into write parameters for the inherited
	 * dsWriteObject. The parameters are freed in finally.
	 */
	public final void writeObject(String shareName, String localPath, TElStream sourceStream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		TElAzureFileServiceObjectWriteParams Params;
		Params = new TElAzureFileServiceObjectWriteParams(shareName, localPath, sharedAccessSignature, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata);
		try
		{
			dsWriteObject(sourceStream, 0, null, Params, secHandler);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * Runs only the file HEAD probe, so a directory at this path is not found and the server error
	 * propagates.
	 */
	public final TElAzureFileServiceDataStorageFile acquireFile(String shareName, String localPath, String sharedAccessSignature) {
		TElAzureFileServiceAcquireParams Params;
		Params = new TElAzureFileServiceAcquireParams(shareName, localPath, sharedAccessSignature, TSBAzureFileServiceDataStorageObjectType.otFile);
		try
		{
			return (TElAzureFileServiceDataStorageFile)dsAcquireObject(Params);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * Runs only the directory probe with restype=directory, so a file at this path is not found.
	 */
	public final TElAzureFileServiceDataStorageFolder acquireFolder(String shareName, String localPath, String sharedAccessSignature) {
		TElAzureFileServiceAcquireParams Params;
		Params = new TElAzureFileServiceAcquireParams(shareName, localPath, sharedAccessSignature, TSBAzureFileServiceDataStorageObjectType.otFolder);
		try
		{
			return (TElAzureFileServiceDataStorageFolder)dsAcquireObject(Params);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * Type unknown: getObjectInfo tries the file probe first, then the directory probe.
	 */
	public final TElAzureFileServiceDataStorageObject acquireObject(String shareName, String localPath, String sharedAccessSignature) {
		TElAzureFileServiceAcquireParams Params;
		Params = new TElAzureFileServiceAcquireParams(shareName, localPath, sharedAccessSignature, TSBAzureFileServiceDataStorageObjectType.otUnknown);
		try
		{
			return (TElAzureFileServiceDataStorageObject)dsAcquireObject(Params);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * The share object carries only its name. ETag, dates and metadata stay unset until
	 * refreshShareMetadata fills them.
	 */
	public final TElAzureFileServiceDataStorageShare acquireShare(String shareName, String sharedAccessSignature) {
		if (!shareExists(shareName, sharedAccessSignature))
		{
			throw new EElAzureFileServiceDataStorageError(129051, "Share does not exist");
		}
		else
		{
			TElAzureFileServiceDataStorageShare tempVar = new TElAzureFileServiceDataStorageShare(this);
			tempVar.FName = shareName;
			return tempVar;
		}
	}

	public final TElCustomDataStorageObject copyObject(String srcShare, String srcLocalPath, String destShare, String destLocalPath, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler secHandler) {
		return copyObject(srcShare, srcLocalPath, SBStrUtils.EmptyString, destShare, destLocalPath, SBStrUtils.EmptyString, newMetadata, secHandler);
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String localPath, TElAzureFileServiceMetadata metadata) {
		return createFolder(shareName, localPath, metadata, SBStrUtils.EmptyString);
	}

	/**
	 * Creates an empty file by writing a zero-length stream, then reads it back with a HEAD so
	 * that the returned object holds the server's ETag and properties. The empty stream is freed
	 * even when either step throws.
	 */
	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String localPath, String contentType, String contentEncoding, String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		TElMemoryStream EmptyStream = new TElMemoryStream();
		try
		{
			writeObject(shareName, localPath, EmptyStream, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata, sharedAccessSignature, secHandler);
			return acquireFile(shareName, localPath, sharedAccessSignature);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{EmptyStream});
		}
	}

	public final TElAzureFileServiceDataStorageShare createShare(String shareName, int quota, TElAzureFileServiceMetadata metadata) {
		return createShare(shareName, quota, metadata, SBStrUtils.EmptyString);
	}

	public final void deleteObject(String shareName, String localPath, boolean folder) {
		deleteObject(shareName, localPath, folder, SBStrUtils.EmptyString);
	}

	/**
	 * Deletes a whole share with DELETE restype=share. 202 is the only accepted status.
	 */
	public final void deleteShare(String shareName, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int DelStatus;
			try
			{
				LUrlQuery.add("restype=share");
				prepareHTTPRequest("DELETE", shareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
					DelStatus = FHttpClient.delete(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			if (DelStatus != 202)
			{
				throw new EElAzureFileServiceServerError(DelStatus, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Downloads a byte range, or the whole file, into targetStream through a progress proxy.
	 * Parameters, when not null, must be read parameters, or the cast throws. When they are null,
	 * dsObj must be a file and is read without a signature.
	 */
	@Override
	public void dsRawReadBlock(long offset, long count, TElStream targetStream, long[] bytesRead, TElCustomDataStorageObject dsObj, DestructibleObject Parameters, TSBDataStorageProgressFunc progressFunc) {
		try
		{
			TSBDataStorageProgressFunc prFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
			TElAzureFileServiceBaseParams ReadParams = (TElAzureFileServiceObjectReadParams)Parameters;
			String ShareName;
			String FullName;
			String SharedAccessSignature;
			if (ReadParams == null)
			{
				if (!(dsObj instanceof TElAzureFileServiceDataStorageFile))
				{
					throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
				}
				TElAzureFileServiceDataStorageObject FileObj = (TElAzureFileServiceDataStorageFile)dsObj;
				ShareName = FileObj.getShareName();
				FullName = FileObj.getFullName();
				SharedAccessSignature = SBStrUtils.EmptyString;
			}
			else
			{
				ShareName = ReadParams.getShareName();
				FullName = ReadParams.getPath();
				SharedAccessSignature = ReadParams.getSharedAccessSignature();
			}
			TSBDataStorageOperation Op = TSBDataStorageOperation.dsoRead;
			dsStartOperation(Op);
			// The proxy is put in writing mode with count as its total. A whole-file read (count
			// -1) therefore learns its total from the response length.
			TElStream ProxyStream = createProxyStream(targetStream, count, false, prFunc);
			TElStringList LHeaders = new TElStringList();
			int Status;
			try
			{
				// Range rules. Offset and count both -1 read everything and send no range header.
				// Offset -1 alone means start at 0. Count -1 or 0 leaves the range open-ended.
				// Example: offset 100 and count 50 give x-ms-range:bytes=100-149; offset 100 and
				// count -1 give bytes=100-.
				if (offset != -1 || count != -1)
				{
					if (offset == -1)
					{
						offset = 0;
					}
					String[] RangeRef = {"bytes="};
					ArrayHelper.concatAll(RangeRef, new String[]{"bytes=", SBStrUtils.intToStr(offset), "-"});
					String Range = RangeRef[0];
					if (count != -1 && count != 0)
					{
						String[] Out = {Range};
						ArrayHelper.concat(Range, SBStrUtils.intToStr(offset + count - 1), Out);
						Range = Out[0];
					}
					String[] RangeHeader = {""};
					ArrayHelper.concat("x-ms-range:", Range, RangeHeader);
					LHeaders.add(RangeHeader[0]);
				}
				prepareHTTPRequest("GET", ShareName, FullName, null, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, LHeaders, SharedAccessSignature, SBStrUtils.EmptyString, ProxyStream);
				// Initial progress report with an unknown total, made before the request is sent.
				reportProgress(prFunc, Op, -1, 0);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, ShareName, FullName, null, SharedAccessSignature), Url);
					Status = FHttpClient.get(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LHeaders});
				// The proxy is freed before the status check. The response has already been
				// written through it into targetStream.
				SBUtils.freeAndNil(new Object[]{ProxyStream});
			}
			// 206 answers ranged reads and 200 answers whole reads; any other status throws.
			if (Status != 200 && Status != 206)
			{
				throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			// An empty file causes no write callbacks, so a final report of 0 of 0 is made here.
			if (FHttpClient.getContentLength() == 0)
			{
				reportProgress(prFunc, Op, 0, 0);
			}
			// bytesRead is the total size of targetStream. It equals the bytes downloaded only
			// when the stream was empty at the start.
			bytesRead[0] = SBStreams.streamSize(targetStream);
			dsFinishOperation(Op);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Whole-file read: dsRawReadBlock with offset and count -1. Its bytes-read value is dropped.
	 */
	@Override
	public void dsRawReadObject(TElStream targetStream, TElCustomDataStorageObject dsObj, DestructibleObject Parameters, TSBDataStorageProgressFunc progressFunc) {
		TSBDataStorageProgressFunc prFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		dsRawReadBlock(-1, -1, targetStream, new long[]{0}, dsObj, Parameters, prFunc);
	}

	/**
	 * Uploads a file in two phases. First a PUT creates the file with its length, content
	 * properties and metadata, and must return 201. Then one PUT per 32768-byte range, with
	 * comp=range and x-ms-write: update, each of which must return 201. Without write parameters,
	 * dsObj must be a file, and its own properties and metadata are reused.
	 */
	@Override
	public void dsRawWriteObject(TElStream sourceStream, long size, byte[] rawMetadata, TElCustomDataStorageObject dsObj, DestructibleObject Parameters, TSBDataStorageProgressFunc progressFunc) {
		try
		{
			TSBDataStorageProgressFunc prFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
			byte[] EmptyBuffer = new byte[0];
			if (FEmbeddedMetadataMode && rawMetadata != null && rawMetadata.length > 0)
			{
				throw new EElAzureFileServiceDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
			}
			TElAzureFileServiceObjectWriteParams WriteParams = (TElAzureFileServiceObjectWriteParams)Parameters;
			String ShareName;
			String FullName;
			String ContentType;
			String ContentEncoding;
			String ContentLanguage;
			String ContentMD5;
			String ContentDisposition;
			TElAzureFileServiceMetadata Metadata;
			String SharedAccessSignature;
			if (WriteParams == null)
			{
				if (!(dsObj instanceof TElAzureFileServiceDataStorageFile))
				{
					throw new EElAzureFileServiceDataStorageError(129030, "Bad parameters");
				}
				TElAzureFileServiceDataStorageFile FileObj = (TElAzureFileServiceDataStorageFile)dsObj;
				ShareName = FileObj.getShareName();
				FullName = FileObj.getFullName();
				ContentType = FileObj.getContentType();
				ContentEncoding = FileObj.getContentEncoding();
				ContentLanguage = FileObj.getContentLanguage();
				ContentMD5 = FileObj.getContentMD5();
				ContentDisposition = FileObj.getContentDisposition();
				Metadata = FileObj.getMetadata();
				SharedAccessSignature = SBStrUtils.EmptyString;
			}
			else
			{
				ShareName = WriteParams.getShareName();
				FullName = WriteParams.getPath();
				ContentType = WriteParams.getContentType();
				ContentEncoding = WriteParams.getContentEncoding();
				ContentLanguage = WriteParams.getContentLanguage();
				ContentMD5 = WriteParams.getContentMD5();
				ContentDisposition = WriteParams.getContentDisposition();
				Metadata = WriteParams.getMetadata();
				SharedAccessSignature = WriteParams.getSharedAccessSignature();
			}
			// -1 when the stream cannot report its size. That value selects the unknown-size
			// length header and is also passed as the progress total.
			long StreamSize = tryGetStreamSize(sourceStream);
			TElStringList MetaHeaders = new TElStringList();
			try
			{
				TElStringList Headers = new TElStringList();
				int Status;
				try
				{
					Headers.add("x-ms-type: file");
					String LengthHeader;
					if (StreamSize < 0)
					{
						// Size is unknown, so the file is created with the largest allowed size
						LengthHeader = "x-ms-content-length: 8589934592";
					}
					else
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-length: ", SBStrUtils.intToStr(StreamSize), Out);
						LengthHeader = Out[0];
					}
					Headers.add(LengthHeader);
					// Each content property is sent only when it is non-empty. An empty one is
					// left out of the request and of the signed header block.
					if (!SBStrUtils.stringIsEmpty(ContentType))
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-type: ", ContentType, Out);
						Headers.add(Out[0]);
					}
					if (!SBStrUtils.stringIsEmpty(ContentEncoding))
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-encoding: ", ContentEncoding, Out);
						Headers.add(Out[0]);
					}
					if (!SBStrUtils.stringIsEmpty(ContentLanguage))
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-language: ", ContentLanguage, Out);
						Headers.add(Out[0]);
					}
					if (!SBStrUtils.stringIsEmpty(ContentMD5))
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-md5: ", ContentMD5, Out);
						Headers.add(Out[0]);
					}
					if (!SBStrUtils.stringIsEmpty(ContentDisposition))
					{
						String[] Out = {""};
						ArrayHelper.concat("x-ms-content-disposition: ", ContentDisposition, Out);
						Headers.add(Out[0]);
					}
					// Non-empty rawMetadata is stored base64-encoded under the
					// x-ms-meta-<FSecMetadataID> header. The check at the top of the method
					// refuses it in embedded metadata mode.
					if (rawMetadata != null && rawMetadata.length > 0)
					{
						String[] Out = {""};
						ArrayHelper.concatAll(Out, new String[]{"x-ms-meta-", FSecMetadataID, ": ", SBEncoding.base64EncodeArray(rawMetadata, false)});
						Headers.add(Out[0]);
						MetaHeaders.add(Out[0]);
					}
					if (Metadata != null)
					{
						int i = 0;
						int stop = Metadata.getCount() - 1;
						if (i <= stop)
						{
							do
							{
								String[] Out = {""};
								ArrayHelper.concatAll(Out, new String[]{"x-ms-meta-", Metadata.getNames(i), ": ", Metadata.getValues(i)});
								Headers.add(Out[0]);
								MetaHeaders.add(Out[0]);
								i++;
							}
							while (!(i > stop));
						}
					}
					// Initial progress report of 0 bytes against the total, which may be -1.
					reportProgress(prFunc, TSBDataStorageOperation.dsoWrite, StreamSize, 0);
					// The create request has no body. Content size 0 leaves the length line of the
					// signature empty, while the file size travels in x-ms-content-length.
					prepareHTTPRequest("PUT", ShareName, FullName, null, ContentType, "", 0, Headers, SharedAccessSignature, "", null);
					String Prefix = getHTTPPrefix();
					try
					{
						String[] Url = {""};
						ArrayHelper.concat(Prefix, getResourceURL(true, ShareName, FullName, null, SharedAccessSignature), Url);
						Status = FHttpClient.put(Url[0], "");
					}
					finally
					{
						finalizeHTTPRequest();
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{Headers});
				}
				if (Status != 201)
				{
					throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
				}
				// Transfer buffer of 32768 bytes, reused for every range.
				byte[] Buffer = (byte[])ArrayHelper.resizeArray(EmptyBuffer, new byte[32768], false, true);
				TElStringList RangeHeaders = new TElStringList();
				TElStringList RangeQuery = new TElStringList();
				try
				{
					RangeQuery.add("comp=range");
					long Offset = 0;
					boolean Done = false;
					// The file content is uploaded in 32 KB ranges
					while (!Done)
					{
						// A read of 0 ends the upload, and so does a short read once its data is
						// sent. Example: 70000 bytes give ranges 0-32767, 32768-65535 and
						// 65536-69999, and the last read of 4464 bytes sets Done. An empty source
						// sends no range requests.
						int Read = sourceStream.read(Buffer, 0, 32768);
						if (Read == 0)
						{
							break;
						}
						if (Read < 32768)
						{
							Done = true;
						}
						// The range headers are rebuilt for each chunk. Offset advances before the
						// end bound is formed, so the range runs from RangeStart to Offset-1
						// inclusive.
						RangeHeaders.clear();
						String[] RangeHeader = {""};
						String RangeStart = SBStrUtils.intToStr(Offset);
						Offset += Read;
						ArrayHelper.concatAll(RangeHeader, new String[]{"x-ms-range: bytes=", RangeStart, "-", SBStrUtils.intToStr(Offset - 1)});
						RangeHeaders.add(RangeHeader[0]);
						RangeHeaders.add("x-ms-write: update");
						// Read is given as the content size so that the signature's length line
						// matches the body actually sent.
						prepareHTTPRequest("PUT", ShareName, FullName, RangeQuery, ContentType, ContentMD5, Read, RangeHeaders, SharedAccessSignature, "", null);
						String ChunkPrefix = getHTTPPrefix();
						int ChunkStatus;
						try
						{
							String[] Url = {""};
							ArrayHelper.concat(ChunkPrefix, getResourceURL(true, ShareName, FullName, RangeQuery, SharedAccessSignature), Url);
							ChunkStatus = FHttpClient.put(Url[0], Buffer, 0, Read);
						}
						finally
						{
							finalizeHTTPRequest();
						}
						if (ChunkStatus != 201)
						{
							throw new EElAzureFileServiceServerError(ChunkStatus, FHttpClient.getServerReasonPhrase(), FOutputStream);
						}
						reportProgress(prFunc, TSBDataStorageOperation.dsoWrite, StreamSize, Offset);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{RangeHeaders});
					SBUtils.freeAndNil(new Object[]{RangeQuery});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{MetaHeaders});
			}
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Reads the share's access policy with GET restype=share&comp=acl, expecting 200.
	 */
	public final TElAzureFileServiceAccessPolicy getShareACL(String shareName, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int Status;
			try
			{
				LUrlQuery.add("restype=share");
				LUrlQuery.add("comp=acl");
				prepareHTTPRequest("GET", shareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
					Status = FHttpClient.get(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			if (Status != 200)
			{
				throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			TElAzureFileServiceAccessPolicy result;
			// An empty body yields null rather than an empty policy. Otherwise the buffer is
			// rewound and parsed as XML.
			if (SBStreams.streamSize(FOutputStream) <= 0)
			{
				result = null;
			}
			else
			{
				FOutputStream.setPosition(0);
				result = new TElAzureFileServiceAccessPolicy();
				result.loadFromXml(FOutputStream);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final void list(String shareName, TElDataStorageObjectList objects, String prefix, int maxCount) {
		list(shareName, objects, prefix, maxCount, SBStrUtils.EmptyString);
	}

	public final TElAzureFileServiceDataStorageListState listInit(String shareName, String prefix) {
		return listInit(shareName, prefix, SBStrUtils.EmptyString);
	}

	/**
	 * Throws once the state reports completion. Otherwise fetches one page of up to countPerCall
	 * items, with no limit when countPerCall is zero or less, starting at the stored marker. It
	 * then saves the new marker and marks the state as executed.
	 */
	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList objects, int countPerCall) {
		if (state.completed())
		{
			throw new EElAzureFileServiceDataStorageError(129031, "Listing has been completed by previous calls");
		}
		TElAzureFileServiceListParams Params;
		Params = new TElAzureFileServiceListParams(state.FShareName, state.FDirPath, state.FSharedAccessSignature, state.FPrefix, countPerCall, state.FMarker);
		try
		{
			dsList(Params, objects);
			state.FMarker = Params.getNextMarker();
			state.FExecuted = true;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	public final void listShares(TElStringList shares, String prefix) {
		listShares(shares, prefix, SBStrUtils.EmptyString);
	}

	public final boolean objectExists(String shareName, String localPath, boolean folder) {
		return objectExists(shareName, localPath, folder, SBStrUtils.EmptyString);
	}

	public final void readBlock(String shareName, String localPath, TElStream targetStream, long offset, long count, long[] bytesRead) {
		readBlock(shareName, localPath, SBStrUtils.EmptyString, targetStream, offset, count, bytesRead);
	}

	public final void readObject(String shareName, String localPath, TElStream targetStream) throws ClassNotFoundException {
		readObject(shareName, localPath, SBStrUtils.EmptyString, targetStream);
	}

	/**
	 * Re-reads the object with getObjectInfo, using obj's share, path and type to choose the
	 * probes. The fresh state is copied into obj through assign.
	 */
	public final void refreshObject(TElAzureFileServiceDataStorageObject obj, String sharedAccessSignature) {
		obj.assign(getObjectInfo(obj.getShareName(), obj.getFullName(), obj.getObjectType(), sharedAccessSignature));
	}

	/**
	 * Sends HEAD restype=share&comp=metadata. On 200 the share's ETag, its Last-Modified (only
	 * when present) and its metadata list are replaced from the response headers.
	 */
	public final void refreshShareMetadata(TElAzureFileServiceDataStorageShare share, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int Stat;
			try
			{
				LUrlQuery.add("restype=share");
				LUrlQuery.add("comp=metadata");
				String ShareName = share.getName();
				prepareHTTPRequest("HEAD", ShareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, ShareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
					Stat = FHttpClient.head(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			if (Stat != 200)
			{
				throw new EElAzureFileServiceServerError(Stat, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			share.FETag = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Etag");
			String LastMod = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Last-Modified");
			if (!SBStrUtils.stringIsEmpty(LastMod))
			{
				share.FLastModified = TElHTTPUtils.httpTimeToDateTime(LastMod);
			}
			share.getMetadata().clear();
			int i = 0;
			int stop = FHttpClient.getResponseHeaders().getCount() - 1;
			if (i <= stop)
			{
				do
				{
					String RequestLine = FHttpClient.getResponseHeaders().getString(i);
					// Case-insensitive prefix match. The substring from position 11 leaves the
					// text after the 10-character x-ms-meta- prefix. A header whose value holds
					// another ':' splits into more than two parts and is skipped.
					if (SBStrUtils.stringStartsWith(RequestLine, "x-ms-meta-", true))
					{
						String[] Parts = SBStrUtils.stringSplit(RequestLine, ':');
						if (Parts != null && Parts.length == 2)
						{
							String MdName = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Parts[0], 11));
							share.getMetadata().add(MdName, SBStrUtils.stringTrim(Parts[1]));
						}
					}
					i++;
				}
				while (!(i > stop));
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final void setShareACL(String shareName, TElAzureFileServiceAccessPolicy acl) {
		setShareACL(shareName, SBStrUtils.EmptyString, acl);
	}

	/**
	 * Any status other than 200 gives false. Exceptions from the client still propagate.
	 */
	public final boolean shareExists(String shareName, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int Status;
			try
			{
				LUrlQuery.add("restype=share");
				prepareHTTPRequest("GET", shareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
					Status = FHttpClient.get(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			return Status == 200;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final void writeObject(String shareName, String localPath, TElStream sourceStream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		writeObject(shareName, localPath, sourceStream, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata, SBStrUtils.EmptyString, secHandler);
	}

	public final TElCustomDataStorageObject copyObject(TElAzureFileServiceDataStorageFile SObj, String srcSharedAccessSignature, String destShareName, String destLocalPath, String destSharedAccessSignature, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler secHandler) {
		return copyObject(SObj.getShareName(), SObj.getFullName(), srcSharedAccessSignature, destShareName, destLocalPath, destSharedAccessSignature, newMetadata, secHandler);
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String localPath, TElAzureFileServiceMetadata metadata, String sharedAccessSignature) {
		return internalCreateFolder(shareName, localPath, metadata, sharedAccessSignature);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String localPath, String contentType, String contentEncoding, String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(shareName, localPath, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata, SBStrUtils.EmptyString, secHandler);
	}

	/**
	 * Creates a share with PUT restype=share and expects 201. The returned share is filled from
	 * the arguments plus the ETag and Last-Modified of the response.
	 */
	public final TElAzureFileServiceDataStorageShare createShare(String shareName, int quota, TElAzureFileServiceMetadata metadata, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			TElStringList LHeaders = new TElStringList();
			TElAzureFileServiceDataStorageShare result;
			try
			{
				LUrlQuery.add("restype=share");
				// The quota header is sent only for a positive quota, so 0 or -1 leaves the quota
				// to the service.
				if (quota > 0)
				{
					String[] Out = {""};
					ArrayHelper.concat("x-ms-share-quota: ", SBStrUtils.intToStr(quota), Out);
					LHeaders.add(Out[0]);
				}
				if (metadata != null)
				{
					int i = 0;
					int stop = metadata.getCount() - 1;
					if (i <= stop)
					{
						do
						{
							String[] Out = {""};
							ArrayHelper.concatAll(Out, new String[]{"x-ms-meta-", metadata.getNames(i), ": ", metadata.getValues(i)});
							LHeaders.add(Out[0]);
							i++;
						}
						while (!(i > stop));
					}
				}
				prepareHTTPRequest("PUT", shareName, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, LHeaders, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, SBStrUtils.EmptyString, LUrlQuery, sharedAccessSignature), Url);
					int Stat = FHttpClient.put(Url[0]);
					if (Stat != 201)
					{
						throw new EElAzureFileServiceServerError(Stat, FHttpClient.getServerReasonPhrase(), FOutputStream);
					}
					result = new TElAzureFileServiceDataStorageShare(this);
					result.FName = shareName;
					result.FQuota = quota;
					result.FMetadata.assign(metadata);
					result.FETag = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Etag");
					String LastMod = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Last-Modified");
					if (!SBStrUtils.stringIsEmpty(LastMod))
					{
						result.FLastModified = TElHTTPUtils.httpTimeToDateTime(LastMod);
					}
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
				SBUtils.freeAndNil(new Object[]{LHeaders});
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * The type comes from the flag alone: false deletes a file and true deletes a directory. No
	 * probe checks what actually exists at the path.
	 */
	public final void deleteObject(String shareName, String localPath, boolean folder, String sharedAccessSignature) {
		TSBAzureFileServiceDataStorageObjectType ObjectType = TSBAzureFileServiceDataStorageObjectType.otUnknown;
		if (!folder)
		{
			ObjectType = TSBAzureFileServiceDataStorageObjectType.otFile;
		}
		else
		{
			ObjectType = TSBAzureFileServiceDataStorageObjectType.otFolder;
		}
		TElAzureFileServiceAcquireParams DelParams;
		DelParams = new TElAzureFileServiceAcquireParams(shareName, localPath, sharedAccessSignature, ObjectType);
		try
		{
			dsDeleteObject(new TElCustomDataStorageObject[]{null}, DelParams);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{DelParams});
		}
	}

	/**
	 * Deletes on the server first. A failure throws before releaseShare, so the share object is
	 * freed only after a successful delete.
	 */
	public final void deleteShare(TElAzureFileServiceDataStorageShare shareObj) {
		deleteShare(shareObj.getName());
		releaseShare(shareObj);
	}

	public final TElAzureFileServiceAccessPolicy getShareACL(TElAzureFileServiceDataStorageShare shareObj) {
		return getShareACL(shareObj.getName(), SBStrUtils.EmptyString);
	}

	public final void list(String shareName, TElDataStorageObjectList objects, String prefix, int maxCount, String sharedAccessSignature) {
		TElAzureFileServiceListParams Params;
		Params = new TElAzureFileServiceListParams(shareName, SBStrUtils.EmptyString, sharedAccessSignature, prefix, maxCount, SBStrUtils.EmptyString);
		try
		{
			dsList(Params, objects);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	public final TElAzureFileServiceDataStorageListState listInit(String shareName, String prefix, String sharedAccessSignature) {
		return new TElAzureFileServiceDataStorageListState(shareName, SBStrUtils.EmptyString, prefix, sharedAccessSignature);
	}

	public final String[] listNext(TElAzureFileServiceDataStorageListState state) {
		return listNext(state, -1);
	}

	/**
	 * Clears the target list, then copies only the share names from a temporary share list, which
	 * is freed in finally.
	 */
	public final void listShares(TElStringList shares, String prefix, String sharedAccessSignature) {
		shares.clear();
		TElAzureFileServiceDataStorageShareList shlist = new TElAzureFileServiceDataStorageShareList(this);
		try
		{
			listShares(shlist, prefix);
			int i = 0;
			int stop = shlist.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					shares.add(shlist.getItem(i).getName());
					i++;
				}
				while (!(i > stop));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{shlist});
		}
	}

	/**
	 * Checks only the requested kind. A directory at the path gives false when folder is false,
	 * and a file gives false when folder is true.
	 */
	public final boolean objectExists(String shareName, String localPath, boolean folder, String sharedAccessSignature) {
		boolean result = false;
		try
		{
			TElAzureFileServiceDataStorageObject Acquired;
			if (!folder)
			{
				Acquired = acquireFile(shareName, localPath, sharedAccessSignature);
			}
			else
			{
				Acquired = acquireFolder(shareName, localPath, sharedAccessSignature);
			}
			boolean Found = Acquired != null;
			SBUtils.freeAndNil(new Object[]{Acquired});
			result = Found;
		}
		catch (Exception e)
		{
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAzureFileServiceDataStorage", "TElAzureFileServiceDataStorage", "ObjectExists", e);
			}
		}
		return result;
	}

	public final void readBlock(TElAzureFileServiceDataStorageFile fobj, String sharedAccessSignature, TElStream targetStream, long offset, long count, long[] bytesRead) {
		TElAzureFileServiceObjectReadParams Params;
		Params = new TElAzureFileServiceObjectReadParams(fobj.getShareName(), fobj.getFullName(), sharedAccessSignature);
		try
		{
			long[] BytesReadRef = {bytesRead[0]};
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadBlock(offset, count, targetStream, BytesReadRef, null, Params, handlers);
			bytesRead[0] = BytesReadRef[0];
			if (handlers[0] != null)
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	/**
	 * Starts the read with the object's current security handler. If dsReadObject returns a
	 * different handler, the old one is freed and the new one is stored on the object, so the file
	 * object keeps its handler across reads.
	 */
	public final void readObject(TElAzureFileServiceDataStorageFile obj, String sharedAccessSignature, TElStream targetStream) throws ClassNotFoundException {
		TElCustomDataStorageSecurityHandler Handler = obj.FHandler;
		if (Handler == null)
		{
			Handler = null;
		}
		TElAzureFileServiceObjectReadParams Params;
		Params = new TElAzureFileServiceObjectReadParams(obj.getShareName(), obj.getFullName(), sharedAccessSignature);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = {Handler};
			dsReadObject(targetStream, obj, Params, handlers);
			TElCustomDataStorageSecurityHandler NewHandler = handlers[0];
			if (NewHandler != null)
			{
				TElCustomDataStorageSecurityHandler OldHandler = obj.FHandler;
				if (NewHandler != OldHandler)
				{
					if (OldHandler != null)
					{
						Object[] os = {OldHandler};
						SBUtils.freeAndNil(os);
						obj.FHandler = (TElCustomDataStorageSecurityHandler)os[0];
					}
					obj.FHandler = NewHandler;
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	public final void setShareACL(TElAzureFileServiceDataStorageShare shareObj, String sharedAccessSignature, TElAzureFileServiceAccessPolicy acl) {
		setShareACL(shareObj.getName(), sharedAccessSignature, acl);
	}

	public final boolean shareExists(TElAzureFileServiceDataStorageShare shareObj) {
		return shareExists(shareObj.getName());
	}

	public final void writeObject(String shareName, String localPath, TElStream sourceStream, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		writeObject(shareName, localPath, sourceStream, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, secHandler);
	}

	public final TElCustomDataStorageObject copyObject(TElAzureFileServiceDataStorageFile SObj, String destShareName, String destLocalPath, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler secHandler) {
		return copyObject(SObj.getShareName(), SObj.getFullName(), SBStrUtils.EmptyString, destShareName, destLocalPath, SBStrUtils.EmptyString, newMetadata, secHandler);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String localPath, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(shareName, localPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, secHandler);
	}

	public final void deleteObject(TElAzureFileServiceDataStorageObject objToDelete) {
		deleteObject(objToDelete, SBStrUtils.EmptyString);
	}

	public final void deleteShare(TElAzureFileServiceDataStorageShare shareObj, String sharedAccessSignature) {
		deleteShare(shareObj.getName(), sharedAccessSignature);
		releaseShare(shareObj);
	}

	public final TElAzureFileServiceAccessPolicy getShareACL(TElAzureFileServiceDataStorageShare shareObj, String sharedAccessSignature) {
		return getShareACL(shareObj.getName(), sharedAccessSignature);
	}

	public final void list(TElAzureFileServiceDataStorageFolder currentFolder, TElDataStorageObjectList objects) {
		list(currentFolder, objects, SBStrUtils.EmptyString, -1);
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder currentFolder) {
		return listInit(currentFolder, SBStrUtils.EmptyString);
	}

	/**
	 * Turns one page into its object names. An empty page yields an empty array, and the temporary
	 * object list is freed.
	 */
	public final String[] listNext(TElAzureFileServiceDataStorageListState state, int countPerCall) {
		String[] result = new String[0];
		TElDataStorageObjectList obj = new TElDataStorageObjectList();
		try
		{
			listNext(state, obj, countPerCall);
			String[] NewItems = new String[obj.getCount()];
			ArrayHelper.initStrings(NewItems, 0);
			result = (String[])ArrayHelper.resizeArray(result, NewItems, false, true);
			int i = 0;
			int stop = (result != null ? result.length : 0) - 1;
			if (i <= stop)
			{
				do
				{
					result[i] = obj.getObject(i).getName();
					i++;
				}
				while (!(i > stop));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{obj});
		}
		return result;
	}

	public final void listShares(TElAzureFileServiceDataStorageShareList shares) {
		listShares(shares, SBStrUtils.EmptyString);
	}

	public final boolean objectExists(TElAzureFileServiceDataStorageObject obj) {
		return objectExists(obj, SBStrUtils.EmptyString);
	}

	public final void readBlock(TElAzureFileServiceDataStorageFile fobj, TElStream targetStream, long offset, long count, long[] bytesRead) {
		readBlock(fobj, SBStrUtils.EmptyString, targetStream, offset, count, bytesRead);
	}

	public final void readObject(TElAzureFileServiceDataStorageFile obj, TElStream targetStream) throws ClassNotFoundException {
		readObject(obj, SBStrUtils.EmptyString, targetStream);
	}

	public final void setShareACL(TElAzureFileServiceDataStorageShare shareObj, TElAzureFileServiceAccessPolicy acl) {
		setShareACL(shareObj.getName(), SBStrUtils.EmptyString, acl);
	}

	public final boolean shareExists(TElAzureFileServiceDataStorageShare shareObj, String sharedAccessSignature) {
		return shareExists(shareObj.getName(), sharedAccessSignature);
	}

	/**
	 * Rewrites a file using the object's own content properties and metadata. Directories and
	 * other kinds throw.
	 */
	public final void writeObject(TElAzureFileServiceDataStorageObject obj, TElStream sourceStream, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		if (!(obj instanceof TElAzureFileServiceDataStorageFile))
		{
			throw new EElAzureFileServiceDataStorageError(129067, "Invalid object kind");
		}
		else
		{
			writeObject(obj.getShareName(), obj.getFullName(), sourceStream, ((TElAzureFileServiceDataStorageFile)obj).getContentType(), ((TElAzureFileServiceDataStorageFile)obj).getContentEncoding(), ((TElAzureFileServiceDataStorageFile)obj).getContentLanguage(), ((TElAzureFileServiceDataStorageFile)obj).getContentMD5(), ((TElAzureFileServiceDataStorageFile)obj).getContentDisposition(), obj.getMetadata(), sharedAccessSignature, secHandler);
		}
	}

	/**
	 * folder=false creates an empty file and folder=true creates a directory, both without
	 * metadata.
	 */
	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String localPath, boolean folder) throws ClassNotFoundException {
		return !folder ? createObject(shareName, localPath, (TElCustomDataStorageSecurityHandler)null) : createFolder(shareName, localPath, (TElAzureFileServiceMetadata)null);
	}

	/**
	 * Directories are tested first and other kinds throw. After a successful delete the object is
	 * freed, and the caller must not use its reference afterwards, since freeAndNil clears only
	 * its own array slot.
	 */
	public final void deleteObject(TElAzureFileServiceDataStorageObject objToDelete, String sharedAccessSignature) {
		boolean dir;
		if (objToDelete instanceof TElAzureFileServiceDataStorageFolder)
		{
			dir = true;
		}
		else if (objToDelete instanceof TElAzureFileServiceDataStorageFile)
		{
			dir = false;
		}
		else
		{
			throw new EElAzureFileServiceDataStorageError(129047, "Unsupported operation");
		}
		deleteObject(objToDelete.getShareName(), objToDelete.getFullName(), dir, sharedAccessSignature);
		SBUtils.freeAndNil(new Object[]{objToDelete});
	}

	public final void list(TElAzureFileServiceDataStorageFolder currentFolder, TElDataStorageObjectList objects, String prefix, int maxCount) {
		list(currentFolder, objects, prefix, maxCount, SBStrUtils.EmptyString);
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder currentFolder, String prefix) {
		return listInit(currentFolder, prefix, SBStrUtils.EmptyString);
	}

	public final void listShares(TElAzureFileServiceDataStorageShareList shares, String prefix) {
		listShares(shares, prefix, SBStrUtils.EmptyString);
	}

	/**
	 * An object that is neither a file nor a directory gives false without any request.
	 */
	public final boolean objectExists(TElAzureFileServiceDataStorageObject obj, String sharedAccessSignature) {
		boolean folder = false;
		String ShareName;
		String FullName;
		if (obj instanceof TElAzureFileServiceDataStorageFile)
		{
			ShareName = obj.getShareName();
			FullName = obj.getFullName();
		}
		else if (obj instanceof TElAzureFileServiceDataStorageFolder)
		{
			ShareName = obj.getShareName();
			FullName = obj.getFullName();
			folder = true;
		}
		else
		{
			return false;
		}
		return objectExists(ShareName, FullName, folder, sharedAccessSignature);
	}

	public final void writeObject(TElAzureFileServiceDataStorageObject obj, TElStream sourceStream, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		writeObject(obj, sourceStream, SBStrUtils.EmptyString, secHandler);
	}

	/**
	 * Lists the first page inside the folder's full path, starting without a marker.
	 */
	public final void list(TElAzureFileServiceDataStorageFolder currentFolder, TElDataStorageObjectList objects, String prefix, int maxCount, String sharedAccessSignature) {
		TElAzureFileServiceListParams Params;
		Params = new TElAzureFileServiceListParams(currentFolder.getShareName(), currentFolder.getFullName(), sharedAccessSignature, prefix, maxCount, SBStrUtils.EmptyString);
		try
		{
			dsList(Params, objects);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder currentFolder, String prefix, String sharedAccessSignature) {
		TElAzureFileServiceDataStorageListState result;
		result = new TElAzureFileServiceDataStorageListState(currentFolder.getShareName(), currentFolder.getFullName(), prefix, sharedAccessSignature);
		return result;
	}

	/**
	 * Lists the account's shares with comp=list and include=metadata at the service root, where
	 * share and path are empty, plus an optional prefix. The XML answer is parsed into shares by
	 * processShareList.
	 */
	public final void listShares(TElAzureFileServiceDataStorageShareList shares, String prefix, String sharedAccessSignature) {
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int Stat;
			try
			{
				LUrlQuery.add("comp=list");
				LUrlQuery.add("include=metadata");
				if (prefix != null && prefix.length() > 0)
				{
					String[] Out = {""};
					ArrayHelper.concat("prefix=", prefix, Out);
					LUrlQuery.add(Out[0]);
				}
				prepareHTTPRequest("GET", SBStrUtils.EmptyString, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, SBStrUtils.EmptyString, SBStrUtils.EmptyString, LUrlQuery, SBStrUtils.EmptyString), Url);
					Stat = FHttpClient.get(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			if (Stat != 200)
			{
				throw new EElAzureFileServiceServerError(Stat, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			processShareList(FOutputStream, shares);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final String[] list(String shareName) {
		return list(shareName, SBStrUtils.EmptyString, -1);
	}

	public final String[] listShares() {
		return listShares(SBStrUtils.EmptyString);
	}

	public final String[] list(String shareName, String prefix, int maxFilesToReturn) {
		return list(shareName, prefix, maxFilesToReturn, SBStrUtils.EmptyString);
	}

	public final String[] listShares(String prefix) {
		return listShares(prefix, SBStrUtils.EmptyString);
	}

	/**
	 * Returns the names from one page of at most maxFilesToReturn entries of the share's root
	 * directory.
	 */
	public final String[] list(String shareName, String prefix, int maxFilesToReturn, String sharedAccessSignature) {
		String[] result = new String[0];
		TElDataStorageObjectList objlist = new TElDataStorageObjectList();
		try
		{
			list(shareName, objlist, prefix, maxFilesToReturn, sharedAccessSignature);
			String[] NewItems = new String[objlist.getCount()];
			ArrayHelper.initStrings(NewItems, 0);
			result = (String[])ArrayHelper.resizeArray(result, NewItems, false, true);
			int i = 0;
			int stop = objlist.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					result[i] = objlist.getObject(i).getName();
					i++;
				}
				while (!(i > stop));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objlist});
		}
		return result;
	}

	public final String[] listShares(String prefix, String sharedAccessSignature) {
		String[] result = new String[0];
		TElAzureFileServiceDataStorageShareList shlist = new TElAzureFileServiceDataStorageShareList(this);
		try
		{
			listShares(shlist, prefix);
			String[] NewItems = new String[shlist.getCount()];
			ArrayHelper.initStrings(NewItems, 0);
			result = (String[])ArrayHelper.resizeArray(result, NewItems, false, true);
			int i = 0;
			int stop = shlist.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					result[i] = shlist.getItem(i).getName();
					i++;
				}
				while (!(i > stop));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{shlist});
		}
		return result;
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder ParentFolder) {
		return list(ParentFolder, SBStrUtils.EmptyString, -1);
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder ParentFolder, String prefix, int maxFilesToReturn) {
		return list(ParentFolder, prefix, maxFilesToReturn, SBStrUtils.EmptyString);
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder ParentFolder, String prefix, int maxFilesToReturn, String sharedAccessSignature) {
		String[] result = new String[0];
		TElDataStorageObjectList objlist = new TElDataStorageObjectList();
		try
		{
			list(ParentFolder, objlist, prefix, maxFilesToReturn, sharedAccessSignature);
			String[] NewItems = new String[objlist.getCount()];
			ArrayHelper.initStrings(NewItems, 0);
			result = (String[])ArrayHelper.resizeArray(result, NewItems, false, true);
			int i = 0;
			int stop = objlist.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					result[i] = objlist.getObject(i).getName();
					i++;
				}
				while (!(i > stop));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{objlist});
		}
		return result;
	}

	/**
	 * Looks up a request header among the client's custom headers for the string to sign. Names
	 * are lower-cased and then compared exactly, so HeaderName must be lower case. The first match
	 * wins and its value is trimmed. An absent header yields an empty string.
	 */
	public static final String GetCustomHeader(AzureFileServiceDataStorageCalculateSignatureVars frame, String HeaderName)
	{
		String result = "";
		String CN = "";
		String CV = "";
		int i = 0;
		int stop = frame.owner.FHttpClient.getRequestParameters().getCustomHeaders().getCount() - 1;
		if (i <= stop)
		{
			do
			{
				String Kv = frame.owner.FHttpClient.getRequestParameters().getCustomHeaders().getString(i);
				String[] NameRef = new String[1];
				ArrayHelper.initStrings(NameRef, 0);
				String[] ValueRef = new String[1];
				ArrayHelper.initStrings(ValueRef, 0);
				boolean Split = SBStrUtils.stringSplitPV(Kv, NameRef, ValueRef, ':');
				CN = NameRef[0];
				CV = ValueRef[0];
				if (Split)
				{
					CN = SBStrUtils.stringToLower(CN);
					if (SBStrUtils.compareStr(CN, HeaderName) == 0)
					{
						result = SBStrUtils.stringTrim(CV);
						break;
					}
				}
				i++;
			}
			while (!(i > stop));
		}
		SBUtils.releaseString(new String[]{CN});
		SBUtils.releaseString(new String[]{CV});
		return result;
	}

	/**
	 * Adds one line of the string to sign to the running MAC: the UTF-8 value when it is
	 * non-empty, then a line feed. An absent header still adds the line feed, which keeps every
	 * later line in place.
	 */
	public static final void HashHeader(AzureFileServiceDataStorageCalculateSignatureVars frame, String HeaderName)
	{
		String HeaderValue = GetCustomHeader(frame, HeaderName);
		byte[] HashData = SBStrUtils.strToUTF8(HeaderValue);
		if (HeaderValue != null && HeaderValue.length() > 0)
		{
			frame.HF.update(HashData);
		}
		frame.HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
		SBUtils.releaseArray(new byte[][]{HashData});
	}

	/**
	 * Index 0 gives name + ".copy"; a larger index n gives name + ".copy." + n. Example: a.txt
	 * with index 2 gives a.txt.copy.2.
	 */
	public static final String getNextKeyName(AzureFileServiceDataStorageDsRawCopyObjectVars frame, String name, int index)
	{
		String[] Out = {""};
		if (index != 0)
		{
			ArrayHelper.concatAll(Out, new String[]{name, ".copy.", SBStrUtils.intToStr(index)});
		}
		else
		{
			ArrayHelper.concat(name, ".copy", Out);
		}
		return Out[0];
	}

	/**
	 * Only space and tab count. Other characters such as CR or LF stay as ordinary text.
	 */
	public static final boolean isWhiteSpaceChar(AzureFileServiceDataStorageUnfoldCanonicalizedHeaderValueVars frame, char c)
	{
		return c == ' ' || c == '\t';
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees the response buffer and header list owned by this instance before the base cleanup.
	 * The HTTP client set through setHTTPClient is left alone.
	 */
	@Override
	public void Destroy()
	{
		Object[] os = {FOutputStream};
		SBUtils.freeAndNil(os);
		FOutputStream = (TElMemoryStream)os[0];
		Object[] os1 = {FAzHeaders};
		SBUtils.freeAndNil(os1);
		FAzHeaders = (TElStringList)os1[0];
		super.Destroy();
	}

	// Computes the SharedKey signature of the prepared request
	public final String calculateSignature(String method, String objpath, String objname, TElStringList query, String HeaderList)
	{
		// The frame carries the MAC and the owning instance so that the static helpers
		// GetCustomHeader and HashHeader can reach both.
		AzureFileServiceDataStorageCalculateSignatureVars frame = new AzureFileServiceDataStorageCalculateSignatureVars();
		frame.savedHashFunction = null;
		frame.owner = this;
		String result;
		TElHMACKeyMaterial HMACKey = new TElHMACKeyMaterial(null);
		try
		{
			// The account key text is base64-decoded to give the raw MAC key.
			HMACKey.setKey(SBUtils.bytesOfString(SBEncoding.base64DecodeString(frame.owner.FAccountKey)));
			frame.HF = new TElHashFunction(29443, HMACKey);
			try
			{
				// Line order of the string to sign: method, content-encoding, content-language,
				// content-length, content-md5, content-type, an empty date line, the four
				// conditional headers, range, then the canonicalized x-ms- headers and the
				// canonicalized resource. Each fixed line ends in a line feed, so reordering or
				// dropping a line breaks every signature.
				byte[] HeaderData = SBUtils.bytesOfString(method);
				frame.HF.update(HeaderData);
				SBUtils.releaseArray(new byte[][]{HeaderData});
				frame.HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
				HashHeader(frame, "content-encoding");
				HashHeader(frame, "content-language");
				// The length is written only for PUT or POST with a positive length; otherwise the
				// line stays empty. Example: a 32768-byte range upload writes "32768".
				if ((SBStrUtils.compareStr(method, "PUT") == 0 || SBStrUtils.compareStr(method, "POST") == 0) && frame.owner.FHttpClient.getRequestParameters().getContentLength() > 0)
				{
					HeaderData = SBUtils.bytesOfString(SBStrUtils.intToStr(frame.owner.FHttpClient.getRequestParameters().getContentLength()));
					frame.HF.update(HeaderData);
					SBUtils.releaseArray(new byte[][]{HeaderData});
				}
				frame.HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
				HashHeader(frame, "content-md5");
				HeaderData = SBStrUtils.strToUTF8(frame.owner.FHttpClient.getRequestParameters().getContentType());
				frame.HF.update(HeaderData);
				SBUtils.releaseArray(new byte[][]{HeaderData});
				// The second line feed closes the empty date line. The date travels as x-ms-date
				// among the canonicalized headers.
				frame.HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
				frame.HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
				HashHeader(frame, "if-modified-since");
				HashHeader(frame, "if-match");
				HashHeader(frame, "if-none-match");
				HashHeader(frame, "if-unmodified-since");
				HashHeader(frame, "range");
				// The canonicalized header block already ends with a line feed, so the resource
				// string follows it directly.
				HeaderData = SBStrUtils.strToUTF8(frame.owner.getCanonicalizedHeadersString());
				frame.HF.update(HeaderData);
				SBUtils.releaseArray(new byte[][]{HeaderData});
				HeaderData = SBStrUtils.strToUTF8(frame.owner.getCanonicalizedResourceString(objpath, objname, query));
				frame.HF.update(HeaderData);
				SBUtils.releaseArray(new byte[][]{HeaderData});
				// The MAC is base64-encoded, and prepareHTTPRequest places it after "SharedKey
				// account:".
				result = SBEncoding.base64EncodeArray(frame.HF.finish(), false);
			}
			finally
			{
				Object[] os = {frame.HF};
				SBUtils.freeAndNil(os);
				frame.HF = (TElHashFunction)os[0];
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{HMACKey});
		}
		return result;
	}

	/**
	 * Deletes a directory, and the service must answer 202.
	 */
	public final void deleteFolder(String shareName, String folderName)
	{
		deleteObject(shareName, folderName, true);
	}

	/**
	 * Must run after every request that follows prepareHTTPRequest, even when the request fails,
	 * which is why callers place it in finally. It rewinds FOutputStream for parsers and error
	 * objects and copies the x-ms- response headers into FAzHeaders.
	 */
	public final void finalizeHTTPRequest()
	{
		FOutputStream.setPosition(0);
		int i = 0;
		int stop = FHttpClient.getResponseHeaders().getCount() - 1;
		if (i <= stop)
		{
			do
			{
				if (SBStrUtils.stringStartsWith(FHttpClient.getResponseHeaders().getString(i), "x-ms-"))
				{
					FAzHeaders.add(FHttpClient.getResponseHeaders().getString(i));
				}
				i++;
			}
			while (!(i > stop));
		}
		// A failure while closing the connection is rethrown only when the default exception
		// handler asks for it; otherwise it is swallowed.
		try
		{
			FHttpClient.close(true);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
			{
				throw e;
			}
		}
	}

	public final boolean folderExists(String shareName, String folderName)
	{
		return objectExists(shareName, folderName, true);
	}

	public String getAccountKey()
	{
		return FAccountKey;
	}

	public String getAccountName()
	{
		return FAccountName;
	}

	/**
	 * Builds the canonicalized x-ms- header block from the client's custom headers. Names are
	 * lower-cased and trimmed, and values are trimmed at the start and unfolded. Entries are
	 * sorted by name and repeated names are merged with commas. Each header gives one name:value
	 * line that ends in a line feed.
	 */
	public final String getCanonicalizedHeadersString()
	{
		AzureFileServiceDataStorageGetCanonicalizedHeadersStringVars frame = new AzureFileServiceDataStorageGetCanonicalizedHeadersStringVars();
		String result;
		TElStringList AzHeaders = new TElStringList();
		try
		{
			int i = 0;
			int stop = FHttpClient.getRequestParameters().getCustomHeaders().getCount() - 1;
			if (i <= stop)
			{
				do
				{
					String Kv = FHttpClient.getRequestParameters().getCustomHeaders().getString(i);
					String[] NameRef = new String[1];
					ArrayHelper.initStrings(NameRef, 0);
					String[] ValueRef = new String[1];
					ArrayHelper.initStrings(ValueRef, 0);
					// Custom headers without a ':' are skipped.
					if (SBStrUtils.stringSplitPV(Kv, NameRef, ValueRef, ':'))
					{
						String CN = SBStrUtils.lowerCase(SBStrUtils.stringTrim(NameRef[0]));
						String CV = SBStrUtils.stringTrimStart(ValueRef[0]);
						// Only names containing x-ms- enter this block. Other headers are signed
						// through their own fixed lines, or not at all.
						if (SBStrUtils.stringIndexOf(CN, "x-ms-") >= 1)
						{
							// The index suffix keeps the original order of same-named headers after sorting
							String[] Line = {Kv};
							ArrayHelper.concatAll(Line, new String[]{CN, "[", SBUtils.intToHex(i, 4), "]:", unfoldCanonicalizedHeaderValue(frame, CV)});
							AzHeaders.add(Line[0]);
						}
					}
					i++;
				}
				while (!(i > stop));
			}
			// Sorting the tagged lines orders them by header name. Example: x-ms-version[0001]:V
			// and x-ms-date[0000]:D sort date first and give "x-ms-date:D\nx-ms-version:V\n".
			AzHeaders.sort();
			String PrevName = "";
			String Current = "";
			result = "";
			int j = 0;
			int stop1 = AzHeaders.getCount() - 1;
			if (j <= stop1)
			{
				do
				{
					String Kv = AzHeaders.getString(j);
					String[] NameRef = new String[1];
					ArrayHelper.initStrings(NameRef, 0);
					String[] ValueRef = new String[1];
					ArrayHelper.initStrings(ValueRef, 0);
					if (SBStrUtils.stringSplitPV(Kv, NameRef, ValueRef, ':'))
					{
						// Strips the [nnnn] tag by keeping the text before '['.
						String Name = SBStrUtils.stringSubstring(NameRef[0], 1, SBStrUtils.stringIndexOf(NameRef[0], '[') - 1);
						if (SBStrUtils.compareStr(Name, PrevName) != 0)
						{
							if (Current != null && Current.length() > 0)
							{
								String[] Out = {result};
								ArrayHelper.concatAll(Out, new String[]{result, Current, "\n"});
								result = Out[0];
							}
							String[] Out = {Current};
							ArrayHelper.concatAll(Out, new String[]{Name, ":", ValueRef[0]});
							Current = Out[0];
							PrevName = Name;
						}
						else
						{
							// Same name as the previous line, so the value is appended after a
							// comma, e.g. x-ms-meta-a:1,2.
							String[] Out = {Current};
							ArrayHelper.concatAll(Out, new String[]{Current, ",", ValueRef[0]});
							Current = Out[0];
						}
					}
					j++;
				}
				while (!(j > stop1));
			}
			// Flushes the last pending header line.
			if (Current != null && Current.length() > 0)
			{
				String[] Out = {result};
				ArrayHelper.concatAll(Out, new String[]{result, Current, "\n"});
				result = Out[0];
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{AzHeaders});
		}
		return result;
	}

	/**
	 * Builds the resource part of the string to sign: '/' and the account, then the host-less path
	 * from getResourceURL(false, ...), then one line per query parameter as name:value, sorted by
	 * name with repeated names comma-joined. Example: account acct, share s, path d, query
	 * {restype=directory, comp=list} gives "/acct/s/d\ncomp:list\nrestype:directory".
	 */
	public final String getCanonicalizedResourceString(String resourcePath, String resourceName, TElStringList query)
	{
		String ResourceURL = getResourceURL(false, resourcePath, resourceName, null, "");
		String PrevName = "";
		String result;
		String[] Out = {""};
		// An empty share and path, as in account-level share listing, give "/acct/".
		if (ResourceURL == null || ResourceURL.length() == 0)
		{
			ArrayHelper.concatAll(Out, new String[]{"/", FAccountName, "/"});
		}
		else
		{
			ArrayHelper.concatAll(Out, new String[]{"/", FAccountName, ResourceURL});
		}
		result = Out[0];
		if (query != null && query.getCount() > 0)
		{
			TElStringList AzQuery = new TElStringList();
			try
			{
				int i = 0;
				int stop = query.getCount() - 1;
				if (i <= stop)
				{
					do
					{
						String Kv = query.getString(i);
						String[] NameRef = new String[1];
						ArrayHelper.initStrings(NameRef, 0);
						String[] ValueRef = new String[1];
						ArrayHelper.initStrings(ValueRef, 0);
						if (SBStrUtils.stringSplitPV(Kv, NameRef, ValueRef))
						{
							String CN = SBStrUtils.stringTrim(NameRef[0]);
							String CV = SBStrUtils.stringTrimStart(ValueRef[0]);
							String[] Line = {""};
							// The same index tagging as for headers, so repeated parameters keep
							// their order after sorting.
							ArrayHelper.concatAll(Line, new String[]{CN, "[", SBUtils.intToHex(i, 4), "]=", CV});
							AzQuery.add(Line[0]);
						}
						i++;
					}
					while (!(i > stop));
				}
				AzQuery.sort();
				int j = 0;
				int stop1 = AzQuery.getCount() - 1;
				if (j <= stop1)
				{
					String Current = "";
					do
					{
						String Kv = AzQuery.getString(j);
						String[] NameRef = new String[1];
						ArrayHelper.initStrings(NameRef, 0);
						String[] ValueRef = new String[1];
						ArrayHelper.initStrings(ValueRef, 0);
						if (SBStrUtils.stringSplitPV(Kv, NameRef, ValueRef))
						{
							String Name = SBStrUtils.stringSubstring(NameRef[0], 1, SBStrUtils.stringIndexOf(NameRef[0], '[') - 1);
							if (SBStrUtils.compareStr(Name, PrevName) != 0)
							{
								if (Current != null && Current.length() > 0)
								{
									String[] Res = {result};
									ArrayHelper.concatAll(Res, new String[]{result, "\n", Current});
									result = Res[0];
								}
								String[] Line = {Current};
								ArrayHelper.concatAll(Line, new String[]{Name, ":", ValueRef[0]});
								Current = Line[0];
								PrevName = Name;
							}
							else
							{
								String[] Line = {Current};
								ArrayHelper.concatAll(Line, new String[]{Current, ",", ValueRef[0]});
								Current = Line[0];
							}
						}
						j++;
					}
					while (!(j > stop1));
					// PrevName is reused to hold the last pending line, which is appended below.
					PrevName = Current;
				}
				if (PrevName != null && PrevName.length() > 0)
				{
					String[] Res = {result};
					ArrayHelper.concatAll(Res, new String[]{result, "\n", PrevName});
					result = Res[0];
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{AzQuery});
			}
		}
		return result;
	}

	@Override
	public boolean getEmbeddedMetadataMode()
	{
		return super.getEmbeddedMetadataMode();
	}

	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}

	/**
	 * Builds the scheme part that is prepended to every getResourceURL(true, ...) result.
	 */
	public final String getHTTPPrefix()
	{
		return !FUseSSL ? "http://" : "https://";
	}

	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}

	// Tries the file first, then the folder, as far as the requested type allows
	public final TElAzureFileServiceDataStorageObject getObjectInfo(String shareName, String objPath, TSBAzureFileServiceDataStorageObjectType objectType, String sharedAccessSignature)
	{
		try
		{
			TElAzureFileServiceDataStorageObject result = null;
			int Status = 0;
			boolean Success;
			// File probe: a plain HEAD on the path. Only 200 builds a file object; other statuses
			// fall through to the directory probe when the type allows it.
			if (objectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otUnknown.fpcOrdinal() || objectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otFile.fpcOrdinal())
			{
				Success = false;
				prepareHTTPRequest("HEAD", shareName, objPath, null, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, objPath, null, sharedAccessSignature), Url);
					Status = FHttpClient.head(Url[0]);
					if (Status == 200)
					{
						result = processObjectFromHeader(TSBAzureFileServiceDataStorageObjectType.otFile, shareName, objPath, sharedAccessSignature, FHttpClient.getResponseHeaders());
						Success = true;
					}
				}
				finally
				{
					finalizeHTTPRequest();
				}
				// The object was built from the headers inside the try, and finalizeHTTPRequest
				// has already run when it is returned.
				if (Success)
				{
					return result;
				}
			}
			if (objectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otUnknown.fpcOrdinal() || objectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otFolder.fpcOrdinal())
			{
				TElStringList UrlPath = new TElStringList();
				Success = false;
				try
				{
					// The directory probe sends restype=directory on the same path.
					UrlPath.add("restype=directory");
					prepareHTTPRequest("HEAD", shareName, objPath, UrlPath, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
					String Prefix = getHTTPPrefix();
					try
					{
						String[] Url = {""};
						ArrayHelper.concat(Prefix, getResourceURL(true, shareName, objPath, UrlPath, sharedAccessSignature), Url);
						Status = FHttpClient.head(Url[0]);
						if (Status == 200)
						{
							result = processObjectFromHeader(TSBAzureFileServiceDataStorageObjectType.otFolder, shareName, objPath, sharedAccessSignature, FHttpClient.getResponseHeaders());
							Success = true;
						}
					}
					finally
					{
						finalizeHTTPRequest();
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{UrlPath});
				}
				if (Success)
				{
					return result;
				}
			}
			// Neither probe succeeded, so the error carries the status of the last probe made.
			throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Fetches a file's security metadata. metadata[0] is set to empty first, so a failure reported
	 * as false leaves it empty.
	 */
	public final boolean getObjectMetadata(String shareName, String objectPath, String sharedAccessSignature, byte[][] metadata)
	{
		try
		{
			metadata[0] = new byte[0];
			try
			{
				// In embedded metadata mode the metadata is read through dsGetEmbSecMetadata
				// instead of a header request.
				if (FEmbeddedMetadataMode)
				{
					TElAzureFileServiceObjectReadParams Params = new TElAzureFileServiceObjectReadParams(shareName, objectPath, sharedAccessSignature);
					try
					{
						byte[][] MetadataRef = {metadata[0]};
						dsGetEmbSecMetadata(null, Params, MetadataRef);
						metadata[0] = MetadataRef[0];
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{Params});
					}
					return true;
				}
				TElStringList UrlQuery = new TElStringList();
				try
				{
					UrlQuery.add("comp=metadata");
					prepareHTTPRequest("HEAD", shareName, objectPath, UrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
					String Prefix = getHTTPPrefix();
					try
					{
						String[] Url = {""};
						ArrayHelper.concat(Prefix, getResourceURL(true, shareName, objectPath, UrlQuery, sharedAccessSignature), Url);
						int Status = FHttpClient.head(Url[0]);
						if (Status != 200)
						{
							throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
						}
						// Reads the x-ms-meta-<FSecMetadataID> header from the response and
						// base64-decodes it. A non-200 status throws, and that exception becomes
						// false unless the default exception handler asks for it to be rethrown.
						String[] HeaderName = {""};
						ArrayHelper.concat("x-ms-meta-", FSecMetadataID, HeaderName);
						metadata[0] = SBEncoding.base64DecodeArray(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), HeaderName[0]));
					}
					finally
					{
						finalizeHTTPRequest();
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{UrlQuery});
				}
				return true;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
				return false;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Returns a new event holder filled from the stored one with fpcDeepCopy. Use the setter to
	 * change the stored handler.
	 */
	public TSBAzureFileServiceBeforeRequestSigningEvent getOnBeforeRequestSigning()
	{
		TSBAzureFileServiceBeforeRequestSigningEvent result;
		result = new TSBAzureFileServiceBeforeRequestSigningEvent();
		FOnBeforeRequestSigning.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Builds a resource address. With geturl, the account host comes first and an empty account
	 * name throws. Without it, the result starts at '/share', the form used in the canonicalized
	 * resource. Example: share s, path d, query {restype=directory} and no signature give
	 * "<host>/s/d?restype=directory".
	 */
	public final String getResourceURL(boolean geturl, String shareName, String resourcePath, TElStringList query, String sharedAccessSignature)
	{
		String result = "";
		if (geturl)
		{
			if (SBStrUtils.stringIsEmpty(FAccountName))
			{
				throw new EElAzureFileServiceDataStorageError(129030, "AccountName must not be empty");
			}
			String[] Out = {""};
			ArrayHelper.concat(FAccountName, ".file.core.windows.net", Out);
			result = Out[0];
		}
		if (shareName != null && shareName.length() > 0)
		{
			String[] Out = {result};
			ArrayHelper.concatAll(Out, new String[]{result, "/", shareName});
			result = Out[0];
		}
		if (resourcePath != null && resourcePath.length() > 0)
		{
			String Path = FUseURLEncoding ? SBEncoding.urlEncode(resourcePath) : resourcePath;
			String[] Out = {result};
			ArrayHelper.concatAll(Out, new String[]{result, "/", Path});
			result = Out[0];
		}
		// A '?' is added when there is a query or a signature.
		if ((query != null && query.getCount() > 0) || (sharedAccessSignature != null && sharedAccessSignature.length() > 0))
		{
			String[] Out = {result};
			ArrayHelper.concat(result, "?", Out);
			result = Out[0];
			if (query != null)
			{
				int i = 0;
				int stop = query.getCount() - 1;
				if (i <= stop)
				{
					do
					{
						String[] ParamRef = new String[1];
						ArrayHelper.initStrings(ParamRef, 0);
						String[] ValueRef = new String[1];
						ArrayHelper.initStrings(ValueRef, 0);
						// name=value items get only their value URL-encoded. Items without '=' are
						// copied verbatim, and items are joined with '&'.
						if (!SBStrUtils.stringSplitPV(query.getString(i), ParamRef, ValueRef))
						{
							String[] Res = {result};
							ArrayHelper.concat(result, query.getString(i), Res);
							result = Res[0];
						}
						else
						{
							String[] Res = {result};
							ArrayHelper.concatAll(Res, new String[]{result, ParamRef[0], "=", SBEncoding.urlEncode(ValueRef[0])});
							result = Res[0];
						}
						if (query.getCount() - 1 > i)
						{
							String[] Res = {result};
							ArrayHelper.concat(result, "&", Res);
							result = Res[0];
						}
						i++;
					}
					while (!(i > stop));
				}
			}
			// The signature is appended after the query, preceded by '&'.
			if (sharedAccessSignature != null && sharedAccessSignature.length() > 0)
			{
				String[] Res = {result};
				ArrayHelper.concatAll(Res, new String[]{result, "&", sharedAccessSignature});
				result = Res[0];
			}
		}
		return result;
	}

	public String getSecMetadataID()
	{
		return FSecMetadataID;
	}

	public boolean getUseSSL()
	{
		return FUseSSL;
	}

	public boolean getUseURLEncoding()
	{
		return FUseURLEncoding;
	}

	/**
	 * Creates a directory with PUT restype=directory and an empty body. Metadata entries become
	 * x-ms-meta- headers. On 201 the folder object is built from the response headers.
	 */
	public final TElAzureFileServiceDataStorageFolder internalCreateFolder(String shareName, String folderName, TElAzureFileServiceMetadata metadata, String sharedAccessSignature)
	{
		try
		{
			TElStringList UrlQuery = new TElStringList();
			TElStringList Headers = new TElStringList();
			int Status;
			try
			{
				UrlQuery.add("restype=directory");
				if (metadata != null)
				{
					int i = 0;
					int stop = metadata.getCount() - 1;
					if (i <= stop)
					{
						do
						{
							String[] Out = {""};
							ArrayHelper.concatAll(Out, new String[]{"x-ms-meta-", metadata.getNames(i), ": ", metadata.getValues(i)});
							Headers.add(Out[0]);
							i++;
						}
						while (!(i > stop));
					}
				}
				prepareHTTPRequest("PUT", shareName, folderName, UrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, Headers, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, folderName, UrlQuery, sharedAccessSignature), Url);
					Status = FHttpClient.put(Url[0], 0L);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{UrlQuery});
				SBUtils.freeAndNil(new Object[]{Headers});
			}
			if (Status != 201)
			{
				throw new EElAzureFileServiceServerError(Status, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			return (TElAzureFileServiceDataStorageFolder)processObjectFromHeader(TSBAzureFileServiceDataStorageObjectType.otFolder, shareName, folderName, sharedAccessSignature, FHttpClient.getResponseHeaders());
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Fetches one page of a directory listing with GET restype=directory&comp=list. Prefix is
	 * added when non-empty, maxresults only when positive, and marker only when non-empty. The XML
	 * body is parsed into objects, and the service's NextMarker comes back through nextMarker[0].
	 */
	public final void internalList(String shareName, String path, String prefix, int maxResults, TElDataStorageObjectList objects, String sharedAccessSignature, String[] nextMarker)
	{
		try
		{
			TElStringList LUrlQuery = new TElStringList();
			int Stat;
			try
			{
				LUrlQuery.add("restype=directory");
				LUrlQuery.add("comp=list");
				if (prefix != null && prefix.length() > 0)
				{
					String[] Out = {""};
					ArrayHelper.concat("prefix=", prefix, Out);
					LUrlQuery.add(Out[0]);
				}
				if (maxResults > 0)
				{
					String[] Out = {""};
					ArrayHelper.concat("maxresults=", SBStrUtils.intToStr(maxResults), Out);
					LUrlQuery.add(Out[0]);
				}
				String Marker = nextMarker[0];
				if (Marker != null && Marker.length() > 0)
				{
					String[] Out = {""};
					ArrayHelper.concat("marker=", nextMarker[0], Out);
					LUrlQuery.add(Out[0]);
				}
				prepareHTTPRequest("GET", shareName, path, LUrlQuery, SBStrUtils.EmptyString, SBStrUtils.EmptyString, 0, null, sharedAccessSignature, SBStrUtils.EmptyString, null);
				String Prefix = getHTTPPrefix();
				try
				{
					String[] Url = {""};
					ArrayHelper.concat(Prefix, getResourceURL(true, shareName, path, LUrlQuery, sharedAccessSignature), Url);
					Stat = FHttpClient.get(Url[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{LUrlQuery});
			}
			if (Stat != 200)
			{
				throw new EElAzureFileServiceServerError(Stat, FHttpClient.getServerReasonPhrase(), FOutputStream);
			}
			nextMarker[0] = processObjectList(FOutputStream, shareName, objects);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Frees the given state object. Only the local reference is cleared, not the caller's.
	 */
	public final void listFinal(TSBObject progressState)
	{
		Object[] os = {progressState};
		SBUtils.freeAndNil(os);
		progressState = (TSBObject)os[0];
	}

	/**
	 * Sets up the shared client for one request and signs it. It must be called right before the
	 * HTTP call and paired with finalizeHTTPRequest. Custom headers are reset and refilled,
	 * x-ms-date and x-ms-version are added, the content length is set for PUT and POST, and the
	 * hook runs. Only then is the signature computed, because calculateSignature reads these
	 * values back from the client.
	 */
	public final void prepareHTTPRequest(String method, String shareName, String objPath, TElStringList urlQuery, String contentType, String headerList, long contentSize, TElStringList headers, String sharedAccessSignature, String apiVersion, TElStream outputStream)
	{
		if (FHttpClient == null)
		{
			throw new EElAzureFileServiceDataStorageError(129039, "HTTP client not found");
		}
		// Keep-alive, at most 3 redirections and HTTP/1.1 are applied again on every call.
		FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		FHttpClient.setMaxRedirections(3);
		FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		FAzHeaders.clear();
		FHttpClient.getRequestParameters().setDate(SBDateUtils.utcNow());
		FHttpClient.getRequestParameters().setContentType(contentType);
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		if (headers != null)
		{
			int i = 0;
			int stop = headers.getCount() - 1;
			if (i <= stop)
			{
				do
				{
					FHttpClient.getRequestParameters().getCustomHeaders().add(headers.getString(i));
					i++;
				}
				while (!(i > stop));
			}
		}
		String[] DateHeader = {""};
		ArrayHelper.concat("x-ms-date: ", TElHTTPUtils.dateTimeToHTTPTime(FHttpClient.getRequestParameters().getDate()), DateHeader);
		FHttpClient.getRequestParameters().getCustomHeaders().add(DateHeader[0]);
		// An empty apiVersion selects the built-in default version.
		String Version = apiVersion == null || apiVersion.length() == 0 ? "2017-04-17" : apiVersion;
		String[] VersionHeader = {""};
		ArrayHelper.concat("x-ms-version: ", Version, VersionHeader);
		FHttpClient.getRequestParameters().getCustomHeaders().add(VersionHeader[0]);
		if (SBStrUtils.compareStr(method, "PUT") == 0 || SBStrUtils.compareStr(method, "POST") == 0)
		{
			FHttpClient.getRequestParameters().setContentLength(contentSize);
		}
		// The hook sees the finished headers and may change them before they are signed.
		if (FOnBeforeRequestSigning.method.method != null)
		{
			FOnBeforeRequestSigning.invoke(this, FHttpClient);
		}
		// With a shared access signature the request is authorized by the signature in the URL, so
		// any Authorization value left from an earlier request is cleared.
		if (sharedAccessSignature == null || sharedAccessSignature.length() == 0)
		{
			String AuthHash = calculateSignature(method, shareName, objPath, urlQuery, headerList);
			String[] RequestLine = {""};
			ArrayHelper.concatAll(RequestLine, new String[]{"SharedKey ", FAccountName, ":", AuthHash});
			FHttpClient.getRequestParameters().setAuthorization(RequestLine[0]);
		}
		else
		{
			FHttpClient.getRequestParameters().setAuthorization("");
		}
		// The default buffer is emptied even when the response goes to the caller's stream, so no
		// body from an earlier request remains in it.
		FOutputStream.setLength(0);
		if (outputStream != null)
		{
			FHttpClient.setOutputStream(outputStream);
		}
		else
		{
			FHttpClient.setOutputStream(FOutputStream);
		}
	}

	/**
	 * Builds a file or folder object from the client's response headers of the last request.
	 */
	public final TElAzureFileServiceDataStorageObject processObjectFromHeader(TSBAzureFileServiceDataStorageObjectType objectType, String shareName, String fullPathName, String sharedAccessSignature, TElStringList headers)
	{
		TElAzureFileServiceDataStorageObject result;
		String ParentDir;
		String FName;
		// The path is split at its last '/': "a/b/c.txt" gives parent "a/b" and name "c.txt". A
		// path without a slash has an empty parent.
		int LastChar = SBStrUtils.stringLastIndexOf(fullPathName, '/');
		if (LastChar <= 0)
		{
			ParentDir = SBStrUtils.EmptyString;
			FName = fullPathName;
		}
		else
		{
			ParentDir = SBStrUtils.stringSubstring(fullPathName, 1, LastChar - 1);
			FName = SBStrUtils.stringSubstring(fullPathName, LastChar + 1);
		}
		boolean IsFile = objectType.fpcOrdinal() == TSBAzureFileServiceDataStorageObjectType.otFile.fpcOrdinal();
		if (!IsFile)
		{
			result = new TElAzureFileServiceDataStorageFolder(this, shareName);
		}
		else
		{
			result = new TElAzureFileServiceDataStorageFile(this, shareName);
		}
		result.FParentDir = ParentDir;
		result.FName = FName;
		result.FETag = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Etag");
		String LastMod = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Last-Modified");
		if (!SBStrUtils.stringIsEmpty(LastMod))
		{
			result.FLastModified = TElHTTPUtils.httpTimeToDateTime(LastMod);
		}
		// The object is marked encrypted when x-ms-server-encrypted equals true, ignoring case.
		result.FEncrypted = SBStrUtils.stringEquals(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "x-ms-server-encrypted"), "true", true);
		int i = 0;
		int stop = FHttpClient.getResponseHeaders().getCount() - 1;
		if (i <= stop)
		{
			do
			{
				String Header = FHttpClient.getResponseHeaders().getString(i);
				if (SBStrUtils.stringStartsWith(Header, "x-ms-meta-", true))
				{
					String[] PNames = SBStrUtils.stringSplit(Header, ':');
					if (PNames != null && PNames.length == 2)
					{
						String PName = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(PNames[0], 11));
						// For files, the metadata header named FSecMetadataID (case-insensitive)
						// is decoded into FSecMetadata and marks the file secured instead of being
						// listed. Folders keep that header as ordinary metadata.
						if (!IsFile || !SBStrUtils.stringEquals(PName, FSecMetadataID, true))
						{
							result.getMetadata().add(PName, SBStrUtils.stringTrim(PNames[1]));
						}
						else
						{
							((TElAzureFileServiceDataStorageFile)result).FSecMetadata = SBEncoding.base64DecodeArray(SBStrUtils.stringTrim(PNames[1]));
							result.FSecured = true;
						}
					}
				}
				i++;
			}
			while (!(i > stop));
		}
		if (IsFile)
		{
			TElAzureFileServiceDataStorageFile FileObj = (TElAzureFileServiceDataStorageFile)result;
			// A Content-Length that is missing or not a number gives size -1.
			FileObj.FSize = SBStrUtils.strToIntDef(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Length"), -1);
			FileObj.FContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
			FileObj.FContentMD5 = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-MD5");
			FileObj.FContentEncoding = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Encoding");
			FileObj.FContentLanguage = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Language");
			FileObj.FContentDisposition = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Disposition");
			// In embedded metadata mode the secured flag depends on whether dsGetEmbSecMetadata
			// returns non-empty metadata. The bytes themselves are not kept.
			if (FEmbeddedMetadataMode)
			{
				byte[] Metadata = SBUtils.emptyArray();
				TElAzureFileServiceObjectReadParams Params = new TElAzureFileServiceObjectReadParams(shareName, fullPathName, sharedAccessSignature);
				try
				{
					byte[][] MetadataRef = {Metadata};
					dsGetEmbSecMetadata(null, Params, MetadataRef);
					if (MetadataRef[0] != null && MetadataRef[0].length > 0)
					{
						result.FSecured = true;
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{Params});
				}
			}
		}
		return result;
	}

	/**
	 * Parses a listing. Every File and Directory child of Entries becomes an object whose parent
	 * is the root's DirectoryPath attribute, and it is added to objects; other children are
	 * ignored. A file's size comes from Properties/Content-Length, and is -1 when that is missing
	 * or not a number.
	 */
	public final String processObjectList(TElStream objectList, String shareName, TElDataStorageObjectList objects)
	{
		TElXMLDOMDocument XML = new TElXMLDOMDocument();
		try
		{
			XML.loadFromStream(objectList, false, (short)4, "utf-8", false);
			// Liberal mode accepts another root element name; otherwise the method throws.
			if (SBStrUtils.compareStr(XML.getDocumentElement().getLocalName(), "EnumerationResults") != 0 && !getLiberalMode())
			{
				throw new EElAzureFileServiceDataStorageError(129035, "Unexpected message");
			}
			String DirectoryPath = XML.getDocumentElement().getAttributeNode("DirectoryPath").getValue();
			TElXMLDOMNode XmlEntries = XML.getDocumentElement().findNode("Entries");
			if (XmlEntries != null)
			{
				TElXMLDOMNodeList XmlList = XmlEntries.getChildNodes();
				if (XmlList != null)
				{
					int i = 0;
					int stop = XmlList.getLength() - 1;
					if (i <= stop)
					{
						do
						{
							TElXMLDOMNode ListItem = XmlList.getItem(i);
							if (SBStrUtils.compareStr(ListItem.getNodeName(), "File") == 0)
							{
								TElAzureFileServiceDataStorageFile FileNode = new TElAzureFileServiceDataStorageFile(this, shareName);
								FileNode.FParentDir = DirectoryPath;
								FileNode.FName = SBAzureFileServiceDataStorage.getNodeText(ListItem.findNode("Name"));
								TElXMLDOMNode PropsNode = ListItem.findNode("Properties");
								if (PropsNode != null)
								{
									FileNode.FSize = SBStrUtils.strToIntDef(SBAzureFileServiceDataStorage.getNodeText(PropsNode.findNode("Content-Length")), -1);
								}
								FileNode.addToList(objects);
							}
							else if (SBStrUtils.compareStr(ListItem.getNodeName(), "Directory") == 0)
							{
								TElAzureFileServiceDataStorageObject FolderNode = new TElAzureFileServiceDataStorageFolder(this, shareName);
								FolderNode.FParentDir = DirectoryPath;
								FolderNode.FName = SBAzureFileServiceDataStorage.getNodeText(ListItem.findNode("Name"));
								FolderNode.addToList(objects);
							}
							i++;
						}
						while (!(i > stop));
					}
				}
			}
			// The NextMarker text is returned for the next page request.
			return SBAzureFileServiceDataStorage.getNodeText(XML.getDocumentElement().findNode("NextMarker"));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{XML});
		}
	}

	/**
	 * Parses a share listing. Each Share child of Shares is added with its name, Last-Modified,
	 * Etag, quota and metadata. The root must be EnumerationResults whatever the liberal mode
	 * setting.
	 */
	public final void processShareList(TElStream objectList, TElAzureFileServiceDataStorageShareList shares)
	{
		TElXMLDOMDocument XML = new TElXMLDOMDocument();
		TElAzureFileServiceMetadata Metadata = new TElAzureFileServiceMetadata();
		try
		{
			XML.loadFromStream(objectList, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(XML.getDocumentElement().getLocalName(), "EnumerationResults") != 0)
			{
				throw new EElAzureFileServiceDataStorageError(129035, "Unexpected message");
			}
			TElXMLDOMNode ShareEntries = XML.getDocumentElement().findNode("Shares");
			if (ShareEntries != null)
			{
				TElXMLDOMNodeList XmlList = ShareEntries.getChildNodes();
				if (XmlList != null)
				{
					String LastModified = "";
					String ETag = "";
					int ObjectQuota = 0;
					int i = 0;
					int stop = XmlList.getLength() - 1;
					if (i <= stop)
					{
						do
						{
							TElXMLDOMNode ListItem = XmlList.getItem(i);
							if (SBStrUtils.compareStr(ListItem.getNodeName(), "Share") == 0)
							{
								String ObjectName = SBAzureFileServiceDataStorage.getNodeText(ListItem.findNode("Name"));
								TElXMLDOMNode PropsNode = ListItem.findNode("Properties");
								if (PropsNode != null)
								{
									LastModified = SBAzureFileServiceDataStorage.getNodeText(PropsNode.findNode("Last-Modified"));
									ETag = SBAzureFileServiceDataStorage.getNodeText(PropsNode.findNode("Etag"));
									String QuotaText = SBAzureFileServiceDataStorage.getNodeText(PropsNode.findNode("Quota"));
									int[] QuotaRef = new int[1];
									// A quota that does not parse as an integer is stored as -1.
									boolean Parsed = SBStrUtils.tryStrToInt(QuotaText, QuotaRef);
									ObjectQuota = QuotaRef[0];
									if (!Parsed)
									{
										ObjectQuota = -1;
									}
								}
								// One metadata list is reused: it is cleared for each share and
								// refilled from the element names and texts under Metadata.
								Metadata.clear();
								TElXMLDOMNodeList MetadataItems = ListItem.findNode("Metadata").getChildNodes();
								if (MetadataItems != null)
								{
									int j = 0;
									int stop2 = MetadataItems.getLength() - 1;
									if (j <= stop2)
									{
										do
										{
											Metadata.add(MetadataItems.getItem(j).getNodeName(), SBAzureFileServiceDataStorage.getNodeText(MetadataItems.getItem(j)));
											j++;
										}
										while (!(j > stop2));
									}
								}
								shares.addShare(ObjectName, TElHTTPUtils.httpTimeToDateTime(LastModified), ETag, ObjectQuota, Metadata);
							}
							i++;
						}
						while (!(i > stop));
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{XML});
			SBUtils.freeAndNil(new Object[]{Metadata});
		}
	}

	/**
	 * Frees the share object. References held by callers are not cleared.
	 */
	public final void releaseShare(TElAzureFileServiceDataStorageShare shareObj)
	{
		SBUtils.freeAndNil(new Object[]{shareObj});
	}

	/**
	 * Expected as base64 text, which is decoded on every signed request.
	 */
	public void setAccountKey(String value)
	{
		FAccountKey = value;
	}

	public void setAccountName(String value)
	{
		FAccountName = value;
	}

	@Override
	public void setEmbeddedMetadataMode(boolean value)
	{
		super.setEmbeddedMetadataMode(value);
	}

	/**
	 * Must be called before any request. The client is shared by all operations, and Destroy does
	 * not free it.
	 */
	public final void setHTTPClient(TElHTTPSClient value)
	{
		FHttpClient = value;
	}

	public void setLiberalMode(boolean value)
	{
		FLiberalMode = value;
	}

	/**
	 * Copies the given handler into the stored event with fpcDeepCopy. A null value throws,
	 * because it is dereferenced.
	 */
	public void setOnBeforeRequestSigning(TSBAzureFileServiceBeforeRequestSigningEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRequestSigning);
	}

	public void setSecMetadataID(String value)
	{
		FSecMetadataID = value;
	}

	public void setUseSSL(boolean value)
	{
		FUseSSL = value;
	}

	public void setUseURLEncoding(boolean value)
	{
		FUseURLEncoding = value;
	}

	/**
	 * Returns -1 when the stream cannot report its size, unless the default exception handler
	 * decides the exception must be rethrown.
	 */
	public final long tryGetStreamSize(TElStream stream)
	{
		long result;
		try
		{
			result = SBStreams.streamSize(stream);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
			{
				throw e;
			}
			result = -1;
		}
		return result;
	}

	// Rethrows any throwable without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to T lets a checked throwable leave methods that do not declare it.
		// Callers write "throw rethrow(e)" so the compiler sees the branch end.
		throw (T)thrown;
	}
}
