/*
 * Handles HTTP requests over TLS for one thread of a TElSimpleHTTPSServer owner, using its own
 * TElHTTPSServer transport whose TLS, authentication and event settings setup copies from the
 * owner. When request headers arrive, the per-request response state is reset and a temp stream is
 * opened. doData appends body bytes to that stream, and processRequest runs once an authenticated
 * request is complete: right away for a bodiless request, otherwise when the body has arrived.
 * processRequest passes the request and response to the owner's OnRequest handler, which fills the
 * body through the setResponse* methods; if nothing is handled, it sends a stream the owner opens
 * for the URL, or a 404 when none is returned. After a WebSocket connection is established the
 * thread changes mode: getIsWebSocket becomes true, the HTTP-only accessors throw, and traffic
 * flows through the sendWS* methods and the owner's WebSocket events.
 */
package obnorix.HTTPServer;

import java.io.File;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.EConvertError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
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
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPCommon.TSBWSBinaryDataEvent;
import obnorix.HTTPCommon.TSBWSCloseConnectionEvent;
import obnorix.HTTPCommon.TSBWSPongEvent;
import obnorix.HTTPCommon.TSBWSTextDataEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSimpleSSLServerThread;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

public class TElSimpleHTTPSServerThread extends TElSimpleSSLServerThread
{
    public  TElSimpleHTTPSServerThread(boolean createSuspended)
    {
        super(createSuspended);
    }

    /**
     * Starts in HTTP mode, with no WebSocket server stored, and with an empty username and request
     * filter.
     */
    public  TElSimpleHTTPSServerThread()
    {
        super();
        FWSServer = null;
        FUsername = SBStrUtils.EmptyString;
        FRequestFilter = SBStrUtils.EmptyString;
    }

    /**
     * Looks up the static factory named create__fpcvirtualclassmethod__ with parameters (Class,
     * boolean) on the class passed in, deep-copies that pointer into a fresh VirtualClassMethod
     * and invokes it with the suspend flag, so the class given decides which factory runs.
     */
    public static TElSimpleHTTPSServerThread create(Class cls, boolean createSuspended)
    {
        TElSimpleHTTPSServerThread.VirtualClassMethod virtualMethod = new TElSimpleHTTPSServerThread.VirtualClassMethod();
        new TElSimpleHTTPSServerThread.VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE }).fpcDeepCopy(virtualMethod);
        return virtualMethod.invoke(createSuspended);
    }

    /**
     * When true, processRequest frees FDataStream after sending it. It is set for every stream
     * createDataStream builds itself; for a caller's stream it keeps the transferOwnership value
     * given to setResponseStream.
     */
    protected boolean FCloseStream;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    /**
     * Body source for the response being sent, chosen by createDataStream; null until then, and
     * also null if the owner's openFileStream yields nothing.
     */
    protected TElStream FDataStream;
    /**
     * The four response body candidates, in the priority createDataStream checks them: bytes, then
     * string, then file name, then stream. All are cleared when new request headers arrive.
     */
    protected byte[] FResponseBytes;
    protected String FResponseContentType;
    protected String FResponseFile;
    /**
     * Applied to the response only inside processRequest, after the handler has run, so
     * setResponseStatus takes effect even though the response object already holds 200.
     */
    protected int FResponseStatusCode;
    protected TElStream FResponseStream;
    protected String FResponseString;
    TElHTTPSServer FServer;
    /**
     * Empty whenever the temp stream is held in memory; otherwise it names the file behind
     * FTempStream, which processRequest deletes.
     */
    protected String FTempFileName;
    protected TElStream FTempStream;
    /**
     * Non-null marks WebSocket mode; it is set only by doWebSocketConnectionEstablished.
     */
    protected TElWebSocketServer FWSServer;
    /**
     * FUsername receives the name of the last user who passed Basic or Digest authentication on
     * this thread.
     */
    protected String FUsername, FRequestFilter;

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
    }

    @Override
    public void close(boolean silent)
    {
        // In WebSocket mode the connection is closed through the WebSocket server, so that layer
        // can run its own close handling instead of the plain SSL close.
        if (!getIsWebSocket())
            super.close(silent);
        else
            FWSServer.close(silent);
    }

    /**
     * Picks the response body stream. With false it asks the owner for a stream for the current
     * URL; with true it uses what the request handler set. processRequest passes its handled flag
     * here, so the parameter is really "did the handler or an error path supply the body".
     */
    public final void createDataStream(boolean error)
    {
        TElStream stream;
        if (!error)
        {
            // openFileStream may return null. processRequest detects this and retries with true
            // after setting a 404.
            stream = getHTTPSOwner().openFileStream(getThreadId(), FCurrentRequest.getURL());
        }
        else
        {
            // Bytes win over a string, file or stream. For example, a handler that calls both
            // setResponseBytes and setResponseString sends only the bytes.
            if ((FResponseBytes != null ? FResponseBytes.length : 0) > 0)
            {
                FDataStream =                         new TElMemoryStream(); FCloseStream = true;
                FDataStream.write(FResponseBytes, 0, (FResponseBytes != null ? FResponseBytes.length : 0));
                FDataStream.setPosition(0);
                return;
            }
            if (!(SBStrUtils.stringIsEmpty(FResponseString)))
            {
                FDataStream =                         new TElMemoryStream(); FCloseStream = true;
                byte[] bb = SBStrUtils.strToUTF8(FResponseString);
                FDataStream.write(bb, 0, (bb != null ? bb.length : 0));
                FDataStream.setPosition(0);
                // bb is placed in a holder and passed to releaseArray once its contents are
                // already in the memory stream.
                byte[][] bbHolder = new byte[1][];
                ArrayHelper.initByteArrays(bbHolder, 0);
                bbHolder[0] = bb;
                SBUtils.releaseArray(bbHolder);
                return;
            }
            if (!(SBStrUtils.stringIsEmpty(FResponseFile)))
            {
                // The file is opened only now, while the response is built, so a missing file
                // raises here from within processRequest rather than when setResponseFile was
                // called.
                stream =                         new TElFileStream(FResponseFile, 66); FCloseStream = true;
                FDataStream = stream;
                return;
            }
            // FCloseStream is not touched here. Whether the caller's stream is freed after sending
            // follows the transferOwnership flag from setResponseStream.
            if (FResponseStream != null)
            {
                FDataStream = FResponseStream;
                return;
            }
            // Reached when the handler claimed the request but set no body, which yields a
            // zero-length body.
            stream =                 new TElMemoryStream();
        }
        FDataStream = stream;
        FCloseStream = true;
    }
    
    /**
     * Gives each request a fresh body buffer: frees any previous temp stream, deletes its file,
     * then opens either a new temp file or a memory stream.
     */
    public final void createTempStream()
    {
        TElStream stream;
        if (FTempStream != null)
        {
            Object[] streamHolder = new Object[]{FTempStream};
            SBUtils.freeAndNil(streamHolder);
            FTempStream = (TElStream)streamHolder[0];
        }
        // The old file is deleted before FTempFileName is overwritten below; otherwise its name
        // would be lost and the file left behind.
        if (!(SBStrUtils.stringIsEmpty(FTempFileName)))
            fileDelete(FTempFileName);
        if (!SBStrUtils.stringIsEmpty(getHTTPSOwner().getTempDir()))
        {

            // The name is the owner's temp directory passed through appendSlash, followed by "SBB"
            // and a 20-character random string, so concurrent threads get distinct files.
            FTempFileName = new StringBuilder(getHTTPSOwner().appendSlash(getHTTPSOwner().getTempDir())).append("SBB").append(SBRandom.sbRndString(20)).toString();
            stream =                     new TElFileStream(FTempFileName, 65);
        }
        else
        {
            // With no temp directory set, the request body is buffered in memory, and the empty
            // name tells processRequest there is no file to delete.
            FTempFileName = SBStrUtils.EmptyString;
            stream =                     new TElMemoryStream();
        }
        FTempStream = stream;
    }

    /**
     * Default factory reached through create; it only runs the suspended-flag constructor.
     */
    public static TElSimpleHTTPSServerThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended)
    {
        return new TElSimpleHTTPSServerThread(createSuspended);
    }

    @Override
    public  TElTransportControlBase createTransport()
    {
        // setup later casts FServer.getControl() to TElSSLServer and configures FServer, so the
        // transport must be created before setup runs.
        FServer =             new TElHTTPSServer();
        return FServer;
    }

    public final void doBeforeWebSocketServerUsed(EventSender sender, TElWebSocketServer wsServer) throws ClassNotFoundException
    {
        // Routes the WebSocket server's text, binary, pong and close callbacks to this thread's
        // do* methods, which pass them on to the owner. The string and type array must match each
        // target method's name and parameter list.
        wsServer.setOnTextData(new TSBWSTextDataEvent(this, "doWebSocketTextData", new Class[] { EventSender.class, String.class, Boolean.TYPE }));
        wsServer.setOnBinaryData(new TSBWSBinaryDataEvent(this, "doWebSocketBinaryData", new Class[] { EventSender.class, Class.forName("[B"), Boolean.TYPE }));
        wsServer.setOnPong(new TSBWSPongEvent(this, "doWebSocketPong", new Class[] { EventSender.class }));
        wsServer.setOnCloseConnection(new TSBWSCloseConnectionEvent(this, "doWebSocketCloseConnection", new Class[] { EventSender.class, Boolean.TYPE, Integer.TYPE }));
    }

    @Override
    public  void doData(EventSender sender, byte[] data)
    {
        super.doData(sender, data);
        // The parent handling runs first, then the raw body bytes are appended to the temp stream
        // opened in doRequestHeadersReceived. The bytes become readable only after getRequestBytes
        // rewinds the stream.
        FTempStream.write(data, 0, (data != null ? data.length : 0));
    }

    /**
     * Supplies the stored HA1 hash for Digest authentication. Success starts as "user exists"; the
     * owner's OnAuthAttempt handler may then overwrite it. On success the user's HA1 is returned
     * and the name remembered, and on failure an empty hash is returned.
     */
    public final void doGetDigestAuthInfo(EventSender sender, TElHTTPServerRequestParams requestedURL, String username, boolean hasAuthHeader, TSBString passwordHA1, TSBBoolean authSuccessful)
    {
        if (!hasAuthHeader)
        {
            TElHTTPSUser user = getHTTPSOwner().getUsers().findHTTPSUser(username);
            TSBBoolean.assign(user != null).fpcDeepCopy(authSuccessful);

            // The handler receives the current passwordHA1 value and the same authSuccessful
            // holder, so its decision replaces the lookup result.
            if (getHTTPSOwner().getOnAuthAttempt().method.method != null)
                getHTTPSOwner().getOnAuthAttempt().invoke(this, getThreadId(), username, TSBString.assign(passwordHA1), authSuccessful);
            if (!(TSBBoolean.assign(authSuccessful)))
            {
                TSBString.assign("").fpcDeepCopy(passwordHA1);
            }
            else
            {
                TSBString.assign(user.getPasswordHA1()).fpcDeepCopy(passwordHA1);
                FUsername = username;
            }
        }
        else
        {
            // When the request already carries an authorization header, this callback reports
            // failure and leaves passwordHA1 untouched.
            TSBBoolean.assign(false).fpcDeepCopy(authSuccessful);
        }
    }

    public final void doRequestBodyReceived(EventSender sender, TElHTTPServerRequestParams requestedURL)
    {
        // A request with a body is processed only after the whole body is in, and only if
        // authentication passed; unauthenticated requests never reach the handler.
        if (requestedURL.isAuthenticated())
        {
            processRequest();
        }
    }

    public final void doRequestHeadersReceived(EventSender sender, TElHTTPServerRequestParams requestedURL, TSBBoolean continueOperation)
    {
        // The request is stored first because every later step, and the accessors used by
        // OnRequest, read FCurrentRequest.
        FCurrentRequest = requestedURL;
        // process URL
        requestedURL.setURL(urlExtractPath(requestedURL.getURL()));
        // A bare "/" is mapped to the owner's home page, so a request for "/" is served as if the
        // home page path had been requested.
        if (ArrayHelper.compareStrings(FCurrentRequest.getURL(), "/") == 0)
        {
            FCurrentRequest.setURL(getHTTPSOwner().getHomePage());
        }
        // The response state is reset for this request, so values set by a handler for an earlier
        // request on a kept-alive connection are not reused.
        FResponseString = SBStrUtils.EmptyString;
        FResponseFile = SBStrUtils.EmptyString;
        FResponseBytes = SBUtils.emptyArray();
        FResponseStream = null;
        FResponseContentType = SBStrUtils.EmptyString;
        FResponseStatusCode = 200;
        FDataStream = null;

        // The temp stream must exist before any body bytes arrive through doData.
        createTempStream();
        FCurrentResponse =             new TElHTTPServerResponseParams();
        // Keep-alive is used only when both the client asks for it and the owner allows it.
        // processRequest later reads this flag to decide whether to close the connection.
        FCurrentResponse.setUseKeepAlive(FCurrentRequest.getKeepAlive() && getHTTPSOwner().getAllowKeepAlive());
        FCurrentResponse.setUseChunkedTransfer(getHTTPSOwner().getUseChunkedTransfer());
        FCurrentResponse.setUseCompression(getHTTPSOwner().getUseCompression());
        FCurrentResponse.setCompressionLevel(getHTTPSOwner().getCompressionLevel());
        FCurrentResponse.setStatusCode(200);
        // A request with no body to wait for (content length of zero or less, not chunked, not a
        // WebSocket upgrade) is processed at once. All other requests wait for
        // doRequestBodyReceived.
        if ((requestedURL.isAuthenticated()) && (FCurrentRequest.getContentLength() <= 0 && (!FCurrentRequest.getChunked() && !FCurrentRequest.getWebSocketRequest())))
        {
            processRequest();
        }
    }

    public final void doVerifyUserAuthInfo(EventSender sender, TElHTTPServerRequestParams requestedURL, TSBHTTPAuthMechanism mechanism, TSBString username, TSBString password, TSBBoolean authSuccessful)
    {
        // Basic-style check: success requires a user with that name whose isValidPassword accepts
        // the given password. The owner's OnAuthAttempt handler can override the result before the
        // name is recorded.
        TElCustomUser user = getHTTPSOwner().getUsers().findHTTPSUser(TSBString.assign(username));
        TSBBoolean.assign(user != null && user.isValidPassword(TSBString.assign(password))).fpcDeepCopy(authSuccessful);
        if (getHTTPSOwner().getOnAuthAttempt().method.method != null)
            getHTTPSOwner().getOnAuthAttempt().invoke(this, getThreadId(), TSBString.assign(username), TSBString.assign(password), authSuccessful);
        if (TSBBoolean.assign(authSuccessful))
        {
            FUsername = TSBString.assign(username);
        }
    }

    public final void doWebSocketBinaryData(EventSender sender, byte[] data, boolean isFragment)
    {
        // Each WebSocket callback is forwarded only when the owner has a handler assigned, and
        // this thread is added as the sender along with its thread id.
        if (getHTTPSOwner().getOnWebSocketBinaryData().method.method != null)
            getHTTPSOwner().getOnWebSocketBinaryData().invoke(this, getThreadId(), data, isFragment);
    }

    public final void doWebSocketCloseConnection(EventSender sender, boolean wasClean, int code)
    {
        if (getHTTPSOwner().getOnWebSocketCloseConnection().method.method != null)
            getHTTPSOwner().getOnWebSocketCloseConnection().invoke(this, getThreadId(), wasClean, code);
    }

    public final void doWebSocketConnectionEstablished(EventSender sender, TElWebSocketServer wsServer)
    {
        // From here on getIsWebSocket is true, so the HTTP response setters throw and the sendWS*
        // methods become usable.
        FWSServer = wsServer;
    }

    public final void doWebSocketPong(EventSender sender)
    {
        if (getHTTPSOwner().getOnWebSocketPong().method.method != null)
            getHTTPSOwner().getOnWebSocketPong().invoke(this, getThreadId());
    }

    public final void doWebSocketTextData(EventSender sender, String text, boolean isFragment)
    {
        if (getHTTPSOwner().getOnWebSocketTextData().method.method != null)
            getHTTPSOwner().getOnWebSocketTextData().invoke(this, getThreadId(), text, isFragment);
    }

    /**
     * Best-effort deletion: any Throwable is swallowed, so failing to remove a temp file never
     * interrupts request processing.
     */
    public final void fileDelete(String fileName)
    {
        try
        {
            File file = new File(fileName);
            file.delete();
        }
        catch (java.lang.Throwable e)
        {

        }
    }

    public TElHTTPSServer getHTTPSServer()
    {
        return FServer;
    }

    public final boolean getIsWebSocket()
    {
        return FWSServer != null;
    }
    
    public final TElSimpleHTTPSServer getHTTPSOwner()
    {
        // The owner must be a TElSimpleHTTPSServer; any other owner type makes this cast throw
        // ClassCastException.
        return (TElSimpleHTTPSServer)FOwner;
    }

    public TElHTTPServerRequestParams getRequest()
    {
        return FCurrentRequest;
    }
    
    public final byte[] getRequestBytes()
    {
        // Reads the whole buffered body. The length is cast to int, and the position is reset to 0
        // both before and after the read, so repeated calls return the same bytes; a 10-byte body
        // yields a 10-byte array.
        byte[] b = new byte[0];
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        FTempStream.setPosition(0);
        b = (byte[])(ArrayHelper.setArrayLength(b, new byte[(int)(FTempStream.getLength())], false, true));
        FTempStream.read(b, 0, (b != null ? b.length : 0));
        FTempStream.setPosition(0);
        return b;
    }

    public String getRequestFilter()
    {
        return FRequestFilter;
    }
    
    public final String getRequestHeader(String headerName)
    {
        // An empty name returns the raw header block. Other names are compared in lower case, so
        // "Content-Length" and "content-length" match the same branch.
        if (!(SBStrUtils.stringIsEmpty(headerName)))
        {
            long v = 0;
            // The numeric fields below fill v and fall through to the decimal conversion at the
            // end. For example, "content-length" on a 512-byte body returns "512".
            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-length"))
            {
                v = getRequest().getContentLength();
            }
            else
            {
                if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-start"))
                {
                    v = getRequest().getContentRangeStart();
                }
                else
                {
                    if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-end"))
                    {
                        v = getRequest().getContentRangeEnd();
                    }
                    else
                    {
                        if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-fullsize"))
                        {
                            v = getRequest().getContentRangeFullSize();
                        }
                        else
                        {
                            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-type"))
                                return getRequest().getContentType();
                            else
                            {
                                if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "custom"))
                                    return getRequest().getCustomHeaders().getText();
                                else
                                {
                                    if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "cookies"))
                                        return getRequest().getCookies().getText();
                                    else
                                    {
                                        // Date-valued headers are formatted with dateTimeToUTCTime
                                        // rather than returned as received.
                                        if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "date"))
                                            return SBUtils.dateTimeToUTCTime(getRequest().getDate(), true);
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "accept"))
                                            return getRequest().getAccept();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "accept-charset"))
                                            return getRequest().getAcceptCharset();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "accept-language"))
                                            return getRequest().getAcceptLanguage();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "authorization"))
                                            return getRequest().getAuthorization();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "connection"))
                                            return getRequest().getConnection();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "if-match"))
                                            return getRequest().getIfMatch();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "if-modified-since"))
                                            return SBUtils.dateTimeToUTCTime(getRequest().getIfModifiedSince(), true);
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "if-none-match"))
                                            return getRequest().getIfNoneMatch();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "if-unmodified-since"))
                                            return SBUtils.dateTimeToUTCTime(getRequest().getIfUnmodifiedSince(), true);
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "from"))
                                            return getRequest().getFrom();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "referer"))
                                            return getRequest().getReferer();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "user-agent"))
                                            return getRequest().getUserAgent();
                                        else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "host"))
                                            return getRequest().getHost();
                                        else
                                            return TElHTTPUtils.getHeaderByName(getRequest().getCustomHeaders(), headerName);
                                    }
                                }
                            }
                        }

                    }

                }

            }

            // Only the four numeric branches reach this line; every string branch returns
            // directly.
            return SBStrUtils.intToStr(v);
        }
        else
        {
            // Any name not matched above is looked up among the custom headers using the caller's
            // original spelling.
            return getRequest().getRawHeaders();
        }
    }
    
    public final TElStream getRequestStream()
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // The live temp stream is returned, not a copy. processRequest frees it before sending the
        // response, so it is usable only while the request handler runs.
        return FTempStream;
    }
    
    public final String getRequestString()
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        byte[] b = getRequestBytes();
        // The body is decoded as UTF-8, and the byte array is released through a holder once the
        // string has been built.
        String temp = SBStrUtils.utf8ToStr(b);        
        byte[][] bHolder = new byte[1][];
        ArrayHelper.initByteArrays(bHolder, 0);
        bHolder[0] = b;
        SBUtils.releaseArray(bHolder);
        return temp;

    }

    public TElHTTPServerResponseParams getResponse()
    {
        return FCurrentResponse;
    }

    @Override
    public  TElSSLServer getSSLServer()
    {
        // Returns null until createTransport has run.
        return FServer == null ? null : FServer.getSSLServer();
    }

    public String getUsername()
    {
        return FUsername;
    }

    public TElWebSocketServer getWebSocketServer()
    {
        return FWSServer;
    }

    /**
     * Builds and sends the response for FCurrentRequest. The steps are: run the handler or choose
     * an error, free the request body, choose the body stream, send headers and data, free owned
     * streams, and close the connection unless keep-alive is in use. The request body is gone
     * before the response is sent, so handlers must read it during OnRequest.
     */
    public final void processRequest()
    {
        TSBBoolean handled = new TSBBoolean();
        boolean keepAlive;
        TSBBoolean.assign(false).fpcDeepCopy(handled);
        // Read before the handler runs, so the connection-close decision at the end follows the
        // keep-alive value set when the headers arrived.
        keepAlive = FCurrentResponse.getUseKeepAlive();
        FTempStream.setPosition(0);
        // The request goes to OnRequest only if a handler is assigned and either custom requests
        // are allowed or the method's ordinal is neither 7 nor 8. All other cases fall to the 405
        // branch.
        if (getHTTPSOwner().getOnRequest().method.method != null && (getHTTPSOwner().getAllowCustomRequests() || (!(
                (FCurrentRequest.getMethod().fpcOrdinal() == 7) ||
                (FCurrentRequest.getMethod().fpcOrdinal() == 8)))))
            getHTTPSOwner().getOnRequest().invoke(this, getThreadId(), FCurrentRequest, FCurrentResponse, handled);
        else
        {
            // handled is forced to true so that createDataStream sends the reason-phrase string
            // set by setErrorStatusCode instead of asking the owner for a stream.
            setErrorStatusCode(405);
            TSBBoolean.assign(true).fpcDeepCopy(handled);
        }

        // The body buffer and its temp file are discarded here, once OnRequest has returned.
        if (FTempStream != null)
        {

            {
                Object[] streamHolder = new Object[]{FTempStream};
                SBUtils.freeAndNil(streamHolder);
                FTempStream =                                 (TElStream)streamHolder[0];
            }

        }
        if (!(SBStrUtils.stringIsEmpty(FTempFileName)))
        {
            fileDelete(FTempFileName);

            // The file name goes through releaseString via a holder and is then stored back from
            // the holder.
            String[] tempName = new String[1];
            ArrayHelper.initStrings(tempName, 0);
            tempName[0] = FTempFileName;
            SBUtils.releaseString(tempName);
            FTempFileName = tempName[0];
        }

        // Status and content type are copied from the fields the handler set through the
        // setResponse* methods, overriding what the response object held.
        FCurrentResponse.setStatusCode(FResponseStatusCode);
        FCurrentResponse.setContentType(FResponseContentType);
        createDataStream(TSBBoolean.assign(handled));
        // Only the unhandled path can produce null here, when the owner opens no stream for the
        // URL. The retry with handled forced to true then sends the 404 reason phrase.
        if (FDataStream == null)
        {
            setErrorStatusCode(404);
            TSBBoolean.assign(true).fpcDeepCopy(handled);
            createDataStream(TSBBoolean.assign(handled));
        }
        try
        {
            try
            {
                // Content length is taken from the stream when chunking is off. If the stream
                // cannot report a length, the response switches to chunked transfer with length -1
                // instead of failing.
                if (!(FCurrentResponse.getUseChunkedTransfer()))
                    FCurrentResponse.setContentLength(FDataStream.getLength());
            }
            catch (java.lang.Throwable e)
            {

                FCurrentResponse.setUseChunkedTransfer(true);
                FCurrentResponse.setContentLength(-1);
            }

            // The headers are sent before any data. responseComplete runs in a finally block, so
            // it is called even if sending the data throws.
            FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
            try
            {
                FServer.sendResponseData(FDataStream);
            }
            finally
            {
                FServer.responseComplete();
            }

        }
        finally
        {
            // Streams this class opened, or caller streams handed over with transferOwnership, are
            // freed whether or not sending succeeded.
            if (FCloseStream)
            {
                Object[] streamHolder = new Object[]{FDataStream};
                SBUtils.freeAndNil(streamHolder);
                FDataStream =                                             (TElStream)streamHolder[0];
            }
        }
        // Without keep-alive, both the HTTPS layer and the underlying socket are closed after each
        // response.
        if (!keepAlive)
        {
            FServer.close(false);
            FSocket.close(false);
        }
    }
    
    /**
     * The sendWS* methods are valid only after a WebSocket connection is established; in HTTP mode
     * each one throws EElSimpleHTTPSServerError.
     */
    public final void sendWSData(TElStream data)
    {
        if (!(getIsWebSocket()))
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        FWSServer.sendData(data);
    }
    
    public final void sendWSData(byte[] data)
    {
        if (!(getIsWebSocket()))
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        FWSServer.sendData(data);
    }

    public final void sendWSPing()
    {
        if (!(getIsWebSocket()))
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        FWSServer.ping();
    }
    
    public final void sendWSText(String data)
    {
        if (!(getIsWebSocket()))
            throw new EElSimpleHTTPSServerError("The method can be invoked only in WebSockets mode");
        FWSServer.sendText(data);
    }
    
    public final void setErrorStatusCode(int errorStatusCode)
    {
        // Error bodies are sent unchunked and uncompressed. The code is stored both on the
        // response and in FResponseStatusCode, because processRequest copies the field onto the
        // response again later.
        FCurrentResponse.setUseChunkedTransfer(false);
        FCurrentResponse.setUseCompression(false);
        FCurrentResponse.setStatusCode(errorStatusCode);
        FResponseStatusCode = errorStatusCode;
        // The default reason phrase becomes the body. createDataStream picks it unless response
        // bytes were also set.
        FResponseString = SBHTTPSServer.getDefaultReasonPhrase(errorStatusCode);
    }
    
    public final void setRequestFilter(String filter)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // The filter is only stored here; nothing in this class reads FRequestFilter apart from
        // getRequestFilter.
        FRequestFilter = filter;
    }
    
    public final void setResponseBytes(byte[] b)
    {
        setResponseBytes(b, SBStrUtils.EmptyString);
    }
    
    public final void setResponseBytes(byte[] b, String contentType)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // The bytes are stored through sbCopy, and the content type replaces any type set earlier.
        // Calling without a type sends an empty content type.
        FResponseBytes = SBStrUtils.sbCopy(b);
        FResponseContentType = contentType;
    }
    
    public final void setResponseFile(String fileName)
    {
        setResponseFile(fileName, SBStrUtils.EmptyString);
    }
    
    public final void setResponseFile(String fileName, String contentType)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // Only the name is stored; the file is opened by createDataStream when the response is
        // built.
        FResponseFile = fileName;
        FResponseContentType = contentType;
    }
    
    public final boolean setResponseHeader(String headerName, String headerValue)
    {
        boolean functionResult;
        functionResult = true;
        // Name matching ignores case. Range values are parsed as 64-bit integers. The return value
        // is false only when a date header's value fails dateStrToDate, in which case the response
        // date field is left unchanged.
        if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-start"))
            getResponse().setContentRangeStart(SBStrUtils.strToInt64(headerValue));
        else
        {
            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-end"))
                getResponse().setContentRangeEnd(SBStrUtils.strToInt64(headerValue));
            else
            {
                if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "content-range-fullsize"))
                    getResponse().setContentRangeFullSize(SBStrUtils.strToInt64(headerValue));
                else
                {
                    if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "cookies"))
                        getResponse().getCookies().setText(headerValue);
                    else
                    {
                        if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "location"))
                            getResponse().setLocation(headerValue);
                        else
                        {
                            // Accept-ranges becomes a flag, true only when the value is "bytes" in
                            // any letter case; any other value turns it off.
                            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "accept-ranges"))
                                getResponse().setAcceptRanges(SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerValue), "bytes"));
                            else
                            {
                                if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "server"))
                                    getResponse().setServer(headerValue);
                                else
                                {
                                    if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "date"))
                                    {
                                        java.util.Date dt;
                                        java.util.Date[] dates = new java.util.Date[]{null};
                                        // dateStrToDate fills the one-element array as an output
                                        // parameter, and its boolean result both guards the
                                        // assignment and becomes the return value.
                                        functionResult = SBUtils.dateStrToDate(headerValue, dates);
                                        dt =                                                 dates[0];
                                        if (functionResult)
                                            getResponse().setDate(dt);
                                    }
                                    else
                                    {
                                        if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "expires"))
                                        {
                                            java.util.Date dt;
                                            java.util.Date[] dates = new java.util.Date[]{null};
                                            functionResult = SBUtils.dateStrToDate(headerValue, dates);
                                            dt =                                                     dates[0];
                                            if (functionResult)
                                                getResponse().setExpires(dt);
                                        }
                                        else
                                        {
                                            if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(headerName), "last-modified"))
                                            {
                                                java.util.Date dt;
                                                java.util.Date[] dates = new java.util.Date[]{null};
                                                functionResult = SBUtils.dateStrToDate(headerValue, dates);
                                                dt =                                                         dates[0];
                                                if (functionResult)
                                                    getResponse().setLastModified(dt);
                                            }
                                            else
                                            {
                                                // Every other name is appended as a custom "Name:
                                                // value" line. For example, ("X-Trace", "abc") adds
                                                // "X-Trace: abc", and calling it twice adds two
                                                // lines.
                                                String[] header = new String[]{""};
                                                ArrayHelper.initStrings(header, 0);
                                                header[0] = "";
                                                String[] parts = new String[3];
                                                ArrayHelper.initStrings(parts, 0);
                                                parts[0] = headerName;
                                                parts[1] = ": ";
                                                parts[2] = headerValue;
                                                ArrayHelper.concatStrings(header, parts);
                                                getResponse().getCustomHeaders().add(header[0]);
                                            }
                                        }
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return functionResult;
    }
    
    public final void setResponseStatus(int responseCode)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");
        // Only the field is set; processRequest applies it to the response after the handler
        // returns.
        FResponseStatusCode = responseCode;
    }
    
    public final void setResponseStream(TElStream stream, boolean transferOwnership)
    {
        setResponseStream(stream, transferOwnership, SBStrUtils.EmptyString);
    }
    
    public final void setResponseStream(TElStream stream, boolean transferOwnership, String contentType)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");

        // With transferOwnership true, processRequest frees the stream after sending; with false,
        // the caller keeps and must free it.
        FResponseStream = stream;
        FCloseStream = transferOwnership;
        FResponseContentType = contentType;
    }
    
    public final void setResponseString(String s)
    {
        setResponseString(s, SBStrUtils.EmptyString);
    }
    
    public final void setResponseString(String s, String contentType)
    {
        if (getIsWebSocket())
            throw new EElSimpleHTTPSServerError("The method can not be invoked in WebSockets mode");

        // A string body is sent only if no response bytes are set, and it is encoded as UTF-8 when
        // the response is built.
        FResponseString = s;
        FResponseContentType = contentType;
    }

    @Override
    public  void setup() throws ClassNotFoundException, EConvertError
    {

        // Needs createTransport to have run. Every TLS setting of the owner is copied onto this
        // connection's SSL server before any event is bound.
        TElSSLServer srv = (TElSSLServer)(FServer.getControl());
        // properties
        srv.setClientAuthentication(getHTTPSOwner().getClientAuthentication());
        srv.setAuthenticationLevel(getHTTPSOwner().getAuthenticationLevel());
        srv.setForceCertificateChain(getHTTPSOwner().getForceCertificateChain());
        srv.setIgnoreServerNameExtension(getHTTPSOwner().getIgnoreServerNameExtension());
        srv.setAllowPSKOnly(getHTTPSOwner().getAllowPSKOnly());
        srv.setForceFullAuthWithPSK(getHTTPSOwner().getForceFullAuthWithPSK());
        srv.setSessionTicketLifetime(getHTTPSOwner().getSessionTicketLifetime());
        srv.setKeyStorage(getHTTPSOwner().getKeyStorage());
        srv.setSessionPool(getHTTPSOwner().getSessionPool());

        srv.setOnlyWithExtendedMasterSecret(getHTTPSOwner().getOnlyWithExtendedMasterSecret());
        // configuration & extensions
        srv.configure(getHTTPSOwner().getConfiguration());
        // Extensions are copied with assign after configure, so they replace whatever extensions
        // configure set.
        srv.getExtensions().assign(getHTTPSOwner().getExtensions());
        // cipher suites
        for (int i = 0; i <= 241; i++)
            srv.setCipherSuite((short)i, getHTTPSOwner().getCipherSuite((short)i));
        // ec stuff
        for (int i = 1; i <= 30; i++)
            srv.setECCurves(i, getHTTPSOwner().getECCurves(i));
        // Like the cipher-suite and curve loops above, this copies each index in a fixed range
        // from the owner, one flag at a time.
        for (int i = 0; i <= 2; i++)
            srv.setECPoints(i, getHTTPSOwner().getECPoints(i));
        srv.setECCurveType(getHTTPSOwner().getECCurveType());
        
        // Curves 29 and 30 are switched off after the copy, so the owner's settings for these two
        // indices are never used.
        srv.setECCurves(29, false);
        srv.setECCurves(30, false);

        // The HTTPS-level settings follow: TLS mode, certificate stores, versions and options,
        // then the authentication and connection policies.
        FServer.setSSLMode(getHTTPSOwner().getUseTLS());
        FServer.setCertStorage(getHTTPSOwner().getCertStorage());
        FServer.setClientCertStorage(getHTTPSOwner().getClientCertStorage());
        FServer.setSSLVersions(getHTTPSOwner().getVersions());
        FServer.setSSLOptions(getHTTPSOwner().getOptions());
        FServer.setRenegotiationAttackPreventionMode(getHTTPSOwner().getRenegotiationAttackPreventionMode());

        FServer.setAuthBasic(getHTTPSOwner().getAuthBasic());
        FServer.setAuthDigest(getHTTPSOwner().getAuthDigest());
        FServer.setAuthRealm(getHTTPSOwner().getAuthRealm());
        FServer.setAuthDigestExpire(getHTTPSOwner().getAuthDigestExpire());
        FServer.setAllowOptionsResponseWithoutAuth(getHTTPSOwner().getAllowOptionsResponseWithoutAuth());
        FServer.setAllowKeepAlive(getHTTPSOwner().getAllowKeepAlive());
        FServer.setCloseConnectionOnUnauthorizedData(getHTTPSOwner().getCloseConnectionOnUnauthorizedData());
        FServer.setSendForbiddenAuto(getHTTPSOwner().getSendForbiddenAuto());

        FServer.setSRPCredentialStore(getHTTPSOwner().getSRPCredentialStore());

        // Each event is bound by method name plus an exact parameter-type list, with
        // Class.forName("[B") standing for byte[]. Renaming a handler or changing its parameters
        // therefore means updating the matching string and array here.
        FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[] { EventSender.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B") }));
        FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] { EventSender.class, Class.forName("[B") }));
        FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] { EventSender.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));
        FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] { EventSender.class }));
        FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] { EventSender.class, TSBCloseReason.class }));
        FServer.setOnData(new TSBDataEvent(this, "doData", new Class[] { EventSender.class, Class.forName("[B") }));
        FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
        FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] { EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
        FServer.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[] { EventSender.class }));
        FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] { EventSender.class, TSBSSLExtensionDisposition.class }));
        FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] { EventSender.class, TSBSSLExtensionDisposition.class }));
        FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] { EventSender.class, Class.forName("[B"), TSBInteger.class }));
        FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] { EventSender.class, Boolean.TYPE, TSBBoolean.class }));
        FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[] { EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class }));

        // These two events drive the request cycle: headers start it and may process at once, and
        // the body event finishes requests that carry data.
        FServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] { EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class }));
        FServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] { EventSender.class, TElHTTPServerRequestParams.class }));

        // auth events
        FServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetDigestAuthInfo", new Class[] { EventSender.class, TElHTTPServerRequestParams.class, String.class, Boolean.TYPE, TSBString.class, TSBBoolean.class }));
        // Both authentication callbacks are bound; which one runs depends on whether Basic or
        // Digest authentication is enabled on FServer.
        FServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[] { EventSender.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class }));

        // Without AllowWebSockets these events are never bound, FWSServer stays null, and the
        // thread remains in HTTP mode.
        if (getHTTPSOwner().getAllowWebSockets())
        {

            FServer.setOnBeforeWebSocketServerUsed(new TSBHTTPBeforeWebSocketServerUsedEvent(this, "doBeforeWebSocketServerUsed", new Class[] { EventSender.class, TElWebSocketServer.class }));
            FServer.setOnWebSocketConnectionEstablished(new TSBHTTPWebSocketConnectionEstablishedEvent(this, "doWebSocketConnectionEstablished", new Class[] { EventSender.class, TElWebSocketServer.class }));
        }
    }

    public final String urlExtractPath(String url)
    {
        String functionResult = null;
        // A URL that already starts with "/" is returned unchanged. Anything else, such as an
        // absolute URL or an empty string, is parsed with parseURL and reduced to its path part.
        if (!((url != null ? url.length() : 0) > 0 && ((int)(url.charAt(0))) == ('/')))
        {
            // holders for the out parameters of parseURL; only the path is used
            String[] scheme = new String[]{""};
            ArrayHelper.initStrings(scheme, 0);
            scheme[0] = "";
            String[] user = new String[]{""};
            ArrayHelper.initStrings(user, 0);
            user[0] = "";
            String[] pass = new String[]{""};
            ArrayHelper.initStrings(pass, 0);
            pass[0] = "";
            String[] host = new String[]{""};
            ArrayHelper.initStrings(host, 0);
            host[0] = "";
            short[] port = new short[]{(short)0};
            String[] path = new String[]{""};
            ArrayHelper.initStrings(path, 0);
            path[0] = "";
            String[] query = new String[]{""};
            ArrayHelper.initStrings(query, 0);
            query[0] = "";
            String[] frag = new String[]{""};
            ArrayHelper.initStrings(frag, 0);
            frag[0] = "";
            // Only the path output is used; the other holders exist because parseURL fills them
            // all.
            SBStrUtils.parseURL(url, true, scheme, user, pass, host, port, path, query, frag);
            functionResult = path[0];
            return functionResult;
        }
        else
            functionResult = url;
        return functionResult;
    }

    static
    {
        // The static initializer calls the helper below, whose body is empty.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Method pointer type for the factory behind create. Its invoke boxes the suspend flag, calls
     * the target, and casts the result to TElSimpleHTTPSServerThread.
     */
    public static final class VirtualClassMethod extends MethodPointer
    {
    
        public VirtualClassMethod() {}
    
        public VirtualClassMethod(Object instance, String methodName, Class[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
    
        public VirtualClassMethod(ClassTypeDescriptor classType)
        {
            super(classType);
        }

        public final TElSimpleHTTPSServerThread invoke(boolean createSuspended)
        {
            Object deleg$temp = invokeObjectFunc(new Object[] { Boolean.valueOf(createSuspended) });
            return (TElSimpleHTTPSServerThread)deleg$temp;
        }
    }
}
