package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDateUtils;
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
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;

public class TElWebDAVServer extends TElTransportControlBase
{

  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElCustomFileSystemAdapter FFSAdapter;
  protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
  protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
  protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
  protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
  protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
  protected TElHTTPSServer FHTTPSServer;
  protected int FSendBufferSize;

  /**
   * Serves a GET for FCurrentRequest; every early return still runs the outer finally, which
   * reports responseStatus, sends headers if none went out yet and completes the response.
   */
  public final void processGetReq()
  {
    TSBInteger dataReaded = new TSBInteger();
    TSBString resourcePath = new TSBString();
    TSBString propertyValue = new TSBString();
    TSBBoolean isCollection = new TSBBoolean();
    TSBInteger privileges = new TSBInteger();
    TSBBoolean needCloseConnection = new TSBBoolean();
    TSBInteger operation = new TSBInteger();
    TSBInteger status = new TSBInteger();
    TSBInteger responseStatus = new TSBInteger();
    byte[] buffer;
    long contentSize;
    long rangeStart;
    long rangeEnd;
    DestructibleObject handle;
    TElWebDAVProperty property;
    buffer = new byte[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] message = new String[1];
      ArrayHelper.clearString(message, 0);
      message[0] = "";
      ArrayHelper.concatStrings("FCurrentRequest Connection: ", FCurrentRequest.getConnection(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", message[0]);
      String[] message1 = new String[1];
      ArrayHelper.clearString(message1, 0);
      message1[0] = "";
      ArrayHelper.concatStrings("FCurrentRequest URL: ", FCurrentRequest.getURL(), message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", message1[0]);
    }

    // The connection is closed after the response only when the request's Connection value equals
    // "CLOSE".
    TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(needCloseConnection);
    // cleared once the headers have been sent, so the final block does not send them again
    boolean sendHeaders = true;
    try
    {
      TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(resourcePath);
      // Operation starts at 1; the before-download handler may change it: 3 answers 503, 2 takes
      // data from the download and read events instead of FFSAdapter.
      TSBInteger.assign(1).fpcDeepCopy(operation);
      if (FOnBeforeDownloadResource.method.code != null)
      {
        FOnBeforeDownloadResource.invoke(this, resourcePath, operation);
        if (TSBInteger.equal(operation, 3))
        {
          TSBInteger.assign(503).fpcDeepCopy(responseStatus);
          return;
        }
      }

      if (TSBInteger.equal(operation, 1))
      {
        if (!resourceExists(TSBString.assign(resourcePath), isCollection))
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }

        // The read check applies only when doGetUserPrivileges returns true; then every wdpRead
        // bit must be granted.
        if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges)
            && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
        {
          reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
          return;
        }

        // Any resource type other than ordinal 1 is answered with 204 and no body.
        if (resourceType(TSBString.assign(resourcePath)).fpcOrdinal() != 1)
        {
          TSBInteger.assign(204).fpcDeepCopy(responseStatus);
          return;
        }

        if (!SBDateUtils.isEmptyDateTime(FCurrentRequest.getIfModifiedSince()))
        {
          property = getProperty("DAV:", "getlastmodified");
          if (property != null && property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
          {
            // Only a strictly earlier last-modified time gives 304; equal times send the full
            // content.
            if (SBDateUtils.dateTimeCompare(TElHTTPUtils.httpTimeToDateTime(TSBString.assign(propertyValue)), FCurrentRequest.getIfModifiedSince()
                ) < 0)
            {
              TSBInteger.assign(304).fpcDeepCopy(responseStatus);
              return;
            }
          }
          else
          {
            // An If-Modified-Since request whose resource has no readable last-modified value
            // fails with 500.
            TSBInteger.assign(500).fpcDeepCopy(responseStatus);
            return;
          }
        }
      }

      property = getProperty("DAV:", "getcontenttype");
      if (property != null && property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
      {
        FCurrentResponse.setContentType(TSBString.assign(propertyValue));
      }
      else
      {
        FCurrentResponse.setContentType("text/plain");
      }

      property = getProperty("DAV:", "getcontentlength");
      // Without a content length the body size is unknown, so the request fails with 500.
      if (property == null || !property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
      {
        TSBInteger.assign(500).fpcDeepCopy(responseStatus);
        return;
      }

      contentSize = SBStrUtils.strToInt64(TSBString.assign(propertyValue));
      if (SBWebDAVServer.rangePresent(FCurrentRequest))
      {
        // Only the first range is used; -2 marks an absent bound. With 1000 bytes, "500-" gives
        // 500..999 and suffix "-200" gives 800..999.
        rangeStart = FCurrentRequest.getAcceptRanges().getRangeStart(0);
        rangeEnd = FCurrentRequest.getAcceptRanges().getRangeEnd(0);
        if (rangeStart != -2)
        {
          if (rangeEnd == -2)
          {
            rangeEnd = contentSize - 1;
          }
        }
        else
        {
          // suffix range: the last rangeEnd bytes
          rangeStart = contentSize - rangeEnd;
          rangeEnd = contentSize - 1;
        }

        FCurrentResponse.setContentRangeStart(rangeStart);
        FCurrentResponse.setContentRangeEnd(rangeEnd);
        // The full size stays -1 unless checkRange accepts the range, so a 416 carries no size.
        FCurrentResponse.setContentRangeFullSize(-1);
        if (SBWebDAVServer.checkRange(FCurrentRequest, contentSize))
        {
          FCurrentResponse.setContentRangeFullSize(contentSize);
          // The body becomes the range length: 500..999 gives 500 bytes.
          contentSize = rangeEnd - rangeStart + 1;
          TSBInteger.assign(206).fpcDeepCopy(responseStatus);
        }
        else
        {
          TSBInteger.assign(416).fpcDeepCopy(responseStatus);
          return;
        }
      }
      else
      {
        TSBInteger.assign(200).fpcDeepCopy(responseStatus);
        // Without a range, data starts at offset 0, which the download event receives.
        rangeStart = 0;
      }

      if (TSBInteger.equal(operation, 2))
      {
        if (FOnDownloadResource.method.code != null)
        {
          TSBInteger.assign(0).fpcDeepCopy(status);
          FOnDownloadResource.invoke(this, TSBString.assign(resourcePath), rangeStart, status);
        }
        else
        {
          // With no download handler the status is nonzero, so the request ends with 404.
          TSBInteger.assign(103474).fpcDeepCopy(status);
        }

        if (TSBInteger.not_equal(status, 0))
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }
        // No file handle exists for event-supplied data, so the finally block closes nothing.
        handle = null;
      }
      else
      {
        TElVFSOutputFileHandle handleParam = new TElVFSOutputFileHandle();
        if (FFSAdapter.fileOpen(TSBString.assign(resourcePath), 1, TSBFileShareMode.ssmDenyWrite, handleParam) != 0)
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }
        handle = handleParam.Handle;
        // Seeking is needed only for a range; a failed seek answers 416.
        if (SBWebDAVServer.rangePresent(FCurrentRequest)
            && FFSAdapter.fileSeek(handle, rangeStart, TSBFileSeekOrigin.sfsoBegin) < 0)
        {
          FCurrentResponse.setContentRangeFullSize(-1);
          TSBInteger.assign(416).fpcDeepCopy(responseStatus);
          return;
        }
      }

      try
      {
        doStatusCode(TSBInteger.assign(responseStatus));
        setResponseHeaders(needCloseConnection);
        FCurrentResponse.setContentLength(contentSize);
        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
        // Headers are out from here on, so a later change to responseStatus no longer alters them.
        sendHeaders = false;
        // The buffer is min(remaining, FSendBufferSize) bytes; 500 remaining with a 4096 buffer
        // gives 500.
        buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBUtils.min(contentSize, FSendBufferSize)], false, true);
        while (true)
        {
          if (TSBInteger.equal(operation, 2))
          {
            if (FOnReadResource.method.code != null)
            {
              FOnReadResource.invoke(this, buffer, (buffer != null) ? buffer.length : 0, dataReaded, status);
            }
            else
            {
              TSBInteger.assign(103474).fpcDeepCopy(status);
            }
          }
          else
          {
            TSBInteger.assign(FFSAdapter.fileRead(handle, buffer, 0, (buffer != null) ? buffer.length : 0, status)).fpcDeepCopy(dataReaded);
          }

          if (TSBInteger.not_equal(status, 0))
          {
            TSBInteger.assign(500).fpcDeepCopy(responseStatus);
            break;
          }

          if (TSBInteger.greater(dataReaded, 0))
          {
            FHTTPSServer.sendResponseData(buffer, 0, TSBInteger.assign(dataReaded));
            contentSize = contentSize - dataReaded.value;
            // Shrinking to the remaining count keeps the last read inside the range: 10000 bytes
            // with 4096 go as 4096, 4096, 1808.
            buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBUtils.min(contentSize, FSendBufferSize)], false, true);
          }

          // Stops when the source yields no data or the requested byte count has been sent; zero
          // content stops on the first pass.
          if (TSBInteger.equal(dataReaded, 0) || contentSize <= 0)
          {
            break;
          }
        }
      }
      finally
      {
        byte[][] tmpBuf = new byte[1][];
        ArrayHelper.clearArray(tmpBuf, 0);
        tmpBuf[0] = buffer;
        SBUtils.releaseArray(tmpBuf);
        if (!TSBInteger.equal(operation, 2))
        {
          if (handle != null)
          {
            FFSAdapter.fileClose(handle);
          }
        }
        else
        {
          if (FOnDownloadResourceCompleted.method.code != null)
          {
            // The completion handler gets the file error for responseStatus; if it changes that
            // error, responseStatus is mapped back from it.
            TSBInteger.assign(SBWebDAVServer.webDAVStatusCodeToFileError(TSBInteger.assign(responseStatus))).fpcDeepCopy(status);
            FOnDownloadResourceCompleted.invoke(this, TSBString.assign(resourcePath), status);
            if (TSBInteger.not_equal(TSBInteger.assign(SBWebDAVServer.webDAVStatusCodeToFileError(TSBInteger.assign(responseStatus))), status))
            {
              TSBInteger.assign(SBWebDAVServer.webDAVFileErrorToStatusCode(TSBInteger.assign(status))).fpcDeepCopy(responseStatus);
            }
          }
          else
          {
            // With no completion handler, event-supplied downloads always end with 400.
            TSBInteger.assign(400).fpcDeepCopy(responseStatus);
          }
        }
      }
    }
    finally
    {
      // The after-download handler sees and may change the final status before it is reported.
      if (FOnAfterDownloadResource.method.code != null)
      {
        FOnAfterDownloadResource.invoke(this, TSBString.assign(resourcePath), responseStatus);
      }
      doStatusCode(TSBInteger.assign(responseStatus));
      if (sendHeaders)
      {
        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
      }
      FHTTPSServer.responseComplete();
      // Closing comes after responseComplete so the whole response is written first.
      if (TSBBoolean.assign(needCloseConnection))
      {
        FHTTPSServer.close(false);
      }
    }
  }
}
