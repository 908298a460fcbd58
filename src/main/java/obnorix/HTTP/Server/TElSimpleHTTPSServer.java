/*
 * Exposes an HTTPS server built on the SSL server base. The methods that take a connection ID look
 * up that connection's session thread inside an FConnectionsAccess lock, forward the call to it,
 * and release the lock in a finally block. Request data can be narrowed by a request filter, set
 * for one connection or for the whole server, which internalFilterRequestElement applies to URL
 * query parameters, form-encoded bodies or multipart parts. The processGenericRequest methods run
 * a request without a socket through a temporary thread that is listed in the connection tables
 * only while it runs. Files come from a disk adapter whose base path is the document root.
 */
package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBLong;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.HTTP.TElHTTPMultipartReaderPart;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SSL.Server.TElSimpleSSLServer;

public class TElSimpleHTTPSServer extends TElSimpleSSLServer
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() { }
  /**
   * Event handlers are kept as holder objects that are created once. The setters copy a new
   * handler into these holders and the getters hand back copies, so the field objects themselves
   * are never replaced.
   */
  protected TSBSimpleHTTPSServerFileErrorEvent FOnFileError = new TSBSimpleHTTPSServerFileErrorEvent();
  protected TSBSimpleHTTPSServerRequestEvent FOnRequest = new TSBSimpleHTTPSServerRequestEvent();
  protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
  protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();
  protected TSBSimpleHTTPSWSBinaryDataEvent FOnWebSocketBinaryData = new TSBSimpleHTTPSWSBinaryDataEvent();
  protected TSBSimpleHTTPSWSTextDataEvent FOnWebSocketTextData = new TSBSimpleHTTPSWSTextDataEvent();
  protected TSBSimpleHTTPSWSPongEvent FOnWebSocketPong = new TSBSimpleHTTPSWSPongEvent();
  protected TSBSimpleHTTPSWSCloseConnectionEvent FOnWebSocketCloseConnection = new TSBSimpleHTTPSWSCloseConnectionEvent();
  protected TSBSimpleHTTPSWSOpenConnectionEvent FOnWebSocketOpenConnection = new TSBSimpleHTTPSWSOpenConnectionEvent();
  /**
   * Server-wide options follow. Most are plain values read and written through their getters and
   * setters. Units and effects of the numeric defaults are not set by this class.
   */
  protected boolean FSendForbiddenAuto = true;
  protected String FAuthRealm = "ObnoRix";
  protected boolean FCloseConnectionOnUnauthorizedData = true;
  protected String FTempDir = "";
  protected boolean FAllowKeepAlive = true;
  protected boolean FAuthBasic = false;
  protected boolean FAuthDigest = false;
  protected int FAuthDigestExpire = 20;
  protected boolean FUseChunkedTransfer = false;
  protected boolean FUseCompression = false;
  protected int FCompressionLevel = 6;
  protected boolean FAllowWebSockets = false;
  protected boolean FAllowCustomRequests = false;
  protected boolean FAllowOptionsResponseWithoutAuth = false;
  protected String FHomePage = "/index.html";
  protected TElHTTPSUsers FUsers;
  /**
   * Server-wide request filter, used when a connection has no filter of its own. When both are
   * empty, the request getters return the raw request unchanged.
   */
  protected String FRequestFilter = "";
  /**
   * The adapter's base path is the document root. Its path separators drive appendSlash, and
   * openFileStream opens files through it.
   */
  protected TElDiskFileSystemAdapter FDiskFSAdapter = new TElDiskFileSystemAdapter();
  
  /**
   * Returns path unchanged if it already ends with either of the adapter's two separators.
   * Otherwise the primary separator is appended, so "docs" becomes "docs" plus the primary
   * separator, and a path ending in the secondary separator keeps it.
   */
  public final String appendSlash(String path)
  {
    String result = path;
    if ((!SBStrUtils.stringEndsWith(path, new String(new char[] {FDiskFSAdapter.getPathSeparator()}))) && (!SBStrUtils.stringEndsWith(path, new String(new char[] {FDiskFSAdapter.getPathSeparator2()}))))
    {
      String[] stringpcounter = new String[1];
      ArrayHelper.initElement(stringpcounter, 0);
      stringpcounter[0] = "";
      ArrayHelper.concat(path, new String(new char[] {FDiskFSAdapter.getPathSeparator()}), stringpcounter);
      result = stringpcounter[0];
    }
    return result;
  }
  
  /**
   * String form of the filter. One TSBLong is passed as both start and size because only
   * stream-based multipart filtering writes them, and the caller discards them here.
   */
  public final byte [] filterRequestElement(TElSimpleHTTPSServerThread connection, String requestStringStr, String reqFilter)
  {
    TSBLong start;
    start = new TSBLong();
    return internalFilterRequestElement(connection, requestStringStr, null, reqFilter, start, start);
  }
  
  /**
   * Stream form of the filter. For a multipart part it may return an empty array and report the
   * part's position through start and size instead of copying it.
   */
  public final byte [] filterRequestElement(TElSimpleHTTPSServerThread connection, TElStream requestStream, String reqFilter, TSBLong start, TSBLong size)
  {
    return internalFilterRequestElement(connection, "", requestStream, reqFilter, start, size);
  }
  
  public void setHomePage(String value)
  {
    FHomePage = value;
  }
  
  public void setAuthRealm(String value)
  {
    FAuthRealm = value;
  }
  
  public final String getRequestFilter()
  {
    return getRequestFilter(-1);
  }
  
  /**
   * A non-negative ID reads that connection's own filter under the read lock. A negative ID, which
   * is what the no-argument overload passes, returns the server-wide filter without locking.
   */
  public final String getRequestFilter(long connectionID)
  {
    String result;
    if (connectionID >= 0)
    {
      FConnectionsAccess.waitToRead();
      try {
        result = getConnection(connectionID).getRequestFilter();
      }
      finally
      {
        FConnectionsAccess.done();
      }
    }
    else 
    {
      result = FRequestFilter;
    }
    return result;
  }
  
  /**
   * start and size are first reset to 0 and -1, which is what the caller sees when no filter
   * applies. The connection's filter takes precedence over the server-wide one.
   */
  public final TElStream getRequestStream(long connectionID, TSBLong start, TSBLong size)
  {
    TSBLong.assign(0L).fpcDeepCopy(start);
    TSBLong.assign(-1).fpcDeepCopy(size);
    byte [] filtered;
    FConnectionsAccess.waitToRead();
    try {
      TElSimpleHTTPSServerThread connection = getConnection(connectionID);
      TElStream stream = connection.getRequestStream();
      if ((SBStrUtils.stringIsEmpty(FRequestFilter)) && (SBStrUtils.stringIsEmpty(connection.getRequestFilter())))
        return stream;
      String rfilter;
      if (!SBStrUtils.stringIsEmpty(connection.getRequestFilter()))
        rfilter = connection.getRequestFilter();
      else 
        rfilter = FRequestFilter;
      filtered = filterRequestElement(connection, stream, rfilter, start, size);
      // An empty filter result means either nothing matched or a multipart part was located by
      // start and size. In both cases the original stream is returned and start and size are left
      // for the caller to interpret.
      if ((filtered == null) || (filtered.length == 0))
        return stream;
      else 
      {
        // A non-empty result replaces the connection's FContentStream contents, so any earlier
        // filtered content in that stream is lost. The stream returned is the connection's own
        // object, not a new one.
        connection.FContentStream.clear();
        connection.FContentStream.write(filtered, 0, (filtered != null) ? filtered.length : 0);
        return connection.FContentStream;
      }
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * Passes one TSBLong for both out parameters, so any position report from a multipart filter is
   * discarded.
   */
  public final TElStream getRequestStream(long connectionID)
  {
    TSBLong start;
    start = new TSBLong();
    return getRequestStream(connectionID, start, start);
  }
  
  /**
   * Returns the raw request string when no filter is set. Otherwise the filter's UTF-8 bytes are
   * turned back into a string.
   */
  public final String getRequestString(long connectionID)
  {
    FConnectionsAccess.waitToRead();
    try {
      TElSimpleHTTPSServerThread connection = getConnection(connectionID);
      String result = connection.getRequestString();
      if ((SBStrUtils.stringIsEmpty(FRequestFilter)) && (SBStrUtils.stringIsEmpty(connection.getRequestFilter())))
        return result;
      String rfilter;
      if (!SBStrUtils.stringIsEmpty(connection.getRequestFilter()))
        rfilter = connection.getRequestFilter();
      else 
        rfilter = FRequestFilter;
      return SBStrUtils.utf8ToStr(filterRequestElement(connection, result, rfilter));
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * By the time rfilter is chosen, at least one filter is non-empty because of the early return.
   * The request bytes are read as UTF-8 text before filtering, and the filtered bytes are returned
   * as they are.
   */
  public final byte [] getRequestBytes(long connectionID)
  {
    FConnectionsAccess.waitToRead();
    try {
      TElSimpleHTTPSServerThread connection = getConnection(connectionID);
      byte [] bts = connection.getRequestBytes();
      if ((SBStrUtils.stringIsEmpty(FRequestFilter)) && (SBStrUtils.stringIsEmpty(connection.getRequestFilter())))
        return bts;
      String rfilter = "";
      if (!SBStrUtils.stringIsEmpty(connection.getRequestFilter()))
        rfilter = connection.getRequestFilter();
      else if (!SBStrUtils.stringIsEmpty(FRequestFilter))
        rfilter = FRequestFilter;
      return filterRequestElement(connection, SBStrUtils.utf8ToStr(bts), rfilter);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setRequestFilter(String value)
  {
    setRequestFilter(-1, value);
  }
  
  /**
   * A negative ID sets the server-wide filter without locking. A non-negative ID sets the
   * connection's filter under the write lock; getConnection throws if that connection is unknown.
   */
  public final void setRequestFilter(long connectionID, String value)
  {
    if (connectionID >= 0)
    {
      FConnectionsAccess.waitToWrite();
      try {
        getConnection(connectionID).setRequestFilter(value);
      }
      finally
      {
        FConnectionsAccess.done();
      }
    }
    else 
      FRequestFilter = value;
  }
  
  public final String getRequestHeader(long connectionID, String name)
  {
    FConnectionsAccess.waitToRead();
    try {
      return getConnection(connectionID).getRequestHeader(name);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final String getRequestUsername(long connectionID)
  {
    FConnectionsAccess.waitToRead();
    try {
      return getConnection(connectionID).getUsername();
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setResponseBytes(long connectionID, byte [] responseBytes)
  {
    setResponseBytes(connectionID, responseBytes, "");
  }
  
  public final void setResponseBytes(long connectionID, byte [] responseBytes, String responseType)
  {
    setResponseBytes(connectionID, responseBytes, responseType, "");
  }
  
  /**
   * Each setResponse overload ends here or in a sibling that takes the full argument list. Shorter
   * overloads fill the missing type and range with empty strings.
   */
  public final void setResponseBytes(long connectionID, byte [] responseBytes, String responseType, String responseRange)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).setResponseBytes(responseBytes, responseType, responseRange);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * shouldFree is passed through to the connection, which decides what happens to responseStream
   * after use.
   */
  public final void setResponseStream(long connectionID, TElStream responseStream, boolean shouldFree, String responseType, String responseRange)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).setResponseStream(responseStream, shouldFree, responseType, responseRange);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setResponseStream(long connectionID, TElStream responseStream, boolean shouldFree)
  {
    setResponseStream(connectionID, responseStream, shouldFree, "");
  }
  
  public final void setResponseStream(long connectionID, TElStream responseStream, boolean shouldFree, String responseType)
  {
    setResponseStream(connectionID, responseStream, shouldFree, responseType, "");
  }
  
  public final String getResponseHeader(long connectionID, String name)
  {
    FConnectionsAccess.waitToRead();
    try {
      return getConnection(connectionID).getResponseHeader(name);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * Returns the connection's own result for setting the header.
   */
  public final boolean setResponseHeader(long connectionID, String name, String value)
  {
    FConnectionsAccess.waitToRead();
    try {
      return getConnection(connectionID).setResponseHeader(name, value);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setResponseFile(long connectionID, String fileName, String responseType)
  {
    setResponseFile(connectionID, fileName, responseType, "");
  }
  
  public final void setResponseFile(long connectionID, String fileName, String responseType, String responseRange)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).setResponseFile(fileName, responseType, responseRange);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setResponseFile(long connectionID, String fileName)
  {
    setResponseFile(connectionID, fileName, "");
  }
  
  public final void setResponseString(long connectionID, String responseText, String responseType, String responseRange)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).setResponseString(responseText, responseType, responseRange);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void setResponseString(long connectionID, String responseText)
  {
    setResponseString(connectionID, responseText, "");
  }
  
  public final void setResponseString(long connectionID, String responseText, String responseType)
  {
    setResponseString(connectionID, responseText, responseType, "");
  }
  
  public final void setResponseStatus(long connectionID, int statusCode)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).setResponseStatus(statusCode);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * WebSocket sends take the write lock, so they do not run alongside response changes made
   * through this class on any connection.
   */
  public final void sendWSText(long connectionID, String text)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).sendWSText(text);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void sendWSData(long connectionID, TElStream data)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).sendWSData(data);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void sendWSData(long connectionID, byte [] data)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).sendWSData(data);
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  public final void sendWSPing(long connectionID)
  {
    FConnectionsAccess.waitToWrite();
    try {
      getConnection(connectionID).sendWSPing();
    }
    finally
    {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * Runs a request with no network socket. A temporary session thread is set up with keep-alive
   * and SSL mode off, then added to FConnections and FConnectionsMap under the key
   * FCurrentConnectionId as text. The lock covers only these table changes, not the processing
   * itself.
   */
  public final void processGenericRequest(long connectionID, String verb, TElStream requestStream, TElStream responseStream)
  {
    TElSimpleHTTPSServerThread thread = null;
    thread = new TElSimpleHTTPSServerThread();
    try {
      thread.setOwner(this);
      thread.setup();
      thread.getHTTPSServer().setAllowKeepAlive(false);
      thread.getHTTPSServer().setSSLMode(false);
      FConnectionsAccess.waitToWrite();
      try {
        FConnections.add_2(thread);
        FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), thread);
      }
      finally
      {
        FConnectionsAccess.done();
      }
      thread.processGenericRequest(connectionID, verb, requestStream, responseStream);
    }
    finally
    {
      {
        FConnectionsAccess.waitToWrite();
        try {
          FConnections.remove(thread);
          FConnectionsMap.remove(SBStrUtils.intToStr(FCurrentConnectionId));
        }
        finally
        {
          FConnectionsAccess.done();
        }
        Object[] threadRef = {thread};
        SBUtils.freeAndNil(threadRef);
        thread = null;
      }
    }
  }
  
  /**
   * Byte-array form of the generic request. It has the same temporary-thread lifecycle as the
   * stream form and returns whatever the thread produced, which stays null if processing throws.
   */
  public final byte [] processGenericRequest(long connectionID, byte [] data)
  {
    byte [] result = null;
    TElSimpleHTTPSServerThread thread = null;
    thread = new TElSimpleHTTPSServerThread();
    try {
      thread.setOwner(this);
      thread.setup();
      thread.getHTTPSServer().setAllowKeepAlive(false);
      thread.getHTTPSServer().setSSLMode(false);
      FConnectionsAccess.waitToWrite();
      try {
        FConnections.add_2(thread);
        FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), thread);
      }
      finally
      {
        FConnectionsAccess.done();
      }
      result = thread.processGenericRequest(connectionID, data);
    }
    finally
    {
      {
        FConnectionsAccess.waitToWrite();
        try {
          FConnections.remove(thread);
          FConnectionsMap.remove(SBStrUtils.intToStr(FCurrentConnectionId));
        }
        finally
        {
          FConnectionsAccess.done();
        }
        Object[] threadRef = {thread};
        SBUtils.freeAndNil(threadRef);
        thread = null;
      }
    }
    return result;
  }
  
  /**
   * Chooses the source text first. A non-empty stream or request string is used as given;
   * otherwise the query part of the request URL is used and treated as URL-encoded. The text is
   * then split by content type: multipart with a parts[...] filter, URL-encoded parameters, or raw
   * text.
   */
  public final byte [] internalFilterRequestElement(TElSimpleHTTPSServerThread connection, String requestStringStr, TElStream requestStream, String reqFilter, TSBLong start, TSBLong size)
  {
    byte [] result;
    String index;
    TElStringList MStringList;
    boolean useStream;
    boolean isUrlEncoded;
    boolean isMultipart;
    byte [] bt;
    String querystr;
    TElHTTPMultipartReaderList parts;
    TElHTTPMultipartReaderPart part;
    
    // Content-type checks are case-insensitive prefix matches, so "Multipart/Form-Data;
    // boundary=x" still counts as multipart.
    result = new byte[0];
    useStream = (requestStream != null);
    isUrlEncoded = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(connection.getRequest().getContentType()), "application/x-www-form-urlencoded");
    isMultipart = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(connection.getRequest().getContentType()), "multipart/form-data");
    index = "";
    // without a request body the parameters are taken from the query part of the URL
    if ((!useStream || requestStream.getSize() != 0L) && (useStream || ((requestStringStr != null) && (requestStringStr.length() != 0))))
      querystr = requestStringStr;
    else 
    {
      String url = connection.getRequest().getURL();
      String[] scheme = new String[1];
      ArrayHelper.initElement(scheme, 0);
      scheme[0] = "";
      String[] host = new String[1];
      ArrayHelper.initElement(host, 0);
      host[0] = "";
      String[] usernamepart = new String[1];
      ArrayHelper.initElement(usernamepart, 0);
      usernamepart[0] = "";
      String[] passwordpart = new String[1];
      ArrayHelper.initElement(passwordpart, 0);
      passwordpart[0] = "";
      short[] portpart = {(short) 0};
      String[] urlpath = new String[1];
      ArrayHelper.initElement(urlpath, 0);
      urlpath[0] = "";
      String[] fragment = new String[1];
      ArrayHelper.initElement(fragment, 0);
      fragment[0] = "";
      String[] querystring = new String[1];
      ArrayHelper.initElement(querystring, 0);
      querystring[0] = "";
      SBStrUtils.parseURL(url, true, scheme, host, usernamepart, passwordpart, portpart, urlpath, fragment, querystring);
      querystr = querystring[0];
      isUrlEncoded = true;
    }
    // Multipart bodies skip URL decoding because their parts are parsed from the connection's
    // request stream further down.
    if (!isMultipart)
    {
      // In stream mode with no query text, the whole stream is read from position 0 into a buffer
      // of the stream's size and treated as UTF-8. The size is cast to int, so it must fit into an
      // int array length.
      if (useStream && ((querystr == null) || (querystr.length() == 0)))
      {
        requestStream.setPosition(0L);
        byte [] content = (byte[]) ArrayHelper.copyArray(result, new byte[(int) requestStream.getSize()], false, true);
        requestStream.read(content, 0, (content != null) ? content.length : 0);
        querystr = SBStrUtils.utf8ToStr(content);
      }
      // urlDecode is given isUrlEncoded, so form-encoded and URL-derived text is decoded
      // differently from other bodies.
      querystr = SBEncoding.urlDecode(querystr, isUrlEncoded);
    }
    if (!isUrlEncoded)
    {
      // Only filters that start with "parts[" or "Parts[" select a multipart part. Other filters
      // on a multipart body fall through and return querystr as UTF-8.
      if (isMultipart && ((SBStrUtils.stringStartsWith(reqFilter, "parts[")) || (SBStrUtils.stringStartsWith(reqFilter, "Parts["))))
      {
        // Parts are always parsed from the connection's own request stream, not from
        // requestStream. Its position is rewound first so parsing starts at the beginning.
        TElStream stream = connection.getRequestStream();
        stream.setPosition(0L);
        parts = connection.getHTTPSServer().parseMultipartFormData(connection.getRequest().getContentType(), stream, false);
        try {
          try {
            // A numeric index must lie in 0 to count-1. For example, "parts[1]" with three parts
            // selects the second one, while "parts[3]" throws and falls into the name lookup
            // below.
            index = SBHTTPSServer.extractFilterIndex(reqFilter, "Wrong request filter string format");
            int partindex = SBStrUtils.strToInt(index);
            if ((partindex < 0) || (parts.getCount() <= partindex))
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            part = parts.getValuesByIndex(partindex);
          }
          catch (java.lang.Throwable e)
          {
            // not a valid numeric index: look the part up by its quoted name or file name
            if (!SBStrUtils.stringStartsWith(index, "'") || !SBStrUtils.stringEndsWith(index, "'"))
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            String partname = SBStrUtils.stringSubstring(index, 2, ((index == null) ? 0 : index.length()) - 2);
            part = parts.getValuesByName(partname);
            if (part == null)
              part = parts.getValuesByFileName(partname);
          }
          if (part == null)
            throw new EElSimpleHTTPSServerError("Wrong request filter string format");
          // In string mode the part's content is cloned into the result. In stream mode only its
          // start position and size are reported, and an empty array is returned, which
          // getRequestStream treats as "return the original stream".
          if (!useStream)
            result = SBBufferUtils.cloneArray(part.getContent());
          else 
          {
            TSBLong.assign(part.getContentStartPos()).fpcDeepCopy(start);
            TSBLong.assign(part.getContentSize()).fpcDeepCopy(size);
            result = SBUtils.emptyArray();
          }
        }
        finally
        {
          // The parsed part list is freed on every path. A part taken from it is used only inside
          // this try, before that happens.
          Object[] partsRef = {parts};
          SBUtils.freeAndNil(partsRef);
        }
        return result;
      }
      // Non-form, non-multipart bodies and multipart bodies without a parts filter return the text
      // after the steps above, encoded as UTF-8.
      bt = SBStrUtils.strToUTF8(querystr);
    }
    else 
    {
      MStringList = new TElStringList();
      try {
        // The decoded query is parsed into a string list. The filter "params" (any case) returns
        // the list's whole text, "params[...]" selects one entry, and any other filter leaves
        // querystr as the decoded query.
        TElHTTPUtils.parseHTTPParameters(querystr, MStringList);
        if (!SBStrUtils.stringEqualsIgnoreCase(reqFilter, "params"))
        {
          if ((SBStrUtils.stringStartsWith(reqFilter, "params[")) || (SBStrUtils.stringStartsWith(reqFilter, "Params[")))
          {
            try {
              index = SBHTTPSServer.extractFilterIndex(reqFilter, "Wrong request filter string format");
              int partindex = SBStrUtils.strToInt(index);
              // A numeric index picks the entry at that position in the list. For "x=1&y=2",
              // "params[1]" picks the second parsed entry, and a negative or too-large index
              // throws and falls into the quoted-name lookup.
              if ((partindex < 0) || (MStringList.getCount() <= partindex))
                throw new EElSimpleHTTPSServerError("Wrong request filter string format");
              querystr = MStringList.getString(partindex);
            }
            catch (java.lang.Throwable e)
            {
              // not a valid numeric index: look the parameter up by its quoted name
              if (!SBStrUtils.stringStartsWith(index, "'") || !SBStrUtils.stringEndsWith(index, "'"))
                throw new EElSimpleHTTPSServerError("Wrong request filter string format");
              querystr = MStringList.value(SBStrUtils.stringSubstring(index, 2, ((index == null) ? 0 : index.length()) - 2));
            }
          }
        }
        else 
          querystr = MStringList.getText();
        bt = SBStrUtils.strToUTF8(querystr);
      }
      finally
      {
        // The temporary list is freed even when a format error escapes from the catch block.
        Object[] listRef = {MStringList};
        SBUtils.freeAndNil(listRef);
      }
    }
    return bt;
  }
  
  /**
   * Opens fileName through the disk adapter with mode 1 and write sharing denied. On a non-zero
   * result the stream is freed and FOnFileError is fired only if a handler is set; with no
   * handler, the stream is returned as the adapter left it.
   */
  public final TElStream openFileStream(long connectionID, String fileName)
  {
    TElVFSOutputFileStream VFSStream = new TElVFSOutputFileStream();
    int disk_adapter_result = FDiskFSAdapter.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, VFSStream);
    TElStream stream = VFSStream.Stream;
    if ((disk_adapter_result != 0) && (FOnFileError.method.method != null))
    {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
        stream = (TElStream) streamRef[0];
        FOnFileError.invoke(this, connectionID, fileName, disk_adapter_result);
    }
    return stream;
  }
  
  public TElHTTPSUsers getUsers()
  {
    return FUsers;
  }
  
  /**
   * The users object receives the realm as it is at construction. Later calls to setAuthRealm
   * change only FAuthRealm here and do not touch FUsers.
   */
  public TElSimpleHTTPSServer()
  {
    super();
    FUsers = new TElHTTPSUsers(this);
    FUsers.setAuthRealm(FAuthRealm);
  }
  
  @Override
  public void Destroy()
  {
    Object[] usersRef = {FUsers};
    SBUtils.freeAndNil(usersRef);
    FUsers = (TElHTTPSUsers) usersRef[0];
    Object[] adapterRef = {FDiskFSAdapter};
    SBUtils.freeAndNil(adapterRef);
    FDiskFSAdapter = (TElDiskFileSystemAdapter) adapterRef[0];
    String[] stringpcounter = new String[1];
    ArrayHelper.initElement(stringpcounter, 0);
    stringpcounter[0] = FTempDir;
    SBUtils.releaseString(stringpcounter);
    FTempDir = stringpcounter[0];
    String[] stringpcounter2 = new String[1];
    ArrayHelper.initElement(stringpcounter2, 0);
    stringpcounter2[0] = FAuthRealm;
    SBUtils.releaseString(stringpcounter2);
    FAuthRealm = stringpcounter2[0];
    String[] stringpcounter3 = new String[1];
    ArrayHelper.initElement(stringpcounter3, 0);
    stringpcounter3[0] = FHomePage;
    SBUtils.releaseString(stringpcounter3);
    FHomePage = stringpcounter3[0];
    String[] stringpcounter4 = new String[1];
    ArrayHelper.initElement(stringpcounter4, 0);
    stringpcounter4[0] = FRequestFilter;
    SBUtils.releaseString(stringpcounter4);
    FRequestFilter = stringpcounter4[0];
    super.Destroy();
  }
  
  @Override
  public TElTCPServerClientThread createSessionThread()
  {
    // Every session thread the base server creates for a client is a TElSimpleHTTPSServerThread,
    // which getConnection relies on when it casts.
    return new TElSimpleHTTPSServerThread();
  }
  
  /**
   * Returns a copy of the stored handler, so changing the returned object does not change the
   * server's handler.
   */
  public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt()
  {
    TSBSimpleHTTPSServerAuthAttemptEvent result;
    result = new TSBSimpleHTTPSServerAuthAttemptEvent();
    FOnAuthAttempt.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent value)
  {
    value.fpcDeepCopy(FOnAuthAttempt);
  }
  
  public TSBSimpleHTTPSServerFileErrorEvent getOnFileError()
  {
    TSBSimpleHTTPSServerFileErrorEvent result;
    result = new TSBSimpleHTTPSServerFileErrorEvent();
    FOnFileError.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnFileError(TSBSimpleHTTPSServerFileErrorEvent value)
  {
    value.fpcDeepCopy(FOnFileError);
  }
  
  public TSBSimpleHTTPSServerRequestEvent getOnRequest()
  {
    TSBSimpleHTTPSServerRequestEvent result;
    result = new TSBSimpleHTTPSServerRequestEvent();
    FOnRequest.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnRequest(TSBSimpleHTTPSServerRequestEvent value)
  {
    value.fpcDeepCopy(FOnRequest);
  }
  
  public TSBSimpleHTTPSServerPreparedHeadersEvent getOnPreparedHeaders()
  {
    TSBSimpleHTTPSServerPreparedHeadersEvent result;
    result = new TSBSimpleHTTPSServerPreparedHeadersEvent();
    FOnPreparedHeaders.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnPreparedHeaders(TSBSimpleHTTPSServerPreparedHeadersEvent value)
  {
    value.fpcDeepCopy(FOnPreparedHeaders);
  }
  
  public TSBSimpleHTTPSWSBinaryDataEvent getOnWebSocketBinaryData()
  {
    TSBSimpleHTTPSWSBinaryDataEvent result;
    result = new TSBSimpleHTTPSWSBinaryDataEvent();
    FOnWebSocketBinaryData.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnWebSocketBinaryData(TSBSimpleHTTPSWSBinaryDataEvent value)
  {
    value.fpcDeepCopy(FOnWebSocketBinaryData);
  }
  
  public TSBSimpleHTTPSWSTextDataEvent getOnWebSocketTextData()
  {
    TSBSimpleHTTPSWSTextDataEvent result;
    result = new TSBSimpleHTTPSWSTextDataEvent();
    FOnWebSocketTextData.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnWebSocketTextData(TSBSimpleHTTPSWSTextDataEvent value)
  {
    value.fpcDeepCopy(FOnWebSocketTextData);
  }
  
  public TSBSimpleHTTPSWSPongEvent getOnWebSocketPong()
  {
    TSBSimpleHTTPSWSPongEvent result;
    result = new TSBSimpleHTTPSWSPongEvent();
    FOnWebSocketPong.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnWebSocketPong(TSBSimpleHTTPSWSPongEvent value)
  {
    value.fpcDeepCopy(FOnWebSocketPong);
  }
  
  public TSBSimpleHTTPSWSCloseConnectionEvent getOnWebSocketCloseConnection()
  {
    TSBSimpleHTTPSWSCloseConnectionEvent result;
    result = new TSBSimpleHTTPSWSCloseConnectionEvent();
    FOnWebSocketCloseConnection.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnWebSocketCloseConnection(TSBSimpleHTTPSWSCloseConnectionEvent value)
  {
    value.fpcDeepCopy(FOnWebSocketCloseConnection);
  }
  
  public TSBSimpleHTTPSWSOpenConnectionEvent getOnWebSocketOpenConnection()
  {
    TSBSimpleHTTPSWSOpenConnectionEvent result;
    result = new TSBSimpleHTTPSWSOpenConnectionEvent();
    FOnWebSocketOpenConnection.fpcDeepCopy(result);
    return result;
  }
  
  public void setOnWebSocketOpenConnection(TSBSimpleHTTPSWSOpenConnectionEvent value)
  {
    value.fpcDeepCopy(FOnWebSocketOpenConnection);
  }
  
  public boolean getSendForbiddenAuto()
  {
    return FSendForbiddenAuto;
  }
  
  public void setSendForbiddenAuto(boolean value)
  {
    FSendForbiddenAuto = value;
  }
  
  public String getAuthRealm()
  {
    return FAuthRealm;
  }
  
  public boolean getCloseConnectionOnUnauthorizedData()
  {
    return FCloseConnectionOnUnauthorizedData;
  }
  
  public void setCloseConnectionOnUnauthorizedData(boolean value)
  {
    FCloseConnectionOnUnauthorizedData = value;
  }
  
  public String getTempDir()
  {
    return FTempDir;
  }
  
  public void setTempDir(String value)
  {
    FTempDir = value;
  }
  
  public boolean getAllowKeepAlive()
  {
    return FAllowKeepAlive;
  }
  
  public void setAllowKeepAlive(boolean value)
  {
    FAllowKeepAlive = value;
  }
  
  public boolean getAuthBasic()
  {
    return FAuthBasic;
  }
  
  public void setAuthBasic(boolean value)
  {
    FAuthBasic = value;
  }
  
  public boolean getAuthDigest()
  {
    return FAuthDigest;
  }
  
  public void setAuthDigest(boolean value)
  {
    FAuthDigest = value;
  }
  
  public int getAuthDigestExpire()
  {
    return FAuthDigestExpire;
  }
  
  public void setAuthDigestExpire(int value)
  {
    FAuthDigestExpire = value;
  }
  
  public String getHomePage()
  {
    return FHomePage;
  }
  
  public boolean getUseChunkedTransfer()
  {
    return FUseChunkedTransfer;
  }
  
  public void setUseChunkedTransfer(boolean value)
  {
    FUseChunkedTransfer = value;
  }
  
  public boolean getUseCompression()
  {
    return FUseCompression;
  }
  
  public void setUseCompression(boolean value)
  {
    FUseCompression = value;
  }
  
  public int getCompressionLevel()
  {
    return FCompressionLevel;
  }
  
  public void setCompressionLevel(int value)
  {
    FCompressionLevel = value;
  }
  
  public boolean getAllowWebSockets()
  {
    return FAllowWebSockets;
  }
  
  public void setAllowWebSockets(boolean value)
  {
    FAllowWebSockets = value;
  }
  
  public boolean getAllowCustomRequests()
  {
    return FAllowCustomRequests;
  }
  
  public void setAllowCustomRequests(boolean value)
  {
    FAllowCustomRequests = value;
  }
  
  public boolean getAllowOptionsResponseWithoutAuth()
  {
    return FAllowOptionsResponseWithoutAuth;
  }
  
  public void setAllowOptionsResponseWithoutAuth(boolean value)
  {
    FAllowOptionsResponseWithoutAuth = value;
  }
  
  public final String getDocumentRoot()
  {
    return FDiskFSAdapter.getBasePath();
  }
  
  public final void setDocumentRoot(String value)
  {
    FDiskFSAdapter.setBasePath(value);
  }
  
  /**
   * Looks the thread up without taking a lock, so callers wrap it in FConnectionsAccess. The long
   * ID is cast to int, and an unknown ID throws EElSimpleHTTPSServerError instead of returning
   * null.
   */
  public final TElSimpleHTTPSServerThread getConnection(long connectionID)
  {
    TElSimpleHTTPSServerThread result;
    result = (TElSimpleHTTPSServerThread)getClientThreadByIDNoLock((int) connectionID);
    if (result == null)
      throw new EElSimpleHTTPSServerError((String)("Wrong HTTP(S) connection ID"));
    return result;
  }
}
