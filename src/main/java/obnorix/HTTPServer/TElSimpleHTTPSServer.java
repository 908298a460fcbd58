/*
 * Provides an HTTP(S) server on top of the SSL server base. It keeps server-wide settings, event
 * handlers and a request filter, and offers per-connection calls keyed by a numeric connection ID.
 * Each accepted session runs as a TElSimpleHTTPSServerThread built by createSessionThread. The
 * public request and response methods hold FConnectionsAccess, find that thread with getConnection
 * and delegate to it. Request bodies can be narrowed by a filter such as params[2], params['name']
 * or parts[0], with a connection's own filter taking precedence over the server-wide one.
 */
package obnorix.HTTPServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPMultipartReaderPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLServer.TElSimpleSSLServer;

public class TElSimpleHTTPSServer extends TElSimpleSSLServer {
  /**
   * The event holders are created once in the constructor and never replaced. Setters copy the
   * given handler into them with fpcDeepCopy, and getters hand back a new holder filled the same
   * way.
   */
  protected TSBSimpleHTTPSServerFileErrorEvent FOnFileError;
  protected TSBSimpleHTTPSServerRequestEvent FOnRequest;
  protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt;
  protected TSBSimpleHTTPSWSBinaryDataEvent FOnWebSocketBinaryData;
  protected TSBSimpleHTTPSWSTextDataEvent FOnWebSocketTextData;
  protected TSBSimpleHTTPSWSPongEvent FOnWebSocketPong;
  protected TSBSimpleHTTPSWSCloseConnectionEvent FOnWebSocketCloseConnection;
  protected boolean FSendForbiddenAuto;
  /**
   * Owned by this server: created in the constructor and freed in Destroy.
   */
  protected TElHTTPSUsers FUsers;
  protected String FAuthRealm;
  protected boolean FCloseConnectionOnUnauthorizedData;
  protected String FTempDir;
  protected boolean FAllowKeepAlive;
  protected boolean FAuthBasic;
  protected boolean FAuthDigest;
  protected int FAuthDigestExpire;
  protected boolean FUseChunkedTransfer;
  protected boolean FUseCompression;
  protected int FCompressionLevel;
  protected boolean FAllowWebSockets;
  protected boolean FAllowCustomRequests;
  protected boolean FAllowOptionsResponseWithoutAuth;
  protected String FHomePage;
  /**
   * Server-wide request filter, used only while it is non-empty and the connection has no filter
   * of its own. getRequestBytes and getRequestString let a connection's filter take precedence.
   */
  protected String FRequestFilter;
  /**
   * Holds the document root as its base path. It also supplies the path separators used by
   * appendSlash and the file streams opened by openFileStream. Owned and freed in Destroy.
   */
  protected TElDiskFileSystemAdapter FDiskFSAdapter;

	static {
		// Runs the helper once when the class loads; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}

  public static void fpc_init_typed_consts_helper() {
	}
	
  public TElSimpleHTTPSServer() {
    FOnFileError = new TSBSimpleHTTPSServerFileErrorEvent();
    FOnRequest = new TSBSimpleHTTPSServerRequestEvent();
    FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
    FOnWebSocketBinaryData = new TSBSimpleHTTPSWSBinaryDataEvent();
    FOnWebSocketTextData = new TSBSimpleHTTPSWSTextDataEvent();
    FOnWebSocketPong = new TSBSimpleHTTPSWSPongEvent();
    FOnWebSocketCloseConnection = new TSBSimpleHTTPSWSCloseConnectionEvent();
    FSendForbiddenAuto = true;
    FAuthRealm = "ObnoRix";
    FCloseConnectionOnUnauthorizedData = true;
    FTempDir = "";
    FAllowKeepAlive = true;
    FAuthBasic = false;
    FAuthDigest = false;
    FAuthDigestExpire = 20;
    FUseChunkedTransfer = false;
    FUseCompression = false;
    FCompressionLevel = 6;
    FAllowWebSockets = false;
    FAllowCustomRequests = false;
    FAllowOptionsResponseWithoutAuth = false;
    FHomePage = "/index.html";
    FRequestFilter = "";
    FDiskFSAdapter = new TElDiskFileSystemAdapter();
    // The users list gets a back-reference to this server and the realm value current at
    // construction; setAuthRealm later assigns only FAuthRealm.
    FUsers = new TElHTTPSUsers(this);
    FUsers.setAuthRealm(FAuthRealm);
  }
  
  @Override
  public void Destroy() {		
    // freeAndNil takes a one-element array so it can clear the reference, and the cleared element
    // is then read back into the field. The same wrap, call and unwrap pattern repeats for each
    // field below, including the strings passed to releaseString.
    Object[] users = {FUsers};
    SBUtils.freeAndNil(users);
    FUsers = (TElHTTPSUsers) users[0];
    Object[] adapter = {FDiskFSAdapter};
    SBUtils.freeAndNil(adapter);
    FDiskFSAdapter = (TElDiskFileSystemAdapter) adapter[0];
    String[] tempDir = new String[1];
    ArrayHelper.initStrings(tempDir, 0);
    tempDir[0] = FTempDir;
    SBUtils.releaseString(tempDir);
    FTempDir = tempDir[0];
    String[] authRealm = new String[1];
    ArrayHelper.initStrings(authRealm, 0);
    authRealm[0] = FAuthRealm;
    SBUtils.releaseString(authRealm);
    FAuthRealm = authRealm[0];
    String[] homePage = new String[1];
    ArrayHelper.initStrings(homePage, 0);
    homePage[0] = FHomePage;
    SBUtils.releaseString(homePage);
    FHomePage = homePage[0];
    String[] requestFilter = new String[1];
    ArrayHelper.initStrings(requestFilter, 0);
    requestFilter[0] = FRequestFilter;
    SBUtils.releaseString(requestFilter);
    FRequestFilter = requestFilter[0];
    // The base class is torn down last, after the owned users list and file-system adapter have
    // been released.
    super.Destroy();
  }
  
  public final String appendSlash(String s) {
    String result;
    result = s;
    // If s already ends with either separator it is returned unchanged, so a trailing separator is
    // never doubled.
    if ((SBStrUtils.stringEndsWith(s, ArrayHelper.charToString(FDiskFSAdapter.getPathSeparator()))) || 
      (SBStrUtils.stringEndsWith(s, ArrayHelper.charToString(FDiskFSAdapter.getPathSeparator2())))) {
      return result;
    }
    
    String[] path = new String[1];
    ArrayHelper.initStrings(path, 0);
    path[0] = "";
    // Otherwise the primary separator is appended. For example, with "/" as the primary separator,
    // "docs" becomes "docs/".
    ArrayHelper.concat(path, s, ArrayHelper.charToString(FDiskFSAdapter.getPathSeparator()));
    result = path[0];
  
  return result;
  }
  
  // Returns the text between '[' and ']' of a filter such as "params[2]"
  public static final String extractFilterIndex(RequestFilterVars vars, String s) {
    int startpos;
    int fnlen;
  
    // fnlen is the distance from '[' to ']', so a value below 1 means ']' does not come after '['.
    // For "params[2]" the brackets are two positions apart, and the one character between them,
    // "2", is returned. "params[]" passes the check and yields zero characters.
    startpos = SBStrUtils.stringIndexOf(s, (char)91);
    fnlen = SBStrUtils.stringIndexOf(s, (char)93)-startpos;
    if (fnlen < 1) {
      throw new EElSimpleHTTPSServerError("Wrong request filter string format");
    }
    return SBStrUtils.stringSubstring(s, startpos + 1, fnlen - 1);
  }
  
  public final TElSimpleHTTPSServerThread getConnection(long ID) {
    TElSimpleHTTPSServerThread result;
  
    // Uses the no-lock lookup, so callers are expected to hold FConnectionsAccess, as each caller
    // in this class does. The cast relies on createSessionThread producing a
    // TElSimpleHTTPSServerThread for every session. An unknown ID raises an error instead of
    // returning null.
    result = (TElSimpleHTTPSServerThread)getClientThreadByIDNoLock((int)ID);
    if (result == null) {
      throw new EElSimpleHTTPSServerError("Wrong HTTP(S) connection ID");
    }
  
  
  return result;
  }
  
  @Override
  public TElTCPServerClientThread createSessionThread() {
    TElTCPServerClientThread result;
  
    // Factory called for each session; getConnection casts the stored thread back to this type.
    result = new TElSimpleHTTPSServerThread();
  
  return result;
  }
  
  public boolean getAllowCustomRequests() {
    boolean result;
  
    result = FAllowCustomRequests;
  
  return result;
  }
  
  public boolean getAllowKeepAlive() {
    boolean result;
  
    result = FAllowKeepAlive;
  
  return result;
  }
  
  public boolean getAllowOptionsResponseWithoutAuth() {
    boolean result;
  
    result = FAllowOptionsResponseWithoutAuth;
  
  return result;
  }
  
  public boolean getAllowWebSockets() {
    boolean result;
  
    result = FAllowWebSockets;
  
  return result;
  }
  
  /**
   * Narrows a request to the element selected by filter and returns it as bytes; getRequestBytes
   * and getRequestString call it while holding read access.
   */
  public final byte[] filterRequestElement(TElSimpleHTTPSServerThread connection, String request, String filter) {
    byte[] result;
    RequestFilterVars vars = new RequestFilterVars();
  
    boolean processForm, processFormData;
    // The content type selects the mode. URL-encoded forms are split into parameters, multipart
    // bodies can be split into parts, and any other body is returned whole.
    processForm = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(connection.getRequest().getContentType()), "application/x-www-form-urlencoded");
    processFormData = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(connection.getRequest().getContentType()), "multipart/form-data");
    String idx = "";
    String str;
    // An empty request falls back to the query string of the request URL, and processForm is
    // forced on so that query is treated as form parameters.
    if ((request == null ? 0 : request.length()) != 0) str = request;
    else {
      String url = connection.getRequest().getURL();
      String[] protocol = new String[1];
      ArrayHelper.initStrings(protocol, 0);
      protocol[0] = "";
      String[] user = new String[1];
      ArrayHelper.initStrings(user, 0);
      user[0] = "";
      String[] password = new String[1];
      ArrayHelper.initStrings(password, 0);
      password[0] = "";
      String[] host = new String[1];
      ArrayHelper.initStrings(host, 0);
      host[0] = "";
      short[] port = {(short) 0};
      String[] path = new String[1];
      ArrayHelper.initStrings(path, 0);
      path[0] = "";
      String[] anchor = new String[1];
      ArrayHelper.initStrings(anchor, 0);
      anchor[0] = "";
      String[] query = new String[1];
      ArrayHelper.initStrings(query, 0);
      query[0] = "";
      SBStrUtils.parseURL(url, true, protocol, user, password, host, port, path, anchor, query);
      str = query[0];
      processForm = true;
    }
  
    // Multipart bodies are not URL-decoded, because their parts are read from the request stream
    // rather than from str.
    if (!processFormData) str = SBEncoding.urlDecode(str, processForm);
  
    if (!processForm) {
      // Only a parts[...] filter splits a multipart body; any other filter in this branch returns
      // str as UTF-8 without applying the filter.
      if (processFormData && (SBStrUtils.stringStartsWith(filter, "parts[") || SBStrUtils.stringStartsWith(filter, "Parts["))) {
        // Parsing reads the connection's request stream, and the resulting list is freed in the
        // finally block whether or not a part is found.
        TElHTTPMultipartReaderList boundaries = connection.getHTTPSServer().parseMultipartFormData(connection.getRequest().getContentType(),
              connection.getRequestStream(), false);
        try {
          TElHTTPMultipartReaderPart part;
          try {
            // idx is assigned before strToInt so the catch block can still inspect it. If
            // extractFilterIndex itself throws, idx stays empty and the catch raises the format
            // error.
            idx = extractFilterIndex(vars, filter);
            int index = SBStrUtils.strToInt(idx);
            // An out-of-range index is caught by the same handler, so an unquoted idx such as "5"
            // with three parts ends in the format error.
            if ((index < 0) || (boundaries.getCount()<=index)) {
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            }
      
            part = boundaries.getValuesByIndex(index);
          } catch (Throwable e) {
            // Not a numeric index: look the part up by its quoted name
            if (!(SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'"))) {
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            }
            // Strips the enclosing quotes from idx, so parts['avatar'] looks up avatar.
            String name = SBStrUtils.stringSubstring(idx, 2, (idx == null ? 0 : idx.length())-2);
      
            // A part is matched first by its form field name and, failing that, by its file name.
            part = boundaries.getValuesByName(name);
            if (part==null) {
              part = boundaries.getValuesByFileName(name);
            }
          }
          // A name that matches neither a field nor a file name ends in the format error, not an
          // empty result.
          if(part != null)
            result = SBUtils.cloneArray(part.getContent());
          else
            throw new EElSimpleHTTPSServerError("Wrong request filter string format");
        } finally {
          Object[] os = {boundaries};
          SBUtils.freeAndNil(os);
        }
        return result;
      }
      // Requests that are neither forms nor parts-filtered multipart bodies return the text,
      // URL-decoded unless multipart, as UTF-8.
      result = SBStrUtils.strToUTF8(str);
    }
    else {
      TElStringList prm = new TElStringList();
      try {
        // str is split into a name/value list; a filter other than params or params[...] leaves
        // str as the decoded text.
        TElHTTPUtils.parseHTTPParameters(str, prm);
        // params in any letter case returns every parameter, using the list's text form.
        if (SBStrUtils.stringEqualsIgnoreCase(filter, "params")) {
          str = prm.getText();
        }
        else if (SBStrUtils.stringStartsWith(filter, "params[")|| SBStrUtils.stringStartsWith(filter, "Params[")) {
          try {
            // As in the parts branch, a non-numeric or out-of-range index falls to the catch,
            // which accepts only a quoted name; params[0] gives the list's first entry.
            idx = extractFilterIndex(vars, filter);
            int index = SBStrUtils.strToInt(idx);
            if ((index < 0) || (prm.getCount()<=index)) {
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            }
      
            str = prm.getString(index);
          } catch (Throwable e) {
            // Not a numeric index: look the parameter up by its quoted name
            if (!(SBStrUtils.stringStartsWith(idx, "'") && SBStrUtils.stringEndsWith(idx, "'"))) {
              throw new EElSimpleHTTPSServerError("Wrong request filter string format");
            }
      
            // A quoted name returns the value stored for that name, so params['id'] returns the
            // value of id.
            str = prm.value(SBStrUtils.stringSubstring(idx, 2, (idx == null ? 0 : idx.length())-2));
          }
        }
        result = SBStrUtils.strToUTF8(str);
      } finally {
        // The parameter list is freed even when an index or name lookup throws.
        Object[] os = {prm};
        SBUtils.freeAndNil(os);
      }
    }
    return result;
  }
  
  public boolean getAuthBasic() {
    boolean result;
  
    result = FAuthBasic;
  
  return result;
  }
  
  public boolean getAuthDigest() {
    boolean result;
  
    result = FAuthDigest;
  
  return result;
  }
  
  public int getAuthDigestExpire() {
    int result;
  
    result = FAuthDigestExpire;
  
  return result;
  }
  
  public String getAuthRealm() {
    String result;
  
    result = FAuthRealm;
  
  return result;
  }
  
  public boolean getCloseConnectionOnUnauthorizedData() {
    boolean result;
  
    result = FCloseConnectionOnUnauthorizedData;
  
  return result;
  }
  
  public int getCompressionLevel() {
    int result;
  
    result = FCompressionLevel;
  
  return result;
  }
  
  public final String getDocumentRoot() {
    String result;
  
    result = FDiskFSAdapter.getBasePath();
  
  return result;
  }
  
  public String getHomePage() {
    String result;
  
    result = FHomePage;
  
  return result;
  }
  
  public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt() {
    TSBSimpleHTTPSServerAuthAttemptEvent result = new TSBSimpleHTTPSServerAuthAttemptEvent();
  
    // Returns a new holder filled from the stored one, so callers never receive the field itself.
    FOnAuthAttempt.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSServerFileErrorEvent getOnFileError() {
    TSBSimpleHTTPSServerFileErrorEvent result = new TSBSimpleHTTPSServerFileErrorEvent();
  
    FOnFileError.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSServerRequestEvent getOnRequest() {
    TSBSimpleHTTPSServerRequestEvent result = new TSBSimpleHTTPSServerRequestEvent();
  
    FOnRequest.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSWSBinaryDataEvent getOnWebSocketBinaryData() {
    TSBSimpleHTTPSWSBinaryDataEvent result = new TSBSimpleHTTPSWSBinaryDataEvent();
  
    FOnWebSocketBinaryData.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSWSCloseConnectionEvent getOnWebSocketCloseConnection() {
    TSBSimpleHTTPSWSCloseConnectionEvent result = new TSBSimpleHTTPSWSCloseConnectionEvent();
  
    FOnWebSocketCloseConnection.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSWSPongEvent getOnWebSocketPong() {
    TSBSimpleHTTPSWSPongEvent result = new TSBSimpleHTTPSWSPongEvent();
  
    FOnWebSocketPong.fpcDeepCopy(result);
  
  return result;
  }
  
  public TSBSimpleHTTPSWSTextDataEvent getOnWebSocketTextData() {
    TSBSimpleHTTPSWSTextDataEvent result = new TSBSimpleHTTPSWSTextDataEvent();
  
    FOnWebSocketTextData.fpcDeepCopy(result);
  
  return result;
  }
  
  public final byte[] getRequestBytes(long connection) {
    byte[] result;
  
    TElSimpleHTTPSServerThread serverThread;
  
    // The connection lookup and the filtering both run while read access is held.
    FConnectionsAccess.waitToRead();
  
  try {
    serverThread = getConnection(connection);
    result = serverThread.getRequestBytes();
    // A connection's own filter overrides the server-wide one; with neither set, the raw request
    // bytes are returned.
    if (!(SBStrUtils.stringIsEmpty(FRequestFilter)) || !(SBStrUtils.stringIsEmpty(serverThread.getRequestFilter()))) {
      String s;
      if (!(SBStrUtils.stringIsEmpty(serverThread.getRequestFilter()))) {
        s = serverThread.getRequestFilter();
      }
      else {
        s = FRequestFilter;
      }
  
      // The bytes are decoded from UTF-8 for filtering, and an empty body makes
      // filterRequestElement use the URL query instead.
      result = filterRequestElement(serverThread, SBStrUtils.utf8ToStr(result), s);
    }
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public final String getRequestFilter() {
    String result;
  
    // -1 selects the server-wide filter in the overload below.
    result = getRequestFilter(-1L);
  
  return result;
  }
  
  public final String getRequestFilter(long connection) {
    String result;
  
    // Any negative ID reads the server-wide filter without locking, while zero and above read that
    // connection's own filter under read access.
    if (connection>=0L) {
      FConnectionsAccess.waitToRead();
      try {
        result = getConnection(connection).getRequestFilter();
      } finally {
        FConnectionsAccess.done();
      }
    }
    else {
      result = FRequestFilter;
    }
  
  return result;
  }
  
  public final String getRequestHeader(long connection, String name) {
    String result;
  
    FConnectionsAccess.waitToRead();
  
  try {
    result = getConnection(connection).getRequestHeader(name);
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public final TElStream getRequestStream(long connection) {
    TElStream result;
  
    FConnectionsAccess.waitToRead();
  
  try {
    result = getConnection(connection).getRequestStream();
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public final String getRequestString(long connection) {
    String result;
  
    FConnectionsAccess.waitToRead();
    
  try {
    TElSimpleHTTPSServerThread serverThread = getConnection(connection);
    String s;
    s = serverThread.getRequestString();
    result = s;
    // Uses the same precedence as getRequestBytes, but passes the text directly and converts the
    // filtered bytes back to a string.
    if (!(SBStrUtils.stringIsEmpty(FRequestFilter)) || !(SBStrUtils.stringIsEmpty(serverThread.getRequestFilter()))) {
      String filter;
      if (!(SBStrUtils.stringIsEmpty(serverThread.getRequestFilter()))) {
        filter = serverThread.getRequestFilter();
      }
      else {
        filter = FRequestFilter;
      }
  
      result = SBStrUtils.utf8ToStr(filterRequestElement(serverThread, s, filter));      
    }
  
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public final String getRequestUsername(long connection) {
    String result;
  
    FConnectionsAccess.waitToRead();
  
  try {
    result = getConnection(connection).getUsername();
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public boolean getSendForbiddenAuto() {
    boolean result;
  
    result = FSendForbiddenAuto;
  
  return result;
  }
  
  public String getTempDir() {
    String result;
  
    result = FTempDir;
  
  return result;
  }
  
  public boolean getUseChunkedTransfer() {
    boolean result;
  
    result = FUseChunkedTransfer;
  
  return result;
  }
  
  public boolean getUseCompression() {
    boolean result;
  
    result = FUseCompression;
  
  return result;
  }
  
  public TElHTTPSUsers getUsers() {
    TElHTTPSUsers result;
  
    result = FUsers;
  
  return result;
  }
  
  public final TElStream openFileStream(long connection, String filename) {
    TElStream result;
    TElVFSOutputFileStream vfs;
    int res;
  
    vfs = new TElVFSOutputFileStream();
    // A nonzero res from the adapter signals that the file could not be opened.
    res = FDiskFSAdapter.getFileStream(filename, 1, TSBFileShareMode.ssmDenyWrite, vfs);
    result = vfs.Stream;
    // The stream is released and the error handler invoked only when a handler is assigned; the
    // caller then receives the cleared reference.
    if ((res != 0) && (FOnFileError.method.method != null)) {
      Object[] os = {result};
      SBUtils.freeAndNil(os);
      result = (TElStream) os[0];
      FOnFileError.invoke(this, connection, filename, res);
    }
  
  return result;
  }
  
  public final void sendWSData(long connection, byte[] buffer) {
    // Each WebSocket send below holds write access to the connection list for the whole call.
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).sendWSData(buffer);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void sendWSData(long connection, TElStream data) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).sendWSData(data);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void sendWSPing(long connection) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).sendWSPing();
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void sendWSText(long connection, String text) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).sendWSText(text);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public void setAllowCustomRequests(boolean value) {
    FAllowCustomRequests = value;
  }
  
  public void setAllowKeepAlive(boolean value) {
    FAllowKeepAlive = value;
  }
  
  public void setAllowOptionsResponseWithoutAuth(boolean value) {
    FAllowOptionsResponseWithoutAuth = value;
  }
  
  public void setAllowWebSockets(boolean value) {
    FAllowWebSockets = value;
  }
  
  public void setAuthBasic(boolean value) {
    FAuthBasic = value;
  }
  
  public void setAuthDigest(boolean value) {
    FAuthDigest = value;
  }
  
  public void setAuthDigestExpire(int value) {
    FAuthDigestExpire = value;
  }
  
  public void setAuthRealm(String value) {
    FAuthRealm = value;
  }
  
  public void setCloseConnectionOnUnauthorizedData(boolean value) {
    FCloseConnectionOnUnauthorizedData = value;
  }
  
  public void setCompressionLevel(int value) {
    FCompressionLevel = value;
  }
  
  /**
   * The document root lives only as the adapter's base path, which is why getDocumentRoot reads it
   * back from there.
   */
  public final void setDocumentRoot(String value) {
    FDiskFSAdapter.setBasePath(value);
  }
  
  public void setHomePage(String value) {
    FHomePage = value;
  }
  
  public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent value) {
    // The given handler is copied into the existing holder, not stored, so the field keeps the
    // object created in the constructor.
    value.fpcDeepCopy(FOnAuthAttempt);
  }
  
  public void setOnFileError(TSBSimpleHTTPSServerFileErrorEvent value) {
    value.fpcDeepCopy(FOnFileError);
  }
  
  public void setOnRequest(TSBSimpleHTTPSServerRequestEvent value) {
    value.fpcDeepCopy(FOnRequest);
  }
  
  public void setOnWebSocketBinaryData(TSBSimpleHTTPSWSBinaryDataEvent value) {
    value.fpcDeepCopy(FOnWebSocketBinaryData);
  }
  
  public void setOnWebSocketCloseConnection(TSBSimpleHTTPSWSCloseConnectionEvent value) {
    value.fpcDeepCopy(FOnWebSocketCloseConnection);
  }
  
  public void setOnWebSocketPong(TSBSimpleHTTPSWSPongEvent value) {
    value.fpcDeepCopy(FOnWebSocketPong);
  }
  
  public void setOnWebSocketTextData(TSBSimpleHTTPSWSTextDataEvent value) {
    value.fpcDeepCopy(FOnWebSocketTextData);
  }
  
  public final void setRequestFilter(long connection, String value) {
    // As in getRequestFilter, a negative ID sets the server-wide filter directly, and a
    // non-negative ID sets one connection's filter under write access.
    if (connection>=0L) {
      FConnectionsAccess.waitToWrite();
  
    try {
      getConnection(connection).setRequestFilter(value);
    } finally {
      FConnectionsAccess.done();
    }
  
    }
    else {
      FRequestFilter = value;
    }
  
  }
  
  public final void setRequestFilter(String value) {
    setRequestFilter(-1L, value);
  }
  
  public final void setResponseBytes(long connection, byte[] buffer) {
    // Passes an empty content type on to the connection thread; the other short overloads below do
    // the same.
    setResponseBytes(connection, buffer, SBStrUtils.EmptyString);
  }
  
  public final void setResponseBytes(long connection, byte[] buffer, String contentType) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).setResponseBytes(buffer, contentType);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void setResponseFile(long connection, String filename) {
    setResponseFile(connection, filename, SBStrUtils.EmptyString);
  }
  
  public final void setResponseFile(long connection, String filename, String contentType) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).setResponseFile(filename, contentType);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final boolean setResponseHeader(long connection, String name, String value) {
    boolean result;
  
    FConnectionsAccess.waitToRead();
  
  try {
    result = getConnection(connection).setResponseHeader(name, value);
  } finally {
    FConnectionsAccess.done();
  }
  
  
  return result;
  }
  
  public final void setResponseStatus(long connection, int statusCode) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).setResponseStatus(statusCode);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void setResponseStream(long connection, TElStream stream, boolean owned) {
    setResponseStream(connection, stream, owned, SBStrUtils.EmptyString);
  }
  
  public final void setResponseStream(long connection, TElStream stream, boolean owned, String contentType) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).setResponseStream(stream, owned, contentType);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public final void setResponseString(long connection, String value) {
    setResponseString(connection, value, SBStrUtils.EmptyString);
  }
  
  public final void setResponseString(long connection, String value, String contentType) {
    FConnectionsAccess.waitToWrite();
  
  try {
    getConnection(connection).setResponseString(value, contentType);
  } finally {
    FConnectionsAccess.done();
  }
  }
  
  public void setSendForbiddenAuto(boolean value) {
    FSendForbiddenAuto = value;
  }
  
  public void setTempDir(String value) {
    // Only the stored value changes; this setter creates and checks no directory.
    FTempDir = value;
  }
  
  public void setUseChunkedTransfer(boolean value) {
    FUseChunkedTransfer = value;
  }
  
  public void setUseCompression(boolean value) {
    FUseCompression = value;
  }
}
