/*
 * Runs a timestamping responder over HTTPS. A POST to requestPath with content type
 * application/timestamp-query is loaded into a TElFileTSPServer, which signs with signingCert;
 * createReply then builds the reply. processRequest does the same for a request held in a byte
 * array. timestampData first builds a request locally with a TElFileTSPClient, captures its bytes
 * through tsbTimestampNeededEventCallback into pendingRequest, and then hands them to
 * processRequest with a generation time bound to the calling thread. Server, TLS and request
 * events are forwarded to listener2 when one is set.
 */
package app.signing;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.PKI.TElFileTSPServer;
import obnorix.SSL.Server.TElSimpleSSLServer;
import app.crypto.support.EventSender;

public final class TimestampServer extends HttpsServerBridge implements TSBTimestampNeededEvent.Callback {
    /**
     * Must be set, and must own a private key, before startServer or processRequest runs; both
     * raise an error otherwise.
     */
    public CertificateSpec signingCert = null;
    public final CertificateSpecList defaultCertStore = new CertificateSpecList();
    /**
     * Starts as the same list object as defaultCertStore. Certificates copied into certStorage3
     * are always taken from defaultCertStore.
     */
    public CertificateSpecList certStore = defaultCertStore;
    /**
     * Holds the signing certificate plus copies from defaultCertStore. startServer and
     * processRequest clear and refill it, and the HTTP handler uses whatever it holds at the time.
     */
    public final TElMemoryCertStorage certStorage3 = new TElMemoryCertStorage(null);
    public String requestPath = "/";
    /**
     * Accuracy in microseconds; 0 or less leaves accuracy unset in replies.
     */
    public long accuracyMicros = 0L;
    public String defaultPolicy = "";
    public String tsaName = "";

    /**
     * Filled by tsbTimestampNeededEventCallback while timestampData runs. It is one field per
     * instance, shared by all callers.
     */
    public byte[] pendingRequest;
    public TSPServerEvents listener2;

    public TimestampServer(Object eventOwner, Object errorOwner) {
        super(eventOwner, errorOwner);
    }

    @Override
    public void startServer() {
        if (signingCert == null) {
            ValueUtils.raiseError(1048578, "No signing certificate is provided");
            throw null;
        }
        if (!signingCert.certificate.getPrivateKeyExists()) {
            ValueUtils.raiseError(1048581, "The certificate does not have an associated private key");
            throw null;
        }

        // Clearing first keeps a restart from adding the same certificates twice.
        certStorage3.clear();
        if (signingCert != null)
            certStorage3.add(signingCert.certificate, true);
        if (defaultCertStore != null)
            StorageCopyUtils.copyCertificates(defaultCertStore, certStorage3, false, true, false);

        // The hook runs before the base class starts listening, so it sees the freshly filled
        // certStorage3.
        invokeHook(0, "CTSPServer.BeforeStartServer.TSPServer", hookTarget);
        super.startServer();
    }

    @Override
    public void stop() {
        invokeHook(0, "CTSPServer.BeforeStopServer.TSPServer", hookTarget);
        super.stop();
    }

    public final TElMemoryStream createReply(long handle, TElFileTSPServer server, int serverResult, int failureInfo, boolean tokenOnly) {
        TElMemoryStream stream = new TElMemoryStream();
        if (tsaName != null && tsaName.length() > 0) {
            server.getTSPInfo().setTSANameSet(true);
            if (ValueUtils.indexOfString(tsaName, "://") >= 0) {
                server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
                server.getTSPInfo().getTSAName().setUniformResourceIdentifier(tsaName);
            } else if (server.getTSPInfo().getTSAName().getDirectoryName().loadFromDNString(tsaName, true)) {
                server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnDirectoryName);
            } else {
                server.getTSPInfo().getTSAName().setNameType(TSBGeneralName.gnDNSName);
                server.getTSPInfo().getTSAName().setDNSName(tsaName);
            }
        }
        // The microseconds are split into three parts. For example, 1_234_567 gives 1234567 /
        // 1000000 = 1 second, then 234567 / 1000 = 234 milliseconds, and 1234567 % 1000 = 567
        // microseconds.
        if (accuracyMicros > 0L) {
            server.getTSPInfo().setAccuracySet(true);
            server.getTSPInfo().setAccuracySec((int) (accuracyMicros / 1_000_000L));
            server.getTSPInfo().setAccuracyMilli((int) ((accuracyMicros % 1_000_000L) / 1_000L));
            server.getTSPInfo().setAccuracyMicro((int) (accuracyMicros % 1_000L));
        }
        // Each reply gets a fresh 16-byte random serial number.
        byte[] serialNumber = ValueUtils.resizeBytes(16, null);
        SBRandom.sbRndGenerate(serialNumber, 0, serialNumber != null ? serialNumber.length : 0);
        server.getTSPInfo().setSerialNumber(serialNumber);
        // The genTime of a timestampData call running on this thread is used; otherwise the current
        // UTC time is used.
        String threadGenTime = genTimeForThread.get();
        if (threadGenTime != null && threadGenTime.length() != 0)
            server.getTSPInfo().setTime(ValueUtils.parseDateTime(threadGenTime));
        else
            server.getTSPInfo().setTime(SBDateUtils.dateTimeUtcNow());

        // Both values are passed as one-element arrays so the listener can reject the request or
        // replace the time. Acceptance defaults to true, and the time defaults to the formatted
        // generation time.
        boolean[] acceptRef = new boolean[] { true };
        String[] timestampRef = new String[] { ValueUtils.formatDateTime(server.getTSPInfo().getTime()) };
        if (listener2 != null) {
            listener2.fireTimestampRequest(
                    handle,
                    CryptoMappings.hashAlgorithmNameFromId(server.getTSPInfo().getHashAlgorithm()),
                    server.getMessageImprint(),
                    timestampRef,
                    acceptRef
            );
            // the listener rejected the request
            if (!ValueUtils.unpackBoolRef(acceptRef)) {
                // Rejection overrides whatever status came from loading the request.
                serverResult = 2;
                failureInfo = 1;
            }
            // The time is re-read from the string the listener left, so an unchanged value still
            // round-trips through formatDateTime and parseDateTime.
            server.getTSPInfo().setTime(ValueUtils.parseDateTime(ValueUtils.unpackStringRef(timestampRef)));
        }

        // The HTTP path passes false here; processRequest passes its caller's tokenOnly.
        server.setProduceTspTokenOnly(tokenOnly);
        // A failed save returns null. Callers turn that into HTTP 500 or an empty byte array.
        if (!server.saveReplyToStream(serverResult, failureInfo, stream))
            return null;
        else {
            // The stream is rewound so the reader starts at the first byte of the reply.
            SBStreams.setStreamPosition(stream, 0);
            return stream;
        }
    }

    /**
     * The argument is not used; requestPath goes back to "/".
     */
    public void resetRequestPath(String requestPath) {
        this.requestPath = "/";
    }

    /**
     * The argument is not used; defaultPolicy goes back to empty, so no default policy is set on
     * later replies.
     */
    public void resetPolicy(String defaultPolicy) {
        this.defaultPolicy = "";
    }

    /**
     * The argument is not used; accuracy goes back to 0, which leaves it unset.
     */
    public void resetAccuracy(long accuracyMicros) {
        this.accuracyMicros = 0L;
    }

    @Override
    public TElSimpleSSLServer createServer() {
        TElSimpleSSLServer server = new TElSimpleHTTPSServer();
        // server2 is kept so the request handler can read headers and write responses per client.
        server2 = (TElSimpleHTTPSServer) server;
        server2.setHomePage("/");
        return server;
    }

    /**
     * The argument is not used; tsaName goes back to empty, which skips setting a TSA name in
     * replies.
     */
    public void resetTsaName(String s) {
        this.tsaName = "";
    }

    @Override
    public void notifyListeningStarted(String addr, int port) {
        if (listener2 != null) {
            String s = addr != null ? addr + ":" : ":";
            String s1 = Integer.toString(port);
            s1 = s != null ? s + s1 : s1;
            listener2.fireNotification("ListeningStarted", s1);
        }
    }

    @Override
    public void notifyListeningStopped(String addr, int port) {
        if (listener2 != null) {
            String s = addr != null ? addr + ":" : ":";
            String s1 = Integer.toString(port);
            s1 = s != null ? s + s1 : s1;
            listener2.fireNotification("ListeningStopped", s1);
        }
    }

    @Override
    public void setListener(Object listener) {
        // Listeners of any other type are ignored, and any previous listener2 is kept.
        if (listener instanceof TSPServerEvents)
            this.listener2 = (TSPServerEvents) listener;
    }

    @Override
    public void reportError(Exception e) {
        // The error code comes from EElTCPServerError or EObnoRixError when e is one of those, and
        // otherwise from a fixed default. The connection id passed is -1.
        if (listener2 != null)
            listener2.fireError(
                    -1,
                    e instanceof EElTCPServerError
                            ? ((EElTCPServerError) e).getErrorCode()
                            : (e instanceof EObnoRixError ? ((EObnoRixError) e).getErrorCode() : 425721857),
                    true,
                    false,
                    e.getMessage()
            );
    }

    @Override
    public void tsbErrorEventCallback(EventSender src, int error1, boolean arg2, boolean arg3) {
        if (listener2 != null)
            listener2.fireError(connectionIdOf(src), error1, arg2, arg3, "");
    }

    @Override
    public void tsbtcpServerConnectEventCallback(EventSender src, long clientId, TElSocket sock) {
        if (listener2 != null)
            listener2.fireConnect(clientId, sock.getRemoteIPAddress(), sock.getPort());
    }

    @Override
    public void tsbtcpServerAcceptEventCallback(EventSender src, TElSocket sock, TSBBoolean acceptRef) {
        if (listener2 != null) {
            // The listener may change the accept decision. The value is copied back, and with no
            // listener the caller's value stands.
            boolean[] ref = new boolean[] { acceptRef.value };
            listener2.fireAccept(sock.getRemoteIPAddress(), sock.getPort(), ref);
            acceptRef.value = ValueUtils.unpackBoolRef(ref);
        }
    }

    @Override
    public void tsbtcpServerDisconnectEventCallback(EventSender src) {
        if (listener2 != null)
            listener2.fireDisconnect(connectionIdOf(src));
    }

    @Override
    public void tsbCloseConnectionEventCallback(EventSender src, TSBCloseReason reason) {
        if (listener2 != null)
            listener2.fireTLSShutdown(connectionIdOf(src));
    }

    @Override
    public void tsbOpenConnectionEventCallback(EventSender src) {
        if (listener2 != null)
            listener2.fireTLSEstablished(connectionIdOf(src));
    }

    @Override
    public void tsbSimpleHTTPSServerAuthAttemptEventCallback(EventSender src, long clientId, String userName, String realm, String nonce, String serverNonce, String response, TSBBoolean allowRef) {
        // With no listener the incoming allow value is written back unchanged.
        boolean[] ref = new boolean[] { allowRef.value };
        if (listener2 != null)
            listener2.fireAuthAttempt(clientId, userName, realm, nonce, serverNonce, response, ref);
        allowRef.value = ValueUtils.unpackBoolRef(ref);
    }

    @Override
    public void tsbSimpleHTTPSServerFileErrorEventCallback(EventSender src, long clientId, String fileName, int errorCode) {
    }

    @Override
    public void tsbSimpleSSLServerDataEventCallback(EventSender src, long clientId, byte[] data) {
    }

    @Override
    public void tsbSimpleHTTPSServerRequestEventCallback(EventSender src, long clientId, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean handledRef) {
        // Only a POST to exactly requestPath is handled here. Every other request gets 405 and
        // then goes to the base class handler.
        if (requestParams.getMethod() == TSBHTTPMethod.hmPost && SBStrUtils.stringEquals(requestParams.getURL(), requestPath)) {
            handledRef.value = true;
            // A mismatched Content-Type is answered with 415 without reading the body.
            if (!SBStrUtils.stringEquals(server2.getRequestHeader(clientId, "Content-Type"), "application/timestamp-query"))
                server2.setResponseStatus(clientId, 415);
            else {
                TElFileTSPServer tspServer = new TElFileTSPServer();
                try {
                    tspServer.setCertificates(certStorage3);
                    if (defaultPolicy != null && defaultPolicy.length() > 0)
                        tspServer.setDefaultPolicy(SBStrUtils.strToOID(defaultPolicy));

                    // A load result of 0 means success. Any other code collapses to 2, which is
                    // used both as the status and as the failure info, so a reply is still built
                    // for a bad request.
                    int statusCode = (tspServer.loadRequestFromStream(server2.getRequestStream(clientId)) == 0) ? 0 : 2;
                    TElMemoryStream replyStream = createReply(clientId, tspServer, statusCode, statusCode, false);
                    if (replyStream != null) {
                        server2.setResponseStatus(clientId, 200);
                        server2.setResponseHeader(clientId, "Content-Type", "application/timestamp-response");
                        server2.setResponseStream(clientId, replyStream, true);
                    } else
                        server2.setResponseStatus(clientId, 500);
                } finally {
                }
            }
        } else {
            server2.setResponseStatus(clientId, 405);
            super.tsbSimpleHTTPSServerRequestEventCallback(src, clientId, requestParams, responseParams, handledRef);
        }
    }

    @Override
    public void tsbCertificateValidateEventCallback(EventSender src, TElX509Certificate cert, TElX509CertificateValidateResult validityRef) {
        // Only the leaf certificate (no chain, or first in its chain) is put to the listener. With
        // no listener the default false marks it invalid, while certificates further up a chain
        // are always accepted.
        if (cert.getChain() == null || cert.getChain().getCertificate(0).equals(cert)) {
            boolean[] ref = new boolean[] { false };
            if (listener2 != null)
                listener2.fireTLSCertValidate(connectionIdOf(src), ref);
            validityRef.Validity = !ValueUtils.unpackBoolRef(ref) ? TSBCertificateValidity.cvInvalid : TSBCertificateValidity.cvOk;
        } else
            validityRef.Validity = TSBCertificateValidity.cvOk;
    }

    public byte[] processRequest(byte[] request, boolean tokenOnly) {
        // The same checks as startServer, because this path runs without the server started.
        if (signingCert == null) {
            ValueUtils.raiseError(1048578, "No signing certificate is provided");
            throw null;
        }
        if (!signingCert.certificate.getPrivateKeyExists()) {
            ValueUtils.raiseError(1048581, "The certificate does not have an associated private key");
            throw null;
        }

        // Stays empty when createReply fails, so callers get a zero-length array rather than null.
        byte[] result = ValueUtils.resizeBytes(0, null);
        try {
            TElFileTSPServer tspServer = new TElFileTSPServer();
            try {
                // Refilling here also changes the storage that running HTTP requests use.
                certStorage3.clear();
                if (signingCert != null)
                    certStorage3.add(signingCert.certificate, true);
                if (defaultCertStore != null)
                    StorageCopyUtils.copyCertificates(defaultCertStore, certStorage3, false, true, false);

                tspServer.setCertificates(certStorage3);
                if (defaultPolicy != null && defaultPolicy.length() > 0)
                    tspServer.setDefaultPolicy(SBStrUtils.strToOID(defaultPolicy));

                TElMemoryStream requestStream = new TElMemoryStream();
                try {
                    requestStream.write(request, 0, request != null ? request.length : 0);
                    requestStream.setPosition(0);
                    int statusCode = (tspServer.loadRequestFromStream(requestStream) == 0) ? 0 : 2;
                    // Handle 0 is passed to the listener because this request has no client
                    // connection.
                    TElMemoryStream replyStream = createReply(0, tspServer, statusCode, statusCode, tokenOnly);
                    if (replyStream != null) {
                        result = ValueUtils.resizeBytes((int) replyStream.getLength(), result);
                        replyStream.setPosition(0);
                        replyStream.read(result, 0, result != null ? result.length : 0);
                    }
                } finally {
                }
            } finally {
            }

            return result;
        } catch (ComponentException e) {
            throw e;
        } catch (Exception e) {
            OperationException.fromCurrent(e, "Operation failed");
            throw null;
        }
    }

    /**
     * Set only while timestampData runs. createReply reads the ThreadLocal below, not this field.
     */
    public String genTime = "";

    /**
     * Keeps a timestampData generation time visible to createReply only on the calling thread, so
     * HTTP replies on other threads use the current time.
     */
    private final ThreadLocal<String> genTimeForThread = new ThreadLocal<String>();

    /**
     * The local client's timestamp call fires tsbTimestampNeededEventCallback, which stores the
     * encoded request in pendingRequest; tspReply is not used afterwards. An empty genTime makes
     * createReply use the current UTC time.
     */
    public byte[] timestampData(String hashAlgo, String genTime, byte[] data, boolean forceTokenOnly) {
        TElFileTSPClient tspClient = new TElFileTSPClient(null);
        try {
            tspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
            TElTSPReply tspReply = new TElTSPReply();
            // Emptied first, so an empty array afterwards means the callback never delivered a
            // request.
            pendingRequest = ValueUtils.resizeBytes(0, null);
            tspClient.setHashAlgorithm(CryptoMappings.hashIdFromName(hashAlgo));
            tspClient.timestamp(data, tspReply);

            if (pendingRequest == null || pendingRequest.length == 0) {
                ValueUtils.raiseError(28311555, "Failed to create timestamping request");
                throw null;
            }
        } finally {
        }

        this.genTime = genTime;
        genTimeForThread.set(genTime);
        try {
            return processRequest(pendingRequest, forceTokenOnly);
        } finally {
            this.genTime = "";
            genTimeForThread.remove();
        }
    }

    @Override
    public void tsbTimestampNeededEventCallback(EventSender src, TElStream requestStream, TElStream replyStream, TSBBoolean handledRef) {
        // pendingRequest is sized to the request stream, and the stream is rewound before it is
        // copied. Handled is set to false so no reply is supplied here; the reply is produced
        // afterwards by processRequest.
        pendingRequest = ValueUtils.resizeBytes((int) requestStream.getSize(), pendingRequest);
        requestStream.setPosition(0);
        requestStream.read(pendingRequest, 0, pendingRequest != null ? pendingRequest.length : 0);
        handledRef.value = false;
    }
}
