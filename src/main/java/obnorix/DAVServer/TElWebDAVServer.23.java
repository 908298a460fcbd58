package obnorix.DAVServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase 
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected boolean FSkipData;
	protected TSBWebDAVBeforeDownloadEvent FOnBeforeDownload = new TSBWebDAVBeforeDownloadEvent();
	protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();
	protected TElHTTPSServer FHTTPSServer;
	protected int FSendBufferSize;
	
	public final void processGetReq()
	{
		TSBInteger errcode;
		long fs;
		TSBString lastModified;
		byte[] buffer, tmp;
		TSBString path;
		int n;
		TSBBoolean processed, fileExists, CloseConn;
		EventSender fhandle;
		TSBInteger privileges;
		TSBString contentType;
		String[] msg;
		
		processed = new TSBBoolean();
		fileExists = new TSBBoolean();
		CloseConn = new TSBBoolean();
		lastModified = new TSBString();
		contentType = new TSBString();
		path = new TSBString();
		errcode = new TSBInteger();
		buffer = new byte[]{};
		fhandle = null;
		privileges = new TSBInteger();
		TElVFSOutputFileHandle outputHandle = new TElVFSOutputFileHandle();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest Connection: ", FCurrentRequest.getConnection());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", msg[0]);
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", msg[0]);
		}

		// Captured before any early return so the finally block can close the connection once the
		// response is complete.
		TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(CloseConn);
		
		// Privileges are enforced only when doGetUserPrivileges returns true. This return comes
		// before the try, so the finally block (responseComplete, close) does not run for it.
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
		{
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		
		try
		{
			// Defaults to true; a BeforeDownload handler may clear it, which leads to 403 below.
			TSBBoolean.assign(true).fpcDeepCopy(processed);
			TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(path);
			if (FOnBeforeDownload.method.handler != null)
				FOnBeforeDownload.invoke(this, path, processed);
			
			if (!TSBBoolean.not(processed))
			{
				if (!resourceExists(TSBString.assign(path), fileExists))
				{
					doStatusCode(404);
					sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				}
				else if (resourceType(TSBString.assign(path)).fpcOrdinal() != 1)
				{
					doStatusCode(204);
					sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				}
				else
				{
					if (!SBUtils.isEmptyDateTime(FCurrentRequest.getIfModifiedSince()))
					{
						TElWebDAVProperty prop = getProperty("DAV:", "getlastmodified");
						if (prop == null || !prop.read(TSBString.assign(path), lastModified))
						{
							doStatusCode(500);
							sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							return;
						}
						else if (SBUtils.dateTimeCompare(TElHTTPUtils.httpTimeToDateTime(TSBString.assign(lastModified)), FCurrentRequest.getIfModifiedSince()) < 0)
						{
							doStatusCode(304);
							sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							return;
						}
					}
					
					// get type
					TElWebDAVProperty typeProp = getProperty("DAV:", "getcontenttype"); 
					if (typeProp == null || !typeProp.read(TSBString.assign(path), contentType))
						FCurrentResponse.setContentType("text/plain");
					else
						FCurrentResponse.setContentType(TSBString.assign(contentType));
					
					// get length
					long fresult = 0;
					TElWebDAVProperty lengthProp = getProperty("DAV:", "getcontentlength");
					// The content length is read as a string and must parse as an Int64; it is the
					// full size before any range is applied.
					if (lengthProp == null || !lengthProp.read(TSBString.assign(path), contentType))
					{
						doStatusCode(500);
						sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						return;
					}
					else
						fresult = SBStrUtils.strToInt64(TSBString.assign(contentType));
					if (!SBWebDAVServer.rangePresent(FCurrentRequest))
					{
						doStatusCode(200);
						fs = 0;
					}
					else
					{
						long rangeStart = FCurrentRequest.getAcceptRanges().getRangeStart(0);
						long rangeEnd = FCurrentRequest.getAcceptRanges().getRangeEnd(0);
					    // -2 marks an omitted bound. With no start, rangeEnd holds the suffix
					    // length: size 1000 and "bytes=-100" gives 900..999. With no end, the end
					    // becomes size-1: "bytes=500-" gives 500..999.
					    if (rangeStart == -2)
					    {
					        rangeStart = fresult - rangeEnd;
					        rangeEnd = fresult - 1;
					    }
					    else if (rangeEnd == -2)
					        rangeEnd = fresult - 1;
					    
					    FCurrentResponse.setContentRangeStart(rangeStart);
					    FCurrentResponse.setContentRangeEnd(rangeEnd);
					    // The full size stays -1 unless checkRange accepts the range.
					    FCurrentResponse.setContentRangeFullSize(-1);
					    if (!SBWebDAVServer.checkRange(FCurrentRequest, fresult))
					    {
					        doStatusCode(416);
					        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					        return;
					    }
					    // restricting number of bytes to send to the range
						FCurrentResponse.setContentRangeFullSize(fresult);
					    // fresult now counts only the bytes in the range: 900..999 gives 100.
					    fresult = rangeEnd - rangeStart + 1;
					    fs = rangeStart;
					    doStatusCode(206);
					}
					// opening file
					n = 0;
					// fileOpen reports success as 0; any other result is answered with 404.
					if (FFSAdapter.fileOpen(TSBString.assign(path), 1, TSBFileShareMode.ssmDenyWrite, outputHandle) != n)
					{
						doStatusCode(404);
						sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						return;
					}
					else 
						fhandle = outputHandle.Handle;
					// Seeks only for ranged requests; a seek result below 0 yields 416.
					if (!SBWebDAVServer.rangePresent(FCurrentRequest) || FFSAdapter.fileSeek(fhandle, fs, TSBFileSeekOrigin.sfsoBegin) >= 0)
					{
						setResponseHeaders(CloseConn);
						FCurrentResponse.setContentLength(fresult);
					    sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					    // The buffer is capped by the bytes still due, so no more than
					    // Content-Length bytes are read. With 100 bytes left and a send buffer of
					    // 64, reads are 64 then 36.
					    tmp = new byte[(int)SBUtils.min(fresult, FSendBufferSize)];
					    buffer = (byte[])ArrayHelper.replaceArray(buffer, tmp, false, true);
					    // sending
					    while (true)
					    {
							n = (buffer != null) ? buffer.length : 0;
						    n = FFSAdapter.fileRead(fhandle, (byte[])buffer, 0, n, errcode);
						    // Headers were already sent here, so the 500 only sets a status; the
						    // finally block still completes the response.
						    if (TSBInteger.not_equal(errcode, 0))
						    {
						        doStatusCode(500);
						        return;
						    }
						    if (n > 0)
						    {
						        FHTTPSServer.sendResponseData(buffer, 0, n); 
						        fresult = fresult - n;
						        tmp = new byte[(int)SBUtils.min(fresult, FSendBufferSize)];
						        buffer = (byte[])ArrayHelper.replaceArray(buffer, tmp, false, true);
						    }
						    else if (n == 0)
						    	break;
					    }
					    // sending is completed
					    if (FOnTransferFinished.method.handler != null)
					        FOnTransferFinished.invoke(this); 
					} else
					{
				        FCurrentResponse.setContentRangeFullSize(-1);
				        doStatusCode(416);
				        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					}
				}
			}
			else
			{
				doStatusCode(403); 
				sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				return;
			}
		}
		finally
		{
			// Runs on every exit inside the try, including the 404, 304, 416 and 500 returns.
			if (fhandle != null)
				FFSAdapter.fileClose(fhandle); 
			FHTTPSServer.responseComplete();
			byte[][] released = new byte[1][];
			ArrayHelper.clearSlot(released, 0);
			released[0] = buffer;
			SBUtils.releaseArray(released);
			
			if (TSBBoolean.assign(CloseConn))
				FHTTPSServer.close(false);
		}
	}

	public final void processHeadReq()
	{
		TSBString contentType;
		TSBInteger privileges;
		TSBBoolean fileExists;
		String[] msg;
		
		contentType = new TSBString();
		privileges = new TSBInteger();
		fileExists = new TSBBoolean();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessHeadReq", msg[0]);
		}
		
		// Unlike GET, existence is checked before privileges, so a missing resource gives 404
		// whatever the caller's rights.
		if (!resourceExists(FCurrentRequest.getURL(), fileExists))
		{
			doStatusCode(404);
			return;
		}
		else if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
		{
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		doStatusCode(200);
		
		// Resource type ordinal 2 gets the directory content type and no length.
		if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
			FCurrentResponse.setContentType("httpd/unix-directory");
		else
		{
			if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), contentType))
				FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(contentType)));
			if (getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), contentType))
				FCurrentResponse.setContentType(TSBString.assign(contentType));
			else
				FCurrentResponse.setContentType("text/plain");
		}
	}

	public final void processHeaders(TElHTTPServerRequestParams requestParams, TSBBoolean shouldExit) throws Exception
	{
		intProcessHeaders(requestParams, false, shouldExit);
		// For method ordinals 6 and 1, initProcessPutReq may reject the request before its body
		// arrives.
		if (FCurrentRequest.getMethod().fpcOrdinal() == 6 || FCurrentRequest.getMethod().fpcOrdinal() == 1)
		{
			if (!initProcessPutReq())
			{
				// answer at once and ignore the request body
				sendResponse();
				// Makes the incoming body be ignored, since the response has already been sent.
				FSkipData = true; 
				return;
			}
		}
		
		// Requests with no body are processed at once; others wait for their data.
		if (FCurrentRequest.getContentLength() <= 0 && !FCurrentRequest.getChunked())
		{
			processRequest();
			sendResponse();
		}
	}
}
