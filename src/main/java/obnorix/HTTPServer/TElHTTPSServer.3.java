package obnorix.HTTPServer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSSLServer;

/**
 * HTTP server layered over a TLS server (FServer), with an optional WebSocket server, and
 * compression and chunking processors for request and response bodies.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
  protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
  protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TElSSLServer FServer;
  protected TElHTTPChunkedProcessor FRespChunkedProcessor;
  protected TElHTTPCompressedProcessor FReqCompressedProcessor;
  protected TElHTTPCompressedProcessor FRespCompressedProcessor;
  protected TElWebSocketServer FWSServer;

  /**
   * Reports whether the request asks for a WebSocket upgrade. Every condition must hold; any
   * failure gives false.
   */
  public final boolean checkIfWebSocketRequest(TElHTTPServerRequestParams info) 
  {
    String upgradeProto;
    String connection;
    boolean result = false;
    upgradeProto = TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Upgrade");
    connection = info.getConnection();
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Upgrade: " + upgradeProto);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Connection: " + connection);
	}
    // Only the request method with ordinal 0 can be an upgrade; every other method returns false
    // without further checks.
    if (info.getMethod().fpcOrdinal() == 0)
    {
      // Both header values are upper-cased first, so the tokens match in any case; an index of 1
      // or more counts as found. The key must be non-empty, and the version must equal "13"
      // exactly.
      if (info.getHTTPVersion().fpcOrdinal() == 1 &&
        (info.getHost() != null) && (info.getHost().length() > 0) &&
        (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgradeProto), "WEBSOCKET") >= 1) &&
        (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connection), "UPGRADE") >= 1) &&
        (!SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Sec-WebSocket-Key"), "")) &&
        (SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Sec-WebSocket-Version"), "13")))
        result = true;
    }
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Result: " + SBUtils.sbBoolToStr(result));
	}
    return result;
  }

  @Override public void close(boolean silent) 
  {
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Close", "Silent: " + SBUtils.sbBoolToStr(silent));
	}
    // The WebSocket side is closed before the TLS server it runs on.
    if (FWSServer != null)
    {
      FWSServer.close(silent);
      // When not silent, TLS data keeps being pumped so the WebSocket closing exchange can finish.
      // The loop only ends once the WebSocket server reports inactive.
      if (!silent)
        while (FWSServer.getActive())
          FServer.dataAvailable();
    }
    FServer.close(silent);
    // Both compression processors are reset so the next connection starts with no leftover state.
    FReqCompressedProcessor.reset();
    FRespCompressedProcessor.reset();
  }

  /**
   * Builds the status line and headers as UTF-8, each line ending in CRLF, with one extra CRLF at
   * the end of the block. For example, lines "A" and "B" give "A\r\nB\r\n\r\n".
   */
  public final byte[] composeResponseHeader(TElHTTPServerResponseParams info) 
  {
    byte[] result;
    TElStringList arr;
    int i;
    String rangeString;
    String tmpstr;
    String reason;
    arr = new TElStringList();
    try
    {
      reason = info.getReasonPhrase();
      // A null or empty reason phrase is replaced by the default phrase for the status code.
      if (((reason) == null ? 0 : (reason).length()) == 0)
        reason = SBHTTPSServer.getDefaultReasonPhrase(info.getStatusCode());
      arr.add("" + SBHTTPSConstants.HTTPVersionStrings[info.FHTTPVersion.fpcOrdinal()] + " " + SBStrUtils.intToStr(info.getStatusCode()) + " " + reason);
      if (!info.getWebSocketResponse())
      {
        // Without keep-alive, "Connection: close" is left out when the version ordinal is 0. A
        // WebSocket response always gets the upgrade pair instead.
        if (!info.FRealKeepAlive)
        {
          if (info.FHTTPVersion.fpcOrdinal() != 0)
            arr.add("Connection: close");
        }
        else
        {
          arr.add("Connection: keep-alive");
        }
      }
      else
      {
        arr.add("Connection: Upgrade");
        arr.add("Upgrade: websocket");
      }
      if (((info.getLocation()) == null ? 0 : (info.getLocation()).length()) > 0)
        arr.add("" + "Location: " + info.getLocation());
      if (((info.getServer()) == null ? 0 : (info.getServer()).length()) > 0)
        arr.add("" + "Server: " + info.getServer());
      // A date equal to the epoch (Date(0)) means unset, and that header is skipped.
      if (!info.getDate().equals(new java.util.Date(0)))
        arr.add("" + "Date: " + TElHTTPUtils.dateTimeToHTTPTime(info.getDate()));
      if (!info.getLastModified().equals(new java.util.Date(0)))
        arr.add("" + "Last-Modified: " + TElHTTPUtils.dateTimeToHTTPTime(info.getLastModified()));
      if (!info.getExpires().equals(new java.util.Date(0)))
        arr.add("" + "Expires: " + TElHTTPUtils.dateTimeToHTTPTime(info.getExpires()));
      if (((info.getContentType()) == null ? 0 : (info.getContentType()).length()) > 0)
        arr.add("" + "Content-Type: " + info.getContentType());
      // Content-Length is never sent together with chunked transfer encoding.
      if ((info.getContentLength() >= 0) && (!info.FRealChunked))
        arr.add("" + "Content-Length: " + SBStrUtils.intToStr(info.getContentLength()));
      if (!info.getAcceptRanges())
        arr.add("Accept-Ranges: none");
      else
        arr.add("Accept-Ranges: bytes");
      if (info.FRealChunked)
        arr.add("Transfer-Encoding: chunked");
      if (info.FRealCompressed)
      {
        // When both encodings are allowed, FPreferGzip picks gzip; otherwise the one allowed
        // encoding is used.
        if (((info.FGZipped) && (info.FDeflated)))
        {
          if (info.FPreferGzip)
            tmpstr = "gzip";
          else
            tmpstr = "deflate";
        }
        else if (info.FGZipped)
          tmpstr = "gzip";
        else
          tmpstr = "deflate";
        arr.add("Content-Encoding: " + tmpstr);
      }
      // Sent only when start >= 0 and end > 0. A full size of -1 gives "*". For example, start 0,
      // end 499 and size 1000 give "bytes 0-499/1000".
      if ((info.getContentRangeStart() >= 0) && (info.getContentRangeEnd() > 0))
      {
        rangeString = "Content-Range: bytes " + SBStrUtils.intToStr(info.getContentRangeStart()) + "-" + SBStrUtils.intToStr(info.getContentRangeEnd()) + "/";
        if (info.getContentRangeFullSize() != -1)
          rangeString += SBStrUtils.intToStr(info.getContentRangeFullSize());
        else
          rangeString += "*";
        arr.add(rangeString);
      }
      tmpstr = getResponseCookies();
      if (((tmpstr) == null ? 0 : (tmpstr).length()) > 0)
        arr.insert(1, tmpstr);
      for (i = 0; i <= (info.getCustomHeaders().getCount() - 1); i++)
        arr.add(info.getCustomHeaders().getString(i));
      // The handler sees the full list, custom headers included, and whatever it leaves in the
      // list is what gets written.
      if (FOnPreparedHeaders.method.code != null)
      {
        try
        {
          FOnPreparedHeaders.invoke(this, arr);
        }
        catch (Exception e)
        {
          // The exception is rethrown only when the default handler says so; otherwise header
          // composition goes on.
          if (SBBaseClasses.defaultExceptionHandler(e))
            throw e;
        }
      }
      result = SBUtils.emptyArray();
      for (i = 0; i <= (arr.getCount() - 1); i++)
        result = SBUtils.sbConcatArrays(result, SBStrUtils.strToUTF8(arr.getString(i)), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
      result = SBUtils.sbConcatArrays(result, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
    }
    finally
    {
      // freeAndNil hands the cleared reference back through the array
      Object[] refs = {arr};
      SBUtils.freeAndNil(refs);
      arr = (TElStringList) refs[0];
    }
    // The response body processors are re-initialized for each composed header, so body encoding
    // restarts with every response.
    FRespCompressedProcessor.initialize(true);
    FRespChunkedProcessor.initialize(true);
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", "Result:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", result, 0, result != null ? result.length : 0);
	}
    return result;
  }

  public final void configureTLS(TSBSSLPredefinedConfiguration config) 
  {
    FServer.configure(config);
  }

  @Override public void dataAvailable() 
  {
    FServer.dataAvailable();
  }

  public final void doAfterAuthorization(TElHTTPServerRequestParams info, TSBBoolean accept) 
  {
    // The handler may change accept, so the logging below records the final decision.
    if (FOnAfterAuthorization.method.code != null)
      FOnAfterAuthorization.invoke(this, info, accept);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (info != null)
      {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo CustomMethod: " + info.getCustomMethod());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(info.getExpects100Continue()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(info.getHTTPVersion().fpcOrdinal()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(info.getKeepAlive()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Method: " + SBStrUtils.intToStr(info.getMethod().fpcOrdinal()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo URL: " + info.getURL());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Chunked: " + SBUtils.sbBoolToStr(info.getChunked()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(info.getPreferGzip()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(info.getAcceptGZip()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(info.getAcceptDeflate()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(info.getAcceptChunked()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(info.getAcceptIdentity()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AuthMethod: " + info.getAuthMethod());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(info.getRequireAuth()));
		if (info.getSession() != null)
        {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SessionID: " + info.getSession().getSessionID());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Session Username: " + info.getSession().getUsername());
        }
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(info.getRequireOAuth2()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(info.getSkipAuth()));
      }
	  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
    }
  }

}
