/*
 * Wraps a library HTTPS server behind the TLS server wrapper. It exposes string-named
 * configuration, reads request data and writes responses by connection ID, and relays the
 * library's server events to an HTTPServerEvents listener. createServer creates server2, which the
 * HTTP methods here rely on. configure, called from the constructor and from reset5, empties the
 * local user store and installs this object as the handler for request, file error, auth attempt,
 * prepared headers and renegotiation events. Users are kept in a local collection and copied into
 * the library server only when startServer runs. Read and write calls first require an active
 * server, and named hooks fire before writes, start and stop.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBLong;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerFileErrorEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerRequestEvent;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.TSBRenegotiationStartEvent;
import app.crypto.support.EventSender;

/**
 * HTTPS server implementation.
 */
public class HttpsServerBridge extends TlsServerWrapper
        implements TSBSimpleHTTPSServerAuthAttemptEvent.Callback,
        TSBSimpleHTTPSServerFileErrorEvent.Callback, TSBSimpleHTTPSServerPreparedHeadersEvent.Callback,
        TSBSimpleHTTPSServerRequestEvent.Callback, TSBRenegotiationStartEvent.Callback {

    /**
     * HTTPS server object.
     */
    public TElSimpleHTTPSServer server2;

    /**
     * Users held by the bridge itself. setUserStore puts a caller's users in here through copyFrom
     * rather than keeping the caller's collection. startServer pushes every entry into the library
     * server, and configure empties it.
     */
    public final UserCollection userStore = new UserCollection();

    /**
     * Holds either userStore or null, and is null after setUserStore(null) has cleared the store.
     * setUserStore compares its argument with this field, so passing the current value again
     * changes nothing.
     */
    public UserCollection activeUserStore = userStore;

    /**
     * Writes the performed response status
     *
     * @param streamId HTTP message identifier.
     * @param status   Response status.
     */
    public final void writeResponseStatus(long streamId, int status) {
        // Precondition shared by the read and write calls: the library server must be active.
        // Otherwise a hex-coded error is raised before the connection is touched or any hook runs.
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        // The hook receives the server object before the status reaches the library. It is never
        // reached on an inactive server because the check above raises first.
        this.invokeHook(0, "CHTTPServer.BeforeSetResponseStatus.HTTPSServer", this.server);

        try {
            // The status code is passed through unchecked. Any library exception is reported again
            // with a generic write-failure message.
            this.server2.setResponseStatus(streamId, status);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to write the response data");
        }
    }

    /**
     * Reads the requested data in byte array.
     *
     * @param connectionId  HTTP message identifier.
     * @param requestFilter Request filter applied to the message before reading.
     * @return Requested data.
     */
    public final byte[] readRequestBytes(long connectionId, String requestFilter) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        try {
            // The filter is set on this connection before the read, so the returned bytes are the
            // part it selects. A filter string the library rejects becomes an OperationException
            // that keeps the cause, separate from the read-failure path below.
            this.server2.setRequestFilter(connectionId, requestFilter);
        } catch (Exception e) {
            throw new OperationException(0x1300002, "Wrong request filter string format", e);
        }

        try {
            return this.server2.getRequestBytes(connectionId);
        } catch (Exception e) {
            // throwWithMessage never returns normally
            CodeUtils.throwWithMessage(e, "Failed to read the request data");
            throw null;
        }
    }

    /**
     * Gets the authorization username.
     *
     * @param connectionId HTTP message identifier.
     * @return Username.
     */
    public final String readRequestUsername(long connectionId) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        try {
            // Returns the authorization username the library recorded for the request. Unlike the
            // body readers, no filter is applied first.
            return this.server2.getRequestUsername(connectionId);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to read the request data");
            throw null;
        }
    }

    /**
     * Returns the requested header value from incoming request.
     *
     * @param connectionId HTTP message identifier.
     * @param headerName   Required header name.
     * @return Header value.
     */
    public final String readRequestHeader(long connectionId, String headerName) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        try {
            // Name matching, and the result for a header that is absent, come from the library
            // call. Only failures are rewrapped here.
            return this.server2.getRequestHeader(connectionId, headerName);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to read the request data");
            throw null;
        }
    }

    /**
     * Extracts the integer index from an id such as "RequestFilter[3]". startPos is the position
     * of '[' and endPos is the distance from '[' to ']'. For "RequestFilter[3]", '[' is at 13 and
     * ']' at 15, so endPos is 2 and the substring call gets 14 and 1: the start and the number of
     * characters between the brackets.
     */
    public final int parseFilterIndex(String filterName) {
        int startPos;
        int endPos;
        startPos = SBStrUtils.stringIndexOf(filterName, '[');
        endPos = SBStrUtils.stringIndexOf(filterName, ']') - startPos;

        // A ']' at or before the '[' gives a distance below 1 and is reported as a format error.
        // "[]" passes this test but then fails parsing below.
        if (endPos < 1) {
            ValueUtils.throwHexError(0x1300002, "Wrong request filter string format");
        }

        try {
            // The digits are parsed as a long and narrowed to int. Text that does not parse, such
            // as "[x]" or "[]", gets the same format error as a bad bracket layout.
            return (int) (ValueUtils.parseLongValue(SBStrUtils.stringSubstring(filterName, startPos + 1, endPos - 1)));
        } catch (Throwable e) {
            ValueUtils.throwHexError(0x1300002, "Wrong request filter string format");
        }
        // Gives the method an ending statement on the path where throwHexError returns. The
        // language cannot tell that the helper always raises.
        throw new IllegalStateException("Unreachable code reached");
    }

    /**
     * Bit 1 turns Basic authentication on and bit 2 turns Digest on, and other bits have no
     * effect. A value of 3 enables both, 2 enables only Digest, and 0 disables both.
     * getAuthMethods rebuilds the same mask.
     */
    public final void applyAuthMethods(int value) {
        this.server2.setAuthBasic((value & 1) == 1);
        this.server2.setAuthDigest((value & 2) == 2);
    }

    public final void applyAuthRealm(String authRealm) {
        this.server2.setAuthRealm(authRealm);
    }

    /**
     * Turns dual stack off (startServer later hands this flag to the socket settings) and
     * registers the event handlers. It dereferences server2 in registerEvents, so createServer
     * must already have set it.
     */
    public final void configure() {
        AuthHelper.clearState(this.userStore);
        this.dualStack = false;
        this.registerEvents();
    }

    @Override
    public void tsbSimpleHTTPSServerAuthAttemptEventCallback(
            EventSender eventSource, long clientId, String sessionHash, String sessionMasterKeyHash, String method, String uri, String username, TSBBoolean continueOperation) {
        // The listener writes into a one-element array rather than the library's TSBBoolean. The
        // incoming value is copied in here and written back through unpackBoolRef after the call.
        // With no listener the array still holds the incoming value.
        boolean continueOperationArr[] = new boolean[1];
        continueOperationArr[0] = continueOperation.value;

        ConnectionEventListener discreteListener = this.listener;
        HTTPServerEvents httpsListener = null;
        // The listener gets the client ID, both session hash values, the method, the URI and the
        // username, and can change the outcome through the array.
        if ((discreteListener != null)) {
            if (!(discreteListener instanceof HTTPServerEvents)) {
                discreteListener = httpsListener;
            } else {
                discreteListener = (HTTPServerEvents) (discreteListener);
            }
            httpsListener = (HTTPServerEvents) (discreteListener);
            httpsListener.fireAuthAttempt(clientId, sessionHash, sessionMasterKeyHash, method, uri, username, continueOperationArr);
        }

        continueOperation.value = ValueUtils.unpackBoolRef(continueOperationArr);
    }

    @Override
    public void tsbSimpleHTTPSServerFileErrorEventCallback(EventSender eventSource, long clientId, String fileName, int result) {
        HTTPServerEvents httpsListener;
        ConnectionEventListener discreteListener;

        httpsListener = null;
        // File errors reach fireFileError with the client ID, the file name and the library's
        // result code. Nothing is sent when no listener is set.
        if ((this.listener != null)) {
            discreteListener = this.listener;
            if (!(discreteListener instanceof HTTPServerEvents)) {
                discreteListener = httpsListener;
            } else {
                discreteListener = (HTTPServerEvents) (discreteListener);
            }
            httpsListener = (HTTPServerEvents) (discreteListener);
            httpsListener.fireFileError(clientId, fileName, result);
        }
    }

    @Override
    public final void tsbSimpleHTTPSServerPreparedHeadersEventCallback(EventSender eventSource, long clientId, TElStringList headers) {
        HTTPServerEvents httpsListener;
        ConnectionEventListener discreteListener;

        httpsListener = null;
        // Only the client ID is forwarded. The prepared header list itself is not passed to the
        // listener.
        if ((this.listener != null)) {
            discreteListener = this.listener;
            if (!(discreteListener instanceof HTTPServerEvents)) {
                discreteListener = httpsListener;
            } else {
                discreteListener = (HTTPServerEvents) (discreteListener);
            }
            httpsListener = (HTTPServerEvents) (discreteListener);
            httpsListener.fireHeadersPrepared(clientId);
        }
    }

    @Override
    public void tsbSimpleHTTPSServerRequestEventCallback(
            EventSender eventSource, long clientId, TElHTTPServerRequestParams params, TElHTTPServerResponseParams response, TSBBoolean continueOperation) {
        ConnectionEventListener discreteListener;
        HTTPServerEvents httpsListener;

        httpsListener = null;
        // Phase one is an access check. Access defaults to allowed with an empty redirect, and
        // fireResourceAccess may change either value through its one-element arrays before the
        // method-specific events run.
        if (this.listener != null) {
            boolean allowAccessArr[] = new boolean[1];
            allowAccessArr[0] = true;
            String redirectURIArr[] = new String[1];
            redirectURIArr[0] = "";
            discreteListener = this.listener;
            if (!(discreteListener instanceof HTTPServerEvents)) {
                discreteListener = httpsListener;
            } else {
                discreteListener = (HTTPServerEvents) (discreteListener);
            }
            httpsListener = (HTTPServerEvents) (discreteListener);
            httpsListener.fireResourceAccess(clientId, params.getMethodStr(), params.getURL(), allowAccessArr, redirectURIArr);
            // A refusal answers 0x193 (403) and sets continueOperation to true. It returns before
            // phase two, so no per-method event fires for a refused request.
            if (!allowAccessArr[0]) {
                this.server2.setResponseStatus(clientId, 0x193);
                continueOperation.value = true;
                return;
            }

            // A non-empty redirect URI answers 0x12E (302) with a Location header. Denial is
            // checked first, so a refused request that also sets a redirect still gets 403.
            if (!ValueUtils.isNullOrEmpty(redirectURIArr[0])) {
                this.server2.setResponseStatus(clientId, 0x12E);
                this.server2.setResponseHeader(clientId, "Location", redirectURIArr[0]);
                continueOperation.value = true;
                return;
            }
        }

        // Phase two starts from the library's continueOperation value, which the per-method
        // listener call may change. With no listener the value passes through unchanged.
        boolean continueOperationArr[] = new boolean[1];
        continueOperationArr[0] = continueOperation.value;

        if (this.listener != null) {
            // Each recognised method has its own fire call, which receives the URL. Any other
            // method, and a null method, goes to fireCustomRequest along with the text from
            // getCustomMethod.
            TSBHTTPMethod local0 = params.getMethod();
            discreteListener = null;
            if ((local0 != null)) {
                if (local0 == TSBHTTPMethod.hmGet) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireGetRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmPost) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.firePostRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmHead) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireHeadRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmOptions) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireOptionsRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmDelete) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireDeleteRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmTrace) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireTraceRequest(clientId, params.getURL(), continueOperationArr);
                } else if (local0 == TSBHTTPMethod.hmPut) {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.firePutRequest(clientId, params.getURL(), continueOperationArr);
                } else {
                    discreteListener = this.listener;
                    if (!(discreteListener instanceof HTTPServerEvents)) {
                        discreteListener = httpsListener;
                    } else {
                        discreteListener = (HTTPServerEvents) (discreteListener);
                    }
                    httpsListener = (HTTPServerEvents) (discreteListener);
                    httpsListener.fireCustomRequest(clientId, params.getURL(), params.getCustomMethod(), continueOperationArr);
                }
            } else {
                discreteListener = this.listener;
                if (!(discreteListener instanceof HTTPServerEvents)) {
                    discreteListener = httpsListener;
                } else {
                    discreteListener = (HTTPServerEvents) (discreteListener);
                }
                httpsListener = (HTTPServerEvents) (discreteListener);
                httpsListener.fireCustomRequest(clientId, params.getURL(), params.getCustomMethod(), continueOperationArr);
            }
        }

        // Whatever the listener left in the array becomes the library's continueOperation.
        continueOperation.value = ValueUtils.unpackBoolRef(continueOperationArr);
    }

    /**
     * Writes the requested data from a stream object.
     *
     * @param streamId    HTTP message identifier.
     * @param inputStream Source stream containing the actual data.
     * @param compress    Whether the response data is compressed.
     * @param contentType Response Content-Type HTTP header.
     * @param cacheType   Response Cache-Control HTTP header.
     */
    public final void writeResponseStream(long streamId, InputStream inputStream,
                                          boolean compress, String contentType, String cacheType) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        this.invokeHook(0, "CHTTPServer.BeforeSetResponseStream.HTTPSServer", this.server);

        try {
            // The caller's InputStream is wrapped in a library stream for setResponseStream. The
            // wrapper is closed right after the call whether or not it failed, and a failure is
            // rethrown only after the close.
            TElStream managedInput = new TElMemoryStream(inputStream);
            {
                Throwable failure = null;
                try {
                    this.server2.setResponseStream(streamId, managedInput, compress, contentType, cacheType);
                } catch (Throwable caught) {
                    failure = caught;
                }
                managedInput.close();
                if (failure != null) {
                    // Rethrown as the original object. An Exception is then caught below and
                    // reported with the write-failure message, while an Error leaves the method
                    // without that wrapping.
                    throw sneakyThrow(failure);
                }
            }
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to write the response data");
        }
    }

    public final void disableChunkedTransfer(boolean b) {
        this.server2.setUseChunkedTransfer(false);
    }

    /**
     * Reads the requested data in string format.
     *
     * @param streamId      HTTP message identifier.
     * @param requestFilter Request filter applied to the message before reading.
     * @return Requested data.
     */
    public final String readRequestString(long streamId, String requestFilter) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        try {
            this.server2.setRequestFilter(streamId, requestFilter);
        } catch (Exception e) {
            throw new OperationException(0x1300002, "Wrong request filter string format", e);
        }

        try {
            // Follows the same order as readRequestBytes: active check, then filter, then read.
            // Here the library returns the selected data as text.
            return this.server2.getRequestString(streamId);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to read the request data");
            throw null;
        }
    }

    public final void setAllowCustomRequests(boolean b) {
        this.server2.setAllowCustomRequests(b);
    }

    public final void resetDocumentRoot(String documentRoot) {
        this.server2.setDocumentRoot("");
    }

    /**
     * Starts the server.
     */
    @Override
    public void startServer() {
        // Settings held by the bridge are pushed into the library server just before the base
        // start, beginning with the dual-stack flag that configure resets to false.
        this.server2.getSocketSettings().setDualStack(this.dualStack);

        this.server2.getUsers().setUniqueUsernames(this.userStore.uniqueNames);
        // The library's user list is cleared before the adds, so starting again does not add the
        // same users twice. The uniqueNames setting is applied before any user is added.
        this.server2.getUsers().clear();
        int index = 0;
        // Walks items by index from 0 to size minus 1, adding each user's universalUser. An empty
        // store leaves the library list empty.
        for (int last = this.userStore.items.size() - 1; index <= last; index++) {
            this.server2.getUsers().addUniversalUser(this.userStore.getUser(index).universalUser);
        }

        // The hook sees the server with its users and dual-stack flag already applied, and runs
        // before the base class starts it.
        this.invokeHook(0, "CHTTPServer.BeforeStartServer.HTTPSServer", this.server);
        super.startServer();
    }

    @Override
    public final void tsbRenegotiationStartEventCallback(EventSender eventSource, boolean secureRenegotiation, TSBBoolean allowRenegotiation) {
        // Only in renegotiation mode 1 is the decision overridden, and then renegotiation is
        // allowed exactly when it is a secure one. In other modes allowRenegotiation keeps the
        // value the library passed in.
        if (serverOptions.getRenegotiationMode() == 1) {
            allowRenegotiation.value = secureRenegotiation;
        }
    }

    public final void processGenericRequest(long clientId, String httpRequest, InputStream inStream, OutputStream outStream) {
        {
            // The long ID is cast to int for the lookup among the library's client threads.
            // Finding an existing thread with that ID is an error, so callers must pass an ID not
            // already in use.
            TElTCPServerClientThread client = server2.getClientThreadByID((int) (clientId));
            {
                if ((client != null)) {
                    ValueUtils.throwHexError(0x100001, "Connection with the specified ID already exists");
                }

                // Null or empty header text is rejected before any stream is created.
                if (ValueUtils.isNullOrEmpty(httpRequest)) {
                    ValueUtils.throwHexError(0x100001, "No request headers provided");
                }

                TElStream inputStream;
                TElStream outputStream;
                // With no temp directory, both body streams are in-memory wrappers. Otherwise,
                // both are temp-file streams in that directory.
                if (ValueUtils.isNullOrEmpty(server2.getTempDir())) {
                    inputStream = new TElMemoryStream(inStream);
                    outputStream = new TElMemoryStream(null, outStream);
                } else {
                    inputStream = new TElTempFileStream(server2.getTempDir(), inStream);
                    outputStream = new TElTempFileStream(server2.getTempDir(), outStream);
                }

                {
                    Throwable failure = null;
                    // Both wrappers are closed after the call even when it throws, input first,
                    // and the original failure is rethrown afterwards. Unlike writeResponseStream,
                    // the failure is not rewrapped with a message.
                    try {
                        server2.processGenericRequest(clientId, httpRequest, inputStream, outputStream);
                    } catch (Throwable caught) {
                        failure = caught;
                    }
                    inputStream.close();
                    outputStream.close();
                    if (failure != null) {
                        throw sneakyThrow(failure);
                    }
                }
            }
        }
    }

    @Override
    public void reset5() throws ClassNotFoundException {
        // The base reset runs first. configure then empties the user store and registers the event
        // handlers on server2 again.
        super.reset5();
        this.configure();
    }

    /**
     * Disables content compression.
     */
    public final void disableCompression(boolean b) {
        this.server2.setUseCompression(false);
    }

    /**
     * Creates the HTTPS server object and stores it.
     *
     * @return HTTPS server implementation.
     */
    @Override
    public TElSimpleSSLServer createServer() {
        // Kept as the HTTPS-specific type in server2, while the base class receives it typed as
        // the plain SSL server. The HTTP calls in this class go through server2.
        this.server2 = new TElSimpleHTTPSServer();
        return this.server2;
    }

    public final void readRequestStream(long streamId, String requestFilter, OutputStream outputStream) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        try {
            this.server2.setRequestFilter(streamId, requestFilter);
        } catch (Exception e) {
            throw new OperationException(0x1300002, "Wrong request filter string format", e);
        }

        try {
            // getRequestStream fills startPos and size with the body's place in the returned
            // stream. The stream is moved to startPos before reading.
            TSBLong startPos = new TSBLong(), size = new TSBLong();
            startPos.value = 0L;
            size.value = 0L;
            TElStream inStream = this.server2.getRequestStream(streamId, startPos, size);
            inStream.setPosition(startPos.value);
            long dataLen = size.value;

            byte[] data;
            int actualDataLen;
            // Chunk size for each read, capped at 10240 bytes, with one buffer of that size reused
            // for every pass.
            int options = 10240;
            data = new byte[options];
            // The position after the seek is saved and restored below, even when copying fails, so
            // later reads of the same request start from the same place.
            long startPosition = inStream.getPosition();
            Throwable failure = null;
            try {
                // a negative size means the length is unknown: read until the stream is exhausted
                do {
                    if (dataLen < 0) {
                        options = 10240;
                    } else {
                        // With a known length, each read asks for at most the bytes still due. For
                        // a size of 25000 the reads ask for 10240, 10240 and 4520, leaving dataLen
                        // at 0. The next pass asks for 0 bytes, and the loop stops once a read
                        // yields nothing.
                        options = (int) SBUtils.min(10240, dataLen);
                    }
                    actualDataLen = inStream.read(data, 0, options);
                    if (actualDataLen > 0) {
                        outputStream.write(data, 0, actualDataLen);
                    } else {
                        actualDataLen = 0;
                    }
                    // The requested count is subtracted, not the count actually read. With an
                    // unknown length, dataLen only moves further below zero and never limits the
                    // chunk.
                    dataLen -= options;
                } while (actualDataLen > 0);
            } catch (Throwable caught) {
                failure = caught;
            }
            inStream.setPosition(startPosition);
            if (failure != null) {
                throw sneakyThrow(failure);
            }
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to read the request data");
        }
    }

    public final void setCompressionLevelDefault(int value) {
        this.server2.setCompressionLevel(6);
    }

    public final void writeResponseString(long streamId, String content,
                                          String contentType, String cacheType) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        this.invokeHook(0, "CHTTPServer.BeforeSetResponseString.HTTPSServer", this.server);

        try {
            this.server2.setResponseString(streamId, content, contentType, cacheType);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to write the response data");
        }
    }

    public final void writeResponseBytes(long streamId, byte[] content,
                                         String contentType, String cacheType) {
        if (!this.server2.getActive()) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }

        this.invokeHook(0, "CHTTPServer.BeforeSetResponseBytes.HTTPSServer", this.server);

        try {
            this.server2.setResponseBytes(streamId, content, contentType, cacheType);
        } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Failed to write the response data");
        }
    }

    @Override
    public void setProperty(String id, String value) {
        int option;

        // Names are matched ignoring case. Each recognised name sets one library property and
        // returns, and names not handled here go to the base class. Boolean values are parsed by
        // TypeConverter.parseBoolean.
        if (ValueUtils.equalsIgnoreCaseNullable(id, "DocumentRoot")) {
            this.server2.setDocumentRoot(value);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "TempDir")) {
            this.server2.setTempDir(value);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthRealm")) {
            this.server2.setAuthRealm(value);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AllowKeepAlive")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setAllowKeepAlive(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthBasic")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setAuthBasic(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthDigest")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setAuthDigest(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AllowOptionsResponseWithoutAuth")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setAllowOptionsResponseWithoutAuth(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "UseChunkedTransfer")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setUseChunkedTransfer(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "UseCompression")) {
            option = TypeConverter.parseBoolean(value) ? 1 : 0;
            this.server2.setUseCompression(option != 0);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthDigestExpire")) {
            try {
                // A value that does not parse raises a formatted "Invalid Int32" error. A number
                // outside the int range is not rejected but narrowed by the cast.
                option = (int) (ValueUtils.parseLongValue(value));
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            this.server2.setAuthDigestExpire(option);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "CompressionLevel")) {
            try {
                option = (int) (ValueUtils.parseLongValue(value));
            } catch (Throwable e) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            this.server2.setCompressionLevel(option);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "HomePage")) {
            this.server2.setHomePage(value);
            return;
        }

        // The plain name is checked before the prefixed form. "RequestFilter" alone sets the
        // server-wide filter, while "RequestFilter[n]" sets the filter at index n.
        if (ValueUtils.equalsIgnoreCaseNullable(id, "RequestFilter")) {
            this.server2.setRequestFilter(value);
            return;
        }

        if (SBStrUtils.stringStartsWith(id, "RequestFilter[")) {
            option = this.parseFilterIndex(id);
            // A negative index is ignored without error. A malformed index has already raised in
            // parseFilterIndex.
            if ((option >= 0)) {
                try {
                    this.server2.setRequestFilter(option, value);
                } catch (Exception e) {
                    throw new OperationException(0x1300002, "Wrong request filter string format", e);
                }
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(id, "TempPath")) {
            // "TempPath" reaches the same library setting as "TempDir".
            this.server2.setTempDir(value);
        } else {
            super.setProperty(id, value);
        }
    }

    /**
     * Sets the user store for HTTP server.
     *
     * @param store users to copy into the server's own store, or null to clear it
     */
    public final void setUserStore(UserCollection store) {
        // Passing the store that is already active does nothing, so setUserStore(userStore) never
        // copies the collection onto itself. A non-null store goes through copyFrom into the
        // bridge's own collection, which stays the one startServer reads. Null empties that
        // collection and leaves activeUserStore null until a store is set again.
        if (store != this.activeUserStore) {
            if ((store != null)) {
                this.userStore.copyFrom(store);
                this.activeUserStore = this.userStore;
            } else {
                AuthHelper.clearState(this.userStore);
                this.activeUserStore = null;
            }
        }
    }

    public final void enableKeepAlive(boolean b) {
        this.server2.setAllowKeepAlive(true);
    }

    @Override
    public void setListener(Object listener) {
        // Objects that are not an HTTPServerEvents are ignored, and the previous listener stays
        // in place.
        if (listener instanceof HTTPServerEvents) {
            this.listener = (HTTPServerEvents) (listener);
        }
    }

    @Override
    public String getProperty(String id) {
        boolean result;
        int intResult = 0;

        // Mirrors setProperty with the same names and the same case-insensitive matching. Booleans
        // come back as "True" or "False", integers as decimal text, and other names come from the
        // base class.
        if (ValueUtils.equalsIgnoreCaseNullable(id, "DocumentRoot")) {
            return this.server2.getDocumentRoot();
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "TempDir")) {
            return this.server2.getTempDir();
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthRealm")) {
            return this.server2.getAuthRealm();
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AllowKeepAlive")) {
            result = this.server2.getAllowKeepAlive();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthBasic")) {
            result = this.server2.getAuthBasic();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthDigest")) {
            result = this.server2.getAuthDigest();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AllowOptionsResponseWithoutAuth")) {
            result = this.server2.getAllowOptionsResponseWithoutAuth();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "UseChunkedTransfer")) {
            result = this.server2.getUseChunkedTransfer();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "UseCompression")) {
            result = this.server2.getUseCompression();
            if ((!result)) {
                return "False";
            } else {
                return "True";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "AuthDigestExpire")) {
            intResult = this.server2.getAuthDigestExpire();
            return Long.toString(intResult);
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "CompressionLevel")) {
            intResult = this.server2.getCompressionLevel();
            return Long.toString(intResult);
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "HomePage")) {
            return this.server2.getHomePage();
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "RequestFilter")) {
            return this.server2.getRequestFilter();
        }

        if (SBStrUtils.stringStartsWith(id, "RequestFilter[")) {
            intResult = this.parseFilterIndex(id);
            if ((intResult >= 0)) {
                try {
                    return this.server2.getRequestFilter(intResult);
                } catch (Exception e) {
                    throw new OperationException(0x1300002, "Wrong request filter string format", e);
                }
            } else {
                // An indexed name with a negative index reads as an empty string rather than
                // raising an error.
                return "";
            }
        }

        if (ValueUtils.equalsIgnoreCaseNullable(id, "TempPath")) {
            return this.server2.getTempDir();
        }
        return super.getProperty(id);
    }

    /**
     * Creates a new instance of the HTTPS server wrapper object.
     *
     * @param owner          The object that owns this wrapper object.
     * @param serverSettings Server settings object.
     */
    public HttpsServerBridge(Object owner, Object serverSettings) {
        super(owner, serverSettings);
        // Runs after the base constructor, and needs server2 to have been set by createServer by
        // then.
        this.configure();
    }

    /**
     * Stops the server.
     */
    @Override
    public void stop() {
        // The hook runs before the base stop, while the server is still active.
        this.invokeHook(0, "CHTTPServer.BeforeStopServer.HTTPSServer", this.server);
        super.stop();
    }

    /**
     * Assigns the event handlers to the HTTPS server instance.
     */
    public void registerEvents() {
        // Each event object is given this bridge as its callback. Library events therefore arrive
        // in the callback methods above, which relay them to the listener.
        this.server2.setOnRequest(new TSBSimpleHTTPSServerRequestEvent(this));
        this.server2.setOnFileError(new TSBSimpleHTTPSServerFileErrorEvent(this));
        this.server2.setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this));
        this.server2.setOnPreparedHeaders(new TSBSimpleHTTPSServerPreparedHeadersEvent(this));
        this.server2.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this));
    }

    public final int getAuthMethods() {
        // Inverse of applyAuthMethods: Basic contributes 1 and Digest adds 2. With both enabled
        // the result is 3, and with only Digest it is 2.
        int result = 0;
        result = this.server2.getAuthBasic() ? 1 : 0;
        result |= this.server2.getAuthDigest() ? 2 : 0;
        return result;
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked throwables can leave methods
        // that declare none. The RuntimeException return type lets callers write "throw
        // sneakyThrow(x)", which ends that path for flow analysis. The same object is thrown, not
        // a wrapper.
        throw (T) thrown;
    }
}
