package obnorix.Cloud;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;

public class TElOneDriveDataStorage extends TElCustomDataStorage {

	protected TElHTTPSClient FHttpClient;

	protected TElMemoryStream FHttpOutput;

	protected TElOAuth2Client FOAuth;

	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();

	protected long FProxyTotal;

	protected long FProxyProcessed;

	protected String FAccessToken = "";

	protected String FRefreshToken;

	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();

	protected long FChunkedUploadThreshold = 4194304;

	@Override
	public void dsRawReadBlock(long Offset, long Size, 
		TElStream Stream, long[] Read,
		TElCustomDataStorageObject Object, 
		DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;
		int RequestRangeID;
		boolean ProxyNeeded;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock",  "Offset: " + SBStrUtils.intToStr(Offset));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock",  "Size: " + SBStrUtils.intToStr(Size));
				if (Stream != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "Stream:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", Stream);
				}
		}

		Read[0] = 0;
		if (!(Object instanceof TElOneDriveFile)) {
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		// A zero Size returns before any network request or token check, with Read left at 0.
		if (Size == 0) {
			return;
		}

		checkTransport();
		checkAccessToken();

		String Url;
		Url = ((TElOneDriveFile) Object).FDownloadUrl;

		ProxyNeeded = ((LocalProgress.method.handler != null));
		String ReqRangeHeader;
		// Offset and Size of -1 (as passed by dsRawReadObject) send no Range header and fetch the
		// whole object. A negative Offset with a positive Size starts at 0, and a negative Size
		// leaves the range open-ended. For example, Offset 100 and Size 50 give "bytes=100-149",
		// and Offset 100 with Size -1 gives "bytes=100-".
		if ((Offset >= 0) || (Size > 0)) // Offset < 0 makes Offset = 0
		{
			if (Offset < 0) {
				Offset = 0;
			}
			ReqRangeHeader = "Range: bytes=" + SBStrUtils.intToStr(Offset) + "-";
			if (Size > 0) {
				ReqRangeHeader = ReqRangeHeader + SBStrUtils.intToStr(Offset + Size - 1);
			}
			// The header index is kept so the finally block can remove exactly this entry;
			// otherwise every later request on the shared client would carry the range.
			RequestRangeID = FHttpClient.getRequestParameters().getCustomHeaders().add(ReqRangeHeader);
		}
		else {
			RequestRangeID = -1;
		}
		if (!ProxyNeeded) {
			FHttpClient.setOutputStream(Stream);
		}
		else {
			// FProxyTotal is -1 for a whole-object read, and handleProxyAfterWrite then takes the
			// total from the response's content length.
			FProxyTotal = Size;
			FProxyProcessed = 0;
			FHttpClient.setOutputStream(createProxyStream(Stream, 0, Size, false, LocalProgress));
		}
		if (ProxyNeeded) {
			dsStartOperation(TSBDataStorageOperation.dsoRead);
		}
		try {
			FHttpClient.get(Url);
			// 206 answers a ranged request and 200 a full one; any other status is an error.
			if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 206)) {
				throw new EElOneDriveDataStorageError(129029, FHttpClient.getServerStatusCode(),"HTTP request to OneDriver server failed. Status: %d. Message: %s.",
						FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}

			// With an empty body the proxy stream may never be written to, so one 0/0 report is
			// made here.
			if (ProxyNeeded && FHttpClient.getContentLength() == 0) {
				reportProgress(LocalProgress, TSBDataStorageOperation.dsoRead, 0, 0);
			}

			// This is the size of the whole caller stream after the download, not just the bytes
			// added by this call.
			Read[0] = SBStreams.streamSize(Stream);
			if (ProxyNeeded) {
				dsFinishOperation(TSBDataStorageOperation.dsoRead);
			}
		} finally {

			if (RequestRangeID >= 0) {
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(RequestRangeID);
			}

			// The output stream differs from the caller's only when a proxy was created above, so
			// only the proxy is freed; the caller's stream is merely detached.
			if (FHttpClient.getOutputStream() != Stream) {
				TElStream t = FHttpClient.getOutputStream();
				FHttpClient.setOutputStream(null);

				Object[] OutputRef = {t};
				SBUtils.freeAndNil(OutputRef);
			}
			else {
				FHttpClient.setOutputStream(null);
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(Read[0]));
		}
	}

	@Override
	public void dsRawReadObject(TElStream Stream,
		TElCustomDataStorageObject Object, DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);

		long ReadCount[] = {0};
		dsRawReadBlock(-1, -1, Stream, ReadCount, Object, Params, LocalProgress);
	}

	@Override
	public void dsRawWriteObject(TElStream Stream,
		long Size, byte[] Metadata, TElCustomDataStorageObject Object,
		DestructibleObject Params, TSBDataStorageProgressFunc Progress) {

		TSBDataStorageProgressFunc LocalProgress;

		LocalProgress = ProgressFuncCopier.copyProgressFunc(Progress);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (Stream != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", Stream);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject",  "Count: " + SBStrUtils.intToStr(Size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", "Metadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),  "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DSRawWriteObject", Metadata, 0, Metadata != null ? Metadata.length : 0);
		}
		// Metadata is not supported; any non-empty array is rejected before anything is sent.
		if (Metadata != null && Metadata.length != 0) {
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}
		String UploadUrl;
		if (Object != null) {
			// A null stream on an existing file returns without writing.
			if (Stream == null) return;

			if (!(Object instanceof TElOneDriveFile)) {
				throw new EElOneDriveDataStorageError(129074, "Wrong object type");
			}

			long StartOffset, FullSize;
			TElOneDriveFile OneDriveFile = (TElOneDriveFile) Object;
			// A stored upload session URL means an earlier chunked upload is continued from the
			// offset resumeUpload returns.
			if (!SBStrUtils.stringIsEmpty(OneDriveFile.FUploadSessionUrl)) {
				StartOffset = resumeUpload(OneDriveFile);
			}
			else {
				StartOffset = 0;
			}

			FullSize = SBDataStorageUtils.tryGetStreamSize(Stream);
			// A positive Size smaller than the stream limits the upload. For example, a 10 MB
			// stream with Size 1048576 uploads 1048576 bytes.
			if ((Size > 0) && (Size < FullSize)) {
				FullSize = Size;
			}

			dsStartOperation(TSBDataStorageOperation.dsoWrite);
			// With no pending session, a file of up to and including FChunkedUploadThreshold bytes
			// (4194304, that is 4 MiB) goes in a single request; larger files are sent in chunks.
			if (SBStrUtils.stringIsEmpty(OneDriveFile.FUploadSessionUrl) && FChunkedUploadThreshold >= FullSize) {
				fullUpload(OneDriveFile, Stream, LocalProgress);
			}
			else {
				if (Stream instanceof TElProtectedObjectUploadStream) {
					throw new EElOneDriveDataStorageError(129026, "Cannot write protected objects in chunked mode.");
				}
				chunkedUpload(OneDriveFile, Stream, StartOffset, FullSize, LocalProgress);
			}
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		}
		else {
			// A null Object means a new file named by the create params is placed under the given
			// drive item via the ":/name:/content" path.
			if ((Params == null) || !(Params instanceof TElOneDriveCreateParams)) {
				throw new EElOneDriveDataStorageError(129030, "Bad parameters");
			}
			TElOneDriveCreateParams ObjectParams = (TElOneDriveCreateParams) Params;
			String Path = SBStrUtils.format(":/%s:/content", new Object[] {ObjectParams.getName()});
			UploadUrl = driveItemComposeUrl(ObjectParams.getDriveID(), ObjectParams.getObjectID(), Path);
			String[] PathRef = {Path};
			SBUtils.releaseString(PathRef);
			TElJsonObject Response = performPut(UploadUrl, Stream, 0, false);
			try {
				// Only 200 and 201 count as success; any other status raises an error built from
				// the response body.
				if ((FHttpClient.getServerStatusCode() != 200) && (FHttpClient.getServerStatusCode() != 201)) {
					int StatusCode = FHttpClient.getServerStatusCode();
					TElJsonObject[] ResponseRef = new TElJsonObject[1];
					ResponseRef[0] = Response;
					raiseServerError(StatusCode, ResponseRef);
					Response = ResponseRef[0];
				}
				if (((TElOneDriveCreateParams) Params).getObjectExpected()) {
					TElOneDriveFile NewObject = new TElOneDriveFile(this, "");
					try {
						NewObject.load(Response, false);
						((TElOneDriveCreateParams) Params).setCreatedObject(NewObject);
					} catch (Throwable E) {
						Object[] NewObjectRef = {NewObject};
						SBUtils.freeAndNil(NewObjectRef);
					}
				}
			} finally {

				// The response is freed on every path, including after raiseServerError.
				Object[] ResponseHolder = {Response};
				SBUtils.freeAndNil(ResponseHolder);
			}
		}
	}

	public final void handleProxyAfterWrite(DestructibleObject Sender, long Count) {
		// The total size is unknown until the server reports the content length.
		if (FProxyTotal == -1) {
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0) {
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}
		FProxyProcessed += Count;
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	public final void reportProgress(TSBDataStorageProgressFunc Progress,
		TSBDataStorageOperation Operation, long Total, long Current) {

		TSBBoolean Cancel = new TSBBoolean();

		Progress = ProgressFuncCopier.copyProgressFunc(Progress);
		if (Progress.method.handler != null) {
			// Cancel is reset before each call, so only the handler's own answer can abort the
			// operation.
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			Progress.invoke(Operation, Total, Current, null, Cancel);
			if (TSBBoolean.assign(Cancel)) {
				throw new EElOneDriveDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	public final TElOneDriveDataStorageObject acquireObject(
		String DriveID, String ObjectID)
	{
		TElOneDriveOperationParams OpParams;
		OpParams = new TElOneDriveOperationParams(DriveID, ObjectID);
		try
		{
			return (TElOneDriveDataStorageObject) dsAcquireObject(OpParams);
		} finally {

			// The params are freed whether or not dsAcquireObject throws.
			Object[] OpParamsRef = {OpParams};
			SBUtils.freeAndNil(OpParamsRef);
		}
	}

	/**
	 * Returns an authorization URL to open when user sign-in is needed. An empty result means
	 * either a stored refresh token succeeded or an access token was already set.
	 */
	public final String startAuthorization() {

		String __result = "";
		TElOAuth2Request Req;

		// Any OAuth client left from an earlier attempt is dropped before a new flow starts.
		Object[] OAuthRef = {FOAuth};
		SBUtils.freeAndNil(OAuthRef);
		FOAuth = (TElOAuth2Client) OAuthRef[0];
		if (SBStrUtils.stringIsEmpty(FAccessToken)) {
			closeSession();
			checkTransport();

			// Prepare HTTP transport.
			FHttpClient.setUseCompression(false);
			FHttpClient.setUseOAuth2(false);
			FHttpClient.getRequestParameters().setPassword("");
			FHttpClient.setMaxRedirections(3);
			FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
			FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);

			// Initialize OAuth client
			FOAuth = createOAuthClient();

			if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
				boolean LoggedIn = false;

				FOAuth.setRefreshToken(FRefreshToken);
				Req = FOAuth.refresh();

				// Send refresh request and process server response.
				try
				{
					// Headers from the refresh request are cleared in the finally block so they
					// are not sent on later requests.
					FHttpClient.getRequestParameters().getCustomHeaders().assign(Req.getHeader());
					SBStreams.streamClear(FHttpOutput);
					try {
						FHttpClient.post(Req.getURL(), Req.getBody());
					} finally {
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
					}
					byte[] ServerResponse = SBStreams.streamReadAll(FHttpOutput);

					SBStreams.streamClear(FHttpOutput);

					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request) ReqRef[0];
					try {
						Req = FOAuth.process(FHttpClient.getResponseHeaders(), ServerResponse);
						// No follow-up request means the refreshed tokens were accepted.
						if (Req == null)
						{
							FAccessToken = FOAuth.getAccessToken();
							FAccessTokenExpiresAt = FOAuth.getExpiresAt();
							// The stored refresh token is replaced only when the server returns a
							// new, non-empty one.
							if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken())) {
								FRefreshToken = FOAuth.getRefreshToken();
							}

							// From here on, requests authenticate with the access token as the
							// OAuth2 bearer credential.
							FHttpClient.getRequestParameters().setPassword(FAccessToken);
							FHttpClient.setUseOAuth2(true);
							FHttpClient.getRequestParameters().getCustomHeaders().clear();

							Object[] ClientRef = {FOAuth};
							SBUtils.freeAndNil(ClientRef);
							FOAuth = (TElOAuth2Client) ClientRef[0];

							refreshDrives();
							LoggedIn = true;
						}
					} catch (EElOAuth2ServerError E) {
						if (!E.getError().equals("invalid_grant")) {
							throw E; // Continue with code request if refresh token has expired.
						}
						// The rejected refresh token is discarded so the next call goes straight
						// to the code flow.
						String[] RefreshTokenRef = {FRefreshToken};
						SBUtils.releaseString(RefreshTokenRef);
						FRefreshToken = RefreshTokenRef[0];
					}
				}
				finally
				{
					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request) ReqRef[0];
				}
				if (LoggedIn) {
					return __result;
				}
			}

			Req = FOAuth.start();

			try {
				__result = Req.getURL();
			} finally {
				Object[] ReqRef = {Req};
				SBUtils.freeAndNil(ReqRef);
				Req = (TElOAuth2Request) ReqRef[0];
			}
		}
		return __result;
	}
}
