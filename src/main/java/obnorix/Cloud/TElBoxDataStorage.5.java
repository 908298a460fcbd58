package obnorix.Cloud;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import app.crypto.support.DestructibleObject;
import support.StringHelper;

public class TElBoxDataStorage extends TElCustomDataStorage 
{
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected boolean FUseETags;
	
	public final TElBoxDataStorageObject copyObject(TElBoxDataStorageObject tSObj, TElBoxFolder tDestObj, String name)
	{
		TElBoxDataStorageObject Result;
		TElBoxCopyParams CopyParams;
		// Both the source and the destination folder are required. The name may be passed through
		// as given.
		if ((tSObj == null) || (tDestObj == null))
		{
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ID: ", tSObj.getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj Description: ", tSObj.getDescription(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ParentID: ", tSObj.getParentID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Destination ID: ", tDestObj.getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Destination Description: ", tDestObj.getDescription(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("NewName: ", name, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
		}
		// Files and folders expose different fields, so each kind asks for its own field list in
		// the copy response.
		if (!(tSObj instanceof TElBoxFolder))
		{
			CopyParams = new TElBoxCopyParams(tDestObj.getID(), name, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");
		}
		else
		{
			CopyParams = new TElBoxCopyParams(tDestObj.getID(), name, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations");
		}
		try
		{
			Result = (TElBoxDataStorageObject)dsCopyObject(tSObj, CopyParams, new TElCustomDataStorageSecurityHandler[] { null }, null);
		}
		finally
		{
			// CopyParams is freed even when the copy throws.
			SBUtils.freeAndNil(new Object[] { CopyParams });
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", "Result: NULL");
			}
			else
			{
				String[] message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result ID: ", Result.getID(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result Description: ", Result.getDescription(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Result ParentID: ", Result.getParentID(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CopyObject", message[0]);
			}
		}
		return Result;
	}
	
	@Override
	public void dsRawReadBlock(long offset, long size, TElStream stream, long[] bytesRead, TElCustomDataStorageObject objectValue, DestructibleObject OpenHandle, TSBDataStorageProgressFunc progressFunc)
	{
		String sri = "";
		String rps;
		int headerIndex;
		TElProxyStream proxy;
		progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if ((objectValue == null) || (!(objectValue instanceof TElBoxDataStorageObject)))
		{
			throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		}
		if (objectValue instanceof TElBoxFolder)
		{
			throw new EElBoxDataStorageError(129074, "Cannot read from a folder object");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Offset: ", SBStrUtils.intToStr(offset), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Size: ", SBStrUtils.intToStr(size), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			if (stream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", stream);
			}
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ETag: ", ((TElBoxDataStorageObject)objectValue).getETag(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Obj ID: ", ((TElBoxDataStorageObject)objectValue).getID(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
		}
		checkTransport();
		dsStartOperation(TSBDataStorageOperation.dsoRead);
		// This is taken before the proxy writes anything, so bytesRead counts only what this call
		// appended, not data already in the stream.
		long streamStartPtr = SBStreams.streamPosition(stream);
		// -1 marks that no custom header was added, so the finally block removes nothing.
		headerIndex = -1;
		proxy = createProxyStream(stream, size, false, progressFunc);
		int result;
		try
		{
			FHttpClient.setOutputStream(proxy);
			if (FUseETags)
			{
				// Non-folder objects are handled as TElBoxFile from here on. The If-Match header
				// makes the server refuse the read if the file changed since its ETag was fetched.
				FHttpClient.getRequestParameters().setIfMatch(((TElBoxFile)objectValue).getETag());
			}
			// A Range header is sent only when a start or length is given. offset=-1 and size=-1
			// (as dsRawReadObject passes) fetch the whole content with no header.
			if ((offset >= 0) || (size > 0))
			{
				// A negative offset with a positive size reads from the start, so offset=-1 and
				// size=50 becomes bytes 0-49.
				if (offset < 0)
				{
					offset = 0;
				}
				// The end of an HTTP byte range is inclusive. offset=100 and size=50 gives "Range:
				// bytes=100-149". With size <= 0 the range stays open-ended ("bytes=100-") and
				// reads to the end.
				rps = "Range: bytes=" + SBStrUtils.intToStr(offset) + "-";
				if (size > 0)
				{
					rps = rps + SBStrUtils.intToStr(offset + size - 1);
				}
				headerIndex = FHttpClient.getRequestParameters().getCustomHeaders().add(rps);
			}
			sri = fileComposeUrl(((TElBoxFile)objectValue).getID(), "/content", SBStrUtils.EmptyString, false);
			result = FHttpClient.get(sri);
		}
		finally
		{
			String[] released = new String[1];
			StringHelper.fill(released, 0);
			released[0] = sri;
			SBUtils.releaseString(released);
			sri = released[0];
			// The ETag, the added Range header and the proxy output must all be undone here, even
			// on failure. The client is shared, and leftovers would apply to the next request.
			FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
			FHttpClient.close(true);
			// Later requests such as performPost expect responses to land in FHttpOutput.
			FHttpClient.setOutputStream(FHttpOutput);
			SBUtils.freeAndNil(new Object[] { proxy });
			proxy = null;
			if (headerIndex >= 0)
			{
				FHttpClient.getRequestParameters().getCustomHeaders().removeAt(headerIndex);
			}
		}
		// 202 means Box has accepted the request but the content is not ready, so no data was
		// written. The caller gets the retry delay in the error instead.
		if (result == 202)
		{
			// The server tells when the content will be ready in its Retry-After header
			for (int i = 0; i <= FHttpClient.getResponseHeaders().getCount() - 1; i++)
			{
				if (SBStrUtils.stringStartsWith(FHttpClient.getResponseHeaders().getString(i), "Retry-After:", true))
				{
					// 12 is the length of "Retry-After:". The rest, trimmed, is the delay in
					// seconds.
					sri = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FHttpClient.getResponseHeaders().getString(i), 12));
					break;
				}
			}
			throw new EElBoxDataStorageError(129083, "File content is not ready yet. Please try again in %s seconds", sri);
		}
		else if ((result == 200) || (result == 206))
		{
			bytesRead[0] = SBStreams.streamPosition(stream) - streamStartPtr;
			dsFinishOperation(TSBDataStorageOperation.dsoRead);
		}
		else
		{
			throw new EElBoxDataStorageError(129029, result, "HTTP request to Box server failed. Status: %d. Message: %s.", result, FHttpClient.getServerReasonPhrase());
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Read: ", SBStrUtils.intToStr(bytesRead[0]), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawReadBlock", message[0]);
		}
	}
	
	@Override
	public void dsRawReadObject(TElStream stream, TElCustomDataStorageObject objectValue, DestructibleObject OpenHandle, TSBDataStorageProgressFunc progressFunc)
	{
		progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		long[] emptyLong = new long[] { 0 };
		// -1/-1 selects a whole-object read. The byte count is not reported to the caller.
		dsRawReadBlock(-1, -1, stream, emptyLong, objectValue, OpenHandle, progressFunc);
	}
	
	public final TElJsonObject fileInsert(String OriginalFilename, String folderID, TElStream Content, String description)
	{
		// Both timestamps are left empty, so none are supplied for the new file.
		return fileInsert(OriginalFilename, folderID, SBDateUtils.emptyDateTime(), SBDateUtils.emptyDateTime(), Content, description);
	}
	
	public final TElJsonObject fileUpdate(String ID, String description, String originalFilename, TElJsonObject info, TElBoxDataStorageObject obj)
	{
		return objectUpdate(ID, description, originalFilename, false, info, obj);
	}
	
	/**
	 * Posts info as JSON to urlExt and returns the HTTP status. outputInfo[0] holds the parsed
	 * reply, or null when the body was empty and allowEmptyResponse permits that.
	 */
	public final int performPost(String urlExt, String eTag, TElJsonObject info, boolean allowEmptyResponse, /* out */ TElJsonObject[] outputInfo)
	{
		// Cleared first, so the caller sees null if the request throws.
		outputInfo[0] = null;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("Url: ", urlExt, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("ETag: ", eTag, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			if (info != null)
			{
				message = new String[1];
				StringHelper.fill(message, 0);
				message[0] = "";
				StringHelper.concat("Info: ", info.getText(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
			}
			message = new String[1];
			StringHelper.fill(message, 0);
			message[0] = "";
			StringHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(allowEmptyResponse), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
		}
		// With no JSON body, the call goes to the overload that takes no info.
		if (info != null)
		{
			checkTransport();
			outputInfo[0] = null;
			int result;
			// FHttpOutput is shared between requests. Clearing it makes the size check below
			// reflect only this response.
			SBStreams.streamClear(FHttpOutput);
			TElMemoryStream dataStream = new TElMemoryStream();
			try
			{
				info.write(dataStream);
				// The stream must be rewound after writing, or the post would send nothing.
				SBStreams.setStreamPosition(dataStream, 0);
				FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
				if (FUseETags)
				{
					FHttpClient.getRequestParameters().setIfMatch(eTag);
				}
				result = FHttpClient.post(urlExt, dataStream, false);
			}
			finally
			{
				// The content type and If-Match are reset even on failure, so they do not carry
				// over to unrelated requests.
				FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
				SBUtils.freeAndNil(new Object[] { dataStream });
				dataStream = null;
			}
			if (SBStreams.streamSize(FHttpOutput) != 0)
			{
				outputInfo[0] = parseServerResponse();
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					if (outputInfo[0] != null)
					{
						String[] message = new String[1];
						StringHelper.fill(message, 0);
						message[0] = "";
						StringHelper.concat("Response: ", outputInfo[0].getText(), message);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
					}
					String[] message = new String[1];
					StringHelper.fill(message, 0);
					message[0] = "";
					StringHelper.concat("Result: ", SBStrUtils.intToStr(result), message);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", message[0]);
				}
			}
			else if (!allowEmptyResponse)
			{
				throw new EElBoxDataStorageError(129069, "Empty server response received");
			}
			return result;
		}
		else
		{
			TElJsonObject[] response = new TElJsonObject[1];
			int result = performPost(urlExt, eTag, allowEmptyResponse, response);
			outputInfo[0] = response[0];
			return result;
		}
	}

}
