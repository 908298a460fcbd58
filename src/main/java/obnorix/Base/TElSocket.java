/*
 * Wraps a stream socket, a listening socket and a datagram socket, and adds several ways to
 * connect: directly, through an HTTP CONNECT proxy, or through a SOCKS 4/4a/5 proxy. It can also
 * run the server side of a SOCKS handshake, read an HAProxy header, cap throughput per one-second
 * window and tune OS buffer sizes. The sockets used for connected and listening traffic come from
 * NIO channels so selectors can wait on them. FState gates the operations: init creates the
 * sockets and bind moves to 3. listen moves to 5, and accept or a connect path reaches 4, which
 * send and receive require; close returns to 0. receive drains the FBuffer window before touching
 * the socket, and returnData or appendData push back bytes read past a proxy reply or header so
 * callers see them as payload. The static helpers take a nested-vars holder whose self field
 * points back at the socket, so they act through its state and its send and receive methods.
 */
package obnorix.Base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.net.SocketException;
import java.nio.channels.SelectableChannel;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Date;
import java.util.Set;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

/**
 * Socket wrapper that serves reads from an internal buffer (FBuffer, FBufStart..FBufLen) before
 * the socket, can cap throughput per one-second window and can resize OS buffers from measured
 * speed. State values seen here: 0 closed, 1 during init, 2 created, 3 required by listen and
 * receiveFrom, 4 required by send and receive, 5 after listen.
 *
 * Socket state and the helper routines for HTTP CONNECT tunnelling and SOCKS negotiation.
 */
public class TElSocket extends TSBBaseObject
{
    /**
     * Destination host in ASCII form, since setAddress runs the trimmed value through
     * SBPunycode.toASCII and getAddress converts it back. httpConnect and socksConnect point it at
     * the proxy only for their connect call and restore it in a finally block, so afterwards it
     * again names the final server.
     */
    protected String FAddress;
    /**
     * End of valid data in FBuffer, exclusive. receive, appendData and returnData keep FBufStart
     * at or below it. init, close and a drained receive set both to 0, so FBufStart >= FBufLen is
     * the empty test that receive and canReceive use.
     */
    protected int FBufLen ;
    protected int FBufStart ;
    /**
     * Set by close instead of closing when FState is 1, the state that init and startAsyncConnect
     * hold while they create or connect sockets.
     */
    protected boolean CloseRequest ;    
    /**
     * Selector shared by accept, canAccept, the stream branch of canReceive, asyncConnectEx and
     * socksSendReceive. init and both accept overloads replace it through createNewSelector, which
     * closes the old one and drops every registration made on it. close closes it and sets it to
     * null.
     */
    protected Selector FSelector;

    /**
     * Handlers the application installs. The setters and getters exchange copies through
     * fpcDeepCopy, and the handleDNS methods fire them when FDNS reports through the callbacks
     * bound in the constructor.
     */
    protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
    protected TSBSocketStatusEvent FOnStatus = new TSBSocketStatusEvent();
	
	/**
	 * Stream socket for connected traffic. init creates a plain Socket, but asyncConnect,
	 * startAsyncConnect and both accept overloads store one obtained from a SocketChannel.
	 * getChannel, which the selector code and internalReceive call, returns a channel only for
	 * such sockets.
	 */
	protected Socket FSocket = null;
	/**
	 * Datagram socket, created from a DatagramChannel in init and in bind so canReceive, canSend
	 * and receiveFrom can reach its channel.
	 */
	protected DatagramSocket FDgrSocket = null;
	/**
	 * Listening socket; bind registers its channel with FSelector for accept readiness, which
	 * accept and canAccept then wait for.
	 */
	protected ServerSocket FServerSocket = null;
	
    /**
     * Stored by setUseNagle and intSetUseNagle; only intSetUseNagle also hands it to
     * doSetUseNagle, which applies it to a live stream socket as the inverse of TCP_NODELAY.
     */
    protected boolean FUseNagle ;
    /**
     * Local endpoint recorded after bind, a connect, an accept or the first implicit datagram
     * send.
     */
    protected String FBoundAddress;
    protected int FBoundPort;
    /**
     * FUseIPv6 is the preference used when resolving names and creating sockets. FUsingIPv6
     * records that the current handle is IPv6; init(true) or sendTo sets it when the local address
     * is IPv6, and close clears it.
     */
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;

    /**
     * 0 selects the stream and listening sockets and 1 the datagram socket, as the switches in
     * bind, canReceive and canSend show; setSocketType changes it only in state 0.
     */
    protected int FSktType = 0;
    /**
     * Connection state returned by getState. Operations such as bind, listen, accept, send and
     * receive check it on entry. When it is not a state they allow, they throw EElSocketError
     * 96258 with the state and the operation name.
     */
    protected int FState = 0;
    /**
     * Remote host name and IP reported by getRemoteHostname and getRemoteIPAddress. setDestination
     * fills them only while both are empty, and close clears them, so each connection records them
     * once.
     */
    protected String FDestHost;
    protected String FDestIP;
    
    protected int FPort;
    /**
     * Internal receive buffer, 16384 bytes from the constructor. receive refills it from the
     * socket. appendData, returnData and receiveHAProxyHeader resize it to exactly the data they
     * place, after which FBufLen equals its length.
     */
    protected byte[] FBuffer;
    /**
     * Proxy endpoint and credentials read by socksConnect. FSocksAuthentication 0 or 1 picks the
     * SOCKS 5 greeting. FSocksResolveAddress lets the proxy resolve a target name that the local
     * lookups could not.
     */
    protected String FSocksServer;
    protected int FSocksPort;
    protected int FSocksAuthentication;
    protected String FSocksUserCode;
    protected String FSocksPassword;
    protected boolean FSocksResolveAddress;
    /**
     * 1 makes socksConnect speak SOCKS 5, and any other value makes it speak SOCKS 4 or 4a; the
     * constructor sets 1.
     */
    protected int FSocksVersion;
    protected boolean FUseSocks;
    /**
     * Status code of the last HTTP CONNECT reply; connect and asyncConnect reset it to 0 first.
     */
    protected int FProxyResult;
    protected boolean FSocksUseIPv6;

    /**
     * Mutually exclusive with FUseSocks through their setters; connect reads both to pick the
     * route.
     */
    protected boolean FUseWebTunneling;
    /**
     * When true, both accept overloads read an HAProxy header from each new connection before
     * returning it; applySettings copies it from the settings object.
     */
    protected boolean FExpectHAProxyHeader;
    protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
    /**
     * Guards shutdownSocket so a socket is shut down once; close resets it after each graceful
     * shutdown.
     */
    protected boolean FShuttingDown;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected String FWebTunnelPassword;
    /**
     * FLocalBinding is used by bind(true) for outgoing connections and datagram sends,
     * FListenBinding by bind(false) for listening; both are owned here and freed in Destroy.
     */
    protected TElClientSocketBinding FLocalBinding;
    protected TElClientSocketBinding FListenBinding;
    /**
     * Network error code from the last operation. close and finishAsyncConnect reset it to 0, and
     * asyncConnectEx sets it to 10060 when the connection does not reach state 4.
     */
    public int LastNetError;
    /**
     * Resolver used for connect and send targets; its callbacks are bound by method name to the
     * handleDNS methods in the constructor.
     */
    protected TElDNSSettings FDNS;

    /**
     * Tells the last time the data was received by the socket.
     */
    protected int FLastRecvTime;

    /**
     * Tells the last time the data was sent by the socket.
     */
    protected int FLastSentTime;

    /**
     * Tells the time of the last block of data being received.
     */
    protected int FblLastRecvTime;

    /**
     * Tells the size of the last block of data being received.
     */
    protected int FblLastRecvSize;

    /**
     * Tells the time of the last block of data being sent.
     */
    protected int FblLastSentTime;

    /**
     * Tells the size of the last block of data being sent.
     */
    protected int FblLastSentSize;

    /**
     * Tells the socket speed when data was last being received.
     */
    protected int FLastRecvSpeed;

    /**
     * Tells the socket speed when data was last being sent.
     */
    protected int FLastSendSpeed;

    /**
     * Tells the size of the data being received in total.
     */
    protected int FTotalRecvSize;

    /**
     * Tells the size of the data being sent in total.
     */
    protected int FTotalSentSize;

    /**
     * Tells the total time during which this socket was receiving data.
     */
    protected int FTotalRecvTime;

    /**
     * Tells the total time during which this socket was sending data.
     */
    protected int FTotalSentTime;

    /**
     * Outgoing byte quota per one-second window, applied when FBandwidthPolicy is 1; 0 turns
     * throttling off. send trims each request to what remains and sleeps while the window is
     * exhausted.
     */
    protected int FOutgoingSpeedLimit;

    /**
     * Incoming counterpart, used by receive and canReceive in the same way.
     */
    protected int FIncomingSpeedLimit;
    /**
     * Throttling applies only when this is 1, the constructor default.
     */
    protected int FBandwidthPolicy;
    /**
     * Lines sent after the Host header in every CONNECT request; the constructor adds a User-agent
     * line.
     */
    protected TElStringList FWebTunnelRequestHeaders;
    /**
     * Reply header lines and body from the last CONNECT exchange, filled by
     * httpConnectExtractResponseHeadersAndBody. httpConnect clears the list and the body at its
     * start.
     */
    protected TElStringList FWebTunnelResponseHeaders;
    protected String FWebTunnelResponseBody;
    protected int FWebTunnelResponseBodyLen;
    protected int FLastAsyncError;
    /**
     * When set, init and accept start both OS buffers at FMaxBufferSize. send and receive then
     * move them by a FBuffersAdjustStep fraction between FMinBufferSize and FMaxBufferSize. The
     * constructor defaults are 8192, 524288 and 0.15.
     */
    protected boolean FAutoAdjustBuffersSize;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;

    /**
     * Size last requested by setSocketRecvBufferSize; the autotuning steps in receive grow or
     * shrink from it.
     */
    protected int FAutoRecvBufferSize;

    protected int FAutoSendBufferSize;

    /**
     * Explicit sizes; a positive value takes precedence over autotuning when init or accept
     * configures a socket.
     */
    protected int FRecvBufferSize;

    protected int FSendBufferSize;

    
    
    /**
     * Header markers searched for in CONNECT replies; the chunked marker is checked in two
     * capitalizations.
     */
    static String contentLengthTag = "Content-Length:";
    static String chunkedTag1 = "Transfer-Encoding: chunked";
    static String chunkedTag2 = "Transfer-Encoding: Chunked";
    static String authDataTag = "Proxy-Authenticate:";

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Tells whether the socket is contained in the given set.
     */
    public static final boolean asyncConnectExFdIsSet(AsyncConnectExNestedVars fdIsSetVar, Socket socket, Set set) {
        return set.contains(socket);
    }
    
    /**
     * Extracts authentication data from HTTP header.
     */
    public static final String httpConnectExtractAuthData(SocketHttpConnectNestedVars findHeaderVar, byte[] rawHeader) {
        String result = "";
        String strTmp = "";
        int i = 0;

        // The raw bytes become a string. SBStrUtils positions here are 1-based, as the >= 1 test
        // and the removal starting at 1 show. A missing tag leaves the result empty.
        strTmp = SBUtils.stringOfBytes(rawHeader);
        i = SBStrUtils.stringIndexOf(strTmp, authDataTag);
        if (i >= 1) {
            // Cuts the string so it begins just past the tag.
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i
                    + (authDataTag == null ? 0 : authDataTag.length()));
            i = SBStrUtils.stringIndexOf(strTmp, (char) 0x20); // just to skip
            // the space
            // between
            // 'Proxy-Authenticate:'
            // and the
            // rest of the
            // header
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i);
            // and extract the part up to CR
            for (int stringforvariable1 = 0, forvariable1 = strTmp == null ? 0
                    : strTmp.length(); forvariable1 >= 1; forvariable1--) {
                // forvariable1 counts down the remaining length while stringforvariable1 is the
                // 1-based index. Characters are appended until the first CR or the end of the
                // text. The append goes through a one-element array because ArrayHelper.concat
                // writes its result into the array slot.
                stringforvariable1++;
                if (strTmp.charAt(stringforvariable1 - 1) == (char) 0x0D) {
                    break;
                }
                String[] resultVarray = new String[1];
                ArrayHelper.initStringElement(resultVarray, 0);
                resultVarray[0] = result;
                ArrayHelper.concat(resultVarray, result, ArrayHelper.charToString(strTmp.charAt(stringforvariable1 - 1)));
                result = resultVarray[0];
            }
        }

        return result;
    }

    /**
     * Splits the response into the header lines and the body and stores them in the socket.
     */
    public static final void httpConnectExtractResponseHeadersAndBody(SocketHttpConnectNestedVars findHeaderVar, byte[] rawHeader,
            int headersBytes) {

        int i;
        byte[] bodyBytes;
        String body;
        int bdlen;
        int lineEnd;
        int crlfLen;
        String line;

        // Works on a copy of the first headersBytes bytes of rawHeader, the part of the receive
        // buffer that was actually filled.
        byte[] headers = (byte[]) ArrayHelper.resize(new byte[0], new byte[headersBytes], false, true);
        SBUtils.sbMove(rawHeader, 0, headers, 0, headersBytes);
        // NB! Here we suppose HTTP/1.1 constraint of headers terminated by CRLF.
        i = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), headers, 0);
        // Without a blank-line terminator nothing is stored, and the socket's header list and body
        // keep their earlier contents.
        if (i < 0) {
            return;
        }

        // The body is every byte after the terminator. With headersBytes 100 and the terminator at
        // index 60, bytes 64 to 99 give a 36-byte body.
        bodyBytes = SBStrUtils.sbCopy(headers, i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray),
                (headers != null ? headers.length : 0) - (i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray)));
        body = SBUtils.stringOfBytes(bodyBytes);
        // Results go to the owning socket through findHeaderVar.self. httpConnect compares
        // FWebTunnelResponseBodyLen with Content-Length to know how much body is still to come.
        findHeaderVar.self.FWebTunnelResponseBody = body;
        findHeaderVar.self.FWebTunnelResponseBodyLen = bodyBytes != null ? bodyBytes.length : 0;

        // Cuts the copy back to the header block ending before the terminator, so the line loop
        // below can run up to i.
        headers = (byte[]) ArrayHelper.resize(headers, new byte[i], false, true);

        crlfLen = SBUtils.constLength(SBConstants.CRLFByteArray);
        // skip the status line
        bdlen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), headers, 0) + 1;
        // Each pass takes the bytes from bdlen to the next CRLF as one line and moves bdlen past
        // that CRLF. When no CRLF remains, the last line runs to i and the lineEnd of -1 ends the
        // loop. Every line is appended to FWebTunnelResponseHeaders.
        do {
            lineEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), headers, bdlen);
            if (lineEnd != -1) {
                line = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, bdlen, lineEnd - bdlen));
                lineEnd += crlfLen;
            } else {
                line = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, bdlen, i - bdlen));
            }
            bdlen = lineEnd;

            findHeaderVar.self.FWebTunnelResponseHeaders.add(line);
        } while (bdlen != -1);

        byte[][] bodyBytesVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bodyBytesVarray, 0);
        bodyBytesVarray[0] = bodyBytes;
        // Releases the body bytes through the one-element holder that releaseArray takes.
        SBUtils.releaseArray(bodyBytesVarray);
    }
    /**
     * Extracts content length from HTTP header; returns -2 for chunked transfer
     * encoding and -1 if no valid length was found.
     */
    public static final int httpConnectExtractContentLength(SocketHttpConnectNestedVars findHeaderVar, byte[] rawHeader) {
        int result = 0;

        String strTmp = "";
        int i = 0;
        String tmpVhttpConnectExtractAuthData = "";
        int stringforvariable1 = 0;
        int forvariable1 = 0;

        strTmp = SBUtils.stringOfBytes(rawHeader);

        // A chunked reply has no fixed length, so its marker wins and -2 is returned before
        // Content-Length is looked at.
        i = SBStrUtils.stringIndexOf(strTmp, chunkedTag1);
        if (i < 1) {
            i = SBStrUtils.stringIndexOf(strTmp, chunkedTag2);
        }
        if (i >= 1) {
            result = -2;
            return result;
        }

        // For a header line Content-Length: 42 followed by CRLF, the tag and everything before it
        // are removed and the text is cut at the CRLF. The loop then copies 42, and the trimmed
        // digits parse to 42.
        i = SBStrUtils.stringIndexOf(strTmp, contentLengthTag);
        if (i >= 1) {
            // extract data after the tag
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i
                    + (contentLengthTag == null ? 0 : contentLengthTag.length()));
            // find the first CRLF
            i = SBStrUtils.stringIndexOf(strTmp, "\r\n");
            // remove everything from CRLF on
            strTmp = SBStrUtils.stringRemove(strTmp, i, (strTmp == null ? 0 : strTmp.length()) - i + 1);
            // and extract the part to CR
            for (stringforvariable1 = 0, forvariable1 = strTmp == null ? 0
                    : strTmp.length(); forvariable1 >= 1; forvariable1--) {
                stringforvariable1++;
                if (strTmp.charAt(stringforvariable1 - 1) == (char) 0x0D) {
                    break;
                }
                String[] lengthVarray = new String[1];
                ArrayHelper.initStringElement(lengthVarray, 0);
                lengthVarray[0] = tmpVhttpConnectExtractAuthData;
                ArrayHelper.concat(lengthVarray, tmpVhttpConnectExtractAuthData,
                        ArrayHelper.charToString(strTmp.charAt(stringforvariable1 - 1)));
                tmpVhttpConnectExtractAuthData = lengthVarray[0];
            }
        }

        // A missing tag and non-numeric text both yield -1 through the default passed to
        // strToIntDef, and httpConnect then polls for no further body.
        result = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(tmpVhttpConnectExtractAuthData), -1);
        return result;
    }
    /**
     * Reads the data available on socket and returns it.
     */
    public static final byte[] httpConnectPollRemainingData(SocketHttpConnectNestedVars readRemainingDataVar,
            int expectedTotalLength, int expectedChunkLength) {
        byte[] result;

        TSBInteger bytesRead = new TSBInteger();
        int offset;
        int elapsed;
        int totalRead;
        byte[] recvBuffer;

        Date started;

        result = new byte[0];
        totalRead = 0;
        elapsed = 0;
        // One 8192-byte receive buffer is reused for every read; received bytes are appended to
        // result, which grows by each chunk.
        recvBuffer = (byte[]) ArrayHelper.resize(new byte[0], new byte[8192], false, true);
        // expectedTotalLength limits the polling time, 0 means no limit
        while ((expectedTotalLength > elapsed || expectedTotalLength == 0)
                && (expectedChunkLength == -1 || expectedChunkLength > totalRead)) {
            // expectedChunkLength -1 keeps reading until the chunked terminator appears; any other
            // value stops once that many bytes were collected. httpConnect passes its connect
            // timeout as expectedTotalLength.
            try {
                started = SBUtils.now();
                // receive returns 0 on success. A read of zero bytes adds nothing, so the loop
                // keeps polling until the time budget or the byte target ends it.
                if ((readRemainingDataVar.self.receive(recvBuffer, 8192, bytesRead) == 0) && (TSBInteger.greater(bytesRead, 0))) {
                    totalRead = TSBInteger.assign(TSBInteger.plus(totalRead, bytesRead));
                    offset = result != null ? result.length : 0;
                    result = (byte[]) ArrayHelper.resize(result, new byte[TSBInteger.assign(TSBInteger.plus(offset,
                            bytesRead))], false, true);
                    SBUtils.sbMove(recvBuffer, 0, result, offset, TSBInteger.assign(bytesRead));
                }
                // A chunked body ends with a zero-size chunk, ASCII 0 followed by CRLF CRLF; once
                // result ends with those five bytes the body is complete.
                offset = result != null ? result.length : 0;
                if ((expectedChunkLength == -1) && (offset >= 5)
                        && (((result[offset - 1] & 0xFF) & 0xFFFF) == 0x0A) && (((result[offset - 2] & 0xFF) & 0xFFFF) == 0x0D)
                        && (((result[offset - 3] & 0xFF) & 0xFFFF) == 0x0A) && (((result[offset - 4] & 0xFF) & 0xFFFF) == 0x0D)
                        && (((result[offset - 5] & 0xFF) & 0xFFFF) == 0x30)) { // all chunks read?
                    break;
                }
                // elapsed counts wall-clock milliseconds. Adding 0.5 before Math.round rounds each
                // slice up, so a pass measured at 0 ms still counts 1.
                elapsed += Math.round(SBUtils.now().getTime() - started.getTime() + 0.5F);
            } catch (Throwable e) {
                // On failure the receive buffer is released before the error propagates.
                byte[][] recvBufferVarray = new byte[1][];
                ArrayHelper.initByteArrayElement(recvBufferVarray, 0);
                recvBufferVarray[0] = recvBuffer;
                SBUtils.releaseArray(recvBufferVarray);
                throw e;
            }
        }
        byte[][] recvBufferVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(recvBufferVarray, 0);
        recvBufferVarray[0] = recvBuffer;
        SBUtils.releaseArray(recvBufferVarray);
        return result;
    }

    public static final void socksAcceptAddAuthMethod(SocketSocksAcceptNestedVars setAuthMethodVar, int method) {
        int len;
        int[] tmpAuthMethods;

        // Grows AuthMethods by one slot and appends method, so [0] with method 1 becomes [0, 1];
        // duplicates are kept.
        tmpAuthMethods = setAuthMethodVar.AuthMethods;
        len = tmpAuthMethods == null ? 0 : tmpAuthMethods.length;
        setAuthMethodVar.AuthMethods = (int[]) ArrayHelper.resize(tmpAuthMethods, new int[len + 1], false, true);

        setAuthMethodVar.AuthMethods[len] = method;
    }

    /**
     * Attempts to read N bytes from the socket, returning the array containing
     * the bytes obtained.
     */
    public static final byte[] socksAcceptReadNBytesFromSocket(SocketSocksAcceptNestedVars readNBytesFromSocketVar, int count,
            int[] errCode, boolean reportErrors, int defaultErr) {
        int timeout;
        byte[] result;
        int read = 0;
        int offset;
        byte[] tmpBuf;

        result = new byte[0];
        tmpBuf = new byte[0];

        try {
            errCode[0] = 0;

            // A Timeout of 0 becomes -1, which canReceive turns into a selector wait without
            // limit.
            timeout = readNBytesFromSocketVar.Timeout;
            if (timeout == 0) {
                timeout = -1;
            }
            // The result is sized to count up front, so after an early stop its unread tail stays
            // zero and callers must go by errCode.
            result = (byte[]) ArrayHelper.resize(result, new byte[count], false, true);
            offset = 0;

            // Loops because one receive may return fewer bytes than asked. For count 4, reads of 3
            // and then 1 bytes fill offsets 0 to 2 and then 3.
            while (count > 0) {
                if (!readNBytesFromSocketVar.self.canReceive(timeout)) {
                    // No data within the timeout ends the read with code 10060.
                    errCode[0] = 10060;
                    break;
                } else {
                    tmpBuf = (byte[]) ArrayHelper.resize(tmpBuf, new byte[count], false, true);
                    byte[][] tmpBufVarray = new byte[1][];
                    ArrayHelper.initByteArrayElement(tmpBufVarray, 0);
                    tmpBufVarray[0] = tmpBuf;
                    int[] readVarray = { read };
                    errCode[0] = readNBytesFromSocketVar.self.receive(tmpBufVarray, count, readVarray);
                    tmpBuf = tmpBufVarray[0];
                    read = readVarray[0];
                    if (errCode[0] == 0) {
                        SBUtils.sbMove(tmpBuf, 0, result, offset, read);
                    }
                }

                if (errCode[0] != 0) {
                    break;
                }

                // A successful read of zero bytes ends the loop with code 10054.
                if (read == 0) {
                    errCode[0] = 10054;
                    break;
                }

                offset += read;
                count -= read;
            }

            // With reportErrors, the error becomes an exception via socksAcceptReportError,
            // carrying defaultErr when it is non-zero and the raw code otherwise. Without it, the
            // code is only left in errCode.
            if ((errCode[0] != 0) && (reportErrors)) {
                if (defaultErr == 0) {
                    defaultErr = errCode[0];
                }

                socksAcceptReportError(readNBytesFromSocketVar, defaultErr);
            }
            return result;
        } finally { 
            byte[][] tmpBufVarray = new byte[1][];
            ArrayHelper.initByteArrayElement(tmpBufVarray, 0);
            tmpBufVarray[0] = tmpBuf;
            SBUtils.releaseArray(tmpBufVarray);
        }
    }

    /**
     * Attempts to read bytes from the socket until a terminating NULL is
     * encountered.
     */
    public static final byte[] socksAcceptReadUntilNullFromSocket(SocketSocksAcceptNestedVars readUntilNullFromSocketVar,
            int[] errCode, boolean reportErrors, int defaultErr) {
        
        byte[] result;
        int offset;
        int tmpErr;
        int ch;
        byte[] buf;

        // Names are collected in a 256-byte buffer, which bounds their length.
        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[256], false, true);
        offset = 0;

        while (true) {
            int[] tmpErrVarray = { errCode[0] };
            // Reads one byte per call with error reporting off, so this method decides below
            // whether to throw.
            result = socksAcceptReadNBytesFromSocket(readUntilNullFromSocketVar, 1, tmpErrVarray, false, 0);
            tmpErr = tmpErrVarray[0];
            errCode[0] = tmpErr;

            if (tmpErr != 0) {
                break;
            }

            ch = (((result[0] & 0xFF) & 0xFFFF));
            if (ch == 0) {
                break;
            }
            buf[offset] = (byte) ch;
            offset++;

            // Reaching 256 bytes without a NUL sets ctx.Err to -1 and stops; those 256 bytes are
            // then returned as they are.
            if (offset >= 256) {
                readUntilNullFromSocketVar.Err = -1;
                break;
            }
        }

        // On a read error the exception is thrown when reportErrors is set; otherwise the
        // untrimmed 256-byte buffer is returned.
        if (tmpErr != 0) {
            if (reportErrors) {
                if (defaultErr == 0) {
                    defaultErr = tmpErr;
                }

                socksAcceptReportError(readUntilNullFromSocketVar, defaultErr);
            }
        } else {
            // On success the buffer is cut to the bytes before the NUL, so the input a, b, NUL
            // yields two bytes.
            buf = (byte[]) ArrayHelper.resize(buf, new byte[offset], false, true);
        }

        byte[][] resultVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(resultVarray, 0);
        resultVarray[0] = result;
        SBUtils.releaseArray(resultVarray);
        return buf;
    }

    public static final void socksAcceptReportError(SocketSocksAcceptNestedVars reportErrorVar, int code) {
        // Never returns normally; every caller relies on this to stop the handshake at the point
        // of failure.
        throw new EElSocketError(code, "Socks negotiation failed with error %d", code);
    }

    /**
     * Writes provided data to the socket. This is a helper method used by the
     * SocksAccept method.
     */
    public static final int socksAcceptSendNBytesToSocket(SocketSocksAcceptNestedVars sendNBytesToSocketVar, byte[] buf, int count,
            boolean reportErrors, int defaultErr) {
        int timeout;
        int offset = 0;
        int result = 0;
        int sent = 0;

        // Timeout 0 becomes -1, an unlimited wait in canSend.
        timeout = sendNBytesToSocketVar.Timeout;
        if (timeout == 0) {
            timeout = -1;
        }

        result = 0;
        offset = 0;

        // send may write only part of the data on a non-blocking channel, so the loop advances
        // offset and count by what was sent until count reaches 0.
        while (count > 0) {
            if (!sendNBytesToSocketVar.self.canSend(timeout)) {
                // Code 10060 when the socket does not become writable in time.
                result = 10060;
                break;
            } else {
                int[] sentVarray = { sent };
                result = sendNBytesToSocketVar.self.send(buf, offset, count, sentVarray);
                sent = sentVarray[0];
            }

            if (result != 0) {
                break;
            }

            offset += sent;
            count -= sent;
        }

        // Returns 0 on success; with reportErrors a failure throws instead of returning its code.
        if ((result != 0) && (reportErrors)) {
            if (defaultErr == 0) {
                defaultErr = result;
            }

            socksAcceptReportError(sendNBytesToSocketVar, defaultErr);
        }

        return result;
    }

    public static final void socksAcceptSendV4Status(SocketSocksAcceptNestedVars sendV4StatusVar, boolean ok) {
        byte[] buf;

        // Builds the 8-byte SOCKS 4 reply: byte 0 is 0, byte 1 is 0x5A when ok and 0x5B otherwise,
        // and the port and address stay zero. A send failure throws with 96264.
        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[8], false, true);

        SBUtils.fillChar(buf, 0, (byte) ((buf != null ? buf.length : 0) & 0xFF), 0);

        if (!ok) {
            buf[1] = 0x5B;
        } else {
            buf[1] = 0x5A;
        }

        socksAcceptSendNBytesToSocket(sendV4StatusVar, buf, (buf != null ? buf.length : 0), true, 96264);

        byte[][] bufVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bufVarray, 0);
        bufVarray[0] = buf;
        SBUtils.releaseArray(bufVarray);
    }

    /**
     * sends the status to the client (version 5)
     * @param status
     */
    public static final void socksAcceptSendV5Error(SocketSocksAcceptNestedVars sendV5ErrorVar, byte status) {
        byte[] buf;
        int st = (((status & 0xFF) & 0xFFFF));

        // Builds a 10-byte SOCKS 5 reply: version 5, the given status, a reserved zero, address
        // type 1, then a zero IPv4 address and port.
        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[10], false, true);

        SBUtils.fillChar(buf, 0, (byte) ((buf != null ? buf.length : 0) & 0xFF), 0);

        buf[0] = 0x05;
        buf[1] = (byte) st;
        buf[3] = 0x01;

        socksAcceptSendNBytesToSocket(sendV5ErrorVar, buf, buf.length, true, 96264);

        byte[][] bufVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bufVarray, 0);
        bufVarray[0] = buf;
        SBUtils.releaseArray(bufVarray);
    }

	
	public TElSocket() {
		// The 16384-byte internal buffer bounds how much receive reads in one refill when no
		// incoming limit applies.
		FBuffer = (byte [])ArrayHelper.reallocate(FBuffer, new byte [16384], false, true);
		// With FSocksVersion 1, socksConnect takes its SOCKS 5 path by default.
		FSocksVersion = 1;
		FProxyResult = 0;
		FShuttingDown = false;
		FLocalBinding = new TElClientSocketBinding();
		FListenBinding = new TElClientSocketBinding();
		LastNetError = 0;
		// DNS callbacks are bound to this object's handler methods by name
		FDNS = new TElDNSSettings();
		// Each event names a handler method and its exact parameter types, so changing a handleDNS
		// signature means changing the matching Class array here.
		FDNS.setOnError(new TSBDNSErrorEvent(this, "handleDNSError",
				new Class[]{EventSender.class, String.class, int.class, String.class}));
		FDNS.setOnKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded",
				new Class[]{EventSender.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class,
				TSBBoolean.class}));
		FDNS.setOnKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate",
				new Class[]{EventSender.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FDNS.setOnResolve(new TSBDNSResolveEvent(this, "handleDNSResolve",
				new Class[]{EventSender.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
		// Policy 1 switches on the per-second throttling in send, receive, canSend and canReceive
		// once a limit is set.
		FBandwidthPolicy = 1;
		FWebTunnelRequestHeaders = new TElStringList();
		// This header goes into every CONNECT request through getRequestHeaders unless the list is
		// replaced.
		FWebTunnelRequestHeaders.add("User-agent: ObnoRix");
		FWebTunnelResponseHeaders = new TElStringList();
		FWebTunnelResponseBody = "";
		FWebTunnelResponseBodyLen = 0;
		FMinBufferSize = 8192;
		FMaxBufferSize = 524288;
		FBuffersAdjustStep = 0.15;
		FAutoRecvBufferSize = 0;
		FAutoSendBufferSize = 0;
		FRecvBufferSize = 0;
		FSendBufferSize = 0;
	}
	
	public static void finalizeWinSock(Class socketClass) {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public static void initializeWinSock(Class socketClass) {
	}
	
	@Override
	public void Destroy() {
		// close(false) takes the graceful path, shutting a connected socket down and draining
		// incoming data for up to 60000 ms, before the helper objects are freed.
		this.close(false);
		// Each owned object is passed to freeAndNil through a one-element array, and the slot is
		// written back so the field ends up as freeAndNil leaves it.
		Object [] t = new Object[]{FLocalBinding};
		SBUtils.freeAndNil(t);
		FLocalBinding = (TElClientSocketBinding)t[0];
		t[0] = FListenBinding;
		SBUtils.freeAndNil(t);
		FListenBinding = (TElClientSocketBinding)t[0];
		t[0] = FDNS;
		SBUtils.freeAndNil(t);
		FDNS = (TElDNSSettings)t[0];
		t[0] = FWebTunnelRequestHeaders;
		SBUtils.freeAndNil(t);
		FWebTunnelRequestHeaders = (TElStringList)t[0];
		t[0] = FWebTunnelResponseHeaders;
		SBUtils.freeAndNil(t);
		FWebTunnelResponseHeaders = (TElStringList)t[0];
		t[0] = FProxyHeaderInfo;
		SBUtils.freeAndNil(t);
		FProxyHeaderInfo = (TElCustomProxyHeaderInfo)t[0];
		byte [][] tt = new byte[1][];
		ArrayHelper.clearSlot(tt, 0);
		tt[0] = FBuffer;
		SBUtils.releaseArray(tt);
		FBuffer = tt[0];
		super.Destroy();
	}
	
	public final int accept(int timeout){
		int result = -1;
		// Only a listening socket, state 5, can accept.
		if (getState() != 5) {
			throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Accept");
		}
		// Selector.select(0) would wait without limit, so a timeout of 0 becomes a 1 ms poll.
		if (timeout == 0)
		{
			timeout = 1;
		}
		try {
			// No ready key within the timeout returns -1 and leaves the state unchanged.
			int count = FSelector.select(timeout);
			if (count <= 0)
			{
				return result;
			}
			Set<SelectionKey> keys = FSelector.selectedKeys();
			for (SelectionKey key : keys) {
				// Only the key of the listening channel counts; it is removed from the selected
				// set so a later select reports new readiness.
				ServerSocketChannel channel = FServerSocket.getChannel();
				if (channel != key.channel())
				{
					continue;
				}
				if (key.isAcceptable()) {
					keys.remove(key);
					SocketChannel accepted = channel.accept();
					Socket socket = accepted != null ? accepted.socket() : null;
					if (socket == null) {
						throw new Exception("");
					} else {
						// This object takes over the accepted connection: any previous stream
						// socket is closed, and the peer and local endpoints are recorded.
						Socket old = FSocket;
						if (old != null) {
							old.close();
						}
						FSocket = socket;
						FBoundAddress = FSocket.getLocalAddress().getHostAddress();
						FBoundPort = FSocket.getLocalPort();
						FAddress = FSocket.getInetAddress().getHostAddress();
						FPort = FSocket.getPort();
						// A fresh selector serves the connection. Closing the old one also drops
						// the listening channel's registration, so this object stops accepting.
						createNewSelector();
					}
				}
			}
			result = 0;
		} catch (Throwable ex) {
			// any failure leaves the result at -1
		}
		// Only on success does the state become 4. An expected HAProxy header is then read with
		// the same timeout, so it is consumed before any caller data.
		if (result == 0) {
			FState = 4;
			if (FExpectHAProxyHeader) {
				receiveProxyHeader(timeout);
			}
		}
		return result;
	}
	
	public final void accept(int timeout, TSBObject s)
    {
        try
        {
            TElSocket e = null;
            // s.value is cleared first and assigned in the finally block, so it holds null
            // whenever no connection was taken, including when an exception is thrown.
            s.value = null;
            try 
            {
                if (getState() != 5) 
                {
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Accept");
                }

                if (timeout == 0)
                {
                    timeout = 1;
                }
                int count = FSelector.select(timeout);
                if (count > 0) 
                {
                    Set<SelectionKey> keys = FSelector.selectedKeys();
                    for (SelectionKey key : keys) 
                    {
                        if (key.isAcceptable()) 
                        {                        	
                           // An acceptable key yields a new TElSocket, while this object stays
                           // listening in state 5.
                           SocketChannel accepted = FServerSocket.getChannel().accept();
                           Socket socket = accepted != null ? accepted.socket() : null;
                           if (socket == null) 
                           {
                                throw new Exception("");
                           } 
                           else 
                           {
                                 // The new socket starts in state 4 with this object's IPv6 flags,
                                 // its own endpoints and a selector of its own.
                                 e = new TElSocket();
                                 e.FState = 4;
                                 e.FSocket = socket;
                                 e.FUseIPv6 = FUseIPv6;
                                 e.FUsingIPv6 = FUsingIPv6;
                                 e.FBoundAddress = socket.getLocalAddress().getHostAddress();
                                 e.FBoundPort = socket.getLocalPort();
                                 e.FAddress = socket.getInetAddress().getHostAddress();
                                 e.FPort = socket.getPort();
                                 e.createNewSelector();
                                 if (FExpectHAProxyHeader)
                                 {
                                	 e.receiveProxyHeader(timeout);
                                 }
                                 keys.remove(key);
                           }
                       }
                	}
                }
                // Buffer sizes follow the rule init uses: a positive explicit size wins, otherwise
                // autotuning starts at FMaxBufferSize. With neither, the OS defaults stay.
                if (e != null) 
                {
                    int size = FSendBufferSize;
                    if (size > 0)
                    {
                        e.setSocketSendBufferSize(size);
                    }
                    else if (FAutoAdjustBuffersSize)
                    {
                        size = FMaxBufferSize;
                        e.setSocketSendBufferSize(size);
                    }
                    size = FRecvBufferSize;
                    if (size > 0)
                    {
                        e.setSocketRecvBufferSize(size);
                    }
                    else if (FAutoAdjustBuffersSize)
                    {
                        size = FMaxBufferSize;
                        e.setSocketRecvBufferSize(size);
                    }
                }
            }
            finally
            {
                s.value = e;
            }
        }
        catch (Throwable ex)
        {
            // rethrow$ passes checked exceptions through unchanged.
            throw rethrow$(ex);
        }
    }
	
	public final void appendData(byte [] data, int offset, int length) {
		byte [] t2 = FBuffer;
		int t3 = FBufStart;
		// Compacts the unread bytes to the front, resizes to unread plus length, and copies the
		// new data after them. With FBufStart 3, FBufLen 10 and length 5, 7 bytes move to 0, the
		// buffer becomes 12 bytes and the new bytes land at 7 to 11.
		SBUtils.sbMove(t2, t3, t2, 0, FBufLen - t3);
		FBuffer = (byte [])ArrayHelper.reallocate(t2, new byte [FBufLen - t3 + length], false, true);
		byte [] t6 = FBuffer;
		int t7 = FBufStart;
		SBUtils.sbMove(data, offset, t6, FBufLen - t7, length);
		// The window now covers the whole array.
		FBufStart = 0;
		byte [] t8 = FBuffer;
		FBufLen = t8 != null ? t8.length : 0;
	}
	
	public final void applySettings(TElSocketSettings settings) {
		this.setAutoAdjustBuffersSize(settings.getAutoAdjustBuffersSize());
		this.setMinBufferSize(settings.getMinBufferSize());
		this.setMaxBufferSize(settings.getMaxBufferSize());
		this.setBuffersAdjustStep(settings.getBuffersAdjustStep());
		this.setRecvBufferSize(settings.getRecvBufferSize());
		this.setSendBufferSize(settings.getSendBufferSize());
		// setUseNagle only records the value; it reaches an open socket through intSetUseNagle.
		this.setUseNagle(settings.getUseNagle());
		FExpectHAProxyHeader = settings.getExpectHAProxyHeader();
	}
	
	public final int asyncConnect(int timeout){
		try {
			// Allowed from closed (0), created (2) or bound (3).
			FProxyResult = 0;
			int state = FState;
			if (state != 0 && state != 2 && state != 3)
			{
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "AsyncConnect");
			}
			// Without a socket, the handle set is created as stream type first, and a failed init
			// is reported as 96259.
			if (FSocket == null)
			{
				setSocketType(0);
				int result = init(getUseIPv6());
				if (result != 0)
				{
					throw new EElSocketError(96259, "Not a socket");
				}
			}
			// The connected socket comes from SocketChannel.open, because a plain Socket has no
			// channel and the selector-based waits and reads need one; any socket init created is
			// replaced. connect blocks for up to timeout milliseconds, 0 meaning no limit, and
			// failures propagate.
			FSocket = SocketChannel.open().socket();
			FSocket.connect(new InetSocketAddress(FAddress, FPort), timeout);
			FBoundAddress = FSocket.getLocalAddress().getHostAddress();
			FBoundPort = FSocket.getLocalPort();
			// State 4 enables send and receive, and doAfterConnect starts the throttling windows.
			FState = 4;
			this.doAfterConnect();
			return 0;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
	
	public final int asyncConnectEx(int timeout, TElSocket socket, boolean wantWrite, boolean wantRead, TElSocketSecondaryEvent event)
	{
		try {
			TSBBoolean stop = new TSBBoolean();
			AsyncConnectExNestedVars nestedVars = new AsyncConnectExNestedVars();
			TElSocketSecondaryEvent locEvent = new TElSocketSecondaryEvent();
			// The handler is copied so later changes to the caller's event object do not affect
			// this wait.
			event.fpcDeepCopy(locEvent);
			int error;
			// Binds to the configured outgoing interface first unless already bound (state 3); a
			// non-zero bind result is returned at once.
			if(!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) && (FState != 3))
			{
				error = bind(true, FLocalBinding.getReuseAddress());
			}
			else
			{
				error = 0;
			}
			
			if (error != 0)
				return error;
			// issue asyncconnect
			startAsyncConnect(timeout);
			int res = 0;
			int tm = 0;
			// Loops while the connect is pending (state 6) and time remains, with timeout 0
			// meaning no limit.
			while((getState() == 6) && ((timeout > tm) || (timeout == 0))) {
				int n = -1;
				
				SocketChannel channel = FSocket.getChannel();
				SocketChannel channel2 = socket.FSocket.getChannel();
				SelectionKey key, key2 = null;
				if (channel.isBlocking())
				{
					channel.configureBlocking(false);
				}
				// Each pass registers this socket for writability and the other socket for the
				// operations requested, both switched to non-blocking.
				key = channel.register(FSelector, SelectionKey.OP_WRITE);
				int ops = 0;
				if (wantWrite)
				{
					ops |= SelectionKey.OP_WRITE;
				}
				if (wantRead)
				{
					ops |= SelectionKey.OP_READ;
				}
				if (channel2.isBlocking())
				{
					channel2.configureBlocking(false);
				}
				key2 = channel2.register(FSelector, ops);
				
				int wait;
				if (timeout == 0)
				{
					wait = -1;
				}
				else
				{
					wait = (timeout - tm) * 1000;
				}
				Date startTime = SBUtils.utcNow();
				int r = 0;
				try {
					if (wait == 0)
					{
						wait = 1;
					}
					try {
						FSelector.select(wait);
						n = FSelector.selectedKeys().size();
						
					} catch (Exception ex) {
						if (SBBaseClasses.defaultExceptionHandler(ex))
						{
							throw ex;
						}
					}
					// n stays -1 only when select threw and the handler swallowed it, which ends
					// the call with state 2 and LastNetError. Zero ready keys just loop again.
					if (n <= 0) {
						if (n == -1) {
							FState = 2;
							r = 2;
							res = LastNetError;
						}
						else
						{
							r = 0;
						}
					} else {
						TSBBoolean.assign(false).fpcDeepCopy(stop);
						// Readiness of the other socket goes to the handler as flags, 1 for
						// readable and 4 for writable, and the handler can set stop.
						if (asyncConnectExFdIsSet(nestedVars, socket.FSocket, FSelector.selectedKeys())) {
							int operations = 0;
							if (key2.isReadable())
								operations |= 1;
							if (key2.isWritable())
								operations |= 4;
							TSBBoolean.assign(false).fpcDeepCopy(stop);
							if (locEvent.method.method != null)
							{
								locEvent.invoke(this, socket, operations, stop);
							}
						}
						// If this socket is selected, r is 4 and the pass ends without adding to
						// tm. Otherwise a stop from the handler sets state 2, aborts the socket
						// and returns -1.
						if (asyncConnectExFdIsSet(nestedVars, FSocket, FSelector.selectedKeys())) {
							r = 4;
						} else {
							if (TSBBoolean.assign(stop)) {
								FState = 2;
								close(true);
								res = -1;
								r = 2;
							} else {
								r = 0;
							}
						}
					}
				} finally {
					// Both registrations are cancelled after every pass.
					key.cancel();
					if (key2 != null)
					{
						key2.cancel();
					}
				}
				switch (r) {
				case 2:
					return res;
				case 4:
					break;
				default:
					{
						long startMS = startTime.getTime();
						long stopMS = SBUtils.utcNow().getTime();
						// Elapsed milliseconds accumulate into tm, each pass rounded up.
						tm += Math.round((stopMS - startMS) + 0.5F);
					}
					break;
				}
				res = 0;
			}
			// Any end other than state 4 counts as failure: state 2, with the result and
			// LastNetError set to 10060.
			if (getState() != 4) {
				FState = 2;
				res = 10060;
				LastNetError = 10060;
			}
			if (FState == 4)
			{
				this.doAfterConnect();
			}
			return res;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
		
	/**
	 * Binds the listening side, FListenBinding, without address reuse.
	 */
	public final int bind() {
		return bind(false);
	}
	
	/**
	 * local selects FLocalBinding, the binding for outgoing traffic.
	 */
	public final int bind(boolean local){
		return bind(local, false);
	}
	
	public final int bind(boolean local, boolean reuseAddress) {
		try {
			int state = FState;
			// Allowed only from closed (0) or created (2); on success the state becomes 3.
			if (state != 0 && state != 2)
			{
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Bind");
			}
			TElClientSocketBinding socketBinding;
			if (local)
			{
				socketBinding = FLocalBinding;
			}
			else
			{
				socketBinding = FListenBinding;
			}
			String address = socketBinding.getLocalIntfAddress();
			String s = "0.0.0.0";
			InetAddress groupAddress = null;
			boolean ll;
			if ((address == null ? 0 : address.length()) != 0) {
				try {
					groupAddress = SBSocket.resolveHostName(address, FUseIPv6);
				} catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e))
					{
						throw e;
					}
					throw new EElSocketError(96260, "Invalid address");
				}
				ll = SBSocket.isIPv6Address(groupAddress);
			} else {
				ll = FUseIPv6;
				groupAddress = InetAddress.getByName(s);
			}
			// From state 0 the sockets are created first. For a local IPv6 binding, FAddress must
			// also resolve through FDNS, or the call fails with 96260.
			if (FState == 0){
				if (local && ll) {
					if (FDNS.resolveHostName(FAddress, true) != null) {
						ll = SBSocket.isIPv6Address(groupAddress);
						if (!ll && (address == null ? 0 : address.length()) == 0) {
							groupAddress = InetAddress.getByName(s);
						}
					} else {
						throw new EElSocketError(96260, "Invalid address");
					}
				}
				int initResult = init(ll);
				if (initResult != 0)
				{
					throw new EElSocketError(96259, "Not a socket");
				}
				
			}
			int result = 0;
			try {
				int bindPort = 0;
				// A non-zero port is used as is. With port 0 and a range set, the range start is
				// used, at least 1. Port 0 with range 0 to 0 lets the OS pick, while port 0 with
				// range 5000 to 6000 binds 5000.
				if (!local) {
					if ((FListenBinding.getPort() != 0) || (FListenBinding.getPortRangeFrom() == 0 && FListenBinding.getPortRangeTo() == 0))
					{
						bindPort = FListenBinding.getPort();
					}
					else
					{
						bindPort = (int)SBUtils.max(FListenBinding.getPortRangeFrom(), 1L);
					}
				}
				else
				{
					if ((FLocalBinding.getPort() != 0) || ((FLocalBinding.getPortRangeFrom() == 0) && (FLocalBinding.getPortRangeTo() == 0)))
					{
						bindPort = FLocalBinding.getPort();
					}
					else
					{
						bindPort = (int)SBUtils.max(FLocalBinding.getPortRangeFrom(), 1L);
					}
				}
				int t = FSktType;
				if (t >= 0)
				{
					switch (t){
						case 1:
						// Datagram type: a channel-backed datagram socket is created and bound.
						FDgrSocket = DatagramChannel.open().socket();	
						if (reuseAddress)
								FDgrSocket.setReuseAddress(true);
						FDgrSocket.bind(new InetSocketAddress(groupAddress, bindPort));
						break;
						// Stream type: the listening socket is bound with a backlog of 128, made
						// non-blocking and registered for accept on FSelector, which accept and
						// canAccept select on.
						case 0:
						if (reuseAddress)
								FServerSocket.setReuseAddress(true);
						FServerSocket.bind(new InetSocketAddress(groupAddress, bindPort), 128);
						ServerSocketChannel ch = FServerSocket.getChannel();
						ch.configureBlocking(false);
						ch.register(FSelector, SelectionKey.OP_ACCEPT);
						break;
					}
				}
				// Records the address actually bound, which matters when port 0 let the OS choose.
				t = FSktType;
				if (t >= 0) {
					switch (t) {
					case 1:
						FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
						FBoundPort = FDgrSocket.getLocalPort();
						break;
					case 0:
						FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
						FBoundPort = FServerSocket.getLocalPort();
						break;
					}
				}
			} catch (Throwable ex) {
				// Any failure returns -1 and leaves the state where it was.
				result = -1;
			}
			if (result == 0) {
				FState = 3;
			}
			return result;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	public final boolean canAccept(int timeout) {
		try {
			// Throws only for a stream socket outside state 5.
			if ((getState() != 5) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanAccept");
			}
			boolean result = true;
			// A timeout of 0 becomes 1 ms, since select(0) would wait without limit.
			if (timeout == 0) {
				timeout = 1;
			}

			try {
				if (FSelector.select(timeout) > 0) {
					Set<SelectionKey> keys = FSelector.selectedKeys();
					for (SelectionKey key :  keys) {
						// The ready key is removed from the selected set; accept selects again and
						// finds the channel still ready.
						if (key.isAcceptable()) {
							keys.remove(key);
							return result;
						}
					}
				}
			} catch (Exception ex) {
				if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
			}
			return false;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final boolean canReceive(int timeout) {
		try {
			// Bytes already in FBuffer make the socket readable at once, before any state check or
			// throttling.
			if (FBufStart < FBufLen) {
				return true;
			}
			boolean result = true;
			if ((getState() != 4) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s",
					(getState()), "CanReceive");
			}
			if (FIncomingSpeedLimit > 0) {
				// A non-waiting call (timeout 0) returns false while the current window's quota is
				// used up. With a limit of 1000 bytes and 1000 already received 400 ticks ago, it
				// reports nothing readable.
				long TickCount = SBUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks passed since the last receive
				if ( (FBandwidthPolicy == 1) && (timeout == 0)
					&& ((SBUtils.tickDiff(FblLastRecvTime, (int) TickCount) ^ 0x80000000) < -2147482648)
					&& (FIncomingSpeedLimit <= FblLastRecvSize) ) {
					return false;
				}
			}
			if (FSktType == 0) {
				try {
					// Registers the stream channel for reads on FSelector. -1 becomes select(0),
					// waiting without limit, and 0 becomes 1 ms.
					SelectableChannel ch = FSocket.getChannel();
					if (ch.isBlocking()) {
						ch.configureBlocking(false);
					}
					ch.register(FSelector, SelectionKey.OP_READ);
					if (timeout == -1) {
						timeout = 0;
					} else if (timeout == 0) {
						timeout = 1;
					}
					if (FSelector.select(timeout) > 0) {
						Set<SelectionKey> keys = FSelector.selectedKeys();
						for (SelectionKey key :  keys) {
							if (key.isValid() && key.isReadable()) {
								keys.remove(key);
								return result;
							}
						}
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				}
			} else {
				// The datagram branch uses a temporary selector, closed in the finally block.
				Selector selector = Selector.open();
				try {
					SelectableChannel ch = FDgrSocket.getChannel();
					ch.configureBlocking(false);
					ch.register(selector, SelectionKey.OP_READ);
					if (timeout == -1) {
						timeout = 0;
					} else if (timeout == 0) {
						timeout = 1;
					}
					if (selector.select(timeout) != 0) {
						return result;
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				} finally {
					selector.close();
				}
			}
			return false;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final boolean canSend(int timeout) {
		try {
			if ((getState() != 4) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s",
						getState(), "CanSend");
			}
			// Same quota rule as canReceive, applied to the outgoing counters.
			if (FOutgoingSpeedLimit > 0) {
				long TickCount = SBUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks passed since the last send
				if ( (FBandwidthPolicy == 1) && (timeout == 0)
					&& ((SBUtils.tickDiff(FblLastSentTime, (int) TickCount) ^ 0x80000000) < -2147482648)
					&& (FOutgoingSpeedLimit <= FblLastSentSize) ) {
					return false;
				}
			}
			boolean result = false;
			if (FSktType == 0) {
				try {
					SelectableChannel ch = null;
					switch (FSktType) {
						case 1: ch = FDgrSocket.getChannel(); break;
						case 0: ch = FSocket.getChannel(); break;
					}
					if (ch.isBlocking()) {
						ch.configureBlocking(false);
					}
					// A selector of its own: canReceive may be waiting on FSelector in another thread,
					// and one channel has one interest set per selector.
					try (Selector selector = Selector.open()) {
						ch.register(selector, SelectionKey.OP_WRITE);
						if (timeout == -1) {
							timeout = 0;
						} else if (timeout == 0) {
							timeout = 1;
						}
						if (selector.select(timeout) > 0) {
							return true;
						}
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				}
			} else {
				// Datagram sockets use a temporary selector, closed in the finally block.
				Selector selector = Selector.open();
				try {
					SelectableChannel ch = FDgrSocket.getChannel();
					ch.configureBlocking(false);
					ch.register(selector, SelectionKey.OP_WRITE);
				if (timeout == -1) {
					timeout = 0;
				} else if (timeout == 0) {
					timeout = 1;
				}
					if (selector.select(timeout) != 0) {
						result = true;
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				} finally {
					selector.close();
				}
			}
			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final void close(boolean abort) {
		// The graceful close waits up to 60000 ms for incoming data to end.
		close(abort, 60000);
	}

	public final void close(boolean abort, int timeout) {
		close(abort, timeout, false);
	}

	public final void close(boolean abort, int timeout, boolean sendOnly) {
		try {
			// The proxy header and destination names belong to one connection and are cleared
			// first, so getRemoteHostname resolves again after a reconnect.
			Object[] ph = {FProxyHeaderInfo};
			SBUtils.freeAndNil(ph);
			FProxyHeaderInfo = (TElCustomProxyHeaderInfo)ph[0];
			String[] sl = new String[1];
			ArrayHelper.initStrings(sl, 0);
			sl[0] = FDestHost;
			SBUtils.releaseString(sl);
			FDestHost = sl[0];
			String[] sl1 = new String[1];
			ArrayHelper.initStrings(sl1, 0);
			sl1[0] = FDestIP;
			SBUtils.releaseString(sl1);
			FDestIP = sl1[0];
			LastNetError = 0;
			// State 1 means a socket is being created or connected; then only CloseRequest is set
			// before the state drops to 0.
			if (FState != 1) {
				if (FSelector != null) {
					FSelector.close();
					FSelector = null;
				}
				if (FSocket != null) {
					FBufStart = 0;
					FBufLen = 0;
					// Unless aborting, a connected socket is shut down, output only when sendOnly
					// is set. Incoming data is then drained until the peer closes, an error occurs
					// or the timeout passes.
					if (!abort && FSocket.isConnected()) {
						shutdownSocket(!sendOnly ? TElShutdownDirection.sdSendAndReceive : TElShutdownDirection.sdSend);
						try {
							pollRemainingDataForShutdown(timeout);
						} catch (Exception ex) {
							if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
						}
						// FShuttingDown is reset so shutdownSocket runs again for the next
						// connection.
						FShuttingDown = false;
					}
					FSocket.close();
					FSocket = null;
					FUsingIPv6 = false;
					FState = 0;
				}
				if (FDgrSocket != null) {
					FBufStart = 0;
					FBufLen = 0;
					if (!abort) {
						shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						FShuttingDown = false;
					}
					FDgrSocket.close();
					FDgrSocket = null;
					FUsingIPv6 = false;
					FState = 0;
				}
				// Without a listening socket the method returns here; the branches above have
				// already set state 0 for any socket they closed.
				if (FServerSocket == null) {
					return;
				}
				FBufStart = 0;
				FBufLen = 0;
				if (!abort) {
					shutdownSocket(TElShutdownDirection.sdSendAndReceive);
					FShuttingDown = false;
				}
				FServerSocket.close();
				FServerSocket = null;
				FUsingIPv6 = false;
			} else {
				CloseRequest = true;
			}
			FState = 0;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final int connect(int NetTimeout) {
		// SOCKS is used when FUseSocks is set, an HTTP CONNECT tunnel when FUseWebTunneling is
		// set, and a direct asyncConnect otherwise.
		FProxyResult = 0;
		int result;
		if (!FUseSocks) {
			if (!FUseWebTunneling) {
				result = (asyncConnect(NetTimeout));
			} else {
				String[] s = new String[1];
				ArrayHelper.initStrings(s, 0);
				s[0] = "";
				result = httpConnect(NetTimeout, s);
				String s1 = s[0];
				// A second CONNECT attempt is made only when the first failed and left text in the
				// auth-data slot.
				if (result != 0 && (s1 == null ? 0 : s1.length()) > 0) {
					String[] s2 = new String[1];
					ArrayHelper.initStrings(s2, 0);
					s2[0] = s1;
					result = httpConnect(NetTimeout, s2);
				}
			}
		} else {
			result = socksConnect(NetTimeout);
		}
		return result;
	}

	public final void createNewSelector() throws IOException {
		// Closing the old selector cancels every channel registered with it, so callers register
		// again afterwards.
		if (FSelector != null) {
			FSelector.close();
		}
		FSelector = Selector.open();
	}

	public void doAfterConnect() {
		// Starts both throttling windows at the current tick with nothing counted.
		FblLastSentTime = (int) SBUtils.getTickCount();
		FblLastRecvTime = FblLastSentTime;
		FblLastSentSize = 0;
		FblLastRecvSize = 0;
	}

	public final void doSetUseNagle(boolean Value) throws SocketException {
		try {
			// Applies only to an existing stream socket (state 2 or above). Nagle on means
			// TCP_NODELAY off, so the flag is inverted.
			if ((FSktType == 0) && (FState >= 2)) {
				FSocket.setTcpNoDelay(!Value);
			}
		} catch (Exception ex) {
			if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
		}
	}

	public final void finishAsyncConnect() {
		// Marks the connection usable and records the local endpoint the OS chose.
		FState = 4;
		LastNetError = 0;
		InetAddress localAddress = FSocket.getLocalAddress();
		FBoundAddress = localAddress.getHostAddress();
		FBoundPort = FSocket.getLocalPort();
		doAfterConnect();
	}

	public final String getAddress() {
		// FAddress is stored ASCII-encoded by setAddress; this returns the Unicode form.
		return SBPunycode.toUnicode(FAddress);
	}

	public boolean getAutoAdjustBuffersSize() {
		return FAutoAdjustBuffersSize;
	}

	public String getBoundAddress() {
		return FBoundAddress;
	}

	public int getBoundPort() {
		return FBoundPort;
	}

	public double getBuffersAdjustStep() {
		return FBuffersAdjustStep;
	}

	public TElDNSSettings getDNS() {
		return FDNS;
	}

	public int getIncomingSpeedLimit() {
		return FIncomingSpeedLimit;
	}

	public TElClientSocketBinding getListenBinding() {
		return FListenBinding;
	}

	public final String getLocalHostName() {
		try {
			String res;
			// Only bound (3) or connected (4) sockets have a bound address, and the name comes
			// from a reverse lookup of it; other states give an empty string.
			if ((getState() == 3) || (getState() == 4)) {
				res = InetAddress.getByName(getBoundAddress()).getHostName();
			} else {
				res = "";
			}
			return res;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public int getMaxBufferSize() {
		return FMaxBufferSize;
	}

	public int getMinBufferSize() {
		return FMinBufferSize;
	}

	public DatagramSocket getNativeDatagramSocket() {
		return FDgrSocket;
	}

	public ServerSocket getNativeServerSocket() {
		return FServerSocket;
	}

	public Socket getNativeSocket() {
		return FSocket;
	}

	public TSBDNSErrorEvent getOnDNSError() {
		// Returns a copy, so changing the result does not change the stored handler.
		TSBDNSErrorEvent result = new TSBDNSErrorEvent();
		FOnDNSError.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded() {
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate() {
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSResolveEvent getOnDNSResolve() {
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}

	public TElClientSocketBinding getOutgoingLocalBinding() {
		return FLocalBinding;
	}

	public int getOutgoingSpeedLimit() {
		return FOutgoingSpeedLimit;
	}

	public int getPort() {
		return FPort;
	}

	public TElCustomProxyHeaderInfo getProxyHeaderInfo() {
		return FProxyHeaderInfo;
	}

	public int getProxyResult() {
		return FProxyResult;
	}

	public int getRecvBufferSize() {
		return FRecvBufferSize;
	}

	public final String getRemoteHostname() {
		// For direct connections the name is filled lazily from FAddress; through a proxy, only
		// what socksConnect or httpConnect recorded is returned.
		if ((!FUseSocks) && (!FUseWebTunneling)) {
			if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)) {
				setDestination(FAddress);
			}
		}
		return FDestHost;
	}

	public final String getRemoteIPAddress() {
		// When FAddress is a name that setDestination stored as FDestHost, the IP falls back to
		// the socket's peer address, and FDestHost is set to FAddress.
		if ((!FUseSocks && !FUseWebTunneling) && (SBStrUtils.stringIsEmpty(FDestHost) || SBStrUtils.stringIsEmpty(FDestIP))) {
			setDestination(FAddress);
			if (SBStrUtils.stringIsEmpty(FDestIP)) {
				InetAddress ipAddr = FSocket.getInetAddress();
				FDestIP = ipAddr.getHostAddress();
				FDestHost = FAddress;
			}
		}
		return FDestIP;
	}

	public final String getRequestHeaders() {
		String result = "";
		// Each header is followed by CRLF, so headers A and B give A CRLF B CRLF, ready to sit
		// between the Host line and the final blank line.
		for (int i = 0; i <= FWebTunnelRequestHeaders.getCount() - 1; i++) {
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = result;
			String[] parts = new String[3];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = result;
			parts[1] = FWebTunnelRequestHeaders.getString(i);
			parts[2] = "\r\n";
			ArrayHelper.concat(s, parts);
			result = s[0];
		}
		return result;
	}

	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	public int getSocketType() {
		return FSktType;
	}

	public int getSocksAuthentication() {
		return FSocksAuthentication;
	}

	public String getSocksPassword() {
		return FSocksPassword;
	}

	public int getSocksPort() {
		return FSocksPort;
	}

	public boolean getSocksResolveAddress() {
		return FSocksResolveAddress;
	}

	public String getSocksServer() {
		return FSocksServer;
	}

	public boolean getSocksUseIPv6() {
		return FSocksUseIPv6;
	}

	public String getSocksUserCode() {
		return FSocksUserCode;
	}

	public int getSocksVersion() {
		return FSocksVersion;
	}

	public int getState() {
		return FState;
	}

	public boolean getUseIPv6() {
		return FUseIPv6;
	}

	public boolean getUseNagle() {
		return FUseNagle;
	}

	public boolean getUseSocks() {
		return FUseSocks;
	}

	public boolean getUseWebTunneling() {
		return FUseWebTunneling;
	}

	public boolean getUsingIPv6() {
		return FUsingIPv6;
	}

	public final String getWebTunnelAddress() {
		return SBPunycode.toUnicode(FWebTunnelAddress);
	}

	public int getWebTunnelAuthentication() {
		return FWebTunnelAuthentication;
	}

	public String getWebTunnelPassword() {
		return FWebTunnelPassword;
	}

	public int getWebTunnelPort() {
		return FWebTunnelPort;
	}

	public TElStringList getWebTunnelRequestHeaders() {
		return FWebTunnelRequestHeaders;
	}

	public String getWebTunnelResponseBody() {
		return FWebTunnelResponseBody;
	}

	public TElStringList getWebTunnelResponseHeaders() {
		return FWebTunnelResponseHeaders;
	}
	
	  
	  /// Returns the user name used for authentication at the web tunnel (HTTP proxy).
	  public String getWebTunnelUserId()
	  {
		return FWebTunnelUserId;
	  }
	  
	  
	  /// Fires the OnDNSError event in the case of DNS resolution failure.
	  public final void handleDNSError(EventSender _Sender, String QueryEx, int ResultCode, String Reason)
	  {
		  if (FOnDNSError.method.method != null)
			  FOnDNSError.invoke(this, QueryEx, ResultCode, Reason);
	  }
	  
	  
	  /// Fires the OnDNSKeyNeeded event to request a public key record.
	  public final void handleDNSKeyNeeded(EventSender _Sender, String Hostname, short KeyTag, byte Flags, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Accepted)
	  {
		  int KeyTagVal = (0x0000ffff & KeyTag);
		  int FlagsVal = (0xff & Flags);
		  
		  if (FOnDNSKeyNeeded.method.method != null)
		  {
			  // The handler gets a fresh one-element array, and whatever record it stores there is
			  // copied back into PublicKey[0] for the resolver.
			  TElDNSPublicKeyRecord[] PublicKeyRef = new TElDNSPublicKeyRecord[] { PublicKey[0] };
			  
			  FOnDNSKeyNeeded.invoke(this, Hostname, (short)KeyTagVal, (byte)FlagsVal, PublicKeyRef, Accepted);
			  
			  PublicKey[0] = PublicKeyRef[0];
		  }
	  }
	  
	  
	  /// Fires the OnDNSKeyValidate event to validate the public key record returned by the remote peer; the handler must be assigned.
	  public final void handleDNSKeyValidate(EventSender _Sender, TElDNSPublicKeyRecord KeyRecord, TSBBoolean Validate)
	  {
		  // With no handler, validation throws 42832 rather than passing silently.
		  if (FOnDNSKeyValidate.method.method != null)
			  FOnDNSKeyValidate.invoke(this, KeyRecord, Validate);
		  else
			  throw new EElSocketError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
	  }
	  
	  
	  public final void handleDNSResolve(EventSender _Sender, String QueryEx, TElDNSResourceRecordSet Records, int ErrorCode, byte ErrorMessage)
	  {
		  int ErrorMessageVal = (0xff & ErrorMessage);
		  if (FOnDNSResolve.method.method != null)
			  FOnDNSResolve.invoke(this, QueryEx, Records, ErrorCode, (byte)ErrorMessageVal);
	  }
	  
	  
	  public final int httpConnect(int Timeout, String[] AuthData)
	  {
		try
		{
		  // NestedVars.self lets the static helpers write the reply headers and body into this
		  // socket.
		  SocketHttpConnectNestedVars NestedVars = new SocketHttpConnectNestedVars();
		  TSBBoolean UseBasic = new TSBBoolean();
		  byte[] Buf = new byte[0];
		  byte[] EncRes = new byte[0];
		  byte[] ResponseBuf = new byte[0];
		  int Result;
		  
		  NestedVars.self = this;
		  
		  // Headers and body from a previous CONNECT are discarded.
		  FWebTunnelResponseHeaders.clear(); 
		  
		  FWebTunnelResponseBody = "";
		  
		  // Save the original destination received when creating a TCP connection (i.e., the final receipient server).
		  String FinalDestination = FAddress;
		  
		  // The final port is kept as 16 bits for the request text.
		  int FinalPort = (0x0000ffff & FPort); 
		  
		  /* Set the destination (TCP) address to be the proxy's.
		     The proxy, once it receives and interprets the request, is usually supposed to establish the connection to the final server in turn. */
		  FAddress = FWebTunnelAddress;
		  FPort = FWebTunnelPort;
		  
		  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
		  
		  try
		  {
			  // Connects to the proxy; the finally block restores the final destination even when
			  // the connect throws.
			  Result = asyncConnect(Timeout);
		  }
		  finally
		  {
			  // Restore the destination address, so that the final server can finally be reached.
			  FAddress = FinalDestination;
			  
			  FPort = FinalPort;
		  }
		  
		  // One 2048-byte buffer holds the request on the way out and the reply on the way back.
		  Buf = (byte[])ArrayHelper.resize(Buf, new byte[2048], false, true);
			
		  try
		  {
			  // Without a connection (state not 4), the result of asyncConnect is returned as is.
			  if (FState == 4)
			  {
				  do
				  {
					  String Request;
					  boolean HostnameIsIP;
					  
					  // Basic credentials are added only when authentication is on and both the
					  // user id and the password are non-empty.
					  if (FWebTunnelAuthentication != 0 && !SBStrUtils.stringIsEmpty(FWebTunnelUserId) && !SBStrUtils.stringIsEmpty(FWebTunnelPassword))
					  {
						  // user:password is Base64-encoded for the Proxy-Authorization: Basic
						  // header.
						  String Credentials = SBStrUtils.format("%s:%s", new Object[] {FWebTunnelUserId, FWebTunnelPassword});
						  byte[] Trs = SBUtils.getBytesStr(Credentials);
						  
						  // The first call only determines the length of the encoded credentials.
						  byte[][] EncResRef = new byte[1][];
						  ArrayHelper.initByteArrays(EncResRef, 0);
						  EncResRef[0] = EncRes;
						  int[] BS = new int[]{0};
						  SBEncoding.base64Encode(Trs, EncResRef, BS, false);
						  int EncLen = BS[0];
						  
						  EncRes = (byte[])ArrayHelper.resize(EncResRef[0], new byte[EncLen], false, true);
						  
						  // The second call fills the buffer sized by the first, and the result is
						  // cut to the length it reports.
						  if (EncLen > 0)
						  {
							Trs = SBUtils.getBytesStr(Credentials);
							EncResRef = new byte[1][];
							ArrayHelper.initByteArrays(EncResRef, 0);
							EncResRef[0] = EncRes;
							BS = new int[]{EncLen};
							SBEncoding.base64Encode(Trs, EncResRef, BS, false);
							EncRes = (byte[])ArrayHelper.resize(EncResRef[0], new byte[BS[0]], false, true);
						  }
						  try
						  {
							  HostnameIsIP = SBSocket.isIPv6Address(InetAddress.getByName(FinalDestination));
						  }
						  catch (Exception ex)
						  {
							  if (SBBaseClasses.defaultExceptionHandler(ex))
								  throw ex;
							  HostnameIsIP = false;
						  }
						  
						  if (!HostnameIsIP)
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  // The request is CONNECT host:port HTTP/1.1, then a Host line with
							  // the same target, the configured headers, the Proxy-Authorization
							  // line and a blank line. For host h and port 443 the first line
							  // reads CONNECT h:443 HTTP/1.1.
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "Proxy-Authorization: Basic %s\r\n\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(
							      FormatRef[0],
							      new Object[] {FinalDestination, Integer.valueOf(FinalPort).toString(), FinalDestination,
							      Integer.valueOf(FinalPort).toString(), SBUtils.getStringASCII(EncRes, 0, EncRes != null ? EncRes.length : 0)}
							  );
						  }
						  else
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "Proxy-Authorization: Basic %s\r\n\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(
							      FormatRef[0],
							      new Object[] {FinalDestination, Integer.valueOf(FinalPort).toString(), FinalDestination,
							      Integer.valueOf(FinalPort).toString(), SBUtils.getStringASCII(EncRes, 0, EncRes != null ? EncRes.length : 0)}
							  );
						  }
						 
					  }
					  else
					  {
						  try
						  {
							  HostnameIsIP = SBSocket.isIPv6Address(InetAddress.getByName(FinalDestination));
						  }
						  catch (Exception ex)
						  {
							  if (SBBaseClasses.defaultExceptionHandler(ex))
								  throw ex;
							  HostnameIsIP = false;
						  }
						  
						  if (!HostnameIsIP)
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(FormatRef[0], new Object[] {FinalDestination,
							  Integer.valueOf(FinalPort).toString(), FinalDestination, Integer.valueOf(FinalPort).toString() });
						  }
						  else
						  {
							  String[] FormatRef = new String[1];
							  ArrayHelper.initStrings(FormatRef, 0);
							  FormatRef[0] = "";
							  String[] Parts = new String[3];
							  ArrayHelper.initStrings(Parts, 0);
							  Parts[0] = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n";
							  Parts[1] = getRequestHeaders();
							  Parts[2] = "\r\n";
							  ArrayHelper.concatStrings(FormatRef, Parts);
							  Request = SBStrUtils.format(FormatRef[0], new Object[] {FinalDestination,
							  Integer.valueOf(FinalPort).toString(), FinalDestination, Integer.valueOf(FinalPort).toString() });
						  }
					  }
					  
					  // Records the final target as the destination, so getRemoteHostname reports
					  // it rather than the proxy.
					  setDestination(FinalDestination);
					  
					  byte[] Tmpbuf;
					  Tmpbuf = SBUtils.getBytesStr(Request);
					  
					  int Len = 0;
					  
					  if (Tmpbuf != null)
						  Len = Tmpbuf.length;
					  
					  
					  SBUtils.sbMove(Tmpbuf, 0, Buf, 0, Len);						  
					  byte[][] bufLink, buf2;
					  int[] intLink;
					  bufLink = new byte[1][];
					  ArrayHelper.initByteArrays(bufLink, 0);
					  bufLink[0] = Buf;
					  intLink = new int[1];
					  
					  buf2 = new byte[1][];
					  ArrayHelper.initByteArrays(buf2, 0);
					  buf2[0] = Buf;
					  int[] buf2Link = new int[1];
					  
					  
					  // Sends Len bytes and reads until a blank line ends the reply headers. The
					  // first count out is the bytes sent, stored in ReadLen, and the second is
					  // the bytes received, stored in Len.
					  boolean socks = socksSendReceive(Timeout, bufLink, Len, intLink, buf2, 2048, buf2Link, true);
					  int ReadLen = intLink[0];
					  Buf = buf2[0];
					  Len = buf2Link[0];
					  
					  // A failed exchange or a ReadLen below 12 ends the loop with 96269.
					  if (!socks)
						  Result = 96269;
					  else if (ReadLen < 12)
						  Result = 96269;
					  
					  if (Result == 96269)
						  break;
					  
					  int Major = 0;
					  int Minor = 0;
					  int Status = 0;
					  
					  
					  try
					  {
						  // The status line is read at fixed offsets: HTTP/1.1 407 gives major 1
						  // at 5, minor 1 at 7 and status 407 at 9 to 11. A parse failure leaves
						  // the values at zero.
						  Major = Integer.parseInt(SBUtils.getStringASCII(Buf, 5, 1));
						  Minor = Integer.parseInt(SBUtils.getStringASCII(Buf, 7, 1));
						  Status = Integer.parseInt(SBUtils.getStringASCII(Buf, 9, 3));
					  }
					  catch(Exception ex)
					  {
						  if (SBBaseClasses.defaultExceptionHandler(ex))
							  throw ex;
					  }
					  
					  // Only HTTP/1.0 and HTTP/1.1 replies count as valid.
					  if (Major != 1 || (Minor != 0 && Minor != 1))
						  Result = 96269;
					  else
						  Result = 0;
					  
					  if ((Status / 100) == 2)
						  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
					  
					  // The body still due decides further reads. For Content-Length 100 with 30
					  // body bytes already received, 70 more are polled. Chunked replies (-2) are
					  // polled until their terminator, and 0 or -1 reads nothing more.
					  int ContentLength = httpConnectExtractContentLength(NestedVars, Buf);
					  
					  
					 
					  byte[] TBuf = SBUtils.emptyArray();
					  
					  if (ContentLength > 0)
					  {
						// The response contains the content of the specified length.
						httpConnectExtractResponseHeadersAndBody(NestedVars, Buf, Len);
						
						TBuf = httpConnectPollRemainingData(NestedVars, Timeout, ContentLength - FWebTunnelResponseBodyLen);
					  }
					  else if (ContentLength == 0)
					  {
						  // No content. Do nothing.
					  }
					  else if (ContentLength == -2)
					  {
						  // The response contains indeterminate length content. Let's receive and process it until the connection is closed.
						  TBuf = httpConnectPollRemainingData(NestedVars, Timeout, -1);
					  }
					  
					  // Buf is cut to the received length before the extra bytes are appended, so
					  // Len stays the count of valid bytes.
					  if ((TBuf != null ? TBuf.length: 0)> 0)
					  {
						  Buf = (byte[])ArrayHelper.resize(Buf, new byte[Len], false, true);
						  Buf = SBUtils.sbConcatArrays(Buf, TBuf);
						  Len += (TBuf != null ? TBuf.length: 0);
					  }
					  
					  // The status is exposed through getProxyResult whether or not the tunnel
					  // succeeds.
					  FProxyResult = Status; 
					  
					  httpConnectExtractResponseHeadersAndBody(NestedVars, Buf, Len);
					  
					  // A non-2xx status fails the call and empties the internal buffer window.
					  if ((Status / 100) != 2 && (TSBBoolean.not(UseBasic) || FWebTunnelAuthentication == 0))
					  {
						  Result = 96269;
						  FBufLen = 0;
						  FBufStart = 0;
						  TSBBoolean.assign(false).fpcDeepCopy(UseBasic);
					  }
					  
					  if (Result == 0)
					  {
						  httpConnectExtractAuthData(NestedVars, Buf);
						  
						  // On 2xx, bytes past the end of the headers belong to the tunnelled
						  // stream and are pushed back with returnData. For Len 50 with CRLFCRLF
						  // at 40, bytes 44 to 49 are returned.
						  if ((Status / 100) == 2)
						  {
							  ResponseBuf = (byte[])ArrayHelper.resize(ResponseBuf, new byte[Len], false, true);
							  SBUtils.sbMove(Buf, 0, ResponseBuf, 0, Len);
							  
							  int DPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), ResponseBuf, 0);
							  
							  if (DPos >= 0 && DPos < (Len - 4 - 1))
							  {
								  int Rn = DPos + 4;
								  returnData(Buf, Rn, Len - Rn);
							  }
							  else
							  {
								  // Replies whose headers end in a bare LF LF are handled the same
								  // way with a 2-byte terminator.
								  DPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), ResponseBuf, 0);
								  
								  if (DPos >= 0 && DPos <  (Len - 2 - 1))
								  {
									  int Rn = DPos + 2;
									  returnData(Buf, Rn, Len - Rn);
								  }
							  }
						  }
					  }
					  
				  }
				  while (!TSBBoolean.equal(UseBasic, false));
				  
			  }
		 }
		 
		 finally
		 {
			 // A failure with the connection open aborts it, leaving the object closed.
			 if ((FState == 4) && (Result != 0))
				 close(true);
		 }
		 
		 return Result;
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	  }

    public final int init(boolean ipv6) throws IOException {
        // only a closed (0) or an already created (2) socket can be initialized
        if ((FState != 0) && (FState != 2)) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Init");
        }
        // The internal buffer window is emptied for the new socket.
        FBufStart = 0;
        FBufLen = 0;

        int result = 0;
        if (FState == 0) {
            // State 1 marks creation in progress. Each missing socket is created: a plain stream
            // socket, a channel-backed datagram socket and listening socket, plus a new selector.
            FState = 1;
            try {
                if (FSocket == null) {
                    FSocket = new Socket();
                }
                if (FDgrSocket == null) {
                    FDgrSocket = DatagramChannel.open().socket();
                }
                if (FServerSocket == null) {
                    FServerSocket = ServerSocketChannel.open().socket();
                }
                createNewSelector();
                if (ipv6) {
                    FUsingIPv6 = true;
                }
            } catch (Exception ex) {
                // An error the handler does not rethrow returns -1 and restores state 0.
                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                    throw ex;
                }
                result = -1;
                FState = 0;
            }
        }

        // From state 2 nothing is created, and the call only applies the options below.
        if (result == 0) {
            FState = 2;
        }

        // Turns TCP_NODELAY on for a stream socket once init has succeeded.
        doSetUseNagle(false);

        int bufsize;

        // A positive explicit size is applied, otherwise autotuning starts at FMaxBufferSize; with
        // neither, the OS default remains.
        bufsize = FSendBufferSize;
        if (bufsize <= 0) {
            if (FAutoAdjustBuffersSize) {
                bufsize = FMaxBufferSize;
                setSocketSendBufferSize(bufsize);
            }
        } else {
            setSocketSendBufferSize(bufsize);
        }

        bufsize = FRecvBufferSize;
        if (bufsize <= 0) {
            if (FAutoAdjustBuffersSize) {
                bufsize = FMaxBufferSize;
            } else {
                return result;
            }
        }
        setSocketRecvBufferSize(bufsize);

        return result;
    }

    public final void intSetUseNagle(boolean value) throws SocketException {
        // Records the flag and applies it to an open socket.
        FUseNagle = value;
        doSetUseNagle(value);
    }

    public final int internalReceive(byte[][] buff, int size) {
        try {
            // Reads up to size bytes from the channel into the wrapped array from offset 0. End of
            // stream (-1) is reported as 0, as is an empty read on a non-blocking channel.
            ByteBuffer buf = ByteBuffer.wrap(SBUtils.byteArrayToJByteArray(buff[0]), 0, size);
            int received = FSocket.getChannel().read(buf);
            return received != -1 ? received : 0;
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public final String ipFromHost(String host, boolean isIPv6) throws UnknownHostException {
        // Returns the text form of the address Java's resolver finds for host.
        return InetAddress.getByName(host).getHostAddress();
    }

    public final int listen() {
        // checking the socket state
        if (getState() != 3) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Listen");
        }

        // bind already gave the listening socket its backlog, so listening only moves the state
        // from 3 to 5.
        int result = 0;
        FState = 5;
        return result;
    }

    public final void pollRemainingDataForShutdown(int timeout) {
        byte[] shutdownBuf = new byte[0];

        // UDP sockets have no shutdown
        if (FSktType == 1) {
            return;
        }

        // drain unread data until the peer closes the connection, an error occurs
        // or the timeout (zero means no timeout) expires
        shutdownBuf = (byte[]) ArrayHelper.reuseArray(shutdownBuf, new byte[8192], false, true);
        // Non-blocking reads keep the drain from stalling on a silent peer between polls.
        setNonBlocking();

        int recvRet = 0;
        int timeSpent = 0;
        while ((timeSpent < timeout) || (timeout == 0)) {
            Date timeBegin = SBUtils.now();
            try {
                recvRet = internalReceive(new byte[][]{shutdownBuf}, 8192);
                if (recvRet == 0) {
                    // connection closed
                    break;
                } else if (recvRet == -1) {
                    // nonblocking operation yielded no data
                    if (LastNetError == 10035) {
                        // the operation would block - wait a little and try again
                        SBThreading.sleep(200);
                    } else {
                        // an error occurred when receiving
                        break;
                    }
                }
            } catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                    throw ex;
                } else {
                    break;
                }
            } finally {
                Date timeSpentCurrent = SBUtils.now();
                // timeSpent counts wall-clock milliseconds, each pass rounded up to at least 1.
                timeSpent += Math.round((timeSpentCurrent.getTime() - timeBegin.getTime()) + 0.5f);
            }
        }
    }

    public final int receive(byte[] buffer, int size, TSBInteger bytesreceived) {
        // Adapts the TSBInteger form to the array-based overload.
        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] bytesreceived_ = {0};
        int result = receive(buffer_, size, bytesreceived_);
        bytesreceived.value = bytesreceived_[0];
        return result;
    }

    public final int receive(byte[][] buffer, int size, int[] bytesreceived) {
        // checking the socket state
        if (getState() != 4) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Receive");
        }

        int avgSpeed;
        int result;
        // Autotuning runs once more than 1000 ms of receive time has been counted. avgSpeed is
        // bytes per millisecond, so 2000000 bytes over 2000 ms give 1000.
        if (FAutoAdjustBuffersSize && (FTotalRecvTime > 1000)) {
            // do adjust the buffer size
            avgSpeed = FTotalRecvSize / FTotalRecvTime;
            // If the last measured speed is positive and no better than the average, the buffer
            // shrinks by one step while above FMinBufferSize; otherwise it grows by one step while
            // below FMaxBufferSize. Each change restarts the totals.
            if ((FLastRecvSpeed > 0) && (FLastRecvSpeed <= avgSpeed) && (FMinBufferSize < FAutoRecvBufferSize)) {
                setSocketRecvBufferSize(FAutoRecvBufferSize - SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoRecvBufferSize)));
                FTotalRecvSize = 0;
                FTotalRecvTime = 0;
            } else if ((FLastRecvSpeed > 0) && (FMaxBufferSize > FAutoRecvBufferSize)) {
                setSocketRecvBufferSize(FAutoRecvBufferSize + SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoRecvBufferSize)));
                FTotalRecvSize = 0;
                FTotalRecvTime = 0;
            }
            FLastRecvSpeed = avgSpeed;
            // The first measurement starts from now.
            if (FLastRecvTime == 0) {
                FLastRecvTime = (int) SBUtils.getTickCount();
            }
        }

        if (FBufStart >= FBufLen) {
            // internal buffer is empty
            int maxSize = size;
            // After 1000 ticks a new window starts and allows up to the full limit; within a
            // window only what remains is allowed, and the thread sleeps 100 ms while that is 0.
            // With limit 4096, 3000 already used and size 8192, maxSize is 1096.
            if (FIncomingSpeedLimit > 0 && FBandwidthPolicy == 1) {
                while (true) {
                    int tick = (int) SBUtils.getTickCount();
                    if (Integer.compareUnsigned(SBUtils.tickDiff(FblLastRecvTime, tick), 1000) >= 0) {
                        FblLastRecvSize = 0;
                        maxSize = (int) SBUtils.min((long) size, (long) FIncomingSpeedLimit);
                        FblLastRecvTime = tick;
                        break;
                    } else {
                        maxSize = (int) SBUtils.min((long) size, (long) (FIncomingSpeedLimit - FblLastRecvSize));
                    }
                    if (maxSize > 0) {
                        break;
                    } else {
                        SBThreading.sleep(100);
                    }
                }
            }
            result = -1;
            int toReader;
            try {
                // When the internal buffer can hold the request, it is refilled, using its whole
                // length when no limit applies, and the recursive call serves the caller from it,
                // keeping extra bytes for later calls. A larger request reads straight into the
                // caller's buffer instead.
                if ((FBuffer != null ? FBuffer.length : 0) >= maxSize) {
                    if (FIncomingSpeedLimit == 0) {
                        maxSize = FBuffer != null ? FBuffer.length : 0;
                    }
                    byte[][] internalBuffer = new byte[][]{FBuffer};
                    int buffered = internalReceive(internalBuffer, maxSize);
                    FBuffer = internalBuffer[0];
                    FblLastRecvSize += buffered;
                    FBufLen = buffered;
                    // No data or end of stream returns 0 with 0 bytes.
                    if (buffered <= 0) {
                        bytesreceived[0] = 0;
                        return 0;
                    }
                    // serve the request from the refilled internal buffer
                    receive(buffer, size, bytesreceived);
                    return 0;
                }
                // internal buffer too small - read directly
                toReader = internalReceive(buffer, maxSize);
                FblLastRecvSize += toReader;
            } catch (Throwable t) {
                bytesreceived[0] = 0;
                toReader = -1;
            }
            if (toReader == -1) {
                bytesreceived[0] = 0;
            } else {
                bytesreceived[0] = toReader;
                result = 0;
            }
        } else {
            // using internal buffer
            if ((FBufLen - FBufStart) <= size) {
                bytesreceived[0] = FBufLen - FBufStart;
            } else {
                bytesreceived[0] = size;
            }
            // Hands out the smaller of the available bytes and size. When the window drains it
            // resets to 0 and 0; otherwise FBufStart advances.
            SBUtils.sbMove(FBuffer, FBufStart, buffer[0], 0, bytesreceived[0]);

            if ((FBufLen - FBufStart) <= bytesreceived[0]) {
                FBufStart = 0;
                FBufLen = 0;
            } else {
                FBufStart += bytesreceived[0];
            }

            result = 0;
        }

        // Adds this call's bytes and the ticks since the previous call to the autotuning totals.
        if ((FAutoAdjustBuffersSize) && (result == 0)) {
            int currentTime = (int) SBUtils.getTickCount();
            int timeDiff = SBUtils.tickDiff(FLastRecvTime, currentTime);
            FLastRecvTime = currentTime;
            FTotalRecvTime += timeDiff;
            FTotalRecvSize += bytesreceived[0];
        }

        return result;
    }

    public final int receiveFrom(byte[] buffer, int requiredBytes, TSBInteger bytesReceived, TSBString resultipv4, TSBInteger resultport) {
        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] bytesReceived_ = {0};
        String[] resultipv4_ = new String[1];
        resultipv4_[0] = "";
        short[] resultport_ = {(short) 0};
        int result = receiveFrom(buffer_, requiredBytes, bytesReceived_, resultipv4_, resultport_);
        bytesReceived.value = bytesReceived_[0];
        resultipv4.value = resultipv4_[0];
        // The port comes back as an unsigned 16-bit value.
        resultport.value = resultport_[0] & 0xffff;
        return result;
    }

    public final int receiveFrom(byte[][] buffer, int requiredBytes, int[] bytesReceived, String[] resultipv4, short[] resultport) {
        try {
            byte[] udpBuffer = new byte[0];
            // checking the socket state
            if (getState() != 3) {
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "ReceiveFrom");
            }

            try {
                // A datagram larger than requiredBytes is truncated by DatagramPacket to that
                // size.
                udpBuffer = (byte[]) ArrayHelper.reuseArray(udpBuffer, new byte[requiredBytes], false, true);
                DatagramPacket packet = new DatagramPacket(udpBuffer, requiredBytes);
                // The channel is switched to blocking, so receive waits until a datagram arrives.
                FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.receive(packet);

                // Reports the datagram length and its sender, then returns 0.
                bytesReceived[0] = packet.getLength();
                resultport[0] = (short) (0xffff & (packet.getPort() & 0xffff));
                if (packet.getAddress() != null) {
                    resultipv4[0] = packet.getAddress().getHostAddress();
                }
                SBBufferUtils.sbMove(udpBuffer, 0, buffer[0], 0, bytesReceived[0], false);

                return 0;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                bytesReceived[0] = 0;
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public final void receiveHAProxyHeader(int byteCount) {
        // read up to 536 bytes of the header
        byte[] buffer = (byte[]) ArrayHelper.reuseArray(new byte[0], new byte[536], false, true);

        // byteCount is the wait time passed to canReceive; no data in that time throws 96271.
        if (!canReceive(byteCount)) {
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        }

        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] outCnt = {536};
        // One receive may return part of the header, or the header together with payload.
        receive(buffer_, 536, outCnt);
        buffer = buffer_[0];

        if (outCnt[0] == 0) {
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        }

        // Any earlier header info is freed and replaced by a new HAPROXY parser. parse returns the
        // header length, and a value below 1 means the header is invalid (96272).
        Object[] headerInfo = {FProxyHeaderInfo};
        SBUtils.freeAndNil(headerInfo);
        FProxyHeaderInfo = (TElCustomProxyHeaderInfo) headerInfo[0];
        TElHAPROXYHeaderInfo haproxyInfo = new TElHAPROXYHeaderInfo();
        FProxyHeaderInfo = haproxyInfo;
        int result = haproxyInfo.parse(buffer);
        if (result < 1) {
            throw new EElSocketError(96272, "Expected proxy header not valid");
        }
        // keep the data that followed the header in the internal buffer
        if (outCnt[0] > result) {
            // What the receive left buffered is saved first, because FBuffer is reused below. The
            // payload after the header goes to the front and the saved bytes are appended; 200
            // bytes read with a 60-byte header keep 140 bytes.
            byte[] rest = SBStrUtils.sbCopy(FBuffer, FBufStart, FBufLen - FBufStart);
            FBufLen = outCnt[0] - result;
            FBuffer = (byte[]) ArrayHelper.reuseArray(FBuffer, new byte[FBufLen], false, true);
            SBUtils.sbMove(buffer, result, FBuffer, 0, FBufLen);
            FBufStart = 0;
            appendData(rest, 0, rest != null ? rest.length : 0);
        }
    }

    public final void receiveProxyHeader(int byteCount) {
        // Only HAProxy-style headers are handled.
        if (FExpectHAProxyHeader) {
            receiveHAProxyHeader(byteCount);
        }
    }

    public final void returnData(byte[] source, int offset, int length) {
        byte[] newBuffer;

        newBuffer = FBuffer;
        // Makes room for the returned bytes ahead of the unread data. With 5 unread bytes at start
        // 0 and 4 returned bytes, the buffer becomes 9 bytes: new bytes at 0 to 3, old ones at 4
        // to 8, so receive hands out the pushed-back bytes first.
        newBuffer = (byte[]) ArrayHelper.reuseArray(newBuffer, new byte[(FBufLen - FBufStart) + length], false, true);
        FBuffer = newBuffer;

        // copying the remaining data to make space for the new part
        SBUtils.sbMove(FBuffer, FBufStart, FBuffer, length, FBufLen - FBufStart);

        // now adding the returned data
        SBUtils.sbMove(source, offset, FBuffer, 0, length);
        // resetting the buffer start and length
        FBufStart = 0;
        FBufLen = FBuffer != null ? FBuffer.length : 0;
    }

    public final int send(byte[] buffer, int offset, int size, TSBInteger bytessent) {
        int[] bytessent_ = new int[1];
        bytessent_[0] = 0;
        int result = send(buffer, offset, size, bytessent_);
        bytessent.value = bytessent_[0];
        return result;
    }

    public final int send(byte[] buffer, int offset, int size, int[] bytesSent) {
        // checking the socket state
        if (getState() != 4) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Send");
        }
        // Throttling works as in receive: a new window after 1000 ticks allows the full limit,
        // otherwise size is cut to the remaining quota, sleeping 100 ms while it is 0. With limit
        // 1000 and 600 used, a size of 5000 is cut to 400.
        if (FOutgoingSpeedLimit > 0 && FBandwidthPolicy == 1) {
            while (true) {
                int tick = (int) SBUtils.getTickCount();
                if (Integer.compareUnsigned(SBUtils.tickDiff(FblLastSentTime, tick), 1000) >= 0) {
                    FblLastSentSize = 0;
                    size = (int) SBUtils.min((long) size, (long) FOutgoingSpeedLimit);
                    FblLastSentTime = tick;
                    break;
                }
                int allowed = (int) SBUtils.min((long) size, (long) (FOutgoingSpeedLimit - FblLastSentSize));
                if (allowed > 0) {
                    size = allowed;
                    break;
                } else {
                    SBThreading.sleep(100);
                }
            }
        }

        int avgSpeed;
        int result = -1;
        // Autotuning for the send buffer follows the same rule as in receive.
        if (FAutoAdjustBuffersSize && (FTotalSentTime > 1000)) {
            avgSpeed = FTotalSentSize / FTotalSentTime;
            if ((FLastSendSpeed > 0) && (FLastSendSpeed <= avgSpeed) && (FMinBufferSize < FAutoSendBufferSize)) {
                setSocketSendBufferSize(FAutoSendBufferSize - SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoSendBufferSize)));
                FTotalSentSize = 0;
                FTotalSentTime = 0;
            } else if ((FLastSendSpeed > 0) && (FMaxBufferSize > FAutoSendBufferSize)) {
                setSocketSendBufferSize(FAutoSendBufferSize + SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoSendBufferSize)));
                FTotalSentSize = 0;
                FTotalSentTime = 0;
            }
            FLastSendSpeed = avgSpeed;
            if (FLastSentTime == 0) {
                FLastSentTime = (int) SBUtils.getTickCount();
            }
        }

        int bytesSent_ = -1;
        try {
            // The bytes are copied into a new ByteBuffer whose position is reset to 0, so write
            // sends from the start. A non-blocking channel may write fewer bytes, and bytesSent
            // reports how many.
            ByteBuffer buf = ByteBuffer.allocate(size);
            buf.put(SBUtils.byteArrayToJByteArray(buffer, offset, size));
            buf.position(0);
            bytesSent_ = FSocket.getChannel().write(buf);
        } catch (Throwable t) {
            // a failed write is reported through the -1 result
        }
        // A write failure gives result -1 with 0 bytes sent; on success the bytes count against
        // the current window.
        if (bytesSent_ == -1) {
            bytesSent[0] = 0;
        } else {
            bytesSent[0] = bytesSent_;
            result = 0;
            FblLastSentSize += bytesSent_;
        }

        // Adds the bytes and elapsed ticks to the autotuning totals.
        if ((FAutoAdjustBuffersSize) && (result == 0)) {
            int currentTime = (int) SBUtils.getTickCount();
            int timeDiff = SBUtils.tickDiff(FLastSentTime, currentTime);
            FLastSentTime = currentTime;
            FTotalSentTime += timeDiff;
            FTotalSentSize += bytesSent[0];
        }
        return result;
    }

    public final int sendTo(byte[] data, int offset, int size, TSBInteger sent, String ipv4, short dstPort, int ttl) {
        int[] sent_ = new int[1];
        sent_[0] = 0;
        // The port is masked to 16 bits before the call.
        int result = sendTo(data, offset, size, sent_, ipv4, (short) (0xffff & (dstPort & 0xffff)), ttl);
        sent.value = sent_[0];
        return result;
    }

    public final int sendTo(byte[] buf, int offset, int count, int[] bytesSent, String addr, short port, int sockType) {
        try
        {
            int Result = 0;
            InetAddress addr_obj = null;
            DatagramPacket req_obj = null;
            int port_num = 0;
            String intf_addr = null;
            String old_addr;
            // Port as an unsigned 16-bit value.
            port_num = (int)(((int)(port) & (int)(65535)));
            Result = -1;
            // do/while(false) lets a failed bind break straight to the return.
            do
            {
                // Outside state 4 the data goes out as a datagram; in state 4 the else branch
                // passes it to send, and addr plays no part.
                if (getState() != 4)
                {
                    // Bind to the local interface first if one is set.
                    intf_addr = FLocalBinding.getLocalIntfAddress();
                    // A configured outgoing interface is bound first unless already bound, and
                    // FAddress is restored afterwards.
                    if ((!SBStrUtils.stringIsEmpty(intf_addr))  && (getState() != 3))
                    {
                        old_addr = FAddress;
                        try
                        {
                            Result = bind(true, false);
                            if (Result != 0)
                            {
                                // On a failed bind nothing is sent, and the result is the last
                                // network error code, or the bind result when none is set.
                                bytesSent[0] = 0;
                                if (LastNetError != 0)
                                    Result = LastNetError;
                                break;
                            }
                        }
                        finally
                        {
                            FAddress = old_addr;
                        }
                    }
                    // With sockets already created, addr, or FAddress when addr is empty, is
                    // resolved, and its family must match FUsingIPv6 or the call fails with 96262.
                    if (getState() != 0)
                    {
                        if (!SBStrUtils.stringIsEmpty(addr)) 
                            addr_obj = SBSocket.resolveHostName(addr, FUsingIPv6);
                        else
                            addr_obj = SBSocket.resolveHostName(FAddress, FUsingIPv6);
                        if (addr_obj == null)
                            throw new EElSocketError(96260, "Invalid address");
                        else
                        {
                            if ((FUsingIPv6  && !SBSocket.isIPv6Address(addr_obj)) || (!FUsingIPv6  && SBSocket.isIPv6Address(addr_obj)))
                                throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
                        }
                    } else
                    {
                        // From state 0, FAddress is resolved through FDNS and init creates sockets
                        // matching its family.
                        addr_obj = FDNS.resolveHostName(FAddress, FUseIPv6);
                        if (addr_obj == null)
                            throw new EElSocketError(96260, "Invalid address");
                        else
                        {
                            if (!SBSocket.isIPv6Address(addr_obj))
                            {
                                if (init(false) != 0)
                                {
                                    throw new EElSocketError(96259, "Not a socket");
                                }
                            } else
                            {
                                if (init(FUseIPv6) != 0)
                                {
                                    throw new EElSocketError(96259, "Not a socket");
                                }
                            }
                        }
                    }
                    req_obj = new DatagramPacket(SBUtils.byteArrayToJByteArray(buf), offset, count, addr_obj, port_num);
                    try
                    {
                        // Sent in blocking mode so the whole datagram goes out in one call.
                        FDgrSocket.getChannel().configureBlocking(true);
                        FDgrSocket.send(req_obj);
                        bytesSent[0] = req_obj.getLength();
                        Result = 0;
                        // In state 2 the OS picked the local endpoint during this send, so it is
                        // recorded, and an IPv6 local address sets FUsingIPv6.
                        if (FState == 2)
                        {
                            FBoundPort = FDgrSocket.getLocalPort();
                            FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                            if (SBSocket.isIPv6Address(FDgrSocket.getLocalAddress()))
                                FUsingIPv6 = true;
                        }
                    }
                    catch (Exception _ex)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(_ex))
                            throw _ex;
                        else
                            Result = -1;
                    }
                } else
                {
                    int[] sent = { bytesSent[0] };
                    Result = send(buf, offset, count, sent);
                    bytesSent[0] = sent[0];
                }
            }
            while (false);
            return Result;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public final void setAddress(String newValue) {
        // Allowed only in states 0, 2 and 3.
        if (FState != 0 && FState != 2 && FState != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetAddress");
        FAddress = SBPunycode.toASCII(SBStrUtils.stringTrim(newValue));
    }

    public void setAutoAdjustBuffersSize(boolean newValue) {
        FAutoAdjustBuffersSize = newValue;
    }

    public void setBuffersAdjustStep(double newValue) {
        FBuffersAdjustStep = newValue;
    }

    public final void setDNS(TElDNSSettings newValue) {
        FDNS.assign(newValue);
    }

    public final void setDestination(String newValue) {
        InetAddress addr;
        // Dest host or IP may be already set.
        if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
        {
            try
            {
                // For an IP literal whose reverse lookup finds no name, getHostName returns the
                // same text, so it is stored as FDestIP; otherwise newValue is kept as FDestHost.
                // An unknown host is also kept as FDestHost.
                addr = InetAddress.getByName(newValue);
                String addrByName = addr.getHostName();
                String addrByIP = addr.getHostAddress();
                if (SBStrUtils.stringEquals(addrByName, addrByIP))
                    FDestIP = addrByIP;
                else
                    FDestHost = newValue;
            }
            catch (UnknownHostException _ex)
            {
                FDestHost = newValue;
            }
        }
    }

    public final void setDestination(String host, InetAddress ip) {
        if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
        {
            setDestination(host);
            // ip fills FDestIP only if resolving host has not already done so.
            if (ip != null)
            {
                if (SBStrUtils.stringIsEmpty(FDestIP))
                    FDestIP = ip.getHostAddress();
            }
        }
    }

    public void setIncomingSpeedLimit(int newValue) {
        FIncomingSpeedLimit = newValue;
    }

    public final void setListenBinding(TElClientSocketBinding newValue) {
        FListenBinding.assign(newValue);
    }

    public final void setLocalBinding(TElClientSocketBinding newValue) {
        FLocalBinding.assign(newValue);
    }

    public void setMaxBufferSize(int newValue) {
        FMaxBufferSize = newValue;
    }

    public void setMinBufferSize(int newValue) {
        FMinBufferSize = newValue;
    }

    public final void setNonBlocking() {
        try
        {
            if (FSocket != null) 
            {
                AbstractSelectableChannel ch = FSocket.getChannel();
                // A plain Socket has no channel, so a null channel is skipped.
                if (ch != null)
                    ch.configureBlocking(false);
            }
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public void setOnStatus(TSBSocketStatusEvent value) {
        // Copies the handler into the stored event, so later changes to value do not affect it.
        value.fpcDeepCopy(this.FOnStatus);
    }

    public void setOnDNSError(TSBDNSErrorEvent value) {
        value.fpcDeepCopy(this.FOnDNSError);
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value) {
        value.fpcDeepCopy(this.FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value) {
        value.fpcDeepCopy(this.FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent value) {
        value.fpcDeepCopy(this.FOnDNSResolve);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding newValue) {
        setLocalBinding(newValue);
    }

    public void setOutgoingSpeedLimit(int newValue) {
        FOutgoingSpeedLimit = newValue;
    }

    public final void setPort(int newValue) {
        // Allowed only in states 0, 2 and 3.
        if (FState != 0 && FState != 2 && FState != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetPort");

        FPort = newValue;
    }

    public void setRecvBufferSize(int newValue) {
        FRecvBufferSize = newValue;
    }

    public void setSendBufferSize(int newValue) {
        FSendBufferSize = newValue;
    }

    public final void setSocketRecvBufferSize(int value) {
        try
        {
            try
            {
                // The OS may adjust the size. The requested value is stored in FAutoRecvBufferSize
                // as the base of the next autotuning step, also when the handler swallows an
                // error.
                FSocket.setReceiveBufferSize(value);
            }
            catch (Exception _ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(_ex))
                    throw _ex;
            }
            FAutoRecvBufferSize = value;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public final void setSocketSendBufferSize(int value) {
        try
        {
            try
            {
                FSocket.setSendBufferSize(value);
            }
            catch (Exception _ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(_ex))
                    throw _ex;
            }
            FAutoSendBufferSize = value;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public final void setSocketType(int newValue) {
        // Setting the current type is always allowed; a change needs state 0.
        if (FSktType != newValue)
        {
            if (FState != 0)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "SetSocketType");
            else
                FSktType = newValue;
        }
    }

    public void setSocksAuthentication(int newValue) {
        FSocksAuthentication = newValue;
    }

    public void setSocksPassword(String newValue) {
        FSocksPassword = newValue;
    }

    public void setSocksPort(int newValue) {
        FSocksPort = newValue;
    }

    public void setSocksResolveAddress(boolean newValue) {
        FSocksResolveAddress = newValue;
    }

    public void setSocksServer(String newValue) {
        FSocksServer = newValue;
    }

    public void setSocksUseIPv6(boolean newValue) {
        FSocksUseIPv6 = newValue;
    }

    public void setSocksUserCode(String newValue) {
        FSocksUserCode = newValue;
    }

    public void setSocksVersion(int newValue) {
        FSocksVersion = newValue;
    }

    public void setUseIPv6(boolean newValue) {
        FUseIPv6 = newValue;
    }

    public void setUseNagle(boolean newValue) {
        FUseNagle = newValue;
    }

    public final void setUseSocks(boolean newValue) {
        FUseSocks = newValue;
        // Turning one proxy mode on turns the other off; the mutual calls end because a false
        // value does not recurse.
        if (newValue)
            setUseWebTunneling(false);

    }

    public final void setUseWebTunneling(boolean newValue) {
        FUseWebTunneling = newValue;
        if (newValue)
            setUseSocks(false);

    }

    public final void setWebTunnelAddress(String newValue) {
        FWebTunnelAddress = SBPunycode.toASCII(newValue);
    }

    public void setWebTunnelAuthentication(int newValue) {
        FWebTunnelAuthentication = newValue;
    }

    public void setWebTunnelPassword(String newValue) {
        FWebTunnelPassword = newValue;
    }

    public void setWebTunnelPort(int newValue) {
        FWebTunnelPort = newValue;
    }

    public final void setWebTunnelRequestHeaders(TElStringList newValue) {
        FWebTunnelRequestHeaders.assign(newValue);
    }

    public void setWebTunnelUserId(String newValue) {
        FWebTunnelUserId = newValue;
    }

    public final void shutdownSocket() {
        shutdownSocket(TElShutdownDirection.sdSendAndReceive);
    }

    public final void shutdownSocket(TElShutdownDirection direction) {
        try
        {
            // Runs once per connection, since FShuttingDown stays set until close clears it.
            if (!FShuttingDown && FSocket != null)
            {
                FShuttingDown = true;
                try
                {
                    // Ordinals: 0 = receive, 1 = send, 2 = both.
                    if (direction.fpcOrdinal() == 0 || direction.fpcOrdinal() == 2)
                        FSocket.shutdownInput();

                    if (direction.fpcOrdinal() == 1 || direction.fpcOrdinal() == 2)
                        FSocket.shutdownOutput();

                }
                catch (Exception _ex)
                {
                    if (SBBaseClasses.defaultExceptionHandler(_ex))
                        throw _ex;
                }
            }
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

	// Runs the server side of a SOCKS4/SOCKS5 handshake on an accepted connection
	public final void socksAccept(int timeout, TSBSocksAuthMethodChooseEvent chooseEvent, TSBSocksAuthPasswordEvent passwordEvent, TSBSocksConnectEvent connectEvent, boolean closeOnError, boolean resolveNames) throws UnknownHostException {
		try {
			TSBBoolean methodAccepted = new TSBBoolean();
			TSBBoolean passwordAccepted = new TSBBoolean();
			TSBBoolean connected = new TSBBoolean();
			new TSBInteger();
			// ctx carries Timeout, the error code, the offered methods and self to the static
			// helpers.
			SocketSocksAcceptNestedVars ctx = new SocketSocksAcceptNestedVars();
			TSBSocksAuthMethodChooseEvent chooseEvent_cp = new TSBSocksAuthMethodChooseEvent();
			// The three handlers are copied, so the caller's event objects cannot change in the
			// middle of the handshake.
			chooseEvent.fpcDeepCopy(chooseEvent_cp);
			TSBSocksAuthPasswordEvent passwordEvent_cp = new TSBSocksAuthPasswordEvent();
			passwordEvent.fpcDeepCopy(passwordEvent_cp);
			TSBSocksConnectEvent connectEvent_cp = new TSBSocksConnectEvent();
			connectEvent.fpcDeepCopy(connectEvent_cp);
			byte[] clientHello = new byte[0];
			byte[] address = new byte[0];
			byte[] username = new byte[0];
			byte[] password = new byte[0];
			byte[] domainName = new byte[0];
			ctx.AuthMethods = new int[0];
			ctx.Err = 0;
			ctx.self = this;
			ctx.Timeout = timeout;
			try {
				try {
					String host = "";
					int[] errRef;
					// getting Client Hello: version and number of authentication methods (v5) or command (v4)
					clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
					errRef = new int[]{ctx.Err};
					clientHello = socksAcceptReadNBytesFromSocket(ctx, 2, errRef, true, 96264);
					ctx.Err = errRef[0];
					// The first byte is the SOCKS version: 5 and 4 are handled, and anything else
					// fails with 96264.
					switch (clientHello[0] & 0xFF)
					{
						// Socks v5
						case 5:
						{
							// reading list of methods
							errRef = new int[]{ctx.Err};
							// In SOCKS 5 the second byte counts the offered methods, which are
							// read next.
							clientHello = socksAcceptReadNBytesFromSocket(ctx, clientHello[1] & 0xFF, errRef, true, 96264);
							ctx.Err = errRef[0];
							for (int i = 0; i <= (clientHello != null ? clientHello.length : 0) - 1; i++)
							{
								// Wire codes map to internal ones: 0 (no authentication) to 0 and
								// 2 (user and password) to 1, and other offers are dropped. Offers
								// 0 and 2 yield [0, 1].
								int offered = clientHello[i] & 0xFF;
								if (offered == 0)
									// No authentication required
									socksAcceptAddAuthMethod(ctx, 0);
								else if (offered == 2)
									// user\pass
									socksAcceptAddAuthMethod(ctx, 1);
							}

							TSBBoolean.assign(false).fpcDeepCopy(methodAccepted);
							int chosenMethod;
							// Without a handler, user and password (1) is chosen.
							if (chooseEvent_cp.method.method == null)
								chosenMethod = 1;
							else
							{
								int[] chosenRef = new int[]{1};
								chooseEvent_cp.invoke(ctx.self, ctx.AuthMethods, chosenRef, methodAccepted);
								chosenMethod = chosenRef[0];
							}

							int replyMethod;
							// While methodAccepted stays false, the choice is sent back as its
							// wire code: 0 to 0, 1 to 2, anything else 255. When the handler sets
							// it true, the reply is 255.
							if (TSBBoolean.not(methodAccepted))
							{
								if (chosenMethod == 0)
									replyMethod = 0;
								else if (chosenMethod == 1)
									replyMethod = 2;
								else
									replyMethod = 255;
							}
							else
								replyMethod = 255;

							// Construct server hello: SOCKS version = 5 and the chosen method
							clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
							clientHello[0] = 5;
							clientHello[1] = (byte) (replyMethod & 0xFF);
							// Sends version 5 and the selected method; the exchange continues only
							// for methods 0 and 2.
							ctx.Err = socksAcceptSendNBytesToSocket(ctx, clientHello, 2, true, 96264);

							if (replyMethod == 2)
							{
								// Username-password auth version and user name length
								errRef = new int[]{ctx.Err};
								// Subnegotiation starts with version 1 and the user name length;
								// anything else fails with 96265.
								clientHello = socksAcceptReadNBytesFromSocket(ctx, 2, errRef, false, 0);
								if ((ctx.Err = errRef[0]) != 0 || (clientHello[0] & 0xFF) != 1)
									socksAcceptReportError(ctx, 96265);
								// user name followed by the password length byte
								int readLength = (clientHello[1] & 0xFF) + 1;
								errRef = new int[]{ctx.Err};
								// A 5-byte name means 6 bytes are read here, the last one being
								// the password length.
								clientHello = socksAcceptReadNBytesFromSocket(ctx, readLength, errRef, true, 96265);
								ctx.Err = errRef[0];
								username = (byte[]) ArrayHelper.resizeArray(username, new byte[(clientHello != null ? clientHello.length : 0) - 1], false, true);
								SBUtils.sbMove(clientHello, 0, username, 0, username != null ? username.length : 0);
								int passwordLength = clientHello[(clientHello != null ? clientHello.length : 0) - 1] & 0xFF;
								errRef = new int[]{ctx.Err};
								password = socksAcceptReadNBytesFromSocket(ctx, passwordLength, errRef, true, 96265);
								ctx.Err = errRef[0];
								// Without a password handler the credentials are rejected.
								TSBBoolean.assign(false).fpcDeepCopy(passwordAccepted);
								if (passwordEvent_cp.method.method != null)
									passwordEvent_cp.invoke(ctx.self, SBStrUtils.utf8ToStr(username), SBStrUtils.utf8ToStr(password), passwordAccepted);
								// auth reply: version 1 and status
								clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[2], false, true);
								clientHello[0] = 1;
								// Status 0 accepts and 1 rejects; a rejection is sent before the
								// handshake fails with 96265.
								if (!TSBBoolean.assign(passwordAccepted))
									clientHello[1] = 1;
								else
									clientHello[1] = 0;
								ctx.Err = socksAcceptSendNBytesToSocket(ctx, clientHello, 2, true, 96265);
								if (TSBBoolean.not(passwordAccepted))
									socksAcceptReportError(ctx, 96265);
							}
							else if (replyMethod != 0)
								socksAcceptReportError(ctx, 96265);

							// Client connection request: version, command, reserved, address type
							errRef = new int[]{ctx.Err};
							clientHello = socksAcceptReadNBytesFromSocket(ctx, 4, errRef, true, 96264);
							ctx.Err = errRef[0];
							// Only version 5, command 1 (connect) and a zero reserved byte are
							// accepted.
							if ((clientHello[0] & 0xFF) != 5 || (clientHello[1] & 0xFF) != 1 || (clientHello[2] & 0xFF) != 0)
								socksAcceptReportError(ctx, 96264);
							int addressType = clientHello[3] & 0xFF;
							int addressLength;
							if (addressType == 1)
							{
								// IPv4
								errRef = new int[]{ctx.Err};
								address = socksAcceptReadNBytesFromSocket(ctx, 4, errRef, true, 96264);
								ctx.Err = errRef[0];
								// The four bytes become dotted-decimal text.
								host = SBStrUtils.intToStr(address[0] & 0xFF) + "." + SBStrUtils.intToStr(address[1] & 0xFF) + "." + SBStrUtils.intToStr(address[2] & 0xFF) + "." + SBStrUtils.intToStr(address[3] & 0xFF);
								addressLength = 4;
							}
							else if (addressType == 3)
							{
								// domain name, preceded by its length
								errRef = new int[]{ctx.Err};
								clientHello = socksAcceptReadNBytesFromSocket(ctx, 1, errRef, true, 96264);
								ctx.Err = errRef[0];
								// Domain names are read as UTF-8. With resolveNames they are
								// resolved to an IP string, and a failure sends a reply with
								// status 4 before failing with 96266.
								domainName = socksAcceptReadNBytesFromSocket(ctx, clientHello[0] & 0xFF, errRef, true, 96264);
								ctx.Err = errRef[0];
								if (!resolveNames)
									host = SBStrUtils.utf8ToStr(domainName);
								else
								{
									try
									{
										host = ctx.self.ipFromHost(SBStrUtils.utf8ToStr(domainName), ctx.self.FUseIPv6);
										if ((host == null ? 0 : host.length()) == 0)
											throw new EElSocketError("");
									}
									catch (Exception e)
									{
										if (SBBaseClasses.defaultExceptionHandler(e))
											throw e;
										socksAcceptSendV5Error(ctx, (byte) 4);
										socksAcceptReportError(ctx, 96266);
									}
								}
								// A domain target is answered with an IPv4-form reply, hence
								// length 4.
								addressLength = 4;
							}
							else if (addressType == 4)
							{
								// IPv6
								addressLength = 16;
								errRef = new int[]{ctx.Err};
								address = socksAcceptReadNBytesFromSocket(ctx, 16, errRef, true, 96264);
								ctx.Err = errRef[0];
								// IPv6 text is built as eight groups of four hex digits, each
								// followed by a colon; the trailing colon is removed.
								for (int i = 0; i <= 7; i++)
									host = host + SBUtils.intToHex(address[i << 1] & 0xFF, 2) + SBUtils.intToHex(address[(i << 1) + 1] & 0xFF, 2) + ":";
								host = host.substring(0, (host == null ? 0 : host.length()) - 1);
							}
							else
							{
								// unsupported address type
								socksAcceptReportError(ctx, 96264);
								addressLength = 0;
							}

							// port
							errRef = new int[]{ctx.Err};
							clientHello = socksAcceptReadNBytesFromSocket(ctx, 2, errRef, true, 96264);
							ctx.Err = errRef[0];
							// The port is big-endian: bytes 0x01 and 0xBB give 443.
							int port = ((clientHello[0] & 0xFF) << 8) | (clientHello[1] & 0xFF);

							// call connect event handler
							TSBBoolean.assign(true).fpcDeepCopy(connected);
							// connected starts true, and the connect handler can set it false to
							// refuse.
							if (connectEvent_cp.method.method != null)
								connectEvent_cp.invoke(ctx.self, host, port, connected);

							// Build connect server reply: version, status, reserved, address type; address and port stay zero
							clientHello = (byte[]) ArrayHelper.resizeArray(clientHello, new byte[addressLength + 6], false, true);
							// The reply is addressLength + 6 bytes, 10 for IPv4 and 22 for IPv6.
							// Its status byte stays 0 on success and becomes 2 on refusal, and its
							// address type is 1 or 4.
							SBUtils.fillChar(clientHello, clientHello != null ? clientHello.length : 0, (byte) 0, 0);
							clientHello[0] = 5;
							if (TSBBoolean.not(connected))
								clientHello[1] = 2;
							if (addressLength != 4)
								clientHello[3] = 4;
							else
								clientHello[3] = 1;
							// send connect reply
							socksAcceptSendNBytesToSocket(ctx, clientHello, clientHello.length, true, 96264);
							// A refusal is reported after the reply has been sent.
							if (TSBBoolean.not(connected))
								socksAcceptReportError(ctx, 96264);
							break;
						}
						// Socks v4
						case 4:
						{
							// only the connect command is supported
							if ((clientHello[1] & 0xFF) != 1)
							{
								// SOCKS 4 supports only command 1; this call throws, so the break
								// is not reached.
								socksAcceptReportError(ctx, 96264);
								break;
							}
							// port and IPv4 address
							errRef = new int[]{ctx.Err};
							// Six bytes follow: the big-endian port and the four IPv4 address
							// bytes.
							clientHello = socksAcceptReadNBytesFromSocket(ctx, 6, errRef, true, 96264);
							ctx.Err = errRef[0];
							int port = ((clientHello[0] & 0xFF) << 8) | (clientHello[1] & 0xFF);
							address = (byte[]) ArrayHelper.resizeArray(address, new byte[4], false, true);
							SBUtils.sbMove(clientHello, 2, address, 0, 4);
							// user id
							errRef = new int[]{ctx.Err};
							// The user id ends at a NUL.
							username = socksAcceptReadUntilNullFromSocket(ctx, errRef, true, 96264);
							ctx.Err = errRef[0];
							// An address of the form 0.0.0.x marks SOCKS 4a: the target host name
							// follows the user id, NUL-terminated.
							if ((address[0] & 0xFF) == 0 && (address[1] & 0xFF) == 0 && (address[2] & 0xFF) == 0)
							{
								// host name follows the user id
								try
								{
									errRef = new int[]{ctx.Err};
									domainName = socksAcceptReadUntilNullFromSocket(ctx, errRef, true, 96264);
									ctx.Err = errRef[0];
									if (!resolveNames)
										host = SBStrUtils.utf8ToStr(domainName);
									else
									{
										host = "";
										try
										{
											host = ctx.self.ipFromHost(SBStrUtils.utf8ToStr(domainName), false);
											// With resolveNames the name is resolved to an IP
											// string and address to its bytes; a failure gives
											// 96266.
											address = SBUtils.jByteArrayToByteArray(InetAddress.getByName(host).getAddress());
											if ((host == null ? 0 : host.length()) == 0)
												throw new EElSocketError("");
										}
										catch (Exception e)
										{
											if (SBBaseClasses.defaultExceptionHandler(e))
												throw e;
											// bad address received
											socksAcceptReportError(ctx, 96266);
										}
									}
								}
								catch (Exception e)
								{
									// On a failure the handler does not rethrow, a rejection
									// status is sent before the error propagates.
									if (!SBBaseClasses.defaultExceptionHandler(e))
										socksAcceptSendV4Status(ctx, false);
									throw e;
								}
							}
							else
								host = SBStrUtils.intToStr(address[0] & 0xFF) + "." + SBStrUtils.intToStr(address[1] & 0xFF) + "." + SBStrUtils.intToStr(address[2] & 0xFF) + "." + SBStrUtils.intToStr(address[3] & 0xFF);

							TSBBoolean.assign(false).fpcDeepCopy(methodAccepted);
							// v4 only supports canceling all sign-in, or anonymous
							int chosenMethod;
							if (chooseEvent_cp.method.method == null)
								chosenMethod = 1;
							else
							{
								// The handler is offered methods [0, 1].
								ctx.AuthMethods = (int[]) ArrayHelper.resizeArray(ctx.AuthMethods, new int[2], false, true);
								ctx.AuthMethods[0] = 0;
								ctx.AuthMethods[1] = 1;
								int[] chosenRef = new int[]{1};
								chooseEvent_cp.invoke(ctx.self, ctx.AuthMethods, chosenRef, methodAccepted);
								chosenMethod = chosenRef[0];
							}
							TSBBoolean.assign(false).fpcDeepCopy(passwordAccepted);
							// Choosing 1 without methodAccepted passes the user id with an empty
							// password to the password handler. Any other choice without
							// methodAccepted passes. With methodAccepted true, passwordAccepted
							// stays false and the client is rejected.
							if (TSBBoolean.not(methodAccepted) && chosenMethod == 1)
							{
								if (passwordEvent_cp.method.method != null)
									passwordEvent_cp.invoke(ctx.self, SBStrUtils.utf8ToStr(username), "", passwordAccepted);
							}
							else if (TSBBoolean.not(methodAccepted))
								TSBBoolean.assign(true).fpcDeepCopy(passwordAccepted);
							// User denied your rights
							if (TSBBoolean.not(passwordAccepted))
							{
								socksAcceptSendV4Status(ctx, false);
								socksAcceptReportError(ctx, 96265);
							}
							TSBBoolean.assign(true).fpcDeepCopy(connected);
							if (connectEvent_cp.method.method != null)
								connectEvent_cp.invoke(ctx.self, host, port, connected);
							// The final status reflects the connect handler's decision, and a
							// refusal then fails with 96264.
							socksAcceptSendV4Status(ctx, TSBBoolean.assign(connected));
							if (TSBBoolean.not(connected))
								socksAcceptReportError(ctx, 96264);
							break;
						}
						default:
							// unsupported SOCKS version
							socksAcceptReportError(ctx, 96264);
							break;
					}
				}
				catch (Exception e)
				{
					// closing socket in case of error
					if (!SBBaseClasses.defaultExceptionHandler(e) && closeOnError)
					{
						try
						{
							// With closeOnError the connection is aborted unless the handler
							// rethrows; either way the error propagates.
							ctx.self.close(true);
						}
						catch (Exception e2)
						{
							if (SBBaseClasses.defaultExceptionHandler(e2))
								throw e2;
						}
					}
					throw e;
				}
			}
			finally
			{
				// Reset Sign-in information
				byte[][] clientHelloRef = new byte[1][];
				// Buffers that held credentials and addresses are released whatever the outcome.
				ArrayHelper.initArrays(clientHelloRef, 0);
				clientHelloRef[0] = clientHello;
				SBUtils.releaseArray(clientHelloRef);
				byte[][] addressRef = new byte[1][];
				ArrayHelper.initArrays(addressRef, 0);
				addressRef[0] = address;
				SBUtils.releaseArray(addressRef);
				byte[][] usernameRef = new byte[1][];
				ArrayHelper.initArrays(usernameRef, 0);
				usernameRef[0] = username;
				SBUtils.releaseArray(usernameRef);
				byte[][] passwordRef = new byte[1][];
				ArrayHelper.initArrays(passwordRef, 0);
				passwordRef[0] = password;
				SBUtils.releaseArray(passwordRef);
				byte[][] domainNameRef = new byte[1][];
				ArrayHelper.initArrays(domainNameRef, 0);
				domainNameRef[0] = domainName;
				SBUtils.releaseArray(domainNameRef);
				ctx.AuthMethods = new int[0];
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

  // Connects to FAddress:FPort through the SOCKS proxy at FSocksServer:FSocksPort.
  // FSocksVersion 1 selects SOCKS 5, any other value SOCKS 4/4a. Returns 0 on success.
  public final int socksConnect(int timeout) {
    try {
      byte[] req = new byte[0];
      int Result;
      InetAddress addr;
      byte[] AddrStr = new byte[0];
      byte[] buf = new byte[0];
      boolean b;
      int l;
      int i;
      int i1;
      String S;
      int dt;

      try {

        // The target is kept as bytes for the proxy request. FAddress and FPort point at the proxy
        // only for asyncConnect and are restored in finally.
        buf = SBUtils.bytesOfString(FAddress);
        String svAddress = FAddress;
        i = FPort & 0xffff;
        FAddress = FSocksServer;
        FPort = (int) FSocksPort;
        try {
          Result = asyncConnect(timeout);
        } finally {
          FAddress = SBUtils.stringOfBytes(buf);
          FPort = i;
        }

        // The handshake runs only when the connection to the proxy succeeded.
        if (getState() == 4)
        {
          req = (byte[]) ArrayHelper.resize(req, new byte[1024], false, true);
          // Result starts as 96264 and becomes 0 only on success; each failure breaks out of the
          // labelled block with it.
          Result = 96264;
          try {
            handshake:
            {
              if (FSocksVersion != 1) {
                // The SOCKS 4 request holds version 4, command 1, the big-endian port, four
                // address bytes at 4, then the user id from 8 and a NUL. For user id u, i1 is 10
                // and the NUL sits at 9.
                req[0] = 4;
                req[1] = 1;
                req[2] = (byte) (i >>> 8 & 0xff & 0xff);
                req[3] = (byte) (i & 0xff & 0xffff & 0xff);
                int userLen;
                if (FSocksUserCode == null) {
                  userLen = 0;
                } else {
                  userLen = FSocksUserCode.length();
                }
                if (userLen > 0) {
                  SBUtils
                          .sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, req, 8, userLen);
                }
                i1 = userLen + 8 + 1;
                req[i1 - 1] = 0;
                addr = null;
                try {
                  // getByName accepts IP literals and also resolves names through the system
                  // resolver, so the branches below run only when that lookup throws and the
                  // handler swallows the exception.
                  addr = InetAddress.getByName(SBUtils.stringOfBytes(buf));
                } catch (Exception localException) {
                  if (SBBaseClasses.defaultExceptionHandler(localException))
                    throw localException;
                }
                if (addr != null) {
                  byte[][] tempVar = new byte[1][];
                  ArrayHelper.initJagged(tempVar, 0);
                  tempVar[0] = req;
                  SBUtils.placeIntToByteArray(tempVar, 4, SBSocket.addressToInt(addr));
                  req = tempVar[0];
                } else {
                  // Without proxy-side resolution, FDNS resolves the name within timeout, and
                  // failure ends with 96264.
                  if (!FSocksResolveAddress) {
                    FDNS.setSocketTimeout(timeout);
                    InetAddress ip = FDNS
                            .resolveHostName(SBUtils.stringOfBytes(buf), false);
                    if (ip == null) {
                      break handshake;
                    }
                    byte[][] tempVar2 = new byte[1][];
                    ArrayHelper.initJagged(tempVar2, 0);
                    tempVar2[0] = req;
                    SBUtils.placeIntToByteArray(tempVar2, 4, SBSocket.addressToInt(ip));
                    req = tempVar2[0];
                  } else {
                    // SOCKS 4a: the proxy resolves the host name appended after the user id
                    l = 0;
                    if (buf != null) {
                      l = buf.length;
                    }
                    byte[][] tempVar3 = new byte[1][];
                    ArrayHelper.initJagged(tempVar3, 0);
                    tempVar3[0] = req;
                    // SOCKS 4a: a fixed placeholder address goes in, and the host name follows the
                    // user id's NUL with a NUL of its own. An 8-byte host with i1 10 fills 10 to
                    // 17, puts the NUL at 18 and makes i1 19.
                    SBUtils.placeIntToByteArray(tempVar3, 4, -16777216);
                    req = tempVar3[0];
                    SBUtils.sbMove(buf, 0, req, i1, l);
                    i1 = i1 + l + 1;
                    req[i1 - 1] = 0;
                  }
                }
                byte[][] tempVar4 = new byte[1][];
                ArrayHelper.initJagged(tempVar4, 0);
                tempVar4[0] = req;
                int[] tempVar5 = new int[1];
                byte[][] tempVar6 = new byte[1][];
                ArrayHelper.initJagged(tempVar6, 0);
                tempVar6[0] = req;
                int[] tempVar7 = new int[1];
                // Reply byte 1 must be 90, and bytes past the 8-byte reply are returned to the
                // internal buffer.
                b = socksSendReceive(timeout, tempVar4, i1, tempVar5, tempVar6, 1024,
                        tempVar7, false);
                req = tempVar4[0];
                req = tempVar6[0];
                l = tempVar7[0];
                if ((!b) || ((req[1] & 0xff & 0xff) != 90)) {
                  break handshake;
                }
                Result = 0;
                if (l > 8) {
                  returnData(req, 8, l - 8);
                }
                break handshake;
              }

              addr = null;
              i1 = 4;
              // The SOCKS 5 greeting is written as fixed bytes chosen by FSocksAuthentication: 3
              // bytes for 0 and 4 for 1.
              if (FSocksAuthentication >= 0) {
                if (FSocksAuthentication == 0) {
                  byte[][] tempVar8 = new byte[1][];
                  ArrayHelper.initJagged(tempVar8, 0);
                  tempVar8[0] = req;
                  SBUtils.placeIntToByteArray(tempVar8, 0, 261);
                  req = tempVar8[0];
                  i1 = 3;
                } else {
                  if (FSocksAuthentication == 1) {
                    byte[][] tempVar9 = new byte[1][];
                    ArrayHelper.initJagged(tempVar9, 0);
                    tempVar9[0] = req;
                    SBUtils.placeIntToByteArray(tempVar9, 0, 33554949);
                    req = tempVar9[0];
                  }
                }
              }
              byte[][] tempVar10 = new byte[1][];
              ArrayHelper.initJagged(tempVar10, 0);
              tempVar10[0] = req;
              int[] tempVar11 = new int[1];
              byte[][] tempVar12 = new byte[1][];
              ArrayHelper.initJagged(tempVar12, 0);
              tempVar12[0] = req;
              int[] tempVar13 = new int[1];
              b = socksSendReceive(timeout, tempVar10, i1, tempVar11, tempVar12, 1024,
                      tempVar13, false);
              req = tempVar10[0];
              req = tempVar12[0];
              if (!b) {
                break handshake;
              }
              // Method 255 means the proxy accepts none of the offered methods.
              if (((req[0] & 0xff & 0xff) == 5) && ((req[1] & 0xff & 0xff) == 255)) {
                break handshake;
              }
              // Username/password authentication requested by the proxy
              if (((req[0] & 0xff & 0xff) == 5) && ((req[1] & 0xff & 0xff) == 2)) {
                int userLen;
                if (FSocksUserCode == null) {
                  userLen = 0;
                } else {
                  userLen = FSocksUserCode.length();
                }
                // The username/password request holds version 1, the user length, the user, the
                // password length and the password. A 4-character user and a 6-character password
                // make 13 bytes.
                req[0] = 1;
                req[1] = (byte) (userLen & 0xff);
                if (userLen > 0) {
                  SBUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, req, 2, userLen);
                }
                S = FSocksPassword;
                if (S == null) {
                  dt = 0;
                } else {
                  dt = (int) S.length();
                }
                req[userLen + 2] = (byte) (dt & 0xff);
                if (dt > 0) {
                  SBUtils.sbMove(SBUtils.getBytesStr(FSocksPassword), 0, req, userLen + 3,
                          dt);
                }
                i1 = dt + userLen + 3;
                byte[][] tempVar14 = new byte[1][];
                ArrayHelper.initJagged(tempVar14, 0);
                tempVar14[0] = req;
                int[] tempVar15 = new int[1];
                byte[][] tempVar16 = new byte[1][];
                ArrayHelper.initJagged(tempVar16, 0);
                tempVar16[0] = req;
                int[] tempVar17 = new int[1];
                b = socksSendReceive(timeout, tempVar14, i1, tempVar15, tempVar16, 1024,
                        tempVar17, false);
                req = tempVar14[0];
                req = tempVar16[0];
                // Status 0 means the credentials were accepted.
                if ((!b) || ((req[1] & 0xff & 0xff) != 0)) {
                  break handshake;
                }
              }
              try {
                addr = InetAddress.getByName(SBUtils.stringOfBytes(buf));
              } catch (Exception localException6) {
                if (SBBaseClasses.defaultExceptionHandler(localException6))
                  throw localException6;
              }
              // The connect request holds version 5, command 1, reserved 0, the address type, the
              // address and a big-endian port. i1 is where the port goes: 8 for IPv4 (10 bytes),
              // 20 for IPv6 (22 bytes), and length + 5 for a name.
              i1 = 20;
              if (addr != null) {
                AddrStr = SBUtils.jByteArrayToByteArray(addr.getAddress());
                SBUtils.sbMove(AddrStr, 0, req, 4, (AddrStr == null) ? 0 : AddrStr.length);
                i1 = !SBSocket.isIPv6Address(addr) ? 8 : 20;

                req[2] = 0;
                if (!SBSocket.isIPv6Address(addr)) {
                  req[3] = 1;
                } else {
                  req[3] = 4;
                }
              } else if (!FSocksResolveAddress) {
                try {
                  FDNS.setSocketTimeout(timeout);
                  S = SBUtils.stringOfBytes(buf);
                  addr = FDNS.resolveHostName(S, FSocksUseIPv6);
                  AddrStr = SBUtils.jByteArrayToByteArray(addr.getAddress());
                  SBUtils.sbMove(AddrStr, 0, req, 4, (AddrStr == null) ? 0 : AddrStr.length);
                  if (!SBSocket.isIPv6Address(addr)) {
                    i1 = 8;
                    S = svAddress;
                  } else {
                    S = svAddress;
                  }
                  // The original name and the resolved address are recorded as the destination.
                  setDestination(S, addr);
                } catch (Exception localException7) {
                  if (SBBaseClasses.defaultExceptionHandler(localException7))
                    throw localException7;
                  break handshake;
                }

                req[2] = 0;
                if (!SBSocket.isIPv6Address(addr)) {
                  req[3] = 1;
                } else {
                  req[3] = 4;
                }
              } else {
                // With proxy-side resolution the request uses type 3, a length byte at 4 and the
                // name from 5.
                l = 0;
                if (buf != null) {
                  l = buf.length;
                }
                SBUtils.sbMove(buf, 0, req, 5, l);
                req[4] = (byte) (l & 0xff);

                req[2] = 0;
                req[3] = 3;
                i1 = l + 5;

                setDestination(FAddress);
              }
              req[0] = 5;
              req[1] = 1;
              req[i1] = (byte) (i >>> 8 & 0xff & 0xff);
              req[(i1 + 1)] = (byte) (i & 0xff & 0xffff & 0xff);
              byte[][] tempVar18 = new byte[1][];
              ArrayHelper.initJagged(tempVar18, 0);
              tempVar18[0] = req;
              int[] tempVar19 = new int[1];
              byte[][] tempVar20 = new byte[1][];
              ArrayHelper.initJagged(tempVar20, 0);
              tempVar20[0] = req;
              int[] tempVar21 = new int[1];
              b = socksSendReceive(timeout, tempVar18, i1 + 2, tempVar19, tempVar20, 1024,
                      tempVar21, false);
              req = tempVar18[0];
              req = tempVar20[0];
              l = tempVar21[0];
              if (!b) {
                break handshake;
              }
              // Result becomes the reply status byte, so 0 is success and a non-zero proxy status
              // is returned as is.
              Result = req[1] & 0xff & 0xff;
              if (Result != -1) {
                // Length of the reply header, which depends on the address type in the reply
                int addrType = req[3] & 0xff & 0xff;
                // The reply header is 10 bytes for IPv4 and 22 for IPv6; for a name,
                // IntMath.sumFour combines the length byte at 4 with the fixed parts 1, 4 and 2.
                // Bytes past the header go back to the internal buffer.
                int headerLen;
                if (addrType == 1) {
                  headerLen = 10;
                } else if (addrType == 3) {
                  headerLen = IntMath.sumFour(req[4] & 0xff & 0xff, 1, 4, 2);
                } else if (addrType == 4) {
                  headerLen = 22;
                } else {
                  headerLen = -1;
                }
                if ((headerLen != -1) && (l > headerLen)) {
                  returnData(req, headerLen, l - headerLen);
                }
              }
            }
          } finally {
            // Any failure after the proxy connection closes it gracefully.
            if ((Result != 0) && (getState() == 4)) {
              close(false);
            }
          }
        }
      } finally {
        // Request and address buffers are released in every case.
        byte[][] tempVar22 = new byte[1][];
        ArrayHelper.initJagged(tempVar22, 0);
        tempVar22[0] = req;
        SBUtils.releaseArray(tempVar22);
        byte[][] tempVar23 = new byte[1][];
        ArrayHelper.initJagged(tempVar23, 0);
        tempVar23[0] = AddrStr;
        SBUtils.releaseArray(tempVar23);
      }

      return Result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }
	
	public final boolean socksSendReceive(int timeout,byte[][] sendBuffer,int sendBufferLength,int[] sentCount,byte[][] recvBuffer,int recvBufferLength,int[] recvCount,boolean waitForFullHeaders) throws ClosedChannelException {
		try {
			boolean result = false;
			int lastTickCount;
			byte passTmpBuffer[] = new byte[0];
			int cNet;
			int elapsed;
			int netTimeout;
			
			sentCount[0] = 0;
			recvCount[0] = 0;
			sentCount[0] = 0;
			
			// One deadline covers both the send and the reads; timeout 0 means no limit.
			lastTickCount = (int) SBUtils.getTickCount();
			
			for (; ; ) {
				elapsed = SBUtils.tickDiff(lastTickCount, (int) SBUtils.getTickCount());
				if (timeout > 0 && timeout <= (elapsed & 0xffffffffL)) {
					return result;
				}
				
				// -1 means waiting without a limit
				if (timeout != 0) {
					netTimeout = (timeout - elapsed) * 1000;
				} else {
					netTimeout = -1;
				}
				
				try {
					// Waits for writability on FSelector. No ready key loops again, and a
					// swallowed select error returns false.
					SelectableChannel mSock = FSocket.getChannel();
					if (mSock.isBlocking()) {
						mSock.configureBlocking(false);
					}
					mSock.register(FSelector, SelectionKey.OP_WRITE);
					
					if (netTimeout == 0) {
						netTimeout = 1;
					}
					cNet = 0;
					int selected = netTimeout < 0 ? FSelector.select() : FSelector.select(netTimeout);
					if (selected > 0) {
						Set<SelectionKey> mSet = FSelector.selectedKeys();
						for (SelectionKey mKey : mSet) {
							mSet.remove(mKey);
							if (mKey.isValid() && mKey.isWritable()) {
								cNet = 1;
								break;
							}
						}
					}
				} catch (Exception E) {
					if (SBBaseClasses.defaultExceptionHandler(E)) {
						throw(E);
					}
					cNet = -1;
				}
				
				if (cNet == 0) {
					continue;
				}
				if (cNet == -1) {
					return result;
				}
				
				int[] passSendStruct = {sentCount[0]};
				// The request is sent in one send call; a sendResult of -1 returns false.
				int sendResult = send(sendBuffer[0], 0, sendBufferLength, passSendStruct);
				sentCount[0] = passSendStruct[0];
				if (sendResult == -1) {
					return result;
				}
				
				// recvBuffer is filled with zeros before reading, so only received bytes are
				// non-zero in the part the reads reach.
				ArrayHelper.fill(recvBuffer[0], recvBufferLength, (byte) 0);
				recvCount[0] = 0;
				int recvOffset = 0;
				int received = 0;
				while (true) {
					elapsed = SBUtils.tickDiff(lastTickCount, (int) SBUtils.getTickCount());
					if (timeout > 0 && timeout <= (elapsed & 0xffffffffL)) {
						return result;
					}
					
					if (timeout != 0) {
						netTimeout = (timeout - elapsed) * 1000;
					} else {
						netTimeout = -1;
					}
					
					try {
						SelectableChannel mSock = FSocket.getChannel();
						if (mSock.isBlocking()) {
							mSock.configureBlocking(false);
						}
						mSock.register(FSelector, SelectionKey.OP_READ);
						
						if (netTimeout == 0) {
							netTimeout = 1;
						}
						cNet = 0;
						int selected = netTimeout < 0 ? FSelector.select() : FSelector.select(netTimeout);
						if (selected > 0) {
							Set<SelectionKey> mSet = FSelector.selectedKeys();
							for (SelectionKey mKey : mSet) {
								mSet.remove(mKey);
								if (mKey.isValid() && mKey.isReadable()) {
									cNet = 1;
									break;
								}
							}
						}
					} catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E)) {
							throw(E);
						}
						cNet = -1;
					}
					
					if (cNet == 0) {
						continue;
					}
					if (cNet == -1) {
						return result;
					}
					
					// Each read uses a temporary buffer the size of the remaining capacity, and
					// its bytes are copied to recvOffset.
					passTmpBuffer = (byte[]) ArrayHelper.assign(passTmpBuffer, new byte[recvBufferLength], false, true);
					byte[][] cpReceiveBuffer = new byte[1][];
					ArrayHelper.initRows(cpReceiveBuffer, 0);
					cpReceiveBuffer[0] = passTmpBuffer;
					int[] passReceiveStruct = {received};
					int passCode = receive(cpReceiveBuffer, recvBufferLength, passReceiveStruct);
					passTmpBuffer = cpReceiveBuffer[0];
					received = passReceiveStruct[0];
					
					if (passCode == -1) {
						return result;
					}
					SBUtils.sbMove(passTmpBuffer, 0, recvBuffer[0], recvOffset, received);
					
					recvOffset += received;
					recvCount[0] = recvCount[0] + received;
					// The remaining capacity shrinks with each read.
					recvBufferLength = recvBufferLength - received;
					
					// With waitForFullHeaders, reading continues until CRLFCRLF or LFLF appears
					// anywhere in the received bytes; otherwise the first successful read returns
					// true. A reply whose headers end after 19 bytes returns once those bytes
					// arrive.
					if (waitForFullHeaders) {
						for (int i = 0, stop = recvCount[0] - 4; i <= stop; i++) {
							if (SBUtils.compareMem(recvBuffer[0], i, TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFCRLFByteArray))) {
								return true;
							}
						}
						
						for (int i = 0, stop0 = recvCount[0] - 2; i <= stop0; i++) {
							if (SBUtils.compareMem(recvBuffer[0], i, TByteArrayConst.assign_2(SBConstants.LFLFByteArray), 0, SBUtils.constLength(SBConstants.LFLFByteArray))) {
								return true;
							}
						}
					} else {
						return true;
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public final int startAsyncConnect(int timeout) {
		try {
			// Allowed from states 0, 2 or 3.
			if (getState() != 0 && getState() != 2 && getState() != 3) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "StartAsyncConnect");
			}
			boolean useIPv6;
			// An existing socket's family decides how the name is resolved; otherwise FUseIPv6
			// does.
			if (FSocket == null) {
				useIPv6 = FUseIPv6;
			} else {
				useIPv6 = FUsingIPv6;
			}
			InetAddress address = FDNS.resolveHostName(FAddress, useIPv6);
			if (address == null) {
				throw new EElSocketError(96260, "Invalid address");
			}
			boolean isIPv6 = SBSocket.isIPv6Address(address);
			int connectResult = 0;
			// An IPv4 target on an IPv6 handle fails with 96262.
			if (!isIPv6) {
				if (FUsingIPv6) {
					throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
				}
				useIPv6 = false;
			}
			if (FSocket == null) {
				setSocketType(0);
				if (init(useIPv6) != 0) {
					throw new EElSocketError(96259, "Not a socket");
				}
			}
			String localIntfAddress = FLocalBinding.getLocalIntfAddress();
			int result;
			// A configured outgoing interface is bound unless already bound (state 3).
			if ((localIntfAddress == null ? 0 : localIntfAddress.length()) == 0 || FState == 3) {
				result = 0;
			} else {
				result = bind(true, FLocalBinding.getReuseAddress());
			}
			if (result == 0) {
				if (getState() != 2 && getState() != 3) {
					throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "StartAsyncConnect");
				}
				LastNetError = 0;
				result = -1;
				try {
					// State 1 holds during the connect, and a channel-backed socket connects
					// within timeout milliseconds.
					FState = 1;
					FSocket = SocketChannel.open().socket();
					FSocket.connect(new InetSocketAddress(address, getPort()), timeout);
				} catch (Exception E) {
					if (SBBaseClasses.defaultExceptionHandler(E)) {
						throw(E);
					}
					// A connect failure the handler swallows gives state 2 and a result of -1.
					FState = 2;
					connectResult = -1;
				}
				if (connectResult == 0) {
					FState = 4;
				} else {
					FState = 2;
				}
				int state = FState;
				if (state != 4) {
					if (state != 6) {
						return result;
					}
				} else {
					// Success records the local endpoint and returns 0.
					finishAsyncConnect();
				}
				result = connectResult;
			}
			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast to a generic Throwable type lets checked exceptions leave methods
		// that do not declare them. The RuntimeException return type lets callers write throw
		// rethrow$(ex), so the compiler sees that path end.
		throw (T) thrown;
	}
}
