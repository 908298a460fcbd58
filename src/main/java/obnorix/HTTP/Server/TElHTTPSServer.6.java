package obnorix.HTTP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import support.ArrayHelper;

/**
 * HTTPS server control. Its static helpers take a scope whose owner is the server instance being
 * served.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
  protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
  protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
  protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
  protected TElWebSocketServer FWSServer;

  // Helpers nested in the header parser; scope.owner is the server being served.
  public static final void doRequestHeadersReceived(HTTPSServerScope scope, TElHTTPServerRequestParams requestParams, TSBBoolean accept)
  {
    String[] line;

    // Accept defaults to true, so a request goes through when no handler is assigned. A handler
    // can only veto it by setting it to false.
    TSBBoolean.assign(true).fpcDeepCopy(accept);
    if (scope.owner.FOnRequestHeadersReceived.method.target != null)
      scope.owner.FOnRequestHeadersReceived.invoke(scope.owner, requestParams, accept);
    // Dumping runs only when a dumper exists and its level ordinal is nonzero. With dumping off,
    // only the handler call above takes effect.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (requestParams != null)
      {
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo CustomMethod: ", requestParams.getCustomMethod(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Expects100Continue: ", SBUtils.sbBoolToStr( requestParams.getExpects100Continue()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo HTTPVersion: ", SBStrUtils.intToStr(requestParams.getHTTPVersion().fpcOrdinal()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo KeepAlive: ", SBUtils.sbBoolToStr( requestParams.getKeepAlive()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestParams.getMethod().fpcOrdinal()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo URL: ", requestParams.getURL(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Chunked: ", SBUtils.sbBoolToStr( requestParams.getChunked()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo PreferGzip: ", SBUtils.sbBoolToStr( requestParams.getPreferGzip()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptGZip: ", SBUtils.sbBoolToStr( requestParams.getAcceptGZip()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptDeflate: ", SBUtils.sbBoolToStr( requestParams.getAcceptDeflate()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptChunked: ", SBUtils.sbBoolToStr( requestParams.getAcceptChunked()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptIdentity: ", SBUtils.sbBoolToStr( requestParams.getAcceptIdentity()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AuthMethod: ", requestParams.getAuthMethod(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr( requestParams.getRequireAuth()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        // Session lines are written only when the request carries a session, so requests without
        // one log neither ID nor username.
        if (requestParams.getSession() != null)
        {
          line = new String[1];
          ArrayHelper.clearFrom(line, 0);
          line[0] = "";
          ArrayHelper.concat("RequestInfo SessionID: ", requestParams.getSession().getSessionID(), line);
          SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
          line = new String[1];
          ArrayHelper.clearFrom(line, 0);
          line[0] = "";
          ArrayHelper.concat("RequestInfo Session Username: ", requestParams.getSession().getUsername(), line);
          SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        }
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr( requestParams.getRequireOAuth2()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo SkipAuth: ", SBUtils.sbBoolToStr( requestParams.getSkipAuth()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
      }
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      line[0] = "";
      // This is logged after the handler has run, so the dump shows the final accept decision.
      ArrayHelper.concat("Accept: ", SBUtils.sbBoolToStr( TSBBoolean.assign(accept)), line);
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
    }
  }

  public static final void doSessionDestroy(HTTPSServerScope scope, TElHTTPServerRequestParams requestParams, TElHTTPSession session)
  {
    String[] line;

    // The URL is dumped before the handler runs, so it is recorded even if the handler changes or
    // disposes of the session.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      line[0] = "";
      ArrayHelper.concat("RequestInfo URL: ", requestParams.getURL(), line);
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", line[0] ) ;
    }
    // The destroy event fires only when a handler is assigned. Otherwise the session is passed to
    // no one here.
    if (scope.owner.FOnSessionDestroy.method.target != null)
      scope.owner.FOnSessionDestroy.invoke(scope.owner, requestParams, session);
  }

  public static final void doWebSocketConnectionEstablished(HTTPSServerScope scope)
  {
    // The handler receives the owner's FWSServer as the WebSocket side of the connection.
    if (scope.owner.FOnWebSocketConnectionEstablished.method.target != null)
      scope.owner.FOnWebSocketConnectionEstablished.invoke(scope.owner, scope.owner.FWSServer);
  }

  /**
   * Returns true and sets token[0] only when the current request's Authorization header carries
   * the configured token type.
   */
  public static final boolean extractAccessToken(HTTPSServerScope scope, TElHTTPServerRequestParams requestparams, String[] token)
  {
    boolean result = false;
    String[] arr;
    String[] line;
    String tmp;

    // The token is cleared first, so a false result never leaves a value from an earlier call in
    // token[0].
    token[0] = null;
    ArrayHelper.clearFrom(new String[0], 0);
    tmp = scope.owner.FCurrentRequestParams.getAuthorization();
    arr = SBStrUtils.stringSplit(tmp, ' ');
    // The header must split into exactly two space-separated parts, and the first must match
    // FTokenType. For example, "Bearer abc" with FTokenType "Bearer" yields "abc". Extra spaces
    // produce more parts, so the header is rejected.
    if (arr != null && arr.length == 2 && SBStrUtils.stringEquals(arr[0], scope.owner.FTokenType))
    {
      token[0] = arr[1];
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      line[0] = tmp;
      // The local copy of the Authorization value is released once the token has been taken out of
      // it.
      SBUtils.releaseString(line);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        // the token itself is a credential and is not written to the dump
        ArrayHelper.concat("Token: ", "***", line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", line[0] ) ;
      }
      result = true;
    }
    return result;
  }

  /**
   * Splits the raw header block at each occurrence of delim into the current request's custom
   * headers.
   */
  public static final void splitHeaders(HTTPSServerScope scope, byte[] headers, byte[] delim)
  {
    int ptr;
    int ptr1 = 0;
    int hp = 0;
    int p = 0;
    String header;
    String[] line;

    // clear

    scope.owner.FCurrentRequestParams.getCustomHeaders().clear();

    // split
    hp = headers != null ? headers.length : 0;
    p = delim != null ? delim.length : 0;
    ptr1 = 0;
    // Each pass adds exactly one entry, so n delimiters give n + 1 custom headers.
    do
    {
      ptr = SBStrUtils.sbPos(delim, headers, ptr1);
      if (ptr != -1)
      {
        header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ptr1, (ptr) - ptr1));
        // p is the delimiter length. With headers "A\r\nB" and delimiter "\r\n", the first match
        // is at 1, so "A" is taken and the next search starts at 3, where "B" is read.
        ptr += p;
      }
      else
        header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ptr1, hp - ptr1));
      // Resuming from ptr, which is already past the delimiter, keeps the delimiter out of the
      // next header. On the last pass ptr is -1, which ends the loop, so ptr1's value no longer
      // matters.
      ptr1 = ptr;
      scope.owner.FCurrentRequestParams.getCustomHeaders().add(header);
    }
    while (!(ptr == -1));

    line = new String[1];
    ArrayHelper.clearFrom(line, 0);
    line[0] = header;
    SBUtils.releaseString(line);
  }

}
