package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import support.RuntimeHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
  protected boolean FAllowKeepAlive;
  protected TSBHTTPServerConnStage FConnStage;
  protected TElHTTPServerRequestParams FCurrentRequestParams;
  protected byte[] FInBuffer;
  protected boolean FCloseConnectionOnUnauthorizedData;
  protected String FCurrentCookie;

  public void intDoData(final DestructibleObject destructibleObject, byte[] data) throws Exception {
    // Shared state for the nested raw data processor
    SBHTTPSServerNestedVars nestedVars = new SBHTTPSServerNestedVars();
    nestedVars.self = this;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData", "Buffer:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData", data, 0, data!=null ? data.length : 0);
    }

    byte[] buffer;
    int offset = 0, length = 0, actual = 0;
    // Bytes left over from the previous call are parsed first, ahead of the new data.
    if (FInBuffer != null && FInBuffer.length > 0) {
      buffer = SBBufferUtils.sbConcatArrays(FInBuffer, data);
      FInBuffer = buffer;
      if (buffer!=null) length = buffer.length; else length = 0;
    } else {
      if (data!=null) length = data.length; else length = 0;
      buffer = data;
    }
    do{
      actual = processRawData(nestedVars, buffer, offset, length);
      // When the declared body length has been fully received, the handler fires, the request
      // params are freed and parsing returns to headers. A negative (unknown) length never
      // completes here.
      if (FConnStage.fpcOrdinal() == 1) {
        if (
            (this.FCurrentRequestParams.getContentLength() >= 0) && (this.FCurrentRequestParams.getContentLength() == this.FCurrentRequestParams.FContentReceived)) {
          doRequestBodyReceived(this.FCurrentRequestParams);
          Object[] freed = new Object[] {FCurrentRequestParams};
          SBUtils.freeAndNil(freed);
          FCurrentRequestParams = (TElHTTPServerRequestParams) freed[0];
          FConnStage = TSBHTTPServerConnStage.csHeader;
        }
      }
      length-=actual;
      // The offset moves only while bytes remain, so it never points past the buffer.
      if (length>0) offset+=actual;
    }while(!((actual == 0)||(length <= 0)));
    if (length > 0) {
      // Keep the unprocessed tail for the next call
      if (data != buffer) {
        // The buffer is FInBuffer here, so the unconsumed tail is slid to the front and the array
        // is then shrunk. For example, 10 carried bytes plus 20 new ones give 30; if 25 are
        // consumed, bytes 25..29 move to 0..4 and FInBuffer keeps 5.
        SBBufferUtils.sbMove(FInBuffer, (FInBuffer!=null ? FInBuffer.length : 0)-length, FInBuffer, 0, length);
        FInBuffer = (byte[]) RuntimeHelper.setArrayLength(FInBuffer, new byte[length], false, true);
      } else {
        // FInBuffer was empty and data was parsed in place, so a new array of the tail size is
        // allocated before the tail of data is copied into it.
        FInBuffer = (byte[]) RuntimeHelper.setArrayLength(FInBuffer, new byte[length], false, true);
        SBBufferUtils.sbMove(data, (data!=null ? data.length : 0)-length, FInBuffer, 0, length);
      }
    } else {
      // Everything was consumed; the combined buffer is dropped so old bytes are not fed to the
      // processor again on the next call.
      if (FInBuffer == buffer) {
        FInBuffer = new byte[0];
      }
    }
  }

  public final void parseHeaderAcceptEncoding(final String value) {
    String s = "";
    TElStringList sl;
    int i = 0, di = 0;
    String v;
    String token;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("HeaderValue: ", value, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", message[0]);
    }
    TElStringTokenizer t = new TElStringTokenizer();
    try {
      t.setReturnEmptyTokens(false);
      t.setDelimiters(",");
      t.setSourceString(value);
      t.setTrimSpaces(true);
      sl = t.getAll();
      try {
        for (int last = sl.getCount() - 1, index = 0; index <= last; index ++) {
          i = index;
          token = sl.getString(i);
          di = SBStrUtils.stringIndexOf(token, (char)(';'));
          // Positions are 1-based here, so 0 means the token has no ';' and is taken whole as the
          // coding name.
          if (di<=1) {
            s = SBStrUtils.stringToUpper(token);
            v = "";
          } else {
            v = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(token, di)));
            s = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(token, 1, di-1)));
          }
          if (s.equals("GZIP")) {
            // Only a parameter of exactly "Q=0" turns the coding off; any other value, "Q=0.0"
            // included, counts as accepted. Codings that are not listed keep their earlier flags.
            FCurrentRequestParams.FAcceptGZip = !v.equals("Q=0");
            // gzip is preferred only when it is the first token listed.
            if (i == 0) FCurrentRequestParams.FPreferGzip = true;
          } else if (s.equals("DEFLATE")) {
            FCurrentRequestParams.FAcceptDeflate = !v.equals("Q=0");
          } else if (s.equals("IDENTITY")) {
            FCurrentRequestParams.FAcceptIdentity = !v.equals("Q=0");
          }
          SBUtils.releaseString(new String[] {v});
        }
      } finally {
        SBUtils.freeAndNil(new Object[] {sl});
      }
      // Identity does not count as compression; only gzip or deflate set this flag.
      if (FCurrentRequestParams.FAcceptGZip || FCurrentRequestParams.FAcceptDeflate) FCurrentRequestParams.FAcceptCompression = true;
       else FCurrentRequestParams.FAcceptCompression = false;
    } finally {
      SBUtils.freeAndNil(new Object[] {t});
    }
  }

  public final void parseHeaderTransferEncoding(final String value) {
    TElStringList sl;
    int i = 0;
    String s;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("HeaderValue: ", value, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderTransferEncoding", message[0]);
    }
    TElStringTokenizer t = new TElStringTokenizer();
    try {
      t.setReturnEmptyTokens(false);
      t.setDelimiters(",");
      t.setSourceString(value);
      t.setTrimSpaces(true);
      sl = t.getAll();
      try {
        for (int last = sl.getCount() - 1, index = 0; index <= last; index ++) {
           i = index;
           s = SBStrUtils.upperCase(sl.getString(i));
          // Flags are only ever set, never cleared, so repeated headers add up. Any unknown token
          // marks the transfer encoding invalid.
          if (s.equals("CHUNKED")) {
            this.FCurrentRequestParams.FChunked = true;
          } else if (s.equals("GZIP")) {
            this.FCurrentRequestParams.FGZipped = true;
          } else if (s.equals("DEFLATE")) {
            this.FCurrentRequestParams.FDeflated = true;
          } else if (s.equals("IDENTITY")) this.FCurrentRequestParams.FIdentity = true;
           else this.FCurrentRequestParams.FInvalidTransferEnc = true;
        }
      } finally {
        SBUtils.freeAndNil(new Object[] {sl});
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {t});
    }
  }

  public final TElHTTPMultipartReaderList parseMultipartFormData(final String boundary, TElStream stream) {
    TElHTTPMultipartReaderList result;
    byte[] s = new byte[0];
    // The whole stream, sized by getSize cast to int, is loaded into memory before parsing. The
    // copy is released once parsing is done.
    s = (byte[]) RuntimeHelper.setArrayLength(s, new byte[(int) stream.getSize()], false, true);
    stream.read(s, 0, s!=null ? s.length : 0);
    result = parseMultipartFormData(boundary, s);
    SBUtils.releaseArray(new byte[][] {s});
    return result;
  }

  public final boolean sendPageWithStatusCode(int statusCode, byte[] body) {
    String empty;
    empty = SBStrUtils.EmptyString;
    return sendPageWithStatusCode(statusCode, body, empty, empty, empty, empty, TSBOAUTH2ErrorReportType.oerNone);
  }

  public final boolean sendRedirectTo(final String url) {
    boolean result = false;
    String empty;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("URL: ", url, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
    }
    empty = SBStrUtils.EmptyString;
    result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, empty, empty, empty, TSBOAUTH2ErrorReportType.oerNone);
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
    }
    return result;
  }

  public final void sendResponseData(final TElStream stream) {
    byte[] b = new byte[0];
    int i = 0;
    // Data is sent in 100 KB pieces (102400 = 100 × 1024).
    b = (byte[]) RuntimeHelper.setArrayLength(b, new byte[102400], false, true);
    try {
      do{
         i = stream.read(b, 0, b!=null ? b.length : 0);
        if (i > 0) sendContentEncodedData(b, 0, i);
      } while(!((i <= 0)||(getActive() == false)));
    } finally {
      SBUtils.releaseArray(new byte[][] {b});
    }
  }

  public final TElHTTPMultipartReaderList parseMultipartFormData(final String boundary, TElStream stream, boolean viaBytes) {
    TElHTTPMultipartReaderList result;
    // With viaBytes false the stream is parsed directly. On failure the partly filled list is
    // freed before the error is rethrown, so the caller never receives it.
    if (viaBytes == false) {
      result = new TElHTTPMultipartReaderList();
      try {
        result.parseStream(boundary, stream);
      } catch (Throwable e) {
        SBUtils.freeAndNil(new Object[] {result});
        throw e;
      }
    } else result = parseMultipartFormData(boundary, stream);
    return result;
  }

  public final boolean sendPageWithStatusCode(int statusCode, final byte[] body, final String location, final String contentType, final String error, final String state, final TSBOAUTH2ErrorReportType errorType) {
    boolean result = false;
    TElHTTPServerResponseParams rp ;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("StatusCode: ", SBStrUtils.intToStr(statusCode), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", message[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", "Content:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", body, 0, body!=null ? body.length : 0);
      String[] redirectMessage = new String[] {""};
      RuntimeHelper.concatStrings("RedirectURL: ", location, redirectMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", redirectMessage[0]);
      String[] contentTypeMessage = new String[] {""};
      RuntimeHelper.concatStrings("ContentType: ", contentType, contentTypeMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", contentTypeMessage[0]);
      String[] errorMessage = new String[] {""};
      RuntimeHelper.concatStrings("Error: ", error, errorMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorMessage[0]);
      String[] stateMessage = new String[] {""};
      RuntimeHelper.concatStrings("State: ", state, stateMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", stateMessage[0]);
      String[] errorTypeMessage = new String[] {""};
      RuntimeHelper.concatStrings("ErrorType: ", SBStrUtils.intToStr(errorType.fpcOrdinal()), errorTypeMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorTypeMessage[0]);
    }
    rp = new TElHTTPServerResponseParams();
    rp.setStatusCode(statusCode);
    rp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(statusCode));
    // The body is sent whole with a fixed Content-Length, never chunked.
    rp.setContentLength(body!=null ? body.length : 0);
    rp.setUseChunkedTransfer(false);
    rp.setContentType(contentType);
    rp.setLocation(location);
    // Because the index is 1-based, ">= 1" matches "application/json" anywhere in the content
    // type.
    if (SBStrUtils.stringIndexOf(contentType, "application/json") >= 1) {
      rp.getCustomHeaders().add("Cache-Control: no-store");
      rp.getCustomHeaders().add("Pragma: no-cache");
    }
    // The error is added to the redirect only when both a location and an error are given.
    if ((location!=null && location.length() > 0) && (error!=null && error.length() > 0)) {
      switch (errorType.fpcOrdinal()){
        case 1: {
          String[] newLocation = new String[] {""};
          // Query style: "&error=" and an optional "&state=" are appended as they are, with no '?'
          // added. For example, "cb?x=1" becomes "cb?x=1&error=E&state=S".
          RuntimeHelper.concatStringArray(newLocation, new String[]{rp.getLocation(), "&error=", error});
          rp.setLocation(newLocation[0]);
          if ((state!=null && state.length() > 0)) {
            String[] stateLocation = new String[] {""};
            RuntimeHelper.concatStringArray(stateLocation, new String[]{rp.getLocation(), "&state=", state});
            rp.setLocation(stateLocation[0]);
          }
          break;
        }
        case 2: {
          String[] newLocation = new String[] {""};
          // Fragment style: only "#error=" is appended, and state is not passed on.
          RuntimeHelper.concatStringArray(newLocation, new String[]{rp.getLocation(), "#error=", error});
          rp.setLocation(newLocation[0]);
          break;
        }
      }
    }
    // The stored cookie is added to this response and then released.
    if (FCurrentCookie!=null && FCurrentCookie.length() > 0) {
      rp.getCookies().add(FCurrentCookie);
      String[] cookie = new String[] {FCurrentCookie};
      SBUtils.releaseString(cookie);
      FCurrentCookie = cookie[0];
    }
    // When the request declares a body (length above zero or chunked) and this flag is set, the
    // connection is closed whatever keep-alive was asked for.
    if (((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked()) && FCloseConnectionOnUnauthorizedData) {
      rp.setUseKeepAlive(false);
    } else {
      // Otherwise keep-alive needs both the client's request and FAllowKeepAlive.
      rp.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
    }
    sendResponseHeaders(FCurrentRequestParams, rp);
    if ((body!=null && body.length > 0)) sendResponseData(body);
    // The response is completed before the connection is closed or the stage is changed.
    responseComplete();
    if (!rp.getUseKeepAlive()) {
      // When keep-alive is off, the connection is closed and the request params freed, and false
      // is returned.
      close(true);
      Object[] freed = new Object[] {FCurrentRequestParams};
      SBUtils.freeAndNil(freed);
      FCurrentRequestParams = (TElHTTPServerRequestParams) freed[0];
      result = false;
    } else {
      // When keep-alive is on, the stage is set to csBody and true is returned; the connection
      // stays open.
      FConnStage = TSBHTTPServerConnStage.csBody;
      // A request with no length and no chunking is treated as having an empty body, so the length
      // check in intDoData can complete and return to header parsing.
      if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked()) FCurrentRequestParams.setContentLength(0);
      result = true;
    }
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", message[0]);
    }
    return result;
  }

}
