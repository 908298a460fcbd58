/*
 * Runs one connection of the simple HTTPS server. setup copies the owner's settings into a new
 * HTTPS transport and binds its callbacks by method name; doData gathers the request body into a
 * temporary stream; processRequest calls the owner's OnRequest handler, builds a data stream from
 * the chosen response source and sends it. doRequestHeadersReceived resets the per-request fields
 * that the response setters and getters share during the handler. Once a WebSocket connection is
 * set up, the HTTP accessors throw and the WS send methods work. Without a socket,
 * processGenericRequest feeds input through doSrvReceive and gathers output through doSrvSend.
 */
package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.File;
import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMultiStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElHTTPMultipartWriterList;
import obnorix.HTTP.TElHTTPMultipartWriterPart;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.HTTP.TSBWSBinaryDataEvent;
import obnorix.HTTP.TSBWSCloseConnectionEvent;
import obnorix.HTTP.TSBWSPongEvent;
import obnorix.HTTP.TSBWSTextDataEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServerThread;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;

public class TElSimpleHTTPSServerThread extends TElSimpleSSLServerThread {

	/**
	 * When true, processRequest frees FDataStream after sending it; setResponseStream sets it from
	 * OwnsStream, and createDataStream sets it to true for every stream it creates itself.
	 */
	protected boolean FCloseStream;
	/**
	 * Request being served, set in doRequestHeadersReceived and returned by getRequest; the header
	 * getters read from it.
	 */
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElStream FDataStream;
	/**
	 * Raw input for generic (socket-less) processing, consumed by doSrvReceive from
	 * FGenericInputIndex onward.
	 */
	protected byte[] FGenericInput;
	protected int FGenericInputIndex;
	/**
	 * Progress of header skipping in doSrvSend: 0 to 3 count how much of the CR LF CR LF
	 * terminator has been matched, and 4 means the headers are over and output passes straight
	 * through.
	 */
	protected int FGenericOutputHeaderSkipped;
	/**
	 * True only for the stream overload of processGenericRequest; it enables header skipping in
	 * doSrvSend and reading from FGenericInputStream in canReceive.
	 */
	protected boolean FGenericStreamMode;
	protected byte[] FResponseBytes;
	protected String FResponseContentType;
	protected String FResponseFile;
	protected int FResponseStatusCode;
	/**
	 * Caller-supplied response body; whether it is freed after sending depends on FCloseStream.
	 */
	protected TElStream FResponseStream;
	protected String FResponseString;
	/**
	 * HTTPS transport created by createTransport; setup configures it and processRequest sends
	 * through it.
	 */
	TElHTTPSServer FServer;
	/**
	 * Name of the temporary body file when the owner has a temp dir, empty when the body is kept
	 * in memory.
	 */
	protected String FTempFileName;
	/**
	 * Holds the request body gathered by doData; created per request by createTempStream and
	 * released by processRequest once the handler has returned.
	 */
	protected TElStream FTempStream;
	/**
	 * Non-null once a WebSocket connection is established, which is what getIsWebSocket tests.
	 */
	protected TElWebSocketServer FWSServer;
	/**
	 * Name of the user accepted by digest or basic authentication; empty until a check succeeds.
	 */
	protected String FUsername;

	protected String FRequestFilter;
	protected TElHTTPMultipartWriterList FResponsePartsList;
	protected TElMemoryStream FContentStream;
	/**
	 * Points at the raw response header list only while doPreparedHeaders runs, so
	 * getResponseHeader and setResponseHeader act on that list instead of the response params
	 * during that window.
	 */
	protected TElStringList FResponseHeaders;
	protected TElStream FGenericInputStream;
	/**
	 * Receives what the transport sends when there is no socket; doSrvSend writes here.
	 */
	protected TElStream FGenericOutput;

	/**
	 * Binds the WebSocket server's text, binary, pong and close callbacks to this thread's do*
	 * methods by name before the server is used; each Class array must match that method's
	 * parameter list exactly, and the binary handler's byte[] type is looked up by name, which is
	 * where ClassNotFoundException can come from.
	 */
	public final void doBeforeWebSocketServerUsed(DestructibleObject sender, TElWebSocketServer Server) throws ClassNotFoundException {
		Class[] methodClasses = { DestructibleObject.class, String.class, Boolean.TYPE };
		TSBWSTextDataEvent Handler = new TSBWSTextDataEvent(this, "doWebSocketTextData", methodClasses);
		Server.setOnTextData(Handler);
		methodClasses = new Class[]{ DestructibleObject.class, Class.forName("[B"), Boolean.TYPE };
		TSBWSBinaryDataEvent Handler1 = new TSBWSBinaryDataEvent(this, "doWebSocketBinaryData", methodClasses);
		Server.setOnBinaryData(Handler1);
		methodClasses = new Class[]{ DestructibleObject.class };
		TSBWSPongEvent Handler2 = new TSBWSPongEvent(this, "doWebSocketPong", methodClasses);
		Server.setOnPong(Handler2);
		methodClasses = new Class[]{ DestructibleObject.class, Boolean.TYPE, Integer.TYPE };
		TSBWSCloseConnectionEvent Handler3 = new TSBWSCloseConnectionEvent(this, "doWebSocketCloseConnection", methodClasses);
		Server.setOnCloseConnection(Handler3);
	}

	/**
	 * Lets the base class handle the data first, then appends the received body bytes to the
	 * request temp stream; a null buffer appends nothing.
	 */
	@Override
	public void doData(DestructibleObject sender, byte[] buffer) {
		super.doData(sender, buffer);
		FTempStream.write(buffer, 0, buffer != null ? buffer.length : 0);
	}

	/**
	 * Supplies the stored secret for digest authentication. Only when HasPassword is false does it
	 * search the user list under lock for a matching name; Result starts as whether a user was
	 * found, the owner's OnAuthAttempt handler may overwrite it, and only if Result is still true
	 * and a user exists does Password receive that user's HA1 value. Otherwise Password is set
	 * empty. When HasPassword is true, Result is simply false.
	 */
	public final void doGetDigestAuthInfo(DestructibleObject sender, TElHTTPServerRequestParams Params, String UserName, boolean HasPassword, TSBString Password, TSBBoolean Result) {
		TElHTTPSUser User = null;
		if (!HasPassword) {
			getOwner_3().getUsers().lock();
			try {
				for (int i = 0, last = getOwner_3().getUsers().getCount() - 1; i <= last; i++)
					if (SBStrUtils.stringEquals(getOwner_3().getUsers().getHTTPSUsers(i).getName(), UserName, true)) {
						User = getOwner_3().getUsers().getHTTPSUsers(i);
						break;
					}
			} finally {
				getOwner_3().getUsers().unlock();
			}
			// Values go back through the TSBBoolean and TSBString holders by copying into them,
			// since the caller reads its own objects after the call.
			TSBBoolean.assign(User != null).fpcDeepCopy(Result);
			if (getOwner_3().getOnAuthAttempt().method.method != null)
				getOwner_3().getOnAuthAttempt()
						.invoke(this, getConnectionId(), Params.FMethodStr, Params.getURL(), Params.getAuthMethod(), UserName, TSBString.assign(Password), Result);
			// Both conditions are needed: the handler may set Result true for a name that is not
			// in the list, and then User is null and no password can be given.
			if (TSBBoolean.and(Result, User != null)) {
				TSBString.assign(User.getPasswordHA1()).fpcDeepCopy(Password);
				FUsername = UserName;
			} else
				TSBString.assign("").fpcDeepCopy(Password);
		} else
			TSBBoolean.assign(false).fpcDeepCopy(Result);
	}

	/**
	 * Publishes the header list the transport is about to send so the owner's OnPreparedHeaders
	 * handler can read and change it through getResponseHeader and setResponseHeader; the finally
	 * block makes sure the list is not reachable after the callback returns, even if it throws.
	 */
	public final void doPreparedHeaders(DestructibleObject sender, TElStringList Headers) {
		FResponseHeaders = Headers;
		try {
			if (getOwner_3().getOnPreparedHeaders().method.method != null)
				getOwner_3().getOnPreparedHeaders().invoke(this, getConnectionId(), Headers);
		} finally {
			FResponseHeaders = null;
		}
	}

	/**
	 * Called once the body is complete; requests with a body are processed here, while body-less
	 * ones were already handled in doRequestHeadersReceived.
	 */
	public final void doRequestBodyReceived(DestructibleObject sender, TElHTTPServerRequestParams Params) {
		if (Params.isAuthenticated())
			processRequest();
	}

	/**
	 * Starts a new request: reduces the URL to its path via urlExtractPath, maps "/" to the
	 * owner's home page, clears every response source left from the previous request, opens a
	 * fresh body temp stream and builds response params from the owner settings. Keep-alive is on
	 * only when both the client asks for it and the owner allows it.
	 */
	public final void doRequestHeadersReceived(DestructibleObject sender, TElHTTPServerRequestParams Params, TSBBoolean Result) {
		final RequestHeadersScope scope = new RequestHeadersScope();
		scope.self = this;

		FCurrentRequest = Params;
		Params.setURL(SBHTTPSServer.urlExtractPath(Params.getURL()));
		if (scope.self.FCurrentRequest.getURL().equals("/"))
			scope.self.FCurrentRequest.setURL(scope.self.getOwner_3().getHomePage());
		scope.self.FResponseFile = scope.self.FResponseString = SBStrUtils.EmptyString;
		scope.self.FResponseBytes = SBUtils.emptyArray();
		scope.self.FResponseStream = null;
		scope.self.FResponsePartsList.clear();
		scope.self.FResponseContentType = SBStrUtils.EmptyString;
		scope.self.FResponseStatusCode = 200;
		scope.self.FDataStream = null;
		// createTempStream releases the previous request's temp stream and file before making a
		// new one, so body data never carries over between requests on a kept-alive connection.
		createTempStream(scope);
		FCurrentResponse = new TElHTTPServerResponseParams();
		scope.self.FCurrentResponse.setUseKeepAlive(scope.self.FCurrentRequest.getKeepAlive() && scope.self.getOwner_3().getAllowKeepAlive());
		scope.self.FCurrentResponse.setUseChunkedTransfer(scope.self.getOwner_3().getUseChunkedTransfer());
		scope.self.FCurrentResponse.setUseCompression(scope.self.getOwner_3().getUseCompression());
		scope.self.FCurrentResponse.setCompressionLevel(scope.self.getOwner_3().getCompressionLevel());
		scope.self.FCurrentResponse.setStatusCode(200);
		// A request is answered at once only when it is authenticated and has no body to wait for:
		// no positive content length, not chunked, and not a WebSocket upgrade. In every other
		// case doRequestBodyReceived calls processRequest later.
		if (Params.isAuthenticated() && scope.self.FCurrentRequest.getContentLength() <= 0 && !scope.self.FCurrentRequest.getChunked() && !scope.self.FCurrentRequest.getWebSocketRequest())
			scope.self.processRequest();
	}

	/**
	 * With a socket, reads go to the base class. Without one, data comes first from FGenericInput
	 * and, only when that array is used up, from FGenericInputStream. Example: a 10-byte input
	 * with index 6 and originalCount 8 copies 4 bytes, sets outCount to 4 and moves the index to
	 * 10; the next call reads from the stream.
	 */
	@Override
	public void doSrvReceive(DestructibleObject sender, byte[] buffer, int originalCount, TSBInteger outCount) {
		if (FSocket != null)
			super.doSrvReceive(sender, buffer, originalCount, outCount);
		else {
			outCount.value = 0;
			long AvailableBytes;
			int ToCopy;
			AvailableBytes = (FGenericInput != null ? FGenericInput.length : 0) - FGenericInputIndex;
			if (AvailableBytes <= 0)
				if (FGenericInputStream != null) {
					// Reads at most originalCount bytes and no more than remain between the
					// stream's position and its size; when nothing remains, outCount stays 0.
					long AvailableBytes2 = Math.min(originalCount, SBStreams.streamSize(FGenericInputStream) - SBStreams.streamPosition(FGenericInputStream));
					if (AvailableBytes2 != 0) {
						outCount.value = (int) AvailableBytes2;
						SBStreams.streamRead(FGenericInputStream, new byte[][]{buffer}, 0, outCount.value);
					}
				}
				else
					;
			else {
				ToCopy = (int)Math.min(originalCount, AvailableBytes);
				SBBufferUtils.sbMove(FGenericInput, FGenericInputIndex, buffer, 0, ToCopy);
				outCount.value = ToCopy;
				FGenericInputIndex += ToCopy;
			}

		}
	}

	/**
	 * With a socket, output goes to the base class. Without one it goes to FGenericOutput: in byte
	 * mode everything is written, while in stream mode the HTTP headers are dropped and only the
	 * body is written. The header state lives in a field, so a terminator split across several
	 * buffers is still found.
	 */
	@Override
	public void doSrvSend(DestructibleObject sender, byte[] buffer) {
		if (FSocket != null)
			super.doSrvSend(sender, buffer);
		else {
			if (FGenericOutput != null)
				if (!FGenericStreamMode || FGenericOutputHeaderSkipped == 4)
					SBStreams.streamWrite(FGenericOutput, buffer);
				else {
					// skip the response headers up to the first empty line (CR LF CR LF)
					int BlockStart;
					// Index in this buffer where body bytes begin; it stays 0 unless the
					// terminator ends inside this buffer.
					BlockStart = 0;
					int c;
					int i;
					int last;
					for (i = 0, last = (buffer != null ? buffer.length : 0) - 1; i <= last; i++) {
						c = (int)(buffer[i] & 0xff);
						// Example: for "H: v\r\n\r\nBODY" the CR at index 4 gives state 1, LF at 5
						// gives 2, CR at 6 gives 3, and LF at 7 gives 4 with BlockStart 8, so only
						// "BODY" is written.
						if (FGenericOutputHeaderSkipped >= 0) {
							switch (FGenericOutputHeaderSkipped) {
								case 0:
									if (c == 13)
										FGenericOutputHeaderSkipped = 1;
									break;

								// A repeated CR keeps state 1, since it may still begin the CR LF
								// pair.
								case 1:
									if (c == 10)
										FGenericOutputHeaderSkipped++;
									else if (c == 13)
										;
									else
										FGenericOutputHeaderSkipped = 0;
									break;

								case 2:
									if (c == 13)
										FGenericOutputHeaderSkipped++;
									else
										FGenericOutputHeaderSkipped = 0;
									break;

								// A CR here may begin a new CR LF pair, so the state falls back to
								// 1 instead of 0.
								case 3:
									if (c == 10) {
										FGenericOutputHeaderSkipped++;
										BlockStart = i + 1;
									} else if (c == 13)
										FGenericOutputHeaderSkipped = 1;
									else
										FGenericOutputHeaderSkipped = 0;
									break;

								default:
									;
									break;
							}
						}
						if (i < last)
							continue;
						break;
					}
					// Nothing is written when the buffer has no body bytes, either because the
					// terminator has not yet been seen or because it ends exactly at the end of
					// the buffer.
					if (FGenericOutputHeaderSkipped == 4 && (buffer != null ? buffer.length : 0) != BlockStart)
						SBStreams.streamWrite(FGenericOutput, buffer, BlockStart, (buffer != null ? buffer.length : 0) - BlockStart);
				}
		}
	}

	/**
	 * Checks basic credentials against the user list, lets the owner's OnAuthAttempt handler
	 * override the outcome, and records the user name only if the final Result is true.
	 */
	public final void doVerifyUserAuthInfo(DestructibleObject sender, TElHTTPServerRequestParams Params, TSBHTTPAuthMechanism AuthMechanism, TSBString UserName, TSBString Password, TSBBoolean Result) {
		TSBBoolean.assign(isValidPassword(TSBString.assign(UserName), TSBString.assign(Password))).fpcDeepCopy(Result);
		if (getOwner_3().getOnAuthAttempt().method.method != null)
			getOwner_3().getOnAuthAttempt()
					.invoke(this, getConnectionId(), Params.FMethodStr, Params.getURL(), Params.getAuthMethod(), TSBString.assign(UserName), TSBString.assign(Password), Result);
		if (TSBBoolean.assign(Result))
			FUsername = TSBString.assign(UserName);
	}

	/**
	 * Passes a WebSocket binary frame on to the owner's handler together with this connection's
	 * id; the WebSocket callbacks below follow the same pattern and do nothing when no handler is
	 * set.
	 */
	public final void doWebSocketBinaryData(DestructibleObject sender, byte[] Data, boolean Last) {
		if (getOwner_3().getOnWebSocketBinaryData().method.method != null)
			getOwner_3().getOnWebSocketBinaryData().invoke(this, getConnectionId(), Data, Last);
	}

	public final void doWebSocketCloseConnection(DestructibleObject sender, boolean WasClean, int Reason) {
		if (getOwner_3().getOnWebSocketCloseConnection().method.method != null)
			getOwner_3().getOnWebSocketCloseConnection().invoke(this, getConnectionId(), WasClean, Reason);
	}

	/**
	 * Storing the server here switches the thread into WebSocket mode: from now on the HTTP
	 * request/response accessors throw, and close and the sendWS* methods go to this server.
	 */
	public final void doWebSocketConnectionEstablished(DestructibleObject sender, TElWebSocketServer Server) {
		FWSServer = Server;
		if (getOwner_3().getOnWebSocketOpenConnection().method.method != null)
			getOwner_3().getOnWebSocketOpenConnection().invoke(this, getConnectionId(), Server);
	}

	public final void doWebSocketPong(DestructibleObject sender) {
		if (getOwner_3().getOnWebSocketPong().method.method != null)
			getOwner_3().getOnWebSocketPong().invoke(this, getConnectionId());
	}

	public final void doWebSocketTextData(DestructibleObject sender, String Text, boolean Last) {
		if (getOwner_3().getOnWebSocketTextData().method.method != null)
			getOwner_3().getOnWebSocketTextData().invoke(this, getConnectionId(), Text, Last);
	}

	/**
	 * Starts with no WebSocket, an empty user name and filter, an empty parts list and content
	 * stream, and no generic input stream or output.
	 */
	public TElSimpleHTTPSServerThread() {
		FWSServer = null;
		FRequestFilter = FUsername = SBStrUtils.EmptyString;
		FResponsePartsList = new TElHTTPMultipartWriterList();
		FContentStream = new TElMemoryStream();
		FResponseHeaders = null;
		FGenericInputStream = null;
		FGenericOutput = null;
	}

	/**
	 * Runs one request without a socket, reading Input's bytes and then InputStream, and writing
	 * the response body (headers removed) to OutputStream. resume starts the thread and waitFor
	 * blocks until it finishes, so the caller gets control back only after the whole exchange.
	 */
	public final void processGenericRequest(long Timeout, String Input, TElStream InputStream, TElStream OutputStream) {
		FGenericStreamMode = true;
		FGenericOutputHeaderSkipped = 0;
		FGenericInput = SBUtils.bytesOfString(Input);
		FGenericInputIndex = 0;
		FGenericInputStream = InputStream;
		FGenericOutput = OutputStream;
		resume();
		waitFor();
	}

	public final void sendWSData(TElStream Data) {
		if (!getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
		FWSServer.sendData(Data);
	}

	public final void setResponseBytes(byte[] Data) {
		setResponseBytes(Data, SBStrUtils.EmptyString);
	}

	public final void setResponseFile(String FileName) {
		setResponseFile(FileName, SBStrUtils.EmptyString);
	}

	public final void setResponseStream(TElStream Data, boolean OwnsStream) {
		setResponseStream(Data, OwnsStream, SBStrUtils.EmptyString);
	}

	public final void setResponseString(String Data) {
		setResponseString(Data, SBStrUtils.EmptyString);
	}

	/**
	 * Passes CreateSuspended to the base thread constructor; processGenericRequest relies on
	 * resume to start a suspended thread.
	 */
	public TElSimpleHTTPSServerThread(boolean CreateSuspended) {
		super(CreateSuspended);
	}

	/**
	 * Byte-array form of generic processing: the response is gathered with its headers into a
	 * temporary memory stream, returned as bytes, or empty if the thread was terminated. The
	 * output stream is freed in finally, so getGenericOutput returns empty after this call.
	 */
	public final byte[] processGenericRequest(long Timeout, byte[] Input) {
		byte[] Result;
		FGenericStreamMode = false;
		FGenericOutputHeaderSkipped = 0;
		FGenericInput = Input;
		FGenericInputIndex = 0;
		FGenericInputStream = null;
		FGenericOutput = new TElMemoryStream();
		try {
			resume();
			waitFor();
			Result = !getTerminated() ? SBStreams.streamReadAll(FGenericOutput) : SBUtils.emptyArray();
		} finally {
			// freeAndNil takes a one-element array so it can null the slot; reading it back clears
			// the field as well.
			Object[] os = {FGenericOutput};
			SBUtils.freeAndNil(os);
			FGenericOutput = (TElStream) os[0];
		}
		return Result;
	}

	public final void sendWSData(byte[] Data) {
		if (!getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
		FWSServer.sendData(Data);
	}

	public final void setResponseBytes(byte[] Data, String CharSet) {
		setResponseBytes(Data, CharSet, SBStrUtils.EmptyString);
	}

	public final void setResponseFile(String FileName, String CharSet) {
		setResponseFile(FileName, CharSet, SBStrUtils.EmptyString);
	}

	public final void setResponseStream(TElStream Data, boolean OwnsStream, String CharSet) {
		setResponseStream(Data, OwnsStream, CharSet, SBStrUtils.EmptyString);
	}

	public final void setResponseString(String Data, String CharSet) {
		setResponseString(Data, CharSet, SBStrUtils.EmptyString);
	}

	/**
	 * Sets the response body from bytes. A Part starting with "parts[" or "Parts[" targets one
	 * part of a multipart answer instead, and the bytes are decoded as UTF-8 into that part's
	 * field value; any other Part sets the whole body.
	 */
	public final void setResponseBytes(byte[] Data, String CharSet, String Part) {
		String PartName = "";
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (SBStrUtils.stringStartsWith(Part, "parts[") || SBStrUtils.stringStartsWith(Part, "Parts[")) {
			try {
				// A numeric index selects or creates a part by position. A text that cannot be
				// parsed ends up in the catch block, where a single-quoted name adds a named form
				// field instead.
				PartName = SBHTTPSServer.extractFilterIndex(Part, "Wrong response filter string format");
				int PartIndex = SBStrUtils.strToInt(PartName);
				// Raised inside the try, so it reaches the catch below; a negative number is not
				// quoted, so the catch throws the same format error again.
				if (PartIndex < 0)
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				// Pads the list with empty parts up to the index. Example: with 1 part and index
				// 3, three parts are added so getPart(3) exists.
				while (FResponsePartsList.getCount() <= PartIndex) {
					FResponsePartsList.add();
				}
				TElHTTPMultipartWriterPart WriterPart = FResponsePartsList.getPart(PartIndex);
				WriterPart.setFieldValue(SBStrUtils.utf8ToStr(Data));
				WriterPart.setContentType(CharSet);
			} catch (Throwable e) {
				// Handles the named-part form, for example parts['name']: stringSubstring trims
				// the quoted text, and the result becomes the field name of a new form field.
				if (SBStrUtils.stringStartsWith(PartName, "'") && SBStrUtils.stringEndsWith(PartName, "'")) {
					PartName = SBStrUtils.stringSubstring(PartName, 2, (PartName != null ? PartName.length() : 0) - 2);
					int PartIndex = FResponsePartsList.addFormField(PartName, SBStrUtils.utf8ToStr(Data));
					FResponsePartsList.getPart(PartIndex).setContentType(CharSet);
				}
				else
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
			}
		}
		else {
			// Stores a copy of the data, so later changes to the caller's array do not alter the
			// response.
			FResponseBytes = SBStrUtils.sbCopy(Data);
			FResponseContentType = CharSet;
		}
	}

	/**
	 * Same Part rules as setResponseBytes, except a part gets an open file stream, the file's base
	 * name as filename, and is closed with the part. Without a part prefix only the file name is
	 * stored, and createDataStream opens it later.
	 */
	public final void setResponseFile(String FileName, String CharSet, String Part) {
		String PartName = "";
		TElFileStream RespStream = null;
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (SBStrUtils.stringStartsWith(Part, "parts[") || SBStrUtils.stringStartsWith(Part, "Parts[")) {
			try {
				// The file is opened before the index is parsed so it can also serve the
				// named-part branch in the catch; on a format error it is freed before the
				// exception is thrown.
				RespStream = new TElFileStream(FileName, 66);
				PartName = SBHTTPSServer.extractFilterIndex(Part, "Wrong response filter string format");
				int PartIndex = SBStrUtils.strToInt(PartName);
				if (PartIndex < 0)
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				while (FResponsePartsList.getCount() <= PartIndex) {
					FResponsePartsList.add();
				}
				TElHTTPMultipartWriterPart WriterPart = FResponsePartsList.getPart(PartIndex);
				WriterPart.setFilename(SBStrUtils.sbExtractFileName(FileName));
				WriterPart.setStream(RespStream);
				WriterPart.setCloseStream(true);
				WriterPart.setContentType(CharSet);
			} catch (Throwable e) {
				if (SBStrUtils.stringStartsWith(PartName, "'") && SBStrUtils.stringEndsWith(PartName, "'")) {
					PartName = SBStrUtils.stringSubstring(PartName, 2, (PartName != null ? PartName.length() : 0) - 2);
					FResponsePartsList.addFormFile(PartName, FileName, CharSet, RespStream, true);
				}
				else {
					Object[] os = {RespStream};
					SBUtils.freeAndNil(os);
					RespStream = (TElFileStream) os[0];
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				}
			}
		}
		else {
			FResponseFile = FileName;
			FResponseContentType = CharSet;
		}
	}

	/**
	 * Same Part rules as the other setters; the stream is attached to the part and OwnsStream
	 * decides whether it is closed with the part. Without a part prefix it becomes the whole body
	 * and OwnsStream becomes FCloseStream.
	 */
	public final void setResponseStream(TElStream Data, boolean OwnsStream, String CharSet, String Part) {
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (SBStrUtils.stringStartsWith(Part, "parts[") || SBStrUtils.stringStartsWith(Part, "Parts[")) {
			String PartName = "";
			try {
				PartName = SBHTTPSServer.extractFilterIndex(Part, "Wrong response filter string format");
				int PartIndex = SBStrUtils.strToInt(PartName);
				if (PartIndex < 0)
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				while (FResponsePartsList.getCount() <= PartIndex) {
					FResponsePartsList.add();
				}
				TElHTTPMultipartWriterPart WriterPart = FResponsePartsList.getPart(PartIndex);
				WriterPart.setStream(Data);
				WriterPart.setCloseStream(OwnsStream);
				WriterPart.setContentType(CharSet);
			} catch (Throwable e) {
				if (SBStrUtils.stringStartsWith(PartName, "'") && SBStrUtils.stringEndsWith(PartName, "'")) {
					PartName = SBStrUtils.stringSubstring(PartName, 2, (PartName != null ? PartName.length() : 0) - 2);
					FResponsePartsList.addFormFile(PartName, "", CharSet, Data, OwnsStream);
				}
				else {
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				}
			}
		}
		else {
			FResponseStream = Data;
			FCloseStream = OwnsStream;
			FResponseContentType = CharSet;
		}
	}

	/**
	 * Same Part rules as setResponseBytes, but the string is used as the field value directly,
	 * without UTF-8 decoding.
	 */
	public final void setResponseString(String Data, String CharSet, String Part) {
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (SBStrUtils.stringStartsWith(Part, "parts[") || SBStrUtils.stringStartsWith(Part, "Parts[")) {
			String PartName = "";
			try {
				PartName = SBHTTPSServer.extractFilterIndex(Part, "Wrong response filter string format");
				int PartIndex = SBStrUtils.strToInt(PartName);
				if (PartIndex < 0)
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
				while (FResponsePartsList.getCount() <= PartIndex) {
					FResponsePartsList.add();
				}
				TElHTTPMultipartWriterPart WriterPart = FResponsePartsList.getPart(PartIndex);
				WriterPart.setFieldValue(Data);
				WriterPart.setContentType(CharSet);
			} catch (Throwable e) {
				if (SBStrUtils.stringStartsWith(PartName, "'") && SBStrUtils.stringEndsWith(PartName, "'")) {
					PartName = SBStrUtils.stringSubstring(PartName, 2, (PartName != null ? PartName.length() : 0) - 2);
					int PartIndex = FResponsePartsList.addFormField(PartName, Data);
					FResponsePartsList.getPart(PartIndex).setContentType(CharSet);
				}
				else
					throw new EElSimpleHTTPSServerError("Wrong response filter string format");
			}
		}
		else {
			FResponseString = Data;
			FResponseContentType = CharSet;
		}
	}

	/**
	 * Builds the header block of one multipart part as CR LF terminated lines. Example: field "a"
	 * with filename "f.txt" and no explicit disposition gives Content-Disposition: form-data;
	 * name="a"; filename="f.txt". An explicit disposition is used in its place, and custom headers
	 * are merged in last.
	 */
	public static final String formatPartHeaders(DataStreamScope scope, TElHTTPMultipartWriterPart WriterPart) {
		String /* UnicodeString */ Result;
		TElStringList Headers;
		Headers = new TElStringList();
		try {
			if (WriterPart.getContentDisposition() == null || WriterPart.getContentDisposition().length() == 0) {
				String /* UnicodeString */ FetchedDisposition;
				FetchedDisposition = "form-data; name=\"" + WriterPart.getFieldName() + "\"";
				{
					if (WriterPart.getFilename() != null && WriterPart.getFilename().length() > 0)
						FetchedDisposition = FetchedDisposition + "; filename=\"" + WriterPart.getFilename() + "\"";
				}
				TElHTTPUtils.setHeaderByName(Headers, "Content-Disposition", FetchedDisposition);
			}
			if (WriterPart.getContentType() != null && WriterPart.getContentType().length() > 0)
				TElHTTPUtils.setHeaderByName(Headers, "Content-Type", WriterPart.getContentType());
			if (WriterPart.getContentID() != null && WriterPart.getContentID().length() > 0)
				TElHTTPUtils.setHeaderByName(Headers, "Content-ID", WriterPart.getContentID());
			if (WriterPart.getContentTransferEncoding() != null && WriterPart.getContentTransferEncoding().length() > 0)
				TElHTTPUtils.setHeaderByName(Headers, "Content-Transfer-Encoding", WriterPart.getContentTransferEncoding());
			if (WriterPart.getContentDescription() != null && WriterPart.getContentDescription().length() > 0)
				TElHTTPUtils.setHeaderByName(Headers, "Content-Description", WriterPart.getContentDescription());
			if (WriterPart.getContentDisposition() != null && WriterPart.getContentDisposition().length() > 0)
				TElHTTPUtils.setHeaderByName(Headers, "Content-Disposition", WriterPart.getContentDisposition());
			if (WriterPart.getCustomHeaders().getCount() > 0)
				TElHTTPUtils.mergeHeaders(WriterPart.getCustomHeaders(), Headers);
			// With no headers at all the block is empty, and the part then starts right after the
			// blank line that createDataStream adds.
			Result = "";
			{
				int stop = Headers.getCount() - 1;
				if (stop >= 0)
					for (int i = 0; i <= stop; i++)
						Result = Result + Headers.getString(i) + "\r\n";
			}
		} finally {
			Object[] os = {Headers};
			SBUtils.freeAndNil(os);
			Headers = (TElStringList) os[0];
		}
		return Result;
	}

	/**
	 * Copies the buffer into a new memory stream and rewinds it to 0 so the multi stream reads it
	 * from the start; the caller owns the result.
	 */
	public static final TElMemoryStream saveBufToStream(DataStreamScope scope, byte[] Buffer) {
		TElMemoryStream ms;
		ms = new TElMemoryStream();
		ms.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
		ms.setPosition((long) 0);
		return ms;
	}

	/**
	 * Frees the body stream and deletes its temp file, if any. Delete errors are ignored, and the
	 * name is cleared either way so the file is not deleted twice.
	 */
	private void releaseTempStream() {
		if (FTempStream != null) {
			Object[] os = {FTempStream};
			SBUtils.freeAndNil(os);
			FTempStream = (TElStream) os[0];
		}
		if (!SBStrUtils.stringIsEmpty(FTempFileName)) {
			try {
				(new File(FTempFileName)).delete();
			} catch (Throwable ee) {
			}
			FTempFileName = SBStrUtils.EmptyString;
		}
	}

	/**
	 * Creates the body store for a request: a file named "SBB" plus 20 random characters in the
	 * owner's temp dir when one is set, otherwise a memory stream.
	 */
	public static final void createTempStream(RequestHeadersScope scope) {
		TElStream TempStream;
		scope.self.releaseTempStream();
		if (!SBStrUtils.stringIsEmpty(scope.self.getOwner_3().getTempDir())) {
			scope.self.FTempFileName = scope.self.getOwner_3().appendSlash(scope.self.getOwner_3().getTempDir()) + "SBB" + SBRandom.sbRndString(20);
			TempStream = new TElFileStream(scope.self.FTempFileName, 65);
		} else {
			scope.self.FTempFileName = SBStrUtils.EmptyString;
			TempStream = new TElMemoryStream();
		}
		scope.self.FTempStream = TempStream;
	}

	/**
	 * Deletes the file named in FTempFileName and ignores any error from the delete.
	 */
	public static final void fileDelete(ProcessRequestScope scope, String FileName) {
		try {
			(new File(scope.self.FTempFileName)).delete();
		} catch (Throwable ee) {
		}
	}

	/**
	 * Picks the stream processRequest will send. When Error is false it asks the owner's
	 * openFileStream for the request URL. When it is true, the first match wins: multipart parts,
	 * then response bytes, then response string, then response file, then the caller's stream, and
	 * otherwise an empty memory stream. FDataStream stays null only if openFileStream returns
	 * null.
	 */
	public final void createDataStream(boolean Error) {
		TElStream FileStream;
		DataStreamScope scope = new DataStreamScope();
		if (!Error)
			FileStream = getOwner_3().openFileStream(getConnectionId(), FCurrentRequest.getURL());
		else if (FResponsePartsList.getCount() > 0) {// create multipart answer
			// Multipart bodies are chained part by part in a TElMultiStream; each part is a header
			// chunk and then either its field value or its own stream, each added with its own
			// ownership flag.
			FDataStream = new TElMultiStream();
			FCloseStream = true;
			{
				String S = "";
				int stop = FResponsePartsList.getCount() - 1;
				if (stop >= 0)
					for (int i = 0; i <= stop; i++) {
						TElHTTPMultipartWriterPart WriterPart = FResponsePartsList.getPart(i);
						// Each part begins with the boundary line, its headers and a blank line;
						// parts after the first are preceded by CR LF, which ends the previous
						// part's content.
						S = "-----------------------------114781935816962" + "\r\n" + formatPartHeaders(scope, WriterPart) + "\r\n";
						if (i > 0)
							S = "\r\n" + S;
						// A part with no stream sends its field value encoded in UTF-8, in the
						// same chunk as its headers.
						if (WriterPart.getStream() == null)
							((TElMultiStream) FDataStream).addStream(saveBufToStream(scope, SBStrUtils.strToUTF8(S + WriterPart.getFieldValue())), true);
						else {
							((TElMultiStream) FDataStream).addStream(saveBufToStream(scope, SBStrUtils.strToUTF8(S)), true);
							((TElMultiStream) FDataStream).addStream(WriterPart.getStream(), WriterPart.getCloseStream());
						}
					}
			}
			// Write last boundary 
			{
				byte[] TempBuffer;
				// The closing boundary has the same text followed by "--", which marks the end of
				// the multipart body.
				TempBuffer = SBUtils.bytesOfString("\r\n" + "-----------------------------114781935816962" + "--" + "\r\n");
				((TElMultiStream) FDataStream).addStream(saveBufToStream(scope, TempBuffer), true);
			}
			return;
		} else if (FResponseBytes != null && FResponseBytes.length > 0) {// stream from the response bytes
			// Byte and string bodies are copied into a memory stream and rewound, so the send
			// starts at offset 0.
			FDataStream = new TElMemoryStream();
			FCloseStream = true;
			FDataStream.write(FResponseBytes, 0, FResponseBytes != null ? FResponseBytes.length : 0);
			FDataStream.setPosition((long) 0);
			return;
		}
		else if (!SBStrUtils.stringIsEmpty(FResponseString)) {// stream from the response string
			FDataStream = new TElMemoryStream();
			FCloseStream = true;
			byte[] buf = SBStrUtils.strToUTF8(FResponseString);
			FDataStream.write(buf, 0, buf != null ? buf.length : 0);
			FDataStream.setPosition((long) 0);
			return;
		}
		else if (!SBStrUtils.stringIsEmpty(FResponseFile))
			FileStream = new TElFileStream(FResponseFile, 66);
		else if (FResponseStream != null) {
			FDataStream = FResponseStream;
			return;
		} else
			FileStream = new TElMemoryStream();
		// Reached for the owner-opened stream, the response file and the empty fallback; all of
		// these are freed after sending.
		FDataStream = FileStream;
		FCloseStream = true;
	}

	/**
	 * Creates an instance by calling the static create__fpcvirtualclassmethod__ defined on cls
	 * through an invoker, so the class passed in decides, through its own version of that method,
	 * which type is built.
	 */
	public static TElSimpleHTTPSServerThread create(Class cls, boolean createSuspended) {
		SDCreateInvoker ci = new SDCreateInvoker();
		(new SDCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(ci);
		return ci.invoke(createSuspended);
	}


	/**
	 * Invoker whose invoke passes the createSuspended flag to the bound method and casts the
	 * result to this thread type.
	 */
	public static final class SDCreateInvoker extends VirtualClassMethodInvoker {
		public SDCreateInvoker(MethodRecord mt) {
			super(mt);
		}

		public SDCreateInvoker(Object cls, String name, Class[] types) { super(cls, name, types); }

		public SDCreateInvoker() {}

		public final TElSimpleHTTPSServerThread invoke(boolean createSuspended) {
			return (TElSimpleHTTPSServerThread)invokeObjectFunc(new Object[] {createSuspended});
		}
	}

	/**
	 * Default factory used by create for this class; it builds the thread with the given suspended
	 * flag.
	 */
	public static TElSimpleHTTPSServerThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended) { return new TElSimpleHTTPSServerThread(createSuspended); }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Frees the content stream, the parts list and the body temp stream (including its file)
	 * before the base class cleans up.
	 */
	@Override
	public void Destroy() {
		Object[] os = {FContentStream};
		SBUtils.freeAndNil(os);
		FContentStream = (TElMemoryStream) os[0];
		Object[] os1 = {FResponsePartsList};
		SBUtils.freeAndNil(os1);
		FResponsePartsList = (TElHTTPMultipartWriterList) os1[0];
		releaseTempStream();
		super.Destroy();
	}

	/**
	 * With a socket, defers to the base class. Without one, data is available while unread input
	 * bytes remain, or, in stream mode only, while the input stream's position is short of its
	 * size.
	 */
	@Override
	public boolean canReceive() {
		boolean Result;
		if (FSocket != null)
			Result = super.canReceive();
		else {
			Result = (FGenericInput != null ? FGenericInput.length : 0) > FGenericInputIndex;
			if (!Result && FGenericStreamMode && FGenericInputStream != null)
				Result = SBStreams.streamSize(FGenericInputStream) > SBStreams.streamPosition(FGenericInputStream);
		}
		return Result;
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	/**
	 * In WebSocket mode the close goes to the WebSocket server, which handles its own closing,
	 * instead of the HTTP connection.
	 */
	@Override
	public void close(boolean Abort) {
		if (!getIsWebSocket())
			super.close(Abort);
		else
			FWSServer.close(Abort);
	}

	/**
	 * The HTTPS server created here is the transport for this thread; getSSLServer and
	 * getHTTPSServer return null-based results until it exists.
	 */
	@Override
	public TElTransportControlBase createTransport() {
		FServer = new TElHTTPSServer();
		return FServer;
	}

	/**
	 * Reads the generic output with streamReadAll, or returns an empty array when there is no
	 * output stream.
	 */
	public final byte[] getGenericOutput() {
		return FGenericOutput != null ? SBStreams.streamReadAll(FGenericOutput) : SBUtils.emptyArray();
	}

	public TElHTTPSServer getHTTPSServer() {
		return FServer;
	}

	public final boolean getIsWebSocket() {
		return FWSServer != null;
	}

	/**
	 * The owner is always a TElSimpleHTTPSServer here; the cast fails with a ClassCastException
	 * for any other owner.
	 */
	public final TElSimpleHTTPSServer getOwner_3() {
		return (TElSimpleHTTPSServer)FOwner;
	}

	public TElHTTPServerRequestParams getRequest() {
		return FCurrentRequest;
	}

	/**
	 * Returns the whole request body gathered so far. The stream is rewound before reading and
	 * again afterwards, so getRequestStream and later calls still start at 0. The size is cast to
	 * int, so bodies over 2 GB do not fit.
	 */
	public final byte[] getRequestBytes() {
		byte[] Result;
		Result = new byte[0];
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (FTempStream == null)
			Result = SBUtils.emptyArray();
		else {
			FTempStream.setPosition((long) 0);
			Result = (byte[]) ArrayHelper.resizeArray(Result, new byte[(int) SBStreams.streamSize(FTempStream)], false, true);
			FTempStream.read(Result, 0, Result != null ? Result.length : 0);
			FTempStream.setPosition((long) 0);
		}
		return Result;
	}

	public String getRequestFilter() {
		return FRequestFilter;
	}

	/**
	 * Name matching is case-insensitive. An empty name returns the raw header block; known names
	 * map to parsed request fields, with numbers as decimal strings and dates formatted with
	 * dateTimeToUTCTime; any other name is looked up in the custom headers using the name as
	 * given.
	 */
	public final String getRequestHeader(String Name) {
		String Result;
		String Token;
		Token = SBStrUtils.stringToLower(Name);
		if (SBStrUtils.stringIsEmpty(Name))
			Result = getRequest().getRawHeaders();
		else {
			long j;
			if (SBStrUtils.stringEquals(Token, "content-length")) {
				j = getRequest().getContentLength();
				Result = SBStrUtils.intToStr(j);
			}
			else if (SBStrUtils.stringEquals(Token, "content-range-start")) {
				j = getRequest().getContentRangeStart();
				Result = SBStrUtils.intToStr(j);
			}
			else if (SBStrUtils.stringEquals(Token, "content-range-end")) {
				j = getRequest().getContentRangeEnd();
				Result = SBStrUtils.intToStr(j);
			}
			else if (SBStrUtils.stringEquals(Token, "content-range-fullsize")) {
				j = getRequest().getContentRangeFullSize();
				Result = SBStrUtils.intToStr(j);
			}
			else if (SBStrUtils.stringEquals(Token, "content-type"))
				Result = getRequest().getContentType();
			else if (SBStrUtils.stringEquals(Token, "custom"))
				Result = getRequest().getCustomHeaders().getText();
			else if (SBStrUtils.stringEquals(Token, "cookies")
					|| SBStrUtils.stringEquals(Token, "cookie"))
				Result = getRequest().getCookies().getText();
			else if (SBStrUtils.stringEquals(Token, "date"))
				Result = SBDateUtils.dateTimeToUTCTime(getRequest().getDate(), true);
			else if (SBStrUtils.stringEquals(Token, "accept"))
				Result = getRequest().getAccept();
			else if (SBStrUtils.stringEquals(Token, "accept-charset"))
				Result = getRequest().getAcceptCharset();
			else if (SBStrUtils.stringEquals(Token, "accept-language"))
				Result = getRequest().getAcceptLanguage();
			else if (SBStrUtils.stringEquals(Token, "authorization"))
				Result = getRequest().getAuthorization();
			else if (SBStrUtils.stringEquals(Token, "connection"))
				Result = getRequest().getConnection();
			else if (SBStrUtils.stringEquals(Token, "if-match"))
				Result = getRequest().getIfMatch();
			else if (SBStrUtils.stringEquals(Token, "if-modified-since"))
				Result = SBDateUtils.dateTimeToUTCTime(getRequest().getIfModifiedSince(), true);
			else if (SBStrUtils.stringEquals(Token, "if-none-match"))
				Result = getRequest().getIfNoneMatch();
			else if (SBStrUtils.stringEquals(Token, "if-unmodified-since"))
				Result = SBDateUtils.dateTimeToUTCTime(getRequest().getIfUnmodifiedSince(), true);
			else if (SBStrUtils.stringEquals(Token, "from"))
				Result = getRequest().getFrom();
			else if (SBStrUtils.stringEquals(Token, "referer"))
				Result = getRequest().getReferer();
			else if (SBStrUtils.stringEquals(Token, "user-agent"))
				Result = getRequest().getUserAgent();
			else if (SBStrUtils.stringEquals(Token, "host"))
				Result = getRequest().getHost();
			else
				Result = TElHTTPUtils.getHeaderByName(getRequest().getCustomHeaders(), Name);
		}
		return Result;
	}

	public final TElStream getRequestStream() {
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		return FTempStream;
	}

	public final String getRequestString() {
		String Result;
		byte[] TempBuffer;
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		TempBuffer = getRequestBytes();
		Result = SBStrUtils.utf8ToStr(TempBuffer);
		return Result;
	}

	public TElHTTPServerResponseParams getResponse() {
		return FCurrentResponse;
	}

	/**
	 * Outside doPreparedHeaders it reads from the response params, mapping known names to fields
	 * (accept-ranges gives "bytes" or empty, and unset dates give empty) and other names to custom
	 * headers. During doPreparedHeaders it reads the header list about to be sent, and an empty
	 * name returns that whole list.
	 */
	public final String getResponseHeader(String Name) {
		String Result;
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		if (FResponseHeaders == null) {
			if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-start"))
				Result = SBStrUtils.intToStr(getResponse().getContentRangeStart());
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-end"))
				Result = SBStrUtils.intToStr(getResponse().getContentRangeEnd());
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "content-range-fullsize"))
				Result = SBStrUtils.intToStr(getResponse().getContentRangeFullSize());
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "cookies"))
				Result = getResponse().getCookies().getText();
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "location"))
				Result = getResponse().getLocation();
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "accept-ranges"))
				if (getResponse().getAcceptRanges())
					Result = "bytes";
				else
					Result = SBStrUtils.EmptyString;
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "server"))
				Result = getResponse().getServer();
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "date")) {
				if (!SBDateUtils.isEmptyDateTime(getResponse().getDate()))
					Result = SBDateUtils.universalDateTimeToRFC822DateTimeString(getResponse().getDate());
				else
					Result = SBStrUtils.EmptyString;
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "expires")) {
				if (!SBDateUtils.isEmptyDateTime(getResponse().getExpires()))
					Result = SBDateUtils.universalDateTimeToRFC822DateTimeString(getResponse().getExpires());
				else
					Result = SBStrUtils.EmptyString;
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(Name, "last-modified")) {
				if (!SBDateUtils.isEmptyDateTime(getResponse().getLastModified()))
					Result = SBDateUtils.universalDateTimeToRFC822DateTimeString(getResponse().getLastModified());
				else
					Result = SBStrUtils.EmptyString;
			}
			else
				Result = TElHTTPUtils.getHeaderByName(getResponse().getCustomHeaders(), Name);
		}
		else if (!SBStrUtils.stringIsEmpty(Name))
			Result = TElHTTPUtils.getHeaderByName(FResponseHeaders, Name);
		else
			Result = FResponseHeaders.getText();
		return Result;
	}

	@Override
	public TElSSLServer getSSLServer() {
		return FServer == null ? null : FServer.getSSLServer();
	}

	public String getUsername() {
		return FUsername;
	}

	public TElWebSocketServer getWebSocketServer() {
		return FWSServer;
	}

	/**
	 * Searches the user list under lock and stops at the first user with this name whose password
	 * matches. With unique user names it also stops after the first name match, even if that check
	 * fails; otherwise later users with the same name are tried as well.
	 */
	public final boolean isValidPassword(String UserName, String Password) {
		boolean Result;
		Result = false;
		getOwner_3().getUsers().lock();
		try {
			for (int i = 0, last = getOwner_3().getUsers().getCount() - 1; i <= last; i++)
				if (SBStrUtils.stringEquals(getOwner_3().getUsers().getHTTPSUsers(i).getName(), UserName, true)) {
					Result = getOwner_3().getUsers().getHTTPSUsers(i).isValidPassword(Password);
					if (Result)
						break;
					if (getOwner_3().getUsers().getUniqueUsernames())
						break;
				}
		} finally {
			getOwner_3().getUsers().unlock();
		}
		return Result;
	}

	/**
	 * Answers the current request. A missing OnRequest handler, or a request method of ordinal 7
	 * or 8 when custom requests are not allowed, gives 405 with no handler call. Otherwise the
	 * handler fills the response through the setters and sets isFile, which decides whether
	 * createDataStream uses those setters or the owner's openFileStream.
	 */
	public final void processRequest() {
		final ProcessRequestScope scope = new ProcessRequestScope();
		scope.self = this;
		TSBBoolean isFile = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(isFile);
		boolean modeKeepAlive;
		// Read before the handler runs, so a change the handler makes to UseKeepAlive does not
		// decide whether the connection is closed below.
		modeKeepAlive = scope.self.FCurrentResponse.getUseKeepAlive();
		// Rewinds the body so the handler reads the request from the start.
		scope.self.FTempStream.setPosition((long) 0);
		if ((getOwner_3().getOnRequest().method.method == null)
				|| ((scope.self.FCurrentRequest.getMethod().fpcOrdinal() == 7 || scope.self.FCurrentRequest.getMethod().fpcOrdinal() == 8) && !scope.self.getOwner_3().getAllowCustomRequests()))
		{
			scope.self.setErrorStatusCode(405);
			// 405 method not allowed;
			TSBBoolean.assign(true).fpcDeepCopy(isFile);
		} else {
			// call the onRequest handler;
			getOwner_3().getOnRequest().invoke(this, getConnectionId(), scope.self.FCurrentRequest, scope.self.FCurrentResponse, isFile);
			// The handler sets status and content type through setResponseStatus and the setters,
			// and they are copied into the response params only now.
			scope.self.FCurrentResponse.setStatusCode(scope.self.FResponseStatusCode);
			scope.self.FCurrentResponse.setContentType(scope.self.FResponseContentType);
		}
		{
			// The body is released before sending, so getRequestBytes and getRequestStream are
			// usable only inside the handler.
			scope.self.releaseTempStream();
			// здесь должно быть создание потока для данных;
			// результат скидывается в FDataStream;
			scope.self.createDataStream(TSBBoolean.assign(isFile));
			// A null data stream means openFileStream returned nothing; the answer becomes 404
			// and, since isFile is now true, its reason phrase from setErrorStatusCode becomes the
			// body unless bytes or parts were set earlier.
			if (scope.self.FDataStream == null) {
				// create the error stream, for example, 404 error;
				scope.self.setErrorStatusCode(404);
				TSBBoolean.assign(true).fpcDeepCopy(isFile);
				scope.self.createDataStream(TSBBoolean.assign(isFile));
			}
			try {
				try {
					// Content-Length needs the stream size; if taking the size throws, the
					// response switches to chunked transfer with length -1.
					if (!scope.self.FCurrentResponse.getUseChunkedTransfer())
						scope.self.FCurrentResponse.setContentLength(SBStreams.streamSize(scope.self.FDataStream));
				} catch (Throwable ee) {
					scope.self.FCurrentResponse.setUseChunkedTransfer(true);
					scope.self.FCurrentResponse.setContentLength(-1);
				}
				// send the headers;
				scope.self.FServer.sendResponseHeaders(scope.self.FCurrentRequest, scope.self.FCurrentResponse);
				try {
					scope.self.FServer.sendResponseData(scope.self.FDataStream);
				} finally {
					scope.self.FServer.responseComplete();
				}
			}
			finally {
				// The data stream is freed even when sending throws, but only if this thread owns
				// it; a caller's stream given with OwnsStream false is left open.
				if (scope.self.FCloseStream) {
					Object[] os = {scope.self.FDataStream};
					SBUtils.freeAndNil(os);
					scope.self.FDataStream = (TElStream) os[0];
				}
			}
			// if we must to close socket;
			if (!modeKeepAlive) {
				// Without keep-alive both the HTTPS transport and the socket are closed once the
				// response has been sent.
				scope.self.FServer.close(false);
				if (scope.self.FSocket != null)
					scope.self.FSocket.close(false);
			}
		}
	}

	/**
	 * Sends a WebSocket ping; like sendWSText and sendWSData it is only allowed after the
	 * connection has been upgraded.
	 */
	public final void sendWSPing() {
		if (!getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
		FWSServer.ping();
	}

	public final void sendWSText(String Text) {
		if (!getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
		FWSServer.sendText(Text);
	}

	/**
	 * Turns the response into a plain error answer: chunking and compression off, the given code,
	 * and the default reason phrase as the response string. Example: 405 in processRequest sets
	 * that code and its phrase, which createDataStream then sends.
	 */
	public final void setErrorStatusCode(int Code) {
		FCurrentResponse.setUseChunkedTransfer(false);
		FCurrentResponse.setUseCompression(false);
		FCurrentResponse.setStatusCode(Code);
		FResponseString = SBHTTPSServer.getDefaultReasonPhrase(Code);
	}

	/**
	 * Stores the filter text only; none of the request handling here reads it.
	 */
	public final void setRequestFilter(String Value) {
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		FRequestFilter = Value;
	}

	/**
	 * Returns false only when a date, expires or last-modified value cannot be parsed, and in that
	 * case the field is not changed. Outside doPreparedHeaders, unknown names are appended to
	 * custom headers as "Name: Value", so calling twice adds two lines; during doPreparedHeaders
	 * the header is set by name in the outgoing list.
	 */
	public final boolean setResponseHeader(String Name, String Value) {
		boolean Result;
		if (FResponseHeaders == null) {
			Result = true;
			String Token;
			Token = SBStrUtils.stringToLower(Name);
			if (SBStrUtils.stringEquals(Token, "content-range-start"))
				getResponse().setContentRangeStart(SBStrUtils.strToInt64(Value));
			else if (SBStrUtils.stringEquals(Token, "content-range-end"))
				getResponse().setContentRangeEnd(SBStrUtils.strToInt64(Value));
			else if (SBStrUtils.stringEquals(Token, "content-range-fullsize"))
				getResponse().setContentRangeFullSize(SBStrUtils.strToInt64(Value));
			else if (SBStrUtils.stringEquals(Token, "cookies"))
				getResponse().getCookies().setText(Value);
			else if (SBStrUtils.stringEquals(Token, "location"))
				getResponse().setLocation(Value);
			else if (SBStrUtils.stringEquals(Token, "accept-ranges"))
				getResponse().setAcceptRanges(SBStrUtils.stringEquals(SBStrUtils.stringToLower(Value), "bytes"));
			else if (SBStrUtils.stringEquals(Token, "server"))
				getResponse().setServer(Value);
			else if (SBStrUtils.stringEquals(Token, "date")) {
				Date[] Dt = new Date[1];
				Result = SBDateUtils.dateStrToDate(Value, Dt);
				Date Dt2 = Dt[0];
				if (Result)
					getResponse().setDate(Dt2);
			}
			else if (SBStrUtils.stringEquals(Token, "expires")) {
				Date[] Dt = new Date[1];
				Result = SBDateUtils.dateStrToDate(Value, Dt);
				Date Dt2 = Dt[0];
				if (Result)
					getResponse().setExpires(Dt2);
			}
			else if (SBStrUtils.stringEquals(Token, "last-modified")) {
				Date[] Dt = new Date[1];
				Result = SBDateUtils.dateStrToDate(Value, Dt);
				Date Dt2 = Dt[0];
				if (Result)
					getResponse().setLastModified(Dt2);
			}
			else
				getResponse().getCustomHeaders().add(Name + ": " + Value);
		}
		else {
			Result = true;
			TElHTTPUtils.setHeaderByName(FResponseHeaders, Name, Value);
		}
		return Result;
	}

	/**
	 * Sets the status processRequest copies into the response after the handler returns; the
	 * default 200 is reset for each request.
	 */
	public final void setResponseStatus(int Value) {
		if (getIsWebSocket())
			throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
		FResponseStatusCode = Value;
	}

	/**
	 * Copies the owner's TLS and HTTP settings into the transport and binds every transport event
	 * to this thread's methods by name, so each name and Class array must match a method here or
	 * in the base class. WebSocket events are bound only when the owner allows WebSockets. Any
	 * error, such as ClassNotFoundException from Class.forName, is rethrown unchecked.
	 */
	@Override
	public void setup() {
		try {
			TElSSLServer SSLServer;
			SSLServer = (TElSSLServer)FServer.getControl();
			SSLServer.setClientAuthentication(getOwner_3().getClientAuthentication());
			SSLServer.setAuthenticationLevel(getOwner_3().getAuthenticationLevel());
			SSLServer.setForceCertificateChain(getOwner_3().getForceCertificateChain());
			SSLServer.setIgnoreServerNameExtension(getOwner_3().getIgnoreServerNameExtension());
			SSLServer.setAllowPSKOnly(getOwner_3().getAllowPSKOnly());
			SSLServer.setForceFullAuthWithPSK(getOwner_3().getForceFullAuthWithPSK());
			SSLServer.setSessionTicketLifetime(getOwner_3().getSessionTicketLifetime());
			SSLServer.setKeyStorage(getOwner_3().getKeyStorage());
			SSLServer.setSessionPool(getOwner_3().getSessionPool());
			SSLServer.setOnlyWithExtendedMasterSecret(getOwner_3().getOnlyWithExtendedMasterSecret());
			SSLServer.configure(getOwner_3().getConfiguration());
			SSLServer.getExtensions().assign(getOwner_3().getExtensions());
			// Copies every cipher suite, curve and point format flag by index from the owner, in
			// the index ranges the owner exposes.
			for (int i = 0; i <= 241; i++)
				SSLServer.setCipherSuite((short)i, getOwner_3().getCipherSuite((short)i));
			for (int i = 1; i <= 30; i++)
				SSLServer.setECCurves(i, getOwner_3().getECCurves(i));
			for (int i = 0; i <= 2; i++)
				SSLServer.setECPoints(i, getOwner_3().getECPoints(i));
			SSLServer.setECCurveType(getOwner_3().getECCurveType());
			// These two curve flags are cleared after the copy, so they stay off whatever the
			// owner has set for them.
			SSLServer.setECCurves(29, false);
			SSLServer.setECCurves(30, false);
			FServer.setSSLMode(getOwner_3().getUseTLS());
			FServer.setCertStorage(getOwner_3().getCertStorage());
			FServer.setClientCertStorage(getOwner_3().getClientCertStorage());
			FServer.setSSLVersions(getOwner_3().getVersions());
			FServer.setSSLOptions(getOwner_3().getOptions());
			FServer.setRenegotiationAttackPreventionMode(getOwner_3().getRenegotiationAttackPreventionMode());
			FServer.setAuthBasic(getOwner_3().getAuthBasic());
			FServer.setAuthDigest(getOwner_3().getAuthDigest());
			FServer.setAuthRealm(getOwner_3().getAuthRealm());
			FServer.setAuthDigestExpire(getOwner_3().getAuthDigestExpire());
			FServer.setAllowOptionsResponseWithoutAuth(getOwner_3().getAllowOptionsResponseWithoutAuth());
			FServer.setAllowKeepAlive(getOwner_3().getAllowKeepAlive());
			FServer.setCloseConnectionOnUnauthorizedData(getOwner_3().getCloseConnectionOnUnauthorizedData());
			FServer.setSendForbiddenAuto(getOwner_3().getSendForbiddenAuto());
			FServer.setSRPCredentialStore(getOwner_3().getSRPCredentialStore());
			// The byte[] parameter types are looked up by their JVM name "[B", which needs the
			// checked Class.forName.
			FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb",
					new Class[]{DestructibleObject.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
			FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[]{DestructibleObject.class, Class.forName("[B")}));
			FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class}));
			FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[]{DestructibleObject.class}));
			FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[]{DestructibleObject.class, TSBCloseReason.class}));
			FServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
			FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
			FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{DestructibleObject.class}));
			FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{DestructibleObject.class,TSBSSLExtensionDisposition.class}));
			FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{DestructibleObject.class,TSBSSLExtensionDisposition.class}));
			FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{DestructibleObject.class, Class.forName("[B"), TSBInteger.class}));
			FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{DestructibleObject.class, Boolean.TYPE,TSBBoolean.class}));
			FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{DestructibleObject.class, TElClientCertURLsSSLExtension.class,TElMemoryCertStorage.class}));
			FServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {DestructibleObject.class,TElHTTPServerRequestParams.class,TSBBoolean.class}) );
			FServer.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this, "doPreparedHeaders", new Class[] {DestructibleObject.class,TElStringList.class}) );
			FServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {DestructibleObject.class,TElHTTPServerRequestParams.class}) );
			FServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetDigestAuthInfo", new Class[] {DestructibleObject.class,TElHTTPServerRequestParams.class,String.class,Boolean.TYPE,TSBString.class,TSBBoolean.class}) );
			FServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[] {DestructibleObject.class,TElHTTPServerRequestParams.class,TSBHTTPAuthMechanism.class,TSBString.class,TSBString.class,TSBBoolean.class}) );
			if (getOwner_3().getAllowWebSockets()) {
				FServer.setOnBeforeWebSocketServerUsed(new TSBHTTPBeforeWebSocketServerUsedEvent(this, "doBeforeWebSocketServerUsed", new Class[]{DestructibleObject.class, TElWebSocketServer.class}));
				FServer.setOnWebSocketConnectionEstablished(new TSBHTTPWebSocketConnectionEstablishedEvent(this, "doWebSocketConnectionEstablished", new Class[]{DestructibleObject.class, TElWebSocketServer.class}));
			}
		} catch (Throwable e) {
			// rethrow never returns; throw is written only so the compiler accepts the block as
			// ending here.
			throw rethrow(e);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable, checked or
		// not, propagates unchanged without being declared.
		throw (T) thrown;
	}
}
